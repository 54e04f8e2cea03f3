/*
 * Drives a profile screen that shows the masked user name and avatar from GlobalField and routes
 * taps to the info, complaint list, about and login screens, to a logout confirmation and to a
 * version checker. onActivityCreated binds the views and listeners once, and onResume refreshes
 * the name, the exit or login label and the avatar each time the fragment returns. Changing the
 * avatar runs showBottomPopUp, then a camera or gallery intent, then onActivityResult, then
 * upLoad. On success, upLoad stores the returned URL in GlobalField and redraws it through
 * getHeadImage. outputFileUri links the camera button to the HEAD_CAMERA result.
 */
package com.welvitor.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PictureHelper;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.level1.util.SharedPreferencesUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.complaint.ComplaintListActivity;
import com.welvitor.ui.load.LoadActivity;
import com.welvitor.ui.load.LoginActivity;
import com.welvitor.ui.other.AboutActivity;
import com.welvitor.utils.Utils;
import com.welvitor.utils.VersionCheckUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mHeadImage;
    private TextView mUserText;
    private RelativeLayout mInfoLayout;
    private RelativeLayout mComplaintLayout;
    private RelativeLayout mVersionLayout;
    private TextView mCurrentVersionText;
    private RelativeLayout mAboutLayout;
    private TextView mExitText;
    /**
     * Target of the camera photo. It is set when the camera button is tapped and read back when
     * the HEAD_CAMERA result arrives.
     */
    private Uri outputFileUri;
    /**
     * Avatar source sheet. Each showBottomPopUp call replaces it with a new dialog, and each of
     * its buttons dismisses it.
     */
    private Dialog mBottomDialog;
    /**
     * Request codes for onActivityResult. The gallery picker sends HEAD_PICTURE_NEW on API
     * 19 and above and HEAD_PICTURE below it, and each code resolves the image path
     * differently.
     */
    public static final int HEAD_PICTURE = 1011;
    public static final int HEAD_PICTURE_NEW = 1012;
    /**
     * Request code for camera capture. Its result is read from outputFileUri, not from the
     * returned Intent, which is never checked in that branch.
     */
    public static final int HEAD_CAMERA = 1013;
    /**
     * Only onNoUpdate reacts, with a toast that the current version is the newest; the other
     * callbacks do nothing.
     */
    private VersionCheckUtil.OnUpdateAppListener mOnUpdateAppListener = new VersionCheckUtil.OnUpdateAppListener() {

        @Override
        public void onNoUpdate() {
            PromptUtils.instance.displayToastString(mActivity, false, "当前已是最新版本！");
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void handleInfo(String updateInfo) {

        }

        @Override
        public void onError() {

        }
    };
    private File file;


    @Override
    protected int getContentViewId() {
        return R.layout.layout_my;
    }

    /**
     * outputFileUri is kept in the saved state, so a camera photo reaches a fragment made anew while
     * the camera was in front.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }
    }

    /**
     * Saves under the same "outputFileUri" key that initData reads; renaming one key without the
     * other loses the camera target after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHeadImage = (ImageView) getView().findViewById(R.id.head);
        mHeadImage.setOnClickListener(this);
        mUserText = (TextView) getView().findViewById(R.id.user);
        mInfoLayout = (RelativeLayout) getView().findViewById(R.id.info_layout);
        mInfoLayout.setOnClickListener(this);
        mComplaintLayout = (RelativeLayout) getView().findViewById(R.id.complaint_layout);
        mComplaintLayout.setOnClickListener(this);
        mVersionLayout = (RelativeLayout) getView().findViewById(R.id.version_layout);
        mVersionLayout.setOnClickListener(this);
        mCurrentVersionText = (TextView) getView().findViewById(R.id.current_version);
        // Prefixes the version name with v, e.g. 1.2.0 shows as v1.2.0.
        mCurrentVersionText.setText("v" + Utils.getVersionName(mActivity));
        mAboutLayout = (RelativeLayout) getView().findViewById(R.id.about_layout);
        mAboutLayout.setOnClickListener(this);
        mExitText = (TextView) getView().findViewById(R.id.exit);
        mExitText.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalField globalField = ((MainApplication) mActivity.getApplication()).getGlobalField();
        if (globalField.isLogin()) {
            String userName = globalField.getUserName();
            // An 11-character name is masked as in the info screen, e.g. 12345678901 shows as
            // 123****8901.
            if(userName.length()==11)
            {
                userName = userName.substring(0,3)+"****"+userName.substring(7,11);
            }
            mUserText.setText(userName);
            //如果登录了，将头像展示出来
            mExitText.setText(getString(R.string.exit_login));
            // The avatar is reloaded on every resume, so a URL stored in GlobalField while another
            // screen was in front shows on return.
            getHeadImage();
        } else {
            mUserText.setText(getString(R.string.no_login));
            mExitText.setText(getString(R.string.login_login));
        }
    }

    @Override
    public void onClick(View v) {
        GlobalField globalField = ((MainApplication) mActivity.getApplication()).getGlobalField();
        // Each branch matches the tapped view against a bound field. The head image ignores taps
        // until login, and the exit, complaint and info rows send a logged-out user to
        // LoginActivity.
        if (v.equals(mHeadImage)) {
            //修改头像
            if (globalField.isLogin()) {
                showBottomPopUp();
            }

        } else if (v.equals(mAboutLayout)) {
            mActivity.forward(mActivity, null, AboutActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        } else if (v.equals(mExitText)) {
            //判断有无登录,如果登录了退出
            if (globalField.isLogin()) {
                Dialog dialog = createDialog();
                dialog.show();
            } else {
                mActivity.forward(mActivity, null, LoginActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
            }


        } else if (v.equals(mComplaintLayout)) {
            if (globalField.isLogin()) {
                mActivity.forward(mActivity, null, ComplaintListActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
            } else
                mActivity.forward(mActivity, null, LoginActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);

        } else if (v.equals(mInfoLayout)) {
            if (globalField.isLogin()) {
                mActivity.forward(mActivity, null, InfoActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
            } else
                mActivity.forward(mActivity, null, LoginActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        } else if (v.equals(mVersionLayout)) {
            // The checker receives mOnUpdateAppListener, whose only non-empty callback is
            // onNoUpdate.
            VersionCheckUtil versionCheckUtil = new VersionCheckUtil(mActivity);
            versionCheckUtil.setOnUpdateAppListener(mOnUpdateAppListener);
        }

    }

    /**
     * Builds the logout confirmation as a borderless dialog four fifths of the device width, e.g.
     * 1080 gives 864. Cancel only closes it; confirm clears the stored userCode and token and
     * returns to LoadActivity.
     */
    private Dialog createDialog() {
        // 创建自定义样式dialog
        final Dialog dialog = new Dialog(mActivity, R.style.no_bg_dialog_style);
        dialog.setContentView(R.layout.dialog_side_bar);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Utils.getDeviceWidth(mActivity) * 4 / 5;
        window.setAttributes(lp);
        TextView tipTv = (TextView) dialog.findViewById(R.id.tip_text);
        tipTv.setText("确认退出？");
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);
        Button commitBtn = (Button) dialog.findViewById(R.id.confirm);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                SharedPreferencesUtil sp = new SharedPreferencesUtil(mActivity,
                        "com.welvitor.govmrkt.riverchief.2c.preferences.config");
                // Both stored values are overwritten with empty strings rather than removed.
                sp.putString("userCode", "");
                sp.putString("token", "");
                ((MainApplication) mActivity.getApplicationContext()).setGlobalField(new GlobalField(mActivity, true));
                // The application already holds a fresh GlobalField at this point, so the
                // setLogin(false) below acts on that new object and later isLogin checks return
                // false.
                mActivity.forward(mActivity, null, LoadActivity.class, true, BaseActivity.ANIM_TYPE.RIGHT);
                ((MainApplication) mActivity.getApplication()).getGlobalField().setLogin(false);
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker leaves the avatar unchanged.
        if (Activity.RESULT_OK != resultCode)
            return;
        if (HEAD_PICTURE == requestCode) {
            if (data == null)
                return;
            Uri uri = data.getData();
            if (uri == null)
                return;
            // Below API 19 the gallery Uri is turned into a file path by querying its MediaStore
            // DATA column from the first row. A null cursor or an empty path skips the upload.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = mActivity.getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            if (cursor != null) {
                int nColumnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                String path = cursor.getString(nColumnIndex);
                cursor.close();
                if (!TextUtils.isEmpty(path)) {
                    upLoad(path);
                }
            }
        } else if (HEAD_PICTURE_NEW == requestCode) {
            if (data == null)
                return;
            Uri uri = data.getData();
            // On API 19 and above the path comes from PictureHelper.getPath instead of a direct
            // query; an empty result skips the upload.
            String path = PictureHelper.getPath(mActivity, uri);
            if (!TextUtils.isEmpty(path)) {
                upLoad(path);
            }
        } else if (requestCode == HEAD_CAMERA) {
            // outputFileUri was built with Uri.fromFile, so getPath yields the photo's file path
            // directly.
            upLoad(outputFileUri.getPath());
        } else {
            // An OK result with any other request code only prompts the user to pick the image
            // again.
            PromptUtils.instance.displayToastString(mActivity, false, "请重新选择图片");
        }
    }

    /**
     * Shows the sheet anchored at the bottom, 40 narrower than Utils.getDeviceWidth (e.g. 1080
     * gives 1040), at alpha 0.8. It offers camera, gallery and cancel.
     */
    private void showBottomPopUp() {
        mBottomDialog = new Dialog(mActivity, R.style.other_dialog_style);
        mBottomDialog.setContentView(R.layout.dialog_head_change_pop);
        Window dialogWindow = mBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = Utils.getDeviceWidth(mActivity) - 40;
        lp.alpha = 0.8f;
        dialogWindow.setAttributes(lp);
        mBottomDialog.show();
        mBottomDialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera always writes to the same camera_temp.jpg, so each capture replaces
                // the previous one; mkdirs creates the Images folder first.
                File file = new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System_2C/Images/",
                        "camera_temp.jpg");
                file.getParentFile().mkdirs();
                // outputFileUri must be set before startActivityForResult, because the HEAD_CAMERA
                // result reads it.
                outputFileUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, HEAD_CAMERA);
                mBottomDialog.dismiss();
            }
        });
        mBottomDialog.findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setAction(Intent.ACTION_GET_CONTENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, HEAD_PICTURE_NEW);
                } else {
                    startActivityForResult(intent, HEAD_PICTURE);
                }
                mBottomDialog.dismiss();
            }
        });
        mBottomDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
    }

    /**
     * Shows a loading dialog and reads the picked image through BitmapUtils.getImage with 360 and
     * 200. It saves the bitmap as Temp/temp.jpg, passing 100, and uploads that one file with
     * eventId set to the user id and cover set to Y.
     */
    private void upLoad(String realPath) {
        mActivity.showLoadingDialog("头像上传中...", 0);
        String path = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System_2C/Temp/";
        Bitmap bitmap = BitmapUtils.getImage(realPath, 360, 200);
        String fileName = "temp.jpg";
        BitmapUtils.compressAndSaveBitmap(bitmap, path, fileName, 100);
        final GlobalField globalField = ((MainApplication) mActivity.getApplication()).getGlobalField();
        List<File> fileList = new ArrayList<File>();
        List<String> fileElementNameList = new ArrayList<String>();
        // The two lists are filled in step with one entry each: the temp file and its element name
        // "file".
        fileList.add(new File(path + fileName));
        fileElementNameList.add("file");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventId", globalField.getUserId());
            jsonObject.put("cover", "Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss the loading dialog first, so it closes on success, server failure
        // and parse errors alike.
        RequestManager.getInstance(mActivity).upLoadFile(getString(R.string.service_file_url), fileList, fileElementNameList, jsonObject, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, Call call) {
                mActivity.dismissLoadingDialog();
                try {
                    JSONObject object = new JSONObject((String) result);
                    // A status of 0 counts as success. The new URL is fileOnlinePath of the first
                    // element of datas; it is stored in GlobalField and shown at once through
                    // getHeadImage.
                    if (object.optInt("status") == 0) {
                        JSONArray jsonArray = object.optJSONArray("datas");
                        JSONObject innerObject = jsonArray.optJSONObject(0);
                        String imageUrl = innerObject.optString("fileOnlinePath");
                        globalField.setHeadImageUrl(imageUrl);
                        getHeadImage();
                    } else {
                        PromptUtils.instance.displayToastString(mActivity, false, "头像更换失败！");
                    }
                } catch (JSONException e) {

                    // A reply that is not valid JSON gets the same failure toast as a non-zero
                    // status.
                    PromptUtils.instance.displayToastString(mActivity, false, "头像更换失败！");
                }
            }

            @Override
            public void onReqFailed(int errorCode, String errorMsg) {
                mActivity.dismissLoadingDialog();
                PromptUtils.instance.displayToastString(mActivity, false, "头像更换失败！");
            }
        });
    }

    /**
     * The base class request hooks stay empty; the only network call here is in upLoad, which
     * handles its own callback.
     */
    @Override
    public void updateUI(JSONObject callResultObject, Call call) throws Exception {

    }

    @Override
    public void addParamObject(JSONObject paramObject) throws JSONException {

    }

    /**
     * Loads the GlobalField avatar URL with Glide, showing head_icon while loading and on error.
     * An empty URL leaves the current image as it is.
     */
    private void getHeadImage() {
        GlobalField globalField = ((MainApplication) mActivity.getApplication()).getGlobalField();
        if(!TextUtils.isEmpty(globalField.getHeadImageUrl())) {
            Glide.with(this).load(globalField.getHeadImageUrl()).placeholder(R.drawable.head_icon).error(R.drawable.head_icon).into(mHeadImage);
        }
    }
}
