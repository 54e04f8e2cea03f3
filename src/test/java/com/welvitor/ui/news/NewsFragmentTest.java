/*
 * Robolectric tests of the drawer's news list, run with the stub server rule. setUp swaps
 * RequestManager's private OkHttpClient for a copy with a recording interceptor, opens the drawer
 * and waits for the first page of 20 rows. The tests drive the PullToRefreshListView with
 * synthetic drags and switch tabs through the drawer's button group. They then check row titles,
 * toasts, started activities and the recorded requests. tearDown writes the original client back
 * onto the same RequestManager instance.
 */
package com.welvitor.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.TestSupport;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.main.MainActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /**
     * Base URL on the local stub server; an item's page is this plus news/<id>.html, as the item
     * test asserts.
     */
    private static final String PATH = "http://127.0.0.1:" + RiverServer.PORT + "/river/";
    @Rule
    public final TestSupport.StubServer stub = new TestSupport.StubServer();
    /** "path body" of every request the app sends, seen by an interceptor on its own OkHttpClient. */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Kept so tearDown can write appClient back through the same reflective handle.
     */
    private Field clientField;
    /**
     * The client RequestManager held before setUp replaced it.
     */
    private OkHttpClient appClient;
    private MainActivity main;
    private PullToRefreshListView pullView;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        clientField = RequestManager.class.getDeclaredField("mClient");
        clientField.setAccessible(true);
        appClient = (OkHttpClient) clientField.get(manager);
        // newBuilder keeps the original client's settings and only adds the interceptor. It is
        // installed before startMain, so the first page request is already recorded.
        clientField.set(manager, appClient.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // The body is written into a Buffer to read it as text. A request with no body is
            // recorded as its path and a trailing space.
            Buffer body = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(body);
            }
            // Tests match an entry on its path prefix, such as "/river/users/log ", and on quoted
            // fragments of the body, such as "pageNo":1.
            sent.add(request.url().encodedPath() + " " + body.readUtf8());
            return chain.proceed(request);
        }).build());
        main = TestSupport.startMain();
        // The drawer opens without animation, so no animation has to run before the list is
        // touched.
        main.mDrawerLayout.openDrawer(Gravity.START, false);
        pullView = main.findViewById(R.id.list_view);
        list = pullView.getRefreshableView();
        // The first page holds 20 rows, and every test starts from that state.
        TestSupport.await(() -> list.getCount() == 20);
    }

    @After
    public void tearDown() throws Exception {
        // Restores the shared RequestManager so later tests run with the app's own client.
        clientField.set(RequestManager.getInstance(RuntimeEnvironment.getApplication()), appClient);
    }

    @Test
    public void newsPagesNoticesAndItem() {
        assertEquals("夏季河道防汛巡查开始", title(0));
        // A pull-up at row 20 loads the next page, giving 25 rows. A second pull finds nothing
        // more, shows the toast and leaves 25 rows with no load pending.
        pullUpAtEnd();
        TestSupport.await(() -> list.getCount() == 25 && !pullView.isPullLoading());
        assertEquals("河道保洁行动全面启动", title(24));
        pullUpAtEnd();
        assertEquals("数据已全部加载完毕！", ShadowToast.getTextOfLatestToast());
        assertFalse(pullView.isPullLoading());
        assertEquals(25, list.getCount());

        // Tab 1 holds 3 notices. Showing it is expected to send users/log requests with module
        // "16" and with module "17".
        showTab(1);
        assertEquals(3, list.getCount());
        assertEquals("关于暂停部分河段游船的通知", title(0));
        assertTrue(sent.stream().anyMatch(s -> s.startsWith("/river/users/log ") && s.contains("\"module\":\"16\"")));
        assertTrue(sent.stream().anyMatch(s -> s.startsWith("/river/users/log ") && s.contains("\"module\":\"17\"")));

        // Tapping the first notice opens NewsTextActivity with that item's bar title, title and
        // content.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsTextActivity text = TestSupport.next(main, NewsTextActivity.class);
        assertEquals("通知公告", ((TextView) text.findViewById(R.id.base_title_text)).getText().toString());
        assertEquals("关于暂停部分河段游船的通知", ((TextView) text.findViewById(R.id.text)).getText().toString());
        assertEquals("因清淤施工，部分河段游船暂停运营一周。",
                ((TextView) text.findViewById(R.id.content_text)).getText().toString());
        // orig_text opens NewsDetailActivity, whose body's first child is a WebView loading the
        // item's page under PATH.
        text.findViewById(R.id.orig_text).performClick();
        NewsDetailActivity detail = TestSupport.next(text, NewsDetailActivity.class);
        WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.body)).getChildAt(0);
        assertEquals(PATH + "news/28.html", shadowOf(web).getLastLoadedUrl());
        // The right bar image starts a chooser wrapping a share intent whose EXTRA_TEXT is the
        // same page URL.
        text.findViewById(R.id.base_right_image).performClick();
        Intent chooser = shadowOf(text).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PATH + "news/28.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pullDownReloadsOnlyItsTabFromPageOne() {
        // Page two is loaded on tab 0 first, so a reload of page one later shows as a drop from 25
        // rows to 20.
        pullUpAtEnd();
        TestSupport.await(() -> list.getCount() == 25 && !pullView.isPullLoading());
        showTab(1);
        sent.clear();
        // A downward drag of 300 pixels starts a refresh at once, which the next line checks
        // before any waiting.
        pull(300);
        assertTrue(pullView.isPullRefreshing());
        TestSupport.await(() -> !pullView.isPullRefreshing());
        // settle lets updates posted after the response run before the rows are counted.
        TestSupport.settle();
        assertEquals(3, list.getCount());
        // Tab 1's reload asks for newsType "2" at page 1 and sends nothing for tab 0's newsType
        // "1".
        assertTrue(sent.stream().anyMatch(s -> s.contains("\"newsType\":\"2\"") && s.contains("\"pageNo\":1")));
        assertFalse(sent.stream().anyMatch(s -> s.contains("\"newsType\":\"1\"")));

        // Tab 0 still holds its 25 rows, untouched by tab 1's reload.
        showTab(0);
        assertEquals(25, list.getCount());
        sent.clear();
        pull(300);
        // The list is dragged while the reload is on its way: it shows no row that is gone.
        pull(-300);
        assertEquals(0, list.getChildCount());
        TestSupport.await(() -> !pullView.isPullRefreshing());
        TestSupport.settle();
        // After the reload, tab 0 is back to page one's 20 rows, while tab 1 keeps its 3.
        assertEquals(20, list.getCount());
        assertEquals("夏季河道防汛巡查开始", title(0));
        assertTrue(sent.stream().anyMatch(s -> s.contains("\"newsType\":\"1\"") && s.contains("\"pageNo\":1")));
        assertFalse(sent.stream().anyMatch(s -> s.contains("\"newsType\":\"2\"")));
        showTab(1);
        assertEquals(3, list.getCount());
    }

    /**
     * setSelection scrolls the row into view and idling the looper runs the layout. The ListView
     * only holds views for visible rows, so the child index is the position minus the first
     * visible position.
     */
    private String title(int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        TextView row = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.title_text);
        return row.getText().toString();
    }

    /** Taps a button of the drawer's ButtonGroupUI. */
    private void showTab(int which) {
        // button_layout's first child is the group of tab buttons, indexed from 0.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.button_layout)).getChildAt(0);
        buttons.getChildAt(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pullUpAtEnd() {
        // The list sits at its last row, where an upward drag (negative dy) counts as a pull-up
        // load rather than a scroll.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pull(-300);
    }

    /** A finger pressed mid-list and moved dy pixels in ten steps, then lifted. */
    private void pull(int dy) {
        long t = SystemClock.uptimeMillis();
        float x = pullView.getWidth() / 2f;
        float y = pullView.getHeight() / 2f;
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move goes one tenth further: for dy 300 the points are 30, 60 … 300 pixels from
            // the start, 10 ms apart. The up event lands at the full offset 200 ms after the down.
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
