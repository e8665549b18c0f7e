/*
 * Wraps a Context in a theme overlay resolved from view attributes, so an inflated view gets a
 * themed context. It reads an overlay style from styleAttrs with the given default style attribute
 * and resource. If one exists and the context is not already using it, it builds a
 * ContextThemeWrapper and then applies a theme taken from themeAttrs on top.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayHelper {
    /**
     * Index 0 is android:theme and index 1 is an app attribute; index 0 wins when both are set.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, 2130904159};
    public static final int[] styleAttrs = {2130903791};

    /**
     * The two ints are the defStyleAttr and defStyleRes used to resolve the overlay style.
     */
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int i, int i2) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, styleAttrs, i, i2);
        int resourceId2 = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        // Skip wrapping when the context already carries this overlay.
        boolean z = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == resourceId2;
        // A resource id of 0 means no overlay was found, so the original context is returned.
        if (resourceId2 != 0 && !z) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, resourceId2);
            TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attrs, themeAttrs);
            int resourceId3 = obtainStyledAttributes2.getResourceId(0, 0);
            int resourceId4 = obtainStyledAttributes2.getResourceId(1, 0);
            obtainStyledAttributes2.recycle();
            // android:theme is preferred; the second attribute is used only when the first
            // resolves to 0.
            int resourceId = resourceId3 != 0 ? resourceId3 : resourceId4;
            if (resourceId != 0) {
                // force=true lets this theme override values the overlay already set.
                wrapper.getTheme().applyStyle(resourceId, true);
            }
            return wrapper;
        }
        return context;
    }
}
