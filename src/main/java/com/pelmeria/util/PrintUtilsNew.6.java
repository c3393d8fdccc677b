package com.pelmeria.util;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.Table;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.util.Calendar;

public class PrintUtilsNew {
    private GlobalParam theGlobalParam;
    private Printer curPrinter;
    /**
     * Prints the kitchen ticket for the items in ja, once per copy. Each copy ends with its own
     * cut, so copies come out as separate slips. Every item must carry "addtions", "number",
     * "memo" and "chase"; clerkName and getFoodCode must be non-null.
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
            // With two copies, the second one (i == 1) carries the backup label.
            printfront = 2;
        }
        // 初始化打印机
        PrinterSDK mySdk = new PrinterSDK(myPrinterPort);
        // 当前系统时间
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, hence the +1.
        String strMonth = (month + 1 >= 9) ? ((month + 1) + "")
                : ("0" + (month + 1));
        int day = ca.get(Calendar.DAY_OF_MONTH);
        String strDay = day >= 10 ? (day + "") : ("0" + day);
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int min = ca.get(Calendar.MINUTE);
        int sec = ca.get(Calendar.SECOND);

        String splitLine;

        // Cut-paper printing uses the longer separator to fill the wider line.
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

        // Declared outside the copy loop and never reset. Once any dish has a non-empty multiPrint
        // array, the printer name is printed on this copy and on every later one.
        boolean printMulti = false;
        for (int font_size : fonsizearr) {
            Log.i("PrintUtilsNew", "printfontsize:" + printfontsize);
            font_width = 0;
            font_height = 0;
            left_width = 13;
            right_width = 3;
            // Maps the font size to a magnification and to the name/quantity column widths. A
            // wider font leaves fewer columns per line. Sizes not listed keep normal font with
            // widths 13/3.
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

                // The extra leading line is only fed on cut-paper printing.
                if (isCutPaper) {
                    mySdk.printText("\n");
                }

                // 打印当前时间
                String tinmestr = res.getString(R.string.order_time);
                // Only the time of day is printed, not the date.
                tinmestr += hour + ":" + min + ":" + sec + "\n";

                mySdk.printText(tinmestr);

                Log.i("PrintUtilsNew", "打印客服的名字2：" + clerkName);

                //外帶不用列印客服姓名
                if (!clerkName.isEmpty() && isQuickSale == false) {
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
                // Separators are always printed at normal size so they fit the line width.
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
                    // Adds an empty title to the caller's object so the following getAsString does
                    // not hit a missing member.
                    if (!jo.has("title")) {
                        jo.addProperty("title", "");
                    }
                    // An item with no title but with additions prints the additions as its name.
                    if (jo.get("title").getAsString().isEmpty() && !group_set.isEmpty()) {
                        mySdk.setFont(0, font_width, font_height,
                                0, 0);
                        // The ';' splits the text into table cells. For example, additions "A" and
                        // number "2" give "A;X2": "A" in the left column and "X2" in the right.
                        String goods_name = group_set + ";" + "X" + jo.get("number").getAsString();
                        Table myTable = new Table(goods_name, ";", table_width);
                        // When print_quantily is 1, the quantity goes first and the two column
                        // widths swap to match.
                        if (uiset.getPrint_quantily() == 1) {
                            goods_name = "X" + jo.get("number").getAsString() + " " + group_set
                                    + ";";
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
                            goods_name = "X" + jo.get("number").getAsString() + " " + jo.get("title")
                                    .getAsString() + ";";
                            myTable = new Table(goods_name, ";",
                                    new int[]{right_width, left_width});
                        }
                        if (group_set != null) {
                            // Empty "()" pairs are removed, and a row is added only if text
                            // remains.
                            String str = group_set.replace("()", "");
                            if (str != null && !str.equals("")) {
                                myTable.addRow(str);
                            }
                        }
                        mySdk.printTable(myTable);
                    }

                    // 打印每个菜的备注
                    String memo = "";
                    // memo may be JSON null, which getAsString cannot read, so it is checked
                    // first.
                    if (!jo.get("memo").isJsonNull()) {
                        memo = jo.get("memo").getAsString();
                    }
                    if (memo != null && !memo.equals("")) {
                        Log.i("PrintUtilsNew", "memo:" + memo);
                        memo = memo + ";";
                        // The trailing ';' makes the memo a single cell in a 16-wide column.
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

                            // A multiPrint that is null, blank or the text "null" counts as not
                            // set.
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
                    String back_up = res.getString(R.string.print_backup);
                    mySdk.printText("\n" + back_up);
                }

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

                    // The takeaway label is printed in large bold type. The per-item font is
                    // restored before the seat line.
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
                // Quick sales label the seat with the pickup-code title instead of the table
                // title.
                String seat = isQuickSale ? res.getString(R.string.getfood_code)
                        : res.getString(R.string.bill_table);
                // 桌号，去掉单号前缀
                if (!getFoodCode.isEmpty()) {
                    seatName = seatName.replace(getFoodCode + "-", "");
                }
                mySdk.printText("\n" + seat + seatName);

                // 打印单号
                if (getFoodCode != null && !getFoodCode.isEmpty()) {
                    mySdk.printText(
                            "\n" + res.getString(R.string.print_ordermessage_ordercode_title)
                                    + getFoodCode);
                }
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
}
