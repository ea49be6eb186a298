package kr.rendavex.shopping.event;

/**
 * Carries a single integer index.
 */
public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
