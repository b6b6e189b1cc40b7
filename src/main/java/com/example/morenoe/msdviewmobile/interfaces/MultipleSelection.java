/*
 * Holds a single multiple-selection ready flag and tells one registered listener each time the
 * flag is set.
 */
package com.example.morenoe.msdviewmobile.interfaces;

public class MultipleSelection {

    private boolean multReady = false;
    private ChangeListenerMultDots listenerMult;

    public boolean isMultReady() {
        return multReady;
    }

    /**
     * The listener fires on every call, even when the value does not change.
     */
    public  void setMultReady(boolean multReady) {
        this.multReady = multReady;
        if (this.listenerMult != null)
            this.listenerMult.onChange();
    }

    public ChangeListenerMultDots getListener() {
        return listenerMult;
    }

    public void setListener(ChangeListenerMultDots listener){
        this.listenerMult=listener;
    }

    public interface ChangeListenerMultDots {
        void onChange();
    }
}
