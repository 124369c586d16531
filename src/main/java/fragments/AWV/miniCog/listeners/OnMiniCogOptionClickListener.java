/*
 * Declares the callbacks fired when a user interacts with a MiniCogModel.Option (radio button, its
 * text, check box, text input, spinner), taps the comment control, or when button state needs
 * refreshing.
 */
package fragments.AWV.miniCog.listeners;

import fragments.AWV.miniCog.model.MiniCogModel;

public interface OnMiniCogOptionClickListener {
    void onCommentClick();

    void OnRadioButtonClicked(MiniCogModel.Option option);

    void OnRadioButtonTextClicked(MiniCogModel.Option option);

    void OnCheckBoxClicked(MiniCogModel.Option option);

    void OnInputTextChanged(String text, MiniCogModel.Option option);

    void OnSpinnerDataSelected(MiniCogModel.Option option);

    void onUpdateButtonState();
}
