package kr.rendavex.shopping.views;

/**
 * Told by FullscreenChromeClient when a page's video enters or leaves fullscreen.
 */
public interface FullscreenListener {
    /**
     * true when a video takes over the screen, false after it leaves.
     */
    void onFullscreenToggled(boolean fullscreen);
}
