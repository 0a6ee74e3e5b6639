/*
 * Handles the play and delete buttons of the playback notification. Each broadcast rebuilds the
 * notification: Cache.ViewType chooses which screen a tap opens, and RemoteViews are filled from
 * Cache fields. Play toggles the MediaPlayer held by Media_Player_Service_HubApp and reposts the
 * notification with the matching icon. Delete cancels the notification, pauses playback and stops
 * the service. Both actions then broadcast to the media player, audio book and main screens so
 * they can refresh their state.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

public class NotifycationReceiver_HubApp extends BroadcastReceiver {

    /**
     * These preferences give Cache.VITRI_BAI, the index of the book a tap on the notification
     * reopens.
     */
    SharedPreferences sp;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", "onReceive");
        RemoteViews notificationView = new RemoteViews(context.getPackageName(),R.layout.player_big_notification);
        sp=context.getSharedPreferences("MyFileRef", Activity.MODE_PRIVATE);
        // Both lists are loaded on every broadcast. The books are used only when ViewType is 1,
        // and the page only when it is 3 or 4.
        ArrayList<BookModel> arrBook = (ArrayList<BookModel>) Utilities.loadListFromFile(context, "OBJECT_BOOK");
        PageModel pageModel=(PageModel) Utilities.loadListFromFile(context, Cache.OBJECT_PAGE);
        Intent sendActivityIntent = null;
        if (Cache.ViewType==1){
            sendActivityIntent=new Intent(context, Media_Player_HubApp.class);
            sendActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sendActivityIntent.putExtra("main", "main");
            // The book at the stored index, 0 by default, is passed on. With VITRI_BAI 2, the
            // third cached book goes to the player.
            sendActivityIntent.putExtra("bookModel", arrBook.get(sp.getInt(Cache.VITRI_BAI, 0)));
        }else if (Cache.ViewType==2){
            sendActivityIntent = new Intent(context, Audio_Book.class);
            sendActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sendActivityIntent.putExtra("isMain",true);
        }else if (Cache.ViewType==3){
            sendActivityIntent=new Intent(context, View_Youtube.class);
            sendActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sendActivityIntent.putExtra(FormatsViewPage.PAGER_MODEL, pageModel);
        }else if (Cache.ViewType==4){
            sendActivityIntent=new Intent(context, MediaPlayer_MP4.class);
            sendActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sendActivityIntent.putExtra(FormatsViewPage.PAGER_MODEL, pageModel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild updates the extras of the
        // same pending intent.
        PendingIntent psenAcIntent = PendingIntent.getActivity(context, 0,sendActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification is ongoing and does not auto-cancel, so it stays until the delete
        // action cancels it.
        Notification notification=new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_logo_epapersmart)
                .setOngoing(true)
                .setAutoCancel(false)
                .setColor(Color.parseColor("#429fd8"))
                .setContentIntent(psenAcIntent)
                .build();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            // bigContentView exists from Jelly Bean on. Older versions get only the normal content
            // view.
            notification.bigContentView = notificationView;
        }
        notification.contentView = notificationView;
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The RemoteViews object is already attached to the notification. Changes made here and in
        // the branches below are applied when notify posts it.
        notificationView.setImageViewResource(R.id.imgDeleteNotify, R.drawable.ic_delete_while);
        notificationView.setImageViewResource(R.id.imgCover, R.drawable.ic_logo_epapersamart_notify);
        notificationView.setImageViewBitmap(R.id.player_album_art,Cache.bitmapCoverBook);
        notificationView.setTextViewText(R.id.txtBookName, Cache.bookName);
        // Play toggles according to the current state: if playing, it pauses, sets
        // playNotifycation to true and shows the play icon; otherwise it starts, clears the flag
        // and shows pause.
        if (intent.getAction().equals("hubapp.notifycation.mytam.action.button.play")) {
            Log.e("receiver play", "receiver play");
            if(Media_Player_Service_HubApp.getMp().isPlaying()){
                Cache.playNotifycation=true;
                Media_Player_Service_HubApp.getMp().pause();
                notificationView.setImageViewResource(R.id.imgPlayNoti, R.drawable.ic_action_play);
                // Posting with the service's NOTIFICATION_ID replaces the notification already
                // shown.
                notificationmanager.notify(Media_Player_Service_HubApp.NOTIFICATION_ID, notification);
            }else{
                Cache.playNotifycation=false;
                Media_Player_Service_HubApp.getMp().start();
                notificationView.setImageViewResource(R.id.imgPlayNoti, R.drawable.ic_action_pause);
                notificationmanager.notify(Media_Player_Service_HubApp.NOTIFICATION_ID, notification);
            }
            //receiver for Media Player
            Intent intentMediaPlayer = new Intent();
            intentMediaPlayer.setAction(Media_Player_HubApp.ACTION_NOTIFY_RECEIVER);
            context.sendBroadcast(intentMediaPlayer);
            //receiver for Audio book
            Intent intentAudioBook = new Intent();
            intentAudioBook.setAction(Audio_Book.ACTION_NOTIFY_RECEIVER);
            context.sendBroadcast(intentAudioBook);
            //receiver for main
            Intent intentMainActivity = new Intent();
            intentMainActivity.setAction("ACTION_NOTIFY_RECEIVER");
            context.sendBroadcast(intentMainActivity);
        } else if (intent.getAction().equals("hubapp.notifycation.mytam.action.delete")) {
            Log.e("receiver delete", "receiver delete");
            // The notification is removed before playback is paused and the service is stopped.
            notificationmanager.cancel(Media_Player_Service_HubApp.NOTIFICATION_ID);
            Media_Player_Service_HubApp.getMp().pause();
            context.stopService(new Intent(context, Media_Player_Service_HubApp.class));
            //receiver for Media Player
            Intent intentMediaPlayer = new Intent();
            intentMediaPlayer.setAction(Media_Player_HubApp.ACTION_NOTIFY_RECEIVER);
            context.sendBroadcast(intentMediaPlayer);
            //receiver for Audio book
            Intent intentAudioBook = new Intent();
            intentAudioBook.setAction(Audio_Book.ACTION_NOTIFY_RECEIVER);
            context.sendBroadcast(intentAudioBook);
            //receiver for main
            Intent intentMainActivity = new Intent();
            intentMainActivity.setAction("ACTION_NOTIFY_RECEIVER");
            context.sendBroadcast(intentMainActivity);
            // Last, the service is told to leave the foreground.
            Intent intentStopForeground = new Intent();
            intentStopForeground.setAction(Media_Player_Service_HubApp.ACTION_STOP_FOREGROUND);
            context.sendBroadcast(intentStopForeground);
        }
    }
}
