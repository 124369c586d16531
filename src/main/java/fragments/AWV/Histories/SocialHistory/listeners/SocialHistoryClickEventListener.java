/*
 * Implements all four field callbacks with empty bodies, so an instance ignores every event; a
 * subclass or anonymous class can override just the callbacks it needs.
 */
package fragments.AWV.Histories.SocialHistory.listeners;

import fragments.AWV.Histories.SocialHistory.model.SocialHistory.HistoryField;

public class SocialHistoryClickEventListener implements OnSocialHistoryFieldClickListener
{
    @Override
    public void OnInputTextChanged(String text, HistoryField historyField, int statusPosition)
    {

    }

    @Override
    public void OnSpinnerDataSelected(HistoryField historyField, int statusPosition)
    {

    }

    @Override
    public void OnRadioButtonClicked(HistoryField historyField, int statusPosition)
    {

    }

    @Override
    public void onUpdateButtonState()
    {

    }
}
