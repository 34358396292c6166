package notifier;

/** What a notification shows; icon is a drawable id, -1 for the app's own icon. */
public class NotificationPayload {
    public String title;
    public String message;
    public int eventId;
    public String url;
    // Any non-null value plays the default notification sound
    public String sound;
    public int icon = -1;
}
