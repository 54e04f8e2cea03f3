/*
 * Each test builds one level1 widget or helper on the Robolectric application context and checks
 * it through public calls or simulated touches. Only the upload test starts a server, on a free
 * port of its own. The helpers at the end build the three-label set, find a label across the rows
 * that LabelSelectUI lays out, and send one down, move and up gesture.
 */
package com.welvitor.level1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvitor.TestSupport;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.ui.ButtonGroupUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.RequestManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base library's rules: phone check, date conversion, labels, button group, pulls, upload. */
@RunWith(RobolectricTestRunner.class)
public class Level1RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mobilePhoneNeedsElevenDigitsWithSecondDigitThreeToNine() {
        // Eleven digits with 3 as the second digit.
        assertTrue(Level1Util.isMobilePhone("13812345678"));
        // Ten digits, one short.
        assertFalse(Level1Util.isMobilePhone("1381234567"));
        // The second digit is 2, below the allowed 3 to 9.
        assertFalse(Level1Util.isMobilePhone("12812345678"));
    }

    @Test
    public void convertDayTypeReformatsOrKeepsUnparsableInput() {
        DateUtil dates = DateUtil.getInstance();
        // Parsed with the first pattern and formatted with the second, which drops the seconds.
        assertEquals("2024-05-06 07:08",
                dates.convertDay_Type("2024-05-06 07:08:09", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        // Text that doesn't parse comes back unchanged instead of throwing.
        assertEquals("昨天", dates.convertDay_Type("昨天", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void labelsToggleByChoiceModeAndDisplayOnlyIgnoresTaps() throws Exception {
        LabelSelectUI multiple = labels(true);
        label(multiple, 0).performClick();
        // The names come back in label order, 气味 before 颜色, even though 颜色 was selected first.
        assertArrayEquals(new String[]{"气味", "颜色"}, multiple.getSelectNames());
        label(multiple, 1).performClick();
        // A second tap on a selected label clears it.
        assertArrayEquals(new String[]{"气味"}, multiple.getSelectNames());

        LabelSelectUI single = labels(false);
        label(single, 2).performClick();
        // In single mode, tapping 垃圾 replaces the preselected 颜色.
        assertArrayEquals(new String[]{"垃圾"}, single.getSelectNames());
        label(single, 2).performClick();
        // Tapping the only selected label again leaves nothing selected; the result is an empty
        // array, not null.
        assertArrayEquals(new String[0], single.getSelectNames());

        LabelSelectUI shown = labels(true);
        shown.setClickable(false);
        // performClick returns false because no click listener runs on the label, so the preset 颜色
        // stays selected.
        assertFalse(label(shown, 0).performClick());
        assertArrayEquals(new String[]{"颜色"}, shown.getSelectNames());
    }

    @Test
    public void buttonGroupSelectsTheTappedButtonAndReportsIt() throws Exception {
        ButtonGroupUI group = new ButtonGroupUI(context);
        // JSONArray accepts the unquoted keys and the single quotes.
        group.create(new JSONArray("[{code:'d',name:'日'},{code:'w',name:'周'},{code:'m',name:'月'}]"));
        List<String> picked = new ArrayList<>();
        // The listener gets the index, code and name; joining them turns 2, m and 月 into 2m月.
        group.setOnSelectListener((which, code, name) -> picked.add(which + code + name));
        assertTrue(group.getChildAt(0).isSelected());
        group.getChildAt(2).performClick();
        // The tap gives exactly one report, and the selection moves off button 0.
        assertEquals(List.of("2m月"), picked);
        assertFalse(group.getChildAt(0).isSelected());
        assertTrue(group.getChildAt(2).isSelected());
    }

    @Test
    public void pullsCallEachListenerOnceUntilComplete() {
        PullToRefreshListView view = new PullToRefreshListView(context);
        // Turns on the pull-up direction that the second half of the test checks.
        view.setPullLoadEnabled(true);
        List<String> calls = new ArrayList<>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        drag(view, 20);
        assertEquals(List.of(), calls);
        // A 20-pixel drag calls no listener and leaves the view at scroll 0.
        assertEquals(0, view.getScrollY());
        drag(view, 400);
        drag(view, 400);
        // Two long pulls down give a single down call: the second starts while the first refresh
        // is still running and adds nothing.
        assertEquals(List.of("down"), calls);
        view.onPullDownRefreshComplete();
        assertFalse(view.isPullRefreshing());
        // Completing the refresh clears the refreshing state and returns the scroll to 0.
        assertEquals(0, view.getScrollY());
        // A negative dy moves the finger upward, pulling from the bottom; again, two drags give
        // one up call.
        drag(view, -400);
        drag(view, -400);
        assertEquals(List.of("down", "up"), calls);
        view.onPullUpRefreshComplete();
        assertFalse(view.isPullLoading());
        assertEquals(0, view.getScrollY());
    }

    @Test
    public void upLoadFileSendsEachFileAsItsPartAndEachParamAsAField() throws Exception {
        StringBuilder received = new StringBuilder();
        // Port 0 takes a free port, which is read back below to build the URL.
        HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upload.createContext("/", exchange -> {
            received.append(exchange.getRequestHeaders().getFirst("Content-Type")).append('\n')
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"status\":\"0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        upload.start();
        try {
            File png = new File(context.getCacheDir(), "a.png");
            File jpg = new File(context.getCacheDir(), "b.jpg");
            // Each file holds 9 bytes, which is why the parts must show Content-Length: 9.
            Files.writeString(png.toPath(), "PNG-BYTES");
            Files.writeString(jpg.toPath(), "JPG-BYTES");
            List<Object> results = new ArrayList<>();
            // Files and part names are paired by position, so a.png goes as file1 and b.jpg as
            // file2. Each key of the JSON object becomes a plain field.
            RequestManager.getInstance(context).upLoadFile("http://127.0.0.1:" + upload.getAddress().getPort() + "/up",
                    List.of(png, jpg), List.of("file1", "file2"), new JSONObject().put("eventId", "E7"),
                    new RequestManager.ReqCallBack<Object>() {
                        @Override
                        public void onReqSuccess(Object result, Call call) {
                            results.add(result);
                        }

                        @Override
                        public void onReqFailed(int errorCode, String errorMsg) {
                            results.add(errorCode);
                        }
                    });
            // Polls while running the main looper, so a callback posted there is delivered too.
            TestSupport.await(() -> !results.isEmpty());
            // On success, the raw response body comes back as the result.
            assertEquals(List.of("{\"status\":\"0\"}"), results);
            // Multipart lines end in CRLF; turning them into newlines keeps the expected strings
            // short.
            String body = received.toString().replace("\r\n", "\n");
            assertTrue(body.startsWith("multipart/form-data; boundary="));
            // The part's content type follows the extension: .png gives image/png and .jpg gives
            // image/jpeg.
            assertTrue(body.contains("name=\"file1\"; filename=\"a.png\"\nContent-Type: image/png\n"
                    + "Content-Length: 9\n\nPNG-BYTES\n"));
            assertTrue(body.contains("name=\"file2\"; filename=\"b.jpg\"\nContent-Type: image/jpeg\n"
                    + "Content-Length: 9\n\nJPG-BYTES\n"));
            // The field carries E7, two bytes, and has no Content-Type line.
            assertTrue(body.contains("name=\"eventId\"\nContent-Length: 2\n\nE7\n"));
        } finally {
            // Stops at once, with delay 0, whether or not the checks passed.
            upload.stop(0);
        }
    }

    /** Three labels, 颜色 selected from the start. */
    private LabelSelectUI labels(boolean multipleChoice) throws Exception {
        // The last argument lists the codes selected from the start; code and name are the JSON
        // keys read for each label.
        LabelSelectUI ui = new LabelSelectUI(context, "code", "name", new String[]{"2"});
        ui.setMultipleChoice(multipleChoice);
        ui.create(new JSONArray("[{code:'1',name:'气味'},{code:'2',name:'颜色'},{code:'3',name:'垃圾'}]"));
        return ui;
    }

    /** The index-th label, across the rows. */
    private static TextView label(LabelSelectUI ui, int index) {
        // Walks the rows in order, taking each row's size off index. With two labels in the first
        // row, index 2 becomes index 0 of the second row.
        for (int r = 0; r < ui.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) ui.getChildAt(r);
            if (index < row.getChildCount()) {
                return (TextView) row.getChildAt(index);
            }
            index -= row.getChildCount();
        }
        throw new AssertionError("no such label");
    }

    /** A finger down, moved by dy and lifted. */
    private static void drag(PullToRefreshBase<?> view, int dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, and the up event lands where the move ended, so
        // each call makes one complete drag of dy pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
    }
}
