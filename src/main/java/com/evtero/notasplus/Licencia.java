/*
 * Single shared instance, created lazily by getInstance. The context is ignored, and tengoLicencia
 * always returns true.
 */
package com.evtero.notasplus;

import android.content.Context;

public class Licencia {

	private static Licencia miLicencia;

	public static Licencia getInstance(Context contexto) {
		
		if (miLicencia == null) miLicencia = new Licencia(contexto);
		return miLicencia;
		
	}
	
	private Licencia(Context contexto) {
		
	
	}

	public boolean tengoLicencia() {
		
		
		return true;

	}
}
