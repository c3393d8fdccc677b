/*
 * Supplies a count of string items, each by index, plus a maximum length.
 */
package com.pelmeria.adapter;

public interface WheelAdapter {
	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
