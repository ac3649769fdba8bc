package com.quabemex.huiwan.view;

/**
 * Creator interface definition.
 *
 */
public interface SwipeMenuCreator {

    // call this to create menu.
    void create(SwipeMenu menu);

}
