/*
 * Builds and posts the foreground media notification for RadioService. setRadio copies the current
 * radio's name and details and resets the large icon to the launcher image, and the image loader
 * may later swap in the radio's logo. startNotify builds a notification with a play/pause action
 * and a stop action, whose intents go back to the service, ties it to the service's media session
 * and makes the service foreground. Call setRadio before startNotify, or the title and text are
 * null. cancelNotify takes the service out of the foreground and removes the notification.
 */
package net.alnotec.acheradios.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import net.alnotec.acheradios.AppController;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.RadioActivity;

public class MediaNotificationManager {

    /**
     * startForeground and cancel both use this one id, so each startNotify replaces the same
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 555;
    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";
    private RadioService service;
    private Resources resources;
    private NotificationCompat.Builder builder;
    private NotificationManagerCompat notificationManager;

    private Bitmap largeIcon;
    private String radioNome;
    private String radioDetalhes;


    /**
     * Only caches the resources and the compat manager. The channel is created later, on each
     * startNotify.
     */
    public MediaNotificationManager(RadioService _service) {
        this.service = _service;

        resources = service.getResources();

        notificationManager = NotificationManagerCompat.from(_service);


    }

    /**
     * Any status other than PAUSED, such as LOADING or STOPPED, gets the pause button. For
     * example, PAUSED gives the play icon and an ACTION_PLAY intent with request code 2, while
     * PLAYING gives the pause icon and ACTION_PAUSE with code 1.
     */
    public void startNotify(String playbackStatus) {

        int icon;
        PendingIntent play_pauseAction;

        if (playbackStatus.equals(PlaybackStatus.PAUSED))
        {
            icon = R.drawable.ic_play;
            Intent playIntent = new Intent(service, RadioService.class);
            playIntent.setAction(RadioService.ACTION_PLAY);
            playIntent.putExtra("radio", service.getRadio());
            // Each of the three service PendingIntents has its own action and request code.
            // FLAG_UPDATE_CURRENT overwrites the "radio" extra of an existing one with the current
            // radio.
            play_pauseAction = PendingIntent.getService(service, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            icon = R.drawable.ic_pause_white;
            Intent pauseIntent = new Intent(service, RadioService.class);
            pauseIntent.setAction(RadioService.ACTION_PAUSE);
            pauseIntent.putExtra("radio", service.getRadio());
            play_pauseAction = PendingIntent.getService(service, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent stopIntent = new Intent(service, RadioService.class);
        stopIntent.setAction(RadioService.ACTION_STOP);
        stopIntent.putExtra("radio", service.getRadio());
        PendingIntent stopAction = PendingIntent.getService(service, 3, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A tap on the notification body reopens RadioActivity as a launcher entry and hands it
        // the radio being played.
        Intent activityIntent = new Intent(service, RadioActivity.class);
        activityIntent.setAction(Intent.ACTION_MAIN);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activityIntent.putExtra("radio", service.getRadio());
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Removes the previous notification before the rebuilt one is posted under the same id.
        notificationManager.cancel(NOTIFICATION_ID);

        // From Android O on, a notification only shows on an existing channel, so the
        // low-importance channel is registered here. Older versions ignore the channel id given to
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            nm.createNotificationChannel(notificationChannel);
        }

        // The compact view indexes 0 and 1 are the play/pause and stop actions, in the order they
        // are added. The cancel button fires the same stop intent. largeIcon is read at build
        // time, so a logo that arrives later only shows on the next startNotify.
        builder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                .setAutoCancel(false)
                .setContentTitle(this.radioNome)
                .setContentText(this.radioDetalhes)
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ache_radios_icon)
                .setLargeIcon(largeIcon)
                .addAction(icon, service.getString(playbackStatus.equals(PlaybackStatus.PAUSED) ? R.string.tocar : R.string.pausar), play_pauseAction)
                .addAction(R.drawable.ic_stop, service.getString(R.string.parar), stopAction)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(stopAction)
                );

        service.startForeground(NOTIFICATION_ID,  builder.build());
    }

    /**
     * Passing true removes the notification together with the foreground state.
     */
    public void cancelNotify()
    {
        service.stopForeground(true);
    }

    /**
     * Reads service.getRadio() three times, so the radio must already be set; onStartCommand
     * assigns it just before calling this. The icon is reset first so that the previous radio's
     * logo is not kept.
     */
    public void setRadio() {

        this.radioNome = service.getRadio().getNome();
        this.radioDetalhes = service.getRadio().getDetalhes();

        largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);

        if(service.getRadio().getLogomarca() != null)
        {
            // The bitmap may arrive asynchronously. It only updates the field and does not repost
            // the notification.
            AppController.getInstance().getImageLoader().get(service.getRadio().getLogomarca(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    // getBitmap() is null on an immediate cache miss; the launcher image then
                    // stays until a later response brings the logo.
                    if (response.getBitmap() != null)
                        largeIcon = response.getBitmap();

                }

                // On a load error the launcher image stays as the large icon.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }
}
