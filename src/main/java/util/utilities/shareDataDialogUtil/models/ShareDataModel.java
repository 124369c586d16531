package util.utilities.shareDataDialogUtil.models;

/**
 * What the share-by-email and share-by-fax dialogs keep while they are open, so the fields can be
 * filled again when a dialog comes back.
 */
public class ShareDataModel {
    private static ShareDataModel sInstance;

    public String email;
    public String phone;
    public String validity;
    public String note;
    public String to;
    public String from = "";
    public String subject;
    public String comments;

    public static ShareDataModel getInstance() {
        if (sInstance == null) {
            sInstance = new ShareDataModel();
        }
        return sInstance;
    }

    /**
     * Forgets everything entered.
     */
    public void onClear() {
        sInstance = null;
    }
}
