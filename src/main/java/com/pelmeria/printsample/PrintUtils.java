/*
 * Formats restaurant kitchen slips, customer bills, order-code tickets and short notices for a
 * receipt printer. It drives the printer SDK's PrinterInstance, reads dish and order data from
 * Gson JSON objects, and takes labels from Android string resources or, on one bill overload, from
 * a LangBill. The public kitchen entry points choose a private layout by printtype: one slip per
 * dish, or all dishes on one continuous slip. Some layouts send text commands such as setFont,
 * printText and printTable; others draw each line into a 560-pixel-wide bitmap with StaticLayout
 * and send it with printImage. Most routines start with initPrinter and end each slip with
 * cutPaper. The kitchen and group routines write a missing title back into the caller's dish
 * objects as an empty string.
 */
package com.pelmeria.printsample;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.printer.sdk.Barcode;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.Table;
import com.zenneria.model.LangBill;
import com.zenneria.model.Uiset;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static helpers and no state besides the log tag. Every method works on the
 * PrinterInstance passed in, so the caller owns the printer connection and decides when jobs run
 * one after another.
 */
public class PrintUtils {

    private final static String TAG = "PrintUtils";


    /**
     * Prints one text-command kitchen slip per dish. Each entry of ja gets the company heading,
     * the date and time, a column header, its dish row, any memo and chase notes, then either the
     * takeaway mark or the table or pickup-code line, the staff name, the optional power-by text
     * and a cut. With printbackup equal to 1 the whole list runs twice, and the second pass adds
     * the backup label to every slip. A personnumber other than 0 adds a price column.
     */
    private static void printSplitKitchenMessage(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                 int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                 int printbackup,int totalfont, int printfontsize,int isTakeway,String powerby_text){
        Log.i(TAG,"printCutKitchenMessage");

        // The printer is reset once for the whole job. Each slip then sets its own font and
        // printer settings before every piece of text, so slips do not depend on what the previous
        // slip left behind.
        mPrinter.initPrinter();

        // Only printbackup equal to 1 gives two passes over the dish list. Any other value, such
        // as 0 or 2, prints each dish once.
        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        // The clock is read once before any slip is printed, so every slip of the job, backup pass
        // included, shows the same timestamp.
        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        // Calendar.MONTH counts from 0, so one is added before formatting. March comes back as 2,
        // becomes 3, and is padded to "03" below.
        m = m + 1;
        String strm;
        // Month and day are padded to two digits when 9 or less. Hour, minute and second are used
        // as plain ints further down, so they are not padded.
        if (m <=9) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }

        // Map the configured font size to printer scale factors
        int font_width = 0,font_height = 0;
        // Only the sizes 13, 18, 23, 28 and 33 change the scale. Any other value keeps width 0 and
        // height 0, which is the same as 13. For example, 28 gives width scale 2 and height scale
        // 1, and 33 gives 2 and 2.
        switch (printfontsize){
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
        }
        Log.i("","Uiset printfontsize is "+printfontsize+"; Current font size:" + font_width+";" + font_height);
        String line;
        if(iscut){
            line = "";
        }
        else{
            line = "";
        }

        // The outer loop is the copy pass: 0 is the normal pass and 1 is the backup pass. The
        // inner loop walks ja again on each pass and cuts one slip per dish. Three dishes with
        // backup on therefore give six slips, in the order 1, 2, 3, 1, 2, 3.
        for(int i = 0;i < printtime;i++) {
            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {

                // Every element must be a JSON object because it is cast straight to JsonObject.
                // The null check only skips a Java null returned by the iterator.
                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                mPrinter.setPrinter(13, 1);

                // The company name repeats at the top of each dish slip, using the first setFont
                // argument set to 1 together with scale 1 and 1. It appears on every slip because
                // each dish is cut separately.
                mPrinter.setFont(1, 1, 1, 0, 0);
                mPrinter.printText(company + "\n");

                mPrinter.setFont(0, 0, 0, 0, 0);
                // With iscut set, a blank line goes between the company name and the date line.
                // Otherwise the date follows directly.
                if (iscut) mPrinter.printText("\n");
                // The date prints as MM/DD/YYYY, then the time without padding. Nine hours, five
                // minutes and seven seconds print as 9:5:7.
                mPrinter.printText(strm + "/" + strd + "/" + y + " " + h + ":" + minute+":"+s+"\n");

                mPrinter.setPrinter(13, 0);

                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText(line);

                mPrinter.setPrinter(13, 0);

                mPrinter.setFont(0, 0, 0, 0, 0);
                final Table table;
                // A personnumber of 0 selects two columns: count 5 wide and name 35 wide. Any
                // other value, negative included, adds a price column and narrows the name to 30.
                // The dish rows below make the same choice so their cells line up with this
                // header.
                if (personnumber == 0) {
                    table = new Table(resources.getString(R.string.bill_pcs) + ";" + resources.getString(R.string.bill_name),
                            ";", new int[]{5, 35});
                    mPrinter.printTable(table);

                } else {
                    table = new Table(resources.getString(R.string.bill_pcs) + ";" + resources.getString(R.string.bill_name) + "("+ resources.getString(R.string.bill_price) + ");",
                            ";", new int[]{5, 30, 15});
                    mPrinter.printTable(table);

                }

                String dishname = "";

                // Dish rows use the configured scale. The company heading, the date and the column
                // header stay at their own fixed scales set above.
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                // addtions, number, memo and chase are read without a has() check, so every dish
                // object needs those keys. price is also needed when personnumber is not 0. title
                // is the only key filled in when missing.
                String addtions = obj.get("addtions").getAsString();
                // A missing title is added to the caller's JsonObject as an empty string. The
                // change stays in ja after this call, and the backup pass sees it already present.
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }

                // When the title is empty and addtions is not, addtions becomes the dish name and
                // is not printed a second time. Otherwise the title is the name, and a non-empty
                // addtions follows on a new line. For example, title "", addtions "No ice" and
                // number 1 give a row with 1 and No ice.
                if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()){
                    dishname =  addtions;

                    // This branch keeps the same column choice as the header above: two cells
                    // without a price, three with the price from the dish object.
                    if(personnumber == 0) {
                        final Table table2 = new Table(obj.get("number").getAsString() + ";" + dishname, ";", new int[]{5, 35});
                        mPrinter.printTable(table2);
                    }else{
                        final Table table2 = new Table(obj.get("number").getAsString() + ";" + dishname +";"+obj.get("price").getAsString(), ";", new int[]{5, 30, 15});
                        mPrinter.printTable(table2);
                    }
                }else{
                    dishname =  obj.get("title").getAsString();
                    if(personnumber == 0) {
                        final Table table2 = new Table(obj.get("number").getAsString() + ";" + dishname, ";", new int[]{5, 35});
                        mPrinter.printTable(table2);
                    }else{
                        final Table table2 = new Table(obj.get("number").getAsString() + ";" +dishname+";"+obj.get("price").getAsString(), ";", new int[]{5, 30, 15});
                        mPrinter.printTable(table2);
                    }
                    if (addtions != null && !addtions.equals("")){
                        mPrinter.printText("\n"+addtions);
                    }
                }

                // The font goes back to the base scale before the trailing line feed. The notes
                // that follow set the dish scale again only when they have text.
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText("\n" + line);

                String memo = "";
                // A JSON null memo is treated as empty. The key itself must be present, because
                // get() is called before isJsonNull().
                if (!obj.get("memo").isJsonNull()) {
                    memo = obj.get("memo").getAsString();
                }
                // A non-empty memo prints at the dish scale with a line feed before and after it,
                // then the font returns to base.
                if(memo!=null && !memo.equals("")){
                    Log.i("","MEMO :"+memo);
                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    mPrinter.printText("\n" + memo + "\n");
                    mPrinter.setFont(0, 0, 0, 0, 0);
                    mPrinter.printText(line);
                }

                // The chase note follows the memo and is formatted the same way: dish scale,
                // surrounding line feeds, then base font.
                String chase = obj.get("chase").getAsString();
                if (chase != null && !chase.equals("")) {

                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    Log.i("", "chase :" + chase);
                    mPrinter.printText("\n" + chase + "\n");
                    mPrinter.setFont(0, 0, 0, 0, 0);
                    mPrinter.printText(line);

                }

                // Takeaway orders are marked at the bottom of the dish list
                if(isTakeway == 1){
                    // An isTakeway of 1 prints only the takeaway mark at the dish scale. Any other
                    // value prints the table or pickup-code line instead, so the two are never
                    // both on a slip.
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.setPrinter(13, 1);
                    mPrinter.printText(resources.getString(R.string.print_bottom_takeaway)+"\r\n");
                }else{
                    mPrinter.setPrinter(1, 1);
                    mPrinter.setPrinter(13, 1);

                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    // For quick orders the staff value is printed in parentheses just before the
                    // code line. The label switches from bill_table to getfood_code, giving
                    // something like "(Counter)" followed by the pickup label and the code.
                    if(isquick) {

                        Log.i("", "Is quick and staff:" + staff);
                        mPrinter.printText("("+staff+")");
                        mPrinter.setPrinter(1, 1);
                    }
                    int tableid_string = R.string.bill_table;
                    if(isquick){
                        tableid_string = R.string.getfood_code;
                    }
                    // The table or pickup line ends with two line feeds, which leave space before
                    // the staff and backup lines.
                    mPrinter.printText(resources.getString(tableid_string) + tablename + "\n\n");
                }

                // Quick orders already print the staff above; otherwise print the staff name centered here
                Log.i(TAG,"\u6253\u5370\u5ba2\u670d\u7684\u540d\u5b572\uff1a"+staff);
                // staff must not be null, since isEmpty() is called on it directly. An empty staff
                // string skips this block.
                if (!staff.isEmpty()&&!isquick){
                    mPrinter.setPrinter(1, 1);
                    mPrinter.setPrinter(13, 1);

                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    mPrinter.printText("("+staff+")");
                    mPrinter.setPrinter(1, 1);
                }

                // i is 1 only during the second pass, which exists only when printbackup is 1. So
                // this label appears only on the duplicate copies.
                if(i == 1){
                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    mPrinter.printText("\n"+resources.getString(R.string.print_backup));
                }


                // A null or empty powerby_text skips the footer. Otherwise it is printed at base
                // scale under the rest of the slip.
                if(powerby_text != null && !powerby_text.isEmpty()){
                    mPrinter.setPrinter(1, 2);
                    mPrinter.setFont(0, 0, 0, 0, 0);

                    mPrinter.setPrinter(13, 1);
                    mPrinter.printText(powerby_text);
                }

                mPrinter.setPrinter(1, 1);
                Log.i("","");

                // cutpaper
                mPrinter.cutPaper(66, 86);
            }
        }

    }

    /**
     * Prints one text-command slip per dish, with no company heading. Each slip starts with the
     * order time and, for non-quick orders, the staff line. The dish name and its count follow in
     * a two-column table sized by printfontsize, then addtions, memo and chase. The footer holds
     * the takeaway mark or the table or pickup line, the order code, and the backup and retry
     * marks. order_code is removed from the front of tablename before it is printed.
     */
    private static void printSplitKitchenMessage1(Resources resources, String company, boolean isquick, String tablename, String staff,
                                          int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                          int printbackup,int totalfont, int printfontsize,int isTakeway,String powerby_text, String order_code, boolean is_retry){
        Log.i(TAG,"printSplitKitchenMessage1");

        mPrinter.initPrinter();

        // As in the other layouts, only printbackup equal to 1 doubles the slips, and the second
        // pass carries the backup label.
        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }

        // fontarr holds only printfontsize, so the size loop body runs exactly once. All
        // size-dependent settings are computed inside it.
        int[] fontarr = new int[]{printfontsize};
        for(int xi = 0;xi < fontarr.length;xi++) {

            int printfontsize_new = fontarr[xi];
            Log.i("PrintUtils", "printfontsize:" + printfontsize_new);

            int font_width = 0,font_height = 0;
            // These are the widths of the name cell and the count cell. A size outside the switch
            // keeps 13 and 3 with base font scale.
            int td_width_left = 13;
            int td_width_right = 3;

            // The name column narrows as the font scale grows: 13 gives 43, 18 and 23 give 21, 28
            // and 33 give 13. The count column stays 3 for every size.
            switch (printfontsize_new){
                case 13:
                    font_width = 0;
                    font_height = 0;

                    td_width_left = 43;
                    td_width_right = 3;
                    break;
                case 18:
                    font_width = 1;
                    font_height = 0;

                    td_width_left = 21;
                    td_width_right = 3;
                    break;
                case 23:
                    font_width = 1;
                    font_height = 1;

                    td_width_left = 21;
                    td_width_right = 3;
                    break;
                case 28:
                    font_width = 2;
                    font_height = 1;

                    td_width_left = 13;
                    td_width_right = 3;
                    break;
                case 33:
                    font_width = 2;
                    font_height = 2;

                    td_width_left = 13;
                    td_width_right = 3;
                    break;
            }
            Log.i("","Uiset printfontsize is "+printfontsize_new+"; Current font size:" + font_width+";" + font_height);
            String line;
            if(iscut){
                line = "";
            }
            else{
                line = "";
            }

            // Same pass structure as the first split layout: each pass walks ja from the start and
            // cuts one slip per dish.
            for(int i = 0;i < printtime;i++) {
                Iterator<JsonElement> iter = ja.iterator();
                while (iter.hasNext()) {

                    JsonObject obj = (JsonObject) iter.next();
                    if (obj == null) continue;

                    mPrinter.setPrinter(13, 0);

                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    // Each slip opens with the order_time label and the unpadded time at the dish
                    // scale, for example the label followed by 14:3:9.
                    mPrinter.printText(resources.getString(R.string.order_time) + h +":"+minute +":"+s + "\n");

                    Log.i(TAG,"\u6253\u5370\u5ba2\u670d\u7684\u540d\u5b572\uff1a"+staff);
                    // The staff line is skipped for quick orders, whose staff appears next to the
                    // pickup label in the footer. staff must be non-null here.
                    if (!staff.isEmpty()&&!isquick){
                        mPrinter.setPrinter(1, 1);
                        mPrinter.setPrinter(13, 0);
                        mPrinter.setFont(0, font_width, font_height, 0, 0);

                        mPrinter.printText(resources.getString(R.string.bill_staff)+staff);
                        mPrinter.setPrinter(1, 1);
                    }


                    mPrinter.setPrinter(13, 0);
                    mPrinter.setFont(0, 0, 0, 0, 0);
                    mPrinter.printText(line);

                    String dishname = "";

                    // The dish block uses the configured scale. The rule and trailing line feed
                    // after it go back to base scale.
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    String addtions = obj.get("addtions").getAsString();
                    if(!obj.has("title")){
                        obj.addProperty("title","");
                    }

                    // The name is chosen as in the first split layout. An empty title with
                    // addtions uses addtions as the name. Otherwise the title is the name, and a
                    // non-empty addtions is printed right after the table.
                    if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()){
                        dishname =  addtions;

                        final Table table2 = new Table(dishname +""+obj.get("number").getAsString(), ";", new int[]{td_width_left,td_width_right});
                        mPrinter.printTable(table2);
                    }else{
                        dishname =  obj.get("title").getAsString();

                        final Table table2 = new Table(dishname +""+obj.get("number").getAsString(), ";", new int[]{td_width_left,td_width_right});
                        mPrinter.printTable(table2);
                        if (addtions != null && !addtions.equals("")){
                            mPrinter.printText(addtions);
                        }
                    }
                    String memo = "";
                    // memo may be JSON null but must be present. A non-empty memo is printed on a
                    // new line at the dish scale, and chase follows on its own line the same way.
                    if (!obj.get("memo").isJsonNull()) {
                        memo = obj.get("memo").getAsString();
                    }
                    if(memo!=null && !memo.equals("")){
                        Log.i("","MEMO :"+memo);
                        mPrinter.setFont(0, font_width, font_height, 0, 0);

                        mPrinter.printText("\n" + memo);
                    }

                    String chase = obj.get("chase").getAsString();
                    if (chase != null && !chase.equals("")) {

                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Log.i("", "chase :" + chase);
                        mPrinter.printText("\n" + chase);

                    }

                    mPrinter.setFont(0, 0, 0, 0, 0);
                    mPrinter.printText("\n" + line);

                    // Takeaway orders are marked at the bottom of the dish list
                    if(isTakeway == 1){
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        mPrinter.setPrinter(13, 0);
                        mPrinter.printText(resources.getString(R.string.print_bottom_takeaway)+"\r\n");
                    }else{
                        mPrinter.setPrinter(13, 0);

                        mPrinter.setFont(0, font_width, font_height, 0, 0);

                        // Quick orders show the staff in parentheses immediately before the
                        // pickup-code label.
                        if(isquick) {

                            Log.i("", "Is quick and staff:" + staff);
                            mPrinter.printText("(" + staff+")");
                            mPrinter.setPrinter(1, 1);
                        }
                        int tableid_string = R.string.bill_table;
                        if(isquick){
                            tableid_string = R.string.getfood_code;
                        }
                        // order_code is dereferenced here before the null test below, so callers
                        // pass an empty string when there is no code. With order_code "A12", a
                        // tablename of "A12-5" prints as 5. replace removes every occurrence, and
                        // the reassigned tablename stays stripped for the following dishes.
                        if (!order_code.isEmpty()){
                            tablename = tablename.replace(order_code+"-","");
                        }
                        mPrinter.printText(resources.getString(tableid_string) + tablename);
                    }



                    // The order code gets its own titled line on takeaway and table slips alike,
                    // whenever it is non-empty.
                    if (order_code != null && !order_code.isEmpty()){
                        mPrinter.printText("\n"+resources.getString(R.string.print_ordermessage_ordercode_title)+order_code);
                    }


                    if(i == 1){
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        mPrinter.printText("\n"+resources.getString(R.string.print_backup));
                    }

                    // When is_retry is true, every slip ends with the retry label in parentheses
                    // after two line feeds.
                    if(is_retry){
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        mPrinter.printText("\n\n(" + resources.getString(R.string.retry_print) + ")");
                    }


                    mPrinter.setPrinter(1, 1);
                    Log.i("","");

                    // cutpaper
                    mPrinter.cutPaper(66, 5);
                }
            }
        }

    }



    /**
     * Returns the pixel width of text in a left-aligned TextPaint at the given text size. This is
     * the same measurement the bitmap renderers below use to estimate line counts.
     */
    private static float getTextLength(String text,int font_size){
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float textLength = textPaint.measureText(text);
        return textLength;
    }

    // Each entry may hold a left and a right part separated by ",,,"; the right parts are drawn right-aligned
    private static Bitmap printImage(ArrayList<String> textArr, int font_size){

        if (textArr != null && textArr.size() > 0){
            // The canvas is always 560 pixels wide. Its height starts at 0 and grows for each
            // entry using the estimate below.
            int bWidth = 560;
            int bHeight = 0;
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(font_size);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // These 11 pixels are added per estimated line on top of font_size. The single-text
            // renderers use 10.
            int line_space = 11;

            float text2_length_max = 0;

            String full_text = "";
            String full_text2 = "";

            int i = 0;

            for(String text:textArr) {
                String text2 = "";
                // Only the first two pieces of the ",,," split are used. "Soup,,,2" gives left
                // "Soup" and right "2". An entry without the marker keeps its whole text on the
                // left and an empty right part.
                String[] text2Arr = text.split(",,,");
                if (text2Arr.length > 1) {
                    text = text2Arr[0];
                    text2 = text2Arr[1];
                }
                Log.i(TAG, "text:" + text + ";text2:" + text2);


                // Every entry after the first starts on a new line in both texts, so entry k
                // begins on line k of each text before wrapping is taken into account.
                if (i > 0) {
                    full_text += "\n";
                    full_text2 += "\n";
                }
                full_text += text;
                full_text2 += text2;

                float textLength = textPaint.measureText(text);
                Log.i(TAG, "textLength:" + textLength);
                // The measured width divided by 560 and truncated gives the extra wrapped lines.
                // At font_size 40, an entry measuring 1200 px gives 2, so it adds (40 + 11) * 3 =
                // 153 pixels. One measuring 300 px gives 0 and adds 51.
                int textLine = (int) (textLength / bWidth);
                Log.i(TAG, "textLine:" + textLine);
                if (textLine == 0) {
                    bHeight += font_size + line_space;
                } else {
                    bHeight += ((font_size + line_space) * (textLine + 1));
                }
                // the right part of the next entry starts below this entry's wrapped lines
                int wrapped = new StaticLayout(text, textPaint, bWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getLineCount();
                // The real wrap count comes from a StaticLayout with the same paint and width as
                // the final drawing. A left entry that wraps to 3 lines therefore adds 2 padding
                // newlines to the right text.
                for (int k = 1; k < wrapped; k++) {
                    full_text2 += "\n";
                }

                // The widest right part sets both the right column's width and its x offset for
                // every entry. All right parts share a left edge at 560 minus that width.
                float text2_length = textPaint.measureText(text2);
                if (text2_length > text2_length_max){
                    text2_length_max = text2_length;
                }

                i++;
            }

            Log.i(TAG,"bWidth:"+bWidth+";bHeight:"+bHeight);
            Log.i(TAG,"full_text:"+full_text+";full_text2:"+full_text2);

            // RGB_565 has no alpha channel. The canvas is filled white first, so areas without
            // text come out white.
            Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            Paint pBackground = new Paint();
            pBackground.setColor(Color.WHITE);
            canvas.drawRect(0, 0, bWidth, bHeight, pBackground);

            canvas.save();
            Rect rect_desc = new Rect(0, 0, bWidth, bHeight);


            // The left column is laid out at the full width with a spacing multiplier of 1 and no
            // extra spacing. Its real height can differ from the estimated bHeight, and any text
            // drawn below bHeight falls outside the bitmap.
            StaticLayout staticLayout = new StaticLayout(full_text, textPaint, rect_desc.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

            canvas.save();
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.translate(rect_desc.left, rect_desc.top);
            staticLayout.draw(canvas);
            canvas.restore();


            // full_text2 is non-empty whenever the list has two or more entries, because of the
            // separating newlines, even if no entry has a right part.
            if (!full_text2.isEmpty()) {
                Log.i(TAG, "text2:" + full_text2);

                TextPaint textPaint2 = new TextPaint();
                textPaint2.setColor(Color.BLACK);
                textPaint2.setTextSize(font_size);
                textPaint2.setTextAlign(Paint.Align.LEFT);
                // If the widest right part measures 44 px, marginLeft is 516 and the layout is 44
                // px wide, so the right column ends exactly at the bitmap's right edge.
                int marginLeft = (int) (560 - text2_length_max);

                int bWidth2 = (int) (text2_length_max);

                Log.i("PrintUtils", "text2:" + ";bWidth:" + bWidth2 + ";bHeight:" + bHeight + ";marginLeft:" + marginLeft);
                StaticLayout staticLayout2 = new StaticLayout(full_text2, textPaint2, bWidth2, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                canvas.translate(marginLeft,0);
                staticLayout2.draw(canvas);
            }

            canvas.restore();

            return bitmap;
        }

        return null;
    }

    /**
     * Renders one text, with an optional right-hand text on its first line, into its own 560-pixel
     * ARGB_8888 bitmap. The height is estimated the same way as in the list renderer but with 10
     * pixels of line space. The per-line kitchen layouts call it with an empty text2, which skips
     * the right-hand part.
     */
    private static Bitmap printImage(String text,int font_size,String text2){
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);

        int bWidth = 560;
        float textLength = textPaint.measureText(text);
        int line_space = 10;
        Log.i("PrintUtils", "textLength:" + textLength);
        // Worked estimate: font_size 50 and a text measuring 1300 px give 1300 / 560 = 2 extra
        // lines, so bHeight = (50 + 10) * 3 = 180. An empty text measures 0 and gets one line of
        // 60.
        int textLine = (int) (textLength / bWidth);
        Log.i("PrintUtils", "textLine:" + textLine);
        int bHeight;
        if (textLine == 0){
            bHeight = font_size + line_space;
        }else{
            bHeight = (font_size + line_space) * (textLine+1);
        }

        Log.i("PrintUtils","bWidth:"+bWidth+";bHeight:"+bHeight);
        Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pBackground = new Paint();
        pBackground.setColor(Color.WHITE);
        canvas.drawRect(0, 0, bWidth, bHeight, pBackground);

        canvas.save();
        Rect rect_desc = new Rect(0, 0, bWidth, bHeight);



        // The text wraps inside the full 560 width, starting at the top-left corner of the bitmap.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, rect_desc.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

        canvas.save();
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.translate(rect_desc.left, rect_desc.top);
        staticLayout.draw(canvas);
        canvas.restore();

        if (text2 != null && !text2.isEmpty()) {

            Log.i("PrintUtils", "text2:" + text2);

            TextPaint textPaint2 = new TextPaint();
            textPaint2.setColor(Color.BLACK);
            textPaint2.setTextSize(font_size);
            textPaint2.setTextAlign(Paint.Align.LEFT);
            // text2 is placed at 560 minus its own width, so a 30 px count starts at x 530. It
            // starts at the top, like the left text, and its layout is exactly as wide as the text
            // so it stays on one line.
            int marginLeft = (int) (560 - textPaint2.measureText(text2));

            int bWidth2 = (int) (textPaint2.measureText(text2));
            Log.i("PrintUtils", "text2:" + text2 + ";bWidth:" + bWidth2 + ";bHeight:" + bHeight + ";marginLeft:" + marginLeft);
            StaticLayout staticLayout2 = new StaticLayout(text2, textPaint2, bWidth2, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            canvas.translate(marginLeft,0);
            staticLayout2.draw(canvas);
        }

        canvas.restore();

        return bitmap;
    }


    /**
     * Dish-line variant of the single-text renderer. The left text wraps within 560 minus
     * font_size pixels, which leaves a strip font_size pixels wide on the right for the count in
     * text2. The count is drawn at 560 minus its measured width. Height is estimated with the
     * narrower width: at font_size 60, a 1200 px name gives 1200 / 500 = 2 extra lines, or (60 +
     * 10) * 3 = 210 pixels.
     */
    private static Bitmap printImageDish(String text,int font_size,String text2){
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float textLength = textPaint.measureText(text);

        int full_width = 560;
        Log.i("PrintUtils", "textLength:" + textLength);

        float textLength2 = textPaint.measureText(text);

        // The left text's wrap width shrinks by one font_size. At font_size 40 the name wraps at
        // 520 pixels, while the bitmap itself stays 560 wide.
        int bWidth = full_width - font_size * 1;
        int line_space = 10;
        int textLine = (int) (textLength2 / (bWidth));
        Log.i("PrintUtils", "textLine:" + textLine);
        int bHeight;
        if (textLine == 0){

            bHeight = font_size + line_space;
        }else{
            bHeight = (font_size + line_space) * (textLine+1);
        }

        Log.i("PrintUtils","bWidth:"+bWidth+";bHeight:"+bHeight);
        // The bitmap uses the full 560 width even though the left text wraps narrower. This keeps
        // the count strip inside the image.
        Bitmap bitmap = Bitmap.createBitmap(full_width, bHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint pBackground = new Paint();
        pBackground.setColor(Color.WHITE);
        canvas.drawRect(0, 0, full_width, bHeight, pBackground);

        canvas.save();
        Rect rect_desc = new Rect(0, 0, bWidth, bHeight);



        StaticLayout staticLayout = new StaticLayout(text, textPaint, rect_desc.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

        canvas.save();
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.translate(rect_desc.left, rect_desc.top);
        staticLayout.draw(canvas);
        canvas.restore();


        Log.i("PrintUtils", "text2:" + text2);

        TextPaint textPaint2 = new TextPaint();
        textPaint2.setColor(Color.BLACK);
        textPaint2.setTextSize(font_size);
        textPaint2.setTextAlign(Paint.Align.LEFT);
        // text2 is measured and laid out even when empty, as in the call for the dish_name line.
        // Its width is then 0 and marginLeft is 560.
        int bWidth2 = (int) textPaint2.measureText(text2);
        int marginLeft = full_width - bWidth2;
        Log.i("PrintUtils", "text2:" + text2 + ";bWidth:" + bWidth2 + ";bHeight:" + bHeight + ";marginLeft:" + marginLeft);
        StaticLayout staticLayout2 = new StaticLayout(text2, textPaint2, bWidth2, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        canvas.translate(marginLeft,0);
        staticLayout2.draw(canvas);

        return bitmap;
    }

    /**
     * Image form of the one-slip-per-dish kitchen layout. Each line is rendered to its own bitmap
     * and sent with printImage, and each dish is then cut. A slip holds, in order: order time,
     * staff whenever non-empty (quick orders included), a dash rule, an optional dish_name line,
     * the title with its count at the right, addtions, memo and chase, a dash rule, the takeaway
     * mark or table/pickup line, and the order code. The backup pass prints the same slips again.
     */
    private static void printSplitKitchenMessage2(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                  int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                  int printbackup,int totalfont, int printfontsize,int isTakeway,String powerby_text,
                                                  String order_code){
        Log.i("PrintUtils","printCutKitchenMessage2");

        mPrinter.initPrinter();

        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }


        // printfontsize maps to a pixel text size and a dash rule: 13 gives 40, 18 gives 50, 23
        // gives 60 and 28 gives 70, with a shorter rule at each step. Any other value, 33
        // included, keeps 30 pixels and an empty rule. That empty rule still prints a blank image
        // 30 + 10 = 40 pixels high.
        int font_size = 30;
        String line = "";
        switch (printfontsize){
            case 13:
                font_size = 40;
                line = "----------------------------------------------";
                break;
            case 18:
                font_size = 50;
                line = "---------------------------------------";
                break;
            case 23:
                font_size = 60;
                line = "----------------------------------";

                break;
            case 28:
                font_size = 70;
                line = "-----------------------------";

                break;
        }
        Log.i("","Uiset printfontsize is "+printfontsize+"; Current font size:" + font_size);


        for(int i = 0;i < printtime;i++) {
            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {

                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                // The time string is rebuilt for each dish from the values read once above, so
                // every slip shows the same unpadded time.
                String order_time = h +":"+minute+":"+s;

                String text = resources.getString(R.string.order_time) + order_time;

                // Each piece of text becomes its own bitmap and is sent at PAlign.START before the
                // next one is rendered. A slip is therefore a stack of separate images.
                Bitmap bitmap = printImage(text,font_size,"");
                Log.i(TAG,"text:"+text);
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);

                // Unlike the text layouts, the staff line appears here for quick orders as well. A
                // null staff is also handled here and simply skipped.
                if (staff != null && !staff.isEmpty()) {

                    Log.i(TAG,"Print staff");

                    String text2 = resources.getString(R.string.bill_staff)+staff;
                    bitmap = printImage(text2,font_size,"");
                    Log.i(TAG,"text:"+text2);
                    mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
                }

                bitmap = printImage(line,font_size,"");
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);

                String addtions = obj.get("addtions").getAsString();
                Log.i(TAG,"additions:"+addtions);

                String abc = "";
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }

                String number_text;
                // When the title is empty and addtions is not, addtions with newlines removed
                // becomes the dish line, with the count at the right. Otherwise an optional
                // dish_name line comes first, then the title with its count, then addtions on a
                // line of its own.
                if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()){
                    // Newlines are removed before rendering, so "Less\nsalt" is drawn as
                    // "Lesssalt", and StaticLayout decides where to wrap.
                    text =  addtions.replace("\n","");
                    number_text = "" + obj.get("number").getAsString();
                }else{

                    // dish_name is optional. When present and non-empty it gets its own image
                    // above the title line, with no count beside it.
                    if (obj.has("dish_name")) {
                        String dish_name = obj.get("dish_name").getAsString();
                        if (dish_name != null && !dish_name.isEmpty()) {
                            bitmap = printImageDish(dish_name, font_size, "");
                            mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
                        }
                    }

                    text = obj.get("title").getAsString();

                    if (addtions != null && !addtions.isEmpty()){
                        abc =  addtions.replace("\n","");
                    }
                    number_text = "" + obj.get("number").getAsString();
                }
                Log.i(TAG,"text:"+text);
                bitmap = printImageDish(text,font_size,number_text);
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);

                if (!abc.isEmpty()) {
                    bitmap = printImage(abc, font_size, "");
                    Log.i(TAG,"text3:"+abc);
                    mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
                }

                text = "";
                String memo = "";
                // Here memo may be missing as well as JSON null, and both count as empty. chase is
                // still read without a has() check.
                if (obj.has("memo") && !obj.get("memo").isJsonNull()) {
                    memo = obj.get("memo").getAsString();
                }
                if(memo!=null && !memo.equals("")){
                    memo =  memo.replace("\n","");
                    text = memo;
                    Log.i(TAG,"memo:"+memo);
                }

                // chase is appended directly after the memo with no separator. Memo "No onion" and
                // chase "Rush" share one image as "No onionRush".
                String chase = obj.get("chase").getAsString();
                if (chase != null && !chase.equals("")) {
                    chase =  chase.replace("\n","");
                    Log.i("", "chase :" + chase);
                    text += chase;
                }

                if (!text.isEmpty()){
                    bitmap = printImage(text,font_size,"");
                    mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
                }

                bitmap = printImage(line,font_size,"");
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);


                // isTakeway 1 prints only the takeaway mark. Otherwise the table or pickup label
                // is printed with order_code removed from tablename.
                if(isTakeway == 1){
                    Bitmap bitmap2 = printImage(resources.getString(R.string.print_bottom_takeaway),font_size,"");
                    mPrinter.printImage(bitmap2, PrinterConstants.PAlign.START, 0, false);
                }else{
                    int tableid_string = R.string.bill_table;
                    if(isquick){
                        tableid_string = R.string.getfood_code;
                    }

                    // With order_code "A12", tablename "A12-5" becomes "5". The reassigned
                    // tablename stays stripped for later dishes, and order_code must not be null.
                    if (!order_code.isEmpty()){
                        tablename = tablename.replace(order_code+"-","");
                    }

                    Bitmap bitmap2 = printImage(resources.getString(tableid_string) + tablename,font_size,"");
                    mPrinter.printImage(bitmap2, PrinterConstants.PAlign.START, 0, false);
                }



                if (order_code != null && !order_code.isEmpty()){
                    Bitmap bitmap2 = printImage(resources.getString(R.string.print_ordermessage_ordercode_title)+order_code,font_size,"");
                    mPrinter.printImage(bitmap2, PrinterConstants.PAlign.START, 0, false);
                }

                Log.i("","");

                // cutpaper
                mPrinter.cutPaper(66, 5);
            }
        }

    }

    /**
     * Same slip content as the per-line image layout, plus the retry mark. Here each dish's lines
     * are collected into a list and drawn as one bitmap by the list renderer, so a slip is a
     * single image. The dish row is sent as title,,,count so the count lands in the right-hand
     * column. initPrinter runs before each slip's image, not once for the job.
     */
    private static void printSplitKitchenMessage22(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                  int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                  int printbackup,int totalfont, int printfontsize,int isTakeway,String powerby_text,
                                                  String order_code, boolean is_retry){
        Log.i("PrintUtils","printCutKitchenMessage22");

        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }


        int font_size = 30;
        String line = "";
        switch (printfontsize){
            case 13:
                font_size = 40;
                line = "----------------------------------------------";
                break;
            case 18:
                font_size = 50;
                line = "---------------------------------------";
                break;
            case 23:
                font_size = 60;
                line = "----------------------------------";

                break;
            case 28:
                font_size = 70;
                line = "-----------------------------";

                break;
        }
        Log.i("","Uiset printfontsize is "+printfontsize+"; Current font size:" + font_size);


        for(int i = 0;i < printtime;i++) {
            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {

                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                // A fresh list is built for each dish. The renderer draws its entries top to
                // bottom in insertion order.
                ArrayList<String> arr = new ArrayList<String>();

                String order_time = h +":"+minute+":"+s;

                String text = resources.getString(R.string.order_time) + order_time;
                Log.i("PrintUtils", "text:" + text);
                arr.add(text);

                // As in the per-line image layout, staff is added for quick orders too, and a null
                // staff is skipped.
                if (staff != null && !staff.isEmpty()) {

                    Log.i("PrintUtils", "Print staff");

                    String text2 = resources.getString(R.string.bill_staff) + staff;
                    arr.add(text2);
                }

                arr.add(line);
                String addtions = obj.get("addtions").getAsString();
                Log.i("PrintUtils", "additions:" + addtions);

                String abc = "";
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }

                String abc2;
                if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()){
                    // An empty title with addtions makes addtions, with newlines removed, the text
                    // of the dish row.
                    text =  addtions.replace("\n","");
                    abc2 = "" + obj.get("number").getAsString();
                }else{

                    // An optional dish_name becomes a list entry of its own above the title row.
                    // It has no ",,," marker, so it spans the full width.
                    if (obj.has("dish_name")) {
                        String dish_name = obj.get("dish_name").getAsString();
                        if (dish_name != null && !dish_name.isEmpty()) {
                            arr.add(dish_name);
                        }
                    }

                    text = obj.get("title").getAsString();

                    if (addtions != null && !addtions.isEmpty()){
                        abc =  addtions.replace("\n","");
                    }
                    abc2 = "" + obj.get("number").getAsString();
                }

                Log.i("PrintUtils", "text:" + text);
                // The ",,," join tells the list renderer to put the count in its right column.
                // "Dumplings" with number 2 becomes "Dumplings,,,2".
                arr.add(text + ",,," + abc2);

                if (!abc.isEmpty()) {
                    arr.add(abc);
                }

                text = "";
                String memo = "";
                // memo may be missing or JSON null. Its text and the chase text are joined without
                // a separator into a single entry.
                if (obj.has("memo") && !obj.get("memo").isJsonNull()) {
                    memo = obj.get("memo").getAsString();
                }
                if(memo!=null && !memo.equals("")){
                    memo =  memo.replace("\n","");
                    text = memo;
                    Log.i("PrintUtils", "memo:" + memo);
                }

                String chase = obj.get("chase").getAsString();
                if (chase != null && !chase.equals("")) {
                    chase =  chase.replace("\n","");
                    Log.i("", "chase :" + chase);
                    text += chase;
                }

                if (!text.isEmpty()){
                    arr.add(text);
                }

                arr.add(line);

                // isTakeway 1 adds the takeaway mark. Otherwise the table or pickup label is added
                // with the order-code prefix removed from tablename.
                if(isTakeway == 1){
                    arr.add(resources.getString(R.string.print_bottom_takeaway));
                }else{
                    int tableid_string = R.string.bill_table;
                    if(isquick){
                        tableid_string = R.string.getfood_code;
                    }

                    if (!order_code.isEmpty()){
                        tablename = tablename.replace(order_code+"-","");
                    }

                    arr.add(resources.getString(tableid_string) + tablename);
                }



                if (order_code != null && !order_code.isEmpty()){
                    arr.add(resources.getString(R.string.print_ordermessage_ordercode_title)+order_code);
                }

                // A retry adds the retry label in parentheses as the last entry of the slip.
                if(is_retry){
                    arr.add("(" + resources.getString(R.string.retry_print) + ")");

                }


                // The list always holds at least the time line and two rules, so the renderer does
                // not return null here.
                Bitmap shareBitmap2 = printImage(arr,font_size);
                mPrinter.initPrinter();
                mPrinter.printImage(shareBitmap2, PrinterConstants.PAlign.START, 0, false);
                Log.i("","");

                // cutpaper
                mPrinter.cutPaper(66, 5);
            }
        }

    }



    /**
     * Text-command layout that puts every dish of ja on one slip per pass. It prints the company
     * heading and date and one column header. Each dish then gets a count/name table with optional
     * price and addtions rows, memo and chase rows, a backup row on the second pass, and a rule
     * row. After the list come the takeaway mark, the quick-order staff, the table or pickup line,
     * the staff for non-quick orders, the backup label, the power-by text and a single cut per
     * pass.
     */
    private static void printContinueCutKitchenMessage(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                       int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                       int printbackup,int totalfont, int printfontsize,int isTakeway, int takeorder ,String powerby_text){
        Log.i("PrintUtils","printNoCutKitchenMessage");
        Log.i("PrintUtils",""+ja.toString());

        mPrinter.initPrinter();

        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=9) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }

        int font_width = 0,font_height = 0;
        switch (printfontsize){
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
        }
        Log.i("","Uiset printfontsize is "+printfontsize+"; Current font size:" + font_width+";" + font_height);
        String line;
        if(iscut){
            line = "";
        }
        else{
            line = "";
        }

        // Each pass prints one complete slip with all dishes, so backup mode yields two slips
        // rather than two per dish.
        for(int i = 0;i < printtime;i++) {

            mPrinter.setPrinter(13, 1);

            mPrinter.setFont(0, 1, 1, 0, 0);
            mPrinter.printText(company + "\n");

            mPrinter.setFont(0, 0, 0, 0, 0);
            if (iscut) mPrinter.printText("\n");
            mPrinter.printText(strm + "/" + strd + "/" + y + " " + h + ":" + minute+":"+s+"\n");

            mPrinter.setPrinter(13, 0);
            mPrinter.setFont(0, 0, 0, 0, 0);
            mPrinter.printText(line);
            // The header and every dish table share these widths: 5 for the count and 35 for the
            // name.
            int[] td_width = new int[]{5,35};
            String appendstr = "";
            mPrinter.setPrinter(13, 0);
            mPrinter.setFont(0, 0, 0, 0, 0);
            final Table table2 = new Table(resources.getString(R.string.bill_pcs) + ";" + resources.getString(R.string.bill_name)+appendstr,
                    ";", td_width);
            mPrinter.printTable(table2);
            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {

                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                String addtions = obj.get("addtions").getAsString();
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }

                // The name rule matches the split layouts. Here addtions, when shown under a
                // titled dish, becomes an extra row of the same table instead of separate text.
                if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()){

                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    String row_detail = obj.get("number").getAsString() + ";" + addtions;
                    Table table3 = new Table(row_detail, ";", td_width);
                    // A personnumber above 0 adds the price as its own row under the dish. In the
                    // split layout the price is a column instead.
                    if(personnumber > 0){
                        table3.addRow(obj.get("price").getAsString());
                    }
                    mPrinter.printTable(table3);
                }else{
                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    String row_detail = obj.get("number").getAsString() +";" + obj.get("title").getAsString();
                    Table table3 = new Table(row_detail, ";", td_width);
                    if(personnumber > 0){
                        table3.addRow(obj.get("price").getAsString());
                    }
                    if (addtions != null && !addtions.equals("")){
                        table3.addRow(addtions);
                    }
                    mPrinter.printTable(table3);

                }



                String memo = "";
                if (!obj.get("memo").isJsonNull()) {
                    memo = obj.get("memo").getAsString();
                }
                // Memo and chase are each printed as one-row tables at the dish scale, using the
                // same widths as the dish rows.
                if(memo!=null && !memo.equals("")){
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    String row_detail = memo+";"+appendstr;
                    Table table3 = new Table(row_detail, ";", td_width);
                    mPrinter.printTable(table3);
                }

                String chase = obj.get("chase").getAsString();
                if (chase != null && !chase.equals("")) {
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    String row_detail = chase+";"+appendstr;
                    Table table3 = new Table(row_detail, ";", td_width);

                    mPrinter.printTable(table3);
                }


                // On the backup pass the backup label is repeated under every dish, and also once
                // more in the footer below.
                if(i == 1){
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    String row_detail = resources.getString(R.string.print_backup)+";"+appendstr;
                    Table table3 = new Table(row_detail, ";", td_width);
                    mPrinter.printTable(table3);
                }

                mPrinter.setFont(0, 0, 0, 0, 0);
                Table table4 = new Table(line+";"+appendstr, ";", td_width);
                mPrinter.printTable(table4);

            }

            // Takeaway orders are marked at the bottom of the dish list
            if(isTakeway == 1){
                // This takeaway mark is printed in addition to the table line below. The footer is
                // not a choice between the two as it is in the split layouts.
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                mPrinter.setPrinter(13, 1);


                String takeaway_text = resources.getString(R.string.print_bottom_takeaway);

                // Delivery orders get the delivery label appended
                if(takeorder == 1){
                    Log.i("","takeorder:" + takeorder+";\u6709\u9001\u8ca8\u7684\u5916\u8ce3\uff0c\u589e\u52a0\u9001\u8ca8\u7684\u6587\u5b57\u3002");
                    // With takeorder 1 the text becomes the takeaway label, a hyphen and the
                    // delivery label. The whole text is then wrapped in parentheses.
                    takeaway_text +=("-"+resources.getString(R.string.delivery_type2));
                }



                mPrinter.printText("("+takeaway_text+")\r\n");
            }


            // Quick orders print the staff in parentheses here, before the pickup-code line.
            // Non-quick orders print it after the table line.
            if (isquick){
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                mPrinter.setPrinter(13, 1);

                mPrinter.printText("("+ staff +")\r\n");
            }


            mPrinter.setPrinter(1, 1);
            mPrinter.setPrinter(13, 1);
            mPrinter.setFont(0, font_width, font_height, 0, 0);
            int tableid_string = R.string.bill_table;
            if(isquick){
                tableid_string = R.string.getfood_code;
            }
            // tablename is printed exactly as given. This layout takes no order_code, so nothing
            // is stripped.
            mPrinter.printText(resources.getString(tableid_string) + tablename +"\n\n");

            // Quick orders already print the staff above; otherwise print the staff name centered here
            Log.i("PrintUtils","\u6253\u5370\u5ba2\u670d\u7684\u540d\u5b57\uff1a"+staff);
            if (!staff.isEmpty()&&!isquick){
                mPrinter.setPrinter(1, 1);
                mPrinter.setPrinter(13, 1);

                mPrinter.setFont(0, font_width, font_height, 0, 0);

                mPrinter.printText("("+staff+")");
            }

            if(i == 1){
                mPrinter.setPrinter(1, 1);

                mPrinter.setFont(0, font_width, font_height, 0, 0);

                mPrinter.printText("\n"+resources.getString(R.string.print_backup));
            }


            if(powerby_text != null && !powerby_text.isEmpty()){
                mPrinter.setPrinter(1, 2);
                mPrinter.setFont(0, 0, 0, 0, 0);

                mPrinter.setPrinter(13, 1);
                mPrinter.printText(powerby_text);
            }

            mPrinter.setPrinter(1, 1);

            // cutpaper
            mPrinter.cutPaper(66, 86);

        }

    }

    /**
     * Image form of the continuous kitchen slip. Each line becomes its own bitmap, all dishes of
     * ja share one slip per pass, and the paper is cut once per pass. The header holds the order
     * time, the staff for non-quick orders and a rule. The footer holds the takeaway mark (with
     * the delivery label when takeorder is 1) or the table/pickup line, the order code, the
     * quick-order staff, a backup line with the table name on the second pass, and the retry mark.
     */
    private static void printContinueCutKitchenMessage2(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                       int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                       int printbackup,int totalfont, int printfontsize,int isTakeway,
                                                        int takeorder, String powerby_text , String order_code,boolean is_retry){
        Log.i("PrintUtils","printNoCutKitchenMessage");
        Log.i("PrintUtils",""+ja.toString());

        mPrinter.initPrinter();

        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }


        // Same size table as the other image layouts: 13, 18, 23 and 28 give 40 to 70 pixels with
        // shorter rules, and anything else gives 30 pixels and an empty rule.
        int font_size = 30;
        String line = "";
        switch (printfontsize){
            case 13:
                font_size = 40;
                line = "----------------------------------------------";
                break;
            case 18:
                font_size = 50;
                line = "---------------------------------------";
                break;
            case 23:
                font_size = 60;
                line = "----------------------------------";

                break;
            case 28:
                font_size = 70;
                line = "-----------------------------";

                break;
        }
        Log.i("","Uiset printfontsize is "+printfontsize+"; Current font size:" + font_size);

        for(int i = 0;i < printtime;i++) {

            // The header is built once per pass from the clock values read before the loop.
            String order_time = h +":"+minute+":"+s;

            String text = resources.getString(R.string.order_time) + order_time;
            Bitmap bitmap = printImage(text,font_size,"");
            Log.i(TAG,"text:"+text);
            mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);

            if (staff != null && !staff.isEmpty() &&!isquick){

                Log.i("PrintUtils","Print staff");

                text = resources.getString(R.string.bill_staff)+staff;
                bitmap = printImage(text,font_size,"");
                Log.i(TAG,"text:"+text);
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
            }

            String appendstr = "";

            bitmap = printImage(line,font_size,"");
            mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);

            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {

                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                String addtions = obj.get("addtions").getAsString();
                String abc = "";
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }

                String number_text;
                // The dish rows follow the per-line image layout: an optional dish_name image,
                // then the title with its count at the right, then addtions on its own image.
                if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()){
                    text =  addtions.replace("\n","");
                    number_text = "" + obj.get("number").getAsString();
                }else{

                    if (obj.has("dish_name")) {
                        String dish_name = obj.get("dish_name").getAsString();
                        if (dish_name != null && !dish_name.isEmpty()) {
                            bitmap = printImageDish(dish_name, font_size, "");
                            mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
                        }
                    }

                    text = obj.get("title").getAsString();

                    if (addtions != null && !addtions.isEmpty()){
                        abc =  addtions.replace("\n","");
                    }
                    number_text = "" + obj.get("number").getAsString();
                }
                Log.i(TAG,"text:"+text);
                bitmap = printImageDish(text,font_size,number_text);
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);

                if (!abc.isEmpty()) {
                    bitmap = printImage(abc, font_size, "");
                    Log.i(TAG,"text3:"+abc);
                    mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
                }


                text = "";
                String memo = "";
                // memo may be missing or JSON null, and chase is appended to it directly. One
                // image carries both notes.
                if (obj.has("memo") && !obj.get("memo").isJsonNull()) {
                    memo = obj.get("memo").getAsString();
                }
                if(memo!=null && !memo.equals("")){
                    memo =  memo.replace("\n","");
                    text = memo;
                    Log.i(TAG,"memo:"+memo);
                }

                String chase = obj.get("chase").getAsString();
                if (chase != null && !chase.equals("")) {
                    chase =  chase.replace("\n","");
                    Log.i("", "chase :" + chase);
                    text += chase;
                }

                if (!text.isEmpty()){
                    bitmap = printImage(text,font_size,"");
                    mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
                }


                if(i == 1){
                    // On the backup pass every dish is followed by the backup label. appendstr is
                    // empty, so the image shows the label followed by a ";".
                    Bitmap bitmap2 = printImage(resources.getString(R.string.print_backup) + ";" + appendstr,font_size,"");
                    mPrinter.printImage(bitmap2, PrinterConstants.PAlign.START, 0, false);
                }

            }

            bitmap = printImage(line,font_size,"");
            mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);

            // Takeaway orders are marked at the bottom of the dish list
            if(isTakeway == 1){
                String takeaway_text = resources.getString(R.string.print_bottom_takeaway);
                if(takeorder == 1){
                    Log.i("","takeorder:" + takeorder+";\u6709\u9001\u8ca8\u7684\u5916\u8ce3\uff0c\u589e\u52a0\u9001\u8ca8\u7684\u6587\u5b57\u3002");
                    takeaway_text +=("-"+resources.getString(R.string.delivery_type2));
                }
                bitmap = printImage(takeaway_text,font_size,"");
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
            }else {
                int tableid_string = R.string.bill_table;
                if(isquick){
                    tableid_string = R.string.getfood_code;
                }

                // order_code must be non-null. It is stripped from tablename only on the dine-in
                // path here; the backup line below strips it again for takeaway slips.
                if (!order_code.isEmpty()){
                    tablename = tablename.replace(order_code+"-","");
                }

                Bitmap bitmap2 = printImage(resources.getString(tableid_string) + tablename,font_size,"");
                mPrinter.printImage(bitmap2, PrinterConstants.PAlign.START, 0, false);
            }

            if (order_code != null && !order_code.isEmpty()){
                Bitmap bitmap2 = printImage(resources.getString(R.string.print_ordermessage_ordercode_title)+order_code,font_size,"");
                mPrinter.printImage(bitmap2, PrinterConstants.PAlign.START, 0, false);
            }

            // Quick orders show the staff in parentheses near the end, since the header skipped it
            // for them.
            if(isquick){
                bitmap = printImage("("+ staff +")",font_size,"");
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
            }

            // The closing backup line pairs the backup label with the table name, stripped of the
            // order-code prefix when a code is given.
            if(i == 1){
                if (!order_code.isEmpty()){
                    tablename = tablename.replace(order_code+"-","");
                }
                String text_ = resources.getString(R.string.print_backup) + tablename;
                bitmap = printImage(text_,font_size,"");
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
            }

            if(is_retry){
                String text_ = "(" + resources.getString(R.string.retry_print) + ")";
                bitmap = printImage(text_,font_size,"");
                mPrinter.printImage(bitmap, PrinterConstants.PAlign.START, 0, false);
            }

            mPrinter.cutPaper(66, 5);
        }
    }

    /**
     * List-rendered version of the continuous image slip. The same lines are collected for each
     * pass and drawn as a single bitmap, with each dish row written as title,,,count so the count
     * sits in the right column. initPrinter runs right before that image, once per pass.
     */
    private static void printContinueCutKitchenMessage22(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                        int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                        int printbackup,int totalfont, int printfontsize,int isTakeway,
                                                        int takeorder, String powerby_text , String order_code,boolean is_retry){
        Log.i("PrintUtils","printNoCutKitchenMessage");
        Log.i("PrintUtils",""+ja.toString());


        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }


        int font_size = 30;
        String line = "";
        switch (printfontsize){
            case 13:
                font_size = 40;
                line = "----------------------------------------------";
                break;
            case 18:
                font_size = 50;
                line = "---------------------------------------";
                break;
            case 23:
                font_size = 60;
                line = "----------------------------------";

                break;
            case 28:
                font_size = 70;
                line = "-----------------------------";

                break;
        }
        Log.i("","Uiset printfontsize is "+printfontsize+"; Current font size:" + font_size);

        for(int i = 0;i < printtime;i++) {


            // One list per pass. Every dish's entries are appended to it, so a pass prints one
            // tall image.
            ArrayList<String> arr = new ArrayList<String>();

            String order_time = h +":"+minute+":"+s;

            String text = resources.getString(R.string.order_time) + order_time;
            arr.add(text);
            Log.i("PrintUtils","text:"+text);

            // As in the per-line version, the header staff line is left out for quick orders.
            // Their staff is added in parentheses near the end.
            if (staff != null && !staff.isEmpty() &&!isquick){

                Log.i("PrintUtils","Print staff");

                text = resources.getString(R.string.bill_staff)+staff;
                Log.i("PrintUtils","text:"+text);
                arr.add(text);
            }

            String appendstr = "";

            arr.add(line);

            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {

                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                String addtions = obj.get("addtions").getAsString();
                String abc = "";
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }

                String abc2;
                if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()){
                    text =  addtions.replace("\n","");
                    abc2 = "" + obj.get("number").getAsString();
                }else{

                    if (obj.has("dish_name")) {
                        String dish_name = obj.get("dish_name").getAsString();
                        if (dish_name != null && !dish_name.isEmpty()) {
                            arr.add(dish_name);
                        }
                    }

                    text = obj.get("title").getAsString();

                    if (addtions != null && !addtions.isEmpty()){
                        abc =  addtions.replace("\n","");
                    }
                    abc2 = "" + obj.get("number").getAsString();
                }

                Log.i("PrintUtils", "text:" + text);
                // The name and count are joined with ",,," so the renderer draws the count in the
                // right-hand column of the same row.
                arr.add(text + ",,," + abc2);


                if (!abc.isEmpty()) {
                    Log.i("PrintUtils", "text3:" + abc);
                    arr.add(abc);
                }


                text = "";
                String memo = "";
                if (obj.has("memo") && !obj.get("memo").isJsonNull()) {
                    memo = obj.get("memo").getAsString();
                }
                if(memo!=null && !memo.equals("")){
                    memo =  memo.replace("\n","");
                    text = memo;
                    Log.i("PrintUtils", "memo:" + memo);
                }

                String chase = obj.get("chase").getAsString();
                if (chase != null && !chase.equals("")) {
                    chase =  chase.replace("\n","");
                    Log.i("", "chase :" + chase);
                    text += chase;
                }

                if (!text.isEmpty()){
                    arr.add(text);
                }


                if(i == 1){
                    // Each dish gets a backup entry on the second pass. It ends with ";" because
                    // appendstr is empty.
                    arr.add(resources.getString(R.string.print_backup)+";"+appendstr);
                }

            }

            // A closing rule separates the dish list from the footer lines that follow.
            arr.add(line);

            // Takeaway orders are marked at the bottom of the dish list
            if(isTakeway == 1){
                String takeaway_text = resources.getString(R.string.print_bottom_takeaway);
                if(takeorder == 1){
                    Log.i("","takeorder:" + takeorder+";\u6709\u9001\u8ca8\u7684\u5916\u8ce3\uff0c\u589e\u52a0\u9001\u8ca8\u7684\u6587\u5b57\u3002");
                    takeaway_text +=("-"+resources.getString(R.string.delivery_type2));
                }
                arr.add(takeaway_text);
            }else {
                int tableid_string = R.string.bill_table;
                if(isquick){
                    tableid_string = R.string.getfood_code;
                }

                if (!order_code.isEmpty()){
                    tablename = tablename.replace(order_code+"-","");
                }

                arr.add(resources.getString(tableid_string) + tablename);
            }

            if (order_code != null && !order_code.isEmpty()){
                arr.add(resources.getString(R.string.print_ordermessage_ordercode_title)+order_code);
            }

            if(isquick){
                arr.add("("+ staff +")");
            }

            // The backup entry at the end carries the table name, with the order-code prefix
            // removed when a code is given.
            if(i == 1){
                if (!order_code.isEmpty()){
                    tablename = tablename.replace(order_code+"-","");
                }
                arr.add(resources.getString(R.string.print_backup) + tablename);
            }

            if(is_retry){
                arr.add("(" + resources.getString(R.string.retry_print) + ")");
            }

            // The list holds at least the time and two rules, so a bitmap is always produced. The
            // printer is reset just before it is sent.
            Bitmap shareBitmap2 = printImage(arr,font_size);
            mPrinter.initPrinter();
            mPrinter.printImage(shareBitmap2, PrinterConstants.PAlign.START, 0, false);
            Log.i("","");

            // cutpaper
            mPrinter.cutPaper(66, 5);
        }
    }

    /**
     * Text-command continuous slip with size-dependent column widths. Each pass prints one slip:
     * the order time, the non-quick staff line, and every dish as a name-and-count table with
     * addtions as an extra row, followed by memo and chase. Then come a rule, the backup label,
     * the takeaway mark (with the delivery label when takeorder is 1), the quick-order staff, the
     * table or pickup line with order_code removed from tablename, the order code line and the
     * retry mark.
     */
    private static void printContinueCutKitchenMessage1(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                       int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                       int printbackup,int totalfont, int printfontsize,int isTakeway, int takeorder , String powerby_text, String order_code,boolean is_retry){
        Log.i("PrintUtils","printContinueCutKitchenMessage1");
        Log.i("PrintUtils",""+ja.toString());

        mPrinter.initPrinter();

        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }

        int font_width,font_height;

        String line;
        if(iscut){
            line = "";
        }
        else{
            line = "";
        }
        // These defaults apply to sizes outside the switch: widths 13 and 3, with the base font
        // scale set at the start of the loop.
        int td_width_number = 13;
        int td_width_title = 3;
        int[] fontarr = new int[]{printfontsize};
        for(int xi = 0;xi < fontarr.length;xi++) {

            int printfontsize_new = fontarr[xi];
            Log.i("PrintUtils","printfontsize:"+printfontsize_new);

            font_width = 0;
            font_height = 0;
            td_width_number = 13;
            td_width_title = 3;
            // Widths match the split text layout: 43 for size 13, 21 for 18 and 23, 13 for 28 and
            // 33. The second column stays 3.
            switch (printfontsize_new){
                case 13:
                    font_width = 0;
                    font_height = 0;

                    td_width_number = 43;
                    td_width_title = 3;
                    break;
                case 18:
                    font_width = 1;
                    font_height = 0;

                    td_width_number = 21;
                    td_width_title = 3;
                    break;
                case 23:
                    font_width = 1;
                    font_height = 1;

                    td_width_number = 21;
                    td_width_title = 3;
                    break;
                case 28:
                    font_width = 2;
                    font_height = 1;

                    td_width_number = 13;
                    td_width_title = 3;
                    break;
                case 33:
                    font_width = 2;
                    font_height = 2;

                    td_width_number = 13;
                    td_width_title = 3;
                    break;
            }

            Log.i("", "Uiset printfontsize is " + printfontsize_new + "; Current font size:" + font_width + ";" + font_height);


            // Each pass prints one continuous slip that ends with its own cut.
            for (int i = 0; i < printtime; i++) {
                mPrinter.setPrinter(13, 0);
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                // iscut only adds a blank line before the time. The paper is cut at the end of
                // each pass either way.
                if (iscut) mPrinter.printText("\n");
                mPrinter.printText(resources.getString(R.string.order_time) + h +":"+minute+":"+s + "\n");

                // Quick orders print the staff at the bottom; otherwise print the staff name here
                Log.i("PrintUtils","\u6253\u5370\u5ba2\u670d\u7684\u540d\u5b572\uff1a"+staff);
                if (!staff.isEmpty()&&!isquick){
                    mPrinter.setPrinter(1, 1);
                    mPrinter.setPrinter(13, 0);

                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    mPrinter.printText(resources.getString(R.string.bill_staff)+staff);
                    mPrinter.setPrinter(1, 1);
                }

                mPrinter.setPrinter(13, 0);
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText(line);

                // The two widths are shared by every dish table on the slip, so all rows line up.
                int[] tablewidth = new int[]{td_width_number, td_width_title};

                Iterator<JsonElement> iter = ja.iterator();
                while (iter.hasNext()) {

                    JsonObject obj = (JsonObject) iter.next();
                    if (obj == null) continue;

                    String addtions = obj.get("addtions").getAsString();
                    if (!obj.has("title")) {
                        obj.addProperty("title", "");
                    }

                    if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        String row_detail = addtions + "" + obj.get("number").getAsString();
                        Table table3 = new Table(row_detail, ";", tablewidth);
                        mPrinter.printTable(table3);
                    } else {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);

                        String row_detail = obj.get("title").getAsString() + "" + obj.get("number").getAsString();
                        Table table3 = new Table(row_detail, ";", tablewidth);
                        if (addtions != null && !addtions.equals("")) {
                            table3.addRow(addtions);
                        }
                        mPrinter.printTable(table3);
                    }

                    // Memo and chase print as plain text right after the dish table, with no added
                    // line feed between them.
                    String memo = "";
                    if (!obj.get("memo").isJsonNull()) {
                        memo = obj.get("memo").getAsString();
                    }
                    if (memo != null && !memo.equals("")) {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Log.i("PrintUtils", "memo:" + memo);
                        mPrinter.printText(memo);
                    }

                    String chase = obj.get("chase").getAsString();
                    if (chase != null && !chase.equals("")) {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Log.i("", "chase :" + chase);
                        mPrinter.printText(chase);
                    }

                }
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText("\n"+line);

                // On the second pass the backup label appears once, after the closing rule, not
                // under each dish.
                if (i == 1) {
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.printText("\n" + resources.getString(R.string.print_backup));
                }

                // Takeaway orders are marked at the bottom of the dish list
                if (isTakeway == 1) {
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.setPrinter(13, 0);


                    String takeaway_text = resources.getString(R.string.print_bottom_takeaway);

                    // Delivery orders get the delivery label appended
                    if (takeorder == 1) {
                        Log.i("", "takeorder:" + takeorder + ";\u6709\u9001\u8ca8\u7684\u5916\u8ce3\uff0c\u589e\u52a0\u9001\u8ca8\u7684\u6587\u5b57\u3002");
                        takeaway_text += ("-" + resources.getString(R.string.delivery_type2));
                    }

                    mPrinter.printText("\n(" + takeaway_text + ")");
                }

                if (isquick) {
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.setPrinter(13, 0);
                    mPrinter.printText("\n(" + staff + ")");
                }

                mPrinter.setPrinter(13, 0);
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                int tableid_string = R.string.bill_table;
                if (isquick) {
                    tableid_string = R.string.getfood_code;
                }
                // order_code must be non-null. With "A12", a tablename of "A12-5" prints as 5.
                if(!order_code.isEmpty()){
                    tablename = tablename.replace(order_code+"-","");
                }
                mPrinter.printText("\n"+resources.getString(tableid_string) + tablename);

                if (order_code != null && !order_code.isEmpty()){
                    mPrinter.printText("\n"+resources.getString(R.string.print_ordermessage_ordercode_title)+order_code);
                }

                if(is_retry){
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.printText("\n\n(" + resources.getString(R.string.retry_print) + ")");
                }

                mPrinter.setPrinter(1, 1);

                // cutpaper
                mPrinter.cutPaper(66, 5);
            }
        }
    }


    /**
     * Prints a slip for one group of an order at base scale. It shows the group time from
     * orderTime, the table line, and each dish as title and count in a 40/2 table with addtions as
     * an extra row, plus memo and chase text. A footer names the group: ordergroup 0 prints the
     * all-groups label, and any other value prints the number, so group 3 shows the
     * order_record_sort label followed by 3.
     */
    public static void printOrderGroupMessage(Resources resources, String tablename, String staff,
                                              JsonArray ja, PrinterInstance mPrinter,
                                              int printfontsize,
                                              boolean iscut,
                                              String orderTime,int ordergroup){

        Log.i(TAG,"printOrderGroupMessage");
        Log.i(TAG,""+ja.toString());

        mPrinter.initPrinter();


        int font_width = 0, font_height = 0;


        String line;
        if (iscut) {
            line = "";
        } else {
            line = "";
        }

        mPrinter.setPrinter(13, 0);
        mPrinter.setFont(0, font_width, font_height, 0, 0);
        // orderTime is printed as given. This method does not read the clock.
        mPrinter.printText("\n"+resources.getString(R.string.ordergroup_time)+orderTime+"\n");


        // Unlike several kitchen tables, the name and count are joined with ";" here, so they fall
        // into the two cells of this 40/2 layout.
        int[] tablewidth = new int[]{40, 2};

        mPrinter.setPrinter(13, 0);

        mPrinter.setFont(0, font_width, font_height, 0, 0);
        mPrinter.printText(resources.getString(R.string.bill_table) + tablename + "\n");

        mPrinter.setFont(0, 0, 0, 0, 0);
        mPrinter.printText(line);



        Iterator<JsonElement> iter = ja.iterator();
        while (iter.hasNext()) {

            JsonObject obj = (JsonObject) iter.next();
            if (obj == null) continue;

            // addtions, number, memo and chase must be present in each dish. A missing title is
            // written back as an empty string.
            String addtions = obj.get("addtions").getAsString();
            if (!obj.has("title")) {
                obj.addProperty("title", "");
            }

            if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                String row_detail = addtions + ";" + obj.get("number").getAsString();
                Table table3 = new Table(row_detail, ";", tablewidth);
                mPrinter.printTable(table3);
            } else {
                mPrinter.setFont(0, font_width, font_height, 0, 0);

                String row_detail = obj.get("title").getAsString() + ";" + obj.get("number").getAsString();
                Table table3 = new Table(row_detail, ";", tablewidth);
                if (addtions != null && !addtions.equals("")) {
                    table3.addRow(addtions);
                }
                mPrinter.printTable(table3);
            }

            String memo = "";
            if (!obj.get("memo").isJsonNull()) {
                memo = obj.get("memo").getAsString();
            }
            if (memo != null && !memo.equals("")) {
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                Log.i(TAG, "memo:" + memo);
                mPrinter.printText(memo);
            }

            String chase = obj.get("chase").getAsString();
            if (chase != null && !chase.equals("")) {
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                Log.i("", "chase :" + chase);
                mPrinter.printText(chase);
            }

        }

        mPrinter.setFont(0, 0, 0, 0, 0);
        mPrinter.printText(line);




        mPrinter.setPrinter(13, 0);
        mPrinter.setFont(0, font_width, font_height, 0, 0);
        // A group number of 0 stands for the whole order and gets the all-groups label. Other
        // numbers, negative ones included, are printed as they are.
        if(ordergroup == 0){
            mPrinter.printText(resources.getString(R.string.order_record_sort)+ resources.getString(R.string.print_ordergroup_all)+"\n");
        }else{
            mPrinter.printText(resources.getString(R.string.order_record_sort)+ordergroup+"\n");
        }

        mPrinter.setPrinter(1, 1);
        mPrinter.cutPaper(66, 5);

    }



    /**
     * Public entry for dine-in kitchen slips in the text-command layouts. printtype 0 gives one
     * slip per dish, and any other value gives one continuous slip. printba is passed as the
     * backup flag and totalfontckup as totalfont. isTakeway and takeorder are fixed at 0, so the
     * footer shows the table or pickup line.
     */
    public static void printKitchenMessage1(Resources resources, String company,
                                          boolean isquick, String tablename, String staff,
                                          int personnumber, JsonArray ja,
                                          PrinterInstance mPrinter,
                                          boolean iscut, int printtype, int printba,
                                          int totalfontckup,int printfontsize, String powerby_text, String order_code,boolean is_retry){

        Log.i(TAG,"printKitchenMessage1");
        String print_type = String.valueOf(printtype);
        Log.i("","print_type is "+print_type);
        if(printtype == 0){
            printSplitKitchenMessage1(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,powerby_text,order_code,is_retry);
        }
        else{
            printContinueCutKitchenMessage1(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,0,powerby_text,order_code,is_retry);
        }
    }


    /**
     * Same dispatch as printKitchenMessage1, but to the layouts that open with the table line and
     * print the time and staff at a fixed smaller scale. printtype 0 gives a slip per dish, and
     * any other value one continuous slip.
     */
    public static void printKitchenMessage3(Resources resources, String company,
                                          boolean isquick, String tablename, String staff,
                                          int personnumber, JsonArray ja,
                                          PrinterInstance mPrinter,
                                          boolean iscut, int printtype, int printba,
                                          int totalfontckup,int printfontsize, String powerby_text, String order_code,boolean is_retry){
        Log.i(TAG,"printKitchenMessage3");
        String print_type = String.valueOf(printtype);
        Log.i("","print_type is "+print_type);
        if(printtype == 0){
            printSplitKitchenMessage3(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,powerby_text,order_code,is_retry);
        }
        else{
            printContinueCutKitchenMessage3(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,0,powerby_text,order_code,is_retry);
        }
    }


    /**
     * Text-command, one-slip-per-dish layout that leads with the table. Non-quick slips open with
     * the table line at the dish scale, followed by the order time at the fixed smaller scale, a
     * rule, the dish row with count, addtions, memo and chase, a rule and the staff line. The
     * footer is the same as in the other split layouts. Non-quick dine-in slips therefore show the
     * table line both at the top and in the footer. Each slip ends with extra line feeds before
     * the cut.
     */
    private static void printSplitKitchenMessage3(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                  int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                  int printbackup,int totalfont, int printfontsize,int isTakeway,String powerby_text,
                                                  String order_code , boolean is_retry){
        Log.i(TAG,"printSplitKitchenMessage1");

        mPrinter.initPrinter();

        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }

        int font_width = 0,font_height = 0;
        int td_width_left = 13;
        int td_width_right = 3;

        int[] fontarr = new int[]{printfontsize};
        for(int xi = 0;xi < fontarr.length;xi++) {

            int printfontsize_new = fontarr[xi];
            Log.i("PrintUtils", "printfontsize:" + printfontsize_new);

            font_width = 0;
            font_height = 0;
            td_width_left = 13;
            td_width_right = 3;
            // The order time and staff lines use this smaller font
            int normal_font_width = 1;
            int normal_font_height = 0;
            // Same size-to-width mapping as the other split text layout. Only the dish lines use
            // these values; time and staff use normal_font_width and normal_font_height.
            switch (printfontsize_new){
                case 13:
                    font_width = 0;
                    font_height = 0;

                    td_width_left = 43;
                    td_width_right = 3;
                    break;
                case 18:
                    font_width = 1;
                    font_height = 0;

                    td_width_left = 21;
                    td_width_right = 3;
                    break;
                case 23:
                    font_width = 1;
                    font_height = 1;

                    td_width_left = 21;
                    td_width_right = 3;
                    break;
                case 28:
                    font_width = 2;
                    font_height = 1;

                    td_width_left = 13;
                    td_width_right = 3;
                    break;
                case 33:
                    font_width = 2;
                    font_height = 2;

                    td_width_left = 13;
                    td_width_right = 3;
                    break;
            }
            Log.i("","Uiset printfontsize is "+printfontsize_new+"; Current font size:" + font_width+";" + font_height);
            String line;
            if(iscut){
                line = "";
            }
            else{
                line = "";
            }

            for(int i = 0;i < printtime;i++) {
                Iterator<JsonElement> iter = ja.iterator();
                while (iter.hasNext()) {

                    JsonObject obj = (JsonObject) iter.next();
                    if (obj == null) continue;

                    // A line feed at the dish scale opens every slip, before the optional table
                    // heading.
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.printText("\n");
                    int tableid_string = R.string.bill_table;
                    // Quick orders skip this heading, so their pickup code appears only in the
                    // footer. order_code must be non-null when this runs.
                    if (!isquick) {
                        mPrinter.setPrinter(13, 0);
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        if (!order_code.isEmpty()) {
                            tablename = tablename.replace(order_code+"-","");
                        }
                        mPrinter.printText(resources.getString(R.string.bill_table) + tablename + "\n\n");
                    }

                    mPrinter.setPrinter(13, 0);
                    mPrinter.setFont(0, normal_font_width, normal_font_height, 0, 0);
                    // The order time is printed at width scale 1 and height 0 whatever
                    // printfontsize is.
                    mPrinter.printText(resources.getString(R.string.order_time) + h + ":" + minute + ":" + s + "\n");

                    mPrinter.setPrinter(13, 0);
                    mPrinter.setFont(0, 0, 0, 0, 0);
                    mPrinter.printText(line);

                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    String addtions = obj.get("addtions").getAsString();
                    if (!obj.has("title")) {
                        obj.addProperty("title", "");
                    }

                    // The name rule is the same as in the other split layouts. When a titled dish
                    // has addtions, they are printed as text right after its table row.
                    if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {
                        final Table table2 = new Table(addtions + "" + obj.get("number").getAsString(), ";", new int[]{td_width_left, td_width_right});
                        mPrinter.printTable(table2);
                    } else {
                        final Table table2 = new Table(obj.get("title").getAsString() + "" + obj.get("number").getAsString(), ";", new int[]{td_width_left, td_width_right});
                        mPrinter.printTable(table2);
                        if (addtions != null && !addtions.equals("")) {
                            mPrinter.printText(addtions);
                        }
                    }

                    String memo = "";
                    if (!obj.get("memo").isJsonNull()) {
                        memo = obj.get("memo").getAsString();
                    }
                    if(memo!=null && !memo.equals("")){
                        Log.i("","MEMO :"+memo);
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        mPrinter.printText("\n" + memo);
                    }

                    String chase = obj.get("chase").getAsString();
                    if (chase != null && !chase.equals("")) {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Log.i("", "chase :" + chase);
                        mPrinter.printText("\n" + chase);
                    }

                    mPrinter.setFont(0, 0, 0, 0, 0);
                    mPrinter.printText("\n"+line);

                    Log.i(TAG,"\u6253\u5370\u5ba2\u670d\u7684\u540d\u5b572\uff1a"+staff);
                    // The staff line comes after the dish block, at the fixed smaller scale, and
                    // only for non-quick orders.
                    if (!staff.isEmpty() && !isquick) {
                        mPrinter.setPrinter(1, 1);
                        mPrinter.setPrinter(13, 0);
                        mPrinter.setFont(0, normal_font_width, normal_font_height, 0, 0);
                        mPrinter.printText(resources.getString(R.string.bill_staff) + staff);
                        mPrinter.setPrinter(1, 1);
                    }

                    // Takeaway orders are marked at the bottom of the dish list
                    if(isTakeway == 1){
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        mPrinter.setPrinter(13, 0);
                        mPrinter.printText(resources.getString(R.string.print_bottom_takeaway)+"\r\n");
                    }else{
                        mPrinter.setPrinter(13, 0);

                        mPrinter.setFont(0, font_width, font_height, 0, 0);

                        if(isquick) {

                            Log.i("", "Is quick and staff:" + staff);
                            mPrinter.printText("(" + staff + ")");
                            mPrinter.setPrinter(1, 1);
                        }
                        // Only quick orders switch the footer label to getfood_code. Dine-in slips
                        // repeat bill_table and the table name here.
                        if(isquick){
                            tableid_string = R.string.getfood_code;
                        }
                        if (!order_code.isEmpty()) {
                            tablename = tablename.replace(order_code+"-","");
                        }

                        mPrinter.printText(resources.getString(tableid_string) + tablename);
                    }



                    if (order_code != null && !order_code.isEmpty()){
                        mPrinter.printText("\n"+resources.getString(R.string.print_ordermessage_ordercode_title)+order_code);
                    }

                    if(i == 1){
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        mPrinter.printText("\n"+resources.getString(R.string.print_backup));
                    }

                    if(is_retry){
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        mPrinter.printText("\n\n(" + resources.getString(R.string.retry_print) + ")");
                    }

                    mPrinter.setFont(0, font_width, font_height, 0, 0);

                    // A space and three line feeds at the dish scale follow the last text, before
                    // the cut.
                    mPrinter.printText("\n \n\n");
                    Log.i("","");

                    // cutpaper
                    mPrinter.cutPaper(66, 86);
                }
            }
        }
    }

    /**
     * Continuous counterpart of the table-first layout. Each pass prints one slip with a leading
     * line feed, the table heading for non-quick orders, the order time at the fixed smaller
     * scale, every dish as a name-and-count table with addtions rows and memo and chase text, a
     * rule and the non-quick staff. It ends with the backup label, the takeaway mark, the
     * quick-order staff, the table or pickup line, the order code, the retry mark and a cut.
     */
    private static void printContinueCutKitchenMessage3(Resources resources, String company, boolean isquick, String tablename, String staff,
                                                       int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                                       int printbackup,int totalfont, int printfontsize, int isTakeway, int takeorder,String powerby_text,
                                                        String order_code,boolean is_retry){
        Log.i(TAG,"printContinueCutKitchenMessage3");
        Log.i(TAG,""+ja.toString());

        mPrinter.initPrinter();

        int printtime = 1;
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=8) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }

        int font_width = 0,font_height = 0;

        String line;
        if(iscut){
            line = "";
        }
        else{
            line = "";
        }

        int td_width_left = 13;
        int td_width_right = 3;

        int[] fontarr = new int[]{printfontsize};
        for(int xi = 0;xi < fontarr.length;xi++) {

            int printfontsize_new = fontarr[xi];
            Log.i("PrintUtils", "printfontsize:" + printfontsize_new);

            font_width = 0;
            font_height = 0;
            td_width_left = 13;
            td_width_right = 3;
            // The order time and staff lines use this smaller font
            int normal_font_width = 1;
            int normal_font_height = 0;
            switch (printfontsize_new){
                case 13:
                    font_width = 0;
                    font_height = 0;

                    td_width_left = 43;
                    td_width_right = 3;
                    break;
                case 18:
                    font_width = 1;
                    font_height = 0;

                    td_width_left = 21;
                    td_width_right = 3;
                    break;
                case 23:
                    font_width = 1;
                    font_height = 1;

                    td_width_left = 21;
                    td_width_right = 3;
                    break;
                case 28:
                    font_width = 2;
                    font_height = 1;

                    td_width_left = 13;
                    td_width_right = 3;
                    break;
                case 33:
                    font_width = 2;
                    font_height = 2;

                    td_width_left = 13;
                    td_width_right = 3;
                    break;
            }

            Log.i("", "Uiset printfontsize is " + printfontsize_new + "; Current font size:" + font_width + ";" + font_height);


            for (int i = 0; i < printtime; i++) {
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                mPrinter.printText("\n");
                int tableid_string = R.string.bill_table;
                // Non-quick slips open with the table line, with order_code removed from
                // tablename. The same name is printed again in the footer.
                if(!isquick) {
                    mPrinter.setPrinter(13, 0);
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    if(!order_code.isEmpty()){
                        tablename = tablename.replace(order_code+"-","");
                    }
                    mPrinter.printText("\n"+ resources.getString(R.string.bill_table) + tablename + "\n");
                }

                mPrinter.setPrinter(13, 0);
                mPrinter.setFont(0, normal_font_width, normal_font_height, 0, 0);
                // iscut adds a blank line above the order time. The cut at the end happens either
                // way.
                if(iscut){
                    mPrinter.printText("\n");
                }
                mPrinter.printText(resources.getString(R.string.order_time)+h +":"+minute+":"+s + "\n");

                mPrinter.setPrinter(13, 0);
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText(line);

                // A single width pair is shared by every dish table on the slip.
                int[] tableWidth = new int[]{td_width_left, td_width_right};

                Iterator<JsonElement> iter = ja.iterator();
                while (iter.hasNext()) {

                    JsonObject obj = (JsonObject) iter.next();
                    if (obj == null) continue;

                    String addtions = obj.get("addtions").getAsString();
                    if (!obj.has("title")) {
                        obj.addProperty("title", "");
                    }

                    if (obj.get("title").getAsString().isEmpty() && !addtions.isEmpty()) {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Table table3 = new Table(addtions + "" + obj.get("number").getAsString(), ";", tableWidth);
                        mPrinter.printTable(table3);
                    } else {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Table table3 = new Table(obj.get("title").getAsString() + "" + obj.get("number").getAsString(), ";", tableWidth);
                        if (addtions != null && !addtions.equals("")) {
                            table3.addRow(addtions);
                        }
                        mPrinter.printTable(table3);
                    }

                    String memo = "";
                    if (!obj.get("memo").isJsonNull()) {
                        memo = obj.get("memo").getAsString();
                    }
                    if (memo != null && !memo.equals("")) {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Log.i("PrintUtils", "memo:" + memo);
                        mPrinter.printText(memo);
                    }

                    String chase = obj.get("chase").getAsString();
                    if (chase != null && !chase.equals("")) {
                        mPrinter.setFont(0, font_width, font_height, 0, 0);
                        Log.i("", "chase :" + chase);
                        mPrinter.printText(chase);
                    }

                }

                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText("\n"+line);

                Log.i("PrintUtils","\u6253\u5370\u5ba2\u670d\u7684\u540d\u5b572\uff1a"+staff);
                // The staff line sits after the closing rule at the fixed smaller scale, only for
                // non-quick orders.
                if (!staff.isEmpty() && !isquick) {
                    mPrinter.setPrinter(1, 1);
                    mPrinter.setPrinter(13, 0);
                    mPrinter.setFont(0, normal_font_width, normal_font_height, 0, 0);
                    mPrinter.printText(resources.getString(R.string.bill_staff) + staff);
                    mPrinter.setPrinter(1, 1);
                }

                if (i == 1) {
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.printText("\n"+resources.getString(R.string.print_backup));
                }

                // With isTakeway 1, the takeaway mark (plus the delivery label when takeorder is
                // 1) is printed in parentheses. The table or pickup line still follows.
                if (isTakeway == 1) {
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.setPrinter(13, 0);


                    String takeaway_text = resources.getString(R.string.print_bottom_takeaway);

                    // Delivery orders get the delivery label appended
                    if (takeorder == 1) {
                        Log.i("", "takeorder:" + takeorder + ";\u6709\u9001\u8ca8\u7684\u5916\u8ce3\uff0c\u589e\u52a0\u9001\u8ca8\u7684\u6587\u5b57\u3002");
                        takeaway_text += ("-" + resources.getString(R.string.delivery_type2));
                    }

                    mPrinter.printText("\n(" + takeaway_text + ")");
                }

                if (isquick) {
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.setPrinter(13, 0);
                    mPrinter.printText("\n(" + staff + ")");
                }

                mPrinter.setPrinter(13, 0);
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                if (isquick) {
                    tableid_string = R.string.getfood_code;
                }
                if (!order_code.isEmpty()) {
                    tablename = tablename.replace(order_code+"-","");
                }
                mPrinter.printText("\n"+resources.getString(tableid_string) + tablename);

                if (order_code != null && !order_code.isEmpty()){
                    mPrinter.printText("\n"+resources.getString(R.string.print_ordermessage_ordercode_title)+order_code);
                }

                if(is_retry){
                    mPrinter.setFont(0, font_width, font_height, 0, 0);
                    mPrinter.printText("\n\n(" + resources.getString(R.string.retry_print) + ")");
                }

                mPrinter.setFont(0, font_width, font_height, 0, 0);

                mPrinter.printText("\n \n\n");
                Log.i("","");

                // cutpaper
                mPrinter.cutPaper(66, 86);
            }

        }

    }


    /**
     * Public entry for dine-in kitchen slips in the list-rendered image layouts. printtype 0 gives
     * one image slip per dish, and any other value one continuous image slip per pass. This
     * overload passes false for is_retry; the overload below takes it from the caller.
     */
    public static void printKitchenMessage(Resources resources, String company,
                                          boolean isquick, String tablename, String staff,
                                          int personnumber, JsonArray ja,
                                          PrinterInstance mPrinter,
                                          boolean iscut, int printtype, int printba,
                                          int totalfontckup,int printfontsize,  String powerby_text, String order_code){
        String print_type = String.valueOf(printtype);
        Log.i("","print_type is "+print_type);
        if(printtype == 0){
            printSplitKitchenMessage22(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,powerby_text,order_code, false);
        }
        else{
            printContinueCutKitchenMessage22(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,0,powerby_text,order_code, false);
        }
    }

    /**
     * Same dispatch as the overload above, passing is_retry through so every slip can carry the
     * retry label.
     */
    public static void printKitchenMessage(Resources resources, String company,
                                           boolean isquick, String tablename, String staff,
                                           int personnumber, JsonArray ja,
                                           PrinterInstance mPrinter,
                                           boolean iscut, int printtype, int printba,
                                           int totalfontckup,int printfontsize,  String powerby_text, String order_code, boolean is_retry){
        String print_type = String.valueOf(printtype);
        Log.i("","print_type is "+print_type);
        if(printtype == 0){
            printSplitKitchenMessage22(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,powerby_text,order_code, is_retry);
        }
        else{
            printContinueCutKitchenMessage22(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,0,0,powerby_text,order_code, is_retry);
        }
    }


    /**
     * Takeaway kitchen slips from this entry use the continuous per-line image layout whatever
     * printtype holds; printtype is only logged. isTakeway is 1 and order_code is empty, so the
     * footer shows the takeaway mark instead of the table line, with the delivery label when
     * takeorder is 1.
     */
    public static void printTakeawayKitchenMessage(Resources resources, String company,
                                          boolean isquick, String tablename, String staff,
                                          int personnumber, JsonArray ja,
                                          PrinterInstance mPrinter,
                                          boolean iscut, int printtype, int printba,
                                                   int totalfontckup,int printfontsize, int takeorder, String powerby_text, boolean is_retry){
        String print_type = String.valueOf(printtype);
        Log.i("","print_type is "+print_type);
        printContinueCutKitchenMessage2(resources, company, isquick, tablename, staff, personnumber, ja, mPrinter, iscut, printba, totalfontckup, printfontsize, 1,takeorder,powerby_text,"", is_retry);
    }


    /**
     * Takeaway counterpart of printKitchenMessage1 in the text-command layouts. printtype 0 gives
     * one slip per dish, and any other value one continuous slip. takeorder reaches only the
     * continuous layout, because the split layout has no delivery label. order_code is passed as
     * an empty string, so tablename is printed unchanged.
     */
    public static void printTakeawayKitchenMessage1(Resources resources, String company,
                                                   boolean isquick, String tablename, String staff,
                                                   int personnumber, JsonArray ja,
                                                   PrinterInstance mPrinter,
                                                   boolean iscut, int printtype, int printba,
                                                   int totalfontckup,int printfontsize, int takeorder, String powerby_text, boolean is_retry){
        Log.i(TAG,"printTakeawayKitchenMessage1");
        String print_type = String.valueOf(printtype);
        Log.i("","print_type is "+print_type);
        if(printtype == 0){
            printSplitKitchenMessage1(resources,company,isquick,tablename,staff,personnumber,ja,mPrinter,iscut,printba,totalfontckup,printfontsize,1,powerby_text,"", is_retry);
        }
        else{
            printContinueCutKitchenMessage1(resources, company, isquick, tablename, staff, personnumber, ja, mPrinter, iscut, printba, totalfontckup, printfontsize, 1,takeorder,powerby_text,"", is_retry);
        }
    }


    /**
     * Prints printnumber copies of a customer bill from the order object jo and the dish array ja.
     * Each copy has an optional restaurant name, the table or pickup heading, date and time, order
     * id, guest count and staff, the dish table, the subtotal block, the grand total, payment
     * details, address and phone, promotion text, a takeaway block, and the quick-order, barcode,
     * takeaway, staff and power-by footers, then a cut. When jo has a lang key, LangBill strings
     * replace the resource labels.
     */
    public static void printBillMessage(Resources resources, JsonArray ja, JsonObject jo,
                                        PrinterInstance mPrinter, boolean is80mm, int printnumber,
                                        int printtax,
                                        int printservice,final int totalfont,final int yqueue,
                                        String powerby_text,int table_print_size, Uiset uiset) {

        LangBill langBill;
        boolean hasLang = false;
        int curLang = 0;
        Log.i("PrintUtils","printBillMessage2::"+printservice);
        Log.i("PrintUtils",""+jo.toString());

        String company = jo.get("company").getAsString();
        String tablename = "";
        // tablename may be JSON null and then prints as empty. The key itself must exist.
        if (!jo.get("tablename").isJsonNull()) {
            tablename = jo.get("tablename").getAsString();
        }

        Log.i("PrintUtils","tablename:"+tablename);

        // A lang key switches every label that is looked up through langBill to that language.
        // Without it curLang stays 0 and the resource strings are used, although langBill is still
        // created.
        if(jo.has("lang")){
            hasLang = true;
            curLang = jo.get("lang").getAsInt();
        }
        langBill = new LangBill(curLang);


        Log.i("PrintUtils","curLang:"+curLang+";hasLang:"+hasLang);
        String staff = jo.get("staff").getAsString();
        String orderid = jo.get("orderid").getAsString();
        String personnumber = jo.get("personnumber").getAsString();
        String totalprice = jo.get("totalprice").getAsString();
        String tax = jo.get("").getAsString();
        jo.get("showservice").getAsInt();
        String servicecharge = jo.get("servicecharge").getAsString();
        String discount = jo.get("discount").getAsString();
        jo.get("intdiscount").getAsString();
        String coupon_name = "";
        if(jo.has("coupon_name")){
            coupon_name = jo.get("coupon_name").getAsString();
        }
        String tips = jo.get("tips").getAsString();
        String total = jo.get("total").getAsString();
        String splittotal = jo.get("splittotal").getAsString();
        String abn = jo.get("").getAsString();
        int splitway = jo.get("splitway").getAsInt();
        String payway = jo.get("payway").getAsString();
        String gathing = jo.get("gathing").getAsString();
        String change = jo.get("change").getAsString();
        String city = jo.get("city").getAsString();
        String address = jo.get("address").getAsString();
        String phone = jo.get("phone").getAsString();
        String promot = jo.get("promot").getAsString();
        // promot_size is optional. The default 0 falls to the base font in the promotion switch
        // below.
        int promot_size = 0;

        if(jo.has("promot_size")){
            promot_size = jo.get("promot_size").getAsInt();
        }

        int takeaway = jo.get("takeaway").getAsInt();
        String takeaddress = jo.get("takeaddress").getAsString();
        String takephone = jo.get("takephone").getAsString();
        String takename = "";

        if(jo.has("takename")){
            takename = jo.get("takename").getAsString();
        }

        int printway = jo.get("printway").getAsInt();
        // Takeaway with delivery
        int takeorder = 0;
        // takeorder is optional and defaults to 0. Only 1 adds the delivery label to the takeaway
        // text.
        if(jo.has("takeorder")){
            takeorder = jo.get("takeorder").getAsInt();
        }

        // Takeaway order ids lose their first character before they are printed or used in the
        // barcode, so "X1024" shows as 1024.
        if(takeaway == 1){
            orderid = orderid.substring(1);
            Log.i("","Takeway Orderid:"+orderid);
        }


        int print_barcode = 0;

        // print_barcode may be JSON null, which means no barcode. The key must still be present.
        if (!jo.get("print_barcode").isJsonNull()) {
            print_barcode = jo.get("print_barcode").getAsInt();
        }
        String print_modifier = jo.get("print_modifier").getAsString();
        String print_final_modifier = jo.get("print_final_modifier").getAsString();

        boolean isquick = jo.get("isquick").getAsBoolean();


        // printnumber full copies are printed, each with its own timestamp because the clock is
        // read inside the loop. A value of 0 or less prints nothing.
        for(int index = 0;index < printnumber;index++) {
            mPrinter.initPrinter();


            if (is80mm) {
                mPrinter.sendBytesData(new byte[]{});
            }
            // The restaurant name is printed only when enabled in the settings
            Log.i("PrintUtils","Print_restaurant_name:"+uiset.getPrint_restaurant_name());
            // Any setting other than 1 skips the name and only resets the font and printer setting
            // before the table heading.
            if(uiset.getPrint_restaurant_name() == 1) {
                mPrinter.setPrinter(13, 1);
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText("\n" + company + "\n");

                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.printText("\n");


                mPrinter.setPrinter(13, 0);
            }else{
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.setPrinter(13, 0);
            }


            Table table;
            // Two-column widths for the date and time table and the payment table: 20 and 20
            // normally, 30 and 20 when is80mm is true.
            int[] td_size = {20, 20};
            if (is80mm) {
                td_size = new int[]{30, 20};
            }

            String table_title = "";
            // Quick orders label the number as a pickup code, and others as a table. When lang was
            // given, a LangBill string replaces the resource label.
            if (isquick) {
                table_title = resources.getString(R.string.getfood_code);

                if (hasLang) {
                    table_title = langBill.getString("getfood_code");
                }
            } else {
                table_title = resources.getString(R.string.bill_table);

                if (hasLang) {
                    table_title = langBill.getString("bill_table");
                }
            }
            table_title = table_title + tablename;
            Log.i("","is quick is :" + isquick +", and table string is: " + table_title);
            String staff_title = "";
            // An empty staff leaves staff_title empty, which later leaves out the staff row or
            // line. Quick orders use the getfood_type label instead of bill_staff.
            if (!staff.isEmpty()) {

                staff_title = resources.getString(R.string.bill_staff);

                if (isquick) {
                    staff_title = resources.getString(R.string.getfood_type);

                    if (hasLang) {
                        staff_title = langBill.getString("getfood_type");
                    }
                }else{
                    if (hasLang) {
                        staff_title = langBill.getString("bill_staff");
                    }
                }
                staff_title = staff_title + staff;
            }

            Log.i("PrintUtils","\u52a0\u5927\u81fa\u865f\u7684\u5b57\u865f");
            // The table or pickup heading uses table_print_size for both setFont scale arguments.
            // The font then goes back to 0 and 0 for the rest of the header.
            mPrinter.setFont(0, table_print_size, table_print_size, 0, 0);
            mPrinter.printText(table_title+"\n\n");

            mPrinter.setFont(0, 0, 0, 0, 0);

            final Calendar cal = Calendar.getInstance();
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            int d = cal.get(Calendar.DATE);
            int h = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int s = cal.get(Calendar.SECOND);
            m = m + 1;
            String strm;
            if (m <= 9) {
                strm = "0" + m;
            } else {
                strm = m + "";
            }

            String strd;
            if (d <= 9) {
                strd = "0" + d;
            } else {
                strd = d + "";
            }

            // The date title ends with ";", so the Table puts the date in the first td_size cell
            // and the time in the second.
            String created_title =  resources.getString(R.string.bill_date) + strm + "/" + strd + "/" + y + ";";

            String time_title = resources.getString(R.string.bill_time) + h + ":" + minute + ":" + s;


            if (hasLang) {
                created_title =  langBill.getString("bill_date") + strm + "/" + strd + "/" + y + ";";

                time_title = langBill.getString("bill_time") + h + ":" + minute + ":" + s;
            }

            table = new Table(created_title+time_title, ";", td_size);
            String line_break;
            String orderid_title = resources.getString(R.string.bill_orderid) + orderid;
            String person_title = resources.getString(R.string.person_number) + personnumber;
            if (hasLang) {
                orderid_title =  langBill.getString("bill_orderid") + orderid;
                person_title =  langBill.getString("person_number") + personnumber;
            }
            // On 80 mm paper, the order id and guest count share a table row, and the staff takes
            // a row's first cell. On narrower paper each is printed as its own text line after the
            // date table.
            if (is80mm) {
                table.addRow(orderid_title+";"+person_title);
                if (!staff_title.isEmpty()){
                    table.addRow(staff_title+";");
                }
                mPrinter.printTable(table);
                line_break = "\n";
            } else {
                mPrinter.printTable(table);
                line_break = "\n";

                mPrinter.printText(orderid_title+"\n");
                mPrinter.printText(person_title+"\n");

                if (!staff_title.isEmpty()){
                    mPrinter.printText(staff_title+ "\n");
                }
            }

            String line = "";

            // Dish table widths: name 20, count 10, total 10, with the name widened to 30 on 80 mm
            // paper.
            int[] td_sizes = new int[]{20, 10,10};
            if (is80mm) {
                line = "";
                td_sizes = new int[]{30,10,10};
            }
            Log.i("",""+is80mm);

            mPrinter.printText(line);

            String dishname_title = resources.getString(R.string.bill_dish);
            String number_title = resources.getString(R.string.bill_pcs);
            String pri_title = resources.getString(R.string.bill_total);

            if (hasLang) {
                dishname_title = langBill.getString("bill_dish");
                number_title = langBill.getString("");
                pri_title = langBill.getString("bill_total");
            }

            table = new Table(dishname_title + ";" + number_title + ";" +
                    pri_title, ";", td_sizes);

            table.addRow(";;");

            Log.i("","the printway is "+printway);

            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {


                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                // title is read without a has() check here, unlike the kitchen slips. Every dish
                // object needs title, total, addtions and memos.
                String dishname = obj.get("title").getAsString();

                try {
                    dishname = URLDecoder.decode(dishname, "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                table.addRow(dishname+";"+obj.get("").getAsString()+";"+obj.get("total").getAsString());

                String addtions = obj.get("addtions").getAsString();
                if (!addtions.isEmpty()) {
                    // When printway is 0, addtions rows appear only if print_modifier is "1". For
                    // other printway values the print_final_modifier test decides.
                    if (print_modifier.equals("1")&&printway == 0) {
                        table.addRow(addtions);
                        Log.i("","");
                    }
                    if (print_final_modifier.equals("")&&printway != 0) {
                        table.addRow(addtions);
                        Log.i("","");
                    }
                }

                // Bills read the memos key, not the kitchen slips' memo. A non-empty value adds
                // one row under the dish.
                String memos = obj.get("memos").getAsString();
                if (!memos.isEmpty()) {
                    table.addRow(memos);
                }

            }

            mPrinter.printTable(table);

            mPrinter.printText(line);

            String total_title = resources.getString(R.string.bill_total);
            if(hasLang){

                total_title = langBill.getString("bill_total");
            }

            // The subtotal block uses 30 and 20 widths on every paper width, starting with the
            // pre-charge total.
            final Table table3 = new Table(total_title+ ";" +totalprice, ";", new int[]{30, 20});

            // Tax and service rows appear only when printtax or printservice is above 0.
            if (printtax > 0) {
                Log.i("","print tax here.");
                String tax_title = resources.getString(R.string.bill_vateur);
                if(hasLang){
                    tax_title = langBill.getString("bill_vateur");
                }
                table3.addRow(tax_title + ";" + tax);
            }
            if (printservice > 0) {
                String service_title = resources.getString(R.string.bill_servicecharge);
                if(hasLang){
                    service_title = langBill.getString("bill_servicecharge");
                }
                table3.addRow(service_title + ";" + servicecharge);
            }

            String discount_title = resources.getString(R.string.bill_discount);
            if(hasLang){
                discount_title = langBill.getString("bill_discount");
            }
            // The discount row is unconditional. It prints whatever text discount holds.
            table3.addRow(discount_title + ";" + discount);

            if(!coupon_name.isEmpty()) {
                String coupon2_title = resources.getString(R.string.coupon2);
                if(hasLang){
                    coupon2_title = langBill.getString("coupon2");
                }
                // The coupon row puts the coupon name followed by the coupon2 label in the first
                // cell and leaves the value cell empty.
                table3.addRow(coupon_name + coupon2_title + ";");
            }
            if (!tips.isEmpty()) {
                Log.i("PrintUtils","print tips");
                String tips_title = resources.getString(R.string.bill_tips);
                if(hasLang){
                    tips_title = langBill.getString("bill_tips");
                }
                table3.addRow(tips_title + ";" + tips);
            }
            table3.addRow(";");
            mPrinter.printTable(table3);


            mPrinter.sendBytesData(new byte[]{});

            int[] totalarr = new int[]{30, 20};

            // When totalfont is 1 the grand total uses scale 1 and 1, and the columns change to 10
            // for the label and 40 for the amount.
            if (totalfont == 1) {
                mPrinter.setFont(0, 1, 1, 0, 0);
                totalarr = new int[]{10, 40};
            }

            total_title = resources.getString(R.string.bill_total);
            if (hasLang) {
                total_title = langBill.getString("bill_total");
            }

            table = new Table(total_title+";" + total, ";", totalarr);
            table.addRow(";");

            // When splitway is 1, the total in the split currency is added under the grand total,
            // in the same enlarged font.
            if (splitway == 1) {

                String totalsplitecurrency_title = resources.getString(R.string.bill_totalsplitecurrency);

                if (hasLang) {
                    totalsplitecurrency_title = langBill.getString("bill_totalsplitecurrency");
                }
                table.addRow(totalsplitecurrency_title+";" + splittotal);
            }
            mPrinter.printTable(table);

            mPrinter.sendBytesData(new byte[]{});

            mPrinter.setFont(0, 0, 0, 0, 0);


            // When printway is 1, rows for payway, gathing and change are added.
            if (printway == 1) {
                String payway_title = resources.getString(R.string.mode_of_payment);
                String gathing_title = resources.getString(R.string.gathering2);
                String change_title = resources.getString(R.string.odd_change2);

                if (hasLang) {
                    payway_title = langBill.getString("mode_of_payment");
                    gathing_title = langBill.getString("gathering2");
                    change_title = langBill.getString("odd_change2");
                }

                table = new Table(payway_title+ ";" + payway, ";", td_size);
                table.addRow(gathing_title+";" + gathing);
                table.addRow(change_title+";" + change);
                if(!abn.isEmpty()){
                    table.addRow("" +abn);
                }
                mPrinter.printTable(table);
            }

            String address_title = resources.getString(R.string.bill_address);
            if (hasLang) {
                address_title = langBill.getString("bill_address");
            }

            // Address block: label column 15 and value column 35. The city goes on its own row
            // under the address value, and the phone row is added only when the phone is
            // non-empty.
            table = new Table(address_title + ";" + address, ";", new int[]{15, 35});
            table.addRow(";" + city);

            if (!phone.isEmpty()) {
                String phone_title = resources.getString(R.string.bill_phone);
                if (hasLang) {
                    phone_title = langBill.getString("bill_phone");
                }
                table.addRow(phone_title + ";" + phone);
            }



            mPrinter.printTable(table);

            if (!promot.isEmpty()) {

                int font_width, font_height;
                // Promotion text size: 13, 18 and 23 map to scales 0/0, 1/0 and 1/1. Any other
                // promot_size, including the default 0, uses the base font.
                switch (promot_size) {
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
                    default:
                        font_width = 0;
                        font_height = 0;
                        break;
                }
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                Log.i("", "promot size:" + font_width + ";" + font_height);
                mPrinter.setPrinter(1, 1);

                table = new Table(promot, ";", new int[]{});
                mPrinter.printTable(table);
            }

            mPrinter.setFont(0, 0, 0, 0, 0);
            mPrinter.setPrinter(1, 1);

            // The takeaway text is built even for dine-in bills, but it is printed only inside the
            // takeaway == 1 blocks below.
            String takeaway_text = resources.getString(R.string.print_bottom_takeaway);

            if(hasLang){
                takeaway_text = langBill.getString("print_bottom_takeaway");
            }
            // Delivery orders get the delivery label appended
            if(takeorder == 1){
                Log.i("","takeorder:" + takeorder+";\u6709\u9001\u8ca8\u7684\u5916\u8ce3\uff0c\u589e\u52a0\u9001\u8ca8\u7684\u6587\u5b57\u3002");

                if(hasLang){
                    takeaway_text +=("-"+langBill.getString("delivery_type2"));
                }else{
                    takeaway_text +=("-"+resources.getString(R.string.delivery_type2));
                }
            }

            // The takeaway block lists the name, address and phone, each only when non-empty, with
            // a blank row after each. It uses the same optional enlarged font as the grand total.
            if(takeaway == 1){

                mPrinter.sendBytesData(new byte[]{});

                int[] totalarr2 = new int[]{30, 20};

                if (totalfont == 1) {
                    mPrinter.setFont(0, 1, 1, 0, 0);
                    totalarr2 = new int[]{10, 40};
                }

                table = new Table(takeaway_text+";", ";", totalarr2);
                table.addRow(";");

                if(!takename.isEmpty()){

                    String dialog_newtakeawaydialog_name_title = resources.getString(R.string.dialog_newtakeawaydialog_name);

                    if(hasLang){
                        dialog_newtakeawaydialog_name_title = langBill.getString("dialog_newtakeawaydialog_name");
                    }
                    table.addRow(dialog_newtakeawaydialog_name_title+";"+takename);
                    table.addRow(";");
                }
                if (!takeaddress.isEmpty()) {


                    String takeawayaddress_title = resources.getString(R.string.billtitle_takeawayaddress);
                    if(hasLang){
                        takeawayaddress_title = langBill.getString("billtitle_takeawayaddress");
                    }
                    table.addRow(takeawayaddress_title+";"+takeaddress);
                    table.addRow(";");
                }

                if (!takephone.isEmpty()) {
                    String phone_title = resources.getString(R.string.billtitle_phone);
                    if(hasLang){
                        phone_title = langBill.getString("billtitle_phone");
                    }

                    table.addRow(phone_title+";"+ takephone);
                    table.addRow(";");
                }

                mPrinter.printTable(table);

                mPrinter.sendBytesData(new byte[]{});

                mPrinter.setFont(0, 0, 0, 0, 0);
            }

            Log.i("PrintUtils","printBillMessage==========="+isquick+","+yqueue);

            // A quick order with yqueue below 2 prints the pickup code at scale 1 and 1 near the
            // end of the bill. Larger yqueue values leave it out.
            if(isquick && yqueue < 2){
                mPrinter.setPrinter(1, 1);
                mPrinter.setPrinter(13, 1);
                mPrinter.setFont(0, 1,1, 0, 0);

                if(hasLang){
                    mPrinter.printText(langBill.getString("getfood_code") + tablename );
                }else{
                    mPrinter.printText(resources.getString(R.string.getfood_code) + tablename );
                }
                mPrinter.printText(line_break);
            }


            // A barcode of the order id is printed only on 80 mm paper, and only when
            // print_barcode is 1 and printway is 0. Type 73 is the type printBarCode labels
            // CODE128.
            if (print_barcode == 1&&printway == 0&&is80mm) {
                mPrinter.printText(line);
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.setPrinter(13, 1);
                Barcode barcode = new Barcode((byte) 73, 2, 130, 2, orderid);
                mPrinter.printBarCode(barcode);
                Log.i("","print barcode.");
            }


            // Takeaway bills repeat the takeaway text, in parentheses, at scale 2 and 2 as a
            // closing mark.
            if(takeaway == 1){
                mPrinter.setPrinter(1, 1);
                mPrinter.setFont(0, 2,2, 0, 0);
                mPrinter.setPrinter(13, 1);
                mPrinter.printText("("+takeaway_text+")");
            }

            // The quick-order footer puts the staff value read from jo in parentheses at scale 2
            // and 2.
            if(isquick && yqueue < 2){
                mPrinter.setPrinter(1, 1);

                mPrinter.setFont(0, 2,2, 0, 0);

                mPrinter.setPrinter(13, 1);

                mPrinter.printText("("+jo.get("staff").getAsString()+")");
            }

            if(powerby_text != null && !powerby_text.isEmpty()){
                mPrinter.setPrinter(1, 2);
                mPrinter.setFont(0, 0, 0, 0, 0);

                mPrinter.setPrinter(13, 1);
                mPrinter.printText(powerby_text);
            }

            mPrinter.setPrinter(1, 1);

            // cutpaper
            mPrinter.cutPaper(66, 86);


            Log.i("PrintUtils","Bill is printed,orderid:"+orderid);

        }

    }


    /**
     * Same bill as the overload that takes a Uiset, but it always uses resource labels and always
     * prints the company name at the top. There is no lang handling.
     */
    public static void printBillMessage(Resources resources, JsonArray ja, JsonObject jo,
                                        PrinterInstance mPrinter, boolean is80mm, int printnumber,
                                        int printtax,
                                        int printservice,final int totalfont,final int yqueue,
                                        String powerby_text,int table_print_size) {

        Log.i("PrintUtils","printBillMessage::"+printservice);
        Log.i("PrintUtils",""+jo.toString());

        String company = jo.get("company").getAsString();
        String tablename = "";
        // tablename may be JSON null, but the key must exist. Most other keys are read directly
        // and must be present.
        if (!jo.get("tablename").isJsonNull()) {
            tablename = jo.get("tablename").getAsString();
        }
        String staff = jo.get("staff").getAsString();
        String orderid = jo.get("orderid").getAsString();
        String personnumber = jo.get("personnumber").getAsString();
        String totalprice = jo.get("totalprice").getAsString();
        String tax = jo.get("").getAsString();
        jo.get("showservice").getAsInt();
        String servicecharge = jo.get("servicecharge").getAsString();
        String discount = jo.get("discount").getAsString();
        jo.get("intdiscount").getAsString();
        String coupon_name = "";
        if(jo.has("coupon_name")){
            coupon_name = jo.get("coupon_name").getAsString();
        }
        String tips = jo.get("tips").getAsString();
        String total = jo.get("total").getAsString();
        String splittotal = jo.get("splittotal").getAsString();
        String abn = jo.get("").getAsString();
        int splitway = jo.get("splitway").getAsInt();
        String payway = jo.get("payway").getAsString();
        String gathing = jo.get("gathing").getAsString();
        String change = jo.get("change").getAsString();
        String city = jo.get("city").getAsString();
        String address = jo.get("address").getAsString();
        String phone = jo.get("phone").getAsString();
        String promot = jo.get("promot").getAsString();
        int promot_size = 0;

        if(jo.has("promot_size")){
            promot_size = jo.get("promot_size").getAsInt();
        }

        int takeaway = jo.get("takeaway").getAsInt();
        String takeaddress = jo.get("takeaddress").getAsString();
        String takephone = jo.get("takephone").getAsString();
        String takename = "";

        if(jo.has("takename")){
            takename = jo.get("takename").getAsString();
        }

        int printway = jo.get("printway").getAsInt();
        // Takeaway with delivery
        int takeorder = 0;
        if(jo.has("takeorder")){
            takeorder = jo.get("takeorder").getAsInt();
        }

        // As in the other overload, takeaway order ids drop their first character before printing
        // and before the barcode.
        if(takeaway == 1){
            orderid = orderid.substring(1);
            Log.i("","Takeway Orderid:"+orderid);
        }

        int print_barcode = 0;

        if (!jo.get("print_barcode").isJsonNull()) {
            print_barcode = jo.get("print_barcode").getAsInt();
        }
        String print_modifier = jo.get("print_modifier").getAsString();
        String print_final_modifier = jo.get("print_final_modifier").getAsString();

        boolean isquick = jo.get("isquick").getAsBoolean();


        // Each of the printnumber copies reads the clock itself, so copies printed across a second
        // boundary show different times.
        for(int index = 0;index < printnumber;index++) {
            mPrinter.initPrinter();


            if (is80mm) {
                mPrinter.sendBytesData(new byte[]{});
            }
            mPrinter.setPrinter(13, 1);
            mPrinter.setFont(0, 0, 0, 0, 0);
            mPrinter.printText("\n" + company + "\n");

            mPrinter.setFont(0, 0, 0, 0, 0);
            mPrinter.printText("\n");


            mPrinter.setPrinter(13, 0);

            Table table;
            int[] td_size = {20, 20};
            if (is80mm) {
                td_size = new int[]{30, 20};
            }

            String table_title = "";
            if (isquick) {
                table_title = resources.getString(R.string.getfood_code);
            } else {
                table_title = resources.getString(R.string.bill_table);
            }
            table_title = table_title + tablename;
            Log.i("","is quick is :" + isquick +", and table string is: " + table_title);
            String staff_title = "";
            if (!staff.isEmpty()) {
                if (isquick) {
                    staff_title = resources.getString(R.string.getfood_type) + staff;
                }
                else {
                    staff_title = resources.getString(R.string.bill_staff) + staff;
                }
            }

            Log.i("PrintUtils","\u52a0\u5927\u81fa\u865f\u7684\u5b57\u865f");
            mPrinter.setFont(0, table_print_size, table_print_size, 0, 0);
            mPrinter.printText(table_title+"\n\n");

            mPrinter.setFont(0, 0, 0, 0, 0);

            final Calendar cal = Calendar.getInstance();
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            int d = cal.get(Calendar.DATE);
            int h = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int s = cal.get(Calendar.SECOND);
            m = m + 1;
            String strm;
            if (m <= 9) {
                strm = "0" + m;
            } else {
                strm = m + "";
            }

            String strd;
            if (d <= 9) {
                strd = "0" + d;
            } else {
                strd = d + "";
            }

            String created_title =  resources.getString(R.string.bill_date) + strm + "/" + strd + "/" + y + ";";

            String time_title = resources.getString(R.string.bill_time) + h + ":" + minute + ":" + s;

            table = new Table(created_title+time_title, ";", td_size);
            // The order id and guest count go into the date table on 80 mm paper, and are printed
            // as separate text lines otherwise.
            if (is80mm) {
                String orderid_title = resources.getString(R.string.bill_orderid) + orderid;
                String person_title = resources.getString(R.string.person_number) + personnumber;
                table.addRow(orderid_title+";"+person_title);
                if (!staff_title.isEmpty()){
                    table.addRow(staff_title+";");
                }
                mPrinter.printTable(table);
            } else {
                mPrinter.printTable(table);

                mPrinter.printText(resources.getString(R.string.bill_orderid) + orderid + "\n");
                mPrinter.printText(resources.getString(R.string.person_number) + personnumber + "\n");

                if (!staff_title.isEmpty()){
                    mPrinter.printText(staff_title+ "\n");
                }
            }

            String line = "";

            int[] td_sizes = new int[]{20, 10,10};
            if (is80mm) {
                line = "";
                td_sizes = new int[]{30,10,10};
            }
            Log.i("",""+is80mm);

            mPrinter.printText(line);

            table = new Table(resources.getString(R.string.bill_dish) + ";" + resources.getString(R.string.bill_pcs) + ";" +
                    resources.getString(R.string.bill_total), ";", td_sizes);

            table.addRow(";;");

            Log.i("","the printway is "+printway);

            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {


                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;

                String dishname = obj.get("title").getAsString();

                try {
                    dishname = URLDecoder.decode(dishname, "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                table.addRow(dishname+";"+obj.get("").getAsString()+";"+obj.get("total").getAsString());

                String addtions = obj.get("addtions").getAsString();
                if (!addtions.isEmpty()) {
                    // The addtions rule is the same as in the other overload: print_modifier
                    // decides when printway is 0, and print_final_modifier decides otherwise.
                    if (print_modifier.equals("1")&&printway == 0) {
                        table.addRow(addtions);
                        Log.i("","");
                    }
                    if (print_final_modifier.equals("")&&printway != 0) {
                        table.addRow(addtions);
                        Log.i("","");
                    }
                }

                String memos = obj.get("memos").getAsString();
                if (!memos.isEmpty()) {
                    table.addRow(memos);
                }

            }

            mPrinter.printTable(table);

            mPrinter.printText(line);
            final Table table3 = new Table(resources.getString(R.string.bill_total) + ";" + totalprice, ";", new int[]{30, 20});


            if (printtax > 0) {
                Log.i("","print tax here.");
                table3.addRow(resources.getString(R.string.bill_vateur) + ";" + tax);
            }
            if (printservice > 0) {
                table3.addRow(resources.getString(R.string.bill_servicecharge) + ";" + servicecharge);
            }

            table3.addRow(resources.getString(R.string.bill_discount) + ";" + discount);
            if(!coupon_name.isEmpty()) {
                table3.addRow(coupon_name + resources.getString(R.string.coupon2) + ";");
            }
            if (!tips.isEmpty()) {
                Log.i("PrintUtils","print tips");
                table3.addRow(resources.getString(R.string.bill_tips) + ";" + tips);
            }
            table3.addRow(";");
            mPrinter.printTable(table3);


            mPrinter.sendBytesData(new byte[]{});

            int[] totalarr = new int[]{30, 20};

            // totalfont 1 enlarges the grand total to scale 1 and 1 with 10 and 40 widths. Other
            // values keep 30 and 20 at the current font.
            if (totalfont == 1) {
                mPrinter.setFont(0, 1, 1, 0, 0);
                totalarr = new int[]{10, 40};
            }

            table = new Table(resources.getString(R.string.bill_total)+";" + total, ";", totalarr);
            table.addRow(";");

            if (splitway == 1) {
                table.addRow(resources.getString(R.string.bill_totalsplitecurrency) + ";" + splittotal);
            }
            mPrinter.printTable(table);

            mPrinter.sendBytesData(new byte[]{});


            mPrinter.setFont(0, 0, 0, 0, 0);


            if (printway == 1) {
                table = new Table(resources.getString(R.string.mode_of_payment) + ";" + payway, ";", td_size);
                table.addRow(resources.getString(R.string.gathering2) + ";" + gathing);
                table.addRow(resources.getString(R.string.odd_change2) + ";" + change);
                if(!abn.isEmpty()){
                    table.addRow("" +abn);
                }
                mPrinter.printTable(table);
            }

            table = new Table(resources.getString(R.string.bill_address) + ";" + address, ";", new int[]{15, 35});
            table.addRow(";" + city);

            if (!phone.isEmpty()) {
                table.addRow(resources.getString(R.string.bill_phone) + ";" + phone);
            }

            mPrinter.printTable(table);

            if (!promot.isEmpty()) {

                int font_width, font_height;
                // Promotion scale mapping as in the other overload. Unknown sizes print at base
                // scale.
                switch (promot_size) {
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
                    default:
                        font_width = 0;
                        font_height = 0;
                        break;
                }
                mPrinter.setFont(0, font_width, font_height, 0, 0);
                Log.i("", "promot size:" + font_width + ";" + font_height);
                mPrinter.setPrinter(1, 1);

                table = new Table(promot, ";", new int[]{});
                mPrinter.printTable(table);
            }

            mPrinter.setFont(0, 0, 0, 0, 0);
            mPrinter.setPrinter(1, 1);

            String takeaway_text = resources.getString(R.string.print_bottom_takeaway);

            // Delivery orders get the delivery label appended
            if(takeorder == 1){
                Log.i("","takeorder:" + takeorder+";\u6709\u9001\u8ca8\u7684\u5916\u8ce3\uff0c\u589e\u52a0\u9001\u8ca8\u7684\u6587\u5b57\u3002");
                takeaway_text +=("-"+resources.getString(R.string.delivery_type2));

            }

            if(takeaway == 1){

                mPrinter.sendBytesData(new byte[]{});

                int[] totalarr2 = new int[]{30, 20};

                if (totalfont == 1) {
                    mPrinter.setFont(0, 1, 1, 0, 0);
                    totalarr2 = new int[]{10, 40};
                }

                table = new Table(takeaway_text+";", ";", totalarr2);
                table.addRow(";");

                if(!takename.isEmpty()){
                    table.addRow(resources.getString(R.string.dialog_newtakeawaydialog_name)+";"+takename);
                    table.addRow(";");
                }
                if (!takeaddress.isEmpty()) {
                    table.addRow(resources.getString(R.string.billtitle_takeawayaddress)+";"+takeaddress);
                    table.addRow(";");
                }

                if (!takephone.isEmpty()) {
                    table.addRow(resources.getString(R.string.billtitle_phone)+";"+ takephone);
                    table.addRow(";");
                }

                mPrinter.printTable(table);

                mPrinter.sendBytesData(new byte[]{});

                mPrinter.setFont(0, 0, 0, 0, 0);
            }

            Log.i("PrintUtils","printBillMessage==========="+isquick+","+yqueue);

            // The pickup code is printed again only for quick orders with yqueue below 2.
            if(isquick && yqueue < 2){
                mPrinter.setPrinter(1, 1);
                mPrinter.setPrinter(13, 1);
                mPrinter.setFont(0, 1,1, 0, 0);

                mPrinter.printText(resources.getString(R.string.getfood_code) + tablename );
                mPrinter.printText("\n");
            }

            // The order-id barcode needs 80 mm paper, print_barcode 1 and printway 0, as in the
            // other overload.
            if (print_barcode == 1&&printway == 0&&is80mm) {
                mPrinter.printText(line);
                mPrinter.setFont(0, 0, 0, 0, 0);
                mPrinter.setPrinter(13, 1);
                Barcode barcode = new Barcode((byte) 73, 2, 130, 2, orderid);
                mPrinter.printBarCode(barcode);
                Log.i("","print barcode.");
            }


            if(takeaway == 1){
                mPrinter.setPrinter(1, 1);
                mPrinter.setFont(0, 2,2, 0, 0);
                mPrinter.setPrinter(13, 1);
                mPrinter.printText("("+takeaway_text+")");
            }

            if(isquick && yqueue < 2){
                mPrinter.setPrinter(1, 1);

                mPrinter.setFont(0, 2,2, 0, 0);

                mPrinter.setPrinter(13, 1);

                mPrinter.printText("("+jo.get("staff").getAsString()+")");
            }

            if(powerby_text != null && !powerby_text.isEmpty()){
                mPrinter.setPrinter(1, 2);
                mPrinter.setFont(0, 0, 0, 0, 0);

                mPrinter.setPrinter(13, 1);
                mPrinter.printText(powerby_text);
            }

            mPrinter.setPrinter(1, 1);

            // cutpaper
            mPrinter.cutPaper(66, 86);


            Log.i("PrintUtils","Bill is printed,orderid:"+orderid);

        }

    }

    /**
     * Prints a takeaway order sheet, once or twice depending on printbackup. It has a heading, a
     * header that depends on personnumber, the menu title, a single table of all dishes with their
     * notes and separators, and a large takeaway label. The paper is cut after each copy only when
     * iscut is true.
     */
    public static void printTakeawayMessage(Resources resources, String company, boolean isquick, String tablename, String staff,
                                            int personnumber, JsonArray ja, PrinterInstance mPrinter, boolean iscut,
                                            int printtype, int printbackup ){

        Log.d("", "print takeaway bill.");
        mPrinter.initPrinter();

        int printtime = 1;
        // Only printbackup equal to 1 prints a second copy, which adds backup rows under every
        // dish.
        if (printbackup == 1){
            printtime = 2;
        }

        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        m = m + 1;
        String strm;
        if (m <=9) {
            strm = "0" + m;
        }
        else{
            strm = m + "";
        }

        String strd;
        if (d <=9) {
            strd = "0" + d;
        }
        else{
            strd = d + "";
        }
        for(int i = 0;i < printtime;i++) {
            // The company name heads every copy at scale 1 and 1.
            mPrinter.setFont(0, 1, 1, 0, 0);

            mPrinter.printText("\n"+company + "\n");

            if(personnumber == -1){
                // The staff field holds three '+'-separated lines
                mPrinter.printText(tablename+ "\n");

                // split takes a regular expression, so the plus sign is put in a character class
                // to match it literally. staff must hold at least three parts, because index 2 is
                // read: "a+b+c" prints a, b and c on three lines.
                String[] staffArr = staff.split("[+]");
                mPrinter.printText(staffArr[0] + "\n");

                mPrinter.printText(staffArr[1] + "\n");

                mPrinter.printText(staffArr[2] + "\n");

                mPrinter.printText(strm + "/" + strd + "/" + y + " " + h + ":" + minute+":"+s);
            }
            else{

                // Any other personnumber gives a two-column header at height scale 1: the table or
                // pickup label beside the staff or type label, then date and time. A guest-count
                // row is added only when personnumber is above 0.
                mPrinter.setFont(0, 0, 1, 0, 0);

                int tableid_string = R.string.bill_table;
                if(isquick){
                    tableid_string = R.string.getfood_code;
                }
                int staffid_string = R.string.bill_staff;
                if(isquick){
                    staffid_string = R.string.getfood_type;
                }

                final Table table = new Table(resources.getString(tableid_string) + tablename+";"+resources.getString(staffid_string) + staff,
                        ";", new int[] {20,20});

                table.addRow(resources.getString(R.string.bill_date)+strm + "/" + strd + "/" + y +";"+resources.getString(R.string.bill_time) + h + ":" + minute+":"+s);


                if(personnumber > 0){
                    table.addRow(resources.getString(R.string.personnumber)+personnumber+";");
                }

                mPrinter.printTable(table);

            }

            mPrinter.setFont(0, 0, 0, 0, 0);
            mPrinter.printText("");
            mPrinter.printText(resources.getString(R.string.bill_menu) + "\n");


            mPrinter.setFont(0, 1, 1, 0, 0);
            String appendstr = "";

            // All dishes go into this one table, count 5 wide and name 35 wide. The ";" row adds a
            // separating row under the header.
            final Table table2 = new Table(resources.getString(R.string.bill_pcs) + ";" + resources.getString(R.string.bill_name)+appendstr,
                    ";", new int[]{5,35});
            table2.addRow(";");

            Iterator<JsonElement> iter = ja.iterator();
            while (iter.hasNext()) {

                JsonObject obj = (JsonObject) iter.next();
                if (obj == null) continue;


                // Each dish adds its count and title row. When personnumber is above 0 a price row
                // follows, then non-empty addtions and memo rows.
                String row_detail = obj.get("number").getAsString() +";" + obj.get("title").getAsString();

                table2.addRow(row_detail);

                if(personnumber > 0){
                    String sub = obj.get("price").getAsString();
                    table2.addRow(sub);
                }


                String addtions = obj.get("addtions").getAsString();
                if(addtions != null && !addtions.equals("")){
                    table2.addRow(addtions);
                }

                String memo = "";
                if (!obj.get("memo").isJsonNull()) {
                    memo = obj.get("memo").getAsString();
                }
                if(memo!=null && !memo.equals("")){
                    table2.addRow(memo);
                }

                // A rule of 23 dashes separates dishes inside the table. Chase notes come after
                // the rule, followed by a blank row.
                String line = "-----------------------";

                table2.addRow(line);

                String chase = obj.get("chase").getAsString();
                if (chase != null && !chase.equals("")) {
                    table2.addRow(chase);
                    table2.addRow(";");
                }

                // On the second copy each dish gets a rule, the backup label and a blank row.
                if(i == 1){
                    table2.addRow(line);
                    String print_backup = resources.getString(R.string.print_backup);
                    table2.addRow(print_backup);
                    table2.addRow(";");
                }
            }



            mPrinter.printTable(table2);

            // The takeaway label closes each copy at scale 3 and 3.
            mPrinter.setFont(0, 3, 3, 0, 0);
            mPrinter.setPrinter(13, 1);
            mPrinter.printText(resources.getString(R.string.print_bottom_takeaway)+ "\r\n");

            mPrinter.setPrinter(1, 2);
            // cutpaper
            if(iscut) {
                // This is the only routine where iscut decides the cut. Without it the copies
                // follow each other with no cut.
                mPrinter.cutPaper(66, 86);
            }
        }
    }

    public static void openCashBox(PrinterInstance mPrinter,int foot) {
        mPrinter.sendBytesData(new byte[]{});
    }

    /**
     * Prints one string at scale 3 and 3 followed by CR LF, then cuts. No heading or footer is
     * added.
     */
    public static void printText2(String str,PrinterInstance mPrinter){

        mPrinter.initPrinter();

        mPrinter.setFont(0, 3, 3, 0, 0);
        mPrinter.printText(str+ "\r\n");

        mPrinter.setPrinter(1, 2);
        // cutpaper
        mPrinter.cutPaper(66, 86);

    }


    /**
     * Prints a message at scale 3 and 3. When print_time is non-empty, the time follows at height
     * scale 1. The optional power-by text comes last, before the cut. print_time must not be null.
     */
    public static void printText3(String str, String print_time,PrinterInstance mPrinter,String powerby_text){

        mPrinter.initPrinter();

        mPrinter.setFont(0, 3, 3, 0, 0);

        String line;
        line = "";
        mPrinter.printText(str+ "\r\n");

        if (!print_time.isEmpty()) {
            mPrinter.setFont(0, 0, 1, 0, 0);
            mPrinter.printText(line);
            mPrinter.printText(print_time + "\n");
        }

        if(powerby_text != null && !powerby_text.isEmpty()){
            mPrinter.setPrinter(1, 2);
            mPrinter.setFont(0, 0, 0, 0, 0);

            mPrinter.setPrinter(13, 1);
            mPrinter.printText(powerby_text);
        }

        mPrinter.setPrinter(1, 1);
        mPrinter.cutPaper(66, 86);
    }

    /**
     * Prints an order-code ticket: the title label at base scale, the code at scale 1 and 1, a
     * type 73 barcode of the same code, then the closing label and a cut.
     */
    public static void printOrderCode(Resources resources, String table_name, String order_code, PrinterInstance mPrinter){
        Log.i("PrintUtils","printOrderCode:"+table_name+";order_code:"+order_code+";");
        mPrinter.initPrinter();

        int font_width = 0,font_height = 0;
        mPrinter.setFont(0, font_width, font_height, 0, 0);
        mPrinter.setPrinter(13, 1);
        mPrinter.printText(resources.getString(R.string.print_ordercode_title)+"\n");

        mPrinter.setFont(0, 1, 1, 0, 0);
        mPrinter.printText(order_code+"\n");

        mPrinter.setPrinter(13, 1);
        Barcode barcode = new Barcode((byte) 73, 4, 100, 0, order_code);
        mPrinter.printBarCode(barcode);

        mPrinter.setFont(0, font_width, font_height, 0, 0);
        mPrinter.printText(resources.getString(R.string.print_ordercode_boot)+"\n");
        // cutpaper
        mPrinter.cutPaper(66, 86);
    }

    /**
     * Prints a table message at a size chosen from printfontsize. str is split on "|" into a table
     * name and a message. The message lines are followed by the optional time at height scale 1,
     * the optional power-by text and a cut.
     */
    public static void printText5(Resources resources, String str, String print_time, PrinterInstance mPrinter, int printfontsize, String powerby_text){

        mPrinter.initPrinter();

        // The defaults are 2 and 2, so a size outside the switch prints large. In the kitchen
        // layouts an unknown size falls back to 0 and 0 instead.
        int font_width = 2,font_height = 2;

        switch (printfontsize){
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
        }

        Log.i("","printText5 printfontsize is "+printfontsize+"; Current font size:" + font_width+";" + font_height);

        mPrinter.setFont(0, font_width, font_height, 0, 0);

        // Field 1 holds the table name and field 2 the message text
        String[] strArr = str.split("\\|");
        String table = "";
        String textcontent = "";
        // split takes a regular expression, so the pipe is escaped. Field 0 and fields after 2 are
        // ignored: "x|8|Need water" gives table 8 and the text "Need water". A string with no pipe
        // leaves both empty.
        for(int n = 0;n < strArr.length;n++){

            String aaa = strArr[n];
            if (aaa == null){
                continue;
            }
            switch (n){

                case 1:
                    table += aaa;
                    break;
                case 2:
                    textcontent += aaa;
                    break;
            }
            Log.i("PrintUtils",""+aaa);
        }

        mPrinter.printText(resources.getString(R.string.bill_table) + table + "\n");
        mPrinter.printText(resources.getString(R.string.print_text) + textcontent + "\n");

        if (!print_time.isEmpty()) {
            mPrinter.setFont(0, 0, 1, 0, 0);
            mPrinter.printText("");
            mPrinter.printText(print_time + "\n");
        }

        if(powerby_text != null && !powerby_text.isEmpty()){
            mPrinter.setPrinter(1, 2);
            mPrinter.setFont(0, 0, 0, 0, 0);

            mPrinter.setPrinter(13, 1);
            mPrinter.printText(powerby_text);
        }

        mPrinter.setPrinter(1, 1);
        // cutpaper
        mPrinter.cutPaper(66, 86);
    }
    /**
     * Prints an optional title at scale 3 and 3, then the body at scale 2 and 2, the optional
     * power-by text and a cut. An empty title skips the title line; title must not be null.
     */
    public static void printText4(String str, String title,PrinterInstance mPrinter,String powerby_text){

        mPrinter.initPrinter();

        if(!title.isEmpty()) {
            mPrinter.setFont(0, 3, 3, 0, 0);
            mPrinter.printText(title + "\r\n");
        }

        mPrinter.setFont(0, 2, 2, 0, 0);
        mPrinter.printText(str+ "\r\n");

        if(powerby_text != null && !powerby_text.isEmpty()){
            mPrinter.setPrinter(1, 2);
            mPrinter.setFont(0, 0, 0, 0, 0);

            mPrinter.setPrinter(13, 1);
            mPrinter.printText(powerby_text);
        }

        mPrinter.setPrinter(1, 1);
        // cutpaper
        mPrinter.cutPaper(66, 86);

    }

    /**
     * Prints a two-column report. The company name comes first, then valuels[0] as a heading with
     * every "%" replaced by a space, then one row per index from 1 on with the title and value.
     * Index 0 of titlels is not printed, and valuels must be at least as long as titlels. Titles
     * ["", "Cash"] with values ["Daily%report", "120"] print the heading "Daily report" and the
     * row Cash 120.
     */
    public static void printTable(final List<String> titlels,final List<String> valuels, PrinterInstance mPrinter,String companyname,boolean is58mm) {

        mPrinter.initPrinter();
        mPrinter.sendBytesData(new byte[]{});
        mPrinter.setPrinter(13, 1);
        mPrinter.setFont(0, 0, 0, 0, 0);

        int headindex = 0;

        mPrinter.printText("\n"+companyname+"\n"+valuels.get(headindex).replace("%"," "));

        mPrinter.setFont(0, 0, 0, 0, 0);
        final Table table;
        // 58 mm paper uses widths 14 and 18, and other paper 16 and 28. setColumnAlignRight(true)
        // is set on the table for both.
        if (is58mm) {
            table = new Table(";", ";", new int[] {14,18});
        } else {
            table = new Table(";", ";", new int[] {16,28});
        }
        table.setColumnAlignRight(true);
        int size = titlels.size();
        for(int j = 1;j < size;j++) {
            table.addRow(titlels.get(j)+";"+valuels.get(j));
        }
        mPrinter.printTable(table);
        mPrinter.setPrinter(1, 2);
        mPrinter.cutPaper(66, 86);

    }

    /**
     * Four-column version of printTable. Each row joins titlels, valuels, cols3 and cols4 at the
     * same index from 1 on, so all four lists must be at least as long as titlels. valuels[0] is
     * again the heading, with "%" turned into spaces.
     */
    public static void printTable2(final List<String> titlels,final List<String> valuels,final List<String> cols3,final List<String> cols4, PrinterInstance mPrinter,String companyname,boolean is58mm) {

        mPrinter.initPrinter();
        mPrinter.sendBytesData(new byte[]{});
        mPrinter.setPrinter(13, 1);
        mPrinter.setFont(0, 0, 0, 0, 0);

        int headindex = 0;

        mPrinter.printText("\n"+companyname+"\n"+valuels.get(headindex).replace("%"," ")+"\n");

        mPrinter.setFont(0, 0, 0, 0, 0);
        final Table table;
        if (is58mm) {
            table = new Table(";", ";", new int[] {});
        } else {
            table = new Table(";", ";", new int[] {});
        }
        table.setColumnAlignRight(true);
        int size = titlels.size();
        for(int j = 1;j < size;j++) {
            table.addRow(titlels.get(j)+";"+valuels.get(j)+";"+cols3.get(j)+";"+cols4.get(j));
        }
        mPrinter.printTable(table);
        mPrinter.setPrinter(1, 2);
        mPrinter.cutPaper(66, 86);

    }




    /**
     * Prints sample barcodes of several type bytes, each after a text label, at left margin 15,
     * using fixed sample data. It does not cut the paper.
     */
    public static void printBarCode(PrinterInstance mPrinter) {
        mPrinter.initPrinter();

        mPrinter.setFont(0, 0, 0, 0, 0);

        mPrinter.setLeftMargin(15);
        // print bar code
        mPrinter.printText("");
        Barcode barcode = new Barcode((byte) 0, 2, 150, 2, "123456789012");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("");
        barcode = new Barcode((byte) 2, 2, 150, 2, "123456789012");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("");
        barcode = new Barcode((byte) 3, 2, 150, 2, "1234567");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("CODE39\n");
        barcode = new Barcode((byte) 4, 2, 150, 2, "123456");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("");
        barcode = new Barcode((byte) 5, 2, 150, 2, "123456");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("CODABAR\n");
        barcode = new Barcode((byte) 6, 2, 150, 2, "123456");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("CODE93\n");
        barcode = new Barcode((byte) 72, 2, 150, 2, "123456");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("CODE128\n");
        barcode = new Barcode((byte) 73, 2, 150, 2, "");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("PDF417\n");
        barcode = new Barcode((byte) 100, 2, 3, 6, "");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("DATAMATRIX\n");
        barcode = new Barcode((byte) 101, 2, 3, 6, "");
        mPrinter.printBarCode(barcode);

        mPrinter.printText("QRCODE\n");
        barcode = new Barcode((byte) 102, 2, 3, 6, "");
        mPrinter.printBarCode(barcode);
        mPrinter.setPrinter(1, 1);
    }


    /**
     * Turns a bitmap into opaque greyscale and fits it to 380 by 460. Each pixel becomes 0.3 R +
     * 0.59 G + 0.11 B, truncated, and that value is written to all three channels. For example,
     * (200, 100, 50) gives 60 + 59 + 5.5 = 124.5, stored as 124. The grey pixels go into an
     * RGB_565 bitmap, which ThumbnailUtils.extractThumbnail scales and centre-crops to 380 by 460.
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // The alpha bits are forced to 0xFF, so any transparency in the source is dropped.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                // The masks and shifts pull each 8-bit channel out of the packed ARGB int as a
                // value from 0 to 255. Alpha is ignored.
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                grey = (int) ((double) red * 0.3 + (double) green * 0.59 + (double) blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 stores 5 or 6 bits per channel, so grey values that differ only slightly can end
        // up identical after setPixels.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // 新建图片
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, 380, 460);

        return resizeBmp;
    }


}
