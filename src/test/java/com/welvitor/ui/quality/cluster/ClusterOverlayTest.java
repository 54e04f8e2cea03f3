/*
 * Tests ClusterOverlay directly on a bare TextureMapView, and through WaterQualityFragment, the
 * camera fit after a multi-item cluster tap. The first test puts three WaterPointEntity items at
 * two spots and taps each spot's screen point, recording which items the click listener receives.
 * The second calls the fragment's onClick with three items and checks their projected screen
 * points against the view's bounds.
 */
package com.welvitor.ui.quality.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.welvitor.R;
import com.welvitor.TestSupport;
import com.welvitor.ui.main.MainActivity;
import com.welvitor.ui.quality.WaterQualityFragment;
import com.welvitor.ui.quality.entity.WaterPointEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Grouping of map items into cluster markers, and the map screen's answer to a multi-item cluster tap. */
@RunWith(RobolectricTestRunner.class)
public class ClusterOverlayTest {
    @Rule
    public final TestSupport.StubServer stub = new TestSupport.StubServer();

    @Test
    public void sameSpotMergesDistinctSpotsDoNot() {
        TextureMapView view = new TextureMapView(RuntimeEnvironment.getApplication());
        // A 400 by 400 layout gives the projection a size to map coordinates into pixels.
        view.layout(0, 0, 400, 400);
        AMap map = view.getMap();
        LatLng a = new LatLng(30.27, 120.15);
        LatLng b = new LatLng(30.27, 120.20);
        // At zoom 12, b lies 0.05 degrees east of a, far enough in pixels to stay a separate
        // cluster.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(a, 12, 0, 0)));
        List<ClusterItem> items = Arrays.asList(point(a), point(b), point(a));
        ClusterOverlay overlay = new ClusterOverlay(map, items, 0, RuntimeEnvironment.getApplication());
        List<List<ClusterItem>> tapped = new ArrayList<>();
        overlay.setOnClusterClickListener((marker, clusterItems) -> tapped.add(clusterItems));

        tap(view, map, a);
        tap(view, map, b);
        // a's two items merge into one cluster in list order, and b's item stays alone.
        assertEquals(Arrays.asList(Arrays.asList(items.get(0), items.get(2)), Arrays.asList(items.get(1))), tapped);

        // Zoomed out far enough, both spots fall on one pixel and the camera stop regroups them.
        map.moveCamera(CameraUpdateFactory.zoomTo(3));
        tapped.clear();
        // At zoom 3, a and b share one pixel, so tapping b returns all three items.
        tap(view, map, b);
        assertEquals(3, tapped.get(0).size());
    }

    @Test
    public void multiItemClusterTapFitsCameraToItems() {
        MainActivity main = TestSupport.startMain();
        WaterQualityFragment fragment =
                (WaterQualityFragment) main.getSupportFragmentManager().findFragmentByTag("quality");
        TextureMapView view = main.findViewById(R.id.map_view);
        AMap map = view.getMap();
        // Waits for the fragment's starting zoom, so onClick's camera move is not overridden by
        // the initial one.
        TestSupport.await(() -> map.getCameraPosition().zoom == 12);
        List<ClusterItem> items = Arrays.asList(point(new LatLng(30.20, 120.10)), point(new LatLng(30.25, 120.30)),
                point(new LatLng(30.40, 120.20)));

        // The marker argument is null; only the item list drives the camera fit.
        fragment.onClick(null, items);
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (ClusterItem item : items) {
            Point p = map.getProjection().toScreenLocation(item.getPosition());
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        // All inside the view, and at the largest zoom that holds them: one side spans the view.
        assertTrue(minX >= 0 && maxX <= view.getWidth() && minY >= 0 && maxY <= view.getHeight());
        // The 2-pixel slack allows for rounding in the fit and projection; one span reaching the
        // view's width or height shows no closer zoom would hold all three.
        assertTrue(maxX - minX >= view.getWidth() - 2 || maxY - minY >= view.getHeight() - 2);
    }

    private static WaterPointEntity point(LatLng at) {
        WaterPointEntity point = new WaterPointEntity();
        // Only the position is set, since grouping and the camera fit use nothing else.
        point.setLatLng(at);
        return point;
    }

    private static void tap(TextureMapView view, AMap map, LatLng at) {
        Point p = map.getProjection().toScreenLocation(at);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
