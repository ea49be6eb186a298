package kr.rendavex.shopping.event;

/**
 * Three loose strings grouped together, all null until assigned.
 */
public class TripleString {
    public String first;
    public String second;
    public String third;
}
