/*
 * Receives Firebase Cloud Messaging data messages, parses the JSON string in their "message" entry
 * and posts a system notification whose tap opens a news article, its comments, a discussion or
 * the landing screen. onMessageReceived loads the saved language from shared preferences and
 * applies it, then dispatches on the payload's "type" to one send method per type. Each send
 * method builds a PendingIntent and a big-text or big-picture style, then posts the notification
 * under an id equal to that type. The sharedpreferences field must be assigned before
 * changeLanguage runs, since changeLanguage writes through it.
 */
package com.syrozo.kumaraswamy;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.URLS;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends FirebaseMessagingService {

    /**
     * Accent color passed to setColor on every notification built here; as a mutable public
     * static, a change to it affects all later notifications.
     */
    public static int NoticationColor = 103232;


    /**
     * Assigned in onMessageReceived for each message and read by changeLanguage, so changeLanguage
     * can only run after a message has set it.
     */
    SharedPreferences sharedpreferences;
    Boolean isLoggedIn;
    Boolean isCommentsNotify;
    Boolean isMessageNotify;
    Boolean isFollowerNotify;
    Boolean isPromoRequired;
    String selectedLanguage;
    private Locale myLocale;
    boolean isEnglishSelected;

    /**
     * Runs once per incoming data message. Types 10 and 20 download an image and show it large,
     * while types 15, 30, 40 and 50 show text only; any other type value posts nothing. Every
     * handled type needs a gcmNotification object with notification, description and targetId
     * strings, and types 10, 20, 30 and 40 also need imagePath. A missing key or a non-numeric
     * type throws JSONException, which is only logged, so no notification appears.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();

        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "onMessageReceived from " + from);
            Log.e(Constants.TAG, "onMessageReceived  Map data " + data.toString());
        }

        // Every payload must carry a "message" entry holding a JSON string. A missing entry reads
        // as "null", which fails to parse below like any malformed payload.
        String message = String.valueOf(data.get("message"));


        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "onMessageReceived message response" + message);


        // Read again on every message, with defaults of not logged in, English not selected and
        // language code "kn" when nothing is stored.
        sharedpreferences = getSharedPreferences("HDKumaraswamyPrefs", MODE_PRIVATE);
        isLoggedIn = sharedpreferences.getBoolean("loggedIn", false);
        isEnglishSelected = sharedpreferences.getBoolean("isEnglishSelected", false);
        selectedLanguage = sharedpreferences.getString("languageName", "kn");

        // Runs before any notification is built, so resources loaded while building them use the
        // saved locale; it also changes the process-wide default Locale.
        changeLanguage(selectedLanguage, isEnglishSelected);

        try {
            JSONObject parser = new JSONObject(message);

            // Example:
            // {"type":15,"gcmNotification":{"notification":"T","description":"D","targetId":"7"}}
            // reaches case 15 and posts a text notification titled T under id 15; getInt also
            // accepts a numeric string such as "15".
            switch (parser.getInt("type")) {

                case 10:

                    JSONObject jObjNewsDetails = parser.getJSONObject("gcmNotification");
                    String notificationTitle = jObjNewsDetails.getString("notification");
                    String description = jObjNewsDetails.getString("description");
                    String imagePath = jObjNewsDetails.getString("imagePath");
                    String targetId = jObjNewsDetails.getString("targetId");

                    // sendNewsDetailsNotification takes the description before the title, the
                    // reverse of the order used by the text-only senders.
                    sendNewsDetailsNotification(description, notificationTitle, imagePath, targetId);
                    break;


                case 15:

                    JSONObject jObjNewsWithoutImg = parser.getJSONObject("gcmNotification");
                    String title = jObjNewsWithoutImg.getString("notification");
                    String descriptionStr = jObjNewsWithoutImg.getString("description");
                    String targetIdStr = jObjNewsWithoutImg.getString("targetId");

                    sendNewsDetailsWithoutImgNotification(title, descriptionStr, targetIdStr);

                    break;


                case 20:

                    JSONObject jObjPromotion = parser.getJSONObject("gcmNotification");
                    String promoTitle = jObjPromotion.getString("notification");
                    String promoDescription = jObjPromotion.getString("description");
                    String promoImagePath = jObjPromotion.getString("imagePath");
                    String promoTargetId = jObjPromotion.getString("targetId");

                    // Same description-first argument order as case 10.
                    sendDialogNotification(promoDescription, promoTitle, promoImagePath, promoTargetId);
                    break;


                case 30:

                    JSONObject jObjWebPromotion = parser.getJSONObject("gcmNotification");
                    String webPromoTitle = jObjWebPromotion.getString("notification");
                    String webPromoDescription = jObjWebPromotion.getString("description");
                    String webPromoImagePath = jObjWebPromotion.getString("imagePath");
                    String webPromoTargetId = jObjWebPromotion.getString("targetId");

                    sendWebURLNotification(webPromoTitle, webPromoDescription, webPromoImagePath, webPromoTargetId);
                    break;

                case 40:

                    JSONObject jObjNewsComment = parser.getJSONObject("gcmNotification");
                    String newsCommentTitle = jObjNewsComment.getString("notification");
                    String newsCommentDescription = jObjNewsComment.getString("description");
                    // The value is discarded, but the call still requires the key: a payload
                    // without imagePath throws here and no comment notification is shown.
                    jObjNewsComment.getString("imagePath");
                    String newsCommentTargetId = jObjNewsComment.getString("targetId");

                    sendNewsCommentNotification(newsCommentTitle, newsCommentDescription, newsCommentTargetId);
                    break;

                case 50:

                    JSONObject jObjDiscussionReply = parser.getJSONObject("gcmNotification");
                    String discussionReplyTitle = jObjDiscussionReply.getString("notification");
                    String discussionReplyDescription = jObjDiscussionReply.getString("description");
                    String discussionReplyTargetId = jObjDiscussionReply.getString("targetId");

                    sendDiscussionReplyNotification(discussionReplyTitle, discussionReplyDescription, discussionReplyTargetId);
                    break;


            }

        } catch (JSONException e) {
            // A parse failure ends handling of this message with nothing posted; when SHOW_LOG is
            // off, nothing records it.
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "jsonExc" + e.getMessage());
        }
    }

    /**
     * Create and show a notification with a downloaded picture for the received news message.
     */
    private void sendNewsDetailsNotification(String message, String title, String imagePath, String targetId) {
        // Stays null if the download throws or the data cannot be decoded; the notification is
        // then still built and posted, with a null big picture.
        Bitmap remote_picture = null;

        Intent intent = new Intent(this, NewsDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message", message);
        intent.putExtra("newsId", targetId);
        intent.putExtra("newsHeading", title);
        intent.putExtra("commentsCount", "0");
        // NEWS_DETAILS_NEWS marks the article view, compared with NEWS_DETAILS_COMMENT in
        // sendNewsCommentNotification; commentsCount is sent as the string "0", not as a number.
        intent.putExtra("newsDetailsId", Constants.NEWS_DETAILS_NEWS);

        intent.putExtra("fromNotification", true);

        intent.putExtra("imagePath", imagePath);
        // A unique action makes this Intent unequal to those of earlier notifications.
        // PendingIntent matching ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT,
        // an otherwise identical Intent would overwrite the extras of every notification still
        // pending.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();

        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText(message);

        // Blocking network fetch, done on the background thread FirebaseMessagingService calls
        // onMessageReceived on. imagePath is appended to IMAGE_BASE_URL, so it must be a relative
        // path. The stream is closed once decoded.
        try (InputStream in = (InputStream) new URL(URLS.IMAGE_BASE_URL + imagePath).getContent()) {
            remote_picture = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        notiStyle.bigPicture(remote_picture);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(NoticationColor)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(notiStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is fixed at 10, so a newer type-10 message replaces one still on screen instead
        // of adding a second; each type has its own id, so notifications of different types
        // coexist.
        notificationManager.notify(10,notificationBuilder.build());
    }

    /**
     * Text-only variant of the article notification. No image is fetched, and the body travels in
     * the "description" extra instead of "message". BigTextStyle shows the full description when
     * the notification is expanded, and setContentText shows it collapsed.
     */
    private void sendNewsDetailsWithoutImgNotification(String title, String description, String targetId) {


        Intent intent = new Intent(this, NewsDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("newsId", targetId);
        intent.putExtra("newsHeading", title);
        intent.putExtra("commentsCount", "0");
        intent.putExtra("newsDetailsId", Constants.NEWS_DETAILS_NEWS);

        intent.putExtra("fromNotification", true);
        intent.putExtra("description", description);
        intent.setAction(Long.toString(System.currentTimeMillis()));


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();

        notiStyle.setBigContentTitle(title);
        notiStyle.bigText(description);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(getNotificationIcon())
                        .setStyle(notiStyle)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setColor(NoticationColor)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 15, separate from the picture article's id 10, so one notification of each kind can
        // be shown at once.
        notificationManager.notify(15,notificationBuilder.build());
    }

    /**
     * Picture promotion that opens LandingScreenTemp with fragmentPos GO_TO_PROMO_NOTIFICATION,
     * passing title, description, imagePath and targetId as extras. The image download and its
     * null fallback work as in sendNewsDetailsNotification.
     */
    private void sendDialogNotification(String description, String title, String imagePath, String targetId) {
        Bitmap remote_picture = null;

        Intent intent = new Intent(this, LandingScreenTemp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("description", description);
        intent.putExtra("title", title);
        intent.putExtra("targetId", targetId);
        // gcmType is the only extra that tells this intent apart from sendWebURLNotification's,
        // which sends the same keys and fragmentPos with gcmType 30.
        intent.putExtra("gcmType", 20);
        intent.putExtra("fromNotification", true);

        intent.putExtra("fragmentPos", Constants.GO_TO_PROMO_NOTIFICATION);
        intent.putExtra("imagePath", imagePath);
        intent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();

        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText(description);

        // Blocking fetch of IMAGE_BASE_URL followed by imagePath; an IOException is printed and
        // leaves remote_picture null.
        try (InputStream in = (InputStream) new URL(URLS.IMAGE_BASE_URL + imagePath).getContent()) {
            remote_picture = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        notiStyle.bigPicture(remote_picture);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setColor(NoticationColor)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(notiStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 20: a newer picture promotion replaces an older one still on screen.
        notificationManager.notify(20,notificationBuilder.build());
    }

    /**
     * Text-only promotion with the same target screen and extras as sendDialogNotification, except
     * that gcmType is 30. imagePath is only forwarded as an extra and is never downloaded here.
     */
    private void sendWebURLNotification(String title, String description, String imagePath, String targetId) {

        Intent intent = new Intent(this, LandingScreenTemp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromNotification", true);

        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("targetId", targetId);
        intent.putExtra("gcmType", 30);
        intent.putExtra("fragmentPos", Constants.GO_TO_PROMO_NOTIFICATION);

        intent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();


        notiStyle.setBigContentTitle(title);
        notiStyle.bigText(description);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(getNotificationIcon())
                        .setStyle(notiStyle)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setColor(NoticationColor)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(30,notificationBuilder.build());
    }

    /**
     * Opens NewsDetails in comment mode by sending NEWS_DETAILS_COMMENT as newsDetailsId. Unlike
     * the article senders, it adds no description or image extra, so the text appears only in the
     * notification itself.
     */
    private void sendNewsCommentNotification(String title, String description, String targetId) {


        Intent intent = new Intent(this, NewsDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("newsId", targetId);
        intent.putExtra("newsHeading", title);
        intent.putExtra("commentsCount", "0");
        intent.putExtra("newsDetailsId", Constants.NEWS_DETAILS_COMMENT);

        intent.putExtra("fromNotification", true);

        intent.setAction(Long.toString(System.currentTimeMillis()));


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();

        notiStyle.setBigContentTitle(title);
        notiStyle.bigText(description);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(getNotificationIcon())
                        .setStyle(notiStyle)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setColor(NoticationColor)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 40 is one slot shared by all comment notifications; the latest one wins.
        notificationManager.notify(40,notificationBuilder.build());
    }

    /**
     * Opens DiscussionDetailsActivity with only discussionId (the payload's targetId) and the
     * fromNotification flag; the title and description appear only in the notification.
     */
    private void sendDiscussionReplyNotification(String title, String description, String discussionId) {


        Intent intent = new Intent(this, DiscussionDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromNotification", true);
        intent.putExtra("discussionId", discussionId);

        intent.setAction(Long.toString(System.currentTimeMillis()));


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();

        notiStyle.setBigContentTitle(title);
        notiStyle.bigText(description);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(getNotificationIcon())
                        .setStyle(notiStyle)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setColor(NoticationColor)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 50: a newer discussion reply replaces the one still on screen.
        notificationManager.notify(50,notificationBuilder.build());
    }


    /**
     * Builds a new Configuration holding the given locale, applies it to this service's resources
     * and sets the JVM default Locale. It then stores both arguments with apply(), which saves
     * asynchronously. The boolean has no effect on the locale and is only stored. When called from
     * onMessageReceived, it writes back the values just read, so the stored settings stay the
     * same.
     */
    public void changeLanguage(String lang, boolean isEnglishSelected) {

        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("isEnglishSelected", isEnglishSelected);
        editor.putString("languageName", lang);
        editor.apply();

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "changeLanguage() " + Locale.getDefault());

    }

    /**
     * Supplies the small icon for every notification posted by this service.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.gcm_notification : R.mipmap.gcm_notification;
    }
}
