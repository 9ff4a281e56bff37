package com.evtero.notasplus;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

// Muestra mensajes (toasts) a la altura de la vista que se le pasa.
public class Tostadora {

	private Context miContexto;
	private View miVista;

	public Tostadora(Context contexto, View vista) {
		miContexto = contexto;
		miVista = vista;
	}

	public void mostrarMensaje(String mensaje) {
		int[] posicion = new int[2];
		miVista.getLocationOnScreen(posicion);
		Toast tostada = Toast.makeText(miContexto, mensaje, Toast.LENGTH_LONG);
		tostada.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, posicion[1]);
		tostada.show();
	}
}
