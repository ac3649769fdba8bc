/*
 * start copies the URL list, creates one dot ImageView per URL in the given layout, sets an
 * adapter that loads each URL through BitmapUtils, and posts mNext. mNext advances the selection
 * by one with wrap-around, updates the dots and reposts itself every switchTime milliseconds.
 * Manual scrolls update the dots through onItemSelected, and clicks are forwarded with their
 * position. Only start removes the pending runnable, and it always posts it again.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner gallery: shows the images, cycles through them and marks the current one in a row of dots.
 */
public class MyAdGallery extends Gallery implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<String> mUrls = new ArrayList<String>();
    private BitmapUtils mBitmapUtils;
    private LinearLayout mOvalLayout;
    /**
     * mFocusedId and mNormalId are drawable resource ids for the current and other dots;
     * mSwitchTime is the delay in milliseconds.
     */
    private int mFocusedId, mNormalId, mSwitchTime;
    private MyOnItemClickListener mMyOnItemClickListener;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // With an empty list the selection is left alone, but the runnable still reposts
            // itself.
            if (mUrls.size() > 0) {
                // With 3 images at position 2, (2 + 1) % 3 = 0 wraps back to the first image.
                int next = (getSelectedItemPosition() + 1) % mUrls.size();
                setSelection(next);
                // The dot is updated directly here rather than waiting for onItemSelected.
                showDot(next);
            }
            mHandler.postDelayed(this, mSwitchTime);
        }
    };

    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
        setOnItemClickListener(this);
    }

    public void start(Context context, List<String> imgUrls, int switchTime, LinearLayout ovalLayout,
            int focusedId, int normalId) {
        // Removing first means a second start call does not leave two runnables advancing the
        // gallery.
        mHandler.removeCallbacks(mNext);
        // A copy, so later changes to the caller's list do not alter the count the adapter
        // reports.
        mUrls = new ArrayList<String>(imgUrls);
        mBitmapUtils = new BitmapUtils(context);
        mSwitchTime = switchTime;
        mOvalLayout = ovalLayout;
        mFocusedId = focusedId;
        mNormalId = normalId;
        ovalLayout.removeAllViews();
        // 4 dp converted to pixels: at density 2.0 each dot gets 8 px on both sides.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mUrls.size(); i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            ovalLayout.addView(dot, lp);
        }
        setAdapter(new ImageAdapter());
        showDot(0);
        // The first automatic switch happens one full interval after start.
        mHandler.postDelayed(mNext, switchTime);
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        mMyOnItemClickListener = listener;
    }

    /**
     * Needs start to have run, since mOvalLayout is null before; an index past the last dot leaves
     * every dot normal.
     */
    private void showDot(int index) {
        for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
            ((ImageView) mOvalLayout.getChildAt(i)).setImageResource(i == index ? mFocusedId : mNormalId);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        showDot(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMyOnItemClickListener != null) {
            mMyOnItemClickListener.onItemClick(position);
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return mUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused; any other view is replaced with a new one.
            ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // BitmapUtils loads and caches the image in the background and sets it on the view
            // when ready.
            mBitmapUtils.display(iv, mUrls.get(position));
            return iv;
        }
    }
}
