/*
 * Collects a takeaway customer's phone, name, title and address, and passes them to MainActivity
 * to create the takeaway. The address is picked through three linked combo boxes: choosing an area
 * filters the streets by area id, and the first street of that area then filters the addresses by
 * street id. The area, street and address lists come from the GlobalParam application object in
 * onCreate. When the phone field is filled in, a stored contact found for that number fills the
 * name, address and title. The context must be a MainActivity whose application is a GlobalParam.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Takeaway;
import com.zenneria.model.TakeawayAddress;
import com.zenneria.model.TakeawayArea;
import com.zenneria.model.TakeawayStreet;
import com.sx.ComboBox.ComboBox;

import java.util.ArrayList;

public class TakeawayDetailDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "TakeawayDetailDialog";

    private ImageButton confirmBtn,cancelBtn;
    private EditText etPhone,etName;
    private ComboBox etStreet,etAddress,etArea;
    private RadioGroup rgTitle;
    private EditText etEmail;


    private MainActivity theMainActivity;

    /**
     * Ids of the current area and street; curstreetid is 0 when the chosen area has no streets.
     */
    int curareaid,curstreetid;

    private DBManager dbmanger;
    private DBView dbView;

    ArrayList<TakeawayArea> lsArea=null;
    /**
     * Parallel to lsArea: entry i in the area combo box is lsArea element i.
     */
    private String list_area[] = null;

    ArrayList<TakeawayStreet> lsStreet=null;
    /**
     * Streets of the current area only; list_street is built from it in the same order, so a click
     * index maps back here.
     */
    ArrayList<TakeawayStreet> lsTmpStreet=null;
    private String list_street[] = null;

    ArrayList<TakeawayAddress> lsaddress=null;
    private String list_address[] = null;

    /**
     * Static, but reassigned by every constructor call with the application object.
     */
    private static GlobalParam theGlobalParam;

    /**
     * Phone used for the contact lookup; etPhone text can differ from it until Enter is pressed.
     */
    String curphone;

    Context thecontext;

    private DataUtil mDataUtil;

    /**
     * The application context must be a GlobalParam or the cast throws. Views and lists are not
     * ready until onCreate runs.
     */
    public TakeawayDetailDialog(Context context, int theme,String phone) {
        super(context, theme);

        this.thecontext = context;

        dbmanger = DBManager.getInstance(context.getApplicationContext());

        theGlobalParam = (GlobalParam) context.getApplicationContext();

        dbView = DBView.getInstance(context.getApplicationContext());

        curphone=phone;
    }

    /**
     * Rebuilds lsTmpStreet together with list_street, so a click index on etStreet maps to the
     * same street. If the area has no streets, the address list is emptied.
     */
    public  void ShowSelectAreaStreets(int areaid)
    {
        // Needs lsStreet from onCreate. Example: streets with area ids 3, 5 and 3 and areaid 3
        // give two entries; the first one's tsid becomes curstreetid and its addresses are shown.
        ArrayList<TakeawayStreet> ls=new ArrayList<TakeawayStreet>();
        for (int i=0;i<lsStreet.size();i++)
        {
            if( lsStreet.get(i).getTaid()==areaid)
            {
                ls.add(lsStreet.get(i));
            }
        }
        lsTmpStreet = ls;
        list_street=new String[ls.size()];
        for (int j=0;j<ls.size();j++)
        {
            list_street[j]=ls.get(j).getTitle();
        }
        etStreet.setData(list_street,235);

        if( lsTmpStreet.size() >0){
            curstreetid = lsTmpStreet.get(0).getTsid();
            // Picking the first street at once keeps the address box from showing addresses of a
            // street in a previous area.
            ShowSelectStreetAddresses(curstreetid);
        } else {
            curstreetid = 0;
            list_address = new String[0];
            etAddress.setData(list_address,290);
        }
    }

    /**
     * Only the titles of matching addresses are kept; the chosen address is read back as text from
     * etAddress on confirm.
     */
    private  void ShowSelectStreetAddresses(int streetid){
        ArrayList<TakeawayAddress> ls=new ArrayList<TakeawayAddress>();
        for (int i=0;i<lsaddress.size();i++)
        {
            TakeawayAddress tad = lsaddress.get(i);
            if( tad.getTsid() ==streetid)
            {
                ls.add(tad);
            }
        }
        list_address=new String[ls.size()];
        for (int i=0;i<ls.size();i++)
        {
            list_address[i]=ls.get(i).getTitle();
        }
        etAddress.setData(list_address,290);
    }

    /**
     * The lookup uses curphone, which starts as the constructor phone and is taken from etPhone
     * when Enter is pressed there. The method
     * returns false only when that phone is empty. A missing contact, or one with id 0 or less,
     * leaves the fields unchanged and still returns true.
     */
    public boolean showMyInfo(){
        if(curphone.isEmpty()) {
            return false;
        }
        Takeaway takeawayContact = dbView.querySingleTakeawayContact(curphone);

        if(takeawayContact != null && takeawayContact.getContactId() > 0) {
            etName.setText(takeawayContact.getName());
            etAddress.setText(takeawayContact.getAddress());
            // The match ignores case, and any other title, including "Ms." or an empty one, checks
            // the female button; the stored title must not be null.
            if(takeawayContact.getTitle().equalsIgnoreCase("Mr.")) {
                rgTitle.check(R.id.rbtnMale);
            } else {
                rgTitle.check(R.id.rbtnFemale);
            }
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_takeawaydetail);

        mDataUtil = DataUtil.getInstance(thecontext);

        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        etEmail = (EditText)findViewById(R.id.et_email);

        etName = (EditText)findViewById(R.id.et_name);
        rgTitle = (RadioGroup)findViewById(R.id.radioGroup);
        etAddress = (ComboBox)findViewById(R.id.et_address);
        etStreet = (ComboBox)findViewById(R.id.et_street);
        etArea = (ComboBox)findViewById(R.id.et_area);

        etPhone = (EditText)findViewById(R.id.et_phone);
        // Filled before the lookup so the field shows the number the lookup used.
        etPhone.setText(curphone);

        // Runs after the views are found because it writes into etName, etAddress and rgTitle; its
        // result is ignored here.
        showMyInfo();

        etPhone.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                // The key code is checked without the action, so both key down and key up run the
                // lookup. A non-empty phone consumes the key; an empty one returns false and lets
                // the key through.
                if(i == KeyEvent.KEYCODE_ENTER)
                {
                    curphone = etPhone.getText().toString();
                    return showMyInfo();
                }

                return false;
            }
        });

        lsArea=theGlobalParam.getLsArea();
        lsStreet=theGlobalParam.getLsStreet();
        lsaddress=theGlobalParam.getLsAddress();

        // All three lists must be non-null here; their sizes are only logged.
        Log.i(TAG, "lsArea::"+lsArea.size()+",lsStreet::"+lsStreet.size()+",lsaddress::"+lsaddress.size());

        list_area=new String[lsArea.size()];
        for(int i = 0; i < lsArea.size(); i++) {
            list_area[i] = lsArea.get(i).getTitle();
        }

        // With no areas, the street and address boxes never get data and curareaid stays 0.
        if(lsArea!=null && lsArea.size()>0) {
            etArea.setData(list_area, 190);

            curareaid = lsArea.get(0).getTaid();
            ShowSelectAreaStreets(curareaid);
        }


        etAddress.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                Log.i("CMM","etAddress:"+etAddress.getText());
            }
        });

        etStreet.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // The index matches lsTmpStreet because both come from the last
                // ShowSelectAreaStreets call.
                curstreetid = lsTmpStreet.get(postion).getTsid();
                Log.i("CMM","etStreet:"+etStreet.getText()+","+curstreetid);
                ShowSelectStreetAddresses(curstreetid);
            }
        });

        etArea.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // The index matches lsArea because list_area was built from it in order.
                curareaid = lsArea.get(postion).getTaid();
                Log.i("CMM","etArea:"+etArea.getText()+","+curareaid);
                ShowSelectAreaStreets(curareaid);
            }
        });
    }

    private void ShowToast(int strid)
    {
        Toast toast = Toast.makeText(thecontext,strid,Toast.LENGTH_LONG);
        // Centers the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
        toast.show();
   }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure:
                Log.i(TAG, "onClick:d_makesure");
                String phone_number = etPhone.getText().toString();

                // Any state other than rbtnMale checked, including no selection, gives "Ms.".
                String title = "Mr.";
                if(rgTitle.getCheckedRadioButtonId() == R.id.rbtnMale) {
                    title = "Mr.";
                } else {
                    title = "Ms.";
                }
                String name = etName.getText().toString();
                String address_name = etAddress.getText().toString();

                // The checks run in order: phone, name, address. The first empty one shows its
                // toast and leaves the dialog open. Text is not trimmed, so spaces alone pass.
                if (phone_number.isEmpty()) {
                    ShowToast(R.string.toast_member_phone_cannot_be_empty);
                    return;
                }

                if (name.isEmpty()) {
                    ShowToast(R.string.toast_member_name_cannot_be_empty);
                    return;
                }

                if (address_name.isEmpty()) {
                    ShowToast(R.string.toast_member_address_cannot_be_empty);
                    return;
                }

                ((MainActivity)thecontext).genNewTakeaway(phone_number, name, title, address_name,1);
                // The phone sent is the etPhone text, not curphone, so it may differ from the
                // number last looked up.
                this.dismiss();

                break;
            case R.id.d_cancle:
                Log.i(TAG, "onClick:d_cancle");
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard of the focused view before closing.
        InputMethodManager mInputMethodManager = (InputMethodManager) thecontext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), 0);
        super.dismiss();
    }
}
