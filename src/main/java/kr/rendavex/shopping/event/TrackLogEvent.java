package kr.rendavex.shopping.event;

/**
 * A page's track log: its type and two values, all null until assigned.
 */
public class TrackLogEvent {
    /**
     * There is no constructor, so each field is filled directly by the sender.
     */
    public String type;
    public String value1;
    public String value2;
}
