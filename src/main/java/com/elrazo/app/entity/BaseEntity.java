/*
 * Describes a request: subclasses set url and build form parameters; the bitmap and file getters
 * return null unless overridden to send those too.
 */
package com.elrazo.app.entity;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseEntity {

	protected String url;

	public String getUrl() {
		return url;
	}

	public abstract List<NameValuePair> createReqParams();

	public HashMap<String, Bitmap> getBitmaps() {

		return null;
	}

	public HashMap<String, File> getFiles() {

		return null;
	}

}
