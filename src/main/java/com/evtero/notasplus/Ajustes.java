/*
 * Settings screen built from the preferences resource, plus static readers that other screens call
 * for the export folder, the .txt encoding and the alphabetical-order flag. The export folder is
 * not typed in: clicking its preference starts the folder explorer for a result, and the path that
 * comes back is stored and shown as the summary. The other two settings are edited by the standard
 * preference widgets and read back here with their defaults.
 */
package com.evtero.notasplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;

// Pantalla de ajustes: carpeta de exportación, codificación de los .txt y orden alfabético.
public class Ajustes extends PreferenceActivity {

	/**
	 * Preference keys; the tests write these same strings directly, so a rename must be matched
	 * there or stored values are no longer found.
	 */
	private static final String PREF_EXP_FOLDER = "carpeta";
	private static final String PREF_ENCODING = "encoding";
	private static final String PREF_ORDEN_ALPHA = "ordenalfa";
	/**
	 * Request code that ties the explorer's answer to this screen in onActivityResult.
	 */
	private static final int ELIJO_CARPETA = 1;

	private Preference carpeta;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// La carpeta de exportación se elige en el explorador de carpetas.
		carpeta = findPreference(PREF_EXP_FOLDER);
		// The summary shows the stored folder, or the default when none has been chosen yet.
		carpeta.setSummary(getPrefExpFolder(this));
		carpeta.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(Ajustes.this, ExploradorCarpetas.class), ELIJO_CARPETA);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled explorer leaves the stored folder untouched; data is read only on RESULT_OK,
		// when the explorer returns the chosen folder as the intent's URI.
		if (requestCode == ELIJO_CARPETA && resultCode == RESULT_OK) {
			String elegida = data.getData().getPath();
			// commit() writes synchronously, so getPrefExpFolder returns the new path as soon as
			// this line finishes.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREF_EXP_FOLDER, elegida).commit();
			carpeta.setSummary(elegida);
		}
	}

	// Carpeta donde se exporta; por defecto, Backup.DirEnSD_free en el almacenamiento externo.
	public static String getPrefExpFolder(Context contexto) {
		// Nothing is stored until a folder is chosen, so until then the default is rebuilt on each
		// call from the current external storage directory.
		return PreferenceManager.getDefaultSharedPreferences(contexto).getString(PREF_EXP_FOLDER,
				new File(Environment.getExternalStorageDirectory(), Backup.DirEnSD_free).getPath());
	}

	public static String getPrefEncoding(Context contexto) {
		return PreferenceManager.getDefaultSharedPreferences(contexto).getString(PREF_ENCODING, "UTF-8");
	}

	public static boolean getOrdenAlpha(Context contexto) {
		return PreferenceManager.getDefaultSharedPreferences(contexto).getBoolean(PREF_ORDEN_ALPHA, false);
	}
}
