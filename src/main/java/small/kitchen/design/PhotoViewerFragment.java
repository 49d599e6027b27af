package small.kitchen.design;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A photo page of a gallery: the asset's picture with its title and caption over it. A long press
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private ImageLoader imageLoader;
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        Bundle arguments = new Bundle();
        arguments.putString("assetPath", assetPath);
        arguments.putString("title", title);
        arguments.putString("caption", caption);
        arguments.putBoolean("captionsVisible", captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String assetPath = arguments.getString("assetPath");
        View page = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(arguments.getString("title"));
        ((TextView) page.findViewById(R.id.caption)).setText(arguments.getString("caption"));
        captions = page.findViewById(R.id.caption_overlay);
        captions.setVisibility(arguments.getBoolean("captionsVisible") ? View.VISIBLE : View.GONE);
        if (imageLoader == null) {
            // a page that the system restored: the loader is the app's one
            imageLoader = ImageLoader.getInstance(getContext());
        }
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(page);
        return page;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. The arguments keep
     * the choice for the page's next view.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean("captionsVisible", visible);
        if (captions != null) {
            if (animate) {
                captions.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
