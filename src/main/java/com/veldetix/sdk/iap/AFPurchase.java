package com.veldetix.sdk.iap;

import com.veldetix.ads.AFUserProfile;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A single purchase record, filled in by the Builder and serialized as JSON for sending.
 */
public class AFPurchase
{
    AFPurchase(Type type)
    {
        currencyType = type;
    }

    Type currencyType;
    String itemId;
    String itemName;
    String currencyCode;
    double price;
    Date purchaseDate;
    boolean isUserSetPurchaseTime;
    private String actionToken;
    private String testToken;
    /// promotion에 대한 세부 정보
    private DiscountType discountType = DiscountType.DISCOUNTED_TYPE_NONE;
    private double discountRate = 0.0d;
    HashMap<String, String> receiptMap = new HashMap<String, String>();
    String userId;
    
    public static final String CURRENCY_CODE_USD = "USD";
    
    public Type getCurrencyType() { return currencyType; }
    public String getItemName() { return itemName; }
    public String getItemId() { return itemId; }
    /**
     * Purchase client's price data value.
     * Please refer to the market price rather than actual price.
     *
     * @return
     *      Price data.
     * */
    public double getPrice() { return price; }
    public String getCurrencyCode() { return currencyCode; }
    public Date getPurchaseDate() { return purchaseDate; }
    public String getActionToken() { return actionToken; }
    void setActionToken(String value) { actionToken = value; }
    public String getTestToken() { return testToken; }
    void setTestToken(String value) { testToken = value; }
    public String getReceipt()
    {
        // Serialization failures leave "{}" as the result instead of throwing.
        String result = "{}";
        try
        {
            Gson gson = new Gson();
            result = gson.toJson(receiptMap);
        }
        catch(Exception ex) { }
        return result;
    }

    public DiscountType getDiscountType() { return discountType; }
    void setDiscountType(DiscountType discountType)
    {
        this.discountType = discountType;
    }

    /**
     * Return discount rate.
     * Defaults to 0 unless set.
     * */
    public double getDiscountRate() { return discountRate; }
    void setDiscountRate(double discountRate){ this.discountRate = discountRate; }
    public String getUserId() { return userId; }

    /**
     * Throws a NullPointerException if purchaseDate is null; the date is always set when the
     * object is made through build().
     */
    public String toJson() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", currencyType.toString());
        map.put("itemId", itemId);
        map.put("itemName", itemName);
        map.put("currencyCode", currencyCode);
        map.put("price", Double.toString(price));
        map.put("purchaseDate", purchaseDate.toString());
        map.put("receipt", getReceipt());
        map.put("actionToken", getActionToken());
        map.put("testToken", getTestToken());
        map.put("userId", userId);
        String result = "{}";
        try
        {
            Gson gson = new Gson();
            result = gson.toJson(map);
        }
        catch(Exception ex) { }
        return result;
    }

    /**
     * Type and discount type are written as their integer codes. Deprecated and current purchase
     * types share the same code, so both produce the same output.
     */
    public String toPluginJson() {
        PluginJson pluginJsonData = new PluginJson();
        pluginJsonData.PurchaseType = currencyType.getType();
        pluginJsonData.ItemId = itemId;
        pluginJsonData.ItemName = itemName;
        pluginJsonData.CurrencyCode = currencyCode;
        pluginJsonData.Price = price;
        pluginJsonData.PromotionDiscountType = discountType.getType();
        pluginJsonData.PromotionDiscountRate = discountRate;
        pluginJsonData.UserId = userId;
        String result = "{}";
        try
        {
            Gson gson = new Gson();
            result = gson.toJson(pluginJsonData);
        }
        catch(Exception ex) { }
        return result;
    }

    @Override
    public String toString(){
        return toJson();
    }

    /**
     * Accumulates purchase fields. build() returns the same instance each time it is called, not a
     * copy.
     */
    public static class Builder
    {
        private AFPurchase purchase = null;
        public Builder(Type type)
        {
            purchase = new AFPurchase(type);
        }
        public Builder setItemId(String value)
        {
            purchase.itemId = value;
            return this;
        }
        public Builder setItemName(String value)
        {
            purchase.itemName = value;
            return this;
        }
        /**
         * Set market currency code.
         * Leave it as it is, if it is in-house purchase data which can
         * not display it with real price(Ex. cash item).
         *
         * @param value
         *      Currency code of market.
         *
         * @return
         *      self builder for chain function call.
         * */
        public Builder setCurrencyCode(String value)
        {
            purchase.currencyCode = value;
            return this;
        }
        /**
         * Purchase price data.
         *
         * @param value
         *      Price data of item.
         *
         * @return
         *      self builder for chain function call.
         * */
        public Builder setPrice(double value)
        {
            purchase.price = value;
            return this;
        }
        /**
         * Sets receipt values.
         *
         * @param order_id
         *      Order id of the purchase.
         * @param receipt_data
         *      Receipt data of the purchase.
         * @param signature
         *      Signature of the receipt data.
         * @return
         *      Self builder for chain function call.
         * */
        public Builder setReceipt(String order_id, String receipt_data, String signature)
        {
            // If receipt values are set more than once, the last call wins because the keys are
            // overwritten.
            if(purchase.receiptMap == null)
                purchase.receiptMap = new HashMap<String, String>();
            purchase.receiptMap.put("order_id", order_id);
            purchase.receiptMap.put("receipt_data", receipt_data);
            purchase.receiptMap.put("signature", signature);
            return this;
        }
        /**
         * This value will be automatically registered as current time if not defined.
         *
         * @param value
         *      Date that item received.
         *
         * @return
         *      self builder for chain function call.
         * */
        public Builder setPurchaseDate(Date value)
        {
            purchase.purchaseDate = value;
            return this;
        }
        /**
         * Build to make purchase instance with all filled values.
         * The purchase date will be automatically defined as current time
         * if there is no value filled in by 'setPurchaseDate()'.
         *
         * @return
         *      Purchase instance.
         * */
        public AFPurchase build()
        {
            // Records whether the caller supplied a date before the default current time fills it
            // in.
            purchase.isUserSetPurchaseTime = purchase.purchaseDate != null;
            if(!purchase.isUserSetPurchaseTime)
                purchase.purchaseDate = new Date();           // Default Purchase Time
            // currencyCode value 체크
            if((purchase.currencyType == Type.ACTUAL_ITEM || purchase.currencyType == Type.HARD_ITEM) && (purchase.currencyCode == null || purchase.currencyCode.length() == 0))
                purchase.currencyCode = AFPurchase.CURRENCY_CODE_USD;

            if(AFUserProfile.getInstance().getUserId() != null) {
                purchase.userId = AFUserProfile.getInstance().getUserId();
            }
            else {
                // A missing user id is stored as the literal string "null", so the field is never
                // null after build().
                purchase.userId = "null";
            }
            return purchase;
        }
    }

    /**
     * Deprecated constants share codes with their replacements: 1 for hard items and 2 for soft items.
     */
    public enum Type
    {
        /**
         * Purchase a hard item.
         * @deprecated replaced by {@link AFPurchase.Type#HARD_ITEM}
         */
        @Deprecated ACTUAL_ITEM(1),
        /**
         * Purchase a soft item.
         * @deprecated replaced by {@link AFPurchase.Type#SOFT_ITEM}
         */
        @Deprecated VIRTUAL_ITEM(2),
        /** Purchase a hard item. */
        HARD_ITEM(1),
        /** Purchase a soft item. */
        SOFT_ITEM(2)
        ;

        private int type;

        Type(int type)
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
        public static Type fromInteger(int value) {
            switch(value)
            {
                case 1:
                    return Type.HARD_ITEM;
                case 2:
                    return Type.SOFT_ITEM;
                default:
                    return null;
            }
        }
    }

    public enum DiscountType
    {
        DISCOUNTED_TYPE_NONE(0),
        DISCOUNTED_TYPE_PRICE(1),
        DISCOUNT_TYPE_RATE(2);

        private int type;
        DiscountType(int type)
        {
            this.type = type;
        }
        public int getType() {return type;}

        /**
         * Unknown codes return null, not DISCOUNTED_TYPE_NONE, so callers must check for null.
         */
        public static DiscountType fromInteger(int value) {
            switch(value)
            {
                case 0:
                    return DiscountType.DISCOUNTED_TYPE_NONE;
                case 1:
                    return DiscountType.DISCOUNTED_TYPE_PRICE;
                case 2:
                    return DiscountType.DISCOUNT_TYPE_RATE;
                default:
                    return null;
            }
        }
    }

    /**
     * Field names are capitalized so they appear exactly this way as the JSON keys produced by Gson.
     */
    public static class PluginJson {
        public int PurchaseType;
        public String ItemId;
        public String ItemName;
        public String CurrencyCode;
        public double Price;
        public int PromotionDiscountType;
        public double PromotionDiscountRate;
        public String UserId;
    }
}
