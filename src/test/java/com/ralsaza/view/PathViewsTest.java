/*
 * Renders PathView and PathZoomView into bitmaps after a fixed measure and layout. Single pixels
 * are then checked for the route, the trail between reported positions, the position or car
 * marker, and the untouched transparent ground.
 */
package com.ralsaza.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.navi.model.NaviLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The route views draw a route scaled into the view, the passed trail and the car. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathViewsTest {

    /** East 0.02°, then north 0.01°. */
    private static final List<NaviLatLng> EAST_THEN_NORTH = Arrays.asList(new NaviLatLng(30.00, 120.00),
            new NaviLatLng(30.00, 120.02), new NaviLatLng(30.01, 120.02));

    private static void layout(View view, int padding) {
        layout(view, 400, 300, padding);
    }

    /**
     * Exact measure specs force the size, and layout at 0,0 makes bitmap and view coordinates
     * match.
     */
    private static void layout(View view, int width, int height, int padding) {
        view.setPadding(padding, padding, padding, padding);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap shot(View view) {
        // A fresh bitmap is all zeros, so any pixel the view does not draw reads 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pathViewFitsTheRouteAndDrawsTrailAndPosition() {
        PathView view = new PathView(RuntimeEnvironment.getApplication());
        layout(view, 20);
        // The width decides the scale, 360 px for 0.02°.
        view.setData(EAST_THEN_NORTH);
        // 120.01 lies at x 200 and 120.015 at x 290. The trail covers the span between the two
        // reports, so x 245 is grey while x 100 is still route.
        view.updatePostion(new NaviLatLng(30.00, 120.01));
        view.updatePostion(new NaviLatLng(30.00, 120.015));
        Bitmap b = shot(view);
        assertEquals("route ahead", 0xFFFFFFFF, b.getPixel(100, 240));
        assertEquals("route north", 0xFFFFFFFF, b.getPixel(380, 150));
        assertEquals("trail", 0xFF666666, b.getPixel(245, 240));
        assertEquals("position", 0xFFFF0000, b.getPixel(290, 240));
        assertEquals("end", 0xFF000000, b.getPixel(380, 60));
        assertEquals("ground", 0, b.getPixel(200, 150));
    }

    @Test
    public void pathViewGivenTheRouteBeforeItsLayoutScalesItWhenMeasured() {
        PathView view = new PathView(RuntimeEnvironment.getApplication());
        // The data is set before layout and the scale is worked out once the size is known. With
        // no position reported, the marker sits at the route start, 20,240.
        view.setData(EAST_THEN_NORTH);
        layout(view, 20);
        Bitmap b = shot(view);
        assertEquals("route ahead", 0xFFFFFFFF, b.getPixel(100, 240));
        assertEquals("position", 0xFFFF0000, b.getPixel(20, 240));
    }

    @Test
    public void pathZoomViewKeepsTheCarMarkerInTheMiddle() {
        PathZoomView view = new PathZoomView(RuntimeEnvironment.getApplication());
        layout(view, 0);
        List<NaviLatLng> route = Arrays.asList(new NaviLatLng(30, 120.000), new NaviLatLng(30, 120.005),
                new NaviLatLng(30, 120.010), new NaviLatLng(30, 120.015), new NaviLatLng(30, 120.020),
                new NaviLatLng(30, 120.025), new NaviLatLng(30, 120.030));
        view.setData(route);
        view.updatePostion(new NaviLatLng(30, 120.0125));
        view.updatePostion(new NaviLatLng(30, 120.015));
        Bitmap b = shot(view);
        // Three times the fitting scale: 0.005° is 200 px; the car (at 120.015) is held at 200,150.
        assertEquals("car marker", 0xFFB8ECFF, b.getPixel(200, 150));
        // 100 px ahead is 120.0175, still route. 50 px behind is 120.01375, which lies between the
        // two reported positions and so is trail.
        assertEquals("route ahead", 0xFFFFFFFF, b.getPixel(300, 150));
        assertEquals("trail", 0xFF666666, b.getPixel(150, 150));
        assertEquals("ground", 0, b.getPixel(200, 60));
    }

    @Test
    public void pathZoomViewInATallViewDrawsDownToItsOwnBottomMargin() {
        PathZoomView view = new PathZoomView(RuntimeEnvironment.getApplication());
        layout(view, 300, 400, 0);
        // Thirteen points 0.0025° apart run north over 0.03°, which is the view's 400 px height at
        // the fitting scale and 1200 px at three times that scale.
        List<NaviLatLng> route = new ArrayList<>();
        for (int i = 0; i <= 12; i++) {
            route.add(new NaviLatLng(30 + 0.0025 * i, 120));
        }
        view.setData(route);
        // Northward, 0.0005° east of the route: 0.0025° is 100 px, so the car is 20 px right of it.
        view.updatePostion(new NaviLatLng(30.0125, 120.0005));
        view.updatePostion(new NaviLatLng(30.015, 120.0005));
        Bitmap b = shot(view);
        // With the car held at 150,200, y 280 is 80 px below it. There the route line runs at x
        // 130, and the trail the car left runs at x 150 from y 300 up to y 200.
        assertEquals("route behind", 0xFFFFFFFF, b.getPixel(130, 280));
        assertEquals("trail", 0xFF666666, b.getPixel(150, 280));
    }
}
