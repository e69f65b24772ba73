/*
 * Edits the caption of one card template, named by templateId2, and writes each change into the
 * shared cart singleton. Touching the background, picking a font size, choosing white or black,
 * and pressing Done all lead into saveText. saveText renders the caption from the image cache or
 * from a server request, then refreshes the card view. shouldFinish carries Done's intent across
 * the asynchronous request, so the activity closes only once that save ends. While the fragment is
 * resumed, it watches network changes and turns the inputs off when the device is offline.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.colors.ColorUtils;
import app.colors.EmojiUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.sylenia.listeners2.KeyboardVisibilityListener;
import app.elrebex.CompatToast;
import app.upload2.SyleNiaApi;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.alnoro.jallator.tools.NetConnectionChangedReceiver;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDBaseSyleNiaFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.view.CircleButton;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Text edit page
 */
public class MDTextEditActivityFragment extends MDBaseSyleNiaFragment implements Observer {

    public static final int[] TEXT_COLORS = new int[]{
            ColorUtils.colorWithHexString("#BC9C42"),
            ColorUtils.colorWithHexString("#7B4E39"),
            ColorUtils.colorWithHexString("#FEFEFE"),
            ColorUtils.colorWithHexString("#FCFAF6")};

    public static final int[] BACKGROUND_COLORS = new int[]{
            ColorUtils.colorWithHexString("#E2E2E2"),
            ColorUtils.colorWithHexString("#EBD5A3"),
            ColorUtils.colorWithHexString("#4E4F51")};

    public boolean isEditing = false;

    public EditText captionEditText;

    public FrameLayout containerLayout;

    public Button doneButton;
    public Spinner fontSizeSpinner;

    public String templateId2;
    public CardView cardView;

    public ProgressBar loadingBar;

    public View optionsLayout;

    /**
     * Set to true only by the Done button, and read by finishIfDone when a save path ends.
     */
    public boolean shouldFinish = false;

    public CircleButton whiteColorButton, blackColorButton;

    /**
     * The current caption color. The color buttons set it to whiteColor or blackColor, and
     * saveText uses it both in the cart update and in the cache key.
     */
    public int textColor;

    public int whiteColor = Color.WHITE;

    public int blackColor = Color.BLACK;

    public ScrollView cardScrollView;

    /**
     * The current font size. The spinner listener replaces it with fontSizes[position], so
     * fontSizes needs at least one entry for each spinner item.
     */
    public int fontSize;
    public int[] fontSizes;

    /**
     * The baseline text. New input is compared with it after both pass through
     * MDSyleNiaCart.filterText.
     */
    public String originalText;

    public AlertDialog dialog;

    /**
     * Turned off while a server render is pending and back on in each callback path.
     */
    public final void setDoneEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
    }

    /**
     * shouldFinish is set only by Done and reset in onResume or when a save fails, so automatic saves never close the
     * activity.
     */
    public final void finishIfDone() {
        if (shouldFinish) {
            try {
                getActivity().finish();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public String pendingText;

    /**
     * Offline, this only shows a toast and cancels any pending finish. It does nothing when the
     * cart has no item for templateId2. If the filtered text is empty, the caption is refreshed at
     * once. Otherwise the rendered image is looked up in MDCardCacheManager by text, size, color
     * and the caption slot's font, kerning, leading, align and rotate, and fetched from the server
     * on a miss.
     */
    public final void saveText() {
        if (!WebUtils.isNetworkAvailable(getActivity())) {
            CompatToast.makeText(getActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();
            shouldFinish = false;
            return;
        }
        // Text, size and color are read once into locals. The async callback then stores exactly
        // the values it requested, even if the fields change in the meantime.
        String inputText = captionEditText.getText().toString();
        int size = fontSize;
        int color = textColor;
        MDSyleNiaCart.CardItem item = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId2);
        if (item != null) {
            MDSyleNiaCart.getInstance().clearTextImage(templateId2);
            String newText = MDSyleNiaCart.filterText(inputText);
            String oldText = MDSyleNiaCart.filterText(originalText);
            // For example, originalText "Hello" and input "Hello" give true, so
            // setDefaultTextForServer is skipped. A null filtered result always gives false. The
            // call is only ever made with false.
            boolean sameText = false;
            if (newText != null && newText.equals(oldText)) {
                sameText = true;
            }
            if (TextUtils.isEmpty(newText)) {
                if (cardView != null && cardView.getCaptionView() != null) {
                    cardView.refreshCaptionImage();
                    // Every path that refreshes the caption sets this same result code,
                    // RESULT_FIRST_USER + 1, which is 2.
                    getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
                }
                // The raw input, not the filtered text, is stored with the size and color.
                MDSyleNiaCart.getInstance().updateText(templateId2, inputText, size, color);
                if (!sameText) {
                    item.setDefaultTextForServer(sameText);
                }
                finishIfDone();
            } else {
                // The 337 by 50 dp size is a fallback for when no caption view exists. Otherwise
                // the caption view's measured width and height are passed to the render request.
                int width = ScreenUtils.dipToPixels(AppState.getApplication(), 337.0f);
                int height = ScreenUtils.dipToPixels(AppState.getApplication(), 50.0f);
                if (cardView != null && cardView.getCaptionView() != null) {
                    width = cardView.getCaptionView().getWidth();
                    height = cardView.getCaptionView().getHeight();
                }
                // A template must exist for templateId2, because its caption slot is dereferenced
                // without a null check.
                final MDSyleNiaTemplate template = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId2);
                // check cache
                String imagePath = MDCardCacheManager.getCachedTextImage(inputText, template.getSyleNiaTemplateCaptionSlot().fontName, size, color,
                        template.getSyleNiaTemplateCaptionSlot().kerning, template.getSyleNiaTemplateCaptionSlot().leading, template.getSyleNiaTemplateCaptionSlot().align,
                        template.getSyleNiaTemplateCaptionSlot().rotate);
                // On a cache hit the image is applied synchronously, with no loading bar and no
                // Done toggle, and the finish check runs straight away.
                if (!TextUtils.isEmpty(imagePath)) {
                    if (cardView != null && cardView.getCaptionView() != null) {
                        MDSyleNiaCart.getInstance().updateTextImage(templateId2, imagePath);
                        cardView.refreshCaptionImage();
                        MDSyleNiaCart.getInstance().updateText(templateId2, inputText, size, color);
                        if (!sameText) {
                            item.setDefaultTextForServer(sameText);
                        }
                        getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
                    }
                    finishIfDone();
                } else {
                    // On a cache miss, the progress bar and the disabled Done button stay that way
                    // until one of the callbacks runs.
                    loadingBar.setVisibility(View.VISIBLE);
                    setDoneEnabled(false);
                    // Final copies are needed because the anonymous callback captures them.
                    final String text = inputText;
                    final boolean finalSameText = sameText;
                    getTextImage(inputText, size, color, width, height, template, new SyleNiaApi.ApiCallback() {

                        @Override
                        public void onSuccess(JSONObject data) {
                            // A null response leaves the caption unchanged. It still restores the
                            // UI and may close the activity.
                            if (data == null) {
                                try {
                                    hideLoading(MDTextEditActivityFragment.this);
                                    setDoneEnabled(true);
                                    finishIfDone();
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                                return;
                            }
                            try {
                                // The expected response shape is {"data":{"png":...}}. A missing
                                // data object or an empty png changes nothing, though the finally
                                // block still runs.
                                data = data.optJSONObject("data");
                                if (data != null) {
                                    String png = data.optString("png");
                                    if (!TextUtils.isEmpty(png)) {
                                        if (cardView != null && cardView.getCaptionView() != null) {
                                            MDSyleNiaCart.getInstance().updateTextImage(templateId2, png);
                                            cardView.refreshCaptionImage();
                                            MDSyleNiaCart.getInstance().updateText(templateId2, text, size, color);
                                            if (!finalSameText) {
                                                item.setDefaultTextForServer(finalSameText);
                                            }
                                            getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
                                        }
                                        // The image is cached under the same key used for the
                                        // lookup, so the next identical request hits the cache.
                                        // This happens even when no caption view exists.
                                        MDCardCacheManager.addCachedTextImage(text, template.getSyleNiaTemplateCaptionSlot().fontName, size, color,
                                                template.getSyleNiaTemplateCaptionSlot().kerning, template.getSyleNiaTemplateCaptionSlot().leading, template.getSyleNiaTemplateCaptionSlot().align,
                                                template.getSyleNiaTemplateCaptionSlot().rotate, png);
                                    }
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            } finally {
                                // Runs after success or a parsing exception alike, so the loading
                                // bar and Done are always restored and a pending finish still
                                // happens.
                                try {
                                    hideLoading(MDTextEditActivityFragment.this);
                                    setDoneEnabled(true);
                                    finishIfDone();
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(JSONObject data) {
                            try {
                                // A present, non-empty message is shown as a toast. A present but
                                // empty message shows nothing. An absent message shows the generic
                                // network string.
                                String errMsg = data.optString("message", null);
                                if (errMsg != null) {
                                    if (!TextUtils.isEmpty(errMsg)) {
                                        CompatToast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    CompatToast.makeText(getActivity(), R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR, Toast.LENGTH_LONG).show();
                                }
                                hideLoading(MDTextEditActivityFragment.this);
                                setDoneEnabled(true);
                                // Cancels a Done-triggered finish, so a failed save keeps the
                                // editor open.
                                shouldFinish = false;
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Registered with the activity and its observable in onResume, and removed in onPause. The two
     * calls must stay paired.
     */
    public NetConnectionChangedReceiver networkReceiver = new NetConnectionChangedReceiver();

    public boolean isFirstLoad = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.md_fragment_text_edit, container, false);
        rootView = view;

        optionsLayout = view.findViewById(R.id.layout_text_options);
        containerLayout = view.findViewById(R.id.layout_container);
        fontSizeSpinner = view.findViewById(R.id.spinner_font_size);
        captionEditText = view.findViewById(R.id.text_caption);
        doneButton = view.findViewById(R.id.button_done);
        loadingBar = view.findViewById(R.id.loading);
        whiteColorButton = view.findViewById(R.id.image_color_white);
        blackColorButton = view.findViewById(R.id.image_color_black);
        cardScrollView = view.findViewById(R.id.scroll_card);
        // Any touch on the root view hides the keyboard with both hide calls, then saves.
        // Returning true consumes the event.
        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) AppState.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromInputMethod(captionEditText.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(captionEditText.getWindowToken(), 0);
                saveText();
                return true;
            }
        });

        fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View theformerSelectedView, int position, long id) {
                int newFontSize = fontSizes[position];
                // Saves only on a real change. If fontSize is 20 and the spinner reports a
                // position mapping to 20, for example on its initial selection, nothing is saved.
                if (newFontSize != fontSize) {
                    fontSize = newFontSize;
                    saveText();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This must be set before saveText, because a cache hit or empty text calls
                // finishIfDone synchronously.
                shouldFinish = true;
                saveText();
            }
        });

        whiteColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textColor = whiteColor;
                // The two selected states are set in opposite ways, so only the chosen color
                // button appears selected.
                whiteColorButton.setSelected(true);
                blackColorButton.setSelected(false);
                saveText();
            }
        });

        blackColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textColor = blackColor;
                whiteColorButton.setSelected(false);
                blackColorButton.setSelected(true);
                saveText();
            }
        });

        // Keyboard show and hide are detected from global layout changes of the root view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));

        return view;
    }

    /**
     * Static so that callbacks can call it with the outer fragment instance.
     */
    public static void hideLoading(MDTextEditActivityFragment fragment) {
        fragment.loadingBar.setVisibility(View.GONE);
    }

    // Appends line breaks until the text contains five of them.
    public static String padWithNewlines(String s) {
        // c starts at -1 because the loop also counts the final failing search. For "a\nb", the
        // search finds index 1 (c becomes 0), then -1 (c becomes 1), so four breaks are appended,
        // making five. An empty string gets five. A string with five or more breaks gets none.
        int c = -1;
        int i = -1;
        do {
            i = s.indexOf("\n", i + 1);
            c++;
        } while (i != -1);
        StringBuilder stringBuilder = new StringBuilder(s);
        i = 5 - c;
        while (i > 0) {
            stringBuilder.append("\n");
            i--;
        }
        return stringBuilder.toString();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes exactly what onResume registered, both the observer and the broadcast receiver.
        if (networkReceiver != null) {
            NetConnectionChangedReceiver.getObservable().deleteObserver(this);
            if (getActivity() != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        shouldFinish = false;
        if (networkReceiver != null) {
            NetConnectionChangedReceiver.getObservable().addObserver(this);
            if (getActivity() != null) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                getActivity().registerReceiver(networkReceiver, filter);
            }
        }
        // On every resume, if the caption slot does not require editing and a cart item exists,
        // the item is marked as text-changed. The template must exist, because its caption slot is
        // read directly.
        MDSyleNiaTemplate template = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId2);
        MDSyleNiaCart.CardItem item = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId2);
        if (!template.getSyleNiaTemplateCaptionSlot().mustEdit && item != null) {
            item.setIsTextChanged(true);
        }
    }

    // Rejects input with emoji or illegal characters and strips right-to-left characters.
    public final class CaptionInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence c = source.subSequence(start, end);
            String newText = c.toString();
            String filtered = EmojiUtils.removeEmoji(newText);
            // removeIllegalCharactor runs only on non-empty text, after emoji removal.
            if (!TextUtils.isEmpty(filtered)) {
                filtered = EmojiUtils.removeIllegalCharactor(filtered);
            }
            // If emoji or illegal-character removal changed anything, the whole insertion is
            // rejected rather than cleaned.
            if (newText.equals(filtered)) {
                String stripped = "";
                if (!TextUtils.isEmpty(filtered)) {
                    StringBuilder builder = new StringBuilder();
                    for (int index = 0; index < filtered.length(); index++) {
                        char ch = filtered.charAt(index);
                        if (Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                                && Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                                && Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                                && Character.getDirectionality(ch) != Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                            builder.append(ch);
                        }
                    }
                    // When every character is right-to-left, stripped stays "", so the insertion
                    // is rejected.
                    if (builder.length() > 0) {
                        stripped = builder.toString();
                    }
                }
                if (!filtered.equals(stripped)) {
                    return stripped;
                }
                return null;
            }
            return "";
        }
    }

    @Override
    public final void update(Observable observable, Object data) {
        try
        {
            if(!WebUtils.isNetworkAvailable(getActivity()))
            {
                fontSizeSpinner.setEnabled(false);
                captionEditText.setEnabled(false);
                whiteColorButton.setEnabled(false);
                blackColorButton.setEnabled(false);
                CompatToast.makeText(getActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();
            }
            else
            {
                fontSizeSpinner.setEnabled(true);
                captionEditText.setEnabled(true);
                whiteColorButton.setEnabled(true);
                blackColorButton.setEnabled(true);
            }
        }catch (Exception e)
        {
        }
    }

}
