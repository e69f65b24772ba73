/*
 * Lets the user fill in caption text for a self-inking stamp design, shows a rendered preview and
 * sends the result on to checkout. onCreateView fetches a ucdid and design data when the cart's
 * card item has none, builds the caption list and registers it in the cart singleton, then calls
 * updatePreview. updatePreview writes the current captions and raster choice into the card's
 * design JSON. It then shows either the cached template photo or a server-rendered preview.
 * validateAndSave checks the fields in stages, copies the trimmed text back into the shared
 * caption items, stores a square preview bitmap and asks the host activity to check out. All steps
 * share the card item that MDSelfSelbeDexCart keys by selectedTemplateId.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.util.CollectionUtils;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsCaptionItem;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import apiclient.ApiClient;
import androidx.core.content.ContextCompat;
import app.upsell4.ProductType;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.holiday.HolidayTemplate;
import app.holiday.TemplateCache;
import selbedex.ui.InitialsFieldLayoutListener;
import app.colors.EmojiUtils;
import app.analytics.tracking.DialogDismissListener;
import app.upload2.SyleNiaApi;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * selectedTemplateId and rootView are inherited, not declared here; every cart lookup below is
 * keyed by selectedTemplateId.
 */
public class MDSelfInkPersonalizeFragment extends MDSelfInkBaseFragment {
    public static final int DEFAULT_INDEX = 0;
    public TextView saveText;
    public TextView quantityText;
    public Button purchaseButton;
    public ScrollView scrollView;
    public LinearLayout editTextContainer;
    public ImageView demoImage;
    public TextView guideText;
    public LinearLayout controlsLayout;
    public LinearLayout priceTotalLayout;
    public ProgressDialog progressDialog;

    /**
     * Caption input fields keyed by caption id. Each field must carry its maximum length as an
     * Integer tag, which validateAndSave unboxes.
     */
    public SparseArray<EditText> editTexts = new SparseArray<>();
    /**
     * Set in onCreateView: validColorSpan is opaque black (0xFF000000) and invalidColorSpan uses
     * the invalid_caption_color resource.
     */
    public ForegroundColorSpan validColorSpan;
    public ForegroundColorSpan invalidColorSpan;
    /**
     * After onCreateView and updatePreview this is the same list object as the card item's
     * captionItems, so writing to its items also updates the cart.
     */
    public List<MDFieldsCaptionItem> captionItems;
    /**
     * Non-null means the design has an initials field. Validation then consults the card's
     * selectedRasterId and allows at most one non-space character.
     */
    public EditText initialsEditText;
    /**
     * A copy of the template's raster items; updatePreview edits raster_objects in the design JSON
     * only when this is non-empty.
     */
    public ArrayList rasterIds = new ArrayList();
    /**
     * updatePreview cancels and replaces this timer on each template-photo load, and release()
     * cancels it.
     */
    public Timer timer;
    public TimerTask timerTask;

    /**
     * Runs checks in stages and stops at the first stage that fails, showing one dialog. The
     * stages are: not everything blank, every field present, lengths within limits, ucdid known.
     * Only then does it commit the text, save the preview bitmap and call handleCheckout.
     */
    public final void validateAndSave() {
        ScreenUtils.hideSoftKeyboard(getActivity());
        MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId);
        // This local list shadows the captionItems field until it is reassigned below.
        List<MDFieldsCaptionItem> captionItems = cardItem.captionItems;
        // no caption holds any text
        boolean isAllEmpty = true;
        // every caption was edited and left empty
        boolean isAllCleared = true;

        // A null content counts as not cleared, blank text changes neither flag, and any non-blank
        // text clears both. Example: ["", ""] leaves both flags true, [null, ""] leaves only
        // isAllEmpty true, and ["A", null] clears both.
        for (MDFieldsCaptionItem item : captionItems) {
            String content = item.content;
            if (content == null) {
                isAllCleared = false;
            } else if (!TextUtils.isEmpty(content.trim())) {
                isAllEmpty = false;
                isAllCleared = false;
            }
        }


        // With an initials field, selectedRasterId -1 clears only isAllEmpty, -10 clears only
        // isAllCleared, and any other id clears both.
        if (this.initialsEditText != null) {
            if (cardItem.selectedRasterId == -1) {
                isAllEmpty = false;
            } else if (cardItem.selectedRasterId == -10) {
                isAllCleared = false;
            } else {
                isAllEmpty = isAllCleared = false;
            }
        }

        // Fails when either flag survives. For example, all blank captions and no initials field
        // leave isAllEmpty true, so the all-empty dialog shows.
        boolean isValid = !isAllEmpty && !isAllCleared;
        if (!isValid) {
            (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.TEXT_REQUIRED_FIELDS_DIALOG_TITLE).setMessage(R.string.TEXT_ALL_EMPTY_DIALOG_CONTENT).setPositiveButton(R.string.TXT_OK, null).create().show();
        }

        if (isValid) {
            cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId);
            captionItems = cardItem.captionItems;
            // When an initials field exists and selectedRasterId is -1, this stage fails at once
            // with the initials dialog. Otherwise any field whose caption item content is still
            // null fails it.
            if (this.initialsEditText == null || cardItem.selectedRasterId != -1) {
                for (int i = 0; i < this.editTexts.size(); ++i) {
                    EditText editText = editTexts.valueAt(i);
                    int captionId = this.editTexts.keyAt(i);
                    // Takes the item at the list position equal to the caption id; the inner loop
                    // then searches by captionId for the caption name to show.
                    MDFieldsCaptionItem item = captionItems.get(captionId);
                    if (item.content == null) {
                        for (int j = 0; j < captionItems.size(); j++) {
                            MDFieldsCaptionItem capt = captionItems.get(j);
                            if (capt.captionId == captionId) {
                                (new AlertDialog.Builder(getActivity())).setTitle(R.string.TEXT_REQUIRED_FIELDS_DIALOG_TITLE).setMessage(String.format(LocaleHelper.getString(R.string.TEXT_REQUIRED_FIELDS_DIALOG_CONTENT), capt.caption)).setPositiveButton(R.string.TXT_OK, null).create().show();
                                isValid = false;
                                // Breaking both loops means only the first missing field gets a
                                // dialog.
                                break;
                            }
                        }
                        if (!isValid) {
                            break;
                        }
                    }
                }
            } else {
                (new AlertDialog.Builder(getActivity())).setTitle(R.string.TEXT_REQUIRED_FIELDS_DIALOG_TITLE).setMessage(String.format(LocaleHelper.getString(R.string.TEXT_REQUIRED_FIELDS_DIALOG_CONTENT), LocaleHelper.getString(R.string.TXT_INITIALS))).setPositiveButton(R.string.TXT_OK, null).create().show();
                isValid = false;
            }
        }

        boolean isTextTooLong;
        if (isValid) {
            // An initials value of two or more trimmed characters, such as "AB", counts as too
            // long. The per-field maximum check runs only when the initials pass.
            if (this.initialsEditText != null && this.initialsEditText.getText().toString().trim().length() > 1) {
                isTextTooLong = true;
            } else {
                isTextTooLong = false;
                for (int i = 0; i < this.editTexts.size(); ++i) {
                    EditText editText = editTexts.valueAt(i);
                    int maxLength = (Integer) editText.getTag();
                    // Compares trimmed length to the tag. With a tag of 10, "  Hello World " trims
                    // to 11 characters and fails.
                    if (editText.getText().toString().trim().length() > maxLength) {
                        isTextTooLong = true;
                        break;
                    }
                }
            }

            if (isTextTooLong) {
                (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.TITLE_CAPTION_TOO_LONG).setMessage(R.string.TXT_MSG_CAPTION_TOO_LONG).setPositiveButton(R.string.TXT_OK, new DialogDismissListener(9)).create().show();
                isValid = false;
            } else {
                cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId);
                // An empty ucdid means onCreateView's request has not yet stored one, so checkout
                // is refused with the weak-network message.
                if (cardItem != null && TextUtils.isEmpty(cardItem.ucdid)) {
                    (new AlertDialog.Builder(this.getActivity())).setMessage(R.string.TEXT_NETWORK_WEAK_DIALOG).setPositiveButton(R.string.TXT_OK, null).create().show();
                    isValid = false;
                } else {
                    // Commits each field's trimmed text into the shared caption items. Each
                    // caption id needs a matching entry in editTexts, or get returns null and
                    // getText throws.
                    for (int i = 0; i < this.captionItems.size(); ++i) {
                        MDFieldsCaptionItem captionItem = this.captionItems.get(i);
                        captionItem.content = (editTexts.get(captionItem.captionId)).getText().toString().trim();
                    }

                    MDSelfSelbeDexCart.getInstance().selectedItem = cardItem;
                    if (cardItem != null && cardItem.getQuantity() <= 0) {
                        int quantity = Integer.parseInt(this.quantityText.getText().toString());
                        cardItem.setQuantity(quantity);
                    }
                    // Pads the preview onto a white square whose side is the larger dimension,
                    // centred. Example: 300x200 gives a 300x300 canvas with the image drawn at (0,
                    // 50), since (300-200)/2 = 50.
                    if (demoImage != null && (BitmapDrawable) demoImage.getDrawable() != null && ((BitmapDrawable) demoImage.getDrawable()).getBitmap() != null) {
                        Bitmap bitmap = Bitmap.createBitmap(((BitmapDrawable) demoImage.getDrawable()).getBitmap());
                        Paint paint = new Paint();
                        // 0xFFFFFFFF is opaque white, filling the padding around the image.
                        paint.setColor(0xFFFFFFFF);
                        Bitmap newBitmap = Bitmap.createBitmap(Math.max(bitmap.getWidth(), bitmap.getHeight()), Math.max(bitmap.getWidth(), bitmap.getHeight()), bitmap.getConfig());
                        Canvas canvas = new Canvas(newBitmap);
                        canvas.drawRect(0, 0, Math.max(bitmap.getWidth(), bitmap.getHeight()), Math.max(bitmap.getWidth(), bitmap.getHeight()), paint);
                        canvas.drawBitmap(bitmap, (Math.max(bitmap.getWidth(), bitmap.getHeight()) - bitmap.getWidth()) / 2.0F, (Math.max(bitmap.getWidth(), bitmap.getHeight()) - bitmap.getHeight()) / 2.0F, null);
                        MDCart.getInstance().savePreviewBitmap(newBitmap);

                        // The preview bitmap is saved before createPreviewItem runs in the SA app.
                        if (AppState.isSAApp()) {
                            UpsellManager.createPreviewItem();
                        }
                    }

                    // The cast needs the host to be an MDSelfSelbeDexActivity.
                    if (getActivity() != null) {
                        // The host's isVisible flag stops handleCheckout from running twice on
                        // repeated taps. It is set right after the first call.
                        if (!(getActivity() instanceof MDBaseUpsellActivity) || !((MDBaseUpsellActivity) getActivity()).isVisible) {
                            ((MDSelfSelbeDexActivity) getActivity()).handleCheckout();
                            if (getActivity() instanceof MDBaseUpsellActivity) {
                                ((MDBaseUpsellActivity) getActivity()).isVisible = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes caption text and raster choice into the design JSON, then picks a source.
     * canCoverJson stays true only while nothing user-specific has been written, and then the
     * template photo is loaded. Otherwise the server renders a preview from the design data.
     */
    public final void updatePreview() {
        MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId);
        boolean canCoverJson = true;
        // Without design data nothing is written, canCoverJson stays true and the template photo
        // is used.
        if (cardItem.designData != null) {
            List<MDFieldsCaptionItem> items;
            // opt* returns null for a missing key, so the design JSON must contain every level of
            // this path or the chained calls throw.
            JSONArray textObjectsArray = cardItem.designData.optJSONObject("workspace_set").optJSONObject("workspace").optJSONArray("template").optJSONObject(0).optJSONObject("text_objects").optJSONArray("text_object");
            // Re-points the field at the cart's list so later edits share the cart's objects.
            this.captionItems = items = MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId).captionItems;

            for (MDFieldsCaptionItem item : items) {
                try {
                    String content = item.content;
                    String text;
                    // Non-empty text is trimmed and cut to maxCharCount. With a limit of 5, "
                    // Hello World " becomes "Hello". The text object is chosen by using captionId
                    // as an index.
                    if (!TextUtils.isEmpty(content)) {
                        text = content.trim();
                        if (text.length() > item.maxCharCount) {
                            text = text.substring(0, item.maxCharCount);
                        }

                        textObjectsArray.optJSONObject(item.captionId).put("txt", text);
                        canCoverJson = false;
                        continue;
                    }

                    // A null content shows the hint and keeps the template photo possible. An
                    // empty string is written as is and forces a server preview.
                    if (content == null) {
                        textObjectsArray.optJSONObject(item.captionId).put("txt", item.hintText);
                    } else {
                        canCoverJson = false;
                        textObjectsArray.optJSONObject(item.captionId).put("txt", item.content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (this.rasterIds != null && !this.rasterIds.isEmpty()) {
                JSONArray rasterObjectArray = cardItem.designData.optJSONObject("workspace_set").optJSONObject("workspace").optJSONArray("template").optJSONObject(0).optJSONObject("raster_objects").optJSONArray("raster_object");
                for (int i = 0; i < rasterObjectArray.length(); ++i) {
                    try {
                        // For a selection of zero or more, every raster's is_default is reset to 0
                        // and the one whose id matches gets 1; a match forces a server preview.
                        // -10 zeroes them all, and other negative values leave them unchanged.
                        if (cardItem.selectedRasterId >= 0) {
                            rasterObjectArray.optJSONObject(i).put("is_default", 0);
                            if (rasterObjectArray.optJSONObject(i).optInt("id") == cardItem.selectedRasterId) {
                                rasterObjectArray.optJSONObject(i).put("is_default", 1);
                                canCoverJson = false;
                            }
                        } else if (cardItem.selectedRasterId == -10) {
                            rasterObjectArray.optJSONObject(i).put("is_default", 0);
                        }
                    } catch (Exception exceptionRasterObject) {
                        exceptionRasterObject.printStackTrace();
                    }
                }

                // When rasters exist, a negative selection also forces a server preview. Example:
                // only hint text and selectedRasterId -10 goes to the server. A non-negative id
                // that matches no raster keeps the template photo.
                if (canCoverJson && cardItem.selectedRasterId < 0) {
                    canCoverJson = false;
                }
            }
        }

        if (canCoverJson) {
            HolidayTemplate template = TemplateCache.getSelbeDexTemplate(this.selectedTemplateId);
            if (template != null && this.getActivity() != null) {
                // The previous timer and task are cancelled before the template photo is loaded.
                if (this.timer != null) {
                    this.timer.cancel();
                }

                this.timer = new Timer();
                if (this.timerTask != null) {
                    this.timerTask.cancel();
                }

                // loadImage runs on the UI thread because it targets demoImage.
                this.getActivity().runOnUiThread(() -> MDResourceHelper.getInstance().loadImage(template.getSyleNiaTemplatePhotoURL(), demoImage, null));
            }
        } else {
            SyleNiaApi.getInstance();
            String ucdid = cardItem.ucdid;
            String designData = cardItem.designData.toString();
            // On success the response's "data" string is used as the image URL. Errors are
            // ignored, so demoImage keeps whatever it showed before.
            SyleNiaApi.ApiCallback callback = new SyleNiaApi.ApiCallback() {
                @Override
                public final void onSuccess(JSONObject jsonObject) {
                    String url = jsonObject.optString("data");
                    MDResourceHelper.getInstance().loadImage(url, demoImage, null);
                }

                @Override
                public final void onError(JSONObject jsonObject) {
                }
            };
            // The server gets the stamp product type, the ucdid and the serialized design JSON,
            // passed through addSessionKeyIfHave.
            HashMap<String, String> params = new HashMap<>();
            params.put("pcu_type", ProductType.STAMP.label);
            params.put("ucdid", ucdid);
            params.put("design_data", designData);
            SyleNiaApi.addSessionKeyIfHave(params);
            try {
                // enqueue runs the request asynchronously. An exception while building the call is
                // logged and the preview stays unchanged.
                ApiClient.getService(FPApiStores.class).getPreviewData(params).enqueue(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets up the action bar and title, inflates the layout, and requests ucd data if needed. It
     * then binds the views, builds and registers the caption list and runs the first preview.
     * Last, it wires quantity, purchase and save controls.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        AppCompatActivity supportActivity = (AppCompatActivity) this.getActivity();
        ActionBar supportActionBar = supportActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (this.getActivity() instanceof MDActivity) {
            ((MDActivity) this.getActivity()).setTitle(R.string.TEXT_ADD_MY_DETAILS);
        }

        this.rootView = inflater.inflate(R.layout.md_fragment_ink_stamp_design_layout, container, false);
        // Assumes the cart already holds a card item for this template. Without a ucdid it asks
        // the server for one, sending ucdid "0" and the design id.
        if (TextUtils.isEmpty(MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId).ucdid)) {
            SyleNiaApi.getInstance();
            String designId = this.selectedTemplateId;
            SyleNiaApi.ApiCallback callback = new SyleNiaApi.ApiCallback() {
                @Override
                public final void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null && jsonObject.optBoolean("result")) {
                        // A response whose design_id is not the current selectedTemplateId is not
                        // stored. The progress dialog is still dismissed whenever result is true.
                        if (TextUtils.equals(MDSelfInkPersonalizeFragment.this.selectedTemplateId, jsonObject.optJSONObject("data").optString("design_id"))) {
                            MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(MDSelfInkPersonalizeFragment.this.selectedTemplateId);
                            cardItem.ucdid = jsonObject.optJSONObject("data").optString("ucdid");
                            cardItem.designData = jsonObject.optJSONObject("data").optJSONObject("design_data");
                            // Re-rendering once the design data arrives lets the preview switch
                            // from the template photo to the server render where needed.
                            MDSelfInkPersonalizeFragment.this.updatePreview();
                        }

                        try {
                            Dialog dialog = MDSelfInkPersonalizeFragment.this.progressDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public final void onError(JSONObject jsonObject) {
                }
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("pcu_type", ProductType.STAMP.label);
            params.put("ucdid", "0");
            params.put("design_id", designId);
            SyleNiaApi.addSessionKeyIfHave(params);
            try {
                ApiClient.getService(FPApiStores.class).getUcdData(params).enqueue(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.quantityText = this.rootView.findViewById(R.id.choose_quantity);
        this.scrollView = this.rootView.findViewById(com.facebook.R.id.scrollView);
        this.editTextContainer = this.rootView.findViewById(R.id.EditText_container);
        this.demoImage = this.rootView.findViewById(R.id.ImageView_demo);
        this.guideText = this.rootView.findViewById(R.id.TextView_guide);
        // PAD_3x4 devices get 36-unit guide text.
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            this.guideText.setTextSize(36.0F);
        }

        // The container is emptied before the caption fields are laid out again.
        this.editTextContainer.removeAllViews();
        HolidayTemplate template = TemplateCache.getSelbeDexTemplate(this.selectedTemplateId);
        if (template != null) {
            MDSelfSelbeDexCart.CardItem templateItem = MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId);
            List<MDFieldsCaptionItem> onCreateCaptionItems = templateItem.captionItems;
            // Captions already in the cart are reused, keeping earlier edits. Otherwise the list
            // is rebuilt from clone() of each template caption rather than the template's own
            // objects.
            if (onCreateCaptionItems != null && !onCreateCaptionItems.isEmpty()) {
                this.captionItems = templateItem.captionItems;
            } else {
                ArrayList<MDFieldsCaptionItem> templateCaptions = template.captionItems;
                this.captionItems = new ArrayList<>(template.captionItems.size());
                int capLength = templateCaptions.size();

                for (int i = 0; i < capLength; ++i) {
                    this.captionItems.add(templateCaptions.get(i).clone());
                }
            }

            MDSelfSelbeDexCart cart = MDSelfSelbeDexCart.getInstance();
            String templateId = this.selectedTemplateId;
            List<MDFieldsCaptionItem> cartCaptions = this.captionItems;
            MDSelfSelbeDexCart.CardItem cartItem = cart.getCardItem(templateId);
            if (cartItem == null) {
                cartItem = new MDSelfSelbeDexCart.CardItem();
            }

            cartItem.setTemplateId(templateId);
            cartItem.captionItems = (ArrayList<MDFieldsCaptionItem>) cartCaptions;
            // Adds the item only if absent, so repeated visits do not add duplicates under
            // CardItem's equals. It then saves the item while holding the list's lock.
            synchronized (cart.cardItems) {
                if (!cart.cardItems.contains(cartItem)) {
                    cart.cardItems.add(cartItem);
                }

                cart.saveCardItem(cartItem);
            }

            // The last template id is remembered both in the cart and in preferences under
            // key_last_stamp_template_id.
            cart.lastTemplateId = templateId;
            AppPreferences.instance().putString("key_last_stamp_template_id", templateId);
            this.rasterIds = new ArrayList(template.rasterItems);
            List<MDFieldsCaptionItem> layoutCaptions = this.captionItems;
            if (!CollectionUtils.isEmpty(layoutCaptions)) {
                this.validColorSpan = new ForegroundColorSpan(-16777216);
                this.invalidColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.invalid_caption_color));
                // Clears editTexts and initialsEditText before attaching the layout listener,
                // which is given this fragment and the caption list, so no fields from a previous
                // view are kept.
                this.editTexts.clear();
                this.initialsEditText = null;
                this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new InitialsFieldLayoutListener(this, layoutCaptions));
            }
        }

        // Runs after the caption list is registered in the cart, so the preview reads the list
        // just stored.
        this.updatePreview();
        MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(this.selectedTemplateId);
        ViewGroup chooserView = this.rootView.findViewById(R.id.choose_quantity_layout);
        if (cardItem != null) {
            // The quantity is raised to at least 1 before it is shown.
            if (cardItem.getQuantity() < 1) {
                cardItem.setQuantity(1);
            }
        }

        this.quantityText.setText(String.format(LocaleHelper.getString(R.string.TXT_STAMP), cardItem.getQuantity()));
        // Chooses the plural string when the quantity is above 1. For example, 3 uses TXT_STAMP_S
        // and 1 uses TXT_STAMP.
        this.quantityText.setText(String.format(LocaleHelper.getString(cardItem.getQuantity() > 1 ? R.string.TXT_STAMP_S : R.string.TXT_STAMP), cardItem.getQuantity()));
        chooserView.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 18));
        this.purchaseButton = this.rootView.findViewById(R.id.button_purchase);
        // The purchase button and the navigate_next menu item both go through validateAndSave.
        this.purchaseButton.setOnClickListener(view -> {
            MDSelfInkPersonalizeFragment.this.validateAndSave();
        });
        this.controlsLayout = this.rootView.findViewById(R.id.layout_ctrls);
        this.controlsLayout.setVisibility(View.VISIBLE);
        priceTotalLayout = rootView.findViewById(R.id.layout_pricetotal);

        ProgressBar wheel = rootView.findViewById(R.id.wheel_pricetotal);
        TextView priceText = rootView.findViewById(R.id.txt_pricetotal);
        // The price total row is hidden here.
        priceTotalLayout.setVisibility(View.GONE);

        TextView purchaseText = purchaseButton;
        String purchase;
        // Editing from the shopping cart in a BC workflow labels the button "save". Otherwise
        // design_button_name is read from the pcuInfo section for the upsell mode, preferring the
        // first product's pcuInfo over the group's. The label stays empty if any piece is missing.
        if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && ((MDSelfSelbeDexActivity) getActivity()).fromShoppingCartByEdit) {
            purchase = getString(R.string.strSave);
        } else {
            purchase = "";
            MDProductFactory.ProductGroup upsell = UpsellManager.getInstance().currentUpsell;
            if (upsell != null) {
                JSONObject json = upsell.pcuInfo;
                MDProductFactory.Product product = upsell.getFirstProduct();
                if (product != null) {
                    if (product.pcuInfo != null) {
                        json = product.pcuInfo;
                    }
                }
                if (json != null) {
                    String sectionName;
                    // Mapped by enum ordinal, so reordering the mode enum changes the section.
                    // Example: ordinal 2 reads pcu_md_mc, while 5 and anything above 9 read no
                    // section.
                    switch (UpsellManager.getInstance().upsellMode.ordinal()) {
                        case 0:
                        case 4:
                            sectionName = "md_drawer";
                            break;
                        case 1:
                        case 2:
                        case 3:
                            sectionName = "pcu_md_mc";
                            break;
                        case 6:
                            sectionName = "md_ac";
                            break;
                        case 7:
                            sectionName = "pcu_ac";
                            break;
                        case 8:
                        case 9:
                            sectionName = "md_bc";
                            break;
                        default:
                            sectionName = null;
                    }
                    if (sectionName != null && json.optJSONObject(sectionName) != null) {
                        JSONObject section = json.optJSONObject(sectionName);
                        purchase = Objects.requireNonNull(section).optString("design_button_name");
                    }
                }
            }
        }
        purchaseText.setText(purchase);

        saveText = rootView.findViewById(R.id.txt_save);
        saveText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        saveText.getPaint().setAntiAlias(true);
        // pendingSave is set on the host before exitUpsell is called.
        saveText.setOnClickListener(v -> {
            MDSelfSelbeDexActivity host = (MDSelfSelbeDexActivity) getActivity();
            host.pendingSave = true;
            host.exitUpsell();
        });

        // Dismissed in onPause and after a successful ucd response.
        progressDialog = new ProgressDialog(getActivity());

        saveText.setEnabled(true);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true for every item, including items it does not handle.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.navigate_next) {
            validateAndSave();
        } else if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return true;
    }

    /**
     * Closes the progress dialog when leaving the screen; a failed dismiss is logged.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            Dialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the action bar again if it was hidden.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AppCompatActivity supportActivity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = supportActivity.getSupportActionBar();
        if (!supportActionBar.isShowing()) supportActionBar.show();
    }

    /**
     * Cancels and drops the timer. The task is only dropped here, because updatePreview cancels
     * it.
     */
    @Override
    public final void release() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.timerTask != null) {
            this.timerTask = null;
        }

    }

    /**
     * Follows the InputFilter contract: null keeps the typed text, "" rejects it and any other
     * value replaces it. Input that loses characters to emoji or illegal-character removal is
     * rejected, unless it contains a bullet, in which case the cleaned text goes on. Right-to-left
     * characters are then removed.
     */
    public final class CaptionInputFilter implements InputFilter {
        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceTxt = source.subSequence(start, end).toString();
            String destTxt = EmojiUtils.removeEmoji(sourceTxt);
            if (!TextUtils.isEmpty(destTxt)) {
                destTxt = EmojiUtils.removeIllegalCharactor(destTxt);
            }
            boolean containsBullet = sourceTxt.contains("\u2022");
            String result = "";
            // Example: "ab😀" cleans to "ab" and, without a bullet, the whole input is rejected.
            if (!containsBullet && !sourceTxt.equals(destTxt)) {
                return "";
            }
            // drop right-to-left characters
            if (!TextUtils.isEmpty(destTxt)) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < destTxt.length(); i++) {
                    char charAt = destTxt.charAt(i);
                    if (Character.getDirectionality(charAt) != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                            && Character.getDirectionality(charAt) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                            && Character.getDirectionality(charAt) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                            && Character.getDirectionality(charAt) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                        builder.append(charAt);
                    }
                }
                // If every character was right-to-left, result stays "" and the input is rejected.
                // For example, "xא" becomes "x", and an all-Hebrew "אב" becomes "".
                if (builder.length() > 0) {
                    result = builder.toString();
                }
            }
            // Returns the reduced text only when the right-to-left step removed something, and
            // otherwise null to accept the input unchanged.
            if (!destTxt.equals(result)) {
                return result;
            }
            return null;
        }
    }
}
