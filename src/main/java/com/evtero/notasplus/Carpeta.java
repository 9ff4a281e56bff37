package com.evtero.notasplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;

public class Carpeta {
	
	//Exportación de carpetas:
    private String carpetaExportar;

	//datos para la exportación
	private Context contextoQuienLlama;
	private long idCarpeta;
	private String titCarpeta;
	private String[][] listaNotas;
	private int numExportar;
	
	private final Context  miContexto;
    
    public static final int ABRO_PANTALLA = 0;
    public static final int CONTRASENA = 22;
	public static final int EXPORTAR_TXT_C = 11;
	protected static final int ABRIR = 33;
    
    public Context getMiContexto() {
		return miContexto;
	}
    
    
    public Carpeta(Context ctx){
    	this.miContexto = ctx;
    }
    
    public void abrirCarpeta(long id, String titulo){
		// llamo a la actividad listado de carpeta con id y título para abrir la carpeta.
		Intent i = new Intent(miContexto, ListadoCarpeta.class);
		i.putExtra(BaseDatos.KEY_ROWID, id);
		i.putExtra(BaseDatos.KEY_TITULO, titulo);
		((Activity)miContexto).startActivityForResult(i, ABRO_PANTALLA);	
	}
    
    //Exportar las notas de una carpeta.
    @SuppressWarnings("deprecation")
	public void exportarCarpeta(long id, String titulo, final Context queContexto){
    	
    	titCarpeta = titulo;
	    idCarpeta = id;
	    contextoQuienLlama = queContexto;
		
		BaseDatos miPorteroBD = new BaseDatos(miContexto);
		// obtengo las notas que pertenecen a la carpeta.
		miPorteroBD.open();
		carpetaExportar = ArchivosInOut.safeString(titCarpeta);
		Cursor cursorCarpeta = miPorteroBD.listadoCarpeta(idCarpeta);
		String exportado = "\n" + queContexto.getString(R.string.notas);
		String noExportado = "\n" + queContexto.getString(R.string.noexportado);
		int numNotas = cursorCarpeta.getCount();
		listaNotas = new String[numNotas][2];
		numExportar = 0;						//para avanzar en el array que necesito, cuando encuentre una nota concreta.
		int noExportadas=0;

		if (numNotas > 0) {
			do {
				if (miPorteroBD.tengoPaso(cursorCarpeta.getLong(cursorCarpeta
						.getColumnIndexOrThrow(BaseDatos.KEY_ROWID)))) {
					//Si tengo Paso no exporto.
					noExportado = noExportado
							+ "\n"
							+ ArchivosInOut.nombreArchivo(cursorCarpeta
									.getString(cursorCarpeta
											.getColumnIndexOrThrow(BaseDatos.KEY_TITULO)));
					noExportadas++;
					
				}else{
					String textoNota = cursorCarpeta.getString(cursorCarpeta
						.getColumnIndexOrThrow(BaseDatos.KEY_TEXTO));
					String tituloNota = cursorCarpeta.getString(cursorCarpeta
						.getColumnIndexOrThrow(BaseDatos.KEY_TITULO));
			
					// relleno el array para exportar con título y texto.
					listaNotas[numExportar][0] = tituloNota;
					listaNotas[numExportar][1] = textoNota;
					numExportar++;
					exportado = exportado + "\n"
							+ ArchivosInOut.nombreArchivo(tituloNota);
				} // fin del if de contraseña
			} while (cursorCarpeta.moveToNext());
		}
		cursorCarpeta.close();
		miPorteroBD.close();
		
		if(numExportar==0){
			exportado = queContexto.getString(R.string.no_hay_para_exportar);
		}
		if(noExportadas==0){
			noExportado = "";
		}else{
			noExportado = noExportado + "\n"+queContexto.getString(R.string.como_exportar);
		}
		
		AlertDialog.Builder dialogoExportar = new AlertDialog.Builder(queContexto);
		dialogoExportar.setTitle(queContexto.getString(R.string.menu_exportar));
		dialogoExportar.setMessage(queContexto.getString(R.string.exportar_al_dir)+" "+
                Ajustes.getPrefExpFolder(queContexto) + "/"+carpetaExportar+ "\n"+exportado+"\n" + noExportado);
		dialogoExportar.setPositiveButton(R.string.dialogoAceptar,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (numExportar>0) {											//si se va a exportar algo..
							 File exportDir = new File(Ajustes.getPrefExpFolder(contextoQuienLlama), carpetaExportar );
							 String exportado = "\n"+contextoQuienLlama.getString(R.string.notas_exportadas_a)+" "+exportDir.getAbsolutePath() +"\n";
							 for (int i=0; i<numExportar;i++){
								 if(listaNotas[i][0] != null){
										//con el título y el texto compruebo que exista la SD. Exporto y devuelvo el título.
									    String resultadoExportacion = ArchivosInOut.Exportar(listaNotas[i][0], listaNotas[i][1], Ajustes.getPrefEncoding(contextoQuienLlama), exportDir.getPath());
										if(resultadoExportacion==null) {										//en este caso no se tiene accesible el sd y no se guarda nada.
											ArchivosInOut.avisoExportado(contextoQuienLlama.getString(R.string.sinSD), contextoQuienLlama);
											return;
										} else {
											exportado=exportado + "\n"+(ArchivosInOut.nombreArchivo(listaNotas[i][0]));								
										}
								 }									
							 }
							ArchivosInOut.avisoExportado(contextoQuienLlama.getString(R.string.menu_exportar)+"\n"+exportado,contextoQuienLlama);
						}else{
							return;
						}	
					}
				});
		dialogoExportar.setNegativeButton(R.string.txt_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// El usuario cancela.
						dialog.cancel();
					}
				});
		dialogoExportar.create();
		dialogoExportar.show();
	}
    
  
}
