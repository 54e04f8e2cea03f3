/*
 * Checks the main screen under Robolectric with the local server rule: the launcher's path into
 * main, its two tabs and the drawer's news, the drawer link to the explain screen and its web
 * page, and the about screen reached from the second tab. Each screen after the first is taken
 * with TestSupport.next from the screen that started it.
 */
package com.welvitor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.TestSupport;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.ui.load.LoadActivity;
import com.welvitor.ui.other.AboutActivity;
import com.welvitor.ui.quality.ExplainActivity;
import com.welvitor.ui.quality.ExplainWebActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestSupport.StubServer stub = new TestSupport.StubServer();

    @Test
    public void launcherOpensMainWithBothTabsAndDrawerNews() {
        LoadActivity load = Robolectric.setupActivity(LoadActivity.class);
        // The loading screen finishes itself during setup and has already started main.
        assertTrue(load.isFinishing());
        MainActivity main = TestSupport.next(load, MainActivity.class);
        assertEquals(Arrays.asList("水质", "我的"), TestSupport.shownTexts(main.findViewById(R.id.tab_layout)));
        assertEquals("水质", main.mTitleText.getText().toString());

        // Opening without animation lays out the drawer's views at once.
        main.mDrawerLayout.openDrawer(Gravity.START, false);
        ListView news = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
        // The news list is filled asynchronously from the server, so the test waits for its 20
        // rows.
        TestSupport.await(() -> news.getCount() == 20);
        // The drawer is taken as explain_text's parent, so its texts include the link and the news
        // rows.
        View drawer = (View) main.findViewById(R.id.explain_text).getParent();
        assertTrue(TestSupport.shownTexts(drawer).containsAll(
                Arrays.asList("水功能区与水质类别", "新闻动态", "通知公告", "夏季河道防汛巡查开始")));
    }

    @Test
    public void drawerLinkOpensExplainAndItsWebPage() {
        MainActivity main = TestSupport.startMain();
        main.mDrawerLayout.openDrawer(Gravity.START, false);
        main.findViewById(R.id.explain_text).performClick();
        assertFalse(main.isFinishing());
        ExplainActivity explain = TestSupport.next(main, ExplainActivity.class);
        assertEquals("水功能区与水质类别", titleOf(explain));

        explain.findViewById(R.id.web_text).performClick();
        ExplainWebActivity web = TestSupport.next(explain, ExplainWebActivity.class);
        assertEquals("水功能区管理办法", titleOf(web));
        // The web page is the first child of the shared base_container.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.base_container)).getChildAt(0);
        assertEquals("http://www.mwr.gov.cn/ztpd/2012ztbd/zhhbsjxzt/zcfg/201205/t20120527_322123.html",
                shadowOf(page).getLastLoadedUrl());
        // The shared back image finishes the screen rather than opening another.
        web.findViewById(R.id.base_back_image).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aboutShowsAppNameAndVersion() {
        MainActivity main = TestSupport.startMain();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        main.findViewById(R.id.about_layout).performClick();
        AboutActivity about = TestSupport.next(main, AboutActivity.class);
        assertEquals("关于", titleOf(about));
        // The container shows a single text: the app name and version on two lines.
        assertEquals(Arrays.asList("河流水质\nv1.0"), TestSupport.shownTexts(about.findViewById(R.id.base_container)));
    }

    private static String titleOf(Activity activity) {
        // Screens built on the shared base layout show their title in base_title_text.
        return ((TextView) activity.findViewById(R.id.base_title_text)).getText().toString();
    }
}
