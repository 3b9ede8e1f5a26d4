package io.getrelevant.app.swipelistview;

/**
 * Gets events from listView
 */
public interface SwipeListViewListener {
    /**
     * Called when open animation finishes
     * @param position Position of opened item
     * @param toRight If should be opened to the right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     * @param position Position of closed item
     * @param fromRight If open from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when the menu is open and changing menu items.
      * @param position The position we're changing menu items
     * @param x The X scroll difference since menu is opened
     */
    void onMove(int position, float x);

    /**
     * Called when opening an item starts
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when closing an item starts
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when user clicks on front view
     */
    void onClickFrontView(int position);

    /**
     * Called when user clicks on back view
     */
    void onClickBackView(int position);

    /**
     * Called when the list changed
     */
    void onListChanged();

    /**
     * Called when a view is dismissed
     *
     * @param reverseSortedPositions All dismissed positions, in reversed order
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the user choice some item
     *
     * @param position     The choice position
     * @param selected Item choice or not
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when the choice mode ends
     */
    void onChoiceEnded();

    /**
     * Called when the choice mode starts
     */
	void onChoiceStarted();

    /**
     * Called for know if the user has dismissMode enabled
     *
     * @param position Position
     *
     * @return a SWIPE_MODE_* constant
     */
    int onChangeSwipeMode(int position);

    /**
     * Called for the first list item
     */
    void onFirstListItem();

    /**
     * Called for the last list item
     */
    void onLastListItem();
}
