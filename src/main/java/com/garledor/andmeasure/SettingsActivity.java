package com.garledor.andmeasure;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ui.SettingsFragment;

/**
 * The settings screen; MainActivity follows its changes through its preference listener.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
