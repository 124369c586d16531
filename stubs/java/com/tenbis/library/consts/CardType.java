// Stand-in for com.tenbis.library.consts.CardType: the card brand, told from the leading digits of the number.
package com.tenbis.library.consts;

public enum CardType {
    VISA, MASTERCARD, AMEX, DISCOVER;

    /** The brand a card number starts like, or null when it starts like none of them. */
    public static CardType fromNumber(String number) {
        if (number.startsWith("4")) return VISA;
        if (number.matches("^(5[1-5]|2[2-7]).*")) return MASTERCARD;
        if (number.matches("^3[47].*")) return AMEX;
        if (number.matches("^(6011|65|64[4-9]).*")) return DISCOVER;
        return null;
    }
}
