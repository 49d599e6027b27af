package small.kitchen.design;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image in the background into the ImageLoader's cache, and shows it in the
 * view if the view's tag still names that asset (a recycled view may wait for another one).
 */
public class ImageLoadTask extends AsyncTask<ImageLoader, Void, BitmapDrawable> {

    private final ImageView target;
    private final String assetPath;

    public ImageLoadTask(ImageView target, String assetPath) {
        this.target = target;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageLoader... loader) {
        try (InputStream in = target.getContext().getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(target.getResources(), bitmap);
            loader[0].cache.put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && assetPath.equals(target.getTag())) {
            target.setImageDrawable(drawable);
            target.setTag(null);
        }
    }
}
