/*
 * Sends HTTP POST requests through one pooled Apache HttpClient built in the constructor, and
 * reads response bodies as UTF-8 text. Each request method first checks the no-network flag held
 * on the GlobalParam application object and sends nothing when it equals 1. executePost sends form
 * parameters with up to three attempts and returns "error" after failures. execute posts a bare
 * URL and returns "" on failure. executeThread sends on a new thread and only logs the reply.
 */
package com.pelmeria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtil {
	
	/**
	 * One client, shared by every call on this instance, including executeThread's background
	 * threads; its thread-safe connection manager pools connections between them.
	 */
	private HttpClient mHttpClient;
	private String TAG=NetUtil.class.getName();
	private GlobalParam theGlobalParam;
	
	public NetUtil(Context context){
		mHttpClient=getHttpClient();
		// The cast requires the application object to be a GlobalParam, otherwise a
		// ClassCastException is thrown.
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		Log.i("PHPDB","getIsNoNetwork:"+theGlobalParam.getIsNoNetwork());
		
	}
	/**
	 * Returns null when offline and not a dev user, the body text on a 200 response, null if that
	 * response has no entity, or "error" once all three attempts fail.
	 */
	public String executePost(String url,List<NameValuePair> params){
		String result=null;
		if(theGlobalParam.getIsNoNetwork()==1){
			// Dev users bypass the offline flag and still send the request.
			if(!theGlobalParam.isDevUser()){
				Log.i("PHPDB","沒有網絡，則不發起http連接:executePost");
				return result;
			}
		}
		int retry=0;
		// Both non-200 codes and IOExceptions count as attempts, so at most three requests go out;
		// for example 500, 500, 200 returns the third body.
		while(retry<3){
			try{
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = mHttpClient.execute(request);
				
				int code = response.getStatusLine().getStatusCode();				
				if(HttpStatus.SC_OK != code){
					retry++;
					// Aborting drops the unread response so its connection does not stay held from
					// the pool.
					request.abort();
					Log.e(TAG, url+" code:"+code+" ERROR!");
					// Set before continuing so "error" is what remains if the loop runs out of
					// attempts.
					result="error";
					continue;
				}
				
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					result=EntityUtils.toString(entity, HTTP.UTF_8);
					// Consuming the rest of the entity frees the connection for reuse by later
					// calls.
					entity.consumeContent();
				}
				break;
			}catch(IOException e){
				retry++;				
				Log.e(TAG, url+" ERROR! "+e.getMessage());
				result="error";
			}
		}
		return result;
	}
	/**
	 * Parameters can only travel in the URL here. Unlike executePost, the offline flag is not
	 * bypassed for dev users, an IOException ends the loop after one attempt, and a non-200 result
	 * leaves "".
	 */
	public String execute(String url){
		String result="";
		if(theGlobalParam.getIsNoNetwork()==1){
			Log.i("PHPDB","沒有網絡，則不發起http連接:executePost");
			return result;
		}
		int retry=0;
		while(retry<3){
			try{
				HttpPost request = new HttpPost(url);
				HttpResponse response = mHttpClient.execute(request);
				
				int code = response.getStatusLine().getStatusCode();				
				if(HttpStatus.SC_OK != code){
					retry++;
					request.abort();
					// Masks the password query value in the log, e.g. "a=1&pwd=abc&b=2" becomes
					// "a=1&pwd=***&b=2".
					Log.e(TAG, url.replaceAll("pwd=[^&]*", "pwd=***")+" code:"+code+" ERROR!");
					continue;
				}
				
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					result=EntityUtils.toString(entity, HTTP.UTF_8);
					
					entity.consumeContent();					
				}
				break;
			}catch(IOException e){
				Log.e(TAG, url.replaceAll("pwd=[^&]*", "pwd=***")+" ERROR! "+e.getMessage());
				break;
			}
		}
		return result;
	}
	/**
	 * Returns at once with no result for the caller; any exception in the request is caught and
	 * printed inside the thread.
	 */
	public void executeThread(final String url){
		Thread t=new Thread(new Runnable(){
			public void run(){
				try{	
					if(theGlobalParam.getIsNoNetwork()==1){
						Log.i("PHPDB","沒有網絡，則不發起http連接:executePost");
					}
					else{	
						HttpPost request = new HttpPost(url);
						HttpResponse response;					
						response = mHttpClient.execute(request);
						int code = response.getStatusLine().getStatusCode();
						if(HttpStatus.SC_OK == code){
							final HttpEntity entity = response.getEntity();
							if (entity != null) {
								String result=EntityUtils.toString(entity, HTTP.UTF_8);
								Log.i("PHPDB", "result:"+result);
								entity.consumeContent();						
							}
						}
						else{
							request.abort();
							Log.e(TAG, url.replaceAll("pwd=[^&]*", "pwd=***")+" code:"+code+" ERROR!");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	/**
	 * Connect, read and pool-wait timeouts are each 5 seconds, with up to 20 connections per host
	 * and 1000 in total.
	 */
	private HttpClient getHttpClient(){		
		
		Log.i("PHPDB","set http params.");
		HttpParams params = new BasicHttpParams();
		//检查失效连接
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		//超时设置
		HttpConnectionParams.setConnectionTimeout(params, 5*1000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		
		// With redirects off, a 3xx response reaches the callers as a non-200 code and counts as a
		// failure.
		HttpClientParams.setRedirecting(params, false);
		//设置连接池参数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		connPerRoute.setDefaultMaxPerRoute(20);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		// This timeout bounds the wait for a free pooled connection, not the network exchange.
		ConnManagerParams.setTimeout(params, 5*1000);
		ConnManagerParams.setMaxTotalConnections(params, 1000);
		//设置连接参数
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUserAgent(params, "Apache-HttpClient/Android");
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		//设置连接管理器
		SchemeRegistry schReg = new SchemeRegistry();		
		// Plain HTTP on port 80 and HTTPS on port 443 are the only schemes the client can reach.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conManager =new ThreadSafeClientConnManager(params, schReg);
		
		//创建Client实例
		HttpClient client=new DefaultHttpClient(conManager, params);
		
		return client;
	}
}
