package com.prinevex.visoratencionciudadanamxv005;

/**
 * One option of the menu: its name and image.
 */
public class ModeloMenu {

    private String nombre;
    private int drawable;

    public ModeloMenu(String nombre, int drawable) {
        this.nombre = nombre;
        this.drawable = drawable;
    }

    public String getNombre() {
        return nombre;
    }

    public int getDrawable() {
        return drawable;
    }
}
