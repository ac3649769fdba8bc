package com.quabemex.huiwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for rows that carry a swipe menu.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Only the ListView constructor is passed through; no swipe handling is added here.
     */
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
