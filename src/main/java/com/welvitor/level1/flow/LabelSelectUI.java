/*
 * Builds a wrapping set of toggleable text labels from a JSONArray and reports which ones are
 * selected. create inflates one label per entry, reading its text and code under the keys given to
 * the constructor. Each label starts selected if its code is among the initial codes, and labels
 * are packed into horizontal rows by measured width. Taps go through applyClickable to
 * onLabelClick, which keeps single or multiple choice. setLabelSelected keeps the selected flag
 * and the colours together, and mLabels and mNames stay index-aligned so getSelectNames can pair
 * them.
 */
package com.welvitor.level1.flow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;
import com.welvitor.level1.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Labels laid out in rows that wrap at the view's width; a tap toggles a label.
 */
public class LabelSelectUI extends LinearLayout {

    private final String mCodeKey;
    private final String mNameKey;
    /**
     * Fixed at construction and read only by create to set each label's starting state; later taps
     * do not update it.
     */
    private final List<String> mSelectedCodes;
    /**
     * Parallel to mNames: index i in both lists is the same entry, and create fills and clears the
     * two together.
     */
    private final List<TextView> mLabels = new ArrayList<TextView>();
    private final List<String> mNames = new ArrayList<String>();
    private boolean mMultipleChoice = false;
    /**
     * Remembered so that labels built by a later create get the same listener setting that
     * setClickable last applied.
     */
    private boolean mLabelsClickable = true;

    public LabelSelectUI(Context context, String codeKey, String nameKey, String[] selectedCodes) {
        super(context);
        setOrientation(VERTICAL);
        mCodeKey = codeKey;
        mNameKey = nameKey;
        // A null array means nothing starts selected; the list is only read with contains.
        mSelectedCodes = selectedCodes == null ? new ArrayList<String>() : Arrays.asList(selectedCodes);
    }

    /**
     * One label per entry, in rows; labels whose code is in the selected codes start selected.
     */
    public void create(JSONArray data) {
        // Rebuilds from scratch; without clearing the lists, getSelectNames would also report
        // labels from an earlier create.
        removeAllViews();
        mLabels.clear();
        mNames.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so the device width is used and padding is not
        // subtracted. Example: a view not yet laid out on a 1080 px screen wraps at 1080.
        if (getWidth() == 0) {
            width = Level1Util.getDeviceWidth(getContext());
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = null;
        int rowWidth = 0;
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            String code = item == null ? "" : item.optString(mCodeKey);
            String name = item == null ? "" : item.optString(mNameKey);
            // Inflated against this view but not attached, so the layout params from the XML are
            // LinearLayout params that can be cast and read below.
            TextView label = (TextView) inflater.inflate(R.layout.view_label_select_item, this, false);
            label.setText(name);
            setLabelSelected(label, mSelectedCodes.contains(code));
            applyClickable(label);
            mLabels.add(label);
            mNames.add(name);

            LayoutParams params = (LayoutParams) label.getLayoutParams();
            // Measured unconstrained to get the label's natural width before it is placed.
            label.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int labelWidth = label.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            // A new row starts for the first label, or when this label would push a non-empty row
            // past the width. Example: width 300 and a row holding 250, next label 80 gives 330 >
            // 300, so a new row. Because of the rowWidth > 0 check, a label wider than the whole
            // width goes alone into the current empty row instead of leaving an empty row behind.
            if (row == null || (rowWidth > 0 && rowWidth + labelWidth > width)) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                rowWidth = 0;
            }
            row.addView(label, params);
            rowWidth += labelWidth;
        }
    }

    /**
     * false (the default): selecting a label clears the others.
     */
    public void setMultipleChoice(boolean multipleChoice) {
        mMultipleChoice = multipleChoice;
    }

    /**
     * false makes the labels display-only: taps change nothing.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        mLabelsClickable = clickable;
        // Applied to labels already built; a later create picks the setting up from
        // mLabelsClickable.
        for (TextView label : mLabels) {
            applyClickable(label);
        }
    }

    /**
     * The selected labels' names, in label order.
     */
    public String[] getSelectNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < mLabels.size(); i++) {
            if (mLabels.get(i).isSelected()) {
                names.add(mNames.get(i));
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Display-only labels get no click listener, so taps pass on to what holds this view.
     */
    private void applyClickable(final TextView label) {
        if (mLabelsClickable) {
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLabelClick(label);
                }
            });
        } else {
            // Setting a listener makes a view clickable and clearing it does not undo that, so
            // clickability is also switched off here.
            label.setOnClickListener(null);
            label.setClickable(false);
        }
    }

    private void onLabelClick(TextView label) {
        // Single choice clears every label, this one included, before selecting. Tapping a
        // selected label only deselects it, so in single choice nothing may end up selected.
        boolean select = !label.isSelected();
        if (select && !mMultipleChoice) {
            for (TextView other : mLabels) {
                setLabelSelected(other, false);
            }
        }
        setLabelSelected(label, select);
    }

    /**
     * The flag and the colours change together, so getSelectNames, which reads isSelected, matches
     * what is shown.
     */
    private void setLabelSelected(TextView label, boolean selected) {
        label.setSelected(selected);
        label.setBackgroundColor(getResources().getColor(
                selected ? R.color.blue : R.color.layout_bgcolor_light));
        label.setTextColor(getResources().getColor(
                selected ? R.color.font_white_color : R.color.font_txt_color));
    }
}
