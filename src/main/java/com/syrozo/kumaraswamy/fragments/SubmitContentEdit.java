/*
 * Lets the user edit one submitted news item. The item is loaded by newsId, its title, abstract,
 * description and image fill the form, and the edited fields are posted back.
 * GetNewsDetailsAsynctask fetches the item into newsObj, and on success updateNewsDetails shows
 * the form. The submit button checks the three texts and asks for confirmation, then
 * UploadPhotoInsertTask sends them. A new photo comes from the camera or gallery into mFileTemp
 * and goes through CropImage; only a finished crop sets mFilePhoto and isPhotoAdded. The tasks
 * share the fragment's fields across threads: the form strings are set on the UI thread before the
 * upload starts, and newsObj is written in the background before onPostExecute reads it.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.InternalStorageContentProvider;
import com.syrozo.kumaraswamy.MyNewsDetails;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.MyMarshMallowPermissions;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitContentEdit extends Fragment {
    SharedPreferences sharedpreferences;
    /**
     * The submit click fills heading, shortDescription and discussion from the edit texts, and
     * UploadPhotoInsertTask's background thread reads them. The upload therefore carries what was
     * on screen when submit was pressed, not later edits.
     */
    String heading, shortDescription, discussion, imageFileNametotal;

    ImageView uploadImg, clearImg, editImg;

    /**
     * These are held so onDestroyView can cancel them. Each submit creates a new upload task and
     * overwrites this field, so only the most recent upload can be cancelled from here.
     */
    UploadPhotoInsertTask uploadPhotoTask;
    GetNewsDetailsAsynctask getNewsDetailsTask;

    MyMarshMallowPermissions marshMallowPermission;

    Button submitBtn;

    RelativeLayout progressLayout;
    TextView progressTV, titleInfoTV, abstractInfoTV, discussionInfoTV, imageUploadInfoTV;
    EditText titleET, abstractET, descriptionET;

    String accessToken, userName, newsId;
    boolean loggedInFlag;
    /**
     * isPhotoAdded becomes true only when a crop result with an image path arrives. It becomes
     * false when the view is created or the clear button is tapped. The clear button leaves
     * mFilePhoto pointing at the last cropped file; only the flag changes.
     */
    Boolean isVerifiedMobileNumber, isPhotoAdded = false;

    ScrollView scrollView;

    // mFileTemp is the working file of a pick or capture; a finished crop makes it mFilePhoto,
    // the file sent, so a later pick that is cancelled leaves the cropped photo in place.
    File mFileTemp, mFilePhoto;

    /**
     * Written on the details task's background thread. updateNewsDetails reads it only after that
     * task has reported SUCCESS in onPostExecute.
     */
    NewsBean newsObj;

    Typeface type, type_bold;

    /**
     * onActivityResult tells the three results apart by these codes, so each value must stay
     * distinct.
     */
    public static final int
            REQUEST_CODE_GALLERY      = 17,
            REQUEST_CODE_TAKE_PICTURE = 34,
            REQUEST_CODE_CROP_IMAGE   = 51;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.submit_content, container, false);
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this line throws. The newsId taken here is sent with both the details request and
        // the update request.
        newsId = getArguments().getString("newsId");

        // A screen view hit is sent each time the view is created, not only on the first open.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " SubmitContentEdit");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + " - SubmitContentEdit");

        isPhotoAdded = false;
        // Both typefaces must exist before findViewById runs, because it applies them to the
        // views. If the order were swapped, setTypeface would receive null and the views would
        // keep the default font.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        findViewById(rootView);
        // If a key has never been saved, getString and getBoolean return the fallback given here,
        // so a user who never logged in is sent as the fixed guest name and token.
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified", false);
        marshMallowPermission = new MyMarshMallowPermissions(SubmitContentEdit.this);
        setHasOptionsMenu(true);
        // The form stays hidden until the details task succeeds and updateNewsDetails shows it.
        // After any failure only the warning dialog appears.
        scrollView.setVisibility(View.GONE);

        // The file name is built from the current time down to the second. It is written into the
        // shared static Constants.TEMP_PHOTO_FILE_NAME, so anything else reading that constant
        // sees the latest name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Constants.TEMP_PHOTO_FILE_NAME = "JPEG_" + timeStamp + "_.jpeg";

        // The photo file goes in external storage when it is mounted, otherwise in the app's
        // private files directory. takePicture repeats the same check to pick a matching output
        // URI.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal=mFileTemp.getName();
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal=mFileTemp.getName();
        }
        // The form fields are filled only from this request's result, so anything typed before it
        // finishes is overwritten by updateNewsDetails.
        getNewsDetailsTask = new GetNewsDetailsAsynctask(getActivity());
        getNewsDetailsTask.execute(URLS.GET_NEWS_DETAILS_MY_UPLOADS_URL);

        // Only the preview and the flag are reset here. The upload still passes mFilePhoto, but
        // with isPhotoAdded false.
        clearImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uploadImg.setImageResource(R.mipmap.no_image);
                isPhotoAdded = false;
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Boolean allowSubmit = true;

                // Only the description is trimmed before it is checked and sent. A description of
                // three spaces trims to length 0 and fails, while a title or abstract of spaces
                // passes with length 3.
                heading = titleET.getText().toString();
                shortDescription = abstractET.getText().toString();
                discussion = descriptionET.getText().toString().trim();

                // All three checks run without returning early, so every empty field shows its
                // error at the same time.
                if (heading.length() == 0) {
                    allowSubmit = false;
                    titleET.setError(getString(R.string.valEnterTitle));
                }

                if (shortDescription.length() == 0) {
                    allowSubmit = false;
                    abstractET.setError(getString(R.string.valEnterShortDescription));
                }

                if (discussion.length() == 0) {
                    allowSubmit = false;
                    descriptionET.setError(getString(R.string.valEnterDescription));
                }

                // Nothing is sent from this click. confirmMsgSendDialog starts the upload only if
                // the user confirms.
                if (allowSubmit) {
                    confirmMsgSendDialog();
                }
            }
        });

        editImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // uploadImgDialog first makes a fresh mFileTemp, so each new pick or capture
                // writes to a new file. A photo already cropped stays in mFilePhoto.
                uploadImgDialog();
            }
        });
        return rootView;
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Tasks started from this view are cancelled when the view goes; cancel(true) stops
        // onPostExecute from running, so neither task touches the views after that.
        if (uploadPhotoTask != null)
            uploadPhotoTask.cancel(true);

        if (getNewsDetailsTask != null)
            getNewsDetailsTask.cancel(true);
    }

    /*Action Bar Starts*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                MyNewsDetails newsDetailsObj = (MyNewsDetails) getActivity();
                newsDetailsObj.onToolbarPressed();
                break;
        }
        // After handling home, the call still falls through to the superclass, so the item is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
    /*Action Bar End*/

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled picker, camera or crop, is ignored
        // and leaves the current photo and flag as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    if (data != null) {
                        try {
                            // The chosen image's content is copied into mFileTemp. The crop screen
                            // receives a file path, so it can work on images that have no file
                            // path of their own.
                            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                                 FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                                copyStream(inputStream, fileOutputStream);
                            }

                            // This runs only after the try-with-resources block has closed both
                            // streams, so the file is fully written before the crop screen opens
                            // it. If the copy throws, the crop is skipped and the error is only
                            // logged.
                            performCrop();
                        } catch (Exception e) {
                            if (Constants.SHOW_LOG)
                                Log.e(Constants.TAG, "Error while creating temp file", e);
                        }
                    }

                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    // The camera wrote its image to the output URI given in takePicture, so no
                    // intent data is read; cropping starts on mFileTemp directly.
                    performCrop();
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // A crop that returns no data or no image-path extra ends here. The previous
                    // photo and isPhotoAdded stay unchanged.
                    if (data == null) {
                        return;
                    }
                    String path = data.getStringExtra("image-path");
                    if (path == null) {
                        return;
                    } else {
                        // The preview is decoded from mFileTemp, the same path handed to the crop
                        // screen as image-path. It is not decoded from the returned extra.
                        Bitmap bmp = BitmapFactory.decodeFile(mFileTemp.getPath());
                        uploadImg.setImageBitmap(bmp);
                        clearImg.setVisibility(View.VISIBLE);
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "getpath " + mFileTemp.getPath() + " mfiletemp " + mFileTemp);
                        // Only this step makes the cropped file the one UploadPhotoInsertTask
                        // sends.
                        mFilePhoto = mFileTemp;
                        isPhotoAdded = true;
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera code and the storage code for the camera both retry takePicture. It checks the
        // camera permission, then the storage permission, so after one grant it asks for the next
        // one still missing. The storage code retries the gallery.
        if (requestCode == MyMarshMallowPermissions.CAMERA_PERMISSION_REQUEST_CODE) {
            // The length check covers an empty grantResults array, which Android delivers when the
            // permission request is interrupted. Without it, grantResults[0] would throw.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                takePicture();
            else if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "CAMERA_PERMISSION_REQUEST_CODE Camera Permission not granted");
        }else if (requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openGallery();
            else if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Gallery Permission not granted");
        }else if (requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                takePicture();
            else if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA Camera Permission not granted");
        }
    }

    /**
     * type and type_bold must already be set before this is called, since every text view gets its
     * typeface here.
     */
    public void findViewById(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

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
        descriptionET = (EditText) rootView.findViewById(R.id.discussionET);
        descriptionET.setTypeface(type);

        imageUploadInfoTV = (TextView) rootView.findViewById(R.id.imageUploadInfoTV);
        imageUploadInfoTV.setTypeface(type);
        uploadImg = (ImageView) rootView.findViewById(R.id.uploadImg);
        clearImg = (ImageView) rootView.findViewById(R.id.clearImg);
        editImg = (ImageView) rootView.findViewById(R.id.editImg);

        submitBtn = (Button) rootView.findViewById(R.id.submitBtn);
        submitBtn.setTypeface(type_bold);
    }

    public void updateNewsDetails() {

        scrollView.setVisibility(View.VISIBLE);

        // Html.fromHtml turns the stored markup into styled text, so tags show as formatting
        // instead of raw characters.
        titleET.setText(Html.fromHtml(newsObj.getHeading2()));

        // A path that is null, empty or the text "null" in any letter case counts as having no
        // image.
        if (newsObj.getPath()!=null && !newsObj.getPath().equals("") && !newsObj.getPath().equalsIgnoreCase("null")) {
            clearImg.setVisibility(View.VISIBLE);
            // The image URL is the path appended to URLS.IMAGE_BASE_URL. The error icon is shown
            // while loading and stays if the load fails.
            Picasso.with(getActivity())
                    .load(URLS.IMAGE_BASE_URL + newsObj.getPath())
                    .placeholder(R.mipmap.ic_error)
                    .error(R.mipmap.ic_error)
                    .into(uploadImg);
        } else {
            // In this case clearImg keeps the visibility it already had.
            uploadImg.setImageResource(R.mipmap.ic_error);
        }

        abstractET.setText(Html.fromHtml(newsObj.getShortDecription()));

        // A description that is empty, or equal to "null" in any case, leaves the field blank
        // instead of showing the word.
        if (newsObj.getDescription().equalsIgnoreCase("null") || newsObj.getDescription().equals("")) {
            descriptionET.setText("");
        } else {
            descriptionET.setText(Html.fromHtml(newsObj.getDescription()));
        }
    }

    public void uploadImgDialog() {
        // Each opening of the dialog names a new temp file by the current second. Two openings
        // within the same second get the same name, and the later write replaces the earlier file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Constants.TEMP_PHOTO_FILE_NAME = "JPEG_" + timeStamp + "_.jpeg";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal=mFileTemp.getName();
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
            imageFileNametotal=mFileTemp.getName();
        }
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

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // takePicture may only ask for a permission. The dialog closes either way, and
                // onRequestPermissionsResult resumes the capture once the permission is granted.
                takePicture();
                dialog.dismiss();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // As with the camera, openGallery may only request storage permission. After a
                // grant, onRequestPermissionsResult calls openGallery again.
                openGallery();
                dialog.dismiss();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openGallery() {
        // Without storage permission, only a request is made here. The picker opens later from
        // onRequestPermissionsResult if the permission is granted.
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        } else {
            // The picker result comes back as a content URI in the intent data, which
            // onActivityResult copies into mFileTemp.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
        }
    }

    private void takePicture() {

        // Camera permission is checked first and storage second. Each call asks for at most one
        // missing permission, so two grants lead to three calls before the camera opens.
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else if (!marshMallowPermission.checkPermissionForExternalStorageCamera()) {
            marshMallowPermission.requestPermissionForExternalStorageCamera();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Uri mImageCaptureUri;
                String state = Environment.getExternalStorageState();
                // A mounted external store gets a file URI for mFileTemp. Otherwise
                // InternalStorageContentProvider.CONTENT_URI is passed as the output location.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    mImageCaptureUri = Uri.fromFile(mFileTemp);
                } else {
                    mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "cannot take picture", e);
            }
        }
    }

    /**
     * The stream is copied in chunks of at most 1024 bytes. A 2500 byte image might arrive as
     * reads of 1024, 1024 and 452 bytes, then -1. Writing only bytesRead bytes keeps stale data
     * from the previous fill out of the last chunk. Neither stream is closed here; the caller owns
     * both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void performCrop() {

        // The crop screen reads and writes the file named by image-path, which is why the result
        // handler reads mFileTemp afterwards.
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        // A 3 by 2 ratio matches the 600 by 400 output size, since 600 / 400 = 1.5 = 3 / 2.
        // Changing one pair without the other would give a crop box that does not match the output
        // shape.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 400);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    public void submitDiscussion() {
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "Upload news2 isPhotoAdded: " + isPhotoAdded);
        // A fresh task is made on each submit because an AsyncTask can be executed only once.
        uploadPhotoTask = new UploadPhotoInsertTask(getActivity());
        uploadPhotoTask.execute(URLS.UPDATE_NEWS_URL);
    }

    public void confirmMsgSendDialog() {
        // This dialog is the only route to submitDiscussion from the form. The validation in the
        // submit click must have passed before it is shown.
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

            public void onClick(View view) {
                // The dialog is dismissed before the upload starts, so the progress layout shown
                // in onPreExecute is not covered by it.
                dialog.dismiss();

                submitDiscussion();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    public class UploadPhotoInsertTask extends AsyncTask<String, Void, String> {
        Context mContext;
        String JsonResponse = "";
        JSONObject jObject;
        protected Constants.ServerResult result;

        public Constants.ServerResult getResult() {
            return result;
        }

        public UploadPhotoInsertTask(Context context) {
            this.mContext = context;
        }

        /**
         * The progress layout is shown on the UI thread before the request starts. onPostExecute
         * hides it again whatever the result.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            // Without a network connection the task returns at once with NO_NETWORK_CONNECTION and
            // makes no request.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(urls[0]);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadPhotoInsertTask NameValuePair userName: "
                        + userName + ", heading: " + heading +
                        ", discussion: " + discussion);

                // mFilePhoto is passed even when no new photo was chosen; isPhotoAdded travels with
                // it to HTTPPostNewRequest.
                JsonResponse = msgPostService.ExecSubmitNewsPOSTRequest(mFilePhoto, userName, accessToken, heading,
                        shortDescription, discussion, newsId, isPhotoAdded);
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask : timeOutException");
                this.result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask localException: " + localException.getMessage());

                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // This step is reached only when the request returned without throwing. A timeout and
            // any other exception have already set their own result.
            JsonParser parser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                // Building a JSONObject throws JSONException when the response is not a JSON
                // object, which sends the flow to SERVER_CONNECTION_ERROR below.
                jObject = new JSONObject(JsonResponse);
                // An error code of 1 means success. Any other code becomes PHP_ERROR, and the
                // server's message is returned so onPostExecute can show it.
                if (parser.getErrorCode() == 1) {
                    this.result = Constants.ServerResult.SUCCESS;
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask: Couldn't get any data from the url PHP Error");
                    this.result = Constants.ServerResult.PHP_ERROR;
                }

                return parser.getErrorMessage();
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadNews UploadPhotoInsertTask Couldn't get any data from the url Json Exception " + e.getMessage());

                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        protected void onPostExecute(final String sresult) {
            // The switch below runs on the UI thread and picks a message from the result that
            // doInBackground stored.
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS: {
                    String resultMsg = getString(R.string.submitNewsSuccessMsg);
                    // The success message goes to the result screen through Activity_Start, and
                    // this fragment does nothing more with the form.
                    Activity_Start.resultScreen(getActivity(), resultMsg, 11004);

                    break;
                }
                case NO_NETWORK_CONNECTION: {
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    // The click handler expects Utils.warningAlertDialog to have stored its Dialog
                    // as the TextView's tag, so tapping the text dismisses that dialog.
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case SERVER_CONNECTION_ERROR: {
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case PHP_ERROR: {
                    // A server message equal to "Access Token invalid", compared ignoring case,
                    // logs the user out first. The message is still shown in the warning dialog
                    // afterwards.
                    if (sresult.equalsIgnoreCase("Access Token invalid"))
                        Utils.logout(getActivity());

                    TextView tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case TIME_OUT_ERROR: {
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
            }
        }
    }

    public class GetNewsDetailsAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        /**
         * JsonResponse starts as null here, not as the empty string used by the upload task.
         * Either way it is replaced before parsing whenever the request succeeds.
         */
        String JsonResponse = null;
        JSONObject jObject;
        protected Constants.ServerResult result;

        public Constants.ServerResult getResult() {
            return result;
        }

        GetNewsDetailsAsynctask(Context context) {
            this.mContext = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // The request is built as name-value pairs of user name, token, newsId and a fixed app
            // value, sent to the URL passed to execute.
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("newsId", newsId);
            nameValuePairs.put("app", "hdk");

            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(urls[0], nameValuePairs);

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "GetNewsDetailsAsynctask userName: " + userName + ", newsId: " + newsId);
            try {
                JsonResponse = msgPostService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNewsDetailsAsynctask : timeOutException");
                this.result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNewsDetailsAsynctask: localException" + localException.getMessage());
                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            // newsObj is replaced with an empty bean before parsing, so any earlier content is
            // dropped even when this request later fails.
            newsObj = new NewsBean();
            JsonParser parser = new JsonParser(JsonResponse);

            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNewsDetailsAsynctask JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    // Only with error code 1 is the parsed item stored. updateNewsDetails then
                    // reads it in onPostExecute.
                    newsObj = parser.parseMyNewsDetails();
                    return parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetNewsDetailsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;

                }
                return parser.getErrorMessage();
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNewsDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());

                // After a parse failure the method falls through to return null, and onPostExecute
                // shows the server connection warning.
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;

            }
            return null;
        }

        protected void onPostExecute(final String sresult) {
            progressLayout.setVisibility(View.GONE);
            // The switch reads the result that doInBackground set on the background thread, and
            // its outcome decides whether the form is ever shown.
            switch (getResult()) {
                case SUCCESS: {
                    // Filling and showing the form happens only here, so the scroll view stays
                    // hidden for every other result.
                    updateNewsDetails();
                    break;
                }
                case NO_NETWORK_CONNECTION: {
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case SERVER_CONNECTION_ERROR: {
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case PHP_ERROR: {
                    // An invalid token logs the user out before the warning dialog is shown, in
                    // the same way as in the upload task.
                    if (sresult.equalsIgnoreCase("Access Token invalid"))
                        Utils.logout(getActivity());

                    TextView tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case TIME_OUT_ERROR: {
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                }
            }
        }
    }
}
