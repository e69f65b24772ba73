/*
 * Runs a single-page photo editor. onCreate reads the page, slot name and layout options from the
 * launching intent, shows the page in a CALCommonPageViewFragment and opens the edit menu. The
 * menu's rotate, filter and flip callbacks act on the fragment's current touch view, and each
 * marks the page changed through setSaveImageEnabled. A changed page makes back ask whether to
 * save, and saving returns the edited page to the caller. A photo can be replaced through
 * CALReplacePhotoActivity, whose result returns under request code 1005, or through the
 * SelectPhotoPicker menu path, which adds the photo to the current book and preloads its image at
 * screen size.
 */
package com.zalrolix.calendar.workflow.pages.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.upload.ImageUploadManager;
import app.imageedit.EditorCloseListener;
import app.imageedit.EditorPostClickListener;
import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.facedata.FaceDataSaver;
import app.media.AnalyticsTracker;
import app.media.NetworkHelper;
import app.resources.CurrencyFormatter;
import app.resources.MenuHelper;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSourceType;
import app.imageloading2.ImageSize;
import app.display.FileUtils2;
import app.log.HashUtils;
import app.log.Logger;
import app.config.LogUtil;
import text.MessageBuilder;
import app.ui.FragmentTransactions;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditPhotoMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.MenuViewStack;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALCommonPageViewFragment;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fpuk.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支持旋转、翻转、滤镜和替换照片等操作的编辑界面
 */
@SuppressLint("NewApi")
public class CALEditorActivity extends CALActivity implements CALImageTouchView.ImageChangeListener, CALEditPhotoMenuView.EditPhotoListener
{
    public static final int placeholderIndex = 0;
    public ActionBar actionBar;
    public SelectPhotoMainFragment photoFragment;
    public CALCommonPageViewFragment pageFragment;
    public String slotName;
    public CALPage page;
    public CALPhoto photo;
    /**
     * Written only by the completion callback in displayImage and reset to null when a photo is
     * replaced from the picker; the save menu item does nothing while it is null.
     */
    public Bitmap loadedBitmap = null;
    /**
     * Always holds the last value passed to setSaveImageEnabled; onBackPressed shows the
     * save-or-discard dialog only when it is true.
     */
    public boolean hasChanges = false;
    public Button saveButton = null;
    public ImageView saveImageView = null;
    public Handler m_handler;
    /**
     * Seeded from the launching intent's extras, refreshed from replace results and from
     * onReplace, and sent back to CALReplacePhotoActivity so it can reopen the last album used.
     */
    public Album latestAlbum;
    public Source latestSource;
    public ImageDownloadTask downloadTask = null;
    /**
     * Cart item of the edited photo, found by photoId in onCreate and again after a replacement;
     * its source decides how the preview is loaded, and it stays null if the lookup fails.
     */
    public CartPhotoItem currentItem;
    /**
     * Display size in pixels for the orientation at creation time, used as the target size of
     * every preload.
     */
    public ImageSize screenSize;
    /**
     * Created lazily on the first showPhotoEditMenu call and reused after that.
     */
    public CALEditPhotoMenuView editPhotoMenu = null;
    public TextView titleView;
    
    /************************* 显示服务器上照片的方法 ************************/

    public final class ImageDownloadTask extends AsyncTask<String, Void, String>
    {
        /**
         * Returns a local file path for the URL in args[0], or null. A cached copy at the
         * hash-based path wins, otherwise up to three downloads are tried.
         */
        @Override
        public final String doInBackground(String... args)
        {
            String url = args[0];
            // A null URL yields null, so onPostExecute displays nothing.
            if (url == null) return null;

            // Same directory that getGDriveCachePath builds its paths in, so a renamed download
            // lands where later cache checks look.
            String gdriveCachePath = String.format("%s/%s", FileUtils2.getCachePath(getApplicationContext()), "gdrive");

            String path = getGDriveCachePath(url);
            // Cache hit: no network access at all.
            if (MessageBuilder.fileExists(path))
            {
                return path;
            }
            else
            {
                // File.createTempFile throws IOException when the directory does not exist, so the
                // directory is created first.
                new File(gdriveCachePath).mkdirs();

                // Three attempts at most; a failed pull or an IOException moves on to the next,
                // and after the third failure null is returned.
                for (int i = 0; i < 3; i++)
                {
                    try
                    {
                        // Downloading into a uniquely named temp file keeps a partial download off
                        // the final path; only a successful pull is renamed into place.
                        File tmp = File.createTempFile("source", ".jpg", new File(gdriveCachePath));
                        if (NetworkHelper.pull(url, tmp.getAbsolutePath()))
                        {
                            if (tmp.renameTo(new File(path)))
                            {
                                return path;
                            }
                            // If the rename fails the temp copy is still shown, but the next cache
                            // check misses because the hash-named file does not exist.
                            return tmp.getAbsolutePath();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }

        @Override
        public final void onPostExecute(String uri)
        {
            if (uri != null)
            {
                // scaleUp false picks the progressive quick options in displayImage.
                displayImage(ImageSourceType.FILE.wrap(uri), ImageLoader.getInstance(), false);
            }

            super.onPostExecute(uri);
        }
    }

    /**
     * Google Drive相册中获取预览图的缓存文件路径 并没有生成目录或者文件
     */
    public final String getGDriveCachePath(String preview)
    {
        // Builds <cache dir>/gdrive/<hash of preview>.jpg, so one preview string always maps to
        // one file name. doInBackground and the replace path both use this to detect an earlier
        // download.
        return MessageBuilder.newBuilder(String.format("%s/%s", FileUtils2.getCachePath(getApplicationContext()), "gdrive"))
                .append(File.separator).append(HashUtils.getStringHash(preview)).append(".jpg").toString();
    }

    /**
     * Preloads the image at screenSize and keeps the decoded bitmap in loadedBitmap; nothing in
     * this method attaches it to a view. scaleUp selects the non-progressive options, otherwise
     * progressive decoding is used. Example: a Local source in photoSelected passes true and gets
     * normalBuilder's options, a remote preview passes false and gets quickBuilder's.
     */
    public final void displayImage(String preview, ImageLoader imageLoader, boolean scaleUp)
    {
        // Both option sets share downsampling, fade-in, priority 4 and ARGB_8888 and differ only
        // in progressive decoding.
        DisplayOptions.Builder quickBuilder = new DisplayOptions.Builder();
        quickBuilder.downsampling = true;
        quickBuilder.progressiveDecode = true;
        quickBuilder.fadeIn = true;
        quickBuilder.priority = 4;
        quickBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        DisplayOptions quickOptions = new DisplayOptions(quickBuilder);

        DisplayOptions.Builder normalBuilder = new DisplayOptions.Builder();
        normalBuilder.downsampling = true;
        normalBuilder.progressiveDecode = false;
        normalBuilder.fadeIn = true;
        normalBuilder.priority = 4;
        normalBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        DisplayOptions options = new DisplayOptions(normalBuilder);

        Uri.parse(preview);
        final DisplayOptions realOptions = scaleUp ? options : quickOptions;

        // Start and failure are ignored, so after a failed load loadedBitmap keeps its previous
        // value, which is null right after a replacement.
        imageLoader.preloadImage(preview, screenSize, realOptions, 
        		new ImageLoadListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {}

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {}

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {
                loadedBitmap = bitmap;
            }
        });
    }

    /**
     * Sets the change flag and dims or restores the save image. The alpha change is only visual:
     * the save button's click listener calls saveAndFinish whatever the flag is.
     */
    public final void setSaveImageEnabled(boolean flag)
    {
        try
        {
            // Assigned before any view work, so the back prompt follows the flag even when
            // saveImageView is missing.
            hasChanges = flag;
            boolean saveBtnEnabled = flag;

            if (saveBtnEnabled)
            {
                if (saveImageView != null)
                {
                    // Full opacity shows the save image as active; 0.5 below shows it as dimmed.
                    saveImageView.setAlpha(1.0f);
                }

            }
            else
            {
                if (saveImageView != null)
                {
                    saveImageView.setAlpha(0.5f);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void showPhotoEditMenu(boolean show)
    {
        // The activity is passed both as context and as EditPhotoListener, so menu actions arrive
        // at onRotate, onFilter, onFlipHorizontal, onFlipVertical and onReplace.
        if (null == editPhotoMenu)
        {
            editPhotoMenu = CALEditPhotoMenuView.createInstance(this, this);
        }

        if (show)
        {
            MenuViewStack.MenuEntry entry = new MenuViewStack.MenuEntry();
            entry.type = 1;
            entry.view = editPhotoMenu;
            // Shown with this activity as host; the true flag is passed the same way to hide
            // below.
            editPhotoMenu.show(this, true);
        }
        else
        {
            editPhotoMenu.hide(true, null);
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        // Forwarded to the superclass first so attached fragments still get the standard dispatch.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result returns here, so neither the Facebook callback manager nor
        // photoFragment sees it.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            return;
        }

        if (data == null)
        {
            Logger.e("CALEditorActivity", "onActivityResult: data == null");
            return;
        }

        // 1005 is the request code onReplace uses to start CALReplacePhotoActivity.
        if (requestCode == 1005)
        {
            Photo photo = (Photo) data.getSerializableExtra("photo");
            String Path = data.getStringExtra("albumName");
            Album album = null;
            // Only when the result carries latestAlbum are both the album and its source updated;
            // otherwise the album passed on is null and the fields keep their values.
            if (data.getExtras().containsKey("latestAlbum"))
            {
                album = (Album) data.getSerializableExtra("latestAlbum");
                latestAlbum = album;
                latestSource = album.from;
            }
            PhotoSlot slot = (PhotoSlot) data.getSerializableExtra("photoslot");
            // The slot caption names the touch view that becomes the page view's gesture view
            // before internalPhotoSelected runs; an empty caption leaves the current gesture view
            // in place.
            if (pageFragment != null && slot != null)
            {
                String name = slot.caption;
                if (!TextUtils.isEmpty(name))
                {
                    if (pageFragment.pageView != null && !TextUtils.isEmpty(name))
                    {
                        CALImageTouchView view = pageFragment.pageView.findImageViewBySlot(name);
                        pageFragment.pageView.setM_gesture_imageView(view);
                    }
                }
            }

            if (pageFragment != null)
            {
                WDFaceResult faceResult = data.getParcelableExtra("faceResult");
                // Hands over the album name, photo, album and face result read from the result
                // extras, with a null first argument and true as the last flag.
                pageFragment.internalPhotoSelected(null, Path, photo, album, faceResult,true);
            }
        }
        else if (requestCode == 1009)
        {
            if (pageFragment != null)
            {
                // Request 1009 is passed whole to the page fragment.
                pageFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // This runs after the branches above, so 1005 and 1009 also reach the Facebook callback
        // manager. Any exception there, such as a missing or differently typed provider, is only
        // logged. Codes 101 and 3 go to photoFragment instead.
        if (requestCode != 101 && requestCode != 3)
        {
            try
            {
                ((FacebookGalleryProvider) photoFragment.getProviders().get(Source.Facebook)).callbackManager.onActivityResult(
                        requestCode, resultCode, data);
            }
            catch (Exception e)
            {
                LogUtil.error(e.toString());
            }
        }
        else
        {
            photoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed()
    {
        boolean goBack = false;
        // 当photofragment显示时，返回操作时，photofragment退出
        if (photoFragment.isVisible())
        {
            if (photoFragment.goBackIfNeeded())
            {
                final Fragment fragment = photoFragment;
                if (fragment != null)
                {
                    final FragmentManager fm = this.getSupportFragmentManager();
                    final FragmentTransaction ft = FragmentTransactions.beginTransaction(fm, fm);

                    if (fragment.isAdded())
                    {
                        ft.hide(fragment);
                    }

                    try
                    {
                        // commit throws IllegalStateException once the activity state has been
                        // saved; the exception is printed and the picker stays shown.
                        ft.commit();
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }
                }
                setTitle(R.id.editor_bar_center_title, R.string.cal_TITLE_CORP_ORIENTATION);
                saveButton.setVisibility(View.VISIBLE);
                showPhotoEditMenu(true);
                // 设置ActionBar
                if (actionBar != null)
                {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                }
            }
        }
        else
        {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
            
            // Runs when the user declines to save: returns RESULT_CANCELED and closes the editor.
            final Runnable finishTask = new Runnable()
            {
                @Override
                public void run()
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            };
            
            // With unsaved changes, the negative button runs finishTask through
            // EditorPostClickListener and the positive button goes to EditorCloseListener. goBack
            // stops the immediate finish below.
            if (hasChanges)
            {
                goBack = true;
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.cal_strSaveEdit).setNegativeButton(R.string.cal_strDonotSave, new EditorPostClickListener(this, finishTask))
                        .setPositiveButton(R.string.cal_strSave, new EditorCloseListener(this));
                builder.create().show();
            }

            //无修改,直接退出
            if (!goBack)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_new_editor_activity);

        // 设置标题导航栏
        setmToolbar(R.id.editor_actionbar);
        // The save views and title view are looked up only inside this block, so they stay null
        // when there is no support action bar.
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowHomeEnabled(false);
            // Clears the option bit with value 8, ActionBar.DISPLAY_SHOW_TITLE, and leaves every
            // other option unchanged.
            actionBar.setDisplayOptions(0, 8);
            recoverHomeAsUp();
            saveImageView = findViewById(R.id.editor_save_image);
            saveButton = findViewById(R.id.editor_save_button);
            // The editor starts with hasChanges false and the save image dimmed.
            setSaveImageEnabled(false);
            if (saveButton != null)
            {
                saveButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        saveAndFinish(CALEditorActivity.this);
                    }
                });
            }

            titleView = findViewById(R.id.editor_bar_title);
            // The title view is hidden here; tapping it behaves like back.
            titleView.setVisibility(View.GONE);
            titleView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        new ProgressDialog(this);
        m_handler = new Handler();
        
        Intent intent = getIntent();
        BaseBundle bundle = intent.getExtras();
        // getExtras() must be non-null here, because the launching intent is required to carry at
        // least the slot name bundle.
        slotName = bundle.getString("slotname");

        try
        {
            // Read inside try so a bad parcel leaves page null instead of stopping creation here.
            page = intent.getParcelableExtra("page");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (null != page)
        {
            // The page is bound to the current book before its layout mode is set and
            // notifyIxriTraChanged is called.
            page.setIxriTra(BookManager.getInstance().currentBook);
            // 设置layoutmode
            if (bundle.containsKey("layotmode"))
            {
                String mode = bundle.getString("layotmode");
                if (mode != null && !mode.isEmpty())
                {
                    // The mode string comes from the "layotmode" key, exactly as spelled; an empty
                    // or missing value keeps the page's own layout mode.
                    CALPage.PageLayoutMode layoutMode = CALPage.PageLayoutMode.fromString(mode);
                    page.setLayoutModeInternal(layoutMode);
                    page.notifyIxriTraChanged();
                }
            }
        }

        // page must be non-null here, because profilePhoto is read from it without a check.
        photo = page.profilePhoto;

        if (null != photo)
        {
            try
            {
                if (photo.photoId != null)
                {
                    // Any lookup exception is printed and leaves currentItem null; photoSelected
                    // then only logs instead of loading a preview.
                    currentItem = BookManager.getInstance().currentBook.findItemByPhotoId(photo.photoId);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenSize = new ImageSize(metrics.widthPixels, metrics.heightPixels);
        
        // pageFragment
        pageFragment = new CALCommonPageViewFragment();
        if (null != page)
        {
            pageFragment.page = page;
        }

        // photoFragment
        photoFragment = new SelectPhotoMainFragment();
        // Recent mode is enabled on the picker fragment before any intent options are applied.
        photoFragment.setRecentMode(true);

        if (intent.getExtras().containsKey("latestAlbum"))
        {
            latestAlbum = (Album) intent.getExtras().get("latestAlbum");
        }

        if (intent.getExtras().containsKey("latestSource"))
        {
            latestSource = (Source) intent.getExtras().get("latestSource");
        }

        if (intent.getExtras().containsKey("pageviewPosition"))
        {
            int pagePos = intent.getExtras().getInt("pageviewPosition");
        }

        pageFragment.showTips = true;
        // Single selection is used only when the intent sets "singlemode"; the default is false.
        photoFragment.setSingleSelectMode(bundle.getBoolean("singlemode", false));

        boolean needKeepPosition = bundle.getBoolean("halfscreenmode",false);
        // selectedSlotName tells the fragment which slot to target, and touchListener routes its
        // image change events to this activity.
        pageFragment.selectedSlotName = slotName;
        pageFragment.touchListener = this;
        
        photoFragment.setTips(intent.getStringExtra("tips"));
        
        // Photos picked in SelectPhotoMainFragment are delivered to pageFragment through this
        // static reference. It is cleared in saveAndFinish, on the delete path and on the cancel
        // path of onBackPressed.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(pageFragment);

        if (bundle.containsKey("changelayout"))
        {
            boolean changelayout = bundle.getBoolean("changelayout");
        }

        // The page fragment is shown if already added, otherwise it is put into
        // frame_replace_photo_preview; a commit after state loss is printed and ignored.
        final Fragment fragment = pageFragment;
        if (fragment != null)
        {
            final FragmentManager fm = this.getSupportFragmentManager();
            final FragmentTransaction ft = FragmentTransactions.beginTransaction(fm, fm);

            if (fragment.isAdded())
            {
                ft.show(fragment);
            }
            else
            {
                ft.replace(R.id.frame_replace_photo_preview, fragment, null);
            }

            try
            {
                ft.commit();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }

        showPhotoEditMenu(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Landscape means the width is greater than the height; only then does the window go
        // fullscreen, and a square screen counts as portrait.
        boolean horizontalMode = (dm.widthPixels > dm.heightPixels);
        if (horizontalMode)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    /**
     * Static and taking the activity, so the save button listener and the save menu item share one
     * exit path.
     */
    public static void saveAndFinish(final CALEditorActivity act)
    {
        // Clearing the flag first means the result is set without a pending-change state.
        act.setSaveImageEnabled(false);
        
        final Intent result = new Intent();
        // The page is taken from the fragment because that is the object the edits were applied
        // to.
        act.page = act.pageFragment.page;
        result.putExtra("page", act.page);
        // The caller gets both the page parcel and its template identifier under "templateID".
        result.putExtra("templateID", act.page.getTemplate().getIdentifier());
        act.setResult(RESULT_OK, result);
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        act.finish();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if (pageFragment != null)
        {
            // Drops the fragment's reference to this activity so image callbacks stop arriving
            // after destruction.
            pageFragment.touchListener = null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // 点击保存按钮
        if (item.getItemId() == R.string.cal_strSave)
        {
            if (null != loadedBitmap)
            {
                saveAndFinish(this);
            }
        }
        else if (item.getItemId() == R.string.cal_strDelete)
        {
            // Delete removes the photo from its page, saves the whole book in the background and
            // returns RESULT_OK without a page extra.
            photo.page.removePhotoAndReport(photo);
            BookManager.getInstance().currentBook.saveInBackground();
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
            setResult(RESULT_OK);
            finish();
        }
        else if (item.getItemId() == R.string.cal_TXT_MENU_REPLACEPHOTO)
        {
            SelectPhotoPicker.show(this, true, null, null, new SelectPhotoPicker.SelectPhotoPickerListener()
            {

                @Override
                public void photoSelected(String Path, Photo photo, Album album, WDFaceResult faceResult, boolean transition)
                {
                    final CALPhoto editedPhoto = CALEditorActivity.this.photo;
                    editedPhoto.imageEdited = true;
                    CartPhotoItem item = editedPhoto.page.ixriTra.addPhotoWithSource(editedPhoto, album != null ? album.name : null, photo);
                    ImageUploadManager.addTask(CALEditorActivity.this, item.toCalendarItem());
                    FaceDataSaver.getInstance().saveFacesToCache(faceResult, photo);

                    // 选择照片后，重新计算PhotoEditInfo
                    editedPhoto.page.initPhotoEditInfo(editedPhoto.slot, editedPhoto, new CALPhotoEditHelperBase.SizeSpec(item.itemId, photo.width, photo.height));

                    // Reset so the check below always takes the loading branch for the new photo.
                    loadedBitmap = null;
                    
                    try
                    {
                        currentItem = editedPhoto.page.ixriTra.findItemByPhotoId(editedPhoto.photoId);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    invalidateOptionsMenu();

                    // The edit menu comes back only while the picker fragment is not visible.
                    showPhotoEditMenu(!photoFragment.isVisible());
                
                    if (null == loadedBitmap)
                    {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        if (currentItem == null)
                        {
                            Logger.e("CALEditorActivity", "refresh--->item is null!");
                        }
                        else
                        {
                            // Google Drive: a copy already at the hash-based cache path is shown
                            // from disk; otherwise the preview is preloaded with priority 5
                            // through EditorImageLoadListener.
                            if (currentItem.getSource() == Source.GoogleDrive)
                            {
                                String path = getGDriveCachePath(currentItem.uri);
                                if (MessageBuilder.fileExists(path))
                                {
                                    displayImage(ImageSourceType.FILE.wrap(path), ImageLoader.getInstance(), false);
                                }
                                else
                                {
                                    DisplayOptions.Builder builder = new DisplayOptions.Builder();
                                    builder.downsampling = true;
                                    builder.priority = 5;
                                    builder.pixelFormat = Bitmap.Config.ARGB_8888;
                                    builder.fadeIn = true;
                                    DisplayOptions options = new DisplayOptions(builder);
                                    ImageLoader.getInstance().preloadImage(currentItem.preview, screenSize, options,
                                            new EditorImageLoadListener(CALEditorActivity.this));
                                }
                            }
                            else
                            {
                                String preview = currentItem.preview;
                                // Only Local sources ask for the non-progressive options; every
                                // other source uses the quick progressive ones.
                                displayImage(preview, imageLoader, currentItem.getSource() == Source.Local);
                            }
                        }
                    }
                }

                @Override
                public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams customParams)
                {
                	//规格泡泡去掉对封面选择所有源进行限制
                	final CALPage.PageType pageType = page.pageType;
                	if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear)
                	{
                		return SelectPhotoPicker.PhotoWillSelectReturnType.COVER_CAN_SELECT;
                	}
                	
                    if (!TextUtils.isEmpty(photo.size)) {
	                    // photo.size must be a decimal number string, because Long.valueOf throws
	                    // NumberFormatException on anything else.
	                    long size = Long.valueOf(photo.size);
	                    // A size above 52428800 is refused with a dialog; for example "60000000"
	                    // gets CANNOT_SELECT_DIALOG while "1000" falls through to CAN_SELECT.
	                    if (size > 52428800L) {
		                    SelectPhotoPicker.PhotoWillSelectReturnType ret = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
		                    String message = CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_INFO);
		                    ret.setDialog(CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_TITLE), message);
		                    return ret;
	                    }
                    }
                    return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
                }

                @Override
                public void photoUnselected(Photo photo)
                {

                }

                @Override
                public boolean enterMultiTilesWorkflow()
                {
                    return false;
                }

                @Override
                public ArrayList<String> getPreviewList()
                {
                    List<CartPhotoItem> items = BookManager.getInstance().currentBook.cartItems;
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < items.size(); i++)
                    {
                        CartPhotoItem item = items.get(i);
                        item.getSource();
                        String preview = item.photoId;

                        if (TextUtils.isEmpty(preview) == false && !list.contains(preview))
                        {
                            list.add(preview);
                        }
                    }

                    return list;
                }

                @Override
                public ArrayList<UniquePhotoId> getPreviewPhotoIdList()
                {
                    List<CartPhotoItem> items = BookManager.getInstance().currentBook.cartItems;
                    ArrayList<UniquePhotoId> list = new ArrayList<UniquePhotoId>();
                    for (int i = 0; i < items.size(); i++)
                    {
                        CartPhotoItem item = items.get(i);
                        UniquePhotoId preview = item.getUniquePhotoId();

                        if (preview.isEmpty() == false && !list.contains(preview))
                        {
                            list.add(preview);
                        }
                    }

                    return list;
                }

                @Override
                public void ProcessingNextOperation(Fragment fragment)
                {

                }

                @Override
                public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode mode, int photoCounts)
                {
                    return null;
                }

                @Override
                public HashMap<String, String> getDialogMessages()
                {
                    return null;
                }

                @Override
				public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed()
				{
					return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
				}

				@Override
                public void LaunchLoginViewWithinFlowEvent(Activity fatherActivity, Source follow)
                {
                }

                @Override
                public void pickerCancelled()
                {
                }

                @Override
                public void pickerDismissed(Context context)
                {

                }

                @Override
                public void showSaveOrderDialog(Activity activity)
                {

                }
            });
        }
        else if(item.getItemId() == R.string.cal_done_legal){
        	
        }
        else
        {
            MenuHelper.CommangMenuOperation(CALEditorActivity.this, this, 0, item);
        }

        return true;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        AnalyticsTracker.sendTaplyticsView(this, "Editor");
    }

    @Override
    public final void release()
    {
        if (pageFragment != null) 
        {
        	pageFragment.touchListener = null;
        }
        
        DropboxThumbnailCacher.sharedController().ShutDown();
    }

    @Override
    public final void onRotate()
    {
        // With no current touch view nothing is rotated, yet the page is still marked changed.
        if (pageFragment.getCurrentImageTouchView() != null)
        {
        	pageFragment.getCurrentImageTouchView().rotateRCCW90();
        	// Mask helpers are updated after each transform so the overlays follow the changed
        	// image.
        	pageFragment.pageView.updateMaskHelpers();
        }
        setSaveImageEnabled(true);
    }

    @Override
    public final void onFilter()
    {
        if (pageFragment.getCurrentImageTouchView() != null)
        {
        	// Applies the touch view's filter effect, then refreshes masks as the rotate path
        	// does.
        	pageFragment.getCurrentImageTouchView().filterEffectBitmap();
        	pageFragment.pageView.updateMaskHelpers();
        }
        setSaveImageEnabled(true);
    }

    @Override
    public final void onEditFinished()
    {
    	if (pageFragment != null)
    	{
    		CALPageView pageView = pageFragment.pageView;
    		// Only edits finished while dragging is disabled on the page view count as changes.
    		if (pageView != null && !pageView.dragEnabled) {
    			setSaveImageEnabled(true);
    		}
    	}
    }

    @Override
    public final void onFlipHorizontal()
    {
        if (pageFragment.getCurrentImageTouchView() != null)
        {
        	// Horizontal flip; the change flag is set even when no touch view is current.
        	pageFragment.getCurrentImageTouchView().flipBitmapH();
        	pageFragment.pageView.updateMaskHelpers();
        }
        setSaveImageEnabled(true);
    }

    @Override
    public final void onFlipVertical()
    {
        if (pageFragment.getCurrentImageTouchView() != null)
        {
        	// Vertical flip, handled like the horizontal one.
        	pageFragment.getCurrentImageTouchView().flipBitmapV();
        	pageFragment.pageView.updateMaskHelpers();
        }
        setSaveImageEnabled(true);
    }

    @Override
    public final void onReplace(){
        // Takes the provider's latest album; an album with a null id is dropped, while its source
        // is kept in latestSource.
        latestAlbum = BaseGalleryProvider.getLatestAlbum();
        if(latestAlbum != null){
            latestSource = latestAlbum.from;
            if(latestAlbum.id == null){
                latestAlbum = null;
            }
        }
        String selectedSlot = null;
        Intent intent = new Intent(this,CALReplacePhotoActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("singlemode", true);
        intent.putExtra("halfscreenmode", true);
        CALImageTouchView imageTouchView = pageFragment.getCurrentImageTouchView();
        if (imageTouchView!=null){
            // The slot name is read from the touch view's tag, which must be a String for this
            // cast to work.
            selectedSlot = (String) imageTouchView.getTag();
        }
        intent.putExtra("selectedphotoname", selectedSlot);
        intent.putExtra("page",pageFragment.page);
        intent.putExtra("layoutmode",pageFragment.page.layoutMode.layoutKey);
        intent.putExtra("latestAlbum", latestAlbum);
        intent.putExtra("latestSource",latestSource);
        // The result returns to onActivityResult under request 1005.
        startActivityForResult(intent, 1005);
        // Slides the replace screen in from the top while this screen stays in place.
        overridePendingTransition(R.anim.slide_in_down,R.anim.no_animation);

    }
}
