/*
 * Screen where the user picks a returning-address envelope design from an endlessly looping
 * Gallery. onCreateView loads the template ids, wires the buttons and handles the banner URL. It
 * calls setupPager directly only when there is no banner; otherwise the banner load goes to
 * listeners built with this fragment. setupPager builds the adapter, restores the last edited
 * template and works out pageWidth, the pixel size used for both sides of each envelope frame.
 * currentPosition indexes the real template list, and the "make envelope" button hands the id at
 * that index to the host activity.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardViewFactory;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.EnvelopeFrameView;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.views.LiveBannerView;

import app.display.ScreenUtils;
import app.core3.AppState;
import app.holiday.network.HolidayPriceConfig;
import app.sylenia.listeners.ChooseAddressBannerCallback;
import app.sylenia.listeners.ChooseAddressImageListener;
import app.sylenia.listeners.ChooseAddressItemClickListener;
import app.sylenia.listeners.ChooseAddressSelectionListener;
import app.log.Logger;
import app.ui.LogStringHelpers;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import apiclient.ApiClient;
import text.MessageBuilder;

import java.util.ArrayList;
import java.util.List;

public class MDChooseAddressDesignFragment extends MDBaseSyleNiaFragment {
    public static final int defaultIndex = 0;
    public ImageView bannerImage;
    public LiveBannerView liveBanner;
    public FrameLayout bannerContainer;

    public TextView noThanksText;
    public Button makeEnvelopeButton;

    public Gallery pager;
    public TemplatePagerAdapter adapter;
    /**
     * Zero means not yet computed. onCreateView resets it so each new view recomputes it.
     */
    public int pageWidth = 0;
    /**
     * Index into templateIds, not into the Gallery's virtual positions. setCurrentPosition clamps
     * it.
     */
    public int currentPosition = 0;
    public ArrayList templateIds = new ArrayList();

    /**
     * Returns "" for an empty list. Otherwise it relies on setCurrentPosition having kept
     * currentPosition within the list.
     */
    public final String getSelectedTemplateId() {
        if (templateIds == null || templateIds.size() == 0) {
            return "";
        }
        int idx = currentPosition;
        return (String) templateIds.get(idx);
    }

    /**
     * Keeps only templates with a non-empty id, in the manager's order. It assigns a new list
     * instead of clearing the old one, so an adapter built on the previous list keeps its own
     * copy.
     */
    public final void loadTemplateIds() {
        ArrayList<MDSyleNiaAddressDesignTemplate> gredientTemplates = MDSyleNiaTemplateManager.getInstance().getAllReturningAddressDesignTemplates();
        ArrayList ids = new ArrayList();
        if (gredientTemplates != null && gredientTemplates.size() > 0) {
            for (int i = 0; i < gredientTemplates.size(); i++) {
                MDSyleNiaAddressDesignTemplate tempalte = gredientTemplates.get(i);
                if (tempalte.getTemplateID() != null && tempalte.getTemplateID().length() > 0) {
                    ids.add(tempalte.getTemplateID());
                }
            }
        }
        templateIds = ids;
    }

    /**
     * Does nothing without an attached activity, because the page-width step needs
     * requireActivity.
     */
    public final void setupPager() {
        if (getActivity() == null) {
            return;
        }
        adapter = new TemplatePagerAdapter(templateIds);
        // Clamps a stale position, for example one left over from a longer list, before the ids
        // are reloaded.
        boolean job = currentPosition >= templateIds.size();
        if (job) {
            setCurrentPosition(defaultIndex);
        }
        try {
            loadTemplateIds();
            // The adapter is rebuilt after reloading, so its itemViews array matches the fresh
            // list size.
            adapter = new TemplatePagerAdapter(templateIds);
            pager.setAdapter(adapter);
            pager.setBackgroundColor(16711680);
            pager.setBackgroundResource(R.drawable.empty);
            pager.setOnItemSelectedListener(new ChooseAddressSelectionListener(this));
            pager.setOnItemClickListener(new ChooseAddressItemClickListener(this));
            // start near the middle of the endless gallery, aligned to the first template
            String select_template_id = MDSyleNiaCart.getInstance().getLastEditRATemplateId();
            if (!TextUtils.isEmpty(select_template_id)) {
                // indexOf gives -1 for an id no longer in the list, so the selection falls back
                // to the default first template.
                int indexSelectedTemplate = templateIds.indexOf(select_template_id);
                if (indexSelectedTemplate < 0) {
                    indexSelectedTemplate = defaultIndex;
                }
                if (templateIds.size() > 1) {
                    // Example with 4 templates: MAX_VALUE/2 is 1073741823, and 1073741823 % 4 is
                    // 3, so the base is 1073741820. Adding index 2 gives 1073741822, which
                    // toRealPosition maps back to 2. With one template nothing is selected,
                    // because getCount is then 1.
                    pager.setSelection((Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % templateIds.size()) + indexSelectedTemplate);
                }
            } else if (templateIds.size() > 1) {
                pager.setSelection(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % templateIds.size());
            }
        } catch (Exception ex) {
            // A failure in any setup step is only logged, and page-width initialisation below
            // still runs.
            Logger.d("MDChooseAddressDesignFragment", ex.toString());
        }
        //init page width
        if (pageWidth <= 0) {
            int screen_width = ScreenUtils.getScreenWidth(this.requireActivity());
            int padding = 40, margin = 60;//dp
            // The page is the screen width minus 40dp and 60dp converted to pixels. For example, a
            // 1080px screen at density 3 gives 1080 - 120 - 180 = 780.
            pageWidth = (int) ((float) screen_width - ScreenUtils.dipToPixels(AppState.getApplication(), padding) - ScreenUtils.dipToPixels(AppState.getApplication(), margin));
            LogStringHelpers.logIntValue(MessageBuilder.newBuilder("initPageView, page_width: "), pageWidth, "SyleNia_Size");
        }
        ViewTreeObserver vto = pager.getViewTreeObserver();
        // The listener removes itself on its first call, so it runs at most once per setupPager.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The screen-width step above runs first, so this branch only acts when that
                // result was zero or negative. The pager's measured height then becomes the square
                // size, and each built envelope frame is resized and reloaded.
                if (pageWidth <= 0 && pager.getMeasuredHeight() > 0) {
                    pageWidth = pager.getMeasuredHeight();
                    try {
                        for (int i = 0; i < adapter.itemViews.length; ++i) {
                            if (adapter.itemViews[i] != null) {
                                ViewGroup mainView = adapter.itemViews[i].findViewById(R.id.template_container);
                                // Relies on inflateView inserting the envelope frame at child
                                // index 0 of template_container.
                                EnvelopeFrameView bgGroup = (EnvelopeFrameView) mainView.getChildAt(0);
                                if (bgGroup != null) {
                                    bgGroup.viewHeight = pageWidth;
                                    bgGroup.viewWidth = pageWidth;
                                    bgGroup.loadBackground();
                                }
                                Logger.d("SyleNia_Size", "index: " + i + " page_width: " + pageWidth);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A position past the end becomes the last index. With an empty list that gives -1, which
     * getSelectedTemplateId never reads because it returns "" first. Negative inputs pass through
     * unchanged, and any exception, such as a null list, resets the position to 0.
     */
    public final void setCurrentPosition(int position) {
        try {
            if (position < templateIds.size()) {
                currentPosition = position;
            } else {
                currentPosition = templateIds.size() - 1;
            }
        } catch (Exception ex) {
            currentPosition = 0;
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the options menu so the up arrow reaches onOptionsItemSelected. The host
        // activity must be an AppCompatActivity for the cast on the next line.
        this.setHasOptionsMenu(true);
        ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        pageWidth = 0;
        loadTemplateIds();
        rootView = inflater.inflate(R.layout.md_fragment_sylenia_select_address_design, container, false);

        bannerImage = rootView.findViewById(R.id.ImageView_banner);
        bannerContainer = rootView.findViewById(R.id.FrameLayout_banner_container);


        noThanksText = rootView.findViewById(R.id.txt_nothanks);
        makeEnvelopeButton = rootView.findViewById(R.id.button_make_envelope);

        RelativeLayout pagerContainer = rootView.findViewById(R.id.container_pager);
        pager = rootView.findViewById(R.id.pager);
        String bannerURLString = HolidayPriceConfig.getHCRABannerUrl();
        // replace is called before the emptiness check, so the configured banner URL must be
        // non-null.
        bannerURLString = bannerURLString.replace("ios", "android");
        if (TextUtils.isEmpty(bannerURLString)) {

        } else {
            // Both upsell-mode branches fill the "%@" placeholder with "_designer".
            if (bannerURLString.contains("%@")) {
                String suffix = "";
                if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_DEALS || UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
                    suffix = "_designer";
                    bannerURLString = bannerURLString.replace("%@", suffix);
                } else {
                    suffix = "_designer";
                    bannerURLString = bannerURLString.replace("%@", suffix);
                }
            }
        }


        if (TextUtils.isEmpty(bannerURLString)) {
            setupPager();
        } else {
            // URLs ending in jpg, jpeg or png are loaded straight into the banner image. Any other
            // URL is fetched as JSON and handled by the banner callback.
            if (bannerURLString.endsWith("jpg") || bannerURLString.endsWith("jpeg") || bannerURLString.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(bannerURLString, bannerImage, new ChooseAddressImageListener(this));
            } else {
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerURLString), new ChooseAddressBannerCallback(this));
            }


        }
        bannerImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the banner opens the promo overlay, which loads its own configured URL.
                PromoOverlayDialog dialog = new PromoOverlayDialog(getActivity());
                dialog.show();
            }
        });

        // underline the no-thanks text
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);
        // "No thanks" saves the current state through the host activity without choosing a design.
        noThanksText.setOnClickListener(v -> ((MDSyleNiaActivity) getActivity()).saveSyleNia());
        makeEnvelopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be an MDSyleNiaActivity.
                MDSyleNiaActivity activity = (MDSyleNiaActivity) getActivity();
                activity.showEditReturnAddress(getSelectedTemplateId());
            }
        });

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. Every item returns true, so this fragment consumes all menu
        // selections.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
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
        //if the page width exceeds the pager's measured height, clamp it to that height
        if (pageWidth >= pager.getMeasuredHeight() && pager.getMeasuredHeight() > 0) {
            pageWidth = pager.getMeasuredHeight();
            LogStringHelpers.logIntValue(MessageBuilder.newBuilder("onResume, page_width: "), pageWidth, "SyleNia_Size");
        }
    }

    @Override
    public final void release() {

    }

    /**
     * Holds the views for one template page. inflateView reuses rootView once it has been
     * inflated, tags the root with its real index, and shows the caption only when the template
     * has a non-empty one. It then inserts an envelope frame sized to the current pageWidth as a
     * square, showing the front photo without the returning address. Exceptions are printed and
     * the root view is still returned.
     */
    public final class EnvelopeTemplateView {
        public String templateId;
        public ViewGroup templateContainer;
        public TextView captionView;
        public View rootView;
        public ProgressBar loadingIndicator;

        public EnvelopeTemplateView(String tempalteID) {
            templateId = tempalteID;
        }

        public final View inflateView(final ViewGroup parent, LayoutInflater inflater, final int index) {
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.md_item_sylenia_envelope_template, parent, false);
            }
            rootView.setTag("returning_address_template_container" + index);
            RelativeLayout gview = rootView.findViewById(R.id.template_root);
            int gview_size = pageWidth;
            templateContainer = rootView.findViewById(R.id.template_container);
            loadingIndicator = rootView.findViewById(R.id.loading);
            captionView = rootView.findViewById(R.id.template_caption);
            try {
                if (templateId != null && templateId.length() > 0) {
                    MDSyleNiaAddressDesignTemplate template = MDSyleNiaTemplateManager.getReturningAddressTemplate(templateId);
                    if (captionView != null) {
                        if (template != null && !TextUtils.isEmpty(template.getCaption())) {
                            captionView.setText(template.getCaption());
                        }
                    }
                    CardViewFactory.getInstance();
                    // The frame reports back through a listener that holds this page holder.
                    EnvelopeVisibilityListener visibilityListener = new EnvelopeVisibilityListener(this);
                    EnvelopeFrameView bgGroup = new EnvelopeFrameView(getActivity(), null);
                    bgGroup.template = template;
                    bgGroup.viewWidth = gview_size;
                    bgGroup.viewHeight = gview_size;
                    bgGroup.useFrontPhoto = true;
                    bgGroup.useReturningAddress = false;
                    bgGroup.callback = visibilityListener;
                    bgGroup.loadBackground();
                    // Inserted at index 0, which is where setupPager's layout listener looks for
                    // the frame.
                    templateContainer.addView(bgGroup, 0);
                }
            } catch (Exception ec) {
                ec.printStackTrace();
            }

            return rootView;
        }

    }//end of EnvelopeTemplateView

    /**
     * Endless adapter: more than one template reports Integer.MAX_VALUE items, and every position
     * maps back to a real index. itemViews caches one view per real index and is sized when the
     * adapter is built.
     */
    public final class TemplatePagerAdapter extends BaseAdapter {
        public List<String> templateIds;
        public View[] itemViews;

        public TemplatePagerAdapter(ArrayList templateIds) {
            this.templateIds = templateIds;
            itemViews = new View[templateIds.size()];
        }

        /**
         * Reduces only positions at or past the size. For example, with 4 templates position 9
         * maps to 1, while 3 stays 3.
         */
        public final int toRealPosition(int position) {
            if (position >= templateIds.size()) {
                position = position % templateIds.size();
            }
            return position;
        }

        /**
         * Returns 0 for a null or empty list, 1 for a single template, and Integer.MAX_VALUE
         * otherwise, so the Gallery can scroll as if there were no end.
         */
        public int getCount() {
            int count = 0;
            if (templateIds != null) {
                if (templateIds.size() > 1) {
                    count = Integer.MAX_VALUE;
                } else if (templateIds.size() == 1) {
                    count = 1;
                }
            }
            return count;
        }

        public Object getItem(int position) {
            return templateIds.get(toRealPosition(position));
        }

        public long getItemId(int position) {
            return toRealPosition(position);
        }

        /**
         * convertView is ignored. Views come from the per-index cache and are built on first use.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = toRealPosition(position);
            View curView = itemViews[index];
            if (curView == null) {
                EnvelopeTemplateView etv = new EnvelopeTemplateView(templateIds.get(index));
                curView = etv.inflateView(parent, getLayoutInflater(), index);
                itemViews[index] = curView;
            }

            // prepare the following item as well
            int nextIndex = toRealPosition(index + 1);
            View nextView = itemViews[nextIndex];
            if (nextView == null) {
                EnvelopeTemplateView etv = new EnvelopeTemplateView(templateIds.get(nextIndex));
                nextView = etv.inflateView(parent, getLayoutInflater(), nextIndex);
                itemViews[nextIndex] = nextView;
            }

            // A view already shown at another position gets a fresh copy, since one view cannot
            // sit in the gallery twice.
            if (curView.getParent() != null) {
                return new EnvelopeTemplateView(templateIds.get(index)).inflateView(parent, getLayoutInflater(), index);
            }
            return curView;
        }
    }//end of TemplatePagerAdapter
}
