/*
 * Holds one record with a pcp_id member, a care team, diseases and trackers as a shared singleton.
 * getInstance builds it lazily and setList swaps in a parsed copy. onClearData resets it, reached
 * through the BaseActivity listener registered in the constructor. Data combines element types
 * from CDMDiseaseModel and CDMTracker, so changing those shapes changes this response too.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CDMDataModel implements ClearAllModelsListener
{
    public Response response = new Response();
    /**
     * Public static, so code outside the class can read or replace the shared copy without
     * getInstance or setList.
     */
    public static CDMDataModel _obj;

    public CDMDataModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CDMDataModel getInstance()
    {
        if (_obj == null)
        {
            _obj = new CDMDataModel();
        }
        return _obj;
    }

    public void setList(CDMDataModel obj)
    {
        _obj = obj;
    }

    @Override
    public boolean onClearData()
    {
        _obj = null;
        return true;
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public static class Data
    {
        public String id;

        /**
         * Holds a full CareTeamMember object, not an id string, and starts as an empty member.
         */
        public CareTeamMember pcp_id = new CareTeamMember();

        public String pid;

        public String comments;

        public String status;

        public String updated;

        public String created;

        public ArrayList<CareTeamMember> careteam = new ArrayList<>();

        /**
         * Element types come from CDMDiseaseModel.CdmDisease and the top-level CDMTracker class.
         */
        public ArrayList<CDMDiseaseModel.CdmDisease> diseases = new ArrayList<>();
        public ArrayList<CDMTracker> trackers = new ArrayList<>();
    }

    /**
     * Static member type used by both pcp_id and careteam; every field is a string.
     */
    public static class CareTeamMember
    {
        public String id;

        public String username;

        public String email;

        public String fname;

        public String lname;

        public String user_type;

        public String specialty;

        public String street;

        public String city;

        public String state;

        public String facility;

        public String title;

        public String organization;
    }

}
