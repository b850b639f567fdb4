package com.prinevex.visoratencionciudadanamxv005;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows what the app is for and how to use it.
 */
public class InformacionGeneralActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_general);
    }
}
