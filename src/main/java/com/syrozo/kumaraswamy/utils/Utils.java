/*
 * Static helpers shared across screens: a connectivity check, dialog builders, email validation,
 * hashing, photo download, file and image export, session reset, and formatting of timestamps,
 * relative times and view counts. Each method takes its context or input as arguments; the only
 * shared state is the static networkInfo that isConnected overwrites on every call. The
 * relative-time helpers fall back to the date parsers when the two timestamps are on different
 * days, so these expect server strings shaped as a date, one space, then a time. Several methods
 * swallow failures and hand back null or an empty string instead of throwing, so callers must
 * check results.
 */
package com.syrozo.kumaraswamy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrozo.kumaraswamy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Final with a private constructor, so it is only used through its static methods.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Holds the active network found by the latest isConnected call; each call replaces it, and it
     * is shared by every caller.
     */
    private static NetworkInfo networkInfo;
    private ProgressDialog getlocationpd = null;

    /**
     * True only when the connectivity service reports an active network and that network says it
     * is connected; no active network (null) gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a simple alert dialog; the title is set only when not blank
     */
    public static AlertDialog.Builder createSimpleAlertDialog(Context ctx,
                                                              String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // Only the exact empty string skips the title: a null title fails equals and is passed to
        // setTitle, and a title of spaces is set as is.
        if (!"".equals(title)) { // if title string is blank, don't setTitle
            builder.setTitle(title);
        }

        builder.setMessage(message);

        // Returned without being shown, so the caller adds buttons and calls show() itself.
        return builder;
    }



    /*********************************************************************************************
     * WARNING DIALOG
     ********************************************************************************************/
    public static TextView warningAlertDialog(final Context mContext, String alertMsg) {
        // Builds a title-less dialog from the dialog_warning layout and returns its OK view rather
        // than the dialog; no click listener is attached here.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);

        // Both fonts are loaded from assets on every call, and createFromAsset throws if a font
        // file is missing.
        Typeface type = Typeface.createFromAsset(mContext.getAssets(),
                "font/Lato-Regular.ttf");
        Typeface type_bold = Typeface.createFromAsset(mContext.getAssets(),
                "font/Lato-Bold.ttf");

        TextView warningInfoTV = (TextView) dialog.findViewById(R.id.warningInfoTV);
        warningInfoTV.setTypeface(type_bold);

        TextView alertMsgTV = (TextView) dialog.findViewById(R.id.alertMsgTV);
        alertMsgTV.setTypeface(type);

        TextView okayBtn = (TextView) dialog.findViewById(R.id.okayBtn);
        okayBtn.setTypeface(type);

        alertMsgTV.setText(alertMsg);

        // The dialog rides on the OK view's tag, so a listener the caller sets can get it back
        // with getTag() and dismiss it.
        okayBtn.setTag(dialog);

        // Shown before returning, so any listener the caller adds is attached to an already
        // visible dialog.
        dialog.show();

        return okayBtn;
    }



    /******************************************************************
     * Email Validation
     *******************************************************************/
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        // matches() needs the whole string to fit the pattern, and a null email throws.
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }



    /*********************************************************************************************
     * DOWNLOAD PHOTO
     ********************************************************************************************/
    public static InputStream downloadPhoto(String fileUrl) {
        HttpURLConnection conn = null;
        // Returns the open stream, or null for a malformed address or after an IOException. The
        // caller owns closing it.
        InputStream is = null;
        URL myFileUrl = null;

        try {
            // A malformed address is logged and gives null before any connection is attempted.
            myFileUrl = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // openConnection does not connect; getInputStream does, so network failures and HTTP
            // error statuses surface there as IOException and leave the result null.
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            is = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }



    /*********************************************************************************************
     * MD5 HASH OF A STRING
     ********************************************************************************************/
    public static String md5(String s) {
        // The empty string comes back only when the MD5 algorithm is unavailable.
        String digest = "";
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as the
            // bytes of that encoding.
            digester.update(s.getBytes());
            byte[] hash = digester.digest();
            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives "ff"
                // instead of the sign-extended "ffffffff".
                String hex = Integer.toHexString(hash[i] & 0xFF);
                // Left-pads single digits, e.g. 0x0A gives "a" and becomes "0a", so the 16-byte
                // hash yields 32 hex characters.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }



    /*********************************************************************************************
     * APP FOLDER CHECK AND CREATE
     ********************************************************************************************/
    public static File appFolderCheckandCreate() {
        File directory = null;

        File sd = Environment.getExternalStorageDirectory();

        // When the storage root cannot be written the method only logs and returns null, so
        // callers must check for null.
        if (sd.canWrite()) {
            String appFolderPath = sd.getAbsolutePath() + "/NewsApp";

            directory = new File(appFolderPath);

            // An existing folder is reused as is; otherwise mkdirs creates it together with any
            // missing parent directories.
            if (!directory.exists()) {
                directory.mkdirs();
            }

        } else {
            Log.d(Constants.TAG, "cannot create directory");
        }

        return directory;
    }



    /*********************************************************************************************
     * LOGOUT
     ********************************************************************************************/
    public static void logout(Activity context) {

        SharedPreferences sharedpreferences = context.getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        // These keys in "HDKumaraswamyPrefs" reset the session to a guest one. Any code reading them
        // must use the same names.
        editor.putBoolean("loggedIn", false);//false on logout
        editor.putString("accessToken", "GUEST9087654312");//GUEST token on logout
        editor.putString("username", "GUEST");
        editor.putString("email", "");
        editor.putString("fullName", "GUEST");
        editor.putString("proPic", "");
        editor.putBoolean("isPhoneVerified", false);//false on logout
        // commit() writes synchronously, so the guest values are stored before
        // Activity_Start.login is called with code 1 on the next step.
        editor.commit();

        Activity_Start.login(context, 1);
    }



    /*********************************************************************************************
     * PARSE DATE
     ********************************************************************************************/
    public static String parseDate(String dateStr) {
        // Returns null when the input does not fit the pattern; otherwise the output is day, short
        // month name, year and a 12-hour time with AM/PM, so hour 14 shows as 02 with PM.
        Date date = null;

        SimpleDateFormat fromDate = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:SS", Locale.UK);
        try {
            // parse reads from the start of the string and ignores trailing text; input that does
            // not fit throws ParseException, turned into null here.
            date = fromDate.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }

        SimpleDateFormat toDate = new SimpleDateFormat(
                "dd MMM yyyy hh:mm a", Locale.UK);
        return toDate.format(date);

    }



    /*********************************************************************************************
     * ShareNews
     ********************************************************************************************/
    public static void shareNews(Activity context, String newsId, String heading) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Leader News - " + heading);
        try {
            // Builds a slug: the trimmed heading is form-encoded, the plus that stands for each
            // space becomes a hyphen, and all is lower-cased, so "  Big News Today " gives
            // big-news-today and the link ends in newsId, a hyphen, then the slug. Other
            // characters keep their percent escapes, lower-cased, so a comma becomes %2c.
            String titleFormat = URLEncoder.encode(heading.trim(), "UTF-8").replace("+", "-").toLowerCase();
            i.putExtra(Intent.EXTRA_TEXT, "Leader News - " + heading + " https://www.news-backend.example/newsdetails/" + newsId + "-" + titleFormat);
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, "Share URL: https://www.news-backend.example/newsdetails/-" + titleFormat);
            }
        } catch (UnsupportedEncodingException e) {
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, "Cannot share this news. Please try again after some time");
            }
        }
        context.startActivity(Intent.createChooser(i, "Share via"));
    }



    /*********************************************************************************************
     * GetLocalBitmapUri
     ********************************************************************************************/
    public static Uri getLocalBitmapUri(Activity context, ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // A null drawable also fails instanceof, so an empty image view gives null just like a
        // non-bitmap drawable.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the app's external pictures directory
        Uri bmpUri = null;
        try {
            // Each call writes a new PNG named by the current time in milliseconds into the
            // app-specific pictures folder, so earlier share images stay on disk.
            File file = new File(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**************************************************************************
     * GET TIME
     **************************************************************************/
    public static String getTime(String currentDateTimeStr, String uploadDateTimeStr) {
        // Both arguments must be a date and a time separated by a space; with no space, index 1
        // does not exist and the split result throws ArrayIndexOutOfBoundsException.
        String timeDifference = "";

        String[] splitCurrentDateTime = currentDateTimeStr.split(" ");
        String[] splitUploadDateTime = uploadDateTimeStr.split(" ");

        String currentTime = splitCurrentDateTime[1];
        String UploadedTime = splitUploadDateTime[1];

        // On the same calendar day only the times of day are compared; on different days the
        // formatted upload date is returned, which is null if it fails to parse.
        if (splitCurrentDateTime[0].equals(splitUploadDateTime[0])) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            Date date1, date2 = null;
            try {
                date1 = format.parse(currentTime);
                date2 = format.parse(UploadedTime);
                // Both times parse onto the same base day, so the difference is current minus
                // upload time in milliseconds.
                long difference = date1.getTime() - date2.getTime();

                // Both units truncate: 59 seconds is 0 minutes and gives "Just Now", 90 minutes is
                // 1 hour and gives "1 hour ago", 2 hours 59 minutes gives "2 hours ago". An upload
                // time later than the current time makes the difference negative, which also reads
                // "Just Now".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                long hour = TimeUnit.MILLISECONDS.toHours(difference);

                if (minutes < 1) {
                    timeDifference = "Just Now";
                } else if (hour < 1) {
                    timeDifference = minutes + " minutes ago";
                } else if (hour == 1) {
                    timeDifference = hour + " hour ago";
                } else {
                    timeDifference = hour + " hours ago";
                }
            } catch (ParseException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Utils: getTime ParseException " + e.getMessage());
                }
                e.printStackTrace();
            }
        } else {
            timeDifference = parseDate(uploadDateTimeStr);
        }
        return timeDifference;
    }

    /*******************************************************************************
     * LOGIN ALERT DIALOG
     */
    public static void loginAlertDialog(final Activity context, final int activityCode, Typeface type, Typeface type_bold) {
        // Fonts come from the caller instead of being loaded here; the dialog is shown immediately
        // and nothing is returned.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);

        TextView loginTV = (TextView) dialog.findViewById(R.id.loginTV);
        loginTV.setTypeface(type_bold);

        TextView loginInfoTV = (TextView) dialog.findViewById(R.id.loginInfoTV);
        loginInfoTV.setTypeface(type);

        Button loginBtn = (Button) dialog.findViewById(R.id.loginBtn);
        loginBtn.setTypeface(type_bold);

        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setTypeface(type_bold);

        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, then the activity and its activityCode are handed
                // to Activity_Start.loginNoClear; cancel only dismisses.
                Activity_Start.loginNoClear(context, activityCode);
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**************************************************************************
     * GET TIME WITHOUT YEAR
     **************************************************************************/
    public static String getTimeWithoutYear(String currentDateTimeStr, String uploadDateTimeStr) {
        // Same rules and preconditions as getTime; only the different-day fallback differs,
        // dropping the year through parseDateWithoutYear.
        String timeDifference = "";

        String[] splitCurrentDateTime = currentDateTimeStr.split(" ");
        String[] splitUploadDateTime = uploadDateTimeStr.split(" ");

        String currentTime = splitCurrentDateTime[1];
        String UploadedTime = splitUploadDateTime[1];

        if (splitCurrentDateTime[0].equals(splitUploadDateTime[0])) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            Date date1, date2 = null;
            try {
                date1 = format.parse(currentTime);
                date2 = format.parse(UploadedTime);
                long difference = date1.getTime() - date2.getTime();

                long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                long hour = TimeUnit.MILLISECONDS.toHours(difference);

                if (minutes < 1) {
                    timeDifference = "Just Now";
                } else if (hour < 1) {
                    timeDifference = minutes + " minutes ago";
                } else if (hour == 1) {
                    timeDifference = hour + " hour ago";
                } else {
                    timeDifference = hour + " hours ago";
                }
            } catch (ParseException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Utils: getTime ParseException " + e.getMessage());
                }
                e.printStackTrace();
            }
        } else {
            timeDifference = parseDateWithoutYear(uploadDateTimeStr);
        }
        return timeDifference;
    }


    public static String parseDateWithoutYear(String dateStr) {
        Date date = null;

        // No locale is given to either format, so the device default locale decides how input is
        // read and which month names and AM/PM marker appear in the output.
        SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
        try {
            date = fromDate.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }

        SimpleDateFormat toDate = new SimpleDateFormat("dd MMM hh:mm a");
        return toDate.format(date);

    }

    /**
     * The file name after the last "/" of an image path: "news/a.jpg" and "a.jpg" both give "a.jpg".
     */
    public static String fileName(String path) {
        // lastIndexOf gives -1 when there is no slash, and adding 1 keeps the whole string; a path
        // ending in a slash gives the empty string.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * *****************************************************************************
     * Parse views
     * ******************************************************************************
     */
    public static String parseViews(int views) {
        // Below 1000, negative counts included, the number is printed as is; from 1000 it is
        // divided by 1000 and shown with one decimal and a K, so 1540 gives 1.5K and 999999 gives
        // 1000.0K. String.format uses the default locale, so the decimal separator may be a comma.
        String finalViewCount = null;
        int thousand = 1000;
        if (views < thousand) {
            finalViewCount = views + "";
        } else {
            float viewFloat = (float) (views / 1000.0);
            finalViewCount = String.format("%.1f", viewFloat) + "K";
        }
        return finalViewCount;
    }

    /**
     * *****************************************************************************
     * Check if an app is installed
     * ******************************************************************************
     */
    public static boolean appInstalledOrNot(String packageName, Context mContext) {
        // Returns true if the package manager finds the package, and false on
        // NameNotFoundException.
        PackageManager pm = mContext.getPackageManager();
        // GET_ACTIVITIES only asks for extra detail in the result; whether the lookup succeeds is
        // all that decides the answer.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }

        return false;
    }
}
