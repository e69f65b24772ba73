/*
 * Triggered by any value, it starts a template library update: it disposes the given loading
 * disposables, builds a request carrying the local library version, format and product name, and
 * runs the response through a chain of mapping steps. The source is subscribed on the io
 * scheduler, its item is handed to DispatchAdapter on the main thread, both map steps and
 * applyUpdate run on io, and the observer receives results on the main thread. On success the
 * manager is marked pending and not syncing and each listener's onSuccess is called; on a failure
 * code, a null holder or an error, resetAndNotify is called instead.
 */
package com.zalrolix.calendar.mode;

import android.text.TextUtils;

import app.network.ApiClient;
import app.calendar.CalendarConfig;
import app.calendar.ServerUrls;
import app.config.PreferencesManager;
import app.core3.LocaleHelper;
import app.dispatch2.DispatchAdapter;
import app.dispatch2.MultiCallback;
import app.core3.AppState;
import app.log.Logger;
import text.MessageBuilder;
import app.ui.LogStringHelpers;

import com.zalrolix.calendar.utilities.networking.ICALIxriTraService;

import java.util.HashMap;

public final class TemplateUpdateConsumer implements io.reactivex.rxjava3.functions.Consumer<Object> {

    public final LayoutTemplateManager templateManager;
    public final io.reactivex.rxjava3.disposables.CompositeDisposable loadingIndicator;

    public TemplateUpdateConsumer(LayoutTemplateManager templateManager, io.reactivex.rxjava3.disposables.CompositeDisposable loadingIndicator) {
        this.templateManager = templateManager;
        this.loadingIndicator = loadingIndicator;
    }

    @Override
    public final void accept(Object o) {
        // Disposes whatever the composite holds before starting; a disposed CompositeDisposable
        // also disposes anything added to it later.
        this.loadingIndicator.dispose();
        String baseVersion = LayoutTemplateManager.getBaseTemplateLibVersion();
        // Falls back to the bundled base version when no library version is saved yet.
        String localVersion = PreferencesManager.instance().getString("template_lib_version", baseVersion);
        // Captured once here and passed to the MultiCallback step.
        final String locale = LocaleHelper.getLocaleString();
        Logger.d("test update template", "template fetch begin");

        ApiClient client = ApiClient.getsInstance();
        HashMap<String, String> commonHeads = client.getMethodNameQueryMap(ServerUrls.urlGetLayoutTemplate());
        HashMap<String, String> parameters = new HashMap();
        ApiClient.addSessionKeyIfHave(parameters);
        parameters.put("template_lib_ver", localVersion);
        parameters.put("template_format", "1");
        parameters.put("pcu_type", CalendarConfig.getCalendarProductName());
        io.reactivex.rxjava3.core.Observable observable;

        // With no country set no request is made; EmptyObjectSource emits one plain Object, which
        // then follows the same chain as a server response.
        if (TextUtils.isEmpty(LocaleHelper.getCountry())) {
            observable = io.reactivex.rxjava3.core.Observable.create(new EmptyObjectSource());
        } else {
            observable = null;
            try {
                observable = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, ICALIxriTraService.class).postRequest_RX(
                        commonHeads, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        observable.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(new DispatchAdapter(this, 13))
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .map(new MultiCallback(6, this, locale))
                .map(new io.reactivex.rxjava3.functions.Function<Object, LayoutTemplateManager.Holder>() {
                    @Override
                    public LayoutTemplateManager.Holder apply(Object update) {
                        // A parsed update is applied to the stored templates (code 0); without one
                        // the update counts as failed (-1). Only the main app is the master app.
                        LayoutTemplateManager.Holder holder = new LayoutTemplateManager.Holder();
                        if (update instanceof LayoutTemplateManager.TemplateUpdate) {
                            templateManager.applyUpdate((LayoutTemplateManager.TemplateUpdate) update, !AppState.isSAApp());
                            holder.index = 0;
                        }
                        return holder;
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<LayoutTemplateManager.Holder>() {
                    @Override
                    public final void onComplete() {

                    }

                    @Override
                    public final void onError(Throwable throwable) {
                        // Any error in the chain, including one from applyUpdate, resets the
                        // manager and notifies it instead of reaching onNext.
                        LayoutTemplateManager.resetAndNotify(TemplateUpdateConsumer.this.templateManager);
                    }

                    @Override
                    public final void onNext(LayoutTemplateManager.Holder holder) {
                        if (holder != null) {
                            // A negative index is a failure code; zero or above counts as success.
                            if (holder.index < 0) {
                                LogStringHelpers.logIntValue(MessageBuilder.newBuilder("update template failed! code = "), holder.index, "test update template");
                                LayoutTemplateManager.resetAndNotify(TemplateUpdateConsumer.this.templateManager);
                            } else {
                                LogStringHelpers.logIntValue(new StringBuilder("update template succeed! code = "), holder.index, "test update template");
                                LayoutTemplateManager layoutTemplateManager = TemplateUpdateConsumer.this.templateManager;
                                // Marks the update as pending and the sync as finished before
                                // notifying, so listeners see the new state.
                                layoutTemplateManager.pending = true;
                                layoutTemplateManager.syncing = false;
                                if (layoutTemplateManager.listeners != null) {
                                    // Listeners are called in list order on the main thread.
                                    for (int i = 0; i < layoutTemplateManager.listeners.size(); i++) {
                                        ((LayoutTemplateManager.Listener) layoutTemplateManager.listeners.get(i)).onSuccess();
                                    }
                                }
                            }
                        } else {
                            LayoutTemplateManager.resetAndNotify(TemplateUpdateConsumer.this.templateManager);
                        }
                    }

                    @Override
                    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {

                    }
                });
    }
}
