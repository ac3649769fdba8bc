/*
 * Holds the settings of one swipe menu entry: id, title text, title size and color, icon,
 * background and width. The setters store values; the int overloads of setTitle, setIcon and
 * setBackground first resolve a resource id through the Context given at construction. The getters
 * return the stored values, which stay null or 0 until set.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 *
 * MenuObject, a menu item.
 *
 */
public class SwipeMenuItem {
    /**
     * Used only to resolve resource ids in the int overloads.
     */
    private Context mContext;
    private int mID;

    private String mTitle;

    private int mTitleSize;

    private int mTitleColor;


    private Drawable mIcon;

    private Drawable mBackground;

    /**
     * Stored as given; no unit conversion happens here.
     */
    private int mWidth;

    public SwipeMenuItem(Context context) {
        this.mContext = context;
    }

    public int getId() {
        return mID;
    }

    public void setId(int id) {
        this.mID = id;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        this.mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.mTitleColor = titleColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTitle(int resId) {
        // The string is looked up once, at this call, and stored as plain text.
        setTitle(mContext.getString(resId));
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public void setIcon(int resId) {
        this.mIcon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        this.mBackground = background;
    }

    public void setBackground(int resId) {
        this.mBackground = mContext.getResources().getDrawable(resId);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

}
