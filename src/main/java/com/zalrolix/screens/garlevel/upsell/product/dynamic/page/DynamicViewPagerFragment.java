/*
 * Shows the templates of the current product as a horizontal carousel under an optional banner.
 * onCreateView copies the template ids from AppSettings, runs LookupConsumer over each id, wires
 * the buttons and calls loadBanner. With no banner, loadBanner calls setupPager directly;
 * otherwise it starts an image load or a JSON request with its own callback. setupPager builds the
 * adapter once and places the list far from position 0. DynamicPagerAdapter reports
 * Integer.MAX_VALUE items and maps each position onto templateIds by modulo. The purchase button
 * and getCenteredTemplateId use the same mapping to find the template under the snap point.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import apiclient.ApiClient;
import app.cache.TemplateManager;
import app.cart.dynamic.DynamicItemManager;
import app.designer.AppSettings;
import app.display.CallbackRunner;
import app.display.ScreenUtils;
import app.galnovio.DynamicBannerCallback;
import app.galnovio.LookupConsumer;
import app.garlevel.clicks.MultiEventHandler;
import app.garlevel.clicks.UpsellListener;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseTemplateFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.views.ItemClickSupport2;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Template list of a dynamic product: a looping carousel of the templates of the selected pcu
 * under the banner. Tapping the centred template, or the purchase button, opens its designer.
 */
public class DynamicViewPagerFragment extends MDBaseTemplateFragment {
    public static final int INITIAL_POSITION = 0;

    public View rootView;
    public RelativeLayout bannerLayout;
    public ImageView bannerImage;
    public RecyclerView pager;
    public Button purchaseButton;
    public TextView noThanksText;

    public LinearLayoutManager layoutManager;
    public LinearSnapHelper snapHelper;
    public DynamicPagerAdapter adapter;
    /**
     * Runs on the main thread; release removes everything posted to it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter and the snap lookup index into this list by position modulo its size.
     */
    public ArrayList<String> templateIds = new ArrayList<>();
    /**
     * Set only when the host is MDUpsellTemplateActivity. While it is null the buttons and
     * showTemplate do nothing.
     */
    public MDUpsellTemplateActivity upsellActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MDUpsellTemplateActivity) {
            upsellActivity = (MDUpsellTemplateActivity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.md_fragment_upsell_dynamic_viewpager, container, false);
        bannerLayout = rootView.findViewById(R.id.banner_layout);
        bannerImage = rootView.findViewById(R.id.image_banner);
        pager = rootView.findViewById(R.id.pager);
        purchaseButton = rootView.findViewById(R.id.button_purchase);
        noThanksText = rootView.findViewById(R.id.txt_nothanks);

        // Cleared before it is refilled, so a recreated view does not duplicate ids.
        templateIds.clear();
        templateIds.addAll(AppSettings.getInstance().getTemplateIds());
        // Each template opens on its default sub layout.
        templateIds.forEach(new LookupConsumer());

        noThanksText.setPaintFlags(noThanksText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.setOnClickListener(v -> {
            if (upsellActivity != null) {
                upsellActivity.onNoThanks();
            }
        });
        purchaseButton.setOnClickListener(v -> {
            // Opens the centred template; nothing happens when none is centred.
            String id = getCenteredTemplateId();
            if (id != null) {
                showTemplate(id);
            }
        });
        loadBanner();
        return rootView;
    }

    /** An image banner goes into bannerImage, any other url names a live banner; the pager is set up after it. */
    public final void loadBanner() {
        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        // With no upsell group or an empty banner url, the pager is set up right away.
        if (group == null || TextUtils.isEmpty(group.banner)) {
            setupPager();
            return;
        }
        MDBaseUpsellFragment.initBannerTopMargin(group, bannerImage);
        String url = group.banner;
        // The suffix check is case-sensitive, so a url ending in ".PNG" goes to the JSON request.
        if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
            MDResourceHelper.getInstance().loadImage(url, bannerImage, new UpsellListener(this, 9));
        } else {
            ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(url), new DynamicBannerCallback(this));
        }
    }

    /**
     * Builds the carousel once; later calls only redraw it. With two or more templates the list
     * loops, starting far in so that it scrolls both ways.
     */
    public final void setupPager() {
        if (getActivity() == null) {
            return;
        }
        // Later calls only refresh the existing adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new DynamicPagerAdapter(this);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(adapter);
        // With one template there is no loop and no scroll; the item count equals the list size.
        if (templateIds.size() > 1) {
            String lastId = TemplateManager.getInstance().lastTemplateId;
            // Starting at a multiple of the size keeps the modulo aligned: with 4 templates the
            // start is 20000, which shows index 0. If the last template is index 2, the start is
            // 20002.
            int start = templateIds.size() * 5000;
            if (restoreLastTemplate && templateIds.contains(lastId)) {
                start += templateIds.indexOf(lastId);
            }
            pager.scrollToPosition(start);
        }
        // The pager stays invisible here; the CallbackRunner is posted to run 100 ms later.
        pager.setVisibility(View.INVISIBLE);
        // getCenteredTemplateId returns null until this field is set.
        snapHelper = new LinearSnapHelper();
        handler.postDelayed(new CallbackRunner(2, this, false), 100);
        ItemClickSupport2.addTo(pager).itemClickListener = new MultiEventHandler(this, 0);
    }

    /** The template under the snap point, or null before the carousel is built. */
    public final String getCenteredTemplateId() {
        if (snapHelper == null || layoutManager == null || templateIds.isEmpty()) {
            return null;
        }
        View snap = snapHelper.findSnapView(layoutManager);
        if (snap == null) {
            return null;
        }
        int position = pager.getChildAdapterPosition(snap);
        // Maps the adapter position back onto the list, for example 20003 with 4 templates gives
        // index 3. A view without an adapter position gives null.
        return position >= 0 ? templateIds.get(position % templateIds.size()) : null;
    }

    public final void showTemplate(String templateId) {
        if (upsellActivity != null) {
            // The id is stored on the activity before it is asked to show the template.
            upsellActivity.templateId = templateId;
            upsellActivity.showTemplate(templateId);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The designs may have changed while the designer was shown.
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** One preview per template, each the template's current design on its product image. */
    public static final class DynamicPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final DynamicViewPagerFragment fragment;

        public DynamicPagerAdapter(DynamicViewPagerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getItemCount() {
            // 0 or 1 templates give that count; 2 or more give Integer.MAX_VALUE, so the carousel
            // can scroll a long way in both directions.
            int size = fragment.templateIds.size();
            return size < 2 ? size : Integer.MAX_VALUE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            // Items are as wide as the pager is tall, at most four fifths of the screen width.
            int width = Math.min(parent.getHeight(), ScreenUtils.getScreenWidth(parent.getContext()) * 4 / 5);
            frame.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            QuadaVik quadaVik = new QuadaVik(parent.getContext());
            frame.addView(quadaVik, new FrameLayout.LayoutParams(width, width));
            return new RecyclerView.ViewHolder(frame) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // This check avoids a modulo by zero below.
            if (fragment.templateIds.isEmpty()) {
                return;
            }
            String id = fragment.templateIds.get(position % fragment.templateIds.size());
            DynamicItem item = DynamicItemManager.getInstance().getItem(id);
            QuadaVik quadaVik = (QuadaVik) ((ViewGroup) holder.itemView).getChildAt(0);
            // A recycled holder is emptied first, so a template with no item or layout shows blank
            // instead of an older design.
            quadaVik.removeAllViews();
            if (item == null || item.getLayout() == null) {
                return;
            }
            // The width set in onCreateViewHolder also serves as the height, so the design is
            // square.
            int width = quadaVik.getLayoutParams().width;
            HashMap<String, QuadaVik.SlotViewParams> params = DynamicFragment.buildViewParams(item,
                    DynamicFragment.getOverlayElement(item), width, width);
            DynamicFragment.initItemSlots(quadaVik, quadaVik.getContext(), item, params,
                    new QuadaVik.PcuFlags(false, true, false, false), null);
        }
    }
}
