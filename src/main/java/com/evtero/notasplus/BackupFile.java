package com.evtero.notasplus;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

// Un archivo de copia de seguridad encontrado. Se ordenan del más reciente al más antiguo.
public class BackupFile implements Comparable<BackupFile> {

	private File archivo;

	public BackupFile(File archivo) {
		this.archivo = archivo;
	}

	public String getPath() {
		return archivo.getPath();
	}

	// Fecha de la última modificación, legible.
	public String getPrettyDate() {
		return DateFormat.getDateTimeInstance().format(new Date(archivo.lastModified()));
	}

	public int compareTo(BackupFile otro) {
		return Long.compare(otro.archivo.lastModified(), archivo.lastModified());
	}
}
