package com.prinevex.visoratencionciudadanamxv005;

/**
 * One report category; the spinner's ArrayAdapter shows its name through toString.
 */
public class ModeloCategoria {

    private int idCategoria;
    private String categoria;

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    @Override
    public String toString() {
        return categoria;
    }
}
