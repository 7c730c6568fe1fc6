/*
 * Checks that CompatiblePresentationHelper reports an added external display flagged for
 * presentation to its listener, that a ViewerPresentationFragment created in that callback shows
 * the given bitmap on that display, and that removing the display calls clearPreso. The listener
 * stores the fragment and the switchToInline flag in fields so the test body can inspect them
 * after the looper has run.
 */
package com.zenveria.android.ui.fragment.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.commonsware.cwac.preso.PresentationHelper;
import com.zenveria.android.R;
import com.zenveria.android.presentation.CompatiblePresentationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * With a presentation display attached, the presentation helper (as PresentationZenveriaActivity makes it) hands
 * it to its listener, and the viewer's presentation fragment (as ImageViewActivity shows it) shows the image on
 * that display; when the display goes, the helper takes the content back.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerPresentationFragmentTest {

    private ViewerPresentationFragment shown;
    private boolean cleared;

    @Test
    public void imageShowsOnThePresentationDisplay() {
        // An 800 by 480 dp external display is added; it also needs FLAG_PRESENTATION before the
        // helper offers it.
        int displayId = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DisplayManager displays = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        shadowOf(displays.getDisplay(displayId)).setFlags(Display.FLAG_PRESENTATION);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        CompatiblePresentationHelper helper = new CompatiblePresentationHelper(activity, new PresentationHelper.Listener() {
            @Override
            public void showPreso(Display display) {
                shown = ViewerPresentationFragment.newViewerPresentationFragment(activity, display);
                shown.setCurrent(bitmap);
                shown.show(activity.getFragmentManager(), "preso");
            }

            @Override
            public void clearPreso(boolean switchToInline) {
                cleared = switchToInline;
                shown.dismiss();
            }
        });
        // onResume makes the helper look for a display, and idling the main looper delivers
        // showPreso and shows the fragment's dialog.
        helper.onResume();
        ShadowLooper.idleMainLooper();

        // The fragment's dialog is a Presentation bound to the added display.
        Presentation presentation = (Presentation) shown.getDialog();
        assertTrue(presentation.isShowing());
        assertEquals(displayId, presentation.getDisplay().getDisplayId());
        ImageView image = presentation.findViewById(R.id.presentation_image_view);
        // assertSame checks that the very bitmap passed to setCurrent is the one displayed.
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Removing the display must lead to clearPreso with switchToInline true, which dismisses
        // the fragment.
        ShadowDisplayManager.removeDisplay(displayId);
        ShadowLooper.idleMainLooper();
        assertTrue(cleared);
        assertFalse(presentation.isShowing());
    }
}
