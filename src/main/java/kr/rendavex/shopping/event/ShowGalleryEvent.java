package kr.rendavex.shopping.event;

/**
 * Marker event asking for an image to be picked from the gallery.
 */
public class ShowGalleryEvent {
}
