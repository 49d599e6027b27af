package small.kitchen.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The galleries where the device's policy forbids apps to set the wallpaper. The screens read that
 * once, when their class loads, so this class runs in a sandbox of its own (a class loader that no
 * other test shares): that is all its instrumentedPackages entry does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "small.kitchen.design.policy")
public class WallpaperPolicyTest {

    @Test
    public void theGridMenusOfferOnlyShareWhenTheWallpaperMayNotBeSet() throws Exception {
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            assertEquals(Arrays.asList("Share"), GalleryTest.longPress(GalleryTest.open(gallery), 0));
        }
    }

    @Test
    public void thePagerMenusOfferOnlyShareWhenTheWallpaperMayNotBeSet() throws Exception {
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = PagerTest.openPhoto(gallery, 0).get();
            assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.set_as_wallpaper));
            assertNotNull(shadowOf(screen).getOptionsMenu().findItem(R.id.share));
            assertEquals(Arrays.asList("Share"), GalleryTest.longPress(PagerTest.page(screen, 0)));
        }
    }
}
