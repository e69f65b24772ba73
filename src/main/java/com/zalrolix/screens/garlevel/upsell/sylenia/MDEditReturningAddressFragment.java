/*
 * Lets the user edit the returning-address lines of an envelope design template and shows a live
 * envelope preview of them. onCreateView loads the cached template for templateId and prefills
 * each slot from the cached shipping address. It binds every visible EditText to its slot through
 * the view tag and builds the preview through PreviewHolder. Each edit updates the slot at once,
 * then after a 500 ms debounce posts message 10000 to messageHandler, which redraws that one slot
 * in the EnvelopeFrameView. validateAndSubmit gates on required fields, character limits and
 * slotsByType, then writes the cart JSON, stores the address in preferences and moves on to the
 * stamp step or the save. The inputs list, slotInputs, slotsByType and the shared timer fields are
 * the state all these paths share.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardViewFactory;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.EnvelopeFrameView;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTextSlot;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDTemplateAddressInfo;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.colors.EmojiUtils;
import androidx.core.content.ContextCompat;
import app.context.StringResources;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.holiday.network.HolidayPriceConfig;
import app.sylenia.listeners.DismissDialogClickListener;
import app.sylenia.listeners.ReturningAddressClickListener;
import app.sylenia.listeners.ReturningAddressFieldFocusListener;
import app.sylenia.listeners.ReturningAddressFocusListener;
import app.log.Logger;
import text.MessageBuilder;
import app.ui.LogStringHelpers;
import app.ui3.LoadingDialogs;
import app.upsell3.MenuHelper;

/**
 * Edit returning address screen.
 */

public class MDEditReturningAddressFragment extends MDBaseSyleNiaFragment{
    /**
     * Child position at which the envelope frame is inserted into the template container, ahead of
     * any children the layout already holds.
     */
    public final static int DEFAULT_INDEX = 0;

    /**
     * Receives the preview view built in addPreviewView.
     */
    public RelativeLayout pagerContainer;
    /**
     * Set by addPreviewView; messageHandler skips every redraw while this is null or while its
     * envelopeFrame is null.
     */
    public PreviewHolder previewHolder;
    /**
     * Each input below is looked up in onCreateView; the set-up methods store its slot as the view
     * tag, which readSlotFromInput, validateAndSubmit and both watchers cast back.
     */
    public EditText theCaptionInput;
    public EditText fullNameInput;
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText address1Input;
    public EditText address2Input;
    public EditText cityInput;
    public EditText zipCodeInput;
    public EditText monogramInput;
    /**
     * Its click is handled by ReturningAddressClickListener, wired in onCreateView when the layout
     * has the button.
     */
    public Button makeEnvelopeButton;
    /**
     * Created in onCreateView and dismissed in onPause.
     */
    public ProgressDialog progressDialog;

    /**
     * Fetched from the template manager's cache by templateId in onCreateView; validateAndSubmit,
     * allSlotsFilled, syncSlotsToTemplate and both watchers dereference it without a null check.
     */
    public MDSyleNiaAddressDesignTemplate addressTemplate;
    /**
     * Zero means not yet measured; onCreateView computes it once, and PreviewHolder uses it as
     * both the width and the height of the envelope frame.
     */
    public int pageWidth = 0;
    /**
     * Read once when the fragment is constructed. It is the prefill source in onCreateView and is
     * written back in validateAndSubmit; every use checks it for null.
     */
    public MDTemplateAddressInfo shippingAddress = MDSyleNiaTemplateManager.getInstance().getCachedShippingAddress();

    /**
     * One span instance shared by every input: it paints the text that fits within a slot's limit.
     */
    public ForegroundColorSpan blackSpan;
    /**
     * Colours the characters past a slot's limit, using the invalid_caption_color resource.
     */
    public ForegroundColorSpan invalidCaptionSpan;
    /**
     * Gives a 100 ms buzz whenever an input grows past its limit.
     */
    public Vibrator vibrator;
    /**
     * Debounce state shared by every input: each edit cancels the pending timer and task and
     * schedules a new one, so only the last edit within 500 ms triggers a redraw.
     */
    public Timer updateTimer;
    public TimerTask updateTask;

    /**
     * Maps each slot type to the input bound to it; filled by the set-up methods and walked by
     * syncSlotsToTemplate.
     */
    public HashMap<MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE, EditText> slotInputs = new HashMap<>();
    /**
     * Inputs in set-up order; validateAndSubmit walks it. onCreateView clears it first so a
     * recreated view does not add the same fields twice.
     */
    public ArrayList<EditText> inputs = new ArrayList<EditText>();
    /**
     * Keyed by the slot type's toString() and written only by messageHandler. allSlotsFilled
     * counts a type as filled only when its entry holds a non-null slot.
     */
    public HashMap<String, MDSyleNiaAddressDesignTextSlot> slotsByType = new HashMap<String, MDSyleNiaAddressDesignTextSlot>();
    /**
     * The preview root returned by PreviewHolder.createView, tagged with templateId.
     */
    public View envelopeView;

    /**
     * Set when validateAndSubmit shows the loading dialog and returns without saving.
     */
    public boolean loadingShown = false;

    // 初始化一个handler来监听消息
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {

            // 10000 is the only code handled here; the watchers and syncSlotsToTemplate send it
            // with the slot type as obj.
            if (msg.what == 10000) {
                MDSyleNiaAddressDesignTextSlot slot = null;

                // Maps the type to its input field; readSlotFromInput copies that field's current
                // text into the tagged slot. Any type not listed leaves slot null, and the message
                // then does nothing.
                MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE type = (MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE) msg.obj;
                if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.FULL_NAME) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, fullNameInput);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.FAMILY_NAME) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, lastNameInput);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.FIRST_NAME) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, firstNameInput);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS1) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, address1Input);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, address2Input);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.CITY_STATE) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, cityInput);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ZIP_CODE) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, zipCodeInput);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.MONOGRAM) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, monogramInput);
                } else if (type == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.CAPTION_THE) {
                    slot = MDEditReturningAddressFragment.readSlotFromInput(MDEditReturningAddressFragment.this, theCaptionInput);
                }

                if (slot != null && MDEditReturningAddressFragment.this.previewHolder != null) {
                    if (MDEditReturningAddressFragment.this.slotsByType != null) {
                        // Example: clearing the monogram stores a fresh empty slot under
                        // "MONOGRAM"; clearing address 2 removes the "ADDRESS2" entry; typing "12
                        // Oak St" into address 1 stores null under "ADDRESS1".
                        if ((slot.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.CAPTION_THE || slot.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.MONOGRAM) && TextUtils.isEmpty(slot.txt)) {
                            MDEditReturningAddressFragment.this.slotsByType.put(slot.getType().toString(), new MDSyleNiaAddressDesignTextSlot());
                        } else if (slot.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2 && TextUtils.isEmpty(slot.txt)) {
                            MDEditReturningAddressFragment.this.slotsByType.remove(slot.getType().toString());
                        } else {
                            MDEditReturningAddressFragment.this.slotsByType.put(slot.getType().toString(), null);
                        }
                    }
                    if (MDEditReturningAddressFragment.this.previewHolder.envelopeFrame != null) {
                        // The frame's template is the same object as addressTemplate (set in
                        // createView), so this finds the slot the preview draws. The text is
                        // copied into it and that one slot is redrawn with loadTextSlot.
                        MDSyleNiaAddressDesignTextSlot staticSlot = MDEditReturningAddressFragment.this.previewHolder.envelopeFrame.template.getTextSlotByType(slot.getType());
                        if (staticSlot != null) {
                            staticSlot.txt = slot.txt;
                            if (slot.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2 && MDEditReturningAddressFragment.this.previewHolder.envelopeFrame.textImageViews.get(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2) != null) {
                                MDEditReturningAddressFragment.this.previewHolder.envelopeFrame.textImageViews.get(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2).setVisibility(View.VISIBLE);
                            }
                            MDEditReturningAddressFragment.this.previewHolder.envelopeFrame.loadTextSlot(staticSlot, false);
                        } else if (slot.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2 && MDEditReturningAddressFragment.this.previewHolder.envelopeFrame.textImageViews.get(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2) != null) {
                            MDEditReturningAddressFragment.this.previewHolder.envelopeFrame.textImageViews.get(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2).setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Every message, handled or not, is passed on to the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Fragments need a public no-argument constructor for the framework to recreate them;
     * templateId is left unset on this path.
     */
    public MDEditReturningAddressFragment() {
    }

    /**
     * Stores the id in the inherited field, which onCreateView uses to fetch the template and
     * addPreviewView uses to tag the preview.
     */
    public MDEditReturningAddressFragment(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Overwrites the txt of the slot stored as the input's tag with the field's current text, so
     * the shared slot object itself changes. Returns null when the input has no tag.
     */
    public static MDSyleNiaAddressDesignTextSlot readSlotFromInput(MDEditReturningAddressFragment fragment, EditText input) {
        MDSyleNiaAddressDesignTextSlot slot = (MDSyleNiaAddressDesignTextSlot)input.getTag();
        if (slot != null && input.getText() != null) {
            slot.txt = input.getText().toString();
        }

        return slot;
    }

    /**
     * Runs three gates in order: required fields, then character limits, then allSlotsFilled. Only
     * when all three pass does it save the cart JSON and the address and move on to the stamp
     * step.
     */
    public final void validateAndSubmit() {
        boolean missingRequiredField = false;
        Iterator inputIterator = this.inputs.iterator();

        while(inputIterator.hasNext()) {
            EditText input = (EditText)inputIterator.next();
            // A field counts as empty after trimming. Its slot type is then looked up in the
            // template's returning-address list, and ADDRESS2, CAPTION_THE and MONOGRAM are
            // exempt. The first required field that is empty shows a dialog naming that slot's
            // caption and stops the scan.
            if(TextUtils.isEmpty(input.getText().toString().trim())) {
                Iterator slotObjList = this.addressTemplate.getReturningAddressTextSlotList().iterator();

                while(slotObjList.hasNext()) {
                    MDSyleNiaAddressDesignTextSlot templateSlot = (MDSyleNiaAddressDesignTextSlot)slotObjList.next();
                    MDSyleNiaAddressDesignTextSlot slot = (MDSyleNiaAddressDesignTextSlot)input.getTag();
                    if(slot != null && templateSlot.getType() == slot.getType() && templateSlot.getType() != MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2 && templateSlot.getType() != MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.CAPTION_THE && templateSlot.getType() != MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.MONOGRAM) {
                        String errMsg = String.format(LocaleHelper.getString(R.string.TEXT_REQUIRED_FIELDS_DIALOG_CONTENT), new Object[]{templateSlot.getCaption()});
                        (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.TEXT_REQUIRED_FIELDS_DIALOG_TITLE).setMessage(errMsg).setPositiveButton(R.string.TXT_OK, (dialog, which) -> dialog.dismiss()).create().show();
                        missingRequiredField = true;
                        break;
                    }
                }

                if(missingRequiredField) {
                    break;
                }
            }
        }

        if(!missingRequiredField) {
            boolean exceed = false;
            inputIterator = this.inputs.iterator();

            while(inputIterator.hasNext()) {
                EditText input = (EditText)inputIterator.next();
                MDSyleNiaAddressDesignTextSlot slot = (MDSyleNiaAddressDesignTextSlot)input.getTag();
                // isOverLimit measures the trimmed text, so trailing spaces never trip this check
                // even though the watchers colour by untrimmed length. Each input here is expected
                // to carry a slot tag.
                if(this.isOverLimit(input, slot.getMaxCharCount())) {
                    exceed = true;
                    break;
                }
            }

            if(exceed) {
                this.showCaptionTooLongDialog();
            } else {
                // When not every slot is filled, a loading dialog is shown and nothing is saved;
                // onResume dismisses it if it is still showing.
                if(!this.allSlotsFilled()) {
                    LoadingDialogs.showLoadingDialog("", StringResources.getString(R.string.TXT_PAYMENT_PROCESSING), false, this.getActivity());
                    this.loadingShown = true;
                    return;
                }

                // A null cart JSON leaves the cart untouched, but the address save and the step
                // after it still run.
                JSONObject cartJson = this.addressTemplate.toCartJSON();
                if(cartJson != null) {
                    MDSyleNiaCart.getInstance().putReturningAddressJSON(cartJson);
                }

                if(this.shippingAddress != null) {
                    // Copies each input back into the cached address by its slot type. CITY_STATE
                    // text goes to setCityStateZip, while onCreateView reads it back with
                    // getCityState whenever the template also has a ZIP_CODE slot.
                    EditText input = null;
                    MDSyleNiaAddressDesignTextSlot slot = null;
                    for(int i = 0; i < this.inputs.size(); i++){
                        input = this.inputs.get(i);
                        slot = (MDSyleNiaAddressDesignTextSlot)input.getTag();
                        switch (slot.getType()) {
                            case FULL_NAME:
                                this.shippingAddress.setFullName(input.getEditableText().toString());
                                break;
                            case FAMILY_NAME:
                                this.shippingAddress.setLastName(input.getEditableText().toString());
                                break;
                            case FIRST_NAME:
                                this.shippingAddress.setFirstName(input.getEditableText().toString());
                                break;
                            case ADDRESS1:
                                this.shippingAddress.setAddress1(input.getEditableText().toString());
                                break;
                            case ADDRESS2:
                                this.shippingAddress.setAddress2(input.getEditableText().toString());
                                break;
                            case CITY_STATE:
                                this.shippingAddress.setCityStateZip(input.getEditableText().toString());
                                break;
                            case ZIP_CODE:
                                this.shippingAddress.setZipCode(input.getEditableText().toString());
                                break;
                            case MONOGRAM:
                                this.shippingAddress.setMONOGRAM(input.getEditableText().toString());
                                break;
                            case CAPTION_THE:
                                this.shippingAddress.setTheCaption(input.getEditableText().toString());
                                break;
                        }
                    }

                    // Persists the whole address as JSON under "HCReturnAddressing" in app
                    // preferences.
                    AppPreferences.instance().putString("HCReturnAddressing", this.shippingAddress.jsonExport().toString());
                }

                // With the stamp switch off, the stamp with id "-1" is selected and the card is
                // saved directly, skipping SyleNiaDialog. The activity must be
                // MDSyleNiaActivity for this cast.
                if(HolidayPriceConfig.isHCStampEnableSwitch()) {
                    new SyleNiaDialog(this.getActivity(), new ReturningAddressOverlayCallback(this)).show();
                } else {
                    MDSelfSelbeDexCart stampCart = MDSelfSelbeDexCart.getInstance();
                    stampCart.selectedItem = stampCart.getCardItem("-1");
                    MDSyleNiaActivity activity = (MDSyleNiaActivity)this.getActivity();
                    activity.saveSyleNia();
                }

                // The keyboard is hidden after either branch.
                ScreenUtils.hideSoftKeyboard(this.getActivity());
            }
        }
    }

    /**
     * Binds the address-2 input. returningAddress is dereferenced without a check, so callers must
     * pass a slot. Text is prefilled only when the cached shipping address has an address 2;
     * otherwise the field starts empty and shows the "optional" hint instead of the slot caption.
     */
    public final void setupOptionalInput(MDSyleNiaAddressDesignTextSlot returningAddress, EditText input, EditText previous) {
        this.inputs.add(input);
        input.setVisibility(View.VISIBLE);
        input.setInputType(8305);
        String txt = TextUtils.isEmpty(returningAddress.txt) ? "" : returningAddress.txt;
        if (this.shippingAddress == null || TextUtils.isEmpty(this.shippingAddress.getAddress2())) {
            txt = "";
        }

        String hint = "";
        if (this.shippingAddress != null && TextUtils.isEmpty(this.shippingAddress.getAddress2()) == false) {
            hint = returningAddress.caption;
        } else {
            hint = StringResources.getString(R.string.TXT_ADDRESS2_OPTIONAL);
        }

        if (TextUtils.isEmpty(txt) == false) {
            // The text is set before the watcher is attached below, so prefilling does not fire
            // AddressTextWatcher.
            input.setText(txt);
        }

        if (previous != null) {
            // Left and right focus moves go back to the previous field, both pointing to the same
            // view.
            input.setNextFocusLeftId(previous.getId());
            input.setNextFocusRightId(previous.getId());
        }

        if (TextUtils.isEmpty(hint) == false) {
            input.setHint(hint);
        }

        // The tag must be set before the watcher is attached, because AddressTextWatcher ignores
        // input that has no tag.
        input.setTag(returningAddress);
        this.slotInputs.put(returningAddress.getType(), input);
        // Unlike the other fields, this one uses AddressTextWatcher, which also switches the
        // template's address-2 option mode.
        input.addTextChangedListener(new MDEditReturningAddressFragment.AddressTextWatcher(input));
        input.setOnFocusChangeListener(new ReturningAddressFieldFocusListener(this, input));
    }

    /**
     * A null slot means the template has no such line: the input is hidden and left out of inputs
     * and slotInputs, so validation skips it. Otherwise the prefilled text is kept in
     * originalHintTxt before the field is bound.
     */
    public final void setupSlotInput(MDSyleNiaAddressDesignTextSlot returningAddress, EditText input, EditText previous) {
        if (returningAddress != null) {
            this.inputs.add(input);
            input.setVisibility(View.VISIBLE);
            input.setInputType(8305);
            returningAddress.originalHintTxt = returningAddress.txt;
            String txt = TextUtils.isEmpty(returningAddress.txt) ? "" : returningAddress.txt;
            String hint = TextUtils.isEmpty(returningAddress.caption) ? "" : returningAddress.caption;
            if (TextUtils.isEmpty(txt) == false) {
                // Set before CaptionLengthWatcher is attached, so prefilling neither triggers a
                // redraw nor strips characters.
                input.setText(txt);
            }

            if (previous != null) {
                input.setNextFocusLeftId(previous.getId());
                input.setNextFocusRightId(previous.getId());
            }

            if (TextUtils.isEmpty(hint) == false) {
                input.setHint(hint);
            }

            input.setTag(returningAddress);
            this.slotInputs.put(returningAddress.getType(), input);
            input.addTextChangedListener(new CaptionLengthWatcher(input));
            input.setOnFocusChangeListener(new ReturningAddressFocusListener(this, input));
        } else {
            input.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the preview, fills the container width and places it with margins of 15, 15, 30 and
     * 15 dp scaled by screen density. Any exception is only logged, which leaves the screen
     * without a preview.
     */
    public final void addPreviewView() {
        try {
            this.previewHolder = new PreviewHolder(this.templateId);
            this.envelopeView = this.previewHolder.createView(this.pagerContainer, this.getLayoutInflater());
            RelativeLayout.LayoutParams pageParams = (RelativeLayout.LayoutParams) this.envelopeView.getLayoutParams();
            pageParams.width = -1;
            pageParams.height = -2;
            pageParams.leftMargin = (int)(15.0F * this.getResources().getDisplayMetrics().density);
            pageParams.rightMargin = (int)(15.0F * this.getResources().getDisplayMetrics().density);
            pageParams.topMargin = (int)(30.0F * this.getResources().getDisplayMetrics().density);
            pageParams.bottomMargin = (int)(15.0F * this.getResources().getDisplayMetrics().density);
            // Centres the preview horizontally within pagerContainer.
            pageParams.addRule(14, 1);
            this.envelopeView.setLayoutParams(pageParams);
            this.envelopeView.setTag(this.templateId);
            this.pagerContainer.addView(this.envelopeView);
        } catch (Exception e) {
            Logger.d("MDEditReturningAddressFragment", e.toString());
        }

    }

    /**
     * Compares the trimmed length. Example: limit 10 and "Smith Fam  " trims to 9 characters, so
     * it returns false; exactly 10 characters also passes.
     */
    public final boolean isOverLimit(EditText input, int limit) {
        int count = input.getText().toString().trim().length();
        return count > limit;
    }

    /**
     * Writes nothing and skips the super call, so this fragment adds no state to the bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the Next item whose selection runs validateAndSubmit.
        MenuHelper.CommonMenuCreation(menu, R.string.TXT_NEXT, -1);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The order matters: addressTemplate must be loaded before the inputs are bound, and pageWidth
     * must be set before addPreviewView, because createView reads it.
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.addressTemplate = MDSyleNiaTemplateManager.getInstance().getReturningAddressTemplateCache(this.templateId);
        // PAD_3x4 devices get their own layout; the same check later doubles the width margin.
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            this.rootView = inflater.inflate(R.layout.md_fragment_sylenia_edit_returning_address_pad, container, false);
        } else {
            this.rootView = inflater.inflate(R.layout.md_fragment_sylenia_edit_returning_address, container, false);
        }
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.blackSpan = new ForegroundColorSpan(-16777216);
        this.invalidCaptionSpan = new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.invalid_caption_color));
        this.vibrator = (Vibrator) this.getActivity().getSystemService("vibrator");
        RelativeLayout addtopview = this.rootView.findViewById(R.id.container_pager);
        this.pagerContainer = this.rootView.findViewById(R.id.pager);
        this.theCaptionInput = this.rootView.findViewById(R.id.returning_address_the);
        this.makeEnvelopeButton = this.rootView.findViewById(R.id.button_make_envelope);
        this.fullNameInput = this.rootView.findViewById(R.id.returning_address_fullname);
        this.firstNameInput = this.rootView.findViewById(R.id.returning_address_firstname);
        this.lastNameInput = this.rootView.findViewById(R.id.returning_address_lastname);
        this.address1Input = this.rootView.findViewById(R.id.returning_address_address1);
        this.address2Input = this.rootView.findViewById(R.id.returning_address_address2);
        this.cityInput = this.rootView.findViewById(R.id.returning_address_city);
        this.zipCodeInput = this.rootView.findViewById(R.id.returning_address_zipcode);
        this.monogramInput = this.rootView.findViewById(R.id.returning_address_monogram);
        this.inputs.clear();
        if (this.addressTemplate != null) {
            // A saved address 2 turns address-2 option mode on, both on the cached template and on
            // the manager's template for the same id, so the two copies agree.
            if (this.shippingAddress != null && TextUtils.isEmpty(this.shippingAddress.getAddress2()) == false) {
                this.addressTemplate.setAddress2OptionMode(true);
                if (MDSyleNiaTemplateManager.getReturningAddressTemplate(this.addressTemplate.getTemplateID()) != null) {
                    MDSyleNiaTemplateManager.getReturningAddressTemplate(this.addressTemplate.getTemplateID()).setAddress2OptionMode(true);
                }
            } else {
                this.addressTemplate.setAddress2OptionMode(false);
                if (MDSyleNiaTemplateManager.getReturningAddressTemplate(this.addressTemplate.getTemplateID()) != null) {
                    MDSyleNiaTemplateManager.getReturningAddressTemplate(this.addressTemplate.getTemplateID()).setAddress2OptionMode(false);
                }
            }
            EditText slotInput = this.monogramInput;
            MDSyleNiaAddressDesignTextSlot mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.MONOGRAM);
            // The monogram is overridden only when the saved one is non-empty; otherwise the
            // template's own text stays.
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null && TextUtils.isEmpty(this.shippingAddress.getMONOGRAM()) == false) {
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getMONOGRAM();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, null);
            slotInput = this.theCaptionInput;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.CAPTION_THE);
            // The caption falls back to the TXT_CAPTION_THE string whenever no caption was saved.
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                String captionHint = TextUtils.isEmpty(this.shippingAddress.getTheCaption()) ? StringResources.getString(R.string.TXT_CAPTION_THE) : this.shippingAddress.getTheCaption();
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = captionHint;
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, null);
            slotInput = this.fullNameInput;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.FULL_NAME);
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getFullName();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            // Name fields step back to the monogram only when it is visible.
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.monogramInput.getVisibility() == View.VISIBLE ? this.monogramInput : null);
            slotInput = this.firstNameInput;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.FIRST_NAME);
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getFirstName();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.monogramInput.getVisibility() == View.VISIBLE ? this.monogramInput : null);
            slotInput = this.lastNameInput;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.FAMILY_NAME);
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getLastName();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.firstNameInput.getVisibility() == View.VISIBLE ? this.firstNameInput : null);
            slotInput = this.address1Input;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS1);
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getAddress1();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            // With the full-name field visible, address 1 steps back to the last-name field if
            // that is visible, and to nothing otherwise. With it hidden, address 1 steps back to
            // fullNameInput itself.
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.fullNameInput.getVisibility() == View.VISIBLE ? (this.lastNameInput.getVisibility() == View.VISIBLE ? this.lastNameInput : null) : this.fullNameInput);
            slotInput = this.address2Input;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2);
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getAddress2();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            // The template's ADDRESS2 slot is preferred; without one, getAddress2TextSlot supplies
            // the slot used for the optional field.
            if (mdSyleNiaAddressDesignTextSlot != null) {
                if (this.shippingAddress != null) {
                    mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getAddress2();
                }

                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
                this.setupOptionalInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.address1Input.getVisibility() == View.VISIBLE ? this.address1Input : null);
            } else {
                mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getAddress2TextSlot();
                if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                    mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getAddress2();
                    mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
                }

                this.setupOptionalInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.address1Input.getVisibility() == View.VISIBLE ? this.address1Input : null);
            }

            slotInput = this.cityInput;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.CITY_STATE);
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                // Example: when the template has a ZIP_CODE slot, the city field gets getCityState
                // and the zip goes to its own field; when it has none, the city field gets
                // getCityStateZip.
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ZIP_CODE) != null ? this.shippingAddress.getCityState() : this.shippingAddress.getCityStateZip();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.address2Input.getVisibility() == View.VISIBLE ? this.address2Input : null);
            slotInput = this.zipCodeInput;
            mdSyleNiaAddressDesignTextSlot = this.addressTemplate.getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ZIP_CODE);
            if (this.shippingAddress != null && mdSyleNiaAddressDesignTextSlot != null) {
                mdSyleNiaAddressDesignTextSlot.originalHintTxt = this.shippingAddress.getZipCode();
                mdSyleNiaAddressDesignTextSlot.txt = mdSyleNiaAddressDesignTextSlot.originalHintTxt;
            }
            // The zip field always steps back to the city field, visible or not.
            this.setupSlotInput(mdSyleNiaAddressDesignTextSlot, slotInput, this.cityInput);
        }

        if (this.makeEnvelopeButton != null) {
            this.makeEnvelopeButton.setOnClickListener(new ReturningAddressClickListener(this));
        }
        ScreenUtils.ScreenType currentScreenType = ScreenUtils.checkDeviceType(AppState.getApplication());
        // Measured only once per fragment. Example: a 1080 px wide phone at density 3 takes off 40
        // dp = 120 px, giving 960; PAD_3x4 takes off 80 dp instead.
        if (this.pageWidth <= 0) {
            int width = 0;
            if (currentScreenType == ScreenUtils.ScreenType.PAD_3x4) {
                width = 80;
            } else {
                width = 40;
            }
            this.pageWidth = (int) (ScreenUtils.getScreenWidth(this.requireActivity()) - ScreenUtils.dipToPixels(AppState.getApplication(), width));
            LogStringHelpers.logIntValue(MessageBuilder.newBuilder("initPageView, page_width: "), this.pageWidth, "returning_address_size");
        }

        this.addPreviewView();
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through the activity's back handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.navigate_next) {
            //导航到next时候做预校验
            validateAndSubmit();
        }

        // Reports every item as handled, whichever one it is.
        return true;
    }

    /**
     * Example: with a 5-slot template, 5 entries all non-null gives true; one null entry, or only
     * 4 entries (for example after an emptied address 2 was removed), gives false.
     */
    public final boolean allSlotsFilled() {
        if(this.slotsByType != null && this.slotsByType.size() == this.addressTemplate.getReturningAddressTextSlotList().size()) {
            Iterator mdSyleNiaAddressDesignTextSlot = this.slotsByType.values().iterator();

            while(mdSyleNiaAddressDesignTextSlot.hasNext()) {
                MDSyleNiaAddressDesignTextSlot textSlot = (MDSyleNiaAddressDesignTextSlot)mdSyleNiaAddressDesignTextSlot.next();
                if(textSlot == null) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * For each bound type, copies the field's text into the slot the template now returns and
     * retags the input with that slot, so later edits change the template's object. It then queues
     * an immediate redraw, with no debounce.
     */
    public final void syncSlotsToTemplate() {
        Iterator typeIterator = this.slotInputs.keySet().iterator();

        while(typeIterator.hasNext()) {
            MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE textSlot = (MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE) typeIterator.next();
            MDSyleNiaAddressDesignTextSlot templateSlot = this.addressTemplate.getTextSlotByType(textSlot);
            if(templateSlot != null && this.slotInputs.get(textSlot) != null) {
                templateSlot.txt = this.slotInputs.get(textSlot).getText().toString();
                this.slotInputs.get(textSlot).setTag(templateSlot);
                this.addressTemplate.updateTextSlotByType(templateSlot.type, templateSlot);
                Message msg = new Message();
                msg.what = 10000;
                msg.obj = templateSlot.getType();
                this.messageHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Shown by validateAndSubmit when any trimmed field is over its slot's limit.
     */
    public final void showCaptionTooLongDialog() {
        (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.TITLE_CAPTION_TOO_LONG).setMessage(R.string.TXT_MSG_CAPTION_TOO_LONG).setNegativeButton(R.string.TXT_OK, new DismissDialogClickListener()).create().show();
    }

    /**
     * Attached only to the address-2 input. Besides length colouring and the debounced redraw, it
     * keeps address-2 option mode in step with whether the field is empty.
     */
    public final class AddressTextWatcher implements TextWatcher {
        public EditText input;

        public AddressTextWatcher(EditText input) {
            this.input = input;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if(this.input != null && this.input.getTag() != null) {
                // The mode changes only when emptiness flips. Example: typing the first letter
                // turns it on and re-syncs every slot; further letters leave it alone; deleting
                // the last letter turns it off and re-syncs again.
                if(TextUtils.isEmpty(s.toString())) {
                    if(MDEditReturningAddressFragment.this.addressTemplate.isAddress2OptionMode()) {
                        MDEditReturningAddressFragment.this.addressTemplate.setAddress2OptionMode(false);
                        MDEditReturningAddressFragment.this.syncSlotsToTemplate();
                    }
                } else if(!MDEditReturningAddressFragment.this.addressTemplate.isAddress2OptionMode()) {
                    MDEditReturningAddressFragment.this.addressTemplate.setAddress2OptionMode(true);
                    MDEditReturningAddressFragment.this.syncSlotsToTemplate();
                }

                // Mirrors the mode onto the manager's template for the same id, matching what
                // onCreateView set up.
                MDSyleNiaAddressDesignTemplate returningAddressTemplate = MDSyleNiaTemplateManager.getReturningAddressTemplate(MDEditReturningAddressFragment.this.templateId);
                if(returningAddressTemplate != null) {
                    returningAddressTemplate.setAddress2OptionMode(MDEditReturningAddressFragment.this.addressTemplate.isAddress2OptionMode());
                }

                MDSyleNiaAddressDesignTextSlot slot = (MDSyleNiaAddressDesignTextSlot)this.input.getTag();
                int limit = slot.getMaxCharCount();
                if(s.length() > limit) {
                    try {
                        if(MDEditReturningAddressFragment.this.vibrator != null) {
                            MDEditReturningAddressFragment.this.vibrator.vibrate(100L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Over the limit, chars 0..limit get the black span and the rest get the
                    // invalid colour. With limit 10 and "Smith Family" (12 chars), chars 10 and 11
                    // turn red.
                    s.setSpan(MDEditReturningAddressFragment.this.blackSpan, 0, limit, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    s.setSpan(MDEditReturningAddressFragment.this.invalidCaptionSpan, limit, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Under or at the limit, the whole text is painted with the black span.
                    s.setSpan(MDEditReturningAddressFragment.this.blackSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The slot and template update at once; only the preview redraw is deferred.
                slot.txt = this.input.getText().toString();
                MDEditReturningAddressFragment.this.addressTemplate.updateTextSlotByType(slot.type, slot);
                final Message message = new Message();
                message.what = 10000;
                message.obj = slot.getType();
                // Debounce trace: typing "A" schedules a send for 500 ms later; typing "B" 200 ms
                // after that cancels the first timer and task and schedules again, so one message
                // goes out 500 ms after "B".
                if(MDEditReturningAddressFragment.this.updateTimer != null) {
                    MDEditReturningAddressFragment.this.updateTimer.cancel();
                }

                MDEditReturningAddressFragment.this.updateTimer = new Timer();
                if(MDEditReturningAddressFragment.this.updateTask != null) {
                    MDEditReturningAddressFragment.this.updateTask.cancel();
                }

                MDEditReturningAddressFragment.this.updateTask = new TimerTask() {
                    @Override
                    public final void run() {
                        // Runs on the Timer's thread; sendMessage hands the message to
                        // messageHandler's thread.
                        MDEditReturningAddressFragment.this.messageHandler.sendMessage(message);
                    }
                };
                MDEditReturningAddressFragment.this.updateTimer.schedule(MDEditReturningAddressFragment.this.updateTask, 500L);
            }

        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Attached to every input except address 2. It colours text past the slot limit, clears the
     * colours once the text fits, strips characters as they are typed, and schedules the same
     * debounced redraw.
     */
    public final class CaptionLengthWatcher implements TextWatcher {
        public EditText input;

        public CaptionLengthWatcher(EditText input) {
            this.input = input;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if(this.input != null && this.input.getTag() != null) {
                MDSyleNiaAddressDesignTextSlot slot = (MDSyleNiaAddressDesignTextSlot)this.input.getTag();
                int limit = slot.getMaxCharCount();
                if(s.length() > limit) {
                    try {
                        if(MDEditReturningAddressFragment.this.vibrator != null) {
                            MDEditReturningAddressFragment.this.vibrator.vibrate(100L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    s.setSpan(MDEditReturningAddressFragment.this.blackSpan, 0, limit, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    s.setSpan(MDEditReturningAddressFragment.this.invalidCaptionSpan, limit, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Removes every ForegroundColorSpan in the text, including both shared spans,
                    // so text that fits again shows in its default colour.
                    ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
                    int spanCount = spans.length;

                    for(int i = 0; i < spanCount; ++i) {
                        ForegroundColorSpan span = spans[i];
                        s.removeSpan(span);
                    }
                }

                slot.txt = this.input.getText().toString();
                MDEditReturningAddressFragment.this.addressTemplate.updateTextSlotByType(slot.type, slot);
                // The message is declared final so the anonymous TimerTask can capture it.
                final Message message = new Message();
                message.what = 10000;
                message.obj = slot.getType();
                // Shares the fragment's single timer with every other input, so editing a
                // different field within 500 ms also cancels the earlier field's pending redraw.
                if(MDEditReturningAddressFragment.this.updateTimer != null) {
                    MDEditReturningAddressFragment.this.updateTimer.cancel();
                }

                MDEditReturningAddressFragment.this.updateTimer = new Timer();
                if(MDEditReturningAddressFragment.this.updateTask != null) {
                    MDEditReturningAddressFragment.this.updateTask.cancel();
                }

                MDEditReturningAddressFragment.this.updateTask = new TimerTask() {
                    @Override
                    public final void run() {
                        MDEditReturningAddressFragment.this.messageHandler.sendMessage(message);
                    }
                };
                MDEditReturningAddressFragment.this.updateTimer.schedule(MDEditReturningAddressFragment.this.updateTask, 500L);
            }

        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs the text through EmojiUtils.removeEmoji and then removeIllegalCharactor, and
            // rewrites the field only when the result differs.
            String text = s.toString();
            String cleaned = EmojiUtils.removeEmoji(text);
            if(cleaned != null) {
                cleaned = EmojiUtils.removeIllegalCharactor(cleaned);
            }

            if(!s.toString().equals(cleaned)) {
                // The watcher is detached around the replace because the replace is itself a text
                // change that would call back into this method.
                this.input.removeTextChangedListener(this);
                // Uses the smaller of the two lengths so the replace range stays within the
                // field's current text.
                int replaceLength = Math.min(s.length(), this.input.getText().length());
                this.input.getText().replace(0, replaceLength, cleaned);
                this.input.addTextChangedListener(this);
            }

        }
    }

    @Override
    public final void onPause() {
        // Any failure while dismissing is only printed, so pausing carries on.
        super.onPause();

        try {
            if(this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Clears a loading dialog left up, such as the one validateAndSubmit shows when slots are
        // not all filled.
        if (LoadingDialogs.isShowing()) {
            LoadingDialogs.dismissProgress(getActivity());
        }
    }

    /**
     * Drops the references to the debounce timer and task.
     */
    @Override
    public final void release() {
        this.updateTimer = null;
        this.updateTask = null;
    }

    /**
     * Builds and holds the preview views for one template; the envelopeFrame it keeps is what
     * messageHandler redraws.
     */
    public final class PreviewHolder {
        public final MDEditReturningAddressFragment owner = MDEditReturningAddressFragment.this;
        public String templateId;
        public ProgressBar loadingBar;
        public EnvelopeFrameView envelopeFrame;
        public ViewGroup templateContainer;
        public TextView captionView;
        public View rootView;

        public PreviewHolder(String templateId) {
            this.templateId = templateId;
        }

        public final View createView(RelativeLayout container, LayoutInflater inflater) {
            // The layout is inflated only once; later calls reuse it and rebind the child views.
            if(this.rootView == null) {
                this.rootView = inflater.inflate(R.layout.md_item_sylenia_template, container, false);
            }

            this.rootView.setTag("sylenia_template_container0");
            FrameLayout root = this.rootView.findViewById(R.id.template_root);
            int width = MDEditReturningAddressFragment.this.pageWidth;
            this.templateContainer = this.rootView.findViewById(R.id.template_container);
            this.loadingBar = this.rootView.findViewById(R.id.loading);
            this.captionView = this.rootView.findViewById(R.id.template_caption);

            try {
                // A null or empty templateId skips the frame entirely. envelopeFrame then stays
                // null and messageHandler never redraws.
                if(this.templateId != null && this.templateId.length() > 0) {
                    // The caption label keeps its layout text unless the template has a non-empty
                    // caption.
                    if(this.captionView != null && MDEditReturningAddressFragment.this.addressTemplate != null && TextUtils.isEmpty(MDEditReturningAddressFragment.this.addressTemplate.getCaption()) == false) {
                        this.captionView.setText(MDEditReturningAddressFragment.this.addressTemplate.getCaption());
                    }

                    CardViewFactory.getInstance();
                    FragmentActivity activity = MDEditReturningAddressFragment.this.getActivity();
                    MDSyleNiaAddressDesignTemplate template = MDEditReturningAddressFragment.this.addressTemplate;
                    EnvelopeFrameVisibilityListener frameListener = new EnvelopeFrameVisibilityListener(this);
                    EnvelopeFrameView frameView = new EnvelopeFrameView(activity, null);
                    frameView.template = template;
                    // The frame is square, with both sides equal to pageWidth as measured in
                    // onCreateView.
                    frameView.viewWidth = width;
                    frameView.viewHeight = width;
                    frameView.useFrontPhoto = true;
                    frameView.useReturningAddress = true;
                    // Frame callbacks go to an EnvelopeFrameVisibilityListener bound to this
                    // holder.
                    frameView.callback = frameListener;
                    frameView.initViews();
                    this.envelopeFrame = frameView;
                    this.templateContainer.addView(frameView, DEFAULT_INDEX);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return this.rootView;
        }
    }
}
