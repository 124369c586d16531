// Stand-in for the renamed payments tokenization SDK (com.dravemex.tokenization): the card details to tokenize.
package com.dravemex.tokenization.models;

/**
 * Holds twelve card, address and contact fields as final strings, each stored exactly as passed to
 * the constructor.
 */
public class CreditCard {

    public final String personName;
    public final String cardNumber;
    public final String cardExp;
    public final String addressZip;
    public final String address1;
    public final String address2;
    public final String addressCity;
    public final String addressState;
    public final String addressCountry;
    public final String company;
    public final String phone;
    public final String email;

    public CreditCard(String personName, String cardNumber, String cardExp, String addressZip, String address1,
                      String address2, String addressCity, String addressState, String addressCountry,
                      String company, String phone, String email) {
        this.personName = personName;
        this.cardNumber = cardNumber;
        this.cardExp = cardExp;
        this.addressZip = addressZip;
        this.address1 = address1;
        this.address2 = address2;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressCountry = addressCountry;
        this.company = company;
        this.phone = phone;
        this.email = email;
    }
}
