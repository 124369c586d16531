/*
 * Holds the parsed response for one patient self-assessment form: a Response wraps a
 * SelfAssessmentSection whose sections hold questions, whose options can in turn hold dependent
 * questions, plus a Rule block of scoring rules, score bands and result statements. JSON keys are
 * mapped to Java fields through Gson SerializedName annotations. One shared instance is kept in a
 * static field: getInstance creates it lazily, setList swaps in another object, and onClearData
 * drops it. The check methods read the shared instance, not the object they are called on, so a
 * parsed model should be installed with setList before it is checked.
 */
package fragments.AWV.patientSelfAssessment.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class AssessmentQuestionnaireModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    /**
     * Shared instance read by every check method; it is null until getInstance or setList assigns
     * it, and onClearData resets it to null.
     */
    private static AssessmentQuestionnaireModel instance = null;
    public Response response;

    /**
     * Starts with an empty Response, and that chain of constructors also creates data, its section
     * list and its Rule, so the checks below do not meet null on a fresh object.
     */
    public AssessmentQuestionnaireModel() {
        response = new Response();
    }

    // static method to create instance of Singleton class
    public static AssessmentQuestionnaireModel getInstance() {
        // The first call builds an empty model, and later calls return that same object until
        // onClearData or setList replaces it.
        if (instance == null)
            instance = new AssessmentQuestionnaireModel();

        return instance;
    }

    /**
     * Although this is an instance method, it replaces the static shared model, so the passed
     * object becomes what getInstance and every check return.
     */
    public void setList(AssessmentQuestionnaireModel model) {
        instance = model;
    }

    /**
     * Empties the section list first and then drops the shared reference, so a later getInstance
     * starts over with a fresh empty model. If no instance existed, getInstance builds one just to
     * clear it. Always reports true.
     */
    @Override
    public boolean onClearData() {
        getInstance().response.data.subSectionList.clear();
        instance = null;
        return true;
    }

    /**
     * True when the shared model has both a data block and a rules block; it does not look at
     * whether the rule lists hold anything (see isRuleDataValid).
     */
    public boolean isValidRules() {
        return (getInstance().response.data != null && getInstance().response.data.rules != null);
    }

    /**
     * Requires data to exist and its section list to be non-null and non-empty, so a model that
     * still holds only the constructor's empty list returns false.
     */
    public boolean isSectionListDataValid() {
        return (getInstance().response.data != null && getInstance().response.data.subSectionList != null && !getInstance().response.data.subSectionList.isEmpty());
    }

    /**
     * The first index picks an entry of subSectionList and the second picks a question inside it.
     * An index outside either list throws IndexOutOfBoundsException from ArrayList.get. Returns
     * true only when that question has at least one option.
     */
    public boolean isOptionDataValid(int sectionPos, int subSectionPos) {
        return (getInstance().response.data.subSectionList.get(sectionPos).questionList.get(subSectionPos).optionList != null && !getInstance().response.data.subSectionList.get(sectionPos).questionList.get(subSectionPos).optionList.isEmpty());
    }

    /**
     * Checks only scoringRuleList, so the score bands and result statements may still be empty
     * when this returns true.
     */
    public boolean isRuleDataValid() {
        return (getInstance().response.data.rules != null && getInstance().response.data.rules.scoringRuleList != null && !getInstance().response.data.rules.scoringRuleList.isEmpty());
    }

    /**
     * Reads the form-level flag on data, not the per-section showLink on SubSection.
     */
    public boolean isShowLink() {
        return getInstance().response.data.showLink;
    }

    public boolean isDependentForm() {
        return getInstance().response.data.dependentForm;
    }

    /**
     * Top level of the payload: code and message (JSON key msg), beside the form in data and meta.
     */
    public class Response implements Serializable {
        private static final long serialVersionUID = 1L;

        public String code;
        @SerializedName("msg")
        public String message;
        public SelfAssessmentSection data;
        public Meta meta;

        public Response() {
            data = new SelfAssessmentSection();
            meta = new Meta();
        }
    }

    public class SelfAssessmentSection implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        @SerializedName("section_name")
        public String sectionName;
        public String title;
        public String slug;
        public String instruction;
        @SerializedName("provider_reviewed")
        public boolean providerReviewed;
        @SerializedName("dependent_form")
        public boolean dependentForm;
        @SerializedName("show_opt_score")
        public boolean showOptScore;
        @SerializedName("show_link")
        public boolean showLink;

        /**
         * JSON key sections is read into subSectionList; each entry is one group of questions on
         * the form.
         */
        @SerializedName("sections")
        public ArrayList<SubSection> subSectionList;

        public Rule rules;

        public SelfAssessmentSection() {
            subSectionList = new ArrayList<>();
            rules = new Rule();
        }
    }

    /**
     * Scoring configuration: scoringRuleList holds the rules, scoringList holds the score bands
     * and resultStatementList holds the texts tied to a result.
     */
    public class Rule {
        @SerializedName("scoring_rules")
        public ArrayList<ScoringRule> scoringRuleList;

        @SerializedName("scoring")
        public ArrayList<Score> scoringList;

        @SerializedName("result_statements")
        public ArrayList<ResultStatement> resultStatementList;

        public Rule() {
            scoringRuleList = new ArrayList<>();
            scoringList = new ArrayList<>();
            resultStatementList = new ArrayList<>();
        }
    }

    /**
     * This class is static nested, unlike most classes here, so it can be built without an outer
     * AssessmentQuestionnaireModel.
     */
    public static class SubSection implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        public String id;

        @SerializedName("title")
        public String sectionTitle;

        public String instructions;
        @SerializedName("result_statement")
        public String resultStatement;
        @SerializedName("dependent_form")
        public boolean dependentForm;
        @SerializedName("show_link")
        public boolean showLink;

        @SerializedName("questions")
        public ArrayList<Question> questionList;

        /**
         * Has no SerializedName, so Gson matches it only against a key spelled isShowMore.
         */
        public boolean isShowMore;

        public SubSection() {
            questionList = new ArrayList<>();
        }

        /**
         * Makes a shallow copy through Object.clone, so the copy shares the same questionList and
         * Question objects with the original. Because the class is Cloneable,
         * CloneNotSupportedException does not arise here; it is wrapped in a RuntimeException so
         * callers need no try block.
         */
        @Override
        public SubSection clone() {
            try {
                return (SubSection) super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public class Question implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        public String id;

        @SerializedName("title")
        public String questionTitle;

        @SerializedName("image_uuid")
        public String imageFileId;

        @SerializedName("warning_message")
        public String warningMessage;

        public String tooltip;
        public String answer;
        public String answers;
        public boolean required;
        public boolean isHidden;

        /**
         * Options of this question. Each Option may list further Question objects in
         * dependentList, so the structure can nest to any depth.
         */
        @SerializedName("options")
        public ArrayList<Option> optionList;

        public Question() {
            optionList = new ArrayList<>();
        }

        /**
         * Makes a shallow copy like SubSection.clone: optionList and its Option objects are
         * shared, so marking an option selected on the copy also marks it on the original.
         */
        @Override
        public Question clone() {
            try {
                return (Question) super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Values that look numeric, such as score, max_value and min_value, arrive as strings, so any
     * arithmetic on them needs parsing first.
     */
    public class Option implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String value;
        public String placeholder;
        public String score;
        public String focus;
        public boolean selected;
        public boolean disabled;
        public String unit;
        public String pattern;

        @SerializedName("max_value")
        public String maxValue;
        @SerializedName("min_value")
        public String minValue;
        @SerializedName("input_type")
        public String inputType;
        @SerializedName("data_type")
        public String dataType;
        @SerializedName("warning_message")
        public String warningMessage;

        @SerializedName("dependents")
        public ArrayList<Question> dependentList;

        public Option() {
            dependentList = new ArrayList<>();
        }
    }

    public class Calculation {
        public String pattern;

        @SerializedName("replacements")
        public ArrayList<Replacement> replacementList;

        public Calculation() {
            replacementList = new ArrayList<>();
        }
    }

    public class Replacement {
        public String key;
        /**
         * JSON key default is mapped to mDefault because default is a reserved word in Java.
         */
        @SerializedName("default")
        public String mDefault;
        @SerializedName("replace_with")
        public String replaceWith;
        public String type;
    }

    public class TemplateSegs {
        @SerializedName("total_score")
        public String totalScore;
        @SerializedName("difficulty_level")
        public String difficultyLevel;
        public String disorder;
        public String severity;
    }

    /**
     * The constructor creates replacementList and calculation but leaves templateSegs null until a
     * template_segs key supplies it.
     */
    public class ResultStatement {
        @SerializedName("on_rules")
        public String onRules;
        @SerializedName("show_score")
        public boolean showScore;
        @SerializedName("scoring_label")
        public String scoringLabel;
        public String color;
        public String template;

        @SerializedName("replacements")
        public ArrayList<Replacement> replacementList;

        public Calculation calculation;

        @SerializedName("template_segs")
        public TemplateSegs templateSegs;

        public ResultStatement() {
            replacementList = new ArrayList<>();
            calculation = new Calculation();
        }
    }

    /**
     * A score band whose minimum and maximum are ints, so a missing key leaves them at 0.
     */
    public class Score {
        public int maximum;
        public int minimum;
        public String result;
        public String label;
        public String color;
    }

    public class Condition {
        public String operator;
        @SerializedName("question_id")
        public String questionId;
        @SerializedName("score_comparison")
        public int scoreComparison;

        public boolean mandatory;

        @SerializedName("msg_prefix")
        public String msgPrefix;
    }

    /**
     * Counts and thresholds (score_comparison, maximum_selection, minimum_selection,
     * mandatory_count) are ints that stay 0 when absent, while operator, comparison and priority
     * stay strings.
     */
    public class ScoringRule {
        public String id;
        public String operation;
        public String result;
        public String operator;
        public String comparison;
        public String priority;

        @SerializedName("score_comparison")
        public int scoreComparison;
        @SerializedName("maximum_selection")
        public int maximumSelection;
        @SerializedName("minimum_selection")
        public int minimumSelection;
        @SerializedName("mandatory_count")
        public int mandatoryCount;

        @SerializedName("comparison_on")
        public String comparisonOn;

        @SerializedName("comparison_type")
        public String comparisonType;

        @SerializedName("conditions")
        public ArrayList<Condition> conditionList;

        @SerializedName("enable_dependents")
        public String enableDependents;

        public ScoringRule() {
            conditionList = new ArrayList<>();
        }

    }

    public class Meta {
        public String section;
    }
}
