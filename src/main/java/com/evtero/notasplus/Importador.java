package com.evtero.notasplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

// Clase para importar y atributos y metodos necesarios


public class Importador {
	
	private final Context miContexto;
	private Context contextoQuienLlama;
	private String quienImportar;
	private File raizImp; // raiz de donde se importa. Si es un archivo la raiz es el propio fichero y esta en su propio path, si es directorio la raiz es el directorio
	private ArrayList<File> archImp; // lista de los archivos a importar, si es solo un archivo solo tendrá uno.
	private String nomCarpeta; //Si se importa un directorio se crea carpeta en tabla carpeta con su nombre, si es un solo archivo es null.
	/**
	 * Target folder id. It is replaced by the id of a new folder when a directory is imported.
	 */
	private Long idCarpeta;
	
	public Importador(Context contexto) {
		
		this.miContexto = contexto;
		this.archImp = new ArrayList<File>();
	 }
		
	public Context getMiContexto() {
			return miContexto;
	 }
		
	/**
	 * Shows a confirmation for path. A file is queued whatever its extension. A directory queues
	 * only its direct children that are files ending in ".txt", and the directory name becomes
	 * nomCarpeta.
	 */
	public void dialogoConfirmoImportacion(Context contextoActividad, String path, Long idCarpetaImp) {
		
		archImp.clear();		//La cola solo lleva lo que muestra este diálogo, aunque el anterior se importara o se cerrara con atrás
		idCarpeta = idCarpetaImp;
		contextoQuienLlama = contextoActividad;
		quienImportar = path;
		
		AlertDialog.Builder dialogConfImp = new AlertDialog.Builder(contextoQuienLlama);
		
		dialogConfImp.setTitle(R.string.imp_tit);
		raizImp = new File(quienImportar);
		String importTarget = raizImp.getName();
				
		
		if (raizImp.isFile()) {
			archImp.add(raizImp);
			nomCarpeta = null;
			dialogConfImp.setMessage(contextoQuienLlama.getString(R.string.imp_untxt) +": "+importTarget);
		}
		else if (raizImp.isDirectory()) {
			  nomCarpeta = raizImp.getName();
			  String listoArchivos="\n";
			  File hijos[] = raizImp.listFiles();
		      if (hijos != null) {
		            for (File arc : hijos) {
		                // The suffix check is case-sensitive, so "a.TXT" is skipped.
		                if (arc.isFile() && arc.getName().endsWith(".txt")) {
		                	archImp.add(arc);
		                	listoArchivos=listoArchivos+arc.getName()+"\n"; 
		                	}
		                } 
		            }
		     dialogConfImp.setMessage(contextoQuienLlama.getString(R.string.imp_carpeta)+" "+importTarget+"\n"+listoArchivos);
		     }
		
		dialogConfImp.setPositiveButton(R.string.dialogoAceptar, new DialogInterface.OnClickListener() {
				
		 public void onClick(DialogInterface dialog, int whichButton) {
			 
			 // The import runs only after confirmation, on a background task.
			 new importarArchivos().execute();
		 	}
		  
		 });
		
		dialogConfImp.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	archImp.removeAll(archImp);
		            dialog.cancel(); 
		        	} 
		    });
				
	 dialogConfImp.create();
	 dialogConfImp.show();
		
	}
	
	/**
	 * Builds a newline-separated name list. For a.txt and b.txt it gives "\na.txt\nb.txt\n".
	 */
	private String listoTxts (ArrayList<File> listaTxts) {
		
		String listoArchivos="\n";
		Iterator<File> miIterTxts= listaTxts.iterator();
		
		while (miIterTxts.hasNext()) {
			
			File fichActual = miIterTxts.next();
			listoArchivos = listoArchivos+fichActual.getName()+"\n";
		}
		
		return listoArchivos;
		
	}
	
	/**
	 * A non-directory is returned alone if its name ends in ".txt". For a directory, every child
	 * ending in ".txt" is returned, subfolders included, since there is no isFile check.
	 */
	private ArrayList<File> getTxtsDelDir(File raizImp) {
		
		ArrayList<File> listaTxt = new ArrayList<File>();
		
		if (!raizImp.isDirectory()) {
			
			if(raizImp.getName().endsWith(".txt")) listaTxt.add(raizImp);
			
		}
		
		else {
			
		File hijos[] = raizImp.listFiles();
	      if (hijos != null) {
	            for (File hijo : hijos) {
	                if (hijo.getName().endsWith(".txt")) {
	                	listaTxt.add(hijo);
	                	} 			                 
	                }
	            }
		}
		
	      return listaTxt;
	      
	}
	
	/*
	 * El método para importar cada archivo está recogido en la clase Nota, método importarNota().
	*/
	
	
	public class importarArchivos extends AsyncTask<String, Void, Boolean > {
			
			/**
			 * Built on the caller's context when the task is created, before onPreExecute shows
			 * it.
			 */
			private ProgressDialog miDialogo = new ProgressDialog(contextoQuienLlama);
			
			@Override
		    protected void onPreExecute() { 
				miDialogo.setMessage(contextoQuienLlama.getString(R.string.importando));
				miDialogo.setCancelable(false);
	  			miDialogo.show();			
			}
			
						
			@Override
			protected Boolean doInBackground(String... params) {
					
				// A directory import first creates a folder row named after the directory, and the
				// notes go into it. A single file goes into the idCarpeta passed in.
				if (nomCarpeta != null) {
					BaseDatos miPorteroBD = new BaseDatos(contextoQuienLlama);
			  		miPorteroBD.open();
			  		idCarpeta = miPorteroBD.insertoCarpeta(nomCarpeta);
					miPorteroBD.close();
				}
				
						
				Nota unaNota = new Nota(contextoQuienLlama);
				Iterator<File> miIterator = archImp.iterator(); 
				
				while (miIterator.hasNext()) {
				
					File archAImportar = miIterator.next();
					// One Nota instance is reused for every file, in list order.
					unaNota.importarNota (archAImportar, contextoQuienLlama, idCarpeta);
				}
							
			// The result is always true, so onPostExecute shows imp_ok.
			return true;
		} 
			
			@Override
		    protected void onPostExecute(final Boolean success) {
				
				
				if (miDialogo.isShowing()) {
					miDialogo.dismiss();
				    }
				
				if (success) {
					Toast.makeText(contextoQuienLlama, R.string.imp_ok, Toast.LENGTH_SHORT).show();
					}
				else {
					Toast.makeText(contextoQuienLlama, R.string.imp_no_ok, Toast.LENGTH_SHORT).show();
					}
				}
			}
	}
