/*
 * Help screen that only shows the help layout; both main menus open it.
 */
package com.evtero.notasplus;

import android.app.Activity;
import android.os.Bundle;

// Pantalla de ayuda.
public class Ayuda extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
	}
}
