package com.veldetix.sdk.etc;

/**
 * Network connectivity states; NONE means not connected.
 */
public enum AFGlobal$NETWORK_STATUS { NONE, WI_FI, MOBILE };
