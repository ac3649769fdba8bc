/*
 * All handling happens in dispatchTouchEvent. ACTION_DOWN records the tile under the finger and
 * schedules mLongPress after the long-press timeout, and leaving that tile first cancels it. When
 * mLongPress fires it cancels the GridView's own touch handling, snapshots the tile into a bitmap
 * that dispatchDraw paints under the finger, and tells the adapter to hide the tile. While
 * dragging, each move onto another tile calls reorderItems and moves the hidden slot. Releasing
 * inside the band set by setBtnY posts message 11 with the position. The adapter must be a
 * DragGridBaseAdapter.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.quabemex.huiwan.ui.GameDownActivity;

/**
 * GridView whose tiles are lifted by a long press, reordered by dragging and dropped on the
 * uninstall button (message 11 to GameDownActivity).
 */
public class DragGridView extends GridView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Adapter position being dragged; it follows the tile as reorderItems moves it.
     */
    private int mDragPosition = INVALID_POSITION;
    private boolean mDragging;
    /**
     * mX and mY are the last touch point in this view's coordinates; the offsets keep the grabbed
     * point of the tile under the finger.
     */
    private int mX, mY, mOffsetX, mOffsetY;
    /**
     * Vertical band of the uninstall button in the parent's coordinates, compared against getTop()
     * plus the touch y.
     */
    private int mBtnBottom, mBtnTop;
    private Bitmap mDragBitmap;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mDragging = true;
            long now = SystemClock.uptimeMillis();
            // The synthetic cancel ends the GridView's press state, so neither an item click nor a
            // scroll fires for this gesture.
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mX, mY, 0);
            DragGridView.super.dispatchTouchEvent(cancel);
            cancel.recycle();
            View tile = getChildAt(mDragPosition - getFirstVisiblePosition());
            // A snapshot is taken only for a visible, measured tile; otherwise the drag continues
            // with no floating image.
            if (tile != null && tile.getWidth() > 0 && tile.getHeight() > 0) {
                mDragBitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
                tile.draw(new Canvas(mDragBitmap));
                mOffsetX = mX - tile.getLeft();
                mOffsetY = mY - tile.getTop();
            }
            ((DragGridBaseAdapter) getAdapter()).setHideItem(mDragPosition);
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBtnY(int bottom, int top) {
        mBtnBottom = bottom;
        mBtnTop = top;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mX = (int) ev.getX();
        mY = (int) ev.getY();
        DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDragPosition = pointToPosition(mX, mY);
            if (mDragPosition != INVALID_POSITION) {
                mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging) {
                // Leaving the pressed tile before the timeout cancels the pending long press;
                // small moves within the same tile keep it.
                if (pointToPosition(mX, mY) != mDragPosition) {
                    mHandler.removeCallbacks(mLongPress);
                }
                break;
            }
            int to = pointToPosition(mX, mY);
            // Dragging from tile 2 onto tile 5 calls reorderItems(2, 5), hides 5 and makes 5 the
            // source for the next move.
            if (to != INVALID_POSITION && to != mDragPosition) {
                adapter.reorderItems(mDragPosition, to);
                adapter.setHideItem(to);
                mDragPosition = to;
            }
            invalidate();
            // Consuming the move keeps the GridView from scrolling during a drag.
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mHandler.removeCallbacks(mLongPress);
            if (!mDragging) {
                break;
            }
            // Adds this view's top to convert into parent coordinates: with top 200 and touch y
            // 850, 1050 is compared with the button band.
            float y = getTop() + ev.getY();
            // Only ACTION_UP can drop on the button; ACTION_CANCEL just restores the grid.
            if (ev.getAction() == MotionEvent.ACTION_UP && y >= mBtnTop && y <= mBtnBottom) {
                GameDownActivity.getUiHandler().obtainMessage(11, Integer.valueOf(mDragPosition)).sendToTarget();
            }
            // -1 unhides every tile.
            adapter.setHideItem(-1);
            mDragging = false;
            mDragBitmap = null;
            invalidate();
            return true;
        }
        // Events outside a drag reach the GridView unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the lifted tile floats above the grid.
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, null);
        }
    }
}
