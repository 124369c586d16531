// Stand-in for the renamed payments tokenization SDK (com.dravemex.tokenization): the bank account details to tokenize.
package com.dravemex.tokenization.models;

/**
 * Holds fifteen bank account, address and contact fields as final strings, each stored exactly as
 * passed to the constructor.
 */
public class BankAccount {

    public final String personName;
    public final String bankType;
    public final String bankHolderType;
    public final String bankAccount;
    public final String bankRouting;
    public final String addressZip;
    public final String bankName;
    public final String address1;
    public final String address2;
    public final String addressCity;
    public final String addressState;
    public final String addressCountry;
    public final String company;
    public final String phone;
    public final String email;

    public BankAccount(String personName, String bankType, String bankHolderType, String bankAccount,
                       String bankRouting, String addressZip, String bankName, String address1, String address2,
                       String addressCity, String addressState, String addressCountry, String company,
                       String phone, String email) {
        this.personName = personName;
        this.bankType = bankType;
        this.bankHolderType = bankHolderType;
        this.bankAccount = bankAccount;
        this.bankRouting = bankRouting;
        this.addressZip = addressZip;
        this.bankName = bankName;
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
