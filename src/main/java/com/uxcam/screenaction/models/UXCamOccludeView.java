package com.uxcam.screenaction.models;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A view hidden from recordings: the view (held weakly), whether it was occluded manually, whether
 * gestures on it are not tracked, and the screen it belongs to.
 */
public final class UXCamOccludeView {
    public final boolean manual;
    public WeakReference<View> view = new WeakReference<>(null);
    private boolean stopTrackingGestures;
    private String activityName;

    public UXCamOccludeView(boolean manual) {
        this.manual = manual;
    }

    public void setView(WeakReference<View> view) { this.view = view; }
    public void setStopTrackingGestures(boolean stop) { this.stopTrackingGestures = stop; }
    public boolean isStopTrackingGestures() { return stopTrackingGestures; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getActivityName() { return activityName; }
}
