package com.evtero.notasplus;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Arranca la app como lo hace Android, por la actividad de inicio del manifiesto, y muestra su pantalla.
// Se ejecuta por su nombre: mvn -B -q test -Dtest=Arranque
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo actividad = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(inicio, 0);
		Class<? extends Activity> clase = Class.forName(actividad.activityInfo.name).asSubclass(Activity.class);
		Activity pantalla = Robolectric.buildActivity(clase, inicio).setup().get();
		System.out.println("Pantalla: " + actividad.activityInfo.name);
		System.out.println("Título: " + pantalla.getTitle());
		ListAdapter filas = ((ListActivity) pantalla).getListAdapter();
		System.out.println("Filas: " + filas.getCount());
		for (int i = 0; i < filas.getCount(); i++) System.out.println("  " + filas.getItem(i));
	}
}
