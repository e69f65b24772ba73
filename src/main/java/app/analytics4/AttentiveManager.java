/*
 * Holds one shared manager that stores the user's identifiers and shows a web creative on the home
 * screen on a session schedule. identify writes a client user id and email over the identifiers
 * held in config and sends the merged set through the store's service. scheduleCreativeDisplay
 * posts a task that runs after one second. That task reads and advances a saved session counter,
 * and on every frequency-th session it tears down the previous Creative, builds a new one on the
 * anchor view and loads a URL carrying the stored identifiers. identify returns at once while
 * config is null, and each new Creative is built from config.
 */
package app.analytics4;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.viewpagerindicator.AnalyticsHolder;

import app.attentive.IdentifierCallback;
import app.attentive.IdentifierService;
import app.attentive.IdentifierStore;
import app.attentive.UserIdentifiers;
import app.attentive.Validator;
import app.core3.AppPreferences;
import app.log.AnalyticsEvents;
import app.toggle.EventTracker;
import attentiveui.Creative;
import form.device.AddressViewStyleable;
import attentivesdk.IdentifierMapper;
import attentivesdk.SdkInfo;
import text.MessageBuilder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AttentiveManager {

    /**
     * Lazy holder: the nested class, and so the instance, is created on the first call to
     * getInstance, and the JVM makes that initialisation thread-safe.
     */
    public static final class InstanceHolder {
        public static final AttentiveManager instance = new AttentiveManager();
    }

    /**
     * Store shared by both flows. identify replaces its identifiers and posts them through its
     * service; each creative is built from it and reads its domain, environment and identifiers
     * for the URL.
     */
    public IdentifierStore config;
    /**
     * The creative currently shown; the delayed task removes and destroys its WebView before it
     * creates the next one.
     */
    public Creative creative;
    /**
     * Set once a delayed display is posted so that later calls return early; this class never
     * clears it.
     */
    public boolean pending = false;
    /**
     * Show the creative on every Nth session, where N is this value; the default of 2 shows it on
     * counts 0, 2, 4 and so on.
     */
    public int frequency = 2;
    /**
     * Weak so that this long-lived singleton does not keep the anchor view, and with it its
     * activity, from being collected.
     */
    public WeakReference<View> viewRef;
    /** Cleared on sign-out, when the stored identifiers go back to the visitor id only. */
    public boolean isIdentified;

    public static AttentiveManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Any value is accepted here; a value below 1 is raised to 1 only when the delayed task runs.
     */
    public final void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Sets the client user id and email, keeps every other stored identifier, saves the merged set
     * into config and sends it with the store's domain.
     */
    public final void identify(String clientUserId, String email) {
        IdentifierStore identifierStore = config;
        // Nothing is merged or sent until config has been assigned.
        if (identifierStore == null) {
            return;
        }

        Validator.verifyNotEmpty(clientUserId, "clientUserId");
        Validator.verifyNotEmpty(email, "email");

        // Only clientUserId and email are supplied; the null fields and the empty custom map leave
        // the other identifiers to the stored side of the merge.
        UserIdentifiers inputIdentifiers = new UserIdentifiers();
        inputIdentifiers.visitorId = null;
        inputIdentifiers.clientUserId = clientUserId;
        inputIdentifiers.phone = null;
        inputIdentifiers.email = email;
        inputIdentifiers.sessionId = null;
        inputIdentifiers.keyId = null;
        inputIdentifiers.customIdentifiers = Collections.emptyMap();

        Validator.verifyNotNull(inputIdentifiers, "userIdentifiers");

        // Merge the new identifiers over the stored ones; missing values keep the stored value
        UserIdentifiers current = identifierStore.identifiers;
        // For every field the new value is passed first and the stored value second, so the
        // argument order must stay the same.
        String visitorId = (String) UserIdentifiers.coalesce(inputIdentifiers.visitorId, current.visitorId);
        String mergedClientUserId = (String) UserIdentifiers.coalesce(inputIdentifiers.clientUserId, current.clientUserId);
        String phone = (String) UserIdentifiers.coalesce(inputIdentifiers.phone, current.phone);
        String mergedEmail = (String) UserIdentifiers.coalesce(inputIdentifiers.email, current.email);
        String keyId = (String) UserIdentifiers.coalesce(inputIdentifiers.keyId, current.keyId);
        String sessionId = (String) UserIdentifiers.coalesce(inputIdentifiers.sessionId, current.sessionId);
        // Custom identifiers merge by key: stored entries go in first and new ones on top, so a
        // new entry replaces a stored entry with the same key. With the empty input map here, the
        // stored entries carry over unchanged.
        HashMap customMap = new HashMap<>(current.customIdentifiers);
        customMap.putAll(inputIdentifiers.customIdentifiers);
        Map customIdentifiers = Collections.unmodifiableMap(customMap);

        UserIdentifiers merged = new UserIdentifiers();
        merged.visitorId = visitorId;
        merged.clientUserId = mergedClientUserId;
        merged.phone = phone;
        merged.email = mergedEmail;
        merged.sessionId = sessionId;
        merged.keyId = keyId;
        merged.customIdentifiers = customIdentifiers == null ? Collections.emptyMap() : customIdentifiers;
        // The merged set is stored before the send starts, so a creative built afterwards already
        // carries the new ids.
        identifierStore.identifiers = merged;

        IdentifierService identifierService = identifierStore.service;
        String domain = identifierStore.domain;
        AddressViewStyleable model = new AddressViewStyleable();

        // The callback receives the service, a fresh model and the merged identifiers; handling
        // the reply is up to it.
        identifierService.sendIdentifiers(domain, new IdentifierCallback(identifierService, model, merged));
    }

    /**
     * Posts at most one one-second-delayed task, which decides from the session count whether to
     * show a new creative on the anchored view.
     */
    public final void scheduleCreativeDisplay() {
        View view = null;
        Reference<View> reference = this.viewRef;
        // The referent is read twice and can be cleared between the reads, so view may still be
        // null and is checked below.
        if (reference != null && reference.get() != null) {
            view = this.viewRef.get();
        }

        if (view == null) {
            return;
        } else if (!(view.getContext() instanceof StartActivity)) {
            return;
        }

        try {
            if (pending) {
                return;
            } else {
                pending = true;
            }

            final View anchor = view;
            view.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Despite the name, this is the saved session counter; it is read on every run
                    // and written back one higher at the end.
                    int sessionId = AppPreferences.instance().getInt("session_count", 0);
                    int i = AttentiveManager.this.frequency;

                    // Keeps the modulo below from dividing by zero or by a negative step; the
                    // clamp also writes the value back into frequency.
                    if (i < 1) {
                        AttentiveManager.this.frequency = 1;
                    }

                    // Example with frequency 3: counts 0, 3 and 6 show the creative, while counts
                    // 1, 2, 4 and 5 only advance the counter.
                    if (sessionId % AttentiveManager.this.frequency == 0) {
                        boolean isAttentiveDisabled = SelectPhotoFlags.isDialogShowing || SelectPhotoFlags.isFlowRunning || SelectPhotoFlags.isOverlaySuppressed;
                        // Returning here also skips the counter increment at the end, so the next
                        // run sees the same count and tries again.
                        if (isAttentiveDisabled) {
                            return;
                        }

                        AttentiveManager manager = AttentiveManager.this;
                        View anchorView = anchor;
                        if (anchorView == null) {
                            manager.getClass();
                        } else {
                            // The previous creative's WebView is detached from its container and
                            // destroyed before the new creative replaces it in the creative field.
                            Creative oldCreative = manager.creative;
                            if (oldCreative != null) {
                                View container = oldCreative.container;
                                if (container != null) {
                                    WebView attachedView = oldCreative.webView;
                                    if (attachedView != null) {
                                        ((ViewGroup) container).removeView(attachedView);
                                    }
                                }

                                WebView oldWebView = oldCreative.webView;
                                if (oldWebView != null) {
                                    // The field is cleared before destroy, so this creative is not
                                    // destroyed a second time through its field.
                                    oldCreative.webView = null;
                                    oldWebView.destroy();
                                }
                            }

                            IdentifierStore store = manager.config;
                            // Built from the shared config and the anchor; its WebView may be
                            // null, and that case is handled below.
                            Creative creative = new Creative(store, anchorView);
                            manager.creative = creative;
                            AnalyticsHolder holder = AnalyticsHolder.INSTANCE;
                            IdentifierStore.Environment environment = IdentifierStore.Environment.DEBUG;
                            creative.analyticsHolder = holder;
                            // A null WebView means no page can be loaded. The failure is logged
                            // and, when an analytics holder is set, it is also reported as the
                            // attentive_not_opened event.
                            if (creative.webView == null) {
                                Log.e(
                                        Creative.class.getName(),
                                        "WebView not properly created or `destroy` already called on this Creative. "
                                                + "Cannot trigger Creative after destroyed."
                                );

                                if (creative.analyticsHolder != null) {
                                    EventTracker.getInstance().getClass();
                                    EventTracker.trackEventWithMap("attentive_not_opened", null, null);
                                }
                            } else {
                                IdentifierMapper serializer = creative.serializer;
                                String domain = store.domain;
                                IdentifierStore.Environment storeEnvironment = store.environment;
                                // The URL carries the store's domain and the SDK name and version,
                                // then one query parameter for each identifier that is not null.
                                Uri.Builder builder = new Uri.Builder().scheme("https").authority("creatives.attn.tv")
                                        .path("mobile-apps/index.html").appendQueryParameter("domain", domain);
                                // The debug parameter is added only when the store's environment
                                // is DEBUG.
                                if (storeEnvironment == environment) {
                                    builder.appendQueryParameter("debug", "matter-trip-grass-symbol");
                                }
                                builder.appendQueryParameter("sdkVersion", SdkInfo.getAttentiveSDKVersion());
                                builder.appendQueryParameter("sdkName", SdkInfo.getAttentiveSDKName());
                                UserIdentifiers identifiers = store.identifiers;
                                String visitorId = identifiers.visitorId;
                                // A missing visitor id is only logged; the URL is still built and
                                // loaded without vid.
                                if (visitorId != null) {
                                    builder.appendQueryParameter("vid", visitorId);
                                } else {
                                    Log.e(IdentifierMapper.class.getName(), "No VisitorId found. This should not happen.");
                                }
                                String clientUserId = identifiers.clientUserId;
                                if (clientUserId != null) {
                                    builder.appendQueryParameter("cuid", clientUserId);
                                }
                                String phone = identifiers.phone;
                                if (phone != null) {
                                    builder.appendQueryParameter("p", phone);
                                }
                                String email = identifiers.email;
                                if (email != null) {
                                    builder.appendQueryParameter("e", email);
                                }
                                String keyId = identifiers.keyId;
                                if (keyId != null) {
                                    builder.appendQueryParameter("kid", keyId);
                                }
                                String sessionIdentifier = identifiers.sessionId;
                                if (sessionIdentifier != null) {
                                    builder.appendQueryParameter("sid", sessionIdentifier);
                                }
                                // Custom identifiers go in as one JSON parameter; if serialisation
                                // throws, an empty JSON object is sent instead, giving cstm={}.
                                if (!identifiers.customIdentifiers.isEmpty()) {
                                    String custom;
                                    try {
                                        custom = serializer.jsonMapper.toJson(identifiers.customIdentifiers);
                                    } catch (JsonProcessingException exception) {
                                        Log.e(IdentifierMapper.class.getName(),
                                                MessageBuilder.create("Could not serialize the custom identifiers. Message: ")
                                                        .append(exception.getMessage()).toString());
                                        custom = "{}";
                                    }
                                    builder.appendQueryParameter("cstm", custom);
                                }
                                String url = builder.build().toString();
                                // The WebView is made visible here only in DEBUG; in other
                                // environments its visibility stays as the Creative set it.
                                if (creative.config.environment.equals(environment)) {
                                    creative.webView.setVisibility(View.VISIBLE);
                                }
                                creative.webView.loadUrl(url);
                            }
                        }

                        // These events are sent whenever the count matched and nothing suppressed
                        // the display, even when the creative had no WebView.
                        EventTracker.getInstance().getClass();
                        EventTracker.trackEventWithParams("home_view", "sms_po", "");

                        AnalyticsEvents.smsOverlayDisplayed("home");
                    }
                    // Runs after both the showing branch and the skipping branch, so every run
                    // that is not suppressed advances the counter, for example from 4 to 5.
                    AppPreferences.instance().putInt(sessionId + 1, "session_count");
                }
            }, 1000L);
        } catch (Exception e) {
            // Only exceptions thrown while posting are caught here; the delayed task runs later,
            // outside this try.
            e.printStackTrace();
        }
    }
}
