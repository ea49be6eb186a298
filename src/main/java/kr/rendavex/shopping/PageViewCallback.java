/*
 * Callback taking a position and its page view, both of any type.
 */
package kr.rendavex.shopping;

interface PageViewCallback<T1, T2> {
    void accept(T1 position, T2 pageView);
}
