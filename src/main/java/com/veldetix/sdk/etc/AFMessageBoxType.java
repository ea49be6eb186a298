/*
 * Maps message box kinds to integer codes and back.
 */
package com.veldetix.sdk.etc;

public enum AFMessageBoxType
{
    DEFAULT(0x01),
    COMMERCE(0x02),
    ;

    private final int type;

    AFMessageBoxType(final int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Any unknown code falls back to DEFAULT; for example, 0x05 returns DEFAULT.
     */
    public static AFMessageBoxType getAFMessageBoxType(final int type) {
	    switch(type){
            case 0x01:
                return DEFAULT;

            case 0x02:
                return COMMERCE;

            default:
                return DEFAULT;
        }
    }
}
