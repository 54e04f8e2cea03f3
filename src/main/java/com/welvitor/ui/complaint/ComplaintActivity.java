/*
 * Collects a river problem report and submits it. The map's own-location callback stores the
 * coordinates and starts an asynchronous reverse geocode, whose result fills the address and area
 * code shown on screen. Photos picked from the gallery or taken with the camera are rescaled into
 * a temp folder and listed in the grid, up to three. On commit, onClick checks location, river
 * name and description, joins the chosen labels with semicolons and, when photos exist, uploads
 * them under a fresh event id before the report request; addParamObject reads the fields those
 * steps leave behind.
 */
package com.welvitor.ui.complaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zhihu.matisse.Matisse;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PictureHelper;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.adapter.ImageAdapter;
import com.welvitor.ui.complaint.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 河道监管 问题上报
 */

public class ComplaintActivity extends BaseActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapLoadedListener {


    /**
     * Replaced on each add tap, so it belongs to the most recent picker and is the first source of
     * the camera output Uri.
     */
    private PictureSelectDialog mPictureSelectDialog;
    /**
     * The camera's output Uri saved with this screen's state, for a screen made anew while the
     * camera was in front: it has no dialog to ask.
     */
    private Uri savedOutputFileUri;
    /**
     * Local photos backing the grid; the adapter holds this same list, so every change is followed
     * by notifyDataSetChanged.
     */
    private List<ImageEntity> mImageEntities = new ArrayList<>();
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    private MapView mapview;
    private AMap aMap;
    /**
     * Zero until the first location callback; onClick treats a zero in either value as no position
     * yet.
     */
    private double currentLat, currentLng;
    private GeocodeSearch geocodeSearch;
    private String address;
    private TextView mLocationText;
    private EditText mRiverNameEdit, mDetailEdit;
    private Button mCommitButton;
    private String eventId, areaCode, riverName;
    private LinearLayout mLabLayout;
    private LabelSelectUI labelUi;
    /**
     * Selected label names joined with ';', read by addParamObject and later split on ';' by the
     * detail screen.
     */
    private String content = "";
    private String descStr = "";

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout aty_container) {

        mTitleTv.setText("问题上报");
        aty_container.addView(View.inflate(this, R.layout.activity_complaint, null));
        mapview = (MapView) findViewById(R.id.map_view);
        initParam();

    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);

        // The map view gets the saved state before getMap, and the camera Uri is restored here for
        // a screen rebuilt while the camera was open.
        mapview.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedOutputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        final MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.complaint_location_icon));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);

        // Both listeners point back at this screen: loading sets the zoom, and each location
        // update feeds the reverse geocode.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onMapLoaded() {
        // Sets a fixed zoom once the map has loaded, without moving the center; the my-location
        // layer handles centering.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
    }

    /**
     * Builds the label row, the photo grid and the form fields; called from initView after the
     * layout is inflated, so every findViewById here sees the inflated views.
     */
    private void initParam() {
        mLabLayout = (LinearLayout) findViewById(R.id.lab_layout);
        initLabelView();

        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Removes by the grid position the adapter reports, which matches the index in
                // mImageEntities because the adapter was built on this list.
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Passes how many of three slots are left: with one photo already listed the
                // dialog gets 2, and with none it gets 3.
                mPictureSelectDialog = new PictureSelectDialog(ComplaintActivity.this, 3 - mImageEntities.size());
                mPictureSelectDialog.show();

            }
        });

        mLocationText = (TextView) findViewById(R.id.location_text);
        mRiverNameEdit = (EditText) findViewById(R.id.river_name_edit);
        mDetailEdit = (EditText) findViewById(R.id.detail_edit);
        mCommitButton = (Button) findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.equals(mCommitButton)) {
            // Coordinates come straight from the location callback, but the address and area code
            // only arrive after the reverse geocode succeeds, so a fix with a failed lookup is
            // still rejected.
            if (currentLat == 0 || currentLng == 0 || TextUtils.isEmpty(address) || TextUtils.isEmpty(areaCode)) {
                PromptUtils.instance.displayToastString(this, false, "请重新获取位置信息！");
                return;
            }

            riverName = mRiverNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(riverName)) {
                PromptUtils.instance.displayToastString(this, false, "请输入河流名称！");
                return;
            }

            // A new id is made on every submit that passes the name check, before the upload, so
            // the file upload and the report request carry the same id.
            eventId = getOrderIdByUUId();

            descStr = mDetailEdit.getText().toString().trim();
            if (TextUtils.isEmpty(descStr)) {
                PromptUtils.instance.displayToastString(this, false, "情况描述不能为空！");
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Joins names with ';' and no trailing separator: ["a","b","c"] gives "a;b;c", and no
            // selection gives an empty string.
            String[] labs = labelUi.getSelectNames();
            if (labs.length > 0) {
                for (int i = 0; i < labs.length; i++) {
                    sb.append(labs[i]);
                    if (i != labs.length - 1) {
                        sb.append(";");
                    }
                }
            }
            content = sb.toString();
            showLoadingDialog("信息提交中...", 0);
            // With photos, the report request is sent only from the upload success callback;
            // without photos it is sent right away.
            if (mImageEntities.size() != 0) {
                upLoad();
            } else {
                queryData("", "addComplaintInfo", 1, false, null);

            }

        }

    }

    /**
     * Request fields come from the fields onClick and the geocode callback set; riverId and name
     * are always empty and complaintSource is always "1".
     */
    @Override
    protected void addParamObject(JSONObject reqObj) throws JSONException {
        reqObj.put("complaintEventId", eventId);
        reqObj.put("userId", gf.getUserId());
        reqObj.put("riverName", riverName);
        reqObj.put("area", areaCode);
        reqObj.put("riverId", "");
        reqObj.put("name", "");
        reqObj.put("content", content);
        reqObj.put("desc", descStr);
        reqObj.put("tLat", currentLat);
        reqObj.put("tLng", currentLng);
        reqObj.put("addr", address);
        reqObj.put("complaintSource", "1");
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        // A status of "0" counts as success and closes the screen; any other value, including a
        // missing one, keeps the form for another try.
        if (jsonObject.optString("status").equals("0")) {
            PromptUtils.instance.displayToastString(this, false, "提交举报信息成功！");
            back();
        } else {
            PromptUtils.instance.displayToastString(this, false, "提交举报信息失败！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every photo is re-encoded into this folder under a millisecond timestamp name, and the
        // grid points at the copy rather than the source.
        String tempPath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System_2C/Temp/";
        if (resultCode == RESULT_OK) {
            // 1066: picked from gallery, 1068: taken with camera
            if (requestCode == 1066) {
                if (data == null) {
                    return;
                }
                // Each picked Uri is resolved to a file path; Uris with no resolvable path are
                // skipped without a message.
                List<Uri> mSelected = Matisse.obtainResult(data);
                for (int i = 0; i < mSelected.size(); i++) {
                    String path = PictureHelper.getPath(this, mSelected.get(i));
                    if (!TextUtils.isEmpty(path)) {
                        String newFilePath = tempPath + System.currentTimeMillis() + ".png";
                        File newFile = new File(newFilePath);
                        Bitmap scaleBitmap = BitmapUtils.getImage(path,
                                2000f, 1000f);
                        // Scales the source with the bounds 2000 and 1000 before saving, so the
                        // grid and the upload use the reduced file.
                        BitmapOperateUtil.saveBitmapFile(scaleBitmap, newFile, 250);
                        createImageEntity(newFilePath);
                    }

                }

            } else if (requestCode == 1068) {
                String newFilePath = tempPath + System.currentTimeMillis() + ".png";
                File newFile = new File(newFilePath);
                // The camera result is read from the stored output Uri rather than from data, so
                // this branch runs even when data is null.
                Bitmap scaleBitmap = BitmapUtils.getImage(getOutputFileUri().getPath(),
                        2000f, 1000f);
                BitmapOperateUtil.saveBitmapFile(scaleBitmap, newFile, 250);
                createImageEntity(newFilePath);
            } else {
                PromptUtils.instance.displayToastString(this, false, "请重新选择图片");
            }
        }
    }

    /**
     * The capture output of the dialog that started the camera, or the saved one when this screen
     * was made anew meanwhile.
     */
    private Uri getOutputFileUri() {
        return mPictureSelectDialog != null ? mPictureSelectDialog.getOutputFileUri() : savedOutputFileUri;
    }

    /**
     * The id is the current time in milliseconds; each entry starts local and not yet uploaded.
     */
    private void createImageEntity(String localPath) {
        String imgId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity entity = new ImageEntity();
        entity.setEditMode(true);
        entity.setImgId(imgId);
        entity.setFromRemote(false);
        entity.setLocalPath(localPath);
        entity.setHasUploaded(false);
        mImageEntities.add(entity);
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Stores the fix at once; address and areaCode stay as they were until the asynchronous
        // lookup answers.
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();

        LatLonPoint latLonPoint = new LatLonPoint(currentLat, currentLng);
        // Searches within 500 around the fix; every location change issues a new lookup, and the
        // latest one answered wins.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);//逆地址编码

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        // A failed lookup, or one that finds no place, leaves the address and area code empty.
        if (code != 1000 || result.getRegeocodeAddress().getPois().isEmpty()) {
            return;
        }
        RegeocodeAddress address = result.getRegeocodeAddress();
        // The first nearby place's title becomes the address, so the text shows a point of
        // interest rather than a street address.
        this.address = address.getPois().get(0).getTitle();
        this.areaCode = address.getAdCode();
        mLocationText.setText(this.address);
    }


    /**
     * 根据UUID+随机数生成订单号
     */
    private String getOrderIdByUUId() {
        // first is 1 to 8, since nextInt(8) yields 0 to 7.
        Random random = new Random(10);
        int first = random.nextInt(8) + 1;
        System.out.println(first);
        int machineId = UUID.randomUUID().toString().hashCode();
        if (machineId < 0) {
            machineId = -machineId;
        }
        // The hash is padded to 15 digits, giving a 16-character id: first 3 and hash 123456789
        // yield "3000000123456789".
        return first + String.format(Locale.CHINA, "%015d", machineId);
    }

    /**
     * Uploads every listed photo in one request to the file service; only on success does the
     * report request follow.
     */
    private void upLoad() {
        List<File> fileList = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        for (int i = 0; i < mImageEntities.size(); i++) {
            String localPath = mImageEntities.get(i).getLocalPath();
            fileList.add(new File(localPath));
            // Part names run file1, file2, ... in list order, parallel to fileList.
            fileNames.add("file" + (i + 1));
        }
        JSONObject params = new JSONObject();
        try {
            params.put("eventId", eventId);
            // Ties the files to the event id created in onClick, the same id addParamObject sends
            // as complaintEventId.
            params.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this).
                upLoadFile(getString(R.string.service_file_url), fileList, fileNames, params,
                        new RequestManager.ReqCallBack<Object>() {
                            @Override
                            public void onReqSuccess(Object result, Call call) {
                                // The loading dialog is closed before the report request is sent.
                                dismissLoadingDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject((String) result);
                                    int status = jsonObject.optInt("status");
                                    if (status == 0) {
                                        // Sent only when the upload reports status 0; a non-zero
                                        // status or unparseable body stops here with a toast.
                                        queryData("", "addComplaintInfo", 1);
                                    } else {
                                        PromptUtils.instance.displayToastString(ComplaintActivity.this, false, "文件上传失败！");
                                    }
                                } catch (JSONException e) {
                                    PromptUtils.instance.displayToastString(ComplaintActivity.this, false, "文件上传失败！");
                                }
                            }

                            @Override
                            public void onReqFailed(int errorCode, String failureMsg) {
                                dismissLoadingDialog();
                                PromptUtils.instance.displayToastString(ComplaintActivity.this, false, "文件上传失败！");
                            }
                        });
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
        // Stores the camera Uri so a screen rebuilt while the camera was in front can still find
        // the photo in onActivityResult.
        outState.putParcelable("outputFileUri", getOutputFileUri());
    }

    /**
     * Builds five fixed labels with codes "1" to "5" and adds a multiple-choice selector; onClick
     * reads the chosen names, not the codes.
     */
    private void initLabelView() {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject obj1 = new JSONObject();
            obj1.put("code", "1");
            obj1.put("name", "异常气味");
            JSONObject obj2 = new JSONObject();
            obj2.put("code", "2");
            obj2.put("name", "颜色很黑");
            JSONObject obj3 = new JSONObject();
            obj3.put("code", "3");
            obj3.put("name", "漂浮垃圾");
            JSONObject obj4 = new JSONObject();
            obj4.put("code", "4");
            obj4.put("name", "堤岸破坏");
            JSONObject obj5 = new JSONObject();
            obj5.put("code", "5");
            obj5.put("name", "违章排放污水");
            jsonArray.put(obj1);
            jsonArray.put(obj2);
            jsonArray.put(obj3);
            jsonArray.put(obj4);
            jsonArray.put(obj5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        labelUi = new LabelSelectUI(this, "code", "name", new String[0]);
        labelUi.setMultipleChoice(true);
        labelUi.create(jsonArray);
        mLabLayout.addView(labelUi);
    }


}
