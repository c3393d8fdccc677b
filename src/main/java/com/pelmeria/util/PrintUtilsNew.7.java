package com.pelmeria.util;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.Table;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Prints kitchen tickets to a printer port. Each element of the kitchen array becomes its own
 * ticket, and every ticket ends with a paper cut.
 */
public class PrintUtilsNew {
    private GlobalParam theGlobalParam;
    private Printer curPrinter;

    /**
     * A printtype of 0 selects the image-based split tickets, and any other value selects the
     * continuous routine. Both calls pass 0 for isTakeway, so tickets started here never take the
     * takeaway form.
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
     * Text-mode variant that uses the printer's own fonts and two-column tables. It also prints a
     * takeaway phone line when one is given.
     */
    private void printSplitKitchenMessage1(Resources mresources, String orderid, boolean isquick, String table_name, String staffname, int person_number, JsonArray kitchenArr, BasePrinterPort kitchenPort, boolean iscut, int printbackup, int totalfont, int printfontsize, int isTakeway, String print_bottom_text, String ordercode, boolean isretry, String takeaway_tel, Uiset theUiset) {

        Log.i("PrintUtilsNew", "printSplitKitchenMessage1");
        PrinterSDK printer = new PrinterSDK(kitchenPort);
        int print_n_time = 1;
        // With printbackup 1 every ticket prints twice, and the second pass is marked with the
        // backup note. Any other value gives one pass.
        if (printbackup == 1) print_n_time = 2;
        Calendar mCal = Calendar.getInstance();
        int oYear = mCal.get(Calendar.YEAR);
        int oMonth = mCal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so this makes it 1 to 12.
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


        // The array holds a single size, so the loop body runs once. A size other than 13, 18, 23,
        // 28, 33 or 38 keeps font 0x0 and column widths 13 and 3.
        int print_font_size_array[] = new int[]{printfontsize};
        for (int fontsize : print_font_size_array) {

            int printfontsize_this = fontsize;
            Log.i("PrintUtilsNew", "printfontsize:" + printfontsize_this);
            int font_width = 0;
            int font_height = 0;
            int table_td_left_width = 13;
            int table_td_right_width = 3;

            String printtimetips = mresources.getString(R.string.print_backup);
            // font_width and font_height are the magnification steps passed to setFont. The column
            // widths shrink as the font grows so that both columns fit on a line. For example,
            // size 13 with iscut uses 43 + 3 columns.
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

            // The rule is always printed after a reset to font 0x0, so its length does not scale
            // with the chosen size. iscut selects the longer rule.
            String text_line = "--------------------------------" + "\n";
            if (iscut) text_line = "-----------------------------------------------" + "\n";
            for (int i = 0; i < print_n_time; i++) {

                Iterator<JsonElement> print_iter = kitchenArr.iterator();

                while (print_iter.hasNext()) {

                    // Every element must be a JSON object. Any other element type fails this cast.
                    JsonObject t = (JsonObject) print_iter.next();

                    if (t == null) continue;
                    boolean printerName = false;
                    Table table;
                    printer.setPrinter(13, 0);
                    printer.setFont(0, font_width, font_height, 0, 0);
                    // The time fields are not zero-padded, so 09:05:03 prints as 9:5:3.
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
                    // Each row must carry "addtions", "number" and "chase" as strings. "title" is
                    // optional and is filled with "" when absent.
                    String addtions = t.get("addtions").getAsString();

                    if (!t.has("title")) t.addProperty("title", "");
                    // A row with no title but with additions shows the additions in the name
                    // column. With print_quantily 1 the "X<number>" column moves to the left and
                    // the two widths swap.
                    if (t.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {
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
                        // Empty parentheses are removed so they do not print as a stray line.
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
                            // A dish whose multi-print value parses to a non-empty JSON array
                            // makes the ticket carry the printer's name. The text "null", in any
                            // letter case, counts as unset.
                            if (multiprint != null && !multiprint.toLowerCase().trim().equals("null") && !multiprint.trim().isEmpty() && !printerName) {
                                Log.i("PrintUtilsNew", "multiPrint size:" + theGlobalParam.parseJsonArray(multiprint).size());
                                if (theGlobalParam.parseJsonArray(multiprint).size() > 0) {
                                    printerName = true;
                                }
                            }
                        }
                    }
                    String memo = "";
                    // memo may be JSON null, but chase is read without that check.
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
                    // ordercode must be non-null here. Its "<ordercode>-" prefix is removed from
                    // the table name, so ordercode "A12" with table "A12-5" prints "5". On later
                    // passes the prefix is already gone, so reassigning table_name changes nothing
                    // more.
                    if(!ordercode.isEmpty()) table_name = table_name.replace(ordercode+"-","");

                    printer.printText(mresources.getString(table_txt_res_id) + table_name);

                    if (ordercode != null && !ordercode.isEmpty()) {
                        printer.printText("\n" + mresources.getString(R.string.print_ordermessage_ordercode_title) + ordercode);
                    }

                    // i is 1 only on the second pass, which happens only when printbackup is 1.
                    if (i == 1) {
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText("\n" + printtimetips);
                    }
                    if (takeaway_tel != null && !takeaway_tel.isEmpty()) {
                        printer.setFont(0, font_width, font_height, 0, 0);
                        printer.printText("\n" + mresources.getString(R.string.bill_phone) + takeaway_tel);
                    }
                    Log.i("PrintUtilsNew", "isPrinterName:" + printerName);
                    // curPrinter must be set before any dish with a multi-print value is printed.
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
                    // Cutting after every dish makes each dish a separate slip.
                    printer.cutPaper(0x42, 0x05);
                }

            }
        }
    }


    /**
     * Image variant that collects the ticket lines into a list, renders them as one bitmap at
     * font_size, and cuts after each dish. A takeaway ticket replaces the table line with the
     * takeaway label.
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
        // Not zero-padded, so 9:05:03 becomes "9:5:3".
        String order_time = hour + ":" + min + ":" + second;
        int font_size = 30;
        String text_line = "";

        // The rule gets shorter as font_size grows so that it stays within the line. An unlisted
        // size keeps font_size 30 and leaves text_line empty, so the rule rows are blank.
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
                boolean printerName = false;

                ArrayList<String> s = new ArrayList<>();
                String text = mresources.getString(R.string.order_time) + order_time;
                Log.i("PrintUtilsNew", "text:" + text);
                s.add(text);

                // Unlike the quick-mode check below, this one tolerates a null staffname.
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
                // A row with no title but with additions shows the additions, with newlines
                // removed, as the main text.
                if (t.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {

                    text1 = addtions.replace("\n", "");
                    text2 = "X" + t.get("number").getAsString();
                    if (theUiset.getPrint_quantily() == 1) {
                        text1 = "X" + t.get("number").getAsString() + " " + addtions.replace("\n", "");
                        text2="";
                    }
                } else {

                    // A non-empty dish_name gets its own row above the title.
                    if (t.has("dish_name")){
                        String dish_name=t.get("dish_name").getAsString();
                        if(dish_name!=null&&!dish_name.isEmpty()) s.add(dish_name);
                    }

                    text1 = t.get("title").getAsString();
                    if(addtions!=null&&!addtions.isEmpty()) text3 = addtions;

                    // The leading spaces separate the quantity from the title. With print_quantily
                    // 1 the quantity moves into text1 and text2 is cleared, so only one part is
                    // added below.
                    text2 = "   X"+ t.get("number").getAsString();
                    if (theUiset.getPrint_quantily() == 1) {
                        text1 = "X" + t.get("number").getAsString() + " " + text1;
                        text2="";
                    }
                }
                Log.i("PrintUtilsNew", "text:" + text1);
                if(text2.isEmpty()) s.add(text1);
                else s.add(text1+",,,"+text2);

                if(!text3.isEmpty()) {
                    // Additions that start with "\n(" are treated as one parenthesised block and
                    // printed on a single row with newlines removed. Otherwise each non-empty line
                    // becomes its own row. Non-empty additions need at least two characters for
                    // this check.
                    Log.i("PrintUtilsNew", "text3 substring:" + text3.substring(0, 2));
                    if (text3.substring(0, 2).equals("\n(")) {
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
                // memo is optional and may be JSON null. chase is required and must be a string.
                if (t.has("memo")) if (!t.get("memo").isJsonNull()) memo = t.get("memo").getAsString();


                if (memo != null && !memo.equals("")) {
                    memo=memo.replace("\n", "");
                    // memo and chase share one row with their newlines removed and nothing between
                    // them. For example, memo "less salt" and chase "rush" give "less saltrush".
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
                // A takeaway ticket shows the takeaway label in place of the table or pickup-code
                // line, so table_name is not printed.
                if (isTakeway == 1) {
                    s.add(mresources.getString(R.string.print_bottom_takeaway));
                } else {
                    int table_txt_res_id = R.string.bill_table;
                    if (isquick) table_txt_res_id = R.string.getfood_code;
                    // ordercode must be non-null here, for the same prefix removal as in the text
                    // variant.
                    if(!ordercode.isEmpty()) table_name = table_name.replace(ordercode+"-","");
                    s.add(mresources.getString(table_txt_res_id) + table_name);
                }

                if (ordercode != null && !ordercode.isEmpty()) {
                    s.add(mresources.getString(R.string.print_ordermessage_ordercode_title) + ordercode);
                }

                // All collected rows go into one bitmap. The staff, retry and printer-name notes
                // follow as separate images.
                Bitmap textimg_bitmap = printImage(s, font_size);

                printer.printImage(textimg_bitmap, PrinterConstants.PAlign.START, 0);

                // This check needs a non-null staffname whenever isquick is true.
                if (isquick&&!staffname.isEmpty()) {
                    // The quick-mode staff name is always drawn at size 100, whatever font size
                    // was chosen.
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
                // One cut per dish, so each dish leaves the printer as its own slip.
                printer.cutPaper(0x42, 0x05);

            }

        }
    }

}
