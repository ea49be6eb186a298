package kr.rendavex.shopping;

import java.util.Vector;

import org.json.JSONArray;

public class ProductPage {

    public int pageIndex;
    public int pageCount;
    public boolean hasMore = false;
    public boolean loaded = false;

    public JSONArray groupNames, extraGroups;
    public JSONArray categories, extraItems;
    public Vector<Category> groups;
    private Vector<ProductItem> products;

    public void setProducts(Vector<ProductItem> results) {
        products = results;
    }

    public void addProducts(Vector<ProductItem> results) {
        products.addAll(results);
    }

    public Vector<ProductItem> getProducts() {
        return products;
    }
}
