/*
 * Holds one shared, lazily created copy of a response whose data array is read as a list of cards
 * that each carry only a title. getInstance creates it on first use, setList replaces it, and
 * onClearData drops it so the next call builds a fresh one.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CCMCardsModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static CCMCardsModel _obj;

    public CCMCardsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMCardsModel getInstance() {
        if (_obj == null) {
            _obj = new CCMCardsModel();
        }
        return _obj;
    }

    public void setList(CCMCardsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class Card {
        public String title;
    }

    public class Response {
        @SerializedName("data")
        public ArrayList<Card> cards = new ArrayList<>();
        public String code;
        public String msg;
    }
}
