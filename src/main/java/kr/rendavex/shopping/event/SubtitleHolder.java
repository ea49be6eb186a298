package kr.rendavex.shopping.event;

/**
 * Carries a single subtitle string.
 */
public class SubtitleHolder {
    public String subtitle;

    public SubtitleHolder(String subtitle) {
        this.subtitle = subtitle;
    }
}
