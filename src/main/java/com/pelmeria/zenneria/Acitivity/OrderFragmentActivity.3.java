package com.pelmeria.zenneria.Acitivity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.SubDish;
import com.zenneria.model.Table;
import java.util.ArrayList;
import java.util.List;

import net.branedor.OrderFragmentHandle;

public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener, ChoosedDishInfoFragment.OnItemButtonClickListener{
	private TextView tableNoTv;
	private GlobalParam theGlobalParam;
	private List<Table> sLsTables = new ArrayList<Table>();
	private DBView dbView;
	private MqttClientUtil mqttClientUtil;

	private int tableId,groupNo;
	private String orderId;
	private List<OrderDetail> lsOrderDetails;

	OrderFragmentHandle _orderFragmentHandle = null;

	/**
	 * If this screen's table was moved away, follow it to the new table and group. If another
	 * table was moved onto this one, adopt the new order id and reload.
	 */
	public void socketChangeTable(int oldtableid,int newtableid,String tmporderid){
		Log.i("OrderFragmentActivity","socketChangeTable:: "+oldtableid+","+newtableid+","+tableId+"::"+tmporderid);
        if(oldtableid==tableId){
            Table newtable= theGlobalParam.getTableByTableid(newtableid);
			String newTablenameString=newtable.getM_tablegroup()+":"
                    +theGlobalParam.GetTableGroupShowName( newtable.getM_grouptablenames() );

            tableNoTv.setText(newTablenameString);
            tableId=newtableid;
            groupNo=newtable.getM_tablegroup();
			sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
        }else if(newtableid==tableId) {
			sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
            orderId=tmporderid;
			socketShowOrderDetail();
        }
	}

	/**
	 * Orders for other tables are ignored. The discount is handed to _orderFragmentHandle as
	 * what=4 instead of updating views here.
	 */
	public void SuccOrder(JsonObject message){
		if(_orderFragmentHandle==null)return;
        Log.i("PHPDB","在這裡處理menu發送過來的訂單。");
		int tmptableid=message.get("tableId").getAsInt();
		if(tmptableid==tableId){
			Message msg=new Message();
			msg.what=4;
			Bundle bnd=new Bundle();
			bnd.putInt("discount",message.get("discount").getAsInt());
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}

    /**
     * Unlike ShowSuccOrderMenu, this also asks for the order to be printed, but only when an MQTT
     * client exists.
     */
    public void ShowSuccOrder(int discount){
        Log.i("PHPDB","ShowSuccOrder");
		if(mqttClientUtil!=null)
		   mqttClientUtil.sendPrintOrder(this.orderId,this.tableId+"",0);
        SetTotalDisscount(discount,"","");
		socketShowOrderDetail();
    }

	public void ShowSuccOrderMenu(int discount){
		Log.i("PHPDB","ShowSuccOrderFromMenu");
		SetTotalDisscount(discount,"","");
		socketShowOrderDetail();
	}

	/**
	 * Handed to _orderFragmentHandle as what=3, and only for this screen's table. The handler must
	 * read the same bundle keys.
	 */
	public void clientOrderChange(JsonObject message){
        Log.i("PHPDB","IM HERE 5");
		if(_orderFragmentHandle==null)return;
        Log.i("PHPDB","IM HERE 6");
		int tmptableid=message.get("tableId").getAsInt();
        Log.i("PHPDB","tmptableid:"+tmptableid+";tableId:"+tableId);
		if(tmptableid==tableId){
			Log.i("PHPDB","IM HERE 7");
			Message msg=new Message();
			msg.what=3;
			Bundle bnd=new Bundle();
            bnd.putInt("status",message.get("status").getAsInt());
            bnd.putInt("number",message.get("number").getAsInt());
            bnd.putInt("oldnumber",message.get("oldnumber").getAsInt());
            bnd.putInt("printid",message.get("printid").getAsInt());
			bnd.putString("dishname",message.get("dishname").getAsString());
			bnd.putString("room",message.get("room").getAsString());
			bnd.putString("table",message.get("table").getAsString());
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}

	/**
	 * Unlike clientOrderChange, this is not filtered by tableId. It uses what=7, and the addition
	 * print name arrives under "additionpprint".
	 */
	public void clientOrderChangeAddition(JsonObject message){
		Log.i("PHPDB","IM HERE 15");
		if(_orderFragmentHandle==null)return;
		Log.i("PHPDB","IM HERE 16");
		Message msg=new Message();
		msg.what=7;
		int do_not_print=0;
		if(message.has("do_not_print")){
			do_not_print=message.get("do_not_print").getAsInt();
		}
		Log.i("OrderFragmentActivity","do_not_print:"+do_not_print);
		Bundle bnd=new Bundle();
		bnd.putString("subinfoids",message.get("subinfoids").getAsString());
		bnd.putString("subinfo",message.get("subinfo").getAsString());
		bnd.putString("memo",message.get("memo").getAsString());
		bnd.putString("orderid",message.get("orderid").getAsString());
		bnd.putInt("dishid",message.get("dishid").getAsInt());
		bnd.putInt("seq",message.get("seq").getAsInt());
		bnd.putInt("tableid",message.get("tableid").getAsInt());
		bnd.putInt("do_not_print",message.get("do_not_print").getAsInt());
		bnd.putString("print_name",message.get("additionpprint").getAsString());
		bnd.putString("oldadditions",message.get("oldadditions").getAsString());
		bnd.putString("chasetip",message.get("chasetip").getAsString());
		msg.setData(bnd);
		_orderFragmentHandle.sendMessage(msg);
	}

	/**
	 * The incoming keys "addtionsIds" and "addtions" are stored under the same bundle keys as
	 * what=7, so the handler can read both alike.
	 */
	public void clientOrderChangeAdditionMobile(final JsonObject message){
        if(_orderFragmentHandle==null)return;
        Message msg=new Message();
        msg.what=10;
        Bundle bnd=new Bundle();
        bnd.putString("subinfoids",message.get("addtionsIds").getAsString());
        bnd.putString("subinfo",message.get("addtions").getAsString());
        bnd.putString("memo",message.get("memo").getAsString());
        bnd.putString("orderid",message.get("orderid").getAsString());
        bnd.putInt("dishid",message.get("dishid").getAsInt());
        bnd.putInt("seq",message.get("seq").getAsInt());
        bnd.putInt("tableid",message.get("tableid").getAsInt());
		bnd.putString("print_name",message.get("additionpprint").getAsString());
		bnd.putString("chasetip",message.get("chasetip").getAsString());
        msg.setData(bnd);
        _orderFragmentHandle.sendMessage(msg);
    }

    /**
     * Uses what=9. It carries no old additions or chase tip.
     */
    public void clientOrderAppendAddition(JsonObject message){
        Log.i("PHPDB","IM HERE 15");
        if(_orderFragmentHandle==null)return;
        Log.i("PHPDB","IM HERE 16");
        Message msg=new Message();
        msg.what=9;
        Bundle bnd=new Bundle();
        bnd.putString("subinfoids",message.get("subinfoids").getAsString());
        bnd.putString("subinfo",message.get("subinfo").getAsString());
        bnd.putString("memo",message.get("memo").getAsString());
        bnd.putString("orderid",message.get("orderid").getAsString());
        bnd.putInt("dishid",message.get("dishid").getAsInt());
        bnd.putInt("seq",message.get("seq").getAsInt());
        bnd.putInt("tableid",message.get("tableid").getAsInt());
		bnd.putString("print_name",message.get("additionpprint").getAsString());
        msg.setData(bnd);
        _orderFragmentHandle.sendMessage(msg);
    }

	public void printAdditionInfo(String addtions,String memo,String orderid,int dishid,int tableid,int seq,String subinfoids,int noPrint,String oldadditions,String chasetip,int do_not_print){
		Log.i("PHPDB","printAdditionInfo2."+addtions+";do_not_print:"+do_not_print);
		// Looks up the row number by order, dish and seq, then loads that detail.
		int num=dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
		OrderDetail od=dbView.querySingleOrderDetailByNum(num);
		// Printing happens only for non-empty additions with noPrint 0, on an existing detail
		// whose status is -1.
		if(!addtions.isEmpty()&&noPrint==0&&od!=null&&od.getStatus()==-1){
			Log.i("PHPDB","printer id:"+od.getDish_printid());

			List<Integer> printArr = new ArrayList<Integer>();
			String tmpAddtions = "";
			String tempArr[] = addtions.split(",");
			String oldAddArr[]=oldadditions.split(",");
			String subinfoidsArr[]=subinfoids.split(",");
			String tempPrint = "";
			int sid=0;
			for(int i=0;i<subinfoidsArr.length;i++){
				sid=Integer.parseInt(subinfoidsArr[i].trim());
				SubDish sd = theGlobalParam.getSubDishBySubId(sid);
				// The comma goes in before every entry after the first, so tempPrint has one entry
				// per subinfo id in the same order.
				if(i>0)tempPrint+=",";
				if(sd==null){
					tempPrint += tempArr[i];
					printArr.add(i,od.getDish_printid());
	                Log.i("PHPDB","addtion name:"+tempArr[i]+";pid:"+od.getDish_printid());
				}else{
					if(sd.getPrint_name().isEmpty()){
						tempPrint += tempArr[i];
	                    Log.i("PHPDB","addtion name2:"+tempArr[i]+";pid:"+sd.getPrintid());
					}else{
						tempPrint += sd.getPrint_name();
	                    Log.i("PHPDB","addtion name3:"+sd.getPrint_name()+";pid:"+sd.getPrintid());
					}
					if(sd.getPrintid()>0)
					   printArr.add(i,sd.getPrintid());
					else
						printArr.add(i,od.getDish_printid());
				}
			}

			// Splitting again on commas keeps the index pairing with tempArr only if no print name
			// contains a comma.
			String[] tempPrintArr=tempPrint.split(",");
			List<String> newPrintContent = new ArrayList<String>();
			List<Integer> newPrinterList = new ArrayList<Integer>();
			int getI=0;
			// group the additions that are not yet in the old list by printer
			if (oldAddArr.length != 0 && tempArr.length != 0) {
				if(printArr.size()>0){
					// tempArr, tempPrintArr and printArr are read by the same index p, so there
					// must be no more additions than subinfo ids.
					for(int p=0;p<tempArr.length;p++){
						Log.i("PHPDB","add item is"+tempArr[p]);
						// Only additions missing from the old list are printed, so re-sending an
						// unchanged set prints nothing.
						if(!theGlobalParam.checkInArray(oldAddArr, tempArr[p])){
							if(getI>0)
								tmpAddtions+=",";
							tmpAddtions+=tempPrintArr[p];
							getI++;
							int printIdNow=Integer.parseInt(printArr.get(p).toString());
							// Printer ids below 1 all collapse to -1, so such additions are
							// grouped on one ticket.
							if(printIdNow<1){
								printIdNow=-1;
							}
							boolean havePrinter=false;
							int newPrinterIndex=0;
							// After this search newPrinterIndex is either the matching printer's
							// position or the list size, which is where a new printer is appended.
							for(Integer newPrintId:newPrinterList){
								if(newPrintId==printIdNow){
									havePrinter=true;break;
								}
								newPrinterIndex++;
							}
							Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
							if(!havePrinter){
								newPrinterList.add(printIdNow);
								// newPrinterList and newPrintContent stay parallel: entry k of the
								// content list is the text for printer k, which the send loop
								// relies on.
								newPrintContent.add(newPrinterIndex,tempPrintArr[p]+", ");
								newPrinterIndex++;
								Log.i("PHPDB","add content:"+newPrinterIndex+":"+tempPrintArr[p]+", ");
							}else{
								newPrintContent.set(newPrinterIndex,newPrintContent.get(newPrinterIndex).toString()+tempPrintArr[p]+", ");
								Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
								Log.i("PHPDB","update content:"+newPrinterIndex+":"+tempPrintArr[p]+", ");
							}
						}
					}
				}
			}
			if(newPrintContent.size()>0){
				int sendIndex=0;
				for(String printContent:newPrintContent){
					JsonArray jarr=new JsonArray();
					Dish dish=theGlobalParam.getDishByDishid(dishid);
					JsonObject tmpobj=new JsonObject();
					tmpobj.addProperty("number",od.getNumber());
					tmpobj.addProperty("price",0);
					// Drops the trailing ", " added while grouping, so "A, B, " becomes "A, B".
					printContent=printContent.substring(0,printContent.length()-2);
					int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
					if(print_no_dish==0){
						tmpobj.addProperty("title","");
						tmpobj.addProperty("addtions",printContent);
					}else{
						tmpobj.addProperty("title",dish.getPrint_name());
						tmpobj.addProperty("addtions",printContent);
					}

					tmpobj.addProperty("memo",memo);
					if(chasetip.isEmpty())chasetip="";
					tmpobj.addProperty("chase",chasetip);
					jarr.add(tmpobj);
	                Log.i("PHPDB","jarr:"+jarr.toString());
					String staff_id=od.getStaffid();
	                Log.i("PHPDB","Staff id is "+staff_id);
					Table tbl=theGlobalParam.getTableByTableid(tableid);
					// sendIndex follows the content index, so each text goes to its own printer.
					int sendPrinterId=newPrinterList.get(sendIndex);
					Log.i("PHPDB","sendPrinterId2:"+sendPrinterId);
					String company_name="";
					if(theGlobalParam.getMycompany().getName()!=null)
						company_name=theGlobalParam.getMycompany().getName();
					String tablename="";
					if(tbl!=null)
						tablename=tbl.getM_tablename();
	                Log.i("PHPDB","getMycompany:"+company_name);
	                Log.i("PHPDB","getM_tablename:"+tablename);
	                Log.i("PHPDB","jarr:"+jarr.toString());

					// When do_not_print is nonzero nothing is sent, but the list refresh below
					// still runs.
					if(do_not_print==0)
					   theGlobalParam.sendPrintDeleteOrderMessage( sendPrinterId,"order",company_name,false,tablename,"",0,jarr );
					sendIndex++;
				}
			}else{
	            Log.i("PHPDB","THE addtions IS empty. ");
			}
		}
		// The refresh uses the orderId field rather than the orderid argument, and it runs whether
		// or not anything was printed.
		lsOrderDetails = dbView.querySelfOrderDetailCombo(orderId);
		if (lsOrderDetails != null)
			renovateCostListView(lsOrderDetails);
	}

	public void printAdditionInfoMobile(String addtions,String memo,String orderid,int dishid,int tableid,int seq,String subinfoids,int noPrint,String chasetip){
		Log.i("PHPDB","printAdditionInfo3."+addtions);
		JsonArray jarr=new JsonArray();
		int num=dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
		OrderDetail od=dbView.querySingleOrderDetailByNum(num);
		if(!addtions.isEmpty()&&noPrint==0&&od!=null&&od.getStatus()==-1){
			Dish d=theGlobalParam.getDishByDishid(dishid);
			int printerid=od.getDish_printid();

			String oldadditionsStr=od.getDish_additons();
			Log.i("PHPDB","oldadditionsStr:"+oldadditionsStr);
			String[] addtionsArr=addtions.split(",");
			String[] subinfoidsArr=subinfoids.split(",");
			String[] oldadditionsArr=oldadditionsStr.split(",");

			Log.i("PHPDB","addtionsArr:"+addtionsArr.toString()+"；addtionsArr size:"+addtionsArr.length);

			List<String> newPrintContent=new ArrayList<String>();
			List<Integer> newPrinterList = new ArrayList<Integer>();
			List<Integer> printArr = new ArrayList<Integer>();

	        int sid=0,index=0;
			for(int i=0;i<subinfoidsArr.length;i++){
				sid=Integer.parseInt(subinfoidsArr[i].trim());
				SubDish sd = theGlobalParam.getSubDishBySubId(sid);
				if(sd!=null){
	                int pid=-1;
	                if(sd.getPrintid()>0){
	                    pid=sd.getPrintid();
	                }
	                // printArr is filled only for ids that resolve to a SubDish, yet below it is
	                // paired with addtionsArr by position, so that pairing assumes every id
	                // resolves.
	                printArr.add(index,pid);
	                index++;
				}else{
	                Log.i("PHPDB","sd is null,sid:"+sid);
				}
			}

	        Log.i("PHPDB","printArr:"+printArr.toString());

	        // group the additions by printer, falling back to the dish printer
	        int printIdNow=0;
	        for(int i=0;i<printArr.size();i++){
	            printIdNow=Integer.parseInt(printArr.get(i).toString());
	            // A sub dish without its own printer falls back to the dish's printer.
	            if(printIdNow<1){
	                printIdNow=printerid;
				}
	            boolean havePrinter=false;
	            int newPrinterIndex=0;
	            for(Integer newPrintId:newPrinterList){
	                if(newPrintId==printIdNow){
	                    havePrinter=true;break;
	                }
	                newPrinterIndex++;
	            }
	            if(!havePrinter){
	                newPrinterList.add(printIdNow);
	                newPrintContent.add(newPrinterIndex,addtionsArr[i].trim()+", ");
	                newPrinterIndex++;
	                Log.i("PHPDB","add content:"+newPrinterIndex+":"+addtionsArr[i].trim()+", ");
	            }else{
	                String oldAddistr=newPrintContent.get(newPrinterIndex);
	                String newAddistr=addtionsArr[i].trim()+", ";
	                Log.i("PHPDB","oldAddistr:"+oldAddistr);
	                if(oldAddistr!=null)
	                  newAddistr=oldAddistr+newAddistr;
	                newPrintContent.set(newPrinterIndex,newAddistr);
	                Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
	                Log.i("PHPDB","update content:"+newPrinterIndex+":"+newAddistr);
	            }
	        }

	        Log.i("PHPDB","noPrint:"+noPrint);
			if(newPrintContent.size()>0){
				int sendIndex=0;
				// The one object in jarr is rewritten on every pass, because addProperty replaces
				// an existing key, so each send carries only that printer's title and additions.
				JsonObject tmpobj=new JsonObject();
	            tmpobj.addProperty("number",od.getNumber());
	            tmpobj.addProperty("price",0);
				tmpobj.addProperty("memo",memo);
				tmpobj.addProperty("chase",chasetip);
	            jarr.add(tmpobj);
				Table tbl=theGlobalParam.getTableByTableid(tableid);
				String table_name = tbl.getM_tablename();
				// The title is left empty when print_no_dish is 0. Otherwise the dish's print name
				// is used.
				int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
				for(String printContent:newPrintContent){
	                int sendPrinterId=newPrinterList.get(sendIndex);
	                Log.i("PHPDB","sendPrinterId:"+sendPrinterId);
					printContent=printContent.substring(0,printContent.length()-2);
	                Log.i("PHPDB","printContent:"+printContent+",addtions:"+addtions);
					if(print_no_dish==0){
						tmpobj.addProperty("title","");
						tmpobj.addProperty("addtions",printContent);
					}else{
						tmpobj.addProperty("title",d.getPrint_name());
						tmpobj.addProperty("addtions",printContent);
						Log.i("PHPDB","dish name is "+d.getDish_name()+"; print name is "+d.getPrint_name());
					}

	                Log.i("PHPDB","dish name is "+d.getDish_name()+"; print name is "+d.getPrint_name());

					theGlobalParam.sendPrintDeleteOrderMessage( sendPrinterId,"order",theGlobalParam.getMycompany().getName(),false,table_name,"",0,jarr );
					sendIndex++;
				}
			}
		}
		lsOrderDetails = dbView.querySelfOrderDetailCombo(orderId);
		if (lsOrderDetails != null)
		    renovateCostListView(lsOrderDetails);
	}

}
