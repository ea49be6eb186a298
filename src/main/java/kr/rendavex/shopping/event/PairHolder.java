package kr.rendavex.shopping.event;

/**
 * Two strings sent together as one event.
 */
public class PairHolder {
    public String first;
    public String second;

    public PairHolder(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
