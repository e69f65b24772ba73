/*
 * Turns an image-load result into a posted Android notification. The constructor captures the
 * text, timestamp, tap intent, channel and NotificationManager up front. When the loader reports a
 * finished bitmap, onLoadingComplete builds a big-picture notification from those stored values
 * and posts it through the captured manager. No state changes after construction, so one listener
 * serves one notification.
 */
package app.analytics.tracking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.drawable.IconCompat;

import app.imageloading2.ImageLoadListener;
import androidx.core.app.NotificationCompat;
import com.alnoro.jallator.GCMIntentService;
import com.zalrolix.fpuk.R;

public final class NotificationImageListener extends ImageLoadListener {

    public final GCMIntentService service;

    public final String title;
    public final String message;
    public final long timestamp;
    public final String contentTitle;
    public final PendingIntent contentIntent;
    public final String channelId;
    public final NotificationManager notificationManager;

    public NotificationImageListener(final GCMIntentService service, final String title, final String message, final long timestamp,
                                     final String contentTitle, final PendingIntent contentIntent, final String channelId,
                                     final NotificationManager notificationManager) {

        this.service = service;
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        this.contentTitle = contentTitle;
        this.contentIntent = contentIntent;
        this.channelId = channelId;
        this.notificationManager = notificationManager;
    }

    /**
     * Runs once the image loader delivers the bitmap. In the expanded view, title and message sit
     * beside the picture. In the collapsed view, contentTitle and message show instead.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(loadedImage);
        if(!TextUtils.isEmpty(this.title))
            bigPictureStyle.setBigContentTitle(this.title);
        if(!TextUtils.isEmpty(this.message)) {
            // The summary is set only when a message exists.
            bigPictureStyle.setSummaryText(this.message);
        }

        // The null channel passed here is replaced further down. An empty channelId falls back to
        // "channel_type_default"; any other value is used as given.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service, (String) null);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setTicker(this.message);
        builder.setWhen(this.timestamp);
        if (!TextUtils.isEmpty(this.contentTitle)) {
            builder.setContentTitle(this.contentTitle);
        }
        builder.setContentText(message);
        builder.setStyle(bigPictureStyle);
        builder.setContentIntent(this.contentIntent);
        if (TextUtils.isEmpty(this.channelId)) {
            NotificationCenter.sharedController().getClass();
            builder.setChannelId("channel_type_default");
        } else {
            builder.setChannelId(this.channelId);
        }
        // The value 2 is NotificationCompat.BADGE_ICON_LARGE, so launchers that show badges use
        // the large icon.
        builder.setBadgeIconType(2);

        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL dismisses the notification when the user taps it and contentIntent
        // fires.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Every call uses the fixed id 999 with no tag, so each new picture notification replaces
        // the one posted before it rather than stacking.
        this.notificationManager.notify(999, notification);
    }
}
