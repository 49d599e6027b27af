package small.kitchen.design;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's cache of decoded asset images, one for the whole process.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    /**
     * The loader, made on first use with an eighth of the app's memory class for its cache.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            instance = new ImageLoader(memoryClass * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * The cached image of the asset; when there is none, null, and the task starts to load it.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            task.execute(this);
        }
        return drawable;
    }
}
