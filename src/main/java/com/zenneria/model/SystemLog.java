package com.zenneria.model;

/**
 * System log row, table system_log; uploaded with Gson, so the fields are the JSON keys.
 */
public class SystemLog {

    private String content;
    private int id;

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }
}
