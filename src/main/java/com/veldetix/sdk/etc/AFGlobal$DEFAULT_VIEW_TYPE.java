package com.veldetix.sdk.etc;

/**
 * Kinds of default view; INVALID marks an unknown value.
 */
public enum AFGlobal$DEFAULT_VIEW_TYPE { NATIVE, WEB, DEEP_LINK, NO_MESSAGE, INVALID }
