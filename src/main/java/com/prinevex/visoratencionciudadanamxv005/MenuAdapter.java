/*
 * Binds a list of ModeloMenu options to RecyclerView rows, each showing the option's image
 * resource and name. The adapter does not report which row was tapped: one shared click listener
 * is attached to every row view when that view is created.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows each menu option's image and name in a row; every row gets the listener set with
 * setOnClickListener.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.HolderMenu> {

    private ArrayList<ModeloMenu> listaMenu;
    private View.OnClickListener listener;

    public MenuAdapter(ArrayList<ModeloMenu> listaMenu) {
        this.listaMenu = listaMenu;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public HolderMenu onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        // The listener is read only here, at creation, so setOnClickListener must run before rows
        // are first laid out; rows made earlier keep the earlier listener, possibly null.
        v.setOnClickListener(listener);
        return new HolderMenu(v);
    }

    @Override
    public void onBindViewHolder(HolderMenu holder, int posicion) {
        // The position indexes listaMenu directly, so the list must not change without a matching
        // notify call.
        holder.imgOpcion.setImageResource(listaMenu.get(posicion).getDrawable());
        holder.txtOpcion.setText(listaMenu.get(posicion).getNombre());
    }

    @Override
    public int getItemCount() {
        return listaMenu.size();
    }

    static class HolderMenu extends RecyclerView.ViewHolder {

        ImageView imgOpcion;
        TextView txtOpcion;

        public HolderMenu(View itemView) {
            super(itemView);
            imgOpcion = itemView.findViewById(R.id.imgOpcion);
            txtOpcion = itemView.findViewById(R.id.txtOpcion);
        }
    }
}
