/*
 * Robolectric tests of the requests the main screen sends on start and of how their failures show.
 * One test swaps the stub for a recorder on the same port that answers every path with text that
 * is not JSON; the other stops the stub so every request fails. Setting stub.server to null keeps
 * the rule from stopping a server that is already stopped.
 */
package com.welvitor.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.TestSupport;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Rule
    public final TestSupport.StubServer stub = new TestSupport.StubServer();

    /** GET goes without a body; POST carries visitType, the token and the screen's fields; bad JSON back is a toast. */
    @Test
    public void queryDataSendsVisitTypeTokenAndScreenFields() throws Exception {
        stub.server.stop();
        stub.server = null;
        List<String> seen = new CopyOnWriteArrayList<>();
        // Uses the stub's port, so the app's servicePath reaches the recorder unchanged.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", RiverServer.PORT), 0);
        recorder.createContext("/", ex -> {
            // Each entry is the method, the path and the body, so a GET with no body ends in a
            // bare space, as in the second condition below.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "not json".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        recorder.start();
        try {
            ((MainApplication) RuntimeEnvironment.getApplication()).getGlobalField().setToken("tok-7");
            TestSupport.startMain();
            // Both requests must have arrived before anything is checked.
            TestSupport.await(() -> seen.stream().anyMatch(s -> s.contains("\"visitType\":\"news\""))
                    && seen.contains("GET /river/ignoreToken/homeMapWaterQuality "));
            String news = seen.stream().filter(s -> s.contains("\"visitType\":\"news\"")).findFirst().get();
            assertTrue(news.startsWith("POST /river/riverNews {"));
            // Parses the body from its first brace, skipping the method and path in front of it.
            JSONObject body = new JSONObject(news.substring(news.indexOf('{')));
            assertEquals("tok-7", body.getString("token"));
            assertEquals("1", body.getString("newsType"));
            assertEquals(1, body.getInt("pageNo"));
            assertEquals(20, body.getInt("pageSize"));
            // The toast only comes once the reply has been parsed, so it needs a wait of its own.
            TestSupport.await(() -> "数据解析失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            recorder.stop(0);
        }
    }

    @Test
    public void failedRequestShowsToastAndClosesDialog() {
        stub.server.stop();
        stub.server = null;
        TestSupport.startMain();
        // The loading dialog is already up when the requests start, before any of them has failed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("加载中...", ((TextView) loading.findViewById(com.welvitor.level1.R.id.loading_tv)).getText().toString());
        TestSupport.await(() -> "网络连接失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until every request has ended and its callbacks have run, so the dialog has been
        // closed before the check.
        TestSupport.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
