package kr.rendavex.shopping.event;

/**
 * Carries a single title string.
 */
public class TitleHolder {
    public String title;

    public TitleHolder(String title) {
        this.title = title;
    }
}
