package cn.jpush.android.data;

/**
 * A push message to hand to the app: its id, notification id, title, text and extras.
 */
public final class PushAction {
    public String messageId;
    public int notificationId;
    public String title;
    public String alert;
    public String extras;
    public String appId;
    public boolean fromBroadcast;
}
