package com.veldetix.sdk.iap;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A single purchase record, filled in by the Builder and serialized as JSON for sending.
 */
public class AFPurchase
{
    AFPurchase(AFPurchase$Type type)
    {
        currencyType = type;
    }

    AFPurchase$Type currencyType;
    String itemId;
    String itemName;
    String currencyCode;
    double price;
    Date purchaseDate;
    boolean isUserSetPurchaseTime;
    private String actionToken;
    private String testToken;
    /// promotion에 대한 세부 정보
    private AFPurchase$DiscountType discountType = AFPurchase$DiscountType.DISCOUNTED_TYPE_NONE;
    private double discountRate = 0.0d;
    HashMap<String, String> receiptMap = new HashMap<String, String>();
    String userId;
    
    public static final String CURRENCY_CODE_USD = "USD";
    
    public AFPurchase$Type getCurrencyType() { return currencyType; }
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

    public AFPurchase$DiscountType getDiscountType() { return discountType; }
    void setDiscountType(AFPurchase$DiscountType discountType)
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
        AFPurchase$PluginJson pluginJsonData = new AFPurchase$PluginJson();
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
}
