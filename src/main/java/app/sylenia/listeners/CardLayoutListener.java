/*
 * Builds the personalised card view once the fragment's layout container has been measured, then
 * sets up everything that depends on it. onGlobalLayout creates the card for the fragment's
 * template, stores it in fragment.cardView and inserts it into container.
 * CardView.CardStateListener callbacks then drive the rest. onLoadStarted shows the spinner and
 * locks the diecut frames, and onLoadFailed only restores visibility. onDiecutMissing restores
 * visibility, attaches the photo and caption handlers, renders a caption image from the cache or
 * via TextImageCallback, chooses a diecut and refreshes price, buttons and hint. State is shared
 * through the fragment's fields and the MDSyleNiaCart singleton, so the order of these steps
 * matters.
 */
package app.sylenia.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;

import com.zalrolix.repository.AccountRepository;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDBaseSyleNiaFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardViewFactory;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDHoliayCardEditorActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

/**
 * Called once the card container has been laid out. At this point the card view for the current
 * template is created and added to the container.
 */
public final class CardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Fragment whose fields (templateId, layoutContainer, layoutDiecuts, cardView,
     * selectedDiecutId) this listener reads and writes; every nested callback reaches it through
     * this reference.
     */
    public final MDPersonalizeFragment fragment;
    /**
     * Spinner made visible while the card loads and hidden again by both the failure and the
     * onDiecutMissing callbacks.
     */
    public final ProgressBar progressBar;
    /**
     * Receives the created card view at index 0 and is made INVISIBLE, not GONE, while loading, so
     * it keeps its place in the layout.
     */
    public final ViewGroup container;

    public CardLayoutListener(final MDPersonalizeFragment fragment, final ProgressBar progressBar,
                              final ViewGroup container) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.container = container;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        // The listener removes itself from layoutContainer's observer before any work, so a later
        // layout pass cannot build and add a second card view; this also means the early return
        // below is never retried.
        fragment.layoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // A null or empty template ID leaves the fragment without a card view.
        if (fragment.templateId == null || fragment.templateId.length() <= 0) {
            return;
        }

        MDSyleNiaTemplate template = MDSyleNiaTemplateManager.
                getSyleNiaTemplate(fragment.templateId);

        // The measured width and height are only meaningful after a layout pass, which is why this
        // runs here; the result is stored on the fragment because the callbacks below read
        // fragment.cardView rather than a local.
        fragment.cardView = CardViewFactory.getInstance().createCardView(fragment.getActivity(), template,
                fragment.layoutContainer.getMeasuredWidth(),
                fragment.layoutContainer.getMeasuredHeight(), true, true,
                new CardView.CardStateListener() {
                    @Override
                    public void onLoadStarted() {
                        // Show progress and hide the card area for the duration of the load.
                        progressBar.setVisibility(View.VISIBLE);
                        container.setVisibility(View.INVISIBLE);

                        // Each child of layoutDiecuts is cast to FrameLayout and disabled so no
                        // diecut can be picked mid-load; the same loop at the end of
                        // onDiecutMissing enables them again, but onLoadFailed does not.
                        for (int i = 0; i < fragment.layoutDiecuts.getChildCount(); i++) {
                            FrameLayout frameLayout = (FrameLayout) fragment.layoutDiecuts.getChildAt(i);
                            if (frameLayout != null) {
                                frameLayout.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        progressBar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDiecutMissing(CardView cardView) {
                        progressBar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        // A detached fragment has no activity to start editors from or cast to
                        // MDSyleNiaActivity, so the remaining setup is skipped after visibility is
                        // restored.
                        if (fragment.getActivity() == null) {
                            return;
                        }

                        /*
                         * Clicking the background opens the photo editor, or starts the photo selection
                         * when the cart has no photo yet.
                         */
                        if (!fragment.cardView.isPhotoSlotMissing()) {
                            // The key of the extra is spelled templateID here, while
                            // TextEditClickListener sends templateId; each editor reads the key it
                            // expects. The editor is started from the activity, so its result
                            // arrives at the activity's onActivityResult with request code 0.
                            final View.OnClickListener SELECT_PHOTO_CLICK_LISTENER = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (fragment.cardView.hasCartPhoto()) {
                                        Intent i = new Intent(fragment.getActivity(), MDHoliayCardEditorActivity.class);
                                        i.putExtra("templateID", fragment.templateId);
                                        fragment.getActivity().startActivityForResult(i, 0);
                                    } else {
                                        // Buttons are disabled while the picked photo loads,
                                        // recomputed by updateButtonStatus on failure, and enabled
                                        // on completion, after the host activity is marked
                                        // saved-for-later if it is still alive.
                                        fragment.selectPhoto(fragment.cardView, new CardView.PhotoRefreshListener() {
                                            @Override
                                            public void onLoadStarted() {
                                                fragment.setButtonsEnabled(false);
                                            }

                                            @Override
                                            public void onLoadFailed() {
                                                fragment.updateButtonStatus();
                                            }

                                            @Override
                                            public void onLoadComplete() {
                                                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                                                    ((MDSyleNiaActivity) fragment.getActivity()).setSavedForLater(true);
                                                }
                                                fragment.setButtonsEnabled(true);
                                            }
                                        });
                                    }
                                }
                            };

                            // This uses the callback's cardView argument, not fragment.cardView;
                            // without both a photo view and a background view the background gets
                            // no click handler.
                            if (cardView.photoView != null && cardView.backgroundView != null) {
                                cardView.backgroundView.setOnClickListener(SELECT_PHOTO_CLICK_LISTENER);
                            }

                            // Replacing a photo always goes straight to photo selection, whether
                            // or not the cart already holds one, using the same button handling as
                            // the click handler above.
                            fragment.cardView.setReplacePhotoListener(new CardView.ReplacePhotoListener() {
                                @Override
                                public void onReplacePhoto() {
                                    fragment.selectPhoto(fragment.cardView, new CardView.PhotoRefreshListener() {
                                        @Override
                                        public void onLoadStarted() {
                                            fragment.setButtonsEnabled(false);
                                        }

                                        @Override
                                        public void onLoadFailed() {
                                            fragment.updateButtonStatus();
                                        }

                                        @Override
                                        public void onLoadComplete() {
                                            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                                                ((MDSyleNiaActivity) fragment.getActivity()).setSavedForLater(true);
                                            }
                                            fragment.setButtonsEnabled(true);
                                        }
                                    });
                                }
                            });
                        }

                        if (fragment.cardView != null) {
                            // Taps on the caption go to TextEditClickListener, which opens the
                            // text editor or falls back to photo selection; nothing is attached
                            // when the card has no caption wrapper.
                            final View.OnClickListener TEXT_EDIT_LISTENER = new TextEditClickListener(fragment);
                            if (fragment.cardView.captionWrapper != null) {
                                fragment.cardView.captionWrapper.setOnClickListener(TEXT_EDIT_LISTENER);
                            }
                        }

                        // A caption image is rendered only when the template has no cart item or
                        // its item has no text image yet, so an image already in the cart is
                        // reused as is.
                        MDSyleNiaCart.CardItem item = MDSyleNiaCart.getInstance().
                                getItemByTemplateID(fragment.templateId);

                        if (item == null || item.getTextImage() == null) {
                            // These dp sizes are only a fallback; the caption view's own layout
                            // params replace them when present, and the pair is used only if the
                            // image must be requested from the server.
                            int width = ScreenUtils.dipToPixels(AppState.getApplication(), 337);
                            int height = ScreenUtils.dipToPixels(AppState.getApplication(), 50);
                            if (fragment.cardView != null && fragment.cardView.getCaptionView() != null) {
                                width = fragment.cardView.getCaptionView().getLayoutParams().width;
                                height = fragment.cardView.getCaptionView().getLayoutParams().height;
                            }

                            int fontSize;
                            int color;
                            String text;

                            MDSyleNiaTemplate template = MDSyleNiaTemplateManager.
                                    getSyleNiaTemplate(fragment.templateId);

                            // The text comes from the saved cart item with its font size and color
                            // if any; otherwise from the template's caption slot; otherwise it is
                            // null and nothing is rendered.
                            if (item != null && item.getText() != null) {
                                text = item.getText();
                                fontSize = item.getFontSize();
                                color = item.getFontColor();
                            } else if (template.getSyleNiaTemplateCaptionSlot() != null && template.getSyleNiaTemplateCaptionSlot().caption != null) {
                                text = template.getSyleNiaTemplateCaptionSlot().caption;
                                color = template.getSyleNiaTemplateCaptionSlot().color;
                                fontSize = template.getSyleNiaTemplateCaptionSlot().size;

                                String lastName = AccountRepository.getInstance().getAccountLastName();
                                // A missing last name becomes an empty string, so placeholders are
                                // simply removed instead of producing the text null.
                                if (lastName == null) {
                                    lastName = "";
                                }

                                if (text != null) {
                                    // This turns the two-character sequence backslash-n from the
                                    // template into a real line break.
                                    text = text.replace("\\n", "\n");
                                    // Only the first matching placeholder form is replaced. The
                                    // forms ending in s or S are tested before the bare ones
                                    // because they contain them, and the trailing letter is
                                    // swallowed and replaced by pluralize(lastName). The case of
                                    // the placeholder picks upper, capitalised or lower case, e.g.
                                    // {Last Name} with smith gives Smith.
                                    if (text.contains("{LAST NAME}s")) {
                                        text = text.replace("{LAST NAME}s", fragment.pluralize(lastName).toUpperCase());
                                    } else if (text.contains("{LAST NAME}S")) {
                                        text = text.replace("{LAST NAME}S", fragment.pluralize(lastName).toUpperCase());
                                    } else if (text.contains("{Last Name}s")) {
                                        String last = fragment.pluralize(lastName);
                                        if (last.length() > 0) {
                                            // Only the first character is upper-cased and the
                                            // remaining letters keep their original case.
                                            String firstLetter = last.substring(0, 1);
                                            last = last.replaceFirst(firstLetter, firstLetter.toUpperCase());
                                        }
                                        text = text.replace("{Last Name}s", last);
                                    } else if (text.contains("{Last Name}S")) {
                                        String last = fragment.pluralize(lastName);
                                        if (last.length() > 0) {
                                            String firstLetter = last.substring(0, 1);
                                            last = last.replaceFirst(firstLetter, firstLetter.toUpperCase());
                                        }
                                        text = text.replace("{Last Name}S", last);
                                    } else if (text.contains("{last name}s")) {
                                        text = text.replace("{last name}s", fragment.pluralize(lastName).toLowerCase());
                                    } else if (text.contains("{last name}S")) {
                                        text = text.replace("{last name}S", fragment.pluralize(lastName).toLowerCase());
                                    } else if (text.contains("{LAST NAME}")) {
                                        text = text.replace("{LAST NAME}", lastName.toUpperCase());
                                    } else if (text.contains("{Last Name}")) {
                                        String last = lastName;
                                        if (last.length() > 0) {
                                            String firstLetter = last.substring(0, 1);
                                            last = last.replaceFirst(firstLetter, firstLetter.toUpperCase());
                                        }
                                        text = text.replace("{Last Name}", last);
                                    } else if (text.contains("{last name}")) {
                                        text = text.replace("{last name}", lastName.toLowerCase());
                                    }
                                }
                            } else {
                                text = null;
                                fontSize = 0;
                                color = 0;
                            }

                            // The cache key combines the text with the slot's font name, kerning,
                            // leading, alignment and rotation plus the chosen size and color, so
                            // changing any of them misses the cache.
                            if (text != null && text.length() != 0) {
                                String resultImg = MDCardCacheManager.getCachedTextImage(
                                        text,
                                        template.getSyleNiaTemplateCaptionSlot().fontName,
                                        fontSize,
                                        color,
                                        template.getSyleNiaTemplateCaptionSlot().kerning,
                                        template.getSyleNiaTemplateCaptionSlot().leading,
                                        template.getSyleNiaTemplateCaptionSlot().align,
                                        template.getSyleNiaTemplateCaptionSlot().rotate);

                                if (!TextUtils.isEmpty(resultImg)) {
                                    // On a cache hit the cart gets the image first, the caption is
                                    // redrawn from it, and then the text, size and color are
                                    // recorded, the same order TextImageCallback uses.
                                    if (fragment.cardView != null) {
                                        MDSyleNiaCart.getInstance().updateTextImage(fragment.templateId, resultImg);
                                        fragment.cardView.refreshCaptionImage();
                                        MDSyleNiaCart.getInstance().updateText(fragment.templateId, text, fontSize, color);
                                    }
                                } else {
                                    // On a miss the image is requested asynchronously;
                                    // TextImageCallback applies it to the cart and card and stores
                                    // it in the cache for next time.
                                    MDBaseSyleNiaFragment.getTextImage(text, fontSize, color, width, height, template,
                                            new TextImageCallback(fragment, text, fontSize, color, template));
                                }
                            }
                        }

                        // Initialize the default diecut
                        if (MDSyleNiaCart.getInstance().getItemByTemplateID(fragment.templateId) == null) {
                            // With no cart item the template's default diecut is selected and
                            // remembered; if the template or its default ID is missing only an
                            // error is logged and no diecut is selected.
                            MDSyleNiaTemplate diecutTemplate = MDSyleNiaTemplateManager.
                                    getSyleNiaTemplate(fragment.templateId);
                            if (diecutTemplate == null) {
                                Logger.e("MDPersonalizeFragment", "initDefaultDiecut--->template==null");
                            } else {
                                String defaultDiecutId = diecutTemplate.getDefaultDiecutID();
                                if (defaultDiecutId != null && defaultDiecutId.length() > 0) {
                                    fragment.selectDiecut(defaultDiecutId);
                                    fragment.selectedDiecutId = defaultDiecutId;
                                } else {
                                    Logger.e("MDPersonalizeFragment", "initDefaultDiecut--->default_diecutID==null");
                                }
                            }
                        } else {
                            Logger.e("MDPersonalizeFragment", "initDefaultDiecut--->cartItem!=null");
                            // With a cart item the diecut ID is taken from the fragment if already
                            // set, else from the item, else from the template's default, and the
                            // resulting ID is then selected.
                            if (TextUtils.isEmpty(fragment.selectedDiecutId)) {
                                fragment.selectedDiecutId = MDSyleNiaCart.getInstance()
                                        .getItemByTemplateID(fragment.templateId).getDieCutId();
                            }
                            if (TextUtils.isEmpty(fragment.selectedDiecutId)) {
                                MDSyleNiaTemplate diecutTemplate = MDSyleNiaTemplateManager.
                                        getSyleNiaTemplate(fragment.templateId);
                                if (diecutTemplate == null) {
                                    Logger.e("MDPersonalizeFragment", "initDefaultDiecut--->template==null");
                                } else {
                                    fragment.selectedDiecutId = diecutTemplate.getDefaultDiecutID();
                                    fragment.selectDiecut(fragment.selectedDiecutId);
                                }
                            } else {
                                fragment.selectDiecut(fragment.selectedDiecutId);
                            }
                        }

                        // The price picker and button state are refreshed only after the diecut
                        // choice above, and the diecut frames are unlocked again to undo
                        // onLoadStarted.
                        MDPersonalizeFragment.initPricePicker(fragment);
                        fragment.updateButtonStatus();

                        for (int i = 0; i < fragment.layoutDiecuts.getChildCount(); i++) {
                            FrameLayout frameLayout = (FrameLayout) fragment.layoutDiecuts.getChildAt(i);
                            if (frameLayout != null) {
                                frameLayout.setEnabled(true);
                            }
                        }

                        // The hint is updated last so it reflects the diecut selected above.
                        fragment.updateDieCutHint();
                    }
                });

        // Index 0 puts the card beneath any other children of the container in drawing order.
        container.addView(fragment.cardView, 0);
    }
}
