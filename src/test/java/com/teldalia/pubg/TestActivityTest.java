/*
 * Checks that TestActivity gives its text view a typeface other than the Typeface.DEFAULT
 * instance.
 */
package com.teldalia.pubg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TestActivityTest extends AppTest {

    @Test
    public void showsItsTextInTheAssetFont() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        Typeface font = ((TextView) activity.findViewById(R.id.textViewTest)).getTypeface();
        assertNotNull(font);
        assertNotSame(Typeface.DEFAULT, font);
    }
}
