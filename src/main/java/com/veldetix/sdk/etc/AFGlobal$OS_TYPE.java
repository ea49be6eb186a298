package com.veldetix.sdk.etc;

/**
 * Operating system kinds; INVALID is listed first.
 */
public enum AFGlobal$OS_TYPE { INVALID, IOS, ANDROID };
