/*
 * Adapter for the folder explorer's list: each row comes from the base ArrayAdapter and is then
 * relabelled with the item's own name.
 */
package com.evtero.notasplus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// Filas del explorador de carpetas: el nombre de cada elemento.
public class AdaptadorSelCarpetas extends ArrayAdapter<ExploradorItem> {

	public AdaptadorSelCarpetas(Context contexto, int layout, List<ExploradorItem> elementos) {
		super(contexto, layout, elementos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only if the given layout's root view is a TextView; the base adapter
		// fills it from toString(), so the text is replaced with getName().
		TextView fila = (TextView) super.getView(position, convertView, parent);
		fila.setText(getItem(position).getName());
		return fila;
	}
}
