/*
 * Gives every screen a shared shell. onCreate inflates the base layout with its title bar, then
 * calls the subclass hooks in a fixed order: getBundles with the intent extras, initView with the
 * content container, then getSystemState. queryData builds a JSON request from visitType, the
 * token and the subclass's addParamObject, sends it through RequestManager, and routes the answer
 * to initAllLayout or to a failure toast. At most one loading dialog is kept in mLoadingDialog; it
 * is closed on each answer and on destroy.
 */
package com.welvitor.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every screen: a title bar above a content container that initView fills, the loading
 * dialog, screen transitions and the requests to the server.
 */
public abstract class BaseActivity extends FragmentActivity {

    public enum ANIM_TYPE {
        LEFT, RIGHT
    }

    protected RelativeLayout mTitleLayout;
    protected ImageView mBackImage;
    protected TextView mTitleTv;
    /**
     * Hidden until a screen sets its image in initView.
     */
    protected ImageView mRightButton;
    protected String title;
    protected GlobalField gf;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // gf is set before the hooks run, so getBundles and initView can already read it.
        gf = ((MainApplication) getApplication()).getGlobalField();
        mTitleLayout = (RelativeLayout) findViewById(R.id.base_title_layout);
        mBackImage = (ImageView) findViewById(R.id.base_back_image);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.base_title_text);
        mRightButton = (ImageView) findViewById(R.id.base_right_image);

        Bundle extras = getIntent().getExtras();
        // An empty Bundle takes the place of missing extras, so getBundles never receives null.
        getBundles(extras != null ? extras : new Bundle());
        initView((FrameLayout) findViewById(R.id.base_container));
        // Checked after initView because the subclass sets the image there; without a drawable,
        // the button keeps the visibility the layout gives it.
        if (mRightButton.getDrawable() != null) {
            mRightButton.setVisibility(View.VISIBLE);
        }
        getSystemState(savedInstanceState);
    }

    protected abstract void getBundles(Bundle bundle);

    protected abstract void initView(FrameLayout container);

    protected abstract void addParamObject(JSONObject paramsObj) throws JSONException;

    protected abstract void initAllLayout(JSONObject jo, Call call) throws Exception;

    protected void getSystemState(Bundle savedInstanceState) {
    }

    public void forward(Activity from, Bundle bundle, Class<?> cls, boolean finish, ANIM_TYPE animType) {
        Intent intent = new Intent(from, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        from.startActivity(intent);
        if (finish) {
            from.finish();
        }
        // A null animType takes the else branch and plays the right-hand transition.
        if (animType == ANIM_TYPE.LEFT) {
            from.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            from.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shows msg, or the string resId when msg is null; the default loading text when both are
     * empty.
     */
    public void showLoadingDialog(String msg, int resId) {
        // Examples: msg null with resId 0 gives null, then the default text; msg "" ignores resId
        // and also falls back to the default text.
        String text = msg == null && resId != 0 ? getString(resId) : msg;
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.loading);
        }
        // The earlier dialog is closed first, so a second call replaces it instead of leaving it
        // on screen.
        dismissLoadingDialog();
        mLoadingDialog = PromptUtils.instance.createLoadingDialog(this, text);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so calling this again does nothing.
        mLoadingDialog = null;
    }

    public Call queryData(String visitType, String method, int type) {
        return queryData(visitType, method, type, true, null);
    }

    /**
     * Sends servicePath + method, type 0 as GET and 1 as POST with a JSON body of visitType,
     * token and the screen's addParamObject fields. The answer reaches initAllLayout on the main
     * thread after the loading dialog is closed.
     */
    public Call queryData(String visitType, String method, int type, boolean showDialog, String message) {
        JSONObject params = new JSONObject();
        try {
            params.put("visitType", visitType);
            params.put("token", gf.getToken());
            // Subclass fields are put last, so a key named visitType or token there replaces the
            // base value.
            addParamObject(params);
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with the fields put before
            // it.
            e.printStackTrace();
        }
        if (showDialog) {
            showLoadingDialog(message, 0);
        }
        // Type values other than 1 send a GET, so params is then built but not sent.
        return RequestManager.getInstance(this).requestAsyn(getString(R.string.servicePath) + method, type, params,
                new RequestManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result, Call call) {
                        // The dialog closes before parsing, so it is gone even when parsing or
                        // initAllLayout fails.
                        dismissLoadingDialog();
                        try {
                            initAllLayout(new JSONObject(result), call);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PromptUtils.instance.displayToastString(BaseActivity.this, false, "数据解析失败！");
                        }
                    }

                    @Override
                    public void onReqFailed(int errorCode, String errorMsg) {
                        dismissLoadingDialog();
                        PromptUtils.instance.displayToastString(BaseActivity.this, false, "网络连接失败，请稍后重试！");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy so the dialog does not outlive this window.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
