/*
 * Routes the callbacks of one TextWatcher to the target chosen by the integer kind. Kind 0 posts a
 * "text_changed" event to an EventSink on every change. Kind 1 updates a SearchView's fields and
 * visibilities in onTextChanged. Every other kind updates a TextInputLayout in afterTextChanged.
 * The target is cast on each call, so it must match the kind.
 */
package app.tracking

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.SearchView
import com.google.android.material.textfield.TextInputLayout
import models.EventSink

/**
 * [TextWatcher] shared by several targets, chosen by [kind]: 0 reports text changes to an
 * [EventSink], 1 refreshes a [SearchView], any other value refreshes a [TextInputLayout].
 */
public final class TextWatcherAdapter(val kind: Int, val target: Any?) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        when (kind) {
            0 -> (target as EventSink).post(true, "text_changed")
            1 -> {
                val searchView = target as SearchView
                val query = searchView.h0.text
                searchView.N0 = query
                val empty = TextUtils.isEmpty(query)
                searchView.v(!empty)
                var visibility = View.GONE
                // o0 becomes VISIBLE, and m0 is hidden, only when M0 is true, F0 is false and the
                // query is empty. Otherwise o0 is set to GONE.
                if (searchView.M0 && !searchView.F0 && empty) {
                    searchView.m0.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                searchView.o0.visibility = visibility
                searchView.r()
                searchView.u()
                text.toString()
            }
            else -> {}
        }
    }

    override fun afterTextChanged(editable: Editable) {
        when (kind) {
            0, 1 -> {}
            else -> {
                val layout = target as TextInputLayout
                // t always runs first. After it, n and u run only when c0 and k0 are set, each
                // receiving the edited text.
                layout.t(!layout.m1, false)
                if (layout.c0) layout.n(editable)
                if (layout.k0) layout.u(editable)
            }
        }
    }
}
