/*
 * Prints queued jobs to a Wi-Fi printer, one job at a time. printMessage reads the next job from
 * DBView, parses its JSON into a PrinterDuty and picks the printer's main or backup address.
 * doPrint then opens a WifiOperation on a background thread. The outcome arrives on mHandler as
 * 101 (connected), 102 (connect failed) or 103 (closed). On 101 the handler prints an order or a
 * bill, records the job through DBManager, checks for paper and closes the connection. On 102 it
 * counts a failure. The job id, failure count, duty and printer live in fields shared between
 * printMessage and the handler.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmeria.printsample.PrintUtils;
import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sprt.WifiOperation;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.reflect.TypeToken;
import com.printer.sdk.PrinterInstance;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

public class PrintUtil2 {
	private String TAG="PrintUtil2";
	private Context context;
	private int printtype = 0;
	private int printtax = 0;
	private int printbackup = 0;
	private String failip = "";
	DBView dbview;
	private String print_type = "";
	Resources tmpresource;
	GlobalParam theGlobalParam;
	private int waitTime;
	private int printNumber = 0;
	private PrinterInstance mPrinter;
	private String powerby_text = "";
	private Printer curPrinter;
	private boolean isRaste;
	private int servicecharge;
	private int printTaskId;
	private int totalfont;
	private int printfontsize;
	private WifiOperation myOpertion;
	private DBManager dbManager;
	private PrinterDuty printerDuty;
	private int printFailedTime = 0;
	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs PrintUtil2,
	 * which must have a Looper; handleMessage runs on that thread.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			Log.i(TAG,"printer report:"+msg.what);
			switch(msg.what){
				case 101:
					Log.i(TAG,"Printer connect success");
					// Guards against a connection that closeWifiPrinter has already released.
					if(myOpertion==null){
						Log.i(TAG,"myOpertion is null.");
						theGlobalParam.setIsDeviceOrderPrint(false);					
						return;
					}	
					if(printerDuty==null){
						Log.i(TAG,"error:printerDuty is null");
						theGlobalParam.setIsDeviceOrderPrint(false);	
						return;
					}
			        mPrinter = myOpertion.getPrinter();
			        if(mPrinter==null){
			        	Log.i(TAG,"error:mPrinter is null");
			        	theGlobalParam.setIsDeviceOrderPrint(false);	
						return;
			        }
					if(printerDuty.getPrint_type().equals("order")){
						if (mPrinter != null) {
							/*线下打印凭单*/
							Log.i(TAG,"print kitchenMessage.table_name:"+printerDuty.getTable());
								PrintUtils.printKitchenMessage(tmpresource, printerDuty.getCompany(),printerDuty.isIsquick(),  
								printerDuty.getTable(),printerDuty.getStaff(),printerDuty.getPersonNumber(),printerDuty.getJarr(), mPrinter, 
								isRaste,printtype,printbackup,totalfont,printfontsize,powerby_text,"");
							 // Status 1 is stored once the ticket has been sent; 0 marks a failed
							 // try with its count, and 5 marks a job that has no printer or
							 // address.
							 dbManager.updatePrintStatus(printTaskId, 1,printFailedTime);
						}
						else
							Log.i(TAG,"mPrinter is null@283");
					}
					if(printerDuty.getPrint_type().equals("bill"))
					{
						/*线下打印账单*/
						Log.i(TAG,"send bill to printer");
						int table_print_size = theGlobalParam.getUiSet().getTable_print_size();
						// Clamps the count so that 0 or a negative setting still prints once.
						if(table_print_size<1)
							table_print_size = 1;//最小为1
						Log.i(TAG,"table_print_size:"+table_print_size);
						if (mPrinter != null) {
							PrintUtils.printBillMessage(tmpresource,printerDuty.getJarr(),printerDuty.getJobj(), mPrinter, isRaste,printerDuty.getPrintnumber(),printtax, servicecharge,totalfont,theGlobalParam.getUiSet().getQueue(),powerby_text,table_print_size);
							dbManager.updatePrintStatus(printTaskId, 1,printFailedTime);
						}
						else
							Log.i(TAG,"mPrinter is null@304");
					}

					/* begin to check print status */
					Thread t=new Thread(new Runnable(){
						// Paper is checked off the handler thread. Status -2 stores the job as 0
						// with a higher failure count, so repeated misses move the job to the
						// backup address. Any other status clears the failed flag so the next job
						// waits less.
						public void run(){
							if (mPrinter != null) {
								int print_status = mPrinter.getCurrentStatus();											
								Log.i(TAG, "check print_status:"+print_status);
								if(print_status == -2){//缺纸
									Log.i(TAG,"缺纸，直接切换到备用打印机");
									printFailedTime++;
									dbManager.updatePrintStatus(printTaskId, 0,printFailedTime);
									// closeWifiPrinter runs again after the join; the null check
									// in it makes that second call do nothing.
									closeWifiPrinter();									
									theGlobalParam.setIsDeviceOrderPrint(false);
								}else{
									theGlobalParam.setIsPrintFailed(false);
								}
							}
						}
					});
					t.start();
					
					try {
						// Waiting for the status check to finish keeps the connection open until
						// it has queried the printer.
						t.join();
						closeWifiPrinter();					
						theGlobalParam.setIsDeviceOrderPrint(false);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
			/*	 close print*/
					break;
				case 102:  
					Log.i(TAG,"printer connect failed:102");					
					// The count is stored so printMessage can read it back. For example, 3 becomes
					// 4 here, and at 4 (above 3) the next try uses the backup address.
					printFailedTime++;
					// Makes the next printMessage wait 3500 ms instead of the shorter delay.
					theGlobalParam.setIsPrintFailed(true);
					dbManager.updatePrintStatus(printTaskId, 0,printFailedTime);
					theGlobalParam.setIsDeviceOrderPrint(false);
					
					
					break;
				case 103:
					Log.i(TAG,"printer closed:103,printFailedTime:"+printFailedTime);
					break;
			}
		}
	};
	public PrintUtil2(Context context){
		Log.i(TAG,"Init PrintUtil2");
		this.context=context;
		dbview = DBView.getInstance(context);
		dbManager=DBManager.getInstance(context);
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		tmpresource = context.getResources();
		printFailedTime = 0;
		printNumber=0;
		printerDuty=new PrinterDuty();
		waitTime=500;
	}
	 /**
	  * Blocks the calling thread for the wait, so call it off the UI thread. It returns once the
	  * connection is started; printing finishes later in mHandler.
	  */
	 public void printMessage(){			
		theGlobalParam.setIsDeviceOrderPrint(true);
		printerDuty=new PrinterDuty();
		PrintDutyData printDutyData = dbview.getPrintDutyData();//查询打印任务
		if(theGlobalParam.getIsPrintFailed())//假如前一个任务打印失败，延迟3500ms
			waitTime=3500;
		else
			waitTime=theGlobalParam.getRandNumber2(500, 1000);	
		
		Log.i(TAG,"waitTime:"+waitTime); 
		//线程sleep,等待一段时长 		
		try {
			Thread.sleep(waitTime);
			// The busy flag is cleared after the wait, before the job itself is handled.
			theGlobalParam.setIsDeviceOrderPrint(false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}//线程sleep end
		Log.i(TAG,"开始处理打印队列");
		if(printDutyData!=null){
			String printDuty=printDutyData.getPrint_duty();
			printDutyData.getPrinter();	
			// Loaded into fields, because mHandler later reports status for this task using them.
			printFailedTime = printDutyData.getFailed_time();
			printTaskId=printDutyData.getId();
			printerDuty= (PrinterDuty) JsonUtils.fromJson(printDuty, new TypeToken<PrinterDuty>() {}.getType());
			
			// A null parse skips printing at the later null check, and no status is written for
			// the row.
			if(printerDuty==null){
				Log.i(TAG,"所有打印任务已经完成，解除阻塞队列，继续接收新任务");					
				theGlobalParam.setIsDeviceOrderPrint(false);				
			}
			
			// If no Uiset row exists, the font, tax and charge values from the previous job stay
			// in place.
			Uiset us = dbview.queryUiset();
			if(us!=null)
			{
				totalfont = us.getTotalFont();
				printfontsize = us.getPrintfontsize();
				servicecharge = us.getServicecharge();
				printtax = us.getPrinttax();
				powerby_text = us.getPowerby_text();
			}
			Log.i(TAG,"totalfont:"+totalfont+";printfontsize:"+printfontsize+";servicecharge:"+servicecharge+";printtax:"+printtax+";powerby_text:"+powerby_text);			
			if(printerDuty!=null){
				Log.i(TAG,"curDuty PrinterId:"+printerDuty.getM_printerid()
						+";type:"+printerDuty.getPrint_type()+";print data:"+printerDuty.getJarr().toString());
				curPrinter=theGlobalParam.GetPirnterById(printerDuty.getM_printerid());

				if(curPrinter!=null ){
					Log.i(TAG,"start to print,printFailedTime:"+printFailedTime);
					// "Raster" in any letter case selects raster output in the print routines.
					isRaste=curPrinter.getPrinter_type().equalsIgnoreCase("Raster");
					String printerIp=curPrinter.getPrinter_ip();
					if(printFailedTime>3)
						printerIp=curPrinter.getBackup_ip();
							
					Log.i(TAG,"printerIp:"+printerIp);
					if(printerIp!=null && !printerIp.isEmpty()){
						// Strips the "TCP:" prefix, e.g. "TCP:host" becomes "host".
						printerIp=printerIp.replace("TCP:", "");
						
						doPrint(printerIp);
					}
					else{
						Log.i(TAG,"error:printerIp is null");
						dbManager.updatePrintStatus(printTaskId, 5,printFailedTime);//no address to print on: failed, so later tasks print
					}
				}
				else{
					Log.i(TAG,"error:curPrinter is null");
					dbManager.updatePrintStatus(printTaskId, 5,printFailedTime);
				}
			}
		}
		else
			theGlobalParam.setIsDeviceOrderPrint(false);
	    
	    return;
	}
	/**
	 * Each call replaces myOpertion with a new connection tied to mHandler. Opening happens on a
	 * new thread, so this returns before the printer answers; a null ip returns without
	 * connecting.
	 */
	public void doPrint(final String ip){
		Log.i(TAG,"doPrint,init printer ip:"+ip);
		if(ip==null)
			return;
		myOpertion = new WifiOperation(context, mHandler);
    	
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (myOpertion != null)
                    myOpertion.open(ip);
                else {
                    Log.i("PHPDB","myOpertion ip is null");
                }
            }
        });
        t.start();		
		Log.i(TAG,"myOpertion::"+ip);
	}	
	/**
	 * Synchronized because both the status thread and the handler thread call it. Nulling the
	 * fields makes the handler's guards see no open printer.
	 */
	public synchronized void closeWifiPrinter(){
		Log.i(TAG,"ready to close wifi printer");
		if (myOpertion != null) {
			myOpertion.close();
			myOpertion=null;
			mPrinter=null;
			Log.i(TAG,"done to close wifi printer");
		}
	}


}
