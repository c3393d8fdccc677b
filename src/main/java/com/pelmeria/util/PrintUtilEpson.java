/*
 * Turns queued print duties into Epson ePOS2 printer commands and reports each duty's outcome back
 * to the database. doPrint checks the duty list, looks up the printer record in GlobalParam, marks
 * the duties with status 1, chooses the address key (backup IP, "usb" or primary IP) and hands off
 * to ConnectPrinter. ConnectPrinter either reuses a cached online Printer object or builds and
 * connects a new one, opens a transaction, and lets doPrintDuty append commands through one
 * renderer per print_type before sendData. Kitchen tickets and plain notices are drawn as bitmaps
 * through the printImage overloads, while bills and reports are padded into text columns by
 * mkPrintText and mkPrintText2. The result arrives later in onPtrReceive, which caches the printer
 * or calls printFailed; printFailed either sets status 2 so a backup can take over, or sets status
 * 5 and shows an alert.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.LangBill;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PrintUtilEpson implements ReceiveListener {
	private static String TAG = "PrintUtilEpson"; 

	/**
	 * Backup address with any "TCP:" prefix removed, or "" when the printer record has none;
	 * printFailed only offers a backup hand-over when this is non-empty.
	 */
	private String backupIp;
	private String powerby_text = "";
	
	/**
	 * Read once from Uiset in the constructor: printtax > 0 adds the tax line to bills, and
	 * printbackup == 1 prints each kitchen ticket twice. The kitchen renderers declare their own
	 * local printtype, so this field does not steer them.
	 */
	private int printtype = 0,printtax = 0,printbackup = 0,waitTime = 0,timeout = 2000;
	private DBManager dbManager;
	
	private Context context; 
	/**
	 * Printer record chosen in doPrint; doPrintDuty, the connect log and the kitchen renderers all
	 * read it, so doPrint must run before any of them.
	 */
	Printer curPrinter;
	private String printerIP;
	
	/**
	 * Kept on the instance so that printFailed, which can also run from the print callback,
	 * updates the same duties that doPrint received.
	 */
	List<PrintDutyData> printerDutyList;
	/**
	 * Current ePOS2 printer; every renderer appends commands to its buffer, and nothing reaches
	 * the device until ConnectPrinter calls sendData.
	 */
	private com.epson.epos2.printer.Printer printer = null;
	
	/**
	 * Set by doPrint, then overwritten with each duty's own printer id inside doPrintDuty;
	 * printFailed passes the latest value to showPrinterConnectFailed.
	 */
	private int printerId = 0;
	private Uiset uiset;
	/**
	 * Failure count for this instance; only while it is 0 can a failure hand the duties to the
	 * backup instead of ending them with status 5.
	 */
	private int printFailTime = 0;
	private String printer_ip;
	/**
	 * Key for GlobalParam's printer cache and busy flag: the backup IP when printing to the
	 * backup, "usb" for a USB printer, otherwise the primary IP.
	 */
	private String curPrinterIp;
	/**
	 * isRaste is true when the printer type equals "Raster", ignoring case; it selects the model
	 * code, the column widths, the separator lengths and the bitmap font sizes.
	 */
	boolean isRaste,isBackup;
	DBView dbview;
	GlobalParam theGlobalParam;
	Resources tmpresource;
	private boolean isUsbConnector;
	/**
	 * printfontsize is expected to be one of 13, 18, 23, 28, 33 or 38, and other values fall into
	 * the default branches; totalfont == 1 enlarges the delivery heading on bills.
	 */
	private int totalfont, printfontsize, servicecharge;
	
	/**
	 * Loads the settings once; when queryUiset returns null the int settings stay 0 and
	 * powerby_text stays "".
	 */
	public PrintUtilEpson(Context context) {
		Log.i(TAG, "Init PrintUtilEpson");
		this.context = context;
		
		dbview = DBView.getInstance(context);
		dbManager = DBManager.getInstance(context);
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		tmpresource = context.getResources();

		isUsbConnector = false;
		
		//获取系统设定信息
		Uiset us = dbview.queryUiset();
		if(us!=null) {
			totalfont = us.getTotalFont();
			printfontsize = us.getPrintfontsize();
			servicecharge = us.getServicecharge();
			printtax = us.getPrinttax();
			powerby_text = us.getPowerby_text();
			printtype = us.getPrinttype();
			printbackup = us.getPrintbackup();
			if(us.getPrint_multiple_lang()==1) {
				timeout = 2000;
			}else {
				timeout = 2000;
			}
		}
		Log.i(TAG, "totalfont:"+totalfont+";printfontsize:"+printfontsize+";servicecharge:"+servicecharge+";printtax:"+printtax+";powerby_text:"+powerby_text+";printtype:"+printtype);
	}
	
	public void doPrint(int printerId,List<PrintDutyData> printerDutyList,boolean isUsb,boolean isBackup) {
		Log.i(TAG, "doPrint");
		
		// The list is stored before it is checked, so a later printFailed on this instance always
		// sees the latest list passed in.
		this.printerDutyList = printerDutyList;
		if(printerDutyList==null) {
			return;
		}
		// An empty list or a non-positive printer id returns here, before any status is written or
		// any connection is made.
		if(printerDutyList.size()==0) {
			return;
		}
		
		if(printerId<=0) {
			return;
		}
		
		this.printerId = printerId;
		this.isUsbConnector = isUsb;
		this.isBackup = isBackup;
		Log.i(TAG, "isUsbConnector:"+isUsbConnector+";isBackup:"+isBackup);
		
		// The cached Uiset is preferred and the database is the fallback; the renderers
		// dereference uiset without a null check.
		uiset = theGlobalParam.getUiSet();
		if(uiset==null) {
			uiset = dbview.queryUiset();
		}
		
		//获取当前打印机信息
		curPrinter = theGlobalParam.GetPirnterById(printerId);
		// The "TCP:" prefix is stripped because ConnectPrinter adds it back when it connects over
		// the network; a null backup address becomes "".
		printerIP = curPrinter.getPrinter_ip().replace("TCP:", "");
		backupIp = curPrinter.getBackup_ip() == null ? "" : curPrinter.getBackup_ip().replace("TCP:", "");
		isRaste = curPrinter.getPrinter_type().equalsIgnoreCase("Raster");

		//更新打印状态
		updatePrintStatus(printerDutyList, 1,false);
		
		// The cache key follows the route actually used: the backup IP when isBackup, otherwise
		// "usb" for USB connections or the primary IP.
		if(isBackup) {
			curPrinterIp = backupIp;
		}else {
			curPrinterIp = printerIP;
			if(isUsbConnector)curPrinterIp = "usb";			
			
			//如果是usb打印机，但是名称为空，直接返回
			if(isUsbConnector) {
				// A USB job with no USB device address fails at once; because isBackup is false
				// here, printFailed may still hand the duties to the backup when a backup IP
				// exists.
				if(theGlobalParam.getEpsonUsbPrinter()==null || theGlobalParam.getEpsonUsbPrinter().isEmpty()) {
					String errStr = "espon usb printer is not connected";
					Log.i(TAG, errStr);
					printFailed(context.getResources().getString(R.string.print_failed_usb_printer_not_connected));
					return;
				}
			}
		}

		//连接打印机，并且打印
		ConnectPrinter(printerIP,printerDutyList,backupIp,isBackup);
	}
	
	/**
	 * Joins the duty ids with commas, for example ids 4, 7 and 9 give "4,7,9", and sends them to
	 * the database in one call. When isFailed is set it also adds one to each duty's in-memory
	 * failed_time, which makes doPrintDuty skip those duties if they are printed again from the
	 * same objects. The list must not be null; an empty list writes nothing.
	 */
	public void updatePrintStatus(List<PrintDutyData> printerDutyList,int status,boolean isFailed) {
		int i = 0;
		int printDutySize = printerDutyList.size();
		String ids = "";
		for(PrintDutyData printDutyData:printerDutyList) {
			i++;
			
			ids += printDutyData.getId();
			if(i<printDutySize) {
				ids += ",";
			}
			
			if(isFailed) {
				int failed_time = printDutyData.getFailed_time();
				printDutyData.setFailed_time(failed_time+1);
			}
		}
		
		if(!ids.isEmpty()) {
			Log.i(TAG, "ids:"+ids + ";printDutySize:"+printDutySize);
			dbManager.updatePrintStatus(ids, status,isFailed);
		}
	}

	/*连接打印机*/
	public void ConnectPrinter(String devicesAddress,List<PrintDutyData> PrintDutyList,String backupIp,boolean isBackup) {
		Log.i(TAG, "ConnectPrinter:"+devicesAddress+";isBackup:"+isBackup);
		
		//判断使用什么IP
		String printerIp = devicesAddress;
		// The backup flag decides the network address here, while the cache lookup below uses
		// curPrinterIp, which doPrint already set to the same choice.
		if(isBackup) {
			printerIp = backupIp;
		}
		Log.i(TAG, "printerIp:"+printerIp);
		
		/*先尝试利用之前连接的打印机对象，直接打印*/
		boolean printerIsConnected = false;
		Log.i(TAG, "curPrinterIp:"+curPrinterIp);
		// A cached printer is reused only if it still reports online; the listener is set again so
		// its result callback reaches this instance and not an earlier one.
		printer = theGlobalParam.getEpsonPrinterByIP(curPrinterIp);
		Log.i(TAG, "printer is null:"+((printer==null)?"null":"not null"));
		if(printer!=null) {
			PrinterStatusInfo status = printer.getStatus();
			if(status.getOnline() == 1){
				printer.setReceiveEventListener(this);
				printerIsConnected = true;
				theGlobalParam.setEpsonPrinterByIP(curPrinterIp, printer);
			}else {
				// An offline cached printer is disconnected and a fresh connection is tried below;
				// a failed disconnect is only logged.
				try {
					Log.i(TAG, "disconnect printer");
					printer.disconnect();
				} catch (Epos2Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The suffix on the failure message shows the stage that failed: -1 connected but offline,
		// -2 connect threw, -3 creating the printer or setting the listener threw.
		String failedMsg = context.getResources().getString(R.string.print_failed_printer_not_connected) + "-4";
		/*如果通过对象无法连接打印机，则再次尝试重新连接*/
		if(!printerIsConnected) {
			Log.i(TAG, "connect printer....");
			try {
				//Epson 打印机型号代码：Raster 为 7，其他为 15
				int printerModel = 7;
				// The model code depends only on isRaste: 7 for Raster printers, 15 otherwise.
				if(!isRaste) printerModel = 15;
				Log.i(TAG, "printerModel:"+printerModel);
				
				printer = new com.epson.epos2.printer.Printer(printerModel,2,context);
				printer.setReceiveEventListener(this); 
			
				// 连接打印机
				try {
					// Only a primary USB job connects to the USB device address; a backup job
					// always uses TCP with the backup IP.
					if(isUsbConnector && !isBackup) {
						Log.i(TAG, "usb printer address:"+theGlobalParam.getEpsonUsbPrinter());
						printer.connect(theGlobalParam.getEpsonUsbPrinter(), -2);
					}else {
						Log.i(TAG, "net printer:"+printerIp+";printerId:"+curPrinter.getPrinter_id());
						printer.connect("TCP:"+printerIp, -2);
					}
					
					PrinterStatusInfo status = printer.getStatus();
					// A new connection counts as usable only if the status reports online; it is
					// then cached under curPrinterIp so later jobs can reuse it.
					if(status.getOnline() == 1){
						theGlobalParam.setEpsonPrinterByIP(curPrinterIp, printer);
						printerIsConnected = true;
					}else{
						String errStr = "printer is not online.";
						Log.i(TAG, errStr);
						try {
							printer.disconnect();
						} catch (Epos2Exception e) {
							e.printStackTrace();
						}
						failedMsg = context.getResources().getString(R.string.print_failed_printer_not_connected)+"-1";
					}
				} catch (Epos2Exception e) {
					String errStr = "send printer data error:"+e.getMessage();
					Log.e(TAG, errStr);
					failedMsg = context.getResources().getString(R.string.print_failed_printer_not_connected)+"-2";
				}
			} catch (Epos2Exception e) {
				String errStr = "Init printer error:"+e.getMessage();
				Log.e(TAG, errStr);
				failedMsg = context.getResources().getString(R.string.print_failed_printer_not_connected)+"-3";
			}	
		}
		
		Log.i(TAG, "printerIsConnected:"+printerIsConnected);
		/*如果打印机连接成功，则进行打印*/
		if(printerIsConnected) {
			// 新建打印事件
			try {
				// A failed beginTransaction is only logged; the commands are still built and sent.
				printer.beginTransaction();
			} catch (Epos2Exception e) {
				e.printStackTrace();
			}

			/*执行打印*/
			doPrintDuty(PrintDutyList,backupIp);

			// 打印数据
			try {
				// If sendData throws, printFailed runs at once; otherwise the outcome is reported
				// asynchronously through onPtrReceive.
				printer.sendData(-2);
			} catch (Epos2Exception e) {
				Log.i(TAG, "getErrorStatus:" + e.getErrorStatus());
				printFailed(context.getResources().getString(R.string.print_failed_message));
			}
			
			// 结束打印事件
			try {
				printer.endTransaction();
			} catch (Epos2Exception e) {
				e.printStackTrace();
			}
			
			//最后查询打印机状态
			try {
	            // Asks the printer for the status of job "jobid"; an error here is only logged.
	            printer.requestPrintJobStatus("jobid");
	        } catch (Epos2Exception e) {
	            Log.i(TAG, "getErrorStatus:" + e.getErrorStatus());
	            e.printStackTrace();
	        }
		}else {
			printFailed(failedMsg);
		}
	}

	/**
	 * Ends a failed attempt. The first failure of a primary job that has a backup address sets
	 * status 2 and returns without an alert; any other failure sets status 5 and shows an alert
	 * for printerId. Example: printFailTime 0, isBackup false, backupIp non-empty gives status 2
	 * and printFailTime becomes 1, so a second failure on this instance goes to status 5.
	 */
	private void printFailed(String failedStr) {
		Log.i(TAG, "printFailed");
		Log.i(TAG, "printFailTime:"+printFailTime+";printerIP:"+printerIP+";backupIp:"+backupIp);

		// The busy flag is cleared first so the printer at curPrinterIp can be used again,
		// whichever branch follows.
		theGlobalParam.setLsPrintStatusByIP(curPrinterIp, false);//标记此打印机不在打印状态中
		
		if(printFailTime==0) {
			if(!isBackup && backupIp!=null && !backupIp.isEmpty()) {
				Log.i(TAG,"切換到備用打印機");
				
				//修改状态，等待下次切换到backup继续打印
				updatePrintStatus(printerDutyList,2,true);//修改打印状态为2：打印失败
				printFailTime++;
				return;
			}
		}
		Log.i(TAG,"连接失败，停止打印当前任务。");
		
		//修改成退出状态。
		updatePrintStatus(printerDutyList,5,true);//修改打印状态为5：连接失败
		theGlobalParam.showPrinterConnectFailed(printerId,failedStr,context);
	}

	/*执行打印任务*/
	public void doPrintDuty(List<PrintDutyData> PrintDutyList,String backupIP) {
		// A null list returns; null entries in the list are skipped one by one.
		if(PrintDutyList == null) {
			return;
		}
		Log.i(TAG,"doPrint:"+PrintDutyList.size()+";backupIP:"+backupIP);

		for(int i=0;i<PrintDutyList.size();i++) {
			PrintDutyData printerDutyData = PrintDutyList.get(i);
			if(printerDutyData==null)continue;
			
    		printerId = printerDutyData.getPrinter();
    		// is_label is read only for the log line.
    		int is_label = curPrinter.getIs_label();//判断此打印机是否是标签纸
			Log.i(TAG,"isRaste:"+isRaste+";is_label:"+is_label + ";printerId:" + printerId);

    		//json数据转换成bean 对象
			PrinterDuty printerDuty = (PrinterDuty) JsonUtils.fromJson(printerDutyData.getPrint_duty(), new TypeToken<PrinterDuty>() {}.getType());

    		Log.i(TAG, "printerDutyData failed time:"+printerDutyData.getFailed_time());
    		// Duties whose failed_time was raised by updatePrintStatus(..., true) are not rendered
    		// again from this list.
    		if(printerDutyData.getFailed_time()<=0) {
	    		Log.i(TAG, "Print_type:"+printerDuty.getPrint_type());
	    		switch (printerDuty.getPrint_type()) {
	    		//打印账单
				case "bill":
					Log.i(TAG,"send bill to printer");
					// isRaste is passed as the is80mm flag, so Raster printers get the wider
					// separator and the barcode.
					printBill(printerDuty.getJobj(),printerDuty.getJarr(),printerDuty.getPrintnumber(),isRaste);
					break;
		    	case "order":
					// "order" and "takeaway" share one renderer and differ only in the isTakeway
					// flag; is_retry is always false from here.
					printKitchenMessageMultiple(printerDuty,false,false);	
					break;
		    	case "takeaway":
					printKitchenMessageMultiple(printerDuty,true,false);	
					break;
		    	case "ordergroup":
					printOrderGroupMessage(printerDuty);
					break;
				case "saleData":
					Log.i(TAG,"print saleData");
					// m_content is rows joined by "=", each row "title|value";
					// "Head|May=Cash|100=Card" gives titles [Head, Cash, Card] and values [May,
					// 100, ""]. Row 0 becomes the centred subtitle in printContent.
					String content = printerDuty.getM_content();	
					String[] contentArr = content.split("=");
					List<String> titlels = new ArrayList<>();
					List<String> valuels = new ArrayList<>();
					for(String tmp:contentArr) {
						// split takes a regex, so the pipe must be escaped or every character
						// would become its own field.
						String[] arr2 = tmp.split("\\|");//注意：split中的|不要少写斜线
						titlels.add(arr2[0]);
						if(arr2.length>1) {
							valuels.add(arr2[1]);
						}else {
							valuels.add("");
						}
					}
					Log.i(TAG, "printerservice::"+theGlobalParam.getMycompany().getName());
					printContent(titlels,valuels);
					break;
				case "categoryData":
					Log.i(TAG,"print categoryData");
					content = printerDuty.getM_content();	
					contentArr = content.split("=");
					titlels = new ArrayList<>();
					valuels = new ArrayList<>();
					for(String tmp:contentArr) {
						String[] arr2 = tmp.split("\\|");//注意：split中的|不要少写斜线
						titlels.add(arr2[0]);
						if(arr2.length>1) {
							valuels.add(arr2[1]);
						}else {
							valuels.add("");
						}
					}
					printContent(titlels,valuels);
					break;
				case "incomeData":
					Log.i(TAG,"打印收支记录");
					content = printerDuty.getM_content();	
					contentArr = content.split("=");
					titlels = new ArrayList<>();
					valuels = new ArrayList<>();
					List<String> cols3 = new ArrayList<>();
					List<String> cols4 = new ArrayList<>();
					// Income rows must have at least four pipe-separated fields, since indexes 1
					// to 3 are read with no length check.
					for(String tmp:contentArr) {
						String[] arr2 = tmp.split("\\|");//注意：split中的|不要少写斜线
						Log.i(TAG, "tmp:"+tmp+";arr2:"+arr2.length);
						titlels.add(arr2[0]);
						valuels.add(arr2[1]);
						cols3.add(arr2[2]);
						cols4.add(arr2[3]);
					}
					printIncomeData(titlels,valuels,cols3,cols4);
					break;
				case "cancelBill":
					Log.i("PHPDB","打印取消訂單的通知。");
					// A cancellation notice is printed as an image, with the cancel title above
					// the content lines.
					printText(printerDuty.getM_content(),getString(R.string.canclebillStr));
					break;
				case "code":
					Log.i("PHPDB","print code here.");
					printCode(printerDuty.getM_content(),printerDuty.getM_print_time());
					break;
				case "ordercode":
					Log.i("PHPDB","print ordercode here.");
					printOrderCode(printerDuty.getM_content(),printerDuty.getTable());
					break;
				case "opencash":
					Log.i(TAG,"opencash");
					// Only a drawer pulse is queued; it runs with the other commands at sendData.
					openCashBox();
					break;
				default:
					Log.i("PHPDB","print other info here.");				
					// Any other print_type is printed as plain text lines, with the print time
					// when one is given.
					printText2(printerDuty.getM_content(),printerDuty.getM_print_time());
					break;				
				}
    		}
    	}
	}
	
	/**
	 * Prints a centred company name and subtitle, then one four-column row per entry from index 1
	 * on. With 18% columns, mkPrintText2 makes each right column 48*18/100+1 = 9 characters and
	 * the first column 48-27 = 21.
	 */
	private void printIncomeData(List<String> titlels, List<String> valuels, List<String> cols3, List<String> cols4) {
		Log.i(TAG, "printContent");
		
		Company company = theGlobalParam.getMycompany();
		// Falls back to the database company for the system language when GlobalParam has none
		// cached.
		if(company==null)company = dbview.queryCompany(theGlobalParam.getSystemLanguage());
		String company_name = company.getName();
		
		try {
			printer.addTextSize(1,1);
			printer.addTextAlign(1);
			printer.addText(company_name+"\n");
			// Row 0 holds the title; its value is printed with every "%" replaced by a space.
			printer.addText(valuels.get(0).replace("%", " ")+"\n");

			printer.addFeedLine(1);
			printer.addTextAlign(0);
			
			for(int i=1;i<titlels.size();i++) {
				String print_content = getPrintLineText2(titlels.get(i)+",,,"+valuels.get(i)+",,,"+cols3.get(i)+",,,"+cols4.get(i),4,18);
				printer.addText(print_content);
			}
			
			printer.addFeedLine(2);
			// full cut.
			printer.addCut(-2);
		
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}

	private void openCashBox() {
		Log.i(TAG,"openCashBox");
		try {
			printer.addPulse(-2, -2);
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints a normal-size heading, the order code at double size, a barcode of the same code and
	 * a footer line, then cuts.
	 */
	private void printOrderCode(String order_code,String table_name) {
		Log.i(TAG,"printOrderCode:"+table_name+";order_code:"+order_code+";");
		try {
			printer.addTextSize(1,1);
			printer.addTextAlign(1);
			printer.addText(getString(R.string.print_ordercode_title) + "\n");
			printer.addFeedLine(1);
			printer.addTextSize(2,2);
			printer.addText(order_code + "\n");
			
			printer.addTextAlign(1);
			printer.addFeedLine(1);
            printer.addBarcode(order_code, 6, 2, 0, 3, 100);
			printer.addFeedLine(1);
			printer.addTextSize(1,1);
			printer.addText(getString(R.string.print_ordercode_boot) + "\n");
					
			printer.addFeedLine(2);
			printer.addCut(-2);
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an image ticket from a "|"-separated string: index 1 is the table name and index 2
	 * the text, and the other fields are ignored. For example "x|T5|Hello" gives table "T5" and
	 * text "Hello". The kitchen size pair is computed only for the log, and the image uses a fixed
	 * 50px font.
	 */
	private void printCode(String codestring,String order_time) {
		Log.i(TAG,"printCode");
		
		//根据系统设定的打印字号，确定打印工单的字符宽度和字符高度 
		int[] fontsize = getprintKitchenSize(printfontsize);
		int font_width = fontsize[0];
		int font_height = fontsize[1];
		Log.i(TAG, "font_width:"+font_width+"=>font_height:"+font_height);
		
    	String[] ls = codestring.split("\\|");
		String tableName = "",text = "";
		for (int i = 0; i < ls.length; i++) {
			if(ls[i]!=null) {
	    		if(i==1) {
	    			tableName += ls[i];
	    		}else if(i==2) {
					text += ls[i];
	    		}

				Log.i(TAG, "ls is: " + ls[i]);
			}
		}

		String textLine = "---------------------------------------";
		if(!isRaste)textLine = "---------------------------------------";
		try {
			//准备工作，创建转换打印纸图片的变量
			int this_font_size = 50;
			String order_info = getString(R.string.bill_table)+tableName;
			ArrayList<String> textArr = new ArrayList<String>();
			textArr.add(order_info);
			
			String table_info = getString(R.string.print_text)+text;			
			textArr.add(table_info);
			
			//打印时间戳
			if(!order_time.isEmpty()) {
				textArr.add(textLine);
				textArr.add(order_time);
			}
			
			//打印底部Slogen
			String powerby_text = uiset.getPowerby_text();
			if(!powerby_text.isEmpty()) {
				textArr.add(powerby_text);
			}
			
			// The list always holds at least two lines here, so the image is only skipped when
			// printImage returns null.
			Bitmap txtBitmap = printImage(textArr,this_font_size);
			if(txtBitmap!=null) {
				Log.i(TAG, "print bitmap:"+txtBitmap.getWidth()+";height:"+txtBitmap.getHeight());
				printer.addImage(txtBitmap, 0, 0, txtBitmap.getWidth(),
						txtBitmap.getHeight(),
						-2,-2,-2,-2.0,
						-2);

				printer.addFeedLine(2);
				// full cut.
				printer.addCut(-2);
			}
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each "\n"-separated line of str becomes one row of the image, followed by the optional time
	 * and slogan, all drawn at 50px.
	 */
	private void printText2(String str,String order_time) {
		Log.i(TAG,"printText2");
		String textLine = "---------------------------------------";
		if(!isRaste)textLine = "---------------------------------------";
		try {
			//准备工作，创建转换打印纸图片的变量
			int this_font_size = 50;
			ArrayList<String> textArr = new ArrayList<String>();
			
			String[] contentArr = str.split("\n");
			if(contentArr.length>0) {
				for(String content_str:contentArr) {
					Log.i(TAG,"content_str:"+content_str);
					textArr.add(content_str);
				}
			}
			
			//打印时间戳
			if(!order_time.isEmpty()) {
				textArr.add(textLine);
				textArr.add(order_time);
			}
			
			//打印底部Slogen
			String powerby_text = uiset.getPowerby_text();
			if(!powerby_text.isEmpty()) {
				textArr.add(powerby_text);
			}
			
			Bitmap txtBitmap = printImage(textArr,this_font_size);
			if(txtBitmap!=null) {
				Log.i(TAG, "print bitmap:"+txtBitmap.getWidth()+";height:"+txtBitmap.getHeight());
				printer.addImage(txtBitmap, 0, 0, txtBitmap.getWidth(),
						txtBitmap.getHeight(),
						-2,-2,-2,-2.0,
						-2);

				printer.addFeedLine(2);
				// full cut.
				printer.addCut(-2);
			}
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same image layout as printText2 but with an optional title line first and no time stamp.
	 */
	private void printText(String str, String title) {
		Log.i(TAG,"printText,content:"+str);
		try {
			ArrayList<String> textArr = new ArrayList<String>();
			if(!title.isEmpty())textArr.add(title);
			
			String[] contentArr = str.split("\n");
			if(contentArr.length>0) {
				for(String content_str:contentArr) {
					Log.i(TAG,"content_str:"+content_str);
					textArr.add(content_str);
				}
			}
			
			//打印底部Slogen
			String powerby_text = uiset.getPowerby_text();
			if(!powerby_text.isEmpty()) {
				textArr.add(powerby_text);
			}
			
			Bitmap txtBitmap = printImage(textArr,50);
			if(txtBitmap!=null) {
				Log.i(TAG, "print bitmap:"+txtBitmap.getWidth()+";height:"+txtBitmap.getHeight());
				printer.addImage(txtBitmap, 0, 0, txtBitmap.getWidth(),
						txtBitmap.getHeight(),
					-2,-2,
					-2,-2.0,
					-2);

				printer.addFeedLine(2);
				// full cut.
				printer.addCut(-2);
			}
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打印内容信息。
	 * @param titlels
	 * @param valuels
	 */
	private void printContent(List<String> titlels,List<String> valuels) {
		Log.i(TAG, "printContent");
		
		Company company = theGlobalParam.getMycompany();
		if(company==null)company = dbview.queryCompany(theGlobalParam.getSystemLanguage());
		String company_name = company.getName();
		
		try {
			printer.addTextSize(1,1);
			printer.addTextAlign(1);
			printer.addText(company_name+"\n");
			printer.addText(valuels.get(0).replace("%", " ")+"\n");

			printer.addFeedLine(1);
			printer.addTextAlign(0);
			
			for(int i=1;i<titlels.size();i++) {
				// Three spaces pad each side so the text does not touch the paper edges.
				String print_content = getPrintLineText("   "+titlels.get(i),valuels.get(i)+"   ",1,30);
				printer.addText(print_content);
			}
			
			printer.addFeedLine(2);
			// full cut.
			printer.addCut(-2);
		
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打印大分组信息
	 * @param printerDuty
	 */
	private void printOrderGroupMessage(PrinterDuty printerDuty) {
		Log.i(TAG,"printOrderGroupMessage");

		String textLine = "------------------------------------------------\n";
		if(!isRaste)textLine = "---------------------------------\n";
		
		JsonObject jo = printerDuty.getJobj();
		String tablename = printerDuty.getTable();
		JsonArray ja = printerDuty.getJarr();
		String orderTime = printerDuty.getM_print_time();
		int ordergroup = printerDuty.getOrdergroup();
		
		//提取打印大分组需要的数据
		String orderid = theGlobalParam.getJsonString(jo, "orderid");
		int print_barcode = theGlobalParam.getJsonInt(jo, "print_barcode");
		int printway = theGlobalParam.getJsonInt(jo, "printway");
		
		try {
			printer.addTextSize(1,1);
			printer.addTextAlign(0);
			printer.addFeedLine(1);
			printer.addText(getString(R.string.ordergroup_time)+orderTime+"\n");
			printer.addText(getString(R.string.bill_table)+tablename+"\n");
			printer.addText(getString(R.string.bill_orderid)+orderid+"\n");

			printer.addText(textLine);
			
			// Each element is cast to JsonObject, so the array must hold objects only; a null
			// element is skipped.
			for (JsonElement tmp_jobj_json : ja) {
				JsonObject tmp_jobj = (JsonObject) tmp_jobj_json;
				if (tmp_jobj == null) continue;
				
				String additions = theGlobalParam.getJsonString(tmp_jobj, "addtions");
				String title = theGlobalParam.getJsonString(tmp_jobj, "title");
				String memo = theGlobalParam.getJsonString(tmp_jobj, "memo");
				String chase = theGlobalParam.getJsonString(tmp_jobj, "chase");
				String number = theGlobalParam.getJsonString(tmp_jobj, "number");
			
				// A line with no title but with additions shows the additions as the item name,
				// and the additions are not printed a second time below it.
				if(title.isEmpty() && !additions.isEmpty()) {
					String print_content = getPrintLineText(additions,"X"+number,1,25);
					printer.addText(print_content);
				}else {
					String print_content = getPrintLineText(title,"X"+number,1,25);
					printer.addText(print_content);
					
					additions = additions.replace("()", "");
					additions = additions.trim();
					//清除空的附加选项
					if(!additions.isEmpty()) {
						printer.addText(additions+"\n");
					}
				}
				
				//打印菜品的备注信息
				if(!memo.isEmpty()) {
					memo = memo.trim();
					printer.addText(memo+"\n");
				}
				//打印菜品的追加信息
				if(!chase.isEmpty()) {
					chase = chase.trim();
					printer.addText(chase+"\n");
				}
			}
			
			printer.addText(textLine);	
			printer.addTextAlign(1);
			// Group 0 prints the "all" label instead of a number.
			if(ordergroup == 0) {
				printer.addText(getString(R.string.order_record_sort) + getString(R.string.print_ordergroup_all)+"\n");
				
			}else {			
				printer.addText(getString(R.string.order_record_sort) + ordergroup+"\n");
			}
			
			//如果系统要求打印条码，则打印条码
			if(print_barcode==1 && printway==0) {
				printer.addTextAlign(1);
				printer.addFeedLine(1);
				printer.addBarcode(orderid,9,2,0,2,100);
			}
			
			printer.addFeedLine(1);
			printer.addCut(-2);
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * 打印工单。
	 * 字符经常放大缩小，且在一份打印数据中，不止修改一次打印格式。
	 * 使用打印图片的方式完成。
	 * @param printerDuty
	 * @param isTakeway
	 */
	public void printKitchenMessageMultiple(PrinterDuty printerDuty,boolean isTakeway,boolean is_retry) {
		Log.i(TAG,"printKitchenMessageMultiple");
		
		//获取系统时间
		java.util.Calendar calendar = java.util.Calendar.getInstance();
	    int year = calendar.get(java.util.Calendar.YEAR);
	    int month = calendar.get(java.util.Calendar.MONTH);
	    int day = calendar.get(java.util.Calendar.DATE);
	    int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
	    int minute = calendar.get(java.util.Calendar.MINUTE);
	    int second = calendar.get(java.util.Calendar.SECOND);	    
	    int nowMonth = month + 1;
	    
		//从PrinterDuty中提取数据
		String order_code = "";
		if(printerDuty.getOrder_code()!=null)order_code = printerDuty.getOrder_code();	//桌台编号
		String tablename = printerDuty.getTable();	//桌台名称
		JsonArray orderDetail = printerDuty.getJarr();	//所有菜品信息
		String staff = printerDuty.getStaff();	//客服的名字
		boolean isquick = printerDuty.isIsquick();
		String takeaway_tel = printerDuty.getTakeawayTel();//送餐电话
		printerDuty.getTakeorder();
		// printtype is resolved in order: the duty's own value, then the system setting when that
		// is negative, then the takeaway setting when isTakeway, and finally the quick-order
		// setting, which wins over all the others.
		int printtype = printerDuty.getPrinttype(); 
		if(printtype<0) {
			printtype = uiset.getPrinttype();
		}
		
		if(isTakeway) {
			printtype = uiset.getPrint_type_takeaway();
		}
		if(isquick) {
			printtype = uiset.getPrint_type_quick();//打印类型，0：每份菜单，1：总菜单
		}
		Log.i(TAG, "order_code:"+order_code+";printtype:"+printtype);
		
		//根据系统设定，判断是否需要打印备份
		int printtime = 1;
		// With printbackup == 1 every ticket is produced twice, and the second copy carries the
		// backup label.
		if(printbackup==1)printtime=2;

		//根据系统设定的打印字号，确定打印图片的字号和分隔线
		String textLine = "";
		int this_font_size = 0;
		// Maps the setting to a bitmap pixel size and a separator whose length shrinks as the font
		// grows, so each separator still fits the 560px image; for example 23 gives 50px on Raster
		// printers.
		switch (printfontsize) {
		case 13:
			this_font_size = 30;
			textLine = "--------------------------------------------------------------";
			break;
		case 18:
			this_font_size = 40;
			textLine = "----------------------------------------------";
			break;
		case 23:
			this_font_size = 50;
			textLine = "---------------------------------------";
			break;
		case 28:
			this_font_size = 60;
			textLine = "----------------------------------";
			break;
		case 33:
			this_font_size = 70;
			textLine = "-----------------------------";
			break;
		case 38:
			this_font_size = 80;
			textLine = "-------------------------";
			break;
		default:
			this_font_size = 20;
			textLine = "----------------------------------------------";
			break;			
		}
		Log.i("PHPDB", "Uiset printfontsize is " + printfontsize + "; Current font size:" + this_font_size);

		//非Raster打印机使用较小的字号
		if(!isRaste) {
			switch (printfontsize) {
			case 13:
				this_font_size = 10;
				textLine = "--------------------------------------------------------------";
				break;
			case 18:
				this_font_size = 13;
				textLine = "----------------------------------------------";
				break;
			case 23:
				this_font_size = 15;
				textLine = "---------------------------------------";
				break;
			case 28:
				this_font_size = 20;
				textLine = "----------------------------------";
				break;
			case 33:
				this_font_size = 25;
				textLine = "-----------------------------";
				break;
			case 38:
				this_font_size = 30;
				textLine = "-------------------------";
				break;
			default:
				this_font_size = 20;
				textLine = "----------------------------------------------";
				break;			
			}
		}
		

		// Type 1 prints one ticket with every dish; any other value prints one ticket per dish, in
		// the else branch.
		if(printtype==1) {//打印总表
			Log.i(TAG, "print all dish");
			
			ArrayList<String> textArr = new ArrayList<String>();
			
			try {
				for(int i=0;i<printtime;i++) {
					textArr = new ArrayList<String>();
					
					// Format 1 puts the table name at the top (not for quick orders) and the staff
					// at the bottom; format 0 puts the staff at the top.
					if(uiset.getKitchen_print_format()==1 && isquick==false) {
						//如果是快餐模式，则打印取餐号；根据语言获取相应的值
						int nameId = R.string.bill_table;
						if(isquick)nameId = R.string.getfood_code;
						
						// Removes an "<order_code>-" prefix from the table name, for example
						// "A12-T3" becomes "T3" when order_code is "A12"; tablename is reassigned,
						// so later uses see the shortened name.
						if(!order_code.isEmpty())tablename = tablename.replace(order_code+"-", "");
						
						String order_info = getString(nameId)+tablename;
						textArr.add(order_info);
					}
					
					//标记订单的打印时间戳
					textArr.add(getString(R.string.order_time)+hour+":"+minute+":"+second);
					
					//打印客服的名字
					Log.i(TAG, "打印格式1：打印客服的名字2："+staff);
					if(uiset.getKitchen_print_format()==0 && !staff.isEmpty() && !isquick) {
						textArr.add(getString(R.string.bill_staff)+staff);
					}
					textArr.add(textLine);
					
					// Becomes 1 once any dish has a non-empty multiPrint JSON array, and it is
					// never reset within this ticket; this printer's name is then appended at the
					// bottom.
					int multiPrintCount = 0;
					for (JsonElement tmp_jobj_json : orderDetail) {
						JsonObject tmp_jobj = (JsonObject) tmp_jobj_json;
						if (tmp_jobj == null) continue; 
						
						//提取每一道菜品需要的信息
						String title = theGlobalParam.getJsonString(tmp_jobj,"title");
						String addtions = theGlobalParam.getJsonString(tmp_jobj, "addtions");
						addtions = addtions.replace("\n", "");
						String number = theGlobalParam.getJsonString(tmp_jobj, "number");
						String memo = theGlobalParam.getJsonString(tmp_jobj, "memo");
						String chase = theGlobalParam.getJsonString(tmp_jobj, "chase");
						int dish_id = theGlobalParam.getJsonInt(tmp_jobj, "dish_id");// 得到此菜品的dishid
				
						//当菜品名字为空的时候，打印附加选项信息
						if(title.isEmpty() && !addtions.isEmpty()) {
							// print_quantily == 1 puts the quantity first ("X2" then a tab and the
							// name); otherwise the quantity follows the name.
							if(uiset.getPrint_quantily()==1) {
								textArr.add("X"+number+"\t"+addtions);
							}else {
								textArr.add(addtions+"\tX"+number);
							}
						}else {
							if(uiset.getPrint_quantily()==1) {
								textArr.add("X"+number+"\t"+title);	
							}else {
								textArr.add(title+"\tX"+number);
							}
							// Removing "()" drops empty brackets, and the additions line is left
							// out when nothing remains.
							addtions = addtions.replace("()", "");
							
							Log.i(TAG, "addtions:"+addtions);
							//清除空的附加选项
							if(addtions!=null && !addtions.isEmpty()) {
								textArr.add(addtions);
							}
						}
						
						//打印菜品的备注信息
						if(!memo.isEmpty()) {
							memo = memo.trim();
							textArr.add(memo);
						}
						//打印菜品的追加信息
						if(!chase.isEmpty()) {
							chase = chase.trim();
							
							textArr.add(chase);
						}
						
						//每份餐的底部打印线
						textArr.add(textLine);
						
						//查看菜品是否设置了多台打印机
						if(dish_id>0) {
							Dish curDish = theGlobalParam.getDishByDishid(dish_id);
							if(curDish!=null) {
								String multiPrint = curDish.getMultiPrint();
								Log.i(TAG, "multiPrint:"+multiPrint);
								if(multiPrint!=null) {
									// multiPrint values that are null, the literal text "null" in
									// any case, or blank are treated as having no extra printers.
									if(!multiPrint.toLowerCase().trim().equals("null")) {
										if(!multiPrint.trim().isEmpty()) {
											if(multiPrintCount==0) {
							            		Log.i(TAG, "multiPrint size:"+theGlobalParam.parseJsonArray(multiPrint).size());
												if (theGlobalParam.parseJsonArray(multiPrint).size() > 0) {
													multiPrintCount = 1;
												}
											}
										}
									}
								}
							}
						}
					}
					
					//打印打客服的名字
					Log.i(TAG,"打印格式2：打印客服的名字2："+staff);
					if(uiset.getKitchen_print_format()==1 && !staff.isEmpty() && !isquick) {
						textArr.add(getString(R.string.bill_staff)+staff);
					}
					
					if(isTakeway) {
						textArr.add(getString(R.string.print_bottom_takeaway));
					}
					
					if(isquick) {
						textArr.add("(" + staff + ")\n");
					}
					
					
					// The table line, or the pickup-code line for quick orders, is always added
					// near the bottom, whatever the format.
					if(true) {
						//如果是快餐模式，则打印取餐号
						int nameId = R.string.bill_table;
						if(isquick)nameId = R.string.getfood_code;
	
						if(!order_code.isEmpty()) {
							tablename = tablename.replace(order_code+"-", "");
						}
						
						String order_info = getString(nameId)+tablename;
						textArr.add(order_info);
					}
					
					//打印订单的编号
					if(!order_code.isEmpty()) {
						textArr.add(getString(R.string.print_ordermessage_ordercode_title)+order_code);
					}
					
					//如果是备份的打印票单，需要打印Backup相关的标题
					if((i+1)>1) {
						textArr.add(getString(R.string.print_backup));
					}
					
					//打印送餐电话
					if(takeaway_tel!=null) {
						if(!takeaway_tel.isEmpty()) {
							textArr.add(getString(R.string.bill_phone)+takeaway_tel);
							
						}
					}
					
					if(is_retry) {
						textArr.add("("+getString(R.string.retry_print)+")");
					}
					
					//打印多份拷贝
					Log.i(TAG, "isPrinterName:"+(multiPrintCount>0));
					if(multiPrintCount>0 && curPrinter.getPrinter_name()!=null && !curPrinter.getPrinter_name().isEmpty()) {
						textArr.add("("+curPrinter.getPrinter_name()+")\n");
					}
					
					// The whole ticket becomes one bitmap; the time line is always present, so the
					// list is never empty here.
					Bitmap txtBitmap = printImage(textArr,this_font_size);
					if(txtBitmap!=null) {
						Log.i(TAG, "print bitmap:"+txtBitmap.getWidth()+";height:"+txtBitmap.getHeight());
						printer.addImage(txtBitmap, 0, 0, txtBitmap.getWidth(),
								txtBitmap.getHeight(),
								-2,-2,-2,-2.0,
								-2);
					}
					
					// Format 1 feeds two lines before the cut, other formats one.
					if(uiset.getKitchen_print_format()==1) {
						printer.addFeedLine(2);
					}else {
						printer.addFeedLine(1);
					}

					// full cut.
					printer.addCut(-2);
				}
			} catch (Epos2Exception e) {
				e.printStackTrace();
			}
		}else {//拆分打印
			Log.i(TAG, "print single dish");
			
			try {
				for(int i=0;i<printtime;i++) {
					for (JsonElement tmp_jobj_json : orderDetail) {
						JsonObject tmp_jobj = (JsonObject) tmp_jobj_json;
						if (tmp_jobj == null) continue; 
						
						Log.i(TAG, "obj string:"+ tmp_jobj.toString());
						
						ArrayList<String> textArr = new ArrayList<String>();

						// In format 1 the two feed lines are queued before the ticket image, so
						// each per-dish ticket starts with blank space.
						if(uiset.getKitchen_print_format()==1) {
							//多加一下空行
							printer.addFeedLine(2);

							//如果是快餐模式，则不打印取餐号；根据语言获取相应的值
							if(isquick==false) {
								int nameId = R.string.bill_table;
								if(isquick)nameId = R.string.getfood_code;
			
								if(!order_code.isEmpty())tablename = tablename.replace(order_code+"-", "");
								
								String order_info = getString(nameId)+tablename;
								textArr.add(order_info);
							}
						}
						
						//标记订单的打印时间戳
						textArr.add(getString(R.string.order_time)+hour+":"+minute+":"+second);
						
						//打印客服的名字
						Log.i(TAG,"打印格式1：打印客服的名字2："+staff);
						if(uiset.getKitchen_print_format()==0 && !staff.isEmpty() && !isquick) {
							textArr.add(getString(R.string.bill_staff)+staff);
						}
						textArr.add(textLine);
						
						
						//打印具体产品信息
						String title = theGlobalParam.getJsonString(tmp_jobj, "title");
						String addtions = theGlobalParam.getJsonString(tmp_jobj, "addtions");
						addtions = addtions.replace("\n", "");
						String number = theGlobalParam.getJsonString(tmp_jobj, "number");
						String memo = theGlobalParam.getJsonString(tmp_jobj, "memo");
						String chase = theGlobalParam.getJsonString(tmp_jobj, "chase");
						int dish_id = theGlobalParam.getJsonInt(tmp_jobj,"dish_id");//得到此菜品的dishid
						Log.i(TAG, "get data:"+addtions);
						
						//当菜品名字为空的时候，打印附加选项信息
						if(title.isEmpty() && !addtions.isEmpty()) {
							if(uiset.getPrint_quantily()==1) {
								textArr.add("X"+number+"\t"+addtions);
							}else {
								textArr.add(addtions+"\tX"+number);
							}
						}else {
							if(uiset.getPrint_quantily()==1) {
								textArr.add("X"+number+"\t"+title);
							}else {
								textArr.add(title+"\tX"+number);
							}

							addtions = addtions.replace("()", "");
							
							Log.i(TAG, "addtions:"+addtions);
							//清除空的附加选项
							if(addtions!=null && !addtions.isEmpty()) {
								textArr.add(addtions);
							}
						}
						
						//查看菜品是否设置了多台打印机
						int multiPrintCount = 0;//初始为0
						if(dish_id>0) {
							Dish curDish = theGlobalParam.getDishByDishid(dish_id);
							if(curDish!=null) {
								String multiPrint = curDish.getMultiPrint();
								Log.i(TAG, "multiPrint:"+multiPrint);
								if(multiPrint!=null) {
									if(!multiPrint.toLowerCase().trim().equals("null")) {
										if(!multiPrint.trim().isEmpty()) {
											if(multiPrintCount==0) {
							            		Log.i(TAG, "multiPrint size:"+theGlobalParam.parseJsonArray(multiPrint).size());
												if (theGlobalParam.parseJsonArray(multiPrint).size() > 0) {
													multiPrintCount = 1;
												}
											}
										}
									}
								}
							}
						}		
						
						//打印菜品的备注信息
						if(!memo.isEmpty()) {
							memo = memo.trim();
							textArr.add(memo);
						}
						//打印菜品的追加信息
						if(!chase.isEmpty()) {
							chase = chase.trim();
							textArr.add(chase);
						}
						
						textArr.add(textLine);
						Log.i(TAG,"打印格式2：打印客服的名字2："+staff);
						if(uiset.getKitchen_print_format()==1 && !staff.isEmpty() && !isquick) {
							textArr.add(getString(R.string.bill_staff)+staff);
						}
						
						if(isTakeway) {
							textArr.add(getString(R.string.print_bottom_takeaway));
						}
						
						if(isquick) {
							textArr.add("("+staff+")");
						}
						
						
						if(true) {
							//如果是快餐模式，则打印取餐号
							int nameId = R.string.bill_table;
							if(isquick)nameId = R.string.getfood_code;

							if(!order_code.isEmpty()) {
								tablename = tablename.replace(order_code+"-", "");
							}
							
							String order_info = getString(nameId)+tablename;
							textArr.add(order_info);
						}
						
						//打印订单的编号
						if(!order_code.isEmpty()) {
							textArr.add(getString(R.string.print_ordermessage_ordercode_title)+order_code);
						}
						
						//如果是备份的打印票单，需要打印Backup相关的标题
						if((i+1)>1) {
							textArr.add(getString(R.string.print_backup));
						}
						
						//打印送餐电话
						if(takeaway_tel!=null) {
							if(!takeaway_tel.isEmpty()) {
								textArr.add(getString(R.string.bill_phone)+takeaway_tel);
								
							}
						}
						
						if(is_retry) {
							textArr.add("("+getString(R.string.retry_print)+")");
						}
						
						//打印多份拷贝
						Log.i(TAG, "isPrinterName:"+(multiPrintCount>0));
						if(multiPrintCount>0 && curPrinter.getPrinter_name()!=null && !curPrinter.getPrinter_name().isEmpty()) {
							textArr.add("("+curPrinter.getPrinter_name()+")\n");
						}
						
						Bitmap txtBitmap = printImage(textArr,this_font_size);
						if(txtBitmap!=null) {
							Log.i(TAG, "print bitmap");
							printer.addImage(txtBitmap, 0, 0, txtBitmap.getWidth(),
									txtBitmap.getHeight(),
									-2,-2,-2,-2.0,
									-2);
						}
						
						if(uiset.getKitchen_print_format()==1) {
							printer.addFeedLine(2);
						}else {
							printer.addFeedLine(1);
						}

						// full cut.
						printer.addCut(-2);
					}
				}	
			} catch (Epos2Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Draws each line at its own pixel size, taken from font_size by index, with 20px for lines
	 * beyond that list. Each line is drawn into its own 560px-wide bitmap, and these are stacked
	 * with mergeBitmap_TB. Text after a ",,," marker is drawn as a right-hand column.
	 */
	private static Bitmap printImage(ArrayList<String> textArr,ArrayList<Integer> font_size) {
		Log.i(TAG, "printImage:"+font_size);
		if(textArr!=null && textArr.size()>0) {
			int full_width = 560; 
			
			int bWidth = full_width,bHeight = 0;
	
			//创建要转换的文本
			TextPaint textPaint = new TextPaint();

			//根据文本的字数设置图片的大小
			int index = 0;
			Bitmap BigBitmap = null;
			float max_text2_length = 0;
			for(String text:textArr) {
				int this_font_size = 20;
				if(font_size.size()>index) {
					this_font_size = font_size.get(index);
				}
				textPaint.setColor(Color.BLACK);
				textPaint.setTextSize(this_font_size);
				textPaint.setTextAlign(Paint.Align.LEFT);
				
				// The extra line spacing depends on the font: 10px at 50, 15px at 70, 80 or 90,
				// and 5px otherwise.
				int bHeight_limit = 5;
				if(this_font_size==50) {
					bHeight_limit = 10;
				}else if(this_font_size==70 || this_font_size==80) {
					bHeight_limit = 15;
				}else if(this_font_size==90) {
					bHeight_limit = 15;
				}
				
				String[] text2Arr = text.split(",,,");
				String text2 = "";
				if(text2Arr.length>1) {
					text = text2Arr[0];
					text2 = text2Arr[1];
				}
				Log.i(TAG, "text:"+text+";text2:"+text2);

				float textLength = textPaint.measureText(text);
				Log.i(TAG, "textLength:"+textLength);
	
				//按文字宽度估算所需行数
				int textLine = (int)(textLength / bWidth);
				Log.i(TAG, "textLine:"+textLine);
	
				if(textLine==0) {
					bHeight += (this_font_size+bHeight_limit);
				}else {
					bHeight += (this_font_size+bHeight_limit) * (textLine+1);
				}
	
				// The right column is placed using the widest right-hand text measured so far, so
				// it lines up across the lines drawn after it.
				float this_max_text2_length = textPaint.measureText(text2);
				if(this_max_text2_length>max_text2_length) {
					max_text2_length = this_max_text2_length;
				}
				
				/********第一列*************/
	
				//绘制图片
				Log.i(TAG, "bWidth:" + bWidth + ";bHeight:" + bHeight);
				Log.i(TAG, "full_text:" + text + ";full_text2:" + text2);
				
				Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
	
				Canvas canvas = new Canvas(bitmap);
	
				Paint pBackground = new Paint();
				pBackground.setColor(Color.WHITE);
				canvas.drawRect(0, 0, bWidth, bHeight, pBackground);
	
		        //设置画布                                       
		        canvas.save();
		        Rect rect = new Rect(0,0,bWidth,bHeight);
		        //构建一个StaticLayout用于文字显示
		        StaticLayout layout = new StaticLayout(text, textPaint, rect.width(),Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	
		        //绘制文字
		        canvas.save();
		        textPaint.setTextAlign(Paint.Align.LEFT);
		        canvas.translate(rect.left, rect.top);
		        layout.draw(canvas);
		        canvas.restore();
	
		        if(!text2.isEmpty()) {
		        	Log.i(TAG, "text2:"+text2);
		        	TextPaint textPaint2 = new TextPaint();
		        	textPaint2.setColor(Color.BLACK);
		        	textPaint2.setTextSize(this_font_size);
		        	textPaint2.setTextAlign(Paint.Align.LEFT);
		        
			        // The right-hand text starts at 560 minus the widest right text, which keeps
			        // it flush with the right edge.
			        int marginLeft = (int)(full_width-max_text2_length);
			        bWidth = (int)max_text2_length;
			        Log.i(TAG, "text2:"+";bWidth:"+bWidth+";bHeight:"+bHeight+";marginLeft:"+marginLeft);
			        
			        StaticLayout layout2 = new StaticLayout(text2,textPaint2,bWidth,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			        canvas.translate(marginLeft,0.0F);
			        layout2.draw(canvas);
			        canvas.restore();
		        }
				
				/********第二列*************/
				if(index==0) {
					BigBitmap = bitmap;
				}else {
					//当垂直合并Bitmap时，如果图片的宽高不对，需要程序自动改变图片大小，以便适配。
					BigBitmap = mergeBitmap_TB(BigBitmap,bitmap,false);
				}
				index++;				
			}
			return BigBitmap;
		}
		return null;
	}
	
	/**
	 * 
	 * @Title: mergeBitmap_TB
	 * @Description: 纵向(上下)拼接两张图片
	 * @param topBitmap
	 * @param bottomBitmap
	 * @param isBaseMax 为true表示, 按照最大宽度进行拼接
	 *                  为false表示, 按照最小宽度进行拼接, 超出部分将不显示
	 * @return Bitmap
	 */
	public static Bitmap mergeBitmap_TB(Bitmap topBitmap, Bitmap bottomBitmap,
			boolean isBaseMax) {
		// Returns null if either bitmap is null or recycled, so the caller must be able to handle
		// a null result.
		if(topBitmap == null || topBitmap.isRecycled()
				|| bottomBitmap == null || bottomBitmap.isRecycled()) {
			Log.i(TAG, "topBitmap="+topBitmap+";bottomBitmap="+bottomBitmap);
			return null;
		}
		Bitmap newBitmap = null;
		int width = 0;
		if(isBaseMax) {
			width = topBitmap.getWidth() > bottomBitmap.getWidth() ? topBitmap
					.getWidth() : bottomBitmap.getWidth();
		} else {
			width = topBitmap.getWidth() < bottomBitmap.getWidth() ? topBitmap
					.getWidth() : bottomBitmap.getWidth();
		}
		Bitmap tempBitmapT = topBitmap;
		Bitmap tempBitmapB = bottomBitmap;
		// The chosen width is always the width of one of the two images, so at most one needs
		// scaling, and it keeps its aspect ratio: a 600x100 image scaled to 560 becomes 560x93.
		if(topBitmap.getWidth() != width) {
			tempBitmapT = Bitmap.createScaledBitmap(topBitmap, width,
					(int)((float)topBitmap.getHeight()*1.0f/(float)topBitmap.getWidth()*width), false);
		} else if(bottomBitmap.getWidth() != width) {
			tempBitmapB = Bitmap.createScaledBitmap(bottomBitmap, width,
					(int)((float)bottomBitmap.getHeight()*1.0f/(float)bottomBitmap.getWidth()*width), false);
		}

		int height = tempBitmapT.getHeight() + tempBitmapB.getHeight();

		// RGB_565 keeps no alpha; the result shows whatever the two source bitmaps hold, as
		// nothing else is drawn.
		newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		
		Canvas canvas = new Canvas(newBitmap);
		
		Rect rectTB = new Rect(0, 0, tempBitmapT.getWidth(), tempBitmapT.getHeight());
		Rect rectCB = new Rect(0, 0, tempBitmapB.getWidth(), tempBitmapB.getHeight());
		// The bottom image is drawn starting at the top image's height, directly under it with no
		// gap.
		Rect rectBB = new Rect(0, tempBitmapT.getHeight(), width, height);
		
		canvas.drawBitmap(tempBitmapT, rectTB, rectTB, null);
		canvas.drawBitmap(tempBitmapB, rectCB, rectBB, null);
		
		return newBitmap;
	}
	
	/**
	 * Joins all lines with newlines into one left-column layout, and all right-hand parts (after
	 * ",,,") into a second layout placed flush right, in one 560px-wide bitmap. The height is
	 * estimated per line: a line up to 560px wide adds font+spacing, and a wider one adds that
	 * times (wraps+1); for example three short lines at 50px give 3*(50+10) = 180px. It returns
	 * null for a null or empty list.
	 */
	private static Bitmap printImage(ArrayList<String> textArr,int font_size) {
		Log.i(TAG, "printImage:"+font_size);
		if(textArr!=null && textArr.size()>0) {
			String full_text = "";
			String full_text2 = "";
			int bWidth = 560; 
			int bHeight = 0;
			
			//创建画笔
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(font_size);
			textPaint.setTextAlign(Paint.Align.LEFT);
			
			// The spacing is 11px by default, 10px at 50px, and 15px at 70, 80 or 90px.
			int bHeight_limit = 11;
			if(font_size==50) {
				bHeight_limit = 10;
			}else if(font_size==70 || font_size==80) {
				bHeight_limit = 15;
			}else if(font_size==90) {
				bHeight_limit = 15;
			}

			
			float text2Width = 0;
			int index = 0;
			for(String text:textArr) {
				String[] text2Arr = text.split(",,,");
				String text2 = "";
				if(text2Arr.length>1) {
					text = text2Arr[0];
					text2 = text2Arr[1];
				}
				Log.i(TAG, "text:"+text+";text2:"+text2);

				// Both columns get a newline for every entry, even when the right part is empty,
				// so row i of each column is on the same text line.
				if(index>0) {
					full_text += "\n";
					full_text2 += "\n";
				}
				//累加string
				full_text += text;
				full_text2 += text2;
				
				//计算bitmap画布的大小。
				float textLength = textPaint.measureText(text);
					Log.i(TAG, "textLength:"+textLength);
	
				//按文字宽度估算所需行数
				int textLine = (int)(textLength / bWidth);
				Log.i(TAG, "textLine:"+textLine);
	
				if(textLine==0) {
					bHeight += font_size + bHeight_limit;
				}else {
					bHeight += (font_size + bHeight_limit) * (textLine+1);
				}
				
				float text2WidthTmp = textPaint.measureText(text2);
				if(text2WidthTmp>text2Width)text2Width = text2WidthTmp;
				
				index++;
			}
			Log.i(TAG, "bWidth:"+bWidth+";bHeight:"+bHeight);
			Log.i(TAG, "full_text:"+full_text+";full_text2:"+full_text2);
	
			//绘制图片
			Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight,Bitmap.Config.RGB_565 );
	
			Canvas canvas = new Canvas(bitmap);
	
			Paint pBackground = new Paint();
			pBackground.setColor(Color.WHITE);
			canvas.drawRect(0, 0, bWidth, bHeight, pBackground);
	
	        //设置画布                                       
	        canvas.save();
	
	        Rect rect = new Rect(0,0,bWidth,bHeight);
	        //构建一个StaticLayout用于文字显示
	        StaticLayout layout = new StaticLayout(full_text, textPaint, rect.width(),Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	
	        //绘制文字
	        canvas.save();
	        textPaint.setTextAlign(Paint.Align.LEFT);
	
	        canvas.translate(rect.left, rect.top);
	        layout.draw(canvas);
	        canvas.restore();
	
	        if(!full_text2.isEmpty()) {
	        	Log.i(TAG, "text2:"+full_text2);
	        	TextPaint textPaint2 = new TextPaint();
	        	textPaint2.setColor(Color.BLACK);
	        	textPaint2.setTextSize(font_size);
	        	textPaint2.setTextAlign(Paint.Align.LEFT);
	        
		        // The right column's width is its widest row, and it starts at 560 minus that
		        // width, so the longest value ends at the right edge.
		        int marginLeft = (int)(bWidth-text2Width);
		        int bWidth2 = (int)text2Width;
		        Log.i(TAG, "text2:"+";bWidth:"+bWidth2+";bHeight:"+bHeight+";marginLeft:"+marginLeft);
		        
		        StaticLayout layout2 = new StaticLayout(full_text2,textPaint2,bWidth2,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		        canvas.translate(marginLeft,0.0F);
		        layout2.draw(canvas);
	        }
	        // Restores the canvas state saved before the left column was drawn.
	        canvas.restore();
			return bitmap;
		}
		return null;
	}


	/**
	 * Draws one left-aligned text and an optional right-aligned text2 into a 560px-wide ARGB
	 * bitmap. The height is (font+10) per estimated line, or (font+30) per line at 100px, for
	 * example one line at 100px is 130px tall.
	 */
	private static Bitmap printImage(String text,int font_size,String text2) {

		//创建要转换的文本
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(font_size);
		textPaint.setTextAlign(Paint.Align.LEFT);

		//根据文本的字数设置图片的大小
		int bWidth = 560; 
		int bHeight = 0;
		
		//按文字宽度估算所需行数
		float textLength = textPaint.measureText(text);
			Log.i(TAG, "textLength:"+textLength);
		int textLine = (int)(textLength / bWidth);
		Log.i(TAG, "textLine:"+textLine);

		if(textLine==0) {
			bHeight = font_size + 10;
		}else {
			bHeight = (font_size + 10) * (textLine + 1);
		}
		//大号字体使用更大的行高
		if(font_size==100) {
			bHeight = (font_size + 30) * (textLine + 1);
		}
		
		/********第一列*************/

		//绘制图片
		Log.i(TAG, "bWidth:" + bWidth + ";bHeight:" + bHeight);
		Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight,Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		Paint pBackground = new Paint();
		pBackground.setColor(Color.WHITE);
		canvas.drawRect(0, 0, bWidth, bHeight, pBackground);

        //设置画布                                       
        canvas.save();
        Rect rect = new Rect(0,0,bWidth,bHeight);
        //构建一个StaticLayout用于文字显示
        StaticLayout layout = new StaticLayout(text, textPaint, rect.width(),Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        //绘制文字
        canvas.save();
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.translate(rect.left, rect.top);
        layout.draw(canvas);
        canvas.restore();

        if(text2!=null && !text2.isEmpty()) {
        	Log.i(TAG, "text2:"+text2);
        	TextPaint textPaint2 = new TextPaint();
        	textPaint2.setColor(Color.BLACK);
        	textPaint2.setTextSize(font_size);
        	textPaint2.setTextAlign(Paint.Align.LEFT);
        
	        float temp = 0;
	        // text2 is measured so that its right edge meets the 560px edge of the bitmap.
	        int marginLeft = (int)(bWidth-temp-textPaint2.measureText(text2));
	        int bWidth2 = (int)(textPaint2.measureText(text2));
	        Log.i(TAG, "text2:"+text2+";bWidth:"+bWidth2+";bHeight:"+bHeight+";marginLeft:"+marginLeft);
	        
	        StaticLayout layout2 = new StaticLayout(text2,textPaint2,bWidth2,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	        canvas.translate(marginLeft,0.0F);
	        layout2.draw(canvas);
        }
        canvas.restore();


		return bitmap;
	}
	
	/**
	 * Like the single-line printImage, but the left text wraps within 560 minus font_size pixels,
	 * leaving a gap of font_size pixels on the right for the quantity; at 40px the left width is
	 * 520. text2 must not be null because it is measured without a check.
	 */
	private static Bitmap printImageDish(String text,int font_size,String text2) {

		//创建要转换的文本
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(font_size);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		//根据文本的字数设置图片的大小
		int full_width = 560;
		int bWidth = full_width - font_size * 1; 
		int bHeight = 0;
		
		//按文字宽度估算所需行数
		float textLength = textPaint.measureText(text);
			Log.i(TAG, "textLength:"+textLength);
		int textLine = (int)(textLength / bWidth);
		Log.i(TAG, "textLine:"+textLine);

		if(textLine==0) {
			bHeight = font_size + 10;
		}else {
			bHeight = (font_size + 10) * (textLine + 1);
		}
		
		/********第一列*************/

		//绘制图片
		Log.i(TAG, "bWidth:" + bWidth + ";bHeight:" + bHeight);
		Bitmap bitmap = Bitmap.createBitmap(full_width, bHeight,Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		Paint pBackground = new Paint();
		pBackground.setColor(Color.WHITE);
		canvas.drawRect(0, 0, full_width, bHeight, pBackground);

        //设置画布                                       
        canvas.save();
        Rect rect = new Rect(0,0,bWidth,bHeight);
        //构建一个StaticLayout用于文字显示
        StaticLayout layout = new StaticLayout(text, textPaint, rect.width(),Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        //绘制文字
        canvas.save();
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.translate(rect.left, rect.top);
        layout.draw(canvas);
        canvas.restore();

        Log.i(TAG, "text2:"+text2);
        TextPaint textPaint2 = new TextPaint();
		textPaint2.setColor(Color.BLACK);
		textPaint2.setTextSize(font_size);
		textPaint2.setTextAlign(Paint.Align.LEFT);
        
        int bWidth2 = (int)textPaint2.measureText(text2); 
        // The right-hand text is placed flush with the full 560px width and is not limited to the
        // left text's narrower area.
        int marginLeft = (int) (full_width - bWidth2);
        Log.i(TAG, "text2:"+text2+";bWidth:"+bWidth2+";bHeight:"+bHeight+";marginLeft:"+marginLeft);
        
        StaticLayout layout2 = new StaticLayout(text2,textPaint2,bWidth2,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.translate(marginLeft,0.0F);
        layout2.draw(canvas);

		return bitmap;
	}
	
	/**
	 * Text-mode version of the kitchen ticket: it uses the printer's character-size multipliers
	 * instead of a bitmap, so each block sets its size just before adding its text. printtype is
	 * resolved in the same order as in printKitchenMessageMultiple.
	 */
	public void printKitchenMessage(PrinterDuty printerDuty,boolean isTakeway,boolean is_retry) {
		Log.i(TAG,"printKitchenMessage");
		
		//获取系统时间
		java.util.Calendar calendar = java.util.Calendar.getInstance();
	    int year = calendar.get(java.util.Calendar.YEAR);
	    int month = calendar.get(java.util.Calendar.MONTH);
	    int day = calendar.get(java.util.Calendar.DATE);
	    int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
	    int minute = calendar.get(java.util.Calendar.MINUTE);
	    int second = calendar.get(java.util.Calendar.SECOND);	    
	    int nowMonth = month + 1;
	    
		//从PrinterDuty中提取数据
		String order_code = "";
		if(printerDuty.getOrder_code()!=null)order_code = printerDuty.getOrder_code();	//桌台编号
		String tablename = printerDuty.getTable();	//桌台名称
		JsonArray orderDetail = printerDuty.getJarr();	//所有菜品信息
		String staff = printerDuty.getStaff();	//客服的名字
		boolean isquick = printerDuty.isIsquick();
		String takeaway_tel = printerDuty.getTakeawayTel();//送餐电话
		printerDuty.getTakeorder();
		int printtype = printerDuty.getPrinttype();
		if(printtype<0) {
			printtype = uiset.getPrinttype();
		}
		
		if(isTakeway) {
			printtype = uiset.getPrint_type_takeaway();
		}
		if(isquick) {
			printtype = uiset.getPrint_type_quick();//打印类型，0：每份菜单，1：总菜单
		}
		Log.i(TAG, "order_code:"+order_code+";printtype:"+printtype);
		
		//根据系统设定的打印字号，确定打印工单的字符宽度和字符高度 
		int[] fontsize = getprintKitchenSize(printfontsize);
		int font_width = fontsize[0];
		int font_height = fontsize[1];
		Log.i(TAG, "font_width:"+font_width+"=>font_height:"+font_height);
		
		//根据系统设定，判断是否需要打印备份
		int printtime = 1;
		if(printbackup==1)printtime=2;

		String textLine = "------------------------------------------------\n";
		if(!isRaste)textLine = "---------------------------------\n";
		
		int normal_font_width = font_width;
		int normal_font_height = font_height;
		// Format 1 forces the time and staff lines to width 2, height 1, whatever the dish size.
		if(uiset.getKitchen_print_format()==1) {
			normal_font_height = 1;
			normal_font_width = 2;
		}
		
		try {
			if(printtype==1) {//打印总表
				Log.i(TAG, "print all dish");
				for(int i=0;i<printtime;i++) {
					if(uiset.getKitchen_print_format()==1) {
						//多加一下空行
						printer.addFeedLine(2);
						
						//如果是快餐模式，则不打印取餐号；根据语言获取相应的值
						if(isquick==false) {
							printer.addTextSize(font_width,font_height);
							printer.addTextAlign(0);
							
							int nameId = R.string.bill_table;
							if(isquick)nameId = R.string.getfood_code;

							if(!order_code.isEmpty())tablename = tablename.replace(order_code+"-", "");
							
							String order_info = getString(nameId)+tablename+"\n\n";
							printer.addText(order_info);
						}
					}
					
					//标记订单的打印时间戳
					printer.addTextSize(normal_font_width,normal_font_height);
					printer.addTextAlign(0);
					printer.addText(getString(R.string.order_time)+hour+":"+minute+":"+second+"\n");
					
					//打印客服的名字
					Log.i(TAG, "打印格式1：打印客服的名字2："+staff);
					if(uiset.getKitchen_print_format()==0 && !staff.isEmpty() && !isquick) {
						printer.addTextAlign(0);
						printer.addText(getString(R.string.bill_staff)+staff+"\n");
					}
					printer.addTextSize(1,1);
					printer.addText(textLine);
					
					boolean multiPrint = false;
					
					for (JsonElement toJsonTree : orderDetail) {
						JsonObject tmp_jobj = (JsonObject) toJsonTree;
						if (tmp_jobj == null) continue; 
		
						//提取每一道菜品需要的信息
						String title = theGlobalParam.getJsonString(tmp_jobj, "title");
						String addtions = theGlobalParam.getJsonString(tmp_jobj, "addtions");
						addtions = addtions.replace("\n", "");
						String number = theGlobalParam.getJsonString(tmp_jobj, "number");
						String memo = theGlobalParam.getJsonString(tmp_jobj, "memo");
						String chase = theGlobalParam.getJsonString(tmp_jobj, "chase");
						int dish_id = theGlobalParam.getJsonInt(tmp_jobj, "dish_id");// 得到此菜品的dishid
										
						printer.addTextSize(font_width,font_height);
						//当菜品名字为空的时候，打印附加选项信息
						if(title.isEmpty() && !addtions.isEmpty()) {
							if(uiset.getPrint_quantily()==1) {
								// With quantity first, the right column is 75% wide: at character
								// width 2 on a Raster printer, 24 columns give 18 for the title
								// and 6 for the quantity.
								printer.addText(getPrintLineText("X"+number,addtions,font_width,75));	
							}else {
								printer.addText(getPrintLineText(addtions,"X"+number,font_width,25));
							}
						}else {
							if(uiset.getPrint_quantily()==1) {
								printer.addText(getPrintLineText("X"+number,title,font_width,75));
							}else {
								printer.addText(getPrintLineText(title,"X"+number,font_width,25));
							}
							
							addtions = addtions.replace("()", "");
							
							Log.i(TAG, "addtions:"+addtions);
							//清除空的附加选项
							if(addtions!=null && !addtions.isEmpty())printer.addText(addtions+"\n");
						}
						
						//打印菜品的备注信息
						if(!memo.isEmpty()) {
							memo = memo.trim();
							printer.addText(memo+"\n");
						}
						//打印菜品的追加信息
						if(!chase.isEmpty()) {
							chase = chase.trim();
							printer.addText(chase+"\n");
						}
						printer.addTextSize(1,1);
						printer.addText(textLine);
						
						//查看菜品是否设置了多台打印机
						if(dish_id>0 && !multiPrint) {
							Dish curDish = theGlobalParam.getDishByDishid(dish_id);
							if(curDish!=null) {
								String multiPrint2 = curDish.getMultiPrint();
								if(multiPrint2!=null) {
									if(!multiPrint2.toLowerCase().trim().equals("null") && !multiPrint2.trim().isEmpty()) {
										if(!multiPrint) {
											if (theGlobalParam.parseJsonArray(multiPrint2).size() > 0) multiPrint = true;
										}
									}
								}
							}
						}
					}
					
					//打印打客服的名字
					Log.i(TAG,"打印格式2：打印客服的名字2："+staff);
					if(uiset.getKitchen_print_format()==1 && !staff.isEmpty() && !isquick) {
						printer.addTextSize(normal_font_width,normal_font_height);
						printer.addTextAlign(0);
						printer.addText(getString(R.string.bill_staff)+staff);
						printer.addFeedLine(1);
					}
					
					if(isTakeway) {
						printer.addTextSize(2,2);
						printer.addText(getString(R.string.print_bottom_takeaway)+"\n");
					}
					
					if(isquick) {
						printer.addTextSize(2,2);
						printer.addText("("+staff+")\n");
						printer.addFeedLine(1);
					}
					
					if(true) {
						printer.addTextSize(font_width,font_height);
						//如果是快餐模式，则打印取餐号
						int nameId = R.string.bill_table;
						if(isquick)nameId = R.string.getfood_code;

						if(!order_code.isEmpty())tablename = tablename.replace(order_code+"-", "");
						
						printer.addText(getString(nameId)+tablename+"\n");
					}
					
					//打印订单的编号
					if(!order_code.isEmpty())printer.addText(getString(R.string.print_ordermessage_ordercode_title)+order_code+"\n");
					
					//如果是备份的打印票单，需要打印Backup相关的标题
					if((i+1)>1)printer.addText(getString(R.string.print_backup)+"\n");
					
					//打印送餐电话
					if(takeaway_tel!=null) {
						if(!takeaway_tel.isEmpty())printer.addText(getString(R.string.bill_phone)+takeaway_tel+"\n");
					}
					
					if(is_retry)printer.addText("("+getString(R.string.retry_print)+")\n");
					
					// Format 1 feeds three lines and other formats one; the printer name, when
					// printed, comes after this feed and before the cut.
					if(uiset.getKitchen_print_format()==1) {
						printer.addFeedLine(3);
					}else {
						printer.addFeedLine(1);
					}

					//打印多份拷贝
					Log.i(TAG, "isPrinterName:"+multiPrint);
					if(multiPrint && curPrinter.getPrinter_name()!=null && !curPrinter.getPrinter_name().isEmpty()) {
						printer.addText("("+curPrinter.getPrinter_name()+")\n");
		
					}
					
					// full cut.
					printer.addCut(-2);
				}
			}else {//拆分打印
				Log.i(TAG, "print single dish");
				for(int i=0;i<printtime;i++) {
					for (JsonElement toJsonTree : orderDetail) {
						JsonObject tmp_jobj = (JsonObject) toJsonTree;
						if (tmp_jobj == null) continue; 
						
						boolean multiPrint = false;
						
						//根据系统设定的打印要求，打印桌台编号信息。
						if(uiset.getKitchen_print_format()==1) {
							//多加一下空行
							printer.addFeedLine(2);
							//如果是快餐模式，则不打印取餐号；根据语言获取相应的值
							if(isquick==false) {
								printer.addTextSize(font_width,font_height);
								printer.addTextAlign(0);
								
								int nameId = R.string.bill_table;
								if(isquick)nameId = R.string.getfood_code;
			
								if(!order_code.isEmpty())tablename = tablename.replace(order_code+"-", "");
								
								printer.addText(getString(nameId)+tablename+"\n\n");
							}
						}
		
						//标记订单的打印时间戳
						printer.addTextSize(normal_font_width,normal_font_height);
						printer.addTextAlign(0);
						printer.addText(getString(R.string.order_time)+hour+":"+minute+":"+second+"\n");
						
						//打印客服的名字
						Log.i(TAG, "打印格式1：打印客服的名字2："+staff);
						if(uiset.getKitchen_print_format()==0 && !staff.isEmpty() && !isquick) {
							printer.addTextAlign(0);
							printer.addText(getString(R.string.bill_staff)+staff+"\n");
						}
						
						//打印横线
						printer.addTextSize(1,1);
						printer.addText(textLine);
						
						//提取每一道菜品需要的信息
						String title = theGlobalParam.getJsonString(tmp_jobj, "title");
						String addtions = theGlobalParam.getJsonString(tmp_jobj, "addtions");
						addtions = addtions.replace("\n", "");
						String number = theGlobalParam.getJsonString(tmp_jobj, "number");
						String memo = theGlobalParam.getJsonString(tmp_jobj, "memo");
						String chase = theGlobalParam.getJsonString(tmp_jobj, "chase");
						int dish_id = theGlobalParam.getJsonInt(tmp_jobj, "dish_id");// 得到此菜品的dishid
									
						printer.addTextSize(font_width,font_height);
						//当菜品名字为空的时候，打印附加选项信息
						if(title.isEmpty() && !addtions.isEmpty()) {
							if(uiset.getPrint_quantily()==1) {
								// Per-dish tickets use an 80/20 split instead of 75/25: at
								// character width 2 on a Raster printer the quantity column is
								// 24*20/100 = 4 characters and the title 20.
								printer.addText(getPrintLineText("X"+number,addtions,font_width,80));	
							}else {
								printer.addText(getPrintLineText(addtions,"X"+number,font_width,20));
							}
						}else {
							if(uiset.getPrint_quantily()==1) {
								printer.addText(getPrintLineText("X"+number,title,font_width,80));
							}else {
								printer.addText(getPrintLineText(title,"X"+number,font_width,20));
							}
							
							addtions = addtions.replace("()", "");
							
							Log.i(TAG, "addtions:"+addtions);
							//清除空的附加选项
							if(addtions!=null && !addtions.isEmpty())printer.addText(addtions+"\n");
						}
						
						//打印菜品的备注信息
						if(!memo.isEmpty()) {
							memo = memo.trim();
							printer.addText(memo+"\n");
						}
						//打印菜品的追加信息
						if(!chase.isEmpty()) {
							chase = chase.trim();
							printer.addText(chase+"\n");
						}
						
						//每份餐的底部打印线
						printer.addTextSize(1,1);
						printer.addText(textLine);
						
						//查看菜品是否设置了多台打印机
						if(dish_id>0 && !multiPrint) {
							Dish curDish = theGlobalParam.getDishByDishid(dish_id);
							if(curDish!=null) {
								
								String multiPrint2 = curDish.getMultiPrint();
								Log.i(TAG, "multiPrint:"+multiPrint2);
								if(multiPrint2!=null) {
									if(!multiPrint2.toLowerCase().trim().equals("null") && !multiPrint2.trim().isEmpty()) {
										if(!multiPrint) {
						            		Log.i(TAG, "multiPrint size:"+theGlobalParam.parseJsonArray(multiPrint2).size());
											if (theGlobalParam.parseJsonArray(multiPrint2).size() > 0) multiPrint = true;
										}
									}
								}
							}
						}
						
						//打印客服的名字
						Log.i(TAG,"打印格式2：打印客服的名字2："+staff);
						if(uiset.getKitchen_print_format()==1 && !staff.isEmpty() && !isquick) {
							printer.addTextSize(normal_font_width,normal_font_height);
							printer.addTextAlign(0);
							printer.addText(getString(R.string.bill_staff)+staff);
							printer.addFeedLine(1);
						}
						
						if(isTakeway) {
							printer.addTextSize(2,2);
							printer.addText(getString(R.string.print_bottom_takeaway)+"\n");
						}
						if(isquick) {
							printer.addTextSize(2,2);
							printer.addText("("+staff+")\n");
							printer.addFeedLine(1);
						}
						
						printer.addTextSize(font_width,font_height);
						//如果是快餐模式，则打印取餐号
						int nameId = R.string.bill_table;
						if(isquick)nameId = R.string.getfood_code;
		
						if(!order_code.isEmpty())tablename = tablename.replace(order_code+"-", "");
						
						printer.addText(getString(nameId)+tablename+"\n");
						
						//打印订单的编号
						if(!order_code.isEmpty())printer.addText(getString(R.string.print_ordermessage_ordercode_title)+order_code+"\n");
						
						//如果是备份的打印票单，需要打印Backup相关的标题
						if((i+1)>1)printer.addText(getString(R.string.print_backup)+"\n");
						
						
						//打印送餐电话
						if(takeaway_tel!=null) {
							if(!takeaway_tel.isEmpty())printer.addText(getString(R.string.bill_phone)+takeaway_tel+"\n");
						}
						
						if(is_retry)printer.addText("("+getString(R.string.retry_print)+")\n");
						
						//打印多份拷贝
						Log.i(TAG, "isPrinterName:"+multiPrint);
						if(multiPrint && curPrinter.getPrinter_name()!=null && !curPrinter.getPrinter_name().isEmpty()) {
							printer.addText("("+curPrinter.getPrinter_name()+")\n");
			
						}
						
						if(uiset.getKitchen_print_format()==1) {
							printer.addFeedLine(3);
						}else {
							printer.addFeedLine(1);
						}
	
						// full cut.
						printer.addCut(-2);
					}
				}	
			}
			
			
		} catch (Epos2Exception e) {
			e.printStackTrace();
		}
	}
	private String getString(int resId) {
		return context.getString(resId);
	}
	
	/**
	 * Converts the font setting into {width, height} multipliers, for example 28 gives {3,2}.
	 * Non-Raster printers are capped at {2,2} for 28, 33 and 38, so 38 gives {3,4} on a Raster
	 * printer and {2,2} otherwise.
	 */
	private int[] getprintKitchenSize(int printfontsize) {
		int[] fontsize = new int[2];
		
		switch (printfontsize) {
		case 13:
			fontsize[0] = 1;
			fontsize[1] = 1;
			break;
		case 18:
			fontsize[0] = 2;
			fontsize[1] = 1;
			break;
		case 23:
			fontsize[0] = 2;
			fontsize[1] = 2;
			break;
		case 28:
			fontsize[0] = 3;
			fontsize[1] = 2;
			break;
		case 33:
			fontsize[0] = 3;
			fontsize[1] = 3;
			break;
		case 38:
			fontsize[0] = 3;
			fontsize[1] = 4;
			break;
		default:
			fontsize[0] = 1;
			fontsize[1] = 1;
			break;			
		}
		
		if(!isRaste) {
			switch (printfontsize) {
			case 28:
				fontsize[0] = 2;
				fontsize[1] = 2;
				break;
			case 33:
				fontsize[0] = 2;
				fontsize[1] = 2;
				break;
			case 38:
				fontsize[0] = 2;
				fontsize[1] = 2;
				break;			
			}
		}
		
		return fontsize;
	}

	/**
	 * Returns the current time as hour:minute:second without zero padding, so 9:05:07 appears as
	 * "9:5:7".
	 */
	private String getOrderTime() {
		String order_time = "";
		//获取系统时间
		java.util.Calendar calendar = java.util.Calendar.getInstance();
	    int year = calendar.get(java.util.Calendar.YEAR);
	    int month = calendar.get(java.util.Calendar.MONTH);
	    int day = calendar.get(java.util.Calendar.DATE);
	    int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
	    int min0 = calendar.get(java.util.Calendar.MINUTE);
	    int sec0 = calendar.get(java.util.Calendar.SECOND);	    
	    int nowMonth = month + 1;
	    
		order_time = hour+":"+min0+":"+sec0;
		Log.i(TAG,"order_time:"+order_time);
		
		return  order_time;
	}

	/**
	 * Builds printnumber copies of the bill in text mode, from the header, the item table and the
	 * totals down to the footer, with each copy ending in a cut. All labels come from LangBill in
	 * the bill's language, and is80mm picks the wider separator and allows the barcode.
	 */
	public void printBill(JsonObject orderObject, JsonArray orderDetail,int printnumber,boolean is80mm) {
		String headerStr = "\t\t\t";
		Log.i(TAG, "printBill");
		
		int table_print_size = uiset.getTable_print_size();
		// A table size below 1 is raised to 1 before it is used as a text-size multiplier.
		if(table_print_size<1)table_print_size=1;
		Log.i(TAG, "table_print_size:"+table_print_size);
		
		//设备公司信息
		Company company = theGlobalParam.getMycompany();
		if(company==null)company = dbview.queryCompany(theGlobalParam.getSystemLanguage());
		String company_name = company.getName();
		int address_position = company.getAddress_position();
		Log.i(TAG, "address_position:"+address_position);
		String company_address = company.getAddress();
		String company_address2 = company.getAddress2();
		String company_address3 = company.getAddress3();
		
		//账单数据
		String tablename = theGlobalParam.getJsonString(orderObject,"tablename");
		String staff = theGlobalParam.getJsonString(orderObject,"staff");
		String orderid = theGlobalParam.getJsonString(orderObject,"orderid");
		String personnumber = theGlobalParam.getJsonString(orderObject,"personnumber");
		String totalprice = theGlobalParam.getJsonString(orderObject,"totalprice");
		String tax = theGlobalParam.getJsonString(orderObject,"tax");
		int showservice = theGlobalParam.getJsonInt(orderObject,"showservice");
		int splitway = theGlobalParam.getJsonInt(orderObject,"splitway");
		int promot_size = theGlobalParam.getJsonInt(orderObject,"promot_size");
		int takeaway = theGlobalParam.getJsonInt(orderObject,"takeaway");
		int printway = theGlobalParam.getJsonInt(orderObject,"printway");
		int takeorder = theGlobalParam.getJsonInt(orderObject,"takeorder");
		int print_barcode = theGlobalParam.getJsonInt(orderObject,"print_barcode");
		String servicecharge = theGlobalParam.getJsonString(orderObject,"servicecharge");
		String discount = theGlobalParam.getJsonString(orderObject,"discount");
		String intdiscount = theGlobalParam.getJsonString(orderObject,"intdiscount");
		String coupon_name = theGlobalParam.getJsonString(orderObject,"coupon_name");
		String tips = theGlobalParam.getJsonString(orderObject,"tips");
		String total = theGlobalParam.getJsonString(orderObject,"total");
		String splittotal = theGlobalParam.getJsonString(orderObject,"splittotal");
		String abn = theGlobalParam.getJsonString(orderObject,"abn");
		String payway = theGlobalParam.getJsonString(orderObject,"payway");
		String gathing = theGlobalParam.getJsonString(orderObject,"gathing");
		String change = theGlobalParam.getJsonString(orderObject,"change");
		String city = theGlobalParam.getJsonString(orderObject,"city");
		String address = theGlobalParam.getJsonString(orderObject,"address");
		String phone = theGlobalParam.getJsonString(orderObject,"phone");
		String promot = theGlobalParam.getJsonString(orderObject,"promot");
		String takeaddress = theGlobalParam.getJsonString(orderObject,"takeaddress");
		String takephone = theGlobalParam.getJsonString(orderObject,"takephone");
		String takename = theGlobalParam.getJsonString(orderObject,"takename");
		String print_modifier = theGlobalParam.getJsonString(orderObject,"print_modifier");
		String print_final_modifier = theGlobalParam.getJsonString(orderObject,"print_final_modifier");
		
		String textLine = "-------------------------------------\n";
		if(is80mm)textLine = "------------------------------------------------\n";
		
		boolean isquick = theGlobalParam.getJsonBoolean(orderObject, "isquick");
		// For takeaway orders the first character of the order id is dropped, for example "T1024"
		// prints as "1024", and the shortened id is also used for the barcode.
		if(takeaway==1) {
			orderid = orderid.substring(1);
			Log.i(TAG, "Takeway Orderid:"+orderid);
		}
    
		//传单的时候多传一个语言，如果没有传，则用系统语言。
		int lang = theGlobalParam.getSystemLanguage();
		if(orderObject.has("lang")) {
			lang = theGlobalParam.getJsonInt(orderObject,"lang");
		}else {
			if(lang>1)lang = 0;
		}
		LangBill langBill = new LangBill(lang);
		Log.i(TAG, "curLang:"+lang);
		
		// A printnumber of 0 or less prints nothing; an Epos2Exception stops this copy and skips
		// the remaining copies.
		for(int i=0;i<printnumber;i++) {
			try {
				// Language 1 selects printer text language 3 and every other language selects 0.
				if(lang==1) {
					printer.addTextLang(3);
				}else {
					printer.addTextLang(0);
				}
				
				Log.i(TAG, "print company name:"+uiset.getPrint_restaurant_name());
				if(uiset.getPrint_restaurant_name()==1) {
					printer.addTextSize(2,2);
					printer.addTextAlign(1);
					printer.addText("\n"+company_name+"\n\n");
				}
				
				// address_position 1 prints the address block in the header and 0 in the footer;
				// any other value prints no address.
				if(address_position==1) {//如果公司的地址放在表头，则打印表头
					printer.addTextSize(-2,-2);
					printer.addTextAlign(0);
					printer.addText("\n"+langBill.getString("bill_address")+company_address+"\n");
					if(company_address2!=null && !company_address2.isEmpty()) {
						printer.addTextAlign(0);
						printer.addText("\t"+company_address2+"\n");
					}
					if(company_address3!=null && !company_address3.isEmpty()) {
						printer.addTextAlign(0);
						printer.addText("\t"+company_address3+"\n");
					}
					printer.addText("\n");
				}
				
				//打印表名；快餐模式打印取餐号
				String order_info = (isquick ? langBill.getString("getfood_code") : langBill.getString("bill_table")) +tablename;
				
				Log.i(TAG, "is quick is :"+isquick+", and table string is: "+order_info);
				Log.i(TAG, "加大臺號的字號:"+table_print_size);
				printer.addTextSize(table_print_size,table_print_size);
				printer.addTextAlign(0);
				printer.addText(order_info+"\n\n");
							
				//标记订单的打印时间戳
				//获取系统时间
				java.util.Calendar calendar = java.util.Calendar.getInstance();
			    int year = calendar.get(java.util.Calendar.YEAR);
			    int month = calendar.get(java.util.Calendar.MONTH);
			    int day = calendar.get(java.util.Calendar.DATE);
			    int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
			    int minute = calendar.get(java.util.Calendar.MINUTE);
			    int second = calendar.get(java.util.Calendar.SECOND);	    
			    int nowMonth = month + 1;
			    
			    //拼接月份
			    String nowMonthStr = "";
			    // Month and day are zero-padded, so month 3 day 5 gives "03/05", while the time
			    // parts stay unpadded.
			    if(nowMonth<=9) {
			    	nowMonthStr +="0"+nowMonth;
			    }else {
			    	nowMonthStr +=nowMonth+"";
			    }
			    
			    //拼接天信息
			    String nowDayStr = "";
			    if(day<=9) {
			    	nowDayStr += "0"+day;
			    }else {
			    	nowDayStr += day+"";
			    }
			    String dateStr = langBill.getString("bill_date")+nowMonthStr+"/"+nowDayStr+"/"+year+headerStr+langBill.getString("bill_time")+hour+":"+minute+":"+second;
			    printer.addTextSize(1,1);
				printer.addTextAlign(0);
				printer.addText(dateStr+"\n");
				
				//打印订单号
				String orderid_str= langBill.getString("bill_orderid")+orderid+"\t"+langBill.getString("person_number")+personnumber;
				printer.addTextSize(1,1);
				printer.addTextAlign(0);
				printer.addText(orderid_str+"\n");
				
				//打印客服姓名
				if(!staff.isEmpty()) {
					String staff_name = langBill.getString("bill_staff")+staff;
					if(isquick)staff_name = langBill.getString("getfood_type") + staff;
					printer.addText(staff_name+"\n");
				}
				printer.addTextSize(1,1);
				printer.addText(textLine);
				
				//打印表头
				String headline = langBill.getString("bill_dish")+",,,"+langBill.getString("bill_pcs")+",,,"+langBill.getString("bill_total");
				headline = getPrintLineText2(headline,3,20);
				
				printer.addText(headline);
			
				for (JsonElement toJsonTree : orderDetail) {
					JsonObject tmp_jobj = (JsonObject) toJsonTree;
					if (tmp_jobj == null) continue; 
					
					String dishname = theGlobalParam.getJsonString( tmp_jobj, "title");
					try {
						// Dish names are URL-decoded as GBK, so "+" becomes a space and %XX
						// sequences become characters; if the charset is unsupported the name
						// stays as it was.
						dishname = URLDecoder.decode(dishname, "GBK");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					String detailItem = dishname + ",,," + theGlobalParam.getJsonString(tmp_jobj, "Pcs") + ",,," + theGlobalParam.getJsonString(tmp_jobj, "total");
					detailItem = getPrintLineText2(detailItem,3,20);
					printer.addText(detailItem);
					
					//打印附加选项
					String addtions = theGlobalParam.getJsonString(tmp_jobj, "addtions");
					if(!addtions.isEmpty()) {
						// Modifiers go on a pre-checkout bill (printway 0) when print_modifier is
						// "1", and on a final bill (any other printway) when print_final_modifier
						// is "Y".
						if(print_modifier.equals("1") && printway==0) {
							Log.i(TAG, "打印附加选项");
							printer.addText(addtions+"\n");
						}
						if(print_final_modifier.equals("Y") && printway!=0) {
							Log.i(TAG, "打印结帐附加选项");
							printer.addText(addtions+"\n");
						}
					}
					
					//打印备注
					String memos = theGlobalParam.getJsonString(tmp_jobj, "memos");
					if(!memos.isEmpty()) {
						printer.addText(memos+"\n");
					}
				}
					
				printer.addTextSize(1,1);
				printer.addText(textLine);
				
				//打印总价
				String bill_totalprice = langBill.getString("bill_totalprice")+headerStr+totalprice;
				printer.addText("\n"+bill_totalprice+"\n");
				
				//确定税费信息
				if(printtax>0) {
					String tax_string = langBill.getString("bill_vateur")+headerStr+tax+"\n";
					printer.addText(tax_string);
				}
				
				Log.i(TAG, "getServicecharge:"+uiset.getServicecharge());
				
				//打印服务费信息
				if(uiset.getServicecharge()>0) {
					printer.addText(langBill.getString("bill_servicecharge")+"\t\t"+servicecharge+"\n");
				}
				
				//打印优惠信息
				printer.addText(langBill.getString("bill_discount")+"\t\t"+discount+"\n");
				if(!coupon_name.isEmpty()) {
					printer.addText(coupon_name+langBill.getString("coupon2")+"\n");
				}
				if(!tips.isEmpty()) {
					printer.addText(langBill.getString("bill_tips")+"\t\t"+tips+"\n");
				}
				printer.addTextSize(2,2);
				printer.addText("\n"+langBill.getString("bill_total")+"\t\t"+total+"\n\n");
				printer.addTextSize(1,1);
				
				//如果有多币值支付需求，需要打印多币值得支付金额
				if(splitway>=1) {
					printer.addText(langBill.getString("bill_totalsplitecurrency")+"\t\t"+splittotal+"\n");
				}
				
				printer.addText(langBill.getString("mode_of_payment")+"\t\t"+payway+"\n");
				printer.addText(langBill.getString("gathering2")+"\t"+gathing+"\n");
				printer.addText(langBill.getString("odd_change2")+headerStr+change+"\n");
				
				if(!abn.isEmpty()) {
					printer.addText("ABN\t"+abn+"\n");
				}
				
				if(address_position==0) {//如果公司的地址放在表尾，则打印表尾
					printer.addTextSize(-2,-2);
					printer.addTextAlign(0);
					printer.addText("\n"+langBill.getString("bill_address")+company_address+"\n");
					if(company_address2!=null && !company_address2.isEmpty()) {
						printer.addTextAlign(0);
						printer.addText("\t"+company_address2+"\n");
					}
					if(company_address3!=null && !company_address3.isEmpty()) {
						printer.addTextAlign(0);
						printer.addText("\t"+company_address3+"\n");
					}
				}
				
				//打印电话信息
				if(!phone.isEmpty()) {
					printer.addText(langBill.getString("bill_phone")+headerStr+phone+"\n");		
				}
				
				//打印Promotion信息
				if(!promot.isEmpty()) {
					// The promotion size code is mapped by getPromotSize; for example 18 gives
					// double width and normal height.
					int[] printsize = getPromotSize(promot_size);
					printer.addTextSize(printsize[0],printsize[1]);
					printer.addText(promot+"\n\n");
				}
				printer.addTextSize(1,1);
				
				//打印外卖信息
				Log.i(TAG, "takeorder:"+takeorder+";takeaway:"+takeaway);
				
				String takeawayStr = langBill.getString("print_bottom_takeaway");
				// takeorder == 1 adds the delivery suffix and the customer name, address and
				// phone; the same takeawayStr is reused in the takeaway footer further down.
				if(takeorder==1) {
					takeawayStr += "-" + langBill.getString("delivery_type2");
					Log.i(TAG, "takeorder:"+takeorder+";有送貨的外賣，增加送貨的文字。");
					if(totalfont==1) {
						printer.addTextSize(2,2);
					}else {
						printer.addTextSize(1,1);
					}
					printer.addText(takeawayStr+"\n\n");
					
					if(!takename.isEmpty()) {
						printer.addText(langBill.getString("dialog_newtakeawaydialog_name")+takename+"\n");
					}
					if(!takeaddress.isEmpty()) {
						printer.addText(langBill.getString("billtitle_takeawayaddress")+takeaddress+"\n");
					}
					if(!takephone.isEmpty()) {
						printer.addText(langBill.getString("billtitle_phone")+takephone+"\n");
					}
				}
				
				if(isquick && uiset.getQueue()<2) {
					printer.addTextSize(2,2);
					printer.addTextAlign(1);
					printer.addText(langBill.getString("getfood_code")+tablename+"\n");
				}
				
				//如果系统要求打印条码，则打印条码
				if(print_barcode==1 && printway==0 && is80mm) {
					Log.i(TAG, "print_barcode,orderid:"+orderid);
					printer.addTextSize(1,1);
					printer.addText(textLine);
					
					printer.addTextAlign(1);
					printer.addFeedLine(1);
					printer.addBarcode(orderid,9,2,0,2,100);
				}
				
				if(takeaway==1) {
					printer.addFeedLine(1);
					printer.addTextSize(2,2);
					printer.addTextAlign(1);
					printer.addText("("+takeawayStr+")\n");
				}
				if(isquick && uiset.getQueue()<2) {
					printer.addFeedLine(1);
					printer.addTextSize(2,2);
					printer.addTextAlign(1);
					printer.addText("("+staff+")\n");
				}
				// The slogan here is the field loaded in the constructor, not the current uiset
				// value used by the image renderers.
				if(powerby_text!=null && !powerby_text.isEmpty()) {
					printer.addFeedLine(1);
					printer.addTextSize(2,2);
					printer.addTextAlign(1);
					printer.addText(powerby_text+"\n");
				}
				
				printer.addFeedLine(2);
				// full cut.
				printer.addCut(-2);
			} catch (Epos2Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
    /**
     * Maps the promotion size setting to {width, height}: 18 gives {2,1}, 23 gives {2,2}, and 13
     * or any other value gives {1,1}.
     */
    private int[] getPromotSize(int promot_size) {
    	int[] printsize = new int[2];
    	
    		switch (promot_size) {
    		case 13:
    			printsize[0] = 1;
    			printsize[1] = 1;
    			break;
    		case 18:
    			printsize[0] = 2;
    			printsize[1] = 1;
    			break;
    		case 23:
    			printsize[0] = 2;
    			printsize[1] = 2;
    			break;
    		default:
    			printsize[0] = 1;
    			printsize[1] = 1;
    			break;
    		}
    	
		return printsize;
	}

	/**
	 * Joins the two sides with the ",,," marker that mkPrintText splits on, so neither side may
	 * contain ",,,". An empty right side sends the left text alone, and it comes back unchanged
	 * with no added newline.
	 */
	private String getPrintLineText(String print_content_left,String print_content_right,int font_width,int rightPercent) {
		Log.i(TAG, "getPrintLineText:"+print_content_left+";"+print_content_right+";rightPercent:"+rightPercent+";isRaste:"+isRaste);
		
		ArrayList<String> textArr = new ArrayList<String>();
		if(!print_content_right.isEmpty()) {
			textArr.add(print_content_left+",,,"+print_content_right);
		}else {
			textArr.add(print_content_left);
		}
		
		return mkPrintText(textArr,font_width,rightPercent);
	}
	
	/**
	 * Lays out "left,,,right" rows in a fixed number of characters per line. Raster printers have
	 * 48, 24 or 16 characters for widths 1, 2 or 3, and other printers 32, 16 or 32; the right
	 * column takes rightPercent of that, rounded down. A left text longer than its share is cut
	 * into chunks of leftLen characters, and only the first chunk carries the right text.
	 */
	private String mkPrintText(ArrayList<String> textArr, int font_width,int rightPercent) {
		Log.i(TAG,"mkPrintText:"+font_width+";"+rightPercent);
	
		String printText = "";
		int lineFontLen = 48;//默认的一行的字符个数
		switch (font_width) {
		case 1:
			//lineFontLen不做改动
			break;
		case 2:
			lineFontLen = 24;
			break;
		case 3:
			lineFontLen = 16;
			break;
		default:
			break;
		}
		
		if(!isRaste) {
			lineFontLen = 32;//默认的一行的字符个数
			switch (font_width) {
			case 1:
				//lineFontLen不做改动
				break;
			case 2:
				lineFontLen = 16;
				break;
			case 3:
				lineFontLen = 32;
				break;
			default:
				break;
			}
		}
		
		// Example: 48 characters at 25% gives rightLen 12 and leftLen 36, so "Beef" with "X2"
		// becomes "Beef", 42 spaces and "X2".
		int rightLen = lineFontLen * rightPercent / 100;
		Log.i(TAG, "lineFontLen:"+lineFontLen+";rightPercent:"+rightPercent+";rightLen:"+rightLen);
		
		int leftLen = lineFontLen;
		if(rightLen>0)leftLen = lineFontLen - rightLen;
		Log.i(TAG, "leftLen:"+leftLen+";rightLen:"+rightLen);
		
		for(String text:textArr) {
			String[] text2Arr = text.split(",,,");
			String text2 = "";
			if(text2Arr.length>1) {
				text = text2Arr[0];
				text2 = text2Arr[1];
			}
			Log.i(TAG, "text:"+text+";text2:"+text2);
			
			String lineText = "";
			if(!text2.isEmpty()) {
				ArrayList<String> textArrLeft = new ArrayList<String>();
				
				//检测每一行的文字长度，确定需要截取字符串的长度
				if(text.length()>leftLen) {
					// An 80-character left text with leftLen 36 gives 80/36+1 = 3 chunks of 36, 36
					// and 8 characters, each on its own line.
					int leftLineCount = (text.length() / leftLen) + 1;
					Log.i(TAG, "计算出要拆多少行:"+text.length()+"/"+leftLen+" = leftLineCount:"+leftLineCount);
					
					String tmpText = text;
					for(int j=0;j<leftLineCount;j++) {
						int textEnd = leftLen;
						
						//当截取的字符出剩余的字符小时，取实际剩余字符的长度
						if(tmpText.length()<leftLen)textEnd = tmpText.length();
						String tmpTextSub = tmpText.substring(0,textEnd);
						tmpText = tmpText.substring(textEnd);
						Log.i(TAG, "tmpTextSub:"+tmpTextSub+";textEnd:"+textEnd+";tmpText:"+tmpText);
						textArrLeft.add(tmpTextSub);
					}
				}else {
					textArrLeft.add(text);
				}
				
				int index2 = 0;
				for(String text3:textArrLeft) {
					if(index2==0) {
						String lineText2 = text3;
							
						//计算补充空格的数量
						int spaceLen = lineFontLen - text3.length() - text2.length();
						// When the two parts together fill or overflow the line, no padding is
						// added and the right text follows the left text directly.
						if(spaceLen>0) {
							for(int len=0;len<spaceLen;len++) {
								lineText2 += " ";
							}
						}
						
						lineText = lineText2+text2+"\n";
					}else {
						//由于此处截取的字符串最大限度利用完毕，所以不可能有多余的空格需要填充
						lineText += text3+"\n";
					}
					index2++;
				}
			}else {
				// A row with no right part is copied as it is, with no newline added.
				lineText = text;
			}
			Log.i(TAG, "lineText:"+lineText);
			if(!lineText.isEmpty()) {
				printText += lineText;
			}
		}
		return printText;
	}
	/**
	 * Wraps a single ",,,"-separated row for mkPrintText2; colWidthPercent is the width of each
	 * column after the first.
	 */
	private String getPrintLineText2(String print_content,int colNum,int colWidthPercent) {
		Log.i(TAG, "getPrintLineText2:"+print_content+";"+colNum+";colWidthPercent:"+colWidthPercent);
		
		ArrayList<String> textArr = new ArrayList<String>();
		textArr.add(print_content);
		
		return mkPrintText2(textArr,colNum,colWidthPercent);
	}
	/**
	 * Always uses 48 characters per line, whatever the printer type. Each right column gets
	 * 48*pct/100+1 characters (the +1 leaves a gap between columns), and the first column gets the
	 * rest. A row must have at least colNum fields, because fields 1 to colNum-1 are read by
	 * index.
	 */
	private String mkPrintText2(ArrayList<String> textArr,int colNum,int colWidthPercent) {
		Log.i(TAG,"mkPrintText2:");
	
		String printText = "";
		int colRightNum = (colNum - 1);//右侧的列数
		
		int lineFontLen = 48;//默认的一行的字符个数
		int colLen = (lineFontLen * colWidthPercent / 100) + 1;//每一列的长度；+1，是预留一个位置。防止出现列重叠。
		Log.i(TAG, "lineFontLen:"+lineFontLen+";rightPercent:"+colWidthPercent+";rightLen:"+colLen);
		
		int leftLen = lineFontLen;
		// Example with 3 columns at 20%: colLen 10, so leftLen is 48-20 = 28.
		if(colLen>0)leftLen = lineFontLen - (colLen * colRightNum);
		Log.i(TAG, "leftLen:"+leftLen+";colLen:"+colLen+";colRightNum:"+colRightNum);
		
		for(String text:textArr) {
			String[] text2Arr = text.split(",,,");
			if(text2Arr.length>1) {
				text = text2Arr[0];
			}
			Log.i(TAG, "text:"+text+";text2 size:"+text2Arr.length);
			
			String lineText = "";
			if(text2Arr.length>1) {//多于一列才拼接
				ArrayList<String> textArrLeft = new ArrayList<String>();
				
				//检测每一行的文字长度，确定需要截取字符串的长度
				Log.i(TAG, "text length:" + text.length() + "=>" + leftLen);
				
				if(text.length()>leftLen) {
					int leftLineCount = (text.length() / leftLen) + 1;
					Log.i(TAG, "计算出要拆多少行:"+text.length()+"/"+leftLen+" = leftLineCount:"+leftLineCount);
					
					String tmpText = text;
					for(int j=0;j<leftLineCount;j++) {
						int textEnd = leftLen;
						
						//当截取的字符出剩余的字符小时，取实际剩余字符的长度
						if(tmpText.length()<leftLen)textEnd = tmpText.length();
						String tmpTextSub = tmpText.substring(0,textEnd);
						tmpText = tmpText.substring(textEnd);
						Log.i(TAG, "tmpTextSub:"+tmpTextSub+";textEnd:"+textEnd+";tmpText:"+tmpText);
						textArrLeft.add(tmpTextSub);
					}
				}else {
					textArrLeft.add(text);
				}
	
				int index2 = 0;
				for(String text3:textArrLeft) {
					Log.i(TAG, "colNum:"+colNum);
					if(index2==0) {
						String lineText2 = text3;
						
						for(int i=1;i<colNum;i++) {//从第二列起，开始增加空格
							int spaceLen = 0;
							//计算补充空格的数量
							if(i==1) {
								// The first pad fills the rest of the left column and the front of
								// the first right column, so each value ends at its column's right
								// edge.
								spaceLen = leftLen - text3.length() + (colLen - text2Arr[i].length());
							}else {
								spaceLen = colLen - text2Arr[i].length();
							}
							Log.i(TAG, "spaceLen:"+spaceLen);
							
							if(spaceLen>0) {
								for(int len=0;len<spaceLen;len++) {
									lineText2 += " ";//填充空格
								}
							}
							lineText2 += text2Arr[i];
						}

						lineText = lineText2+"\n";
					}else {
						//由于此处截取的字符串最大限度利用完毕，所以不可能有多余的空格需要填充
						lineText += text3+"\n";
					}
					index2++;
				}
			}else {
				// A row without the ",,," marker is returned unchanged, with no newline added.
				lineText = text;
			}
			Log.i(TAG, "lineText:"+lineText);
			if(!lineText.isEmpty()) {
				printText += lineText;
			}
		}
		return printText;
	}

	/**
	 * Called by the ePOS2 library with the job result after sendData. Code 0 clears the busy flag,
	 * clears the command buffer and caches printer1 under curPrinterIp for reuse; any other code
	 * clears the buffer and calls printFailed with the "-10" suffix, which may hand the duties to
	 * the backup or mark them status 5.
	 */
	@Override
	public void onPtrReceive(final com.epson.epos2.printer.Printer printer1, final int code, final PrinterStatusInfo printerStatusInfo, final String s) {
		Log.i(TAG, "printer1:"+printer1);
	    // The runnable runs at once on the callback's thread, and the real work then moves to a
	    // new background thread.
	    runOnUiThread(new java.lang.Runnable() {
	        @Override
	        public synchronized void run() {
	        	Log.i(TAG, "onPtrReceive:" + code + "=>0;printerStatusInfo:" + printerStatusInfo.getErrorStatus() + ";s:" + s);
	        	Log.i(TAG, "isUsbConnector:"+isUsbConnector+";isRaste:" + isRaste);
	        	new Thread(new Runnable() {
	                @Override
	                public void run() {	
	        	        if (code == 0) {
	        	        	//更改本打印机的防止同时进行的变量
	        				theGlobalParam.setLsPrintStatusByIP(curPrinterIp, false);
	        				
	        	            // Only the queued commands are dropped, so the connection stays open
	        	            // and can be reused from the cache.
	        	            printer.clearCommandBuffer();//只清除缓存命令，不关闭打印机。
	        	            
	        	            //存储打印机对象
	        	            if(printer1!=null) {
	        	            	Log.i(TAG, "储存打印机对象");
	        	            	theGlobalParam.setEpsonPrinterByIP(curPrinterIp, printer1);
	        	            }
	        	        } else {//打印失败，弹出消息提示
	        	        	printer.clearCommandBuffer();//只清除缓存命令，不关闭打印机。
	        	        	// The buffer is cleared before the failure is handled so that stale
	        	        	// commands are not sent with the next job.
	        	        	Log.i(TAG, "printer Failed.");	        	            printFailed(context.getResources().getString(R.string.print_failed_message)+"-10");
	        	        }
	                }
	            }).start();
	        }
	    });
	}

	/**
	 * Runs the runnable directly on the calling thread; it does not switch to Android's main
	 * thread.
	 */
	private void runOnUiThread(java.lang.Runnable runnable) {
		Log.i(TAG, "runOnUiThread");
		runnable.run();
	}
}
