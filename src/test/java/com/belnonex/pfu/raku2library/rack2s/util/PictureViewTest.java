package com.belnonex.pfu.raku2library.rack2s.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fit and rotation rules of the page viewer. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewTest {

    /** An A4 page, 1000 x 1414 pixels. */
    private static final int IMG_W = 1000;
    private static final int IMG_H = 1414;

    @Test
    public void fitScaleFitsThePageInPortraitAndLandscapeAtItsPosition() {
        // portrait frame: the width limits, the free height is split (center) or all above (down)
        PictureView.RetScale fit = PictureView.calcuFitScale(0, 500, 800, IMG_W, IMG_H);
        assertEquals(0.5f, fit.scale, 1e-6f);
        assertEquals(0, fit.blankLeft);
        assertEquals((800 - 707) / 2, fit.blankTop);
        assertEquals(800 - 707, PictureView.calcuFitScale(5, 500, 800, IMG_W, IMG_H).blankTop);

        // landscape frame: the height limits, the free width is split (center) or all on the left (right)
        fit = PictureView.calcuFitScale(0, 800, 500, IMG_W, IMG_H);
        assertEquals(500f / IMG_H, fit.scale, 1e-6f);
        assertEquals((800 - 354) / 2, fit.blankLeft);
        assertEquals(0, fit.blankTop);
        assertEquals(800 - 354, PictureView.calcuFitScale(3, 800, 500, IMG_W, IMG_H).blankLeft);
    }

    @Test
    public void quarterTurnsMapTheImageFrameOntoTheViewAsPageViewReadsIt() {
        final int w = 500, h = 800;
        // frame point (u, v) -> view point, for 0, 90, 180 and 270 degrees clockwise
        float[][] expected = {{30, 40}, {w - 40, 30}, {w - 30, h - 40}, {40, h - 30}};
        for (int idx = 0; idx < 4; idx++) {
            float[] p = {30, 40};
            PictureView.rotation(new Matrix(), idx, w, h).mapPoints(p);
            assertArrayEquals("rotateIdx " + idx, expected[idx], p, 1e-3f);
        }

        // At 90 degrees the page is fitted to the swapped frame (800 x 500), and turned it lies
        // across the view's whole width, centred down its height.
        PictureView view = new PictureView(RuntimeEnvironment.getApplication(), null, 0);
        view.setModel(new Page());
        view.setRotateIdx(1);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Rect frame = view.getDrawable().getBounds();
        assertEquals(new Rect(223, 0, 577, 500), frame);
        RectF onView = new RectF(frame);
        PictureView.rotation(new Matrix(), 1, w, h).mapRect(onView);
        assertEquals(new RectF(0, 223, w, 577), onView);
    }

    /** A page whose full image is IMG_W x IMG_H, with a small base image. */
    private static final class Page implements PictureView.Model {
        private final Bitmap mBase = Bitmap.createBitmap(100, 141, Bitmap.Config.ARGB_8888);

        @Override public Bitmap getBaseImage() { return mBase; }
        @Override public int getWidth() { return IMG_W; }
        @Override public int getHeight() { return IMG_H; }
        @Override public boolean isSupportRegionDecode() { return false; }
        @Override public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) { return null; }
        @Override public Bitmap getImage(BitmapFactory.Options options) { return null; }
        @Override public void AddRef() { }
        @Override public void Release() { }
    }
}
