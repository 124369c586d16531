/*
 * Computes a Mini Cog total from the selected options in the shared MiniCogModel singleton and
 * reports a result text and color to a listener. calculateScore first asks
 * checkIfFormShouldBeEnabled whether scoring applies. It then sums option scores via
 * getTotalScoreOfForm and appends the result of every scoring range that contains the total. All
 * reads go through MiniCogModel.getInstance().response.data, so that response must be loaded
 * before calculating.
 */
package fragments.AWV.miniCog;

import fragments.AWV.miniCog.model.MiniCogModel;
import fragments.AWV.patientSelfAssessment.listeners.OnScoreUpdateListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Utility class to calculate score for Mini Cog widget
 */

public class CalculateMiniCogScoreUtil {

    private static CalculateMiniCogScoreUtil instance;

    /**
     * Creates the instance on first call; the class keeps no other state, so all callers share the
     * same behavior.
     */
    public static CalculateMiniCogScoreUtil getInstance() {
        if (instance == null) {
            instance = new CalculateMiniCogScoreUtil();
        }

        return instance;
    }

    public void calculateScore(OnScoreUpdateListener callBack) {
        String result = "";
        // This default color is reported when scoring is off or when no range matches the total.
        String color = "#d9534f";
        boolean showScore = checkIfFormShouldBeEnabled();

        if (showScore) {
            int totalScore = getTotalScoreOfForm();
            result = "Total score is " + totalScore;

            if (MiniCogModel.getInstance().response.data.rules != null && ListUtil.isValidArrayList(MiniCogModel.getInstance().response.data.rules.scoringList)) {

                for (MiniCogModel.Score score : MiniCogModel.getInstance().response.data.rules.scoringList) {
                    // Ranges are inclusive at both ends, and each match is appended. For example,
                    // a total of 3 with ranges 0-2 and 3-5 gives "Total score is 3 and " plus the
                    // 3-5 result. When several ranges match, the last match's color wins.
                    if (totalScore >= score.minimum && totalScore <= score.maximum) {

                        if (!result.isEmpty())
                            result += " and "+ score.result;
                        else
                            result += score.result;

                        color = score.color;
                    }
                }
            }
        }

        // With a null listener the result is computed but discarded.
        if (callBack != null)
            callBack.onScoreUpdate(result, color);
    }

    private int getTotalScoreOfForm() {
        int totalScore = 0;
        for (MiniCogModel.SubSection subSection : MiniCogModel.getInstance().response.data.subSectionList) {
            for (MiniCogModel.Question questionInfo : subSection.questionList) {
                String focus = "";
                for (MiniCogModel.Option option : questionInfo.optionList) {
                    if (option.selected) {
                        // A selected numeric input whose id equals the focus set by an earlier
                        // selected option adds its typed value instead of its score. For example,
                        // option A with score "1" and focus "B", followed by numeric input B with
                        // value "2", adds 3. The focus resets for each question.
                        if (!option.inputType.equalsIgnoreCase("input") || !option.dataType.equalsIgnoreCase("numeric") || !option.id.equalsIgnoreCase(focus)) {
                            if (!option.score.isEmpty())
                                totalScore += Integer.valueOf(option.score);
                            if (!option.focus.isEmpty())
                                focus = option.focus;
                        } else {
                            if (!TextUtils.getFormatText(option.value).isEmpty()) {
                                totalScore += Integer.valueOf(option.value);
                            }
                        }
                    }
                }
            }
        }
        return totalScore;
    }

    private boolean checkIfFormShouldBeEnabled() {
        if (ListUtil.isValidArrayList(MiniCogModel.getInstance().response.data.subSectionList)) {
            for (MiniCogModel.SubSection subSection : MiniCogModel.getInstance().response.data.subSectionList) {
                if (ListUtil.isValidArrayList(subSection.questionList)) {
                    int index = 0;
                    for (MiniCogModel.Question questionInfo : subSection.questionList) {
                        // Only the first question of each subsection can veto scoring: a selected
                        // "No" there disables it for the whole form.
                        if (index == 0) {
                            for (MiniCogModel.Option option : questionInfo.optionList) {
                                if (option.value.equalsIgnoreCase("No") && option.selected)
                                    return false;
                            }
                        }
                        index++;
                        // Otherwise, the first selected option found in any scoring question
                        // enables scoring.
                        if (ListUtil.isValidArrayList(questionInfo.optionList) && questionInfo.scoring) {
                            for (MiniCogModel.Option option : questionInfo.optionList) {
                                if (option.selected) {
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
}
