package com.veldetix.sdk.iap;

import com.veldetix.ads.AFUserProfile;

import java.util.Date;
import java.util.HashMap;

/**
 * Accumulates purchase fields. build() returns the same instance each time it is called, not a
 * copy.
 */
public class AFPurchase$Builder
    {
        private AFPurchase purchase = null;
        public AFPurchase$Builder(AFPurchase$Type type)
        {
            purchase = new AFPurchase(type);
        }
        public AFPurchase$Builder setItemId(String value)
        {
            purchase.itemId = value;
            return this;
        }
        public AFPurchase$Builder setItemName(String value)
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
        public AFPurchase$Builder setCurrencyCode(String value)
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
        public AFPurchase$Builder setPrice(double value)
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
        public AFPurchase$Builder setReceipt(String order_id, String receipt_data, String signature)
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
        public AFPurchase$Builder setPurchaseDate(Date value)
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
            if((purchase.currencyType == AFPurchase$Type.ACTUAL_ITEM || purchase.currencyType == AFPurchase$Type.HARD_ITEM) && (purchase.currencyCode == null || purchase.currencyCode.length() == 0))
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
