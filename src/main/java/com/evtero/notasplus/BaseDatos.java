package com.evtero.notasplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

//Clase contenedora de los métodos de acceso a la base de datos.
public class BaseDatos {

	public static final String KEY_TITULO = "titulo";
	public static final String KEY_TEXTO = "texto";
	public static final String KEY_FECHA = "fecha";
	public static final String KEY_ORDEN = "orden";
	public static final String KEY_TIPO = "tipo";
	public static final String KEY_CARPETA = "carpeta";
	public static final String KEY_CONTRA = "paso";
	public static final String KEY_TIPO_NOTA = "n";
	public static final String KEY_TIPO_CARPETA = "c";
	public static final String KEY_ROWID = "_id";
	private static final String DATABASE_CREATE = 
					"create table misnotas (_id integer primary key autoincrement, "
							+ "titulo text not null, texto text, fecha date, orden integer, carpeta integer, tipo text, paso text);";
	private static final String DATABASE_NAME = "notasplus.db";
	private static final String DATABASE_TABLE = "misnotas";
	private static final int DATABASE_VERSION = 1;
	private final Context miContexto;
	private DatabaseHelper miPorteroBD;
	private SQLiteDatabase mDb;

	public BaseDatos(Context ctx) {
		this.miContexto = ctx;
	}

	// Este método devuelve esta instancia de BBDD notasplus
	public BaseDatos open() throws SQLException {
		miPorteroBD = new DatabaseHelper(miContexto);
		mDb = miPorteroBD.getWritableDatabase();
		return this;
	}

	public void close() {
		miPorteroBD.close();
	}

	// Inserto un nota. Recibe el título y el texto de la nota.
	public long insertoNota(String titulo, String texto,long idCarpeta) {

		Date fecha = new Date();

		// Necesito un ContentValues para obtener los valores de título y texto.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITULO, titulo);
		initialValues.put(KEY_TEXTO, texto);
		initialValues.put(KEY_ORDEN, 1);
		initialValues.put(KEY_TIPO, KEY_TIPO_NOTA);
		initialValues.put(KEY_CARPETA, idCarpeta);
		initialValues.put(KEY_FECHA, fecha.toLocaleString());
		//inserto la row y obtengo el id de la incorporada para devolverlo.
		long idInsertado = mDb.insert(DATABASE_TABLE, null, initialValues);
		//incremento en uno el orden de la resto de las notas.
		mDb = miPorteroBD.getWritableDatabase();
		mDb.execSQL("UPDATE misnotas SET orden=orden+1 WHERE _id!=" + idInsertado);
		return idInsertado;
	}

	// Inserto una carpeta. Recibe el nombre. Devuelve el id.
	public long insertoCarpeta(String nombre) {

		// Necesito un ContentValues para obtener los valores de título.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITULO, nombre);
		initialValues.put(KEY_ORDEN, 1);
		initialValues.put(KEY_TIPO, KEY_TIPO_CARPETA);
		// inserto la row y obtengo el id de la incorporada para devolverlo.
		long idInsertado = mDb.insert(DATABASE_TABLE, null, initialValues);
		// incremento en uno el orden de la resto de las notas.
		mDb = miPorteroBD.getWritableDatabase();
		mDb.execSQL("UPDATE misnotas SET orden=orden+1 WHERE _id!=" + idInsertado);
		return idInsertado;
	}	

	// Borro un row. Recibe el rowId
	public boolean borroRow(long rowId) {
		
		long ordenBorro = seleccionoOrden(rowId);										// obtengo el orden del que tengo que borrar
		boolean borrado;
		
		if (mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0)				// borro la row específica. 
			borrado=true;
		else
			borrado=false;
		if(borrado) {
		/* una vez borrado, hemos de decrementar el orden de las notas posteriores */
			mDb = miPorteroBD.getWritableDatabase();
			mDb.execSQL("UPDATE misnotas SET orden=orden-1 WHERE _id!=" + rowId + " AND orden>" + ordenBorro);
		}
		return borrado;	
	}

	// Devuelve las notas deseadas
	public Cursor listadoTodo() {
		String orden = KEY_ORDEN + " ASC";
		if (Ajustes.getOrdenAlpha(miContexto))
			orden = KEY_TITULO + " COLLATE NOCASE ASC";
		Cursor mCursor =
		// Compruebo que sea nota y que tenga carpeta 0 o sea carpeta.
		mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITULO, KEY_TEXTO, KEY_FECHA, KEY_ORDEN, KEY_TIPO, KEY_CONTRA }, 
				"(" + KEY_TIPO + "='" + KEY_TIPO_NOTA + "' AND " + KEY_CARPETA + "='0') OR " + KEY_TIPO + "='" + KEY_TIPO_CARPETA + "'", null, null,
				null, orden);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//Devuelve el contenido de una carpeta
	public Cursor listadoCarpeta(long carpetaId){
		String orden = KEY_ORDEN+" ASC";
		if(Ajustes.getOrdenAlpha(miContexto))
			orden = KEY_TITULO+" COLLATE NOCASE ASC";
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITULO, KEY_TEXTO, KEY_FECHA, KEY_ORDEN, KEY_TIPO, KEY_CONTRA }, 
				KEY_CARPETA + "=" + carpetaId, null, null, null, orden);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	} 

	
	//Listado de las carpetas... para añadir nota, ver carpetas, etc.
	public Cursor listaCarpetas(){
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITULO }, KEY_TIPO+"='c'", null, null, null,
				KEY_ORDEN+" ASC");
			
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	// Devuelve un cursor con una row concreta del listado de notas. Recibe el _id
	public Cursor listoRow(long rowId) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITULO, KEY_TEXTO, KEY_FECHA},
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/*--------para poder ordenar las notas--------*/
	//Devuelve el orden de una row. Recibe el rowId.
	private int seleccionoOrden(long rowId){
		//Obtengo el orden.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ORDEN},
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		int idParaBorrar = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_ORDEN));							
		mCursor.close();
		return idParaBorrar;
	}
	
	//Ordena las notas. Recibe el rowId de la nota que voy a cambiar de orden (idDesde) y el rowId del destino que le toca (idAdonde).
	public boolean ordeno(long idDesde, long idAdonde){
		int oldorden=seleccionoOrden(idDesde);
		int neoorden=seleccionoOrden(idAdonde);
		mDb=miPorteroBD.getWritableDatabase();
		if (oldorden > neoorden){
			mDb.execSQL("UPDATE misnotas SET orden=orden+1 WHERE orden<" + oldorden + " AND orden>=" + neoorden);
		}else{
			mDb.execSQL("UPDATE misnotas SET orden=orden-1 WHERE orden>" + oldorden + " AND orden<=" + neoorden);
		}
	
		ContentValues args = new ContentValues();
		args.put(KEY_ORDEN, neoorden);
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + idDesde, null) > 0;
	}
	
	/*--------para actualizar notas de la base de datos--------*/
	// Actualiza una nota.Recibe el rowId, el título y el texto de la nota.
	public boolean actualizoNota(long rowId, String titulo, String texto) {
		Date fecha = new Date();
		ContentValues args = new ContentValues();
		args.put(KEY_TITULO, titulo);
		args.put(KEY_TEXTO, texto);
		args.put(KEY_FECHA, fecha.toLocaleString());
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	//Añado contraseña a la nota. Recibe el rowId y el String de la contraseña.	
	public boolean anadoPaso(long rowId, String contra){
		ContentValues args = new ContentValues();
		args.put(KEY_CONTRA, contra);
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	//Quito contraseña a la nota. Recibe el rowId.	
		public boolean quitoPaso(long rowId){
			ContentValues args = new ContentValues();
			String nada = null;
			args.put(KEY_CONTRA, nada);
			return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		}
	
	//Compruebo si tiene contraseña la nota. Recibe el rowId y devuelve un boolean.
	public boolean tengoPaso(long rowId){
		boolean paso = false;
		//Obtengo el Paso, si tengo.
				Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_CONTRA},
						KEY_ROWID + "=" + rowId, null, null, null, null, null);
				if(mCursor!=null){
					mCursor.moveToFirst();
				}
		if(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTRA))!=null) {
			if (mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTRA)).length() > 0) {
				paso = true;
			}
			mCursor.close();
		}else{
			mCursor.close();
		}
	    return paso;
	}
	
	//Comparar con el paso. Recibe un String con el paso. Devuelve true si es correcto.
	public boolean comparoPaso(String piensoPaso, long rowId){
		boolean reconozco;
		//Obtengo el Paso.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_CONTRA},
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if(mCursor!=null){
			mCursor.moveToFirst();
		}
		if(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTRA)).equals(piensoPaso)) {
			reconozco = true;
		}else{
			reconozco = false;
		}
		mCursor.close();
	    return reconozco;
	}
	
	
	
	/*--------Para página principal--------*/
	// Devuelve el título si la row es una carpeta, null si no lo es.
	public String tipoRow(long rowId) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_TIPO, KEY_TITULO },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		String titulo = null;
		if (mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TIPO)).equals(KEY_TIPO_CARPETA)) {
			titulo = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TITULO));
		}
		mCursor.close();
		return titulo;
	}

	
	
	/*--------Para el menú de al lado de la nota--------*/
	
	//Obtengo el id de la carpeta en la que está la nota.
	public long getCarpeta(long rowId) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_CARPETA },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		long suCarpetaId = mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_CARPETA));
		mCursor.close();
		return suCarpetaId;
	} 

	//Guardo en carpeta. Recibo el rowId y el rowId de la carpeta
	public boolean aCarpeta(long rowId, long carpetaId){
		ContentValues args = new ContentValues();
		args.put(KEY_CARPETA, carpetaId);
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	// Renombro una carpeta. Recibo el nombre y el rowId
	public Boolean renombroCarpeta(String nombreCarpeta, long carpetaId) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITULO, nombreCarpeta);
		if (mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + carpetaId, null) > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	private String addSlashes(String str){
		/* Busco comillas para duplicarlas */
		if (str != null) {
			 int pos = 0;
			
			 StringBuffer b = new StringBuffer(str);
			
			 while (pos < b.length()) {
			   if (b.charAt(pos) == '\'') b.insert(pos++, "'");
			   pos++;
			 }
			
			 return b.toString();
		}
		return "";
	} 

	public Cursor busco (String qBusco) {
		
		/* Busco comillas para duplicarlas */
		qBusco = addSlashes ( qBusco );
		
		/* Selección de carpetas protegidas */
		Cursor carpetasProtegidas =
			mDb.query(
				/* table */			DATABASE_TABLE,
				/* columns */		new String[] { KEY_ROWID, KEY_TITULO, KEY_TEXTO, KEY_CARPETA, KEY_TIPO, KEY_CONTRA },
				/* selection */		KEY_TIPO + " == '"+KEY_TIPO_CARPETA+"' AND " + KEY_CONTRA +" != '' ",
				/* selectionArgs */	null,
				/* groupBy */		null,
				/* having */		null,
				/* orderBy */		KEY_ROWID + " ASC");
		
		String forSql="";
			
		/* Recorro las carpetas */
		carpetasProtegidas.moveToFirst();
		while (!carpetasProtegidas.isAfterLast()) {
			String nCarp = carpetasProtegidas.getString(carpetasProtegidas.getColumnIndex(KEY_ROWID));
			forSql = forSql.concat (" AND " + KEY_CARPETA + " != '" + nCarp + "'");
			carpetasProtegidas.moveToNext();
		}
		carpetasProtegidas.close();
		
		/* Búsqueda de la cadena */
		Cursor mCursor =
				mDb.query(
					/* table */			DATABASE_TABLE,
					/* columns */		new String[] { KEY_ROWID, KEY_TITULO, KEY_TEXTO, KEY_CARPETA, KEY_TIPO, KEY_CONTRA },  
					/* selection */		KEY_TITULO +" LIKE '%"+ qBusco +"%' " + forSql + " OR " +
										KEY_TEXTO +" LIKE '%"+ qBusco +"%' " + forSql + " AND " +
										KEY_CONTRA +" IS NULL OR " +
										KEY_TEXTO +" LIKE '%"+ qBusco +"%' " + forSql + " AND " +
										KEY_CONTRA +" == ''",
					/* selectionArgs */	null,
					/* groupBy */		null,
					/* having */		null,
					/* orderBy */		KEY_ROWID + " ASC");
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
	
		return mCursor;
	}
	
	// Clase portero que ejecuta las órdenes de SQL.
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context miContexto) {
			super(miContexto, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
