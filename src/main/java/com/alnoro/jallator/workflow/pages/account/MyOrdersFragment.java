/*
 * Shows the signed-in user's order history as an expandable list with a sticky header, with one
 * group per order and one child row per ordered item. onCreateView wires the views, the adapter
 * and the click listener, shows a progress dialog and calls fetchOrders with an empty id. Later
 * pages are requested from the footer button using lastOrderId. Each successful response merges
 * new orders into orderInfos, which is the same list the adapter reads. applyFilter then narrows
 * that list for the contact-us flow, refreshes the adapter, dismisses the progress dialog and sets
 * the header. Taps on an item either open a detail screen or, in the contact-us flow, choose a
 * cancel, reprint or shipping-address dialog from the order's state.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.home.StickyListViewHeader;
import com.alnoro.jallator.workflow.pages.shoppingcart.GiftBoxInfo;
import com.alnoro.wrenda.commonlibrary.view.LiveText;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import app.common.OrderDialogs;
import app.common.PreferenceStore;
import app.core.ApiClient;
import app.display.ScreenUtils;
import giftbox.GiftBoxLayouts;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.analytics.tracking.LocaleHelper;
import app.log.Logger;
import app.elrebex.CompatToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

/**
 * Order history screen. The lifecycle methods set up the views, fetchOrders and applyFilter keep
 * orderInfos current, and the two nested classes draw the rows and handle taps.
 */
public class MyOrdersFragment extends FBYBaseFragment {
    /**
     * Read from the "from_where" argument. "from_my_orders" adds the navigate-home menu item and
     * opens detail screens on tap. "from_contact_us" turns on filtering and the dialog flows, and
     * it also removes "Dormant" from the requested states.
     */
    public String fromWhere;
    /**
     * Read from the "select_order_state" argument. In the contact-us flow it chooses the
     * applyFilter case and the onChildClick branch: "cancel", "reprint" or "shippingaddress".
     * "reprint" also removes "Dormant" from the request.
     */
    public String selectOrderState;
    public StickyListViewHeader stickyListView;
    public OrderListAdapter adapter;
    /**
     * Text views inside the sticky header. updateHeader rewrites them with the order at a given
     * position.
     */
    public TextView orderIdText;
    public TextView orderDateText;
    /**
     * This is the same instance passed to OrderListAdapter, so in-place changes here appear after
     * notifyDataSetChanged. fetchOrders appends to it, applyFilter replaces its contents and
     * release empties it.
     */
    public ArrayList<OrderInfo> orderInfos = new ArrayList<>();
    /**
     * Raw "orders" array from the most recent successful response.
     */
    public JSONArray ordersArray;
    public OrderClickListener clickListener;
    /**
     * "Load more" footer. It is removed once the server reports no orders left.
     */
    public View footerView;
    /**
     * Id of the last order in the merged list, computed before filtering. The footer button sends
     * it as the paging cursor.
     */
    public String lastOrderId;

    /**
     * Non-null only between showLoading and dismissProgress. dismissProgress uses that to decide
     * whether to refresh the empty view.
     */
    public ProgressDialog progressDialog;

    public LiveText bannerText;

    /**
     * Position passed to updateHeader after each refresh, so the header starts on the first order.
     */
    public static final int INITIAL_INDEX = 0;

    public MyOrdersFragment() {
    }

    /**
     * notificationInfo is stored only when non-null, so onCreateView shows the notification dialog
     * only when one was passed. fromWhere and selectOrderState are always stored, even when null.
     */
    public static MyOrdersFragment newInstance(String notificationInfo, String fromWhere, String selectOrderState) {
        MyOrdersFragment fragment = new MyOrdersFragment();
        Bundle args = new Bundle();
        if (notificationInfo != null) {
            args.putString("notification_info", notificationInfo);
        }
        // onCreate reads these keys. putString stores the key even for a null value, so
        // containsKey is true there and the field simply becomes null.
        args.putString("from_where", fromWhere);
        args.putString("select_order_state", selectOrderState);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it closes the dialog only if one is
     * showing, prints and ignores any exception from dismiss, and then restores the empty view.
     */
    public final void dismissProgress() {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
            // showLoading hid the empty view. It comes back only when there are no orders to show,
            // so "no orders" never appears over a non-empty list.
            stickyListView.getEmptyView().setVisibility(orderInfos.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateHeader(int position) {
        // Guards the get below, which would throw on an empty list. Callers must pass a position
        // below orderInfos.size().
        if (orderInfos.isEmpty()) return;

        OrderInfo orderInfo = orderInfos.get(position);
        if (orderInfo != null) {
            if (!orderIdText.getText().equals(orderInfo.id) || !orderDateText.getText().equals(orderInfo.dateOrdered)) {
                // The id line is the localized "order" label, one space, then the id, matching the
                // format the group rows use.
                orderIdText.setText(LocaleHelper.getString(R.string.strOrder) + ' ' + orderInfo.id);
                orderDateText.setText(orderInfo.dateOrdered);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because the click listener and the options
        // menu are built from these fields.
        Bundle args = getArguments();
        if (args != null && args.containsKey("from_where")) {
            fromWhere = args.getString("from_where");
        }
        if (args != null && args.containsKey("select_order_state")) {
            selectOrderState = args.getString("select_order_state");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items added by the hosting activity. The only item added back uses the
        // string resource id as its item id, which onOptionsItemSelected matches.
        menu.clear();
        if (!TextUtils.isEmpty(fromWhere) && "from_my_orders".equals(fromWhere)) {
            MenuItem item = menu.add(0, R.string.navigate_home, 0, LocaleHelper.getString(R.string.navigate_home));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myorders_list, container, false);
        // Preset the selected order info
        View stickyHeaderView = view.findViewById(R.id.stickyHeaderView);
        // These views belong to the sticky header, not to the list rows, and updateHeader writes
        // to them.
        orderIdText = stickyHeaderView.findViewById(R.id.order_id);
        orderDateText = stickyHeaderView.findViewById(R.id.order_date);

        stickyListView = view.findViewById(R.id.purchased_list);
        // Hands this fragment to the list view before the header and adapter are attached.
        stickyListView.fragment = this;
        stickyListView.setStickyHeaderView(stickyHeaderView);

        // Inflated with the list as parent for layout params but not attached. addFooterView does
        // the attaching, and fetchOrders may remove it later.
        footerView = inflater.inflate(R.layout.fragment_myorders_list_foot_view, stickyListView, false);
        stickyListView.addFooterView(footerView);

        // The load-more button shows progress and requests the page after lastOrderId. New orders
        // are merged in by id, so a repeated page adds nothing.
        Button textViewLeran = view.findViewById(R.id.btn_learn_more_orders);
        textViewLeran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(R.string.TXT_GETTING_HISTORY);
                fetchOrders(lastOrderId);
            }
        });

        // The adapter gets the fragment's own list, so fetchOrders and applyFilter need only
        // notify it.
        adapter = new OrderListAdapter(getContext(), orderInfos, stickyListView);
        stickyListView.setAdapter(adapter);

        // Captures fromWhere and selectOrderState as they are now. That is why onCreate must have
        // run first.
        clickListener = new OrderClickListener(getActivity(), fromWhere, selectOrderState);

        Button button = view.findViewById(R.id.button_create_book);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeBaseFragment.startSelectPhoto(getActivity());
            }
        });

        // showLoading hides this view and dismissProgress shows it again when the list is empty.
        stickyListView.setEmptyView(view.findViewById(R.id.layout_empty));

        stickyListView.setOnChildClickListener(clickListener);

        bannerText = view.findViewById(R.id.myOrderTitleBanner);

        // Without this call onCreateOptionsMenu is not invoked, so only the "from_my_orders" entry
        // gets the navigate-home item.
        if (!TextUtils.isEmpty(fromWhere) && "from_my_orders".equals(fromWhere)) {
            setHasOptionsMenu(true);
        }

        // First request. The empty id asks for the start of the history, and the dialog stays up
        // until applyFilter or an error callback dismisses it.
        showLoading(R.string.TXT_GETTING_HISTORY);
        fetchOrders("");
        Bundle args = getArguments();
        // A notification passed to newInstance is shown in a plain OK dialog over the loading
        // dialog. The preference flag records that it was shown.
        if (args != null && args.containsKey("notification_info")) {
            String lastNotification = args.getString("notification_info");
            Logger.i("GCMIntentService", "processNotification: " + lastNotification);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.DLG_TITLE_REMOTE_NOTIFICATION)
                .setMessage(lastNotification)
                .setPositiveButton(R.string.TXT_OK, null);
            builder.show();
            PreferenceStore.instance().putBoolean("hasShownNotificationDialog", true);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id matches because onCreateOptionsMenu used R.string.navigate_home as the item id.
        // The method returns true even when the host is not a StartActivity and nothing happens.
        if (item.getItemId() == R.string.navigate_home) {
            if (getActivity() != null && getActivity() instanceof StartActivity) {
                ((StartActivity)getActivity()).reloadDrawer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerText is null until onCreateView has run. The stored banner JSON is read again on
        // every resume, so changes saved elsewhere show up the next time the screen returns.
        if (bannerText != null) {
            String banners = PreferenceStore.instance().getString("banners_on_order_page", null);
            if (banners != null) {
                try {
                    JSONObject jsonObject = new JSONObject(banners);
                    bannerText.setBanner(jsonObject, "emergency_banner", false);
                    bannerText.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A stored value that is not valid JSON hides the banner instead of showing
                    // stale content.
                    bannerText.setVisibility(View.GONE);
                }
            } else {
                bannerText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void release() {
        // Because the adapter holds the same list, clearing it here also empties what the adapter
        // would draw.
        adapter = null;
        clickListener = null;
        orderInfos.clear();
    }

    /**
     * Fetch the orders from the server
     */
    public final void fetchOrders(String orderId) {
        // The three lateness states are always requested. Example: fromWhere "from_my_orders" with
        // a null state sends four states, while "from_contact_us", or a "reprint" state, sends
        // three.
        ArrayList<String> states = new ArrayList<>();
        states.add("Not Late");
        states.add("Late");
        states.add("Very Late");
        if (!"from_contact_us".equals(fromWhere) && !"reprint".equals(selectOrderState)) {
            states.add("Dormant");
        }
        // The request carries the account email, the paging cursor and the state list. Exactly one
        // of the two callbacks below handles the reply.
        ApiClient.getsInstance().getOrderHistory(AccountManager.getEmail(), orderId, states, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    if (orderInfos == null) {
                        orderInfos = new ArrayList<>();
                    }
                    // optJSONArray returns null when "orders" is missing. The loop then throws,
                    // and the catch below dismisses the dialog without touching the list.
                    ordersArray = response.optJSONArray("orders");
                    for (int i = 0; i < ordersArray.length(); ++i) {
                        // Each array element must be a JSONObject, or the cast throws into the
                        // same catch.
                        OrderInfo orderInfo = (OrderInfo) OrderInfo.convertObject((JSONObject) ordersArray.get(i), "order");
                        response.optLong("ts");
                        boolean bExisting = false;
                        // Skips orders already held, comparing ids without case. Example: a held
                        // "AB12" makes an incoming "ab12" be dropped, so overlapping pages do not
                        // create duplicate groups.
                        for (OrderInfo anOrderInfo : orderInfos) {
                            if (anOrderInfo.id.compareToIgnoreCase(orderInfo.id) == 0) {
                                bExisting = true;
                                break;
                            }
                        }

                        if (!bExisting) {
                            orderInfos.add(orderInfo);
                        }
                    }
                    // Taken from the merged list before filtering, so the cursor still advances
                    // through orders that the contact-us filter later hides.
                    if (orderInfos.size() - 1 >= 0) {
                        lastOrderId = orderInfos.get(orderInfos.size() - 1).id;
                    }
                    // optInt returns 0 when "totalLeft" is absent, so a missing count removes the
                    // footer just as 0 does.
                    int lastcount = response.optInt("totalLeft");
                    if (lastcount <= 0) {
                        if (footerView != null) {
                            stickyListView.removeFooterView(footerView);
                        }
                    }
                    // applyFilter refreshes the adapter, dismisses the dialog and sets the header
                    // for the whole merged list.
                    applyFilter();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissProgress();
                }
            }

            @Override
            public void onError(final JSONObject response) {
                // Closes the dialog first, then shows the server's "message" (an empty string if
                // absent). When the fragment is detached, the application instance is used as the
                // toast context.
                dismissProgress();
                Context itx = getActivity();
                if (itx == null) {
                    itx = PurpleRainApp.getLastInstance();
                }
                CompatToast.makeText(itx, response.optString("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Show loading progress
     */
    public final void showLoading(int type) {
        // Without a context no dialog can be built, so the call does nothing.
        if (getContext() == null) {
            return;
        }
        String title = LocaleHelper.getString(R.string.TXT_GETTING_HISTORY);
        String msg = LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog = ProgressDialog.show(getContext(), title, msg);
        // Hides the "no orders" view while loading so it does not flash before the first page
        // arrives.
        stickyListView.getEmptyView().setVisibility(View.GONE);
    }

    /**
     * Groups are OrderInfo entries and children are their items, both read straight from the list
     * handed in. Rows use view holders kept in the view tag.
     */
    public static final class OrderListAdapter extends BaseExpandableListAdapter {
        public Context context;
        public ArrayList<OrderInfo> orders;
        public ExpandableListView listView;
        /**
         * 500x500 is used for items whose productTypeId is 15 and 600x600 for all others.
         */
        public final ImageSize smallImageSize = new ImageSize(500, 500);
        public final ImageSize largeImageSize = new ImageSize(600, 600);
        /**
         * Used only for productTypeId 15. It is the thumbnail options with scaleMode set to 2.
         */
        public final DisplayOptions coverDisplayOptions;
        public final DisplayOptions defaultDisplayOptions;

        public OrderListAdapter(Context context, ArrayList<OrderInfo> orders, StickyListViewHeader listView) {
            // Copies every option field by hand because only scaleMode differs. A field added to
            // DisplayOptions keeps the builder's default here unless it is also copied.
            DisplayOptions displayOptions = app.context.AppController.getThumbnailDisplayOptions(false);
            // copy of the thumbnail options with another scale mode
            DisplayOptions.Builder builder = new DisplayOptions.Builder();
            builder.loadingResId = displayOptions.loadingResId;
            builder.errorResId = displayOptions.errorResId;
            builder.emptyResId = displayOptions.emptyResId;
            builder.downsampling = displayOptions.downsampling;
            builder.skipCache = displayOptions.skipCache;
            builder.fadeIn = displayOptions.fadeIn;
            builder.priority = displayOptions.priority;
            builder.pixelFormat = displayOptions.pixelFormat;
            builder.progressiveDecode = displayOptions.progressiveDecode;
            builder.transformType = displayOptions.transformType;
            builder.repeatCount = displayOptions.repeatCount;
            builder.transformation = displayOptions.transformation;
            builder.progressListener = displayOptions.progressListener;
            builder.usePreviousDrawable = displayOptions.usePreviousDrawable;
            builder.scaleMode = 2;
            coverDisplayOptions = new DisplayOptions(builder);
            defaultDisplayOptions = app.context.AppController.getThumbnailDisplayOptions(false);

            this.context = context;
            this.orders = orders;
            this.listView = listView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return orders.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are plain positions within the group.
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.fragment_myorders_list_item, parent, false);
                holder = new ChildViewHolder();

                RelativeLayout contentLayout = v.findViewById(R.id.content_layout);
                // The row height and the image width both use thumbnailSize, so the image area is
                // square.
                contentLayout.getLayoutParams().height = thumbnailSize();

                RelativeLayout layoutImage = v.findViewById(R.id.purchased_icon);
                layoutImage.getLayoutParams().width = thumbnailSize();
                holder.overlay = v.findViewById(R.id.purchased_overlay);
                holder.thumbnail = v.findViewById(R.id.purchased_thumbnail);
                holder.loading = v.findViewById(R.id.loading);

                holder.generalInfo = v.findViewById(R.id.purchased_info_gene);
                holder.shippingDate = v.findViewById(R.id.purchased_info_shipping_date);
                holder.arriveDate = v.findViewById(R.id.purchased_info_arrive_date);
                holder.divider = v.findViewById(R.id.divider);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ChildViewHolder) v.getTag();
            }

            OrderInfo.OrderItem item = orders.get(groupPosition).items.get(childPosition);
            // Items without a thumbnail get the default image. The empty tag makes any late image
            // callback for this reused view fail the tag match below.
            if (TextUtils.isEmpty(item.thumbnail)) {
                if (holder.loading != null) {
                    holder.loading.setVisibility(View.GONE);
                }
                holder.overlay.setVisibility(View.GONE);
                holder.thumbnail.setTag("");
                holder.thumbnail.setImageResource(R.drawable.fp_cover_default_thumbnail);
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Reset in case a recycled row was last shrunk into a gift-box frame by
                // onLoadingComplete.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();
                // With zero margins the placeholder fills the whole cell.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            } else {
                // The tag holds the URL this row expects. The callbacks compare it with their
                // item's URL, so an image for a row that has since been reused for another item is
                // ignored.
                holder.thumbnail.setTag(item.thumbnail);
                // Type 15 loads at 500x500 with the cover options, and every other type loads at
                // 600x600 with the default options.
                ImageSize imageSize = item.productTypeId == 15 ? smallImageSize : largeImageSize;
                DisplayOptions displayOptions = item.productTypeId == 15 ? coverDisplayOptions : defaultDisplayOptions;
                ImageLoader.getInstance().displayImageFull(holder.thumbnail, displayOptions, new ImageLoadListener() {
                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason failReason) {
                        super.onLoadingFailed(uri, view, null);
                        // String.valueOf copes with a null tag. On a match, the spinner is hidden
                        // and the default image is shown.
                        if (TextUtils.equals(item.thumbnail, String.valueOf(view.getTag()))) {
                            if (holder.loading != null) {
                                holder.loading.setVisibility(View.GONE);
                            }
                            holder.thumbnail.setImageResource(R.drawable.fp_cover_default_thumbnail);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (holder.loading != null) {
                            holder.loading.setVisibility(View.VISIBLE);
                        }
                        holder.overlay.setImageBitmap(null);
                        holder.thumbnail.setImageBitmap(null);
                    }

                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                        if (TextUtils.equals(item.thumbnail, view.getTag().toString())) {
                            view.setVisibility(View.VISIBLE);
                            // Type 5 with a secondary type other than 2 gets a gift-box frame
                            // chosen by the loaded image's width and height. The thumbnail is
                            // shrunk to the frame's opening, scaled to thumbnailSize and
                            // positioned through its margins.
                            if (item.productTypeId == 5 && item.productTypeId2 != 2) {
                                holder.overlay.setVisibility(View.VISIBLE);
                                holder.overlay.setImageResource(GiftBoxLayouts.getLayoutResId(loadedImage.getWidth(), loadedImage.getHeight()));
                                GiftBoxInfo.Point point = GiftBoxLayouts.getLayoutPoints(loadedImage.getWidth(), loadedImage.getHeight())
                                        .getScaledPoints(thumbnailSize());
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();
                                layoutParams.width = point.getRectWidth();
                                layoutParams.height = point.getRectHeight();
                                layoutParams.leftMargin = (int) point.getLeft();
                                layoutParams.topMargin = (int) point.getTop();
                                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else {
                                // Every other item fills the whole cell with the overlay hidden,
                                // undoing any gift-box sizing left on a recycled row.
                                holder.overlay.setVisibility(View.GONE);
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.leftMargin = 0;
                                layoutParams.topMargin = 0;
                                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            if (holder.loading != null) {
                                holder.loading.setVisibility(View.GONE);
                            }
                        } else if (TextUtils.isEmpty(view.getTag().toString())) {
                            if (holder.loading != null) {
                                holder.loading.setVisibility(View.GONE);
                            }
                            holder.overlay.setVisibility(View.GONE);
                            holder.thumbnail.setTag("");
                            holder.thumbnail.setImageResource(R.drawable.fp_cover_default_thumbnail);
                            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.leftMargin = 0;
                            layoutParams.topMargin = 0;
                        }
                    }
                }, imageSize, item.thumbnail);
            }

            // The first space is doubled. replaceFirst takes a regex, but a single space matches
            // literally. Example: "Photo Book A5" becomes "Photo  Book A5".
            String info = item.title.replaceFirst(" ", "  ");
            holder.generalInfo.setText(info);
            holder.generalInfo.setTypeface(Typeface.DEFAULT_BOLD);

            if (orders.get(groupPosition).shipments.size() > 0) {
                // Picks the shipment that matches this item's product type, attempt and state.
                // PAD_3x4 screens show the primary texts and all others show the secondary texts.
                OrderInfo.Shipment ship = OrderInfo.getShipforAttempt(item.productTypeId, item.attempt, item.state, orders.get(groupPosition).shipments);
                holder.shippingDate.setVisibility(View.VISIBLE);
                holder.shippingDate.setText(ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4 ? ship.displayInfo.primaryText : ship.displayInfo.secondaryText);
                // The arrival line is shown when either detail is non-null.
                if (ship.displayInfo.primaryDetail != null || ship.displayInfo.secondaryDetail != null) {
                    holder.arriveDate.setVisibility(View.VISIBLE);
                    holder.arriveDate.setText(ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4 ? ship.displayInfo.primaryDetail : ship.displayInfo.secondaryDetail);
                } else {
                    holder.arriveDate.setVisibility(View.GONE);
                }

            } else {
                // INVISIBLE rather than GONE keeps the row height the same when an order has no
                // shipments.
                holder.arriveDate.setVisibility(View.INVISIBLE);
                holder.shippingDate.setVisibility(View.INVISIBLE);
            }
            // Hides the divider under the last child. Example: with 3 items, child 2 has none.
            holder.divider.setVisibility(getChildrenCount(groupPosition) - 1 == childPosition ? View.GONE : View.VISIBLE);
            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return orders.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return orders.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return orders.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupViewHolder holder;
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.fragment_myorders_list_item_header, parent, false);
                holder = new GroupViewHolder();
                holder.orderId = v.findViewById(R.id.order_id);
                holder.orderDate = v.findViewById(R.id.order_date);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (GroupViewHolder) v.getTag();
            }

            OrderInfo orderInfo = orders.get(groupPosition);
            holder.orderId.setText(LocaleHelper.getString(R.string.strOrder) + ' ' + orderInfo.id);
            holder.orderDate.setText(orderInfo.dateOrdered);
            // The listener consumes taps on the header row, so the list does not treat them as
            // group clicks and groups do not collapse.
            v.setOnClickListener(new NoOpClickListener());
            return v;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (orders.size() <= 0) {
                return;
            }

            for (int i = 0; i < orders.size(); i++) {
                listView.expandGroup(i);
            }
        }

        public final class ChildViewHolder {
            public ImageView overlay;
            public ImageView thumbnail;
            public ProgressBar loading;
            public TextView generalInfo;
            public TextView shippingDate;
            public TextView arriveDate;
            public View divider;
        }

        public final class GroupViewHolder {
            public TextView orderId;
            public TextView orderDate;
        }

        public final int thumbnailSize() {
            // Orientation 1 is portrait, which uses a third of the screen width. Other values use
            // a third of the height. Example: a 1080-pixel-wide portrait screen gives 360.
            int orientation = context.getResources().getConfiguration().orientation;
            DisplayMetrics metrics = PurpleRainApp.getLastInstance().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            float size = 0F;

            switch (orientation) {
                case 1:
                    size = screenWidth / 3F;
                    break;
                default:
                    size = screenHeight / 3F;
                    break;
            }

            return (int) size;
        }
    }

    /**
     * Inner class, so it also uses the fragment's startActivity and getActivity. Any exception in
     * a branch is printed, and the tap still counts as handled.
     */
    public final class OrderClickListener implements ExpandableListView.OnChildClickListener {
        public Activity activity;
        public String selectState;

        public String fromWhere;

        public OrderClickListener(FragmentActivity activity, String from, String sta) {
            this.activity = activity;
            this.fromWhere = from;
            this.selectState = sta;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            try {
                // Taken from the adapter so it reflects the filtered list the user sees.
                OrderInfo orderInfo = (OrderInfo) parent.getExpandableListAdapter().getGroup(groupPosition);
                if (orderInfo == null) {
                    Logger.e("MyOrdersFragment", "onClick: order info = null");
                    return false;
                }
                // Records the tapped order on the OrderDialogs instance before any branch runs.
                OrderDialogs.getInstance().orderRecord = orderInfo;
                // Orders with isPa equal to 1 open their url with ACTION_VIEW instead of any
                // in-app screen.
                if (orderInfo.isPa == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(orderInfo.url));
                    startActivity(intent);
                } else {
                    OrderInfo.OrderItem orderItem = orderInfo.items.get(childPosition);
                    // A null fromWhere is treated like "from_my_orders" and opens the detail
                    // screen.
                    if (fromWhere == null || "from_my_orders".equals(fromWhere)) {
                        Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Type 5 with secondary type 2 is passed as a negative code: 5 * -2 gives
                        // -10. Every other item passes its productTypeId unchanged.
                        if (orderItem.productTypeId == 5 && orderItem.productTypeId2 == 2) {
                            bundle.putInt("selected_product_type_id", orderItem.productTypeId * (-orderItem.productTypeId2));
                        } else {
                            bundle.putInt("selected_product_type_id", orderItem.productTypeId);
                        }
                        bundle.putInt("selected_attempt", orderItem.attempt);
                        bundle.putInt("selected_index", childPosition);
                        bundle.putString("selected_item_id", orderItem.id);
                        bundle.putString("selected_order", orderInfo.json);
                        intent.putExtras(bundle);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    } else if ("from_contact_us".equals(fromWhere)) {
                        // A null selectState makes this string switch throw. The catch then turns
                        // the tap into a no-op that still returns true.
                        switch (this.selectState) {
                            case "cancel":
                                // Reprinted orders always get the mixed-order cancel dialog.
                                if (orderInfo.isReprinted) {
                                    OrderDialogs.showMixedOrderCancelDialog(activity, orderInfo.id);
                                    return true;
                                }
                                // When the product is not designated, only auto_sending or
                                // printing orders reach the mixed-order dialog. Every other state
                                // is told it cannot be cancelled.
                                if (!orderInfo.isDesignatedProduct) {
                                    if (orderInfo.orderState != OrderInfo.OrderState.auto_sending && orderInfo.orderState != OrderInfo.OrderState.printing) {
                                        OrderDialogs.showCannotCancelDialog(activity, orderInfo.id);
                                        return true;
                                    }
                                    OrderDialogs.showMixedOrderCancelDialog(activity, orderInfo.id);
                                    return true;
                                }
                                // Designated products: printing confirms directly, and
                                // auto_sending confirms only for a designated vendor. The state at
                                // ordinal 2 cannot be cancelled, and the remaining states go to
                                // feedback.
                                if (orderInfo.orderState == OrderInfo.OrderState.printing) {
                                    OrderDialogs.showCancelConfirmDialog(activity, orderInfo.id);
                                } else if (orderInfo.orderState == OrderInfo.OrderState.auto_sending) {
                                    if (orderInfo.isDesignatedVendor) {
                                        OrderDialogs.showCancelConfirmDialog(activity, orderInfo.id);
                                    } else {
                                        OrderDialogs.showMixedOrderCancelDialog(activity, orderInfo.id);
                                    }
                                } else if (orderInfo.orderState.ordinal() == 2) {
                                    // the state declared right after auto_sending
                                    OrderDialogs.showCannotCancelDialog(activity, orderInfo.id);
                                } else {
                                    OrderDialogs.showFeedbackDialog(activity, orderInfo.id);
                                }
                                break;
                            case "reprint":
                                // The shipment for this item's attempt supplies the delivered
                                // value and the reprint flags used below.
                                OrderInfo.Shipment shipforAttempt = OrderInfo.getShipforAttempt(orderItem.productTypeId, orderItem.attempt, orderItem.state, orderInfo.shipments);
                                // Orders still sending or printing cannot be reprinted yet, and
                                // the message is formatted with the shipment's delivered value.
                                if (orderInfo.orderState == OrderInfo.OrderState.auto_sending || orderInfo.orderState == OrderInfo.OrderState.printing) {
                                    OrderDialogs.getInstance().showCannotReprintDialog(activity,
                                            LocaleHelper.getString(R.string.DLG_TITLE_PRINTING), String.format(LocaleHelper.getString(R.string.DLG_MSG_PRINTING), shipforAttempt.delivered));
                                } else if (orderInfo.orderState.ordinal() == 2) {
                                    // the state declared right after auto_sending
                                    if (shipforAttempt.canReprint) {
                                        // These checks run in order. Already reprinted or no
                                        // reprints left leads to plain feedback, no reprint
                                        // options leads to "WISMO" feedback, and a non-designated
                                        // product leads to plain feedback.
                                        if (orderInfo.isReprinted || AccountManager.getRemainReprintCount() <= 0) {
                                            OrderDialogs.startFeedbackQuestion(activity, orderInfo.id, null, false);
                                            return true;
                                        }

                                        if (orderInfo.reprintsJson == null || orderInfo.reprintsJson.equals("[]")) {
                                            OrderDialogs.startFeedbackQuestion(activity, orderInfo.id, "WISMO", false);
                                            return true;
                                        }

                                        if (!orderInfo.isDesignatedProduct) {
                                            OrderDialogs.startFeedbackQuestion(activity, orderInfo.id, null, false);
                                            return true;
                                        }


                                        // A single reprint option goes straight to self-service
                                        // review, and several open the item picker with the order
                                        // JSON.
                                        if (orderInfo.reprints.size() == 1) {
                                            // only one item can be reprinted
                                            String productId = orderInfo.reprints.get(0).optionId;
                                            OrderDialogs.openSelfServiceReview(activity, orderInfo.id, orderInfo.addressId, new String[]{productId});
                                        } else {
                                            // let the user pick the items to reprint
                                            Bundle bundle = new Bundle();
                                            bundle.putString("selected_order", orderInfo.json);

                                            Intent intent = new Intent(activity, ItemPickerActivity.class);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.putExtras(bundle);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                                        }

                                    } else {
                                        // can not reprint: the ship state decides the message
                                        switch (shipforAttempt.displayInfo.shipState.ordinal()) {
                                            case 0:
                                                String title = TextUtils.isEmpty(shipforAttempt.reprintWarningTitle) ?
                                                        LocaleHelper.getString(R.string.DLG_TITLE_REPRINT)
                                                        : shipforAttempt.reprintWarningTitle;
                                                String message = TextUtils.isEmpty(shipforAttempt.reprintWarningMessage) ?
                                                        String.format(LocaleHelper.getString(R.string.DLG_MSG_REPRINT_NOT_LATE), shipforAttempt.delivered)
                                                        : shipforAttempt.reprintWarningMessage;
                                                OrderDialogs.showCannotReprintDialog(activity, title, message);
                                                break;
                                            case 1:
                                                title = TextUtils.isEmpty(shipforAttempt.reprintWarningTitle) ?
                                                        LocaleHelper.getString(R.string.DLG_TITLE_REPRINT_2)
                                                        : shipforAttempt.reprintWarningTitle;
                                                message = TextUtils.isEmpty(shipforAttempt.reprintWarningMessage) ?
                                                        shipforAttempt.canNotReprintReason
                                                        : shipforAttempt.reprintWarningMessage;
                                                OrderDialogs.showCannotReprintDialog(activity, title, message);
                                                break;
                                            default:
                                                // goto feedback
                                                OrderDialogs.startFeedbackQuestion(activity, orderInfo.id, "WISMO", false);
                                                break;
                                        }
                                    }

                                } else if (orderInfo.orderState.ordinal() == 3) {
                                    // goto feedback
                                    OrderDialogs.startFeedbackQuestion(activity, orderInfo.id, "WISMO", false);
                                }
                                break;
                            case "shippingaddress":
                                // Only designated products that are printing, or auto_sending with
                                // a designated vendor, reach the address change when
                                // canChangeAddress is set. Every other path shows the feedback
                                // dialog.
                                if (orderInfo.isReprinted) {
                                    OrderDialogs.showFeedbackDialog(activity, orderInfo.id);
                                } else {
                                    if (orderInfo.canChangeAddress) {

                                        if (orderInfo.isDesignatedProduct) {
                                            if (orderInfo.orderState == OrderInfo.OrderState.printing) {
                                                OrderDialogs.getInstance().changeShippingAddress(activity, orderInfo.id, orderInfo.addressId);
                                            } else if (orderInfo.orderState == OrderInfo.OrderState.auto_sending) {
                                                if (orderInfo.isDesignatedVendor) {
                                                    OrderDialogs.getInstance().changeShippingAddress(activity, orderInfo.id, orderInfo.addressId);
                                                } else {
                                                    OrderDialogs.showFeedbackDialog(activity, orderInfo.id);
                                                }
                                            } else {
                                                // make feedback
                                                OrderDialogs.showFeedbackDialog(activity, orderInfo.id);
                                            }


                                        } else {
                                            OrderDialogs.showFeedbackDialog(activity, orderInfo.id);
                                        }
                                    } else {
                                        OrderDialogs.showFeedbackDialog(activity, orderInfo.id);
                                    }
                                }
                                break;
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returning true marks the child click as handled on every path that reaches here.
            return true;
        }
    }

    /**
     * Only in the contact-us flow, it rebuilds orderInfos from the orders that fit
     * selectOrderState. Orders without shipments are dropped in all three cases. An unknown state
     * empties the list, and a null state throws into fetchOrders' catch.
     */
    public final void applyFilter() {
        ArrayList<OrderInfo> cancelorderInfos = new ArrayList<>();
        if ("from_contact_us".equals(fromWhere)) {
            switch (selectOrderState) {
                case "reprint":
                    // "reprint" keeps orders with no dormant shipped item.
                    for (OrderInfo orderInfo : orderInfos) {
                        if (orderInfo.shipments.size() <= 0)
                            continue;
                        OrderDialogs.getInstance();
                        if (!OrderDialogs.hasDormantShippedItem(orderInfo)) {
                            cancelorderInfos.add(orderInfo);
                        }
                    }
                    break;
                case "cancel":
                    // "cancel" keeps the orders that canCancelOrder accepts.
                    for (OrderInfo orderInfo : orderInfos) {
                        if (orderInfo.shipments.size() <= 0)
                            continue;
                        OrderDialogs.getInstance();
                        if (OrderDialogs.canCancelOrder(orderInfo, null, null)) {
                            cancelorderInfos.add(orderInfo);
                        }
                    }
                    break;
                case "shippingaddress":
                    for (OrderInfo orderInfo : orderInfos) {
                        if (orderInfo.shipments.size() <= 0)
                            continue;
                        OrderDialogs.getInstance();
                        // "shippingaddress" keeps orders that are sending or printing and also
                        // show the change-address button.
                        boolean shouldBlock = (
                                (orderInfo.orderState == OrderInfo.OrderState.auto_sending || orderInfo.orderState == OrderInfo.OrderState.printing)
                                        && orderInfo.showChangeAddressButton);
                        if (shouldBlock) {
                            cancelorderInfos.add(orderInfo);
                        }
                    }
                    break;
                default:
            }
            // The list is filled in place so the adapter, which holds the same instance, sees the
            // result. The whole merged list is filtered again after every page.
            orderInfos.clear();
            orderInfos.addAll(cancelorderInfos);
        }
        // The refresh expands all groups, then the sticky list gets the adapter again, the dialog
        // closes and the header shows the first order.
        adapter.notifyDataSetChanged();
        stickyListView.setListsData(adapter);
        dismissProgress();
        updateHeader(INITIAL_INDEX);
    }
}
