/*
 * Lets the user pick which items of one order to send to self-service review. onCreate parses the
 * order passed as JSON, fills pendingItems with the order's reprints minus the primary one, and
 * hands the shipments to the adapter. The adapter draws a header row followed by one row per
 * pending reprint, matching each row to a shipment by attempt. Tapping the row of a very late
 * shipment toggles its option id in the adapter's selectedIds. The Next menu item then sends those
 * ids, plus the primary reprint's option id, to OrderDialogs.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.tracking.LocaleHelper;
import app.common.AppUtils;
import app.common.OrderDialogs;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.selectsize.CustomPhotoView;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import org.json.JSONObject;
import android.view.Gravity;

public class ItemPickerActivity extends FBYActivity {

    /**
     * The primary reprint from findPrimaryReprint is kept out of the list but appended to the ids
     * sent on Next.
     */
    public OrderInfo.Reprint summaryItem;
    /**
     * This is the same list instance the adapter reads as its items, so filling it here and
     * notifying the adapter shows the rows.
     */
    public ArrayList<OrderInfo.Reprint> pendingItems = new ArrayList<>();
    public ArrayList<OrderInfo.Shipment> purchasedItems = new ArrayList<>();
    public String orderId;
    public String orderCode;
    public ItemAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public OrderInfo order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_my_deals_list);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.TITLE_ITEM_PICKER);

        recyclerView = findViewById(R.id.recycleview);
        adapter = new ItemAdapter(this, pendingItems);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setBackgroundResource(R.color.clr_white_smoke);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The selected_order extra carries the order as a JSON string, which convertObject
                // builds under the order key before the result is cast to OrderInfo.
                String selectedOrder = extras.getString("selected_order");
                if (!TextUtils.isEmpty(selectedOrder)) {
                    this.order = (OrderInfo) OrderInfo.convertObject(new JSONObject(selectedOrder), "order");
                }
            }

            // If no order was parsed, order is still null here and the exception lands in the
            // catch below, leaving the list empty.
            this.orderId = this.order.id;
            this.orderCode = this.order.addressId;
            this.summaryItem = this.order.findPrimaryReprint();
            this.pendingItems.addAll(this.order.reprints);
            if (this.summaryItem != null) {
                // The primary reprint is removed from the visible list, so the user cannot toggle
                // it.
                this.pendingItems.remove(this.summaryItem);
            }
            this.purchasedItems.addAll(this.order.shipments);
            adapter.notifyDataSetChanged();
            // Purchases are replaced rather than appended, so the adapter holds exactly this
            // order's shipments.
            adapter.purchases.clear();
            adapter.purchases.addAll(this.purchasedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            // The Next item uses the TXT_NEXT string resource id as its menu item id, matching
            // onCreateOptionsMenu.
            case R.string.TXT_NEXT: {
                // With nothing selected the user only gets an alert and no review is opened.
                if (adapter.selectedIds == null || adapter.selectedIds.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.ITEMPICKER_ALERT_TITLE);
                    builder.setMessage(R.string.ITEMPICKER_ALERT_MSG);
                    builder.setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                        @Override public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                } else {
                    // The selection is copied so that adding the summary id leaves the adapter's
                    // list unchanged. For example, two toggled ids plus a summary give a
                    // three-element array.
                    ArrayList<String> items = new ArrayList<>(adapter.selectedIds);
                    if (summaryItem != null) {
                        items.add(summaryItem.optionId);
                    }
                    OrderDialogs.getInstance().openSelfServiceReview(this, orderId, orderCode, items.toArray(new String[0]));
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, R.string.TXT_NEXT, 0, R.string.TXT_NEXT);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    /**
     * Position 0 is a text header, and positions 1 to items.size() map to items at position minus
     * one.
     */
    public static final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
    
        public Context context;
        public ArrayList<OrderInfo.Reprint> items;
        public ArrayList<OrderInfo.Shipment> purchases;
        /**
         * Holds the option ids of rows the user has toggled on, and the activity's Next menu item
         * reads it.
         */
        public ArrayList<String> selectedIds;

        public final class ItemViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public View divider;
            public TextView infoText, arriveDateText;
            public ImageView thumbnail, arrowIcon;
            public ItemViewHolder(final View itemView) {
                super(itemView);
                ((RecyclerView.LayoutParams) itemView.getLayoutParams()).height = (int) ((AppUtils.getScreenWidth((FragmentActivity) context) / 7.3) * 2.5);
                AppUtils.dipToPixels(20);
                this.rootView = itemView;
                this.divider = itemView.findViewById(R.id.slidming_menu_div_top);
                RelativeLayout purchasedIcon = itemView.findViewById(R.id.purchased_icon);
                ProgressBar loadingBar = itemView.findViewById(R.id.loading);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                CustomPhotoView photo = itemView.findViewById(R.id.img_photo1);
                infoText = itemView.findViewById(R.id.purchased_info_gene);
                arriveDateText = itemView.findViewById(R.id.purchased_info_arrive_date);
                arrowIcon = itemView.findViewById(R.id.image_arrow);

                // The arrow's tag stores the selection state as a Boolean, starting unselected,
                // and the click handler flips it.
                arrowIcon.setTag(false);
            }
        }

        public final class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(TextView itemView) {
                super(itemView);
            }
        }

        public ItemAdapter(Context context, ArrayList<OrderInfo.Reprint> items) {
            app.imageloading2.ImageLoader.getInstance();
            this.context = context;
            this.items = items;
            purchases = new ArrayList<>();
            selectedIds = new ArrayList<>();

            app.imageloading2.DisplayOptions.Builder builder = new app.imageloading2.DisplayOptions.Builder();
            builder.loadingResId = R.drawable.ic_empty;
            builder.errorResId = R.drawable.ic_error;
            builder.skipCache = true;
            builder.downsampling = false;
            builder.progressiveDecode = false;
            builder.fadeIn = true;
            builder.pixelFormat = Bitmap.Config.RGB_565;
            builder.priority = 3;
            builder.build();
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // The header is built in code as a full-width, centered TextView with 18 dp
                // vertical padding.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv = new TextView(context);
                tv.setText(R.string.ITEM_PICKER_HEADER);
                tv.setPadding(0, AppUtils.dipToPixels(18), 0, AppUtils.dipToPixels(18));
                tv.setTextSize(13f);
                tv.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.mybook_nocount_color));
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setLayoutParams(params);
                return new HeaderViewHolder(tv);
            }
            // Else it's a TYPE_ITEM
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_itempicker_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            int itemType = getItemViewType(position);
            boolean isItem = itemType == TYPE_ITEM;
            // The header at position 0 has nothing to bind
            if (!isItem) {
                return;
            }
            // Position 0 is the header, so shift back to the item index
            final int layoutPositionReference = position - 1;
            final OrderInfo.Reprint item = items.get(layoutPositionReference);
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            // Only the first item row, at adapter position 1, shows the top divider.
            holder.divider.setVisibility(layoutPositionReference == 0 ? View.VISIBLE : View.GONE);

            // Only this one pair of product type ids gets the poster thumbnail, and every other
            // item gets the print thumbnail.
            if (item.productTypeId == 5 && item.productTypeId2 == 2) {
                holder.thumbnail.setImageResource(R.drawable.self_service_poster);
            }
            else {
                holder.thumbnail.setImageResource(R.drawable.self_service_print);
            }

            // Doubles the first space of the title, so Photo Print becomes Photo followed by two
            // spaces and Print. A title without a space is unchanged.
            holder.infoText.setText(item.title.replaceFirst(" ", "  "));
            // The first shipment's detail is the default date text, which needs purchases to hold
            // at least one entry. A shipment with the same attempt number overwrites it below.
            holder.arriveDateText.setText(purchases.get(0).displayInfo.primaryDetail);
            // Only the first shipment whose attempt matches the item is used, since the loop
            // breaks after it, and the click listener captures that shipment and item.
            for (final OrderInfo.Shipment purchase : purchases) {
                if (purchase.attempt == item.attempt) {
                    holder.arriveDateText.setText(purchase.displayInfo.primaryDetail);
                    // The arrow shows only for very late shipments, the only state whose tap
                    // toggles selection.
                    holder.arrowIcon.setVisibility(purchase.displayInfo.shipState == OrderInfo.ShipState.shipped_very_late ? View.VISIBLE : View.INVISIBLE);
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            switch (purchase.displayInfo.shipState) {
                                // On-time shipments cannot be reprinted. The dialog uses the
                                // shipment's warning title and message when set, and otherwise a
                                // default title and a message formatted with the delivered value.
                                case shipped_not_late:
                                    OrderDialogs.getInstance().showCannotReprintDialog(
                                            (Activity) context,
                                                    TextUtils.isEmpty(purchase.reprintWarningTitle) ? LocaleHelper.getString(R.string.DLG_TITLE_REPRINT) : purchase.reprintWarningTitle,
                                                    TextUtils.isEmpty(purchase.reprintWarningMessage) ? String.format(LocaleHelper.getString(R.string.DLG_MSG_REPRINT_NOT_LATE), purchase.delivered) : purchase.reprintWarningMessage
                                    );
                                    break;
                                // The error state falls back to a second default title and uses
                                // canNotReprintReason as the message.
                                case error:
                                    OrderDialogs.getInstance().showCannotReprintDialog(
                                            (Activity) context,
                                                    TextUtils.isEmpty(purchase.reprintWarningTitle) ? LocaleHelper.getString(R.string.DLG_TITLE_REPRINT_2) : purchase.reprintWarningTitle,
                                                    TextUtils.isEmpty(purchase.reprintWarningMessage) ? purchase.canNotReprintReason : purchase.reprintWarningMessage
                                    );
                                    break;
                                case shipped_very_late:
                                    // Flips the Boolean tag, then picks the checked or unchecked
                                    // image and adds or removes the option id to match the new
                                    // state. The remove only runs when the id is present.
                                    holder.arrowIcon.setTag(!(Boolean) holder.arrowIcon.getTag());
                                    holder.arrowIcon.setImageResource((boolean) holder.arrowIcon.getTag() ? R.drawable.checkshoppingcarton : R.drawable.checkshoppingcartoff);
                                    if ((boolean) holder.arrowIcon.getTag()) {
                                        selectedIds.add(item.optionId);
                                    } else {
                                        if (selectedIds.contains(item.optionId)) {
                                            selectedIds.remove(item.optionId);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // One extra row is added for the header, so three pending items give four rows and an
            // empty list still shows the header.
            return items.size() + 1;
        }
    }
}
