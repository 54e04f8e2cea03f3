/*
 * Builds the main screen from the "menu" list in its intent. getBundles copies the list, and
 * initView creates one fragment and one tab view per entry in a single transaction, adds the news
 * fragment to the drawer, and marks the first tab. menuList, tabFragments and tabViews stay
 * parallel by index, which selectTab and showTabState rely on. Requests sent through queryData
 * collect fields from every fragment in fragments and hand the answer to each of them in the same
 * order.
 */
package com.welvitor.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.main.entity.MenuEntity;
import com.welvitor.ui.my.MyFragment;
import com.welvitor.ui.news.NewsFragment;
import com.welvitor.ui.quality.ExplainActivity;
import com.welvitor.ui.quality.WaterQualityFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: one bottom tab per entry of the "menu" list, and a start drawer with the
 * explain link and the news. Requests of its fragments come back to every fragment it holds.
 */
public class MainActivity extends BaseActivity {
    public DrawerLayout mDrawerLayout;
    public ImageView mLeftImage;
    public TextView mTitleText;
    public ImageView mRightImage;

    private List<MenuEntity> menuList = new ArrayList<MenuEntity>();
    private List<BaseFragment> tabFragments = new ArrayList<BaseFragment>();
    private List<TextView> tabViews = new ArrayList<TextView>();
    /**
     * The tab fragments and the drawer's news fragment.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    @Override
    @SuppressWarnings("unchecked")
    protected void getBundles(Bundle bundle) {
        List<MenuEntity> menu = (List<MenuEntity>) bundle.getSerializable("menu");
        if (menu != null) {
            // Without a "menu" entry the list stays empty: no tabs are built and no title is set.
            menuList.addAll(menu);
        }
    }

    @Override
    protected void initView(FrameLayout container) {
        container.addView(View.inflate(this, R.layout.activity_main, null));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Public aliases of the base title bar's views, reachable from the fragments through
        // mActivity.
        mLeftImage = mBackImage;
        mTitleText = mTitleTv;
        mRightImage = mRightButton;

        findViewById(R.id.explain_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(MainActivity.this, null, ExplainActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < menuList.size(); i++) {
            MenuEntity menu = menuList.get(i);
            // Only the id "my" gets a MyFragment; every other id gets a WaterQualityFragment, and
            // the id is also the fragment's tag.
            BaseFragment fragment = "my".equals(menu.getMenuId()) ? new MyFragment() : new WaterQualityFragment();
            transaction.add(R.id.main_container, fragment, menu.getMenuId());
            // Only the first tab's fragment stays visible at start.
            if (i > 0) {
                transaction.hide(fragment);
            }
            tabFragments.add(fragment);

            TextView tab = (TextView) View.inflate(this, R.layout.item_main_tab, null);
            tab.setText(menu.getMenuName());
            // Copied into a final local because the listener needs a fixed value of the loop
            // variable.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Width 0 with weight 1 shares the row equally; for example, four tabs each get a
            // quarter.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
        NewsFragment newsFragment = new NewsFragment();
        transaction.add(R.id.news_container, newsFragment);
        // commit is asynchronous, so the fragments are attached later, after initView returns.
        transaction.commit();
        fragments.addAll(tabFragments);
        fragments.add(newsFragment);
        showTabState(0);
    }

    /**
     * Shows the tab at index and hides every other one, closes the drawer, then updates the tab
     * styles and the title.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            if (i == index) {
                transaction.show(tabFragments.get(i));
            } else {
                transaction.hide(tabFragments.get(i));
            }
        }
        transaction.commit();
        mDrawerLayout.closeDrawer(Gravity.START);
        showTabState(index);
    }

    private void showTabState(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            MenuEntity menu = menuList.get(i);
            boolean selected = i == index;
            tabViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0,
                    selected ? menu.getMenuIconSelected() : menu.getMenuIcon(), 0, 0);
            tabViews.get(i).setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
        }
        // Guards the title for an empty menu, where showTabState(0) is called with no entries.
        if (index < menuList.size()) {
            mTitleText.setText(menuList.get(index).getMenuName());
        }
    }

    @Override
    protected void addParamObject(JSONObject paramsObj) throws JSONException {
        for (BaseFragment fragment : fragments) {
            // Fragments run in list order, so when two put the same key, the later one's value is
            // sent.
            fragment.addParamObject(paramsObj);
        }
    }

    @Override
    protected void initAllLayout(JSONObject jo, Call call) throws Exception {
        for (BaseFragment fragment : fragments) {
            // An exception from one fragment stops the loop, so the fragments after it get no
            // update, and queryData shows its parse-failure toast.
            fragment.updateUI(jo, call);
        }
    }
}
