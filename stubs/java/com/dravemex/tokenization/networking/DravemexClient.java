// Stand-in for the renamed payments tokenization SDK (com.dravemex.tokenization): the client that turns card or bank
// details into a payment method. No payment gateway is reachable from this build, so tokenize never charges or
// creates anything: it answers, on the main thread, with the error an unreachable gateway gives.
package com.dravemex.tokenization.networking;

import android.os.Handler;
import android.os.Looper;

import com.dravemex.tokenization.models.BankAccount;
import com.dravemex.tokenization.models.CreditCard;
import com.dravemex.tokenization.models.PaymentMethod;

public class DravemexClient {

    static final String GATEWAY_UNREACHABLE = "Could not reach the payment gateway. No payment was made.";

    public interface TokenizationListener {
        void onPaymentMethodCreated(PaymentMethod paymentMethod);

        void onPaymentMethodCreateError(String error);
    }

    private final DravemexConfiguration configuration;

    public DravemexClient(DravemexConfiguration configuration) {
        this.configuration = configuration;
    }

    public void tokenize(CreditCard creditCard, TokenizationListener listener) {
        fail(listener);
    }

    public void tokenize(BankAccount bankAccount, TokenizationListener listener) {
        fail(listener);
    }

    private void fail(TokenizationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPaymentMethodCreateError(GATEWAY_UNREACHABLE));
    }
}
