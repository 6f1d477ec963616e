package com.galvevex.tool;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test stand-in for Robolectric's spinner shadow, which calls the item listener at once on every setSelection.
 * On a device the listener runs only when the selection changes, at the next layout; the two-point screen
 * keeps its two spinners in step by setting each from the other's listener, which only ends that way.
 */
@Implements(AbsSpinner.class)
public class AbsSpinnerAsOnDevice extends ShadowAbsSpinner {
    /**
     * The spinner this shadow is attached to.
     */
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // Runs AbsSpinner's own setSelection in place of the shadow's, so the item listener is not
        // called at once.
        reflector(Real.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Real {
        @Direct
        void setSelection(int position);
    }
}
