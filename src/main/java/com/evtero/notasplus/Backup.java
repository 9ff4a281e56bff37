package com.evtero.notasplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class Backup extends Activity{

	public static final String NombreBD_free="notas.db";																//Asi se llama la BD en nuestro móvil si versión FREE
	public static final String NombreBD="notasplus.db";																	//Asi se llama la BD en nuestro móvil si versión PLUS
	public static final String DirEnSD_free="mis_notas_backup";															//Dirección en la SD donde volcamos la BD cuando exportamos
	public static final String RutaBD = "/data/com.evtero.notasplus/databases/";									//Dirección donde se guarda y de donde recuperamos la BD al importarla
			
	private Context miContexto;
	private BaseDatos miPorteroBD;																						//La BD
	private Button volverButton;
	private Button botHome;																								//Logo en Actionbar y botón volver
	private ImageButton exportarBot;
	private ImageButton importarBot;
	
	private AlertDialog.Builder dialogoCualBD;
	private AlertDialog.Builder dialogoExp;
	private AlertDialog.Builder dialogoImp;
	private Tostadora tostada;																							//Voy a usar tostadas no toast, mas configurables y bonitas
	private String Direccion="";
	private String[] listaBD; 																							//Lista de bases de datos de backups
	private BackupFile bdImportar; 																						//La BD que vamos a importar
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.backup);
	    miPorteroBD = new BaseDatos(this);
	    miPorteroBD.open();
	    
	    miContexto=this;
	    Licencia miLicencia=Licencia.getInstance(this);
	    	    
	    TextView bcktxt=(TextView)findViewById(R.id.bcktxt);
	    // The explanation text ends with the folder currently set in Ajustes, which is the same
	    // folder doInBackground exports to.
	    bcktxt.setText(getString(R.string.bk_txt)+ Ajustes.getPrefExpFolder(miContexto));		//Pongo explicación correcta según la carpeta que me haya dicho el usuario donde quiere guardar
	    
	    //Referencio el logo de la actionbar. Funciona como un botón y cierra esta actividad.
	    botHome=(Button)findViewById(R.id.botHome);
	    botHome.setOnClickListener(new View.OnClickListener()  { 
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	    
	    tostada=new Tostadora(this,botHome);													//Creo una tostadora para mostrar mensajecitos (para la invocación le paso botHome, así me aparecen en su altura)
	    
	    exportarBot=(ImageButton)findViewById(R.id.exportar);									//Criterio="exportar"
	    DialogInterface.OnClickListener escuchoDialogoExp 								   = new DialogInterface.OnClickListener()
		    	{	
					@Override
					public void onClick(DialogInterface paramDialog, int paramInt) {
						switch(paramInt){
			            case DialogInterface.BUTTON_POSITIVE: 					//OK								        
				            if(tengoTarjetaSD() == false){
					             tostada.mostrarMensaje(getString(R.string.sinSD));
				            }
				            else {
				            	// The database is closed before copying so the exported file isn't
				            	// being written through this activity's connection during the
				            	// copy.
				            	miPorteroBD.close();
				            	Backup.this.Direccion="telSD";								//Toca exportar
				            	new MuevoBaseDatosSD().execute(); 							//Empezamos flujo de ejecución en segundo plano
				            }
				            break;
				        case DialogInterface.BUTTON_NEGATIVE: 						//CANCELAR -> no hago nada
				            break;
				        // Any button other than OK or Cancel returns without cancelling the
				        // dialog.
				        default:
				        	return;
						}
						// Reached after either OK or Cancel, so the confirmation dialog closes in
						// both cases.
						paramDialog.cancel();
					}    		
		    	};		
		    	
		    dialogoExp = new AlertDialog.Builder(this);
		    dialogoExp.setTitle(R.string.dialogoExpTitulo);
		    dialogoExp.setMessage(getString(R.string.dialogoExpMens));
		    dialogoExp.setPositiveButton(R.string.dialogoAceptar, escuchoDialogoExp);
		    dialogoExp.setNegativeButton(R.string.dialogoCancelar, escuchoDialogoExp);
		    dialogoExp.setCancelable(true);
		    
		    exportarBot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogoExp.create().show();
				}
			});		    
		    
		importarBot=(ImageButton)findViewById(R.id.importar);
		    DialogInterface.OnClickListener escuchoDialogoImp 								   = new DialogInterface.OnClickListener()
			    	{	
						@Override
						public void onClick(DialogInterface paramDialog, int paramInt) {
							switch(paramInt){
				            case DialogInterface.BUTTON_POSITIVE: 						//OK								         					            
					            	if(tengoTarjetaSD() == false){							    	
					             		tostada.mostrarMensaje(getString(R.string.sinBackup));
					            	}
					            	else {
					            		miPorteroBD.close();							    //Cerramos la base de datos del teléfono antes de empezar cualquier acción con ella, importar incluido
					            		Backup.this.Direccion="SDtel";						//Toca importar
					            		new MuevoBaseDatosSD().execute(); 					//Empezamos flujo de ejecución en segundo plano
					            	}
						            break;
					        case DialogInterface.BUTTON_NEGATIVE: 						//CANCELAR -> no hago nada					        					        
					        	break;
					        default:
					        	return;
							}
							paramDialog.cancel();
						}    		
			    	};
			    	
			    dialogoImp = new AlertDialog.Builder(this);
			    dialogoImp.setTitle(R.string.dialogoImpTitulo);
			    dialogoImp.setMessage(R.string.dialogoImpMens);
			    dialogoImp.setPositiveButton(R.string.dialogoAceptar, escuchoDialogoImp);
			    dialogoImp.setNegativeButton(R.string.dialogoCancelar, escuchoDialogoImp);
			    dialogoImp.setCancelable(true);
			    	
			    importarBot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						abroDialogoSeleccionarBD();
					}
				});
			    
	    // Botón volver:
	    volverButton=(Button)findViewById(R.id.botBack);
		volverButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Barra miBarra=new Barra(this,true,miLicencia); //Dibujo la barra
		if(VersionAndroid.isAndroid30())
			miBarra.estiloBarra();
		miBarra.resteoLogo();
	}
	
	private void abroDialogoSeleccionarBD(){
		bdImportar=null;																	//Cada vez que abro el listado empiezo sin ninguna copia elegida
		this.dialogoCualBD = new AlertDialog.Builder(this);					//Este dialogo en el setPositiveButton abre el dialogoImp donde se confirma si de verdad quiero importar ese backup. Menos javitriadas para simplificar el código
		this.dialogoCualBD.setTitle(R.string.txt_sel_backup);					
		//El botón positivo activará el dialogoImp. Voy a considerar que siempre se tiene seleccionada una BD (la "0" por defecto). Para ello el listado debe tener por lo menos 1
		//bd por encontrar. Si no hay ninguna, el botón positivo cancela la acción...
		BackupManager miManager=new BackupManager();
		final ArrayList<BackupFile> listadoBDs=miManager.buscarBackupsPlus(Environment.getExternalStorageDirectory(),0);
		// The list is sorted before the labels are built, so index i in listaBD and in listadoBDs
		// refer to the same file when the click handler uses whichButton.
		Collections.sort(listadoBDs);														//Ordeno listadoBDs.
		listaBD=new String[listadoBDs.size()];
		if (listadoBDs.size() > 0){
			for(int i=0;i<listadoBDs.size();i++){
				listaBD[i]=listadoBDs.get(i).getPath()+"\n"+listadoBDs.get(i).getPrettyDate();	//Como he hecho el miManager según la nueva función de BackUps, ya devuelve en listadoBDs los ficheros con su path de dirección y su fecha última modificación.
			}
			dialogoCualBD.setSingleChoiceItems(listaBD, 0, new DialogInterface.OnClickListener() {		//Dejo ese ZERO porque quiero que por defecto me coja la primera opción del listado, en el caso de que no ponga mala idea él.
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	bdImportar=listadoBDs.get(whichButton);							//Vamos, la posición del listado es el objeto que me cojo
			    }});
		} else{
			// With no backups, the message replaces the list. The OK button then only cancels,
			// because listadoBDs is empty.
			dialogoCualBD.setMessage(R.string.sinBackup);							//Si no hay backups, aviso al usuario, cambio el mensaje
		}
		this.dialogoCualBD.setPositiveButton(R.string.dialogoAceptar, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {						//Ok, vale, importo el backup que hay escogido
		    	// Nothing counts as selected until an item is tapped, so bdImportar falls back to
		    	// entry 0, which matches the preselected index passed to setSingleChoiceItems.
		    	if(listadoBDs.size()>0){
			    	if(bdImportar==null)
			    		bdImportar=listadoBDs.get(0);
			    	dialogoImp.create().show();
		    	} else  dialog.cancel();  
		    }});

		this.dialogoCualBD.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {				//Fuera ya hombre!
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	 dialog.cancel();
		    }});														//Uf, qué pesaito de árbol de decisión...

		this.dialogoCualBD.create();
		this.dialogoCualBD.show();													
	}
	
	// Menú:
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.backup_menu, menu);
		return true;
	}																							//Creo el menú
	@Override
	public boolean onMenuItemSelected(int featureId,MenuItem item){								//Activo acción al seleccionar cada item
		switch(item.getItemId()){
			case android.R.id.home:																//Icono de la ActionBar: ir hacia atrás
				finish();
				break;
			case R.id.menu_ayuda:
	    		Intent intentAyuda = new Intent(this, Ayuda.class);
	    		startActivity(intentAyuda);
				break;
	    	case R.id.menu_ajustes:
	    		Intent intentAjustes = new Intent(this, Ajustes.class);
	    		// Ajustes is opened with request code 3.
	    		startActivityForResult(intentAjustes, 3);
	    		break;
			default:
				return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==3)																	//Vuelvo de Ajustes: la carpeta de exportación puede haber cambiado
			((TextView)findViewById(R.id.bcktxt)).setText(getString(R.string.bk_txt)+ Ajustes.getPrefExpFolder(miContexto));
	}
	
	//Me meto en faena...
    public class MuevoBaseDatosSD extends AsyncTask<String, Void, Boolean>{			//Copia o restauración de la BD en segundo plano. Cuidado que en doInBackground (o sea, EN SEGUNDO PLANO) no puedo acceder a la interfaz de la actividad.
    	/**
    	 * The dialog is built when the task object is constructed, which happens on the UI thread
    	 * inside the dialog listeners.
    	 */
    	private ProgressDialog miDialogo= new ProgressDialog(Backup.this);
    	
    	@Override
    	protected void onPreExecute() {
    		miDialogo.setMessage(getString(R.string.copiandoMens));
			miDialogo.show();
    	}
    	
        @Override
        protected Boolean doInBackground(String... args) {
             // getDatabasePath(NombreBD) is where the app's SQLiteOpenHelper keeps the database.
             // This is the same path restauroDataBase overwrites on import.
             File dbFile = getDatabasePath(NombreBD);   		//SOURCE -> Camino dónde esta la bd del teléfono.
             File exportDir = new File(Ajustes.getPrefExpFolder(Backup.this.miContexto));												//DESTINATION -> Carpeta de exportación de las preferencias
             Boolean excito=true;

             // The result of mkdirs is not checked. If the folder still doesn't exist,
             // createNewFile throws and the export is reported as failed.
             if(!exportDir.exists())
                  exportDir.mkdirs();
             
             // The backup keeps the database's own file name, so each export into the same folder
             // replaces the previous one.
             File file = new File(exportDir, dbFile.getName());		
             
             // Direccion is compared by reference, not with equals(). This matches only because
             // the field is assigned the interned literals "telSD" and "SDtel" in the dialog
             // listeners, so any new value must come from those same literals.
             if(Direccion=="telSD"){																	//SEGÚN MI DIRECCIÓN COPIAR
            	 try{
            		 // createNewFile returns false when the file already exists, and copyFile's
            		 // FileOutputStream truncates it anyway.
            		 file.createNewFile();
            		 copyFile(dbFile, file);															//Backup.Direccion se establecerá anteriormente, pues este flujo en segundo plano lo inicio desde dialogoExp()
            		 excito=true;
            	 }catch (IOException e){
                     excito=false; 
            	 }
                 
             } else if(Direccion=="SDtel"){
            	 // If the chosen backup file has vanished since it was listed, the phone database
            	 // is never touched and the task reports failure.
            	 excito=new File(bdImportar.getPath()).exists();		//Me aseguro de que el fichero que quiero pillar va a existir (si llego a este punto y mediante on cancel no cierro el diálogo, casque)
            	 if(excito){
            		 try{
            			 restauroDataBase();	
            		 } catch(IOException i){
            			 excito=false;
            		 }
            	 }            	 
             }
        
             return excito;	             
        }
        
        @Override
        protected void onPostExecute(Boolean excito){											//Mostrar mensatjes aquí...
        	// onPostExecute runs on the UI thread, so dismissing the dialog and showing messages
        	// is allowed here, unlike in doInBackground.
        	if(miDialogo.isShowing()){
       	 		miDialogo.dismiss();
       	 	}
        	
        	if(excito){
        		if(Direccion=="telSD"){																	//SEGÚN MI DIRECCIÓN, COPIAR
        			tostada.mostrarMensaje(getString(R.string.copiada_OK));
       	        } else if(Direccion=="SDtel"){
       	        	tostada.mostrarMensaje(getString(R.string.restaurada_OK));
       	        	// The connection closed before the import is reopened here, so it now points
       	        	// at the restored file.
       	        	miPorteroBD.open();																	//Finalmente abro la base de datos del teléfono 
       	        }
        	} else {
        		if(Direccion=="telSD"){																	//SEGÚN MI DIRECCIÓN, COPIAR
        			tostada.mostrarMensaje(getString(R.string.copiada_NO));
       	        } else if(Direccion=="SDtel"){
       	        	tostada.mostrarMensaje(getString(R.string.restaurada_NO));
       	     	}
        	}
        }
        
        void copyFile(File src, File dst) throws IOException {									//Copio un fichero en otro
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = null;

            try {
                outChannel = new FileOutputStream(dst).getChannel();
                // The whole source, from offset 0 to its current size, is handed to a single
                // transferTo call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } 
            finally {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            }
        }
        
        private void restauroDataBase() throws IOException{										//Importo el backup escogido sobre la BD del teléfono
       	     	 		    	  
       	// bdImportar is always set before this task starts for an import, because the selection
       	// dialog only opens dialogoImp after filling it.
       	InputStream myInput = new FileInputStream(bdImportar.getPath());						//El path ahora lo especifico. La copia se baso en el dialogo anterior, donde se elige el backup.	
       	 
            	// Guardo la base.
       	String outFileName = getDatabasePath(NombreBD).getPath();			//Pongo el nombre del archivo que voy a crear: la BD de la aplicación.
       	OutputStream myOutput = null;
       	try{
       	myOutput = new FileOutputStream(outFileName);								//Abro el fichero destino
       	byte[] buffer = new byte[1024];															//Transfiero bytes de entrada a salida
       	int length;
       	// read returns -1 at end of file, which ends the loop. Only the first length bytes of the
       	// buffer are written on the last pass.
       	while ((length = myInput.read(buffer))>0){
       		myOutput.write(buffer, 0, length);
       	}
       	 
       	myOutput.flush();
       	} finally {
       	//Cierro todos los ficheros, también si algo falla
       	if (myOutput != null) myOutput.close();
       	myInput.close();
       	}
       	 
        } //Fin de restauroDataBase()       	
    }//Fin del inner asynctask
    
    //Esta función me generará un String listo para introducir en la base de datos desde una cadena poco fiable (duplica las comillas simples).
	public static String addSlashes(String str) {																		//Esta función existe en PHP pero para Java tengo que programármela.
		if (str != null) {
			StringBuffer s=new StringBuffer (str);
	        for (int i=0; i<s.length(); i++)
	                if (s.charAt(i) == '\'')            				// Si encontramos ' entonces...
	                    s.insert(i++, "'");
	        return s.toString();
	    } else
	            return "";
	}
	
	  /* Checks if external storage is available for read and write */
	  public static boolean tengoTarjetaSD() {
	    // Only MEDIA_MOUNTED counts. A card mounted read-only returns false, which blocks both
	    // export and import.
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	      return true;
	    }
	    return false;
	  }
	  
	@Override
	protected void onDestroy(){
		miPorteroBD.close();																//Cierro la base de datos que abrí en onCreate
		super.onDestroy();	
	}

}
