/*
 * Shows one report's details from intent extras and loads its photo from a URL with Volley.
 * Tapping the photo opens MostrarImagenActivity with the same URL. The edit button passes status,
 * citizen id and report id to ActualizarEstadoReporteActivity. Both routes finish this activity,
 * so back does not return to it.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.squareup.picasso.Picasso;

public class InformeReporteActivity extends AppCompatActivity {

    private ImageView imvFoto;
    private Button bttEditar;
    private TextView txtDescripcion,txtEstatus,txtFecha,txtIdReporte,txtUbicacion;
    private String urlFoto="";
    private String descripcion="";
    private String ubicacion="";
    private String fecha="";
    private String idReporte;
    private String idCiudadano;
    private String estado="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informe_reporte);
        imvFoto=findViewById(R.id.imageViewFoto);
        txtDescripcion=findViewById(R.id.txtDescripcionR);
        txtUbicacion=findViewById(R.id.txtUbicacionR);
        txtFecha=findViewById(R.id.txtFechaR);
        txtIdReporte=findViewById(R.id.txtIdReporte);
        txtEstatus=findViewById(R.id.txtEstatusR);
        idReporte=getIntent().getStringExtra("idReporte");
        urlFoto=getIntent().getStringExtra("urlFoto");
        descripcion=getIntent().getStringExtra("descripcion");
        ubicacion=getIntent().getStringExtra("ubicacion");
        fecha=getIntent().getStringExtra("fecha");
        idCiudadano=getIntent().getStringExtra("idCiudadano");
        estado=getIntent().getStringExtra("estado");
        // cargarImagen also looks up bttEditar, so it must run before the edit listener is
        // attached below.
        cargarImagen(urlFoto);

        imvFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(InformeReporteActivity.this,MostrarImagenActivity.class);
                // Passes the URL as received, without the %20 replacement done in cargarImagen.
                intent.putExtra("urlImagen",urlFoto);
                startActivity(intent);
                finish();
            }
        });
        bttEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentActualizar();
            }
        });
    }

    private void intentActualizar(){
        Intent inten=new Intent(InformeReporteActivity.this,ActualizarEstadoReporteActivity.class);
        // These keys must match those read in ActualizarEstadoReporteActivity.onCreate ("status",
        // "idCiudadano", "idReporte").
        inten.putExtra("status",estado);
        inten.putExtra("idCiudadano",idCiudadano);
        inten.putExtra("idReporte",idReporte);
        startActivity(inten);
        finish();

    }

    private void cargarImagen(String urlImagen) {
        txtDescripcion.setText(descripcion);
        txtUbicacion.setText(ubicacion);
        txtFecha.setText(fecha);
        txtIdReporte.setText(idReporte);
        txtEstatus.setText(estado);
        bttEditar=findViewById(R.id.bttEditar);
        //Reemplazando los espacios en blanco por %20
        String finalUrlImagen = urlImagen.replace(" ", "%20");//transformar la ruta

        // A max width and height of 0 asks Volley for the image at full size, with no downscaling.
        // The request goes through the shared VolleySingleton queue.
        ImageRequest imagenRequest = new ImageRequest(finalUrlImagen, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imvFoto.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.CENTER, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast appears only when the URL is empty; any other load failure leaves the
                // image view unchanged and silent.
                if (finalUrlImagen.isEmpty()) {
                    Toast.makeText(InformeReporteActivity.this,"Error al cargar la imagen",Toast.LENGTH_SHORT).show();
                }
            }
        });
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(imagenRequest);



    }


    /**
     * Alternative loader using Picasso. It shows the launcher foreground drawable if loading fails
     * and fills the same text fields that cargarImagen does.
     */
    private void cargarImagenDeInternetUrlConPicasso(){
        Picasso.get()
                .load(urlFoto)
                .error(R.drawable.ic_launcher_foreground)
                .into(imvFoto);

        txtDescripcion.setText(descripcion);
        txtUbicacion.setText(ubicacion);
        txtFecha.setText(fecha);
        txtIdReporte.setText(idReporte);
        txtEstatus.setText(estado);
        bttEditar=findViewById(R.id.bttEditar);

    }
}
