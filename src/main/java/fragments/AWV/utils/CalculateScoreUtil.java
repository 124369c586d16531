/*
 * Scores a filled-in self-assessment questionnaire held in the shared AssessmentQuestionnaireModel
 * singleton and reports a result text and a color to a listener. calculateScore first sums the
 * scores of the selected options, then walks the configured scoring rules in list order and
 * collects the ids of those that hold. It maps the total onto a scoring band for severity and
 * color, and picks the first result statement whose rule ids equal the collected set exactly. The
 * chosen statement's template is filled by replacing placeholder tokens with the score, the
 * severity, a selected option value or the accumulated message prefix. Some rules also show or
 * hide dependent questions, writing back into the shared model before the score is recomputed.
 */
package fragments.AWV.utils;

import com.udojava.evalex.Expression;

import fragments.AWV.patientSelfAssessment.listeners.OnScoreUpdateListener;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import util.utilities.Logger;
import util.utilities.TextUtils;

public class CalculateScoreUtil {

    /**
     * Placeholder tokens used in configured templates, calculation patterns and replacement
     * entries; keys are compared to these ignoring case, but substitution uses String.replace,
     * which matches the text exactly.
     */
    private String totalScoreKey = "__TOTAL_SCORE__";
    private String severityKey = "__SEVERITY__";
    private String difficultyKey = "__DIFFICULTY_LEVEL__";
    private String selectionyKey = "__SELECTION_COUNT__";

    private String msgPrefixKey = "__MSG_PREFIX__";
    private String selectionKey = "__SELECTION__";
    /**
     * Joined message prefix built by updateMsgPrefix as conditions match, and inserted wherever a
     * template has __MSG_PREFIX__; only getInstance clears it, so two calculateScore calls on one
     * reference would join both runs' prefixes.
     */
    private String msgPrefix = "";

    private static CalculateScoreUtil instance;

    /**
     * Lazily creates the single shared instance and clears msgPrefix on each call, so a scoring
     * run that starts here begins with an empty prefix.
     */
    public static CalculateScoreUtil getInstance() {
        if (instance == null) {
            instance = new CalculateScoreUtil();
        }
        instance.msgPrefix = "";
        return instance;
    }

    /**
     * Computes the result text and color and passes them to the listener. With scoring rules
     * present the full rule path runs; with only scoring bands, the text is the label plus result
     * of the band holding the total; with neither, the text stays empty and the default color is
     * sent.
     */
    public void calculateScore(OnScoreUpdateListener listener) {
        String template = "";
        String color = "#5cb85c";
        String severity = "";
        boolean isQuestionSelected = false;
        if (AssessmentQuestionnaireModel.getInstance().isValidRules() &&
                isListValid(AssessmentQuestionnaireModel.getInstance().response.data.rules.scoringRuleList)) {
            // Total of all selected, validly scored options; it can be recomputed below after
            // dependent questions are shown or hidden.
            int score = getTotalFormScore();
            ArrayList<String> ruleApplied = new ArrayList<>();
            if (AssessmentQuestionnaireModel.getInstance().isValidRules() &&
                    isListValid(AssessmentQuestionnaireModel.getInstance().response.data.rules.scoringRuleList)) {
                // Rules are evaluated in list order, so a rule that changes the total through
                // dependents affects only the rules after it, plus the bands and statements.
                for (AssessmentQuestionnaireModel.ScoringRule scoringRule : AssessmentQuestionnaireModel.getInstance().response.data.rules.scoringRuleList) { // For Individual Questions
                    // Per-question rules hold when the number of matched conditions lies within
                    // the rule's minimum and maximum and enough mandatory conditions matched; each
                    // matching condition also extends msgPrefix.
                    if (scoringRule.comparisonOn.equalsIgnoreCase("questions") &&
                            (scoringRule.comparisonType.equalsIgnoreCase("individual") || scoringRule.comparisonType.equalsIgnoreCase("partial"))) {

                        if (checkIfConditionsTrue(scoringRule.conditionList, scoringRule.minimumSelection,
                                scoringRule.maximumSelection, scoringRule.mandatoryCount) && !ruleApplied.contains(scoringRule.id)) {
                            ruleApplied.add(scoringRule.id);
                        }

                    } else if (scoringRule.comparisonOn.equalsIgnoreCase("section") && scoringRule.comparisonType.equalsIgnoreCase("cumulative")) { // For Total Form Score
                        if (scoringRule.operator.equalsIgnoreCase("leq")) {
                            if (score <= scoringRule.scoreComparison && !ruleApplied.contains(scoringRule.id)) {
                                ruleApplied.add(scoringRule.id);
                            }
                        }
                        else if (scoringRule.operator.equalsIgnoreCase("greater")) {
                            if (score > scoringRule.scoreComparison && !ruleApplied.contains(scoringRule.id)) {
                                ruleApplied.add(scoringRule.id);
                            }
                        }
                    } else if (scoringRule.comparisonOn.equalsIgnoreCase("questions") && scoringRule.comparisonType.equalsIgnoreCase("cumulative")) {
                        // Sums the selected option scores of only the questions named in the
                        // rule's conditions, ignoring each condition's own operator; e.g. scores
                        // 2, unanswered and 3 give 5.
                        int score2 = getConditionsCount(scoringRule.conditionList);
                        if (scoringRule.operator.equalsIgnoreCase("leq")) {
                            if (score2 <= scoringRule.scoreComparison && !ruleApplied.contains(scoringRule.id)) {
                                ruleApplied.add(scoringRule.id);
                            }
                        } else if (scoringRule.operator.equalsIgnoreCase("greater")) {
                            if (score2 > scoringRule.scoreComparison && scoringRule.enableDependents.isEmpty() && !ruleApplied.contains(scoringRule.id)) {
                                ruleApplied.add(scoringRule.id);
                            } else if (score2 > scoringRule.scoreComparison && !scoringRule.enableDependents.isEmpty()) {
                                List<String> dependentQuestions = Arrays.asList(scoringRule.enableDependents.split(","));
                                enableDisableFormQuestions(dependentQuestions, true);
                                score = getTotalFormScore();
                            } else if (score2 <= scoringRule.scoreComparison && !scoringRule.enableDependents.isEmpty()) {
                                List<String> dependentQuestions = Arrays.asList(scoringRule.enableDependents.split(","));
                                enableDisableFormQuestions(dependentQuestions, false);
                                score = getTotalFormScore();
                            }
                        }
                    } else if (scoringRule.comparisonOn.equalsIgnoreCase("section")
                            && scoringRule.comparisonType.equalsIgnoreCase("mandatory_count")) {
                        // Counts selected scored options including selected dependent options;
                        // between uses minimumSelection and maximumSelection inclusive, while
                        // lesser and equal use scoreComparison.
                        int mandatoryCount = getTotalSelectedCount();
                        if (TextUtils.getFormatText(scoringRule.operator).equalsIgnoreCase("lesser")) {
                            if (mandatoryCount < scoringRule.scoreComparison) {
                                ruleApplied.add(scoringRule.id);
                            }
                        } else if (TextUtils.getFormatText(scoringRule.operator).equalsIgnoreCase("between")) {
                            if (mandatoryCount >= scoringRule.minimumSelection &&
                                    mandatoryCount <= scoringRule.maximumSelection) {
                                ruleApplied.add(scoringRule.id);
                            }
                        } else if (TextUtils.getFormatText(scoringRule.operator).equalsIgnoreCase("equal")) {
                            if (mandatoryCount == scoringRule.scoreComparison) {
                                ruleApplied.add(scoringRule.id);
                            }
                        }
                    }
                }
                // A "-1" id lets a result statement whose onRules is "-1" act as the fallback when
                // no rule held.
                if (ruleApplied.isEmpty()) {
                    ruleApplied.add("-1");
                }
            }
            if (AssessmentQuestionnaireModel.getInstance().isValidRules() &&
                    isListValid(AssessmentQuestionnaireModel.getInstance().response.data.rules.scoringList)) {
                for (AssessmentQuestionnaireModel.Score score1 : AssessmentQuestionnaireModel.getInstance().response.data.rules.scoringList) {
                    // Bands are inclusive at both ends and the first band containing the score
                    // wins; severity becomes label followed by result, e.g. label "Level: " and
                    // result "Mild" give "Level: Mild".
                    if (score >= score1.minimum && score <= score1.maximum) {
                        severity = score1.result;
                        if (!score1.label.isEmpty())
                            severity = score1.label + severity;
                        if (!score1.color.isEmpty())
                            color = score1.color;
                        break;
                    }
                }
            }
            if (AssessmentQuestionnaireModel.getInstance().isValidRules() &&
                    isListValid(AssessmentQuestionnaireModel.getInstance().response.data.rules.resultStatementList)) {
                for (AssessmentQuestionnaireModel.ResultStatement resultStatement : AssessmentQuestionnaireModel.getInstance().response.data.rules.resultStatementList) {
                    // A statement matches only when its comma-separated rule ids are exactly the
                    // applied set: equal sizes and every id present. Example: applied [r1, r2]
                    // matches "r2,r1" but not "r1" or "r1,r2,r3".
                    String[] array = resultStatement.onRules.split(",");
                    if (array.length == ruleApplied.size()) {
                        boolean allFound = true;
                        for (String element : array) {
                            if (!ruleApplied.contains(element)) {
                                allFound = false;
                                break;
                            }
                        }
                        if (allFound) {

                            // The difficulty question id comes from the statement's
                            // __DIFFICULTY_LEVEL__ replacement; difficultLevel is that question's
                            // selected option value, empty when none is selected.
                            String difficultId = getDifficultyLevelQuestionId(resultStatement.replacementList);
                            String difficultLevel = getQuestionSelectionOptionValue(difficultId);

                            String str = "";
                            // Starts as the total score and is replaced by the calculation result
                            // only when the statement has both a scoring label and a calculation.
                            int score_CurrentStatement = score;

                            if (resultStatement.scoringLabel != null && !resultStatement.scoringLabel.isEmpty()) {
                                String label = resultStatement.scoringLabel;

                                if (resultStatement.calculation != null) {
                                    // Substitutes the total score and the selection count into the
                                    // pattern, using the replacement's default when the value is 0
                                    // or less, then evaluates and rounds it. Example: pattern
                                    // "__TOTAL_SCORE__*100/27" with score 9 becomes "9*100/27",
                                    // which evaluates to 33.33 and rounds to "33".
                                    String expression = resultStatement.calculation.pattern;
                                    for (AssessmentQuestionnaireModel.Replacement replacement : resultStatement.calculation.replacementList) {
                                        if (replacement.key.equalsIgnoreCase(totalScoreKey)) {
                                            if (score > 0) {
                                                expression = expression.replace(replacement.key, String.valueOf(score));
                                            } else {
                                                expression = expression.replace(replacement.key, replacement.mDefault);
                                            }
                                        } else if (replacement.key.equalsIgnoreCase(selectionyKey)) {
                                            int selectionCount = getTotalSelectedCount();
                                            if (selectionCount > 0) {
                                                expression = expression.replace(replacement.key, String.valueOf(selectionCount));
                                            } else {
                                                expression = expression.replace(replacement.key, replacement.mDefault);
                                            }
                                        }
                                    }
                                    // On an evaluation exception the expression becomes an empty
                                    // string.
                                    expression = evaluateExpression(expression);
                                    score_CurrentStatement = TextUtils.getIntegerValue(expression);
                                    str = label + " " + String.format(expression, "%.f");
                                } else {
                                    str = label + score;
                                }
                            }
                            // A negative statement score with no difficulty answer gives an empty
                            // template; otherwise the segment form is used when present, else the
                            // plain template with its replacement list.
                            if (score_CurrentStatement < 0 && difficultLevel.isEmpty())
                                template = "";
                            else if (resultStatement.templateSegs != null)
                                template = getTemplateString(severity, score_CurrentStatement, difficultLevel, resultStatement.templateSegs);
                            else
                                template = getTemplateString(severity, score_CurrentStatement, resultStatement.template, resultStatement.replacementList, resultStatement.showScore);
                            // Turns literal backslash-n sequences from the configured text into
                            // real line breaks.
                            template = template.replace("\\n", "\n");
                            if (!str.isEmpty())
                                template = str + "\n" + template;

                            // The statement's color, if set, overrides the band color; only the
                            // first matching statement is used.
                            if (!resultStatement.color.isEmpty())
                                color = resultStatement.color;
                            break;
                        }
                    }
                }
            }
        } else if (AssessmentQuestionnaireModel.getInstance().isValidRules() &&
                isListValid(AssessmentQuestionnaireModel.getInstance().response.data.rules.scoringList)) {

            // Band-only path with no rules: the text is just the matching band's label and result,
            // with no placeholder filling.
            int score = getTotalFormScore();
            for (AssessmentQuestionnaireModel.Score score1 : AssessmentQuestionnaireModel.getInstance().response.data.rules.scoringList) {
                if (score >= score1.minimum && score <= score1.maximum) {
                    if (!score1.label.isEmpty()) {
                        template = score1.label + score1.result;
                    } else {
                        template = score1.result;
                    }
                    if (!score1.color.isEmpty()) {
                        color = score1.color;
                    }
                    break;
                }
            }
        }
        // The text is withheld until at least one selected option has a score, so an untouched
        // form reports only the color.
        if (checkIfAnyQuestionSelectedWithScore()) {
            isQuestionSelected = true;
        }
        if (listener != null) {
            if (isQuestionSelected)
                listener.onScoreUpdate(template, color);
            else
                listener.onScoreUpdate("", color);

        }
    }

    /**
     * Counts conditions whose question's selected score passes the geq or leq comparison, tracking
     * mandatory matches separately; questions without a selected scored option are skipped.
     * Example: 3 conditions, minimum 2, maximum 0 (so 3), mandatory 1: two passing conditions, one
     * of them mandatory, return true.
     */
    private boolean checkIfConditionsTrue(ArrayList<AssessmentQuestionnaireModel.Condition> conditionList,
                                          int minimumSelectionCount, int maximumSelectionCount, int mandatoryCount) {
        // A maximum of 0 means the limit is the number of conditions.
        maximumSelectionCount = maximumSelectionCount != 0 ? maximumSelectionCount : conditionList.size();

        int matchedConditionCount = 0;
        int matchedMandatoryCondition = 0;
        for (AssessmentQuestionnaireModel.Condition condition : conditionList) {
            int optionScore = getScoreForSelectedQuestion(condition.questionId);
            if (optionScore == -1)
                continue;
            if (condition.operator.equalsIgnoreCase("geq")) {
                if (optionScore >= condition.scoreComparison && condition.mandatory) {
                    matchedConditionCount++;
                    matchedMandatoryCondition++;
                    updateMsgPrefix(condition);
                } else if (optionScore >= condition.scoreComparison) {
                    matchedConditionCount++;
                    updateMsgPrefix(condition);
                }
            } else if (condition.operator.equalsIgnoreCase("leq")) {
                if (optionScore <= condition.scoreComparison && condition.mandatory) {
                    matchedConditionCount++;
                    matchedMandatoryCondition++;
                    updateMsgPrefix(condition);
                } else if (optionScore <= condition.scoreComparison) {
                    matchedConditionCount++;
                    updateMsgPrefix(condition);
                }
            }
        }
        return (matchedConditionCount >= minimumSelectionCount
                && matchedConditionCount <= maximumSelectionCount
                && matchedMandatoryCondition >= mandatoryCount);
    }

    /**
     * Appends the condition's prefix with __SELECTION__ replaced by the question's selected option
     * value, joining entries with ", "; a condition with an empty prefix adds nothing. Example:
     * "Fell __SELECTION__" with selection "twice", then "Dizzy", give "Fell twice, Dizzy".
     */
    private void updateMsgPrefix(AssessmentQuestionnaireModel.Condition condition) {
        String selectionOption = "";
        if (!condition.msgPrefix.isEmpty()) {
            selectionOption = getQuestionSelectionOptionValue(condition.questionId);
            if (msgPrefix.isEmpty()) {
                msgPrefix = condition.msgPrefix.replace(selectionKey, selectionOption);
            } else {
                msgPrefix = msgPrefix + ", " + condition.msgPrefix.replace(selectionKey, selectionOption);
            }
        }
    }

    private int getConditionsCount(ArrayList<AssessmentQuestionnaireModel.Condition> conditionList) {
        int count = 0;
        for (AssessmentQuestionnaireModel.Condition condition : conditionList) {
            int optionScore = getScoreForSelectedQuestion(condition.questionId);
            if (optionScore == -1)
                continue;
            count += optionScore;
        }
        return count;
    }

    /**
     * Returns the score of the selected option of the question with this id, compared ignoring
     * case, or -1 when none is selected or its score is not valid; the break leaves only the
     * option loop, so a later question with the same id overwrites the result.
     */
    private int getScoreForSelectedQuestion(String questionId) {
        int optionScore = -1;
        for (AssessmentQuestionnaireModel.SubSection subSection : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {
            for (AssessmentQuestionnaireModel.Question question : subSection.questionList) {
                for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                    if (question.id.equalsIgnoreCase(questionId) && option.selected) {
                        if (TextUtils.isValidValues(option.score)) {
                            optionScore = Integer.valueOf(option.score);
                        }
                        break;
                    }
                }
            }
        }
        return optionScore;
    }

    /**
     * Same search as getScoreForSelectedQuestion but returns the selected option's value, or an
     * empty string.
     */
    private String getQuestionSelectionOptionValue(String questionId) {
        String optionValue = "";
        for (AssessmentQuestionnaireModel.SubSection subSection : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {
            for (AssessmentQuestionnaireModel.Question question : subSection.questionList) {
                for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                    if (question.id.equalsIgnoreCase(questionId) && option.selected) {
                        if (TextUtils.isValidValues(option.value)) {
                            optionValue = option.value;
                        }
                        break;
                    }
                }
            }
        }
        return optionValue;
    }

    /**
     * Sums selected option scores over every question's own options; options inside dependentList
     * are not counted here, unlike in getTotalSelectedCount.
     */
    private int getTotalFormScore() {
        int score = 0;
        for (AssessmentQuestionnaireModel.SubSection subSection : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {
            for (AssessmentQuestionnaireModel.Question question : subSection.questionList) {
                for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                    if (option.selected && TextUtils.isValidValues(option.score)) {
                        int optionScore = Integer.valueOf(option.score);
                        score += optionScore;
                    }
                }
            }
        }
        return score;
    }

    private boolean isListValid(ArrayList<?> list) {
        if (list != null && !list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Checks each level for null or emptiness before walking it, and returns at the first selected
     * option whose formatted score is non-empty.
     */
    private boolean checkIfAnyQuestionSelectedWithScore() {
        if (AssessmentQuestionnaireModel.getInstance().isSectionListDataValid()) {
            for (AssessmentQuestionnaireModel.SubSection subSection : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {
                if (isListValid(subSection.questionList)) {
                    for (AssessmentQuestionnaireModel.Question question : subSection.questionList) {
                        if (isListValid(question.optionList)) {
                            for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                                if (option.selected && !TextUtils.getFormatText(option.score).isEmpty()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the replaceWith of the first __DIFFICULTY_LEVEL__ entry, which callers use as a
     * question id, or an empty string when there is none.
     */
    private String getDifficultyLevelQuestionId(ArrayList<AssessmentQuestionnaireModel.Replacement> replacementList) {
        if (isListValid(replacementList)) {
            for (AssessmentQuestionnaireModel.Replacement replacement : replacementList) {
                if (replacement.key.equalsIgnoreCase(difficultyKey)) {
                    return replacement.replaceWith;
                }
            }
        }
        return "";
    }

    /**
     * Fills the keys listed in replacementList: total score (default when 0 or less), severity
     * (default when empty), the selected value of the question named by replaceWith (default when
     * empty) and msgPrefix. With no replacements, showScore prepends a total line, e.g. score 12
     * puts "Total score is 12.\n " before the template.
     */
    private String getTemplateString(String severity, int score, String template, ArrayList<AssessmentQuestionnaireModel.Replacement> replacementList, boolean showScore) {
        if (replacementList != null && !replacementList.isEmpty()) {
            for (AssessmentQuestionnaireModel.Replacement replacement : replacementList) {
                if (replacement.key.equalsIgnoreCase(totalScoreKey)) {
                    if (score > 0) {
                        template = template.replace(replacement.key, String.valueOf(score));
                    } else {
                        template = template.replace(replacement.key, replacement.mDefault);
                    }
                } else if (replacement.key.equalsIgnoreCase(severityKey)) {
                    if (!severity.isEmpty()) {
                        template = template.replace(replacement.key, severity);
                    } else {
                        template = template.replace(replacement.key, replacement.mDefault);
                    }
                } else if (replacement.key.equalsIgnoreCase(difficultyKey)) {
                    String selectionOption = getQuestionSelectionOptionValue(replacement.replaceWith);
                    if (!selectionOption.isEmpty()) {
                        template = template.replace(replacement.key, selectionOption);
                    } else {
                        template = template.replace(replacement.key, replacement.mDefault);
                    }
                } else if (replacement.key.equalsIgnoreCase(msgPrefixKey)) {
                    template = template.replace(replacement.key, msgPrefix);
                }
            }
        } else {
            String defaultValue = "Total score is " + score + ".\n ";
            if (showScore) {
                template = defaultValue + template;
            }
        }
        return template;
    }

    /**
     * Builds the text from segments: the total-score segment, then the difficulty segment joined
     * by ". " unless the first part is empty, then the disorder segment when the score is not
     * negative (joined by a space if it starts with "and ", else by ". "), then the severity
     * segment or a closing period. Example: "Score __TOTAL_SCORE__" with score 8, difficulty
     * "Some" in "difficulty __DIFFICULTY_LEVEL__", and no disorder or severity give "Score 8.
     * difficulty Some.".
     */
    private String getTemplateString(String severity, int score, String difficultyLevel, AssessmentQuestionnaireModel.TemplateSegs templateSegs) {
        String resultTemplate = templateSegs.totalScore.replace(totalScoreKey, String.valueOf(score));
        if (!difficultyLevel.isEmpty()) {
            if (!resultTemplate.isEmpty()) {
                resultTemplate = resultTemplate + ". " + templateSegs.difficultyLevel.replace(difficultyKey, difficultyLevel);
            } else {
                resultTemplate = resultTemplate + templateSegs.difficultyLevel.replace(difficultyKey, difficultyLevel);
            }
        }
        if (!templateSegs.disorder.isEmpty() && score >= 0) {
            if (templateSegs.disorder.startsWith("and ")) {
                resultTemplate = resultTemplate + " " + templateSegs.disorder;
            } else {
                resultTemplate = resultTemplate + ". " + templateSegs.disorder;
            }
        }
        if (!severity.isEmpty()) {
            resultTemplate = resultTemplate + " " + templateSegs.severity.replace(severityKey, severity);
        } else {
            resultTemplate = resultTemplate + ".";
        }
        return resultTemplate;
    }

    /**
     * Counts selected options with a non-empty score, plus selected scored options of the
     * dependent questions attached to each selected option.
     */
    private int getTotalSelectedCount() {
        int selectedCount = 0;
        for (AssessmentQuestionnaireModel.SubSection subSection : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {
            for (AssessmentQuestionnaireModel.Question question : subSection.questionList) {
                for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                    if (option.selected) {
                        if(!option.score.isEmpty()){
                            selectedCount ++;
                        }
                        for (AssessmentQuestionnaireModel.Question dependents : option.dependentList) {
                            for (AssessmentQuestionnaireModel.Option dependentOption : dependents.optionList) {
                                if (dependentOption.selected && !dependentOption.score.isEmpty()) {
                                    selectedCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return selectedCount;
    }

    /**
     * Evaluates the arithmetic text with EvalEx and returns the rounded whole number as a string;
     * any exception is printed and an empty string returned.
     */
    private String evaluateExpression(String expression) {
        String result = "";
        try {
            BigDecimal bigDecimalResult = new Expression(expression).eval();
            result = String.valueOf(bigDecimalResult);
            result = convertStringToOneDouble(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Math.round rounds halves upward: "33.5" gives "34" and "-2.5" gives "-2".
     */
    private String convertStringToOneDouble(String result) {
        double dvalue = Double.parseDouble(result);
        long longValue = Math.round(dvalue);
        Logger.log("Long value "+longValue);
        return String.valueOf(longValue);
    }

    /**
     * Shows or hides the questions whose ids appear in the list, matched exactly as given; hiding
     * also deselects and disables each option so their scores leave the totals, while showing
     * re-enables options without restoring selections.
     */
    private void enableDisableFormQuestions(List<String> ids, boolean enabled) {
        for (AssessmentQuestionnaireModel.SubSection subSection : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {
            for (AssessmentQuestionnaireModel.Question question : subSection.questionList) {
                if (ids.contains(question.id)) {
                    for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                        if (!enabled) {
                            option.selected = false;
                        }
                        option.disabled = !enabled;
                    }
                    question.isHidden = !enabled;
                }
            }
        }
    }
}
