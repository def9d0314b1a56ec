package com.teldalia.pubg;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity.showDialog prepares a dialog only when it first creates it, and before
 * the dialog's own onCreate has built its views; a phone creates the dialog, then prepares it on
 * every show. This shadow runs the framework's own showDialog, as a phone does.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Override
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // @Direct calls Activity's own showDialog rather than this shadow, so the call does not
        // loop back here.
        return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
    }

    /**
     * The method must match Activity.showDialog(int, Bundle) exactly, or the reflector fails.
     */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
