/*
 * Folder picker screen that returns the chosen folder to its caller. It starts at the SD card
 * root, or at the system root when there is no card, and lists only subfolders plus an entry for
 * the parent folder. fill rebuilds the list, the title and the current path each time the user
 * opens a folder, goes up, or creates a new folder from the dialog. The accept button returns the
 * folder on screen as a file URI with RESULT_OK. The back button returns RESULT_CANCELED. The
 * current path and the root path go into the saved bundle, so after a rotation onCreate reopens
 * the same folder.
 */
package com.evtero.notasplus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Esta activity es donde se elige carpeta para los backups
 */
public class ExploradorCarpetas extends ListActivity {
	
	private ListView laLista;
	private File currentDir;
	private AdaptadorSelCarpetas adapter;
	private TextView tituloDir;
	private TextView tipoArchivos;
	private Button botHome;
	private Button botAnadir;
	private Button volverButton;
	private View anadirC;
	private EditText nombreCarpetaInput;
	private AlertDialog.Builder dialogoAnadirCarpeta;
	/**
	 * Chooses the starting root and the title text shown for a folder with an empty name.
	 */
	private Boolean tengoSD;
	/**
	 * Set by fill to true only when the folder shown matches nombreRaiz.
	 */
	private Boolean estoyEnRaiz;
	/**
	 * Path of the folder on screen. Every fill call overwrites it, and it is what gets saved for
	 * rotation.
	 */
	private String estoyEnDir;
	/**
	 * Starting root path. It is set only on a fresh start, so a restored activity keeps the root
	 * it first had.
	 */
	private String nombreRaiz;
	
	// Valores de clave-valor en savedInstanceState
	static private final String CURRENT_DIR = "estoyEnDir";
	/**
	 * Bundle keys. onSaveInstanceState, onCreate and onRestoreInstanceState must all use the same
	 * strings.
	 */
	static private final String RAIZ_DIR = "nombreRaiz";
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_carpetas);		
				
		laLista = getListView();	
		laLista.setItemsCanFocus(false); 

		Licencia miLicencia = Licencia.getInstance(this);
		
		botHome = (Button)findViewById(R.id.botHome);
        botHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
            	finish();
            }
        });		
        
        botAnadir = (Button)findViewById(R.id.botAnadir);
        botAnadir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
            	abroDialogoAnadirDir();
            }
        });	
        
        volverButton =(Button)findViewById(R.id.botBack);
		
		volverButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				
				setResult(RESULT_CANCELED); //no he cogido ninguna carpeta;
				finish();
				}
			});
		
		// Botón aceptar: devuelvo la carpeta que se ve.
		Button aceptarButton = (Button)findViewById(R.id.aceptar);
		aceptarButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The caller reads the folder with getData(); the URI is built from currentDir,
				// the folder last opened by fill.
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(currentDir)));
				finish();
				}
			});
		
		// Recupero datos de cara a logicas rotacion y demás...	
		estoyEnDir = (savedInstanceState == null) ? null : (String) savedInstanceState
		.getSerializable(CURRENT_DIR);
		
		// With no saved bundle both values are null, which sends onCreate down the fresh-start
		// branch below.
		nombreRaiz = (savedInstanceState == null) ? null : (String) savedInstanceState
		.getSerializable(RAIZ_DIR);
		
		/* Compruebo si existe tarjeta SD. Si no existe, el directorio raiz sera Environment.getRootDirectory().
		 * Si existe la tarjeta SD, el directorio raíz será Environment.getExternalStorageDirectory(),
		 * que será la raíz de la tarjeta SD */
		
		if (Backup.tengoTarjetaSD()) {
            tengoSD = true;
        } else {
            tengoSD = false;
        }
		
		// After a rotation the saved path is reopened instead of the root, and nombreRaiz keeps
		// its saved value.
		if (estoyEnDir != null) {
			currentDir = new File(estoyEnDir);
			fill(currentDir);
		}
		else {
			// new File(dir, "") keeps dir's own path, so the listing starts exactly at the storage
			// root.
			if (tengoSD) currentDir = new File(Environment.getExternalStorageDirectory(), ""); 
			else currentDir = new File(Environment.getRootDirectory(), "/");
			nombreRaiz = currentDir.getPath();
			fill(currentDir);
		}
		
				
		/*
		 * Este es el titulo de la actividad.
		*/
		
		TextView instrucciones = (TextView) findViewById(R.id.txtSelCarpeta);
		
		getIntent().getStringExtra("tipo");
		
		instrucciones.setText(R.string.txt_sel_carpeta_backups);
		
		Barra miBarra = new Barra(this, true, miLicencia);

		if (VersionAndroid.isAndroid30()) { 		//A partir de Android 3.0, cambio estilo de barra
			miBarra.estiloBarra();
		}

		miBarra.resteoLogo();

}
	
	/**
	 * Shows one folder: it updates estoyEnDir and the title, then replaces the adapter with that
	 * folder's subfolders sorted by name, with the parent entry first.
	 */
	private void fill(File carpeta)
	{
		estoyEnDir = carpeta.getPath();
		File[] dirs = carpeta.listFiles();
		tituloDir = (TextView)findViewById(R.id.tituloDirectorio);
		// The comparison ignores case, so a path that differs from the root only in letter case
		// still counts as the root.
		if (estoyEnDir.equalsIgnoreCase(nombreRaiz)) {
			volverButton.setVisibility(View.VISIBLE);
			estoyEnRaiz = true;
		}
		else estoyEnRaiz = false;
		// A root path such as "/" has an empty getName(), so a fixed label is shown instead of a
		// blank name.
		if (tengoSD && carpeta.getName().equals("")) tituloDir.setText(getString(R.string.directorio_actual)+" "+"sdcard");
		else if (!tengoSD && carpeta.getName().equals("")) tituloDir.setText(getString(R.string.directorio_actual)+" "+getString(R.string.directorio_raiz));
		else tituloDir.setText(getString(R.string.directorio_actual)+" "+carpeta.getName());		
			
		List<ExploradorItem> dir = new ArrayList<ExploradorItem>();
		
		try{
			// If listFiles returns null, as for an unreadable folder, the loop throws, and the
			// catch leaves the list empty apart from the parent entry.
			for(File cadaArchivo : dirs)
			{
					if(cadaArchivo.isDirectory()) {
						// The tag "Folder" is what onListItemClick checks before it navigates.
						dir.add(new ExploradorItem(cadaArchivo.getName(),"Folder",cadaArchivo.getAbsolutePath()));
					}	
				}
			}
		
		catch(Exception e) {
		
		}
		
		// Sorting happens before the parent entry is inserted, so that entry always stays at
		// position 0.
		Collections.sort(dir);
		// getParent is null only at the top of the file system. The entry is added even at
		// nombreRaiz, so the user can climb above the starting folder.
		if(carpeta.getParent() != null) dir.add(0,new ExploradorItem(getString(R.string.volver_filemanager),"Parent Directory",carpeta.getParent()));		
		adapter = new AdaptadorSelCarpetas(this ,R.layout.file_view, dir);
		this.setListAdapter(adapter);
	}
  		
	
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
		super.onListItemClick(listView, view, position, id);
		// Positions match the list built by fill, with the parent entry at 0 when there is one.
		ExploradorItem o = adapter.getItem(position);
		
		/*
		 * Solo se navega si el elemento es una carpeta o el directorio padre, tal como se insertan en el metodo fill
		*/		
		
		if(o.getData().equalsIgnoreCase("folder")||o.getData().equalsIgnoreCase("parent directory")) {	
			if (o.getPath() != null) {
			// currentDir must change before fill, because accept and new-folder creation both read
			// it.
			currentDir = new File(o.getPath());
			fill(currentDir);	
			}
		}
	}
	
	/**
	 * Builds a fresh dialog each time. The name field is kept in a field so the positive button
	 * can read it after the user types.
	 */
	private void abroDialogoAnadirDir() {	
	
			TextView path;
	    	anadirC = LayoutInflater.from(this).inflate(R.layout.anadir_dir,null);
	    	dialogoAnadirCarpeta = new AlertDialog.Builder(this);
	    	
	        dialogoAnadirCarpeta.setTitle(R.string.txt_anadir_carpeta);
	        dialogoAnadirCarpeta.setView(anadirC);
	        		        	               	
	        nombreCarpetaInput = (EditText) anadirC.findViewById(R.id.nombre_dir_nuevo);

	        path =  (TextView) anadirC.findViewById(R.id.path);
    		// Shows the folder where the new folder will be created, ending in a separator.
    		path.setText(currentDir.toString()+"/");
	        
	        // boton aceptar del dialogo
	        dialogoAnadirCarpeta.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	 // The text is read when the button is pressed, not when the dialog opens.
	        	 anadirCarpeta(nombreCarpetaInput.getText().toString());
	             }
	        });
	        
	        // cierro dialogo.
	        dialogoAnadirCarpeta.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.cancel();
	                }
	            });

	        dialogoAnadirCarpeta.create();
	    	dialogoAnadirCarpeta.show();
	        
	    }
		
	     		
	private void anadirCarpeta(String nombre) {
        
       //si no se introduce nombre, error
 		 
		if (nombre.length() == 0) {
 			// An empty name shows a message and creates nothing.
 			Toast.makeText(getBaseContext(), getString(R.string.no_nombre_carpeta), Toast.LENGTH_SHORT).show();
 		}	
 		else {	 			
 			// The new folder is a direct child of the folder on screen.
 			File carpetaNueva = new File(currentDir, nombre);
 			boolean creada = false;
 			
 			// Si la carpeta existe no la creo, si no existe si.
 			if (!carpetaNueva.exists()) {
 				
 				// mkdir creates only one level. If it fails, or the name already exists, nothing
 				// is shown and the list is not refreshed.
 				if(carpetaNueva.mkdir()) creada = true;
 				if (creada) {
 					Toast.makeText(getBaseContext(), getString(R.string.carpeta_creada), Toast.LENGTH_SHORT).show();
 			        // Reloads the same folder so that the new subfolder appears in the sorted
 			        // list.
 			        fill(currentDir); //hago un refresh del directorio, para que se vea ya creada
 				}
 				}
 			}
 		 		 		 
 	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflo el menu; añado items a la barra de acción si esta presente.
        getMenuInflater().inflate(R.menu.selector_carpetas, menu);
       
    	return true;
    }
    
    
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
        case R.id.anadir_carpeta:
        	abroDialogoAnadirDir(); 
            handled = true;
            break;
            
        case android.R.id.home:
        	
        	finish();
        	handled = true;
            break;

        default:
            // Other ids go to the activity's default option handling.
            handled = super.onOptionsItemSelected(item);
            break;
    		}
    return handled;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Saves both paths so onCreate or onRestoreInstanceState can bring back the same folder
        // and root.
        outState.putSerializable(CURRENT_DIR, estoyEnDir);
        outState.putSerializable(RAIZ_DIR, nombreRaiz);
    }
    
    // Recupero la instancia guardada arriba para recuperar el directorio activo si se rota el móvil
 	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        

        // Runs after onCreate and sets the same values that onCreate already read from this
        // bundle.
        estoyEnDir = (String) savedInstanceState.getSerializable(CURRENT_DIR);
        nombreRaiz = (String) savedInstanceState.getSerializable(RAIZ_DIR);        
    }
}
