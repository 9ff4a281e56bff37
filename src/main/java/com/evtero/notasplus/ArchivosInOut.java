package com.evtero.notasplus;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

// Métodos para escribir notas en archivos .txt.
public class ArchivosInOut {

	// Quito de un título los caracteres que no valen en un nombre de archivo o carpeta.
	public static String safeString(String titulo) {
		return titulo.replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "_").trim();
	}

	public static String nombreArchivo(String titulo) {
		return safeString(titulo) + ".txt";
	}

	// Escribo la nota en dirPath con la codificación dada. Devuelve el nombre del archivo, o null si no se puede escribir en la SD.
	public static String Exportar(String titulo, String texto, String encoding, String dirPath) {
		if (!Backup.tengoTarjetaSD()) return null;
		File dir = new File(dirPath);
		dir.mkdirs();
		String nombre = nombreArchivo(titulo);
		try {
			Writer escritor = new OutputStreamWriter(new FileOutputStream(new File(dir, nombre)), encoding);
			try {
				escritor.write(texto == null ? "" : texto);
			} finally {
				escritor.close();
			}
		} catch (IOException e) {
			return null;
		}
		return nombre;
	}

	public static void avisoExportado(String mensaje, Context contexto) {
		new AlertDialog.Builder(contexto).setMessage(mensaje).setPositiveButton(R.string.dialogoAceptar, null).show();
	}
}
