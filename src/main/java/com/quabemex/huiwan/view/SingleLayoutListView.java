/*
 * ListView with a blank header row and a load-more footer that watches its own scrolling. When the
 * last row comes into view with auto-load on, no load running and a listener set, it marks itself
 * loading, shows the footer spinner and calls onLoadMore once. The owner must call
 * onLoadMoreComplete when the page arrives before another request can start.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabemex.huiwan.R;

/**
 * ListView with one empty header row and a footer that asks for the next page when the end is reached.
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mLoadMoreListener;
    private boolean mAutoLoadMore, mLoading, mAtEnd;
    private int mScrollState = SCROLL_STATE_IDLE;
    private ProgressBar mProgress;
    private TextView mLoadText;

    public SingleLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(new View(context), null, false);
        View footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_load_more, this, false);
        mProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
        mLoadText = (TextView) footer.findViewById(R.id.load_more);
        addFooterView(footer, null, false);
        // Needs mProgress and mLoadText to be assigned first; starts the footer in its idle text
        // with the spinner gone.
        showLoading(false);
        // The view is its own scroll listener, so a later setOnScrollListener call would replace
        // it and end automatic loading.
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void onLoadMoreComplete() {
        mLoading = false;
        showLoading(false);
    }

    private void showLoading(boolean loading) {
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mLoadText.setText(loading ? R.string.p2refresh_doing_end_refresh : R.string.p2refresh_end_load_more);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: one header, one footer and ten rows give 12 items; first visible 5 plus 7
        // visible reaches 12, so atEnd holds. A list with no real rows never counts as at the end.
        boolean atEnd = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        // Layout passes also report here, so while idle only the arrival at the end counts.
        if (atEnd && (!mAtEnd || mScrollState != SCROLL_STATE_IDLE) && mAutoLoadMore && !mLoading
                && mLoadMoreListener != null) {
            mLoading = true;
            showLoading(true);
            mLoadMoreListener.onLoadMore();
        }
        // Recorded on every call, so an idle layout pass that still sees the end after a load does
        // not ask again.
        mAtEnd = atEnd;
    }
}
