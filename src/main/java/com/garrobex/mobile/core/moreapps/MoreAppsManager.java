/*
 * Holds a shared app list and a set of event listeners, and offers a one-shot fetch of the app
 * list. forceGetAppList registers a temporary listener, then either starts a GetAppsTransaction
 * or, when offline, hands that listener a failure event at once. Events passed to dispatchEvent
 * reach every registered listener, and the temporary one reports once to its caller and then
 * unregisters itself. getInstance hands out one lazily created shared manager.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;

import java.util.ArrayList;

public class MoreAppsManager {
    private ArrayList<App> moreAppsList; 
    
    ArrayList<MoreAppsEventListener> myEventListeners = new ArrayList<MoreAppsEventListener>();
    
    private static MoreAppsManager instance;
    
    public interface MoreAppsForceGetEventListener {
        public void onMoreAppsForceGetComplete(MoreAppsForceGetEvent evt);
    }
    
    public void forceGetAppList(final Context ctx, final MoreAppsForceGetEventListener listener) {
        MoreAppsEventListener getDataListener = new MoreAppsEventListener() {
            
            @Override
            public boolean onEvent(MoreAppsEvent event) {
                // The type is compared case-insensitively, and any other type, failure included,
                // is reported as an empty result.
                if(event.getType().equalsIgnoreCase("GET_DATA_SUCCESS")){
                    AppFeedHanlder handler = event.getHanlder();
                    ArrayList<App> apps = MoreAppsUtil.filterApps(handler.getAppList(), ctx);
                    // An app list that is empty after filtering is reported with the no-argument
                    // event, just like a failure.
                    if (apps.isEmpty())
                    {
                        if (listener!=null)
                            listener.onMoreAppsForceGetComplete(new MoreAppsForceGetEvent());
                    }
                    else {
                        if (listener!=null)
                            listener.onMoreAppsForceGetComplete(new MoreAppsForceGetEvent(apps));
                    }
                }
                else {
                    if (listener!=null)
                        listener.onMoreAppsForceGetComplete(new MoreAppsForceGetEvent());
                }
                // Removing itself makes the listener one-shot. This runs inside dispatchEvent's
                // synchronized loop on the same thread, which Java's reentrant lock allows.
                removeEventListener(this);
                return false;
        }
    };
    addEventListener(getDataListener);
    if(MoreAppsUtil.isNetworkAvailable(ctx)){
        GetAppsTransaction trans = new GetAppsTransaction();
        trans.execute();
    } else {
        // When offline, the failure is delivered directly and synchronously, before this method
        // returns.
        getDataListener.onEvent(new MoreAppsEvent("GET_DATA_FAILURE", null));
    }

}
    
    public static MoreAppsManager getInstance(){
        if(instance == null){
            instance = new MoreAppsManager();
        }
        return instance;
    }
    public MoreAppsManager(){
        
    }
    
    //Manage event listeners 
    public void addEventListener(MoreAppsEventListener eventListener){
        synchronized(myEventListeners){
            myEventListeners.add(eventListener);
        }
    }
    public void removeEventListener(MoreAppsEventListener eventListener){
        synchronized(myEventListeners){
            myEventListeners.remove(eventListener);
        }
    }
    
    public void clearListeners() {
        myEventListeners.clear();
    }
    
    public void dispatchEvent(MoreAppsEvent event){
        synchronized(myEventListeners){
            // Walking from the end means a listener that removes itself only shifts entries
            // already visited, so no listener is skipped. The return value of onEvent is ignored.
            for(int i=myEventListeners.size()-1;i>=0;i--){
                MoreAppsEventListener listener = myEventListeners.get(i);
                listener.onEvent(event);
            }            
        }
    }
    
    public ArrayList<App> getMoreAppsList() {
        if(moreAppsList == null){
            moreAppsList = new ArrayList<App>();
        }
        return moreAppsList;
    }
    /**
     * The entries are copied into the held list rather than keeping the argument, so a list
     * returned earlier by getMoreAppsList sees the change. A null argument leaves the list as it
     * was.
     */
    public void setMoreAppsList(ArrayList<App> moreAppsList) {
        if(this.moreAppsList == null){
            this.moreAppsList = new ArrayList<App>();
        }
        if(null != moreAppsList){
            this.moreAppsList.clear();
            this.moreAppsList.addAll(moreAppsList);
        }
    }
    
}
