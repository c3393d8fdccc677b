/*
 * Holds one set of system and printing options as plain fields, each read and written through its
 * own getter and setter with no validation, defaulting or cross-field checks. A fresh instance has
 * every int option at 0 and every String option at null until a setter runs, so readers cannot
 * tell an unset int option from a deliberate 0. Setting one field never changes another, so
 * callers that need two options to agree must keep them in step themselves. The barcode accessors
 * are the only methods with a side effect: each of them writes an info log line.
 */
package com.zenneria.model;

import android.util.Log;

//系统设置界面
public class Uiset {
	/**
	 * Stored exactly as given; nothing here bounds it, so a negative or very large count reaches
	 * callers unchanged.
	 */
	private int decimalpos;
	/**
	 * setPrinttype accepts any int, so a value outside the codes in the note is kept and returned
	 * as is.
	 */
	private int printtype;//0全部打印，1跟台位打开的餐单打印;2跟台位的状态而定
	/**
	 * Starts at 0 like every int option, and no code here gives any value a meaning.
	 */
	private int ordermode;
	private int printcode;
	private int rndcode;		//随机码
	/**
	 * setAutocode does not check its argument against the four codes in the note; for example, 7
	 * is stored and returned unchanged.
	 */
	private int autocode;		//桌位验证,0自动验证，1 手动验证，2不验证,3预订
	private int printtax;		//是否打印税信息
	private int printinvoice;//是否打印发票
	/**
	 * Kept as a plain int; nothing in this class acts on it or reacts when it changes.
	 */
	private int posplusbill;//是否自动上传数据。反申请能否使用的依据
	private int printnodish;//是否打印下架的菜品,0否，1是
	/**
	 * Read and written through getModifierGroup and setModifierGroup, whose names drop the
	 * underscore, so a search for the field name will not find its accessors.
	 */
	private int modifier_group;		// 0 : 显示； 1 ：弹出框
	/**
	 * Independent of modifier_group: setting one leaves the other untouched.
	 */
	private int modifier;		// 0 : 显示  1 : 隐藏
	private int printbackup;    //是否打印备注
	/**
	 * Reached only through getPrint_Barcode and setPrint_Barcode, which log every read and write.
	 */
	private int print_barcode;//是否打印Barcode
	private int displayfont;//显示字库,0欧美，1东欧
	private int autoincrease;
	//能否修改菜品，修改系列号，清除餐单，是否自动打印收据，是否登录
	private int staffon;		// 员工0--2 店长
	private int totalFont;//总价字体大小
	private int ord;	//是否走Q房宝
	private int printfontsize;
	/**
	 * Out-of-range codes pass through setQueue unchanged.
	 */
	private int queue;//0，不开启，1排队系列，2点餐系列
	private int servicecharge;//服务费，0无1有
	private int uiset_tablesizepercent;//台位比例
	private int uiset_time;//声音提前
	private int uiset_clock;//声音间隔
	private int smartmenu;//0 无智能化菜品
	private int quickserveprint;
	private int printorderDetail;//餐单打开是否明细设置
	private int menutime;
	/**
	 * Unlike most fields it has its accessors at the top of the class, but it behaves the same
	 * way: a plain stored int.
	 */
	private int datainit;//消食时间
	/**
	 * Only stored and returned here; nothing in this class increments it or keeps it unique.
	 */
	private int invoice_num;//发票编号
	private int mainprintid;
	private int modelclock;
	/**
	 * Holds whatever int is set, with no check against the two codes in the note.
	 */
	private int automaticallyUploadClock;//餐单自动上传到后台,0 非闲时，1闲时
	/**
	 * Null until setUiset_pin runs, so a reader that compares or trims it must handle null.
	 */
	private String uiset_pin;//随行派门店pin
	private String promot_text;
	/**
	 * Paired with promot_text by name only; setting the text leaves the size unchanged, and the
	 * reverse also holds.
	 */
	private int promot_text_size;//促销信息
	private String powerby_text;//版权信息
	/**
	 * Stored as one string exactly as passed; no splitting, trimming or case change happens here.
	 */
	private String takeaway_service;//打包服务 TAKEAWAY,QUICKSERVE
	/**
	 * Kept as a String, unlike the int flags around it, so it starts as null rather than 0.
	 */
	private String auto_print_receipt;
	private int table_print_size;//纸质大小
	private int print_tips;
	private int quick_server;
	private int print_multilang_bill;//打印多语言账单
	private int print_dishname;
	/**
	 * Null until set; its getter's Javadoc gives its role.
	 */
	private String print_modifier;
	private int print_multiple_lang;//是否打印多语言
	private int print_restaurant_name;//是否打印餐馆名字
	private int auto_enter_table;
	private int pos_download_pic;
	private int simplify_billing;
	/**
	 * Stored as given by setFix_cost, whose parameter is named cost.
	 */
	private int fix_cost;//是否精确到小数
	private int printneworders;//已经推翻的添加新单
	private int click_opentable;//快速台位
	private int bill_option;//账单是否拆单
	private int print_cancelorder;
	private int order_code_mode;//单号模式
	private int table_printer;//抽油机同时打印账单
	private int kitchen_print_format;
	private int set_combo;//是否启用多套餐
	private int print_type_takeaway;//外卖是否打印
	private int print_type_quick;//快餐是否打印
	private int modifier_printformat;
	private int print_quantily;
	/**
	 * Its setter's Javadoc documents the accepted codes, but the setter stores any int.
	 */
	private int modifier_quantity;//多语言 共有的modeifier 是否共有选择框
	private int service_in_discout;//服务费是否包括折扣


	public int getDatainit() {
		return datainit;
	}
	public void setDatainit(int datainit) {
		this.datainit = datainit;
	}
	public int getModifier() {
		return modifier;
	}
	public void setModifier(int modifier) {
		this.modifier = modifier;
	}
	/**
	 * <p>Title: getPrint_modifier</p>
	 * <p>Description: 打包modifier显示字段</p>
	 */
	public String getPrint_modifier() {
		return print_modifier;
	}
	public void setPrint_modifier(String print_modifier) {
		this.print_modifier = print_modifier;
	}
	/**
	 * Declared among the accessors rather than with the other fields; it still starts as null and
	 * is independent of print_modifier.
	 */
	private String print_final_modifier;

	/**
	 * <p>Title: getPrint_final_modifier</p>
	 * <p>Description: 最终打印modifier</p>
	 */
	public String getPrint_final_modifier() {
		return print_final_modifier;
	}
	public void setPrint_final_modifier(String print_final_modifier) {
		this.print_final_modifier = print_final_modifier;
	}

	public int getInvoice_num() {
		return invoice_num;
	}
	public void setInvoice_num(int invoice_num) {
		this.invoice_num = invoice_num;
	}

	public String getPromot_text() {
		return promot_text;
	}
	public void setPromot_text(String promot_text) {
		this.promot_text = promot_text;
	}

	public void setPromot_text_size(int promot_text_size) {
		this.promot_text_size = promot_text_size;
	}
	public int getPromot_text_size() {
		return promot_text_size;
	}
	public int getPrintbackup() {
		return printbackup;
	}
	public void setPrintbackup(int printbackup) {
		this.printbackup = printbackup;
	}
	public int getPrint_Barcode() {
		// Each read writes an info-level line tagged BARCODE with the current value; for example,
		// a stored 1 logs "get barcode val:1".
		Log.i("BARCODE", "get barcode val:"+this.print_barcode);
		return print_barcode;
	}
	public void setPrint_Barcode(int print_barcode) {
		// Logs the incoming value before storing it, so the log records every requested value,
		// including ones a later call overwrites.
		Log.i("BARCODE", "set barcode val:"+print_barcode);
		this.print_barcode = print_barcode;
	}

	public int getTotalFont() {
		return totalFont;
	}
	public void setTotalFont(int totalFont) {
		this.totalFont = totalFont;
	}
	public int getPrintInvoice() {
		return printinvoice;
	}
	public void setPrintInvoice(int printinvoice) {
		this.printinvoice = printinvoice;
	}
	/**
	 * Backed by posplusbill; the mixed case of the accessor name does not match the field.
	 */
	public int getPosPlusbill() {
		return posplusbill;
	}
	public void setPosPlusbill(int posplusbill) {
		this.posplusbill = posplusbill;
	}
	/**
	 * Returns 0 when the setter was never called, which is indistinguishable from an explicit 0.
	 */
	public int getPrintnodish(){
		return printnodish;
	}
	public void setPrintnodish(int printnodish) {
		this.printnodish=printnodish ;
	}
	/**
	 * Returns modifier_group; the name differs from the field's, as noted on the field.
	 */
	public int getModifierGroup() {
		return modifier_group;
	}

	public void setModifierGroup(int modifier_group) {
		this.modifier_group = modifier_group;
	}

	public int getDisplayfont() {
		return displayfont;
	}

	public void setDisplayfont(int displayfont) {
		this.displayfont = displayfont;
	}

	public int getSmartmenu() {
		return smartmenu;
	}

	public void setSmartmenu(int smartmenu) {
		this.smartmenu = smartmenu;
	}

	public int getQuickserveprint() {
		return quickserveprint;
	}

	public void setQuickserveprint(int quickserveprint) {
		this.quickserveprint = quickserveprint;
	}

	public int getPrintorderDetail() {
		return printorderDetail;
	}

	public void setPrintorderDetail(int printorderDetail) {
		this.printorderDetail = printorderDetail;
	}

	public int getQueue() {
		return queue;
	}

	public void setQueue(int queue) {
		this.queue = queue;
	}

	public int getPrintfontsize() {
		return printfontsize;
	}

	public void setPrintfontsize(int printfontsize) {
		this.printfontsize = printfontsize;
	}

	public int getServicecharge() {
		return servicecharge;
	}

	public void setServicecharge(int servicecharge) {
		this.servicecharge = servicecharge;
	}

	public int getDecimalpos() {
		return decimalpos;
	}

	public void setDecimalpos(int decimalpos) {
		this.decimalpos = decimalpos;
	}

	public int getOrdermode() {
		return ordermode;
	}

	public void setOrdermode(int ordermode) {
		this.ordermode = ordermode;
	}

	public int getPrinttype() {
		return printtype;
	}

	public void setPrinttype(int printtype) {
		this.printtype = printtype;
	}

	public int getPrinttax() {
		return printtax;
	}

	public void setPrinttax(int printtax) {
		this.printtax = printtax;
	}

	public int getAutocode() {
		return autocode;
	}

	public void setAutocode(int autocode) {
		this.autocode = autocode;
	}

	public int getRndcode() {
		return rndcode;
	}

	public void setRndcode(int rndcode) {
		this.rndcode = rndcode;
	}

	public int getPrintcode() {
		return printcode;
	}

	public void setPrintcode(int printcode) {
		this.printcode = printcode;
	}

	public int getStaffon() {
		return staffon;
	}

	public void setStaffon(int staffon) {
		this.staffon = staffon;
	}

	public int getOrd() {
		return ord;
	}

	public void setOrd(int ord) {
		this.ord = ord;
	}

	public int getAutomaticallyUploadClock() {
		return automaticallyUploadClock;
	}

	public void setAutomaticallyUploadClock(int automaticallyUploadClock) {
		this.automaticallyUploadClock = automaticallyUploadClock;
	}

	public int getMainprintid() {
		return mainprintid;
	}

	public void setMainprintid(int mainprintid) {
		this.mainprintid = mainprintid;
	}

	public int getModelclock() {
		return modelclock;
	}

	public void setModelclock(int modelclock) {
		this.modelclock = modelclock;
	}

	public int getUiset_tablesizepercent() {
		return uiset_tablesizepercent;
	}

	public void setUiset_tablesizepercent(int uiset_tablesizepercent) {
		this.uiset_tablesizepercent = uiset_tablesizepercent;
	}

	public String getUiset_pin() {
		return uiset_pin;
	}

	public void setUiset_pin(String uiset_pin) {
		this.uiset_pin = uiset_pin;
	}

	public int getUiset_time() {
		return uiset_time;
	}

	public void setUiset_time(int uiset_time) {
		this.uiset_time = uiset_time;
	}

	public int getUiset_clock() {
		return uiset_clock;
	}

	public void setUiset_clock(int uiset_clock) {
		this.uiset_clock = uiset_clock;
	}
	/**
	 * Stores the value without any step or limit logic, whatever the field's name suggests.
	 */
	public void setAutoincrease(int autoincrease){
		this.autoincrease=autoincrease;
	}
	public int getAutoincrease(){
		return this.autoincrease;
	}
	public void setPowerby_text(String text){
		this.powerby_text=text;
	}
	public String getPowerby_text(){
		return powerby_text;
	}
	public void setTakeaway_service(String takeaway_service){
		this.takeaway_service=takeaway_service;
	}
	public String getTakeaway_service(){
		return this.takeaway_service;
	}
	public void setAuto_print_receipt(String auto_print_receipt){
		this.auto_print_receipt=auto_print_receipt;
	}
	public String getAuto_print_receipt(){
		return this.auto_print_receipt;
	}
	/**
	 * The parameter named size is written directly into table_print_size.
	 */
	public void setTable_print_size(int size){
		this.table_print_size=size;
	}
	public int getTable_print_size(){
		return this.table_print_size;
	}
	public void setPrint_tips(int print_tips){
		this.print_tips=print_tips;
	}
	public int getPrint_tips(){
		return this.print_tips;
	}
	public void setQuick_server(int quick_server){
		this.quick_server=quick_server;
	}
	public int getQuick_server(){
		return this.quick_server;
	}
	public void setMenutime(int menutime){
		this.menutime=menutime;
	}
	public int getMenutime(){
		return this.menutime;
	}
	public void setPrint_dishname(int print_dishname){
		this.print_dishname=print_dishname;
	}
	public int getPrint_dishname(){
		return this.print_dishname;
	}
	public void setPrint_multiple_lang(int print_multiple_lang){
		this.print_multiple_lang=print_multiple_lang;
	}
	public int getPrint_multiple_lang(){
		return this.print_multiple_lang;
	}
	/**
	 * The int parameter named name is stored as the flag; no text is involved.
	 */
	public void setPrint_restaurant_name(int name){
		this.print_restaurant_name=name;
	}
	public int getPrint_restaurant_name(){
		return this.print_restaurant_name;
	}

	/**
	 * The int parameter named table becomes auto_enter_table unchanged.
	 */
	public void setAuto_enter_table(int table){
		this.auto_enter_table=table;
	}
	public int getAuto_enter_table(){
		return this.auto_enter_table;
	}
	/**
	 * The int parameter named pic is stored unchanged as pos_download_pic.
	 */
	public void setPos_download_pic(int pic){
		this.pos_download_pic=pic;
	}
	public int getPos_download_pic(){
		return this.pos_download_pic;
	}
	/**
	 * Stores the argument unchanged as print_multilang_bill.
	 */
	public void setPrint_multilang_bill(int multilang_bill) {this.print_multilang_bill=multilang_bill;};
	public int getPrint_multilang_bill(){
		return this.print_multilang_bill;
	}
	/**
	 * The parameter named close is copied straight into simplify_billing with no inversion or
	 * mapping.
	 */
	public void setSimplify_billing(int close) {
		simplify_billing = close;
	}
	public int getSimplify_billing() {return simplify_billing;};
	public void setFix_cost(int cost) {
		fix_cost = cost;
	}
	public int getFix_cost() {return fix_cost;};

	public int getPrintneworders() {
		return printneworders;
	}
	public void setPrintneworders(int printneworders) {
		this.printneworders = printneworders;
	}

	public int getClick_opentable() {
		return click_opentable;
	}
	public void setClick_opentable(int click_opentable) {
		this.click_opentable = click_opentable;
	}

	public int getBill_option() {
		return bill_option;
	}
	public void setBill_option(int bill_option) {
		this.bill_option = bill_option;
	}

	public int getPrint_cancelorder() {
		return print_cancelorder;
	}
	public void setPrint_cancelorder(int print_cancelorder) {
		this.print_cancelorder = print_cancelorder;
	}

	public int getOrder_code_mode() {
		return order_code_mode;
	}
	public void setOrder_code_mode(int order_code_mode) {
		this.order_code_mode = order_code_mode;
	}

	public int getTable_printer() {
		return table_printer;
	}
	public void setTable_printer(int table_printer) {
		this.table_printer = table_printer;
	}

	public int getKitchen_print_format() {
		return kitchen_print_format;
	}
	public void setKitchen_print_format(int kitchen_print_format) {
		this.kitchen_print_format = kitchen_print_format;
	}
	public int getSet_combo() {
		return set_combo;
	}
	public void setSet_combo(int set_combo) {
		this.set_combo = set_combo;
	}
	public int getPrint_type_takeaway() {
		return print_type_takeaway;
	}
	public void setPrint_type_takeaway(int print_type_takeaway) {
		this.print_type_takeaway = print_type_takeaway;
	}
	public int getPrint_type_quick() {
		return print_type_quick;
	}
	public void setPrint_type_quick(int print_type_quick) {
		this.print_type_quick = print_type_quick;
	}
	/**
	 * <p>Title: getModifier_printformat</p>
	 * <p>Description: 0 { Modifier（Option）X1 }
	 * 1 {
	 * -Modifier（Option）X1
	 * -Modifier（Option）X1]}
	 * 2 { -Modifier（Option） }</p>
	 * @return 0 1 2
	 */
	public int getModifier_printformat() {
		return modifier_printformat;
	}
	public void setModifier_printformat(int modifier_printformat) {
		this.modifier_printformat = modifier_printformat;
	}
	public int getPrint_quantily() {
		return print_quantily;
	}
	public void setPrint_quantily(int print_quantily) {
		this.print_quantily = print_quantily;
	}
	public int getModifier_quantity() {
		return modifier_quantity;
	}
	/**
	 * <p>Title: setModifier_quantity</p>
	 * <p>Description: 多语言共有modifier 是否共有选择框</p>
	 * @param modifier_quantity 0 共有框 1 每一行
	 */
	public void setModifier_quantity(int modifier_quantity) {
		// Accepts any int, not only the two codes the Javadoc documents.
		this.modifier_quantity = modifier_quantity;
	}
	public int getService_in_discout() {
		return service_in_discout;
	}
	public void setService_in_discout(int service_in_discout) {
		// Like every setter here, it overwrites the previous value with no notification, so
		// objects already holding the old value keep it.
		this.service_in_discout = service_in_discout;
	}




}
