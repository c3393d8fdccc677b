package com.pelmeria.util;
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

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.PrinterConstants;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.util.ArrayList;
import java.util.Calendar;

public class PrintUtilsNew {

    private GlobalParam theGlobalParam;
    private Printer curPrinter;

    /**
     * Renders a kitchen ticket for the dishes in ja as bitmaps and sends them to myPrinterPort. It
     * cuts the paper after each copy. When printbackup is 1 it prints a second, marked copy.
     */
    private void printContinueCutKitchenMessage22(Resources res,
                                                 String mcurStoreName, boolean isquick, String tablename, String staff, int mRealPeopleNumber, JsonArray ja,
                                                 BasePrinterPort myPrinterPort, boolean iscut, int printbackup,
                                                 int totalfont, int printfontsize, int isTakeway, int takeorder,
                                                 String powerby_text, String current_order_code, boolean is_retry, Uiset theUiset) {
        Log.i("PrintUtilsNew","printNoCutKitchenMessage");
        Log.i("PrintUtilsNew","ja:"+ja.toString());
        int printtime = 1;
        // Only printbackup == 1 gives two copies. Any other value prints one.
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
        // Each supported printfontsize maps to a pixel size, and the dash count falls as the size
        // rises. Any other value keeps font_size 30 and an empty line_dash, so the divider rows
        // print as blank lines.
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

        // This is declared outside the copy loop. Once any dish sets it, it stays true for the
        // backup copy as well.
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
                // Each entry must carry "addtions", "number" and "chase". Gson's get returns null
                // for an absent key, so getAsString would then throw and abort the whole ticket.
                String subaddtions = obj.get("addtions").getAsString();
                String text3 = "";
                // This writes "title" into the caller's JsonObject. The added property stays on
                // the entries after this call and is seen by the second copy.
                if(!obj.has("title")){
                    obj.addProperty("title","");
                }
                String text1;
                String text2;
                // An entry with no title but with additions prints the additions as its main row.
                // For example, additions "a\nb" with number 2 gives "ab" with "X2" on the right.
                if(obj.get("title").getAsString().isEmpty() && !subaddtions.isEmpty()){
                    text1 = subaddtions.replace("\n","");
                    text2 = "X"+obj.get("number").getAsString();
                    // When Print_quantily is 1, the quantity moves to the start of the row and the
                    // right column stays empty for that row.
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
                // On the backup copy (i == 1), a backup marker row follows every dish.
                if(i==1){
                    textArr.add(res.getString(R.string.print_backup)+";"+appendstr+"");
                }

                /***有多列印設定的品項時，在單據上加註機器名稱***/
                if(dish_id > 0){
                    Dish dish = theGlobalParam.getDishByDishid(dish_id);
                    if(dish != null){
                        String multiPrint = dish.getMultiPrint();
                        Log.i("PrintUtilsNew","multiPrint:"+multiPrint);
                        // The literal text "null" counts the same as no multi-print setting.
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

            if (isTakeway == 1) {
                text = res.getString(R.string.print_bottom_takeaway);
                if(takeorder == 1){
                    Log.i("PHPDB", "takeorder:"+takeorder+";有送貨的外賣，增加送貨的文字。");
                    text = text+"-"+res.getString(R.string.delivery_type2);
                }
                textArr.add(text);
            } else {
                text = isquick ? res.getString(R.string.getfood_code) : res.getString(R.string.bill_table);
                if(current_order_code != null && !current_order_code.isEmpty()){
                    // For example, tablename "A12-5" with order code "A12" prints as "5". The
                    // change to tablename lasts for the rest of the call, including the backup
                    // footer.
                    tablename = tablename.replace(current_order_code+"-", ""); //如果單號已經打在 table name 上，只印出號碼就好
                }
                text = text + tablename;
                textArr.add(text);

            }
            if(current_order_code != null && !current_order_code.isEmpty()){
                textArr.add(res.getString(R.string.print_ordermessage_ordercode_title)+current_order_code);
            }
            Bitmap bitmap = printImage(textArr,font_size);
            printerSDK.printImage(bitmap, PrinterConstants.PAlign.START, 0);
            if(isquick && staff != null && !staff.isEmpty()){
                Bitmap bitmap2 = printImage("("+staff+")",100,"");
                printerSDK.printImage(bitmap2, PrinterConstants.PAlign.START, 0);
            }
            Log.i("PrintUtilsNew","isPrinterName:"+isPrinterName);
            // curPrinter must be set whenever any dish has a non-empty multi-print list.
            if(isPrinterName && curPrinter.getPrinter_name() != null && !curPrinter.getPrinter_name().isEmpty()){
                Bitmap bitmap2 = printImage("("+curPrinter.getPrinter_name()+")",font_size,"");
                printerSDK.printImage(bitmap2, PrinterConstants.PAlign.START, 0);
            }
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
                // Cutting after every pass leaves the backup as a separate slip.
                printerSDK.cutPaper(0x42,5);

        }
    }

    /*******
     * 將多行文字繪成圖片；每行以 ",,," 分為左欄與靠右對齊的第二欄。
     * *******/
    private static Bitmap printImage(ArrayList<String> textArr,int font_size) {
        if(textArr == null || textArr.size() <= 0){
            return null;
        }
        int bWidth = 560;
        int bHeight = 0;


        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        /***每行高度為字型大小加上行距***/
        int bHeight_limit = 11;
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

            // Only the first two ",,," parts are used. Without the marker, text stays whole and
            // text2 stays empty.
            String[] text2Arr = text.split(",,,");
            if(text2Arr.length > 1){
                text = text2Arr[0];
                text2 = text2Arr[1];
            }
            Log.i("PrintUtilsNew","text:"+text+";text2:"+text2);

            // Both strings get a newline for every row, even when the right part is empty. This
            // keeps right-column row n beside left-column row n, as long as no left row wraps.
            if(index > 0){
                full_text += "\n";
                full_text2 += "\n";
            }
            full_text += text;
            full_text2 += text2;

            float textLength = textPaint.measureText(text);
            Log.i("PrintUtilsNew","textLength:"+textLength);
            // Rows are estimated as floor(width / 560) + 1. For example, at font 40 with spacing
            // 11, a row measuring 700 px gives textLine 1 and adds 2 × 51 = 102 px.
            int textLine = (int)(textLength/bWidth);
            Log.i("PrintUtilsNew","textLine:"+textLine);
            if(textLine == 0){
                bHeight += (font_size+bHeight_limit);
            }else{
                bHeight += ((font_size+bHeight_limit)*(textLine+1));
            }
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
        canvas.drawRect(0, 0, bWidth, bHeight, pBackground);
        canvas.save();

        Rect rect = new Rect(0, 0, bWidth, bHeight);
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
            // All right-column rows start at one x, which is 560 minus the widest right part. If
            // the widest is 100 px, they start at x 460, so the widest ends at the right edge and
            // narrower ones end short of it.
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


    /**
     * Renders one text block 560 px wide. A non-empty text2 is drawn on the first row, ending at
     * the right edge.
     */
    private static Bitmap printImage(String text, int font_size, String text2) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int bWidth = 560;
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
        // Size 100, used for the quick-order staff line, gets 30 px of spacing per row instead of
        // 10.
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

        if(text2 != null && !text2.isEmpty()){
            Log.i("PrintUtilsNew","text2:"+text2);

            /***靠右對齊的第二欄***/
            TextPaint textPaint2 = new TextPaint();
            textPaint2.setColor(Color.BLACK);
            textPaint2.setTextSize(font_size);
            textPaint2.setTextAlign(Paint.Align.LEFT);
            float textWidth = textPaint2.measureText(text2);
            // For example, a text2 measuring 80 px starts at x 480.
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

    /**
     * Like printImage(String, int, String), but the left text wraps one font_size short of the
     * right edge, and text2 is always drawn.
     */
    private static Bitmap printImageDish(String text, int font_size, String text2) {
        int full_width = 560;
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(font_size);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float textLength = textPaint.measureText(text);
        Log.i("PrintUtilsNew","textLength:"+textLength);
        textLength = textPaint.measureText(text);
        // For example, font 40 wraps the left text at 520 px while the bitmap stays 560 px wide.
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
        // text2 must not be null here, because it is measured without a check.
        int bWidth1 = (int)textPaint2.measureText(text2);
        int marginLeft = full_width - bWidth1;

        Log.i("PrintUtilsNew","text2:"+text2+";bWidth:"+bWidth1+";bHeight:"+bHeight+";marginLeft:"+marginLeft);

        StaticLayout layout2 = new StaticLayout(text2, textPaint2, bWidth1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        canvas.translate(marginLeft, 0);
        layout2.draw(canvas);

        return bitmap;
    }
}
