package kr.rendavex.shopping.event;

/**
 * A single mutable text field, null until assigned.
 */
public class SingleText {
    public String text;
}
