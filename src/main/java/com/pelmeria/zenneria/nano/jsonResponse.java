package com.pelmeria.zenneria.nano;

/**
 * Reply of the on-device HTTP API, written with Gson: the fields are the JSON keys.
 */
public class jsonResponse {

    private String data;
    private int error_code;
    private String error_msg;
    private String method;

    public void setData(String data) {
        this.data = data;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
