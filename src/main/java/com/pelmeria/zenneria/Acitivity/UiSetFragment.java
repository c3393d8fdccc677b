/*
 * Settings screen for the interface. It loads the current Uiset from the GlobalParam application
 * object and lets the user toggle two flags, edit a protect time, browse a paged set of table
 * styles and pick up to three images. onCreateView wires every widget and builds one ScrollLayout
 * page per entry of the tables arrays. curPage is shared by the page listener, the prev/next
 * buttons and the save path. The save button writes the flags and time to both DBManager and
 * GlobalParam, then writes the current style's three images to ALBUM_PATH and overwrites them with
 * any images delivered through setPicToView; initIM reads those same files back, falling back to
 * bundled drawables.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.imgBitmap;
import com.zenneria.model.Uiset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UiSetFragment extends Fragment  implements View.OnClickListener{


	private ImageButton uimodelSetBtn, uipwdSetBtn, conserveBtn;
	private CheckBox chkuiomodel, chkprotectui;
	private EditText protecttimeEt;
	/**
	 * time and clock mirror the protect-time field and the protect checkbox (1 checked, 0 not);
	 * clock is written by the checkbox listener and read at save.
	 */
	private int time, clock;
	/**
	 * -1 means unset, and conserveSetData skips writing the model flag while it stays -1;
	 * onCreateView replaces it with the stored value.
	 */
	private int modelclock = -1;
	private boolean bshowSafty;
	private GlobalParam theGlobalParam;
	private DBManager dbManager;
	private DBView dbView;
	private Uiset uiset;
	
	Button select_btn1,select_btn2,select_btn3;
	ImageView imageView1,imageView2,imageView3;
	/**
	 * Images delivered by setPicToView; each stays null until one arrives, and saveChange writes
	 * only the non-null ones.
	 */
	Bitmap bitmap1,bitmap2,bitmap3;
	/**
	 * Normal, chosen and pressed drawables per style: the three arrays are indexed by the same
	 * style number and must keep the same length, and tables.length also sets the page count and
	 * the last page index.
	 */
	int [] tables={
				R.drawable.table,
				R.drawable.table1,
				R.drawable.table2,
				R.drawable.table3,
				R.drawable.table4,
				R.drawable.table5,
		
	};
	
	int [] table_chooseds={
			R.drawable.table_choosed,
			R.drawable.table1_choosed,
			R.drawable.table2_choosed,
			R.drawable.table3_choosed,
			R.drawable.table4_choosed,
			R.drawable.table5_choosed,
	
	};
	
	int [] table_presseds={
			R.drawable.table_pressed,
			R.drawable.table1_pressed,
			R.drawable.table2_pressed,
			R.drawable.table3_pressed,
			R.drawable.table4_pressed,
			R.drawable.table5_pressed,
	
	};
	ScrollLayout style_sc;
	Button next_page_btn,pre_page_btn;
	
	/**
	 * Index of the visible style page, from 0 to tables.length - 1, kept in step by the page
	 * listener and the prev/next buttons.
	 */
	int curPage=0;
	private String TAG = "UiSetFragment";
	
	/**
	 * Directory for the style images; getBitMap reads from it and saveBitmap writes to it, using
	 * the same three file names.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/posimage/";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	
	
	/**
	 * Adds one ScrollLayout page showing the three images of the given style, so a page's index
	 * equals the style index that saveStyle later uses.
	 */
	void initPage(LayoutInflater inflater,int style){
		new View(getActivity());
		final View pageView1   = inflater.inflate(R.layout.style_view,null);
		
		ImageView table_iv=(ImageView) pageView1.findViewById(R.id.table_iv);
		ImageView table_choosed=(ImageView) pageView1.findViewById(R.id.table_choosed);
		ImageView table_pressed=(ImageView) pageView1.findViewById(R.id.table_pressed_iv);
		
		table_iv.setBackgroundResource(tables[style]);
		table_choosed.setBackgroundResource(table_chooseds[style]);
		table_pressed.setBackgroundResource(table_presseds[style]);
		
		
		style_sc.addView(pageView1);
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_uiset, null,false);
		theGlobalParam = (GlobalParam) getActivity()
				.getApplicationContext();
		dbManager = DBManager.getInstance(getActivity());
		dbView = DBView.getInstance(getActivity());

		uiset = theGlobalParam.getUiSet();
		chkuiomodel = (CheckBox) view.findViewById(R.id.chk_uiomodel);
		// Stored flags use 1 for checked; any other value leaves the box unchecked.
		modelclock = uiset.getModelclock();
		if (modelclock == 1) {
			chkuiomodel.setChecked(true);
		} else {
			chkuiomodel.setChecked(false);
		}
		// Registered after the initial state is set, so only later changes update modelclock.
		chkuiomodel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					modelclock = 1;
				} else {
					modelclock = 0;
				}
			}
		});
		chkprotectui = (CheckBox) view.findViewById(R.id.chk_protectui);
		clock = uiset.getUiset_clock();
		if (clock == 1) {
			chkprotectui.setChecked(true);
		} else {
			chkprotectui.setChecked(false);
		}
		chkprotectui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					clock = 1;
				} else {
					clock = 0;
				}
			}
		});
		uimodelSetBtn = (ImageButton) view.findViewById(R.id.set_uimodel);
		uipwdSetBtn = (ImageButton) view.findViewById(R.id.set_uipwd);
		protecttimeEt = (EditText) view.findViewById(R.id.protecttimeEt);
		protecttimeEt.setText("" + uiset.getUiset_time());
		conserveBtn = (ImageButton) view.findViewById(R.id.conservebtn);
		

		// Because the listener is already attached, this setChecked changes clock whenever it
		// flips the box: stored clock 1 with bshowSafty true unchecks the box and sets clock to 0,
		// so the safety flag wins over the stored value.
		bshowSafty = theGlobalParam.isBshowSafty();
		if (bshowSafty) {
			chkprotectui.setChecked(false);
		} else {
			chkprotectui.setChecked(true);
		}

		if (modelclock == 0) {
			chkuiomodel.setChecked(false);
		} else {
			chkuiomodel.setChecked(true);
		}
		uimodelSetBtn.setOnClickListener(this);
		uipwdSetBtn.setOnClickListener(this);
		conserveBtn.setOnClickListener(this);
		imageView1=(ImageView) view.findViewById(R.id.imageView1);
		imageView2=(ImageView) view.findViewById(R.id.imageView2);
		imageView3=(ImageView) view.findViewById(R.id.imageView3);
		select_btn1=(Button) view.findViewById(R.id.select_btn1);
		select_btn2=(Button) view.findViewById(R.id.select_btn2);
		select_btn3=(Button) view.findViewById(R.id.select_btn3);
		select_btn1.setOnClickListener(clickListener);
		select_btn2.setOnClickListener(clickListener);
		select_btn3.setOnClickListener(clickListener);
		
		pre_page_btn=(Button) view.findViewById(R.id.pre_page_btn);
		next_page_btn=(Button) view.findViewById(R.id.next_page_btn);
		pre_page_btn.setOnClickListener(clickListener);
		next_page_btn.setOnClickListener(clickListener);
		
		style_sc=(ScrollLayout) view.findViewById(R.id.style_sc);
		// One page per style; page i shows style i.
		for(int i=0;i<tables.length;i++){
			initPage(inflater,i);
		}
		
		
		// Swipes update curPage so the button state and saveStyle follow the visible page.
		style_sc.setPageListener(new ScrollLayout.PageListener() {
			
			@Override
			public void page(int i) {
				curPage=i;
				reshowBtnState();
			}
		});
		
		// Initial state with curPage 0: previous disabled, next enabled when there is more than
		// one style.
		reshowBtnState();
        
		initIM();
									
		return view;
	}

	
	/**
	 * Disables previous on the first page and next on the last; with six styles, curPage 5
	 * disables next.
	 */
	void reshowBtnState(){
		if(curPage==0){
			pre_page_btn.setEnabled(false);
		}else{
			pre_page_btn.setEnabled(true);
		}
		if(curPage==(tables.length-1)){
			next_page_btn.setEnabled(false);
		}else{
			next_page_btn.setEnabled(true);
		}
	}
	/**
	 * Decodes the three drawables of the chosen style and writes them under the file names that
	 * initIM and saveChange also use.
	 */
	void saveStyle(int witch){
		Bitmap bitmap11 = BitmapFactory.decodeResource(getActivity().getResources(),tables[witch]);
		Bitmap bitmap22 = BitmapFactory.decodeResource(getActivity().getResources(),table_presseds[witch]);
		Bitmap bitmap33 = BitmapFactory.decodeResource(getActivity().getResources(),table_chooseds[witch]);
		
		saveBitmap(bitmap11,"table.png");
		saveBitmap(bitmap22,"table_pressed.png");
		saveBitmap(bitmap33,"table_choosed.png");
		
	}
	View.OnClickListener clickListener=new View.OnClickListener() {
		  
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each select button asks the hosting activity, which must be a SettingActivity, to
			// start picking image 1, 2 or 3.
			case R.id.select_btn1:
				Log.i(TAG, "onClick:select_btn1");
				((SettingActivity)getActivity()).startPic(1);
				break;
			case R.id.select_btn2:
				Log.i(TAG, "onClick:select_btn2");
				((SettingActivity)getActivity()).startPic(2);
				break;
			case R.id.select_btn3:
				Log.i(TAG, "onClick:select_btn3");
				((SettingActivity)getActivity()).startPic(3);
				break;
				
			case R.id.next_page_btn:
				Log.i(TAG, "onClick:next_page_btn");
				if(curPage>=tables.length){
					next_page_btn.setEnabled(false);	
					return;
				}
				// Advances the page, refreshes the buttons, then scrolls the ScrollLayout to
				// match.
				curPage++;
				reshowBtnState();
				style_sc.snapToScreen(curPage);
					
				
				
				break;
			case R.id.pre_page_btn:
				Log.i(TAG, "onClick:pre_page_btn");
				if(curPage==0){
					return;
				}
				curPage--;
				reshowBtnState();
				style_sc.snapToScreen(curPage);
				break;
			default:
				Log.i(TAG, "onClick:default");
				break;
			}
		}
	};
	/**
	 * Shows each saved image if its file exists, otherwise the bundled default chosen by the third
	 * argument.
	 */
	void initIM(){
		

		imageView1.setImageBitmap(getBitMap(getActivity().getApplicationContext(),"table.png",1));
		imageView2.setImageBitmap(getBitMap(getActivity().getApplicationContext(),"table_pressed.png",2));
		imageView3.setImageBitmap(getBitMap(getActivity().getApplicationContext(),"table_choosed.png",3));
	}
	
	/**
	 * 把裁剪后的图片设置到各个位置
	 * 
	 * @param picdata
	 */
	public void setPicToView(Intent picdata,int witch) {
		// The bitmap comes from the intent extras under "data"; without extras nothing changes.
		// The witch code picks the slot: 1000, 2000 and 3000 fill image 1, 2 and 3 and keep the
		// bitmap for saveChange, and other codes are ignored.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			new BitmapDrawable(photo);
			switch (witch) {
			case 1000:
				imageView1.setImageBitmap(photo);
				bitmap1=photo;
				break;
			case 2000:
				imageView2.setImageBitmap(photo);
				bitmap2=photo;
				break;
			case 3000:
				imageView3.setImageBitmap(photo);
				bitmap3=photo;
				break;

			default:
				break;
			}
			
		}
	}
	
	/**
	 * Returns the file under ALBUM_PATH when it exists, decoded through imgBitmap.decodeFile with
	 * 1024 and 1024; otherwise which selects the default: 1 table, 2 pressed, 3 chosen, anything
	 * else table.
	 */
	public synchronized Bitmap getBitMap(Context c, Object filename,int which) { 
        Bitmap bitmap = null; 
       
        
        String filepath = ALBUM_PATH+filename;
        Log.i("----getBitMap----", "-----filepath--"+filepath);
        File file = new File(filepath);
        if(file.exists()){
        	bitmap = imgBitmap
        			.decodeFile(file, 1024, 1024);
        }else{
        	switch (which) {
        		case 1:
        			bitmap=BitmapFactory.decodeResource(c.getResources(), R.drawable.table);
        			break;
        		case 2:
        			bitmap=BitmapFactory.decodeResource(c.getResources(), R.drawable.table_pressed);
        			break;
        		case 3:
        			bitmap=BitmapFactory.decodeResource(c.getResources(), R.drawable.table_choosed);
        			break;
        	default:
        		bitmap=BitmapFactory.decodeResource(c.getResources(), R.drawable.table);
        		break;
        	}
        }
        return bitmap; 
    }
	
	 /**
	  * Replaces ALBUM_PATH/picName with the bitmap as PNG; PNG is lossless, so the quality value
	  * 70 has no effect. Errors, including a missing directory, are only printed, and callers get
	  * no sign of failure.
	  */
	 public void saveBitmap(Bitmap bitmapp, String picName) {
		
			Log.e("----------", "保存图片");
			File f = new File(ALBUM_PATH, picName);
			if (f.exists()) {
				f.delete();
			}
			try {
				
				FileOutputStream out = new FileOutputStream(f);
				bitmapp.compress(Bitmap.CompressFormat.PNG, 70, out);
				out.flush();
				out.close();
				Log.i("----------", "已经保存");
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		
	}
	/**
	 * Writes only the images picked through setPicToView, under the same names saveStyle uses, so
	 * when run after it they replace the style defaults.
	 */
	void saveChange(){
		
		if(null!=bitmap1){
			saveBitmap(bitmap1, "table.png");
		}
		if(null!=bitmap2){
			saveBitmap(bitmap2, "table_pressed.png");
		}
		
		if(null!=bitmap3){
			saveBitmap(bitmap3, "table_choosed.png");
		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {

		// Resets the lazy counter on every click handled here, before the switch.
		theGlobalParam.setLazycount(0);
		switch (v.getId()) {
		case R.id.conservebtn:
			Log.i(TAG, "onClick:conservebtn");
			// Order matters: settings first, then the current style's images, then the picked
			// images, which overwrite style files of the same name.
			conserveSetData();
			saveStyle(curPage);
			saveChange();
			break;
		case R.id.set_uimodel:// 设置界面模式
			Log.i(TAG, "onClick:set_uimodel");
			// The mode screen opens only when table data exists; otherwise a centred toast is
			// shown.
			if (dbView.queryTable().size() == 0) { // 没有桌台数据
				Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_printset_reloadData),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			} else {
				Intent uimodelIntent = new Intent(getActivity(),
						InterfaceModelSetActivity.class);
				
				startActivity(uimodelIntent);
			}
			break;
		case R.id.set_uipwd:
			Log.i(TAG, "onClick:set_uipwd");
			ProtecUiPwdSetDialog protecUiPwdSetDialog = new ProtecUiPwdSetDialog(getActivity(),R.style.MyDialog);
			protecUiPwdSetDialog.show();
			break;
		default:
			Log.i(TAG, "onClick:default");
			break;
		}
	}

	public void conserveSetData() {
		Uiset uiset = new Uiset();
		// The queried Uiset is only logged; the saved values come from the fields clock, time and
		// modelclock.
		uiset = dbView.queryUiset();
		Log.i("---界面设置---", uiset.getUiset_pin()+ "--" + uiset.getUiset_clock() + "--"+ uiset.getUiset_time());

		// clock 0 (protection off) sets the show-safety flag and 1 clears it, the inverse of the
		// mapping applied in onCreateView.
		if (clock == 0) {
			theGlobalParam.setBshowSafty(true);
		} else {
			theGlobalParam.setBshowSafty(false);
		}

		dbManager.updateUisetClock(clock);
		theGlobalParam.updateUiSetClock(clock);
		// Empty text keeps the old time. A value below 5 is rejected with a toast: 3 shows the
		// toast, while 10 is stored in GlobalParam and the database. Non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		if (protecttimeEt.getText().toString().trim().equals("")) {
		} else {
			if (Integer.parseInt(protecttimeEt.getText().toString()) < 5) {
				Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_uisetFragment_updatetime),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			} else {
				time = Integer.parseInt(protecttimeEt.getText().toString());
				theGlobalParam.updateUiSetTime(time);
				dbManager.updateUisetTime(time);
			}
		}
		// Skipped only while modelclock is still -1.
		if (modelclock != -1) {
			dbManager.updateUisetModelclock(modelclock);
			theGlobalParam.updateUiSetModelClock(modelclock);
		}

		// Shown on every path, including when the time was rejected.
		Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_uisetFragment_savesuccessful),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);
		toast.show();
	}
}
