/*
 * Downloads one image with a GET and decodes it into a Bitmap that callers read through getBitmap
 * once the request finishes; it sends no query string and no body.
 */
package com.veldetix.sdk.packet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.util.AFLogger;

import java.io.InputStream;

import org.apache.http.client.methods.HttpUriRequest;

public class AFImageDownloadPacket extends AFDefaultHttpClientPacket {
	private Bitmap bitmap = null;
	private boolean isCache = false;

	public AFImageDownloadPacket(String url, boolean isCache) {
		super(AFHttpMethodType.GET, url);
		this.isCache = isCache;
	}

	@Override
	public String getQueryString() {
		return null;
	}

	@Override
	public void onSetHeader(HttpUriRequest request) {
		// RequestThread gunzips the reply when the server answers with a gzip Content-Encoding.
		request.addHeader("Accept-Encoding","gzip");
	}

	@Override
	public void onSetBody(HttpUriRequest httpUriRequest) {
	}

	@Override
	public void onResponse(InputStream inputStream) throws AFException {	
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
		bitmap = BitmapFactory.decodeStream(inputStream, null, options);


		// A reply that fails to decode is an error only for non-cache downloads; a cache download
		// just leaves getBitmap returning null.
		if ( bitmap == null ) {
			if ( !isCache() ) {
				throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMAGE);
			}
		} else {
			AFLogger.d(this, "[Finish] " + bitmap.getWidth() + " x " + bitmap.getHeight() + " - " + bitmap);
		}
	}

	public boolean isCache() {
		return isCache;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
