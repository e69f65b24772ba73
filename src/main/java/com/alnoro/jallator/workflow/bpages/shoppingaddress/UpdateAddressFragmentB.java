/*
 * Runs the address-correction form: it prefills the fields from the helper's current validation
 * address, marks the fields the address check reported, and lets the user fix them. Focus-loss and
 * text listeners re-run buildAddress(false), so field errors stay current without a dialog. Each
 * field's EditText tag records its flag: 1 for missing (red bold text) and 2 for corrected, and
 * editing a tag-2 field sets addressAccepted. Submitting builds the address with errors shown and
 * passes it to SmartyStreetsAPIHelper.loopValidateAddress. The helper reports back through
 * onFinished, which saves the address to preferences, stores it on the Cart with a verified flag
 * and hands it to the hosting VerifyAddressActivity.
 */
package com.alnoro.jallator.workflow.bpages.shoppingaddress;

import app.elrebex.CompatToast;
import app.display.ScreenUtils;
import app.colors.EmojiUtils;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.alnoro.jallator.AddressFieldRules;
import com.alnoro.jallator.AddressFieldRules.AddressField;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper.AddressOption;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper.ValidationType;
import address.validation.ShippingSettings;
import com.alnoro.jallator.workflow.bpages.common.CommonEditLayout;
import com.alnoro.jallator.workflow.pages.addressbook.EditAddressActivity;
import com.alnoro.jallator.workflow.pages.addressbook.EditAddressActivity.AddressMode;
import com.alnoro.jallator.workflow.pages.addressbook.VerifyAddressActivity;
import com.alnoro.jallator.workflow.pages.addressbook.VerifyAddressActivity.Address2Mode;
import com.alnoro.jallator.workflow.pages.addressbook.VerifyAddressActivity.VerifyAddressMode;
import com.alnoro.jallator.workflow.pages.shippingaddress.AddressFieldFormatter;
import com.alnoro.jallator.workflow.pages.shippingaddress.CityAdapter;
import com.alnoro.jallator.workflow.pages.shippingaddress.LinearBoxView;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shippingaddress.StateSpinnerAdapter;
import address.validation.StateRepository;
import model.StateInfo;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements LoopValidationListener so loopValidateAddress can call back into onFinished. When
 * applyAddressToCart runs with a non-null activity, the host is cast to VerifyAddressActivity, so
 * any other host type throws ClassCastException there.
 */
public class UpdateAddressFragmentB extends FBYBaseFragment implements SmartyStreetsAPIHelper.LoopValidationListener{
	private Activity activity;
    /**
     * Bound in setupViews. submitAddress and validateAddress disable it while they build the
     * address. updateContinueVisibility hides it whenever the visible window is much shorter than
     * the root view.
     */
    public AppCompatButton continueButton;

    private CommonEditLayout firstName;
	
	private CommonEditLayout lastName;
    private CommonEditLayout address1;
    private CommonEditLayout numeroCivico;
	private CommonEditLayout address2;
    private CommonEditLayout city;
    private CommonEditLayout county;
	private CommonEditLayout state;
    private CommonEditLayout citySpinner;
    private CommonEditLayout zipCode;
    private CommonEditLayout phone;

    public String selfServiceOrderId;
    public String[] selfServiceOptionIds;
    /**
     * Only ACTION_NEW_USER turns on the phone checks in getPhoneError. Any other value, or null
     * when the extra is absent, leaves the phone unchecked.
     */
    public EditAddressActivity.AddressMode editMode;
    
    /**
     * Read from the helper in onCreate. It seeds the prefill, and buildAddress starts every result
     * from its clone. It must therefore be non-null before an address is built; otherwise the
     * clone call throws inside buildAddress's try and the result is null.
     */
    private ShippingAddress validationAddress;
    
    private Drawable clearIcon;
    private Drawable helpIcon;
    private ScrollView scrollView;
    private TextView noticeTitle;
    /**
     * The helper's map from correction mode to the fields the check reported. CORRECT_AND_NOTICE
     * entries are tagged as corrected and CORRECT_ERROR_MESSAGE entries as missing.
     * applyAddressToCart treats an absent or empty CORRECT_AND_NOTICE list as already verified.
     */
    private HashMap<SmartyStreetsAPIHelper.CorrectionMode, ArrayList<AddressOption>> optionMap = SmartyStreetsAPIHelper.getsInstance().getOptionMap();
    protected AddressFieldFormatter addressFormatter = new AddressFieldFormatter();
    /**
     * Holds the code of the last state picked in the spinner. Only the spinner locales (US, IT,
     * ES) ever write it.
     */
    private String selectedState = "";

    private EditText zipNoticeView;

    /**
     * Captured from the first-name field in setupViews, before any flagging. resetEditTextStyle
     * applies these colours to whichever field it is given, so every field reverts to the
     * first-name colours.
     */
    int defaultHintColor ;
    int defaultTextColor;
    
    private VerifyAddressMode verifyMode = VerifyAddressMode.UPDATE_ADDRESS;
    private Address2Mode address2Mode = Address2Mode.NORMAL_ADDRESS2;

    /**
     * Maps each correctable option to the EditText the flag loops style. The numero civico field
     * is registered under ADDRESS1 first. Inside the logged-in prefill branch that entry is
     * replaced by address1's EditText, because HashMap.put keeps only the latest value per key.
     */
    HashMap<AddressOption, EditText> editTexts = new HashMap<AddressOption, EditText>();
    
    /**
     * True while the next spinner selection is expected to come from code, such as the adapter
     * being set or the prefill. onItemSelected then clears it instead of moving focus to the
     * postcode.
     */
    private boolean firstStateSelection = true;

    /**
     * Set when the user edits or confirms a field tagged as corrected. applyAddressToCart uses it
     * to mark the cart address verified when corrections were reported. validateAddress also
     * requires it before re-querying for address2.
     */
    protected boolean addressAccepted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept for the adapters, dialogs and applyAddressToCart, which run after creation.
		activity = this.getActivity();
		
		// Extras come from the host activity's intent, not from the fragment's arguments. When the
		// bundle exists, an absent key makes getSerializable return null, and that null replaces
		// the field's default mode.
		Bundle bundle = activity.getIntent().getExtras();
		if(bundle != null){
			verifyMode = (VerifyAddressActivity.VerifyAddressMode) bundle.getSerializable("VerifyAddressMode");
			address2Mode = (VerifyAddressActivity.Address2Mode) bundle.getSerializable("Address2Mode");
			editMode = (AddressMode) bundle.getSerializable("EditMode");
			selfServiceOrderId = bundle.getString("SelfServiceOrderId");
			selfServiceOptionIds = bundle.getStringArray("SelfServiceOptionIds");
		}
		
		// Reads the helper's shared address, so the helper must already hold the address being
		// corrected when this fragment is created.
		validationAddress = SmartyStreetsAPIHelper.getsInstance().getValidationAddress();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.address_update_fragment_b, container, false);
		setupViews(view);
		
		final UpdateAddressFragmentB self = this;
		// Runs on every global layout pass, so the button's visibility follows each resize of the
		// window, such as the soft keyboard opening or closing.
		view.findViewById(R.id.root).getViewTreeObserver().addOnGlobalLayoutListener(() -> self.updateContinueVisibility());
		return view;
	}
	
	/**
	 * Compares the root view's height with the bottom of the visible display frame. With a root
	 * 2000 px tall and a visible bottom at 1200 px, the difference is 800, above the 200 px
	 * threshold, so the button is hidden. A difference of 200 or less shows it again.
	 */
	private void updateContinueVisibility() {
		Rect r = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - r.bottom;
		
		if (heightDiff > 200) {
			continueButton.setVisibility(View.GONE);
		}
		else {
			continueButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the current validation variant for the update screen, together with the cart id,
		// each time the fragment resumes.
		SmartyStreetsAPIHelper.getsInstance().trackAddressVerificationAB(SmartyStreetsAPIHelper.getsInstance().getAddressValidationStr(), "update", Cart.getInstance().getCartGuid());
	}
	
	/**
	 * Called by the helper once loopValidateAddress has finished. The build, the save and the cart
	 * update happen in validateAddress.
	 */
	@Override
	public void onFinished() {
		validateAddress();
	}
	
	private void setupViews(View view) {
		final UpdateAddressFragmentB self = this;
		
		noticeTitle = view.findViewById(R.id.update_address_notice_title);
		if(noticeTitle != null){
			String text = "";
			// Message priority: DPV match code D, then S, then a problem with address2 alone, then
			// the generic message in its B or default variant. The D and S messages use a larger
			// 19 sp title.
			if("D".equals(SmartyStreetsAPIHelper.getsInstance().getDpvMatchCode())){
				text = LocaleHelper.getString(R.string.UPDATE_ADDRESS_MESSAGE_D);
				noticeTitle.setTextSize(19);
			}else if("S".equals(SmartyStreetsAPIHelper.getsInstance().getDpvMatchCode())){
                text = LocaleHelper.getString(R.string.UPDATE_ADDRESS_MESSAGE_S);
                noticeTitle.setTextSize(19);
            } else if(address2Mode == Address2Mode.NEED_ADDRESS2_NO_OTHER_ERROR){
                text = LocaleHelper.getString(R.string.VERIFY_ADDRESS_ONLY_ERROR_MESSAGE);
            }else{
				if(TextUtils.equals("B", SmartyStreetsAPIHelper.getsInstance().getAddressValidationStr())) {
					text = LocaleHelper.getString(R.string.VERIFY_ADDRESS_CORRECT_ERROR_MESSAGE_B);
				} else {
					text = LocaleHelper.getString(R.string.VERIFY_ADDRESS_CORRECT_ERROR_MESSAGE);
				}
			}
			
			// The AAM3 footnote overrides whichever message was chosen above and also uses the 19
			// sp size.
			if("AAM3".equals(SmartyStreetsAPIHelper.getsInstance().getDpvFootnotes())){
				text =  LocaleHelper.getString(R.string.UPDATE_ADDRESS_MESSAGE_AAM3);
				noticeTitle.setTextSize(19);
			}
			
			// Colours only the first occurrence of the highlight phrase. For a phrase of length 7
			// found at index 10, the span covers 10 to 17. When the phrase is absent, the text is
			// shown without colour.
			SpannableString ss = new SpannableString(text);
			String keyStr = LocaleHelper.getString(R.string.VERIFY_ADDRESS_NEED_RED_STRING);
			int pos = text.indexOf(keyStr);
			if(pos != -1){
				int last = keyStr.length() + pos;
				ss.setSpan(new ForegroundColorSpan(PurpleRainApp.getLastInstance().getResources().getColor(R.color.update_address_missing_color)), pos, last, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			noticeTitle.setText(ss);
		}
		
		// Bounds are set explicitly because setCompoundDrawables does not size drawables itself.
		// The touch handlers also use these intrinsic widths to size their tap zones.
		clearIcon = getResources().getDrawable(android.R.drawable.presence_offline);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());  
		
		helpIcon = getResources().getDrawable(R.drawable.questionmark);
		helpIcon.setBounds(0, 0, helpIcon.getIntrinsicWidth(), helpIcon.getIntrinsicHeight()); 
		
	    scrollView = view.findViewById(R.id.scrollview1);
	    
	    // When the layout changes while address1 or city has focus, scrolls so that field stays in
	    // view. With firstName's bottom at 150 px and 12 dp equal to 36 px, address1 scrolls to
	    // 186 and city to 4 × 186 = 744.
	    scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                if (address1.isFocused()) {
                    scrollView.smoothScrollTo(0, firstName.getBottom() + ScreenUtils.dipToPixels(12));
                } else if (city.isFocused()) {
                    scrollView.smoothScrollTo(0, (firstName.getBottom() + ScreenUtils.dipToPixels(12)) * 4);
                }
            }
        });
		
		LinearLayout addressFieldLayout = view.findViewById(R.id.addressFieldLayout);
		LinearBoxView boxView = view.findViewById(R.id.addressFieldBox);

		firstName = view.findViewById(R.id.shippingaddress_firstname);
		firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		firstName.setFilters(new InputFilter[]{new AddressFieldRules.AddressLengthFilter()});
		firstName.setCompoundDrawables(null, null, null, null);
        firstName.setHint(LocaleHelper.getString(R.string.create_account_firstname_hint_b));
        firstName.setTitleText(LocaleHelper.getString(R.string.create_account_firstname));
        firstName.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> {
            onFirstNameFocusChange(v, hasFocus);
        });
        firstName.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
        if (firstName != null) {
            // The default colours come from the first-name field before anything is flagged, so
            // resetEditTextStyle can restore them later.
            defaultHintColor = firstName.getEditText().getCurrentHintTextColor();
            defaultTextColor = firstName.getEditText().getCurrentTextColor();
            // The touch listener clears the field when its clear icon is tapped. The watcher
            // strips emoji, resets the flag style and revalidates silently.
            firstName.getEditText().setOnTouchListener((v,event)->{
                return UpdateAddressFragmentB.this.onFirstNameTouch(v, event);
            });
            firstName.addTextWatcher(new AddressFieldWatcher(firstName));
        }

		lastName = view.findViewById(R.id.shippingaddress_lastname);
		lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		lastName.setFilters(new InputFilter[]{new AddressFieldRules.AddressLengthFilter()});
		lastName.setCompoundDrawables(null, null, null, null);
		lastName.setTitleText(LocaleHelper.getString(R.string.create_account_lastname));
        lastName.setHint(LocaleHelper.getString(R.string.create_account_lastname_hint_b));
        lastName.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> {
            onLastNameFocusChange(v, hasFocus);
        });
        lastName.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
        if (lastName != null) {
            lastName.getEditText().setOnTouchListener((v,event)->{
                return UpdateAddressFragmentB.this.onLastNameTouch(v, event);
            });
            lastName.addTextWatcher(new AddressFieldWatcher(lastName));
        }

        address1 = view.findViewById(R.id.shippingaddress_address1);
		address1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		address1.setTitleText(LocaleHelper.getString(R.string.TXT_ADDRESS));
        address1.setHint(LocaleHelper.getString(R.string.TXT_ADDRESS_HINT_B));
        address1.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
        address1.setFilters(new InputFilter[]{new AddressFieldRules.AddressLengthFilter()});
		ShippingSettings.setAddressFieldLimit(address1.getEditText(), ShippingSettings.AddressField.FieldAddr1);
        address1.setCompoundDrawables(null, null, null, null);
		address1.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> {
		    onAddress1FocusChange(v, hasFocus);
		});
		if (address1 != null) {
		    address1.getEditText().setOnTouchListener((v,event)->{
		        return UpdateAddressFragmentB.this.onAddress1Touch(v, event);
		    });
		    address1.addTextWatcher(new AddressFieldWatcher(address1));
		}
		
		// The house-number field may be absent from the layout, so every use of it checks for
		// null. It shares address1's FieldAddr1 length limit.
		numeroCivico = view.findViewById(R.id.shippingaddress_numerocivico);
		if (numeroCivico != null) {
		    numeroCivico.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    numeroCivico.setTitleText(LocaleHelper.getString(R.string.TXT_ADDRESS_NUMERO_CIVICO));
		    numeroCivico.setHint(LocaleHelper.getString(R.string.TXT_ADDRESS_NUMERO_CIVICO));
		    numeroCivico.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
		    ShippingSettings.setAddressFieldLimit(numeroCivico.getEditText(), ShippingSettings.AddressField.FieldAddr1);
		    numeroCivico.setCompoundDrawables(null, null, null, null);
		    editTexts.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS1, numeroCivico.getEditText());
		    numeroCivico.getEditText().setOnTouchListener((v,event)->{
		        return UpdateAddressFragmentB.this.onNumeroCivicoTouch(v, event);
		    });
		    numeroCivico.addTextWatcher(new AddressFieldWatcher(numeroCivico));
		}

		address2 = view.findViewById(R.id.shippingaddress_address2);
		address2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		address2.setTitleText(LocaleHelper.getString(R.string.shippingaddress_address_2));
        address2.setHint(LocaleHelper.getString(R.string.TXT_ADDRESS2_HINT_B));
		address2.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
		address2.setFilters(new InputFilter[]{new AddressFieldRules.AddressLengthFilter()});
		ShippingSettings.setAddressFieldLimit(address2.getEditText(), ShippingSettings.AddressField.FieldAddr2);
		address2.setCompoundDrawables(null, null, null, null);
		// When the check reported address2 as missing, this hint replaces the usual one to ask for
		// it.
		if(address2Mode == Address2Mode.NEED_ADDRESS2 || address2Mode == Address2Mode.NEED_ADDRESS2_NO_OTHER_ERROR){
            address2.setHint(LocaleHelper.getString(R.string.VERIFY_ADDRESS_UPDATE_ADDRESS2_MISSING_HINT));
		}
		if (address2 != null) {
            address2.getEditText().setOnTouchListener((v,event)->{
                return UpdateAddressFragmentB.this.onAddress2Touch(v, event);
            });
            address2.addTextWatcher(new AddressFieldWatcher(address2));
        }

		city = view.findViewById(R.id.shippingaddress_city);
		city.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		city.setTitleText(LocaleHelper.getString(R.string.shippingaddress_city));
        city.setHint(LocaleHelper.getString(R.string.TXT_TOWN_HINT_B));
		city.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
		city.setOnEditorActionListener((v, actionId, event)->{
            return this.onCityEditorAction(v, actionId, event);
        });
		ShippingSettings.setAddressFieldLimit(city.getEditText(), ShippingSettings.AddressField.FieldCity);
		city.setCompoundDrawables(null, null, null, null);
		city.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> {
		    onCityFocusChange(v, hasFocus);
		});
		if (city != null) {
            city.getEditText().setOnTouchListener((v,event)->{
                return UpdateAddressFragmentB.this.onCityTouch(v, event);
            });
            city.addTextWatcher(new AddressFieldWatcher(city));
        }
		
		county = view.findViewById(R.id.shippingaddress_county);
		county.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		county.setTitleText(LocaleHelper.getString(R.string.shippingaddress_county));
        county.setHint(LocaleHelper.getString(R.string.TXT_COUNTY_HINT_B));
		county.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
		ShippingSettings.setAddressFieldLimit(county.getEditText(), ShippingSettings.AddressField.FieldAddr3);
		county.setCompoundDrawables(null, null, null, null);
		if (county != null) {
            county.getEditText().setOnTouchListener((v,event)->{
                return UpdateAddressFragmentB.this.onCountyTouch(v, event);
            });
            county.addTextWatcher(new AddressFieldWatcher(county));
        }

		
		zipCode = view.findViewById(R.id.shippingaddress_zipcode);

        // UK, IE and NL postcodes contain letters, so those locales get an uppercase text keyboard
        // with the visible-password variation. Other locales get the phone keypad.
        if (LocaleHelper.isUK() || LocaleHelper.isIE() || LocaleHelper.isNL()) {
            zipCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            zipCode.setInputType(InputType.TYPE_CLASS_PHONE);
        }

		zipCode.setCompoundDrawables(null, null, null, null);
        InputFilter[] FilterArray = new InputFilter[1];
        // The maximum length comes from the formatter rule keyed by the country code followed by
        // ZIP. The phone field uses the bare country code as its key.
        int MaxLength = addressFormatter.getMaxLength(LocaleHelper.getCountryCode() + "ZIP");
        FilterArray[0] = new InputFilter.LengthFilter(MaxLength);
        zipCode.setFilters(FilterArray);

		zipCode.setTitleText(LocaleHelper.getString(R.string.TXT_ZIP_CODE_B));
        zipCode.setHint(LocaleHelper.getString(R.string.TXT_ZIP_HINT_B));
		zipCode.setEditTextImeAction(EditorInfo.IME_ACTION_DONE);
		zipCode.setOnEditorActionListener((v, actionId, event) -> {
		    return this.onZipEditorAction(v, actionId, event);
		});
		ShippingSettings.setAddressFieldLimit(zipCode.getEditText(), ShippingSettings.AddressField.FieldZip);
		zipCode.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> {
		    onZipFocusChange(v, hasFocus);
		});
		
		zipCode.addTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tag 1 means the postcode was flagged as missing, so typing restores the normal
                // style. Tag 2 means it was reported as corrected, so any edit counts as accepting
                // the address.
                if (zipCode.getEditText().getTag() != null && (Integer)zipCode.getEditText().getTag() == 1) {
                    resetEditTextStyle(zipCode.getEditText());
                } else if (zipCode.getEditText().getTag() != null && (Integer)zipCode.getEditText().getTag() == 2) {
                    setAddressAccepted(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing the field drops the clear icon and skips formatting.
                    if (TextUtils.isEmpty(s.toString())) {
                        zipCode.setCompoundDrawables(null, null, null, null);
                        return;
                    }
                    // Reformats to the country's postcode rule. The watcher is removed during
                    // clear and append so the rewrite does not re-enter afterTextChanged, then it
                    // is added back. A formatter exception is reported and the typed text stays as
                    // it is.
                    String formattedZip = addressFormatter.format(s.toString(), LocaleHelper.getCountryCode() + "ZIP");
                    if (!formattedZip.equals(s.toString())) {
                        zipCode.removeTextWatcher(this);
                        s.clear();
                        s.append(formattedZip);
                        zipCode.addTextWatcher(this);
                    }
                    boolean isEmpty = formattedZip.equals("");
                    zipCode.setCompoundDrawables(null, null,
                            isEmpty ? null : clearIcon, null);
                }catch (Exception e){
                    AppLog.sendExceptionToGA(e);
                }
            }
        });

        if (zipCode != null) {
            zipCode.getEditText().setOnTouchListener((v,event)->{
                return UpdateAddressFragmentB.this.onZipTouch(v, event);
            });
        }
        
        phone = view.findViewById(R.id.shippingaddress_phone_number);
        // The phone length limit comes from the formatter rule keyed by the bare country code.
        int maxlen = addressFormatter.getMaxLength(LocaleHelper.getCountryCode());
        InputFilter[] FilterArray1 = new InputFilter[1];
        FilterArray1[0] = new InputFilter.LengthFilter(maxlen);
        phone.setFilters(FilterArray1);

        phone.setCompoundDrawables(null, null, null, null);
        phone.setTitleText(LocaleHelper.getString(R.string.TXT_PHONE_OPTIONAL));
        phone.setHint(LocaleHelper.getString(R.string.TXT_PHONE_HINT_B));
        phone.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
        // The second call wins, so Done is the phone's IME action, and onPhoneEditorAction submits
        // on it.
        phone.setEditTextImeAction(EditorInfo.IME_ACTION_DONE);
        phone.setOnEditorActionListener((v, actionId, event) -> {
            return this.onPhoneEditorAction(v, actionId, event);
        });
        phone.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> {
            onPhoneFocusChange(v, hasFocus);
        });
	    
		if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
			phone.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
		    phone.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		
		phone.addTextWatcher(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    // A phone layout tagged 2 counts any edit as accepting the address.
			    if (phone.getTag() != null && (Integer)phone.getTag() == 2) {
                    setAddressAccepted(true);
                }
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if ( TextUtils.isEmpty(s.toString()) ) {
                        return;
					}
					
		            // Same reformat-and-rewrite pattern as the postcode, with the watcher detached
		            // during the rewrite.
		            String formattedPhone = addressFormatter.format(s.toString(), LocaleHelper.getCountryCode());
	                if (!formattedPhone.equals(s.toString())) {
	                	phone.removeTextWatcher(this);
	                    s.clear();
	                    s.append(formattedPhone);
	                    phone.addTextWatcher(this);
	                }
	                boolean isEmpty = formattedPhone.equals("");
	                phone.setCompoundDrawables(null, null, (isEmpty) ? null : clearIcon, null);
				}catch(Exception e){
					AppLog.sendExceptionToGA(e);
				}
			}
		});

		if (phone != null) {
            phone.getEditText().setOnTouchListener((v,event)->{
                return UpdateAddressFragmentB.this.onPhoneTouch(v, event);
            });
        }

        // This spinner takes the place of the city text field whenever the selected state lists
        // cities. Its spinner starts visible and its text box hidden.
        citySpinner = view.findViewById(R.id.shippingaddress_city_spinner);
            citySpinner.setTitleText(LocaleHelper.getString(R.string.shippingaddress_city));
            citySpinner.setHint(LocaleHelper.getString(R.string.TXT_TOWN_HINT_B));
            citySpinner.getSpinner().setVisibility(View.VISIBLE);
            citySpinner.getEditText().setVisibility(View.GONE);

        state = view.findViewById(R.id.shippingaddress_state);
        state.setTitleText(LocaleHelper.getString(R.string.shippingaddress_state));
        state.setLineVisibility(View.GONE);
        // US, IT and ES pick the state from a spinner filled from StateRepository. Other locales
        // type the state into a text field.
        if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
            state.getSpinner().setVisibility(View.VISIBLE);
            state.getEditText().setVisibility(View.GONE);
            StateSpinnerAdapter stateAdapter = new StateSpinnerAdapter(activity, R.layout.sp_item_edit_text_b, StateRepository.getStateList(), state.getSpinner());
            stateAdapter.setHighlight(0);

            stateAdapter.setOnFieldClickListener(value ->{
                self.onStateFieldClick(value);
            });
            state.getSpinner().setAdapter(stateAdapter);
            stateAdapter.setSelectionListener(()->{
                self.onStateCorrectionDone();
            });
            state.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Stores the state code, then swaps the city input. A non-empty city list
                    // shows the city spinner with a fresh CityAdapter. An empty list shows the
                    // text field instead. A null list leaves both as they are.
                    selectedState = ((StateInfo) state.getSpinner().getSelectedItem()).code;

                    ArrayList<String> ary_city = ((StateInfo) state.getSpinner().getSelectedItem()).cities;
                    app.log.Logger.d("EditAddressFragment", "stateAdapter onChanged--->ary_city = " + ((StateInfo) state.getSpinner().getSelectedItem()).cities);
                    if (ary_city != null) {
                        if (ary_city.size() > 0) {
                            citySpinner.setVisibility(View.VISIBLE);
                            city.setVisibility(View.GONE);

                            CityAdapter cityAdapter = new CityAdapter(activity, R.layout.sp_item_edit_text_b, ary_city);
                            cityAdapter.setOnFieldClickListener(value ->{
                                onCityFieldClick(value);
                            });
                            citySpinner.getSpinner().setAdapter(cityAdapter);
                            cityAdapter.setSelectionListener(()->{
                                onCityCorrectionDone();
                            });

                            citySpinner.setLineVisibility(View.GONE);
                        } else {
                            citySpinner.setLineVisibility(View.VISIBLE);
                            citySpinner.setVisibility(View.GONE);
                            city.setVisibility(View.VISIBLE);
                        }
                    }

                    // The first selection comes from setting the adapter or from the prefill, so
                    // only later selections move focus. Those later ones focus the postcode after
                    // 200 ms and open the keyboard.
                    if (firstStateSelection) {
                        firstStateSelection = false;
                    } else {
                        new Handler().postDelayed(()->{
                            focusZipCode();
                        }, 200);
                    }

                    // Revalidates silently, then clears any state error shown earlier.
                    buildAddress(false);

                    state.hideError();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

                private void focusZipCode(){
                    zipCode.getEditText().setFocusable(true);
                    zipCode.getEditText().requestFocus();
                    ScreenUtils.showSoftKeyboard(activity, zipCode.getEditText());
                }

                private void onCityFieldClick(EditText editText){
                    citySpinner.getSpinner().performClick();
                }

                // Choosing a city from the spinner counts as accepting the address.
                private void onCityCorrectionDone(){
                    setAddressAccepted(true);
                }
            });
        } else {
            state.getSpinner().setVisibility(View.GONE);
            state.getEditText().setVisibility(View.VISIBLE);

            state.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            state.setHint(LocaleHelper.getString(R.string.TXT_STATE_HINT_B));
            state.setEditTextImeAction(EditorInfo.IME_ACTION_NEXT);
            ShippingSettings.setAddressFieldLimit(state.getEditText(), ShippingSettings.AddressField.FieldAddr3);
            state.setCompoundDrawables(null, null, null, null);
            state.setOnFocusChangeListener((CommonEditLayout.FocusChangeListener) (v, hasFocus) -> {
                onStateFocusChange(v, hasFocus);
            });
            if (state != null) {
                state.getEditText().setOnTouchListener((v,event)->{
                    return UpdateAddressFragmentB.this.onStateTouch(v, event);
                });
                state.addTextWatcher(new AddressFieldWatcher(state));
            }
        }

		// Prefill and flagging happen only for a logged-in user with a validation address.
		// Otherwise the fields start empty and nothing is flagged.
		if(AccountManager.hasLogin() && validationAddress != null){
			//first name
			if(!TextUtils.isEmpty(validationAddress.firstName) && firstName != null){
				firstName.setText(validationAddress.firstName);
			}
			
			//last name
			if(!TextUtils.isEmpty(validationAddress.lastName) && lastName != null){
				lastName.setText(validationAddress.lastName);
			}

            // In split mode, address1 shows the street name (via) and falls back to the full
            // address1 when via is empty. The house number goes into its own field.
            if (usesSplitAddress()) {
                if (!TextUtils.isEmpty(validationAddress.via)) {
                    address1.setText(validationAddress.via);
                } else if (!TextUtils.isEmpty(validationAddress.address1) && address1 != null) {
                    address1.setText(validationAddress.address1);
                }
                if(!TextUtils.isEmpty(validationAddress.numeroCivico) && numeroCivico != null){
                    numeroCivico.setText(validationAddress.numeroCivico);
                }
            } else if (!TextUtils.isEmpty(validationAddress.address1) && address1 != null) {
                address1.setText(validationAddress.address1);
            }
			
			if (address1 != null) {
			    editTexts.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS1, address1.getEditText());
            }
			
		    //address2
            if (!TextUtils.isEmpty(validationAddress.address2) && address2 != null) {
                address2.setText(validationAddress.address2);
            }
            
            if (address2 != null) {
                editTexts.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ADDRESS2, address2.getEditText());
            }
            
            //city
            if (!TextUtils.isEmpty(validationAddress.city) && city != null) {
                city.setText(validationAddress.city);
            }

            if (city != null) {
                editTexts.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_CITY, city.getEditText());
            }

            //county
            if (!TextUtils.isEmpty(validationAddress.county) && county != null) {
                county.setText(validationAddress.county);
            }

            //zipcode
            if (!TextUtils.isEmpty(validationAddress.zipCode) && zipCode != null) {
                zipCode.setText(validationAddress.zipCode);
            }
            
            if (zipCode != null) {
                editTexts.put(SmartyStreetsAPIHelper.AddressOption.OPTION_INDEX_ZIPCODE, zipCode.getEditText());
            }
            
            //phone
            if (!TextUtils.isEmpty(validationAddress.phone) && phone != null) {
                phone.setText(validationAddress.phone);
            }

            //state
            if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                // Picks the first state whose code matches case-insensitively. Setting the
                // selection also sets firstStateSelection, so the resulting onItemSelected does
                // not jump to the postcode. With no match, the spinner keeps its current position.
                int statePos = 0;
                for (int i = 0; i < StateRepository.getStateList().size(); i++) {
                    if (validationAddress.state != null && validationAddress.state.compareToIgnoreCase((StateRepository.getStateList().get(i)).code) == 0) {
                        statePos = i;
                        if (state != null) {
                            state.getSpinner().setSelection(statePos);
                            firstStateSelection = true;
                            break;
                        }
                    }
                }
            } else {
                if (validationAddress.state != null && state != null) {
                    state.setText(validationAddress.state);
                }
            }

            // Fields the check corrected get tag 2 with no change of colour. For the state, the
            // layout gets tag 2 at once, which onStateFieldClick and onStateCorrectionDone read,
            // and the spinner is flagged 200 ms later.
            Iterator<AddressOption> iterator = optionMap.get(SmartyStreetsAPIHelper.CorrectionMode.CORRECT_AND_NOTICE) == null ? new ArrayList<AddressOption>().iterator() : optionMap.get(SmartyStreetsAPIHelper.CorrectionMode.CORRECT_AND_NOTICE).iterator();
            while (iterator.hasNext()) {
                AddressOption option = iterator.next();
                if (option == AddressOption.OPTION_INDEX_STATE) {
                    firstStateSelection = true;
                    state.setTag(2);
                    new Handler().postDelayed(()->{
                        self.flagCorrectState();
                    }, 200);
                }
                
                EditText editText = editTexts.get(option);
                if (editText != null) {
                    flagCorrectEdit(editText);
                }
            }

            // Fields the check found missing get tag 1 and red bold text. For the state, the
            // layout gets tag 1 and the spinner receives flag 1 after 200 ms.
            iterator = optionMap.get(SmartyStreetsAPIHelper.CorrectionMode.CORRECT_ERROR_MESSAGE).iterator();
            while (iterator.hasNext()) {
                AddressOption option = iterator.next();
                if (option == AddressOption.OPTION_INDEX_STATE) {
                    firstStateSelection = true;
                    state.setTag(1);
                    new Handler().postDelayed(()->{
                        self.flagMissingState();
                    }, 200);
                }
                
                EditText editText = editTexts.get(option);
                if (editText != null) {
                    flagMissingEdit(editText);
                }
            }
		}
		
		zipNoticeView = view.findViewById(R.id.frZipNoticeView);
		zipNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the notice field shows the TXT_NOTICE_COUNTRY message as a short toast.
                CompatToast.makeText(UpdateAddressFragmentB.this.getActivity(), getString(R.string.TXT_NOTICE_COUNTRY), Toast.LENGTH_SHORT).show();

            }
        });

        continueButton = view.findViewById(R.id.shipping_address_newaddress_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.submitAddress();
            }
        });
        continueButton.setText(R.string.TXT_SHIP_TO_THIS_ADDRESS);
        		
		// remove fields so they can be added back in the configured order
		addressFieldLayout.removeView(firstName);
		addressFieldLayout.removeView(lastName);
		addressFieldLayout.removeView(address1);
        addressFieldLayout.removeView(numeroCivico);
		addressFieldLayout.removeView(address2);
        addressFieldLayout.removeView(city);
        addressFieldLayout.removeView(citySpinner);
        addressFieldLayout.removeView(county);
        addressFieldLayout.removeView(state);
        addressFieldLayout.removeView(zipCode);
        addressFieldLayout.removeView(phone);
        addressFieldLayout.removeView(zipNoticeView);
		addressFieldLayout.removeView(continueButton);

        // The phone is never placed, because #PHONE is stripped from the order string.
        // NUMERO_CIVICO is dropped too unless the split address is used. Austria reads its own
        // order resource.
        String addressStringOrder = LocaleHelper.getString(LocaleHelper.isAT() ? R.string.ADDRESS_ORDER_AT : R.string.ADDRESS_ORDER).replace("#PHONE", "");
        if (!usesSplitAddress()) {
            addressStringOrder = addressStringOrder.replace("#NUMERO_CIVICO", "");
        }

        View lastView = null;
		// Groups are separated by '#', and the fields of one row by '|'. A bracketed name is
		// unwrapped, so '[ZIP]' becomes 'ZIP'. For example, the group 'FIRST_NAME|LAST_NAME' puts
		// both fields in one row, and CITY always brings the city spinner into its row.
		String[] ary = addressStringOrder.split("#");
		for (int num = 0; num < ary.length; num ++) {
            final String[] fields = ary[num].split("\\|");
            ArrayList<View> fieldViews = new ArrayList<View>();
            for (int i = 0; i < fields.length; i ++) {
                if (fields[i].contains("[")) {
                    fields[i] = fields[i].substring(1, fields[i].indexOf("]"));
                }
                // valueOf throws IllegalArgumentException for any name that is not an AddressField
                // constant, so the order string must use only those constant names.
                final AddressField field = AddressField.valueOf(fields[i]);
                View fieldView = getFieldView(field);
                if (fieldView != null) {
                    fieldViews.add(fieldView);
                    if (field == AddressField.CITY) {
                        fieldViews.add(citySpinner);
                    }
                    
                    // Fields other than the notice are chained in layout order for next, previous,
                    // left and right focus moves. The notice joins its row but stays out of the
                    // chain.
                    if (field != AddressField.NOTICE) {
                        if (lastView != null) {
                            lastView.setNextFocusRightId(fieldView.getId());
                            lastView.setNextFocusDownId(fieldView.getId());
                            fieldView.setNextFocusUpId(lastView.getId());
                            fieldView.setNextFocusLeftId(lastView.getId());
                        }
                        lastView = fieldView;
                    }
                }
            }
            
            boxView.addRow(fieldViews);
		}
		
		// Clears acceptance after all the prefill work, so the form always starts unaccepted.
		setAddressAccepted(false);
	}

	/**
	 * On losing focus, shows or hides this field's error, then revalidates the whole form
	 * silently. The same pattern serves last name, address1, city, state, postcode and phone.
	 */
	private void onFirstNameFocusChange(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            String firstNameError = getFirstNameError();
            if (!TextUtils.isEmpty(firstNameError)) {
                v.showErrorText(firstNameError);
            } else {
                v.hideError();
            }
            buildAddress(false);
        }
    }

    /**
     * Index 2 of the compound drawables is the right-hand one, where the clear icon sits. On
     * ACTION_UP past the icon's strip, the field is cleared: with width 600, right padding 24 and
     * a 48 px icon, any x above 528 clears it. Returning false lets the EditText still handle the
     * touch.
     */
    private boolean onFirstNameTouch(View v, MotionEvent event) {
        if (firstName.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > firstName.getWidth()
                - firstName.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            firstName.setText("");
            firstName.setCompoundDrawables(null, null, null, null);
        }
        
        // Among the clear-icon handlers, only the first-name one requests focus after the tap.
        firstName.requestFocus();
        
        return false;
    }

    private void onLastNameFocusChange(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            String lastNameError = getLastNameError();
            if (!TextUtils.isEmpty(lastNameError)) {
                v.showErrorText(lastNameError);
            } else {
                v.hideError();
            }
            buildAddress(false);
        }
    }

    /**
     * Same clear-icon tap handling as first name, without requesting focus. The address1, numero
     * civico, city, county, postcode and state handlers follow the same rules.
     */
    private boolean onLastNameTouch(View v, MotionEvent event) {
        if (lastName.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > lastName.getWidth()
                - lastName.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            lastName.setText("");
            lastName.setCompoundDrawables(null, null, null, null);
        }
        return false;
    }

    private void onAddress1FocusChange(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            String address1Error = getAddress1Error();
            if (!TextUtils.isEmpty(address1Error)) {
                v.showErrorText(address1Error);
            } else {
                v.hideError();
            }
            buildAddress(false);
        }
    }

    private boolean onAddress1Touch(View v, MotionEvent event) {
        if (address1.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > address1.getWidth()
                - address1.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            address1.setText("");
            address1.setCompoundDrawables(null, null, null, null);
        }
        return false;
    }
    
    private boolean onNumeroCivicoTouch(View v, MotionEvent event) {
        if (numeroCivico.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > numeroCivico.getWidth()
                - numeroCivico.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            numeroCivico.setText("");
            numeroCivico.setCompoundDrawables(null, null, null, null);
        }
        return false;
    }
    
    private boolean onAddress2Touch(View v, MotionEvent event) {
        // Same clear-icon handling, except that any exception is reported instead of propagating
        // to the touch dispatch.
        try {
            if (address2.getCompoundDrawables()[2] == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            if (event.getX() > address2.getWidth()
                    - address2.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                address2.setText("");
                address2.setCompoundDrawables(null, null, null, null);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        return false;
    }

    /**
     * Next on the city field hides the keyboard. 200 ms later it scrolls to the bottom and opens
     * the state spinner. Where the state is a text field, Next is left to the default focus
     * handling. Every other editor action is consumed.
     */
    private boolean onCityEditorAction(final TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (state.getSpinner().getVisibility() != View.VISIBLE) {
                return false;
            }
            ScreenUtils.hideSoftKeyboard(getActivity(), v);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    state.getSpinner().performClick();
                }
            }, 200);
        }
        return true;
    }

    private void onCityFocusChange(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            String cityError = getCityError();
            if (!TextUtils.isEmpty(cityError)) {
                v.showErrorText(cityError);
            } else {
                v.hideError();
            }
            buildAddress(false);
        }
    }

    private boolean onCityTouch(View v, MotionEvent event) {
        if (city.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > city.getWidth()
                - city.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            city.setText("");
            city.setCompoundDrawables(null, null, null, null);
        }
        return false;
    }
    
    private boolean onCountyTouch(View v, MotionEvent event) {
        if (county.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > county.getWidth()
                - county.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            county.setText("");
            county.setCompoundDrawables(null, null, null, null);
        }
        return false;
    }

    /**
     * Done submits the form. Every action is reported as handled, so no default editor behaviour
     * runs for this field.
     */
    private boolean onZipEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitAddress();
        }
        return true;
    }

    private void onPhoneFocusChange(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            String phoneError = getPhoneError();
            if (!TextUtils.isEmpty(phoneError)) {
                v.showErrorText(phoneError);
            } else {
                v.hideError();
            }
            buildAddress(false);
        }
    }

    private boolean onZipTouch(View v, MotionEvent event) {
        if (zipCode.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > zipCode.getWidth()
                - zipCode.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            zipCode.setText("");
            zipCode.setCompoundDrawables(null, null, null, null);
        }
        return false;
    }

    /**
     * Same as the postcode: Done submits, and every action is consumed.
     */
    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitAddress();
        }
        return true;
    }

    private void onZipFocusChange(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            
            String zipError = getZipError();
            if (!TextUtils.isEmpty(zipError)) {
                v.showErrorText(zipError);
            } else {
                v.hideError();
            }
            buildAddress(false);
        }
    }

    private boolean onPhoneTouch(View v, MotionEvent event) {
        if (phone.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > phone.getWidth()
                - phone.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            phone.setText("");
            phone.setCompoundDrawables(null, null, null, null);
            return false;
        }

        // Only reached when a right-hand drawable is present. With the field empty, a tap within
        // the help icon's width from the right edge opens the phone help dialog, whose OK button
        // just closes it.
        if (TextUtils.isEmpty(phone.getText())) {
            if (event.getX() > phone.getWidth()
                    - phone.getPaddingRight() - helpIcon.getIntrinsicWidth()) {

                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle(getActivity().getResources().getString(R.string.TXT_PHONE_HELP_TITLE) 
                            );
                    dialogBuilder.setPositiveButton(R.string.TXT_OK,
                            (DialogInterface.OnClickListener) null);
                    dialogBuilder.setMessage(getActivity().getResources().getString(R.string.TXT_PHONE_HELP_MSG));
                    dialogBuilder.create().show();
                }
            }
        }
        return false;
    }
    
    /**
     * Opens the state spinner. Layout tag 1 (missing) resets the highlight to row 0. Tag 2
     * (corrected) also records acceptance before resetting it.
     */
    private void onStateFieldClick(EditText value) {
        state.getSpinner().performClick();
        if (state.getTag() != null && (Integer)state.getTag() == 1) {
            ((StateSpinnerAdapter)state.getSpinner().getAdapter()).setHighlight(0);
        } else if (state.getTag() != null && (Integer)state.getTag() == 2) {
            setAddressAccepted(true);
            ((StateSpinnerAdapter)state.getSpinner().getAdapter()).setHighlight(0);
        }
    }
    
    /**
     * Called by the adapter when a selection completes. Only a state reported as corrected counts
     * as acceptance.
     */
    private void onStateCorrectionDone() {
        if (state.getTag() != null && (Integer)state.getTag() == 2) {
            setAddressAccepted(true);
        }
    }
    
    private void onStateFocusChange(CommonEditLayout v, boolean hasFocus) {
        if (!hasFocus) {
            String stateError = getStateError();
            if (!TextUtils.isEmpty(stateError)) {
                v.showErrorText(stateError);
            } else {
                v.hideError();
            }
            buildAddress(false);
        }
    }

    private boolean onStateTouch(View v, MotionEvent event) {
        if (state.getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > state.getWidth()
                - state.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            state.setText("");
            state.setCompoundDrawables(null, null, null, null);
        }
        return false;
    }
    
    /**
     * Runs from a delayed handler. A failure, such as a spinner whose adapter is of another type,
     * is printed and otherwise ignored.
     */
    private void flagMissingState() {
        try {
            flagMissingSpinner(state.getSpinner());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void flagCorrectState() {
        try {
            flagCorrectSpinner(state.getSpinner());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Split street and house number apply only to IT, BE and NL with a logged-in user. The
     * AddressIndex extra picks the stored address. When none is found the address is new and split
     * mode applies; otherwise split mode applies only if that address already has both via and
     * numero civico.
     */
    private boolean usesSplitAddress() {
        if ((LocaleHelper.isIT() ||LocaleHelper.isBE() || LocaleHelper.isNL()) && AccountManager.hasLogin()) {
            String index = getActivity().getIntent().getStringExtra("AddressIndex");
            ShippingAddress oldAddress = AccountManager.getAddressBook().getAddressById(index);
            // brand new address - split
            if (oldAddress == null) {
                return true;
            } else {
                if (!TextUtils.isEmpty(oldAddress.via) && !TextUtils.isEmpty(oldAddress.numeroCivico)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
    
    
    private void setAddressAccepted(boolean flag) {
        try {
            addressAccepted = flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Tag 1 is what the watchers look for. The next keystroke in this field restores the default
     * colours and normal weight through resetEditTextStyle.
     */
    public static void flagMissingEdit(EditText editText) {
        editText.setTag(1);
        editText.setHintTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.update_address_missing_color));
        editText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.update_address_missing_color));
        editText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }
    
    /**
     * The spinner's adapter must be a StateSpinnerAdapter, or the cast throws ClassCastException.
     */
    public static void flagMissingSpinner(Spinner spinner) {
        spinner.setTag(1);
        ((StateSpinnerAdapter) spinner.getAdapter()).setFlag(1);
    }
    
    /**
     * Marks a corrected field with tag 2 only, leaving its look unchanged. The next edit in it
     * sets addressAccepted.
     */
    public static void flagCorrectEdit(EditText editText) {
        editText.setTag(2);
    }
    
    public static void flagCorrectSpinner(Spinner spinner) {
        spinner.setTag(2);
        ((StateSpinnerAdapter) spinner.getAdapter()).setFlag(2);
    }
    
    private void resetEditTextStyle(EditText editText) {
        editText.setHintTextColor(defaultHintColor);
        editText.setTextColor(defaultTextColor);
        editText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
    
    /**
     * Returns null for any AddressField value without a case here. The layout loop skips such
     * fields.
     */
    private View getFieldView(AddressField field) {
        switch (field) {
            case FIRST_NAME: return firstName;
            case LAST_NAME: return lastName;
            case ADDRESS1: return address1;
            case NUMERO_CIVICO: return numeroCivico;
            case ADDRESS2: return address2;
            case CITY: return city;
            case COUNTY: return county;
            case STATE: return state;
            case ZIP: return zipCode;
            case PHONE: return phone;
            case NOTICE: return zipNoticeView;
        }
        
        return null;
    }

	/**
	 * Builds the address with errors shown. Validation runs through the helper and reports back
	 * through onFinished. The button is disabled only while this method runs; finally
	 * re-enables it even when building fails.
	 */
	public void submitAddress() {
        try {
            continueButton.setEnabled(false);
            ShippingAddress address = buildAddress(true);
            
            // A null build result, caused by field errors, a blocked postcode or an exception,
            // stops here. The DisableSmartyStreetFeaturey preference also stops it, and in that
            // case nothing is validated or saved.
            if (address != null && !PreferenceStore.instance().getBoolean("DisableSmartyStreetFeaturey", false)){
                ScreenUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());

                // A VerifyAddressActivity host supplies its primary and secondary validation
                // flags. Any other host validates with both flags false.
                if(getActivity() instanceof VerifyAddressActivity) {
                    VerifyAddressActivity activity = (VerifyAddressActivity) getActivity();
                    SmartyStreetsAPIHelper.getsInstance().loopValidateAddress(getActivity(), this, address, activity.primaryValidateFlag, activity.secondaryValidateFlag);
                } else {
                    SmartyStreetsAPIHelper.getsInstance().loopValidateAddress(getActivity(), this, address, false, false);
                }
            }
        } catch (Exception e) {
            AppLog.error(e.toString());
        } finally {
                continueButton.setEnabled(true);
        }
	}

    /**
     * Runs when validation finishes, and rebuilds the address with errors shown. It re-queries for
     * matching addresses before saving only when all of these hold: the user accepted a
     * correction, the check type is a footnote, only address2 was missing, address2 is now filled
     * and the feature is enabled. Otherwise it saves and applies the built address at once.
     */
    private void validateAddress() {
        try {
            if (continueButton != null) {
                continueButton.setEnabled(false);
            }

            ShippingAddress address = buildAddress(true);

            if (address != null) {
                ValidationType vType = SmartyStreetsAPIHelper.getsInstance().getValidationType(SmartyStreetsAPIHelper.getsInstance().getDpvMatchCode());
                if (addressAccepted && (vType == ValidationType.TYPE_FOOT_NOTE) && (address2Mode == VerifyAddressActivity.Address2Mode.NEED_ADDRESS2_NO_OTHER_ERROR) && !TextUtils.isEmpty(address.address2) && !PreferenceStore.instance().getBoolean("DisableSmartyStreetFeaturey", false)) {

                    SmartyStreetsAPIHelper.getsInstance().getMultipleAddresses(address, true, new SmartyStreetsAPIHelper.AddressCallback() {
                        @Override
                        public void onValidationResult(VerifyAddressMode verifyMode, Address2Mode address2Mode) {
                            // On success, the helper's validation address replaces the built one
                            // and the activity result is set to 11. On error, the built address is
                            // saved and applied as entered.
                            ShippingAddress saveAddress = SmartyStreetsAPIHelper.getsInstance().getValidationAddress();
                            saveAddressPrefs(saveAddress);
                            activity.setResult(11);
                            applyAddressToCart(saveAddress);
                        }

                        @Override
                        public void onValidationError(JSONObject response) {
                            saveAddressPrefs(address);
                            applyAddressToCart(address);
                        }
                    });
                } else {
                    saveAddressPrefs(address);
                    applyAddressToCart(address);
                }

            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }

        // Re-enabled after the try, which can be before the getMultipleAddresses callback has run.
        if (continueButton != null) {
            continueButton.setEnabled(true);
        }
    }

    /**
     * Writes each field only when it is non-empty, so an empty value leaves the earlier stored
     * value in place. In split mode, via and numero civico are always written, and address line
     * one is their space-joined form, so 'Via Roma' and '12' give 'Via Roma 12'.
     */
    private void saveAddressPrefs(ShippingAddress address) {
        try {
            if (address != null) {
                if (!TextUtils.isEmpty(address.firstName)) {
                    PreferenceStore.instance().putString("shippingaddress_first_name", address.firstName);
                }
                if (!TextUtils.isEmpty(address.lastName)) {
                    PreferenceStore.instance().putString("shippingaddress_last_name", address.lastName);
                }
                if (usesSplitAddress()) {
                    PreferenceStore.instance().putString("shippingaddress_address_via", address.via);
                    PreferenceStore.instance().putString("shippingaddress_address_numerocivico", address.numeroCivico);
                    PreferenceStore.instance().putString("shippingaddress_address_line1", address.via + " " + address.numeroCivico);
                } else if (!TextUtils.isEmpty(address.address1)) {
                    PreferenceStore.instance().putString("shippingaddress_address_line1", address.address1);
                }
                if (!TextUtils.isEmpty(address.address2)) {
                    PreferenceStore.instance().putString("shippingaddress_address_line2", address.address2);
                }
                if (!TextUtils.isEmpty(address.city)) {
                    PreferenceStore.instance().putString("shippingaddress_city", address.city);
                }
                if (!TextUtils.isEmpty(address.county)) {
                    PreferenceStore.instance().putString("shippingaddress_county", address.county);
                }
                if (!TextUtils.isEmpty(address.state)) {
                    PreferenceStore.instance().putString("shippingaddress_state", address.state);
                }
                if (!TextUtils.isEmpty(address.zipCode)) {
                    PreferenceStore.instance().putString("shippingaddress_zipcode", address.zipCode);
                }
                if (!TextUtils.isEmpty(address.phone)) {
                    PreferenceStore.instance().putString("shippingaddress_phone", address.phone);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.sendExceptionToGA(e);
        }
    }

    private void applyAddressToCart(ShippingAddress address) {
        // Sets the address on the cart first. It is then marked verified when no corrections were
        // reported or the user accepted one, and unverified otherwise. Finally the address is
        // passed to the host activity.
        Cart.getInstance().setShippingAddress(address);
        if (optionMap.get(SmartyStreetsAPIHelper.CorrectionMode.CORRECT_AND_NOTICE) == null
                || optionMap.get(SmartyStreetsAPIHelper.CorrectionMode.CORRECT_AND_NOTICE).size() == 0) {
            Cart.getInstance().setAddressVerified(true);
        } else if (addressAccepted) {
            Cart.getInstance().setAddressVerified(true);
        } else {
            Cart.getInstance().setAddressVerified(false);
        }

        if(activity != null){
            ((VerifyAddressActivity)activity).onAddressConfirmed(address);
        }
    }

    /**
     * Empty text gives the required message, and whitespace-only text, such as three spaces, gives
     * the invalid message. Any other text gives an empty string. An exception also leaves the
     * string empty.
     */
    public String getFirstNameError() {
        String errorString = "";
        try {
            String sFirstName = firstName.getText();

            sFirstName.trim();

            if (sFirstName.isEmpty())
            //firstname required
            {
                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN);
                errorString += errMessage;
            } else if (sFirstName.trim().isEmpty()) {
                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_FN_INVA);
                errorString += errMessage;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorString;
    }

    /**
     * Same rules as getFirstNameError, using the last-name messages.
     */
    public String getLastNameError() {
        String errorString = "";

        try {
            String sLastName = lastName.getText();

            sLastName.trim();

            if (sLastName.isEmpty())
            //lastname required
            {
                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN);
                errorString += errMessage;
            } else if (sLastName.trim().isEmpty()) {
                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_LN_INVA);
                errorString += errMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorString;
    }

    /**
     * In split mode, an empty house number adds its message and also shows it on the numero civico
     * field, and an empty street adds the via message; both can appear together. Otherwise, the
     * street alone is checked: for example, '  ' plus a space trims to empty and gives the
     * required message.
     */
    public String getAddress1Error() {
        String errorString = "";

        try {
            String sAddressVia = address1.getText();
            String sAddressNumero = "";
            if (usesSplitAddress()) {
                if(numeroCivico != null){
                    sAddressNumero = numeroCivico.getText();
                }
            }

            String sAddress1 = sAddressVia + " " + sAddressNumero;
            sAddress1.trim();

            if (usesSplitAddress()) {
                //numero civico required
                if (sAddressNumero.trim().isEmpty()) {
                    String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_NUMEROCIVICO_STATE);
                    errorString += errMessage;
                    numeroCivico.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_NUMEROCIVICO_STATE));
                }
                //address via required
                if (sAddressVia.trim().isEmpty()) {
                    String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_VIA_STATE);
                    errorString += errMessage;
                }
            } else {
                if (sAddress1.trim().isEmpty()) {
                    String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ADDRESS);
                    errorString += errMessage;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorString;
    }

    /**
     * Reads the text field when it is visible and the city spinner's selected item otherwise.
     * Blank text adds the required message.
     */
    public String getCityError() {
        String errorString = "";
        try {
            //city
            String sCity = (city.getVisibility() == View.VISIBLE) ? city.getText() : citySpinner.getSpinner().getSelectedItem().toString();
            if (sCity.trim().isEmpty()) {
                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_CITY);
                errorString += errMessage;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorString;
    }

    /**
     * The spinner locales take the selected state's code; others take the trimmed text. The
     * placeholder code STATE counts as empty. The empty-state message is added only when
     * AddressFieldRules marks STATE as required.
     */
    public String getStateError() {
        String errorString = "";
        try {

            String sState = "";
            if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                sState = ((StateInfo) state.getSpinner().getSelectedItem()).code;
            } else {
                sState = state.getText().trim();
            }

            if (sState.equals("STATE")) {
                sState = "";
            }

            if (AddressFieldRules.addressFieldIsRequired(AddressField.STATE) && sState.isEmpty()) {
                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_STATE);
                errorString += errMessage;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorString;
    }

    /**
     * Empty text gives the required message. Non-empty text must pass matchesFormat and then
     * isValid under the country's ZIP rule, and failing either gives the same invalid message.
     */
    public String getZipError() {
        String errorString = "";
        try {
            String sZip = zipCode.getText();

            sZip.trim();

            if (sZip.isEmpty())
            //zipcode required
            {
                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ZIP_CODE);
                errorString += errMessage;
            } else {
                //check zipcode valid
                boolean isValidZip = addressFormatter.matchesFormat(sZip, LocaleHelper.getCountryCode() + "ZIP");


                if (!isValidZip) {
                    String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ZIP_CODE_INVA);
                    errorString += errMessage;
                } else {
                    boolean isValid = addressFormatter.isValid(sZip, LocaleHelper.getCountryCode() + "ZIP");

                    if (!isValid) {
                        String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ZIP_CODE_INVA);
                        errorString += errMessage;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorString;
    }
    
    /**
     * Checks the phone only for a new-user profile with non-empty text. The number must match the
     * country's format and then pass isValid, and each failure also shows the error on the phone
     * field.
     */
    public String getPhoneError() {
        String errorString = "";
        try {
            String sPhoneNumber = phone.getText();
            sPhoneNumber.trim();

            if (editMode == AddressMode.ACTION_NEW_USER && !sPhoneNumber.isEmpty()) {
                // validate the phone only when given for a new profile
                    boolean isValid = addressFormatter.matchesFormat(sPhoneNumber, LocaleHelper.getCountryCode());

                    if (!isValid) {
                        String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
                        errorString += errMessage;

                        phone.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));
                    } else {
                        isValid = addressFormatter.isValid(sPhoneNumber, LocaleHelper.getCountryCode());
                        if (!isValid) {
                            phone.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));

                            String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
                            errorString += errMessage;

                        } else {
                            // US numbers containing '(0' are rejected. French numbers must start
                            // with exactly one 0, so '0612345678' passes while '612345678' and
                            // '0033612345678' fail.
                            if (LocaleHelper.isUS() && sPhoneNumber.contains("(0")) {
                                phone.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));

                                String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
                                errorString += errMessage;
                            }

                            if (LocaleHelper.isFR()) {
                                if (!sPhoneNumber.startsWith("0") || sPhoneNumber.startsWith("00")) {
                                    phone.showErrorText(LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA));

                                    String errMessage = LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_PHONE_INVA);
                                    errorString += errMessage;
                                }
                            }
                        }
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorString;
    }

    /**
     * Concatenates every field's error. Only when the concatenation is empty does it build the
     * address; errors, a blocked postcode or an exception give null.
     */
    public ShippingAddress buildAddress(boolean showErrorMessage) {
        try {
            String errorString = "";

            errorString += getFirstNameError();
            errorString += getLastNameError();
            errorString += getAddress1Error();
            errorString += getCityError();
            errorString += getStateError();
            errorString += getZipError();
            errorString += getPhoneError();

            // With errors shown, each getter runs again to label its own field, and one dialog
            // lists the combined messages.
            if (showErrorMessage) {
                firstName.showErrorText(getFirstNameError());
                lastName.showErrorText(getLastNameError());
                address1.showErrorText(getAddress1Error());
                city.showErrorText(getCityError());
                state.showErrorText(getStateError());
                zipCode.showErrorText(getZipError());
                phone.showErrorText(getPhoneError());

                if (!TextUtils.isEmpty(errorString)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(R.string.DLG_TITLE_REQUIRE_FIELDS);
                    dialogBuilder.setPositiveButton(R.string.TXT_OK, (dialog, which) -> dismissDialog(dialog, which));
                    dialogBuilder.setMessage(errorString);
                    dialogBuilder.create().show();
                }
            }

            if (errorString.isEmpty()) {
                String sFirstName = "";
                sFirstName = firstName.getText().trim();

                String sLastName = "";
                sLastName = lastName.getText().trim();

                String sAddress1 = "";
                String sAddressVia = address1.getText().trim();
                String sAddressNumero = "";
                sAddress1 = sAddressVia;
                
                // Split mode appends the house number to the street, so 'Via Roma' and '12' become
                // 'Via Roma 12'.
                if (usesSplitAddress() && numeroCivico != null) {
                    sAddressNumero = numeroCivico.getText();
                    sAddress1 += " " + sAddressNumero;
                }

                String sAddress2 = address2.getText().trim();
                // Uses the same text-or-spinner choice as getCityError, so the value saved matches
                // the one validated.
                String sCity = (city.getVisibility() == View.VISIBLE) ? city.getText().toString() : citySpinner.getSpinner().getSelectedItem().toString();
                app.log.Logger.d("UpdateAddressFragment", "validateAddress--->sCity = " + sCity);
                String sCounty = county.getText().toString();
                String sState = "";

                try {
                    if (LocaleHelper.isUS() || LocaleHelper.isIT() || LocaleHelper.isES()) {
                        sState = ((StateInfo) state.getSpinner().getSelectedItem()).code;
                    } else {
                        sState = state.getText().toString().trim();
                    }

                    if (sState.equals("STATE")) {
                        sState = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sZip = "";
                sZip = zipCode.getText().trim();

                String sPhoneNumber = phone.getText().trim();

                //判断是否有 blocked zipcode
                boolean isBlocked = false;
                isBlocked = isBlockedZip(sZip.trim(), sCounty.trim());

                // A blocked postcode returns null with no dialog, so submitAddress and
                // validateAddress simply stop.
                if (isBlocked) {
                    return null;
                }

                // copy of the validation address filled with the entered values
                ShippingAddress simpleAddress = validationAddress.clone();
                simpleAddress.firstName = sFirstName;
                simpleAddress.lastName = sLastName;
                simpleAddress.address1 = sAddress1.trim();
                if (usesSplitAddress()) {
                    simpleAddress.via = sAddressVia;
                    simpleAddress.numeroCivico = sAddressNumero.trim();
                }
                simpleAddress.address2 = sAddress2.trim();
                simpleAddress.city = sCity.trim();
                // County is copied only for UK, IE, IT, ES and NL. Other locales keep the value
                // from the cloned validation address.
                if (LocaleHelper.isUK() || LocaleHelper.isIE() || LocaleHelper.isIT() || LocaleHelper.isES() || LocaleHelper.isNL()) {
                    simpleAddress.county = sCounty.trim();
                }
                simpleAddress.state = sState.trim();
                simpleAddress.zipCode = sZip.trim();
                simpleAddress.phone = sPhoneNumber.trim();

                return simpleAddress;
            }

        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }

        return null;
    }

	
	/**
	 * Shared watcher for the text fields. It keeps the clear icon in step with the content,
	 * handles the flag tags, strips emoji and illegal characters, and revalidates silently after
	 * each change.
	 */
	class AddressFieldWatcher implements TextWatcher {
	    CommonEditLayout layout;
	    EditText editText;
	    public AddressFieldWatcher(CommonEditLayout editText) {
	        this.layout = editText;
	        this.editText = editText.getEditText();
	    }

        /**
         * Shows the clear icon only while the field has text. It also treats tag 2 as acceptance
         * and rebuilds the address without showing errors.
         */
        public void afterTextChanged(Editable s) {
            //draw clear icon
            boolean isEmpty = editText.getText().toString().equals("");

            editText.setCompoundDrawables(null, null,
                    (isEmpty) ? null : clearIcon, null);
            if (editText.getTag() != null && (Integer)editText.getTag() == 2) {
                setAddressAccepted(true);
            }

            buildAddress(false);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Tag 1 resets the missing-field style on the first keystroke, and tag 2 records
         * acceptance. The text is then cleaned of emoji and illegal characters.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editText.getTag() != null && (Integer)editText.getTag() == 1) {
                resetEditTextStyle(editText);
            } else if (editText.getTag() != null && (Integer)editText.getTag() == 2) {
                setAddressAccepted(true);
            }
            
            String orig = s.toString();
            String newValue = EmojiUtils.removeEmoji(orig);
            if (newValue != null) {
                newValue = EmojiUtils.removeIllegalCharactor(newValue);
            }
            
            // City text is uppercased for UK and FR.
            if ((LocaleHelper.isUK() || LocaleHelper.isFR()) && editText != null && editText.getId() == R.id.shippingaddress_city) {
                if (!TextUtils.isEmpty(newValue)) {
                    newValue = newValue.toUpperCase();
                }
            }
            if (!s.toString().equals(newValue)) {
                // remove listener to avoid recursion
                editText.removeTextChangedListener(this);
                Editable editable = editText.getText();
                
                // The replace range is the shorter of the event's text and the current content,
                // which keeps the end index inside the Editable.
                int length = s.length();
                
                if (s.length() < editable.length()) {
                    length = s.length();
                } else {
                    length = editable.length();
                }
                
                editText.getText().replace(0, length, newValue);
                
                editText.addTextChangedListener(this);
            }
            
            // Any remaining text hides the field's error straight away, without waiting for focus
            // loss.
            if (!TextUtils.isEmpty(editText.getText())) {
                layout.hideError();
            }
        }
    }

    /**
     * Requires the whole value to match, not just a part: the pattern 'BT.*' matches 'BT1 1AA' but
     * not 'XBT1'. An empty value or pattern gives false.
     */
    private boolean matchesPattern(String value, String pattern) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(pattern)) {
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(value);
            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * Each entry of ShippingSettings.getBlockZips() is a regular expression tested against the postcode; the
     * first match blocks it. A null list blocks nothing.
     */
    private boolean isBlockedZip(String zip, String county) {
        boolean isBlocked = false;
        // A null list leaves the postcode unblocked. An empty postcode is not blocked by any
        // non-empty entry.
        ArrayList<String> blockedZips = ShippingSettings.getBlockZips();
        if (blockedZips != null) {
            for (String blockedZip : blockedZips) {
                if (!TextUtils.isEmpty(blockedZip) && (TextUtils.isEmpty(zip) || !matchesPattern(zip, blockedZip))) {
                    // do nothing
                } else {
                    isBlocked = true;
                    break;
                }
            }
        }

        return isBlocked;
    }

    /**
     * Does nothing, because AlertDialog buttons already close the dialog when pressed.
     */
    private static void dismissDialog(DialogInterface dialog,int which){

    }

	@Override
	protected void release() {
	}
}
