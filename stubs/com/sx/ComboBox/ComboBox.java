// Stand-in for com.sx.ComboBox.ComboBox: an editable text field with an arrow button opening a drop-down list of choices.
package com.sx.ComboBox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

public class ComboBox extends LinearLayout {

    public interface ListViewItemClickListener {
        void onItemClick(int position);
    }

    private final EditText editText;
    private final ArrayAdapter<String> adapter;
    private final ListPopupWindow popup;
    private ListViewItemClickListener listener;

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton arrow = new ImageButton(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        popup = new ListPopupWindow(context);
        popup.setAdapter(adapter);
        popup.setAnchorView(editText);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editText.setText(adapter.getItem(position));
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        arrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /** Replaces the choices; width is the drop-down's width in pixels. */
    public void setData(String[] items, int width) {
        adapter.clear();
        adapter.addAll(Arrays.asList(items));
        popup.setContentWidth(width);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setListViewOnClickListener(ListViewItemClickListener listener) {
        this.listener = listener;
    }
}
