/*
 * Lets staff add a typed-in item with a name and price to an existing order, choosing the printer
 * it is routed to. onCreate loads the printers from DBView into a spinner that keeps curPrinterid
 * in step. A confirm builds an OrderDetail, stores it through DBManager, reads its number back and
 * writes a system log. It then refreshes the hosting OrderFragmentActivity and, for table orders,
 * publishes the item through MqttClientUtil. Both buttons close through the overridden dismiss,
 * which also hides the keyboard.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Printer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.branedor.ZenneRiaServer;

public class NewOrderDetailDialog extends Dialog implements View.OnClickListener {
    protected static final String TAG = "NewOrderDetailDialog";
    private Context context;
    /**
     * The context is cast to OrderFragmentActivity in both constructors, so building this dialog
     * from any other context throws ClassCastException; the activity is used after saving to
     * refresh its order display.
     */
    private OrderFragmentActivity tmpActivity;
    private ImageButton confirmBtn, cancelBtn;
    private EditText etName, etPrice;
    private Spinner sp_printer;
    /**
     * Printer id of the spinner's current entry; it becomes the new item's dish_printid.
     */
    private int curPrinterid;
    private String orderId;

    private DBManager dbManager;
    private DBView dbView;
    private  GlobalParam theGlobalParam;
    private MqttClientUtil mqttClientUtil;
    /**
     * mainPrinterid goes into the MQTT message rather than curPrinterid, and tableId must be above
     * 0 for that message to be sent at all.
     */
    private int mainPrinterid, tableId;

    /**
     * This constructor leaves orderId null and mainPrinterid and tableId at 0, so a confirm stores
     * an item with a null order id and sends no MQTT message.
     */
    public NewOrderDetailDialog(Context context) {
        super(context);
        this.context = context;
        tmpActivity = (OrderFragmentActivity) context;
    }

    public NewOrderDetailDialog(Context context, int theme, String tmporder, int pid, int tableId) {
        super(context, theme);
        this.context = context;
        tmpActivity = (OrderFragmentActivity) context;
        orderId = tmporder;
        mainPrinterid = pid;
        this.tableId = tableId;
    }

    /**
     * Parallel lists: name i in lsPrinterStr belongs to printer i in lsPrinter, which the spinner
     * listener relies on when it maps a position back to an id.
     */
    List<Printer> lsPrinter;
    List<String> lsPrinterStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_neworderdetail);

        // The application object must be a GlobalParam; it supplies the server, the random number
        // and the MD5 helper used when confirming.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
         _soServer = theGlobalParam.getServer();
        dbManager = DBManager.getInstance(context);
        dbView = DBView.getInstance(context);
        mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
        etName = (EditText) findViewById(R.id.et_dishname);
        etPrice =(EditText) findViewById(R.id.et_price);
        sp_printer =(Spinner)findViewById(R.id.spinner);
        lsPrinter = dbView.queryPrinter();
        lsPrinterStr = new ArrayList<String>();
        for(Printer p: lsPrinter){
            lsPrinterStr.add(p.getPrinter_name());
        }
        // Starts on the first printer so that confirming without touching the spinner still gives
        // a printer id. When queryPrinter returns no printer, curPrinterid keeps its default value.
        if (!lsPrinter.isEmpty()) {
            curPrinterid = lsPrinter.get(0).getPrinter_id();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, lsPrinterStr);
        // 設置下拉菜單的樣式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 將適配器添加到下拉列表上
        sp_printer.setAdapter(adapter);
        sp_printer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                  public void onItemSelected(AdapterView<?> parent, View veiw, int position, long id) {
                                                      // The position indexes lsPrinter directly because
                                                      // the adapter was filled from lsPrinterStr in the
                                                      // same order.
                                                      curPrinterid = lsPrinter.get(position).getPrinter_id();
                                                      Log.i(TAG, "curPrinterid::" + curPrinterid);
                                                  }
                                                  public void onNothingSelected(AdapterView<?> arg0) {

                                                  }
                                              });
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_cancle:
                Log.i(TAG, "onClick:d_cancle");
                dismiss();
                break;

            case R.id.d_makesure:
                Log.i(TAG, "onClick:d_makesure");
                String dishName = etName.getText().toString();
                String dishPriceStr = etPrice.getText().toString();
                // A blank name or price returns without dismissing, so the dialog stays open for
                // correction.
                if(dishName.isEmpty() || dishPriceStr.isEmpty()) return;

                BigDecimal dishPrice;
                try {
                    // A price like "12.50" parses; text such as "12,5" or "abc" throws
                    // NumberFormatException and the dialog stays open as well.
                    dishPrice = new BigDecimal(dishPriceStr);
                } catch (NumberFormatException e) {
                    return;
                }
                BigDecimal bdzero = new BigDecimal(0);
                int choosedDishNum = 1;
                // Math.random is in [0,1), so seq runs from 0 to 8999999; the same value is stored
                // on the item and sent in the MQTT message.
                int seq = (int) (Math.random()*9000000);

                // 添加到已点菜单
                OrderDetail od = new OrderDetail();
                od.setSeq(seq);
                // Dish id is fixed at 0, and that 0 also goes into the MD5 input and the log
                // string.
                od.setDish_id(0);
                od.setOrder_id(orderId);
                od.setStatus(0);
                od.setDish_name(dishName);
                od.setDish_printid(curPrinterid);
                od.setNumber(choosedDishNum);
                od.setDish_price(dishPrice);
                // The quantity is always 1, so the total equals the unit price, for example 12.50
                // × 1 = 12.50.
                BigDecimal totalprice = dishPrice.multiply(new BigDecimal(choosedDishNum));
                od.setPrice(totalprice);
                od.setDish_memo("");
                od.setDish_additons("");
                od.setDish_addtionids("");
                od.setDish_discount(100);
                od.setDish_addition_price(bdzero);
                od.setExtra_price(bdzero);
                od.setDiscountItem("No");
                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf2.format(curDate);
                od.setStart_time(starttime);
                int randStr = theGlobalParam.getRandNumber();
                // The signature input is order id, the digit 0, the formatted start time and the
                // random number joined as text, for example "A1" + "0" + the time + "57"; the one
                // md5_sign is stored and also sent over MQTT.
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime+randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);
                Log.i(TAG, "md5_sign:"+md5_sign_str+";"+od.getMd5_sign()+";starttime:"+starttime);
                // The insert must come before GetMaxOrderDetailNum so that the maximum read back
                // for this order counts the new row; the number is only set on the in-memory
                // object and passed to sendClientOrder.
                dbManager.addOrderDetail(od);
                int num = dbView.GetMaxOrderDetailNum(orderId);
                od.setNum(num);
                dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";0"+";"+dishName+";"+totalprice+";", "Pos", ""));
                tmpActivity.socketShowOrderDetail();
                Log.i("PHPDB","dishNameExtString7:發送給其他設備" + ";tableId:" + tableId +";_soServer:"+ _soServer);
                if(mqttClientUtil != null && tableId > 0) {
                    // The extension string is "0" put in front of the dish name, so "Soup" becomes
                    // "0Soup".
                    String dishNameExtString = "" +"0" + dishName;
                    Log.i("PHPDB","dishNameExtString7:" + dishNameExtString);
                    // The string arguments "1" and "100" mirror the quantity and discount set on
                    // the item, and the price, total and main printer id are turned into text.
                    mqttClientUtil.sendClientOrder(orderId, "" + tableId, "" + dishNameExtString, num, "1", "100", "", "", "", "0", "0", "" + totalprice, "" + mainPrinterid, 0, seq,starttime,md5_sign, dishPrice);
                }
                dismiss();
                break;

        }

    }
    /**
     * Both buttons end here: the soft keyboard is hidden from the focused view, if there is one,
     * before the dialog closes.
     */
    @Override
    public void dismiss()
    {
        Log.i("PHPDB","關閉鍵盤2。");
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        super.dismiss();
    }
    /**
     * Read from GlobalParam in onCreate; in this class it only appears in a log line.
     */
    ZenneRiaServer _soServer = null;

}
