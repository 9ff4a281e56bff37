/*
 * Robolectric tests for the settings readers and for the folder explorer that settings opens.
 * Before each test the emulated external storage is mounted and given four folders, one nested
 * folder and one plain file, so the explorer's listing, filtering, order and navigation can be
 * checked against known names. The tests drive the real activities, pass results between them by
 * hand through the shadows, and read list rows through the fila helper.
 */
package com.evtero.notasplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

	private File raiz;

	@Before
	public void preparo() {
		// Mounted state is set first, since both the default export folder and the explorer start
		// from external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		raiz = Environment.getExternalStorageDirectory();
		new File(raiz, "beta").mkdirs();
		new File(raiz, "Alfa/dentro").mkdirs();
		// gamma.txt is made as a directory, so a .txt name alone must not hide a folder, while
		// archivo.txt below is a real file that must not be listed.
		new File(raiz, "gamma.txt").mkdirs();
		new File(raiz, "zeta").mkdirs();
		try {
			new File(raiz, "archivo.txt").createNewFile();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rows are ExploradorItem objects; this returns the name a row shows.
	 */
	private String fila(ListView lista, int i) {
		return ((ExploradorItem) lista.getAdapter().getItem(i)).getName();
	}

	@Test
	public void ajustesPorDefectoYGuardados() {
		Activity contexto = Robolectric.buildActivity(Activity.class).get();
		// With nothing stored each reader returns its default; the folder default is the app's
		// folder under the external storage root.
		assertEquals(new File(raiz, Backup.DirEnSD_free).getPath(), Ajustes.getPrefExpFolder(contexto));
		assertEquals("UTF-8", Ajustes.getPrefEncoding(contexto));
		assertFalse(Ajustes.getOrdenAlpha(contexto));
		PreferenceManager.getDefaultSharedPreferences(contexto).edit()
				.putString("encoding", "ISO-8859-1").putBoolean("ordenalfa", true).commit();
		assertEquals("ISO-8859-1", Ajustes.getPrefEncoding(contexto));
		assertTrue(Ajustes.getOrdenAlpha(contexto));
	}

	@Test
	public void laCarpetaElegidaEnElExploradorSeGuarda() {
		Ajustes ajustes = Robolectric.buildActivity(Ajustes.class).setup().get();
		// Preference 0 is the export folder; its click must start the explorer for a result.
		ajustes.getPreferenceScreen().getPreference(0).performClick(ajustes.getPreferenceScreen());
		Intent pedido = shadowOf(ajustes).getNextStartedActivity();
		assertEquals(ExploradorCarpetas.class.getName(), pedido.getComponent().getClassName());

		ExploradorCarpetas explorador = Robolectric.buildActivity(ExploradorCarpetas.class, pedido).setup().get();
		// Row 2 is beta: row 0 is the go-back entry and row 1 is Alfa.
		shadowOf(explorador.getListView()).performItemClick(2);
		explorador.findViewById(R.id.aceptar).performClick();
		assertTrue(explorador.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(explorador).getResultCode());
		Intent respuesta = shadowOf(explorador).getResultIntent();
		assertEquals(new File(raiz, "beta").getPath(), respuesta.getData().getPath());

		// The explorer's result is delivered to settings through the shadow; settings must store
		// it and update the summary.
		shadowOf(ajustes).receiveResult(pedido, Activity.RESULT_OK, respuesta);
		assertEquals(new File(raiz, "beta").getPath(), Ajustes.getPrefExpFolder(ajustes));
		assertEquals(new File(raiz, "beta").getPath(), ajustes.getPreferenceScreen().getPreference(0).getSummary());
	}

	@Test
	public void elExploradorListaSoloCarpetasEnOrdenYNavega() {
		ExploradorCarpetas explorador = Robolectric.buildActivity(ExploradorCarpetas.class).setup().get();
		ListView lista = explorador.getListView();
		// Expected order: go-back entry first, then folders sorted without regard to case, so Alfa
		// comes before beta; archivo.txt is left out, giving five rows.
		assertEquals(explorador.getString(R.string.volver_filemanager), fila(lista, 0));
		assertEquals("Alfa", fila(lista, 1));
		assertEquals("beta", fila(lista, 2));
		assertEquals("gamma.txt", fila(lista, 3));
		assertEquals("zeta", fila(lista, 4));
		assertEquals(5, lista.getAdapter().getCount());

		// Clicking Alfa enters it: the heading ends with its name and its only subfolder is row 1;
		// row 0 then goes back up to the root.
		shadowOf(lista).performItemClick(1);
		TextView titulo = (TextView) explorador.findViewById(R.id.tituloDirectorio);
		assertTrue(titulo.getText().toString().endsWith("Alfa"));
		assertEquals("dentro", fila(explorador.getListView(), 1));
		shadowOf(explorador.getListView()).performItemClick(0);
		assertEquals("Alfa", fila(explorador.getListView(), 1));
	}

	@Test
	public void trasRotarSigueEnLaMismaCarpeta() {
		ActivityController<ExploradorCarpetas> control = Robolectric.buildActivity(ExploradorCarpetas.class).setup();
		shadowOf(control.get().getListView()).performItemClick(1);
		Bundle estado = new Bundle();
		// State is saved after entering Alfa and fed to a new activity, which must reopen in Alfa
		// rather than at the root.
		control.saveInstanceState(estado).pause().stop().destroy();
		ExploradorCarpetas otra = Robolectric.buildActivity(ExploradorCarpetas.class).setup(estado).get();
		assertEquals("dentro", fila(otra.getListView(), 1));
	}

	@Test
	public void creaCarpetaNuevaYRechazaNombreVacio() {
		ExploradorCarpetas explorador = Robolectric.buildActivity(ExploradorCarpetas.class).setup().get();
		shadowOf(explorador).clickMenuItem(R.id.anadir_carpeta);
		EditText nombre = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nombre_dir_nuevo);
		TextView ruta = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.path);
		// The dialog shows the current path with a trailing slash.
		assertEquals(raiz.getPath() + "/", ruta.getText().toString());
		nombre.setText("nueva");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(raiz, "nueva").isDirectory());
		assertEquals(explorador.getString(R.string.carpeta_creada), ShadowToast.getTextOfLatestToast());
		// The new folder sorts in with the others: go-back, Alfa, beta, gamma.txt, nueva, so it
		// lands at index 4.
		assertEquals("nueva", fila(explorador.getListView(), 4));

		// The add button opens the same dialog; accepting it with an empty name must only show the
		// no-name toast.
		explorador.findViewById(R.id.botAnadir).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(explorador.getString(R.string.no_nombre_carpeta), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void volverNoEligeCarpeta() {
		ExploradorCarpetas explorador = Robolectric.buildActivity(ExploradorCarpetas.class).setup().get();
		// Leaving with the back button must end with RESULT_CANCELED, so the caller keeps its
		// stored folder.
		explorador.findViewById(R.id.botBack).performClick();
		assertTrue(explorador.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(explorador).getResultCode());
	}
}
