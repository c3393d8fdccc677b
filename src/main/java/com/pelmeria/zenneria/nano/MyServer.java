/*
 * Runs an embedded NanoHTTPD server on the port given to the constructor and answers device
 * requests by passing them to menuOrder. Each PUT or POST request is delayed by a configured wait,
 * its body is parsed, and httpdUtils pulls out its method and content fields. The method name
 * selects a menuOrder handler, and that handler's string result becomes the response body. The
 * DBView, DBManager and GlobalParam instances used by every request are fetched once in the
 * constructor.
 */
package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

public class MyServer extends NanoHTTPD {
    final String logTag = "MyServer";

    private int PORT = 8082;
    final private String TAG = MyServer.class.getSimpleName();

    private jsonResponse jsonResponse;

    private GlobalParam theGlobalParam;
    /**
     * Final and set to false in the constructor, so serve always enters the request-handling
     * branch.
     */
    private final boolean quiet;
    private Context context;
    private DBView dbView;
    private DBManager dbManager;

    /**
     * The server starts listening before the constructor returns; an IOException from start()
     * propagates to the caller.
     */
    public MyServer(Context serviceContext,int port) throws IOException {
        super(port);
        PORT = port;

        this.quiet=false;
        this.context = serviceContext;

        // The application object must be a GlobalParam for this cast to succeed.
        this.theGlobalParam = (GlobalParam) context.getApplicationContext();
        this.dbView = DBView.getInstance(context);
        this.dbManager = DBManager.getInstance(context);

        this.jsonResponse = new jsonResponse();

        Log.i(logTag,"MyServer,Port:" + port);

        start();
        System.out.println("\nRunning! Point your browers to http://localhost:8081/ \n");
    }

    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        Map<String, String> headers = session.getHeaders();
        String returnResult = "";


        if (!this.quiet) {
            // GET and every other method skip all handling and receive an empty body with status
            // 200.
            if (Method.PUT.equals(method) || Method.POST.equals(method)) {
                try {
                    Map<String, String> files = new HashMap<>();
                    // getWaitTimeSecond2() goes straight to Thread.sleep, which takes
                    // milliseconds. A value of 500 holds this request's thread for half a second
                    // before the body is read.
                    Thread.sleep(theGlobalParam.getWaitTimeSecond2());
                    // parseBody must run before getParameters so that form fields sent in the
                    // request body appear in the parameter map.
                    session.parseBody(files);

                    Map<String, List<String>> parms = session.getParameters();
                    httpdUtils httpdUtils = new httpdUtils();
                    httpdUtils.getUrlParams(parms);

                    Log.i(TAG,"method:" + httpdUtils.getUrlMethod());
                    Log.i(TAG,"content:" + httpdUtils.getUrlContent());

                    // A new menuOrder is built for each request, sharing the server's database
                    // helpers, GlobalParam and context.
                    menuOrder menuOrder = new menuOrder(dbView,dbManager,theGlobalParam,context);
                    String tmpReturnString ;
                    // An unknown method name falls to default and leaves returnResult empty, so
                    // the client gets an empty 200 body rather than an error status.
                    switch (httpdUtils.getUrlMethod()){
                        case "AskTableInfo": // 自助点餐机 获取台桌信息
                            tmpReturnString = menuOrder.MenuOrderAskTableInfo(httpdUtils.getUrlContent());
                            returnResult = tmpReturnString;
                            break;
                        case "getTableInfo":
                            returnResult = menuOrder.getTableInfo(httpdUtils.getUrlContent());
                            break;
                        case "login": // 自助点餐机 登录
                            returnResult = menuOrder.MenuLogin(httpdUtils.getUrlContent());
                            break;
                        case "MobileOrderMessage": // 手机加菜
                        case "MenuOrderMessage": // 自助点餐，无论是开始点单（此时开台了，但是下单数据没有传过来）还是加菜，都是传入倒一个方法来处理
                            returnResult = menuOrder.MobileOrderMessage2(httpdUtils.getUrlContent());
                            Log.i("PHPDB", "MobileOrderMessage returnResult:" + returnResult);
                            break;
                        case "MobileOrderMessage2": // 手机加菜
                            returnResult = menuOrder.MobileOrderMessage2(httpdUtils.getUrlContent());
                            Log.i("PHPDB", "MobileOrderMessage returnResult2:" + returnResult);
                            break;
                        case "ServiceCall": // 服务呼叫
                            returnResult = menuOrder.ServiceCall(httpdUtils.getUrlContent());
                            break;
                        case "TableStaffLogin":
                            returnResult = menuOrder.TableStaffLogin(httpdUtils.getUrlContent());
                            break;

                        case "billCall":
                            returnResult = menuOrder.MenuOrderBillCall(httpdUtils.getUrlContent());
                            break;
                        case "MobileCallService":
                            returnResult = menuOrder.MobileCallService(httpdUtils.getUrlContent());
                            break;
                        case "MobileAskTableInfo":
                            returnResult = menuOrder.MobileAskTableInfo(httpdUtils.getUrlContent());
                            break;
                        case "MobileOpenTable":
                            returnResult = menuOrder.MobileOpenTable(httpdUtils.getUrlContent());
                            break;
                        case "MobileCancelOpenTable":
                            returnResult = menuOrder.MobileCancelOpenTable(httpdUtils.getUrlContent());
                            break;
                        // 饮料台的相关操作
                        case "TableLogin":
                            returnResult = menuOrder.TableLogin(httpdUtils.getUrlContent());
                            break;
                        case "TablePrinterSet":
                            returnResult = menuOrder.TablePrinterSet(httpdUtils.getUrlContent());
                            break;
                        case "TableOrder":
                            returnResult = menuOrder.TableOrder(httpdUtils.getUrlContent());
                            break;
                        case "MobileModifyAdditionOrder":
                            returnResult = menuOrder.MobileModifyAdditionOrder(httpdUtils.getUrlContent());
                            break;
                        case "MobileCancelTable":
                            returnResult = menuOrder.MobileCancelTable(httpdUtils.getUrlContent());
                            break;
                        default:
                            break;
                    }
                    Log.i(TAG,httpdUtils.getUrlMethod() + ":"  + returnResult);
                } catch (IOException ioe) {
                    Log.i(TAG, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                    ioe.printStackTrace();
                    // An I/O failure while reading the body becomes a 500 response with the
                    // exception message as plain text.
                    return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, MIME_PLAINTEXT, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                } catch (ResponseException re) {
                    Log.i(TAG,"SERVER INTERNAL ERROR: ResponseException: " + re.getMessage());
                    re.printStackTrace();
                    // Errors raised by parseBody carry their own HTTP status, which is passed back
                    // unchanged with the message.
                    return Response.newFixedLengthResponse(re.getStatus(), MIME_PLAINTEXT, re.getMessage());

                }catch (InterruptedException e){
                    // Only the sleep can be interrupted, and it runs before any handler, so the
                    // request still completes with an empty body.
                    Log.i(TAG, "Thread waite seconds");
                    e.printStackTrace();
                }
            }
        }

        return returnHtmlContent(returnResult);
    }

    public Response returnHtmlContent(String html){
        // Wraps the text in a status 200 response with NanoHTTPD's default text/html type and a
        // length fixed from the text.
        return Response.newFixedLengthResponse(html);
    }
}
