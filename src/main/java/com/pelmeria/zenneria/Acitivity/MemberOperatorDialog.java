/*
 * Offers two choices, each handing a mode number to MainActivity.showMemberDialog and then closing
 * itself, so the member dialog takes the place of this one.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelmeria.zenneria.R;

/**
 * Member menu of the table map: add a member or look one up, through MainActivity.showMemberDialog.
 * The context must be the MainActivity.
 */
public class MemberOperatorDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "MemberOperatorDialog";
    private Context context;

    public MemberOperatorDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_operator);
        ((Button) findViewById(R.id.d_member_add)).setOnClickListener(this);
        ((Button) findViewById(R.id.d_member_query)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this dialog as their listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.d_member_add:
                // Mode 0 is the add path. The cast throws ClassCastException when the context is
                // not MainActivity.
                Log.i(TAG, "onClick:d_member_add");
                ((MainActivity) context).showMemberDialog(0);
                dismiss();
                break;
            case R.id.d_member_query:
                // Mode 1 is the lookup path.
                Log.i(TAG, "onClick:d_member_query");
                ((MainActivity) context).showMemberDialog(1);
                dismiss();
                break;
        }
    }
}
