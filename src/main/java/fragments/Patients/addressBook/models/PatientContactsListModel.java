/*
 * Holds the most recent patient-contacts server response as a process-wide singleton. Parsed
 * responses passed to setList become the singleton, and clearing data drops it so that the next
 * getInstance() builds an empty one.
 */
package fragments.Patients.addressBook.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PatientContactsListModel implements ClearAllModelsListener
{
    private static PatientContactsListModel instance;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public PatientContactsListModel()
    {
        // Every instance built through this constructor registers itself with BaseActivity to be
        // cleared when app data is reset.
        BaseActivity.addClearDataListener(this);
    }

    public static PatientContactsListModel getInstance()
    {
        if (instance == null)
            instance = new PatientContactsListModel();
        return instance;
    }

    public void setList(PatientContactsListModel object)
    {
        // The given object replaces the singleton rather than being copied, and it is flagged as
        // loaded from the service.
        instance = object;
        instance.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData()
    {
        // After clearing, getInstance() returns a new instance whose response exists but whose
        // data is null.
        instance = null;
        isServiceDataLoaded = false;
        return true;
    }

    public boolean isValidData()
    {
        // Checks the singleton, not this object, so it reflects the latest stored response.
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<Contact> data;

    }

    public static class Contact implements Serializable
    {
        public String id;
        public String pid;
        public String title;
        public String phone;
        public String type;
    }

}
