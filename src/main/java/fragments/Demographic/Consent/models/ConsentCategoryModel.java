/*
 * Caches the consent category and type lists from a server response in one shared instance.
 * setList swaps in a parsed object, and every check and lookup reads through getInstance, so each
 * one sees the newest data even when called on an older reference. isValidData guards the two list
 * checks, and those checks in turn guard findCatById and getDataList.
 */
package fragments.Demographic.Consent.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ConsentCategoryModel {


    private static ConsentCategoryModel instance;

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        public Data data;
    }

    public class Data {
        /**
         * The JSON key "status" fills the category list, and "type" fills the type list that
         * getDataList returns when passed false.
         */
        @SerializedName("status")
        public ArrayList<CatType> catTypeList;
        @SerializedName("type")
        public ArrayList<CatType> typeList;
    }

    public class CatType {
        public String id;
        public String name;
        @SerializedName("parent_id")
        public String parentId;
        public String parent;
        public String slug;
        public Object value;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("integration_id")
        public String integrationId;
        @SerializedName("lft")
        public String left;
        @SerializedName("rght")
        public String right;


        /**
         * Returns name, so an item shows by its name wherever it is turned into a string.
         */
        @Override
        public String toString() {
            return name;
        }
    }


    public static ConsentCategoryModel getInstance() {

        if (instance == null) {
            instance = new ConsentCategoryModel();
        }
        return instance;
    }




    /**
     * Assigning through this still sets the static field, so the passed object replaces the shared
     * one for all callers.
     */
    public void setList(ConsentCategoryModel obj) {
        this.instance = obj;
    }


    public boolean isValidData() {
        return getInstance().response.data != null;
    }


    public boolean isValidCatList() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.catTypeList);
    }


    public boolean isValidTypeList() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.typeList);
    }

    /**
     * @param id category id
     * @return category object which will get from list based on id, else null
     */

    public CatType findCatById(String id) {
        // Stops at the first entry whose id matches; null comes back for an invalid id, an invalid
        // list or no match.
        CatType catType = null;
        if (TextUtils.isTextValid(id) && isValidCatList()) {
            for (CatType catObj : getInstance().response.data.catTypeList) {
                if (TextUtils.areTwoStrEqIgnore(catObj.id, id)) {
                    catType = catObj;
                    break;
                }
            }
        }
        return catType;
    }


    /**
     * @param isConsentType flag to check if categories list is required(true) or type list(false)
     * @return based on flag return full list of type and categories else return empty list of objects
     */

    public ArrayList<CatType> getDataList(boolean isConsentType) {
        if (isConsentType && isValidCatList()) {
            return getInstance().response.data.catTypeList;
        } else if (!isConsentType && isValidTypeList()) {
            return getInstance().response.data.typeList;
        } else {
            // This is a new empty list on each call, so items added to it are not kept in the
            // model.
            return new ArrayList<>();
        }
    }
}
