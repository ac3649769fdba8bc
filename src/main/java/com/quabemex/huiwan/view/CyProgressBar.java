/*
 * Stacks a horizontal ProgressBar and a CyBarTag in one FrameLayout, so the tag slides along with
 * the fill. setProgress maps a value from 0 to 100 onto the width captured in onMeasure and passes
 * that pixel offset to the tag. Each measure pass also resizes the tag to the tag width and the
 * current height.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quabemex.huiwan.R;

public class CyProgressBar extends FrameLayout {
    ProgressBar bar;
    CyBarTag barTag;
    int width, height;
    private Context mContext;
    /**
     * Tag width in pixels, 50 unless setTagWidthByDP changes it.
     */
    private int defaultTagWidth = 50;

    public CyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CyProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal );
        bar.setProgressDrawable(getResources().getDrawable(
                R.drawable.progressbar_progress));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        barTag = new CyBarTag(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(barTag, lp);
    }

    /**
     * 设置进度
     *
     * @param progress 进度值，0~100之间
     */
    public void setProgress(int progress) {
        bar.setProgress(progress);
        // Dividing by 100.0 keeps the fraction; with width 600 and progress 25 this gives 150 px.
        // The width is 0 until a layout has run, so the offset is 0 then.
        int x = (int) (width * (progress / 100.0));
        barTag.toScroll(x, 0);
    }

    public void setTagWidthByDP(int width) {
        // The new width is applied to the tag only at the next onMeasure.
        this.defaultTagWidth = dip2px(mContext, width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight give the size from the last layout, not from the specs being
        // measured now.
        width = this.getWidth();
        height = this.getHeight();
        barTag.setSize(defaultTagWidth, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 33 dp at density 1.5 is 49.5,
        // which becomes 50.
        return (int) (dpValue * scale + 0.5f);
    }
}
