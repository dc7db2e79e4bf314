package com.android.cheyooh.view.scaleimageview;

/**
 * Told by a zoomable picture where a drag has taken it, so a pager around it knows when to take
 * the swipe over.
 */
public interface DragToBoundaryListener {
    void onGetToLeftBoundary();

    void onGetToRightBoundary();

    void onGetToTopBoundary();

    void onGetToBottomBoundary();

    /** The picture fits and cannot be dragged. */
    void onCanNotDrag();

    void onLeaveBoundary();

    void onScale();
}
