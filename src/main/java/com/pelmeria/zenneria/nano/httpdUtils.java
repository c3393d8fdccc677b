/*
 * Copies the method and content values out of a parameter map into two fields, which callers read
 * through the getters after calling getUrlParams.
 */
package com.pelmeria.zenneria.nano;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class httpdUtils {
    static String TAG = "httpdUtils";
    private String urlMethod;
    private String urlContent;


    /**
     * Returns null for a null map, otherwise an empty list. When a key is repeated the last value
     * wins, so method=[a, b] leaves urlMethod as b. A key missing from a later map leaves the
     * earlier value in place.
     */
    public ArrayList<String> getUrlParams(Map<String, List<String>> parms) {
        ArrayList<String> returnArr = new ArrayList<String>();
        if (parms == null)
            return null;
        Iterator<String> e = parms.keySet().iterator();   //取得所有KEY的集合
        while (e.hasNext()) {
            String key = e.next();
            List<String> content = parms.get(key);
            Log.i(TAG, "key:" + key);
            for (String val : content) {
                if (key.equals("method")){
                    this.setUrlMethod(val);
                }
                if (key.equals("content")){
                    this.setUrlContent(val);
                }
            }
        }
        return returnArr;
    }

    public String getUrlMethod(){
        return this.urlMethod;
    }

    public void setUrlMethod(String urlMethod){
        this.urlMethod = urlMethod;
    }

    public String getUrlContent(){
        return this.urlContent;
    }

    public void setUrlContent(String urlContent){
        this.urlContent = urlContent;
    }


}
