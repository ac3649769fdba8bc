package com.quabemex.huiwan.view;

/**
 * The menu a SwipeMenuCreator fills.
 */
public class SwipeMenu {
}
