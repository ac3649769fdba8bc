/*
 * LinearLayout container that declares OnPullDownListener, whose onRefresh and onMore callbacks
 * carry refresh and load-more requests; it adds only the XML-inflation constructor.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container whose listener receives refresh and more requests.
 */
public class PullDownView extends LinearLayout {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
