/*
 * Shows a list of products two per row: setItems hands over a Vector, getCount reports half its
 * size rounded up, and getView maps row n to items 2n and 2n+1. getView reuses or inflates the row
 * view, keeps a ViewHolder in its tag, and calls setPosition, bindProducts and bindViews in that
 * order so that margins and content match the current row. Clicks on a product post events on a
 * shared bus, either to open its page or to add it to the wish list. updateWishCount adjusts a
 * stored count and redraws.
 */
package kr.rendavex.shopping;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Vector;

import kr.rendavex.shopping.event.ShowLoginEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.views.ShopUrls;

public class ProductListAdapter extends BaseAdapter {
    /**
     * Products in display order: element 2n goes in the left slot of row n and element 2n+1 in the
     * right slot. The field is null until setItems is called, and getCount reports that as zero
     * rows.
     */
    private Vector<ProductItem> items;

    /**
     * Stores the caller's Vector by reference and does not call notifyDataSetChanged itself.
     */
    public void setItems(Vector<ProductItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            // Two products are shown per row.
            int count = items.size() / 2;
            // An odd size gets an extra row for the last product: 5 items give 5 / 2 = 2 with
            // remainder 1, so 3 rows.
            if (items.size() % 2 != 0) {
                count++;
            }
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Adds numOfWish to the first product whose productId matches ignoring case, then redraws;
     * later duplicates are not touched and a miss changes nothing. numOfWish acts as a delta, so
     * passing -1 lowers the count by one.
     */
    public void updateWishCount(String productId, int numOfWish) {
        if (items != null) {
            for (int index = 0; index < items.size(); index++) {
                ProductItem product = items.get(index);
                if (product.productId.equalsIgnoreCase(productId)) {
                    product.numOfWish += numOfWish;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in the tag, so the view lookups run
        // only once per row view.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.list_item, null);
        }
        if (convertView.getTag() == null) {
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Must run before bindViews, which reads position to choose the top margin.
        holder.setPosition(position);

        // For row 2 of 5 items, the first product is index 4; 4 + 1 = 5 is not below 5, so the
        // right slot stays null and bindProducts hides it.
        ProductItem firstProduct = items.elementAt(position * 2);
        ProductItem secondProduct = null;

        if (position * 2 + 1 < items.size()) {
            secondProduct = items.elementAt((position * 2) + 1);
        }

        // bindProducts must come before bindViews, which reads firstProduct and secondProduct.
        holder.bindProducts(firstProduct, secondProduct);
        holder.bindViews();

        if (position == 0) {
            holder.setTopBorderVisible(false);
        } else {
            holder.setTopBorderVisible(true);
        }

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.product_layout_item)
        View productLayoutItem;

        @Bind(R.id.product_img)
        ImageView productImg;

        @Bind(R.id.product_img_soldout)
        ImageView productImgSoldout;

        @Bind(R.id.product_text_brand)
        TextView productTextBrand;

        @Bind(R.id.product_text_name)
        TextView productTextName;

        @Bind(R.id.product_text_price)
        TextView productTextPrice;

        @Bind(R.id.product_text_comment)
        TextView productTextComment;

        @Bind(R.id.product_text_wish)
        TextView productTextWish;

        @Bind(R.id.product_layout_item2)
        View productLayoutItem2;

        @Bind(R.id.product_img2)
        ImageView productImg2;

        @Bind(R.id.product_img_soldout2)
        ImageView productImgSoldout2;

        @Bind(R.id.product_text_brand2)
        TextView productTextBrand2;

        @Bind(R.id.product_text_name2)
        TextView productTextName2;

        @Bind(R.id.product_text_price2)
        TextView productTextPrice2;

        @Bind(R.id.product_text_comment2)
        TextView productTextComment2;

        @Bind(R.id.product_text_wish2)
        TextView productTextWish2;

        @Bind(R.id.product_top_border_line)
        View productTopBorderLine;

        /**
         * Shared by all holders and read in bindViews; it must be set before the first row is
         * drawn, or bindViews fails on screenSize.x.
         */
        public static Point screenSize;

        /**
         * Row index from getView; row 0 gets the smaller top margin.
         */
        private int position;
        private final View itemView;
        private ProductItem firstProduct;
        private ProductItem secondProduct;

        public ViewHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, itemView);
        }

        public void setTopBorderVisible(boolean visible) {
            if (visible) {
                productTopBorderLine.setVisibility(View.VISIBLE);
            } else {
                productTopBorderLine.setVisibility(View.INVISIBLE);
            }
        }

        public void bindProducts(ProductItem product1, ProductItem product2) {
            firstProduct = product1;
            secondProduct = product2;

            // A missing second product hides the whole right slot; its views still hold whatever a
            // recycled row last showed, because bindViews skips them.
            if (secondProduct == null) {
                productLayoutItem2.setVisibility(View.INVISIBLE);
            } else {
                productLayoutItem2.setVisibility(View.VISIBLE);
            }
        }

        public void bindViews() {
            // Row 0 gets a 15 dp top margin and every other row 25 dp; the cast assumes
            // productLayoutItem sits in a RelativeLayout.
            if (position != 0) {
                ((RelativeLayout.LayoutParams)productLayoutItem.getLayoutParams())
                        .topMargin = ViewUtil.dpToPx(itemView.getContext(), 25.0);
            } else {
                ((RelativeLayout.LayoutParams)productLayoutItem.getLayoutParams())
                        .topMargin = ViewUtil.dpToPx(itemView.getContext(), 15.0);
            }

            // Square image size: half of the screen width minus the side margins.
            int vw = (screenSize.x - ViewUtil.dpToPx(itemView.getContext(), 34.0)) / 2;

            // Both images get fresh square params on every bind. If the 34 dp converts to 102 px,
            // a 1080 px wide screen gives (1080 - 102) / 2 = 489 px per side.
            productImg.setLayoutParams(new RelativeLayout.LayoutParams(vw, vw));
            productImg2.setLayoutParams(new RelativeLayout.LayoutParams(vw, vw));
            com.squareup.picasso.Picasso.with(itemView.getContext()).load(firstProduct.imageUrl).resize(vw, vw).into(productImg);
            productTextBrand.setText(firstProduct.manufacturer);
            productTextName.setText(firstProduct.name);
            productTextPrice.setText(ViewUtil.formatPriceHtml(firstProduct.currentPrice, firstProduct.dnText, firstProduct.dnColor));
            productTextComment.setText(String.valueOf(firstProduct.numOfComments));
            productTextWish.setText(String.valueOf(firstProduct.numOfWish));

            // Both branches set visibility because a recycled row may still show the previous
            // product's sold-out mark.
            if (firstProduct.soldOut) {
                productImgSoldout.setVisibility(View.VISIBLE);
            } else {
                productImgSoldout.setVisibility(View.INVISIBLE);
            }

            if (secondProduct != null) {
                com.squareup.picasso.Picasso.with(itemView.getContext()).load(secondProduct.imageUrl).resize(vw, vw).into(productImg2);
                productTextBrand2.setText(secondProduct.manufacturer);
                productTextName2.setText(secondProduct.name);
                productTextPrice2.setText(ViewUtil.formatPriceHtml(secondProduct.currentPrice, secondProduct.dnText, secondProduct.dnColor));
                productTextComment2.setText(String.valueOf(secondProduct.numOfComments));
                productTextWish2.setText(String.valueOf(secondProduct.numOfWish));

                if (secondProduct.soldOut) {
                    productImgSoldout2.setVisibility(View.VISIBLE);
                } else {
                    productImgSoldout2.setVisibility(View.INVISIBLE);
                }
            }
        }

        @OnClick({R.id.product_img, R.id.product_text_name})
        public void onProductLayoutItemClick() {
            // Reads firstProduct at click time, so the click opens whichever product the row shows
            // now.
            openProductInfo(firstProduct.url);
        }

        @OnClick({R.id.product_img2, R.id.product_text_name2})
        public void onProductLayoutItem2Click() {
            openProductInfo(secondProduct.url);
        }

        /**
         * Posts a WebScreenState with the title 상품정보, cart and share turned on, and pageType
         * "prd"; the bus subscriber decides how the page opens.
         */
        private void openProductInfo(String url) {
            WebScreenState state = new WebScreenState(url, "", "상품정보", false);
            state.useCart = true;
            state.useShare = true;
            state.pageType = "prd";

            EventBus.getBus().post(state);
        }

        @OnClick({R.id.product_text_comment, R.id.product_comment_icon})
        public void onProductCommentClick() {

        }

        @OnClick({R.id.product_text_comment2, R.id.product_comment_icon2})
        public void onProductComment2Click() {

        }

        @OnClick({R.id.product_text_wish, R.id.product_wish_icon})
        public void onProductWishClick() {
            addToWish(firstProduct);
        }

        @OnClick({R.id.product_text_wish2, R.id.product_wish_icon2})
        public void onProductWish2Click() {
            addToWish(secondProduct);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Only the last branch posts a WebScreenState, built from ShopUrls.getPageUrl(35) and the
         * product's item URL; an already wished product just shows a long toast.
         */
        private void addToWish(final ProductItem product) {
            // Without an initialized session, only the login screen event is posted and nothing is
            // added.
            if (!SessionState.initialized) {
                EventBus.getBus().post(new ShowLoginEvent());
            } else if (product.isWished) {
                Toast.makeText(itemView.getContext(), "이미 위시한 상품입니다.", Toast.LENGTH_LONG).show();
            } else {
                String url = ShopUrls.getPageUrl(35);
                String itemUrl = ShopUrls.getItemUrl(product.productId);
                EventBus.getBus().post(new WebScreenState(url, itemUrl, "위시", true));
            }
        }
    }
}
