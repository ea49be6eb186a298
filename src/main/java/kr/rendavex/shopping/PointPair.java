/*
 * Mutable holder for a start and an end point, both null until assigned.
 */
package kr.rendavex.shopping;

import android.graphics.Point;

public class PointPair {

    public Point start;
    public Point end;
}
