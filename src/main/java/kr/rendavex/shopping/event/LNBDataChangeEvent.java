package kr.rendavex.shopping.event;

/**
 * Marker event sent when the side menu's data has been loaded.
 */
public class LNBDataChangeEvent {
}
