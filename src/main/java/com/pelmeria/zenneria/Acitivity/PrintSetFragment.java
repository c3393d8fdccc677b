/*
 * Shows the printers stored in the local database as a list and lets the user pick one to see its
 * name, address and type, send it a test print, or make it the main printer. onCreateView queries
 * the printers, shares the list through the application-wide GlobalParam, builds the list with
 * loadPrinter and selects the first entry. onResume later rebuilds the list from GlobalParam's
 * copy rather than from a new query. The click handlers, loadPrinter and renovatePrinterShow share
 * choosedPrinter and printId. renovatePrinterShow looks the printer up again by id through
 * GlobalParam, so that list must hold the chosen printer. The main printer is drawn in red by the
 * adapter and again by a pass posted after layout.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintSetFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "PrintSetFragment";

    private DBManager dbManager;//更新数据库
    private DBView dbView;//查询数据库方法
    private ImageButton testPrintBtn,setPrintHostBtn;
    private TextView pintNameTv,pintAdressTv,pintStateTv;
    private Printer choosedPrinter;
    /**
     * -1 means nothing is selected; renovatePrinterShow then leaves the labels unchanged.
     */
    private int printId=-1;
    /**
     * Holds one map per printer under the key "printer_name", in the same order as printerList, so
     * a list position is also an index into printerList.
     */
    ArrayList<HashMap<String,Object>> printNameItem;
    private ListView printNameList;
    private String printNameStr,printerMode="",printAdressStr;
    private Context context;
    private List<Printer> printerList;
    private Printer mainPrinter;
    private GlobalParam theGlobalParam;
    private int mainPrinterid;


    public PrintSetFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_printset, container, false);

        // The application context is kept for ShowToast.
        context = getActivity().getApplicationContext();
        testPrintBtn = (ImageButton)rootView.findViewById(R.id.set_testprintbtn);
        setPrintHostBtn = (ImageButton)rootView.findViewById(R.id.set_printhostbtn);
        pintNameTv = (TextView)rootView.findViewById(R.id.set_printnameTv);
        pintAdressTv = (TextView)rootView.findViewById(R.id.set_printaddressTv);
        pintStateTv = (TextView)rootView.findViewById(R.id.set_printstateTv);
        printNameList = (ListView)rootView.findViewById(R.id.printnamelist);
        dbManager = DBManager.getInstance(getActivity());
        dbView = DBView.getInstance(getActivity());
        printerList = dbView.queryPrinter();
        // The application object is cast to GlobalParam; the list stored here is what onResume
        // reads back and what renovatePrinterShow searches by id.
        theGlobalParam = (GlobalParam) getActivity().getApplicationContext();
        theGlobalParam.setLsPrinter(printerList);

        // With no printers only a toast is shown and choosedPrinter stays null, so the host button
        // returns at once and the test button repeats this toast.
        if(printerList.size() == 0){
            String show = getString(R.string.toast_printset_reloadData);
            Toast toast = Toast.makeText(getActivity(),show, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,toast.getXOffset()/2,toast.getYOffset()/2);
            toast.show();
        }else{
            loadPrinter();//设置打印机Item -listview
            // The first printer is selected by default, whether or not it is the main printer.
            choosedPrinter = printerList.get(0);
            theGlobalParam.setChoosePrinter(choosedPrinter);
            printId = choosedPrinter.getPrinter_id();
            renovatePrinterShow(printId);//显示选定的打印机信息
        }

        setListener();
        return rootView;
    }
    private void setListener(){
        testPrintBtn.setOnClickListener(this);
        setPrintHostBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void ShowToast(int resid){
        String string = context.getString(resid);
        Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }
    @Override
    public void onClick(View v) {
        String printType;
        int mode;
        switch (v.getId()) {
            case R.id.set_testprintbtn:
                Log.i(TAG, "onClick:set_testprintbtn");
                theGlobalParam.setLazycount(0);
                Log.i("PHPDB","set_testprintbtn,printerList.size:"+printerList.size());
                //未加载到数据库
                if(printerList.size() == 0){
                    ShowToast(R.string.toast_printset_reloadData);
                }else {
                    //1.判断是否有设定打印机
                    if (choosedPrinter == null || choosedPrinter.getPrinter_ip() == null) {
                        ShowToast(R.string.toast_pleaseSetPrint);
                        return;
                    }
                    //2.发送打印任务给指定ip打印机
                    mode = choosedPrinter.getMode();
                    printType = choosedPrinter.getPrinter_type();
                    Log.i("PHPDB","printType:"+printType+";mode:"+mode);
                    if("Line".equals(printType)){

                    }
                    // The test job is addressed by printer id; the IP checked above only decides
                    // whether the job is sent.
                    theGlobalParam.sendPrintMessage("",choosedPrinter.getPrinter_id(),"test","HELLO SPRT12");

                }
                    break;
            case R.id.set_printhostbtn:
                Log.i(TAG, "onClick:set_printhostbtn");
                // Nothing can be promoted until a printer has been selected, which needs a
                // non-empty database.
                if(choosedPrinter==null)
                    return;
                // The main id is written to the UI settings, to GlobalParam's main printer and to
                // the database. The UI settings must change before renovatePrinterShow, which
                // reads getUiSet().getMainprintid() to add the main suffix. loadPrinter rebuilds
                // the list so the red highlight moves to the new main printer.
                theGlobalParam.updateUiSetMainPrintid(choosedPrinter.getPrinter_id());
                theGlobalParam.setMainPrinter(choosedPrinter.getPrinter_id());
                dbManager.updateUisetMainPrintid(choosedPrinter.getPrinter_id());
                loadPrinter();
                renovatePrinterShow(choosedPrinter.getPrinter_id());
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }

    }
    //根据数据库重新加载打印机Item
    public void loadPrinter(){
        // Each call builds a new item list and a new adapter instead of notifying the old one.
        printNameItem = new ArrayList<>();
        for (Printer printer:printerList){
            HashMap<String,Object> map = new HashMap<>();
            map.put("printer_name",printer.getPrinter_name());
            printNameItem.add(map);
        }
        Log.i("printSet","printNameItem.size:"+printNameItem.size());
        SimpleAdapter printNameAdapter =new SimpleAdapter(getActivity(), printNameItem, R.layout.listview_item_printname,
                new String[]{"printer_name"},
                new int[]{R.id.printnameitem}){
            // Caches the text colours of the first row the adapter inflates, so rows that are not
            // the main printer can be reset. Reset is needed because recycled row views may still
            // be red from another position.
            private ColorStateList defaultColors;
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.printnameitem);
                if (defaultColors == null)
                    defaultColors = textView.getTextColors();
                Printer main = theGlobalParam.getMainPrinter();
                // Compares printer ids with GlobalParam's main printer at draw time, so redrawn
                // rows follow the latest setMainPrinter.
                if (main != null && printerList.get(position).getPrinter_id() == main.getPrinter_id())
                    textView.setTextColor(Color.RED);
                else
                    textView.setTextColor(defaultColors);
                return view;
            }
        };


        printNameList.setAdapter(printNameAdapter);
        // Runs after the list has been laid out. The adapter position is turned into a child index
        // by subtracting the first visible position: for example, with the main printer at
        // position 5 and position 3 shown first, it is child 2.
        printNameList.post(new Runnable() {
            @Override
            public void run() {
                Printer printer;
                if(theGlobalParam.getMainPrinter() !=null) {
                    mainPrinter = theGlobalParam.getMainPrinter();
                    mainPrinterid = mainPrinter.getPrinter_id();
                    for (int i = 0; i < printerList.size(); i++) {
                        printer = printerList.get(i);

                        if (printer.getPrinter_id() == mainPrinterid) {
                            // Only rows currently laid out on screen have a child view
                            View child = printNameList.getChildAt(i - printNameList.getFirstVisiblePosition());
                            if (child != null) {
                                TextView textView = (TextView) child.findViewById(R.id.printnameitem);
                                textView.setTextColor(Color.RED);
                            }
                            // Only the first printer with a matching id is coloured.
                            break;
                        }
                    }

                }
            }
        });
        printNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position can index printerList directly because printNameItem was built in
                // the same order.
                choosedPrinter = printerList.get(position);

                printId = choosedPrinter.getPrinter_id();
                theGlobalParam.setChoosePrinter(choosedPrinter);
                renovatePrinterShow(printId);
            }
        });
    }
    //重新显示打印机信息
    public void renovatePrinterShow(int printid){
        // The printer is fetched again through GlobalParam by id, so choosedPrinter becomes the
        // object GlobalParam returns. If that lookup gives null, all three labels keep their
        // previous text.
        printId = printid;
        if(printId!=-1){
            choosedPrinter = theGlobalParam.GetPirnterById(printId);
            if(choosedPrinter!=null){
                printNameStr = choosedPrinter.getPrinter_name();
                // The main suffix is added only when this id equals the main id in the UI
                // settings. A printer with a null name still gets a fixed fallback label with the
                // suffix.
                if(printId==theGlobalParam.getUiSet().getMainprintid()){
                    if(printNameStr!=null) {
                        printNameStr = printNameStr + " (" + getString(R.string.print_mainprint) + ")";
                    }else{
                        printNameStr = "Main Printer"+ " (" + getString(R.string.print_mainprint) + ")";
                    }
                }
                pintNameTv.setText(printNameStr);
                // The printer type is shown in the state label; a null address or type shows
                // "...".
                printerMode = choosedPrinter.getPrinter_type();
                printAdressStr = choosedPrinter.getPrinter_ip();
                if(printAdressStr!=null)
                    pintAdressTv.setText(printAdressStr);
                else
                    pintAdressTv.setText("...");

                if(printerMode!=null)
                    pintStateTv.setText(printerMode);
                else
                    pintStateTv.setText("...");


            }
        }
    }

    /**
     * printerName must not be null. The prefix is compared in upper case, so "tcp:" and "bt:"
     * match too. Both helpers return the empty string, so the result is always empty.
     */
    private String getPortSettingsOption(String printerName)
    {
        String optionString = "";

        if (printerName.toUpperCase().startsWith("TCP:")){
            optionString += getTCPPortSettings();
        }else if (printerName.toUpperCase().startsWith("BT:"))
        {
            optionString += getBluetoothCommunicationType();
        }
        return optionString;
    }

    private String getTCPPortSettings()
    {
        String tcpSetting = "";
        return tcpSetting;
    }
    private String getBluetoothCommunicationType()
    {
        String btSetting = "";
        return btSetting;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is taken from GlobalParam rather than queried again, and the current selection
        // is kept. On the first show this follows onCreateView, so loadPrinter runs twice.
        printerList = theGlobalParam.getLsPrinter();
        loadPrinter();
    }
}
