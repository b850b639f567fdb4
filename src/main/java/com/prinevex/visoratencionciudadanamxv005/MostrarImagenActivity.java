/*
 * Shows one picture at full size. onCreate takes the address from the "urlImagen" extra, and
 * Picasso loads it asynchronously into the single ImageView, putting the launcher foreground
 * drawable there if loading fails.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class MostrarImagenActivity extends AppCompatActivity {


    private ImageView imvFotoTamanoNormal;
    /**
     * Replaced in onCreate by the extra before the load starts.
     */
    private String urlFotoTamanoNormal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_imagen);

        imvFotoTamanoNormal = findViewById(R.id.imvFotoTamanoNormal);

        urlFotoTamanoNormal=getIntent().getStringExtra("urlImagen");
        cargarImagenDeInternetUrlConPicasso();
    }

    private void cargarImagenDeInternetUrlConPicasso() {
        Picasso.get()
                .load(urlFotoTamanoNormal)
                .error(R.drawable.ic_launcher_foreground)
                .into(imvFotoTamanoNormal);
    }
}
