/*
 * Shows an explanatory screen inside the base activity's content frame, with a fixed title and an
 * inflated layout. One underlined text view in that layout opens the web page screen with a left
 * slide animation.
 */
package com.welvitor.ui.quality;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ExplainActivity extends BaseActivity{
    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {

    }

    @Override
    protected void addParamObject(JSONObject paramObj) throws JSONException {

    }

    @Override
    protected void initView(FrameLayout layout) {
        mTitleTv.setText("水功能区与水质类别");
        // The layout is inflated with a null root and then added to the frame, so findViewById on
        // the activity can find its views in the next step.
        layout.addView(View.inflate(this,R.layout.activity_explain,null));
        TextView web_text=findViewById(R.id.web_text);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on afterwards.
        web_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        web_text.getPaint().setAntiAlias(true);
        web_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(ExplainActivity.this,null,ExplainWebActivity.class,false, ANIM_TYPE.LEFT);
            }
        });
    }

    @Override
    protected void getBundles(Bundle bundle) {

    }
}
