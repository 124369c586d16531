/*
 * Groups four string keys in the nested DIR class, with no other state or methods.
 */
package util.utilities;

public class PDFUtil {
    public static class DIR {

        public static final String REFERRAL = "REFERRAL";
        public static final String NOTE = "noteDirection";
        public static final String KEY = "pdfDirectKey";
        public static final String PROVIDER_NOTE = "ProviderNoteDirection";

    }
}
