/*
 * Holds one shared, lazily created MiniCog form response: a Response wraps Data, which nests
 * sections, questions and options, plus scoring rules. Gson field names come from the
 * SerializedName annotations. getInstance creates the singleton on first use, setList swaps in
 * another object, and onClearData drops it so the next getInstance starts empty. The validity
 * checks all read the singleton rather than the receiver, and callers are expected to run the
 * broader checks before indexing into lists.
 */
package fragments.AWV.miniCog.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class MiniCogModel implements Serializable,
        ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    /**
     * Starts non-null with an empty Data, so a fresh instance reports an empty section list rather
     * than throwing.
     */
    public Response response = new Response();

    private static MiniCogModel _instance;

    public static MiniCogModel getInstance() {
        if (_instance == null) {
            _instance = new MiniCogModel();
        }
        return _instance;
    }

    /**
     * Despite the instance-style call, this replaces the static singleton, so every later
     * getInstance caller sees obj.
     */
    public void setList(MiniCogModel obj) {
        this._instance = obj;
    }

    /**
     * getInstance runs first, so if no singleton exists a new one is created, its empty list
     * cleared, and then discarded; afterwards the next getInstance builds a fresh empty model.
     */
    @Override
    public boolean onClearData() {
        getInstance().response.data.subSectionList.clear();
        _instance = null;
        return true;
    }

    /**
     * Guards the null data case before handing the section list to ListUtil, so it is the check to
     * run before any index-based access below.
     */
    public boolean isSectionListDataValid() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.subSectionList);
    }

    /**
     * Precondition: data is non-null and both indices are in range; otherwise get throws
     * IndexOutOfBoundsException. Returns true only for a non-null, non-empty option list, e.g. a
     * question with two options gives true.
     */
    public boolean isOptionDataValid(int groupPosition, int subGroupPosition) {
        return getInstance().response.data.subSectionList.get(groupPosition).questionList.get(subGroupPosition).optionList != null &&
                !getInstance().response.data.subSectionList.get(groupPosition).questionList.get(subGroupPosition).optionList.isEmpty();
    }

    /**
     * Assumes data is non-null; a null rules object yields false instead of a
     * NullPointerException.
     */
    public boolean isRuleDataValid() {
        return getInstance().response.data.rules != null && ListUtil.isValidList(getInstance().response.data.rules.scoringRuleList);
    }

    /**
     * Reads the primitive flag directly, so data must be non-null; it is false unless the response
     * set it.
     */
    public boolean isDependentForm() {
        return getInstance().response.data.dependentForm;
    }

    public class Response implements Serializable {
        private static final long serialVersionUID = 1L;

        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();

        public Meta meta = new Meta();
    }

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;

        public String title;

        @SerializedName("dependent_form")
        public boolean dependentForm;

        @SerializedName("is_saved")
        public boolean isSaved;

        @SerializedName("show_opt_score")
        public boolean showOptScore;

        public Rule rules = new Rule();

        @SerializedName("sections")
        public ArrayList<SubSection> subSectionList = new ArrayList<>();
    }

    /**
     * Static, unlike the other nested classes, so it can be created and cloned without an
     * enclosing MiniCogModel.
     */
    public static class SubSection implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        public String id;

        @SerializedName("title")
        public String sectionTitle;

        @SerializedName("questions")
        public ArrayList<Question> questionList = new ArrayList<>();

        // Method to clone an object
        @Override
        public SubSection clone() {
            try {
                return (SubSection) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public class Question implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;

        @SerializedName("title")
        public String questionTitle;

        public String tooltip;

        @SerializedName("image_uuid")
        public String imageFileId;

        public boolean required;

        public boolean scoring;

        @SerializedName("options")
        public ArrayList<Option> optionList = new ArrayList<>();
    }

    /**
     * An option can carry its own dependentList of nested Questions, giving a recursive
     * question/option tree.
     */
    public class Option implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;

        public String score;

        public String value;

        public String placeholder;

        public String focus;

        public String unit;

        public boolean selected;

        @SerializedName("data_type")
        public String dataType;

        @SerializedName("input_type")
        public String inputType;

        @SerializedName("min_value")
        public String minValue;

        @SerializedName("max_value")
        public String maxValue;

        public String pattern;

        @SerializedName("dependents")
        public ArrayList<Question> dependentList = new ArrayList<>();
    }

    public class Rule {
        @SerializedName("scoring_rules")
        public ArrayList<ScoringRule> scoringRuleList = new ArrayList<>();

        @SerializedName("scoring")
        public ArrayList<Score> scoringList = new ArrayList<>();
    }

    public class ScoringRule {
        public String id;

        public String priority;

        public String result;
    }

    public class Condition {
        public String operator;

        @SerializedName("score_comparison")
        public int scoreComparison;

        @SerializedName("question_id")
        public String questionId;

        public boolean mandatory;
    }

    public class Replacement {
        public String key;

        public String type;

        @SerializedName("default")
        public String mDefault;

        public String replaceWith;
    }

    /**
     * A score band: minimum and maximum bound the total score that maps to result, shown with
     * color.
     */
    public class Score {
        public int minimum;
        public int maximum;
        public String result;
        public String color;
    }

    public class ResultStatement {
        public String template;
    }

    public class Meta {
        public String section;
    }
}
