/*
 * Binds a list of complaint records to rows that show a title, a strip of labels parsed from a
 * semicolon-separated string, an optional description and a grid of images. getView keeps each
 * row's child views in a ViewHolder tag, but rebuilds the label widget and the grid adapter on
 * every bind. A tap on a grid image goes to OnBrowseListener with the row position and the image
 * index, so setOnBrowseListener must be called before any tap.
 */
package com.welvitor.ui.complaint.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.ui.complaint.entity.ComplaintEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only the caller's list reference is kept, so getCount follows later changes to it once
     * notifyDataSetChanged is called.
     */
    private List<ComplaintEntity> datas;
    private LayoutInflater mInflater;
    private OnBrowseListener mOnBrowseListener;

    public ComplaintListAdapter(Context context, List<ComplaintEntity> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null here and id 0 below, so row data is read straight from datas
        // in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.adapter_complaint_list, null);
            holder = new ViewHolder();
            holder.mTitleText = (TextView) v.findViewById(R.id.title_text);
            holder.mLabLayout = (LinearLayout) v.findViewById(R.id.lab_layout);
            holder.mDescText = (TextView) v.findViewById(R.id.desc_text);
            holder.mGridView = (GridView) v.findViewById(R.id.grid_view);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final ComplaintEntity entity = datas.get(position);
        holder.mTitleText.setText(entity.getRiverName());

        // 标记
        String content = entity.getContent();
        initLabView(holder.mLabLayout, content);

        // 文字描述
        if (TextUtils.isEmpty(entity.getDescStr())) {
            holder.mDescText.setVisibility(View.GONE);
        } else {
            holder.mDescText.setVisibility(View.VISIBLE);
            holder.mDescText.setText(entity.getDescStr());
        }

        // 图片列表
        ComplaintGridAdapter adapter = new ComplaintGridAdapter(context, entity.getImageArray());
        holder.mGridView.setAdapter(adapter);
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // position is the row captured when the row was bound and index is the tapped
                // image in that row's grid. The listener is called without a null check.
                mOnBrowseListener.onBrowse(position, index);
            }
        });

        return v;
    }

    /**
     * Splits content on ';' and wraps each name as {"code": i, "name": name}. For example "A;B"
     * becomes [{"code":0,"name":"A"},{"code":1,"name":"B"}]. The result feeds a non-clickable
     * LabelSelectUI that replaces the layout's children.
     */
    private void initLabView(LinearLayout mLabLayout, String content) {
        // 标记
        if (TextUtils.isEmpty(content)) {
            mLabLayout.setVisibility(View.GONE);
            return;
        }

        String[] names = content.split(";");
        // String.split drops trailing empty strings, so ";;" gives a zero-length array and hides
        // the strip, while "A;;B" keeps an empty middle name.
        if (names.length == 0) {
            mLabLayout.setVisibility(View.GONE);
            return;
        }

        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < names.length; i++) {
                JSONObject obj = new JSONObject();
                obj.put("code", i);
                obj.put("name", names[i]);
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The key names passed here match the keys written into each object above.
        LabelSelectUI mLabel = new LabelSelectUI(context, "code", "name", new String[0]);
        mLabel.setClickable(false);
        mLabel.create(array);
        mLabLayout.setVisibility(View.VISIBLE);
        // The old children are removed first so a recycled row does not keep the previous item's
        // labels.
        mLabLayout.removeAllViews();
        mLabLayout.addView(mLabel);
    }

    private static final class ViewHolder {
        TextView mTitleText;
        LinearLayout mLabLayout;
        TextView mDescText;
        GridView mGridView;
    }

    public void setOnBrowseListener(OnBrowseListener mOnBrowseListener) {
        this.mOnBrowseListener = mOnBrowseListener;
    }

    public static interface OnBrowseListener {
        public void onBrowse(int position, int index);
    }

}
