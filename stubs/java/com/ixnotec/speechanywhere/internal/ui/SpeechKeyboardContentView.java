// Stand-in for the speech SDK's SpeechKeyboardContentView: the speech bar's row with the microphone button (recording on
// or off), a processing indicator and the soft keyboard button.
package com.ixnotec.speechanywhere.internal.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixnotec.speechanywhere.internal.SDKResources;
import com.ixnotec.speechanywhere.internal.SessionImplementation;
import com.ixnotec.speechanywhere.internal.VuiControllerImplementation;
import com.ixnotec.speechanywhere.internal.core.RecordEventType;

public class SpeechKeyboardContentView extends RelativeLayout {

    private final VuiControllerImplementation _vuiControllerImplementation;
    private final ImageView _micButton;
    private final ProgressBar _processing;
    private final ImageView _keyboardButton;

    public SpeechKeyboardContentView(Context context, VuiControllerImplementation vuiControllerImplementation) {
        super(context);
        _vuiControllerImplementation = vuiControllerImplementation;

        _micButton = new ImageView(context);
        _micButton.setImageResource(SDKResources.getInstance(context).drawable.com_ixnotec_speechanywhere_flame);
        _micButton.setOnClickListener(v -> {
            SessionImplementation session = SessionImplementation.getSessionImplementationInstance();
            if (session.isRecording()) {
                session.stopRecording(RecordEventType.StopRecordingViaGui);
            } else {
                session.startRecording(RecordEventType.StartRecordingViaGui);
            }
        });
        _processing = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        _processing.setVisibility(View.INVISIBLE);
        _keyboardButton = new ImageView(context);
        _keyboardButton.setImageResource(android.R.drawable.ic_menu_edit);
        _keyboardButton.setOnClickListener(v -> {
            if (_vuiControllerImplementation.isKeyboardOpen()) {
                _vuiControllerImplementation.hideSoftKeyboard();
            } else {
                _vuiControllerImplementation.showSoftKeyboard();
            }
        });

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(_micButton);
        row.addView(_processing);
        row.addView(_keyboardButton);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(row, rowParams);
    }

    /**
     * Puts the view, sized width x height, in the middle of a box, and that box, outerWidth wide and with margin on each
     * side, in an outer box.
     */
    public static View wrapInDoubleRelativeLayout(Context context, View view, int width, int height, int outerWidth, int margin) {
        RelativeLayout inner = new RelativeLayout(context);
        LayoutParams viewParams = new LayoutParams(width, height);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        inner.addView(view, viewParams);

        RelativeLayout outer = new RelativeLayout(context);
        LayoutParams innerParams = new LayoutParams(outerWidth, height);
        innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerParams.setMargins(margin, margin, margin, margin);
        outer.addView(inner, innerParams);
        return outer;
    }

    /** The microphone is dimmed while not recording; the indicator turns while the core processes. */
    public void updateGUI(UiState state) {
        _micButton.setAlpha(state._recording ? 1f : 0.4f);
        _processing.setVisibility(state._processing ? View.VISIBLE : View.INVISIBLE);
        updateKeyboardButton();
    }

    public void updateKeyboardButton() {
        _keyboardButton.setSelected(_vuiControllerImplementation.isKeyboardOpen());
    }

    /** A touch inside the bar goes to its buttons; any other is left to the caller. */
    public UiView.TouchEventOutcome handleTouch(MotionEvent event) {
        if (getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            if (getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return dispatchTouchEvent(event) ? UiView.TouchEventOutcome.TRUE : UiView.TouchEventOutcome.FALSE;
            }
        }
        return UiView.TouchEventOutcome.PROPAGATE;
    }
}
