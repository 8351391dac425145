/*
 * Stand-in for the swipeactionadapter library, which no registry here serves: only the members
 * that Periodicos calls.
 */
package com.wdullaer.swipeactionadapter;

public enum SwipeDirection {
    DIRECTION_NORMAL_LEFT, DIRECTION_FAR_LEFT, DIRECTION_NORMAL_RIGHT, DIRECTION_FAR_RIGHT;

    public boolean isLeft() {
        return this == DIRECTION_NORMAL_LEFT || this == DIRECTION_FAR_LEFT;
    }

    public boolean isRight() {
        return this == DIRECTION_NORMAL_RIGHT || this == DIRECTION_FAR_RIGHT;
    }
}
