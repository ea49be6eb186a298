package com.veldetix.sdk.iap;

public enum AFPurchase$DiscountType
    {
        DISCOUNTED_TYPE_NONE(0),
        DISCOUNTED_TYPE_PRICE(1),
        DISCOUNT_TYPE_RATE(2);

        private int type;
        AFPurchase$DiscountType(int type)
        {
            this.type = type;
        }
        public int getType() {return type;}

        /**
         * Unknown codes return null, not DISCOUNTED_TYPE_NONE, so callers must check for null.
         */
        public static AFPurchase$DiscountType fromInteger(int value) {
            switch(value)
            {
                case 0:
                    return AFPurchase$DiscountType.DISCOUNTED_TYPE_NONE;
                case 1:
                    return AFPurchase$DiscountType.DISCOUNTED_TYPE_PRICE;
                case 2:
                    return AFPurchase$DiscountType.DISCOUNT_TYPE_RATE;
                default:
                    return null;
            }
        }
    }
