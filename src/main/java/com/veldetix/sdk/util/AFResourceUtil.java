/*
 * Looks up Android resources by name at run time. Styleable arrays and attribute indexes come from
 * reflection on the app's R$styleable class. Ad view settings are read from a TypedArray under the
 * "veldetix" styleable. Images are opened by file name from assets or from the drawable and raw
 * resource folders. Every lookup swallows its exceptions and returns null, -1 or a default value
 * instead.
 */
package com.veldetix.sdk.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.view.AFBannerView.KeepAspectRatio;

import java.io.InputStream;
import java.lang.reflect.Field;

public class AFResourceUtil
{
	public AFResourceUtil()
	{}
	
	/**
	 * Loads <package>.R$styleable using the context's package name and returns the static int[]
	 * field whose name equals name exactly. It returns null when the class or field is missing or
	 * any reflection step throws.
	 */
	static public final int[] getResourceDeclareStyleableIntArray(Context context, String name)
	{
		try
		{
			/**  如果没有在values/attrs.xml中的<declare-styleable> 定义过，则直接使用 ： return R.styleable.名称 即可;
	             *  在-- values/attrs.xml中定义的<declare-styleable>, 用下面的方法获取
	             */
	
	             Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
	             Field[] fields = styleable.getFields();
	             for (Field field : fields)
	             {
	            	 if(field.getName().equals(name))
	            		 return (int[]) field.get(null);
	             }
		}
		catch (Throwable e)
		{
		}

		return null;
	}

	/**
	 * Returns the attribute index stored as field "<styleable>_<attr>", such as
	 * veldetix_default_image, or -1 when an argument is null or empty or no such field exists.
	 */
	static public int getStyleableAttrIndex(Context context, String declareStyleableName , String attrName)
	{
        if(context==null 
        || declareStyleableName==null || declareStyleableName.length()==0 
        || attrName==null || attrName.length()==0)
        	return -1;

        String fullAttrName = declareStyleableName + "_" + attrName;
        try
		{
			/**  如果没有在values/attrs.xml中的<declare-styleable> 定义过，则直接使用 ： return R.styleable.名称 即可;
	             *  在-- values/attrs.xml中定义的<declare-styleable>, 用下面的方法获取
	             */
	
	             Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
	             Field[] fields = styleable.getFields();
	             for (Field field : fields)
	             {
	            	 if(field.getName().equals(fullAttrName))
	            		 return field.getInt(null);
	             }
		}
		catch (Throwable e)
		{
		}
        
        return -1;
	}

	static public Drawable getDefaultAdImageFromXml(Context context, TypedArray xmlTypedArray)
	{
		// Any exception here, such as one from a null TypedArray, leaves image null.
		int id = getStyleableAttrIndex(context, "veldetix", "default_image");
		Drawable image = null;
		try
		{
			image = xmlTypedArray.getDrawable(id);
		}
		catch(Exception e)
		{
		}
		
		return image;
	}

	static public Drawable getCloseButtonImageFromXml(Context context, TypedArray xmlTypedArray)
	{
		// Same lookup as the default image, for the close_button_image attribute; the result is
		// null when the attribute is absent or on error.
		int id = getStyleableAttrIndex(context, "veldetix", "close_button_image");
		Drawable image = null;
		try
		{
			image = xmlTypedArray.getDrawable(id);
		}
		catch(Exception e)
		{
		}
		
		return image;
	}

	static public int getImageSizeIndex(Context context, TypedArray xmlTypedArray)
	{
		int id = getStyleableAttrIndex(context, "veldetix", "image_size_index");
		// INVALID_IMAGE_SIZE_INDEX is both the preset result and getInt's fallback, so a missing
		// attribute and a failed read give the same value.
		int value = AFGlobal.INVALID_IMAGE_SIZE_INDEX;
		try
		{
			value = xmlTypedArray.getInt(id, AFGlobal.INVALID_IMAGE_SIZE_INDEX);
		}
		catch(Exception e)
		{
		}
		return value;
	}

	static public KeepAspectRatio getKeepAspectRatio(Context context, TypedArray xmlTypedArray)
	{
		int id = getStyleableAttrIndex(context, "veldetix", "keep_aspect_ratio");

		// The attribute holds a KeepAspectRatio ordinal. DEFAULT()'s ordinal is the fallback, and
		// from() maps the int back to an enum value.
		int defaultValue = KeepAspectRatio.DEFAULT().ordinal();
		int value = defaultValue;
		try
		{
			value = xmlTypedArray.getInt(id, defaultValue);
		}
		catch(Exception e)
		{
		}

		
		return KeepAspectRatio.from(value);
	}

    /**
     * An asset bitmap.
     *
     * @param context An application context.
     * @param fileName A file name within the application's assets folder to use for the display.
     * @return Bitmap.
     */
    static public Bitmap getBitmapFromAsset(Context context, String fileName)
    {
        // Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    static public Drawable getDrawableFromAsset(Context context, String fileName) {
        Drawable drawable = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            // createFromStream returns null when the stream is not a decodable image, so null
            // means missing or unreadable.
            drawable = Drawable.createFromStream(stream, "src");
            stream.close();
        } catch (Exception e) {
        }
        return drawable;
    }

    static public Drawable getDrawableFromResourceDrawable(Context context, String fileName) {
        // Resource identifiers carry no extension, so "banner.png" is looked up as "banner".
        fileName = getFileNameWihtoutExtention(fileName);

        Drawable drawable = null;
        try {
            // getIdentifier returns 0 for an unknown name, and openRawResource(0) throws
            // Resources.NotFoundException, which the catch turns into null.
            InputStream stream = context.getResources().openRawResource(context.getResources().getIdentifier(fileName, "drawable", context.getPackageName()));
            drawable = Drawable.createFromStream(stream, "src");
            stream.close();
        } catch (Exception e) {
        }
        return drawable;
    }

	static public Drawable getDrawableFromResourceRaw(Context context, String fileName) {
		fileName = getFileNameWihtoutExtention(fileName);

		Drawable drawable = null;
		try {
			// Same as the drawable lookup, but searching the raw resource folder.
			InputStream stream = context.getResources().openRawResource(context.getResources().getIdentifier(fileName, "raw", context.getPackageName()));
			drawable = Drawable.createFromStream(stream, "src");
			stream.close();
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Tries assets with the name as given, then the drawable folder, then raw. It returns the
	 * first non-null Drawable, or null when all three fail.
	 */
	static public Drawable getDrawableFromLocalResources(Context context, String fileName) {
        Drawable drawable;
        drawable = getDrawableFromAsset(context, fileName);
        if (drawable == null) {
            drawable = getDrawableFromResourceDrawable(context, fileName);
			if (drawable == null) {
				drawable = getDrawableFromResourceRaw(context, fileName);
				if (drawable == null)
					return null;
			}
        }

        return drawable;
    }

    static public String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so the whole string is kept;
        // "img/ads/b.png" gives "b.png".
        int filePos = filePath.lastIndexOf('/');
        return filePath.substring(filePos + 1, filePath.length());
    }

    static public String getFileNameWihtoutExtention(String fileName) {
        if (fileName == null)
            return null;

        int dotPos = fileName.lastIndexOf(".");
        // Because of dotPos > 0, a name that only starts with a dot stays unchanged, and only the
        // last extension is cut: "a.9.png" becomes "a.9".
        if (dotPos > 0)
            fileName = fileName.substring(0,dotPos);

        return fileName;
    }
}
