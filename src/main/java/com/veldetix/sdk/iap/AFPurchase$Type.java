package com.veldetix.sdk.iap;

/**
 * Deprecated constants share codes with their replacements: 1 for hard items and 2 for soft items.
 */
public enum AFPurchase$Type
    {
        /**
         * Purchase a hard item.
         * @deprecated replaced by {@link AFPurchase$Type#HARD_ITEM}
         */
        @Deprecated ACTUAL_ITEM(1),
        /**
         * Purchase a soft item.
         * @deprecated replaced by {@link AFPurchase$Type#SOFT_ITEM}
         */
        @Deprecated VIRTUAL_ITEM(2),
        /** Purchase a hard item. */
        HARD_ITEM(1),
        /** Purchase a soft item. */
        SOFT_ITEM(2)
        ;

        private int type;

        AFPurchase$Type(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return type;
        }

        /**
         * Decoding returns only the current constants, so ACTUAL_ITEM round-trips as HARD_ITEM.
         * Unknown codes return null.
         */
        public static AFPurchase$Type fromInteger(int value) {
            switch(value)
            {
                case 1:
                    return AFPurchase$Type.HARD_ITEM;
                case 2:
                    return AFPurchase$Type.SOFT_ITEM;
                default:
                    return null;
            }
        }
    }
