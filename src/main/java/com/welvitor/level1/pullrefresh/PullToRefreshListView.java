/*
 * Supplies a plain ListView as the refreshable view and answers the base's edge checks from its
 * adapter and its visible children. Pulls therefore start only at the list's top or end.
 */
package com.welvitor.level1.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    /**
     * At the top: an empty list, or the first item's top at 0 or lower.
     */
    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // With no adapter or no items there is nothing to scroll, so both directions count as
        // ready.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // No child yet, as before layout, counts as being at the top.
        return first == null || first.getTop() >= 0;
    }

    /**
     * At the end: an empty list, or the last item fully shown.
     */
    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastIndex = listView.getCount() - 1;
        int lastVisible = listView.getLastVisiblePosition();
        if (lastVisible < lastIndex) {
            return false;
        }
        // Child indexes count from the first visible position. Example: items 0-19 with 15-19
        // visible, the last item is child 4.
        View last = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
        // The last item must end within the list's height, so it is not cut off.
        return last != null && last.getBottom() <= listView.getHeight();
    }
}
