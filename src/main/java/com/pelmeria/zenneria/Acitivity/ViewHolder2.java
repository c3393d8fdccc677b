/*
 * Holds a title text view, a price text view and an image button.
 */
package com.pelmeria.zenneria.Acitivity;

import android.widget.ImageButton;
import android.widget.TextView;

public class ViewHolder2{
	 TextView txttitle;
	 TextView txtprice;
	 ImageButton ibtnJian;
}
