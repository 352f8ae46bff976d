/*
 * Posts the app's status-bar notifications for incoming messages, geofence alerts, track alerts
 * and offline-map limits, each opening an activity when tapped. While the app is in the
 * foreground, a message only plays the default sound and vibrates. All four builders share one
 * channel id and notify with id 0, so each new notification replaces the one shown before. On
 * Android O and later every call creates the high-importance channel again. The platform applies
 * sound and vibration only when a channel is first created, so the first method to run fixes those
 * settings for all.
 */
package com.alvonor.talkabout.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.AppLifecycleCheck;
import com.alvonor.talkabout.ui.main.MainActivity;
import com.alvonor.talkabout.ui.mymaps.OfflineMapsActivity;

public class NotificationUtil {


    /**
     * Shared by every notification below, so on O and later the user's settings for this one
     * channel govern all of them.
     */
    public static final String CHANNEL_ID = "com.alvonor.talkabout.utils.NotificationUtil.channel_id";
    public static final String CHANNEL_NAME = "channel_name_1024";


    /**
     * AppLifecycleCheck chooses the path: in the foreground a 300 ms vibration and the ringtone,
     * in the background a full notification.
     */
    public static void showMessageNotification(Context mContext, long senderMid, String message, long timeInMill, boolean isGroup) {

        if (AppLifecycleCheck.getInstance(mContext).isForeground()) {

            vibrateRingtone(mContext, 300);
        } else {
            showCommonNotification(mContext, senderMid, message, timeInMill, isGroup);

        }
    }


    /**
     * 显示消息通知
     *
     * @param mContext
     * @param sender_id
     * @param message
     * @param timeInMill
     * @param isGroup
     */
    public static void showCommonNotification(Context mContext, long sender_id, String message, long timeInMill, boolean isGroup) {


        Intent intent = new Intent(mContext, MainActivity.class);

        //Create the PendingIntent that will start the MainActivity
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        //获取发送者的名字
        String sender_name = QueryUtil.findNameById(mContext, sender_id, isGroup);


        //构建默认的bitmap
        Bitmap bitmapLauncher = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

        // This is a default sound
        Uri soundalarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);//创建manager对象


        Notification notification = null;

        // On O and later the channel carries importance, sound and vibration. Older versions take
        // them from DEFAULT_ALL and PRIORITY_MAX on the notification itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            //Importance 4 ：高
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes att = new AudioAttributes.Builder().build();

            notificationChannel.setSound(soundalarm, att);

            notificationChannel.enableVibration(true);

            // Re-creating an existing channel updates only its name and description, so the sound
            // and vibration set here take effect only if this method creates the channel first.
            notificationManager.createNotificationChannel(notificationChannel);


            notification = new Notification.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)   // 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示
                    .setLargeIcon(bitmapLauncher)   // 构建图片
                    .setContentTitle(sender_name)   // 设置通知的标题
                    .setContentText(message)    // 设置通知的内容
                    .setAutoCancel(true)
                    .setContentIntent(mainIntent)   // 传递内容
                    .build();

        } else {

            notification = new Notification.Builder(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher)   // 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示
                    .setLargeIcon(bitmapLauncher)   // 构建图片
                    .setContentTitle(sender_name)   // 设置通知的标题
                    .setContentText(message)    // 设置通知的内容
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)//使用默认振动，声音
                    .setContentIntent(mainIntent)   // 传递内容
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();


        }

        // Every notifier in this class uses id 0, so this replaces any geofence, track or
        // offline-map notification still showing.
        notificationManager.notify(0, notification);    // 显示通知
    }


    public static void showGeofenceNotification(Context context) {

        Intent intent = new Intent(context, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("type", ConstUtil.SHOW_TYPE_MAINMAPS);
        // The type extra, 101 here and 97 for tracks, tells MainActivity which screen to open.
        // The type is also the request code, so a still pending message or track PendingIntent
        // is not handed back in place of this one with its own extras.
        intent.putExtras(bundle);

        PendingIntent mainIntent = PendingIntent.getActivity(context, ConstUtil.SHOW_TYPE_MAINMAPS, intent, PendingIntent.FLAG_ONE_SHOT);

        // The geofence sound preference. Only the pre-O branch below reads it; on O and later the
        // channel's own settings apply.
        boolean isVibrateOn = SPUtils.getKeyGeofenceSoundEnable(context);

        // This is a default sound
        Uri soundalarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);//创建manager对象

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            //Importance 4 ：高
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes att = new AudioAttributes.Builder().build();

            notificationChannel.setSound(soundalarm, att);

            // This channel setup omits enableVibration, but once the channel exists none of these
            // settings change anyway.
            notificationManager.createNotificationChannel(notificationChannel);


            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)   // 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示
                    .setTicker(context.getString(R.string.geofence_notification_ticker))
                    .setContentTitle(context.getString(R.string.title_geofence_notification))
                    .setContentText(context.getString(R.string.geofence_notification_text))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(mainIntent)   // 传递内容
                    .build();

        } else {

            notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(context.getString(R.string.geofence_notification_ticker))
                    .setContentTitle(context.getString(R.string.title_geofence_notification))
                    .setContentText(context.getString(R.string.geofence_notification_text))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(isVibrateOn ? Notification.DEFAULT_ALL : ~Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setContentIntent(mainIntent)//设置点击之后的intent
                    .build();

        }
        notificationManager.notify(0, notification);
    }

    public static void showTrackNotification(Context context) {

        Intent intent = new Intent(context, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("type", ConstUtil.SHOW_TYPE_TRACK);
        intent.putExtras(bundle);

        PendingIntent mainIntent = PendingIntent.getActivity(context, ConstUtil.SHOW_TYPE_TRACK, intent, PendingIntent.FLAG_ONE_SHOT);

        SPUtils.getKeyGeofenceSoundEnable(context);

        // This is a default sound
        Uri soundalarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);//创建manager对象

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            //Importance 4 ：高
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes att = new AudioAttributes.Builder().build();

            notificationChannel.setSound(soundalarm, att);

            notificationManager.createNotificationChannel(notificationChannel);


            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)   // 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示
                    .setContentTitle(context.getString(R.string.title_track_notification))
                    .setContentText(context.getString(R.string.dialog_content_track_alert))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(mainIntent)   // 传递内容
                    .build();

        } else {

            notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.title_track_notification))
                    .setContentText(context.getString(R.string.dialog_content_track_alert))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(mainIntent)//设置点击之后的intent
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

        }
        notificationManager.notify(0, notification);

    }

    public static void showLimitationNotification(Context context) {


        Intent intent = new Intent(context, OfflineMapsActivity.class);
        // Request code 0 matches the message notification's, but the two intents target different
        // activities, so they do not match as PendingIntents.
        PendingIntent mainIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        SPUtils.getKeyGeofenceSoundEnable(context);

        // This is a default sound
        Uri soundalarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);//创建manager对象

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            //Importance 4 ：高
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes att = new AudioAttributes.Builder().build();

            notificationChannel.setSound(soundalarm, att);

            notificationManager.createNotificationChannel(notificationChannel);


            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)   // 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示
                    .setContentTitle(context.getString(R.string.title_offlinemap_notification))
                    .setContentText(context.getString(R.string.offlinemap_notificatgion_text))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(mainIntent)   // 传递内容
                    .build();

        } else {

            notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.title_offlinemap_notification))
                    .setContentText(context.getString(R.string.offlinemap_notificatgion_text))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(mainIntent)//设置点击之后的intent
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

        }
        notificationManager.notify(0, notification);
    }


    public static void clearAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, whichever method created it.
        notificationManager.cancelAll();
    }


    /**
     * 播放默认通知铃声并震动
     *
     * @param context
     * @param time    1000代表一秒
     */
    public static void vibrateRingtone(Context context, long time) {

        //获取系统默认通知声音
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
        // getRingtone can return null, in which case only the vibration runs.
        if (r != null) r.play();

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); //获取系统震动服务
        // time is the vibration length in milliseconds, and the app needs the VIBRATE permission.
        // The ringtone plays for its own length, independent of time.
        vibrator.vibrate(time);


    }

}
