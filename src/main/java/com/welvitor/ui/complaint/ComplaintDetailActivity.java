/*
 * Shows one submitted complaint taken from the "data" bundle entry: river name, date, labels,
 * address, description, photos and handling status. getSystemState centers the map on the
 * complaint's coordinates and drops a marker there, while initParam fills the text views. Labels
 * are rebuilt by splitting the stored content on ';', and tapping a photo opens a browser with the
 * remote paths of all photos and the tapped index. The screen sends no request of its own: both
 * request hooks are left empty.
 */
package com.welvitor.ui.complaint;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welvitor.R;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.adapter.ComplaintGridAdapter;
import com.welvitor.ui.complaint.entity.ComplaintEntity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintDetailActivity extends BaseActivity {
    private MapView mapview;
    private AMap aMap;
    private GridView mGridView;
    private ComplaintGridAdapter mAdapter;
    private ComplaintEntity mEntity;
    private TextView mTitText, mDateText, mNameText;
    private TextView mLocationText, mDescText, mComplaintStatusText, mResultText;
    private LinearLayout mLabLayout;
    private View mLine;

    @Override
    protected void getBundles(Bundle bundle) {
        // initParam and getSystemState both read mEntity, so they depend on this having run first.
        mEntity = (ComplaintEntity) bundle.getSerializable("data");
    }

    @Override
    protected void initView(FrameLayout aty_container) {
        mTitleTv.setText("举报详情");
        aty_container.addView(View.inflate(this, R.layout.activity_complaint_detail, null));
        mapview = (MapView) findViewById(R.id.map_view);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);

        // The map view needs onCreate with the saved state before getMap is used, and its
        // onResume, onPause and onDestroy with the screen's.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        // The camera animation and the marker both use the complaint's stored coordinates, not the
        // device position.
        LatLng point = new LatLng(mEntity.getLat(), mEntity.getLng());
        moveCenter(point);
        addMarker(point);


    }


    private void initParam() {

        mTitText = (TextView) findViewById(R.id.title_t);
        mTitText.setText(mEntity.getRiverName());

        mDateText = (TextView) findViewById(R.id.date_text);
        // Reformats the stored timestamp, dropping the seconds: the pattern yyyy-MM-dd HH:mm:ss
        // becomes yyyy-MM-dd HH:mm.
        mDateText.setText(DateUtil.getInstance().convertDay_Type(mEntity.getDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

        mNameText = (TextView) findViewById(R.id.name_text);
        mNameText.setText(mEntity.getRiverName());

        mLabLayout = (LinearLayout) findViewById(R.id.lab_layout);
        mLine = findViewById(R.id.line);
        initLabView(mEntity.getContent());
        mLocationText = (TextView) findViewById(R.id.location_text);
        mLocationText.setText(mEntity.getAddress());

        mDescText = (TextView) findViewById(R.id.desc_text);
        mDescText.setText(mEntity.getDescStr());


        mGridView = (GridView) findViewById(R.id.grid_view);
        mAdapter = new ComplaintGridAdapter(this, mEntity.getImageArray());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Passes the tapped index together with the remote paths of all photos in grid
                // order, so the browser can start at the tapped one and page through the rest.
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                ArrayList<String> imgs = new ArrayList<>();
                for (int j = 0; j < mEntity.getImageArray().size(); j++) {
                    imgs.add(mEntity.getImageArray().get(j).getRemotePath());
                }
                bundle.putStringArrayList("imgs", imgs);
                forward(ComplaintDetailActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mComplaintStatusText = (TextView) findViewById(R.id.complaint_status_text);
        mResultText = (TextView) findViewById(R.id.result_text);
        // Status "1" shows the pending notice; any other status counts as replied and shows the
        // first handler's result, or a processing message when there is none.
        if (mEntity.getStatus().equals("1")) {
            mComplaintStatusText.setText("后台审核中");
            mResultText.setText("您的监督内容已经上传，我们需要时间进行现场核实，将在7个工作日内给您正式反馈，感谢您对城市黑臭水体整体整治工作的支持和参与！");
        } else {
            mComplaintStatusText.setText("主管部门已回复");
            if (mEntity.getDealUserArray() != null && mEntity.getDealUserArray().size() > 0) {
                mResultText.setText(mEntity.getDealUserArray().get(0).getResult());
            } else {
                mResultText.setText("正在处理中");
            }
        }


    }

    /**
     * Hides the label row and its divider when there is nothing to show; otherwise builds a
     * read-only selector with one label per name.
     */
    private void initLabView(String content) {
        if (TextUtils.isEmpty(content)) {
            mLabLayout.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            return;
        }
        // Splitting ";;" gives an empty array, so content made only of separators is hidden like
        // empty content; "a;b" gives two labels.
        String[] labs = content.split(";");
        if (labs.length == 0) {
            mLabLayout.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            return;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < labs.length; i++) {
                JSONObject o = new JSONObject();
                // Codes here are just the positions 0, 1, ...; the report form's own codes are not
                // kept in content.
                o.put("code", i);
                o.put("name", labs[i]);
                jsonArray.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LabelSelectUI labelUi = new LabelSelectUI(this, "code", "name", new String[0]);
        // Read-only display: the labels cannot be tapped to change selection.
        labelUi.setClickable(false);
        labelUi.create(jsonArray);

        mLabLayout.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);

        // Clears the row first so calling this again replaces the labels rather than stacking
        // another selector.
        mLabLayout.removeAllViews();
        mLabLayout.addView(labelUi);
    }


    /**
     * Animates to the point at zoom 14 with no tilt and no rotation.
     */
    private void moveCenter(LatLng point) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.
                newCameraPosition(new CameraPosition(point, 14, 0, 0));
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * The marker is draggable, but nothing here listens for the drag, so moving it changes nothing
     * stored.
     */
    private Marker addMarker(LatLng point) {
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory
                .fromResource(R.drawable.complaint_location_icon)).position(point).draggable(true);
        return aMap.addMarker(markerOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void addParamObject(JSONObject reqObj) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

    }

}
