package kr.rendavex.shopping.event;

import java.util.ArrayList;

import kr.rendavex.shopping.PointPair;

/**
 * Wraps a list of point pairs; the list is not copied.
 */
public class ItemList {
    public ArrayList<PointPair> items;

    public ItemList(ArrayList<PointPair> items) {
        this.items = items;
    }
}
