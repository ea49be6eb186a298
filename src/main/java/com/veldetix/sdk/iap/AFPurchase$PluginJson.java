package com.veldetix.sdk.iap;

/**
 * Field names are capitalized so they appear exactly this way as the JSON keys produced by Gson.
 */
public class AFPurchase$PluginJson {
        public int PurchaseType;
        public String ItemId;
        public String ItemName;
        public String CurrencyCode;
        public double Price;
        public int PromotionDiscountType;
        public double PromotionDiscountRate;
        public String UserId;
    }
