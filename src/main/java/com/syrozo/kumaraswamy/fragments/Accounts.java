/*
 * Shows the signed-in user's profile from shared preferences and lets them change the password or
 * replace the profile picture. The picture flow runs uploadImgDialog, then openGallery or
 * takePicture. Both ask for permissions first and are retried from onRequestPermissionsResult.
 * onActivityResult then brings the image into mFileTemp, performCrop crops it, and the crop result
 * starts UploadProfilePicAsynctask. The password form is validated locally and handed to
 * ChangePasswordAsynctask. Both tasks use the view fields plus the accessToken and userName read
 * in onCreateView, report through showWarning, and are cancelled in onDestroyView.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.squareup.picasso.Picasso;
import com.syrozo.kumaraswamy.InternalStorageContentProvider;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.MessagePostAsynctask;
import com.syrozo.kumaraswamy.utils.MyMarshMallowPermissions;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of the logged-in user: shows the stored name, email, phone and picture, changes the
 * password and uploads a new picture (camera or gallery, then crop, as SubmitContent does).
 */
public class Accounts extends Fragment {

    /**
     * View references bound by findViewById during onCreateView; the click handlers and both tasks
     * write to them.
     */
    ImageView profileImg, editImg;
    TextView nameTV, emailTV, phoneTV, changePwdInfoTV, progressTV;
    EditText oldPwdET, newPwdET, confirmPwdET;
    Button changePwdBtn;
    RelativeLayout progressLayout;

    /**
     * Read once in onCreateView, so a token stored later by other code is not used here until the
     * view is created again.
     */
    SharedPreferences sharedpreferences;
    String accessToken, userName;
    /**
     * Both task references are kept only so onDestroyView can cancel a request that is still
     * running.
     */
    ChangePasswordAsynctask changePwdTask;
    UploadProfilePicAsynctask uploadPicTask;

    /**
     * Created in onCreateView before findViewById runs, because findViewById applies them to the
     * views; created after it, the views would get no custom font.
     */
    Typeface type, type_bold;

    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult: gallery,
     * then camera, then crop.
     */
    public static final int REQUEST_CODE_GALLERY = 17;
    public static final int REQUEST_CODE_TAKE_PICTURE = 34;
    public static final int REQUEST_CODE_CROP_IMAGE = 51;

    /**
     * The gallery copy, the camera output and the crop all use this file, and the upload sends it.
     */
    File mFileTemp;
    /**
     * Built in onCreateView with this fragment; the request codes it exposes are the ones matched
     * in onRequestPermissionsResult.
     */
    MyMarshMallowPermissions marshMallowPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accounts, container, false);

        // A screen view is sent on each view creation, so coming back to this screen, which
        // creates the view again, is counted again.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Accounts");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".fragments - Accounts");
        }

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        findViewById(rootView);

        // Same preferences file and keys as DiscussionSubmission. The defaults stand for a guest
        // when nothing has been stored.
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        nameTV.setText(sharedpreferences.getString("fullName", "GUEST"));
        emailTV.setText(sharedpreferences.getString("email", ""));
        phoneTV.setText(sharedpreferences.getString("phonenumber", ""));
        showProfilePic(sharedpreferences.getString("proPic", ""));

        marshMallowPermission = new MyMarshMallowPermissions(Accounts.this);

        editImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImgDialog();
            }
        });

        changePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so all bad fields show their errors at
                // once.
                boolean save = true;
                String oldPwd = oldPwdET.getText().toString();
                String newPwd = newPwdET.getText().toString();
                String confirmPwd = confirmPwdET.getText().toString();
                // Only an empty old password is rejected; no minimum length applies to it.
                if (oldPwd.length() == 0) {
                    oldPwdET.setError(getString(R.string.valEnterOldPWD));
                    save = false;
                }
                // At least 6 characters, counted without trimming, so spaces count.
                if (newPwd.length() < 6) {
                    newPwdET.setError(getString(R.string.valEnterValidPWD));
                    save = false;
                }
                if (confirmPwd.length() < 6) {
                    confirmPwdET.setError(getString(R.string.valConfirmPWD));
                    save = false;
                }
                // Runs after the length check, so its error replaces that one. With new "abcdef"
                // and confirm "abc", valConfirmPWD is set first and then replaced by
                // valPWDMismatch. With both at "abc", both fields show the length error and there
                // is no mismatch.
                if (!confirmPwd.equals(newPwd)) {
                    confirmPwdET.setError(getString(R.string.valPWDMismatch));
                    save = false;
                }
                if (save) {
                    ((LandingScreenTemp) getActivity()).hideKeyboard();
                    // The arguments are the URL, then the old and new passwords, in the order
                    // pairs reads them.
                    changePwdTask = new ChangePasswordAsynctask(getActivity());
                    changePwdTask.execute(URLS.CHANGE_PWD_URL, oldPwd, newPwd);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LandingScreenTemp activity = (LandingScreenTemp) getActivity();
        activity.toolbarIconsVisibility(true, false, false, false, true);
        activity.setDRAWER_POSITION(R.id.nav_profile);
        activity.changeToolBarTitle(getString(R.string.ic_menu_profile));
        // Both flags are cleared together, so the burger icon and drawer are restored on the first
        // resume after a pushed screen and not on later ones.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            activity.changeBurgerMenu(1.0f, 0.0f);
            activity.unlockDrawer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) also interrupts a request that is still running. A cancelled AsyncTask does
        // not get onPostExecute, so the views left by this destroyed layout are not touched.
        if (changePwdTask != null) {
            changePwdTask.cancel(true);
        }
        if (uploadPicTask != null) {
            uploadPicTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Any result other than RESULT_OK is ignored, so backing out of the picker, the camera or
        // the crop changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    // Without an intent there is no Uri to copy, so the flow stops before the
                    // crop.
                    if (imageReturnedIntent == null) {
                        return;
                    }
                    // Runs in order: open, copy into mFileTemp, close both streams, then crop.
                    try {
                        // The crop screen takes a file path, so the picked image is copied first.
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(imageReturnedIntent.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        SubmitContent.copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        performCrop();
                    } catch (Exception e) {
                        if (Constants.SHOW_LOG) {
                            Log.e(Constants.TAG, "Error while creating temp file", e);
                        }
                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    // The camera was given its output location in takePicture, so the crop reads
                    // mFileTemp and the returned intent is not used.
                    performCrop();
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // A crop result with no image-path extra counts as cancelled. The upload sends
                    // mFileTemp, not the path in the extra.
                    if (imageReturnedIntent == null || imageReturnedIntent.getStringExtra("image-path") == null) {
                        return;
                    }
                    uploadPicTask = new UploadProfilePicAsynctask(getActivity());
                    uploadPicTask.execute(URLS.UPLOAD_PROFILE_PIC_URL);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. A storage grant opens the gallery again. A
        // camera or camera-storage grant calls takePicture again, which checks both permissions
        // once more; so granting the camera leads next to the storage request, and only after that
        // to the camera itself.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                openGallery();
            } else if (requestCode == MyMarshMallowPermissions.CAMERA_PERMISSION_REQUEST_CODE
                    || requestCode == MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA) {
                takePicture();
            }
        } else if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "Accounts: permission " + requestCode + " not granted");
        }
    }

    /**
     * Binds each view and sets its font, so it must run after type and type_bold exist.
     */
    public void findViewById(View rootView) {
        profileImg = (ImageView) rootView.findViewById(R.id.profileImg);
        editImg = (ImageView) rootView.findViewById(R.id.editImg);
        nameTV = (TextView) rootView.findViewById(R.id.nameTV);
        nameTV.setTypeface(type_bold);
        emailTV = (TextView) rootView.findViewById(R.id.emailTV);
        emailTV.setTypeface(type);
        phoneTV = (TextView) rootView.findViewById(R.id.phoneTV);
        phoneTV.setTypeface(type);
        changePwdInfoTV = (TextView) rootView.findViewById(R.id.changePwdInfoTV);
        changePwdInfoTV.setTypeface(type_bold);
        oldPwdET = (EditText) rootView.findViewById(R.id.oldPwdET);
        oldPwdET.setTypeface(type);
        newPwdET = (EditText) rootView.findViewById(R.id.newPwdET);
        newPwdET.setTypeface(type);
        confirmPwdET = (EditText) rootView.findViewById(R.id.confirmPwdET);
        confirmPwdET.setTypeface(type);
        changePwdBtn = (Button) rootView.findViewById(R.id.changePwdBtn);
        changePwdBtn.setTypeface(type_bold);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        // The overlay text is set once; both tasks only toggle the layout's visibility.
        progressTV.setText(getString(R.string.loading));
    }

    /**
     * Same rule as the drawer header: "" or "null" means no picture, anything else is a path
     * under URLS.IMAGE_BASE_URL.
     */
    private void showProfilePic(String proPic) {
        if (!proPic.equals("") && !proPic.equals("null")) {
            Picasso.with(getActivity())
                    .load(URLS.IMAGE_BASE_URL + proPic)
                    .placeholder(R.mipmap.default_pic)
                    .error(R.mipmap.default_pic)
                    .into(profileImg);
        } else {
            profileImg.setImageResource(R.mipmap.default_pic);
        }
    }

    /**
     * Relies on Utils.warningAlertDialog returning the OK view with its Dialog stored as the tag.
     * The click only dismisses that dialog.
     */
    private void showWarning(String msg) {
        TextView ok = Utils.warningAlertDialog(getActivity(), msg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog d = (Dialog) v.getTag();
                d.dismiss();
            }
        });
    }

    /*
     * Methods to handle photo upload, as in SubmitContent
     * */
    public void uploadImgDialog() {
        // The timestamp has one-second resolution, so each opening of the dialog picks a new file
        // name unless two openings fall in the same second. The name goes into the shared static
        // Constants.TEMP_PHOTO_FILE_NAME, not a local.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Constants.TEMP_PHOTO_FILE_NAME = "JPEG_" + timeStamp + "_.jpeg";
        // External storage when it is mounted, otherwise the app's files directory. takePicture
        // makes the same check to choose the camera's output target, so the two must agree.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), Constants.TEMP_PHOTO_FILE_NAME);
        }

        // Each choice starts its action and then dismisses the dialog. mFileTemp has already been
        // set above, even if the user cancels.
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
            @Override
            public void onClick(View view) {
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
        // Without storage permission it only makes the request; a grant brings the flow back here
        // through onRequestPermissionsResult.
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
        }
    }

    private void takePicture() {
        // Camera permission is asked for first and external storage for the camera second; the
        // camera starts only when both are held.
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else if (!marshMallowPermission.checkPermissionForExternalStorageCamera()) {
            marshMallowPermission.requestPermissionForExternalStorageCamera();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Uri mImageCaptureUri;
                // With storage mounted the camera writes straight to mFileTemp through a file Uri;
                // otherwise it is given InternalStorageContentProvider.CONTENT_URI.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    mImageCaptureUri = Uri.fromFile(mFileTemp);
                } else {
                    mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                // With no camera app to handle the intent, the failure is only logged when
                // SHOW_LOG is on, and no dialog is shown.
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "cannot take picture", e);
                }
            }
        }
    }

    private void performCrop() {
        // A profile picture is cropped square.
        Intent intent = new Intent(getActivity(), CropImage.class);
        // The crop reads from mFileTemp's path, the same file the upload sends later. It scales to
        // a 400 by 400 output.
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Sends the password change. params[0] is the URL, [1] the old and [2] the new password; both
     * go out as md5, like the login and registration passwords.
     */
    public class ChangePasswordAsynctask extends MessagePostAsynctask {

        ChangePasswordAsynctask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay shown here is hidden first thing in onPostExecute, whatever the result.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, String> pairs(String... params) {
            // userName and accessToken come from onCreateView. params[0], the URL, is not part of
            // the form.
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("oldPassword", Utils.md5(params[1]));
            nameValuePairs.put("newPassword", Utils.md5(params[2]));
            return nameValuePairs;
        }

        @Override
        protected void onPostExecute(String sresult) {
            progressLayout.setVisibility(View.GONE);
            // SUCCESS clears all three password fields and shows the server's message. The three
            // connection results show their fixed text from Constants.
            switch (getResult()) {
                case SUCCESS:
                    oldPwdET.setText("");
                    newPwdET.setText("");
                    confirmPwdET.setText("");
                    showWarning(sresult);
                    break;
                case PHP_ERROR:
                    // The match ignores case. Logout happens first, and the server's message is
                    // still shown after it.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    showWarning(sresult);
                    break;
                case NO_NETWORK_CONNECTION:
                    showWarning(Constants.NO_NETWORK_CONNECTION);
                    break;
                case SERVER_CONNECTION_ERROR:
                    showWarning(Constants.SERVER_CONNECTION_ERROR);
                    break;
                case TIME_OUT_ERROR:
                    showWarning(Constants.TIME_OUT_ERROR);
                    break;
            }
        }
    }

    /**
     * Uploads the cropped mFileTemp as multipart with userName and accessToken; the answer's
     * "profilePic" is the new picture path.
     */
    public class UploadProfilePicAsynctask extends MessagePostAsynctask {
        /**
         * Set by readAnswer from the response and read in onPostExecute on SUCCESS.
         */
        String proPic;

        UploadProfilePicAsynctask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, String> pairs(String... params) {
            // Only the two identity fields go here; the picture travels as the multipart part
            // built in send.
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            return nameValuePairs;
        }

        @Override
        protected String send(HTTPPostNewRequest request) throws IOException {
            // The file part is named "image", and its content is the cropped mFileTemp.
            return request.ExecMultipartPOSTRequest("image", mFileTemp);
        }

        @Override
        protected void readAnswer(String JsonResponse) throws JSONException {
            // getString throws JSONException when "profilePic" is missing, so proPic stays unset.
            proPic = new JSONObject(JsonResponse).getString("profilePic");
        }

        @Override
        protected void onPostExecute(String sresult) {
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                    // Stored under "proPic" so the next onCreateView here shows the new picture.
                    // apply writes in the background.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("proPic", proPic);
                    editor.apply();
                    showProfilePic(proPic);
                    // The landing screen is already resumed here, so its header is refreshed now;
                    // the flag asks for the same refresh on its next resume as well.
                    ((LandingScreenTemp) getActivity()).updateNavigationProfileLayout(
                            sharedpreferences.getString("fullName", "GUEST"), proPic);
                    LandingScreenTemp.isCallingOnResume = true;
                    break;
                case PHP_ERROR:
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    showWarning(sresult);
                    break;
                case NO_NETWORK_CONNECTION:
                    showWarning(Constants.NO_NETWORK_CONNECTION);
                    break;
                case SERVER_CONNECTION_ERROR:
                    showWarning(Constants.SERVER_CONNECTION_ERROR);
                    break;
                case TIME_OUT_ERROR:
                    showWarning(Constants.TIME_OUT_ERROR);
                    break;
            }
        }
    }
}
