/*
 * Supplies a do-nothing implementation of every OnMiniCogOptionClickListener callback, so a caller
 * can extend it and override only the events it handles; each method here ignores its arguments
 * and returns at once.
 */
package fragments.AWV.miniCog.listeners;

import fragments.AWV.miniCog.model.MiniCogModel;

public class MiniCogOptionClickEventListener implements OnMiniCogOptionClickListener {

    @Override
    public void onCommentClick() {
    }

    @Override
    public void OnRadioButtonClicked(MiniCogModel.Option option) {
    }

    @Override
    public void OnCheckBoxClicked(MiniCogModel.Option option) {
    }

    @Override
    public void OnInputTextChanged(String text, MiniCogModel.Option option) {
    }

    @Override
    public void OnSpinnerDataSelected(MiniCogModel.Option option) {
    }

    @Override
    public void OnRadioButtonTextClicked(MiniCogModel.Option option) {
    }

    @Override
    public void onUpdateButtonState() {
    }
}
