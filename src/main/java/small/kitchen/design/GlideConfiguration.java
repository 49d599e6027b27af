package small.kitchen.design;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide configuration that makes image decoding prefer ARGB_8888.
 */
public class GlideConfiguration implements a {

    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 uses 4 bytes per pixel, so a 1000x1000 image decodes to about 4 MB.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
