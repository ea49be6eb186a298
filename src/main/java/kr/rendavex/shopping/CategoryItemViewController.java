/*
 * Shows one category's name in a bound TextView. The constructor binds the view and sets the name
 * at once. A category with id "(HOME)" gets a fixed label instead of its name, but only when
 * isHomeCategory is true. updateNameWithCount appends a count through ViewUtil.appendIndex to
 * every name except "(HOME)", which it leaves unchanged.
 */
package kr.rendavex.shopping;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

public class CategoryItemViewController {
    @Bind(R.id.list_text_category_name)TextView listTextCategoryName;
    private Category category;
    private View itemView;
    private boolean isHomeCategory;
    public CategoryItemViewController(View itemView, Category category,boolean isHomeCategory) {
        this.itemView = itemView;
        this.category = category;
        this.isHomeCategory = isHomeCategory;
        ButterKnife.bind(this, this.itemView);
        updateName();
    }

    private void updateName()
    {
       // The id match ignores case. A "(HOME)" category with isHomeCategory false shows its own
       // name.
       if(category.categoryId.equalsIgnoreCase("(HOME)") && isHomeCategory  ){
           listTextCategoryName.setText("전체");
       }else{
           listTextCategoryName.setText(category.name);
       }
    }
    public void updateNameWithCount(int cnt)
    {
        if(!category.categoryId.equalsIgnoreCase("(HOME)")){
            String text = ViewUtil.appendIndex(category.name,cnt);
            listTextCategoryName.setText(text);
        }

    }
}
