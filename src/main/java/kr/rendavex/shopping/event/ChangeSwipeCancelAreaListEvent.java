/*
 * Carries a list of point pairs; the list is stored as given, not copied.
 */
package kr.rendavex.shopping.event;

import java.util.ArrayList;

import kr.rendavex.shopping.PointPair;

public class ChangeSwipeCancelAreaListEvent {
    public ArrayList<PointPair> items;

    public ChangeSwipeCancelAreaListEvent(ArrayList<PointPair> items) {
        this.items = items;
    }
}
