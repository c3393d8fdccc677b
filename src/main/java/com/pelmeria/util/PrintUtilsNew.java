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

/**
 * Prints kitchen labels in TSPL page mode and plain ESC-style receipts through PrinterSDK.
 */
public class PrintUtilsNew {
	private static final String TAG = "PrintUtilsNew" ;
	private GlobalParam theGlobalParam ;
	private Printer curPrinter ;

	public PrintUtilsNew(Context context, Printer printer){
		Log.i(TAG, "PrintUtilsNew");

		// The application context must be a GlobalParam, or this cast throws ClassCastException.
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		this.curPrinter = printer ;
	}



	public static void printSplitKitchenMessageLabel(Resources res, boolean isquick, String tablename, String order_staffname,
													 JsonArray ja, BasePrinterPort mbixPort, int printback, int isTakeAway,
													 String order_code, boolean is_retry_print, int label_width, int label_height, Uiset uiset){
		Log.i(TAG, "printSplitKitchenMessageLabel");

		PrinterSDK printer = new PrinterSDK(mbixPort);

		int repeatprint = 1;
		if(printback == 1){
			repeatprint = 2;
		}

		Calendar cal = Calendar.getInstance();
		int year = cal.get(cal.YEAR);
		int month = cal.get(cal.MONTH)+1;
		int day = cal.get(cal.DAY_OF_MONTH);
		int hour = cal.get(cal.HOUR_OF_DAY);
		int minute = cal.get(cal.MINUTE);
		int second = cal.get(cal.SECOND);

		// With printback == 1 the whole array is printed twice, so every item label comes out two
		// times.
		for(int i = 0; i < repeatprint; i++){
			for (JsonElement element : ja) {
				// Each element becomes its own label; null entries are skipped.
				JsonObject o = (JsonObject) element;
				if(o == null)
					continue;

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

				int vspace = 8 ;
				int horizonSpace = 8 ;
				//设定纸张大小
				int pagewidth = label_width * 8;
				// Label sizes are multiplied by 8, so a label_width of 40 gives a page 320 wide.
				int pageheight = label_height * 8;
				//设定打印机
				try{
					printer.pageSetupTSPL(0, pagewidth, pageheight);
					// 设定打印纸张的高度
					printer.setPaperHeightTSPL(label_height * 8);
					// CLS 命令
					printer.printText("CLS\r\n");

					// 打印时间
					String printTime = hour + ":" + minute + ":" + second;
					String print_time_text = res.getString(R.string.order_time)+printTime;
					Log.i(TAG, "text:" + print_time_text);
					Log.i(TAG, "startX:" + horizonSpace + ";" + (pagerownum * lineheight * vspace) + ";" + size_x + ";" + size_y);
					// The row's y position is pagerownum * 4 * 8, so each row sits 32 below the
					// last and the third row starts at 64.
					printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y, PrinterConstants.PRotate.Rotate_0, print_time_text);
					pagerownum++;

					// 打印操作员
					if(order_staffname != null && !order_staffname.isEmpty() && !isquick) {
						Log.i(TAG, "Print staff");
						String order_staffname_label = res.getString(R.string.bill_staff)+order_staffname;
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, order_staffname_label);
						pagerownum++;
					}

					printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y,
							PrinterConstants.PRotate.Rotate_0, separateLine);
					pagerownum++;

					// The "addtions" key must be present. A missing key throws, and the catch
					// below drops this label and moves to the next element.
					String additions = o.get("addtions").getAsString();
					Log.i(TAG,"additions:"+additions);
					String text 		= "", memo = "";
					String additionText = "";
					// Defaulting title to "" lets the get("title") calls below read it without a
					// null check.
					if(!o.has("title")){
						o.addProperty("title","");
					}
					String hintContentTitle;
					// An item with no title but with additions prints the additions as its main
					// text.
					if(o.get("title").getAsString().isEmpty() && !additions.isEmpty()){
						text = additions.replace("\n","");
						hintContentTitle = "X"+o.get("number").getAsString();
						// With print_quantily == 1 the quantity moves to the front. Title "Rice"
						// with number 2 prints "X2 Rice" instead of "Rice   X2".
						if(uiset.getPrint_quantily() == 1){
							hintContentTitle = additions.replace("\n","");
							text = "X"+o.get("number").getAsString()+" ";
						}
					}else{
						if(o.has("dish_name")){
							String dish_name = o.get("dish_name").getAsString();
							if(dish_name != null && !dish_name.isEmpty()){
								printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, isdoublehead, size_x, size_y,
										PrinterConstants.PRotate.Rotate_0, dish_name);
								pagerownum++;
							}
						}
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
					// Memo may be absent or JSON null, and then it stays "".
					if(o.has("memo") && !o.get("memo").isJsonNull()){
						memo = o.get("memo").getAsString();
					}
					if(memo != null && !memo.equals("")){
						memo = memo.replace("\n","");
						text2 = memo;
						Log.i(TAG, "memo:" + memo);
					}
					// Unlike memo, chase must be present and non-null.
					String chase = o.get("chase").getAsString();
					if(chase != null && !chase.equals("")){
						chase = chase.replace("\n","");
						Log.i("PHPDB", "chase :" + chase);
						// Memo and chase are joined with no separator onto one row.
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
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, res.getString(R.string.print_bottom_takeaway));
						pagerownum ++;
					}else {
						int preffix = isquick?(R.string.getfood_code):(R.string.bill_table);
						// 判断是不是简易模式下的号码
						if(!order_code.isEmpty()){
							// Strips the order-code prefix. With tablename "A12-5" and order_code
							// "A12", only "5" is printed.
							tablename = tablename.replace(order_code+"-","");// 替换掉tablename中的code部分，保留座位号
						}
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, res.getString(preffix)+tablename);
						pagerownum++;
					}
					if(isquick) {
						Log.i("PHPDB", "Is quick and staff:" + order_staffname);
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, "(" + order_staffname + ")");
						pagerownum++;
					}

					if(order_code != null && !order_code.isEmpty()){
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, res.getString(R.string.print_ordermessage_ordercode_title)+order_code);
						pagerownum++;
					}

					// 补印文字
					if(is_retry_print){
						printer.drawTextTSPL(horizonSpace, pagerownum * lineheight * vspace, true, size_x, size_y,
								PrinterConstants.PRotate.Rotate_0, "("+ res.getString(R.string.retry_print)+")");
						pagerownum++;
					}

					// Each element is sent as its own label of one copy.
					printer.printTSPL(1,1);

				}catch(WriteException e) {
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


	public static void printText3(String title, String print_time, BasePrinterPort myPrinterPort, String powerByText){
		PrinterSDK printer = new PrinterSDK(myPrinterPort);
		printer.setFont(0, 3, 3, 0, 0);
		printer.printText(title + "\r\n");
		// The separator and time print only when print_time is non-empty.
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

	public static void printTable2(List<String> table1, List<String> table2, List<String> table3, List<String> table4, BasePrinterPort myPrinterPort, String companyName, boolean is58){
		PrinterSDK printer;
		printer = new PrinterSDK(myPrinterPort);
		printer.sendBytesData(new byte[]{ 0x1c, 0x50, 0x00});
		printer.setPrinter(13, 1);
		printer.setFont(0, 0, 0, 0, 0);
		// Index 0 of each list is the header row. table2's header becomes the title, with "%"
		// turned into spaces.
		String title = companyName+"\n"+table2.get(0).replace("%"," ");
		printer.printText("\n"+title+"\n");
		printer.setFont(0, 0, 0, 0, 0);

		Table item;
		if(is58){
			// Column widths total 44 characters on 58 paper and 66 otherwise.
			item = new Table(";", ";", new int[]{14, 10, 10, 10});
		}else{
			item = new Table(";", ";", new int[]{36, 10, 10, 10});
		}
		item.setColumnAlignRight(true);
		// Data rows start at index 1. table2, table3 and table4 must each be at least as long as
		// table1.
		for(int i=1; i<table1.size(); i++){
			String string = table1.get(i)+";"+table2.get(i)+";"+table3.get(i)+";"+table4.get(i);
			item.addRow(string);
		}

		printer.printTable(item);
		printer.setPrinter(1, 2);
		printer.cutPaper(66, 86);
	}

}
