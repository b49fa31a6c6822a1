package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/exchangeSilver: the silver wanted and the game currency it is expected to cost.
 */
public class ForExBody {
    private Long amount;
    private Long expectConsume;

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setExpectConsume(Long expectConsume) {
        this.expectConsume = expectConsume;
    }
}
