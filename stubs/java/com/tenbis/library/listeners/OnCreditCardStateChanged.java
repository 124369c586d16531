// Stand-in for com.tenbis.library.listeners.OnCreditCardStateChanged: what CompactCreditCardInput reports as the
// user types.
package com.tenbis.library.listeners;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.models.CreditCard;

public interface OnCreditCardStateChanged {

    void onCreditCardNumberValid(String creditCardNumber);

    void onCreditCardExpirationDateValid(int month, int year);

    void onCreditCardCvvValid(String cvv);

    /** Number, expiry and CVV are all valid. */
    void onCreditCardValid(CreditCard creditCard);

    void onCreditCardTypeFound(CardType cardType);

    /** A field changed and the card as a whole is not valid (yet). */
    void onInvalidCardTyped();
}
