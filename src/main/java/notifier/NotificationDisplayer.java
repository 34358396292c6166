package notifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.dalsatro.MainActivity;
import com.dalsatro.R;

/** Posts and removes the notification with one id. */
public class NotificationDisplayer {
    // From API 26 the channel decides the sound, so silent notifications get their own channel
    private static final String CHANNEL_ID = "notifications";
    private static final String SILENT_CHANNEL_ID = "notifications_silent";

    private final Context context;
    private final int notificationId;

    public NotificationDisplayer(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    /** A tap opens launchIntent, or MainActivity when it is null. */
    public void show(NotificationPayload payload, Intent launchIntent) {
        NotificationManager manager = getManager();
        boolean withSound = payload.sound != null;
        String channelId = withSound ? CHANNEL_ID : SILENT_CHANNEL_ID;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (!withSound) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this.context, channelId);
        } else {
            builder = new Notification.Builder(this.context);
        }

        Intent intent = launchIntent != null ? launchIntent : new Intent(this.context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, this.notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(payload.icon == -1 ? R.drawable.ic_launcher : payload.icon)
                .setContentTitle(payload.title)
                .setContentText(payload.message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (withSound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        manager.notify(this.notificationId, builder.build());
    }

    public void cancel() {
        getManager().cancel(this.notificationId);
    }

    private NotificationManager getManager() {
        return (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
