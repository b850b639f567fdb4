package com.prinevex.visoratencionciudadanamxv005;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.prinevex.visoratencionciudadanamxv005.webservice.Config;

import java.util.List;

/**
 * Shows one card per ModeloListaReportes; tapping a card opens InformeReporteActivity with that
 * report's basic fields.
 */
public class ReportesAdapter extends RecyclerView.Adapter<ReportesAdapter.HolderReportes> {

    //Aqui se llama al objeto que contendra los datos del reportes
    private List<ModeloListaReportes> atributosList;

    private Context context;
    /**
     * These fields are shared by every row and overwritten on each bind, so they only hold the
     * values of the most recent bind. cargarImagen receives the URL as an argument, so each
     * request keeps its own URL.
     */
    String urlI, urlIA, estatusReporte;

    //URL base del servidor de imágenes
    private static final String ip = Config.MAIN_REQUEST_URL;

    //El constructor recibira el objeto y un contexto
    public ReportesAdapter(List<ModeloListaReportes> atributosList, Context context  ) {
        // The list is kept by reference, and getItemCount reads its size on each call, so later
        // changes to it show once the adapter is notified.
        this.atributosList = atributosList;
        this.context = context;
    }

    //Este metodo para indicar que diseño tendra nuestro recyclerview
    @Override
    public HolderReportes onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the card itself; passing parent
        // still lets the layout params from the XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_reportes, parent,false);
        return new HolderReportes(v);

    }

    //Metodo que se encara de enlazar los elementos de la vista con el modelo por medio del holder
    @Override
    public void onBindViewHolder(final HolderReportes holder, final int posicion) {

        // Holders are recycled, so the solution block is reset to hidden, both photos are cleared
        // and the loads still pending for the holder's earlier report are cancelled on every
        // bind; otherwise a card reused from another report would keep or receive its photos.
        holder.lnrSolucion.setVisibility(View.GONE);//Te decimos que el TextView estara oculto
        holder.imvFoto.setImageDrawable(null);
        holder.imvFotoAtendida.setImageDrawable(null);
        VolleySingleton.getIntanciaVolley(context).getRequestQueue().cancelAll(holder);
        holder.txtIdReporte.setText(atributosList.get(posicion).getIdReporte());
        urlIA = atributosList.get(posicion).getUrlImagenAtendida();
        holder.txtCategoria.setText(atributosList.get(posicion).getCategoria());
        estatusReporte = atributosList.get(posicion).getEstatus();
        holder.txtEstatus.setText(estatusReporte);//Se puso el TextView
        // The match is exact and case sensitive; a null estatus throws NullPointerException here.
        if(estatusReporte.equals("Atendido")){//Cuando el estatus sea atendido se mostrara el TextView
            holder.lnrSolucion.setVisibility(View.VISIBLE);
            holder.txtSolucion.setText(atributosList.get(posicion).getComentario());
        }
        holder.txtDescripcion.setText(atributosList.get(posicion).getDescripcion());
        holder.txtUbicacion.setText(atributosList.get(posicion).getUbicacion());
        holder.txtFechaReporte.setText(atributosList.get(posicion).getFechaReporte());
        holder.txtIdCiudadano.setText(atributosList.get(posicion).getIdCiudadano());

        //Imagen que subio el ciudadano: si hay URL se carga, si no se muestra un mensaje
        urlI = atributosList.get(posicion).getUrl(); // Obtener ruta de la imagen del reporte
        // Only null is rejected; an empty string still reaches cargarImagen.
        if(atributosList.get(posicion).getUrl() != null){ // Preguntar si la URL es "diferente de null" para poder mostrar la imagen

            cargarImagen(0,urlI, holder);//El 0 indica que la imagen se coloca en imvFoto
        }else{
            //De lo contrario que muestre un mensaje donde menciona que “no hay imagen”
            Toast.makeText(context, "No hay imagen", Toast.LENGTH_SHORT).show();
        }

        //Condicion que contolara la imagen del servidor PUBLICO
        //Cuando el URL es distinto de nulo mostraremos la imagen, si no saldra el mensaje
        if(atributosList.get(posicion).getUrlImagenAtendida() != null){
            //si la url no es es null cargar la URL
            cargarImagen(1,urlIA, holder);//El 1 indica que la imagen se coloca en imvFotoAtendida

        }else{
            //De lo contrario que muestre un mensaje donde menciona que “no hay imagen”
            Toast.makeText(context, "No hay imagen", Toast.LENGTH_SHORT).show();
        }

        //Al hacer click en la tarjeta se abre otra vista con la información completa del reporte
        holder.lnrCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // posicion is captured when the row is bound. The intent carries the id, photo
                // URL, description, location, date, citizen id and status, but not the category or
                // attended image.
                Intent intent = new Intent(context, InformeReporteActivity.class);
                intent.putExtra("idReporte", atributosList.get(posicion).getIdReporte());
                intent.putExtra("urlFoto", atributosList.get(posicion).getUrl());
                intent.putExtra("descripcion", atributosList.get(posicion).getDescripcion());
                intent.putExtra("ubicacion", atributosList.get(posicion).getUbicacion());
                intent.putExtra("fecha", atributosList.get(posicion).getFechaReporte());
                intent.putExtra("idCiudadano", atributosList.get(posicion).getIdCiudadano());
                intent.putExtra("estado", atributosList.get(posicion).getEstatus());
                context.startActivity(intent);
            }
        });

    }

    //Creamos el metodo para cargar imagen con la url
    private void cargarImagen(final int imageView, String urlImagen, final HolderReportes holder) {
        // Only spaces are encoded; for example "fotos/mi bache.jpg" becomes
        // "fotos/mi%20bache.jpg", and other reserved characters pass unchanged. urlImagen must not
        // be null. Width and height 0 below mean the bitmap is decoded at full size.
        final String finalUrlImagen = urlImagen.replace(" ", "%20");

        //Cargar url imagen
        ImageRequest imagenRequest = new ImageRequest(finalUrlImagen, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Any value other than 0 goes to imvFotoAtendida, not only 1.
                if(imageView == 0)
                {
                    holder.imvFoto.setImageBitmap(response);
                }
                else{
                    holder.imvFotoAtendida.setImageBitmap(response);
                }

            }
        }, 0, 0, ImageView.ScaleType.CENTER, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The message appears only when the URL is empty; every other load failure is
                // silent.
                if(finalUrlImagen.isEmpty()){
                    Toast.makeText(context, "Error al cargar la imagen", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Uses the shared queue from VolleySingleton, so the image arrives asynchronously after
        // onBindViewHolder has returned. The holder is the tag that the next bind cancels by.
        imagenRequest.setTag(holder);
        VolleySingleton.getIntanciaVolley(context).addToRequestQueue(imagenRequest);
    }

    //Metodo para cargar imagen desde nuestro WebService
    private void cargarImagenWebService( String rutaImagen , final HolderReportes holder) {

        // ip already ends in "/", so rutaImagen must be a relative path with no leading slash. For
        // example, "img/a b.jpg" becomes base + "img/a%20b.jpg".
        String urlImagen = ip + rutaImagen;

        String urlImagenFormat = urlImagen.replace(" ", "%20");

        ImageRequest imageRequest = new ImageRequest( urlImagenFormat,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {

                        //Se coloca la imagen en el imageView
                        holder.imvFoto.setImageBitmap(response);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, null,
                new Response.ErrorListener() {
                    // Unlike cargarImagen, this shows the message for every error, including
                    // timeouts.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Si ocurre un error se mostrara un mensaje avisando de ello
                        Toast.makeText(context, "Error al cargar imagen", Toast.LENGTH_SHORT).show();

                    }
                });

        imageRequest.setTag(holder);
        VolleySingleton.getIntanciaVolley(context).addToRequestQueue(imageRequest);
    }

    //Metodo para poner el tamaño de tu objeto
    @Override
    public int getItemCount() {
        // atributosList must not be null.
        return atributosList.size();
    }

    /**
     * Looks up the card's views once per inflated layout so binding does not repeat findViewById.
     */
    static class HolderReportes extends RecyclerView.ViewHolder {

        TextView txtIdReporte;// No.
        TextView txtCategoria;// Cat.
        TextView txtEstatus;// Est.
        TextView txtDescripcion;// Desc.
        TextView txtUbicacion;// ubi
        TextView txtFechaReporte;// fecha
        TextView txtIdCiudadano;// idCiudadano
        ImageView imvFoto;
        ImageView imvFotoAtendida;
        LinearLayout lnrCardView;
        TextView txtSolucion;
        LinearLayout lnrSolucion;

        public HolderReportes(View itemView) {
            super(itemView);

            //Creamos el objeto para poder relacionarlo el TextView con el diseño XML
            lnrSolucion = itemView.findViewById(R.id.lnrSolucion);
            lnrCardView = itemView.findViewById(R.id.lnrCardView);
            imvFoto = itemView.findViewById(R.id.imvFoto);
            txtIdReporte = itemView.findViewById(R.id.txtIdReporte);
            txtDescripcion = itemView.findViewById(R.id.txtDescripcion);
            txtSolucion = itemView.findViewById(R.id.txtSolucion);
            txtUbicacion = itemView.findViewById(R.id.txtUbicacion);
            txtIdCiudadano = itemView.findViewById(R.id.txtIdCiudadano);
            txtFechaReporte = itemView.findViewById(R.id.txtFechaReporte);
            // These ids do not match the field names (txtCategoriacard, txtEstatuscard,
            // imvFotoAA), and they must stay in sync with cardview_reportes.
            txtCategoria = itemView.findViewById(R.id.txtCategoriacard);
            txtEstatus = itemView.findViewById(R.id.txtEstatuscard);
            imvFotoAtendida = itemView.findViewById(R.id.imvFotoAA);
        }
    }

}
