/*
 * Lets the user pick one category from a list and passes the pick back through the shared
 * DataStore. onCreate adds the list layout as the body under the inherited header, binds it, and
 * fills it from the Vector stored under "category". Tapping a row stores that Category under
 * "category_click" and closes the screen. CategoryAdapter builds the rows, and each row view
 * reuses its ItemController through the view tag.
 */
package kr.rendavex.shopping;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Vector;

public class CategoryListActivity extends ActionActivity {
    @Bind(R.id.category_list_listview)ListView categoryListListview;
    CategoryAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setBodyLayoutRes(R.layout.category_list);
        // Must come after setBodyLayoutRes, which adds the list layout to nonVideoLayout; before
        // that, the required list view cannot be found.
        ButterKnife.bind(this, nonVideoLayout);

        // Unchecked cast; DataStore must hold a Vector<Category> under "category" before this
        // screen opens, because the adapter calls size() on it.
        Vector<Category> categories = (Vector<Category>) DataStore.getInstance().get("category");

        adapter = new CategoryAdapter(categories);
        categoryListListview.setAdapter(adapter);
        categoryListListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Category category = (Category) adapter.getItem(position);
                DataStore.getInstance().put("category_click", category);
                closeScreen();
            }
        });

        // Runs after super.onCreate, so this title replaces any title from the intent or the
        // header config.
        headerController.setTitle("카테고리");
    }
    class ItemController
    {
        @Bind(R.id.category_list_item_text)TextView categoryListItemText;
        @Bind(R.id.category_list_item_icon_hot)View categoryListItemIconHot;
        private Category category;
        private View itemView;
        public ItemController(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, this.itemView);

        }

        public void setCategory(Category category)
        {
            this.category = category;
            this.categoryListItemText.setText(category.name);
            // INVISIBLE keeps the icon's space, so the row layout stays the same whether or not
            // the category is hot.
            if(category.isHot()){
                categoryListItemIconHot.setVisibility(View.VISIBLE);
            }else{
                categoryListItemIconHot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rows of the category list; each row view keeps its ItemController as its tag.
     */
    class CategoryAdapter extends BaseAdapter
    {
        private final Vector<Category> categories;

        CategoryAdapter(Vector<Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemController controller;
            // New row views are inflated and given a controller once. Recycled views get their
            // controller back from the tag instead of binding again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.category_list_item, parent, false);
                controller = new ItemController(convertView);
                convertView.setTag(controller);
            } else {
                controller = (ItemController) convertView.getTag();
            }
            // Set on every call because a recycled row still shows its previous category.
            controller.setCategory(categories.get(position));
            return convertView;
        }
    }
}
