/*
 * Formats restaurant bills, kitchen tickets, label slips, order-code slips and simple text or
 * table reports, and sends them to a receipt or label printer through a PrinterSDK wrapped around
 * the caller's BasePrinterPort. Order data arrives as Gson JsonObject and JsonArray values, and
 * the kitchen methods read the same item keys from each element: title, number, addtions, memo,
 * chase, dish_id and dish_name. Static methods print stand-alone documents from their arguments.
 * Instance methods also use the GlobalParam and Printer kept by the constructor to find dishes
 * with a multi-print setting and then add the current printer's name. Most public kitchen entry
 * points choose a split layout (one cut slip per item) for print type 0 and a continuous layout
 * otherwise, drawn either with printer fonts and tables or with bitmaps from the private
 * printImage and printImageDish helpers; a backup flag of 1 doubles the copies.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.Table;
import com.printer.sdk.exception.ParameterErrorException;
import com.printer.sdk.exception.PrinterPortNullException;
import com.printer.sdk.exception.WriteException;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.util.Calendar;
import java.util.List;
import com.printer.sdk.Barcode;
import com.zenneria.model.Company;
import com.zenneria.model.LangBill;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import android.graphics.Bitmap;
import com.zenneria.model.Dish;
import java.util.ArrayList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Holds the application-wide GlobalParam and the Printer this instance prints for. Only the
 * instance methods can read these fields; the static methods work from their arguments alone.
 */
public class PrintUtilsNew {
	private static final String TAG = "PrintUtilsNew" ;
	/**
	 * Application object cast from the context. The instance kitchen methods use it to read
	 * dish_id from an item (getJsonInt), to look the dish up (getDishByDishid) and to parse the
	 * dish's multi-print string (parseJsonArray).
	 */
	private GlobalParam theGlobalParam ;
	/**
	 * Printer whose name is added in parentheses to kitchen tickets that contain a dish with a
	 * non-empty multi-print list. getPrinter_name() is called on it in that case, so it must be
	 * non-null whenever such a ticket is printed.
	 */
	private Printer curPrinter ;

	/**
	 * Any Context works as long as its application context is a GlobalParam; otherwise the cast
	 * below throws ClassCastException. The printer is stored as given and is only dereferenced
	 * when a multi-print dish turns on the printer-name row.
	 */
	public PrintUtilsNew(Context context, Printer printer){
		Log.i(TAG, "PrintUtilsNew");

		theGlobalParam = (GlobalParam) context.getApplicationContext();
		this.curPrinter = printer ;
	}



	/**
	 * Prints one label per item object using TSPL page commands. Each label is set up, cleared,
	 * filled row by row with drawTextTSPL and then printed, so an exception inside one label is
	 * logged and the loop moves on to the next item. Every label repeats the order time, staff,
	 * separators and the table or takeaway footer. The page size is label_width and label_height
	 * multiplied by 8, so 40 by 30 becomes 320 by 240. Item objects that lack a "title" property
	 * gain an empty one.
	 */
	public static void printSplitKitchenMessageLabel(Resources res, boolean isquick, String tablename, String order_staffname,
													 JsonArray ja, BasePrinterPort mbixPort, int printback, int isTakeAway,
													 String order_code, boolean is_retry_print, int label_width, int label_height, Uiset uiset){
		Log.i(TAG, "printSplitKitchenMessageLabel");

		// One PrinterSDK over the caller's port is reused for every label and every copy in this
		// call.
		PrinterSDK printer = new PrinterSDK(mbixPort);

		// printback 1 prints the whole item list twice; any other value prints it once.
		int repeatprint = 1;
		if(printback == 1){
			repeatprint = 2;
		}

		// The clock is read once before the loops, so every label of this call, including those in
		// the second copy, shows the same time. Calendar.MONTH is zero-based, hence the +1.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(cal.YEAR);
		int month = cal.get(cal.MONTH)+1;
		int day = cal.get(cal.DAY_OF_MONTH);
		int hour = cal.get(cal.HOUR_OF_DAY);
		int minute = cal.get(cal.MINUTE);
		int second = cal.get(cal.SECOND);

		// Copies form the outer loop, so with two copies and items A and B the label order is A,
		// B, A, B.
		for(int i = 0; i < repeatprint; i++){
			for (JsonElement element : ja) {
				JsonObject o = (JsonObject) element;
				if(o == null)
					continue;

				// Row counter for the vertical position, where y = pagerownum * lineheight *
				// vspace. With lineheight 4 and vspace 8 that is 32 units per row, so the third
				// row (pagerownum 2) starts at y = 64. Every drawn row must be followed by
				// pagerownum++, or the next row is drawn over it.
				int pagerownum = 0;//纵向 默认是0
				boolean isdoublehead = true;
				String separateLine = "------------" ; // width is 12
				int size_x = 2 ;
				int size_y = 1 ;
				int lineheight = 4 ;
				if(size_y == 2) {
					lineheight = 8;
					separateLine = "------------";
				}

				// vspace scales the row height and horizonSpace is the fixed x offset shared by
				// every row.
				int vspace = 8 ;
				int horizonSpace = 8 ;
				//设定纸张大小
				int pagewidth = label_width * 8;
				int pageheight = label_height * 8;
				//设定打印机
				try{
					// Page setup, paper height and CLS are repeated for every label, so each label
					// starts from a cleared page.
					printer.pageSetupTSPL(0, pagewidth, pageheight);
					// 设定打印纸张的高度
					printer.setPaperHeightTSPL(label_height * 8);
					// CLS 命令
					printer.printText("CLS\r\n");

					// 打印时间
					String printTime = hour + ":" + minute + ":" + second;
					// Time parts are not zero-padded, so five minutes and three seconds past nine
					// prints as 9:5:3.
					String print_time_text = res.getString(R.string.order_time)+printTime;
					Log.i(TAG, "text:" + print_time_text);
					Log.i(TAG, "startX:" + horizonSpace + ";" + (pagerownum * lineheight * vspace) + ";" + size_x + ";" + size_y);
					printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y, PrinterConstants.PRotate.Rotate_0, print_time_text);
					pagerownum++;

					// 打印操作员
					if(order_staffname != null && !order_staffname.isEmpty() && !isquick) {
						// Staff prints here only outside quick mode. In quick mode the staff name
						// appears in parentheses after the table line instead.
						Log.i(TAG, "Print staff");
						String order_staffname_label = res.getString(R.string.bill_staff)+order_staffname;
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, order_staffname_label);
						pagerownum++;
					}

					printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y,
							PrinterConstants.PRotate.Rotate_0, separateLine);
					pagerownum++;

					// The key is spelled "addtions" in the item data. If the key is missing, get
					// returns null and getAsString throws. The catch below logs the exception, and
					// that item's label is not printed.
					String additions = o.get("addtions").getAsString();
					Log.i(TAG,"additions:"+additions);
					String text 		= "", memo = "";
					String additionText = "";
					// A missing title is stored as "" in the caller's object, so the title checks
					// below never see a null.
					if(!o.has("title")){
						o.addProperty("title","");
					}
					String hintContentTitle;
					// An item with no title but with additions uses the additions as its text. For
					// additions "Rice\n" and number 2 the row reads "RiceX2". With print_quantily
					// 1 the quantity moves to the front and the row reads "X2 Rice".
					if(o.get("title").getAsString().isEmpty() && !additions.isEmpty()){
						text = additions.replace("\n","");
						hintContentTitle = "X"+o.get("number").getAsString();
						if(uiset.getPrint_quantily() == 1){
							hintContentTitle = additions.replace("\n","");
							text = "X"+o.get("number").getAsString()+" ";
						}
					}else{
						// A non-empty dish_name gets its own row above the item title.
						if(o.has("dish_name")){
							String dish_name = o.get("dish_name").getAsString();
							if(dish_name != null && !dish_name.isEmpty()){
								printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y,
										PrinterConstants.PRotate.Rotate_0, dish_name);
								pagerownum++;
							}
						}
						// Titled items put the quantity after three spaces, so title "Beef" with
						// number 2 gives "Beef   X2", or "X2 Beef" with print_quantily 1.
						// Additions, with newlines removed, then go on a row of their own.
						text = o.get("title").getAsString();
						if(additions != null && !additions.isEmpty()){//有二次选择
							additionText = additions.replace("\n","");
						}
						hintContentTitle = "   X"+o.get("number").getAsString();
						if(uiset.getPrint_quantily() == 1){
							hintContentTitle = o.get("title").getAsString();
							text = "X"+o.get("number").getAsString()+" ";
						}
					}

					Log.i(TAG, "text:" + text);

					String content = text+hintContentTitle;
					printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
							PrinterConstants.PRotate.Rotate_0, content);
					pagerownum++;

					if(!additionText.isEmpty()){//显示附加题目
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, additionText);
						pagerownum++;
					}

					// 备注和追加内容
					String text2 = "";
					// memo is optional and may be JSON null, while chase must be present. Memo and
					// chase are joined without a separator into one row, each with its newlines
					// removed.
					if(o.has("memo") && !o.get("memo").isJsonNull()){
						memo = o.get("memo").getAsString();
					}
					if(memo != null && !memo.equals("")){
						memo = memo.replace("\n","");
						text2 = memo;
						Log.i(TAG, "memo:" + memo);
					}
					String chase = o.get("chase").getAsString();
					if(chase != null && !chase.equals("")){
						chase = chase.replace("\n","");
						Log.i("PHPDB", "chase :" + chase);
						text2 = text2 + chase;
					}
					if(!text2.isEmpty()) {
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, text2);
						pagerownum++;
					}

					// 画另一条横线
					printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
							PrinterConstants.PRotate.Rotate_0, separateLine);
					pagerownum ++;
					//是打印外卖或者堂吃
					if(isTakeAway==1){
						// isTakeAway 1 prints the takeaway text in place of the table line.
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, res.getString(R.string.print_bottom_takeaway));
						pagerownum ++;
					}else {
						// Quick mode labels the seat with the pickup-code string; otherwise it
						// uses the table string.
						int preffix = isquick?(R.string.getfood_code):(R.string.bill_table);
						// 判断是不是简易模式下的号码
						if(!order_code.isEmpty()){
							// order_code must not be null at this point. A table name "A12-5" with
							// order code "A12" is shortened to "5".
							tablename = tablename.replace(order_code+"-","");// 替换掉tablename中的code部分，保留座位号
						}
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, res.getString(preffix)+tablename);
						pagerownum++;
					}
					// Quick mode shows the staff name in parentheses below the seat line.
					if(isquick) {
						Log.i("PHPDB", "Is quick and staff:" + order_staffname);
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, "(" + order_staffname + ")");
						pagerownum++;
					}

					// When present, the order code gets its own row after the table or takeaway
					// line.
					if(order_code != null && !order_code.isEmpty()){
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, res.getString(R.string.print_ordermessage_ordercode_title)+order_code);
						pagerownum++;
					}

					// 补印文字
					if(is_retry_print){
						// A reprint is marked with the retry_print text in parentheses.
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, "("+ res.getString(R.string.retry_print)+")");
						pagerownum++;
					}

					// Prints the page built since CLS. It stays the last step inside the try, so a
					// label that fails partway through is never printed.
					printer.printTSPL(1,1);

				}catch(WriteException e) {
					// Each failure only prints a stack trace, so a port or parameter error on one
					// label does not stop the remaining items or copies.
					e.printStackTrace();
				} catch (PrinterPortNullException e) {
					e.printStackTrace();
				} catch (ParameterErrorException e) {
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace() ;
				}
			}
		}
	}


	/**
	 * Prints a title in setFont size 3/3, an optional time under a dashed line, an optional
	 * powered-by footer, and then cuts. print_time must not be null because isEmpty is called on
	 * it; an empty string skips the time block.
	 */
	public static void printText3(String title, String print_time, BasePrinterPort myPrinterPort, String powerByText){
		PrinterSDK printer = new PrinterSDK(myPrinterPort);
		printer.setFont(0, 3, 3, 0, 0);
		printer.printText(title + "\r\n");
		if(!print_time.isEmpty()) {
			printer.setFont(0, 0, 1, 0, 0);
			printer.printText("--------------------------------"+"\n");
			printer.printText(print_time + "\n");
		}

		//powerBy
		if(powerByText != null && !powerByText.isEmpty()){
			printer.setPrinter(1, 2);
			printer.setFont(0, 0, 0, 0, 0);
			printer.setPrinter(13, 1);
			printer.printText(powerByText);
		}


		printer.setPrinter(1, 1);
		printer.cutPaper(66, 86);
	}

	/**
	 * Prints a four-column report from four parallel lists. Index 0 of table2 supplies the heading
	 * under the company name, and rows are built from index 1 up to table1.size() - 1, so table2,
	 * table3 and table4 must each have at least as many entries as table1. Each row is joined with
	 * ";" for Table to split into columns.
	 */
	public static void printTable2(List<String> table1, List<String> table2, List<String> table3, List<String> table4, BasePrinterPort myPrinterPort, String companyName, boolean is58){
		PrinterSDK printer;
		printer = new PrinterSDK(myPrinterPort);
		printer.sendBytesData(new byte[]{ 0x1c, 0x50, 0x00});
		printer.setPrinter(13, 1);
		printer.setFont(0, 0, 0, 0, 0);
		// Percent signs in the heading become spaces, so "Sales%Report" prints as "Sales Report".
		String title = companyName+"\n"+table2.get(0).replace("%"," ");
		printer.printText("\n"+title+"\n");
		printer.setFont(0, 0, 0, 0, 0);

		Table item;
		// On 58 mm paper the first column narrows from 36 to 14, while the three other columns
		// stay 10 wide.
		if(is58){
			item = new Table(";", ";", new int[]{14, 10, 10, 10});
		}else{
			item = new Table(";", ";", new int[]{36, 10, 10, 10});
		}
		item.setColumnAlignRight(true);
		// The loop starts at 1 because index 0 held the heading.
		for(int i=1; i<table1.size(); i++){
			String string = table1.get(i)+";"+table2.get(i)+";"+table3.get(i)+";"+table4.get(i);
			item.addRow(string);
		}

		printer.printTable(item);
		printer.setPrinter(1, 2);
		printer.cutPaper(66, 86);
	}


	/**
	 * Prints printnumber copies of a customer bill from the header object jo and the item array
	 * ja. All header fields are read once before the copy loop. Most are read with
	 * get(...).getAsString() and no has() check, so a missing key throws before anything is
	 * printed. Labels come from LangBill when jo has a "lang" key and from Android resources
	 * otherwise, which is why most labels below appear in two branches. The company address goes
	 * at the top when address_position is 1 and near the bottom when it is 0.
	 */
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
		// The presence of "lang" decides hasLang, not its value: a key holding 0 still switches
		// every label to LangBill.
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
		String tax=jo.get("tax").getAsString();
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
		String abn=jo.get("abn").getAsString();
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
		
		// Takeaway order ids drop their first character, so "T1024" is printed and barcoded as
		// "1024".
		if (takeaway==1) {
			orderid=orderid.substring(1);
			Log.i("", "Takeway Orderid:"+orderid);
		}
		int print_barcode=0;
		
		// print_barcode must exist as a key but may be JSON null, which leaves the barcode off.
		if (!jo.get("print_barcode").isJsonNull()) 
		{
			print_barcode=jo.get("print_barcode").getAsInt();
		}
		Log.i("PrintUtilsNew", "print_barcode:"+print_barcode);
		
		// Both modifier flags are compared as strings further down. print_modifier must equal "1",
		// or print_final_modifier must be empty, for item additions to print in the matching pay
		// mode.
		String print_modifier = jo.get("print_modifier").getAsString();
		String print_final_modifier = jo.get("print_final_modifier").getAsString();

		// Quick mode swaps the table label for the pickup-code label and the staff label for
		// getfood_type. When yqueue is below 2 it also repeats the pickup code and staff near the
		// bottom.
		boolean isquick = jo.get("isquick").getAsBoolean();

		// Without a Company the address position stays 0 and both address blocks are skipped: the
		// top block needs position 1, and the bottom block tests company for null.
		int address_position=0;
		if (company!=null)
		{
			address_position=company.getAddress_position();
		}
		Log.i("PrintUtilsNew", "address_position:"+address_position);

		// Everything from here to the cut is repeated for each copy, and each copy reads the clock
		// again.
		for (int ii = 0; ii < printnumber; ii++) {

			Table tt = null;

			if (is80mm){
				byte[] feed = {};
				printer.sendBytesData(feed);
			}
			
			Log.i("PrintUtilsNew", "Print_restaurant_name:"+uiset.getPrint_restaurant_name());
			// Print_restaurant_name 1 prints the company name with blank lines around it.
			// Otherwise only the font and setPrinter(13, 0) state are reset before the next text.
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
			
			
			
			// Two-column widths shared by the date/time table and the payment table: 20 and 20 on
			// narrow paper, 30 and 20 on 80 mm.
			int[] _tb={20,20};
			if (is80mm) {
				int[] _tt={30,20};
				_tb=_tt;
			}
			
			// Address on top. The first row pairs the address label with the company address.
			// Extra address lines go in the second column with an empty first column, and a final
			// ";" row adds an empty row.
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
			
			
			
			// aas is the seat line, for example the table label followed by "12". It is printed
			// with table_print_size as both font width and height.
			String aas=isquick?resources.getString(R.string.getfood_code):resources.getString(R.string.bill_table);
			if (hasLang) {
				aas=isquick?langbill.getString("getfood_code"):langbill.getString("bill_table");
			}
			aas+=tablename;
			Log.i("", "is quick is :"+isquick+", and table string is: "+aas);
			
			String bbs="";
			// The staff line is built only when staff is non-empty. An empty bbs keeps that line
			// out of both layouts below.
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
			
			
			// Calendar months are zero-based, so the month is incremented and then padded: March
			// gives "03" and the 7th gives "07". The date prints as MM/DD/YYYY, and the time parts
			// are not padded.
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
			
			// On 80 mm paper, order id and guest count sit side by side as a second table row.
			// Narrow paper prints them on separate lines after the date table.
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
			// Item table widths: the dish name gets 20, or 30 on 80 mm, followed by 10 for
			// quantity and 10 for the line total.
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
					+ langbill.getString("bill_pcs")  + ";"
					+ langbill.getString("bill_total") , ";",
					_table);
			}else{
				tt = new Table(resources.getString(R.string.bill_dish) +";"
					+ resources.getString(R.string.bill_pcs)  + ";"
					+ resources.getString(R.string.bill_total) , ";",
					_table);
			}
			
			
			
			// An empty three-column row separates the header from the items.
			tt.addRow(";;");
			
			Log.i("", "the printway is "+printway);
			
			// Each item needs the keys title, Pcs, total, addtions and memos. The title is
			// URL-decoded as GBK, so "+" becomes a space and %XX sequences are read as GBK bytes.
			for (Iterator iterator = ja.iterator(); iterator.hasNext();) {
				JsonObject json = (JsonObject) iterator.next();
				if (json == null) continue;
				String ddd=json.get("title").getAsString();
				try {
					ddd=URLDecoder.decode(ddd, "GBK");
				} catch (UnsupportedEncodingException e1) {
					// If GBK is unsupported, the raw encoded title is kept and printed.
					e1.printStackTrace();
				}
				tt.addRow(ddd+ ";" + json.get("Pcs").getAsString() + ";"
						+ json.get("total").getAsString());
				String xx = json.get("addtions").getAsString();
				// Additions print under the item in at most one branch: printway 0 needs
				// print_modifier "1", and any other printway needs an empty print_final_modifier.
				// The two printway tests exclude each other, so the same additions never print
				// twice.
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
				// Non-empty memos get their own row under the item.
				String mm = json.get("memos").getAsString();
				if (!mm.isEmpty()) {
					tt.addRow(mm);
				}
			}
			
			printer.printTable(tt);
			printer.printText(asdkk);
			
			// Summary table with 30/20 columns. Subtotal and discount always print; tax and
			// service charge print when their flags are above zero, followed by coupon, tips and a
			// spacer row.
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
			
			// The coupon row has the coupon name and label in the first column and an empty second
			// column.
			if (!coupon_name.isEmpty()) {
				if (hasLang) {
					tt.addRow(coupon_name + langbill.getString("coupon2") + ";");
				} else {
					tt.addRow(coupon_name + resources.getString(R.string.coupon2) + ";");
				}
		       }

			// Tips print whenever the string is non-empty, including a value such as "0".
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
			
			// With totalfont 1 the total prints in setFont size 1/1 and the columns change from
			// 30/20 to 10/40, which gives the amount the wider column.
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
			// A splitway of 1 or more adds the total in the split currency under the main total,
			// followed by a spacer row.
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
			
			// Payment method, amount received and change print only for printway 1. A non-empty
			// abn follows as a single-cell row.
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
			
			// The bottom address uses 15/35 columns. The same widths hold the city and phone rows
			// that follow.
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
			
			// The city row always prints with an empty label, even when city is empty. The phone
			// row is added only when phone is non-empty.
			tt = new Table(";"+city,";",_ff);
			if (!phone.isEmpty()) {
				if (hasLang) {
					tt.addRow(langbill.getString("bill_phone")+";"+phone);
				}else {
					tt.addRow(resources.getString(R.string.bill_phone)+";"+phone);
				}
				
			}

			printer.printTable(tt);
			
			// Promotion size maps 13 to setFont width and height 0/0, 18 to 1/0 and 23 to 1/1. Any
			// other value prints at 0/0.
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
			// Takeaway label, extended with "-" and the delivery text when takeorder is 1. It is
			// used in the takeaway block and again in parentheses after the barcode.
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
			
			// Takeaway block: the label, then name, address and phone. Each of the three is left
			// out when empty and otherwise followed by a spacer row. totalfont 1 enlarges this
			// block with 10/40 columns, like the total.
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

			// Quick orders with yqueue below 2 repeat the pickup code in setFont size 1/1. The
			// same condition also prints the staff name in parentheses further down.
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
			
			// The barcode encodes the order id after the takeaway prefix has been removed. All
			// three conditions are needed: print_barcode 1, printway 0 and 80 mm paper.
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
				// Staff is read from jo again here; it is the same value as staff above.
				printer.printText("("+jo.get("staff").getAsString()+")");
			}
			
			// The powered-by footer prints only when it is non-null and non-empty.
			if (powerby_text!=null && !powerby_text.isEmpty()) {
				printer.setPrinter(1, 2);
				
				printer.setFont(0,0,0,0,0);
				printer.setPrinter(13, 1);
				printer.printText(powerby_text);
			}
			
			printer.setPrinter(1, 1);
			// Each copy ends with its own cut, so printnumber 2 produces two separate bills.
			printer.cutPaper(66, 86);
			
			Log.i("PrintUtilsNew", "Bill is printed,orderid:"+orderid);
		}

	}

    // 打印取餐码和条码
    public static void printOrderCode(Resources res, String table_name, String order_code,
                                      BasePrinterPort myPrinterPort) {
        // Prints an order-code slip: a heading, the code in setFont size 1/1, a barcode of the
        // same code, a footer line, and then a cut. The barcode here uses different size arguments
        // from the bill barcode: 4, 100, 0 against 2, 130, 2.
        Log.i("PrintUtilsNew", "printOrderCode:" + table_name + ";order_code:" + order_code + ";");
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        int font_width = 0;
        int font_height = 0;
        printerSDK.setFont(0, font_width, font_height, 0, 0);
        printerSDK.setPrinter(13, 1);
        printerSDK.printText(res.getString(R.string.print_ordercode_title) + "\n");
        printerSDK.setFont(0, 1, 1, 0, 0);
        printerSDK.printText(order_code + "\n");
        printerSDK.setPrinter(13, 1);
        Barcode barcode = new Barcode((byte) 73, 4, 100, 0, order_code);
        printerSDK.printBarCode(barcode);
        printerSDK.setFont(0, font_width, font_height, 0, 0);
        printerSDK.printText(res.getString(R.string.print_ordercode_boot) + "\n");
        printerSDK.cutPaper(66, 86);
    }

    // str 以 "|" 分隔：第二段为桌名，第三段为内容
    public static void printText5(Resources res, String str, String print_time, BasePrinterPort myPrinterPort,
                                  int printfontsize, String powerby_text) {
        // Prints a table name and a content line taken from a "|" separated string, then an
        // optional time and footer. printfontsize maps 13 to width/height 0/0, 18 to 1/0, 23 to
        // 1/1, 28 to 2/1, 33 to 2/2 and 38 to 2/3. Any other size keeps the default 2/2.
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        int font_width = 2;
        int font_height = 2;

        switch (printfontsize) {
            case 13:
                font_width = 0;
                font_height = 0;
                break;
            case 18:
                font_width = 1;
                font_height = 0;
                break;
            case 23:
                font_width = 1;
                font_height = 1;
                break;
            case 28:
                font_width = 2;
                font_height = 1;
                break;
            case 33:
                font_width = 2;
                font_height = 2;
                break;
            case 38:
                font_width = 2;
                font_height = 3;
                break;
        }
        Log.i("", "printText5 printfontsize is " + printfontsize + "; Current font size:" + font_width + ";"
                + font_height);
        printerSDK.setFont(0, font_width, font_height, 0, 0);

        // split takes a regex, so the bar must be escaped. "x|5|No onions" gives table "5" and
        // content "No onions". Parts past index 2 are ignored, and missing parts leave empty
        // strings.
        String[] parts = str.split("\\|");
        String tableName = "";
        String info = "";
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                if (i == 1) {
                    tableName = tableName + parts[i];
                } else if (i == 2) {
                    info = info + parts[i];
                }
                Log.i("PrintUtilsNew", "" + parts[i]);
            }
        }
        printerSDK.printText(res.getString(R.string.bill_table) + tableName + "\n");
        printerSDK.printText(res.getString(R.string.print_text) + info + "\n");
        // print_time must not be null; an empty string skips the time line.
        if (!print_time.isEmpty()) {
            printerSDK.setFont(0, 0, 1, 0, 0);
            printerSDK.printText("");
            printerSDK.printText(print_time + "\n");
        }
        if (powerby_text != null && !powerby_text.isEmpty()) {
            printerSDK.setPrinter(1, 2);
            printerSDK.setFont(0, 0, 0, 0, 0);
            printerSDK.setPrinter(13, 1);
            printerSDK.printText(powerby_text);
        }
        printerSDK.setPrinter(1, 1);
        printerSDK.cutPaper(66, 86);
    }

    /**
     * Prints an optional title in setFont size 3/3, the body text in 2/2, an optional footer and a
     * cut. title must not be null because isEmpty is called on it.
     */
    public static void printText4(String str, String title, BasePrinterPort myPrinterPort, String powerby_text) {
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        if (!title.isEmpty()) {
            printerSDK.setFont(0, 3, 3, 0, 0);
            printerSDK.printText(title + "\r\n");
        }
        printerSDK.setFont(0, 2, 2, 0, 0);
        printerSDK.printText(str + "\r\n");
        if (powerby_text != null && !powerby_text.isEmpty()) {
            printerSDK.setPrinter(1, 2);
            printerSDK.setFont(0, 0, 0, 0, 0);
            printerSDK.setPrinter(13, 1);
            printerSDK.printText(powerby_text);
        }
        printerSDK.setPrinter(1, 1);
        printerSDK.cutPaper(66, 86);
    }

    // ESC p m t1 t2: foot 1 pulses drawer pin 2 (m = 0), foot 2 pin 5 (m = 1)
    public static void openCashBox(BasePrinterPort myPrinterPort, int foot) {
        // foot is only used as foot - 1, so callers number the feet from 1.
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        printerSDK.sendBytesData(new byte[]{0x1b, 0x70, (byte) (foot - 1), 0x19, (byte) 0xfa});
    }

    // 第一项为表头，其余各项按 "标题;值" 两列打印
    public static void printTable(List<String> titlels, List<String> valuels, BasePrinterPort myPrinterPort,
                                  String companyname, boolean is58mm) {
        // titlels.get(0) is never printed. Rows run from index 1 to titlels.size() - 1, so valuels
        // must be at least as long as titlels.
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        printerSDK.sendBytesData(new byte[]{});
        printerSDK.setPrinter(13, 1);
        printerSDK.setFont(0, 0, 0, 0, 0);
        printerSDK.printText("\n" + companyname + "\n" + valuels.get(0).replace("%", " "));
        printerSDK.setFont(0, 0, 0, 0, 0);
        String column = ";";
        // Label and value widths: 14 and 18 on 58 mm paper, 16 and 28 otherwise.
        int[] widths = is58mm ? new int[]{14, 18} : new int[]{16, 28};
        Table table = new Table(column, ";", widths);
        table.setColumnAlignRight(true);
        for (int i = 1; i < titlels.size(); i++) {
            table.addRow(titlels.get(i) + ";" + valuels.get(i));
        }
        printerSDK.printTable(table);
        printerSDK.setPrinter(1, 2);
        printerSDK.cutPaper(66, 86);
    }

    /**
     * Same layout as printTable but with a wider label column and a narrower value column: 26/14
     * on 58 mm paper, 30/14 otherwise. It overloads the four-list printTable2 by argument types
     * only.
     */
    public static void printTable2(List<String> titlels, List<String> valuels, BasePrinterPort myPrinterPort,
                                   String companyname, boolean is58mm) {
        Log.i("PrintUtilsNew", "printTable2");
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        printerSDK.sendBytesData(new byte[]{});
        printerSDK.setPrinter(13, 1);
        printerSDK.setFont(0, 0, 0, 0, 0);
        printerSDK.printText("\n" + companyname + "\n" + valuels.get(0).replace("%", " "));
        printerSDK.setFont(0, 0, 0, 0, 0);
        String column = ";";
        Log.i("PrintUtilsNew", "" + is58mm);
        int[] widths = is58mm ? new int[]{26, 14} : new int[]{30, 14};
        Table table = new Table(column, ";", widths);
        table.setColumnAlignRight(true);
        for (int i = 1; i < titlels.size(); i++) {
            table.addRow(titlels.get(i) + ";" + valuels.get(i));
        }
        printerSDK.printTable(table);
        printerSDK.setPrinter(1, 2);
        printerSDK.cutPaper(66, 86);
    }

    //厨房小票
    public void printTakeawayKitchenMessage1(Resources res, String company, boolean isquick, String table_name,
                                             String staffname, int personnumber, JsonArray arr, BasePrinterPort myPrinterPort,
                                             boolean iscut, int print_type, int print_backup, int totalfont, int char_size, int takeorder,
                                             String powerby_text, boolean isRetry, String tel, Uiset uiset) {
        // Routes a takeaway kitchen ticket to the text-mode split layout for print_type 0 and to
        // the text-mode continuous layout otherwise. Both get the takeaway flag 1, an empty order
        // code, and tel as the phone line. char_size becomes the font size, and in the continuous
        // layout takeorder 1 appends the delivery text.
        Log.i("PrintUtilsNew", "printTakeawayKitchenMessage1");
        String printtype1 = String.valueOf(print_type);
        Log.i("", "print_type is " + printtype1);
        if (print_type == 0) {
            printSplitKitchenMessage1(res, company, isquick, table_name, staffname, personnumber, arr, myPrinterPort, iscut,
                    print_backup, totalfont, char_size, 1, powerby_text, "", isRetry, tel, uiset);
        } else
            printContinueCutKitchenMessage1(res, company, isquick, table_name, staffname, personnumber, arr, myPrinterPort,
                    iscut, print_backup, totalfont, char_size, 1, takeorder, powerby_text, "", isRetry, tel, uiset);
    }

    // 单品分开打印，即不同品项之间有切纸
    public void printTakeawayKitchenMessage(Resources res, String company, boolean isquick, String table_name,
                                            String staffname, int personnumber, JsonArray arr, BasePrinterPort myPrinterPort,
                                            boolean iscut, int print_type, int print_backup, int totalfont, int char_size, int takeorder,
                                            String powerby_text, boolean isRetry, String tel, Uiset uiset) {
        // Renders the takeaway ticket as bitmaps through printContinueCutKitchenMessage2, with the
        // takeaway flag 1 and an empty order code.
        String printtype1 = String.valueOf(print_type);
        Log.i("", "print_type is " + printtype1);
        printContinueCutKitchenMessage2(res, company, isquick, table_name, staffname, personnumber, arr, myPrinterPort,
                iscut, print_backup, totalfont, char_size, 1, takeorder, powerby_text, "", isRetry, tel, uiset);
    }

    /**
     * 连续的厨房小票，每个品项打印后切纸
     */
    private void printContinueCutKitchenMessage2(Resources res, String company, boolean isquick, String tablename,
                                                 String staffname, int personnumber, JsonArray arr, BasePrinterPort myPrinterPort, boolean iscut,
                                                 int print_backup, int totalfont, int char_size, int isTakeway, int takeorder, String powerby_text,
                                                 String order_code, boolean is_retry, String tel, Uiset uiset) {
        // Draws a bitmap ticket in which the header (time, staff, separator) is printed once per
        // copy and each item is followed by its own footer and cut. As a result, the first slip of
        // a copy carries the header and later slips start with the item. Every row is rendered
        // into a 560-pixel-wide image by printImage or printImageDish and sent at the start
        // alignment.
        Log.i("PrintUtilsNew", "printNoCutKitchenMessage");
        Log.i("PrintUtilsNew", "" + arr.toString());
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        // print_backup 1 prints everything twice; the second pass carries backup rows.
        int print_times = 1;
        if (print_backup == 1) {
            print_times = 2;
        }

        // 当前时间
        Calendar cal = Calendar.getInstance();
        int intYear = cal.get(Calendar.YEAR);
        int intMonth = cal.get(Calendar.MONTH);
        int intDay = cal.get(Calendar.DAY_OF_MONTH);
        int intHour = cal.get(Calendar.HOUR_OF_DAY);
        int intMinute = cal.get(Calendar.MINUTE);
        int intSecond = cal.get(Calendar.SECOND);
        intMonth = intMonth + 1;

        String new_intMonth = (intMonth <= 8) ? "0" + intMonth : intMonth + "";

        String new_intDay = (intDay <= 9) ? "0" + intDay : intDay + "";

        int font_size = 30;
        String text_line = "";

        // char_size chooses the pixel text size together with a dashed line sized for it. 13 gives
        // 40 px with the longest line, and 28 gives 70 px with the shortest. Other values keep 30
        // px and an empty separator.
        switch (char_size) {
            case 13:
                font_size = 40;
                text_line = "----------------------------------------------";
                break;
            case 18:
                font_size = 50;
                text_line = "---------------------------------------";
                break;
            case 23:
                font_size = 60;
                text_line = "----------------------------------";
                break;
            case 28:
                font_size = 70;
                text_line = "-----------------------------";
                break;
        }
        Log.i("", "Uiset printfontsize is " + char_size + "; Current font size:" + font_size);


        // Declared outside both loops. Once any item has a multi-print list, the printer name is
        // added to that item's slip and to every later slip in this call.
        boolean isPrinterName = false;
        for (int i = 0; i < print_times; i++) {
            String tmpstr = intHour + ":" + intMinute + ":" + intSecond;

            String content = res.getString(R.string.order_time) + tmpstr;
            String content2 = "";
            Bitmap bitmap = printImage(content, font_size, "");
            String bitmaptext = "text:";
            Log.i("PrintUtilsNew", bitmaptext + content);
            printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
            if (staffname != null && !staffname.isEmpty() && !isquick) {
                Log.i("PrintUtilsNew", "Print staff");
                content2 = res.getString(R.string.bill_staff) + staffname;
                bitmap = printImage(content2, font_size, "");
                Log.i("PrintUtilsNew", bitmaptext + content2);
                printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
            }


            int[] labelWeight = {5, 35};
            String appendstr = "";
            bitmap = printImage(text_line, font_size, "");
            printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
            Iterator<JsonElement> iter = arr.iterator();
            while (iter.hasNext()) {
                JsonObject iterObj = (JsonObject) iter.next();
                if (iterObj == null)
                    continue;
                String memo = iterObj.get("addtions").getAsString();
                String memo2 = "";
                if (!iterObj.has("title")) {
                    iterObj.addProperty("title", "");
                }

                // 判断菜名是否存在
                if (iterObj.get("title").getAsString().isEmpty() && !memo.isEmpty()) {
                    // Items without a title use their additions as the name, and the quantity goes
                    // in the right column with no "X". With print_quantily 1 the quantity moves in
                    // front instead, so number 2 with additions "Rice" gives "2 Rice" and no right
                    // column.
                    content = memo.replace("\n", "");
                    content2 = "" + iterObj.get("number").getAsString();

                    // 数量打印在品项名称前面
                    if (uiset.getPrint_quantily() == 1) {
                        content = "" + iterObj.get("number").getAsString() + " " + memo.replace("\n", "");
                        content2 = "";
                    }
                } else {

                    if (iterObj.has("dish_name")) {
                        // 分单名称
                        String dish_name_text = iterObj.get("dish_name").getAsString();
                        if (dish_name_text != null && !dish_name_text.isEmpty()) {
                            Bitmap bitmapRemark = printImageDish(dish_name_text, font_size, "");
                            printerSDK.printImage(bitmapRemark, PrinterConstants.PAlign.START, 0);
                        }
                    }
                        content = iterObj.get("title").getAsString();

                        // Literal "()" pairs are removed first, so additions that consist only of
                        // "()" produce no extra row.
                        memo = memo.replace("()", "");
                        if (memo != null && !memo.isEmpty()) {
                            memo2 = memo.replace("\n", "");
                        }
                        content2 = "" + iterObj.get("number").getAsString();
                        if (uiset.getPrint_quantily() == 1) {
                            content = "" + iterObj.get("number").getAsString() + " " + content;
                            content2 = "";
                        }
                }
                    // 品项名称和数量
                    Log.i("PrintUtilsNew", bitmaptext + content);
                    // printImageDish draws the name in a left column one font size narrower than
                    // the paper and puts the quantity flush with the right edge.
                    Bitmap bitmapRemark = printImageDish(content, font_size, content2);
                    printerSDK.printImage(bitmapRemark, PrinterConstants.PAlign.START, 0);
                    if (!memo2.isEmpty()) {
                        bitmapRemark = printImage(memo2, font_size, "");

                        Log.i("PrintUtilsNew", "text3:" + memo2);
                        printerSDK.printImage(bitmapRemark, PrinterConstants.PAlign.START, 0);
                    }


                    String dish_message = "";
                    String chase_message = "";
                    if (iterObj.has("memo") && !iterObj.get("memo").isJsonNull()) {
                        chase_message = iterObj.get("memo").getAsString();
                    }
                    if (chase_message != null && !chase_message.equals("")) {
                        chase_message = chase_message.replace("\n", "");
                        dish_message = chase_message;
                        Log.i("PrintUtilsNew", "memo:" + chase_message);
                    }

                    String chaser = iterObj.get("chase").getAsString();
                    if (chaser != null && !chaser.equals("")) {
                        chaser = chaser.replace("\n", "");

                        Log.i("", "chase :" + chaser);
                        dish_message = dish_message + chaser;
                    }

                    if (!dish_message.isEmpty()) {
                        Bitmap chargeString = printImage(dish_message, font_size, "");
                        printerSDK.printImage(chargeString, PrinterConstants.PAlign.START, 0);
                    }
                    // On the backup copy each item carries the backup label. appendstr is empty,
                    // so the row reads as the label followed by ";".
                    if (i == 1) {
                        String tmplabel = res.getString(R.string.print_backup);
                        Bitmap bitmapRemark2 = printImage(tmplabel + ";" + appendstr, font_size, "");
                        printerSDK.printImage(bitmapRemark2, PrinterConstants.PAlign.START, 0);
                    }
                //判断菜品打印机信息
                int dish_id = theGlobalParam.getJsonInt(iterObj, "dish_id");
                // A dish_id above 0 is looked up in GlobalParam. If the dish's multi-print string
                // is neither empty nor the text "null" and parses to a non-empty array, the
                // printer-name row is turned on.
                if (dish_id > 0) {
                    Dish dish = theGlobalParam.getDishByDishid(dish_id);
                    if (dish != null) {
                        String multiPrint = dish.getMultiPrint();
                        Log.i("PrintUtilsNew", "multiPrint:" + multiPrint);
                        if (multiPrint != null && !multiPrint.toLowerCase().trim().equals("null") && !multiPrint.trim().isEmpty() && !isPrinterName) {
                            Log.i("PrintUtilsNew", "multiPrint size:" + theGlobalParam.parseJsonArray(multiPrint).size());
                            if (theGlobalParam.parseJsonArray(multiPrint).size() > 0) {
                                isPrinterName = true;
                            }
                        }
                    }
                }

                // From here on every row belongs to the per-item footer, which is repeated for
                // each item before its cut.
                bitmap = printImage(text_line, font_size, "");
                printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                if (isTakeway == 1) {
                    String takewayString = res.getString(R.string.print_bottom_takeaway);
                    if (takeorder == 1) {
                        Log.i("", "takeorder:" + takeorder + ";有送貨的外賣，增加送貨的文字。");
                        String takeorder_tmpstr = res.getString(R.string.delivery_type2);
                        takewayString = takewayString + "-" + takeorder_tmpstr;
                    }
                    // The takeaway tag is drawn at 100 px, and printImage gives that size extra
                    // height: 130 px per line instead of 110.
                    Bitmap tmpbitmap = printImage("(" + takewayString + ")", 100, "");
                    printerSDK.printImage(tmpbitmap, PrinterConstants.PAlign.START, 0);

                }

                int string_id = ((isquick) ? R.string.getfood_code : R.string.bill_table);

                // order_code must not be null here. tablename is reassigned, but after the first
                // item the prefix is already gone, so later replacements change nothing.
                if (!order_code.isEmpty()) {
                    tablename = tablename.replace(order_code + "-", "");
                }
                bitmap = printImage(res.getString(string_id) + tablename, font_size, "");
                printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);


                if (order_code != null && !order_code.isEmpty()) {
                    bitmap = printImage(res.getString(R.string.print_ordermessage_ordercode_title) + order_code, font_size, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }

                // Quick mode adds the staff name in parentheses at 100 px.
                if (isquick) {
                    bitmap = printImage("(" + (staffname) + ")", 100, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }
                // The backup copy ends each slip with the backup label followed by the table name.
                if (i == 1) {
                    if (!order_code.isEmpty())
                        tablename = tablename.replace(order_code + "-", "");
                    bitmap = printImage(res.getString(R.string.print_backup) + tablename, font_size, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }
                if (tel != null && !tel.isEmpty()) {
                    bitmap = printImage(res.getString(R.string.bill_phone) + tel, font_size, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }
                //判断打印机名称
                Log.i("PrintUtilsNew", "isPrinterName:" + isPrinterName);
                if (isPrinterName && curPrinter.getPrinter_name() != null && !curPrinter.getPrinter_name().isEmpty()) {
                    bitmap = printImage("(" + curPrinter.getPrinter_name() + ")", font_size, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }
                //是否重新打印
                if (is_retry) {
                    String retry_title = res.getString(R.string.retry_print);
                    bitmap = printImage("(" + retry_title + ")", font_size, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }
                // 2 + 3 is 5, so this cut uses the same arguments as cutPaper(66, 5) elsewhere.
                printerSDK.cutPaper(66, 2 + 3);

            }
        }
    }

	/**
	 * Prints a grouped order slip: time, table and the order id from obj_first, a separator, every
	 * item with its quantity, another separator, then the group number (or the "all" text when
	 * index is 0) and an optional barcode. Each item needs the keys addtions, memo and chase; memo
	 * may be JSON null but the key must exist.
	 */
	public static void printOrderGroupMessage(Resources res, String tablename, String staff, JsonArray ja_all, 
			BasePrinterPort myPrinterPort, int printfontsize, boolean iscut, String time, int index, JsonObject obj_first, boolean is80mm)
	{
		Log.i("PrintUtilsNew","printOrderGroupMessage");

		Log.i("PrintUtilsNew","ja:"+ja_all.toString());
		
		PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
	 	
		int font_width = 0;
		int font_height = 0;
		 
		// iscut selects the longer separator.
		String  dottedline = "--------------------------------\n";
	 	if(iscut)
			dottedline = "-----------------------------------------------\n";
    	
    	String orderid = obj_first.get("orderid").getAsString();
    	 	
    	printerSDK.setPrinter(13, 0);
    	printerSDK.setFont(0, font_width, font_height, 0, 0);
    	//时间
    	printerSDK.printText("\n"+res.getString(R.string.ordergroup_time)+time+ "\n");
    	
    	// Item rows use a 40-wide name column and a 2-wide quantity column.
    	int[] td_width = {40,2};
    	printerSDK.setPrinter(13, 0);
    	printerSDK.setFont(0, font_width, font_height, 0, 0);
		printerSDK.printText(res.getString(R.string.bill_table)+tablename+"\n");
		
		//order id
		printerSDK.setPrinter(13, 0);
    	printerSDK.setFont(0, font_width, font_height, 0, 0);
		printerSDK.printText(res.getString(R.string.bill_orderid)+orderid+"\n");
    	
    	printerSDK.setFont(0, 0, 0, 0, 0);
    	printerSDK.printText(dottedline);
    	
    	//菜品
    	Iterator<JsonElement> iter = ja_all.iterator();  
    	while (iter.hasNext()) 
    	{  
    		JsonObject obj = (JsonObject) iter.next();  
    		if(obj==null)
    			continue;
    		
    		String addtions = obj.get("addtions").getAsString();
    		
	    	//检查title值是否存在，否则Table错误
	    	if(!obj.has("title"))
	    		obj.addProperty("title", "");
    		
    		//只打印附加选项不为空的情况。
     		//Table：第一个参数：为展示item和数量的字符串，每项目用“;”分割；第二个参数：分割符,此处为";"。第三个参数：各个分项宽度值
     		if(obj.get("title").getAsString().isEmpty() && !addtions.isEmpty())
     		{
     			// Items without a title print their additions as the name, for example "Rice;2".
     			printerSDK.setFont(0, font_width, font_height, 0, 0);
     			String str = addtions+";"+obj.get("number").getAsString();
            	Table categories = new Table(str, ";", td_width); 
            	printerSDK.printTable(categories);	
     		}
     		else{
     			printerSDK.setFont(0, font_width, font_height, 0, 0);
         		// Titled items print "title;number". Additions with literal "()" removed are added
         		// as a second row.
         		String str = obj.get("title").getAsString()+";"+obj.get("number").getAsString();
            	Table categories = new Table(str, ";", td_width);
            	addtions = addtions.replace("()", "");
            	if(addtions!=null && !addtions.equals(""))
            		categories.addRow(addtions);
            	
            	printerSDK.printTable(categories);	
     		}
                
        	String memo = ""	;
        	// A missing memo key throws here, because isJsonNull is called on the null that get
        	// returns.
        	if(!obj.get("memo").isJsonNull())
        		memo =  obj.get("memo").getAsString();
        	if(memo!=null && !memo.equals(""))
        	{			
        		printerSDK.setFont(0, font_width, font_height, 0, 0);
        		Log.i("PrintUtilsNew","memo:"+memo);
            	// Memo and chase are printed as raw text with no newline added, so any line break
            	// must come from the data.
            	printerSDK.printText(memo);
        	}
    	     
        	String chase = obj.get("chase").getAsString();
        	if(chase!=null && !chase.equals("")){
        		printerSDK.setFont(0, font_width, font_height, 0, 0);
				Log.i("PHPDB","chase :" + chase);
				printerSDK.printText(chase);
        	}
		}
		printerSDK.setFont(0, 0, 0, 0, 0);
		printerSDK.printText(dottedline);
	
    	printerSDK.setPrinter(13, 0);
    	printerSDK.setFont(0, font_width, font_height, 0, 0);
    	// index 0 prints the "all" text after the sort label; any other index prints the number
    	// itself.
    	if(index==0)
    		printerSDK.printText(res.getString(R.string.order_record_sort)+res.getString(R.string.print_ordergroup_all)+"\n");
		else
			printerSDK.printText(res.getString(R.string.order_record_sort)+index+"\n");
    	
    	int print_barcode = 0;
    	if(!obj_first.get("print_barcode").isJsonNull())
    		print_barcode = obj_first.get("print_barcode").getAsInt();
    	Log.i("PrintUtilsNew","print_barcode:"+print_barcode);
    	
		int printway = obj_first.get("printway").getAsInt();
		// The barcode needs print_barcode 1, printway 0 and 80 mm paper, the same rule as the bill
		// barcode.
		if(print_barcode==1 && printway==0 && is80mm){//条码打印
			printerSDK.setPrinter(13, 1);
			Barcode code = new Barcode((byte) 73, 2, 130, 2, orderid);
			printerSDK.printBarCode(code);
			
			Log.i("PHPDB", "print barcode.");
		}
		
    	printerSDK.setPrinter(1, 1);
    	//切纸
    	printerSDK.cutPaper(66,5);
	}
	
    public void printKitchenMessage3(Resources resources, String merchant_title, boolean isquick, String tablename, String staff, 
    		int personnumber, JsonArray ja, BasePrinterPort myPrinterPort, boolean iscut, int print_type, int isprint_backup, int print_totalfont_backup, 
    		int printfontsize, String powerby_text, String order_code, boolean is_retry, Uiset uiset)
    {
    	// Plain, non-takeaway kitchen ticket in text mode. print_type 0 gives one cut slip per
    	// item; any other value gives one continuous slip per copy.
    	Log.i("PrintUtilsNew", "printKitchenMessage3");
    	
    	//判断打印方式：0 分联打印，否则连串打印
		String print_type1 = String.valueOf(print_type);
    	Log.i("PHPDB", "print_type is " + print_type1);
		int isTakeway = 0;
		if(print_type==0)//分联打印
		{
			printSplitKitchenMessage3(resources, merchant_title, isquick, tablename, staff, personnumber, 
	    			ja, myPrinterPort, iscut, isprint_backup, print_totalfont_backup, printfontsize, isTakeway, powerby_text, order_code, is_retry, uiset);
		}
		else{    		
			printContinueCutKitchenMessage3(resources, merchant_title, isquick, tablename, staff, 
					personnumber, ja, myPrinterPort, iscut, isprint_backup, 
					print_totalfont_backup, printfontsize, isTakeway, 0, powerby_text, order_code, is_retry, uiset);
    	}
    	
    }
    
    private void printSplitKitchenMessage3(Resources res, String merchant_title, boolean isquick, String tablename, String staff, 
    		int personnumber, JsonArray ja_all, BasePrinterPort myPrinterPort, boolean iscut, int print_backup_copy, int print_totalfont_backup, 
    		int printfontsize_array, int isTakeway, String powerby_text, String order_code, boolean is_retry, Uiset uiset)
    {	
    	// Prints every item on its own text-mode slip. Each slip has the table name on top
    	// (outside quick mode), the time, a separator, the item row with its additions, memo and
    	// chase, another separator and the staff line. It ends with the takeaway or table line,
    	// the order code, backup and printer-name and retry marks, and a cut.
    	Log.i("PrintUtilsNew", "printSplitKitchenMessage3");
    	PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
    	
    	// print_backup_copy 1 repeats all item slips once more, each carrying the backup mark.
    	int totalcount = 1;
     	if(print_backup_copy==1)
    		totalcount = 2;
     	
     	int year = 0;
        int month = 0;
        int day = 0;
        
        int hour = 0;
        int minute = 0;
        int second = 0;
        //获取 时间 ==============
        Calendar rightNow = Calendar.getInstance(); 
        year = rightNow.get(Calendar.YEAR);
        month = rightNow.get(Calendar.MONTH);
        day = rightNow.get(Calendar.DAY_OF_MONTH);
        
    	hour = rightNow.get(Calendar.HOUR_OF_DAY);
        minute = rightNow.get(Calendar.MINUTE);
        second = rightNow.get(Calendar.SECOND);
        month ++;
        String month_text = month<=8 ? "0"+month : month+"";
        String day_text = day<=9 ? "0"+day :day+"";
        
     	// Iterates a one-value array, so the body runs exactly once with the requested size.
     	for (int printfontsize:new int[] { printfontsize_array }) {  
     		
     		Log.i("PrintUtilsNew","printfontsize:"+printfontsize);
     		
            // Time and staff use a fixed font (width 1, height 0), independent of the item font.
            int Normal_font_width = 1;
            int Normal_font_height = 0;
     		int font_width = 0;
     		int font_height = 0;
     		
     		// Sizes map to setFont width/height as follows: 38 to 2/3, 33 to 2/2, 28 to 2/1, 23 to
     		// 1/1, 18 to 1/0, and 13 or any other size to 0/0. The name column shrinks as glyphs
     		// grow. With cutting it is 13 for the three largest sizes, 21 for 23 and 18, and 43
     		// for 13; without cutting it is 17, 16 and 33. Unlisted sizes keep 13/3.
     		int td_width_left = 13;
     		int td_width_right = 3;
     		
     		//注意：对比是从大字到小字的顺序	13,18,23,28,33,38，
     		if(printfontsize==38)
     		{
     			font_width = 2;
         		font_height = 3;
         		
         		if(iscut)
     			{
         			td_width_left = 13;
                 	td_width_right = 3;
     			}
         		else{
         			td_width_left = 17;
         			td_width_right = 3;
         		}
     		}
     		else if(printfontsize==33)
     		{
     			font_width = 2;
         		font_height = 2;
         		
         		if(iscut)
     			{
         			td_width_left = 13;
                 	td_width_right = 3;
     			}
         		else{
         			td_width_left = 17;
         			td_width_right = 3;
         		}
     		}
     		else if(printfontsize==28){
     			font_width = 2;
         		font_height = 1;
         		
         		if(iscut)
     			{
         			td_width_left = 13;
                 	td_width_right = 3;
     			}
         		else{
         			td_width_left = 17;
         			td_width_right = 3;
         		}
     		}
     		else if(printfontsize==23)
     		{
     			font_width = 1;
         		font_height = 1;
         		
         		if(iscut)
     			{
         			td_width_left = 21;
                 	td_width_right = 3;
     			}
         		else{
         			td_width_left = 16;
         			td_width_right = 3;
         		}
     		}
     		else if(printfontsize==18)
     		{
     			
     			font_width = 1;
         		font_height = 0;
         		
         		if(iscut)
     			{
         			td_width_left = 21;
                 	td_width_right = 3;
     			}
         		else{
         			td_width_left = 16;
         			td_width_right = 3;
         		}
     		}
     		else if(printfontsize==13){
     			font_width = 0;
         		font_height = 0;
         		
         		if(iscut)
     			{
         			td_width_left = 43;
                 	td_width_right = 3;
     			}
         		else{
         			td_width_left = 33;
         			td_width_right = 3;
         		}
     		}
     		
     		Log.i("PHPDB","Uiset printfontsize is " + printfontsize + "; Current font size:" + font_width + ";" + font_height);
     		
			    String dottedline = "--------------------------------\n";
			    
		    	if(iscut)
		    		dottedline = "-----------------------------------------------\n";
		    	
		    	//start print
		    	int copycount = 0;
	        	while(copycount<totalcount)
	        	{      
			        //每个菜品单独打印一联
			        Iterator<JsonElement> iter = ja_all.iterator();  
			        while (iter.hasNext()) 
			        {  
			       		JsonObject obj = (JsonObject) iter.next();
	      	    		if(obj==null)
	      	    			continue;
	      	    		
			       	 	// Reset for each item, so the printer name is added only to the slip of a
			       	 	// multi-print dish. The continuous layouts instead keep this flag across
			       	 	// items.
			       	 	boolean isPrinterName = false;//是否打印打印机名称
			       	 	
						printerSDK.setFont(0, font_width, font_height, 0, 0);
					    printerSDK.printText("\n");
					    
				    	if(!isquick)
				    	{
				    		printerSDK.setPrinter(13, 0);
				    		printerSDK.setFont(0, font_width, font_height, 0, 0);
				    		String fast_title = isquick ? res.getString(R.string.getfood_code) : res.getString(R.string.bill_table);
				    		
							// order_code must not be null here; its prefix is stripped from the
							// table name.
							if(!order_code.isEmpty()) {
								tablename = tablename.replace(order_code+"-", "");
							}
					    	printerSDK.printText(fast_title+tablename+"\n\n");
				    	}
			    		
					    printerSDK.setPrinter(13, 0);
				    	printerSDK.setFont(0, Normal_font_width, Normal_font_height, 0, 0);
				    	printerSDK.printText(res.getString(R.string.order_time)+hour+":"+minute+":"+second+"\n");
				    	
				    	printerSDK.setPrinter(13, 0);
				    	printerSDK.setFont(0, 0, 0, 0, 0);
				    	printerSDK.printText(dottedline);			    
				    	
				    	printerSDK.setFont(0, font_width, font_height, 0, 0);
	      	    		
	      	    		String addtions = obj.get("addtions").getAsString();
	      	  	 		//检查title值是否存在，否则Table错误
	      	  	 		if(!obj.has("title"))
	      	  	 			obj.addProperty("title", "");
	      	    		
	      	    		//只打印附加选项不为空的情况。
		         		//Table：第一个参数：为展示item和数量的字符串，每项目用“;”分割；第二个参数：分割符,此处为";"。第三个参数：各个分项宽度值
		         		if(obj.get("title").getAsString().isEmpty() && !addtions.isEmpty())
		         		{
		         			// Name and quantity form a two-column Table, for example "Rice;X2"
		         			// with widths left/right. print_quantily 1 swaps both the text and the
		         			// widths, giving "X2;Rice" with widths right/left.
		         			String str = addtions+";X"+obj.get("number").getAsString();
		         			Table categories = new Table(str, ";", new int[]{td_width_left,td_width_right});
		         			if(uiset.getPrint_quantily()== 1) {
		         				str = "X"+obj.get("number").getAsString()+";"+addtions;
		         				categories = new Table(str, ";", new int[]{td_width_right,td_width_left});
		         			}
		                	printerSDK.printTable(categories);	
		         		}
		         		else{
		         			String str = obj.get("title").getAsString()+";X"+obj.get("number").getAsString();
		                	Table categories = new Table(str, ";", new int[]{td_width_left,td_width_right});
		                	if(uiset.getPrint_quantily()== 1) {
		         				str = "X"+obj.get("number").getAsString()+";"+obj.get("title").getAsString();
		         				categories = new Table(str, ";", new int[]{td_width_right,td_width_left});
		         			}
		                	printerSDK.printTable(categories);	
		                	
		                	// Additions print as raw text after the table, once literal "()" is
		                	// removed, if anything besides whitespace remains.
		                	addtions = addtions.replace("()", "");
		                	if(addtions!=null && !addtions.trim().isEmpty()) {
		                		Log.i("PrintUtilsNew","printSplitKitchenMessage3 additions:"+addtions);
		                		printerSDK.printText(addtions);
		                	}
		         		}
	      	    		
		         		//菜品设置了多打印机时，打印打印机名称
	      	    		int dish_id = theGlobalParam.getJsonInt(obj, "dish_id");
	      	    		if(dish_id>0){
	      	    			Dish dish = theGlobalParam.getDishByDishid(dish_id);
	      	    			if(dish!=null){
	      	    				String multiPrint = dish.getMultiPrint();
	      	    				
	      	    				Log.i("PrintUtilsNew","multiPrint:"+multiPrint);
	      	    				
		      	    	   		if(multiPrint!=null && !multiPrint.toLowerCase().trim().equals("null") && !multiPrint.trim().isEmpty()){
		      	    	   			if(!isPrinterName){
			      	    	   			Log.i("PrintUtilsNew","multiPrint size:"+theGlobalParam.parseJsonArray(multiPrint).size());
			      	    	   			if(theGlobalParam.parseJsonArray(multiPrint).size()>0) {
			      	    	   				isPrinterName = true;
			      	    	   			}
		      	    	   			}
		      	    	   		}
	      	    			}
	      	    		}
	      	    		
	      	    		String memo = ""	;
	      	        	// The memo key must be present, though JSON null is allowed. Memo and
	      	        	// chase each start on a new line.
	      	        	if(!obj.get("memo").isJsonNull())
	      	            	memo = obj.get("memo").getAsString();
	      	        	if(memo!=null && !memo.equals(""))
	      	        	{	
	      	        		Log.i("PHPDB", "MEMO :"+ memo);
	      	            	printerSDK.setFont(0, font_width, font_height, 0, 0);
	      	            	printerSDK.printText("\n"+memo);
	      	        	}
	      			    
	      	        	String chase = obj.get("chase").getAsString();
	      	        	if(chase!=null && !chase.equals("")){
	      	        		printerSDK.setFont(0, font_width, font_height, 0, 0);
	      	        		Log.i("PHPDB","chase :" + chase);
	      	        		printerSDK.printText("\n"+chase);
	      	        	}
	      			    
	      			    printerSDK.setFont(0, 0, 0, 0, 0);
	      			    printerSDK.printText("\n"+dottedline);
	      			    
	      			    Log.i("PrintUtilsNew", "打印客服的名字2："+staff);
	      			    //非快餐时打印客服staff
	      			    if(!staff.isEmpty() && !isquick)
	      			    { 
	      			    	// Staff prints only outside quick mode and only when non-empty.
	      			    	printerSDK.setPrinter(1, 1);
	      			    	printerSDK.setPrinter(13, 0);
	      			    	printerSDK.setFont(0, Normal_font_width, Normal_font_height, 0, 0);
	      			    	printerSDK.printText(res.getString(R.string.bill_staff)+staff);	
	      			    	printerSDK.setPrinter(1, 1);
	      			    }
	      			    
	      			    //外带订单下方"外带"提示
	      			    if(isTakeway == 1) {
	      			    	// Takeaway tickets print the takeaway text instead of the table or
	      			    	// pickup-code line. The quick-mode staff name in parentheses also sits
	      			    	// inside the non-takeaway branch.
	      			    	printerSDK.setFont(0, font_width, font_height, 0, 0);
		      			    printerSDK.setPrinter(13, 0);		    		
	      			    	printerSDK.printText(res.getString(R.string.print_bottom_takeaway)+"\r\n");
	      			    } else {
	      			    	printerSDK.setPrinter(13, 0);		    		
	      			    	printerSDK.setFont(0, font_width, font_height, 0, 0);
	      			    	
	      			    	if(isquick){
	      			    		Log.i("PHPDB", "Is quick and staff:"+staff );
				    	    	printerSDK.setFont(1, 2, 2, 1, 1);
				    			printerSDK.printText("("+staff+")\n");
				    			printerSDK.setPrinter(1, 1);
			    	    		printerSDK.setFont(0, font_width, font_height, 0, 0);
				    	    }
	      			    	String fast_title = isquick ? res.getString(R.string.getfood_code) : res.getString(R.string.bill_table);
	      			    	if(!order_code.isEmpty()) {
	      						tablename = tablename.replace(order_code+"-", "");
	      					}
	      			    	printerSDK.printText(fast_title+tablename);
	      			    }
	      			    
	      		    	if(order_code != null && !order_code.isEmpty()){
	      		    		printerSDK.printText("\n"+res.getString(R.string.print_ordermessage_ordercode_title)+order_code);
	      		    	}
	      			    
	      			    // The second pass, where copycount is 1, is the backup copy.
	      			    if(copycount==1)
	      			    {
	      			    	printerSDK.setFont(0, font_width, font_height, 0, 0);
	      			    	printerSDK.printText("\n"+res.getString(R.string.print_backup));
	      			    }
	      			    
	      			    Log.i("PrintUtilsNew", "isPrinterName:"+isPrinterName);
	      			    if(isPrinterName && curPrinter.getPrinter_name()!=null && !curPrinter.getPrinter_name().isEmpty()) {
	      			    	printerSDK.setFont(0, font_width, font_height, 0, 0);
	      			    	printerSDK.printText("\n("+curPrinter.getPrinter_name()+")");
	      			    }
	      			    
	      			    if(is_retry){
		      			    printerSDK.setFont(0, font_width, font_height, 0, 0);
		      			    printerSDK.printText("\n\n("+res.getString(R.string.retry_print)+")");  
	      			    }
	      		    	
				        printerSDK.setFont(0, font_width, font_height, 0, 0);
	 	    			// Blank lines before the cut.
	 	    			printerSDK.printText("\n \n\n");	
	 	    			
	 	    			Log.i("PHPDB", "CUT PAGE 1");
		            	printerSDK.cutPaper(66,86);
			        }            
	            	// Incremented only after all item slips of a pass, so the backup pass repeats
	            	// the whole list.
	            	copycount++;
		          
	        	} 
	        } 
    }

	// 连续切刀打印厨房单
	private void printContinueCutKitchenMessage3(final Resources resources,final String company, final boolean isquick,
											 String tablename, final String staff, final int personnumber,
												 JsonArray ja, final BasePrinterPort myPrinterPort,
												 boolean iscut, int printbackup, int totalfont, int printfontsize,
												 int isTakeway, int takeorder, String powerby_text, String order_code,
												 boolean is_retry, Uiset uiset) {
		// Prints one continuous text-mode slip per copy. It starts with a blank line, the table
		// name (outside quick mode), the time and a separator. Every item follows with its
		// additions, memo and chase, each item followed by a separator. Then come staff, backup
		// mark, takeaway text, quick-mode staff, table or pickup code, order code, printer name
		// and retry mark, and finally a single cut.
		Log.i("PrintUtilsNew","printContinueCutKitchenMessage3");
		Log.i("PrintUtilsNew","ja:"+ja.toString());
		int font1;
		int len1;
		// 时间、客服等普通文字的字型
		int normal_font_width = 1;
		int normal_font_height = 0;

		final PrinterSDK printer_ = new PrinterSDK(myPrinterPort);
		int printtime = 1;
		if (printbackup == 1) {
			printtime = 2;
		}

		final String cutline;
		Calendar c = Calendar.getInstance();
		String year, month, dd, hh, mm, ss;
		year = String.valueOf(c.get(Calendar.YEAR));
		month = String.valueOf((c.get(Calendar.MONTH) + 1));
		dd = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		hh = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		mm = String.valueOf(c.get(Calendar.MINUTE));
		ss = String.valueOf(c.get(Calendar.SECOND));

		if (Integer.parseInt(month) <= 8) {
			month = "0" + month;
		} else {
			month = month + "";
		}
		if (Integer.parseInt(dd) <= 9) {
			dd = "0" + dd;
		} else {
			dd = dd + "";
		}

		// iscut selects the longer separator.
		if (iscut) {
			cutline = "-----------------------------------------------\n";
		} else {
			cutline = "--------------------------------\n";
		}

		// One-element array, so the font loop runs once.
		int[] printfont = {printfontsize};
		// Declared outside both loops, so once it is set every later copy also shows the printer
		// name.
		boolean isHasMultiPrint = false;
		for (int printfontsize1 : printfont) {
			int printertableleft = 13;
			int printertableright = 3;
			Log.i("PrintUtilsNew","printfontsize:"+printfontsize1);
			// Same size table as printSplitKitchenMessage3, written as a switch. Unknown sizes
			// fall to font 0/0 with widths 13/3, and the empty iscut branches keep the widths set
			// just above them.
			switch (printfontsize1) {
				case 38: {
					font1 = 2;
					len1 = 3;
					printertableleft = 13;
					printertableright = 3;
					if (iscut) {

					} else {
						printertableleft = 17;
						printertableright = 3;
					}
					break;
				}
				case 33: {
					font1 = 2;
					len1 = 2;
					printertableleft = 13;
					printertableright = 3;
					if (iscut) {

					} else {
						printertableleft = 17;
						printertableright = 3;
					}
					break;
				}
				case 28: {
					font1 = 2;
					len1 = 1;
					printertableleft = 13;
					printertableright = 3;
					if (iscut) {

					} else {
						printertableleft = 17;
						printertableright = 3;
					}
					break;
				}
				case 23: {
					font1 = 1;
					len1 = 1;
					printertableleft = 21;
					printertableright = 3;
					if (iscut) {

					} else {
						printertableleft = 16;
						printertableright = 3;
					}
					break;
				}
				case 18: {
					font1 = 1;
					len1 = 0;
					printertableleft = 21;
					printertableright = 3;
					if (iscut) {

					} else {
						printertableleft = 16;
						printertableright = 3;
					}
					break;
				}
				case 13: {
					font1 = 0;
					len1 = 0;
					printertableleft = 43;
					printertableright = 3;
					if (iscut) {

					} else {
						printertableleft = 33;
						printertableright = 3;
					}
					break;
				}
				default: {
					font1 = 0;
					len1 = 0;
					printertableleft = 13;
					printertableright = 3;
					break;
				}
			}

			Log.i("PHPDB","Uiset"+" printfontsize is "+printfontsize1+"; Current font size:"+font1+";"+len1);
			// ================ 打印內容 ================
			int[] columnWidth = {printertableleft, printertableright};
			// One-element array reused as scratch storage for each row string.
			String[] sRowStrings={""};
			Table table;
			for (int i = 0; i < printtime; i++) {
				printer_.setFont(0,font1,len1,0,0);
				printer_.printText("\n");

				// table title
				if (!isquick) {
					printer_.setPrinter(13, 0);
					printer_.setFont(0,font1,len1,0,0);
					int order_cd=R.string.bill_table;
					if (isquick) { order_cd=R.string.getfood_code; }
					// 把桌号合并单号加-的前缀都去掉
					if (!order_code.isEmpty()) { tablename=tablename.replace(order_code + "-", ""); }

					printer_.printText("\n" + resources.getString(order_cd) +  tablename + "\n");
				}

				printer_.setPrinter(13, 0);
				printer_.setFont(0,normal_font_width,normal_font_height,0,0);
				// With cutting, an extra blank line goes before the time.
				if(iscut){
					printer_.printText("\n");
				}

				printer_.printText(resources.getString(R.string.order_time)+ hh + ":" + mm + ":" + ss + "\n");

				printer_.setPrinter(13, 0);
				printer_.setFont(0,0,0,0,0);
				printer_.printText(cutline);

				// Items are read by index, and each one needs the keys addtions, memo and chase.
				for (int i1 = 0; i1 < ja.size(); i1++) {
					JsonObject jb = (JsonObject) ja.get(i1);
					if (jb == null) {
						continue;
					}

					// 取得菜式的资料
					int dishid = theGlobalParam.getJsonInt(jb,"dish_id");

					String additions = jb.get("addtions").getAsString();
					if (!jb.has("title")) {
						jb.addProperty("title", "");
					}
					if (jb.get("title").getAsString().isEmpty() && !additions.isEmpty()) {//没有菜名只有加菜，直接打印加的菜名
						printer_.setFont(0,font1,len1,0,0);
						// 打印加菜
						sRowStrings[0] = additions + ";X" + jb.get("number").getAsString();
						table = new Table(sRowStrings[0], ";", columnWidth);
						if (uiset.getPrint_quantily()==1) {//打印数量在前
							sRowStrings[0] = "X" + jb.get("number").getAsString() + ";" + additions;
							table = new Table(sRowStrings[0], ";", new int[]{printertableright,printertableleft});
						}
						printer_.printTable(table);
					} else {
						printer_.setFont(0,font1,len1,0,0);

						// 印出菜名和份数
						sRowStrings[0] = jb.get("title").getAsString()+";X"+jb.get("number").getAsString();
						table = new Table(sRowStrings[0], ";", columnWidth);
						if (uiset.getPrint_quantily()==1) {//打印数量在前
							sRowStrings[0] = "X"+jb.get("number").getAsString()+";"+jb.get("title").getAsString();
							table = new Table(sRowStrings[0], ";", new int[]{printertableright,printertableleft});
						}
						// Literal "()" is stripped, and the remaining additions become a
						// single-cell second row under the name.
						additions = additions.replace("()","");
						if (additions != null && !additions.equals("")) {
							sRowStrings[0] = additions;
							table.addRow(sRowStrings[0]);
						}
						printer_.printTable(table);
					}

					// 菜式设置了多打印机时，底部要印出印表機名称
					if (dishid > 0) {
						Dish thedishinfo = theGlobalParam.getDishByDishid(dishid);
						if (thedishinfo != null) {
							String multiPrint = thedishinfo.getMultiPrint();
							Log.i("PrintUtilsNew","multiPrint:"+multiPrint);
							if (multiPrint != null  && !multiPrint.toLowerCase().trim().equals("null")&&!multiPrint.trim().isEmpty()  && !isHasMultiPrint) {
								Log.i("PrintUtilsNew","multiPrint size:"+theGlobalParam.parseJsonArray(multiPrint).size());
								if (theGlobalParam.parseJsonArray(multiPrint).size() > 0) {
									isHasMultiPrint = true;
								}
							}
						}
					}

					String Memo = "";
					if (!jb.get("memo").isJsonNull()) {
						Memo = jb.get("memo").getAsString();
					}
					if (Memo != null && !Memo.equals("")) {
						Log.i("PrintUtilsNew","memo:"+Memo);
						sRowStrings[0] = Memo+";";
						// Memo and chase print as one-cell Tables with widths 16 and 0. The
						// trailing ";" supplies the empty second cell.
						Table t3 = new Table(sRowStrings[0], ";", new int[]{16, 0});
						printer_.printTable(t3);
					}

					// 服务员追单说明
					String chase = jb.get("chase").getAsString();
					if (chase != null && !chase.equals("")) {
						Log.i("PHPDB", "chase :" + chase);
						sRowStrings[0] = chase+";";
						table = new Table(sRowStrings[0], ";", new int[]{16, 0});
						printer_.printTable(table);
					}

					printer_.setFont(0,0,0,0,0);
					printer_.printText(cutline);
				}
				Log.i("PrintUtilsNew","打印客服的名字2："+staff);
				if (!staff.isEmpty() && !isquick) {
					printer_.setPrinter(1, 1);
					printer_.setPrinter(13, 0);
					printer_.setFont(0,normal_font_width,normal_font_height, 0, 0);
					printer_.printText(resources.getString(R.string.bill_staff) + staff);
					printer_.setPrinter(1, 1);
				}
				// 打印备存的提示
				if(i==1){
					printer_.setFont(0, font1,len1, 0, 0);
					printer_.printText("\n"+resources.getString(R.string.print_backup));
				}

				if(isTakeway==1){
					printer_.setFont(0, font1,len1, 0, 0);
					printer_.setPrinter(13, 0);
					// With takeorder 1 the takeaway text is extended with "-" and the delivery
					// string.
					String takewordstr=resources.getString(R.string.print_bottom_takeaway);
					// 有送貨的外賣，在外賣字串後面加上送貨的文字
					if(takeorder==1){
						Log.i("PHPDB","takeorder:"+takeorder+";有送貨的外賣，增加送貨的文字。");
						takewordstr+="-"+resources.getString(R.string.delivery_type2);
					}
					printer_.printText("\n("+takewordstr+")");
				}


				if (isquick) {
					printer_.setFont(1, 2,2, 1, 1);
					printer_.setPrinter(13, 0);
					printer_.printText("\n("+staff+")\n");
					printer_.setFont(0,font1,len1,0,0);
				}

				printer_.setPrinter(13, 0);
				printer_.setFont(0, font1,len1,0,0);
				int order_cd=R.string.bill_table;
				if (isquick) { order_cd=R.string.getfood_code; }
				// order_code must not be null here.
				if (!order_code.isEmpty()) { tablename=tablename.replace(order_code+"-",""); }

				printer_.printText( "\n" + resources.getString(order_cd) + tablename);

				// 打印訂單合併單號
				if(order_code!=null&&!order_code.isEmpty()) {
					printer_.printText("\n"+ resources.getString(R.string.print_ordermessage_ordercode_title)+order_code);
				}
				Log.i("PrintUtilsNew","isPrinterName:"+isHasMultiPrint);

				// 印表機名称
				if (isHasMultiPrint  && curPrinter.getPrinter_name() != null && !curPrinter.getPrinter_name().isEmpty()) {
					printer_.setFont(0, font1,len1, 0, 0);
					printer_.printText("\n("+ curPrinter.getPrinter_name() + ")");
				}

				if(is_retry){
					printer_.setFont(0,font1,len1,0,0);
					printer_.printText("\n\n("+resources.getString(R.string.retry_print)+")");
				}

				printer_.setFont(0,font1,len1,0,0);
				printer_.printText("\n"+" \n\n");

				Log.i("PHPDB","CUT PAGE "+1);
				printer_.cutPaper(66, 86);

			}
		}
	}

	// 打印厨房明细
	public void printKitchenMessage1(Resources resources, String company, boolean isquick, String tablename,
									 String staff, int personnumber, JsonArray ja, BasePrinterPort myPrinterPort,
									 boolean iscut, int printtype, int printba, int totalfontckup, int printfontsize,
									 String powerby_text, String order_code, boolean is_retry, Uiset uiset) {
		// Plain kitchen ticket in text mode. Print type 0 goes to the split layout and any other
		// value to the continuous one, both with the takeaway flag 0 and an empty phone line.
		Log.i("PrintUtilsNew","printKitchenMessage1");
		String printtype1 = String.valueOf(printtype);
		Log.i("PHPDB","print_type is "+printtype1);
		if (printtype == 0) { // 分單
			printSplitKitchenMessage1(resources, company, isquick, tablename, staff, personnumber, ja, myPrinterPort, iscut, printba, totalfontckup, printfontsize, 0, powerby_text, order_code, is_retry, "", uiset);
		} else { // 連單
			printContinueCutKitchenMessage1(resources, company, isquick, tablename, staff, personnumber, ja, myPrinterPort, iscut, printba, totalfontckup, printfontsize, 0, 0, powerby_text, order_code, is_retry,"", uiset);
		}
	}

    /**
     * Prints a continuous text-mode slip per copy, like printContinueCutKitchenMessage3 but with
     * differences: the time and staff are at the top in the item font, a phone line follows the
     * order code, and the cut is cutPaper(66, 5). The item font is chosen from the lower-case
     * printfontsize parameter.
     */
    private void printContinueCutKitchenMessage1(
            Resources res, String shopName, boolean isQuickSale, String seatName, String clerkName, int guest_num,
            JsonArray ja, BasePrinterPort myPrinterPort, boolean isCutPaper, int print_backup, int printFontSize,
            int printfontsize, int takeaway_type, int delivery_type, String hourly_sale_no,
            String getFoodCode, boolean isRetryKitchen, String takeaster_tel, Uiset uiset) {

        Log.i("PrintUtilsNew", "printContinueCutKitchenMessage1");
        Log.i("PrintUtilsNew", "ja:" + ja.toString());
        // 打印联数
        int printfront = 1;
        // 备膳时打印两联
        if (print_backup == 1) {
            printfront = 2;
        }
        // 初始化打印机
        PrinterSDK mySdk = new PrinterSDK(myPrinterPort);
        // 当前系统时间
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        String strMonth = (month + 1 >= 9) ? ((month + 1) + "")
                : ("0" + (month + 1));
        int day = ca.get(Calendar.DAY_OF_MONTH);
        String strDay = day >= 10 ? (day + "") : ("0" + day);
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int min = ca.get(Calendar.MINUTE);
        int sec = ca.get(Calendar.SECOND);

        String splitLine;

        if (isCutPaper) {
            splitLine = "-----------------------------------------------\n";
        } else {
            splitLine = "--------------------------------\n";
        }

        int font_width = 0;
        int font_height = 0;
        int left_width = 13;
        int right_width = 3;
        //字体大小
        int[] fonsizearr = {printfontsize};

        // Declared outside both loops, so once any item is multi-print, that copy and every later
        // copy show the printer name.
        boolean printMulti = false;
        for (int font_size : fonsizearr) {
            Log.i("PrintUtilsNew", "printfontsize:" + printfontsize);
            // Font and widths are reset at the top of each iteration, so sizes outside the switch
            // fall back to 0/0 and 13/3.
            font_width = 0;
            font_height = 0;
            left_width = 13;
            right_width = 3;
            switch (font_size) {
                case 13: {
                    font_width = 0;
                    font_height = 0;
                    if (isCutPaper) { //切纸打印
                        left_width = 43;
                        right_width = 3;
                    } else { //不切纸打印
                        left_width = 33;
                        right_width = 3;
                    }
                    break;
                }
                case 18: {
                    font_width = 1;
                    font_height = 0;
                    if (isCutPaper) {
                        left_width = 21;
                        right_width = 3;
                    } else {
                        left_width = 16;
                        right_width = 3;
                    }
                    break;
                }
                case 23: {
                    font_width = 1;
                    font_height = 1;
                    if (isCutPaper) {
                        left_width = 21;
                        right_width = 3;
                    } else {
                        left_width = 16;
                        right_width = 3;
                    }
                    break;
                }
                case 28: {
                    font_width = 2;
                    font_height = 1;
                    if (isCutPaper) {
                        left_width = 13;
                        right_width = 3;
                    } else {
                        left_width = 17;
                        right_width = 3;
                    }
                    break;
                }
                case 33: {
                    font_width = 2;
                    font_height = 2;
                    if (isCutPaper) {
                        left_width = 13;
                        right_width = 3;
                    } else {
                        left_width = 17;
                        right_width = 3;
                    }
                    break;
                }
                case 38: {
                    font_width = 2;
                    font_height = 3;
                    if (isCutPaper) {
                        left_width = 13;
                        right_width = 3;
                    } else {
                        left_width = 17;
                        right_width = 3;
                    }
                    break;
                }
                default:
                    break;
            }
            Log.i("PHPDB",
                    "Uiset printfontsize is " + font_size + "; Current font size:" + font_width + ";"
                            + font_height);
            //按联数打印
            for (int i = 0; i < printfront; i++) {

                mySdk.setPrinter(13, 0);
                // 设置字体
                mySdk.setFont(0, font_width, font_height,
                        0, 0);

                // With cutting, a blank line precedes the time.
                if (isCutPaper) {
                    mySdk.printText("\n");
                }

                // 打印当前时间
                String tinmestr = res.getString(R.string.order_time);
                tinmestr += hour + ":" + min + ":" + sec + "\n";

                mySdk.printText(tinmestr);

                Log.i("PrintUtilsNew", "打印客服的名字2：" + clerkName);

                //外帶不用列印客服姓名
                if (!clerkName.isEmpty() && isQuickSale == false) {
                    // Staff prints only outside quick mode and only when non-empty.
                    mySdk.setPrinter(1,
                            1);
                    mySdk.setPrinter(13, 0);
                    mySdk.setFont(0, font_width, font_height,
                            0, 0);
                    String title = res.getString(R.string.bill_staff) + clerkName;
                    mySdk.printText(title);
                    mySdk.setPrinter(1,
                            1);
                }

                mySdk.setPrinter(13, 0);
                mySdk.setFont(0, 0, 0, 0, 0);
                // 打印分割线
                mySdk.printText(splitLine);

                int[] table_width = {left_width, right_width};
                for (int j = 0; j < ja.size(); j++) {
                    final JsonObject jo = (JsonObject) ja.get(j);
                    if (jo == null) {
                        continue;
                    }
                    final int dish_id = theGlobalParam.getJsonInt(jo, "dish_id");
                    final String group_set = jo.get("addtions").getAsString();
                    if (!jo.has("title")) {
                        jo.addProperty("title", "");
                    }
                    // Items without a title print their additions as the name, for example
                    // "Rice;X2". With print_quantily 1 this becomes "X2;Rice" with swapped widths.
                    if (jo.get("title").getAsString().isEmpty() && !group_set.isEmpty()) {
                        mySdk.setFont(0, font_width, font_height,
                                0, 0);
                        String goods_name = group_set + ";" + "X" + jo.get("number").getAsString();
                        Table myTable = new Table(goods_name, ";", table_width);
                        if (uiset.getPrint_quantily() == 1) {
                            goods_name = "X" + jo.get("number").getAsString() + ";" + group_set;
                            myTable = new Table(goods_name, ";",
                                    new int[]{right_width, left_width});
                        }
                        mySdk.printTable(myTable);
                    } else {
                        mySdk.setFont(0, font_width, font_height,
                                0, 0);
                        String goods_name =
                                jo.get("title").getAsString() + ";" + "X" + jo.get("number").getAsString();
                        Table myTable = new Table(goods_name, ";", table_width);
                        if (uiset.getPrint_quantily() == 1) {
                            goods_name = "X" + jo.get("number").getAsString() + ";" + jo.get("title")
                                    .getAsString();
                            myTable = new Table(goods_name, ";",
                                    new int[]{right_width, left_width});
                        }
                        // Additions with literal "()" removed become a second row when anything
                        // remains.
                        if (group_set != null) {
                            String str = group_set.replace("()", "");
                            if (str != null && !str.equals("")) {
                                myTable.addRow(str);
                            }
                        }
                        mySdk.printTable(myTable);
                    }

                    // 打印每个菜的备注
                    String memo = "";
                    if (!jo.get("memo").isJsonNull()) {
                        memo = jo.get("memo").getAsString();
                    }
                    if (memo != null && !memo.equals("")) {
                        Log.i("PrintUtilsNew", "memo:" + memo);
                        memo = memo + ";";
                        // Memo and chase each print as a one-cell Table with widths 16 and 0.
                        Table myTable = new Table(memo, ";", new int[]{16, 0});
                        mySdk.printTable(myTable);
                    }

                    //chase
                    String chase = jo.get("chase").getAsString();
                    if (chase != null && !chase.equals("")) {
                        Log.i("PHPDB", "chase :" + chase);
                        chase = chase + ";";
                        Table myTable = new Table(chase, ";", new int[]{16, 0});
                        mySdk.printTable(myTable);
                    }

                    // 打印分割线
                    mySdk.setFont(0, 0, 0, 0, 0);
                    mySdk.printText(splitLine);

                    // 一物多印的菜需要打印打印机名称
                    if (dish_id > 0) {
                        Dish dish = theGlobalParam.getDishByDishid(dish_id);
                        if (dish != null) {
                            String multiPrint = dish.getMultiPrint();
                            Log.i("PrintUtilsNew", "multiPrint:" + multiPrint);

                            if (multiPrint != null && !multiPrint.toLowerCase().trim().equals("null")
                                    && !multiPrint.trim().isEmpty() && printMulti == false) {
                                Log.i("PrintUtilsNew", "multiPrint size:" + theGlobalParam.parseJsonArray(multiPrint).size());
                                if (theGlobalParam.parseJsonArray(multiPrint).size() > 0) {
                                    printMulti = true;
                                }
                            }
                        }
                    }
                }

                // 备膳
                if (i == 1) {
                    // 设置字体
                    mySdk.setFont(0, font_width, font_height,
                            0, 0);
                    // Backup-pass mark.
                    String back_up = res.getString(R.string.print_backup);
                    mySdk.printText("\n" + back_up);
                }

                // Takeaway text, extended with "-" and the delivery text when delivery_type is 1,
                // printed with setFont(1, 2, 2, 1, 1) on its own line.
                if (takeaway_type == 1) {
                    // 设置字体
                    mySdk.setFont(0, font_width, font_height,
                            0, 0);
                    mySdk.setPrinter(13,
                            0);

                    String delivery_type_str = res.getString(R.string.print_bottom_takeaway);
                    if (delivery_type == 1) {
                        Log.i("PHPDB",
                                "takeorder:" + delivery_type + ";有送貨的外賣，增加送貨的文字。");
                        delivery_type_str += "-" + res.getString(R.string.delivery_type2);
                    }

                    mySdk.setFont(1, 2, 2,
                            1, 1);
                    mySdk.printText("\n(" + delivery_type_str + ")\n");

                }

                if (isQuickSale) {
                    mySdk.setFont(1, 2, 2, 1,
                            1);
                    mySdk.setPrinter(13,
                            0);
                    mySdk.printText("\n(" + clerkName + ")\n");
                    // 恢复字体大小
                    mySdk.setFont(0, font_width, font_height,
                            0, 0);
                }

                mySdk.setPrinter(13, 0);
                // 恢復預設字體字型
                mySdk.setFont(0, font_width, font_height,
                        0, 0);
                String seat = isQuickSale ? res.getString(R.string.getfood_code)
                        : res.getString(R.string.bill_table);
                // 桌号，去掉单号前缀
                if (!getFoodCode.isEmpty()) {
                    // getFoodCode must not be null here; its prefix is stripped from the seat
                    // name.
                    seatName = seatName.replace(getFoodCode + "-", "");
                }
                mySdk.printText("\n" + seat + seatName);

                // 打印单号
                if (getFoodCode != null && !getFoodCode.isEmpty()) {
                    mySdk.printText(
                            "\n" + res.getString(R.string.print_ordermessage_ordercode_title)
                                    + getFoodCode);
                }
                // The phone line prints whenever takeaster_tel is non-empty.
                if (takeaster_tel != null && !takeaster_tel.isEmpty()) {
                    mySdk.setFont(0, font_width, font_height,
                            0, 0);
                    mySdk.printText(
                            "\n" + res.getString(R.string.bill_phone) + takeaster_tel);
                }

                Log.i("PrintUtilsNew","isPrinterName:"+printMulti);
                if (printMulti) {
                    if (curPrinter.getPrinter_name() != null && !curPrinter.getPrinter_name().isEmpty()) {
                        mySdk.setFont(0, font_width, font_height,
                                0, 0);
                        mySdk.printText("\n(" + curPrinter.getPrinter_name() + ")");
                    }
                }


                // 打印重印提示
                if (isRetryKitchen) {
                    mySdk.setFont(0, font_width, font_height,
                            0, 0);
                    mySdk.printText(
                            "\n\n(" + res.getString(R.string.retry_print) + ")");
                }

                mySdk.setPrinter(1,
                        1);

                // 进纸并切纸
                mySdk.cutPaper(66, 5);

            }
        }
    }

    /**
     * Plain kitchen ticket drawn as bitmaps. Print type 0 gives one image slip per item; any other
     * value gives one image slip per copy. Both use the takeaway flag 0.
     */
    public void printKitchenMessage(Resources mresources, String orderid, boolean isquick, String table_name, String staffname, int person_number, JsonArray kitchenArr, BasePrinterPort kitchenPort, boolean iscut, int printtype, int printbackup,  int totalfont, int printfontsize, String print_bottom_text, String ordercode, boolean isretry, Uiset theUiset) {

        String print_type_str = printtype + "";
        Log.i("PHPDB", "print_type is " + print_type_str);
        if (printtype == 0) {
            printSplitKitchenMessage22(mresources, orderid, isquick, table_name,  staffname,person_number, kitchenArr, kitchenPort, iscut, printbackup,totalfont,  printfontsize, 0, print_bottom_text, ordercode, isretry, theUiset);
        } else {
            printContinueCutKitchenMessage22(mresources, orderid, isquick, table_name,  staffname,person_number, kitchenArr, kitchenPort, iscut, printbackup,totalfont,  printfontsize, 0,0, print_bottom_text, ordercode, isretry, theUiset);
        }

    }


    /**
     * Prints text-mode split slips with an optional phone line. Each item gets the time, staff, a
     * separator, the name-and-quantity table, additions, memo, chase and another separator. It
     * then gets the takeaway tag, quick-mode staff, table or pickup code, order code, backup mark,
     * phone, printer name and retry mark, followed by a cut. Unlike printSplitKitchenMessage3,
     * there is no table name at the top and the time uses the item font.
     */
    private void printSplitKitchenMessage1(Resources mresources, String orderid, boolean isquick, String table_name, String staffname, int person_number, JsonArray kitchenArr, BasePrinterPort kitchenPort, boolean iscut, int printbackup, int totalfont, int printfontsize, int isTakeway, String print_bottom_text, String ordercode, boolean isretry, String takeaway_tel, Uiset theUiset) {

        Log.i("PrintUtilsNew", "printSplitKitchenMessage1");
        PrinterSDK printer = new PrinterSDK(kitchenPort);
        int print_n_time = 1;
        if (printbackup == 1) print_n_time = 2;
        Calendar mCal = Calendar.getInstance();
        int oYear = mCal.get(Calendar.YEAR);
        int oMonth = mCal.get(Calendar.MONTH);
        oMonth++;
        String monthstr = "";
        if (oMonth <= 8) {
            monthstr = "0" + oMonth;
        } else {
            monthstr = oMonth + "";
        }
        int oDay = mCal.get(Calendar.DAY_OF_MONTH);
        int hour = mCal.get(Calendar.HOUR_OF_DAY);
        int min = mCal.get(Calendar.MINUTE);
        int second = mCal.get(Calendar.SECOND);

        String daystr = "";
        if (oDay <= 9) {
            daystr = "0" + oDay;
        } else {
            daystr = oDay + "";
        }


        int print_font_size_array[] = new int[]{printfontsize};
        for (int fontsize : print_font_size_array) {

            int printfontsize_this = fontsize;
            Log.i("PrintUtilsNew", "printfontsize:" + printfontsize_this);
            int font_width = 0;
            int font_height = 0;
            int table_td_left_width = 13;
            int table_td_right_width = 3;

            // The backup label is read once, before the copy loop.
            String printtimetips = mresources.getString(R.string.print_backup);
            // Same size table as the other text layouts: fonts run from 0/0 up to 2/3, and the
            // name column is 43, 21 or 13 with cutting and 33, 16 or 17 without. Other sizes keep
            // 0/0 and 13/3.
            switch (printfontsize_this) {
                case 13:
                    font_width = 0;
                    font_height = 0;
                    if (iscut) {
                        table_td_left_width = 43;
                        table_td_right_width = 3;
                    } else {
                        table_td_left_width = 33;
                        table_td_right_width = 3;
                    }
                    break;
                case 18:
                    font_width = 1;
                    font_height = 0;
                    if (iscut) {
                        table_td_left_width = 21;
                        table_td_right_width = 3;
                    } else {
                        table_td_left_width = 16;
                        table_td_right_width = 3;
                    }
                    break;
                case 23:
                    font_width = 1;
                    font_height = 1;
                    if (iscut) {
                        table_td_left_width = 21;
                        table_td_right_width = 3;
                    } else {
                        table_td_left_width = 16;
                        table_td_right_width = 3;
                    }
                    break;
                case 28:
                    font_width = 2;
                    font_height = 1;
                     if (iscut) {
                         table_td_left_width = 13;
                         table_td_right_width = 3;
                     } else {
                         table_td_left_width = 17;
                         table_td_right_width = 3;
                     }
                    break;
                case 33:
                    font_width = 2;
                    font_height = 2;
                     if (iscut) {
                         table_td_left_width = 13;
                         table_td_right_width = 3;
                     } else {
                         table_td_left_width = 17;
                         table_td_right_width = 3;
                     }
                    break;
                case 38:
                    font_width = 2;
                    font_height = 3;
                     if (iscut) {
                         table_td_left_width = 13;
                         table_td_right_width = 3;
                     } else {
                         table_td_left_width = 17;
                         table_td_right_width = 3;
                     }
                    break;
            }

            Log.i("PrintUtilsNew", "Uiset printfontsize is " + printfontsize_this + "; Current font size:" + font_width + ";" + font_height + ";" + "td_width_left:" + table_td_left_width + ";td_width_right:" + table_td_right_width);

            String text_line = "--------------------------------" + "\n";
            if (iscut) text_line = "-----------------------------------------------" + "\n";
            for (int i = 0; i < print_n_time; i++) {

                Iterator<JsonElement> print_iter = kitchenArr.iterator();

                while (print_iter.hasNext()) {

                    JsonObject t = (JsonObject) print_iter.next();

                    if (t == null) continue;
                    // Reset for each item, so only the slip of a multi-print dish carries the
                    // printer name.
                    boolean printerName = false;
                    Table table;
                    printer.setPrinter(13, 0);
                    printer.setFont(0, font_width, font_height, 0, 0);
                    printer.printText(mresources.getString(R.string.order_time) + hour + ":" + min + ":" + second + "\n");
                    Log.i("PrintUtilsNew", "打印客服的名字2：" + staffname);
                    if (!staffname.isEmpty() && !isquick) {
                        printer.setPrinter(1, 1);
                        printer.setPrinter(13, 0);
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText(mresources.getString(R.string.bill_staff) + staffname);
                        printer.setPrinter(1, 1);
                    }
                    printer.setPrinter(13, 0);
                    printer.setFont(0, 0, 0, 0, 0);
                    printer.printText(text_line);
                    printer.setFont(0, font_width, font_height, 0, 0);
                    String addtions = t.get("addtions").getAsString();

                    if (!t.has("title")) t.addProperty("title", "");
                    if (t.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {
                        // Quantity table "Rice;X2", or "X2;Rice" with the widths swapped when
                        // print_quantily is 1.
                        table = new Table(addtions + ";X" + t.get("number").getAsString(), ";", new int[]{table_td_left_width, table_td_right_width});

                        if (theUiset.getPrint_quantily() == 1) {
                            table = new Table("X" + t.get("number").getAsString() + ";" + addtions, ";", new int[]{table_td_right_width, table_td_left_width});
                        }
                        printer.printTable(table);
                    } else {

                        table = new Table(t.get("title").getAsString() + ";X" + t.get("number").getAsString(), ";", new int[]{table_td_left_width, table_td_right_width});

                        if (theUiset.getPrint_quantily() == 1) {
                            table = new Table("X" + t.get("number").getAsString() + ";" + t.get("title").getAsString(), ";", new int[]{table_td_right_width, table_td_left_width});
                        }
                        printer.printTable(table);
                        addtions = addtions.replace("()", "");
                        if (addtions != null && !addtions.equals(""))
                            printer.printText(addtions);
                    }

                    int dishid = theGlobalParam.getJsonInt(t, "dish_id");
                    if (dishid > 0) {
                        Dish theDish = theGlobalParam.getDishByDishid(dishid);
                        if (theDish != null) {
                            String multiprint = theDish.getMultiPrint();
                            Log.i("PrintUtilsNew", "multiPrint:" + multiprint);
                            if (multiprint != null && !multiprint.toLowerCase().trim().equals("null") && !multiprint.trim().isEmpty() && !printerName) {
                                Log.i("PrintUtilsNew", "multiPrint size:" + theGlobalParam.parseJsonArray(multiprint).size());
                                if (theGlobalParam.parseJsonArray(multiprint).size() > 0) {
                                    printerName = true;
                                }
                            }
                        }
                    }
                    String memo = "";
                    // The memo key must exist; a JSON null value is allowed.
                    if (!t.get("memo").isJsonNull()) memo = t.get("memo").getAsString();


                    if (memo != null && !memo.equals("")) {
                        Log.i("PHPDB", "MEMO :" + memo);
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText("\n" + memo);
                    }
                    String chase = t.get("chase").getAsString();

                    if (chase != null && !chase.equals("")) {
                        printer.setFont(0, font_width, font_height, 0, 0);
                        Log.i("PHPDB", "chase :" + chase);
                        printer.printText("\n" + chase);
                    }

                    printer.setFont(0, 0, 0, 0, 0);
                    printer.printText("\n" + text_line);
                    if (isTakeway == 1) {
                        printer.setPrinter(13, 0);
                        printer.setFont(1, 2, 2, 1, 1);
                        printer.printText("(" + mresources.getString(R.string.print_bottom_takeaway) + ")\r\n\r\n");
                    }
                    printer.setPrinter(13, 0);
                    printer.setFont(0, font_width, font_height, 0, 0);

                    if (isquick) {
                        Log.i("PHPDB", "Is quick and staff:" + staffname);
                        printer.setFont(1, 2, 2, 1, 1);
                        printer.printText("(" + staffname + ")\n");
                        printer.setPrinter(1, 1);
                        printer.setFont(0, font_width, font_height, 0, 0);
                    }
                    int table_txt_res_id = R.string.bill_table;
                    if (isquick) table_txt_res_id = R.string.getfood_code;
                    // ordercode must not be null here.
                    if(!ordercode.isEmpty()) table_name = table_name.replace(ordercode+"-","");

                    printer.printText(mresources.getString(table_txt_res_id) + table_name);

                    if (ordercode != null && !ordercode.isEmpty()) {
                        printer.printText("\n" + mresources.getString(R.string.print_ordermessage_ordercode_title) + ordercode);
                    }

                    if (i == 1) {
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText("\n" + printtimetips);
                    }
                    if (takeaway_tel != null && !takeaway_tel.isEmpty()) {
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText("\n" + mresources.getString(R.string.bill_phone) + takeaway_tel);
                    }
                    Log.i("PrintUtilsNew", "isPrinterName:" + printerName);
                    if (printerName) if (curPrinter.getPrinter_name() != null && !curPrinter.getPrinter_name().isEmpty()) {
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText("\n(" + curPrinter.getPrinter_name() + ")");
                    }


                    if (isretry) {
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText("\n\n(" + mresources.getString(R.string.retry_print) + ")");
                    }

                    printer.setPrinter(1, 1);

                    Log.i("PHPDB", "CUT PAGE 1");
                    // 0x42 is 66, so this cut matches cutPaper(66, 5) used elsewhere.
                    printer.cutPaper(0x42, 0x05);
                }

            }
        }
    }


    /**
     * Prints bitmap split slips. For each item, the header, item, additions, memo, chase and
     * footer rows are collected into a list and rendered as one image by the list version of
     * printImage. Separate images follow for quick-mode staff, the retry mark and the printer
     * name, and then a cut. When printbackup is 1, the second copy repeats the slips unchanged.
     */
    private void printSplitKitchenMessage22(Resources mresources, String orderid, boolean isquick, String table_name, String staffname, int person_number, JsonArray kitchenArr, BasePrinterPort kitchenPort, boolean iscut, int printbackup, int totalfont, int printfontsize, int isTakeway, String print_bottom_text, String ordercode, boolean isretry, Uiset theUiset) {

        Log.i("PrintUtilsNew", "printCutKitchenMessage22");
        PrinterSDK printer = new PrinterSDK(kitchenPort);
        int print_n_time = 1;
        if (printbackup == 1) print_n_time = 2;
        Calendar mCal = Calendar.getInstance();
        int oYear = mCal.get(Calendar.YEAR);
        int oMonth = mCal.get(Calendar.MONTH);
        oMonth++;
        String monthstr = "";
        if (oMonth <= 8) {
            monthstr = "0" + oMonth;
        } else {
            monthstr = oMonth + "";
        }
        int oDay = mCal.get(Calendar.DAY_OF_MONTH);
        int hour = mCal.get(Calendar.HOUR_OF_DAY); //小时
        int min = mCal.get(Calendar.MINUTE); //分
        int second = mCal.get(Calendar.SECOND); //秒

        String daystr = "";
        if (oDay <= 9) {
            daystr = "0" + oDay;
        } else {
            daystr = oDay + "";
        }
        // The time is formatted once and shared by every slip; its parts are not zero-padded.
        String order_time = hour + ":" + min + ":" + second;
        int font_size = 30;
        String text_line = "";

        // printfontsize picks the pixel size together with a separator sized for it: 13 gives 40
        // px, 18 gives 50, 23 gives 60, 28 gives 70, 33 gives 80 and 38 gives 85. Other values
        // keep 30 px and an empty separator row.
        switch (printfontsize) {
            case 13:
                font_size = 40;
                text_line = "----------------------------------------------";
                break;
            case 18:
                font_size = 50;
                text_line = "---------------------------------------";
                break;
            case 23:
                font_size = 60;
                text_line = "----------------------------------";
                break;
            case 28:
                font_size = 70;
                text_line = "-----------------------------";
                break;
            case 33:
                font_size = 80;
                text_line = "------------------------";
                break;
            case 38:
                font_size = 85;
                text_line = "-------------------";
                break;
        }

        Log.i("PHPDB", "Uiset printfontsize is " + printfontsize + "; Current font size:" + font_size);

        for (int i = 0; i < print_n_time; i++) {

            Iterator<JsonElement> print_iter = kitchenArr.iterator();


            while (print_iter.hasNext()) {

                JsonObject t = (JsonObject) print_iter.next();

                if (t == null) continue;
                // Reset for each item.
                boolean printerName = false;

                // Rows of this slip in print order. A row containing ",,," is split by printImage
                // into a left part and a right-aligned part.
                ArrayList<String> s = new ArrayList<>();
                String text = mresources.getString(R.string.order_time) + order_time;
                Log.i("PrintUtilsNew", "text:" + text);
                s.add(text);

                if (staffname != null && !staffname.isEmpty() && !isquick) {
                    Log.i("PrintUtilsNew", "Print staff");
                    String text2 = mresources.getString(R.string.bill_staff) + staffname;
                    s.add(text2);
                }

                s.add(text_line);
                int dishid = theGlobalParam.getJsonInt(t, "dish_id");
                if (dishid > 0) {
                    Dish theDish = theGlobalParam.getDishByDishid(dishid);
                    if (theDish != null) {
                        String multiprint = theDish.getMultiPrint();
                        Log.i("PrintUtilsNew", "multiPrint:" + multiprint);
                        if (multiprint != null && !multiprint.toLowerCase().trim().equals("null") && !multiprint.trim().isEmpty() && !printerName) {
                            Log.i("PrintUtilsNew", "multiPrint size:" + theGlobalParam.parseJsonArray(multiprint).size());
                            if (theGlobalParam.parseJsonArray(multiprint).size() > 0) {
                                printerName = true;
                            }
                        }
                    }
                }
                String addtions = t.get("addtions").getAsString();
                Log.i("PrintUtilsNew", "additions:" + addtions);

                String text1 = "";
                String text2 = "";
                String text3 = "";

                String text4 = "";

                if (!t.has("title")) t.addProperty("title", "");
                // Untitled items use their additions, with newlines removed, as the name, with
                // "X2" on the right. print_quantily 1 gives "X2 Rice" and no right part.
                if (t.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {

                    text1 = addtions.replace("\n", "");
                    text2 = "X" + t.get("number").getAsString();
                    if (theUiset.getPrint_quantily() == 1) {
                        text1 = "X" + t.get("number").getAsString() + " " + addtions.replace("\n", "");
                        text2="";
                    }
                } else {

                    if (t.has("dish_name")){
                        String dish_name=t.get("dish_name").getAsString();
                        if(dish_name!=null&&!dish_name.isEmpty()) s.add(dish_name);
                    }

                    text1 = t.get("title").getAsString();
                    if(addtions!=null&&!addtions.isEmpty()) text3 = addtions;

                    // Titled items get "   X2" right-aligned. With print_quantily 1 the quantity
                    // is put in front instead, as in "X2 Beef".
                    text2 = "   X"+ t.get("number").getAsString();
                    if (theUiset.getPrint_quantily() == 1) {
                        text1 = "X" + t.get("number").getAsString() + " " + text1;
                        text2="";
                    }
                }
                Log.i("PrintUtilsNew", "text:" + text1);
                // Rows with a quantity become, for example, "Beef,,,   X2", which printImage
                // splits into two columns.
                if(text2.isEmpty()) s.add(text1);
                else s.add(text1+",,,"+text2);

                if(!text3.isEmpty()) {
                    // Additions that start with "\n(" are treated as one parenthesised block and
                    // printed on a single row with newlines removed. Otherwise each non-empty line
                    // becomes its own row. Additions shorter than two characters take the
                    // line-by-line path.
                    Log.i("PrintUtilsNew", "text3 substring:" + text3.substring(0, Math.min(2, text3.length())));
                    if (text3.startsWith("\n(")) {
                        Log.i("PrintUtilsNew", "一起打印");
                        s.add(text3.replace("\n",""));
                    } else {
                        Log.i("PrintUtilsNew", "一行一行打印");
                        String[] addtions_arr = text3.split("\n");
                        if (addtions_arr != null && addtions_arr.length > 0) {
                            for (String addtions_str : addtions_arr) {
                                if (addtions_str != null && !addtions_str.isEmpty()) {
                                    Log.i("PrintUtilsNew", "addtions_str:" + addtions_str);
                                    s.add(addtions_str);
                                }
                            }
                        }
                    }
                }


                String memo = "";
                String chase = "";
                // memo is optional here, while chase must be present.
                if (t.has("memo")) if (!t.get("memo").isJsonNull()) memo = t.get("memo").getAsString();


                if (memo != null && !memo.equals("")) {
                    memo=memo.replace("\n", "");
                    text4 = memo;
                    Log.i("PrintUtilsNew", "memo:" + memo);
                }
                chase = t.get("chase").getAsString();

                if (chase != null && !chase.equals("")) {
                    chase=chase.replace("\n", "");
                    Log.i("PHPDB", "chase :" + chase);
                    text4+=chase;
                }
                if(!text4.isEmpty()) s.add(text4);

                s.add(text_line);
                // Takeaway slips print the takeaway text in place of the table or pickup-code
                // line.
                if (isTakeway == 1) {
                    s.add(mresources.getString(R.string.print_bottom_takeaway));
                } else {
                    int table_txt_res_id = R.string.bill_table;
                    if (isquick) table_txt_res_id = R.string.getfood_code;
                    // ordercode must not be null here.
                    if(!ordercode.isEmpty()) table_name = table_name.replace(ordercode+"-","");
                    s.add(mresources.getString(table_txt_res_id) + table_name);
                }

                if (ordercode != null && !ordercode.isEmpty()) {
                    s.add(mresources.getString(R.string.print_ordermessage_ordercode_title) + ordercode);
                }

                // The whole list becomes one bitmap, so the slip's height follows the number and
                // length of its rows.
                Bitmap textimg_bitmap = printImage(s, font_size);

                printer.printImage(textimg_bitmap, PrinterConstants.PAlign.START, 0);

                // Quick-mode staff is drawn as a separate 100 px image, and only when staff is
                // non-empty.
                if (isquick&&!staffname.isEmpty()) {
                    Bitmap staffbitmap = printImage("(" + staffname + ")", 100, "");
                    printer.printImage(staffbitmap, PrinterConstants.PAlign.START, 0);

                }
                if (isretry) {
                    Bitmap retrybitmap = printImage("(" + mresources.getString(R.string.retry_print) + ")", font_size, "");
                    printer.printImage(retrybitmap, PrinterConstants.PAlign.START, 0);
                }

                Log.i("PrintUtilsNew", "isPrinterName:" + printerName);
                if (printerName) if (curPrinter.getPrinter_name() != null && !curPrinter.getPrinter_name().isEmpty()) {
                    Bitmap printname = printImage("(" + curPrinter.getPrinter_name() + ")", font_size, "");
                    printer.printImage(printname, PrinterConstants.PAlign.START, 0);
                }

                Log.i("PHPDB", "CUT PAGE 1");
                // 0x42 is 66.
                printer.cutPaper(0x42, 0x05);

            }

        }
    }

    /**
     * Prints a bitmap continuous slip. Each copy collects the time, staff, a separator and every
     * item's rows into one list, adds the footer and renders it with the list version of
     * printImage. It then adds images for quick-mode staff, printer name, the backup table line
     * and the retry mark, followed by one cut. Size 38 maps to 90 px here, while the split bitmap
     * layout uses 85.
     */
    private void printContinueCutKitchenMessage22(Resources res,
                                                 String mcurStoreName, boolean isquick, String tablename, String staff, int mRealPeopleNumber, JsonArray ja,
                                                 BasePrinterPort myPrinterPort, boolean iscut, int printbackup,
                                                 int totalfont, int printfontsize, int isTakeway, int takeorder,
                                                 String powerby_text, String current_order_code, boolean is_retry, Uiset theUiset) {
        Log.i("PrintUtilsNew","printNoCutKitchenMessage");
        Log.i("PrintUtilsNew","ja:"+ja.toString());
        int printtime = 1;
        if(printbackup == 1){ //print 2
            printtime = 2;
        }
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        //Get time
        String Str_month = "";
        String Str_day = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        int nHour24 = cal.get(Calendar.HOUR_OF_DAY);
        int nMin = cal.get(Calendar.MINUTE);
        int nSec = cal.get(Calendar.SECOND);
        month += 1;
        if(month <= 8){
            Str_month = "0"+month;
        }else{
            Str_month = month+"";
        }
        if(day <= 9){
            Str_day = "0"+day;
        }else{
            Str_day = day+"";
        }

        int font_size = 30;
        String line_dash = "";
        switch(printfontsize){
            case 13:
                font_size = 40;
                line_dash = "----------------------------------------------";
                break;
            case 18:
                font_size = 50;
                line_dash = "---------------------------------------";
                break;
            case 23:
                font_size = 60;
                line_dash = "----------------------------------";
                break;
            case 28:
                font_size = 70;
                line_dash = "-----------------------------";
                break;
            case 33:
                font_size = 80;
                line_dash = "------------------------";
                break;
            case 38:
                font_size = 90;
                line_dash = "-------------------";
                break;
        }
        Log.i("PHPDB", "Uiset printfontsize is "+printfontsize+"; Current font size:"+font_size);

        // Declared outside the copy loop, so once a multi-print dish is seen the printer name is
        // added to this copy and every later copy.
        boolean isPrinterName = false;
        for (int i = 0; i < printtime; i++) {
            ArrayList<String> textArr = new ArrayList<>();
            String order_time =  nHour24+":"+nMin+":"+nSec;

            String text = res.getString(R.string.order_time)+order_time;
            textArr.add(text);
            Log.i("PrintUtilsNew","text:"+text);

            if (staff != null && !staff.isEmpty() && !isquick) {
                Log.i("PrintUtilsNew","Print staff");
                text = res.getString(R.string.bill_staff) + staff+"";
                Log.i("PrintUtilsNew","text:"+text);
                textArr.add(text);
            }
            int[] columns = {5, 35};
            String appendstr = "";
            textArr.add(line_dash);
            for (int j = 0; j < ja.size(); j++) {
                JsonObject obj = (JsonObject)ja.get(j);
                if(obj == null){
                    continue;
                }
                int dish_id = theGlobalParam.getJsonInt(obj,"dish_id");
                String subaddtions = obj.get("addtions").getAsString();
                String text3 = "";
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }
                String text1;
                String text2;
                // Untitled items use their additions as the name. Titled items put their
                // additions, with newlines removed, on the next row.
                if(obj.get("title").getAsString().isEmpty() && !subaddtions.isEmpty()){
                    text1 = subaddtions.replace("\n","");
                    text2 = "X"+obj.get("number").getAsString();
                    if(theUiset.getPrint_quantily() == 1){
                        text1 = "X"+obj.get("number").getAsString()+" "+subaddtions.replace("\n","");
                        text2 = "";
                    }
                }else{
                    if(obj.has("dish_name")){
                        String dish_name = obj.get("dish_name").getAsString();
                        if(dish_name != null && !dish_name.isEmpty()){
                            textArr.add(dish_name);
                        }
                    }
                    text1 = obj.get("title").getAsString();
                    if(subaddtions != null && !subaddtions.isEmpty()){
                        text3 = subaddtions.replace("\n","");
                    }
                    text2 = "   X"+obj.get("number").getAsString();
                    if(theUiset.getPrint_quantily() == 1){
                        text1 = "X"+obj.get("number").getAsString()+" "+text1;
                        text2 = "";
                    }
                }

                Log.i("PrintUtilsNew","text:"+text1);
                // ",,," separates the left text from the right-aligned quantity
                if(text2.isEmpty()){
                    textArr.add(text1);
                }else{
                    textArr.add(text1+",,,"+text2);
                }
                if(!text3.isEmpty()){
                    Log.i("PrintUtilsNew","text3:"+text3);
                    textArr.add(text3);
                }
                String text4 = "";
                String memo = "";
                if(obj.has("memo") && !obj.get("memo").isJsonNull()){
                    memo = obj.get("memo").getAsString();
                }
                if(memo != null && !memo.equals("")){
                    memo = memo.replace("\n","");
                    text4 = memo;
                    Log.i("PrintUtilsNew","memo:"+memo);
                }
                String chase = obj.get("chase").getAsString();
                if(chase != null && !chase.equals("")){
                    chase = chase.replace("\n","");
                    Log.i("PHPDB","chase :"+chase);
                    text4 = text4+chase;
                }
                if(!text4.isEmpty()){
                    textArr.add(text4);
                }
                // On the backup copy each item is followed by a backup row. appendstr is empty, so
                // the row reads as the label followed by ";".
                if(i==1){
                    textArr.add(res.getString(R.string.print_backup)+";"+appendstr+"");
                }

                /***有多列印設定的品項時，在單據上加註機器名稱***/
                if(dish_id > 0){
                    Dish dish = theGlobalParam.getDishByDishid(dish_id);
                    if(dish != null){
                        String multiPrint = dish.getMultiPrint();
                        Log.i("PrintUtilsNew","multiPrint:"+multiPrint);
                        if(multiPrint != null && !multiPrint.toLowerCase().trim().equals("null") && !multiPrint.trim().isEmpty()){
                            if(!isPrinterName){ //還沒有列印過才需要印出機器名稱
                                JsonArray jsonArray = theGlobalParam.parseJsonArray(multiPrint);
                                Log.i("PrintUtilsNew","multiPrint size:"+jsonArray.size());
                                if(jsonArray.size() > 0){
                                    isPrinterName = true;
                                }
                            }
                        }
                    }
                }
            }

            textArr.add(line_dash);

            // Takeaway replaces the table line, and takeorder 1 appends "-" and the delivery text.
            if (isTakeway == 1) {
                text = res.getString(R.string.print_bottom_takeaway);
                if(takeorder == 1){
                    Log.i("PHPDB", "takeorder:"+takeorder+";有送貨的外賣，增加送貨的文字。");
                    text = text+"-"+res.getString(R.string.delivery_type2);
                }
                textArr.add(text);
            } else {
                text = isquick ? res.getString(R.string.getfood_code) : res.getString(R.string.bill_table);
                // Here the order code is checked for null before the prefix is stripped.
                if(current_order_code != null && !current_order_code.isEmpty()){
                    tablename = tablename.replace(current_order_code+"-", ""); //如果單號已經打在 table name 上，只印出號碼就好
                }
                text = text + tablename;
                textArr.add(text);

            }
            if(current_order_code != null && !current_order_code.isEmpty()){
                textArr.add(res.getString(R.string.print_ordermessage_ordercode_title)+current_order_code);
            }
            // printImage returns null only for an empty list, and this list is never empty because
            // the time row is added first.
            Bitmap bitmap = printImage(textArr,font_size);
            printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
            if(isquick && staff != null && !staff.isEmpty()){
                Bitmap bitmap2 = printImage("("+staff+")",100,"");
                printerSDK.printImage(bitmap2, PrinterConstants.PAlign.START, 0);
            }
            Log.i("PrintUtilsNew","isPrinterName:"+isPrinterName);
            if(isPrinterName && curPrinter.getPrinter_name() != null && !curPrinter.getPrinter_name().isEmpty()){
                Bitmap bitmap2 = printImage("("+curPrinter.getPrinter_name()+")",font_size,"");
                printerSDK.printImage(bitmap2, PrinterConstants.PAlign.START, 0);
            }
            // The backup copy ends with the backup label followed by the table name.
            if(i==1){ //print backup
                if(current_order_code != null && !current_order_code.isEmpty()){
                    tablename = tablename.replace(current_order_code+"-", ""); //如果單號已經打在 table name 上，只印出號碼就好
                }
                Bitmap bitmap2 = printImage(res.getString(R.string.print_backup)+tablename,font_size,"");
                printerSDK.printImage(bitmap2, PrinterConstants.PAlign.START, 0);
            }
            if(is_retry){
                Bitmap bitmap2 = printImage("("+res.getString(R.string.retry_print)+")",font_size,"");
                printerSDK.printImage(bitmap2, PrinterConstants.PAlign.START, 0);
            }

                Log.i("PHPDB", "CUT PAGE "+1);
                // 0x42 is 66.
                printerSDK.cutPaper(0x42,5);

        }
    }

    /*******
     * 將多行文字繪成圖片；每行以 ",,," 分為左欄與靠右對齊的第二欄。
     * *******/
    private static Bitmap printImage(ArrayList<String> textArr,int font_size) {
        // Renders the rows into one 560-pixel-wide bitmap. Each row is split on ",,," into a left
        // text and an optional right text. Left texts are joined with newlines into one
        // StaticLayout at x 0, and right texts into a second StaticLayout placed flush with the
        // right edge. A null or empty list returns null.
        if(textArr == null || textArr.size() <= 0){
            return null;
        }
        // The width is fixed at 560. The height is the sum of each left row's estimated height.
        int bWidth = 560;
        int bHeight = 0;


        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        /***每行高度為字型大小加上行距***/
        int bHeight_limit = 11;
        // Spacing added to font_size for each row: 11 by default, or 15 for 70, 80 and 90 px.
        if(font_size == 70 || font_size == 80){
            bHeight_limit = 15;
        }else if(font_size == 90){
            bHeight_limit = 15;
        }

        float measureWidth = 0.0F;
        String full_text = "";
        String full_text2 = "";
        Canvas canvas = null;
        int index = 0;
        for(String text:textArr){
            String text2 = "";

            // Only the first two parts of a ",,," split are used; a row without the separator has
            // an empty right text.
            String[] text2Arr = text.split(",,,");
            if(text2Arr.length > 1){
                text = text2Arr[0];
                text2 = text2Arr[1];
            }
            Log.i("PrintUtilsNew","text:"+text+";text2:"+text2);

            // An empty right text still adds a newline to full_text2, which keeps each right row
            // on the same line index as its left row.
            if(index > 0){
                full_text += "\n";
                full_text2 += "\n";
            }
            full_text += text;
            full_text2 += text2;

            // Wrap estimate: the measured width is divided by 560 and rounded down. At 60 px, a
            // row measuring 900 gives textLine 1 and adds (60 + 11) * 2 = 142 to the height; a row
            // measuring 300 adds 71.
            float textLength = textPaint.measureText(text);
            Log.i("PrintUtilsNew","textLength:"+textLength);
            int textLine = (int)(textLength/bWidth);
            Log.i("PrintUtilsNew","textLine:"+textLine);
            if(textLine == 0){
                bHeight += (font_size+bHeight_limit);
            }else{
                bHeight += ((font_size+bHeight_limit)*(textLine+1));
            }
            // measureWidth ends up as the width of the widest right text, which sets the right
            // column width.
            float text2Width1 = textPaint.measureText(text2);
            if(text2Width1 > measureWidth){
                measureWidth = text2Width1;
            }
            index++;
        }
        Log.i("PrintUtilsNew","bWidth:"+bWidth+";bHeight:"+bHeight);
        Log.i("PrintUtilsNew","full_text:"+full_text+";full_text2:"+full_text2);

        Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
        //設定底色
        Paint pBackground = new Paint();
        pBackground.setColor(Color.WHITE);
        // Fills the background white before the black text is drawn.
        canvas.drawRect(0, 0, bWidth, bHeight, pBackground);
        // The two saves are matched by two restores: one after the left layout and one at the end.
        // The final restore undoes the right-column translate.
        canvas.save();

        Rect rect = new Rect(0, 0, bWidth, bHeight);
        // A spacing multiplier of 1.0 and extra spacing of 0 keep the StaticLayout line height at
        // the font's natural height.
        StaticLayout layout = new StaticLayout(full_text, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        canvas.save();
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.translate(rect.left, rect.top);

        layout.draw(canvas);
        canvas.restore();

        if(!full_text2.isEmpty()){
            Log.i("PrintUtilsNew","text2:"+full_text2);

            /***靠右對齊的第二欄***/
            TextPaint textPaint2 = new TextPaint();
            textPaint2.setColor(Color.BLACK);
            textPaint2.setTextSize(font_size);
            textPaint2.setTextAlign(Paint.Align.LEFT);
            // The right column starts at 560 minus its widest text; if the widest "   X2" measures
            // 120, it starts at 440. Texts inside it are left-aligned, so shorter quantities end
            // before the edge.
            int marginLeft = (int)(560 - measureWidth);
            int bWidth1 = (int)measureWidth;
            Log.i("PrintUtilsNew","text2:"+";bWidth:"+bWidth1+";bHeight:"+bHeight+";marginLeft:"+marginLeft);

            StaticLayout layout2 = new StaticLayout(full_text2, textPaint2, bWidth1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            canvas.translate(marginLeft, 0);
            layout2.draw(canvas);
        }

        canvas.restore();

        return bitmap;
    }


    private static Bitmap printImage(String text, int font_size, String text2) {
        // Renders one text into a 560-pixel-wide bitmap with an optional right-aligned text2.
        // Height is font_size + 10 per estimated line, or font_size + 30 at size 100. For example,
        // 100 px text measuring 700 gives textLine 1 and a height of 130 * 2 = 260.
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int bWidth = 560;
        // text must not be null, because it is passed to measureText.
        float textLength = textPaint.measureText(text);
        Log.i("PrintUtilsNew","textLength:"+textLength);
        int textLine = (int)(textLength/bWidth);
        Log.i("PrintUtilsNew","textLine:"+textLine);
        int bHeight = 0;
        if(textLine == 0){
            bHeight = font_size+10;
        }else{
            bHeight = ((font_size+10)*(textLine+1));
        }
        if(font_size == 100){
            bHeight = ((font_size+30)*(textLine+1));
        }
        Log.i("PrintUtilsNew","bWidth:"+bWidth+";bHeight:"+bHeight);

        Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //設定底色
        Paint pBackground = new Paint();
        pBackground.setColor(Color.WHITE);
        canvas.drawRect(0, 0, bWidth, bHeight, pBackground);
        canvas.save();

        Rect rect = new Rect(0, 0, bWidth, bHeight);
        StaticLayout layout = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        canvas.save();
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.translate(rect.left, rect.top);

        layout.draw(canvas);
        canvas.restore();

        // text2 may be null or empty, in which case only the left text is drawn.
        if(text2 != null && !text2.isEmpty()){
            Log.i("PrintUtilsNew","text2:"+text2);

            /***靠右對齊的第二欄***/
            TextPaint textPaint2 = new TextPaint();
            textPaint2.setColor(Color.BLACK);
            textPaint2.setTextSize(font_size);
            textPaint2.setTextAlign(Paint.Align.LEFT);
            float textWidth = textPaint2.measureText(text2);
            // text2 ends at the right edge: a width of 120 starts at x 440.
            int marginLeft = (int)(560 - textWidth);
            int bWidth1 = (int)textPaint2.measureText(text2);
            Log.i("PrintUtilsNew","text2:"+text2+";bWidth:"+bWidth1+";bHeight:"+bHeight+";marginLeft:"+marginLeft);

            StaticLayout layout2 = new StaticLayout(text2, textPaint2, bWidth1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            canvas.translate(marginLeft, 0);
            layout2.draw(canvas);
        }

        canvas.restore();

        return bitmap;
    }

    private static Bitmap printImageDish(String text, int font_size, String text2) {
        // Like printImage(String, ...), but the left text wraps within 560 minus one font_size,
        // leaving room for the quantity; at 50 px the left column is 510 wide. text2 is drawn
        // every time, flush with the right edge.
        int full_width = 560;
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float textLength = textPaint.measureText(text);
        Log.i("PrintUtilsNew","textLength:"+textLength);
        textLength = textPaint.measureText(text);
        // The wrap estimate uses the narrowed width, so a 60 px name measuring 1100 gives 1100 /
        // 500 = 2 and a height of (60 + 10) * 3 = 210.
        int bWidth = full_width - font_size*1; //左欄寬度預留一個字的空間
        int textLine = (int)(textLength/bWidth);
        Log.i("PrintUtilsNew","textLine:"+textLine);
        int bHeight = 0;
        if(textLine == 0){
            bHeight = font_size+10;
        }else{
            bHeight = ((font_size+10)*(textLine+1));
        }
        Log.i("PrintUtilsNew","bWidth:"+bWidth+";bHeight:"+bHeight);

        // The bitmap keeps the full 560 width, so text2 can sit to the right of the narrowed left
        // column.
        Bitmap bitmap = Bitmap.createBitmap(full_width, bHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //設定底色
        Paint pBackground = new Paint();
        pBackground.setColor(Color.WHITE);
        canvas.drawRect(0, 0, full_width, bHeight, pBackground);
        canvas.save();

        Rect rect = new Rect(0, 0, bWidth, bHeight);
        StaticLayout layout = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        canvas.save();
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.translate(rect.left, rect.top);

        layout.draw(canvas);
        canvas.restore();

        Log.i("PrintUtilsNew","text2:"+text2);

        /***靠右對齊的第二欄***/
        TextPaint textPaint2 = new TextPaint();
        textPaint2.setColor(Color.BLACK);
        textPaint2.setTextSize(font_size);
        textPaint2.setTextAlign(Paint.Align.LEFT);
        int bWidth1 = (int)textPaint2.measureText(text2);
        // marginLeft places text2 flush with the right edge. text2 must not be null, because it is
        // measured.
        int marginLeft = full_width - bWidth1;

        Log.i("PrintUtilsNew","text2:"+text2+";bWidth:"+bWidth1+";bHeight:"+bHeight+";marginLeft:"+marginLeft);

        StaticLayout layout2 = new StaticLayout(text2, textPaint2, bWidth1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        canvas.translate(marginLeft, 0);
        layout2.draw(canvas);

        return bitmap;
    }
}
