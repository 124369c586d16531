/*
 * Keeps the fetched smart phrase response in a replaceable shared instance and builds phrase lists
 * from it. Matching checks each entry's comma-separated keywords against a problem's code and
 * title. The shared instance is dropped when the app-wide clear-data signal fires, and the next
 * getInstance call builds an empty one.
 */
package fragments.encounter.providerNote.smartPhrase.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class SmartPhraseModel extends BaseModel implements ClearAllModelsListener {
    private static SmartPhraseModel _obj;
    public Response response;

    public static SmartPhraseModel getInstance() {
        if (_obj == null) {
            _obj = new SmartPhraseModel();
        }
        return _obj;
    }

    /**
     * Registers with BaseActivity so that a clear-data pass resets the shared instance.
     */
    public SmartPhraseModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public void setList(SmartPhraseModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Returns phrases whose keywords appear, ignoring case, inside the problem code or title. For
     * example, keywords "HTN, diabetes" and title "Type 2 Diabetes" match on "diabetes". Returns
     * an empty list when the title is not valid or no data is loaded.
     */
    public ArrayList<SmartPhrase> getPhaseList(ProblemData problemData) {
        final ArrayList<SmartPhrase> phraseList = new ArrayList<>();
        if (TextUtils.isTextValid(problemData.title) && isValidData()) {
            String keywords, key, code, title;
            for (Data data : getInstance().response.data) {
                // Prefixing "" turns null keywords into the text "null" instead of throwing.
                keywords = "" + data.smartPhrase.keywords;
                for (String keyword : keywords.toLowerCase().split(Constants.COMMA)) {
                    code = problemData.code.toLowerCase();
                    title = problemData.title.toLowerCase();
                    key = keyword.trim().toLowerCase();
                    if (code.contains(key) || title.contains(key)) {
                        // The flag is cleared on the shared phrase object itself, so any other
                        // list holding that object sees it unchecked too.
                        data.smartPhrase.isChecked = false;
                        phraseList.add(data.smartPhrase);
                        // Stops at the first matching keyword so each phrase is added at most
                        // once.
                        break;
                    }
                }
            }
        }
        return phraseList;
    }

    public ArrayList<SmartPhrase> getPhaseAllList() {
        if (isValidData()) {
            final ArrayList<SmartPhrase> phraseList = new ArrayList<>(getInstance().response.data.size());
            for (Data data : getInstance().response.data) {
                phraseList.add(data.smartPhrase);
            }
            return phraseList;
        }
        return new ArrayList<>(0);
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data;
    }

    public static class Data {
        @SerializedName("SmartPhrase")
        public SmartPhrase smartPhrase;
    }
}
