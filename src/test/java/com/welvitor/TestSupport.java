package com.welvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitor.ui.load.LoadActivity;
import com.welvitor.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
     * Starts the stub server before each test. After it, lets the answers and image loads still
     * on their way land in this test, not in the next one's set-up, then stops the server unless
     * the test has.
     */
    public static final class StubServer extends ExternalResource {
        public RiverServer server;

        @Override
        protected void before() throws Throwable {
            server = RiverServer.start(RiverServer.PORT);
        }

        @Override
        protected void after() {
            settle();
            if (server != null) {
                server.stop();
            }
        }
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

    /** Lets answers already on their way arrive, for when nothing visible is to change. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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
