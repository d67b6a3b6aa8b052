package com.veltanor.o2android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own Filter shadow filters on the calling thread, the main one, where a filter that
 * waits for an answer delivered on the main looper (AutoCompleteAdapter's) never finishes. This
 * one lets the platform's Filter filter on its worker thread, as a device does. Set in
 * robolectric.properties.
 */
@Implements(Filter.class)
public class AsyncFilterShadow {

    @RealObject
    private Filter realObject;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, realObject).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
