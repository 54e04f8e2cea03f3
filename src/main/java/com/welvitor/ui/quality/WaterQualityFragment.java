/*
 * Shows a clustered map of either water-quality monitoring points or pollution-source companies,
 * and lets the user open a point's details, share a screenshot of the map or start a complaint.
 * Once the map loads it zooms to 12 and queries water points; updateUI parses each answer into one
 * of four cached lists and calls refreshData. refreshData picks the list from isWater and whether
 * the zoom is at least zoomStandard, and crossing that threshold while zooming triggers a new
 * refresh. Tapping a single-item marker stores its ids and queries details, which fill the bottom
 * panel. Sharing goes from the screenshot callback through shareHandler to a composite image file
 * and a share dialog.
 */
package com.welvitor.ui.quality;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.complaint.ComplaintActivity;
import com.welvitor.ui.load.LoginActivity;
import com.welvitor.ui.quality.cluster.Cluster;
import com.welvitor.ui.quality.cluster.ClusterClickListener;
import com.welvitor.ui.quality.cluster.ClusterItem;
import com.welvitor.ui.quality.cluster.ClusterOverlay;
import com.welvitor.ui.quality.cluster.ClusterRender;
import com.welvitor.ui.quality.cluster.ClusterZoomListener;
import com.welvitor.ui.quality.entity.CompanyPointEntity;
import com.welvitor.ui.quality.entity.WaterPointEntity;
import com.welvitor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterQualityFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener,
        AMap.OnMapLoadedListener, ClusterRender, ClusterClickListener, AMap.OnMapClickListener, AMap.OnMapScreenShotListener, ClusterZoomListener{
    private RelativeLayout mTitLayout, mContainerLayout;
    private ImageView mActionImage;
    private TextureMapView mapView;
    private TextView mWaterText, mCompanyText, mComplaintText, mLocationText;
    private LinearLayout mBottomLayout;

    private AMap aMap;
    /**
     * The overlay currently on the map; refreshData destroys it before building a new one from the
     * selected list, and onDestroy releases it.
     */
    private ClusterOverlay mClusterOverlay;
    private AMapLocationClient mLocationClient;
    private LatLng currentLatLng;/*当前所在位置的经纬度*/


    /**
     * Parallel with calls: index 0 water points, 1 water area counts, 2 company points, 3 company
     * area counts, 4 water detail, 5 company detail. Each name is passed to queryData, and
     * addParamObject matches entries 4 and 5 against the request's visitType.
     */
    private String[] visitTypes = new String[]{"water", "waterCity", "company", "companyCity","waterDetail", "companyDetail"};
    /**
     * Holds the latest Call per visit type; updateUI identifies an answer by reference equality
     * against these slots, so an answer is handled only while its Call is still the one stored for
     * its type.
     */
    private Call[] calls = new Call[visitTypes.length];
	/**
	 * true 为水质; false 为排污
	 */
    private boolean isWater = true;
    /**
     * zoomFlag is the last zoom level seen, set to 12 on load; zoomStandard is the threshold: at
     * 10 or above individual points are shown, below it the per-area count entries.
     */
    private float zoomFlag, zoomStandard = 10;/*地图放大的标准*/
    /**
     * One cache per dataset. refreshData reuses a non-empty list without querying again; updateUI
     * clears and refills a list only when that list's own answer arrives.
     */
    private List<ClusterItem> waterArray = new ArrayList<ClusterItem>();
    private List<ClusterItem> companyArray = new ArrayList<ClusterItem>();
    private List<ClusterItem> waterCityArray = new ArrayList<ClusterItem>();
    private List<ClusterItem> companyCityArray = new ArrayList<ClusterItem>();

    /**
     * Marker backgrounds cached by key: the water level, the company item tag, or 88 for any
     * area-count entry. Water and company keys overlap, which works because refreshData empties
     * this map every time the displayed dataset changes.
     */
    private Map<Integer,Drawable> mBackDrawables = new HashMap<Integer, Drawable>();

    /**
     * Set by the marker tap handler just before a detail query, then read by addParamObject to
     * build that request and by showDetailView (stdFlg, isWasteWater) to style the company panel.
     */
    private String id, type, pollutionId,stdFlg;
    private boolean isWasteWater = true;/*true 代表 废水; false 代表废气*/

    //微信分享界面层
    private IWXAPI api;
    /**
     * Screenshot results are passed through a main-looper handler, so the composite image is built
     * and the dialogs are shown on the main thread whatever thread delivers the bitmap; message
     * code 0 carries the map bitmap.
     */
    private  Handler shareHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                Bitmap bitmap = (Bitmap) msg.obj;
                saveScreenShot(bitmap,mContainerLayout,mapView,mTitLayout,mBottomLayout);
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.layout_water_quality;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTopButtonStatus();
        // Without a root view it returns before binding anything, and every view field stays null.
        if (getView() == null){
            return;
        }

        mTitLayout = (RelativeLayout)getView().findViewById(R.id.tit_layout);
        mContainerLayout = (RelativeLayout)getView().findViewById(R.id.container_layout);

        mActionImage = (ImageView)getView().findViewById(R.id.action_image);
        mActionImage.setOnClickListener(this);

        mWaterText = (TextView)getView().findViewById(R.id.water_text);
        mWaterText.setOnClickListener(this);

        mCompanyText = (TextView)getView().findViewById(R.id.company_text);
        mCompanyText.setOnClickListener(this);

        mapView = (TextureMapView)getView().findViewById(R.id.map_view);
        // The map view needs onCreate with the saved state before getMap; its other lifecycle
        // calls are forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Zoom cannot go below 6.5, and rotation, tilt and the zoom buttons are off, so the camera
        // only pans and zooms by gesture.
        aMap.setMinZoomLevel(6.5f);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Data loading waits for onMapLoaded, not for this method.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);

        mComplaintText = (TextView)getView().findViewById(R.id.complaint_text);
        mComplaintText.setOnClickListener(this);

        mLocationText = (TextView)getView().findViewById(R.id.location_text);
        mLocationText.setOnClickListener(this);
        mBottomLayout = (LinearLayout)getView().findViewById(R.id.bottom_layout);


        /*微信分享*/
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);
        // Registration must happen before wxShare sends any request through this api instance.
        api.registerApp("YOUR_WX_APP_ID");
    }


    @Override
    public void onMapLoaded() {
        // Starting at 12, above zoomStandard, makes the first query the individual water points;
        // zoomFlag is set directly so that the refreshData called from updateUI, when the points
        // arrive, picks the point-level list. The location request runs alongside.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
        zoomFlag = 12;
        calls[0] = mActivity.queryData(visitTypes[0],"ignoreToken/homeMapWaterQuality",0);
        initLocation();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity. The water and company tabs only flip isWater and the
        // tab backgrounds; refreshData then redraws from the cached list or queries it.
        if (v.equals(mActionImage)){
            mActivity.mDrawerLayout.openDrawer(Gravity.START);
        } else if (v.equals(mWaterText)){
            isWater = true;
            mWaterText.setBackgroundResource(R.drawable.water_type_bg);
            mCompanyText.setBackgroundColor(Color.TRANSPARENT);
            refreshData(zoomFlag);
        } else if (v.equals(mCompanyText)){
            isWater = false;
            mCompanyText.setBackgroundResource(R.drawable.water_type_bg);
            mWaterText.setBackgroundColor(Color.TRANSPARENT);
            refreshData(zoomFlag);
        } else if (v.equals(mComplaintText)){
            // A complaint needs a logged-in user; otherwise the login screen opens instead of the
            // confirmation dialog.
            if(((MainApplication) mActivity.getApplication()).getGlobalField().isLogin()){
                getTipDialog().show();
            }else{
                mActivity.forward(mActivity,null, LoginActivity.class,false, BaseActivity.ANIM_TYPE.LEFT);
            }
        } else if (v.equals(mLocationText)){
            // Recentres on a fresh one-shot fix.
            initLocation();
        }
    }



    @Override
    public void onClick(Marker clickMarker, List<ClusterItem> clusterItems) {
        // A cluster with one item loads that item's details; a larger cluster makes the camera
        // zoom so all its items fit.
        if (clusterItems.size() == 1){
            // Anything that is not a WaterPointEntity is cast as a company point, so only these
            // two item types can be handled here.
            if (clusterItems.get(0) instanceof WaterPointEntity){
                WaterPointEntity pointEntity = (WaterPointEntity) clusterItems.get(0);
                id = pointEntity.getId();
                type = pointEntity.getType() + "";

                calls[4] = mActivity.queryData(visitTypes[4],"ignoreToken/homeMapWaterQualityDetail",1,false,null);
            } else {
                CompanyPointEntity companyPointEntity = (CompanyPointEntity) clusterItems.get(0);
                pollutionId = companyPointEntity.getId();
                // stdFlg is kept as the string "1" or "0" because it is sent as a request field
                // and later compared with "1" in showDetailView; isWasteWater is true only for
                // typeId "1".
                stdFlg = companyPointEntity.isStandards() ? "1" : "0";
                isWasteWater = companyPointEntity.getTypeId().equals("1");
                calls[5] = mActivity.queryData(visitTypes[5],"ignoreToken/homeMapPollutionDetail",1,false,null);
            }

        } else {
            // Example: items in two nearby towns give bounds covering both, and with padding 0 the
            // camera animates until both lie at the edges of the view.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (ClusterItem temp: clusterItems) {
                builder.include(temp.getPosition());
            }
            LatLngBounds latLngBounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
        }
    }


    @Override
    public Drawable getDrawable(Cluster cluster) {
        Drawable backImage = null;
        // Only single-item clusters get a background; a cluster of two or more returns null. Each
        // drawable is loaded once per key and reused from mBackDrawables until the next
        // refreshData.
        if (cluster.getClusterCount() == 1){
            ClusterItem clusterItem = cluster.getClusterItems().get(0);
            if (clusterItem instanceof WaterPointEntity){
                WaterPointEntity temp = (WaterPointEntity)clusterItem;
                if (!temp.isCityData()){
                    backImage = mBackDrawables.get(temp.getLevel());
                    if (backImage == null){
                        // Example: the first level-3 point misses the cache, loads map_cate_icon3
                        // and stores it under key 3; later level-3 points reuse it.
                        backImage = getResources().getDrawable(getDefaultDrawable(temp.getLevel()));
                        mBackDrawables.put(temp.getLevel(), backImage);
                    }
                } else{
                    // Every area-count entry shares the one city background under key 88, whatever
                    // its level or tag.
                    backImage = mBackDrawables.get(88);
                    if (backImage == null){
                        backImage = getResources().getDrawable(R.drawable.city_data_bg);
                        mBackDrawables.put(88, backImage);
                    }
                }
            } else {
                CompanyPointEntity tempCompanyPointEntity = (CompanyPointEntity)clusterItem;
                if (!tempCompanyPointEntity.isCityData()){
                    // Example: a company with typeId "2" that misses its standard has item tag 4,
                    // which getPollutionDrawable maps to pollution_icon2.
                    backImage = mBackDrawables.get(tempCompanyPointEntity.getItemTag());
                    if (backImage == null) {
                        backImage = getResources().getDrawable(getPollutionDrawable(tempCompanyPointEntity.getItemTag()));
                        mBackDrawables.put(tempCompanyPointEntity.getItemTag(), backImage);
                    }
                } else {
                    backImage = mBackDrawables.get(88);
                    if (backImage == null) {
                        backImage = getResources().getDrawable(R.drawable.city_data_bg);
                        mBackDrawables.put(88, backImage);
                    }
                }
            }
        }
        return backImage;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map background closes the detail panel.
        mBottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Data is reloaded only when the zoom crosses zoomStandard in either direction. With
        // standard 10: 12 to 9.5 refreshes with 9.5 and shows area counts, 9.5 to 11 switches back
        // to points, and 12 to 10.5 does nothing. zoomFlag is updated every time, so the next
        // comparison starts from the current level.
        if (zoomFlag >= zoomStandard && cameraPosition.zoom < zoomStandard || (zoomFlag < zoomStandard && cameraPosition.zoom >= zoomStandard)){
            refreshData(cameraPosition.zoom);
        }
        zoomFlag = cameraPosition.zoom;
    }



    /**
     * 根据地图等级，刷新数据
     */
    private void refreshData(float zoomTemp){
        // Everything on the map is removed here, the location marker included; the old overlay is
        // destroyed and the drawable cache emptied, so the chosen list is drawn from scratch.
        aMap.clear();
        mBackDrawables.clear();
        if (mClusterOverlay != null){
            mClusterOverlay.onDestroy();
        }
        // Two switches pick the list: isWater chooses water or company, and zoomTemp against
        // zoomStandard chooses points or area counts. Example: the company tab at zoom 8 uses
        // companyCityArray.
        if (isWater){
            if (zoomTemp >= zoomStandard){
                // An empty list starts a fetch instead of drawing. A response with points calls
                // refreshData again, which then builds the overlay. An empty response leaves the
                // list empty and draws nothing, so the next refresh queries again.
                if (waterArray.size() == 0){
                    calls[0] = mActivity.queryData(visitTypes[0],"ignoreToken/homeMapWaterQuality",0,false,null);
                } else {
                    mClusterOverlay = new ClusterOverlay(aMap, waterArray, 0, mActivity.getApplicationContext());
                }
            } else {
                if (waterCityArray.size() == 0){
                    calls[1] = mActivity.queryData(visitTypes[1],"ignoreToken/homeMapWaterQualityCount",0,false,null);
                } else {
                    mClusterOverlay = new ClusterOverlay(aMap, waterCityArray, 0, mActivity.getApplicationContext());
                }
            }
        } else {
            if (zoomTemp >= zoomStandard){
                if (companyArray.size() == 0){
                    calls[2] = mActivity.queryData(visitTypes[2],"ignoreToken/homeMapPollution",0,false,null);
                } else {
                    mClusterOverlay = new ClusterOverlay(aMap, companyArray, 0, mActivity.getApplicationContext());
                }
            } else {
                if (companyCityArray.size() == 0){
                    calls[3] = mActivity.queryData(visitTypes[3],"ignoreToken/homeMapPollutionCount",0,false,null);
                } else {
                    mClusterOverlay = new ClusterOverlay(aMap, companyCityArray, 0, mActivity.getApplicationContext());
                }
            }
        }
        if (mClusterOverlay != null){
            // This fragment supplies the overlay's marker drawables and handles its cluster taps
            // and zoom callbacks.
            mClusterOverlay.setClusterRenderer(this);
            mClusterOverlay.setOnClusterClickListener(this);
            mClusterOverlay.setOnClusterZoomListener(this);
        }
        // The detail panel is hidden on every refresh, and the location marker is put back because
        // clear removed it.
        mBottomLayout.setVisibility(View.GONE);
        addLocationIcon();
    }

    @Override
    public void addParamObject(JSONObject json) throws JSONException {
        // Only the two detail queries get extra fields here, taken from the ids the last marker
        // tap stored; the other visit types are left as they are.
        String visitTypeStr = json.optString("visitType");
        if (visitTypeStr.equals(visitTypes[4])){/*水质详情*/
            json.put("id", id);
            json.put("type", type);
        } else if (visitTypeStr.equals(visitTypes[5])){/*排污详情*/
            json.put("pollutionId", pollutionId);
            json.put("stdFlg", stdFlg);
        }
    }

    @Override
    public void updateUI(JSONObject resObject, Call call) throws Exception {
        // Each branch parses the "datas" array for one dataset into entities, replacing that
        // list's contents, and redraws only if at least one entry arrived.
        if (call == calls[0]){/*水质点位*/
            waterArray.clear();
            JSONArray dataArray = resObject.optJSONArray("datas");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject json = dataArray.optJSONObject(i);
                WaterPointEntity pointEntity = new WaterPointEntity();
                pointEntity.setId(json.optString("id"));
                pointEntity.setType(json.optInt("type"));
                // A point without a level counts as level 6, which getDefaultDrawable and the
                // detail tip both handle in their default case.
                pointEntity.setLevel(json.optInt("level", 6));
                pointEntity.setLat(json.optDouble("lat"));
                pointEntity.setLng(json.optDouble("lng"));
                pointEntity.setLatLng(new LatLng(pointEntity.getLat(), pointEntity.getLng()));
                waterArray.add(pointEntity);
            }
            if (waterArray.size() != 0){
                refreshData(zoomFlag);
            }
        } else if (call == calls[1]){/*水质统计*/
            waterCityArray.clear();
            JSONArray dataArray = resObject.optJSONArray("datas");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject json = dataArray.optJSONObject(i);
                WaterPointEntity pointEntity = new WaterPointEntity();
                // Area entries read their position from tLat and tLng, while water points use lat
                // and lng.
                pointEntity.setLat(json.optDouble("tLat"));
                pointEntity.setLng(json.optDouble("tLng"));
                pointEntity.setLatLng(new LatLng(pointEntity.getLat(), pointEntity.getLng()));
                // setCityData(true) makes getDrawable give these entries the shared city
                // background.
                pointEntity.setCityData(true);
                pointEntity.setCityName(json.optString("areaName"));
                pointEntity.setCount(json.optInt("cnt", 0));
                // Area-count entries never use this level for their background; getDrawable uses
                // key 88 for all city data.
                pointEntity.setLevel(new Random().nextInt(999999));
                waterCityArray.add(pointEntity);
            }
            if (waterCityArray.size() != 0){
                refreshData(zoomFlag);
            }
        } else if (call == calls[2]){/*排污点位*/
            companyArray.clear();
            JSONArray dataArray = resObject.optJSONArray("datas");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject json = dataArray.optJSONObject(i);
                CompanyPointEntity pointEntity = new CompanyPointEntity();
                pointEntity.setId(json.optString("pollutionId"));
                pointEntity.setStandards(json.optInt("stdFlg", 0) == 1);
                pointEntity.setLat(json.optDouble("tLat"));
                pointEntity.setLng(json.optDouble("tLng"));
                pointEntity.setLatLng(new LatLng(pointEntity.getLat(), pointEntity.getLng()));
                String pollutionTypeId = json.optString("pollutionTypeId");
                pointEntity.setPollutionTypeId(pollutionTypeId);
                // Only this one pollutionTypeId maps to typeId "1"; any other value, a missing one
                // included, maps to "2".
                if (pollutionTypeId.equals("1529460162245")){
                    pointEntity.setTypeId("1");//废水
                } else {
                    pointEntity.setTypeId("2");//废气
                }

                // The item tag combines type and compliance: 1 and 2 for typeId "1" meeting or
                // missing its standard, 3 and 4 for typeId "2". Example: typeId "1" with stdFlg 0
                // gets tag 2, drawn with pollution_icon4.
                if (pointEntity.getTypeId().equals("1")){//废水
                    if (pointEntity.isStandards()){//达标
                        pointEntity.setItemTag(1);
                    } else {//超标
                        pointEntity.setItemTag(2);
                    }
                } else {//废气
                    if (pointEntity.isStandards()){//达标
                        pointEntity.setItemTag(3);
                    } else {//超标
                        pointEntity.setItemTag(4);
                    }
                }
                companyArray.add(pointEntity);
            }
            if (companyArray.size() != 0){
                refreshData(zoomFlag);
            }
        } else if (call == calls[3]){/*排污统计*/
            companyCityArray.clear();
            JSONArray dataArray = resObject.optJSONArray("datas");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject json = dataArray.optJSONObject(i);
                CompanyPointEntity pointEntity = new CompanyPointEntity();
                pointEntity.setLat(json.optDouble("tLat"));
                pointEntity.setLng(json.optDouble("tLng"));
                pointEntity.setLatLng(new LatLng(pointEntity.getLat(), pointEntity.getLng()));
                pointEntity.setCityData(true);
                pointEntity.setCityName(json.optString("areaName"));
                pointEntity.setCount(json.optInt("cnt", 0));
                // As with water area entries, this tag is only stored; getDrawable picks area
                // backgrounds by the city flag.
                pointEntity.setItemTag(new Random().nextInt(999999));
                companyCityArray.add(pointEntity);
            }
            if (companyCityArray.size() != 0){
                refreshData(zoomFlag);
            }
        } else if (call == calls[4]){
            // Detail answers carry one object in "datas"; showDetailView does nothing if it is
            // absent.
            showDetailView(mBottomLayout, true, resObject.optJSONObject("datas"));
        } else if (call == calls[5]){
            showDetailView(mBottomLayout, false, resObject.optJSONObject("datas"));

        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set again each time the fragment is shown, not only when it is created.
        if (!hidden){
            changeTopButtonStatus();
        }
    }

    private void changeTopButtonStatus(){
        // With no activity attached, the title is left unchanged.
        if (mActivity != null){
            mActivity.mTitleText.setText("水质");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay and the location client exist only once data or a location fix has been
        // requested, hence the null checks.
        if (mClusterOverlay != null){
            mClusterOverlay.onDestroy();
        }
        if (mLocationClient != null){
            mLocationClient.onDestroy();
        }
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 显示详情界面
     * @param contentView
     * @param waterQuality
     * @param jsonObject
     */
    private void showDetailView(View contentView, boolean waterQuality, JSONObject jsonObject){
        // If the answer has no data object, the panel is left as it was.
        if (jsonObject == null){
            return;
        }
        mBottomLayout.setVisibility(View.VISIBLE);

        TextView companyNameText, companyTypeText, waterTipText, shareText;
        TextView[] nameTexts = new TextView[3];
        TextView[] actualValueTexts = new TextView[3];
        TextView[] standardValueTexts = new TextView[3];

        ImageView levelImage;
        LinearLayout contentLayout;

        // Every view is looked up inside contentView, which is mBottomLayout at both call sites.
        companyNameText = (TextView)contentView.findViewById(R.id.name_text);
        levelImage = (ImageView)contentView.findViewById(R.id.level_image);
        shareText = (TextView)contentView.findViewById(R.id.share_text);
        waterTipText = (TextView)contentView.findViewById(R.id.water_tip_text);
        companyTypeText = (TextView)contentView.findViewById(R.id.type_text);
        contentLayout = (LinearLayout)contentView.findViewById(R.id.content_layout);

        nameTexts[0] = (TextView)contentView.findViewById(R.id.name_text1);
        actualValueTexts[0] = (TextView)contentView.findViewById(R.id.actual_value_text1);
        standardValueTexts[0] = (TextView)contentView.findViewById(R.id.standard_value_text1);

        nameTexts[1] = (TextView)contentView.findViewById(R.id.name_text2);
        actualValueTexts[1] = (TextView)contentView.findViewById(R.id.actual_value_text2);
        standardValueTexts[1] = (TextView)contentView.findViewById(R.id.standard_value_text2);

        nameTexts[2] = (TextView)contentView.findViewById(R.id.name_text3);
        actualValueTexts[2] = (TextView)contentView.findViewById(R.id.actual_value_text3);
        standardValueTexts[2] = (TextView)contentView.findViewById(R.id.standard_value_text3);

        String tip = "";
        if (waterQuality){
            companyTypeText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            levelImage.setVisibility(View.VISIBLE);
            waterTipText.setVisibility(View.VISIBLE);
            companyNameText.setText(jsonObject.optString("riverName"));
            // A missing level reads as 0, which gets the default tip and the default icon, as do 6
            // and any other value outside 1 to 5.
            int level = jsonObject.optInt("level");
            switch (level){
                case 1:
                    tip = "水质优，简易净化即可供生活饮用";
                    break;
                case 2:
                    tip = "水质优，净化即可供生活饮用";
                    break;
                case 3:
                    tip = "水质良好，净化即可供生活饮用，适宜游泳和水产养殖";
                    break;
                case 4:
                    tip = "轻度污染，可用于工农业景观用水，不宜作为生活饮用水源和皮肤接触";
                    break;
                case 5:
                    tip = "中度污染，仅能用于农业生产和景观用水，不宜接触人体";
                    break;
                default:
                    tip = "重度污染，基本丧失使用功能，有害健康";
                    break;
            }
            waterTipText.setText(tip);
            levelImage.setImageResource(getDefaultDrawable(level));
        } else {
            levelImage.setVisibility(View.GONE);
            waterTipText.setVisibility(View.GONE);
            companyTypeText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            companyNameText.setText(jsonObject.optString("pollutionName"));
            JSONArray dataArray = jsonObject.optJSONArray("monitorData");
            // isWasteWater and stdFlg come from the tapped marker, not from this answer.
            if (isWasteWater){
                companyTypeText.setText("废水排放");
            } else {
                companyTypeText.setText("废气排放");
            }
            if (stdFlg.equals("1")){
                companyTypeText.setTextColor(Color.parseColor("#7D9DA8"));
                companyTypeText.setBackgroundResource(R.drawable.company_type_bg1);
            } else {
                companyTypeText.setTextColor(Color.parseColor("#DB7755"));
                companyTypeText.setBackgroundResource(R.drawable.company_type_bg2);
            }

            // Rows that this answer does not fill are left empty.
            for (int i = 0; i < 3; i++) {
                nameTexts[i].setText("");
                actualValueTexts[i].setText("");
                standardValueTexts[i].setText("");
            }
            // At most the first three monitorData entries are shown, one per row, and any further
            // entries are skipped. Each value's colour follows that entry's own stdFlg, separate
            // from the company-level one above. With no entries, the row section is hidden.
            if (dataArray != null && dataArray.length() != 0){
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject json = dataArray.optJSONObject(i);
                    if (i<=2){
                        nameTexts[i].setText(json.optString("itemName"));
                        actualValueTexts[i].setText(json.optString("monitorValue"));
                        standardValueTexts[i].setText("/" + json.optString("standardLimit"));
                        if (json.optString("stdFlg").equals("1")){
                            actualValueTexts[i].setTextColor(Color.parseColor("#7D9DA8"));
                        } else {
                            actualValueTexts[i].setTextColor(Color.parseColor("#DB7755"));
                        }
                    }
                }
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        }
        /*分享监听*/
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showLoadingDialog("生成图片中",0);
                aMap.getMapScreenShot(WaterQualityFragment.this);
            }
        });
    }


    /***
     * 在地图上加入定位的红点
     */
    private void initLocation() {
        // The client is built once and reused; later calls only start another fix with the same
        // options.
        if(mLocationClient == null){
            mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());//初始化定位
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();//初始化定位参数
            mLocationClient.setLocationListener(this);//设置定位回调监听
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式为低功耗模式
            mLocationOption.setOnceLocation(true);//只定位一次。
            mLocationClient.setLocationOption(mLocationOption);//设置定位参数
        }

        // With the one-shot option, each start asks for a single fix.
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only a fix with error code 0 is used; a failed one leaves currentLatLng, the marker
            // and the camera unchanged.
            if (aMapLocation.getErrorCode() == 0) {
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                addLocationIcon();
                // The marker is added first, then the camera centres on it without changing the
                // zoom.
                aMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
            }
        }
    }

    /**
     * Drawn at the last successful fix, and not before there is one. It must be re-added after
     * every aMap.clear().
     */
    private void addLocationIcon() {
        if (currentLatLng == null){
            return;
        }
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.complaint_location_icon))
                .position(currentLatLng));
    }


    /**
     * 展示一键投诉框
     * @return
     */
    private Dialog getTipDialog(){
        final Dialog dialog = new Dialog(mActivity, R.style.no_bg_dialog_style);
        dialog.setContentView(R.layout.dialog_complaint_tip);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is four fifths of the screen width; on a device 1080 pixels wide that is 864.
        params.width = Utils.getDeviceWidth(mActivity) * 4 / 5;
        window.setAttributes(params);
        TextView cancelText, confirmText;
        cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        confirmText = (TextView) dialog.findViewById(R.id.confirm_text);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                // The dialog is closed first, then the complaint screen opens.
                mActivity.forward(mActivity,null, ComplaintActivity.class,false, BaseActivity.ANIM_TYPE.LEFT);
            }
        });
        return dialog;
    }


    /**
     * 获得水质图
     * @param bitmap
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // The bitmap is handed to the main-looper handler instead of being processed in this
        // callback.
        Message message = shareHandler.obtainMessage();
        message.what = 0;
        message.obj = bitmap;
        shareHandler.sendMessage(message);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {

    }


    /**
     * 保存地图 关键代码————都在这里
     *
     * @param bitmap 屏幕截图
     * @param mapView 当前 mapView 实例
     * @param includeViewChildren 需要包含进来的 控件;如果只截图地图不传即可
     */
    private void saveScreenShot(Bitmap bitmap, ViewGroup rootViewGroup, TextureMapView mapView, View... includeViewChildren) {
        // The composite is sized to the container and layers the title and bottom panel over the
        // map bitmap.
        Bitmap screenBitmap = getMapAndViewScreenShot(bitmap, rootViewGroup, mapView, includeViewChildren);
        //截图命名
        String path = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System_2C/Mail/";
        File filePath = new File(path);
        if (!filePath.exists()){
            filePath.mkdirs();
        }
        String imageName = path + "share_pic.png";
        File file = new File(imageName);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            // Both bitmaps are recycled once the file is written, so they cannot be drawn again;
            // sharing goes on with the file path alone.
            screenBitmap.recycle();
            bitmap.recycle();
            mActivity.dismissLoadingDialog();
            // The progress dialog opened by the share tap is closed on both success and failure.
            getShareDialog(imageName).show();
        } catch (IOException e) {
            e.printStackTrace();
            mActivity.dismissLoadingDialog();
            PromptUtils.instance.displayToastString(mActivity, false, "生成图片失败！");
        }
    }

    /**
     * 关键代码 地图与布局的截图合并
     *
     * @param bitmap 截图
     * @return
     */
    private Bitmap getMapAndViewScreenShot(Bitmap bitmap, ViewGroup rootViewGroup, TextureMapView mapView, View... includeViews) {
        // The canvas has the container's size. The map bitmap and each included view are drawn at
        // their left and top offsets, which are positions within their own parent, so they line up
        // only for direct children of the container. Views later in the list are drawn over
        // earlier ones and over the map.
        Bitmap screenBitmap = Bitmap.createBitmap(rootViewGroup.getWidth(), rootViewGroup.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenBitmap);
        canvas.drawBitmap(bitmap, mapView.getLeft(), mapView.getTop(), null);// 绘制地图
        for (View view : includeViews) {
            // Turning on the drawing cache lets getDrawingCache return a bitmap of the view as it
            // is currently laid out.
            view.setDrawingCacheEnabled(true);
            canvas.drawBitmap(view.getDrawingCache(), view.getLeft(), view.getTop(), null);
        }
        return screenBitmap;
    }

    /**
     * 分享图片
     * @param filePath
     */
    private Dialog getShareDialog(final String filePath){
        //根据布局文件dialog_share 生成对应的dialog选择框
        final Dialog dialog = new Dialog(mActivity, R.style.no_bg_dialog_style);
        dialog.setContentView(R.layout.dialog_share);
        //点击弹出框外界,弹出框不消失
        dialog.setCanceledOnTouchOutside(false);
        //定义布局控件,布置响应事件
        TextView friendText = (TextView) dialog.findViewById(R.id.friend_text);
        TextView momentsText = (TextView) dialog.findViewById(R.id.moments_text);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        //获得dialog弹出框的窗口
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        //设置弹出框在底部出现
        layoutParams.gravity = Gravity.BOTTOM;
        //宽屏显示
        layoutParams.width = Level1Util.getDeviceWidth(mActivity);

        //设置控件监听
        friendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option closes the dialog before sending: the friend option shares to a
                // chat, the moments option to the timeline.
                dialog.dismiss();
                wxShare(filePath,true);
            }
        });
        momentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                wxShare(filePath,false);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 微信分享
     * @param path
     * @param isFriend
     */
    private void wxShare(String path, boolean isFriend){
        WXImageObject wxImageObject = new WXImageObject();
        // The image is sent by file path, so the saved file must still be there when the request
        // is handled.
        wxImageObject.imagePath = path;

        WXMediaMessage msg = new WXMediaMessage(wxImageObject);
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // The current time in milliseconds serves as the transaction id, telling successive
        // requests apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // isFriend true targets a chat session, false the timeline.
        req.scene = isFriend ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private int getDefaultDrawable(int level){
        int defaultDrawable;
        // Levels 1 to 5 have their own icons; any other value, 0 and 6 included, uses
        // map_cate_icon6.
        switch (level){
            case 1:
                defaultDrawable = R.drawable.map_cate_icon1;
                break;
            case 2:
                defaultDrawable = R.drawable.map_cate_icon2;
                break;
            case 3:
                defaultDrawable = R.drawable.map_cate_icon3;
                break;
            case 4:
                defaultDrawable = R.drawable.map_cate_icon4;
                break;
            case 5:
                defaultDrawable = R.drawable.map_cate_icon5;
                break;
            default:
                defaultDrawable = R.drawable.map_cate_icon6;
                break;
        }
        return defaultDrawable;
    }

    /**
     * 排污点类型图标
     * @param tagId
     * @return
     */
    private int getPollutionDrawable(int tagId){
        int drawable;
        // Tags 1, 2 and 3 map to icons 3, 4 and 1; tag 4 and any other value use pollution_icon2.
        switch (tagId){
            case 1:
                drawable = R.drawable.pollution_icon3;
                break;
            case 2:
                drawable = R.drawable.pollution_icon4;
                break;
            case 3:
                drawable = R.drawable.pollution_icon1;
                break;
            default:
                drawable = R.drawable.pollution_icon2;
                break;
        }
        return drawable;
    }

}
