/*
 * Holds one page of product results with paging fields and related JSON lists.
 */
package kr.rendavex.shopping;

import java.util.Vector;

import org.json.JSONArray;

public class ProductPage {

    public int productCount;
    public int offset;
    public boolean hasMore = false;
    public boolean useLastCategory = false;

    public JSONArray relatedKeywords, relatedEvents;
    public JSONArray relatedBrands, banners;
    public Vector<Category> nextCategories;
    private Vector<ProductItem> products;

    /**
     * setProducts must run before addProducts, because products starts null; it replaces the list,
     * while addProducts appends to it.
     */
    public void setProducts(Vector<ProductItem> results) {
        products = new Vector<ProductItem>();
        addProducts(results);
    }

    // Products that failed to parse arrive as null and are left out.
    public void addProducts(Vector<ProductItem> results) {
        for (ProductItem product : results) {
            if (product != null) {
                products.add(product);
            }
        }
    }

    /**
     * Returns the live vector, so changes made by the caller show up here.
     */
    public Vector<ProductItem> getProducts() {
        return products;
    }
}
