package com.mivafen.base.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Utility functions for the UI
 */
public class UIUtil {
    /**
     * Creates a Drawable resource and applies the given color as a filter to that resource
     *
     * @param context      The context
     * @param resourceId   The ID of the resource to tint
     * @param resourceColor The color to apply as a filter
     * @return The tinted Drawable
     */
    public static Drawable tintedResource(Context context, int resourceId, int resourceColor) {
        // mutate() gives this drawable its own state, so the filter does not show up wherever
        // else the same resource is drawn.
        Drawable tintedResource = context.getResources().getDrawable(resourceId).mutate();
        // SRC_ATOP keeps the drawable's alpha and replaces its color.
        tintedResource.setColorFilter(resourceColor, PorterDuff.Mode.SRC_ATOP);
        return tintedResource;
    }
}
