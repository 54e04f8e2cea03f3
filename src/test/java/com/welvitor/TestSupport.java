package com.welvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.load.LoadActivity;
import com.welvitor.ui.main.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import stubserver.RiverServer;

/**
 * What the tests share: waiting on the main looper while the stub server answers, following a
 * started activity, and reading the texts a screen shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stub server before each test. After it, ends the test clean, so that nothing of
     * it reaches the next one's set-up: destroys the screens it left open (their countdowns and
     * image loads end with them), lets the work still on its way land, then stops the server
     * unless the test has.
     */
    public static final class StubServer extends ExternalResource {
        public RiverServer server;

        @Override
        protected void before() throws Throwable {
            server = RiverServer.start(RiverServer.PORT);
        }

        @Override
        protected void after() {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            for (Activity open : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                instrumentation.callActivityOnDestroy(open);
            }
            settle();
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Stops the stub server and starts in its place one that answers only the paths under /river/
     * that begin with path, each with answer, counting them in asked. The test stops it.
     */
    public static HttpServer answerOnly(StubServer stub, String path, String answer, AtomicInteger asked)
            throws IOException {
        stub.server.stop();
        stub.server = null;
        HttpServer only = HttpServer.create(new InetSocketAddress("127.0.0.1", RiverServer.PORT), 0);
        only.createContext("/river/" + path, ex -> {
            asked.incrementAndGet();
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        only.start();
        return only;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the work already on its way land, for when nothing visible is to change: waits until
     * the app's requests and the geocoder stand-in's lookups are done and the main looper has run
     * what they posted.
     */
    public static void settle() {
        await(() -> {
            Field client = RequestManager.class.getDeclaredField("mClient");
            client.setAccessible(true);
            Dispatcher requests = ((OkHttpClient) client.get(RequestManager.getInstance(null))).dispatcher();
            return requests.runningCallsCount() == 0
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("GeocodeSearch"))
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** The activity that from started last, which must be of class cls, brought up. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The launcher and the main screen it opens. */
    public static MainActivity startMain() {
        LoadActivity load = Robolectric.setupActivity(LoadActivity.class);
        MainActivity main = next(load, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The texts of the shown TextViews under view, in tree order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
