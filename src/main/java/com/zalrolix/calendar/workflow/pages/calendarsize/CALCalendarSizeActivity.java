/*
 * Screen where the user picks one of up to two calendar SKUs, identified by month count, and a
 * start month before proceeding. onCreate sizes the two SKU rows, fills their prices from
 * CalendarConfig and routes row clicks into CalendarSizeViewModel. Its selectedSizeData then
 * drives which row looks selected. onCreate also either deletes an existing current book or offers
 * to continue it. A local KEY_UPDATE_SELECT broadcast selects the second SKU and sets
 * updateSelected, which stops onResume from choosing a row from the book's page count. The start
 * month is kept in the view model as well as on the label.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import app.log.AnalyticsEvents;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import androidx.core.content.ContextCompat;
import app.config.MailerCoverOverlayInfo;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.calendar.binding.CalendarSizeBinding;
import app.analytics.tracking.DialogDismissListener;
import app.dispatch2.LiveDataDispatcher;
import app.display.ScreenUtils;
import app.drawer.DialogShowListener;
import listeners.DialogClickListener;
import app.product.Country;
import app.product.ProductType;
import app.resources.CurrencyFormatter;
import app.calendar3.CalendarDialogClickListener;
import app.calendar3.CalendarModeCancelListener;
import app.calendar3.CalendarSizeClickListener;
import app.calendar3.CalendarSizeViewModel;
import androidx.lifecycle.Observer;
import android.content.DialogInterface;
import android.widget.Toast;

public class CALCalendarSizeActivity extends CALActivity {
    /**
     * Registered for the local KEY_UPDATE_SELECT action in onCreate and unregistered in onDestroy,
     * tying delivery to this instance's lifetime.
     */
    public final SelectUpdateReceiver receiver = new SelectUpdateReceiver();
    /**
     * These hold the first and second entries of CalendarConfig.getSkus(). Either one stays null
     * when the list is too short, and the row click listeners pass them as they are to
     * saveSelectedSize.
     */
    public CalendarSku selectedSku;
    public CalendarSku secondSku;
    /**
     * Set once the broadcast has chosen the second row; after that, onResume stops deriving the
     * row from the book's page count.
     */
    public boolean updateSelected = false;
    public CalendarSizeBinding binding;
    public CalendarSizeViewModel viewModel;

    public AlertDialog alertDialog;
    public AlertDialog savedDialog;
    public AlertDialog resumeDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CalendarSizeViewModel.class);

        binding = CalendarSizeBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        float screenWidth = ScreenUtils.getScreenWidth(this);
        float leftRightPadding = getResources().getDimension(R.dimen.cal_month_size_left_right_padding);
        float midPadding = getResources().getDimension(R.dimen.cal_month_size_middle_padding);
        // Two items share the width left after padding. For example, a 1080 px screen with 48 px
        // side padding and 12 px middle padding gives (1080 - (48 + 12) * 2) / 2 = 480 px per
        // item.
        int calendarItemWidth = (int) ((screenWidth - (leftRightPadding + midPadding) * 2) / 2.0f);

        {
            View firstItem = binding.firstItem;
            ViewGroup.LayoutParams layoutParams = firstItem.getLayoutParams();
            layoutParams.width = calendarItemWidth;
            // Height is 0.328125 of the width, truncated to an int: a 480 px wide item gets 157
            // px.
            layoutParams.height = (int) (calendarItemWidth * 0.328125);
            firstItem.setLayoutParams(layoutParams);
        }

        {
            View secondItem = binding.secondItem;
            ViewGroup.LayoutParams secondParamsWrap = secondItem.getLayoutParams();
            secondParamsWrap.width = calendarItemWidth;
            secondParamsWrap.height = (int) (calendarItemWidth * 0.328125);
            secondItem.setLayoutParams(secondParamsWrap);
        }

        // Clicking a row only informs the view model; the selected look is applied later by the
        // selectedSizeData observer.
        binding.firstItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.saveSelectedSize(selectedSku);
            }
        });
        binding.secondItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.saveSelectedSize(secondSku);
            }
        });

        binding.backButton.setOnClickListener(new CalendarSizeClickListener(this, 0));
        // The label starts on the picker's default start date; onResume may replace it with the
        // current book's date.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(MonthSizeStartDatePicker.generateDefaultStartDate());
        updateStartDateLabel(nowCal);

        List<CalendarSku> items = CalendarConfig.getSkus();
        if (items != null && items.size() >= 1) {
            selectedSku = items.get(0);
            // Prices at or below 0.001 count as free, so a price such as 0.0004 shows the free
            // text instead of a formatted amount.
            boolean isFree = selectedSku.price <= 0.001f;
            if (isFree) {
                binding.firstItem.setPriceText(getResources().getString(R.string.cal_TXT_FREE), true);
            } else {
                binding.firstItem.setPriceText(CurrencyFormatter.getRegionPrice(selectedSku.price, true), false);
            }
            if (!CalendarConfig.calendarShowPrice()) {
                binding.firstItem.setPriceVisibility(View.GONE);
            }
            binding.firstItem.setNumberText(String.valueOf(selectedSku.monthCount));

            if (items.size() >= 2) {
                secondSku = items.get(1);
                // The second row shows only the extra cost over the first SKU. For example, prices
                // of 19.99 and 24.99 give a difference of about 5.00, which is put into the
                // month-price string.
                float priceDiff = secondSku.price - selectedSku.price;
                boolean isSecFree = secondSku.price <= 0.001f;
                if (isSecFree) {
                    binding.secondItem.setPriceText(getResources().getString(R.string.cal_TXT_FREE), true);
                } else {
                    binding.secondItem.setPriceText(String.format(CurrencyFormatter.getString(R.string.cal_TXT_CAL_MONTH_PRICE), CurrencyFormatter.getRegionPrice(priceDiff, true)), false);
                }
                if (!CalendarConfig.calendarShowPrice()) {
                    binding.secondItem.setPriceVisibility(View.GONE);
                }
                binding.secondItem.setNumberText(String.valueOf(secondSku.monthCount));
            } else {
                // With a single SKU, the second row's label and divider are hidden. The custom
                // text then names the first SKU's month count, and its price appears only when
                // CalendarConfig allows prices to be shown.
                binding.secondItemLabel.setVisibility(View.GONE);
                binding.secondItemDivider.setVisibility(View.GONE);

                binding.customMonthText.setText(String.format(CurrencyFormatter.getString(R.string.cal_TXT_CUSTOM_MONTH_PHOTO_CALENDAR), selectedSku.monthCount));
                if (CalendarConfig.calendarShowPrice()) {
                    binding.customPriceText.setVisibility(View.VISIBLE);
                    binding.customPriceText.setText(isFree ? getResources().getString(R.string.cal_TXT_FREE) : CurrencyFormatter.getRegionPrice(selectedSku.price, true));
                }
            }
        }

        binding.startDateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        String productInfo = CalendarConfig.getCalendarProductInfo();
        if (!TextUtils.isEmpty(productInfo)) {
            binding.productInfoText.setText(productInfo);
        }

        // The size rows follow the selected sku.
        viewModel.selectedSizeData.observe(this, new Observer<CalendarSku>() {
            @Override
            public void onChanged(CalendarSku sku) {
                // Matching uses equals, so a null value clears both rows, and a SKU equal to
                // neither row leaves both unselected.
                binding.firstItem.setSelected(sku != null && sku.equals(selectedSku));
                binding.secondItem.setSelected(sku != null && sku.equals(secondSku));
            }
        });
        viewModel.loadingState.observe(this, new LiveDataDispatcher(this, 3));
        viewModel.errorState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean error) {
                // Only TRUE shows the toast; null or false is ignored.
                if (Boolean.TRUE.equals(error)) {
                    Toast.makeText(CALCalendarSizeActivity.this, R.string.cal_strGetPriceErrorLater, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The add-another button is shown and wired only when the launching intent asked for it;
        // onCreateOptionsMenu reads the same extra.
        if (getIntent().getBooleanExtra("KEY_ADD_ANOTHER", false)) {
            binding.addAnotherButton.setVisibility(View.VISIBLE);
            binding.addAnotherButton.setOnClickListener(new CalendarSizeClickListener(this, 1));
        }

        boolean isDialogShowing = (savedDialog != null && savedDialog.isShowing());
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        // A current book without a holidaySlot is deleted outright. A book that has a holidaySlot
        // gets the saved-calendar dialog instead. That dialog cannot be dismissed by touching
        // outside it, and its back-key cancel goes to CalendarModeCancelListener.
        if (ixriTra != null) {
            if (ixriTra.holidaySlot == null) {
                //just delete it
                BookManager.getInstance().deleteBook(ixriTra.bookUuid);
            } else {
                if (!isDialogShowing) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    // The SA app uses its own cached-item wording for both the title and the
                    // message.
                    alertDialogBuilder.setTitle(AppState.isSAApp() ? R.string.rest_cached_item_title : R.string.cal_TXT_SAVED_CALENDAR);
                    alertDialogBuilder.setMessage(AppState.isSAApp() ? R.string.rest_cached_item_content : R.string.cal_TXT_MSG_SAVED_CALENDAR);
                    alertDialogBuilder.setOnCancelListener(new CalendarModeCancelListener(ixriTra));
                    alertDialogBuilder.setNeutralButton(R.string.strContinue, new CalendarDialogClickListener(0, this, ixriTra));
                    alertDialogBuilder.setPositiveButton(R.string.cal_start_over, new DialogClickListener(ixriTra, 1));
                    savedDialog = alertDialogBuilder.create();
                    savedDialog.setCanceledOnTouchOutside(false);
                    savedDialog.show();
                }
            }
        }

        setmToolbar(R.id.actionbar);
        // The up arrow is tinted and the title is set only when an action bar exists. The setTitle
        // call goes to this class's override, not to the activity's own title.
        if (getSupportActionBar() != null) {
            Drawable up = getDrawable(R.drawable.cal_arrow_left_d);
            up.setTint(getResources().getColor(R.color.primary_color));
            getSupportActionBar().setHomeAsUpIndicator(up);
            getmToolbar().setBackgroundColor(Color.WHITE);
            setTitle(CurrencyFormatter.getString(R.string.CAL_TXT_CHOOSE_YOUR_CALENDAR));
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("KEY_UPDATE_SELECT"));
        MailerCoverOverlayInfo overlayInfo = CalendarConfig.getMailerItemOverlayInfo();
        // The overlay image is cached ahead of use only when an overlay with a URL is configured.
        if (overlayInfo != null && overlayInfo.url != null) {
            MDResourceHelper.getInstance().cacheImage(overlayInfo.url);
        }
        BookManager bookManager = BookManager.getInstance();
        if (AppState.isSAApp()) {
            // The gift mailer state is restored from preferences only in the SA app, the only
            // one that stores it.
            bookManager.setGiftMailerEnabled(AppPreferences.instance().getBoolean("calendar_gift_mailer", false));
            bookManager.giftMailerUpsellingKey = AppPreferences.instance().getString("calendar_gift_mailer_upselling_key", null);
        }
    }

    @Override
    public final void setTitle(CharSequence title) {
        // Writes into the custom TOOLBAR_TITLE view instead of the activity title, making it
        // visible and colouring it; the view must exist in the layout.
        TextView textView = findViewById(TOOLBAR_TITLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /** Lets the user pick the start month in a dialog; Done applies it to the label. */
    public final void showStartDatePicker() {
        final MonthSizeStartDatePicker picker = new MonthSizeStartDatePicker(this);
        // Opens on the Calendar stored on the row when there is one; otherwise the picker keeps
        // its own default. Done passes the choice through updateStartDateLabel, which also stores
        // it in the view model, before closing the dialog.
        Object current = binding.startDateItem.getTitleTag();
        if (current instanceof Calendar) {
            picker.setSelectedStartDate((Calendar) current);
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(picker).create();
        picker.setOnDoneClickListener(new MonthSizeStartDatePicker.OnDoneClickListener() {
            @Override
            public void onDone() {
                updateStartDateLabel(picker.getSelectedStartDate());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public final void updateStartDateLabel(Calendar calendar) {

        // Only the year and month are kept. Calendar.MONTH is zero-based, so the month passed in
        // is in the range 0..11.
        CALStartDate startDate = new CALStartDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        // Stored under key_start_date in savedState and also in startDateData; the loading
        // activity writes the same two places.
        viewModel.savedState.set("key_start_date", startDate);
        viewModel.startDateData.setValue(startDate);
        // Austria formats with the German country locale, and other countries use their own
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", LocaleHelper.isAT() ? Country.COUNTRY_DE.locale : AppState.getCountry().locale);
        String dateStr = sdf.format(calendar.getTime());
        // Month names in some locales begin lowercase, so only the first letter is raised:
        // "janvier …" becomes "Janvier …".
        String firstLetter = dateStr.substring(0, 1).toUpperCase();
        String rest = dateStr.substring(1);
        dateStr = firstLetter + rest;
        String startDatePrefix = String.format(getResources().getString(R.string.cal_TXT_START_DATE), dateStr);
        SpannableString placeSpan = new SpannableString(startDatePrefix);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        // The text up to and including the first colon is coloured black. For example, "Start:
        // May" has its colon at index 5, so characters 0..5 are spanned. With no colon, or a colon
        // at index 0, nothing is spanned.
        int colonIndex = startDatePrefix.indexOf(":");
        if (colonIndex > 0) {
            placeSpan.setSpan(foregroundColorSpan, 0, colonIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        ItemArrowViewWithPadding startDateItem = binding.startDateItem;
        startDateItem.binding.tvDate.setTag(calendar);
        startDateItem.binding.tvDate.setText(placeSpan);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sent on every onStart, so each return to the screen is counted again.
        AnalyticsEvents.sendAmplitudeEvent("Calendars.PDP.View");
    }

    @Override
    public final void onResume() {
        super.onResume();
        IxriTra currentBook = BookManager.getInstance().currentBook;
        // Unless the broadcast has already chosen, the row follows the current book. A book whose
        // pageCount equals the first SKU's monthCount, such as 12 and 12, clicks the first row;
        // any other count clicks the second. performClick goes through the row listeners to
        // saveSelectedSize.
        if (!updateSelected && currentBook != null && selectedSku != null) {
            if (currentBook.pageCount == selectedSku.monthCount) {
                binding.firstItem.performClick();
            } else {
                binding.secondItem.performClick();
            }
        }

        // The label is refreshed from the book's start date unless resumeDialog is currently
        // showing.
        if (currentBook != null && currentBook.startDate != null && (resumeDialog == null || !resumeDialog.isShowing())) {
            updateStartDateLabel(currentBook.startDate.toCalendar());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // Adds a live-chat icon with item id 10001, tinted with the primary colour and shown in
        // the bar when there is room.
        MenuItem liveChatItem = menu.add(Menu.NONE, 10001, Menu.NONE, null);
        liveChatItem.setIcon(R.drawable.ic_help_livechat_calendar);
        liveChatItem.setIconTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
        liveChatItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // In the Gifts app, a launch with the add-another extra hides the up arrow and centres the
        // toolbar title.
        if (AppState.getAppName() == ProductType.Gifts) {
            if (getIntent().getBooleanExtra("KEY_ADD_ANOTHER", false) && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((TextView) mToolbar.findViewById(TOOLBAR_TITLE)).setGravity(Gravity.CENTER);
            }
        }
        return ret;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home goes through onBackPressed so it gets the same confirmation and cleanup, and
        // navigate_next asks the view model to proceed. Every item is also passed to super, and
        // the method always reports it as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.navigate_next) {
            viewModel.proceed(this);
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    public static void start(final Activity context) {
        // When CalendarConfig.isHidePDP() is true, the loading activity runs instead, using
        // no_animation for both transitions. Otherwise this screen opens without flags and without
        // the add-another button.
        if (CalendarConfig.isHidePDP()) {
            Intent intent = new Intent(context, CALCalendarSizeLoadingActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        } else {
            start(context, false, false);
        }
    }

    public static void start(final Activity context, boolean directAdd, boolean addAnother) {
        start(context, directAdd, false, addAnother);
    }

    public static void start(final Activity context, boolean directAdd, boolean isAddCheckout, boolean addAnother) {
        Intent intent = new Intent(context, CALCalendarSizeActivity.class);
        // CLEAR_TOP brings back an existing instance in the task by finishing the activities above
        // it. SINGLE_TOP reuses an instance that is already on top instead of stacking a new one.
        if (directAdd) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (isAddCheckout) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        intent.putExtra("KEY_ADD_ANOTHER", addAnother);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    @Override
    public final void onBackPressed() {
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        // Leaves directly in the SA app, in the MC workflow, with no current book, or with an
        // empty cart; an empty cart also deletes the book first. Any other case asks for
        // confirmation, and Yes closes the book and finishes without calling super.
        if (AppState.isSAApp() || CalendarConfig.isMcWorkFlow() || ixriTra == null || ixriTra.getCartItemsCopy().isEmpty()) {
            if (ixriTra != null && ixriTra.getCartItemsCopy().isEmpty()) {
                BookManager.getInstance().deleteCurrentBook();
            }
            BookManager.getInstance().closeIxriTra();
            super.onBackPressed();
        } else {
            androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.cal_TXT_ARE_YOU_SURE)
                    .setMessage(R.string.cal_DLG_TEXT_CANCEL_UPSELL)
                    .setPositiveButton(R.string.cal_TXT_YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BookManager.getInstance().closeIxriTra();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cal_TXT_NO, new DialogDismissListener(5)).create();
            alertDialog.setOnShowListener(new DialogShowListener(this, alertDialog, 2));
            alertDialog.show();
        }
    }

    /**
     * Reacts only to the KEY_UPDATE_SELECT action. It first marks the choice as made so onResume
     * will not override it, then selects the second SKU through that row's click.
     */
    public final class SelectUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("KEY_UPDATE_SELECT".equals(action)) {
                updateSelected = true;
                binding.secondItem.performClick();
            }
        }
    }
}
