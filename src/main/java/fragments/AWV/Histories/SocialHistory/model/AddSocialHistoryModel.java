/*
 * Keeps one lazily created, app-wide holder for the social history entries being added and their
 * id, date-time, overall comments and unremarkable flag. Each constructed instance registers with
 * BaseActivity's clear-data listeners; onClearData drops the shared reference so the next
 * getInstance builds a fresh holder, and setList swaps in another one.
 */
package fragments.AWV.Histories.SocialHistory.model;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddSocialHistoryModel implements ClearAllModelsListener
{
    private static AddSocialHistoryModel _obj;

    public ArrayList<SocialHistory> historyArray = new ArrayList<>();

    public String id;
    public String dateTime;
    public String overallComments;
    public boolean unremarkable;

    public AddSocialHistoryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddSocialHistoryModel getInstance()
    {
        if(_obj == null) {
            _obj = new AddSocialHistoryModel();
        }
        return(_obj);
    }

    public void setList(AddSocialHistoryModel obj)
    {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return(true);
    }

    public boolean isValidHistoryData() {
        return(ListUtil.isValidList(historyArray));
    }
}
