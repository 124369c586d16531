// Stand-in for the renamed payments tokenization SDK (com.dravemex.tokenization): a tokenized card or account. The
// stand-in client never creates one.
package com.dravemex.tokenization.models;

public class PaymentMethod {

    private String id;
    private String method;
    private String cardType;
    private String cardExp;

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardExp() {
        return cardExp;
    }
}
