package kr.rendavex.shopping.views;

/**
 * Default chrome client of every ViewWeb: the JS dialogs of FullscreenChromeClient, with no video
 * layout, so videos play inline until a screen installs its own FullscreenChromeClient.
 */
public class ChromeClient extends FullscreenChromeClient {
    public ChromeClient(ViewWeb webView) {
        super(null, null, null, webView);
    }
}
