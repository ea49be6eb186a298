/*
 * Holds a rectangle given as two corners: (x1, y1) is top-left and (x2, y2) is bottom-right, each
 * in its own Point.
 */
package kr.rendavex.shopping.event;

import android.graphics.Point;

public class ChangeSwipeCancelAreaEvent {
	public Point topLeft = new Point();
	public Point bottomRight = new Point();

	public ChangeSwipeCancelAreaEvent(int x1, int y1, int x2, int y2) {
		this.topLeft.x = x1;
		this.topLeft.y = y1;
		this.bottomRight.x = x2;
		this.bottomRight.y = y2;
	}
}
