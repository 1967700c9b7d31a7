/*
 * Lets a caller set a header's text and its visibility through one method.
 */
package com.garrirel.lapsurg.adapter;

public interface OnFragmentChange {
	public void setHeaderText(String text, boolean visible);
}
