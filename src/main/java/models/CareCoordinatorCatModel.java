/*
 * Keeps a shared list of id and name categories in a lazily created singleton that setList
 * replaces. onClearData resets it when BaseActivity notifies its listeners. Unlike most models
 * here, response starts as null, so isValidData checks it before reading the list.
 */
package models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CareCoordinatorCatModel implements ClearAllModelsListener
{

    private static CareCoordinatorCatModel _instance;

    /**
     * Has no default; it stays null on any instance built by getInstance until a copy with a
     * response is installed through setList.
     */
    public Response response;

    private CareCoordinatorCatModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CareCoordinatorCatModel getInstance()
    {
        if (_instance == null)
        {
            _instance = new CareCoordinatorCatModel();
        }
        return _instance;
    }

    public void setList(CareCoordinatorCatModel obj)
    {
        _instance = obj;
    }

    @Override
    public boolean onClearData()
    {
        _instance = null;
        return true;
    }

    public boolean isValidData()
    {
        // True only when the shared copy has a response whose data passes ListUtil.isValidList.
        return (getInstance().response != null && ListUtil.isValidList(getInstance().response.data));
    }

    public static class Response
    {
        public String code;

        public String msg;

        public ArrayList<Data> data;

    }

    public static class Data
    {
        public String id;

        public String name;
    }
}
