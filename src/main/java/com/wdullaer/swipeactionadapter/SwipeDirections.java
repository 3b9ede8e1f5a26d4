package com.wdullaer.swipeactionadapter;

import java.util.Arrays;
import java.util.List;

/**
 * Class holding the directions in which the items can be swiped
 * DIRECTION_NEUTRAL means that the item is not swiped
 * DIRECTION_NORMAL_* means the item is swiped normally towards * (left or right)
 * DIRECTION_FAR_* means the item is swiped far towards * (left or right)
 */
public class SwipeDirections {
    public static final int DIRECTION_FAR_LEFT = -2;
    public static final int DIRECTION_FAR_RIGHT = 2;
    public static final int DIRECTION_NEUTRAL = 0;
    public static final int DIRECTION_NORMAL_LEFT = -1;
    public static final int DIRECTION_NORMAL_RIGHT = 1;

    static List<Integer> getAllDirections() {
        return Arrays.asList(
                DIRECTION_FAR_LEFT, DIRECTION_FAR_RIGHT,
                DIRECTION_NEUTRAL, DIRECTION_NORMAL_LEFT, DIRECTION_NORMAL_RIGHT
        );
    }
}
