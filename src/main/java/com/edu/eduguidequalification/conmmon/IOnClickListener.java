/*
 * Callback interface that receives the int position of a clicked item.
 */
package com.edu.eduguidequalification.conmmon;

public interface IOnClickListener {
	void ionClick(int position);
}
