package com.uxcam.screenaction.models

import android.graphics.Rect
import android.view.View
import java.lang.ref.WeakReference

/**
 * A touched view as the touch recorder stores it: the view (weakly held), its on-screen rect, the
 * event type and name given by the view classification, the touch position and session time.
 */
class UXCamView(view: View, private val rect: Rect) {
    private val viewRef: WeakReference<View> = WeakReference(view)
    private var viewName: String = ""
    private var eventType: Int = -1
    private var position: Int = 0
    private var time: Float = 0f

    init {
        view.getGlobalVisibleRect(rect)
    }

    fun getView(): View? = viewRef.get()

    fun getRect(): Rect = rect

    fun getViewName(): String = viewName

    fun setViewName(name: String) {
        viewName = name
    }

    fun getEventType(): Int = eventType

    fun setEventType(type: Int) {
        eventType = type
    }

    fun getPosition(): Int = position

    fun setPosition(position: Int) {
        this.position = position
    }

    fun getTime(): Float = time

    fun setTime(time: Float) {
        this.time = time
    }

    /** A view reacts to touch when it is clickable, long-clickable or has a click listener. */
    fun isResponsive(): Boolean {
        val v = viewRef.get() ?: return false
        return v.isClickable || v.isLongClickable || v.hasOnClickListeners()
    }

    fun isScrollableUp(): Boolean = viewRef.get()?.canScrollVertically(-1) ?: false

    fun isScrollableDown(): Boolean = viewRef.get()?.canScrollVertically(1) ?: false

    fun isScrollableLeft(): Boolean = viewRef.get()?.canScrollHorizontally(-1) ?: false

    fun isScrollableRight(): Boolean = viewRef.get()?.canScrollHorizontally(1) ?: false

    fun isScrollable(): Boolean =
        isScrollableUp() || isScrollableDown() || isScrollableLeft() || isScrollableRight()
}
