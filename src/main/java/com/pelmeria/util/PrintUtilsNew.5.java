package com.pelmeria.util;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.Table;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.util.Calendar;
import java.util.Iterator;

/**
 * 用java写的打印类
 */
public class PrintUtilsNew {
	private GlobalParam theGlobalParam;
	private Printer curPrinter;

	// 连续切刀打印厨房单
	private void printContinueCutKitchenMessage3(final Resources resources,final String company, final boolean isquick,
											 String tablename, final String staff, final int personnumber,
												 JsonArray ja, final BasePrinterPort myPrinterPort,
												 boolean iscut, int printbackup, int totalfont, int printfontsize,
												 int isTakeway, int takeorder, String powerby_text, String order_code,
												 boolean is_retry, Uiset uiset) {
		Log.i("PrintUtilsNew","printContinueCutKitchenMessage3");
		Log.i("PrintUtilsNew","ja:"+ja.toString());
		int font1;
		int len1;
		// 时间、客服等普通文字的字型
		int normal_font_width = 1;
		int normal_font_height = 0;

		final PrinterSDK printer_ = new PrinterSDK(myPrinterPort);
		// A backup setting of 1 prints the whole ticket twice, and each copy ends with its own
		// cut.
		int printtime = 1;
		if (printbackup == 1) {
			printtime = 2;
		}

		final String cutline;
		// Time is read once, so every copy shows the same order time.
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

		if (iscut) {
			// The separator is longer when cutting (47 dashes) than when not (32 dashes).
			cutline = "-----------------------------------------------\n";
		} else {
			cutline = "--------------------------------\n";
		}

		// The array holds only the one configured size, so this loop runs once. isHasMultiPrint is
		// declared outside it, so once any dish sets the flag it stays true for every copy.
		int[] printfont = {printfontsize};
		boolean isHasMultiPrint = false;
		for (int printfontsize1 : printfont) {
			int printertableleft = 13;
			int printertableright = 3;
			Log.i("PrintUtilsNew","printfontsize:"+printfontsize1);
			// Maps the configured size to the setFont width and height and the two column widths.
			// Without cutting, the sizes 28 to 38 get a wider left column (17) and the sizes 13 to
			// 23 get a narrower one. Unknown sizes use the smallest font.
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
				if(iscut){
					printer_.printText("\n");
				}

				printer_.printText(resources.getString(R.string.order_time)+ hh + ":" + mm + ":" + ss + "\n");

				printer_.setPrinter(13, 0);
				printer_.setFont(0,0,0,0,0);
				printer_.printText(cutline);

				for (int i1 = 0; i1 < ja.size(); i1++) {
					JsonObject jb = (JsonObject) ja.get(i1);
					if (jb == null) {
						continue;
					}

					// 取得菜式的资料
					int dishid = theGlobalParam.getJsonInt(jb,"dish_id");

					String additions = jb.get("addtions").getAsString();
					// An absent title is stored as empty so that the getAsString calls below read
					// "".
					if (!jb.has("title")) {
						jb.addProperty("title", "");
					}
					// An entry with no title but with additions prints the additions as its own
					// line in place of the dish name.
					if (jb.get("title").getAsString().isEmpty() && !additions.isEmpty()) {//没有菜名只有加菜，直接打印加的菜名
						printer_.setFont(0,font1,len1,0,0);
						// 打印加菜
						sRowStrings[0] = additions + ";X" + jb.get("number").getAsString();
						table = new Table(sRowStrings[0], ";", columnWidth);
						if (uiset.getPrint_quantily()==1) {//打印数量在前
							sRowStrings[0] = "X" + jb.get("number").getAsString() + " " + additions + ";";
							// When quantity comes first, the column widths are swapped so the
							// narrow column leads, for example {3, 13} instead of {13, 3}.
							table = new Table(sRowStrings[0], ";", new int[]{printertableright,printertableleft});
						}
						printer_.printTable(table);
					} else {
						printer_.setFont(0,font1,len1,0,0);

						// 印出菜名和份数
						sRowStrings[0] = jb.get("title").getAsString()+";X"+jb.get("number").getAsString();
						table = new Table(sRowStrings[0], ";", columnWidth);
						if (uiset.getPrint_quantily()==1) {//打印数量在前
							sRowStrings[0] = "X"+jb.get("number").getAsString()+" "+jb.get("title").getAsString() + ";";
							table = new Table(sRowStrings[0], ";", new int[]{printertableright,printertableleft});
						}
						// Strips empty parentheses, so an additions value of just "()" adds no
						// row.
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
							// Skips values that are null, blank, or the text "null" in any case.
							// After the flag is set, later dishes are not parsed again.
							if (multiPrint != null  && !multiPrint.toLowerCase().trim().equals("null")&&!multiPrint.trim().isEmpty()  && !isHasMultiPrint) {
								Log.i("PrintUtilsNew","multiPrint size:"+theGlobalParam.parseJsonArray(multiPrint).size());
								if (theGlobalParam.parseJsonArray(multiPrint).size() > 0) {
									isHasMultiPrint = true;
								}
							}
						}
					}

					String Memo = "";
					// A JSON null memo would make getAsString throw, so it is read only when
					// present and not null.
					if (!jb.get("memo").isJsonNull()) {
						Memo = jb.get("memo").getAsString();
					}
					if (Memo != null && !Memo.equals("")) {
						Log.i("PrintUtilsNew","memo:"+Memo);
						sRowStrings[0] = Memo+";";
						// Memo and chase lines use fixed widths {16, 0} whatever font size is
						// chosen.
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
				// Quick orders skip this and print the staff text in a large font further down
				// instead.
				if (!staff.isEmpty() && !isquick) {
					printer_.setPrinter(1, 1);
					printer_.setPrinter(13, 0);
					printer_.setFont(0,normal_font_width,normal_font_height, 0, 0);
					printer_.printText(resources.getString(R.string.bill_staff) + staff);
					printer_.setPrinter(1, 1);
				}
				// 打印备存的提示
				if(i==1){
					// Only the second copy carries the backup notice.
					printer_.setFont(0, font1,len1, 0, 0);
					printer_.printText("\n"+resources.getString(R.string.print_backup));
				}

				if(isTakeway==1){
					printer_.setFont(0, font1,len1, 0, 0);
					printer_.setPrinter(13, 0);
					String takewordstr=resources.getString(R.string.print_bottom_takeaway);
					// 有送貨的外賣，在外賣字串後面加上送貨的文字
					if(takeorder==1){
						Log.i("PHPDB","takeorder:"+takeorder+";有送貨的外賣，增加送貨的文字。");
						takewordstr+="-"+resources.getString(R.string.delivery_type2);
					}
					printer_.printText("\n("+takewordstr+")");
				}


				if (isquick) {
					// The large font is used only for the staff text and is reset right after it.
					printer_.setFont(1, 2,2, 1, 1);
					printer_.setPrinter(13, 0);
					printer_.printText("\n("+staff+")\n");
					printer_.setFont(0,font1,len1,0,0);
				}

				printer_.setPrinter(13, 0);
				printer_.setFont(0, font1,len1,0,0);
				int order_cd=R.string.bill_table;
				if (isquick) { order_cd=R.string.getfood_code; }
				// replace removes every occurrence of order_code followed by "-", not only a
				// leading one. With order_code "A1", "A1-5" becomes "5". The first pass already
				// stripped it for non-quick orders, so repeating it changes nothing.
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
				// Blank lines before the cut leave space after the last printed line.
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
		Log.i("PrintUtilsNew","printKitchenMessage1");
		String printtype1 = String.valueOf(printtype);
		Log.i("PHPDB","print_type is "+printtype1);
		// 0 prints each dish on its own ticket and any other value prints one continuous ticket.
		// The takeaway flags are always passed as 0 from here.
		if (printtype == 0) { // 分單
			printSplitKitchenMessage1(resources, company, isquick, tablename, staff, personnumber, ja, myPrinterPort, iscut, printba, totalfontckup, printfontsize, 0, powerby_text, order_code, is_retry, "", uiset);
		} else { // 連單
			printContinueCutKitchenMessage1(resources, company, isquick, tablename, staff, personnumber, ja, myPrinterPort, iscut, printba, totalfontckup, printfontsize, 0, 0, powerby_text, order_code, is_retry,"", uiset);
		}
	}

}
