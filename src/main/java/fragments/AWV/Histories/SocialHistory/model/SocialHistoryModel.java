/*
 * Holds one lazily created, app-wide copy of the loaded social history response, with code,
 * message and a SocialHistoryData payload. Its checks read the shared instance from getInstance
 * rather than the receiver and test the data and history links in order before reading further,
 * with isValidHistory and isUnremarkable also testing response. BaseActivity's clear-data event
 * drops the shared instance through onClearData.
 */
package fragments.AWV.Histories.SocialHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SocialHistoryModel implements ClearAllModelsListener
{
    private static SocialHistoryModel _obj;

    public Response response;
    public String overallComments;
    public String dateTime;
    public boolean unremarkable;

    /**
     * A fresh Response has no data, so every check below reports false until setList installs a
     * populated model.
     */
    public SocialHistoryModel()
    {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static SocialHistoryModel getInstance()
    {
        if(_obj == null) {
            _obj = new SocialHistoryModel();
        }
        return(_obj);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return(true);
    }

    public void setList(SocialHistoryModel obj)
    {
        _obj = obj;
    }

    public boolean isValidData()
    {
        return(getInstance().response.data != null);
    }

    public boolean isValidSocialHistoryData()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.socialHistoryData));
    }

    public boolean isValidHistoryData()
    {
        return(isValidData() && getInstance().response.data.history != null);
    }

    public boolean historyHasData()
    {
        return(isValidHistoryData() && getInstance().response.data.history.historyHasData);
    }

    public boolean isValidHistory()
    {
        return(getInstance().response != null &&
                getInstance().response.data != null &&
                getInstance().response.data.history != null);
    }

    /**
     * True only when response, data and history all exist and history is marked unremarkable; this
     * reads history.unremarkable, not this model's own unremarkable field.
     */
    public boolean isUnremarkable()
    {
        return(getInstance().response != null &&
                getInstance().response.data != null &&
                getInstance().response.data.history != null && getInstance().response.data.history.unremarkable);
    }

    public class Response
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public SocialHistoryData data;
    }
}
