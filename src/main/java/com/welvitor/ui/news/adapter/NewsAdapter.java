/*
 * Binds a list of NewsEntity items to rows inflated from adapter_news, reading the caller's list
 * in place.
 */
package com.welvitor.ui.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.news.entity.NewsEntity;

import java.util.List;

/**
 * One row per item: its title, source and release date.
 */
public class NewsAdapter extends BaseAdapter {
    private Context context;
    private List<NewsEntity> datas;

    public NewsAdapter(Context context, List<NewsEntity> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // Counts the live list, so additions show after notifyDataSetChanged.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; otherwise the old row is refilled.
            convertView = View.inflate(context, R.layout.adapter_news, null);
        }
        // All three texts are set on every call, so a reused row never keeps another item's
        // values; a null field shows as empty text.
        NewsEntity entity = datas.get(position);
        ((TextView) convertView.findViewById(R.id.title_text)).setText(entity.getTitle());
        ((TextView) convertView.findViewById(R.id.source_text)).setText(entity.getSource());
        ((TextView) convertView.findViewById(R.id.date_text)).setText(entity.getReleaseDate());
        return convertView;
    }
}
