/*
 * Serves as the base screen for the login flow: it holds the shared user fields and the
 * preferences store, and turns a successful login reply into global session state. initView hides
 * the title bar and opens the preferences store, so subclasses must call it before using spu. The
 * request hooks addParamObject and initAllLayout do nothing here and are left for subclasses to
 * fill. initAppInfo copies the reply's token and its first user record into the application's
 * GlobalField, closes the loading dialog, opens MainActivity through forwardMain and then marks
 * the session as logged in.
 */
package com.welvitor.ui.load;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.SharedPreferencesUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.main.MainActivity;
import com.welvitor.ui.main.entity.MenuEntity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaseActivity extends BaseActivity {
    protected SharedPreferencesUtil spu;
    protected String userPwd; // 密码
    protected String userPhone; // 手机号
    protected String userCode; // 账号
    protected String token;
    protected String userName;

    /**
     * These default to empty strings, and initView turns any null or empty value into an empty
     * string again, so none is null after it.
     */
    protected String sim = "";
    protected String phone = "";
    protected String imei = "";

    @Override
    protected void getBundles(Bundle bundle) {
    }

    @Override
    protected void initView(FrameLayout contentLayout) {
        mTitleLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(sim)) {
            sim = "";
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }

        spu = new SharedPreferencesUtil(this, "com.welvitor.govmrkt.riverchief.2c.preferences.config");
    }

    @Override
    protected void addParamObject(JSONObject paramsObj) throws JSONException {
    }

    @Override
    protected void initAllLayout(JSONObject jo, Call call) throws Exception {
    }

    /**
     * 初始化应用信息
     */
    protected void initAppInfo(JSONObject jo) throws Exception {
        // Callers must make sure datas has a first entry, as LoginActivity does, because both this
        // array and user are used without a null check.
        JSONArray jsonArray = jo.optJSONArray("datas");
        JSONObject user = jsonArray.optJSONObject(0);

        GlobalField gf = ((MainApplication) getApplication()).getGlobalField();
        // The token comes from the top level of the reply, not from the user record.
        gf.setToken(jo.optString("token"));
        gf.setUserId(user.optString("userId"));
        gf.setUserName(user.optString("userName"));
        gf.setUserCode(user.optString("userCode"));
        gf.setUserType(user.optString("userType"));
        gf.setPhone(user.optString("tel"));
        gf.setRegTime(user.optString("regTime"));
        String email = user.optString("eamil");
        // A JSON null read through optString arrives as the text null, so that text becomes an
        // empty string; eamil is the key the reply is read with.
        gf.setEmail((email == null || email.equals("null")) ? "" : email);
        String weix = user.optString("weix");
        gf.setWeix((weix == null || weix.equals("null")) ? "" : weix);
        String qq = user.optString("qq");
        gf.setQq((qq == null || qq.equals("null")) ? "" : qq);
        gf.setRiverId(user.optString("subRiverId"));
        gf.setRiverName(user.optString("riverName"));
        gf.setAreaCode(user.optString("areaCode"));
        gf.setAreaName(user.optString("areaName"));
        gf.setProvCode(user.optString("provCode"));
        gf.setProvName(user.optString("provName")); // provName
        gf.setCityCode(user.optString("cityCode"));
        gf.setCityName(user.optString("cityName"));
        // The county values are read from the cityArea keys.
        gf.setCountyCode(user.optString("cityAreaCode"));
        gf.setCountyName(user.optString("cityAreaName"));
        String fileOnlinePath = user.optString("fileOnlinePath");//用户头像
        // An empty value leaves any head image URL already in GlobalField unchanged.
        if (!TextUtils.isEmpty(fileOnlinePath)) {
            gf.setHeadImageUrl(fileOnlinePath);
        }

        dismissLoadingDialog();

        forwardMain();

        // The flag is set only after forwardMain has started the switch to MainActivity.
        gf.setLogin(true);
    }

    /*登录后显示首页，菜单为"水质"和"我的"*/
    protected void forwardMain() {
        // Builds exactly two tabs, quality and then my, each using the same icon for its selected
        // state; MainActivity receives the list under the key menu.
        ArrayList<MenuEntity> menuList = new ArrayList<MenuEntity>();
        MenuEntity questEntity = new MenuEntity();
        questEntity.setMenuId("quality");
        questEntity.setMenuName("水质");
        questEntity.setMenuIcon(R.drawable.app_menu_quality);
        questEntity.setMenuIconSelected(R.drawable.app_menu_quality);
        menuList.add(questEntity);

        MenuEntity myEntity = new MenuEntity();
        myEntity.setMenuId("my");
        myEntity.setMenuName("我的");
        myEntity.setMenuIcon(R.drawable.app_menu_my);
        myEntity.setMenuIconSelected(R.drawable.app_menu_my);
        menuList.add(myEntity);

        Bundle bundle = new Bundle();
        bundle.putSerializable("menu", menuList);

        forward(this, bundle, MainActivity.class, true, ANIM_TYPE.LEFT);
    }
}
