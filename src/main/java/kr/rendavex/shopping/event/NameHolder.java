package kr.rendavex.shopping.event;

/**
 * Carries a single name string.
 */
public class NameHolder {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
