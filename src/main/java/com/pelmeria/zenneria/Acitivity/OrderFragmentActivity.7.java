package com.pelmeria.zenneria.Acitivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenneria.model.Company;
import com.zenneria.model.CookDish;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Takeaway;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.branedor.OrderFragmentHandle;

public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener, ChoosedDishInfoFragment.OnItemButtonClickListener {
	private GlobalParam theGlobalParam;
	private Context me;
	private DBManager dbManager;
	private DBView dbView;
	private OrderPay orderPay;// 订单Fragment传过来的订单记录
	private String orderId;
	private int tableId;
	private String tableName;// 可能修改
	private int lang;
	private String order_code;// 流水号
	private TextView txtStaffName;

	private String title = "";
	private String portname = "";
	private Company company = new Company();
	private String commandType = "";
	/**
	 * Keyed by printer id; each list holds the dishes for that printer's ticket.
	 */
	HashMap<Integer, List<CookDish>> hmCookList;

	OrderFragmentHandle _orderFragmentHandle = null;
	private String costType="";//店内还是外卖

	/**
	 * Socket callbacks only forward to the handler, and only when this screen's table is one side
	 * of the combine. Message 6 carries nowdeviceid.
	 */
	public void CombineTables(JsonObject message) {
		if (_orderFragmentHandle==null)
			return;
		
		int nowdeviceid=message.get("nowdeviceid").getAsInt();//要拼入的桌台
		int todeviceid=message.get("todeviceid").getAsInt();//被拼入的桌台
		if ((nowdeviceid==tableId)||(todeviceid==tableId)){
			Message msg = new Message();
			msg.what = 6;
			Bundle bnd = new Bundle();
			bnd.putInt("nowdeviceid",message.get("nowdeviceid").getAsInt());
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}
	
	/**
	 * Forwarded as message 21 only when this screen's table is either side of the split.
	 */
	public void onSplitTable(JsonObject message){
		
		if (_orderFragmentHandle==null)
			return;

		int oldTableid = message.get("oldTableid").getAsInt();// 拆出来的桌台
		int totableId = message.get("tableId").getAsInt();// 被拆的桌台
		if ((oldTableid == tableId) || (totableId == tableId)) {
			Message msg = new Message();
			msg.what = 21;
			Bundle bnd = new Bundle();
			bnd.putInt("oldTableid", oldTableid);
			bnd.putInt("totableId", totableId);
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}
	

    /**
     * Only the table passed here keeps its screen. The other table in the combine closes this
     * activity.
     */
    public void DealCombine(int nowtableid){
    	if (nowtableid==tableId) {
    		socketShowOrderDetail();
    	}else {
			finish();
		}
	}
    
    /**
     * Only the table that was split off reloads. The other table keeps its current view.
     */
    public void DealSplit(int oldTableid,int totableId){
    	if (oldTableid==tableId) {
    		socketShowOrderDetail();
    	}
    }
	
	/**
	 * Message 5 passes the printer's result and id on to PopPrinterFail.
	 */
	private void PrintResult(JsonObject message){
		
		Message msg = new Message();
		msg.what = 5;
		Bundle bnd = new Bundle();
		bnd.putInt("result",message.get("result").getAsInt());
		bnd.putInt("pid",message.get("pid").getAsInt());
		msg.setData(bnd);
		_orderFragmentHandle.sendMessage(msg);
	}
	
	public void PopPrinterFail(int result,int pid){
		// A result of 0 names the failed printer in a toast; other results are ignored.
		if (result==0){
			Printer mPrinter = theGlobalParam.GetPirnterById(pid);
			Toast.makeText(
					me,
					getString(R.string.toast_pleaseSetPrint)
							+ " : "
							+ mPrinter.getPrinter_name(),
							Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Order matters here. The payment status is written first, the table is freed with status 3,
	 * and the in-memory order is updated to match. Detail rows are then stamped, the flags are
	 * cleared and the screen reloads from the database.
	 */
	public void ResetTable() {
		//1.持久化订单状态
		dbManager.updateOrderPay_status(orderId, 1);// 专门的付款状态为1
		//2.重置桌台信息
		dbManager.updateMyTableOrderStatus(tableId, 3);
		//3.设置订单状态
		orderPay.setStatus(1);
		//4.写入菜品状态
		Date curDate = new Date(System.currentTimeMillis());
        // Local time, 24-hour clock, to the second.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ordertime = sdf2.format(curDate);
		dbManager.updateOrderDetail_statusbystatus(orderId,ordertime);
		//5.将标志置位
		theGlobalParam.setHasNewAddDish(false);
		theGlobalParam.setIsPrint(false);
		//6.刷新界面
		socketShowOrderDetail();
	}

	public void printOrderForm() {
		int spansize;
		// A print font larger than 18 leaves 2 columns after the quantity; smaller fonts leave 5.
		if (theGlobalParam.getUiSet().getPrintfontsize()>18)
		{
			spansize=2;
		}else {
			spansize=5;
		}
		Log.i("PHPDB","hmCookList SIZE:"+hmCookList.size());
		// 打印小票
		// 获取要打印的菜品信息，按打印机分组，以JSON方式传递
		int printtype=theGlobalParam.getUiSet().getPrinttype();
		Log.i("OrderFragmentActivity","printtype:"+printtype);
		for (Map.Entry<Integer, List<CookDish>> entry : hmCookList.entrySet()) {
			String orderDetailTitle = "";
			List<CookDish> mlsorderdetail = entry.getValue();
			// Printers with no dishes are skipped without a ticket.
			if (mlsorderdetail.size() == 0) {
				continue;// 如果要打印的订单列表为空，跳出此次循环
			}
			List<String> ls = new ArrayList<String>();
			Printer mPrinter = theGlobalParam.GetPirnterById(entry.getKey());

			if (mPrinter != null) {

				Log.i("OrderFragmentActivity","mPrinter="+entry.getKey());
				Log.i("OrderFragmentActivity","mPrinter=null:"+(mPrinter==null));
				Log.i("OrderFragmentActivity","tableName="+tableName);

				if (mPrinter != null) {
					this.portname = mPrinter.getPrinter_ip();
					boolean hasBackup = mPrinter.isHasbackup();
					if (hasBackup) {
						mPrinter.getBackup_ip();
					}

					// A printer without an IP gets a toast, and its dishes are not printed.
					if (portname == null || portname.equals("")) {
						Toast.makeText(
								me,
								getString(R.string.toast_pleaseSetPrint)
										+ " : "
										+ mPrinter.getPrinter_name(),
								Toast.LENGTH_SHORT).show();
						continue;
					}
					commandType = mPrinter.getPrinter_type();
					if (commandType.equals("Raster")) {
						commandType = "Raster";
					}
					if (commandType.equals("Line")) {
						commandType = "Line";
					}

					//construct header
					String foodcode;
					String foodtype;
					String staffName=txtStaffName.getText().toString();

					if (theGlobalParam.isIsquickway()){

						// In quick mode the tableName field is overwritten with the food code and
						// stays that way after printing. The staff slot then shows the food type.
						tableName = theGlobalParam.getFoodcode();
						foodcode = getString(R.string.getfood_code);
						foodtype = getString(R.string.getfood_type);
						staffName=theGlobalParam.getFoodtype();
					}else{

						foodcode = getString(R.string.bill_table);
						foodtype = getString(R.string.bill_staff);

					}

					// Language 0 on Line printers uses fixed English labels and CRLF. Raster
					// titles pad the gap to 24 columns for language 0 and 22 otherwise.
					if (lang==0){
						if (commandType.equals("Raster")){
                            String emptystr = UtilHelper.getEmptyChar(foodcode + tableName+foodtype+staffName, 24, " ");
                            title = company.getName() + "\n"
									+ foodcode
									+ tableName
									+ emptystr
									+ foodtype
									+ staffName;
													
						}else {
							title = company.getName()
									+ "\r\n"
                                    +"Table"
                                    + ":"
                                    + tableName+"  "
									+"Staff"
									+ ":"
									+ staffName;
						}
					} else{
						if (commandType.equals("Raster")){

                            String emptystr = UtilHelper.getEmptyChar(foodcode + tableName+foodtype+txtStaffName.getText(), 22, " ");
							title = company.getName() + "\n"
									+ foodcode
									+ tableName
									+ emptystr
									+ foodtype
									+ staffName;

						} else {
							title = company.getName()
									+ "\n"
									+ foodcode
									+ tableName+"  "
									+ foodtype
									+ staffName;
						}
					}
					int personnum=0;
					// The people count and dish prices are printed only when printorderDetail is
					// 1. Otherwise personnum stays 0 in every message.
					if (theGlobalParam.getUiSet().getPrintorderDetail()==1){
						personnum=orderPay.getPeople_num();
						title+="\n"+getString(R.string.person_number2)+personnum;
					}

					ls.add(title);
					ls.add("");

					String prnmsgstr=title+"|"+orderDetailTitle;
					Log.i("","mPrinter  id:"+mPrinter.getPrinter_id()+"prnmsgstr:"+prnmsgstr);
					//构造消息体
					JsonArray jarr=new JsonArray();//合并打印
					JsonArray jarrSoloPrint=new JsonArray();//单独打印
				    String dbstr="PHPDB";
				    Log.i(dbstr,"mlsorderdetail size:"+mlsorderdetail.size());
			    	for (CookDish orderdetail : mlsorderdetail) {
	 
	        			JsonObject tmpobj=new JsonObject();
	        			Log.i(dbstr,"hmCookList printerid:"+mPrinter.getPrinter_id()+";additions:"+orderdetail.getAddition());
	        			Log.i(dbstr,"dish id is "+orderdetail.getDishid());
						//打印附加费
	        					String addtions = "";
	        					// Prefixing "" turns a null addition into "null", which counts as
	        					// no surcharge.
	        					if (("" + orderdetail.getAddition()).equals("")
	        							| ("" + orderdetail.getAddition()).equals("null")) {
	        					} else {
	        						//获取附加费名称并拼到打印格式里
	        						addtions = theGlobalParam.getAddtionPrintContent(
	        								orderdetail.getAddition()); // 如 1,3-->(附加费)
	        	        			Log.i("OrderFragmentActivity","addtions:"+addtions);
	        					}
	        	      			tmpobj.addProperty("addtions", addtions);
	        					
	        					String chasetip = "";
	        					// Any nonzero detail status marks the line as a chase order.
	        					if (orderdetail.getStatus() != 0) {
	        						chasetip ="\n("
	        					+ getString(R.string.chase_order)  + ")\n";
	        					}
	        					tmpobj.addProperty("chase", chasetip);
	        					
	        					String memo="";
	        					if (orderdetail.getMemo().equals("")
	        							| orderdetail.getMemo().equals("null")) {
	        						memo="\n"
	        								+ UtilHelper
	        										.getEmptyChar(
	        												"",
	        												10,
	        												"-")+"\n";
	        					} else {
	        						memo="\n("
	        								+ orderdetail.getMemo()
	        								+ ")\n"
	        								+ UtilHelper
	        										.getEmptyChar(
	        												"",
	        												10,
	        												"-")+"\n";
	        					}
								// The JSON gets the raw memo. The dashed, bracketed form built
								// above goes only into the ticket text.
								tmpobj.addProperty("memo", orderdetail.getMemo());

								String mtextToDetail =
										orderdetail.getNumber()
		        						+ UtilHelper
		        								.getEmptyChar(
		        										""+orderdetail.getNumber(), spansize, " ")
		        						+ orderdetail.getTitle()
		        						+ "\n"
		        						+ chasetip
										+ addtions + "\n" + memo;
								if (theGlobalParam.getUiSet().getPrintorderDetail()==1) {

									mtextToDetail += "\n"+getString(R.string.dish_price)+":"+orderdetail.getPrice();
								}

								  tmpobj.addProperty("number", orderdetail.getNumber());
								  tmpobj.addProperty("title", orderdetail.getTitle());
								Dish dish=dbView.getDishById(lang,orderdetail.getDishid());
								// Dish name is sent only when print_dishname is 1 and the dish
								// exists; otherwise an empty string is sent.
								if (dish != null && theGlobalParam.getUiSet().getPrint_dishname()==1 ) {
									tmpobj.addProperty("dish_name", dish.getDish_name());
                                } else {
                                    tmpobj.addProperty("dish_name", "");
								}
								tmpobj.addProperty("dish_id", orderdetail.getDishid());

								BigDecimal dish_price = new BigDecimal(0);
								// A null or empty price prints as 0.
								if (orderdetail.getPrice() != null && !orderdetail.getPrice().isEmpty()) {
									dish_price = new BigDecimal(orderdetail.getPrice());
									dish_price = priceUtil.getFormatDouble(dish_price);
									Log.i("OrderFragmentActivity","dish price string:"+orderdetail.getPrice()+";bigDecimal:"+dish_price);
								}

								tmpobj.addProperty("price", "" + dish_price);
								//检查打印类型

								int dish_id=orderdetail.getDishid();
								if (dish_id>0){
									Log.i("OrderFragmentActivity","检查是否有多种选项打印:"+(dish!=null ? String.valueOf(dish.getIs_multprint()) : "null"));
									if ((dish!=null)&&(dish.getIs_multprint()==1)){
										Log.i("OrderFragmentActivity","Is_multprint:"+dish.getIs_multprint()+";multprint_type:"+dish.getMultprint_type()+";multprint_item:"+dish.getMultprint_item());
										//多选项菜品按打印机分别打印，不再放入总菜单
										int multprint_type=dish.getMultprint_type();
										String multprint_item=dish.getMultprint_item();
										// A multi-print dish with an empty or missing item list
										// falls through and prints as an ordinary line on this
										// printer.
										if ((multprint_item!=null)&&(!multprint_item.isEmpty())){
											JsonParser jsonParser=new JsonParser();
											JsonElement multprint_item_arr_elem= jsonParser.parse(multprint_item).getAsJsonArray();
											List<Integer> printerIds=new ArrayList<>();
											Map<Integer,JsonArray> jarrMultprintList=new HashMap<>();
											if (multprint_item_arr_elem!=null){

												JsonArray multprint_item_arr=multprint_item_arr_elem.getAsJsonArray();
												Log.i("OrderFragmentActivity","multprint_item_arr size:"+multprint_item_arr.size());
												Iterator<JsonElement> iter=multprint_item_arr.iterator();
												while (iter.hasNext()){
													// Each option becomes a copy of the dish line with
													// its title replaced by item_name. Copies are
													// grouped by printer_id, and an entry without
													// printer_id goes to printer 0.
													JsonObject jsonObject= (JsonObject) iter.next();
													if ((jsonObject==null)||(jsonObject.isJsonNull())){
														continue;
													}
													JsonObject tmpobj2=new JsonObject();
													tmpobj2.addProperty("addtions", tmpobj.get("addtions").getAsString());
													tmpobj2.addProperty("chase", tmpobj.get("chase").getAsString());
													tmpobj2.addProperty("memo", tmpobj.get("memo").getAsString());
													tmpobj2.addProperty("number",tmpobj.get("number").getAsString());
													tmpobj2.addProperty("dish_name",tmpobj.get("dish_name").getAsString());
													tmpobj2.addProperty("price",tmpobj.get("price").getAsString());
													tmpobj2.addProperty("dish_id", tmpobj.get("dish_id").getAsString());
													int printer_id=0;
													String item_name="";
													if (jsonObject.has("item_name")==true){
														item_name=jsonObject.get("item_name").getAsString();
													}

												 	if (jsonObject.has("printer_id")==true){
														printer_id=jsonObject.get("printer_id").getAsInt();
												 	}
												 	if (printerIds.contains(printer_id)==false){
														printerIds.add(printer_id);
													}
													if (tmpobj2.has("title")){
														Log.i("OrderFragmentActivity","tmpobj2 title:"+tmpobj2.get("title").getAsString());
														tmpobj2.remove("title");
													}
													tmpobj2.addProperty("title",item_name);
													Log.i("OrderFragmentActivity","item_name:"+item_name+";"+tmpobj2.get("title").getAsString()+";printer_id:"+printer_id);
													//按照打印机编号来分组打印
													JsonArray tmpJsonArray=jarrMultprintList.get(printer_id);
													if (tmpJsonArray==null){
														tmpJsonArray=new JsonArray();
													}
													tmpJsonArray.add(tmpobj2);
													jarrMultprintList.put(printer_id,tmpJsonArray);
												}
												Log.i("OrderFragmentActivity","jarrMultprintList:"+jarrMultprintList.size());
												String ptypestr="order";
												int takeorder=0;
												// printtype is shared by every printer in this call.
												// Once a takeaway sets it to 1, it stays 1 for the
												// printers that follow.
												if (costType.equals("takeaway")){
													printtype=1;
													ptypestr="takeaway";
												}
												Takeaway takeaway=null;
												if (costType.equals("takeaway")){
													printtype=1;
													ptypestr="takeaway";
													takeaway=dbView.querySingleTakewayOrder(orderId);
													takeorder =takeaway.getTakeorder();
												}
												Iterator<Map.Entry<Integer,JsonArray>> i13=jarrMultprintList.entrySet().iterator();
												while (i13.hasNext()){
													Map.Entry<Integer,JsonArray> entry2=i13.next();
													int printer_id=entry2.getKey();
													JsonArray tmpJsonArray=entry2.getValue();
													int print_type=1;
													// A multprint_type of 1 sends print_type 0, one copy
													// with no backup; every other type sends 1.
													if (multprint_type==1){//1-1菜只打一份，不打备份
														print_type=0;
													}
													Log.i("OrderFragmentActivity","printer_id:"+printer_id+";print_type:"+print_type+";tmpJsonArray:"+tmpJsonArray.toString());
													theGlobalParam.sendPrintKitchenMessage(
										    				"",
										    				printer_id,
										    				ptypestr,
										    				company.getName(),
										    				theGlobalParam.isIsquickway(),
										    				tableName,
										    				staffName,
										    				personnum,
										    				tmpJsonArray,
										    				takeorder,
										    				order_code,
										    				print_type
										    				);
												}
												// Dishes split by options never reach the printer's
												// combined or solo list or the ticket text below;
												// each option group has already gone out as its own
												// kitchen ticket.
												continue;
											}
										}
									}
								}
								// Only printtype 1 separates solo-print dishes into their own
								// ticket. Any other type puts every dish on the combined ticket.
								if (printtype==1){
									/*
										合并打印：没有单独打印，全部都是合并打印
										单独打印：如果是单独打印，则放入单独的JsonArray；
												若没有指定是合并打印还是单独打印，则默认为合并打印
									 */
									if (orderdetail.getIs_soloprint()){//单独打印
										Log.i("OrderFragmentActivity",orderdetail.getTitle()+";"+orderdetail.getAddition()+"->存入单独打印的数组");
										jarrSoloPrint.add(tmpobj);
									}else {
										Log.i("OrderFragmentActivity",orderdetail.getTitle()+";"+orderdetail.getAddition()+"->合并打印");
										jarr.add(tmpobj);
									}

								}else {
									jarr.add(tmpobj);
								}

								prnmsgstr+="|"+mtextToDetail;
								ls.add(mtextToDetail);

						}//end for菜品轮询

							// Cleared again by ResetTable at the end of printOrderForm.
							theGlobalParam.setIsPrint(true);
						//实际打印动作
                            String ptypestr="order";
                            int takeorder=0;
                            String takeorderPhone="";
							if (costType.equals("takeaway")){
                                printtype=1;
								ptypestr="takeaway";
								Takeaway takeaway=dbView.querySingleTakewayOrder(orderId);
								takeorder =takeaway.getTakeorder();
								takeorderPhone=takeaway.getPhone();
								Log.i(dbstr,"takeorder:"+takeorder+";takeorderPhone:"+takeorderPhone);
							}

							if (jarr.size()>0) {//合并打印
								Log.i("OrderFragmentActivity","打印普通");
								if (costType.equals("takeaway")){
									// Takeaway combined tickets use the takeaway variant, which
									// also carries the customer phone.
									theGlobalParam.sendPrintKitchenMessageTakeaway("", mPrinter.getPrinter_id(), ptypestr, company.getName(), theGlobalParam.isIsquickway(), tableName,staffName,personnum,jarr,takeorder,order_code,takeorderPhone);
								}else{
									theGlobalParam.sendPrintKitchenMessage("", mPrinter.getPrinter_id(), ptypestr, company.getName(), theGlobalParam.isIsquickway(), tableName,staffName,personnum,jarr,takeorder,order_code);
								}
							}
							if (jarrSoloPrint.size()>0){//单独打印
								Log.i("OrderFragmentActivity","send print soloprint");
								// The solo ticket is always sent through the plain kitchen call
								// with print_type 0, even for takeaway, so it carries no phone
								// number.
								theGlobalParam.sendPrintKitchenMessage("", mPrinter.getPrinter_id(),ptypestr, company.getName(), theGlobalParam.isIsquickway(), tableName,staffName,personnum,jarrSoloPrint,takeorder,order_code,0);
							}
				}
			}//end if mPrinter!=null

		}//end for Print Items

		// The log entry and table reset run even when nothing was sent, for example when every
		// list is empty or no printer is found.
		dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item",
				tableId + ";" + orderId + ";", "Pos", ""));

		// 重置桌面

		ResetTable();

	}
	/**
	 * True only when is_split is 1 and the split order id is neither null nor empty.
	 */
	public boolean checkIsSplitOrder(OrderDetail orderDetail){
		boolean is_split=false;
		if ((orderDetail.getIs_split()==1)&&(orderDetail.getSplit_orderid()!=null)&&(!orderDetail.getSplit_orderid().isEmpty())){
			is_split=true;
		}
		Log.i("OrderFragmentActivity","checkIsSplitOrder is_split:"+is_split);
		return is_split;
	}
}
