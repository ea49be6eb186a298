package kr.rendavex.shopping.event;

/**
 * Base item whose refresh does nothing unless a subclass overrides it.
 */
public class BaseItem {

    public void refresh() {}

}
