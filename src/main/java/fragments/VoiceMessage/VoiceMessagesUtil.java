package fragments.VoiceMessage;

import android.view.View;
import android.widget.TextView;

import fragments.VoiceMessage.models.ChatThreadMessagesListModel.ChatThreadItemModel;
import fragments.VoiceMessage.models.VoiceMessageItemModel;

import util.utilities.TextUtils;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * Texts and badges shared by the voice message list screens.
 */
public class VoiceMessagesUtil {

    private static final String CALL_KEY = "call";
    private static final String FAX_KEY = "fax";
    private static final String CALL_DIRECTION_DIAL = "dial";
    private static final String CALL_DIRECTION_RECEIVED = "received";
    private static final String CALL_DIRECTION_VOICE_MAIL = "voice_mail";

    /**
     * Whose threads a list shows: the provider's own or the practice locations'.
     */
    public enum VoiceMessageType {
        MESSAGE_PROVIDER, MESSAGE_LOCATION
    }

    /**
     * The number in the 10 digit phone mask, or as it is when it cannot be masked.
     */
    public static String getNumberToShow(String number) {
        String masked = PhoneNumberMaskUtil.getMaskedText10Digit(number);
        return TextUtils.isTextValid(masked) ? masked : TextUtils.getValidText(number);
    }

    /**
     * One line telling what the last call, voice mail or fax of the thread was.
     */
    public static String getActionString(VoiceMessageItemModel item) {
        ChatThreadItemModel action = item != null ? item.lastAction : null;
        if (action == null)
            return "";
        String replyType = TextUtils.getValidText(action.replyType);
        String direction = TextUtils.getValidText(action.callDirection);
        if (replyType.equalsIgnoreCase(FAX_KEY)) {
            return "Fax sent by " + TextUtils.getFormatTextNA(action.callerName);
        } else if (replyType.equalsIgnoreCase(CALL_KEY)) {
            if (direction.equalsIgnoreCase(CALL_DIRECTION_VOICE_MAIL)) {
                return "Voice Mail from " + getNumberToShow(item.number);
            } else if (direction.equalsIgnoreCase(CALL_DIRECTION_RECEIVED)) {
                return "Call received from " + PhoneNumberMaskUtil.getMaskedText10Digit(TextUtils.getValidText(action.fromNumber));
            }
            String number = PhoneNumberMaskUtil.getMaskedText10Digit(direction.equalsIgnoreCase(CALL_DIRECTION_DIAL) ? action.toNumber : action.fromNumber);
            return "Call ended " + (TextUtils.isValidValues(number) ? "with " + number : "");
        }
        return "";
    }

    /**
     * Shows the count on the badge, or hides the badge for 0 or less.
     */
    public static void updateBadge(TextView badgeTextView, int count) {
        badgeTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badgeTextView.setText(count > 0 ? String.valueOf(count) : "");
    }
}
