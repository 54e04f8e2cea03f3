/*
 * Shows the signed-in user's profile inside the base activity's root layout, reading every field
 * from the application's GlobalField. The request hooks are left empty, so the screen draws only
 * values already held in memory. The phone number and the user name are masked before display.
 */
package com.welvitor.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity {
    @Override
    public void addParamObject(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public void getBundles(Bundle bundle) {

    }

    @Override
    protected void initAllLayout(JSONObject callResultObject, Call call) throws Exception {

    }

    @Override
    protected void initView(FrameLayout mRootLayout) {
        mTitleTv.setText("个人信息");
        View rootView = View.inflate(this,R.layout.activity_info,null);
        // The inflated layout is attached to mRootLayout before the lookups below, because the
        // activity's findViewById searches only views already in its tree.
        mRootLayout.addView(rootView);

        TextView mUserTv = (TextView) findViewById(R.id.user_text);
        TextView mTelTv = (TextView) findViewById(R.id.phone_text);
        TextView mEmailTv = (TextView) findViewById(R.id.email_text);
        TextView mWxTv = (TextView) findViewById(R.id.wx_text);
        TextView mQqTv = (TextView) findViewById(R.id.qq_text);
        TextView mTimeTv = (TextView) findViewById(R.id.time_text);

        GlobalField globalField = ((MainApplication) this.getApplication()).getGlobalField();
        String phone = globalField.getPhone();
        // An 11-character phone keeps its first three and last four characters with four asterisks
        // between, e.g. 12345678901 becomes 123****8901; any other length is shown unchanged.
        if(phone.length()==11)
        {
            phone = phone.substring(0,3)+"****"+phone.substring(7,11);
        }
        mTelTv.setText(phone);

        String userName = globalField.getUserName();
        // The same 11-character rule masks the user name.
        if(userName.length()==11)
        {
            userName = userName.substring(0,3)+"****"+userName.substring(7,11);
        }
        mUserTv.setText(userName);
        mEmailTv.setText(globalField.getEmail());
        mWxTv.setText(globalField.getWeix());
        mQqTv.setText(globalField.getQq());
        mTimeTv.setText(globalField.getRegTime());



    }
}
