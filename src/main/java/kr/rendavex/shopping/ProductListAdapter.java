package kr.rendavex.shopping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

/**
 * Adapter that lays products out two per row; each list row holds the items at indices 2*position
 * and 2*position+1.
 */
public class ProductListAdapter extends BaseAdapter {
    private Vector<ProductItem> items;

    public void setItems(Vector<ProductItem> items) {
        // The vector is held by reference, not copied; callers should call notifyDataSetChanged
        // after replacing or mutating it.
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            // Two products are shown per row.
            int count = items.size() / 2;
            // Rounds up so an odd last product still gets its own row, e.g. 5 items give 2 rows
            // plus 1, so 3.
            if (items.size() % 2 != 0) {
                count++;
            }
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by a single item, so no item or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Adds numOfWish to the current count rather than replacing it; only the first
     * case-insensitive id match is changed.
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
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.list_item, null);
        }
        // A recycled view keeps its holder in the tag, so binding runs only once per inflated
        // view.
        if (convertView.getTag() == null) {
            convertView.setTag(new ProductListAdapter$ViewHolder(convertView));
        }

        ProductListAdapter$ViewHolder holder = (ProductListAdapter$ViewHolder) convertView.getTag();
        holder.setPosition(position);

        // Assumes items is set; getCount returns 0 when it is null, so this is not reached then.
        ProductItem firstProduct = items.elementAt(position * 2);
        ProductItem secondProduct = null;

        // The second slot stays null on the last row of an odd-sized list.
        if (position * 2 + 1 < items.size()) {
            secondProduct = items.elementAt((position * 2) + 1);
        }

        // Products must be bound before bindViews, which reads them.
        holder.bindProducts(firstProduct, secondProduct);
        holder.bindViews();

        if (position == 0) {
            holder.setTopBorderVisible(false);
        } else {
            holder.setTopBorderVisible(true);
        }

        return convertView;
    }
}
