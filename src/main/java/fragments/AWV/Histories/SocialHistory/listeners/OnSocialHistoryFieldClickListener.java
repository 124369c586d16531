/*
 * Callbacks a social history form raises when a field's text, spinner choice or radio button
 * changes, plus a request to refresh button state.
 */
package fragments.AWV.Histories.SocialHistory.listeners;

import fragments.AWV.Histories.SocialHistory.model.SocialHistory.HistoryField;

public interface OnSocialHistoryFieldClickListener
{
    public void OnInputTextChanged(String text, HistoryField historyField, int statusPosition);

    public void OnSpinnerDataSelected(HistoryField historyField, int statusPosition);

    public void OnRadioButtonClicked(HistoryField historyField, int statusPosition);

    public void onUpdateButtonState();
}
