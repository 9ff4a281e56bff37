/*
 * Shows the notes and folders of one level: the main level when started without extras, otherwise
 * the folder whose id and title come in the intent. The list is reread from the database into
 * three parallel arrays on every resume and every regain of window focus, so changes made by other
 * screens or dialogs appear. Clicking a folder opens it in another instance of this screen, and
 * the options menu exports the current level, imports a chosen folder or file into it, and opens
 * backup, settings and help.
 */
package com.evtero.notasplus;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// Pantalla de inicio (sin carpeta) y de una carpeta: el listado de sus notas y carpetas.
public class ListadoCarpeta extends ListActivity {

	/**
	 * Request code for the explorer started to pick what to import.
	 */
	private static final int ELIJO_IMPORTAR = 1;

	private long idCarpeta;
	private String titCarpeta;
	/**
	 * ids, titulos and tipos are indexed by list position and rebuilt together in listo, so a
	 * clicked row maps back to its database row and type.
	 */
	private long[] ids;
	private String[] titulos;
	private String[] tipos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sin extras es el nivel principal (carpeta 0).
		idCarpeta = getIntent().getLongExtra(BaseDatos.KEY_ROWID, 0);
		titCarpeta = getIntent().getStringExtra(BaseDatos.KEY_TITULO);
		// The main level keeps the default activity title; titCarpeta still needs a value because
		// it names the exported folder.
		if (titCarpeta == null) titCarpeta = getString(R.string.principal);
		else setTitle(titCarpeta);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listo();
	}

	// Al volver al frente tras un diálogo (por ejemplo, al acabar una importación) el listado se rehace.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) listo();
	}

	// Leo el listado y cierro la base de datos, que otra pantalla puede restaurar.
	private void listo() {
		BaseDatos miPorteroBD = new BaseDatos(this);
		miPorteroBD.open();
		Cursor cursor = (idCarpeta == 0) ? miPorteroBD.listadoTodo() : miPorteroBD.listadoCarpeta(idCarpeta);
		int num = cursor.getCount();
		ids = new long[num];
		titulos = new String[num];
		tipos = new String[num];
		// Copying row by row into arrays lets the cursor and connection close right away; the
		// adapter then works from titulos alone.
		for (int i = 0; i < num; i++) {
			cursor.moveToPosition(i);
			ids[i] = cursor.getLong(cursor.getColumnIndexOrThrow(BaseDatos.KEY_ROWID));
			titulos[i] = cursor.getString(cursor.getColumnIndexOrThrow(BaseDatos.KEY_TITULO));
			tipos[i] = cursor.getString(cursor.getColumnIndexOrThrow(BaseDatos.KEY_TIPO));
		}
		cursor.close();
		miPorteroBD.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titulos));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Only folder rows react; a click on a note row starts nothing here.
		if (BaseDatos.KEY_TIPO_CARPETA.equals(tipos[position])) {
			new Carpeta(this).abrirCarpeta(ids[position], titulos[position]);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.listado_carpeta, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_exportar:
				// Exports the level being shown; on the main level the id is 0 and the title is
				// the principal string.
				new Carpeta(this).exportarCarpeta(idCarpeta, titCarpeta, this);
				break;
			case R.id.menu_importar:
				startActivityForResult(new Intent(this, ExploradorCarpetas.class), ELIJO_IMPORTAR);
				break;
			case R.id.menu_backup:
				startActivity(new Intent(this, Backup.class));
				break;
			case R.id.menu_ajustes:
				startActivity(new Intent(this, Ajustes.class));
				break;
			case R.id.menu_ayuda:
				startActivity(new Intent(this, Ayuda.class));
				break;
			default:
				// Unhandled items go to the base class, which returns its own answer instead of
				// true.
				return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ELIJO_IMPORTAR && resultCode == RESULT_OK) {
			// The picked path is imported into the level being shown, after the importer's
			// confirmation dialog.
			new Importador(this).dialogoConfirmoImportacion(this, data.getData().getPath(), idCarpeta);
		}
	}
}
