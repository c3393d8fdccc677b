package com.pelmeria.util;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.printer.sdk.Barcode;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.Table;
import com.zenneria.model.Company;
import com.zenneria.model.LangBill;
import com.zenneria.model.Uiset;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Iterator;

public class PrintUtilsNew {

	public static void printBillMessage(Resources resources,JsonArray ja,JsonObject jo,BasePrinterPort myPrinterPort,boolean is80mm,int printnumber,int printtax,int printservice,int totalfont,int yqueue,String powerby_text,int table_print_size, Uiset uiset, Company company)
	{
		Log.i("PrintUtilsNew", "printBillMessage2::"+printservice);
		PrinterSDK printer=new PrinterSDK(myPrinterPort);
		
		Log.i("PrintUtilsNew", ""+jo.toString());
		String company_name=jo.get("company").getAsString();
		String tablename="";
		if (jo.has("tablename") && !jo.get("tablename").isJsonNull())
		{
			tablename=jo.get("tablename").getAsString();
		}
		Log.i("PrintUtilsNew", "tablename:"+tablename); 
		int curLang=0; 
		boolean hasLang=false;
		if (jo.has("lang"))
		{
			hasLang=true;
			curLang=jo.get("lang").getAsInt();
		}
		LangBill langbill=new LangBill(curLang);
		Log.i("PrintUtilsNew", "curLang:"+curLang+";hasLang:"+hasLang);
		 
		String staff=jo.get("staff").getAsString();
		String orderid=jo.get("orderid").getAsString();
		String personnumber=jo.get("personnumber").getAsString();
		String totalprice=jo.get("totalprice").getAsString();
		String tax=jo.get("").getAsString();
		jo.get("showservice").getAsInt();
		String servicecharge=jo.get("servicecharge").getAsString();
		String discount=jo.get("discount").getAsString();
		jo.get("intdiscount").getAsString();
		String coupon_name="";
		if (jo.has("coupon_name")) 
		{
			coupon_name=jo.get("coupon_name").getAsString();
		}
		String tips=jo.get("tips").getAsString();
		String total=jo.get("total").getAsString();
		String splittotal=jo.get("splittotal").getAsString();
		String abn=jo.get("").getAsString();
		int splitway=jo.get("splitway").getAsInt();
		String payway=jo.get("payway").getAsString();
		String gathing=jo.get("gathing").getAsString();
		String change=jo.get("change").getAsString();
		String city=jo.get("city").getAsString();
		jo.get("address").getAsString();
		String phone=jo.get("phone").getAsString();
		
		String promot=jo.get("promot").getAsString();
		int promot_size=0;
		if (jo.has("promot_size")) 
		{
			promot_size=jo.get("promot_size").getAsInt();
		}
		
		
		int takeaway=jo.get("takeaway").getAsInt();
		String takeaddress=jo.get("takeaddress").getAsString();
		String takephone=jo.get("takephone").getAsString();
		String takename="";
		if (jo.has("takename"))
		{
			takename=jo.get("takename").getAsString();
		}
		int printway=jo.get("printway").getAsInt();
		int takeorder=0;
		if (jo.has("takeorder")) 
		{
			takeorder=jo.get("takeorder").getAsInt();
		}
		
		if (takeaway==1) {
			orderid=orderid.substring(1);
			Log.i("", "Takeway Orderid:"+orderid);
		}
		int print_barcode=0;
		
		if (!jo.get("print_barcode").isJsonNull()) 
		{
			print_barcode=jo.get("print_barcode").getAsInt();
		}
		Log.i("PrintUtilsNew", "print_barcode:"+print_barcode);
		
		String print_modifier = jo.get("print_modifier").getAsString();
		String print_final_modifier = jo.get("print_final_modifier").getAsString();

		boolean isquick = jo.get("isquick").getAsBoolean();

		int address_position=0;
		if (company!=null)
		{
			address_position=company.getAddress_position();
		}
		Log.i("PrintUtilsNew", "address_position:"+address_position);

		for (int ii = 0; ii < printnumber; ii++) {

			Table tt = null;

			if (is80mm){
				byte[] feed = {};
				printer.sendBytesData(feed);
			}
			
			Log.i("PrintUtilsNew", "Print_restaurant_name:"+uiset.getPrint_restaurant_name());
			if (uiset.getPrint_restaurant_name()==1) //Print company name
			{
				printer.setPrinter(13, 1);
				printer.setFont(0,0,0,0,0);
				printer.printText("\n"+company_name+"\n");
				printer.setFont(0,0,0,0,0);
				printer.printText("\n");
				printer.setPrinter(13, 0);
				
			}else {
				printer.setFont(0,0,0,0,0);
				printer.setPrinter(13, 0);
			}
			
			
			
			int[] _tb={20,20};
			if (is80mm) {
				int[] _tt={30,20};
				_tb=_tt;
			}
			
			if (address_position==1) //如果打印在上面。
			{
				String address1=company.getAddress();
				if (hasLang)
				{
					tt=new Table(langbill.getString("bill_address")+";"+address1,";",new int[]{8,42});
				}else {
					tt=new Table(resources.getString(R.string.bill_address)+";"+address1,";",new int[]{8,42});
				}
				if (company.getAddress2()!=null && !company.getAddress2().isEmpty()) {
					tt.addRow(";"+company.getAddress2());
				}
				if (company.getAddress3()!=null && !company.getAddress3().isEmpty()) {
					tt.addRow(";"+company.getAddress3());
				}
				tt.addRow(";");
				printer.printTable(tt);
			}
			
			
			
			String aas=isquick?resources.getString(R.string.getfood_code):resources.getString(R.string.bill_table);
			if (hasLang) {
				aas=isquick?langbill.getString("getfood_code"):langbill.getString("bill_table");
			}
			aas+=tablename;
			Log.i("", "is quick is :"+isquick+", and table string is: "+aas);
			
			String bbs="";
			if (!staff.isEmpty()) {
				bbs=(isquick?resources.getString(R.string.getfood_type):resources.getString(R.string.bill_staff))+staff;
				if (hasLang) {
					bbs=(isquick?langbill.getString("getfood_type"):langbill.getString("bill_staff"))+staff;
				}
				
			}
			
			Log.i("PrintUtilsNew", "加大臺號的字號:"+table_print_size);
			printer.setFont(0,table_print_size,table_print_size,0,0);
			printer.printText(aas+"\n\n"); 
			printer.setFont(0,0,0,0,0);
			
			
			Calendar calendar = Calendar.getInstance();
			int nian = calendar.get(Calendar.YEAR);
			int yue = calendar.get(Calendar.MONTH);
			int ri = calendar.get(Calendar.DAY_OF_MONTH);
			
			int shi = calendar.get(Calendar.HOUR_OF_DAY);
			int fen = calendar.get(Calendar.MINUTE);
			int miao = calendar.get(Calendar.SECOND);
			yue=yue+1;
			String yuestring=yue<=9?"0"+yue:yue+"";
			String ristring=ri<=9?"0"+ri:ri+"";
			
			if (hasLang) {
				tt = new Table(langbill.getString("bill_date")+yuestring+"/"+ristring+"/"+nian + 
							";" + langbill.getString("bill_time")+shi + ":" + fen + ":" + miao, ";",
							_tb);
			}else{
				tt = new Table(resources.getString(R.string.bill_date)+yuestring+"/"+ristring+"/"+nian + 
							";" + resources.getString(R.string.bill_time)+shi + ":" + fen + ":" + miao, ";",
							_tb);
			}	
			
			if (is80mm) {
				if (hasLang) {
					tt.addRow(langbill.getString("bill_orderid")+orderid+";"+langbill.getString("person_number")+personnumber);
				} else {
					tt.addRow(resources.getString(R.string.bill_orderid)+orderid+";"+resources.getString(R.string.person_number)+personnumber);
				}
				
				if (!bbs.isEmpty()) {
					tt.addRow(bbs+";");
				}
				printer.printTable(tt);
			}else {
				printer.printTable(tt);
				if (hasLang) {
					printer.printText(langbill.getString("bill_orderid")+orderid+"\n");
					printer.printText(langbill.getString("person_number")+personnumber+"\n");
				}else {
					printer.printText(resources.getString(R.string.bill_orderid)+orderid+"\n");
					printer.printText(resources.getString(R.string.person_number)+personnumber+"\n");
				}
				
				if (!bbs.isEmpty()) {
					printer.printText(bbs+"\n");
				}
			}
			
			String asdkk="";
			int[] _table={20,10,10};
			if(is80mm){
				int[] _yy={30,10,10};
				_table=_yy;				
				asdkk="";
			}
			Log.i("", ""+is80mm);
			printer.printText(asdkk);
			if (hasLang) {
				tt = new Table(langbill.getString("bill_dish") +";"
					+ langbill.getString("")  + ";"
					+ langbill.getString("bill_total") , ";",
					_table);
			}else{
				tt = new Table(resources.getString(R.string.bill_dish) +";"
					+ resources.getString(R.string.bill_pcs)  + ";"
					+ resources.getString(R.string.bill_total) , ";",
					_table);
			}
			
			
			
			tt.addRow(";;");
			
			Log.i("", "the printway is "+printway);
			
			for (Iterator iterator = ja.iterator(); iterator.hasNext();) {
				JsonObject json = (JsonObject) iterator.next();
				if (json == null) continue;
				String ddd=json.get("title").getAsString();
				try {
					ddd=URLDecoder.decode(ddd, "");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				tt.addRow(ddd+ ";" + json.get("").getAsString() + ";"
						+ json.get("total").getAsString());
				String xx = json.get("addtions").getAsString();
				if (!xx.isEmpty()) {
					if (print_modifier.equals("1") && printway==0) {
						 tt.addRow(xx);
						 Log.i("", "");
					}
					
					if (print_final_modifier.equals("") && printway!=0 ) {
						tt.addRow(xx);
						 Log.i("", "");
					}
				}
				String mm = json.get("memos").getAsString();
				if (!mm.isEmpty()) {
					tt.addRow(mm);
				}
			}
			
			printer.printTable(tt);
			printer.printText(asdkk);
			
			if (hasLang) {
				tt = new Table(langbill.getString("bill_totalprice")+";"+totalprice,";",new int[]{30,20});
			}else {
				tt = new Table(resources.getString(R.string.bill_totalprice)+";"+totalprice,";",new int[]{30,20});
			}
			
			if (printtax>0) 	//print tax
			{
				Log.i("", "print tax here.");
				if (hasLang) {
					tt.addRow(langbill.getString("bill_vateur")+";"+tax);
				}else {
					tt.addRow(resources.getString(R.string.bill_vateur)+";"+tax);
				}
			}
			
			if (printservice>0) {
				if (hasLang) {
					tt.addRow(langbill.getString("bill_servicecharge")+";"+servicecharge);
				} else {
					tt.addRow(resources.getString(R.string.bill_servicecharge)+";"+servicecharge);
				}
			}
			String discountTitle=resources.getString(R.string.bill_discount);
			if (hasLang) {
				discountTitle=langbill.getString("bill_discount");
			}
			
			tt.addRow(discountTitle+";"+discount);
			
			if (!coupon_name.isEmpty()) {
				if (hasLang) {
					tt.addRow(coupon_name + langbill.getString("coupon2") + ";");
				} else {
					tt.addRow(coupon_name + resources.getString(R.string.coupon2) + ";");
				}
		       }

			if (!tips.isEmpty()) {
				Log.i("PrintUtilsNew", "print tips");
				if (hasLang) {
					tt.addRow(langbill.getString("bill_tips") + ";" + tips);
				}else {
					tt.addRow(resources.getString(R.string.bill_tips) + ";" + tips);
				}

			}

			tt.addRow(";");

			printer.printTable(tt);
			printer.sendBytesData(new byte[] {});
			
			int[] _bu={30,20};
			if (totalfont==1) 
			{
				printer.setFont(0,1,1,0,0);
				int[] _uu={10,40};	
				_bu=_uu;
			}
			if (hasLang) {
				tt = new Table(langbill.getString("bill_total")+";"+total,";",_bu);
			}else {
				tt = new Table(resources.getString(R.string.bill_total)+";"+total,";",_bu);
			}
			
			tt.addRow(";");
			if (splitway >= 1) {
				if (hasLang) {
					tt.addRow(langbill.getString("bill_totalsplitecurrency") + ";"
							+ splittotal);
				}else{
					tt.addRow(resources.getString(R.string.bill_totalsplitecurrency) + ";"
							+ splittotal);
				}
				
				tt.addRow(";");
			}

			printer.printTable(tt);
			printer.sendBytesData(new byte[] {});
			printer.setFont(0,0,0,0,0);
			
			if (printway==1) {
				if (hasLang) {
					tt = new Table(langbill.getString("mode_of_payment")+";"+payway,";",_tb);
					tt.addRow(langbill.getString("gathering2")+";"+gathing);
					tt.addRow(langbill.getString("odd_change2")+";"+change);
				} else {
					tt = new Table(resources.getString(R.string.mode_of_payment)+";"+payway,";",_tb);
					tt.addRow(resources.getString(R.string.gathering2)+";"+gathing);
					tt.addRow(resources.getString(R.string.odd_change2)+";"+change);
				}
				
				if (!abn.isEmpty()) {
					tt.addRow(""+abn);
				}
				printer.printTable(tt);
			}
			
			int[] _ff={15,35};
			if (address_position==0 && company!=null)
			{
				String address1=company.getAddress();
				if (hasLang)
				{
					tt=new Table(langbill.getString("bill_address")+";"+address1,";",_ff);
				}else {
					tt=new Table(resources.getString(R.string.bill_address)+";"+address1,";",_ff);
				}
				if (company.getAddress2()!=null && !company.getAddress2().isEmpty()) {
					tt.addRow(" ;"+company.getAddress2());
				}
				if (company.getAddress3()!=null && !company.getAddress3().isEmpty()) {
					tt.addRow(" ;"+company.getAddress3());
				}
				printer.printTable(tt);
			}
			
			tt = new Table(";"+city,";",_ff);
			if (!phone.isEmpty()) {
				if (hasLang) {
					tt.addRow(langbill.getString("bill_phone")+";"+phone);
				}else {
					tt.addRow(resources.getString(R.string.bill_phone)+";"+phone);
				}
				
			}

			printer.printTable(tt);
			
			if (!promot.isEmpty()) {
				int aa=0;
				int bb=0;
				if (promot_size == 13) {
					aa=0;
					bb=0;
				}else if (promot_size == 18) {
					aa=1;
					bb=0;
				}else if (promot_size == 23) {
					aa=1;
					bb=1;
				}else {
					aa=0;
					bb=0;
				}
				
				printer.setFont(0,aa,bb,0,0);
				Log.i("", "promot size:"+aa+";"+bb);
				
				printer.setPrinter(1, 1);
				tt = new Table(promot, ";", new int[] {});
				printer.printTable(tt);
			
			}
			printer.setFont(0, 0, 0, 0, 0);
			printer.setPrinter(1, 1);
			String takeopen=resources.getString(R.string.print_bottom_takeaway);
			if (hasLang) {
				takeopen=langbill.getString("print_bottom_takeaway");
				
			}

			//是送貨的外賣，增加送貨的文字。
			if (takeorder==1) 
			{
				Log.i("", "takeorder:"+takeorder+";有送貨的外賣，增加送貨的文字。");
				if (hasLang) {
					takeopen+="-"+langbill.getString("delivery_type2");
				}else
				{
					takeopen+="-"+resources.getString(R.string.delivery_type2);
				}
			}
			
			if (takeaway==1 ) {
				
				printer.sendBytesData(new byte[] {});
				
				int[] _ko={30,20};
				if (totalfont==1) 
				{
					printer.setFont(0,1,1,0,0);
					int[] _iu={10,40};
					_ko=_iu;
				}
				tt = new Table(takeopen+";",";",_ko);
				tt.addRow(";");
				
				if (!takename.isEmpty()) {
					if (hasLang) {
						tt.addRow(langbill.getString("dialog_newtakeawaydialog_name")+";"+takename);
					}else {
						tt.addRow(resources.getString(R.string.dialog_newtakeawaydialog_name)+";"+takename);
					}
					tt.addRow(";");
				}
				
				if (!takeaddress.isEmpty()) {
					if (hasLang) {
						tt.addRow(langbill.getString("billtitle_takeawayaddress")+";"+takeaddress);
					}else {
						tt.addRow(resources.getString(R.string.billtitle_takeawayaddress)+";"+takeaddress);
					}
					tt.addRow(";");
				}
				
				if (!takephone.isEmpty()) {
					if (hasLang) {
						tt.addRow(langbill.getString("billtitle_phone")+";"+takephone);
					}else {
						tt.addRow(resources.getString(R.string.billtitle_phone)+";"+takephone);
					}
					tt.addRow(";");
				}
				
				printer.printTable(tt);
				printer.sendBytesData(new byte[] {});
				printer.setFont(0,0,0,0,0);
			}
			
			Log.i("PrintUtilsNew", "printBillMessage==========="+isquick+","+yqueue);

			if (isquick && yqueue<2) {
				printer.setPrinter(1, 1);
				printer.setPrinter(13, 1);
				printer.setFont(0,1,1,0,0);
				
				if (hasLang) {
					printer.printText(langbill.getString("getfood_code")+tablename);
				} else {
					printer.printText(resources.getString(R.string.getfood_code)+tablename);
				}
				printer.printText("\n");
			}
			
			if (print_barcode==1 && printway == 0 && is80mm) { //条形码
				printer.printText(asdkk);
				printer.setFont(0,0,0,0,0);
				printer.setPrinter(13, 1);
				Barcode aaa=new Barcode((byte) 73,2,130,2,orderid);
				printer.printBarCode(aaa);
				Log.i("", "print barcode.");
			}
			
			if (takeaway==1) {
				printer.setPrinter(1, 1);
				printer.setFont(0,2,2,0,0);
				printer.setPrinter(13, 1);
				printer.printText("("+takeopen+")");
			}
			
			if (isquick && yqueue<2) {
				printer.setPrinter(1, 1);
				printer.setFont(0,2,2,0,0);
				printer.setPrinter(13, 1);
				printer.printText("("+jo.get("staff").getAsString()+")");
			}
			
			if (powerby_text!=null && !powerby_text.isEmpty()) {
				printer.setPrinter(1, 2);
				
				printer.setFont(0,0,0,0,0);
				printer.setPrinter(13, 1);
				printer.printText(powerby_text);
			}
			
			printer.setPrinter(1, 1);
			printer.cutPaper(66, 86);
			
			Log.i("PrintUtilsNew", "Bill is printed,orderid:"+orderid);
		}

	}
	
	
	
}
