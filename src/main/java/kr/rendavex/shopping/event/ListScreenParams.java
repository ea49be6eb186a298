/*
 * Extends ScreenParams with a single public animate flag, which starts as true.
 */
package kr.rendavex.shopping.event;

public class ListScreenParams extends ScreenParams {
    public boolean animate = true;
}
