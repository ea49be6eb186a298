/*
 * Subclass of ScreenParams that adds no members and differs only by type.
 */
package kr.rendavex.shopping.event;

public class SearchScreenParams extends ScreenParams{
}
