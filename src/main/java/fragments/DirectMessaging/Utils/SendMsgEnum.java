/*
 * Compose modes passed to AddDMessageFragment through invokeSendMsg.
 */
package fragments.DirectMessaging.Utils;

public enum SendMsgEnum {
    NEW, REPLY, FORWARD, DRAFT;
}
