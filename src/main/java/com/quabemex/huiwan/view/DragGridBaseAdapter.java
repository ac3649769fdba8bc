package com.quabemex.huiwan.view;

/**
 * Callbacks for moving an item between positions and hiding one position.
 */
public interface DragGridBaseAdapter {
 public void reorderItems(int originalPosition, int newPosition);
 
 public void setHideItem(int hidePosition);
 
}
