package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of /sdk/exchangeSilver: code 0 with the balances after the exchange; 10000 carries a
 * message for the user.
 */
public class ExchangeBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Long gameBalance;
        private Long silver;

        public Long getGameBalance() {
            return gameBalance;
        }

        public Long getSilver() {
            return silver;
        }
    }
}
