package kr.rendavex.shopping.event;

/**
 * Carries a single URL string.
 */
public class UrlHolder {
    public String url;

    public UrlHolder(String url) {
        this.url = url;
    }
}
