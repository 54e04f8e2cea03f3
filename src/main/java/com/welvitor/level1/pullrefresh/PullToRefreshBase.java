/*
 * Implements pull-to-refresh around a view the subclass supplies. init inflates the header and
 * footer and stacks them around the refreshable view. refreshLoadingViewsSize then hides them
 * behind negative top and bottom padding. onInterceptTouchEvent claims a drag once it passes the
 * touch slop in a pullable direction; onTouchEvent keeps scrolling through pull and calls release
 * on lift. Scroll position is the shared state: negative scrollY reveals the header and positive
 * scrollY the footer. mPullDownState and mPullUpState track each side through reset, pulling,
 * armed and refreshing, and a running refresh or load blocks new pulls until its complete method
 * resets it.
 */
package com.welvitor.level1.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.level1.R;

/**
 * A header, the refreshable view and a footer, stacked. The layout's padding hides the header
 * and footer; dragging scrolls this view to show them. Releasing with the header (footer) fully
 * shown starts a pull-down refresh (pull-up load), which runs until its complete method is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called on the touch path once per release that starts a refresh or load, after the header or
     * footer has been set to refreshing.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Per-side states; STATE_REFRESHING is what isPullRefreshing and isPullLoading test, and it
     * blocks canStartPull.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private View mHeaderLayout;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private View mHeaderProgress;
    private TextView mHeaderTime;
    private View mHeaderTimeLabel;
    private View mFooterLayout;
    private View mFooterContent;
    private TextView mFooterHint;
    private View mFooterProgress;

    /**
     * Heights of the header and footer content views, not of the whole layouts. Each is the scroll
     * distance past which a release starts, and the scroll kept while running.
     */
    private int mHeaderHeight;
    private int mFooterHeight;
    private int mTouchSlop;
    /**
     * Y of the last event used; deltas are measured from it, so each move scrolls only by its own
     * step.
     */
    private float mLastMotionY = -1;
    /**
     * Set once a drag is claimed; it routes later moves to pull and makes release run on lift.
     */
    private boolean mIsHandledTouchEvent = false;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private int mPullDownState = STATE_RESET;
    private int mPullUpState = STATE_RESET;
    private OnRefreshListener<T> mRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Makes the view that is pulled.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its top.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * True when the refreshable view shows its end.
     */
    protected abstract boolean isReadyForPullUp();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Inflated without a parent; the layout params are given when the views are added below.
        mHeaderLayout = inflate(context, R.layout.view_pull_to_refresh_header, null);
        mHeaderContent = mHeaderLayout.findViewById(R.id.pull_to_refresh_header_content);
        mHeaderHint = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
        mHeaderProgress = mHeaderLayout.findViewById(R.id.pull_to_refresh_header_progressbar);
        mHeaderTime = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_time);
        mHeaderTimeLabel = mHeaderLayout.findViewById(R.id.pull_to_refresh_last_update_time_text);

        mFooterLayout = inflate(context, R.layout.view_pull_to_load_footer, null);
        mFooterContent = mFooterLayout.findViewById(R.id.pull_to_load_footer_content);
        mFooterHint = (TextView) mFooterLayout.findViewById(R.id.pull_to_load_footer_hint_textview);
        mFooterProgress = mFooterLayout.findViewById(R.id.pull_to_load_footer_progressbar);

        // Created after the header and footer exist and before adding. Height 0 with weight 1
        // makes it fill what the header and footer leave.
        mRefreshableView = createRefreshableView(context, attrs);

        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Sets the hint texts, hides the progress views and hides the empty time label before any
        // pull.
        setHeaderState(STATE_RESET);
        setFooterState(STATE_RESET);
        setLastUpdatedLabel(null);
        // Called only from init, so the heights come from this first unconstrained measurement.
        refreshLoadingViewsSize();
    }

    /**
     * Measures the header and footer and hides them with negative padding.
     */
    private void refreshLoadingViewsSize() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderLayout.measure(unspecified, unspecified);
        mFooterLayout.measure(unspecified, unspecified);
        // The thresholds use the content heights while the padding uses the whole layouts.
        mHeaderHeight = mHeaderContent.getMeasuredHeight();
        mFooterHeight = mFooterContent.getMeasuredHeight();
        int headerHeight = mHeaderLayout.getMeasuredHeight();
        int footerHeight = mFooterLayout.getMeasuredHeight();
        // Negative padding places the header above and the footer below the visible area;
        // scrolling brings them into view. Example: a 120 px header layout gives top padding -120,
        // and scrollY -120 shows all of it.
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    /**
     * The text shown as the header's last update time; hidden when empty.
     */
    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderTime.setText(label);
        // Both null and "" hide the time and its caption.
        int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
        mHeaderTime.setVisibility(visibility);
        mHeaderTimeLabel.setVisibility(visibility);
    }

    public boolean isPullRefreshing() {
        return mPullDownState == STATE_REFRESHING;
    }

    public boolean isPullLoading() {
        return mPullUpState == STATE_REFRESHING;
    }

    /**
     * Ends a running pull-down refresh and hides the header.
     */
    public void onPullDownRefreshComplete() {
        // Ignored unless a refresh is running, so a call at any other time leaves the scroll where
        // it is.
        if (isPullRefreshing()) {
            setHeaderState(STATE_RESET);
            // Scrolling back to 0 hides the header again, since the padding keeps it off-screen.
            scrollTo(0, 0);
        }
    }

    /**
     * Ends a running pull-up load and hides the footer.
     */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            setFooterState(STATE_RESET);
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While pulling is disabled or a refresh or load runs, every event goes to the child
        // untouched.
        if (!canStartPull()) {
            return false;
        }
        int action = ev.getActionMasked();
        // Lifting ends the gesture; one that never passed the slop is not claimed, so a tap
        // reaches the child.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return mIsHandledTouchEvent;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
            return true;
        }
        // Each new gesture starts unclaimed from its down point.
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionY = ev.getY();
            mIsHandledTouchEvent = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float deltaY = ev.getY() - mLastMotionY;
            // Both the slop and a pullable direction are needed, so small jitter or a drag into
            // content that can still scroll stays with the child. Example: slop 16 with the list
            // at its top, a finger moving down 20 px is claimed and scrollY becomes -20, showing
            // 20 px of header.
            if (Math.abs(deltaY) > mTouchSlop && (canPullDown(deltaY) || canPullUp(deltaY))) {
                // From here on the events come to onTouchEvent; this move already pulls.
                mIsHandledTouchEvent = true;
                mLastMotionY = ev.getY();
                pull(deltaY);
            }
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mIsHandledTouchEvent = false;
                // Returning true keeps the rest of this gesture coming here, but only when a pull
                // could start.
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event and the reference then moves on, so a
                // finger that reverses direction scrolls back.
                float deltaY = ev.getY() - mLastMotionY;
                mLastMotionY = ev.getY();
                if (canStartPull() && (canPullDown(deltaY) || canPullUp(deltaY))) {
                    mIsHandledTouchEvent = true;
                    pull(deltaY);
                }
                // Always true, so the gesture stays here even on moves where no pull applies.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsHandledTouchEvent) {
                    mIsHandledTouchEvent = false;
                    release();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * A pull may start when one is enabled and no refresh or load is running.
     */
    private boolean canStartPull() {
        return (mPullRefreshEnabled || mPullLoadEnabled) && !isPullRefreshing() && !isPullLoading();
    }

    private boolean canPullDown(float deltaY) {
        // Once the header is partly shown, moves in either direction keep pulling, so dragging
        // back up shrinks it. Starting a pull needs a downward move from scroll 0 with the child
        // at its top.
        return mPullRefreshEnabled && (getScrollY() < 0 || (deltaY > 0 && getScrollY() == 0 && isReadyForPullDown()));
    }

    private boolean canPullUp(float deltaY) {
        // Mirror of canPullDown for the footer: continues while scrollY > 0, and starts only on an
        // upward move at scroll 0 with the child at its end.
        return mPullLoadEnabled && (getScrollY() > 0 || (deltaY < 0 && getScrollY() == 0 && isReadyForPullUp()));
    }

    private void pull(float deltaY) {
        if (canPullDown(deltaY)) {
            // Scroll follows the finger one to one and is clamped at 0, so reversing past the
            // start cannot reveal the footer. Example: scrollY -30 and a move of +10 give -40;
            // with a header height of 100 the state stays pull-to-refresh until past -100.
            int scrollY = Math.min(0, getScrollY() - (int) deltaY);
            scrollTo(0, scrollY);
            setHeaderState(-scrollY > mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
        } else if (canPullUp(deltaY)) {
            int scrollY = Math.max(0, getScrollY() - (int) deltaY);
            scrollTo(0, scrollY);
            // Scrolling past the footer content height arms the load.
            setFooterState(scrollY > mFooterHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
        }
    }

    private void release() {
        // Only an armed side starts. Any other lift, including one short of the threshold, resets
        // both sides and scrolls back to 0.
        if (getScrollY() < 0 && mPullDownState == STATE_RELEASE_TO_REFRESH) {
            startRefreshing();
        } else if (getScrollY() > 0 && mPullUpState == STATE_RELEASE_TO_REFRESH) {
            startLoading();
        } else {
            setHeaderState(STATE_RESET);
            setFooterState(STATE_RESET);
            scrollTo(0, 0);
        }
    }

    private void startRefreshing() {
        setHeaderState(STATE_REFRESHING);
        // Leaves exactly the header content showing. The listener is called after the state is
        // set, so isPullRefreshing is already true inside it.
        scrollTo(0, -mHeaderHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        setFooterState(STATE_REFRESHING);
        // Leaves exactly the footer content showing, with isPullLoading already true when the
        // listener runs.
        scrollTo(0, mFooterHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    private void setHeaderState(int state) {
        mPullDownState = state;
        if (state == STATE_REFRESHING) {
            mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
            mHeaderProgress.setVisibility(View.VISIBLE);
        } else {
            mHeaderHint.setText(state == STATE_RELEASE_TO_REFRESH
                    ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal);
            // The header progress goes INVISIBLE and keeps its space, while the footer's goes
            // GONE; the heights measured in init reflect that.
            mHeaderProgress.setVisibility(View.INVISIBLE);
        }
    }

    private void setFooterState(int state) {
        mPullUpState = state;
        if (state == STATE_REFRESHING) {
            mFooterHint.setText(R.string.pull_to_refresh_header_hint_loading);
            mFooterProgress.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setText(state == STATE_RELEASE_TO_REFRESH
                    ? R.string.pull_to_refresh_footer_hint_ready : R.string.pull_to_refresh_header_hint_normal2);
            mFooterProgress.setVisibility(View.GONE);
        }
    }
}
