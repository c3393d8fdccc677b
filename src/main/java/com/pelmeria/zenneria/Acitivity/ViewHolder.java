/*
 * Holds a row's delete checkbox and price text view together.
 */
package com.pelmeria.zenneria.Acitivity;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
	CheckBox chkDelDish;
	TextView txtprice;
}
