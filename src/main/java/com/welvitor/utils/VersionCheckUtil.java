/*
 * The constructor sends the request at once, so the listener must be set right after construction
 * and before the answer arrives, because every outcome is reported to it. The answer's
 * datas.versionCode is compared with the installed versionCode, and only a higher one opens the
 * dialog.
 */
package com.welvitor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welvitor.R;
import com.welvitor.level1.util.RequestManager;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version as soon as it is made, and offers the download when it
 * is newer than the installed one.
 */
public class VersionCheckUtil {
    private Context mContext;
    private OnUpdateAppListener mOnUpdateAppListener;

    public VersionCheckUtil(Context context) {
        this.mContext = context;
        // The path is appended straight to the servicePath resource, so that resource must end in
        // a slash.
        RequestManager.getInstance(context).requestAsyn(context.getString(R.string.servicePath) + "ignoreToken/appVersion",
                0, null, new RequestManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result, Call call) {
                        try {
                            JSONObject datas = new JSONObject(result).getJSONObject("datas");
                            // Equal codes count as up to date: a server code of 12 against an
                            // installed 12 goes to onNoUpdate, while 13 opens the dialog. If the
                            // package can't be read, the installed code is 0, so any positive
                            // server code offers the update.
                            if (datas.getInt("versionCode") > getVersionCode()) {
                                showUpdateDialog(datas);
                            } else {
                                mOnUpdateAppListener.onNoUpdate();
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON, or when datas or versionCode is
                            // missing or of the wrong type, since the get calls throw in those
                            // cases.
                            mOnUpdateAppListener.onError();
                        }
                    }

                    @Override
                    public void onReqFailed(int errorCode, String errorMsg) {
                        mOnUpdateAppListener.onError();
                    }
                });
    }

    public void setOnUpdateAppListener(OnUpdateAppListener listener) {
        this.mOnUpdateAppListener = listener;
    }

    /**
     * The installed versionCode, or 0 when the package manager can't find this package.
     */
    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpdateDialog(JSONObject datas) {
        // optString does not throw on a missing key, unlike the get calls in the callback, so the
        // dialog still opens.
        String updateText = datas.optString("updateText");
        final String downloadUrl = datas.optString("downloadUrl");
        // The listener receives the update text before the dialog is shown.
        mOnUpdateAppListener.handleInfo(updateText);
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 v" + datas.optString("versionName"))
                .setMessage(updateText)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the download URL to whatever app handles ACTION_VIEW, then reports
                        // onConfirm.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        mOnUpdateAppListener.onConfirm();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOnUpdateAppListener.onCancel();
                    }
                })
                .show();
    }

    public interface OnUpdateAppListener {
        void onNoUpdate();

        void onConfirm();

        void onCancel();

        void handleInfo(String updateInfo);

        void onError();
    }
}
