/*
 * Groups one ImageView and three TextViews for a single table entry. It has package-level fields
 * and no behaviour.
 */
package com.pelmeria.zenneria.Acitivity;

import android.widget.ImageView;
import android.widget.TextView;

public class TableGridView {
	ImageView imageView;
	TextView tableName;
	TextView tableGroupNo;		
	TextView txtDeviceId;

}
