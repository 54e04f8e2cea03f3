/*
 * Robolectric tests of the water quality map tab, each starting the main screen against the stub
 * server, with or without a last known GPS fix. The tests drive the AMap through camera moves,
 * taps sent as touch events to the TextureMapView, and clicks on the layer, location and share
 * controls. Map state is read from AMap's private markers list by reflection. Each Cluster marker
 * yields ClusterItems, which shown() turns into sorted labels (point ids or "area=count"), so
 * whole map states compare as lists. Markers without an object are taken as location markers. The
 * detail panel, share dialog, started Intents and written picture are checked through their views.
 */
package com.welvitor.ui.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.welvitor.R;
import com.welvitor.TestSupport;
import com.welvitor.level1.Level1Bean;
import com.welvitor.ui.main.MainActivity;
import com.welvitor.ui.quality.cluster.Cluster;
import com.welvitor.ui.quality.cluster.ClusterItem;
import com.welvitor.ui.quality.entity.CompanyPointEntity;
import com.welvitor.ui.quality.entity.WaterPointEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The quality tab of the main screen on the stub server. The map's markers are read from the AMap
 * stand-in (which has no public getter for them); taps are touch events on the map view.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterQualityFragmentTest {
    /**
     * Ids w01 to w12, the twelve water points expected from the server, in sorted order to match
     * shown()'s sorted labels.
     */
    private static final List<String> WATER = IntStream.rangeClosed(1, 12).mapToObj(i -> String.format("w%02d", i))
            .collect(Collectors.toList());

    @Rule
    public final TestSupport.StubServer stub = new TestSupport.StubServer();
    private MainActivity main;
    private TextureMapView mapView;
    private AMap map;

    @Test
    public void pointsLoadAtZoom12AsMarkers() throws Exception {
        open(true);
        // The camera starts at zoom 12, where each water point is its own item, not an area count.
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
        assertEquals(WATER, shown(map));
    }

    @Test
    public void emptyPointListIsAskedForOnce() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // answerOnly serves the water-quality path with an empty datas list and counts each
        // request in asked.
        HttpServer empty = TestSupport.answerOnly(stub, "ignoreToken/homeMapWaterQuality",
                "{\"status\":\"0\",\"datas\":[]}", asked);
        try {
            TestSupport.startMain();
            // settle lets any follow-up request happen before counting, so a retry on the empty
            // answer would show as 2.
            TestSupport.settle();
            assertEquals(1, asked.get());
        } finally {
            // Stopped in finally so the extra server is freed even when the assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void zoomBelowTenShowsAreaCountsAndBack() throws Exception {
        open(true);
        // Just below zoom 10, the twelve points are replaced by area counts: three areas of four.
        map.moveCamera(CameraUpdateFactory.zoomTo(9.9f));
        TestSupport.await(() -> shown(map).equals(Arrays.asList("上城区=4", "拱墅区=4", "西湖区=4")));
        // At exactly zoom 10 they are points again, so 10 is the first zoom that shows points.
        map.moveCamera(CameraUpdateFactory.zoomTo(10));
        assertEquals(WATER, shown(map));
    }

    @Test
    public void pollutionLayerShowsSourcesByTypeAndStandard() throws Exception {
        open(false);
        main.findViewById(R.id.company_text).performClick();
        // The water layer's overlay is gone while the sources are fetched.
        assertEquals(Collections.emptyList(), shown(map));
        // Six pollution sources arrive as separate items at the starting zoom.
        TestSupport.await(() -> shown(map).size() == 6);
        // Icon tags: waste water within / over the standard 1 / 2, waste gas 3 / 4.
        Map<String, Integer> tags = new TreeMap<>();
        for (ClusterItem item : items(map)) {
            tags.put(((CompanyPointEntity) item).getId(), item.getItemTag());
        }
        // The TreeMap orders entries by id, so toString gives a fixed string to compare.
        assertEquals("{p01=1, p02=2, p03=3, p04=2, p05=4, p06=3}", tags.toString());
        map.moveCamera(CameraUpdateFactory.zoomTo(9));
        // At zoom 9 the six sources group into two areas of three.
        TestSupport.await(() -> shown(map).equals(Arrays.asList("上城区=3", "拱墅区=3")));
        // An area count is a summary: its tap asks for no detail.
        LatLng area = items(map).get(0).getPosition();
        // Centring on the area puts its screen point inside the view, so the tap lands on it.
        map.moveCamera(CameraUpdateFactory.newLatLng(area));
        tap(map.getProjection().toScreenLocation(area));
        TestSupport.settle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_layout).getVisibility());
        // Going back to the water layer at zoom 9 shows its area counts again.
        main.findViewById(R.id.water_text).performClick();
        TestSupport.await(() -> shown(map).equals(Arrays.asList("上城区=4", "拱墅区=4", "西湖区=4")));
    }

    @Test
    public void markerTapFillsDetailPanelAndMapTapHidesIt() throws Exception {
        open(true);
        View panel = main.findViewById(R.id.bottom_layout);
        // The tap is at a water point's coordinates. The panel shows its name, level text and
        // share button, and level_image uses map_cate_icon4.
        tap(map.getProjection().toScreenLocation(new LatLng(30.2552, 120.1823)));
        TestSupport.await(() -> panel.isShown());
        assertEquals(Arrays.asList("贴沙河", "轻度污染，可用于工农业景观用水，不宜作为生活饮用水源和皮肤接触", "分享"),
                TestSupport.shownTexts(panel));
        assertEquals(R.drawable.map_cate_icon4,
                shadowOf(((ImageView) main.findViewById(R.id.level_image)).getDrawable())
                        .getCreatedFromResId());

        // A tap just inside the bottom-right corner, where no marker is expected, hides the panel.
        tap(new Point(mapView.getWidth() - 4, mapView.getHeight() - 4));
        assertEquals(View.GONE, panel.getVisibility());

        main.findViewById(R.id.company_text).performClick();
        TestSupport.await(() -> shown(map).size() == 6);
        // Zoomed in on 北城水泥厂, whose neighbour's icon covers it at zoom 12.
        LatLng source = new LatLng(30.3188, 120.1562);
        // At zoom 14 the two neighbouring sources are far enough apart in pixels to tap this one
        // alone.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(source, 14, 0, 0)));
        tap(map.getProjection().toScreenLocation(source));
        TestSupport.await(() -> panel.isShown());
        assertEquals(Arrays.asList("北城水泥厂", "废气排放", "颗粒物", "36", "/30", "二氧化硫", "110", "/100",
                "氮氧化物", "260", "/300", "分享"), TestSupport.shownTexts(panel));
        // The values above their standard (36 over /30, 110 over /100) are red, while 260 under
        // /300 is grey. This source's type line is red as well.
        int red = Color.parseColor("#DB7755");
        int grey = Color.parseColor("#7D9DA8");
        assertEquals(red, text(R.id.type_text).getCurrentTextColor());
        assertEquals(red, text(R.id.actual_value_text1).getCurrentTextColor());
        assertEquals(red, text(R.id.actual_value_text2).getCurrentTextColor());
        assertEquals(grey, text(R.id.actual_value_text3).getCurrentTextColor());

        // A source with two entries leaves the third row empty.
        tap(map.getProjection().toScreenLocation(new LatLng(30.3127, 120.1618)));
        // Waits on the name rather than visibility, since the panel is already shown from the
        // previous tap.
        TestSupport.await(() -> text(R.id.name_text).getText().toString().equals("半山铸造厂"));
        assertEquals(Arrays.asList("半山铸造厂", "废气排放", "颗粒物", "12", "/20", "氮氧化物", "90", "/100", "分享"),
                TestSupport.shownTexts(panel));
    }

    @Test
    public void locatedFixAddsLocationMarker() throws Exception {
        open(false);
        assertEquals(0, locationMarkers().size());

        setFix(30.28, 120.16);
        main.findViewById(R.id.location_text).performClick();
        LatLng fix = new LatLng(30.28, 120.16);
        TestSupport.await(() -> locationMarkers().contains(fix));
        assertEquals(fix, map.getCameraPosition().target);
        // The map is cleared when the layer changes; the location marker comes back.
        map.moveCamera(CameraUpdateFactory.zoomTo(9));
        TestSupport.await(() -> shown(map).size() == 3);
        assertEquals(Arrays.asList(fix), locationMarkers());
    }

    @Test
    public void shareWritesPictureAndHandsOnToShareIntent() throws Exception {
        open(true);
        // Path of the picture the share action writes under Level1Bean.SD_ROOTPATH.
        File picture = new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System_2C/Mail/share_pic.png");
        tap(map.getProjection().toScreenLocation(new LatLng(30.2552, 120.1823)));
        TestSupport.await(() -> main.findViewById(R.id.bottom_layout).isShown());
        int[] buttons = {R.id.friend_text, R.id.moments_text};
        // Scene 0 uses friend_text and scene 1 uses moments_text; the send intent carries that
        // index as the int extra "scene".
        for (int scene = 0; scene < 2; scene++) {
            // Deleted first, so a non-empty file proves this share wrote it.
            picture.delete();
            // The wait needs a dialog newer than this one that also holds friend_text, so an older
            // or different dialog is not taken for the share dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            main.findViewById(R.id.share_text).performClick();
            TestSupport.await(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.friend_text) != null);
            assertTrue(picture.length() > 0);
            ShadowDialog.getLatestDialog().findViewById(buttons[scene]).performClick();
            Intent share = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(scene, share.getIntExtra("scene", -1));
        }
    }

    /** Starts the main screen (with a fix near the points, or none) and waits for the water markers. */
    private void open(boolean located) throws Exception {
        if (located) {
            // The fix is placed near the water points so the location marker sits among them.
            setFix(30.27, 120.15);
        }
        main = TestSupport.startMain();
        mapView = main.findViewById(R.id.map_view);
        map = mapView.getMap();
        // open returns only once all twelve water markers are on the map.
        TestSupport.await(() -> shown(map).equals(WATER));
    }

    private TextView text(int id) {
        return (TextView) main.findViewById(id);
    }

    private static void setFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // AMapLocationClient.startLocation reads this last known fix, so it must be set before the
        // location is started.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A finger's tap at a point of the map view. */
    private void tap(Point at) {
        // Down and up at the same point 50 ms apart make a tap; idling runs the click handling
        // posted to the main looper.
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The markers the map draws (the stand-in keeps them in a private list). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(AMap map) throws Exception {
        // AMap has no public getter for its markers, so the private field is read.
        Field field = AMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        // Copied so later map changes do not alter a list being iterated.
        return new ArrayList<>((List<Marker>) field.get(map));
    }

    private static List<ClusterItem> items(AMap map) throws Exception {
        List<ClusterItem> items = new ArrayList<>();
        for (Marker marker : markers(map)) {
            // Markers without a Cluster object, such as the location marker, add no items.
            if (marker.getObject() instanceof Cluster) {
                items.addAll(((Cluster) marker.getObject()).getClusterItems());
            }
        }
        return items;
    }

    /** One label per point marker (its id) or area marker ("area=count"), sorted. */
    private static List<String> shown(AMap map) throws Exception {
        List<String> labels = new ArrayList<>();
        for (ClusterItem item : items(map)) {
            // An area item is labelled "name=count", e.g. "上城区=4", and a point by the id of its
            // entity type.
            labels.add(item.isCityData() ? item.getCityName() + "=" + item.getCount()
                    : item instanceof WaterPointEntity ? ((WaterPointEntity) item).getId()
                    : ((CompanyPointEntity) item).getId());
        }
        // Natural order makes the result independent of the order markers were added.
        labels.sort(null);
        return labels;
    }

    /** Positions of the markers that are not points of a layer. */
    private List<LatLng> locationMarkers() throws Exception {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : markers(map)) {
            // Layer markers carry their Cluster as the object, so a null object marks the location
            // marker.
            if (marker.getObject() == null) {
                positions.add(marker.getPosition());
            }
        }
        return positions;
    }
}
