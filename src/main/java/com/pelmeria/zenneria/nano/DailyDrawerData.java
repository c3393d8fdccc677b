package com.pelmeria.zenneria.nano;

/**
 * Row of the get_daily_drawer reply, read with Gson: the fields are the JSON keys.
 */
public class DailyDrawerData {

    private String amount;
    private String date_time;
    private String user;

    public String getAmount() {
        return amount;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getUser() {
        return user;
    }
}
