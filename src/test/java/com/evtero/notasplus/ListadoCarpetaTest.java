/*
 * Robolectric tests for the folder listing screen together with the export, import and menu paths
 * it starts. Before each test the database gets a folder Viajes holding an ordinary note and a
 * password-protected one, plus a note zeta on the main level; storage is mounted and background
 * tasks run inline. Helpers read the adapter's rows, open Viajes as the screen would, read the
 * latest dialog's message and accept it.
 */
package com.evtero.notasplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ListadoCarpetaTest {

	private BaseDatos bd;
	private long carpeta;

	@Before
	public void preparo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Inline task execution means export and import have finished when acepto returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		bd = new BaseDatos(RuntimeEnvironment.getApplication());
		bd.open();
		carpeta = bd.insertoCarpeta("Viajes");
		// The text holds a non-ASCII letter so the encoding used on export can be checked.
		bd.insertoNota("uno", "año", carpeta);
		// The protected note is the one export must skip.
		bd.anadoPaso(bd.insertoNota("secreta", "clave", carpeta), "1234");
		bd.insertoNota("zeta", "texto", 0);
		bd.close();
	}

	private String filas(Activity pantalla) {
		ListAdapter adaptador = ((ListadoCarpeta) pantalla).getListAdapter();
		StringBuilder filas = new StringBuilder();
		// Rows are the title strings the screen gives its adapter.
		for (int i = 0; i < adaptador.getCount(); i++) filas.append(adaptador.getItem(i)).append(";");
		return filas.toString();
	}

	private ListadoCarpeta abroCarpeta() {
		Intent abrir = new Intent(RuntimeEnvironment.getApplication(), ListadoCarpeta.class)
				.putExtra(BaseDatos.KEY_ROWID, carpeta).putExtra(BaseDatos.KEY_TITULO, "Viajes");
		return Robolectric.buildActivity(ListadoCarpeta.class, abrir).setup().get();
	}

	private String mensaje() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void acepto() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void arrancaConElNivelPrincipalEnSuOrden() {
		ActivityController<ListadoCarpeta> control = Robolectric.buildActivity(ListadoCarpeta.class).setup();
		// zeta was inserted after Viajes, so it comes first by the stored order.
		assertEquals("zeta;Viajes;", filas(control.get()));
		PreferenceManager.getDefaultSharedPreferences(control.get()).edit().putBoolean("ordenalfa", true).commit();
		// Pausing and resuming rereads the listing, which must now follow the alphabetical
		// setting.
		control.pause().resume();
		assertEquals("Viajes;zeta;", filas(control.get()));
	}

	@Test
	public void abreUnaCarpetaConSuTituloYSusNotas() {
		ListadoCarpeta inicio = Robolectric.buildActivity(ListadoCarpeta.class).setup().get();
		// Row 0 is the note zeta, so clicking it starts nothing; row 1 is the folder and starts
		// another listing screen.
		shadowOf(inicio.getListView()).performItemClick(0);
		assertEquals(null, shadowOf(inicio).getNextStartedActivity());
		shadowOf(inicio.getListView()).performItemClick(1);
		Intent abrir = shadowOf(inicio).getNextStartedActivity();
		ListadoCarpeta dentro = Robolectric.buildActivity(ListadoCarpeta.class, abrir).setup().get();
		assertEquals("Viajes", dentro.getTitle());
		// Inside Viajes the later-inserted secreta comes first, and it is listed even though
		// protected.
		assertEquals("secreta;uno;", filas(dentro));
	}

	@Test
	public void exportaLasNotasSinContrasenaEnSuCodificacion() throws Exception {
		// A single-byte encoding makes the check meaningful: año written in UTF-8 and read back as
		// ISO-8859-1 would not match.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("encoding", "ISO-8859-1").commit();
		ListadoCarpeta dentro = abroCarpeta();
		shadowOf(dentro).clickMenuItem(R.id.menu_exportar);
		String pregunta = mensaje();
		// The confirmation lists exportable files before the noexportado text and protected notes
		// after it.
		assertTrue(pregunta.indexOf("uno.txt") < pregunta.indexOf(dentro.getString(R.string.noexportado)));
		assertTrue(pregunta.indexOf("secreta.txt") > pregunta.indexOf(dentro.getString(R.string.noexportado)));
		acepto();
		// Files go into a subfolder named after the folder's title inside the export folder.
		File destino = new File(Ajustes.getPrefExpFolder(dentro), "Viajes");
		assertEquals("año", new String(Files.readAllBytes(new File(destino, "uno.txt").toPath()), Charset.forName("ISO-8859-1")));
		assertFalse(new File(destino, "secreta.txt").exists());
		assertTrue(mensaje().contains("uno.txt"));
	}

	@Test
	public void exportarSinAlmacenamientoONadaQueExportarLoDice() {
		// With storage unmounted the confirmation is still shown, and accepting it reports sinSD.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(abroCarpeta()).clickMenuItem(R.id.menu_exportar);
		acepto();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sinSD), mensaje());

		bd.open();
		long vacia = bd.insertoCarpeta("Vacía");
		bd.close();
		ListadoCarpeta pantalla = Robolectric.buildActivity(ListadoCarpeta.class).setup().get();
		// An empty folder is exported directly to check the nothing-to-export message.
		new Carpeta(pantalla).exportarCarpeta(vacia, "Vacía", pantalla);
		assertTrue(mensaje().contains(pantalla.getString(R.string.no_hay_para_exportar)));
	}

	@Test
	public void importaUnaCarpetaDeTxtComoCarpetaNueva() throws Exception {
		File origen = new File(Environment.getExternalStorageDirectory(), "recetas");
		origen.mkdirs();
		Files.write(new File(origen, "tarta.txt").toPath(), "azúcar".getBytes("UTF-8"));
		// A non-.txt file in the source folder must not be offered or imported.
		Files.write(new File(origen, "otro.md").toPath(), "no".getBytes("UTF-8"));
		ActivityController<ListadoCarpeta> control = Robolectric.buildActivity(ListadoCarpeta.class).setup();
		ListadoCarpeta inicio = control.get();
		shadowOf(inicio).clickMenuItem(R.id.menu_importar);
		Intent pedido = shadowOf(inicio).getNextStartedActivity();
		assertEquals(ExploradorCarpetas.class.getName(), pedido.getComponent().getClassName());
		// The explorer's answer is a file URI, since the screen reads it with getData().getPath().
		shadowOf(inicio).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(origen)));
		assertTrue(mensaje().contains("tarta.txt"));
		assertFalse(mensaje().contains("otro.md"));
		acepto();
		assertEquals(inicio.getString(R.string.imp_ok), ShadowToast.getTextOfLatestToast());
		// Focus coming back triggers the refresh; the new folder recetas, inserted last, heads the
		// list.
		control.windowFocusChanged(true);
		assertEquals("recetas;zeta;Viajes;", filas(inicio));
		bd.open();
		// The imported folder holds one note, titled without .txt, whose text reads correctly
		// because UTF-8 is the default encoding.
		Cursor notas = bd.listadoCarpeta(bd.listadoTodo().getLong(0));
		assertEquals("tarta", notas.getString(notas.getColumnIndexOrThrow(BaseDatos.KEY_TITULO)));
		assertEquals("azúcar", notas.getString(notas.getColumnIndexOrThrow(BaseDatos.KEY_TEXTO)));
		assertEquals(1, notas.getCount());
		bd.close();

		// Un solo archivo va a la carpeta que se le da; el mismo importador, tras importar o volver
		// atrás, solo importa lo que muestra el nuevo diálogo.
		Importador importador = new Importador(inicio);
		String tarta = new File(origen, "tarta.txt").getPath();
		importador.dialogoConfirmoImportacion(inicio, tarta, carpeta);
		acepto();
		importador.dialogoConfirmoImportacion(inicio, tarta, carpeta);
		// A cancelled dialog must import nothing, and the next accepted one must import the file
		// once, not the cancelled request as well.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		importador.dialogoConfirmoImportacion(inicio, tarta, carpeta);
		acepto();
		// Two accepted imports give two tarta notes, newest first, ahead of secreta and uno.
		assertEquals("tarta;tarta;secreta;uno;", filas(abroCarpeta()));
	}

	@Test
	public void elMenuAbreCopiaAjustesYAyuda() {
		ListadoCarpeta inicio = Robolectric.buildActivity(ListadoCarpeta.class).setup().get();
		shadowOf(inicio).clickMenuItem(R.id.menu_backup);
		assertEquals(Backup.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(inicio).clickMenuItem(R.id.menu_ajustes);
		assertEquals(Ajustes.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(inicio).clickMenuItem(R.id.menu_ayuda);
		Intent ayuda = shadowOf(inicio).getNextStartedActivity();
		assertEquals(Ayuda.class.getName(), ayuda.getComponent().getClassName());
		// Building the help screen checks that its layout inflates.
		Robolectric.buildActivity(Ayuda.class, ayuda).setup();
	}
}
