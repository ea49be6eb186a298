/*
 * Holds one product from a JSON listing, built by fromJson, where numbers arrive as strings and
 * the product and image URLs arrive Base64-encoded.
 */
package kr.rendavex.shopping;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductItem {
    public String productId;
    public String manufacturer;
    public String name;
    public int currentPrice;
    public int originalPrice;
    public String imageUrl;
    public String url;
    public int numOfWish = 0;
    public boolean isWished = false;
    public int numOfComments;
    public Vector<String> states = new Vector<String>();
    public boolean soldOut = false;
    public String dnText = "";
    public String dnColor = "";

    public ProductItem() {
    }

    /**
     * A missing key or a non-numeric string is caught by the single catch, which turns the whole
     * item into null rather than a partly filled one; ProductPage.addProducts then drops it.
     */
    public static ProductItem fromJson(JSONObject data) {
        ProductItem ret = null;
        try {
            ret = new ProductItem();
            ret.productId = data.getString("productid");
            ret.manufacturer = data.getString("manufacturer");
            ret.name = data.getString("name");
            ret.originalPrice = Integer.parseInt(data.getString("originalprice"));
            ret.currentPrice = Integer.parseInt(data.getString("currentprice"));
            ret.numOfWish = Integer.parseInt(data.getString("numofwish"));
            // A wishstate of "1" marks the item wished; any other number means not wished.
            if (Integer.parseInt(data.getString("wishstate")) == 1) {
                ret.isWished = true;
            } else {
                ret.isWished = false;
            }
            ret.url = ViewUtil.decodeBase64(data.getString("url"));
            ret.imageUrl = ViewUtil.decodeBase64(data.getString("imageurl"));
            ret.numOfComments = Integer.parseInt(data.getString("numofcomment"));
            JSONArray states = data.getJSONArray("state");
            for (int i = 0; i < states.length(); i++) {
                JSONObject item = states.getJSONObject(i);
                ret.states.addElement(item.getString("name"));
                // soldOut becomes true when any state name equals "soldout" ignoring case, e.g.
                // states SOLDOUT and new give soldOut true while both names stay in states.
                if (item.getString("name").equalsIgnoreCase("soldout")) {
                    ret.soldOut = true;
                }
            }
            ret.dnText = data.getString("dntxt");
            ret.dnColor = data.getString("dncolor");
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
