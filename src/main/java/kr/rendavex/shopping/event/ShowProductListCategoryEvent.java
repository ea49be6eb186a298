package kr.rendavex.shopping.event;

/**
 * Marker event asking for the sub-category list of the product list.
 */
public class ShowProductListCategoryEvent {
}
