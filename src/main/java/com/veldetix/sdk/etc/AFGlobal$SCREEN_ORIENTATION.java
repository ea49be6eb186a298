package com.veldetix.sdk.etc;

/**
 * Screen orientations; INVALID is listed first.
 */
public enum AFGlobal$SCREEN_ORIENTATION { INVALID, PORTRAIT, LANDSCAPE }
