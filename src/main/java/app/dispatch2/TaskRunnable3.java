package app.dispatch2;

import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.text.TextUtils;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.ImageCaptureException;

import app.core3.AppState;
import bytesink.BufferedByteSink;
import bytesink.Sinks;
import camera2compat.SessionCallbacks;
import cameracore.CameraLog;
import cameracore.PostProcessingPipeline;
import cameracore.SettableImage;
import cameracore.SingleImageBundle;
import captureimpl.PactTimingIgnored;

import com.appsflyer.internal.AFa1dSDK;
import com.appsflyer.internal.AFf1pSDK;
import com.facebook.appevents.codeless.ViewIndexer;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.login.widget.LoginButton;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.perf.session.gauges.CpuGaugeCollector;
import com.google.firebase.perf.session.gauges.MemoryGaugeCollector;
import com.google.firebase.perf.util.Timer;
import com.google.mlkit.vision.text.CameraXViewModel;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.fp.commonbusiness.livechat.LiveChatWebView;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.snapfish.SnapFishGalleryProvider;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.AccountRepository;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

import app.binding2.HeaderOverlayBinding;
import executors.MainThread;
import app.photos2.GoogleLocationHelper;
import imagepipeline.PendingCapture;
import imagepipeline.ProcessingStage;
import imagepipeline.ResultStage;
import listeners.DialogClickDispatch;
import app.log.Logger;
import app.garlevel.UpsellInfo;
import app.network.ApiClient;
import app.config.PreferencesManager;
import app.click.PromoBanner;
import app.upsell4.UpsellManager;
import app.colors.ColorUtils;
import validation.Checks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several small tasks on a target object and an argument, selected by id.
 */
public final class TaskRunnable3 implements Runnable {
    public final int id;
    public final Object target;
    public final Object argument;

    public TaskRunnable3(int i, Object obj, Object obj2) {
        this.id = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * The target and argument are cast to the types that the id expects, so a mismatched pair
     * throws ClassCastException. Ids with no case of their own, such as 8 and 10, fall through to
     * the default branch.
     */
    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.id) {
            case 0:
                LayoutGenerator layoutGenerator = (LayoutGenerator) obj;
                Object obj2 = this.argument;
                PactTimingIgnored pactTimingIgnored = (PactTimingIgnored) obj2;
                LayoutGenerator.CaptureCallbackSet callbackSet = layoutGenerator.captureCallbackSet;
                // The listener is removed from both the callback set and the registrations so that
                // neither keeps a reference to it.
                callbackSet.callbacks.remove(pactTimingIgnored);
                callbackSet.registrations.remove(pactTimingIgnored);
                return;
            case 1:
                RectSlot rectSlot = (RectSlot) obj;
                String str = (String) this.argument;
                rectSlot.debugLog("Use case " + str + " INACTIVE", null);
                // The use case is marked inactive before the session update, so the update already
                // sees it as inactive.
                rectSlot.useCaseState.setInactive(str);
                rectSlot.updateSession();
                return;
            case 2:
                RectSlot rectSlot2 = (RectSlot) obj;
                List list = (List) this.argument;
                // endUse runs on success and on failure, so a throwing applyUseCases never leaves
                // the control in use. The original throwable is rethrown.
                try {
                    rectSlot2.applyUseCases(list);
                    rectSlot2.control.endUse();
                    return;
                } catch (Throwable th) {
                    rectSlot2.control.endUse();
                    throw th;
                }
            case 3:
                SessionCallbacks.Adapter adapter = (SessionCallbacks.Adapter) obj;
                adapter.callback.onClosed((CameraCaptureSession) this.argument);
                return;
            case 4:
                PostProcessingPipeline pipeline = (PostProcessingPipeline) obj;
                androidx.camera.core.j_2 image = (androidx.camera.core.j_2) this.argument;
                boolean closed;
                // The closed flag is read under the lock. A closed pipeline skips processing but
                // still clears the processing flag and asks for the next image.
                synchronized (pipeline.lock) {
                    closed = pipeline.closed;
                }
                if (!closed) {
                    Size size = new Size(image.getWidth(), image.getHeight());
                    // sourceInfo must be set for each image. It is cleared after being wrapped, so
                    // each source info is used for at most one image.
                    Checks.checkNotNull(pipeline.sourceInfo);
                    // The first key of the tag bundle names the capture, and its value is the
                    // single id in the bundle. An empty tag map makes next() throw
                    // NoSuchElementException.
                    String str2 = (String) pipeline.sourceInfo.getTagBundle().tags.keySet().iterator().next();
                    int intValue = (Integer) pipeline.sourceInfo.getTagBundle().getTag(str2);
                    SettableImage settableImage = new SettableImage(image, size, pipeline.sourceInfo);
                    pipeline.sourceInfo = null;
                    SingleImageBundle bundle = new SingleImageBundle(Collections.singletonList(Integer.valueOf(intValue)), str2);
                    bundle.addImage(settableImage);
                    // Processing errors are only logged, so the flag reset and requestNext below
                    // always run after a completed process call.
                    try {
                        pipeline.processor.process(bundle);
                    } catch (Exception e) {
                        CameraLog.e("CaptureProcessorPipeline", "Post processing image failed! " + e.getMessage());
                    }
                }
                synchronized (pipeline.lock) {
                    pipeline.processing = false;
                }
                pipeline.requestNext();
                return;
            case 5:
                ((androidx.camera.core.q_2.e) obj).a((androidx.camera.core.q_2.d_2) this.argument);
                return;
            case 6:
                ProcessingStage processingStage = (ProcessingStage) obj;
                ProcessingStage.Input input = (ProcessingStage.Input) this.argument;
                // The capture is taken before processing so the failure paths can still report
                // against it.
                PendingCapture capture = input.getCapture();
                try {
                    androidx.camera.core.j_2 processed = processingStage.process(input);
                    // Processing runs on the calling thread, and both success and failure are
                    // handed back on the main thread.
                    MainThread.mainThreadExecutor().execute(new LayoutElement(4, capture, processed));
                } catch (ImageCaptureException e3) {
                    MainThread.mainThreadExecutor().execute(new DispatchRunnable(5, capture, e3));
                } catch (RuntimeException e5) {
                    // Unexpected runtime failures are wrapped as an ImageCaptureException with
                    // error code 0, so callers see one exception type.
                    ImageCaptureException imageCaptureException = new ImageCaptureException(0, "Processing failed.", e5);
                    MainThread.mainThreadExecutor().execute(new DispatchRunnable(5, capture, imageCaptureException));
                }
                return;
            case 7:
                ResultStage resultStage = (ResultStage) obj;
                androidx.camera.core.j_2 result = (androidx.camera.core.j_2) this.argument;
                Objects.requireNonNull(resultStage.getCallback());
                Objects.requireNonNull(result);
                return;
            case 9:
                androidx.camera.view.d_2 surfaceViewImpl = (androidx.camera.view.d_2) obj;
                androidx.camera.core.q_2 surfaceRequest = (androidx.camera.core.q_2) this.argument;
                androidx.camera.view.d_2.b_2 requestCallback = surfaceViewImpl.f;
                requestCallback.a();
                requestCallback.d = surfaceRequest;
                Size resolution = surfaceRequest.b;
                requestCallback.c = resolution;
                requestCallback.g = false;
                // When the check fails, the holder's fixed size is set to the requested resolution
                // and the request waits for a new surface to be created.
                if (!requestCallback.b()) {
                    CameraLog.d("SurfaceViewImpl", "Wait for new Surface creation.");
                    surfaceViewImpl.e_3.getHolder().setFixedSize(resolution.getWidth(), resolution.getHeight());
                    return;
                }
                return;
            case 11:
                androidx.activity.h_2.o(obj);
                throw null;
            case 12:
                AFa1dSDK.c((AFa1dSDK) obj, (AFf1pSDK) this.argument);
                return;
            case 13:
                ViewIndexer.b((ViewIndexer) obj, (TimerTask) this.argument);
                return;
            case 14:
                LoginButton.d((LoginButton) obj, (FetchedAppSettings) this.argument);
                return;
            case 15:
                CpuGaugeCollector.a((CpuGaugeCollector) obj, (Timer) this.argument);
                return;
            case 16:
                MemoryGaugeCollector.a((MemoryGaugeCollector) obj, (Timer) this.argument);
                return;
            case 17:
                CameraXViewModel.b((CameraXViewModel) obj, (ListenableFuture) this.argument);
                return;
            case 18:
                StartActivity.PromoClickListener promoClickListener = (StartActivity.PromoClickListener) obj;
                PromoBanner promoBanner = (PromoBanner) this.argument;
                // The banner is deactivated at once and the follow-up work runs 300 ms later on
                // the banner view's thread.
                promoClickListener.activity.bannerView.setActive(false);
                promoClickListener.activity.bannerView.postDelayed(new LayoutElement(10, promoClickListener, promoBanner), 300);
                return;
            case 19:
                Cart.CartItem cartItem = (Cart.CartItem) this.argument;
                SelectSizeActivity selectSizeActivity = (SelectSizeActivity) obj;
                // The container is looked up by position tag, so position 3 looks for
                // "select_size_image_container3". If no view has that tag, nothing changes.
                ViewGroup viewGroup = (ViewGroup) selectSizeActivity.contentLayout.findViewWithTag("select_size_image_container" + selectSizeActivity.currentPosition);
                if (viewGroup != null) {
                    SelectSizeActivity.ItemViewHolder itemViewHolder = (SelectSizeActivity.ItemViewHolder) viewGroup.getTag(R.id.size_view_item);
                    // Items whose caption is hidden get a GONE caption field and a relayout, and
                    // they return without touching the text watcher.
                    if (SelectSizeActivity.shouldHideCaption(cartItem)) {
                        itemViewHolder.captionEdit.setVisibility(8);
                        selectSizeActivity.refreshLayout();
                        GoogleLocationHelper.enqueue(cartItem);
                        return;
                    }
                    SelectSizeActivity.CaptionTextWatcher captionTextWatcher = selectSizeActivity.captionWatcher;
                    // The watcher is detached while setText runs so the programmatic text is not
                    // reported as a user edit. It is reattached afterwards.
                    if (captionTextWatcher != null) {
                        itemViewHolder.captionEdit.removeTextChangedListener(captionTextWatcher);
                    }
                    if (!TextUtils.isEmpty(cartItem.getCaption())) {
                        itemViewHolder.captionEdit.setText(cartItem.getCaption());
                        itemViewHolder.captionEdit.setVisibility(0);
                    } else {
                        itemViewHolder.captionEdit.setVisibility(8);
                    }
                    SelectSizeActivity.CaptionTextWatcher captionTextWatcher2 = selectSizeActivity.captionWatcher;
                    if (captionTextWatcher2 != null) {
                        itemViewHolder.captionEdit.addTextChangedListener(captionTextWatcher2);
                        return;
                    }
                    return;
                }
                return;
            case 20:
                // Unpacks a downloaded template zip: JSON entries become layouts, other entries are stored as private files.
                Object obj3 = this.argument;
                LayoutTemplateManager layoutTemplateManager = (LayoutTemplateManager) obj;
                String str3 = null;
                try {
                    // The zip name is the last path segment of the URL. A malformed URL leaves it
                    // null, and that null is still stored once the entries are processed.
                    str3 = FilenameUtils.getName(new URL((String) obj3).getPath());
                    Logger.d("test_template", "  zipFileName = " + str3);
                } catch (MalformedURLException e7) {
                    e7.printStackTrace();
                }
                try {
                    ApiClient.getsInstance();
                    try (ResponseBody downloadFileBody = ApiClient.downloadFileBody((String) obj3);
                         ZipInputStream zipInputStream = new ZipInputStream(downloadFileBody.byteStream())) {
                        // Each read through zipInputStream stops at the end of the current entry,
                        // so every entry is read whole and only once.
                        for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                            String name = nextEntry.getName();
                            // Entries under the "__MACOSX" folder are archive metadata and are
                            // skipped.
                            if (!name.startsWith("__MACOSX")) {
                                if (name.endsWith(".json")) {
                                    // A JSON parse failure is printed and skipped, so one bad
                                    // layout does not stop the rest of the archive.
                                    try {
                                        TemplateLayout templateLayout = new TemplateLayout(layoutTemplateManager.context, new JSONObject(new String(IOUtils.toByteArray(zipInputStream), Charset.defaultCharset())));
                                        layoutTemplateManager.cacheTemplate(templateLayout);
                                        layoutTemplateManager.updateRow(templateLayout);
                                    } catch (JSONException e8) {
                                        e8.printStackTrace();
                                    }
                                } else {
                                    try {
                                        String prefixedName = layoutTemplateManager.getPrefixedName(name);
                                        // Any existing file of the same prefixed name is deleted
                                        // first, and the file is rewritten in private mode (0).
                                        AppState.getApplication().deleteFile(prefixedName);
                                        BufferedByteSink output = Sinks.buffer(Sinks.sink(AppState.getApplication().openFileOutput(prefixedName, 0)));
                                        try {
                                            output.write(IOUtils.toByteArray(zipInputStream));
                                            output.flush();
                                            if (output != null) {
                                                output.close();
                                            }
                                        } catch (Throwable th3) {
                                            if (output != null) {
                                                try {
                                                    output.close();
                                                } catch (Throwable th4) {
                                                    th3.addSuppressed(th4);
                                                }
                                            }
                                            throw th3;
                                        }
                                    } catch (Exception e10) {
                                        e10.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The zip name is saved only after every entry has been processed.
                        PreferencesManager.instance(IxriTra.IxriTraType.ValreBex).putString("key_zip_file_name", str3);
                    }
                } catch (IOException e11) {
                    throw new RuntimeException(e11);
                }
                return;
            case 21:
                CALHomeFragment.PhotoPickerListener photoPickerListener = (CALHomeFragment.PhotoPickerListener) obj;
                String str5 = (String) this.argument;
                // Nothing is shown once the fragment is detached.
                if (!photoPickerListener.host.getFragment().isDetached()) {
                    // The dialog is built once and reused, so its message stays the first one
                    // given. Later messages are not shown.
                    if (photoPickerListener.dialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(photoPickerListener.host.getFragment().requireActivity());
                        builder.setMessage(str5);
                        builder.setNegativeButton(R.string.cal_ok, new DialogClickDispatch(6));
                        photoPickerListener.dialog = builder.create();
                    }
                    // show() is skipped while the dialog is already visible, so repeated calls
                    // never stack dialogs.
                    if (!photoPickerListener.dialog.isShowing()) {
                        photoPickerListener.dialog.show();
                        return;
                    }
                    return;
                }
                return;
            case 22:
                LiveChatWebView liveChatWebView = (LiveChatWebView) obj;
                String str6 = (String) this.argument;
                // The argument is run as script with a "javascript:" prefix, and any result is
                // discarded.
                liveChatWebView.evaluateJavascript("javascript:" + str6, null);
                return;
            case 23:
                SnapFishGalleryProvider.onAlbumFetched((SnapFishGalleryProvider) obj, (Album) this.argument);
                return;
            default:
                GarleVelListActivity.GarleVelAdapter garleVelAdapter = (GarleVelListActivity.GarleVelAdapter) obj;
                HeaderOverlayBinding headerOverlayBinding = (HeaderOverlayBinding) this.argument;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerOverlayBinding.text.getLayoutParams();
                JSONObject jSONObject = UpsellManager.getInstance().bannerPosition;
                // Without a banner position from the upsell manager, the header is left unchanged.
                if (jSONObject != null) {
                    if (layoutParams == null) {
                        // If no params exist yet, new ones fill the width. Their height is
                        // overwritten just below.
                        layoutParams = new FrameLayout.LayoutParams(-1, -2);
                    }
                    // y and h are fractions of the image height. For example, y 0.25 and h 0.1 on
                    // a 400 px image give a top margin of 100 and a height of 40. A missing key
                    // yields NaN, which casts to 0.
                    layoutParams.topMargin = (int) (jSONObject.optDouble("y") * ((double) headerOverlayBinding.image.getHeight()));
                    layoutParams.height = (int) (jSONObject.optDouble("h") * ((double) headerOverlayBinding.image.getHeight()));
                    headerOverlayBinding.text.setLayoutParams(layoutParams);
                    String optString = jSONObject.optString("text_color");
                    Typeface createFromAsset = Typeface.createFromAsset(garleVelAdapter.context.getAssets(), "fonts/Montserrat-Bold.ttf");
                    headerOverlayBinding.text.setTypeface(createFromAsset);
                    // An empty text_color falls back to the primary color.
                    if (TextUtils.isEmpty(optString)) {
                        headerOverlayBinding.text.setTextColor(garleVelAdapter.activity.getColor(R.color.colorPrimary));
                    } else {
                        headerOverlayBinding.text.setTextColor(ColorUtils.colorWithHexString(optString));
                    }
                    UpsellInfo account = AccountRepository.getInstance().getAccount();
                    // The name is shown only when the account is ready and its body is neither
                    // empty nor the placeholder text. Otherwise the text stays INVISIBLE, which
                    // keeps its space.
                    if (AccountRepository.getInstance().isReady() && account != null && !TextUtils.isEmpty(account.body) && !TextUtils.equals(account.body, "ra_empty_name_placeholder")) {
                        headerOverlayBinding.text.setVisibility(0);
                        headerOverlayBinding.text.setText(String.format(garleVelAdapter.activity.getString(R.string.MY_DEALS_NAME), new Object[]{account.body}));
                        return;
                    }
                    headerOverlayBinding.text.setVisibility(4);
                    return;
                }
                return;
        }
    }
}
