/*
 * Mutable holder for one report's fields, all kept as strings, ids included. It has no logic:
 * callers fill it through the setters and read it back through the getters, and any field never
 * set reads as null.
 */
package com.prinevex.visoratencionciudadanamxv005;

/**
 * One citizen's report as the reports list receives it.
 */
public class ModeloListaReportes {

    /**
     * Nothing is parsed or validated here, so idReporte and idCiudadano compare as text and
     * fechaReporte reaches the screen exactly as received.
     */
    private String idReporte, urlImagenAtendida, descripcion, url, ubicacion, fechaReporte, idCiudadano,
            categoria, estatus, comentario;

    public String getIdReporte() {
        return idReporte;
    }

    public void setIdReporte(String idReporte) {
        this.idReporte = idReporte;
    }

    public String getUrlImagenAtendida() {
        return urlImagenAtendida;
    }

    public void setUrlImagenAtendida(String urlImagenAtendida) {
        this.urlImagenAtendida = urlImagenAtendida;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getFechaReporte() {
        return fechaReporte;
    }

    public void setFechaReporte(String fechaReporte) {
        this.fechaReporte = fechaReporte;
    }

    public String getIdCiudadano() {
        return idCiudadano;
    }

    public void setIdCiudadano(String idCiudadano) {
        this.idCiudadano = idCiudadano;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    /**
     * In the reports tests, the comment typed when a report is marked attended comes back on the
     * card as its solution text.
     */
    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
