/*
 * Routes several unrelated callbacks through one object built with a type tag, a target and a
 * payload. Each method casts target and payload to the classes it expects, so an instance works
 * only for the callback it was made for; a mismatch fails with ClassCastException. The larger
 * paths answer a promo dialog with tracking and deep-link navigation, build a product-deals banner
 * from a loaded bitmap and JSON config, and apply a picked start date to the current book.
 */
package app.callback;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.facebook.internal.PlatformServiceClient;
import com.facebook.login.GetTokenLoginMethodHandler;
import com.facebook.login.LoginClient;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.gallerylib.tools.MoreSecurePreferences;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.calendar.workflow.pages.calendarsize.MonthSizeStartDatePicker;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;
import com.zalrolix.views.PhotoMaskDialog;

import app.common.BrowserUtils;
import app.common.PreferenceStore;
import app.garlevel.GarleVelHelper;
import app.upsell4.UpsellTracking;
import app.display.ScreenUtils;
import app.colors.ColorUtils;
import app.ui.MiscUtils;
import app.security.prefs.SecurePreferences;
import app.drawer.LayoutFixRunnable;
import androidx.camera.core.impl.utils.futures.FutureChain;
import androidx.camera.core.impl.utils.futures.Futures;
import concurrency.MainThread;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import gallery.GalleryQuery;
import solnovik.McMenuTracker;
import solnovik.McActivityRepository;
import io.reactivex.rxjava3.functions.Function;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class MultiActionCallback implements CallbackToFutureAdapter.Resolver, PlatformServiceClient.CompletedListener, SynchronizationGuard.CriticalSection, PhotoMaskDialog.OnResultListener, MDResourceHelper.ImageLoadCallback, MonthSizeStartDatePicker.OnDoneClickListener, Function {
    /**
     * Only onCallbackResult reads this: 0 stores the completer, and any other value runs the
     * future chain.
     */
    public final int type;
    /**
     * The object acted on, e.g. the StartActivity for onResult and onImageResult, or the calendar
     * size activity for onDone.
     */
    public final Object target;
    /**
     * Extra data for the action, e.g. the McActivityModel for onResult, the JSON banner config for
     * onImageResult or the picker for onDone.
     */
    public final Object payload;
    
    public MultiActionCallback(final int type, final Object target, final Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }
    
    /**
     * Handles the promo dialog answer. The dialog is dismissed first either way. On confirm, the
     * click is tracked twice, the model is stored in the McActivityRepository singleton, and its
     * deep link, if any, is followed.
     */
    @Override
    public final void onResult(final boolean confirmed) {
        final StartActivity startActivity = (StartActivity)target;
        final McActivityModel mcActivityModel = (McActivityModel)payload;
        startActivity.mcDialog.dismiss();
        if (confirmed) {
            McMenuTracker.trackMcPoClick();
            McMenuTracker.ampTrackMcMenuPOClicked();
            McActivityRepository.getInstance().activityModel = mcActivityModel;
            final String deepLinkUrl = mcActivityModel.getDeepLinkUrl();
            // With an empty or null link, confirming only records the click and stores the model.
            if (!TextUtils.isEmpty((CharSequence)deepLinkUrl)) {
                // Any link starting with "http", so https links too, opens outside the app; other
                // links, such as custom schemes, go to the activity's openUrl.
                if (deepLinkUrl.startsWith("http")) {
                    BrowserUtils.openOutBrowser(startActivity, deepLinkUrl);
                }
                else {
                    GarleVelHelper.getInstance();
                    // The entrance is tagged before openUrl so the navigation is recorded as
                    // coming from home.
                    UpsellTracking.setDeeplinkEntrance("deeplink_home");
                    startActivity.openUrl(deepLinkUrl);
                }
            }
        }
        else {
            // Declining only records the dismissal; the repository keeps whatever model it had.
            McMenuTracker.trackMCPoClose();
            McMenuTracker.ampTrackMcMenuPODismissed();
        }
    }
    
    /**
     * Hands the completer to the code that will settle the future, and returns a label string for
     * it.
     */
    @Override
    public final String onCallbackResult(final CallbackToFutureAdapter.Completer completer) {
        switch (type) {
            default: {
                // For any nonzero type, the future in the target's field d is transformed using
                // the BookManager payload. A callback built with that payload and the completer is
                // then attached to the result.
                final androidx.camera.lifecycle.f_2 provider = (androidx.camera.lifecycle.f_2)target;
                final BookManager object = (BookManager)payload;
                // Both steps run while holding the target's field a as monitor, so they cannot
                // interleave with other code synchronized on that object.
                synchronized (provider.a) {
                    Futures.addCallback(FutureChain.from(provider.d).transform(new androidx.camera.lifecycle.d_2(object), MainThread.directExecutor()), new androidx.camera.lifecycle.e(object, completer), MainThread.directExecutor());
                    return "ProcessCameraProvider-initializeCameraX";
                }
            }
            // Type 0 parks the completer in the AtomicReference target. The label is the payload
            // string plus a suffix, e.g. "open" gives "open-cancellation".
            case 0: {
                ((AtomicReference)target).set(completer);
                return (String)payload + "-cancellation";
            }
        }
    }
    
    /**
     * Applies the date chosen in the picker. The activity label always updates, and the current
     * book, if there is one, may get a new start built from Calendar fields 1 and 2. The resume
     * dialog is dismissed in every case.
     */
    @Override
    public final void onDone() {
        final CALCalendarSizeActivity calCalendarSizeActivity = (CALCalendarSizeActivity)target;
        final MonthSizeStartDatePicker monthSizeStartDatePicker = (MonthSizeStartDatePicker)payload;
        final Calendar selectedStartDate = monthSizeStartDatePicker.getSelectedStartDate();
        calCalendarSizeActivity.updateStartDateLabel(selectedStartDate);
        final IxriTra currentBook = BookManager.getInstance().currentBook;
        if (currentBook != null) {
            final CALStartDate startDate = new CALStartDate(selectedStartDate.get(1), selectedStartDate.get(2));
            // When equals reports the same start, the book and its holidays are left alone; a
            // different start is set and holidays reset to null.
            if (!startDate.equals(currentBook.startDate)) {
                currentBook.setStartDate(startDate);
                currentBook.holidays = null;
            }
        }
        calCalendarSizeActivity.resumeDialog.dismiss();
    }
    
    /**
     * Forwards the result bundle, with the handler target and the login request payload, to
     * GetTokenLoginMethodHandler.a.
     */
    @Override
    public final void completed(final Bundle bundle) {
        GetTokenLoginMethodHandler.a((GetTokenLoginMethodHandler)target, (LoginClient.Request)payload, bundle);
    }
    
    /**
     * Body of a SynchronizationGuard critical section: returns what Uploader.b gives for the
     * uploader target and the transport context payload.
     */
    @Override
    public final Object execute() {
        return Uploader.b((Uploader)target, (TransportContext)payload);
    }
    
    /**
     * Rebuilds the product-deals banner once its image has loaded; a null bitmap or a missing
     * productDealsLayout leaves the screen unchanged. Every offset is a fraction of bannerHeight
     * over 210, so the background, square image, title strip, product lines and promo line scale
     * together.
     */
    @Override
    public final void onImageResult(final String imageUri, final View view, final Bitmap bitmap) {
        final StartActivity startActivity = (StartActivity)target;
        final JSONObject jsonObject = (JSONObject)payload;
        if (bitmap == null) {
            return;
        }
        if (startActivity.productDealsLayout != null) {
            final FrameLayout frameLayout = (FrameLayout)startActivity.productDealsLayout.findViewById(R.id.menu_product_deals_content);
            // Old children are cleared so a repeated load replaces the banner instead of stacking
            // a second one.
            frameLayout.removeAllViews();
            // Menu width plus 20dp; with no menu view it is just the 20dp.
            final int totalWidth = (startActivity.menuView != null ? startActivity.menuView.getWidth() : 0) + ScreenUtils.dp2px(20.0f);
            final int halfBitmapHeight = (int)(bitmap.getHeight() / 2.0f);
            int scaledHeight;
            // With a laid-out menu, the banner keeps a 190:530 shape, e.g. totalWidth 530 gives
            // height 190. Otherwise half the bitmap height is used, e.g. 300 px gives 150.
            if (startActivity.menuView != null && startActivity.menuView.getWidth() > 0) {
                scaledHeight = (int)(totalWidth * 190.0f / 530.0f);
            }
            else {
                scaledHeight = 0;
            }
            int bannerHeight;
            if ((bannerHeight = scaledHeight) <= 0) {
                bannerHeight = halfBitmapHeight;
            }
            startActivity.productDealsLayout.getLayoutParams().height = bannerHeight;
            ((ViewGroup.MarginLayoutParams)startActivity.productDealsLayout.getLayoutParams()).leftMargin = ScreenUtils.dp2px(2.0f);
            View background = new View(startActivity.productDealsLayout.getContext());
            // optString gives an empty string for a missing key, so every colour key is optional
            // and an absent one keeps the view's default colour.
            final String bgColor = jsonObject.optString("bg_color");
            if (!TextUtils.isEmpty((CharSequence)bgColor)) {
                background.setBackgroundColor(ColorUtils.colorWithHexString(bgColor));
            }
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.leftMargin = ScreenUtils.dp2px(6.0f);
            frameLayout.addView(background, (ViewGroup.LayoutParams)layoutParams);
            final ImageView imageView = new ImageView(startActivity.productDealsLayout.getContext());
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(bannerHeight, bannerHeight);
            layoutParams2.gravity = 5;
            frameLayout.addView((View)imageView, (ViewGroup.LayoutParams)layoutParams2);
            final LinearLayout linearLayout = new LinearLayout(startActivity.productDealsLayout.getContext());
            final Drawable drawable = startActivity.getDrawable(R.drawable.bk_banner);
            final String titleBgColor = jsonObject.optString("drawer_title_bgcolor");
            if (!TextUtils.isEmpty((CharSequence)titleBgColor)) {
                drawable.setTint(ColorUtils.colorWithHexString(titleBgColor));
            }
            linearLayout.setBackground(drawable);
            // The title strip sits beside the image: width totalWidth - bannerHeight, height
            // 70/210 and top margin 30/210 of the banner. For 530 and 190 that is 340 wide, 63
            // high and 27 down.
            final FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(totalWidth - bannerHeight, (int)(bannerHeight * 70 / 210.0f));
            layoutParams3.gravity = 51;
            layoutParams3.topMargin = (int)(bannerHeight * 30 / 210.0f);
            linearLayout.setVerticalGravity(16);
            final TextView textView = new TextView(startActivity.productDealsLayout.getContext());
            textView.setText((CharSequence)jsonObject.optString("drawer_title"));
            final String titleColor = jsonObject.optString("drawer_title_color");
            if (!TextUtils.isEmpty((CharSequence)titleColor)) {
                textView.setTextColor(ColorUtils.colorWithHexString(titleColor));
            }
            textView.setGravity(17);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setPadding(ScreenUtils.dp2px(10.0f), 0, ScreenUtils.dp2px(18.0f), 0);
            textView.setMaxLines(1);
            // Auto-size lets the one-line title shrink within sizes 6 to 18, in steps of 1, rather
            // than being cut off.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 6, 18, 1, 2);
            linearLayout.addView((View)textView);
            frameLayout.addView((View)linearLayout, (ViewGroup.LayoutParams)layoutParams3);
            final TextView textView2 = new TextView(startActivity.productDealsLayout.getContext());
            final TextView textView3 = new TextView(startActivity.productDealsLayout.getContext());
            textView2.setBackgroundColor(0);
            final String productTitle = jsonObject.optString("product_title");
            textView2.setText((CharSequence)productTitle);
            textView2.setMaxLines(1);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView2, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView2, 6, 18, 1, 2);
            final String productTitleColor = jsonObject.optString("product_title_color");
            if (!TextUtils.isEmpty((CharSequence)productTitleColor)) {
                textView2.setTextColor(ColorUtils.colorWithHexString(productTitleColor));
            }
            textView2.setGravity(17);
            // Fill-and-stroke with a 1.5 px stroke thickens the product title glyphs; the second
            // line gets the same treatment.
            textView2.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            textView2.getPaint().setStrokeWidth(1.5f);
            // Product text uses the width left by the image minus a 7dp inset, and starts 115/210
            // down, e.g. 104 for a 190 banner.
            final FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(totalWidth - bannerHeight - ScreenUtils.dp2px(7.0f), -2);
            layoutParams4.gravity = 51;
            final int topMargin = (int)(bannerHeight * 115 / 210.0f);
            layoutParams4.topMargin = topMargin;
            layoutParams4.leftMargin = ScreenUtils.dp2px(7.0f);
            frameLayout.addView((View)textView2, (ViewGroup.LayoutParams)layoutParams4);
            // Only the first two parts are shown, e.g. "A\nB\nC" shows A and B. "A\n" leaves
            // textView3 empty, since split drops trailing empty parts.
            if (productTitle.contains("\n")) {
                final String[] split = productTitle.split("\n");
                textView2.setText((CharSequence)split[0]);
                textView3.setText((CharSequence)(split.length > 1 ? split[1] : ""));
                if (!TextUtils.isEmpty((CharSequence)productTitleColor)) {
                    textView3.setTextColor(ColorUtils.colorWithHexString(productTitleColor));
                }
                textView3.setGravity(17);
                textView3.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                textView3.getPaint().setStrokeWidth(1.5f);
                final FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(totalWidth - bannerHeight - ScreenUtils.dp2px(7.0f), -2);
                layoutParams5.gravity = 51;
                layoutParams5.topMargin = topMargin;
                // The second line starts at the first line's margin; only without a promo title
                // does it move into the promo slot at 155/210.
                if (TextUtils.isEmpty((CharSequence)jsonObject.optString("promo_title"))) {
                    layoutParams5.topMargin = (int)(bannerHeight * 155 / 210.0f);
                }
                layoutParams5.leftMargin = ScreenUtils.dp2px(7.0f);
                frameLayout.addView((View)textView3, (ViewGroup.LayoutParams)layoutParams5);
            }
            final TextView textView4 = new TextView(startActivity.productDealsLayout.getContext());
            textView4.setBackgroundColor(0);
            textView4.setText((CharSequence)jsonObject.optString("promo_title"));
            final String promoTitleColor = jsonObject.optString("promo_title_color");
            if (!TextUtils.isEmpty((CharSequence)promoTitleColor)) {
                textView4.setTextColor(ColorUtils.colorWithHexString(promoTitleColor));
            }
            textView4.setGravity(17);
            final FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(totalWidth - bannerHeight - ScreenUtils.dp2px(7.0f), -2);
            layoutParams6.gravity = 51;
            // The promo line sits at 155/210 of the banner, e.g. 140 for height 190. It is added
            // even when promo_title is empty.
            layoutParams6.topMargin = (int)(bannerHeight * 155 / 210.0f);
            layoutParams6.leftMargin = ScreenUtils.dp2px(7.0f);
            frameLayout.addView((View)textView4, (ViewGroup.LayoutParams)layoutParams6);
            TextView textView5;
            TextView textView6;
            // One-line titles skip stored adjustments and set the layout's visibility straight
            // away. Two-line titles go through saved offsets and the posted LayoutFixRunnable
            // instead.
            if (TextUtils.isEmpty(textView3.getText())) {
                startActivity.productDealsLayout.setVisibility(0);
                textView5 = textView2;
                textView6 = textView3;
            }
            else {
                // Saved values are keyed by the full title text plus the banner height, so a new
                // title or height finds no entry and keeps the computed layout.
                if (PreferenceStore.instance().hasKey(productTitle + bannerHeight)) {
                    final int heightOffset = PreferenceStore.instance().getInt(productTitle + bannerHeight, 0);
                    startActivity.productDealsLayout.getLayoutParams().height += heightOffset;
                    // textView3 is never empty in this branch, so the offset only sticks when
                    // there is a promo line; without one, the height returns to bannerHeight.
                    if (!TextUtils.isEmpty(textView3.getText()) && TextUtils.isEmpty(textView4.getText())) {
                        startActivity.productDealsLayout.getLayoutParams().height = bannerHeight;
                    }
                    // With a promo, the second line and the promo line move down by the offset
                    // together, keeping their gap.
                    if (!TextUtils.isEmpty(textView4.getText())) {
                        ((FrameLayout.LayoutParams)textView3.getLayoutParams()).topMargin += heightOffset;
                        ((FrameLayout.LayoutParams)textView4.getLayoutParams()).topMargin += heightOffset;
                    }
                }
                // A saved text size is read straight from the store's backing preferences and
                // applied to both the second line and the promo line.
                if (PreferenceStore.instance().hasKey(productTitle + bannerHeight + "size")) {
                    final PreferenceStore instance = PreferenceStore.instance();
                    final String sizeKey = MiscUtils.concatWithInt(productTitle, bannerHeight, "size");
                    final SecurePreferences securePreferences = instance.store.preferences;
                    float textSize;
                    // Plain mode reads a stored float. Encrypted mode encrypts the key, then
                    // decrypts and parses the stored string. A missing store or value, or any
                    // decrypt or parse failure, yields 0.
                    if (securePreferences.usePlainPreferences) {
                        SharedPreferences sharedPrefs;
                        if ((sharedPrefs = securePreferences.sharedPrefs) == null) {
                            textSize = 0.0f;
                        }
                        else {
                            textSize = sharedPrefs.getFloat(sizeKey, 0.0f);
                        }
                    }
                    else {
                        final MoreSecurePreferences moreSecurePrefs = securePreferences.moreSecurePrefs;
                        if (moreSecurePrefs == null) {
                            textSize = 0.0f;
                        }
                        else {
                            final String key = moreSecurePrefs.encryptKey(sizeKey);
                            final String string = moreSecurePrefs.prefs.getString(key, (String)null);
                            if (!TextUtils.isEmpty((CharSequence)string)) {
                                try {
                                    textSize = Float.parseFloat(moreSecurePrefs.decrypt(string));
                                }
                                catch (Throwable t) {
                                    t.printStackTrace();
                                    textSize = 0.0f;
                                }
                            }
                            else {
                                textSize = 0.0f;
                            }
                        }
                    }
                    textView3.setTextSize(0, textSize);
                    textView4.setTextSize(0, textSize);
                }
                textView5 = textView2;
                // Posted rather than run now, so the fix-up happens later on the view's queue
                // after the new children are attached. It receives the title, the height and all
                // three text views.
                textView2.post((Runnable)new LayoutFixRunnable(startActivity, productTitle, bannerHeight, textView2, textView4, textView3));
                textView6 = textView3;
            }
            // A ui_type of "app", in any letter case, switches the product and promo lines to a
            // font loaded from assets; the title strip keeps the bold default.
            if (jsonObject.optString("ui_type", "").equalsIgnoreCase("app")) {
                final Typeface fromAsset = Typeface.createFromAsset(startActivity.getResources().getAssets(), "fonts/FjallaOne-Regular.ttf");
                textView5.setTypeface(fromAsset);
                textView6.setTypeface(fromAsset);
                textView4.setTypeface(fromAsset);
            }
        }
    }
    
    /**
     * Serves as an RxJava Function: each Album is passed, with the provider target and the query
     * payload, to invokeLoadItemCallback, and its result is returned.
     */
    @Override
    public final Object apply(final Object o) {
        return OneDriveGalleryProvider.invokeLoadItemCallback((OneDriveGalleryProvider)target, (GalleryQuery)payload, (Album)o);
    }
}
