/*
 * Displays the about screen by inflating activity_acerca_de when created; it keeps no state and
 * reads no extras.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AcercaDeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
    }
}
