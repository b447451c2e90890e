/*
 * Lets the user write a news item (title, short description, body and an optional photo) and posts
 * it to the server. A photo comes from the gallery or the camera, goes through a 3:2 crop activity
 * and ends up in mFileTemp, and only a finished crop hands it on as mFilePhoto. Submitting checks
 * the three fields, asks for confirmation, then runs UploadPhotoInsertTask. That task sends the
 * fields with the saved user name and token off the main thread and turns the reply into a
 * ServerResult, which onPostExecute shows as a result screen or a warning dialog. Permission
 * results call back into takePicture or openGallery, so a grant resumes the step that asked for
 * it.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.InternalStorageContentProvider;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.MyMarshMallowPermissions;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Fragment to submit news
* */
public class SubmitContent extends Fragment {
    RelativeLayout progressLayout;
    TextView progressTV;
    TextView titleInfoTV, abstractInfoTV, imageUploadInfoTV, discussionInfoTV;
    EditText titleET, abstractET, discussionET;
    ImageView clearImg, uploadImg, editImg;
    Button submitBtn;

    /**
     * Only a finished crop sets this to true and clearing the image resets it; the upload task
     * sends it so the server knows whether mFilePhoto holds a photo.
     */
    Boolean isPhotoAdded = false;
    SharedPreferences sharedpreferences;
    /**
     * Read from shared preferences in onCreateView, with guest defaults when nothing was saved.
     * Both values go to the server with every submission.
     */
    String accessToken, userName;
    boolean loggedInFlag;
    Boolean isVerifiedMobileNumber;
    UploadPhotoInsertTask uploadPhotoTask;
    /**
     * Filled from the edit texts by the submit click and read later by the background task, so the
     * task sends the values as they were at the last click.
     */
    String heading, shortDescription, discussion;

    /**
     * Loaded in onCreateView before the views are looked up, because findViewById applies these
     * faces to the text views.
     */
    Typeface type, type_bold;

    // for photo upload
    public static final int REQUEST_CODE_GALLERY = 17;
    /**
     * Each request code sends its result to a branch of onActivityResult. The gallery and camera
     * codes both lead on to the crop, and only the crop code updates the preview and mFilePhoto.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 34;
    public static final int REQUEST_CODE_CROP_IMAGE = 51;

    /**
     * One working file serves the whole photo flow: the gallery copy, the camera output and the
     * crop input all use this path. A finished crop makes it mFilePhoto, the file the upload task
     * sends, so a later pick that is cancelled leaves the cropped photo in place.
     */
    File mFileTemp, mFilePhoto;
    /**
     * Holds only the file-name part of mFileTemp and is refreshed whenever mFileTemp is replaced.
     */
    String imageFileNametotal;
    /**
     * Built around this fragment in onCreateView. Its request codes are the ones
     * onRequestPermissionsResult matches against.
     */
    MyMarshMallowPermissions marshMallowPermission;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.submit_content, container, false);

        //
        // Tracker Analytics
        //
        Tracker t = (GoogleAnalytics.getInstance(getActivity())).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " SubmitDiscussion");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        //
        // log
        //
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME +" - SubmitDiscussion");
        }

        // Reset on every view creation, so a photo chosen before the view was rebuilt is reported
        // as absent.
        isPhotoAdded = false;
        // These must load before the findViewById(rootView) call below, which applies them to
        // every text view and the submit button.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        //
        // find view by id
        //
        findViewById(rootView);

        //
        // fetch info from shared prefs
        //
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        // When nothing has been saved, these defaults apply, so a user who never logged in still
        // submits under the guest values.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);

        // for photo click
        marshMallowPermission = new MyMarshMallowPermissions(SubmitContent.this);
        // The name follows the pattern JPEG_<yyyyMMdd_HHmmss>_.jpeg and is kept in the static
        // Constants field. The file goes in external storage when it is mounted and in the app's
        // files directory otherwise; takePicture makes the same mounted check when it chooses the
        // capture URI.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Constants.TEMP_PHOTO_FILE_NAME = "JPEG_" + timeStamp + "_.jpeg";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal = mFileTemp.getName();
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal = mFileTemp.getName();
        }

        //
        // listeners
        //
        clearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only resets the preview and the flag. mFilePhoto still points at the
                // earlier file, but the false flag goes with the upload.
                uploadImg.setImageResource(R.mipmap.no_image);
                isPhotoAdded = false;
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks run before the result is used, so every empty field shows its
                // error at once instead of only the first. Only the body is trimmed, so a body
                // made only of spaces fails, while a title of spaces passes.
                boolean flag = true;
                heading = titleET.getText().toString();
                shortDescription = abstractET.getText().toString();
                discussion = discussionET.getText().toString().trim();
                if (heading.length() == 0) {
                    flag = false;
                    titleET.setError(getString(R.string.valEnterTitle));
                }
                if (shortDescription.length() == 0) {
                    flag = false;
                    abstractET.setError(getString(R.string.valEnterShortDescription));
                }
                if (discussion.length() == 0) {
                    flag = false;
                    discussionET.setError(getString(R.string.valEnterDescription));
                }
                // Nothing is sent here. The confirmation dialog's submit button is what calls
                // submitDiscussion.
                if (flag) {
                    confirmMsgSendDialog();
                }
            }
        });
        editImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog also points mFileTemp at a fresh file before any source is
                // chosen.
                uploadImgDialog();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task is cancelled when the view goes; a cancelled task skips onPostExecute, so no
        // view is touched after that.
        if (uploadPhotoTask != null) {
            uploadPhotoTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Cancelled results change nothing, so a photo from an earlier finished crop stays as
        // mFilePhoto.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    // ACTION_PICK returns the chosen image's content URI in the intent data.
                    // Without an intent there is no URI to copy from.
                    if (imageReturnedIntent == null) {
                        return;
                    }
                    try {
                        // The picked image is copied into mFileTemp because performCrop hands the
                        // crop a file path, not a content URI. Try-with-resources closes both
                        // streams before the crop starts, so the copy is fully written by then.
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(imageReturnedIntent.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        }
                        performCrop();
                    } catch (Exception e) {
                        if (Constants.SHOW_LOG) {
                            Log.e(Constants.TAG, "Error while creating temp file", e);
                        }
                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    // The camera was given its output location through EXTRA_OUTPUT, so the result
                    // intent is not read and the crop opens mFileTemp's path.
                    performCrop();
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    if (imageReturnedIntent == null) {
                        return;
                    }
                    String path = imageReturnedIntent.getStringExtra("image-path");
                    if (path == null) {
                        return;
                    }
                    Bitmap myBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                    uploadImg.setImageBitmap(myBitmap);
                    clearImg.setVisibility(View.VISIBLE);
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "getpath " + mFileTemp.getPath() + " mfiletemp " + mFileTemp);
                    }
                    // This is the only place mFilePhoto changes. Because uploadImgDialog later
                    // assigns a new File to mFileTemp, this reference keeps the cropped file.
                    mFilePhoto = mFileTemp;
                    isPhotoAdded = true;
                    break;

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // camera permission
        if (requestCode == MyMarshMallowPermissions.CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as denied. A grant calls takePicture again, which
            // re-checks both permissions and may go on to ask for storage.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // successfully have permission, do stuff here
                takePicture();
            } else {
                // denied
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "CAMERA_PERMISSION_REQUEST_CODE Camera Permission not granted");
                }
            }
        // gallery (read storage) permission
        } else if (requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // A grant opens the picker straight away. A denial only writes a log line, so the user
            // has to tap the gallery option again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // successfully have permission, do stuff here
                openGallery();
            } else {
                // denied
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "Gallery Permission not granted");
                }

            }
        // external storage permission for the camera
        } else if (requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA) {
            // This code is used when takePicture asks for storage after the camera permission is
            // already held, so a grant here normally lets the camera start.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // successfully have permission, do stuff here
                takePicture();
            } else {
                // denied
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA Camera Permission not granted");
                }
            }
        }
    }

    //
    // find view by id
    //
    public void findViewById(View rootView) {
        // Looks up every view this fragment uses and applies the regular or bold face. That means
        // type and type_bold must already be set, and it must run before any listener is attached.
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);

        titleInfoTV = (TextView) rootView.findViewById(R.id.titleInfoTV);
        titleInfoTV.setTypeface(type);
        titleET = (EditText) rootView.findViewById(R.id.titleET);
        titleET.setTypeface(type);
        abstractInfoTV = (TextView) rootView.findViewById(R.id.abstractInfoTV);
        abstractInfoTV.setTypeface(type);
        abstractET = (EditText) rootView.findViewById(R.id.abstractET);
        abstractET.setTypeface(type);
        discussionInfoTV = (TextView) rootView.findViewById(R.id.discussionInfoTV);
        discussionInfoTV.setTypeface(type);
        discussionET = (EditText) rootView.findViewById(R.id.discussionET);
        discussionET.setTypeface(type);
        imageUploadInfoTV = (TextView) rootView.findViewById(R.id.imageUploadInfoTV);
        imageUploadInfoTV.setTypeface(type);

        uploadImg = (ImageView) rootView.findViewById(R.id.uploadImg);
        clearImg = (ImageView) rootView.findViewById(R.id.clearImg);
        editImg = (ImageView) rootView.findViewById(R.id.editImg);

        submitBtn = (Button) rootView.findViewById(R.id.submitBtn);
        submitBtn.setTypeface(type_bold);
    }


    /*
    * Methods to handle photo upload
    * */
    public void uploadImgDialog() {
        // A new timestamped name replaces mFileTemp each time the dialog opens, so a new pick
        // writes to a different file than mFilePhoto. The exception is two openings within the
        // same second, which get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Constants.TEMP_PHOTO_FILE_NAME = "JPEG_" + timeStamp + "_.jpeg";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal = mFileTemp.getName();
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal = mFileTemp.getName();
        }

        //
        // generate dialog
        //
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upload_img);
        RelativeLayout cameraLayout = (RelativeLayout) dialog.findViewById(R.id.cameraLayout);
        TextView galleryTV = (TextView) dialog.findViewById(R.id.galleryTV);
        galleryTV.setTypeface(type);
        TextView uploadImgHeaderTV = (TextView) dialog.findViewById(R.id.uploadImgHeaderTV);
        uploadImgHeaderTV.setTypeface(type_bold);
        TextView cameraTV = (TextView) dialog.findViewById(R.id.cameraTV);
        cameraTV.setTypeface(type);
        RelativeLayout galleryLayout = (RelativeLayout) dialog.findViewById(R.id.galleryLayout);
        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setTypeface(type_bold);

        //
        // listeners
        //
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // takePicture and openGallery may only ask for a permission rather than start. The
                // dialog closes either way, and onRequestPermissionsResult resumes the action
                // after a grant.
                takePicture();
                dialog.dismiss();
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
                dialog.dismiss();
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

    private void openGallery() {
        // Without read-storage permission it only asks. The grant branch in
        // onRequestPermissionsResult then calls back here to start the picker.
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
        }
    }

    private void takePicture() {

        // Checks run camera first, then storage. Each missing permission is asked for on its own
        // and its grant calls takePicture again, so with both missing the user sees two prompts
        // one after the other.
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else if (!marshMallowPermission.checkPermissionForExternalStorageCamera()) {
            marshMallowPermission.requestPermissionForExternalStorageCamera();
        } else {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Uri mImageCaptureUri = null;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // With storage mounted, the camera gets a file URI for mFileTemp and writes
                    // the picture straight into that file.
                    mImageCaptureUri = Uri.fromFile(mFileTemp);
                } else {
                    // no external storage: let the camera write through the app's content provider
                    mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "cannot take picture", e);
                }
            }
        }
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        // Copies in 1024-byte chunks until read returns -1; a 2500-byte image takes writes of
        // 1024, 1024 and 452 bytes. Neither stream is closed here, because the caller's
        // try-with-resources does that.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void performCrop() {
        // start Crop Activity

        Intent intent = new Intent(getActivity(), CropImage.class);

        // The crop works on mFileTemp's path. An output of 600 by 400 matches the 3:2 aspect,
        // since 600/400 = 1.5 = 3/2.
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 400);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    public void submitDiscussion() {
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "Upload news2 isPhotoAdded: " + isPhotoAdded);
        }
        // An AsyncTask runs only once, so each submission creates a new one; the field keeps only
        // the latest, for onDestroyView to cancel.
        uploadPhotoTask = new UploadPhotoInsertTask(getActivity());
        uploadPhotoTask.execute(URLS.UPLOADS_NEWS_URL);
    }

    //
    // Async tasks
    //
    public class UploadPhotoInsertTask extends AsyncTask<String, Void, String> {
        /**
         * Starts empty and holds the raw server body once the POST returns. Every path through
         * doInBackground sets result before returning, so the switch in onPostExecute always has a
         * value.
         */
        String JsonResponse = "";
        protected Constants.ServerResult result;
        JSONObject jObject;
        /**
         * The activity passed in by submitDiscussion. It is used for the network check and for the
         * warning dialogs.
         */
        Context mContext;

        public UploadPhotoInsertTask(Context context) {
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before the background work, so the progress overlay
            // shows during the post. onPostExecute hides it again for every result.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Checks for connection
            if (!Utils.isConnected(mContext)) {
                // No request is made without a network. The null message is not read for this
                // result.
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            /*
            * post request and get response
            * */
            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(urls[0]);
            // Runs off the main thread and reads heading, shortDescription, discussion, userName
            // and accessToken as the main thread set them before execute. mFilePhoto is null if no
            // crop has finished in this fragment.
            try {
                // params comes from the execute() call: params[0] is the url.
                JsonResponse = msgPostService.ExecSubmitNewsPOSTRequest(mFilePhoto, userName, accessToken, heading, shortDescription, discussion, "", isPhotoAdded);
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask : timeOutException");
                }
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask localException: " + localException.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser jParser = new JsonParser(JsonResponse);
            String resultMsg = null;
            try {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask JsonResponse: " + JsonResponse);
                }
                jParser.parserResponseHeader();
                // The JSONObject constructor throws JSONException when the body is not valid JSON,
                // and that case is reported as a server connection error.
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 means success; any other code is a server-side error. Both
                // branches keep the server's message, and on success onPostExecute replaces it
                // with a local string.
                if (jParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    resultMsg = jParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask: Couldn't get any data from the url PHP Error");
                    }
                    result = Constants.ServerResult.PHP_ERROR;
                    resultMsg = jParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask Couldn't get any data from the url Json Exception " + e.getMessage());
                }
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            return resultMsg;
        }

        @Override
        protected void onPostExecute(String resultMsg) {
            // Runs on the main thread only if the task was not cancelled, so the views it touches
            // still belong to the live layout.
            progressLayout.setVisibility(View.GONE);
            TextView tv = null;
            // Get the result
            switch (getResult()) {
                case SUCCESS:
                    resultMsg = getString(R.string.submitNewsSuccessMsg);
                    Activity_Start.resultScreen(getActivity(), resultMsg, 11004);
                    break;
                case NO_NETWORK_CONNECTION:
                    tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    // Each listener expects the tag of the TextView from warningAlertDialog to be
                    // the dialog that shows it, and dismisses the dialog through that tag.
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext,
                            Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // An invalid-token reply logs the user out before the message is shown. The
                    // match ignores case but must otherwise be exact.
                    if (resultMsg.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    tv = Utils.warningAlertDialog(mContext, resultMsg);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }


    /*
    * dialog to make sure if user wants to send news
    * */
    public void confirmMsgSendDialog() {
        // Each submission builds a fresh confirmation dialog using the shared confirmation layout,
        // titled and worded for news.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        TextView headingTV = (TextView) dialog.findViewById(R.id.headingTV);
        headingTV.setTypeface(type);
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTV);
        messageTV.setTypeface(type);
        Button submit_button = (Button) dialog.findViewById(R.id.submit_button);
        submit_button.setTypeface(type_bold);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(type_bold);
        headingTV.setText(R.string.confirmSubmit);
        messageTV.setText(R.string.confirmSubmitNewsMsg);
        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the upload starts, so its submit button cannot be
                // tapped again for the same task.
                dialog.dismiss();
                submitDiscussion();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
