package com.pelmeria.util;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.printer.sdk.Barcode;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.Table;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Formats order slips for receipt printers through PrinterSDK. The group slip is static and uses
 * only its arguments, while kitchen slips also read theGlobalParam and curPrinter.
 */
public class PrintUtilsNew {
	private GlobalParam theGlobalParam;
	private Printer curPrinter;
	
	/**
	 * Prints every item of a group on one slip, followed by the group index, an optional barcode
	 * of the order id and a single cut. obj_first must carry orderid, printway and print_barcode,
	 * and each item must carry addtions, number, memo and chase.
	 */
	public static void printOrderGroupMessage(Resources res, String tablename, String staff, JsonArray ja_all, 
			BasePrinterPort myPrinterPort, int printfontsize, boolean iscut, String time, int index, JsonObject obj_first, boolean is80mm)
	{
		Log.i("PrintUtilsNew","printOrderGroupMessage");

		Log.i("PrintUtilsNew","ja:"+ja_all.toString());
		
		PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
	 	
		int font_width = 0;
		int font_height = 0;
		 
		// Uses 32 dashes, or 47 when iscut.
		String  dottedline = "--------------------------------\n";
	 	if(iscut)
			dottedline = "-----------------------------------------------\n";
    	
    	String orderid = obj_first.get("orderid").getAsString();
    	 	
    	printerSDK.setPrinter(13, 0);
    	printerSDK.setFont(0, font_width, font_height, 0, 0);
    	//时间
    	printerSDK.printText("\n"+res.getString(R.string.ordergroup_time)+time+ "\n");
    	
    	// Name and quantity cells. The quantity prints bare here, without the X used on kitchen
    	// slips.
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
     			printerSDK.setFont(0, font_width, font_height, 0, 0);
     			// With an empty title, the additions take the name cell. Otherwise they go on a
     			// second table row.
     			String str = addtions+";"+obj.get("number").getAsString();
            	Table categories = new Table(str, ";", td_width); 
            	printerSDK.printTable(categories);	
     		}
     		else{
     			printerSDK.setFont(0, font_width, font_height, 0, 0);
         		String str = obj.get("title").getAsString()+";"+obj.get("number").getAsString();
            	Table categories = new Table(str, ";", td_width);
            	// An addition of only "()" is removed, so no empty row is added.
            	addtions = addtions.replace("()", "");
            	if(addtions!=null && !addtions.equals(""))
            		categories.addRow(addtions);
            	
            	printerSDK.printTable(categories);	
     		}
                
        	String memo = ""	;
        	// A JSON null memo counts as empty.
        	if(!obj.get("memo").isJsonNull())
        		memo =  obj.get("memo").getAsString();
        	if(memo!=null && !memo.equals(""))
        	{			
        		printerSDK.setFont(0, font_width, font_height, 0, 0);
        		Log.i("PrintUtilsNew","memo:"+memo);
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
    	// Index 0 labels the slip as the whole group; any other value prints the number.
    	if(index==0)
    		printerSDK.printText(res.getString(R.string.order_record_sort)+res.getString(R.string.print_ordergroup_all)+"\n");
		else
			printerSDK.printText(res.getString(R.string.order_record_sort)+index+"\n");
    	
    	int print_barcode = 0;
    	// A JSON null print_barcode counts as 0.
    	if(!obj_first.get("print_barcode").isJsonNull())
    		print_barcode = obj_first.get("print_barcode").getAsInt();
    	Log.i("PrintUtilsNew","print_barcode:"+print_barcode);
    	
		int printway = obj_first.get("printway").getAsInt();
		// The barcode prints only when enabled, printway is 0 and the paper is 80mm.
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
	
    /**
     * print_type 0 prints one slip per dish. Any other value uses the continuous layout, and both
     * paths get takeaway flag 0.
     */
    public void printKitchenMessage3(Resources resources, String merchant_title, boolean isquick, String tablename, String staff, 
    		int personnumber, JsonArray ja, BasePrinterPort myPrinterPort, boolean iscut, int print_type, int isprint_backup, int print_totalfont_backup, 
    		int printfontsize, String powerby_text, String order_code, boolean is_retry, Uiset uiset)
    {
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
    	Log.i("PrintUtilsNew", "printSplitKitchenMessage3");
    	PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
    	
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
        
     	// Runs exactly once, with the single font size passed in.
     	for (int printfontsize:new int[] { printfontsize_array }) {  
     		
     		Log.i("PrintUtilsNew","printfontsize:"+printfontsize);
     		
            int Normal_font_width = 1;
            int Normal_font_height = 0;
     		int font_width = 0;
     		int font_height = 0;
     		
     		// Sizes other than 38, 33, 28, 23, 18 and 13 keep font 0 by 0 with cells 13 and 3.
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
	        	// With a backup copy, the whole array is printed twice in sequence rather than
	        	// each dish twice in a row. For example, dishes A and B give slips A, B, A, B, and
	        	// only the second pass carries the backup label.
	        	while(copycount<totalcount)
	        	{      
			        //每个菜品单独打印一联
			        Iterator<JsonElement> iter = ja_all.iterator();  
			        // Each dish gets its own slip ending in its own cut, so three dishes with one
			        // copy cut three slips.
			        while (iter.hasNext()) 
			        {  
			       		JsonObject obj = (JsonObject) iter.next();
	      	    		if(obj==null)
	      	    			continue;
	      	    		
			       	 	// Reset for each dish. It becomes true only when the dish's multiPrint
			       	 	// holds a non-empty array, which appends the current printer's name to
			       	 	// that slip.
			       	 	boolean isPrinterName = false;//是否打印打印机名称
			       	 	
						printerSDK.setFont(0, font_width, font_height, 0, 0);
					    printerSDK.printText("\n");
					    
				    	if(!isquick)
				    	{
				    		printerSDK.setPrinter(13, 0);
				    		printerSDK.setFont(0, font_width, font_height, 0, 0);
				    		String fast_title = isquick ? res.getString(R.string.getfood_code) : res.getString(R.string.bill_table);
				    		
							// Strips the order-code prefix from the table name, so code "A12"
							// turns "A12-5" into "5". tablename stays changed for the later slips
							// of this call.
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
	      	    		
	      	    		// Each element must be a JSON object with addtions, number, memo and
	      	    		// chase. A missing title is written as "" into the caller's array so
	      	    		// getAsString on it works.
	      	    		String addtions = obj.get("addtions").getAsString();
	      	  	 		//检查title值是否存在，否则Table错误
	      	  	 		if(!obj.has("title"))
	      	  	 			obj.addProperty("title", "");
	      	    		
	      	    		//只打印附加选项不为空的情况。
		         		//Table：第一个参数：为展示item和数量的字符串，每项目用“;”分割；第二个参数：分割符,此处为";"。第三个参数：各个分项宽度值
		         		if(obj.get("title").getAsString().isEmpty() && !addtions.isEmpty())
		         		{
		         			String str = addtions+";X"+obj.get("number").getAsString();
		         			Table categories = new Table(str, ";", new int[]{td_width_left,td_width_right});
		         			// With print_quantily 1 the cells swap so the quantity leads:
		         			// "X2;Soup" with widths {3,13} instead of "Soup;X2" with {13,3}.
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
		                	
		                	// An addition of only "()" is dropped, and text that is only
		                	// whitespace prints nothing.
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
	      	    				
		      	    	   		// A multiPrint that is blank or reads "null" in any letter case
		      	    	   		// counts as unset.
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
	      	        	// A JSON null memo counts as empty.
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
	      			    	// Reached only for table orders with a staff name. Quick orders print
	      			    	// the staff in parentheses further down instead.
	      			    	printerSDK.setPrinter(1, 1);
	      			    	printerSDK.setPrinter(13, 0);
	      			    	printerSDK.setFont(0, Normal_font_width, Normal_font_height, 0, 0);
	      			    	printerSDK.printText(res.getString(R.string.bill_staff)+staff);	
	      			    	printerSDK.setPrinter(1, 1);
	      			    }
	      			    
	      			    //外带订单下方"外带"提示
	      			    if(isTakeway == 1) {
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
	      			    
	      			    // The second pass of the copy loop is the backup copy.
	      			    if(copycount==1)
	      			    {
	      			    	printerSDK.setFont(0, font_width, font_height, 0, 0);
	      			    	printerSDK.printText("\n"+res.getString(R.string.print_backup));
	      			    }
	      			    
	      			    Log.i("PrintUtilsNew", "isPrinterName:"+isPrinterName);
	      			    // curPrinter has to be set before this call whenever a dish has a
	      			    // non-empty multiPrint.
	      			    if(isPrinterName && curPrinter.getPrinter_name()!=null && !curPrinter.getPrinter_name().isEmpty()) {
	      			    	printerSDK.setFont(0, font_width, font_height, 0, 0);
	      			    	printerSDK.printText("\n("+curPrinter.getPrinter_name()+")");
	      			    }
	      			    
	      			    if(is_retry){
		      			    printerSDK.setFont(0, font_width, font_height, 0, 0);
		      			    printerSDK.printText("\n\n("+res.getString(R.string.retry_print)+")");  
	      			    }
	      		    	
				        printerSDK.setFont(0, font_width, font_height, 0, 0);
	 	    			printerSDK.printText("\n \n\n");	
	 	    			
	 	    			Log.i("PHPDB", "CUT PAGE 1");
		            	printerSDK.cutPaper(66,86);
			        }            
	            	copycount++;
		          
	        	} 
	        } 
    }

}
