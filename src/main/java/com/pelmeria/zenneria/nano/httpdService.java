/*
 * Runs two embedded servers inside an Android service: a MyServer on port 8082 created in
 * onCreate, and an AndroidAsync AsyncHttpServer on port 5001 with two POST routes and a /live
 * websocket route. Each POST reads the form fields method and content, hands them to a fresh
 * WaiterHttpUtil (for /waiter) or menuOrder (for /), and sends back whatever string that call
 * returns. Both helpers share the DBView and DBManager singletons and the GlobalParam application
 * object fetched in onCreate. Websocket clients are kept in a local list and registered with
 * GlobalParam under their deviceId. onDestroy stops both servers, and bound clients reach the
 * service through the binder and can hand it activity references.
 */
package com.pelmeria.zenneria.nano;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.WaiterHttpUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class httpdService extends Service{
    /**
     * The initialiser runs at construction, so context is the service object itself and is used
     * wherever a Context is needed below.
     */
    private Context context = this;
    private MyServer server;
    private AsyncHttpServer httpdServer;
    private String TAG = "httpdService";
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private MainActivity mainActivity;
    private OrderFragmentActivity orderFragmentActivity;
    /**
     * Holds every websocket connected on /live; a socket is added on connect and removed in its
     * close callback.
     */
    List<WebSocket> _sockets = new ArrayList<WebSocket>();


    /**
     * Binder returned by onBind; getService re-runs initHttpdService on every call before
     * returning the service, so each caller re-fetches the shared helpers.
     */
    public class httdServiceBinder extends Binder {
        public httpdService getService() {
            initHttpdService();
            return httpdService.this;
        }
    }

    /**
     * Returns the service without any initialisation; onBind hands out httdServiceBinder rather
     * than this binder.
     */
    public class MyBinder extends Binder {
        public httpdService getMyservice() {
            return httpdService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("PHPDB", "start service");
        // The null check keeps one MyServer per service instance; if the constructor throws
        // IOException the trace is printed and server stays null, which the null check in
        // onDestroy allows for.
        if (server == null) {
            Log.i("PHPDB", "启动Myserver.");
            try {
                server = new MyServer(context, 8082);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The cast requires the app's Application class to be GlobalParam; any other class makes
        // this line throw ClassCastException.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        dbView = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);

        httpdServer = new AsyncHttpServer();
        httpdServer.post("/waiter", new HttpServerRequestCallback() {

            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                String returnResult = "";
                // The cast expects a form-encoded body whose get() yields a Multimap; when it
                // yields null, dispatch is skipped and an empty string is sent.
                Multimap parms = (Multimap) request.getBody().get();
                if (parms != null) {
                    String url_method = parms.getString("method");
                    String url_content = parms.getString("content");
                    Log.i(TAG, "url_method:"+url_method+";url_content:"+url_content);
                    // A new WaiterHttpUtil is built per request from the shared dbView, dbManager
                    // and theGlobalParam, and its init result becomes the response body.
                    WaiterHttpUtil waiterHttpUtil = new WaiterHttpUtil(dbView, dbManager, theGlobalParam, context);
                    returnResult = waiterHttpUtil.init(url_method,url_content);

                }
                Log.i(TAG, "returnResult:" + returnResult);
                response.send(returnResult);

            }
        });

        // Dispatches on the form field method to the matching menuOrder call, passing content as
        // its argument. A method name that matches no case leaves returnResult empty, so the
        // client receives an empty body.
        httpdServer.post("/", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                String returnResult = "";
                request.getBody().toString();
                request.getQuery().toString();
                String method = request.getMethod();
                request.getHeaders().toString();
                Log.i(TAG, "method:" + method.toLowerCase());
                if (method.toLowerCase().equals("post")) {   // 只处理POST请求
                    // A fresh menuOrder per request; only the objects passed in here are shared
                    // between requests.
                    menuOrder menuOrder1 = new menuOrder(dbView, dbManager, theGlobalParam, context);
                    Multimap parms = (Multimap) request.getBody().get();
                    if (parms != null) {
                        String url_method = parms.getString("method");
                        String url_content = parms.getString("content");
                        Log.i(TAG, "url_method:"+url_method+";url_content:"+url_content);
                        // url_method must not be null here, since a switch on a null String throws
                        // NullPointerException.
                        switch (url_method) {
                            case "login":
                                // 登入接口
                                returnResult = menuOrder1.MenuLogin(url_content);
                                break;
                            case "getTableInfo":
                                // 餐台激活码对应取值接口
                                returnResult = menuOrder1.getTableInfo(url_content);
                                break;
                            case "AskTableInfo":
                                // 主机获取最新餐台信息
                                returnResult = menuOrder1.MenuOrderAskTableInfo(url_content);
                                break;
                            // MenuOrderMessage, MobileOrderMessage and MobileOrderMessage2 are
                            // three names for the same call, MobileOrderMessage2.
                            case "MenuOrderMessage":
                                // 点餐信息下发接口
                                returnResult = menuOrder1.MobileOrderMessage2(url_content);
                                Log.i("PHPDB", "MobileOrderMessage returnResult:" + returnResult);
                                break;
                            case "MobileOrderMessage":
                                // 点餐信息下发接口
                                returnResult = menuOrder1.MobileOrderMessage2(url_content);
                                Log.i("PHPDB", "MobileOrderMessage returnResult:" + returnResult);
                                break;
                            case "MobileOrderMessage2":
                                returnResult = menuOrder1.MobileOrderMessage2(url_content);
                                Log.i("PHPDB", "MobileOrderMessage returnResult2:" + returnResult);
                                break;
                            case "MobileAskTableInfo":
                                // 手机获取最新餐台信息
                                returnResult = menuOrder1.MobileAskTableInfo(url_content);
                                break;
                            case "MobileOpenTable":
                                // 开通餐台
                                returnResult = menuOrder1.MobileOpenTable(url_content);
                                break;
                            case "MobileCancelOpenTable":
                                // 取消餐台
                                returnResult = menuOrder1.MobileCancelOpenTable(url_content);
                                break;
                            case "ServiceCall":
                                // 服务员呼叫
                                returnResult = menuOrder1.ServiceCall(url_content);
                                break;
                            case "MobileCancelTable":
                                // 释放餐台
                                returnResult = menuOrder1.MobileCancelTable(url_content);
                                break;
                            case "MobileModifyAdditionOrder":
                                // 加点修改
                                returnResult = menuOrder1.MobileModifyAdditionOrder(url_content);
                                break;
                            case "billCall":
                                // 请求结账
                                returnResult = menuOrder1.MenuOrderBillCall(url_content);
                                break;
                            case "MobileCallService":
                                // 手机请求呼叫服务员
                                returnResult = menuOrder1.MobileCallService(url_content);
                                break;
                            case "TableLogin":
                                // 餐台端登入
                                returnResult = menuOrder1.TableLogin(url_content);
                                break;
                            case "TablePrinterSet":
                                // 餐台端打印机接口设置
                                returnResult = menuOrder1.TablePrinterSet(url_content);
                                break;
                            case "TableOrder":
                                // 餐台点餐
                                returnResult = menuOrder1.TableOrder(url_content);
                                break;
                            case "TableStaffLogin":
                                returnResult = menuOrder1.TableStaffLogin(url_content);

                                break;
                        }
                    }
                }
                Log.i(TAG, "returnResult:" + returnResult);
                response.send(returnResult);

            }
        });

        // Starts accepting connections on port 5001; both POST routes are already registered by
        // this point.
        httpdServer.listen(5001);   //本地监听5001端口

        // Each connection joins _sockets and is registered with theGlobalParam, keyed by its
        // deviceId query value.
        httpdServer.websocket("/live", new AsyncHttpServer.WebSocketRequestCallback() {
            @Override
            public void onConnected(final WebSocket webSocket, final AsyncHttpServerRequest request) {
                _sockets.add(webSocket);
                Log.i(TAG, "websocket server start");  // 连接websocket服务器
                String query = request.getQuery().toString();
                String body = request.getBody().toString();
                String method = request.getMethod();
                // A deviceId query parameter is required here, and only its first value is used as
                // the key: for ?deviceId=7&deviceId=8 the key is "7".
                String clentId = request.getQuery().get("deviceId").get(0);
                Log.i(TAG, "query:" + query + ";body:" + body + ";method:" + method+";clentId:"+clentId);
                theGlobalParam.setWebSockets(clentId, webSocket);
                webSocket.setPongCallback(new WebSocket.PongCallback() {
                    @Override
                    public void onPongReceived(String s) {
                        Log.i(TAG, "onPongReceived:" + s);
                        if (s != null && !s.isEmpty()){
                            theGlobalParam.getWebSockets();

                        }

                    }
                });
                // The finally block removes the socket from _sockets whether or not the close
                // carried an exception.
                webSocket.setClosedCallback(
                        new CompletedCallback() {// 连接关闭
                            @Override
                            public void onCompleted(Exception ex) {
                                Log.i(TAG, "setClosedCallback");
                                try {
                                    if (ex != null) {
                                        Log.e("WebSocket", "Error");
                                    }
                                } catch (Throwable e) {
                                    throw e;
                                } finally {
                                    _sockets.remove(webSocket);
                                }
                            }
                        }
                );
                // Every incoming text gets a "Welcome Client!" reply, and the exact text "Hello
                // Server" gets it twice, once from each send.
                webSocket.setStringCallback(
                        new WebSocket.StringCallback() {  //消息
                            @Override
                            public void onStringAvailable(String s) {
                                Log.i(TAG, "onStringAvailable:" + s);  // 接收到了String
                                webSocket.send("Welcome Client!"); // 向客户端返回一个字符串"Welcome Client!"
                                if("Hello Server".equals(s))
                                    webSocket.send("Welcome Client!"); // 若客户端发来字符串"Hello Server"，则向客户端返回一个字符串"Welcome Client!"
                            }
                        }
                );
            }

        });
    }

    /**
     * Only logs; the return value is the base class's default restart behaviour.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PHPDB", "onStartCommand executed.");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops whichever servers exist; server is null if its constructor failed in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("PHPDB", "Destroy Service");
        if (server != null)
            server.stop();
        if (httpdServer != null)
            httpdServer.stop();
    }

    /**
     * Every bind gets a new httdServiceBinder, and calling its getService reinitialises the shared
     * helpers.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");

        return new httdServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");

        return super.onUnbind(intent);
    }

    /**
     * Re-fetches the same three values onCreate sets. The request handlers read these fields each
     * time a request arrives, so reassigning them affects later requests.
     */
    public void initHttpdService() {
        Log.i(TAG, "initHttpdService start");
        dbView = DBView.getInstance(this);
        theGlobalParam = (GlobalParam) getApplicationContext();

        dbManager = DBManager.getInstance(this);

    }

    /**
     * Stores a reference handed in by a bound client; in this service only getMainActivity reads
     * it.
     */
    public void setMainActivity(MainActivity mainActivity) {
        Log.i(TAG, "setMainActivity");
        this.mainActivity = mainActivity;
    }

    public MainActivity getMainActivity() {
        return this.mainActivity;
    }

    /**
     * null is accepted and logged as "null", which clears the stored reference.
     */
    public void setOrderFragmentActivity(OrderFragmentActivity orderFragmentActivity){
        Log.i(TAG, "setOrderFragmentActivity:"+(orderFragmentActivity != null? "not null":"null"));
        this.orderFragmentActivity = orderFragmentActivity;
    }

    public OrderFragmentActivity getOrderFragmentActivity(){
        return this.orderFragmentActivity;
    }

}
