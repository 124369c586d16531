// Stand-in for the renamed payments tokenization SDK (com.dravemex.tokenization): the shared configuration holding the
// web payments token.
package com.dravemex.tokenization.networking;

public class DravemexConfiguration {

    public static final Companion Companion = new Companion();

    private String webPaymentsToken = "";

    public String getWebPaymentsToken() {
        return webPaymentsToken;
    }

    public void setWebPaymentsToken(String webPaymentsToken) {
        this.webPaymentsToken = webPaymentsToken;
    }

    public static final class Companion {

        private final DravemexConfiguration shared = new DravemexConfiguration();

        private Companion() {
        }

        public DravemexConfiguration getShared() {
            return shared;
        }
    }
}
