/*
 * Drives the complaint screens end to end under Robolectric against the local RiverServer that the
 * rule starts for each test, and logs in through the login screen first each time. Position comes
 * from a last-known GPS fix set on the shadow LocationManager, and FixedGeocoder turns it into an
 * address or into none, depending on longitude. Helpers open the report screen, fill its fields,
 * answer the camera or picker with PNG files written on the spot, and drag the pull-to-refresh
 * list. post seeds or reads data straight from the server's endpoints. userId reads the
 * application's global field, so it gives the logged-in user only after login has run.
 */
package com.welvitor.ui.complaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.TestSupport;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.ui.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.load.LoginActivity;
import com.welvitor.ui.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RiverServer;

/**
 * Complaints, logged in through the login screen: the report, the list's paging, the detail and
 * the image browser, and the report's refusals and failed upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ComplaintFlowTest.FixedGeocoder.class)
public class ComplaintFlowTest {
    /**
     * The same number asks for the code and then reads back the code the server recorded for it.
     */
    private static final String TEL = "13812345678";
    /**
     * Each test gets its own server; failedUploadStopsTheSubmit stops it partway to make the
     * upload fail.
     */
    @Rule
    public final TestSupport.StubServer stub = new TestSupport.StubServer();

    /** The geocoder's answer for any point on land, none at sea (Robolectric's own has no static setter). */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Only the longitude decides the answer; the latitude and max are not read.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // setFix passes 120.15 for land, which gets an address, and 123.5 for sea, which is
            // above 122 and gets the empty list.
            if (lng > 122) {
                return Collections.emptyList();
            }
            // Only the feature name and postal code are set, and the tests expect location_text to
            // show the feature name.
            Address address = new Address(Locale.CHINA);
            address.setFeatureName("西湖断桥");
            address.setPostalCode("330106");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void reportWithPhotosIsStoredAndListed() throws Exception {
        // The complaint button on main first sends a logged-out user to login, which is why every
        // test begins here.
        MainActivity main = login();
        ComplaintActivity first = openReport(main, true);
        // The map's camera centre equals the fix set by openReport, so the map is centred on the
        // current position.
        assertEquals(new LatLng(30.26, 120.15),
                ((MapView) first.findViewById(R.id.map_view)).getMap().getCameraPosition().target);
        // The camera's photo comes to the screen made anew while the camera was in front.
        ComplaintActivity report = addPhoto(first, R.id.camera, 40, 1);
        // The rebuilt screen looks the address up again, so the wait runs on the new instance.
        TestSupport.await(() -> text(report, R.id.location_text).equals("西湖断桥"));
        fill(report, "西湖", "水面有垃圾");
        // The labels are found by their shown text anywhere under lab_layout, and the listed row
        // later shows them in the order they were tapped.
        click(report.findViewById(R.id.lab_layout), "异常气味");
        click(report.findViewById(R.id.lab_layout), "漂浮垃圾");
        // Two places are left: of three pictures picked, two are added and the add cell goes.
        addPhoto(report, R.id.picture, 20, 3);
        GridView grid = report.findViewById(R.id.grid_view);
        // Three cells with no add cell: the camera photo plus two of the three picked, so the grid
        // holds at most three photos.
        TestSupport.await(() -> grid.getChildCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
        // The camera photo's delete mark: the picked ones are left.
        ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        report.findViewById(R.id.commit_button).performClick();
        // Submitting uploads the photos and then posts the complaint off the main thread, so the
        // test waits for the screen to finish.
        TestSupport.await(report::isFinishing);
        assertEquals("提交举报信息成功！", ShadowToast.getTextOfLatestToast());

        ComplaintListActivity list = openList(main);
        TestSupport.await(() -> list.findViewById(R.id.title_text) != null);
        View row = (View) list.findViewById(R.id.title_text).getParent();
        // The row's texts in screen order: river name, labels in tap order, then the description.
        assertEquals(List.of("西湖", "异常气味", "漂浮垃圾", "水面有垃圾"), TestSupport.shownTexts(row));
        GridView photos = row.findViewById(R.id.grid_view);
        // Two photos remain because the camera one was deleted before the submit.
        assertEquals(2, photos.getChildCount());
        for (int i = 0; i < 2; i++) {
            String url = ((ImageEntity) photos.getAdapter().getItem(i)).getRemotePath();
            // Each stored file is read back over HTTP; a width of 20, not the camera photo's 40,
            // shows that only the picked pictures were uploaded.
            assertEquals(20, ImageIO.read(new URL(url)).getWidth());
        }
    }

    @Test
    public void listPagesUpThenReloadsOnPullDown() throws Exception {
        MainActivity main = login();
        // Complaints are seeded directly on the server, numbered 河1 to 河17 in the order they are
        // added.
        for (int i = 1; i <= 17; i++) {
            post("addComplaintInfo", new JSONObject().put("userId", userId()).put("riverName", "河" + i));
        }
        ComplaintListActivity list = openList(main);
        PullToRefreshListView pull = list.findViewById(R.id.list_view);
        ListView rows = pull.getRefreshableView();
        // The first load shows 15 of the 17 complaints.
        TestSupport.await(() -> rows.getCount() == 15);

        pull(rows, pull, -400);
        // Dragging up at the list's end loads the remaining 2; the last row being 河1, the first
        // one added, shows the newest come first.
        TestSupport.await(() -> rows.getCount() == 17);
        assertEquals("河1", lastTitle(rows));
        pull(rows, pull, -400);
        // A further pull finds nothing more: the list says so and clears its loading state.
        assertEquals("数据已全部加载完毕！", ShadowToast.getTextOfLatestToast());
        assertFalse(pull.isPullLoading());

        // Pulling down from the top starts a reload of the first page.
        pull(rows, pull, 400);
        // The list is dragged while the reload is on its way: it shows no row that is gone.
        drag(pull, -400);
        // The list is emptied as soon as the reload starts.
        assertEquals(0, rows.getChildCount());
        TestSupport.await(() -> rows.getCount() == 15 && !pull.isPullRefreshing());
        // settle lets any late work run; the count staying at 15 shows that the drag during the
        // reload did not add a second page.
        TestSupport.settle();
        assertEquals(15, rows.getCount());
    }

    @Test
    public void detailShowsStatusOrReplyAndBrowsesPhotos() throws Exception {
        MainActivity main = login();
        // The seeded complaint has only a user and a river name; its status is whatever the server
        // gives a new complaint.
        post("addComplaintInfo", new JSONObject().put("userId", userId()).put("riverName", "西湖"));
        ComplaintListActivity list = openList(main);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        TestSupport.await(() -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ComplaintDetailActivity detail = TestSupport.next(list, ComplaintDetailActivity.class);
        assertEquals("后台审核中", text(detail, R.id.complaint_status_text));
        // Until a reply exists, the result text shows a fixed notice about the upload.
        assertTrue(text(detail, R.id.result_text).startsWith("您的监督内容已经上传"));

        // This complaint is built locally and handed over as the Serializable "data" extra, from
        // which the detail screen reads everything it shows.
        ComplaintEntity replied = new ComplaintEntity();
        replied.setRiverName("西湖");
        replied.setDate("2024-05-06 07:08:09");
        // Status "2" is shown as the department's reply, with the first dealing user's result as
        // its text.
        replied.setStatus("2");
        ComplaintDealUserEntity reply = new ComplaintDealUserEntity();
        reply.setResult("已清理");
        replied.setDealUserArray(List.of(reply));
        List<ImageEntity> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ImageEntity image = new ImageEntity();
            // Three image paths on the test server, so the browser has three pages to count.
            image.setRemotePath("http://127.0.0.1:" + RiverServer.PORT + "/river/files/p" + i + ".png");
            images.add(image);
        }
        replied.setImageArray(images);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", replied);
        detail = Robolectric.buildActivity(ComplaintDetailActivity.class,
                new Intent(list, ComplaintDetailActivity.class).putExtras(bundle)).setup().get();
        assertEquals("主管部门已回复", text(detail, R.id.complaint_status_text));
        assertEquals("已清理", text(detail, R.id.result_text));
        // The date is shown with its seconds dropped.
        assertEquals("2024-05-06 07:08", text(detail, R.id.date_text));

        GridView grid = detail.findViewById(R.id.grid_view);
        // Tapping the cell at position 1 opens the browser on that picture; its index is shown
        // from 1, giving "2/3".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ImageBrowseActivity browse = TestSupport.next(detail, ImageBrowseActivity.class);
        assertEquals("2/3", text(browse, R.id.index_text));
        View photo = browse.findViewById(R.id.img_plan);
        long t = SystemClock.uptimeMillis();
        // A single tap: down and up 50 ms apart at the same point.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The browser finishes only after the main looper's clock is moved on, so the tap is acted
        // on after a delay within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(browse.isFinishing());
    }

    @Test
    public void reportRefusesWithoutLocationRiverOrDescription() throws Exception {
        MainActivity main = login();
        // At sea the address lookup finds nothing: the screen stays up without an address.
        setFix(main, 123.5);
        // openReport without a fix keeps the sea fix just set and does not wait for an address.
        ComplaintActivity noPlace = openReport(main, false);
        // settle lets the empty lookup complete, so the commit below meets a screen without an
        // address.
        TestSupport.settle();
        fill(noPlace, "西湖", "水面有垃圾");
        noPlace.findViewById(R.id.commit_button).performClick();
        assertEquals("请重新获取位置信息！", ShadowToast.getTextOfLatestToast());

        // With a fix, openReport overwrites the sea fix with a land one, so this screen gets its
        // address.
        ComplaintActivity report = openReport(main, true);
        // A river name of spaces alone is refused like an empty one.
        fill(report, "  ", "水面有垃圾");
        report.findViewById(R.id.commit_button).performClick();
        assertEquals("请输入河流名称！", ShadowToast.getTextOfLatestToast());
        fill(report, "西湖", "");
        report.findViewById(R.id.commit_button).performClick();
        assertEquals("情况描述不能为空！", ShadowToast.getTextOfLatestToast());

        TestSupport.settle();
        assertFalse(noPlace.isFinishing() || report.isFinishing());
        // Asking the server for this user's complaints confirms that none of the three refused
        // commits reached it.
        JSONObject page = post("publicRiverComplaintInfo", new JSONObject().put("userId", userId()));
        assertEquals(0, page.getJSONObject("datas").getJSONArray("list").length());
    }

    @Test
    public void failedUploadStopsTheSubmit() throws Exception {
        MainActivity main = login();
        ComplaintActivity report = openReport(main, true);
        fill(report, "西湖", "水面有垃圾");
        // The picture is added while the server is still up; stopping it afterwards makes the
        // upload at commit time fail.
        addPhoto(report, R.id.picture, 20, 1);
        stub.server.stop();
        report.findViewById(R.id.commit_button).performClick();
        TestSupport.await(() -> "文件上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        // The loading dialog shown for the submit is dismissed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Logs in through the login screen and returns the main screen that it opens. */
    private MainActivity login() {
        MainActivity start = TestSupport.startMain();
        // From a fresh main, the complaint button opens the login screen, since nobody is logged
        // in yet.
        start.findViewById(R.id.complaint_text).performClick();
        LoginActivity login = TestSupport.next(start, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_edit)).setText(TEL);
        login.findViewById(R.id.obtain_text).performClick();
        // Sending the code is asynchronous; the server records it for the number once the request
        // arrives.
        TestSupport.await(() -> stub.server.lastCode(TEL) != null);
        ((EditText) login.findViewById(R.id.code_edit)).setText(stub.server.lastCode(TEL));
        login.findViewById(R.id.login_btn).performClick();
        // peek leaves the started intent in place so that TestSupport.next can take it.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return TestSupport.next(login, MainActivity.class);
    }

    private static String userId() {
        // The global field holds the logged-in user, so this is only meaningful after login.
        return ((MainApplication) RuntimeEnvironment.getApplication()).getGlobalField().getUserId();
    }

    /** The map's one-tap complaint, confirmed; with a fix, waits for its address. */
    private static ComplaintActivity openReport(MainActivity main, boolean withFix) {
        // The fix must be set before the button is tapped, because the report screen is opened by
        // that tap.
        if (withFix) {
            setFix(main, 120.15);
        }
        main.findViewById(R.id.complaint_text).performClick();
        // The complaint button asks first; confirm_text in that dialog opens the report screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        ComplaintActivity report = TestSupport.next(main, ComplaintActivity.class);
        if (withFix) {
            // Waiting for the land address means the returned screen has a location when it is
            // filled and submitted.
            TestSupport.await(() -> text(report, R.id.location_text).equals("西湖断桥"));
        }
        return report;
    }

    private static void setFix(MainActivity main, double lng) {
        // The latitude is always 30.26 and only the longitude varies; FixedGeocoder decides land
        // or sea from the longitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.26);
        fix.setLongitude(lng);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The "my" tab's complaint row. */
    private static ComplaintListActivity openList(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // Child 1 of tab_layout is the "my" tab, whose complaint row opens the list.
        main.findViewById(R.id.complaint_layout).performClick();
        return TestSupport.next(main, ComplaintListActivity.class);
    }

    /**
     * Both fields are overwritten on each call, so passing "" clears a field.
     */
    private static void fill(ComplaintActivity report, String river, String desc) {
        ((EditText) report.findViewById(R.id.river_name_edit)).setText(river);
        ((EditText) report.findViewById(R.id.detail_edit)).setText(desc);
    }

    /**
     * Taps the add cell, then the sheet's camera or picture entry; answers with a photo or count pictures so
     * wide. The camera's photo comes to the screen made anew meanwhile, which is returned.
     */
    private static ComplaintActivity addPhoto(ComplaintActivity report, int source, int width, int count)
            throws Exception {
        // The add cell is the grid's last child while fewer than three photos are shown.
        GridView grid = report.findViewById(R.id.grid_view);
        ViewGroup addCell = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        ((ViewGroup) addCell.getChildAt(0)).getChildAt(0).performClick();
        // source is R.id.camera or R.id.picture, the two entries in the sheet dialog that the add
        // cell opens.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // Taking the started intent gives its request code, which the result must carry back.
        ShadowActivity.IntentForResult asked = shadowOf(report).getNextStartedActivityForResult();
        Intent answer = new Intent();
        if (source == R.id.camera) {
            // The camera answer is a file: a PNG of the given width and height 10 written at the
            // EXTRA_OUTPUT path; count is not used.
            File png = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
            Bundle state = new Bundle();
            // Saving the state and building a new activity from it mimics the screen being
            // recreated while the camera was open, so the result reaches the new instance.
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(report, state);
            report = Robolectric.buildActivity(ComplaintActivity.class, report.getIntent()).setup(state).get();
        } else {
            // Pictures are asked for with GET_CONTENT and answered as ClipData, one item per file;
            // the first call creates the ClipData and the rest add to it.
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
            for (int i = 0; i < count; i++) {
                File png = new File(report.getCacheDir(), "picked" + i + ".png");
                ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
                if (i == 0) {
                    answer.setClipData(ClipData.newRawUri("picked", Uri.fromFile(png)));
                } else {
                    answer.getClipData().addItem(new ClipData.Item(Uri.fromFile(png)));
                }
            }
        }
        // The camera's answer is an empty intent, since its photo is already in the file.
        shadowOf(report).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, answer);
        return report;
    }

    /** Drags the list by dy from its end (dy < 0) or its top (dy > 0) and lets go. */
    private static void pull(ListView rows, PullToRefreshListView pull, int dy) {
        // Negative dy scrolls to the last row first, positive dy to the first, so the drag begins
        // at the end it pulls from; idle lets the selection take effect.
        rows.setSelection(dy < 0 ? rows.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, dy);
    }

    /** A finger pressed mid-view, moved by dy and lifted. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at the view's vertical middle, at x = 20.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // For dy = -400 the finger moves 400 px up within 10 ms, then lifts 10 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, y + dy, 0));
    }

    private static String lastTitle(ListView rows) {
        // The last row must be scrolled into view before its child exists to be read.
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return text(rows.getChildAt(rows.getChildCount() - 1), R.id.title_text);
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window, not only the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        URL url = new URL("http://127.0.0.1:" + RiverServer.PORT + "/river/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        // Enabling output and writing the JSON body makes HttpURLConnection send a POST.
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The whole response is read as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Clicks the view under root that shows text. */
    private static void click(View root, String text) {
        View found = find(root, text);
        // The failure message names the missing text.
        assertTrue("no view shows " + text, found != null);
        found.performClick();
    }

    /**
     * Depth-first search in child order; the first TextView whose whole text equals text wins, and
     * null means none matched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
