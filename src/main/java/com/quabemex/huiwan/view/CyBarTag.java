/*
 * A horizontal strip holding one image that slides sideways by animating the strip's own scroll
 * offset with a Scroller. toScroll starts or retargets the animation and calls invalidate; the
 * framework then calls computeScroll while drawing, which copies the Scroller's position into
 * scrollTo and asks for another frame until the Scroller reports it is done. setSize must run
 * before the image has a size or a drawable.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quabemex.huiwan.R;

public class CyBarTag extends LinearLayout {
    private Scroller mScroller;
    ImageView img;

    public CyBarTag(Context context) {
        super(context);
        init(context);
    }

    public CyBarTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        img = new ImageView(context);
        this.addView(img);
    }

    public void setSize(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // A negative left margin equal to the width shifts the image left by its own width, so at
        // scroll 0 its right edge sits at the strip's left edge.
        params.setMargins(-width, 0, 0, 0);
        img.setLayoutParams(params);
        img.setBackgroundResource(R.drawable.progressbar_tag);
    }

    public void toScroll(int x, int y) {
        // A call made while a scroll is running moves that scroll's end to the new spot.
        if (!mScroller.computeScrollOffset()) {
            mScroller.setFinalX(-x);
            Log.i("frag", "dis:" + x);
            // The time is 7 ms per pixel, kept only between 1000 and 2000 ms: x=200 gives 1400,
            // but x=100 gives 700 and x=300 gives 2100, and both become 2000.
            int duration = Math.abs(x) * 7;
            if (duration < 1000 || duration > 2000) duration = 2000;
            // Negative scroll moves content right by x; each scroll starts where the last one ended.
            mScroller.startScroll(mScroller.getCurrX(), 0, -x - mScroller.getCurrX(), 0, duration);
            invalidate();
        } else {
            mScroller.setFinalX(-x);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has finished, which ends the frame
        // loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());//这里调用View的scrollTo()完成实际的滚动
            postInvalidate();
        }
    }
}
