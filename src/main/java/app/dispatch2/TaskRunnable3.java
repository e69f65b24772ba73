/*
 * Runs one of two jobs. Id 20 downloads a template zip, turns its JSON entries into layouts,
 * writes its other entries to app-private files, and records the zip's file name in preferences.
 * Any other id shows a message dialog on the photo picker's fragment, building the dialog once and
 * reusing it afterwards.
 */
package app.dispatch2;

import androidx.appcompat.app.AlertDialog;

import app.core3.AppState;

import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.fpuk.R;

import app.log.Logger;
import app.network.ApiClient;
import app.config.PreferencesManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several small tasks on a target object and an argument, selected by id.
 */
public final class TaskRunnable3 implements Runnable {
    /**
     * Only 20 is checked; every other value takes the dialog branch.
     */
    public final int id;
    /**
     * A LayoutTemplateManager for id 20, otherwise a PhotoPickerListener.
     */
    public final Object target;
    /**
     * The zip URL string for id 20, otherwise the dialog message string.
     */
    public final Object argument;

    public TaskRunnable3(int i, Object obj, Object obj2) {
        this.id = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * The target and argument are cast to the types that the id expects, so a mismatched pair
     * throws ClassCastException. Id 20 unpacks a template zip; any other id shows the photo
     * picker message.
     */
    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.id) {
            case 20:
                // Unpacks a downloaded template zip: JSON entries become layouts, other entries are stored as private files.
                Object zipUrl = this.argument;
                LayoutTemplateManager layoutTemplateManager = (LayoutTemplateManager) obj;
                // Stays null if the URL cannot be parsed, and that null is what gets stored at the
                // end.
                String zipFileName = null;
                try {
                    // Only the path part is used, so a query string is dropped; for example, path
                    // "/t/pack.zip" gives "pack.zip".
                    zipFileName = FilenameUtils.getName(new URL((String) zipUrl).getPath());
                    Logger.d("test_template", "  zipFileName = " + zipFileName);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    ApiClient.getsInstance();
                    // Try-with-resources closes the zip stream and then the response body, even
                    // when reading throws.
                    try (ResponseBody downloadFileBody = ApiClient.downloadFileBody((String) zipUrl);
                         ZipInputStream zipInputStream = new ZipInputStream(downloadFileBody.byteStream())) {
                        // Entries are read in order from one stream. IOUtils.toByteArray on the
                        // ZipInputStream reads only up to the end of the current entry.
                        for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                            String name = nextEntry.getName();
                            // The prefix check skips the __MACOSX folder and every entry inside
                            // it.
                            if (!name.startsWith("__MACOSX")) {
                                if (name.endsWith(".json")) {
                                    try {
                                        // The entry bytes are decoded with the platform default
                                        // charset and tagged with the manager's bookType.
                                        TemplateLayout templateLayout = new TemplateLayout(layoutTemplateManager.bookType, new JSONObject(new String(IOUtils.toByteArray(zipInputStream), Charset.defaultCharset())));
                                        layoutTemplateManager.cacheTemplate(templateLayout);
                                        layoutTemplateManager.updateRow(templateLayout);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        String prefixedName = layoutTemplateManager.getPrefixedName(name);
                                        // The old file is deleted before it is rewritten. Mode 0
                                        // is Context.MODE_PRIVATE, so the file is readable only by
                                        // the app.
                                        AppState.getApplication().deleteFile(prefixedName);
                                        BufferedSink output = Okio.buffer(Okio.sink(AppState.getApplication().openFileOutput(prefixedName, 0)));
                                        try {
                                            output.write(IOUtils.toByteArray(zipInputStream));
                                            output.flush();
                                            if (output != null) {
                                                output.close();
                                            }
                                        } catch (Throwable t) {
                                            if (output != null) {
                                                try {
                                                    output.close();
                                                } catch (Throwable suppressed) {
                                                    t.addSuppressed(suppressed);
                                                }
                                            }
                                            throw t;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Reached only if the download and the whole zip were read without an
                        // IOException. Per-entry JSON or write failures do not stop it.
                        PreferencesManager.instance(IxriTra.IxriTraType.ValreBex).putString("key_zip_file_name", zipFileName);
                    }
                } catch (IOException e) {
                    // Download and zip read errors are rethrown unchecked, because run cannot
                    // declare IOException.
                    throw new RuntimeException(e);
                }
                return;
            default:
                CALHomeFragment.PhotoPickerListener photoPickerListener = (CALHomeFragment.PhotoPickerListener) obj;
                String message = (String) this.argument;
                // Nothing is shown once the fragment is detached, since building the dialog needs
                // its activity.
                if (!photoPickerListener.selectPhotoInterface.getFragment().isDetached()) {
                    // The dialog is built once and cached on the listener. Later calls reuse it,
                    // and its message stays the one from the first call.
                    if (photoPickerListener.dialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(photoPickerListener.selectPhotoInterface.getFragment().requireActivity());
                        builder.setMessage(message);
                        // The OK button has no listener, so pressing it only dismisses the dialog.
                        builder.setNegativeButton(R.string.cal_ok, null);
                        photoPickerListener.dialog = builder.create();
                    }
                    // Skipping show while the dialog is already visible keeps repeated calls from
                    // stacking dialogs.
                    if (!photoPickerListener.dialog.isShowing()) {
                        photoPickerListener.dialog.show();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
