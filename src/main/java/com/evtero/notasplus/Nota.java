/*
 * Imports one text file as a note: reads it whole in the encoding chosen in settings, takes the
 * title from the file name and inserts it into the given folder through a short-lived database
 * connection.
 */
package com.evtero.notasplus;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class Nota {

	private final Context miContexto;

	public Nota(Context contexto) {
		this.miContexto = contexto;
	}

	// Importo un archivo de texto como nota de la carpeta idCarpeta (0: nivel principal), titulada con el nombre del archivo sin ".txt".
	public void importarNota(File archivo, Context contexto, Long idCarpeta) {
		StringBuilder texto = new StringBuilder();
		try {
			Reader lector = new InputStreamReader(new FileInputStream(archivo), Ajustes.getPrefEncoding(contexto));
			try {
				char[] buffer = new char[1024];
				int leidos;
				// read returns -1 at end of file, which ends the loop; chunks of up to 1024 chars
				// are appended in order.
				while ((leidos = lector.read(buffer)) > 0) {
					texto.append(buffer, 0, leidos);
				}
			} finally {
				lector.close();
			}
		} catch (IOException e) {
			// A read failure drops the import: nothing is inserted and the caller is not told.
			return;
		}
		String titulo = archivo.getName();
		// Only a lowercase .txt suffix is cut: tarta.txt becomes tarta, while notas.TXT keeps its
		// full name.
		if (titulo.endsWith(".txt")) titulo = titulo.substring(0, titulo.length() - 4);

		BaseDatos miPorteroBD = new BaseDatos(miContexto);
		miPorteroBD.open();
		miPorteroBD.insertoNota(titulo, texto.toString(), idCarpeta);
		miPorteroBD.close();
	}
}
