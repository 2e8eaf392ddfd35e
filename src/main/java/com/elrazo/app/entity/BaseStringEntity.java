/*
 * Request whose body is one string; AsyncNetTask posts getStringBody and does not call
 * createReqParams for it.
 */
package com.elrazo.app.entity;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseStringEntity extends BaseEntity {
	public abstract String getStringBody();

	@Override
	public List<NameValuePair> createReqParams() {

		return null;
	}
}
