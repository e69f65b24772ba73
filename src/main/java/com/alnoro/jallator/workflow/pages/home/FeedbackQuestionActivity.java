/*
 * Collects a contact-us question (name, email, description and up to five image attachments) and
 * posts it as a feedback request in the background. Launch extras set the title, subject,
 * priority, tag and screen name, and whether the attachment tip is shown; a logged-in account
 * pre-fills name and email. Images arrive in two steps: pickImageAttachment starts a chooser with
 * request code 0, then onActivityResult checks the result and adds it to the shared attachments
 * list and to a row in attachmentContainer. The next menu item checks the fields, turns
 * attachments into a file map, and hands all parameters to an ApiRequestTask whose response goes
 * to FeedbackResponseCallback.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.AccountManager;
import account.ApiUrls;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.AppUtils;

import app.core.PromoOverlayManager;
import app.core.ApiClient;
import app.core.ApiRequestTask;

import app.core3.AppState;
import app.core3.InstalledIdManager;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

import app.analytics4.PushRegistry;

import app.drawer.FeedbackSubmitClickListener;
import app.drawer.FeedbackResponseCallback;

import app.display.FileUtils2;
import app.colors.BitmapUtils;

import app.log.Logger;
import app.log.PermissionUtils;
import app.log.AnalyticsEvents;

import app.validation.EmailValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the ErrorDialogFragment listener, so the validation dialogs shown on submit close
 * through onErrorDialogDismiss.
 */
public class FeedbackQuestionActivity extends FBYActivity implements ErrorDialogFragment.ErrorDialogListener {

    /**
     * Passed to PermissionUtils checks; both pickImageAttachment and onRequestPermissionsResult
     * test storagePermissions.
     */
    public static final String[] storagePermissions = {PermissionUtils.storagePermission};
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static final String[] cameraAndStoragePermissions = {PermissionUtils.storagePermission, Manifest.permission.CAMERA};
    /**
     * Created on the first submit and reused by later submits, so repeated taps do not stack new
     * dialogs.
     */
    public ProgressDialog progressDialog = null;
    public String title = "";
    public String priority = "";
    public String subject = "";
    /**
     * Stays "" unless the launch extras contain a "tag" key, and is sent only when non-empty.
     */
    public String tag = "";
    public String screenName = "";
    /**
     * Defaults to true; a false extra hides the camera tip view in onCreate.
     */
    public boolean needScreenShot = true;
    public LinearLayout attachmentContainer;
    public boolean whereIsMyOrder;
    /**
     * Target file for a camera bitmap. Every pickImageAttachment call resets it to
     * <attachmentDirectory>/<current millis>.jpg, so onActivityResult can write the picture there.
     */
    public String cameraImagePath;
    /**
     * Filled with the cache directory path on the first pick if it is still empty.
     */
    public String attachmentDirectory;
    /**
     * Holds each accepted attachment as a content URI string (gallery pick) or a file path (camera
     * shot), with no entry twice; the list order gives the index used in submitted file keys.
     */
    public ArrayList<String> attachments = new ArrayList<String>();

    @Override
    public final void onErrorDialogDismiss(ErrorDialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing
     * happens.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Only hide when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns "" when the query yields no cursor, no row or no DATA column. Otherwise reads the
     * DATA column of the first row. The cursor is closed even if reading fails.
     */
    public final String getPathFromUri(Uri uri) {
        String filePath = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex >= 0) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Shows a limit dialog once five attachments are held; otherwise it prepares a fresh camera
     * target path and opens a gallery chooser. Request code 0 is the only code onActivityResult
     * handles. If storage permission is missing, nothing is launched here. Any exception is
     * logged, not thrown.
     */
    public final void pickImageAttachment() {
        try {

            //Check the maximum count of the attachments from users
            //If the limit is already reached, just show the warning dialog
            if ((attachments != null) && (attachments.size() >= 5))  {

                AlertDialog.Builder attachmentAlert = new AlertDialog.Builder(this);

                attachmentAlert.setTitle(R.string.CONTACT_US_ATTACHMENT_REACH_TITLE);
                attachmentAlert.setMessage(getResources().getString(R.string.CONTACT_US_ATTACHMENT_MAX_COUNT));
                attachmentAlert.setPositiveButton(R.string.TXT_OK, null);
                attachmentAlert.show();
                return;
            }

            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");


            // Asks pickers to offer only content already on the device.
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (TextUtils.isEmpty(attachmentDirectory)) {
                attachmentDirectory = FileUtils2.getCacheDir(FeedbackQuestionActivity.this).getPath();
            }
            // Set before launching because the camera branch of onActivityResult writes its JPEG
            // to this path.
            cameraImagePath = attachmentDirectory + File.separator + System.currentTimeMillis() + ".jpg";

            //Check for the permission for reading storage
            if (PermissionUtils.getInstance().hasAllPermissions(FeedbackQuestionActivity.this, storagePermissions)) {
                startActivityForResult(Intent.createChooser(galleryIntent, LocaleHelper.getString(R.string.CONTACT_US_SELECT_PHOTO_TITLE)), 0);
            }

        } catch (Exception ex) {

            AppLog.error(ex.getLocalizedMessage());

        }
    }

    /**
     * Acts only on request code 0 with RESULT_OK. A data URI (gallery) is stored as its URI
     * string, with the display name taken from the resolved file. An extras "data" bitmap (camera)
     * is saved as a JPEG and stored by file path. An accepted item must fit within five files and
     * 14 MB in total; otherwise it is rolled back with a dialog.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            //Resolve the picked image or the camera bitmap to a path
            String path = "";
            String fileName = "";
            if (data != null) {
                if (data.getData() != null) {
                    Uri currImageURI = data.getData();

                    // The stored path is the URI string, not the resolved file; the size check and
                    // the submit step resolve it again.
                    path = currImageURI.toString();

                    if (TextUtils.isEmpty(path)) return;

                    //Get the path
                    String realPath = getPathFromUri(currImageURI);
                    // A URI that resolves to no file path is dropped without any message.
                    if (TextUtils.isEmpty(realPath)) return;

                    File pathFile = new File(realPath);
                    fileName = pathFile.getName();


                } else if (data.getExtras() != null) {
                    //Get the path
                    //Sometimes, user choose the camera to take photo, we need to convert to JPEG first
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    // Depends on cameraImagePath having been set by an earlier pickImageAttachment
                    // call in this activity.
                    BitmapUtils.convertBitmapToJpgFile(bitmap, cameraImagePath);

                    path = cameraImagePath;
                    if (TextUtils.isEmpty(path)) return;

                    File pathFile = new File(path);
                    fileName = pathFile.getName();
                }
            }
            // Picking the same image again adds nothing, because an equal path is already in the
            // list.
            if (!TextUtils.isEmpty(path) && !attachments.contains(path)) {

                //Add attachments
                attachments.add(path);

                //Check the maximum respose of the attachments from users
                //If total size more than 14MB, just show the warning dialog
                long totalSize = 0;
                // 14 * 1024 * 1024 = 14,680,064 bytes.
                long maxResponseSize = 14 * 1024 * 1024;
                for (String attachment : attachments) {

                    //Resolve content: paths to the real file
                    long fileSize = 0;
                    // Content paths are resolved to files first; one that resolves to "" or to a
                    // missing file counts as 0 bytes, since File.length returns 0 for a file that
                    // does not exist.
                    if(FileUtils2.isContentPath(attachment)){
                        Uri attachmentUri = Uri.parse(attachment);
                        String attachmentRealPath = getPathFromUri(attachmentUri);
                        fileSize = new File(attachmentRealPath).length();
                    }else {
                        fileSize = new File(attachment).length();
                    }
                    totalSize = totalSize + fileSize;

                }

                //Check the file count and file size
                if ((attachments.size() > 5) || totalSize > maxResponseSize) {

                    AlertDialog.Builder attachmentAlert = new AlertDialog.Builder(this);

                    String alertMessage = "";
                    //Show the error message
                    if (attachments.size() > 5) {

                        alertMessage = getResources().getString(R.string.CONTACT_US_ATTACHMENT_MAX_COUNT);

                    }

                    // Checked after the count, so when both limits are broken the size message
                    // replaces the count message.
                    if (totalSize > maxResponseSize) {

                        alertMessage = getResources().getString(R.string.CONTACT_US_ATTACHMENT_REACH_MESSAGE);

                    }

                    // Restores the list to its state before this pick.
                    attachments.remove(path);

                    attachmentAlert.setTitle(R.string.CONTACT_US_ATTACHMENT_REACH_TITLE);
                    attachmentAlert.setMessage(alertMessage);
                    attachmentAlert.setPositiveButton(R.string.TXT_OK, null);
                    attachmentAlert.show();


                } else {
                    // One row per accepted attachment, holding its name and a delete button.
                    View v = View.inflate(this, R.layout.feedback_email_attach, null);
                    TextView attachFileName = v.findViewById(R.id.feedback_attach_name);
                    ImageView deleteButton = v.findViewById(R.id.attach_delete);
                    // Removes this row and, using the path stored as the button tag below, the
                    // matching list entry. Nothing happens if attachmentContainer is null.
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {

                            if (attachmentContainer != null) {
                                attachmentContainer.removeView(v);
                                if (clickedView.getTag() != null && attachments.contains(clickedView.getTag().toString())) {
                                    attachments.remove(clickedView.getTag().toString());
                                }
                            }
                        }
                    });

                    //Prefix the file name
                    if (!fileName.startsWith("IMG_")) {
                        fileName = String.format("IMG_%s", fileName);
                    }

                    attachmentContainer.addView(v);
                    attachFileName.setText(fileName);
                    // The delete listener reads this tag to know which list entry to remove.
                    deleteButton.setTag(path);
                }
            }
        }
    }

    /**
     * Extras are read before the layout is built so the title is known. Bundle.getString returns
     * null for a missing key, so title, priority, subject and screenName may become null; submit
     * replaces a null subject or priority with "".
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            title = extras.getString("title");
            priority = extras.getString("priority");
            subject = extras.getString("subject");
            extras.getString("type");
            needScreenShot = extras.getBoolean("need_screen_shot", true);
            whereIsMyOrder = extras.getBoolean("where_is_my_order", false);
            screenName = extras.getString("screen_name");
            // Replaced only when the key exists, keeping the "" default otherwise.
            if (extras.containsKey("tag")) {
                tag = extras.getString("tag");
            }
        }


        setContentView(R.layout.activity_feedbackquestion);
        ActivityMenus.CommonSetActionbarIcon(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is set only when an action bar exists.
            this.setTitle(title);
        }

        TextView cameraImageTip = findViewById(R.id.camera_image_tip);
        attachmentContainer= findViewById(R.id.feedback_attach_files);

        // Taps on the tip go to a FeedbackSubmitClickListener bound to this activity.
        cameraImageTip.setOnClickListener(new FeedbackSubmitClickListener(this));

        if (AccountManager.hasLogin()) {
            String firstName = AccountManager.getAccountFirstName();
            String lastName = AccountManager.getAccountLastName();
            String email = AccountManager.getEmail();

            EditText nameView = findViewById(R.id.feedbackquesion_name);
            EditText emailView = findViewById(R.id.feedbackquestion_email);
            // Pre-filled when either name part is non-empty, joined with a single space.
            if (nameView != null && (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName))) {
                nameView.setText(firstName + " " + lastName);
            }
            if (emailView != null && !TextUtils.isEmpty(email)) {
                emailView.setText(email);
            }
        }

        EditText HelpInfo = this.findViewById(R.id.feedbackquestion_help_info);
        // Shows a different hint in the help field when the screen is opened as a
        // where-is-my-order request.
        if (whereIsMyOrder) {
            HelpInfo.setHint(R.string.CONTACT_US_ORDER_LATE_HINT);
        }

        // Removes the tip view, together with its click handler, from the layout.
        if (!needScreenShot) {
            cameraImageTip.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        ActivityMenus.CommonMenuCreation(menu, R.string.COPY_ORDER_COMMAND, -1);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home hides the keyboard and goes back. navigate_next checks the fields and submits. Returns
     * true in every case, so no item reaches the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            onBackPressed();
        } else if (item.getItemId() == R.id.navigate_next) {
            hideKeyboard();

            hideKeyboard();
            String name = ((EditText) findViewById(R.id.feedbackquesion_name)).getEditableText().toString();

            String email = ((EditText) findViewById(R.id.feedbackquestion_email)).getEditableText().toString().trim();
            String helpinfo = ((EditText) findViewById(R.id.feedbackquestion_help_info)).getEditableText().toString();

            // Collects missing-field markers; only whether it is empty decides which dialog is
            // shown, because the dialog text is the fixed required-fields string.
            String err = "";
            if (name == null || name.trim().isEmpty())
                err = "empty name";

            if (helpinfo == null || helpinfo.trim().isEmpty())
                err = err + "\n" + "empty infor";

            if (!err.isEmpty()) {
                ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(getResources().getString(R.string.DLG_TITLE_UNABLE_SIGN_UP), getResources().getString(R.string.DLG_TEXT_REQUIRED_FIELDS));

                fragment.show(getSupportFragmentManager(), "ErrorDialogFragment");
            } else {
                // Checked only after the required fields pass. Uses
                // EmailValidator.PL_EMAIL_PATTERN when LocaleHelper.isPL() is true, and null
                // otherwise.
                if (!EmailValidator.isValidEmailPattern(email, LocaleHelper.isPL() ? EmailValidator.PL_EMAIL_PATTERN : null)) {
                    ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(getResources().getString(R.string.DLG_TITLE_UNABLE_SIGN_UP), getResources().getString(R.string.DLG_TEXT_UNABLE_SIGN_IN_EMAIL));

                    fragment.show(getSupportFragmentManager(), "ErrorDialogFragment");
                    findViewById(R.id.feedbackquestion_email).requestFocus();
                } else {
                    //If progress dlg is not created, create one
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                    }
                    progressDialog.setTitle(R.string.TXT_FEEDBACKQUESTION_SUBMIT);
                    progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
                    progressDialog.show();
                    String orderno = AccountManager.getLastOrderNo();

                    //Read the OS information
                    String osInfo = AppUtils.getReadableOsInfo();

                    HashMap<String, String> files = new HashMap<String, String>();
                    for (int i = 0; i < attachments.size(); i++) {
                        String filePath = attachments.get(i);
                        if(!TextUtils.isEmpty(filePath)) {
                            File file = null;
                            if(FileUtils2.isContentPath(filePath)) {
                                Uri attachmentUri = Uri.parse(filePath);
                                // Resolves through FileUtils2.getRealPathFromURI with the
                                // application context, not through getPathFromUri as in
                                // onActivityResult.
                                String attachmentRealPath = FileUtils2.getRealPathFromURI(AppState.getApplication(), attachmentUri);
                                file = new File(attachmentRealPath);
                            }else{
                                file = new File(filePath);
                            }
                            if(file.exists()){
                                files.put("feedback_att_" + i + "_" + file.getName(), filePath);
                            }
                        }
                    }


                    //Make a request for feedback
                    ApiClient.getsInstance();
                    String specificID = "";
                    // specificOrder is sent only when the launching intent carries a non-empty
                    // "current_order_id".
                    if (this.getIntent() != null) {
                        specificID = this.getIntent().getStringExtra("current_order_id");
                    }
                    FeedbackResponseCallback callback = new FeedbackResponseCallback(this);
                    HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlCreateFeedback());
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Adds the session key only when one is present.
                    ApiClient.addSessionKeyIfHave(params);
                    params.put("requester", name);
                    params.put("email", email);
                    // Falls back to "" when no account email is stored.
                    params.put("account", AccountManager.getEmail() == null ? "" : AccountManager.getEmail());
                    params.put("desc", helpinfo);
                    params.put("region", LocaleHelper.getCountryCode());
                    params.put("subject", subject == null ? "" : subject);
                    params.put("priority", priority == null ? "" : priority);
                    params.put("orderID", !TextUtils.isEmpty(orderno) ? orderno : "");
                    if (!TextUtils.isEmpty(tag)) {
                        params.put("tag", tag);
                    }
                    if (specificID != null && !specificID.isEmpty()) {
                        params.put("specificOrder", specificID);
                    }
                    params.put("platform", osInfo);
                    params.put("client", ApiUrls.getClientID());
                    params.put("source", screenName);
                    // The request runs in the background and its result goes to the callback bound
                    // to this activity; this method does not dismiss the progress dialog shown
                    // above.
                    PurpleRainApp.getLastInstance().postBackground(new ApiRequestTask(methodNameQueryMap, params, files, callback));
                }
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Codes 11, 12 and 13 are handled the same way. With storage permission granted, a stored
     * device id (if any) is passed to Crashlytics, analytics, auto-login, the push registry and
     * the promo overlay, and then the image picker is opened. A denial is only logged.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 11:
            case 12:
            case 13:
                if (PermissionUtils.getInstance().hasAllPermissions(FeedbackQuestionActivity.this, storagePermissions)) {
                    String deviceId = InstalledIdManager.checkOldIdExisted();
                    // An empty id skips the id propagation, but the picker still opens below.
                    if (!TextUtils.isEmpty(deviceId)) {
                        //Set deviceId to crash reporter
                        FirebaseCrashlytics.getInstance().setUserId(deviceId);

                        //Set deviceId to analytic
                        AnalyticsEvents.setDeviceId(deviceId);

                        //Save the install id for auto login
                        AccountManager.setAutoLoginInstallId(deviceId);

                        PushRegistry.uploadPushTokenAndRemoveTempInstallId(PurpleRainApp.getLastInstance(), deviceId);

                        PromoOverlayManager.getInstance().registerTestTime();
                    }
                    pickImageAttachment();
                } else {
                    Logger.e(getClass().getSimpleName(), "permission denied");
                }
                break;
            default:
                break;
        }
    }
}
