/*
 * Hosts one fragment at a time in fragmentContainer and switches it from the options menu.
 * onCreate adds the reports list only on a fresh start. Each menu choice builds a new fragment and
 * replaces the current one, adding the change to the back stack so Back returns to the previous
 * screen.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Holds the fragments in fragmentContainer, opening on the reports list. The options menu opens
 * the reports list, the user's data or the menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment that was showing, so adding
        // here again would put a second reports list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new ListaReportesFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        if (item.getItemId() == R.id.opcReportes) {
            fragment = new ListaReportesFragment();
        } else if (item.getItemId() == R.id.opcDatos) {
            fragment = new RegistroDeDatosFragment();
        } else if (item.getItemId() == R.id.opcMenu) {
            fragment = new MenuFragment();
        } else {
            // Other ids go to the superclass so its default item handling still runs.
            return super.onOptionsItemSelected(item);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit();
        return true;
    }
}
