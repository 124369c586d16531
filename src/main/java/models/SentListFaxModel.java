/*
 * Groups sent faxes for display, with each Data pairing a group header fax with its child faxes.
 * The lazily created singleton is not registered for clearing, so it survives a data reset.
 */
package models;

import fragments.Fax.models.FaxData;

import java.util.ArrayList;

public class SentListFaxModel
{
    public ArrayList<Data> faxData;
    private static SentListFaxModel instance;

    public SentListFaxModel()
    {
        faxData = new ArrayList<>();
    }

    public static SentListFaxModel getInstance()
    {
        if(instance == null)
            instance = new SentListFaxModel();
        return instance;
    }

    public static class Data
    {
        public FaxData groupData;
        public ArrayList<FaxData> childList;

        public Data()
        {
            childList = new ArrayList<>();
        }
    }
}
