/*
 * Maps user kinds to integer codes and back.
 */
package com.veldetix.sdk.etc;

public enum AFUserType {

    NONE(0x00),
    USER(0x01),
    GUEST(0x02),
    ;

    private final int type;

    AFUserType(final int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Unknown codes map to USER rather than NONE; for example, 0x07 returns USER. Only 0x00 yields
     * NONE.
     */
    public static AFUserType getAFUserType(final int type) {
	    switch(type){
            case 0x00:
                return NONE;

            case 0x01:
                return USER;

            case 0x02:
                return GUEST;

            default:
                return USER;
        }
    }
}
