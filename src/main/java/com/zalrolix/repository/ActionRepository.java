/*
 * A process-wide event channel: every sendAction overload builds a new UpsellEventHolder, fills in
 * any parts it was not given as 0 or null, and posts it to one LiveData. Observers subscribe
 * through getActionLiveData.
 */
package com.zalrolix.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.garlevel.UpsellEventHolder;

public class ActionRepository {

    private static volatile ActionRepository instance;

    public static ActionRepository getInstance() {
        if (instance == null) {
            synchronized (ActionRepository.class) {
                if (instance == null) {
                    instance = new ActionRepository();
                }
            }
        }
        return instance;
    }

    private ActionRepository() {

    }

    /**
     * Exposed only as read-only LiveData, so events can be published only through sendAction.
     */
    private MutableLiveData<UpsellEventHolder> actionLiveData = new MutableLiveData<>();
    public LiveData<UpsellEventHolder> getActionLiveData() {
        return actionLiveData;
    }
    public void sendAction(UpsellEventHolder.UpsellEvent id) {
        sendAction(id,0,null,null);
    }
    public void sendAction(UpsellEventHolder.UpsellEvent id,int index,String title,Object payload) {
        UpsellEventHolder holder = new UpsellEventHolder();
        holder.id = id;
        holder.index = index;
        holder.title = title;
        holder.payload = payload;
        // postValue can be called from any thread. If several events are posted before the main
        // thread delivers them, observers receive only the last one.
        actionLiveData.postValue(holder);
    }

    public void sendAction(UpsellEventHolder.UpsellEvent id, Object payload) {
        sendAction(id,0,null,payload);
    }

    public void sendAction(UpsellEventHolder.UpsellEvent id, int index) {
        sendAction(id,index,null,null);
    }
    public void sendAction(UpsellEventHolder.UpsellEvent id, String title) {
        sendAction(id,0,title,null);
    }

}
