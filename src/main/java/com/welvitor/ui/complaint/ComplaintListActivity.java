/*
 * Shows a paged, pull-to-refresh list of complaint reports and opens a detail screen or an image
 * browser for an item. addParamObject adds the current pageNo and a page size of 15 to the
 * parameter object, and initAllLayout turns the JSON "datas.list" array into ComplaintEntity
 * objects appended to datas. The pull listeners set pullFlag and pageNo before each queryData
 * call, and initAllLayout reads pullFlag to decide whether to clear datas first and which refresh
 * animation to end. datas is the same list the adapter renders, so every change is followed by
 * notifyDataSetChanged.
 */
package com.welvitor.ui.complaint;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.adapter.ComplaintListAdapter;
import com.welvitor.ui.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;
import com.welvitor.ui.complaint.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintListActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Pull-to-refresh wrapper; mListView is the ListView it holds.
     */
    private PullToRefreshListView mParentView;
    private ComplaintListAdapter mAdapter;

    /**
     * Backing list handed to the adapter by reference, so it must be changed in place rather than
     * reassigned.
     */
    private List<ComplaintEntity> datas = new ArrayList<>();

    //加载标识，1是上拉加载不清空数据，-1是下拉刷新清空数据
    private int pullFlag = 0;
    /**
     * One-based page number sent in the next request; reset to 1 on pull-down and raised by one on
     * pull-up.
     */
    private int pageNo = 1;
    /**
     * Last page number from the latest response, used to stop pull-up paging.
     */
    private int maxPage;

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout mContentLayout) {
        mTitleTv.setText("用户举报");

        View layout = View.inflate(this, R.layout.activity_complaint_list, null);
        mContentLayout.addView(layout);

        // Looked up only after the inflated layout is added to the content frame, so the view can
        // be found.
        mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);

        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday(
                        "MM-dd HH:mm:ss"));
                // Flag -1 tells initAllLayout to end the pull-down animation and replace the list.
                // Clearing here empties the list before the response arrives, and the list view is
                // told so.
                pullFlag = -1;
                pageNo = 1;
                datas.clear();
                mAdapter.notifyDataSetChanged();

                queryData("", "publicRiverComplaintInfo", 1, false,
                        null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullFlag = 1;
                // With pageNo 2 and maxPage 3 the next request asks for page 3; at pageNo 3 no
                // request is made.
                if (pageNo < maxPage) {
                    // 分页查询
                    pageNo++;
                    queryData("", "publicRiverComplaintInfo", 1, false,
                            null);
                } else {
                    PromptUtils.instance.displayToastString(ComplaintListActivity.this, false,
                            "数据已全部加载完毕！");
                    // No query runs in this branch, so the pull-up animation has to be ended here.
                    mParentView.onPullUpRefreshComplete();
                }
            }
        });
        mListView = mParentView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(Color.parseColor("#FAFAFA")));
        mListView.setDividerHeight(Level1Util.dip2px(this, 10));
        mListView.setVerticalScrollBarEnabled(false);
        // The adapter shares datas, so appends in initAllLayout show after notifyDataSetChanged.
        mAdapter = new ComplaintListAdapter(this, datas);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped entity is passed whole, so ComplaintEntity must be Serializable.
                bundle.putSerializable("data", datas.get(position));
                forward(ComplaintListActivity.this, bundle,
                        ComplaintDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mAdapter.setOnBrowseListener(new ComplaintListAdapter.OnBrowseListener() {
            @Override
            public void onBrowse(int index, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                ArrayList<String> list = new ArrayList<>();
                // index picks the complaint and position the tapped image; every image's remote
                // path is collected so the browser can page through all of them and start at
                // position.
                for (int i = 0; i < datas.get(index).getImageArray().size(); i++) {
                    list.add(datas.get(index).getImageArray().get(i).getRemotePath());
                }
                bundle.putStringArrayList("imgs", list);
                forward(ComplaintListActivity.this,
                        bundle, ImageBrowseActivity.class, false,
                        ANIM_TYPE.LEFT);
            }
        });

        // First load runs with pullFlag still 0, so initAllLayout clears datas and ends no pull
        // animation.
        queryData("", "publicRiverComplaintInfo", 1);
    }

    @Override
    protected void addParamObject(JSONObject param) throws JSONException {
        // pageNo is read at call time, so it must be set before queryData is called.
        param.put("subRiverId", "");
        param.put("userId", gf.getUserId());
        param.put("pageSize", 15);
        param.put("pageNo", pageNo);
    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {
        // -1 replaces the list after pull-down, 1 appends after pull-up, and any other value (the
        // initial load) replaces without ending an animation.
        if (pullFlag == -1) {
            datas.clear();
            mParentView.onPullDownRefreshComplete();
        } else if (pullFlag == 1) {
            mParentView.onPullUpRefreshComplete();
        } else {
            datas.clear();
        }

        JSONObject header = json.optJSONObject("datas");
        // Falls back to 1 when "lastPage" is absent, which makes pull-up report that everything is
        // loaded.
        maxPage = header.optInt("lastPage", 1);
        JSONArray arrs = header.optJSONArray("list");
        for (int i = 0; i < arrs.length(); i++) {
            JSONObject obj = arrs.optJSONObject(i);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(obj.optString("complaintEventId"));
            entity.setRiverName(obj.optString("riverName"));
            entity.setContent(obj.optString("content"));
            entity.setDate(obj.optString("complaintDate"));
            // optDouble yields NaN when the coordinate is missing.
            entity.setLat(obj.optDouble("tLat"));
            entity.setLng(obj.optDouble("tLng"));
            entity.setAddress(obj.optString("addr"));
            entity.setDescStr(obj.optString("desc"));

            JSONArray complaintFile = obj.optJSONArray("complaintFile");
            // The image list is set only when files exist; otherwise the entity keeps its own
            // default.
            if (complaintFile != null && complaintFile.length() > 0) {
                List<ImageEntity> imageEntityList = new ArrayList<>();
                for (int j = 0; j < complaintFile.length(); j++) {
                    JSONObject fileObj = complaintFile.optJSONObject(j);
                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setRemotePath(fileObj.optString("fileOnlinePath"));
                    // The full image path also serves as the thumbnail.
                    imageEntity.setThumbPath(imageEntity.getRemotePath());
                    imageEntityList.add(imageEntity);
                }
                entity.setImageArray(imageEntityList);
            }


            entity.setStatus(obj.optString("status"));

            JSONArray dealComplaintInfo = obj.optJSONArray("dealComplaintInfo");
            // Each handling record keeps only its status and result text.
            if (dealComplaintInfo != null && dealComplaintInfo.length() > 0) {
                List<ComplaintDealUserEntity> list = new ArrayList<>();
                for (int j = 0; j < dealComplaintInfo.length(); j++) {
                    JSONObject o = dealComplaintInfo.optJSONObject(j);
                    ComplaintDealUserEntity dealUserEntity = new ComplaintDealUserEntity();
                    dealUserEntity.setDealStatus(o.optString("status"));
                    dealUserEntity.setResult(o.optString("result"));
                    list.add(dealUserEntity);
                }
                entity.setDealUserArray(list);
            }
            datas.add(entity);
        }
        // Runs once after the whole page is parsed, not once per item.
        mAdapter.notifyDataSetChanged();
    }
}
