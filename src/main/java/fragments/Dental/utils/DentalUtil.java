/*
 * Static helpers for dental charge entry. They turn selected models into display strings, filter
 * and look up option lists, make cloned copies of selections, and pick the tooth surfaces for a
 * tooth number. Modifier and surface lookups read the lists held by the ESuperBillSettingModel
 * singleton, so that setting must be loaded before these calls return anything useful. The
 * constants supply labels, limits and validation messages for the dental screens.
 */
package fragments.Dental.utils;

import fragments.Dental.models.DentalCategory;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.models.DentalModifierModel;
import fragments.Dental.models.ToothSurfaceModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;

import java.util.ArrayList;
import java.util.Iterator;

import models.Labs.ICDDataModel;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DentalUtil {
    public static final String  BUCCAL                      = "Buccal";
    public static final String  FACIAL                      = "Facial";
    public static final String  LINGUAL                     = "Lingual";
    public static final String  DISTAL                      = "Distal";
    public static final String  MESIAL                      = "Mesial";
    public static final String  OCCLUSAL                    = "Occlusal";
    /**
     * These caps agree with the exceed messages below: at most 4 ICD pointers and at most 5
     * surfaces.
     */
    public static final int     ICD_LIMIT                   = 4;
    public static final int     mSurfaceLimit               = 5;
    public static final String  TREATMENT_COMPLETION_DATE   = "Treatment Completion Date";
    public static final String  TREATMENT_START_DATE   = "Treatment Start Date";

    /**
     * This hint has the same text as NON_SPECIFIC_PRO_DESC.
     */
    public static final String  DESCRIPTION_HINT            = "Non Specific Procedure Description";
    public static final String  NON_SPECIFIC_PRO_DESC       = "Non Specific Procedure Description";
    public static final String  PLACEMENT_DATE              = "Placement Date";
    public static final String  PRIOR_PLACEMENT             = "Prior Placement";
    public static final String  REPLACEMENT_DATE            = "Replacement Date";
    public static final String  PLACEMENT_SP_TITLE          = "Prosthesis, Crown or Inlay Code";
    public static final String  PRIOR_PLACEMENT_DATE        = "Prior Placement Date";
    public static final String  TOOTH                       = "Tooth";
    public static final String  SURFACE                     = "Surface";
    public static final String  EMPTY_DOS_MSG               = "Please select DOS to proceed";
    public static final String  EMPTY_TOOTH_MSG             = "Please select Tooth to proceed";
    public static final String  EMPTY_DENTAL_CODE_MSG       = "Please select Procedure";
    public static final String  EMPTY_CHARGE_UNIT_MSG       = "Please input Charge/Unit value";
    public static final String  EMPTY_ORAL_CAVITY_MSG       = "Please select at least one Oral Cavity";
    public static final String  EMPTY_SURFACE_MSG           = "Please select at least one Surface";
    public static final String  EMPTY_PLACE_DATE_MSG        = "Please select Placement Date";
    public static final String  EMPTY_PRIOR_PLACE_MSG       = "Please select Prior Placement";
    public static final String  EMPTY_CATEGORY_MSG          = "Please select Category";
    public static final String  EMPTY_UNIT_MSG              = "Please input valid Unit value";
    public static final String  EMPTY_PRIOR_PLACE_DATE_MSG  = "Please select Prior Placement Date";
    public static final String  EMPTY_ICD_MSG               = "Please select at least one ICD Pointer";
    public static final String  ICD_EXCEED_MSG              = "ICD pointers cannot be more than 4";
    public static final String  MODIFIER_EXCEED_MSG         = "Modifiers cannot be more than 4";
    public static final String  ORAL_CAVITY_EXCEED_MSG      = "Oral Cavities cannot be more than 5";
    public static final String  SURFACE_EXCEED_MSG          = "Surface cannot be more than 5";
    public static final String  TOOTH_AS_ADDITIONAL_MSG     = "Tooth is already selected as Additional Tooth";
    public static final String  PROCEDURE_REMOVE_MSG        = "Are you sure you want to remove the selected Charge's Procedure?";
    public static final String  PROCEDURE_REMOVE_TITLE      = "Remove Charge Procedure";

    /**
     * Joins the titles of non-null models with " | " and then cuts the string at the last
     * separator. For example, titles Crown and Bridge become "Crown | Bridge | ", which is trimmed
     * to "Crown | Bridge". An invalid list gives "".
     */
    public static String getDividerSepStr(ArrayList<DentalDefaultModel> selectedList) {
        String divSeptStr = "";
        if(ListUtil.isValidList(selectedList)){
            for(DentalDefaultModel model:selectedList){
                if(model!=null)
                    divSeptStr+=model.title+" | ";
            }
            divSeptStr=divSeptStr.substring(0,divSeptStr.lastIndexOf(" | "));
        }
        return divSeptStr;
    }

    /**
     * Skips null models and models whose code is not valid text. The guard before the trim keeps
     * lastIndexOf from running on an empty result. For example, codes A and B with divider ", "
     * build "A, B, ", and this returns "A, B".
     */
    public static String getICDStr(ArrayList<ICDDataModel> selectedList, String divider){
        String divSeptStr = "";
        if(ListUtil.isValidList(selectedList)){
            for(ICDDataModel model:selectedList){
                if(model!=null&& TextUtils.isTextValid(model.code))
                    divSeptStr+=model.code+divider;
            }
            if(TextUtils.isTextValid(divSeptStr))
                divSeptStr=divSeptStr.substring(0,divSeptStr.lastIndexOf(divider));
        }
        return divSeptStr;
    }

    /**
     * Removes only the first entry whose optionId equals excludedString from the caller's own list
     * and returns that same list. The break right after remove ends the loop before it goes on
     * over the changed list. A new empty list is returned only when the input is not a valid list.
     */
    public static ArrayList<DentalDefaultModel> getAllowedList(ArrayList<DentalDefaultModel> actualList, String excludedString){
        ArrayList<DentalDefaultModel> allowed = new ArrayList<>();
        if(ListUtil.isValidList(actualList)){
            for(DentalDefaultModel defaultModel : actualList){
                if(TextUtils.areTwoStringEqual(defaultModel.optionId,excludedString)){
                    actualList.remove(defaultModel);
                    break;
                }
            }
            return actualList;
        }
        return allowed;
    }

    /**
     * Keeps the entries whose title TextUtils matches, ignoring case, against the given names. The
     * result follows the order of actualList, not the order of the arguments.
     */
    public static ArrayList<DentalDefaultModel> getAllowedList(ArrayList<DentalDefaultModel> actualList, String... allowedStrings){
        ArrayList<DentalDefaultModel> allowed = new ArrayList<>();
        if(ListUtil.isValidList(actualList)){
            for(DentalDefaultModel defaultModel : actualList){
                if(TextUtils.areTwoStringEqualIgnoreCase(defaultModel.title,allowedStrings))
                    allowed.add(defaultModel);
            }
        }
        return allowed;
    }

    /**
     * Starts from a full copy of actualList, so the input list is left unchanged. For each pair
     * whose optionIds match ignoring case, it removes the excluded model object from the copy.
     * ArrayList.remove(Object) finds the element to drop by equals.
     */
    public static ArrayList<DentalDefaultModel> getFilterListFList(ArrayList<DentalDefaultModel> actualList, ArrayList<DentalDefaultModel> excludedList){
        ArrayList<DentalDefaultModel> allowed = new ArrayList<>();
        if(ListUtil.isValidList(actualList)){

            allowed.addAll(actualList);

            if(ListUtil.isValidList(excludedList)) {
                for (DentalDefaultModel defaultModel : actualList) {
                    for (DentalDefaultModel excludedModel : excludedList) {
                        if (TextUtils.areTwoStrEqIgnore(defaultModel.optionId, excludedModel.optionId)) {
                            allowed.remove(excludedModel);
                        }
                    }
                }
            }
        }
        return allowed;
    }

    /**
     * Matches the tooth string exactly against each additional entry. An empty or invalid list
     * means the tooth is not additional.
     */
    public static boolean isToothAdditional(ArrayList<ToothSurfaceModel> additionalToothList, String tooth){
        if(ListUtil.isValidList(additionalToothList)){
            for(ToothSurfaceModel surfaceModel:additionalToothList){
                if(TextUtils.areTwoStringEqual(surfaceModel.tooth,tooth))
                    return true;
            }
        }
        return false;
    }

    /**
     * Collects the modifiers from the shared setting list whose id
     * TextUtils.areSimpleAndCommaSepStrEqual matches against ids. They keep the setting list
     * order. The result is empty when the setting has no valid modifier list.
     */
    public static ArrayList<DentalModifierModel> getDefaultModifiersByKeys(String ids){
        ArrayList<DentalModifierModel> dentalDefaultModels = new ArrayList<DentalModifierModel>();
        if(ESuperBillSettingModel.getInstance().isValidModifierList()){
            for(DentalModifierModel dentalModifierModel : ESuperBillSettingModel.getInstance().getModifierList()){
                if(TextUtils.areSimpleAndCommaSepStrEqual(dentalModifierModel.id,ids)){
                    dentalDefaultModels.add(dentalModifierModel);
                }
            }
        }
        return dentalDefaultModels;
    }

    /**
     * Appends each title followed by Constants.COMMA and a space. Afterwards, everything from the
     * last COMMA onward is cut off, so the trailing separator is removed. An invalid list leaves
     * the string empty, and the validity check skips the trim.
     */
    public static String getCommaSepSurfTitles(ArrayList<DentalDefaultModel> dentalDefaultModels){
        String commaSep = "";
        if(ListUtil.isValidList(dentalDefaultModels)){
            for(DentalDefaultModel defaultModel : dentalDefaultModels){
                commaSep+=defaultModel.title+ Constants.COMMA+" ";
            }
        }
        commaSep= TextUtils.isTextValid(commaSep)?commaSep.substring(0,commaSep.lastIndexOf(Constants.COMMA)):commaSep;
        return commaSep;
    }

    /**
     * Returns the title of the first model whose optionId exactly equals opId. It returns "" when
     * the list is invalid or nothing matches.
     */
    public static String getTitleByOpId(ArrayList<DentalDefaultModel> dentalDefaultModels, String opId){
        if(ListUtil.isValidList(dentalDefaultModels)){
            for(DentalDefaultModel defaultModel : dentalDefaultModels){
                if(TextUtils.areTwoStringEqual(defaultModel.optionId, opId)){
                   return defaultModel.title;
                }
            }
        }
        return "";
    }

    /**
     * Returns the category's toString() text rather than a single field. The first category whose
     * catCodeId matches wins. It returns "" when there is no match.
     */
    public static String getCatTitleById(ArrayList<DentalCategory> dentalCategories, String id) {
        if(ListUtil.isValidList(dentalCategories)){
            for(DentalCategory category : dentalCategories){
                if(TextUtils.areTwoStringEqual(category.catCodeId, id)){
                    return category.toString();
                }
            }
        }
        return "";
    }

    /**
     * Builds a new list of clones so that edits to the copy do not touch the caller's models. An
     * element is skipped when the result already holds an equal entry. The result holds clones, so
     * this check depends on how the model defines equality.
     */
    public static ArrayList<DentalDefaultModel> getClonedDDefaultMList(ArrayList<DentalDefaultModel> dentalDefaultModels){
        ArrayList<DentalDefaultModel> defaultModels = new ArrayList<DentalDefaultModel>();
        if(ListUtil.isValidList(dentalDefaultModels)){
            for(DentalDefaultModel defaultModel: dentalDefaultModels){
                if(!defaultModels.contains(defaultModel))
                    defaultModels.add(defaultModel.clone());
            }
        }
        return defaultModels;
    }

    /**
     * Uses the same clone-and-skip pattern as getClonedDDefaultMList, here for ICD selections. The
     * result is empty when the input list is invalid.
     */
    public static ArrayList<ICDDataModel> getClonedICDDataList(ArrayList<ICDDataModel> icdDataModels){
        ArrayList<ICDDataModel> icdDataModels1 = new ArrayList<ICDDataModel>();
        if(ListUtil.isValidList(icdDataModels)){
            for(ICDDataModel icdDataModel: icdDataModels){
                if(!icdDataModels1.contains(icdDataModel))
                    icdDataModels1.add(icdDataModel.clone());
            }
        }
        return icdDataModels1;
    }

    /**
     * Uses the same clone-and-skip pattern for modifiers. Despite the variable names, both lists
     * hold DentalModifierModel entries.
     */
    public static ArrayList<DentalModifierModel> getClonedModifierList(ArrayList<DentalModifierModel> icdDataModels){
        ArrayList<DentalModifierModel> icdDataModels1 = new ArrayList<DentalModifierModel>();
        if(ListUtil.isValidList(icdDataModels)){
            for(DentalModifierModel icdDataModel: icdDataModels){
                if(!icdDataModels1.contains(icdDataModel))
                    icdDataModels1.add(icdDataModel.clone());
            }
        }
        return icdDataModels1;
    }

    /**
     * Picks a surface set by exact tooth number, compared ignoring case. Numbers 1 to 5, 12 to 21
     * and 28 to 32 get the Buccal set, and 6 to 11 and 22 to 27 get the Facial set. For example,
     * tooth "8" is in the second group, so its list has Facial, Lingual, Mesial, Distal and
     * Occlusal entries, in the setting list's order.
     */
    public static ArrayList<DentalDefaultModel> getSortedSurfList(String tooth){
        // Posterior teeth use Buccal, anterior teeth use Facial; other ids get the full surface list
        if(TextUtils.areTwoStringEqualIgnoreCase(tooth,"1","2","3","4","5","12","13","14","15","16","17","18","19","20","21","28","29","30","31","32")){
            // The varargs getAllowedList overload returns a new filtered list, so the setting's
            // list is not changed.
            return getAllowedList(ESuperBillSettingModel.getInstance().getToothSurfaceList(),BUCCAL,LINGUAL,MESIAL,DISTAL,OCCLUSAL);
        }else if(TextUtils.areTwoStringEqualIgnoreCase(tooth,"6","7","8","9","10","11","22","23","24","25","26","27")){
            return getAllowedList(ESuperBillSettingModel.getInstance().getToothSurfaceList(),FACIAL,LINGUAL,MESIAL,DISTAL,OCCLUSAL);
        }
        else{
            // Any other value, such as a letter or an empty string, returns the setting's surface
            // list object itself, not a filtered copy.
            return ESuperBillSettingModel.getInstance().getToothSurfaceList();

        }
    }
}
