/*
 * Lazily creates one shared holder for local fax settings, with a fax number entry and an email
 * entry that both start empty.
 */
package fragments.CCM.sharedData.models;

public class FaxLocalSettingModel {
  private static FaxLocalSettingModel obj;

  public FaxNumberData mFaxNumberData = new FaxNumberData();
  public FaxEmailData mFaxEmailData = new FaxEmailData();

  public static FaxLocalSettingModel getInstance() {
    if (obj == null) {
      obj = new FaxLocalSettingModel();
    }
    return obj;
  }

  /**
   * Drops only the static reference, so the next getInstance builds fresh empty data, while
   * callers holding the old object keep it.
   */
  public void clearInstance() {
    if (obj != null) {
      obj = null;
    }
  }


  public static class FaxNumberData {
    public String faxNumber;
    public String  faxName;
    public boolean dataSaved;
  }

  public static class FaxEmailData {
    public String directEmail;
    public String directEmailID;
    public String email;
  }
}
