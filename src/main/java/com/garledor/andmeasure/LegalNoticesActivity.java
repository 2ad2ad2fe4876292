/*
 * Shows the legal notices string in a padded TextView inside a ScrollView that is built in code
 * rather than inflated, so long text can scroll.
 */
package com.garledor.andmeasure;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the legal notices text.
 */
public class LegalNoticesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16 dp is converted to pixels by the screen density, so a density of 2.0 gives 32 px of
        // padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.legal_notices_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
