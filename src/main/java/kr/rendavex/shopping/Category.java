/*
 * Holds one shopping category read from a JSON object: its name, id, item count, hot flag and the
 * ids of its parent categories. fromJson builds it and returns null when a required key is missing
 * or has the wrong type.
 */
package kr.rendavex.shopping;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public String name;
    public String categoryId;
    public Vector<String> parentCategoryIds = new Vector<String>();
    public int itemCount = 0;
    public String hot;	
	
    public Category(String name, String categoryId)
	{
    	this.name = name;
    	this.categoryId = categoryId;
    }
    

    public boolean isHot()
    {
    	// Only the text Y, in either case, marks a category as hot.
    	return hot != null && hot.length() != 0 && hot.equalsIgnoreCase("Y");
    }
    
	

	static public Category fromJson(JSONObject json)
    {
		Category category = null;
		
		try {
			category = new Category(json.getString("name"), json.getString("categoryid"));
			category.hot = json.getString("ishot");
			// The item count arrives as text and is parsed to an int here.
			category.itemCount = Integer.parseInt(json.getString("numofitem"));
			
			// Parent ids are optional; each array entry is an object whose categoryid is appended
			// in array order.
			if (json.has("parentcategoryid")) {
				JSONArray pcidsJson = json.getJSONArray("parentcategoryid");
				for (int i = 0; i < pcidsJson.length(); i++) {
					JSONObject pcidJson = pcidsJson.getJSONObject(i);
					
					category.parentCategoryIds.addElement(pcidJson.getString("categoryid"));					
				}				
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			category = null;
		}
		
		return category;
	}
	

}
