package com.evtero.notasplus;

import java.io.File;
import java.util.ArrayList;

// Busca las copias de seguridad (archivos Backup.NombreBD) en una carpeta y en las de debajo.
public class BackupManager {

	// nivel es la profundidad de dir desde donde empieza la búsqueda.
	public ArrayList<BackupFile> buscarBackupsPlus(File dir, int nivel) {
		ArrayList<BackupFile> encontrados = new ArrayList<BackupFile>();
		File hijos[] = dir.listFiles();
		if (hijos != null) {
			for (File hijo : hijos) {
				if (hijo.isDirectory()) {
					encontrados.addAll(buscarBackupsPlus(hijo, nivel + 1));
				} else if (hijo.getName().equals(Backup.NombreBD)) {
					encontrados.add(new BackupFile(hijo));
				}
			}
		}
		return encontrados;
	}
}
