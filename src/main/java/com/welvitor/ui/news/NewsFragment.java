/*
 * Two news lists, the tabs with codes "1" and "2", share one pull-to-refresh ListView, and the
 * list view's adapter is swapped when a tab is selected in the button group. Each tab keeps its
 * own data list, adapter, page number, last-page count and pull direction, and the current tab's
 * code decides which set a pull changes. Requests go through the activity's queryData;
 * addParamObject adds the tab's newsType and page, and updateUI matches the returned Call against
 * the stored calls to know which list to fill. getData sets the starting code to "1", which the
 * pull handlers, the item click and updateUI all read.
 */
package com.welvitor.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.ui.ButtonGroupUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.news.adapter.NewsAdapter;
import com.welvitor.ui.news.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    private PullToRefreshListView mParentView;
    private LinearLayout mButtonLayout;
    private ListView mListView;
    private List<NewsEntity> datas1 = new ArrayList<>();
    private List<NewsEntity> datas2 = new ArrayList<>();
    private NewsAdapter mAdapter1;
    private NewsAdapter mAdapter2;
    /**
     * Entries 0 and 1 name the two list requests and line up with the calls array; entries 2 and 3
     * name the log requests, which addParamObject gives module "16" and "17".
     */
    private String[] visitTypes = new String[]{"news", "notices", "log1", "log2"};
    /**
     * Last Call sent for each list, index 0 for "news" and 1 for "notices"; updateUI compares by
     * reference to route each response.
     */
    private Call[] calls = new Call[2];
    private String code;
    private String name;
    /**
     * Values stored in pullFlag1 and pullFlag2 to record which gesture started the pending
     * request; 0 means no gesture yet, as on the first load.
     */
    private int PULL_DOWN = -1;
    private int PULL_UP = 1;

    private int pullFlag1 = 0;
    private int pullFlag2 = 0;
    /**
     * Next page to request per tab, starting at 1; maxPage1 and maxPage2 hold the response's
     * "lastPage", which defaults to 1.
     */
    private int pageNo1 = 1, pageNo2 = 1;
    private int maxPage1, maxPage2;

    @Override
    protected int getContentViewId() {
        return R.layout.layout_news;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        changeTopButtonStatus();
        mButtonLayout = (LinearLayout) getView().findViewById(R.id.button_layout);
        mParentView = (PullToRefreshListView) getView().findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                // Code "1" means the first tab; any other code works on the second tab's data.
                if (code.equals("1")) {
                    pullFlag1 = PULL_DOWN;
                    // Pull down restarts at page 1 and empties the list (telling the list view), so
                    // the response replaces the list instead of adding to it.
                    pageNo1 = 1;
                    datas1.clear();
                    mAdapter1.notifyDataSetChanged();
                    calls[0] = mActivity.queryData(visitTypes[0], "riverNews", 1);
                } else {
                    pullFlag2 = PULL_DOWN;
                    pageNo2 = 1;
                    datas2.clear();
                    mAdapter2.notifyDataSetChanged();
                    calls[1] = mActivity.queryData(visitTypes[1], "riverNews", 1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (code.equals("1")) {
                    pullFlag1 = PULL_UP;
                    // Paging stops at lastPage: with pageNo1 at 2 and maxPage1 at 3, one more pull
                    // asks for page 3; the next pull shows the all-loaded toast and closes the
                    // footer at once, since no request is sent.
                    if (pageNo1 < maxPage1) {
                        pageNo1++;
                        // pageNo1 is not passed here; addParamObject reads it when it builds the
                        // "news" parameters, so the increment has to happen before this call.
                        calls[0] = mActivity.queryData(visitTypes[0], "riverNews", 1);
                    } else {
                        PromptUtils.instance.displayToastString(mActivity, false, "数据已全部加载完毕！");
                        mParentView.onPullUpRefreshComplete();
                    }
                } else {
                    pullFlag2 = PULL_UP;
                    if (pageNo2 < maxPage2) {
                        pageNo2++;
                        calls[1] = mActivity.queryData(visitTypes[1], "riverNews", 1);
                    } else {
                        PromptUtils.instance.displayToastString(mActivity, false, "数据已全部加载完毕！");
                        mParentView.onPullUpRefreshComplete();
                    }
                }
            }
        });
        mListView = mParentView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);

        // Both adapters wrap the lists that are cleared and appended in place, so
        // notifyDataSetChanged is enough to redraw; the first tab's list is shown first.
        mAdapter1 = new NewsAdapter(mActivity, datas1);
        mAdapter2 = new NewsAdapter(mActivity, datas2);
        mListView.setAdapter(mAdapter1);

        // initButtonView runs getData, which sets code to "1" before the handlers below or any
        // response read it.
        initButtonView();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("code", code);
                bundle.putString("name", name);
                // Item data comes from the list of the current tab; the selection listener sets
                // the adapter and code together, so position lines up with that list.
                if (code.equals("1")) {
                    bundle.putString("link", datas1.get(position).getLink());
                    bundle.putString("title", datas1.get(position).getTitle());
                    bundle.putString("content", datas1.get(position).getContent());
                } else {
                    bundle.putString("link", datas2.get(position).getLink());
                    bundle.putString("title", datas2.get(position).getTitle());
                    bundle.putString("content", datas2.get(position).getContent());
                }
                mActivity.forward(mActivity, bundle, NewsTextActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
            }
        });
        // Both lists load their first page as soon as the view is ready; the pull flags are still
        // 0 here.
        calls[0] = mActivity.queryData(visitTypes[0], "riverNews", 1);
        calls[1] = mActivity.queryData(visitTypes[1], "riverNews", 1);
    }

    private void initButtonView() {
        ButtonGroupUI mButtonView = new ButtonGroupUI(mActivity);
        JSONArray data = getData();
        mButtonView.create(data);
        mButtonLayout.addView(mButtonView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mButtonView.setOnSelectListener(new ButtonGroupUI.OnSelectListener() {
            @Override
            public void onSelected(int which, String code, String name) {
                // Button index 0 shows the first list and any other index the second; the code and
                // name from the button then replace the fields read by pulls, clicks and
                // responses.
                if (which == 0) {
                    mListView.setAdapter(mAdapter1);
                } else {
                    mListView.setAdapter(mAdapter2);
                }
                NewsFragment.this.code = code;
                NewsFragment.this.name = name;
            }
        });
    }

    @Override
    public void addParamObject(JSONObject param) throws JSONException {

        // visitType is read back from the request parameters to decide which fields to add.
        String visitType = param.optString("visitType");
        if (visitType.equals(visitTypes[2])) {
            param.put("module", "16");
        } else if (visitType.equals(visitTypes[3])) {
            param.put("module", "17");
        } else {
            // List requests ask for 20 rows per page with an empty id; the page sent is that tab's
            // current page number.
            param.put("pageSize", 20);
            if (visitType.equals(visitTypes[0])) {
                param.put("newsType", "1");
                param.put("id", "");
                param.put("pageNo", pageNo1);
            } else if (visitType.equals(visitTypes[1])) {
                param.put("newsType", "2");
                param.put("id", "");
                param.put("pageNo", pageNo2);
            }
        }
    }

    @Override
    public void updateUI(JSONObject result, Call call) throws Exception {
        // Only responses to the latest stored list calls are handled; the log calls sent below are
        // not stored, so their responses do not pass this check.
        if (call == calls[0] || call == calls[1]) {

            // Which refresh indicator to close is chosen by the tab now shown and its last
            // gesture, not by which call answered.
            if (code.equals("1")) {
                if (pullFlag1 == PULL_DOWN) {
                    mParentView.onPullDownRefreshComplete();
                } else if (pullFlag1 == PULL_UP) {
                    mParentView.onPullUpRefreshComplete();
                }
            } else {
                if (pullFlag2 == PULL_DOWN) {
                    mParentView.onPullDownRefreshComplete();
                } else if (pullFlag2 == PULL_UP) {
                    mParentView.onPullUpRefreshComplete();
                }
            }

            JSONObject data = result.optJSONObject("datas");
            if (call == calls[0]) { // 新闻动态
                // "lastPage" defaults to 1 when absent, so a pull-up after such a response shows
                // the all-loaded toast.
                maxPage1 = data.optInt("lastPage", 1);
                // parseData appends, so a pull-up adds the next page below the rows already shown;
                // a pull-down emptied the list first and refills it from page 1.
                parseData(data, datas1);
                mAdapter1.notifyDataSetChanged();
            } else if (call == calls[1]) { // 通知公告
                maxPage2 = data.optInt("lastPage", 1);
                parseData(data, datas2);
                mAdapter2.notifyDataSetChanged();

                // The two log requests go out each time the second list gets a response, including
                // after each of its pulls.
                mActivity.queryData(visitTypes[2], "users/log", 1);
                mActivity.queryData(visitTypes[3], "users/log", 1);
            }
            // Both indicators are closed here whatever the tab or flag, which also covers the
            // first load where the flags are 0.
            mParentView.onPullUpRefreshComplete();
            mParentView.onPullDownRefreshComplete();
        }
    }

    private void parseData(JSONObject data, List<NewsEntity> datas) {

        // Each element of "list" becomes one entity; missing string fields become empty strings
        // through optString, and the link is the servicePath string resource followed by the
        // record's "link".
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            NewsEntity entity = new NewsEntity();
            entity.setId(record.optString("id"));
            entity.setFlag(record.optString("FLAG"));
            entity.setNewsType(record.optString("newsType"));
            entity.setTitle(record.optString("title"));
            entity.setSource(record.optString("source"));
            entity.setContent(record.optString("content"));
            entity.setReleaseDate(record.optString("releaseDate"));
            entity.setLink(getString(R.string.servicePath) + record.optString("link"));
            datas.add(entity);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            changeTopButtonStatus();
    }

    /**
     * Sets the host activity's top bar for this page: the left image gets the action icon and a
     * click listener that does nothing, and the right image is hidden. It runs on creation and
     * again whenever onHiddenChanged reports the fragment shown.
     */
    private void changeTopButtonStatus() {
        if (mActivity != null) {
            mActivity.mLeftImage.setImageResource(R.drawable.app_action_button);
            mActivity.mLeftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mActivity.mRightImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the button group's two items, codes "1" and "2" with their display names, and sets
     * code and name to the first item so the fragment starts on that tab.
     */
    private JSONArray getData() {
        JSONArray array = new JSONArray();
        try {
            JSONObject object1 = new JSONObject();
            object1.put("code", "1");
            object1.put("name", "新闻动态");
            JSONObject object2 = new JSONObject();
            object2.put("code", "2");
            object2.put("name", "通知公告");
            array.put(object1);
            array.put(object2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        code = "1";
        name = "新闻动态";
        return array;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
