package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of /sdk/exchangeSilver: code 0 with the balances after the exchange; 10000 carries a
 * message for the user.
 */
public class ExchangeBean extends BaseModel<ExchangeBean.DataBean> {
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
