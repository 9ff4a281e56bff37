/*
 * Robolectric tests for the backup screen: exporting the notes database to the export folder,
 * restoring a copy found on external storage, and the search that finds copies in subfolders
 * newest first. Each test starts with storage mounted and AsyncTask work run at once on the
 * calling thread, so export and restore have finished when a click and a looper idle return.
 * Helpers insert notes, press a dialog's positive button and run a full export.
 */
package com.evtero.notasplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private Backup pantalla;

	@Before
	public void preparo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs background tasks inline, so results can be checked right after the dialog is
		// accepted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pantalla = Robolectric.buildActivity(Backup.class).setup().get();
	}

	private void nota(String titulo) {
		BaseDatos bd = new BaseDatos(pantalla);
		// Each note goes to the main level (folder 0), titled after the database state it marks.
		bd.open();
		bd.insertoNota(titulo, "texto de " + titulo, 0);
		bd.close();
	}

	private void aceptoDialogo() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, including toasts and any dialog that
		// follows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void exporto() {
		pantalla.findViewById(R.id.exportar).performClick();
		aceptoDialogo();
	}

	@Test
	public void abreConLaCarpetaDeExportacionYElLogo() {
		String texto = ((TextView) pantalla.findViewById(R.id.bcktxt)).getText().toString();
		// The screen's text ends with the export folder path, so users see where copies go.
		assertTrue(texto.endsWith(Ajustes.getPrefExpFolder(pantalla)));
		ImageView logo = (ImageView) pantalla.findViewById(android.R.id.home);
		assertEquals(R.drawable.top_home, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void exportaLaBaseDeDatosALaCarpeta() {
		nota("uno");
		exporto();
		File copia = new File(Ajustes.getPrefExpFolder(pantalla), Backup.NombreBD);
		assertTrue(copia.length() > 0);
		// The copy must have the same length as the app's database file.
		assertEquals(pantalla.getDatabasePath(Backup.NombreBD).length(), copia.length());
		assertEquals(pantalla.getString(R.string.copiada_OK), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinAlmacenamientoExternoNoCopiaNiRestaura() {
		// Unmounting after setup checks that storage state is read at export time, not once at
		// start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		exporto();
		assertFalse(new File(Ajustes.getPrefExpFolder(pantalla), Backup.NombreBD).exists());
		assertEquals(pantalla.getString(R.string.sinSD), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restauraLaCopiaElegida() {
		nota("guardada");
		exporto();
		nota("posterior");
		pantalla.findViewById(R.id.importar).performClick();
		AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		// Only the single copy just made is offered.
		assertEquals(1, shadowOf(lista).getItems().length);
		// The first acceptance chooses the listed copy and the second confirms the restore.
		aceptoDialogo();
		aceptoDialogo();
		assertEquals(pantalla.getString(R.string.restaurada_OK), ShadowToast.getTextOfLatestToast());
		BaseDatos bd = new BaseDatos(pantalla);
		bd.open();
		Cursor todo = bd.listadoTodo();
		// The note added after the export is gone: the database now holds only what the copy held.
		assertEquals(1, todo.getCount());
		assertEquals("guardada", todo.getString(todo.getColumnIndexOrThrow(BaseDatos.KEY_TITULO)));
		bd.close();
	}

	@Test
	public void trasCambiarLaCarpetaEnAjustesElTextoLaNombra() {
		File otra = new File(Environment.getExternalStorageDirectory(), "otra");
		otra.mkdirs();
		shadowOf(pantalla).clickMenuItem(R.id.menu_ajustes);
		Intent pedidoAjustes = shadowOf(pantalla).getNextStartedActivity();
		Ajustes ajustes = Robolectric.buildActivity(Ajustes.class, pedidoAjustes).setup().get();
		ajustes.getPreferenceScreen().getPreference(0).performClick(ajustes.getPreferenceScreen());
		Intent pedido = shadowOf(ajustes).getNextStartedActivity();
		ExploradorCarpetas explorador = Robolectric.buildActivity(ExploradorCarpetas.class, pedido).setup().get();
		shadowOf(explorador.getListView()).performItemClick(1);
		explorador.findViewById(R.id.aceptar).performClick();
		// The explorer's pick, row 1, the otra folder, is passed to settings, which stores it.
		shadowOf(ajustes).receiveResult(pedido, Activity.RESULT_OK, shadowOf(explorador).getResultIntent());
		// Settings answers cancelled, yet the backup screen must still reread the folder and show
		// it after the bk_txt prefix.
		shadowOf(pantalla).receiveResult(pedidoAjustes, Activity.RESULT_CANCELED, null);
		String texto = ((TextView) pantalla.findViewById(R.id.bcktxt)).getText().toString();
		assertEquals(pantalla.getString(R.string.bk_txt) + otra.getPath(), texto);
	}

	@Test
	public void unaSegundaRestauracionSinElegirTomaLaMasReciente() {
		nota("guardada");
		exporto();
		File vieja = new File(Ajustes.getPrefExpFolder(pantalla), Backup.NombreBD);
		nota("posterior");
		File otra = new File(Environment.getExternalStorageDirectory(), "otra");
		PreferenceManager.getDefaultSharedPreferences(pantalla).edit().putString("carpeta", otra.getPath()).commit();
		exporto();
		// Two copies now exist: the default folder's holds one note and otra's holds two; these
		// timestamps make otra's the more recent, so it is listed first and item 1 is the older
		// one.
		vieja.setLastModified(1000000000000L);
		new File(otra, Backup.NombreBD).setLastModified(1500000000000L);

		pantalla.findViewById(R.id.importar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		aceptoDialogo();
		aceptoDialogo();
		// Choosing item 1 restored the one-note copy; importing again and accepting without
		// choosing takes the first entry, the newer two-note copy.
		assertEquals(1, notas());
		pantalla.findViewById(R.id.importar).performClick();
		aceptoDialogo();
		aceptoDialogo();
		assertEquals(2, notas());
	}

	private int notas() {
		BaseDatos bd = new BaseDatos(pantalla);
		bd.open();
		int cuantas = bd.listadoTodo().getCount();
		bd.close();
		return cuantas;
	}

	@Test
	public void sinCopiasLoDice() {
		pantalla.findViewById(R.id.importar).performClick();
		// With no copies anywhere the dialog only carries the sinBackup message.
		assertEquals(pantalla.getString(R.string.sinBackup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void elMenuAbreAyudaYAjustesYCasaCierra() {
		shadowOf(pantalla).clickMenuItem(R.id.menu_ayuda);
		assertEquals(Ayuda.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
		shadowOf(pantalla).clickMenuItem(R.id.menu_ajustes);
		assertEquals(Ajustes.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
		// The home item finishes the screen instead of starting another.
		shadowOf(pantalla).clickMenuItem(android.R.id.home);
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void buscaCopiasEnSubcarpetasLaMasRecientePrimero() throws Exception {
		File raiz = Environment.getExternalStorageDirectory();
		File vieja = new File(raiz, Backup.NombreBD);
		File nueva = new File(raiz, "a/b/" + Backup.NombreBD);
		nueva.getParentFile().mkdirs();
		vieja.createNewFile();
		nueva.createNewFile();
		// otra.db sits near the nested copy but has a different name, so it must not be found.
		new File(raiz, "a/otra.db").createNewFile();
		vieja.setLastModified(1000000000000L);
		nueva.setLastModified(1500000000000L);
		ArrayList<BackupFile> copias = new BackupManager().buscarBackupsPlus(raiz, 0);
		// Sorting uses BackupFile's order, newest first, so the nested copy with the later time
		// comes first.
		Collections.sort(copias);
		assertEquals(2, copias.size());
		assertEquals(nueva.getPath(), copias.get(0).getPath());
		assertEquals(vieja.getPath(), copias.get(1).getPath());
	}
}
