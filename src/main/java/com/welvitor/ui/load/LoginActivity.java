/*
 * Handles login by phone number and SMS code: one tap asks the server to send a code to the typed
 * number, and another sends the number and code to log in. Each request goes through the inherited
 * queryData, and its Call is kept in calls, so the inherited initAllLayout callback can tell which
 * reply arrived by comparing the Call it receives. The login request gets its fields in
 * addParamObject from userPhone and userCode, which onClick sets just before sending. A successful
 * code request starts a one-second Timer that counts down on the UI thread and locks the phone
 * field and the code link until it runs out.
 */
package com.welvitor.ui.load;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.PromptUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

    private ImageView mBackImage;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mObtainText;
    private Button mLoginButton;
    /**
     * Created anew for each successful code request and stays null until the first one, which is
     * why onDestroy checks it.
     */
    private Timer timer;
    private int seconds;

    /**
     * Index 0 is the SMS code request and index 1 is the login; calls holds the latest Call for
     * the same index, so both arrays must keep the same order.
     */
    private String[] visitTypes = new String[]{"obtain", "user_login",};
    private Call[] calls = new Call[visitTypes.length];

    /**
     * The super call must come first, because it hides the title bar and creates spu.
     */
    @Override
    protected void initView(FrameLayout contentLayout) {
        super.initView(contentLayout);

        contentLayout.addView(View.inflate(this, R.layout.activity_login, null));
        mBackImage = (ImageView) findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mCodeEdit = (EditText) findViewById(R.id.code_edit);
        mObtainText = (TextView) findViewById(R.id.obtain_text);
        mObtainText.setOnClickListener(this);
        mLoginButton = (Button) findViewById(R.id.login_btn);
        mLoginButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the last stored phone and code from spu; the edit fields are not filled from
        // them here.
        userPhone = spu.getString("userPhone", "");
        userCode = spu.getString("userCode", "");
    }

    class SecondsTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    // Starting from 60, the first tick after one second shows 59 and the label
                    // counts down to 0; on the tick that reaches -1 the label is replaced straight
                    // away below, so about 61 seconds pass before the link can be used again.
                    seconds--;
                    mObtainText.setText(new StringBuilder("已发送(")
                            .append(seconds)
                            .append("s)"));
                    if(seconds < 0) {
                        timer.cancel();
                        mPhoneEdit.setEnabled(true);
                        mObtainText.setEnabled(true);
                        mObtainText.setText(R.string.login_phone);
                        mObtainText.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mObtainText)) {
            userPhone = mPhoneEdit.getText().toString().trim();
            // The code request needs exactly 11 characters that also pass isMobilePhone; the login
            // check below only tests the length.
            if (TextUtils.isEmpty(userPhone) || userPhone.length() != 11 || !Level1Util.isMobilePhone(userPhone)) {
                PromptUtils.instance.displayToastString(this, false, "手机号不正确，请重新输入！");
                return;
            }
            // Storing the Call lets initAllLayout recognise this reply; a newer request replaces
            // it, and the older reply then matches neither entry and is ignored.
            calls[0] = queryData(visitTypes[0], "sendSms/" + userPhone, 0);
        } else if (v.equals(mLoginButton)) {
            userPhone = mPhoneEdit.getText().toString().trim();
            userCode= mCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(userPhone) || userPhone.length() != 11) {
                PromptUtils.instance.displayToastString(this, false, "手机号不正确，请重新输入！");
                return;
            } else if (TextUtils.isEmpty(userCode) || userCode.length() != 4) {
                PromptUtils.instance.displayToastString(this, false, "验证码不正确，请重新输入！");
                return;
            }
            calls[1] = queryData(visitTypes[1], "publicLogin", 1, true, getString(R.string.logining));
        }  else if (v.equals(mBackImage)) {
            back();
        }
    }

    @Override
    protected void addParamObject(JSONObject paramsObj) throws JSONException {
        // Only the login request gets these fields; the account field userCode is sent empty,
        // while the typed code goes out as securityCode.
        if (paramsObj.optString("visitType").equals(visitTypes[1])) {
            paramsObj.put("userCode", "");
            paramsObj.put("password", "");
            paramsObj.put("securityCode", userCode);
            paramsObj.put("tel", userPhone);
            paramsObj.put("token", "");
        }
    }

    @Override
    protected void initAllLayout(JSONObject jo, Call call) throws Exception {
        if (call == calls[0]) { // 获取验证码
            PromptUtils.instance.displayToastString(this, false, jo.optString("msg"));
            if(jo.optString("status").equals("0")) { // 成功
                timer = new Timer();
                seconds = 60;
                // The first tick fires one second after scheduling and then every second; the
                // phone field and the link stay disabled until SecondsTask reaches -1.
                timer.schedule(new SecondsTask(), 1000, 1000);
                mPhoneEdit.setEnabled(false);
                mObtainText.setEnabled(false);
                mObtainText.setTextColor(Color.parseColor("#CCCCCC"));
            }
        } else if (call == calls[1]) { // 登录
            if(jo.optString("status").equals("0")) {

                JSONArray jsonArray = jo.optJSONArray("datas");
                // A missing or empty datas array counts as failure and returns before the server
                // msg toast; it also keeps initAppInfo from reading a first entry that is not
                // there.
                if(jsonArray == null || jsonArray.length() <= 0) {
                    PromptUtils.instance.displayToastString(this, false, "登录失败，请重试！");
                    return;
                }

                initAppInfo(jo);
            }
            // Shown for each login reply that gets this far: failures with the server's message,
            // and successes after initAppInfo has already forwarded.
            PromptUtils.instance.displayToastString(this, false, jo.optString("msg"));
        }
    }

    /**
     * The countdown ends with the screen: a closed login screen is not ticked on.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
