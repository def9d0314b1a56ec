/*
 * Shows the single text view from activity_test in the riffic.otf asset font. Nothing else on the
 * screen is wired up, so it has no input handling or saved state.
 */
package com.teldalia.pubg;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class TestActivity extends AppCompatActivity {

    TextView textViewTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        textViewTest = (TextView) findViewById(R.id.textViewTest);

        final Typeface typeFaceRiffic = Typeface.createFromAsset(getAssets(), "riffic.otf");

        textViewTest.setTypeface(typeFaceRiffic);

    }
}
