/*
 * Builds a document-type record from one JSON object by copying scalar fields through the Utils
 * helpers and turning JSON arrays into Java lists and maps. Instances come only from
 * initWithJsonObject, because the constructor is private. All parsing runs inside one try block,
 * so a JSONException stops at the failing field, prints its stack trace, and still returns the
 * partly filled object, with later fields left at their defaults.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Type {

    public int Class;
    public String classCode;
    public String className;
    public String countryCode;
    public ArrayList<String> geographicRegions;
    public String Id;
    public boolean isGeneric;
    public String issue;
    public String issueType;
    public String issuerCode;
    public String issuerName;
    public String keesingCode;
    public String name;
    public ArrayList<Integer> referenceDocumentDataTypes;
    public ArrayList<Integer> documentDataTypes;
    public int size;
    public ArrayList<HashMap<String, Integer>> supportedImages;

    /**
     * Private so that every instance is built through initWithJsonObject.
     */
    private Type() {

    }

    public static Type initWithJsonObject(JSONObject object) {
        Type type = new Type();
        try {
            // Checked with has so that an absent key leaves the int at its default of 0 instead of
            // going through the helper.
            if(object.has("Class")) {
                int Class = Utils.getIntValue(object, "Class");
                 type.Class = Class;
            }
            type.classCode = Utils.getStringValue(object, "ClassCode");
            type.className = Utils.getStringValue(object, "ClassName");
            type.countryCode = Utils.getStringValue(object, "CountryCode");

            JSONArray regions = Utils.getArrayValue(object, "GeographicRegions");
            // Here the list is created for any non-null array, so an empty JSON array gives an
            // empty list, whereas the lists below stay null when their array is empty.
            if (regions != null) {
                type.geographicRegions = new ArrayList<>();
                for (int i = 0; i < regions.length(); i++) {
                    String region = regions.getString(i);
                    type.geographicRegions.add(region);
                }
            }

            type.Id = Utils.getStringValue(object, "Id");

            if(object.has("IsGeneric")) {
                boolean isGeneric = Utils.getBooleanValue(object, "IsGeneric");
                type.isGeneric = isGeneric;
            }
            type.issue = Utils.getStringValue(object, "Issue");
            type.issueType = Utils.getStringValue(object, "IssueType");
            type.issuerCode = Utils.getStringValue(object, "IssuerCode");
            type.issuerName = Utils.getStringValue(object, "IssuerName");
            type.keesingCode = Utils.getStringValue(object, "KeesingCode");
            type.name = Utils.getStringValue(object, "Name");

            JSONArray referenceDocumentDataTypes = Utils.getArrayValue(object, "ReferenceDocumentDataTypes");
            // An absent or empty array leaves this field null, so callers must check for null
            // before iterating.
            if (referenceDocumentDataTypes != null && referenceDocumentDataTypes.length() > 0) {
                type.referenceDocumentDataTypes = new ArrayList<>();
                for (int i = 0; i < referenceDocumentDataTypes.length(); i++) {
                    int refDataType = referenceDocumentDataTypes.getInt(i);
                    type.referenceDocumentDataTypes.add(refDataType);
                }
            }

            JSONArray documentDataTypes = Utils.getArrayValue(object, "DocumentDataTypes");
            if (documentDataTypes != null && documentDataTypes.length() > 0) {
                type.documentDataTypes = new ArrayList<Integer>();
                for (int i = 0; i < documentDataTypes.length(); i++) {
                    int dataType = documentDataTypes.getInt(i);
                    type.documentDataTypes.add(dataType);
                }
            }

            if(object.has("Size")) {
                type.size = Utils.getIntValue(object, "Size");
            }

            JSONArray supportedImages = Utils.getArrayValue(object, "SupportedImages");
            if (supportedImages != null && supportedImages.length() > 0) {
                type.supportedImages = new ArrayList<>();
                for (int i = 0; i < supportedImages.length(); i++) {
                    // getJSONObject throws if an element is not an object, which ends parsing and
                    // leaves supportedImages holding only the earlier entries.
                    JSONObject jsonObject = supportedImages.getJSONObject(i);
                    // Only keys present in the element are stored; for example {"Light":1} gives a
                    // map with Light mapped to 1 and no Side key.
                    HashMap<String, Integer> intHashMap = new HashMap<>();
                    if(jsonObject.has("Light")) {
                        intHashMap.put("Light", jsonObject.getInt("Light"));
                    }
                    if(jsonObject.has("Side")) {
                        intHashMap.put("Side", jsonObject.getInt("Side"));
                    }
                    type.supportedImages.add(intHashMap);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
       // Reached after an exception too, so a returned object does not mean every field was read.
       return type;
    }
}
