package com.uxcam.screenaction.models;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A touched view as recorded for screen actions: the view (held weakly), its rectangle, its
 * position among siblings, the session time of the touch, its event type and name.
 */
public final class UXCamView {
    public final WeakReference<View> view;
    public final Rect rect;
    private int position;
    private float time;
    private int eventType = -1;
    private String viewName = "";

    public UXCamView(View view, Rect rect) {
        this.view = new WeakReference<>(view);
        this.rect = rect;
    }

    public void setPosition(int position) { this.position = position; }
    public int getPosition() { return position; }
    public void setTime(float time) { this.time = time; }
    public float getTime() { return time; }
    public void setEventType(int eventType) { this.eventType = eventType; }
    public int getEventType() { return eventType; }
    public void setViewName(String viewName) { this.viewName = viewName; }
    public String getViewName() { return viewName; }

    public boolean isScrollableUp() { View v = view.get(); return v != null && v.canScrollVertically(-1); }
    public boolean isScrollableDown() { View v = view.get(); return v != null && v.canScrollVertically(1); }
    public boolean isScrollableLeft() { View v = view.get(); return v != null && v.canScrollHorizontally(-1); }
    public boolean isScrollableRight() { View v = view.get(); return v != null && v.canScrollHorizontally(1); }

    public boolean isScrollable() {
        return isScrollableUp() || isScrollableDown() || isScrollableLeft() || isScrollableRight();
    }

    /** A view that reacts to taps: clickable, long-clickable or with a click listener. */
    public boolean isResponsive() {
        View v = view.get();
        return v != null && (v.isClickable() || v.isLongClickable() || v.hasOnClickListeners());
    }
}
