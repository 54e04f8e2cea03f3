/*
 * Builds a segmented row of equal-width buttons from a JSONArray, each showing its "name". create
 * rebuilds the buttons and keeps the array in mData. A tap calls select, which restyles every
 * button, then passes the index and that entry's "code" and "name" to the listener. The first
 * button is selected at creation without calling the listener.
 */
package com.welvitor.level1.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;
import com.welvitor.level1.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons of which one is selected, made from a JSONArray of {code, name}.
 */
public class ButtonGroupUI extends LinearLayout {

    public interface OnSelectListener {
        void onSelected(int which, String code, String name);
    }

    /**
     * Index i here matches entry i of mData.
     */
    private final List<TextView> mButtons = new ArrayList<TextView>();
    private JSONArray mData;
    private OnSelectListener mOnSelectListener;

    public ButtonGroupUI(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * One button per entry; the first one starts selected.
     */
    public void create(JSONArray data) {
        removeAllViews();
        mButtons.clear();
        // Kept so that a click reads its code and name from the array when tapped.
        mData = data;
        // 8 dp converted to pixels. Example: density 2.0 gives (int)(8 * 2 + 0.5) = 16 px.
        int padding = Level1Util.dip2px(getContext(), 8);
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            TextView button = new TextView(getContext());
            button.setText(item == null ? "" : item.optString("name"));
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            // Copied to a final local so each listener captures its own index.
            final int which = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(which);
                    if (mOnSelectListener != null) {
                        JSONObject selected = mData.optJSONObject(which);
                        mOnSelectListener.onSelected(which,
                                selected == null ? "" : selected.optString("code"),
                                selected == null ? "" : selected.optString("name"));
                    }
                }
            });
            mButtons.add(button);
            // Width 0 with weight 1 gives every button an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (!mButtons.isEmpty()) {
            // Called directly rather than through a click, so no listener fires at creation.
            select(0);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    private void select(int which) {
        // The ends get left- and right-shaped backgrounds and the rest the middle one. A lone
        // button gets the left shape, since i == 0 is tested first.
        int last = mButtons.size() - 1;
        for (int i = 0; i <= last; i++) {
            boolean selected = i == which;
            int background;
            if (i == 0) {
                background = selected ? R.drawable.button_group_left_click : R.drawable.button_group_left_normal;
            } else if (i == last) {
                background = selected ? R.drawable.button_group_right_click : R.drawable.button_group_right_normal;
            } else {
                background = selected ? R.drawable.button_group_mid_click : R.drawable.button_group_mid_normal;
            }
            TextView button = mButtons.get(i);
            button.setSelected(selected);
            button.setBackgroundResource(background);
            button.setTextColor(getResources().getColor(
                    selected ? R.color.button_group_click : R.color.button_group_normal));
        }
    }
}
