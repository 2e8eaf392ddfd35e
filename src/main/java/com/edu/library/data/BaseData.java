package com.edu.library.data;

import java.io.Serializable;

/**
 * Base of the table beans: the row's local ID.
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until setId is called.
	 */
	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
