package com.pelmeria.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.printer.sdk.Barcode;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.Table;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class PrintUtilsNew {
    private Printer curPrinter;
    private GlobalParam theGlobalParam;

    // 打印取餐码和条码
    public static void printOrderCode(Resources res, String table_name, String order_code,
                                      BasePrinterPort myPrinterPort) {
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

    public static void openCashBox(BasePrinterPort myPrinterPort, int foot) {
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        printerSDK.sendBytesData(new byte[]{});
    }

    // 第一项为表头，其余各项按 "标题;值" 两列打印
    public static void printTable(List<String> titlels, List<String> valuels, BasePrinterPort myPrinterPort,
                                  String companyname, boolean is58mm) {
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
        printerSDK.sendBytesData(new byte[]{});
        printerSDK.setPrinter(13, 1);
        printerSDK.setFont(0, 0, 0, 0, 0);
        printerSDK.printText("\n" + companyname + "\n" + valuels.get(0).replace("%", " "));
        printerSDK.setFont(0, 0, 0, 0, 0);
        String column = ";";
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
        Log.i("PrintUtilsNew", "printNoCutKitchenMessage");
        Log.i("PrintUtilsNew", "" + arr.toString());
        PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);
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
                        content = iterObj.get("title").getAsString();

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
                    if (i == 1) {
                        String tmplabel = res.getString(R.string.print_backup);
                        Bitmap bitmapRemark2 = printImage(tmplabel + ";" + appendstr, font_size, "");
                        printerSDK.printImage(bitmapRemark2, PrinterConstants.PAlign.START, 0);
                    }
                }
                //判断菜品打印机信息
                int dish_id = theGlobalParam.getJsonInt(iterObj, "dish_id");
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

                bitmap = printImage(text_line, font_size, "");
                printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                if (isTakeway == 1) {
                    String takewayString = res.getString(R.string.print_bottom_takeaway);
                    if (takeorder == 1) {
                        Log.i("", "takeorder:" + takeorder + ";有送貨的外賣，增加送貨的文字。");
                        String takeorder_tmpstr = res.getString(R.string.delivery_type2);
                        takewayString = takewayString + "-" + takeorder_tmpstr;
                    }
                    Bitmap tmpbitmap = printImage("(" + takewayString + ")", 100, "");
                    printerSDK.printImage(tmpbitmap, PrinterConstants.PAlign.START, 0);

                }

                int string_id = ((isquick) ? R.string.getfood_code : R.string.bill_table);

                if (!order_code.isEmpty()) {
                    tablename = tablename.replace(order_code + "-", "");
                }
                bitmap = printImage(res.getString(string_id) + tablename, font_size, "");
                printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);


                if (order_code != null && !order_code.isEmpty()) {
                    bitmap = printImage(res.getString(R.string.print_ordermessage_ordercode_title) + order_code, font_size, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }

                if (isquick) {
                    bitmap = printImage("(" + (staffname) + ")", 100, "");
                    printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
                }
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
                printerSDK.cutPaper(66, 2 + 3);

            }
        }
    }


}
