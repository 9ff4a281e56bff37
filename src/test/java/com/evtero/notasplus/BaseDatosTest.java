/*
 * Robolectric tests for the notes database layer: the gap-free order column, moving and renaming
 * folders, per-row passwords, and a search that leaves protected content out. Each test opens a
 * connection before and closes it after, and the listado helper flattens a cursor into title:order
 * pairs for one-line comparisons.
 */
package com.evtero.notasplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDatosTest {

	private BaseDatos bd;

	@Before
	public void abro() {
		bd = new BaseDatos(RuntimeEnvironment.getApplication());
		bd.open();
	}

	@After
	public void cierro() {
		bd.close();
	}

	// Títulos y orden del listado principal, "titulo:orden;..."
	private String listado(Cursor cursor) {
		StringBuilder filas = new StringBuilder();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			filas.append(cursor.getString(cursor.getColumnIndexOrThrow(BaseDatos.KEY_TITULO)));
			// The order column is printed only when the cursor has it, so folder lists without it
			// give bare titles.
			if (cursor.getColumnIndex(BaseDatos.KEY_ORDEN) >= 0) filas.append(":").append(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDatos.KEY_ORDEN)));
			filas.append(";");
		}
		cursor.close();
		return filas.toString();
	}

	@Test
	public void elOrdenSinHuecosTrasInsertarBorrarYReordenar() {
		long a = bd.insertoNota("a", "", 0);
		long c = bd.insertoCarpeta("c");
		long b = bd.insertoNota("b", "", 0);
		long d = bd.insertoNota("d", "", 0);
		// Each new row takes order 1 and pushes the others down, so d, inserted last, is first.
		assertEquals("d:1;b:2;c:3;a:4;", listado(bd.listadoTodo()));
		assertTrue(bd.borroRow(b));
		// Deleting b closes the gap: c and a move up from 3 and 4 to 2 and 3.
		assertEquals("d:1;c:2;a:3;", listado(bd.listadoTodo()));
		// ordeno(a, d) puts a at d's position 1 and shifts d and c down; ordeno(a, c) then moves a
		// to c's position 3, pulling d and c back up.
		assertTrue(bd.ordeno(a, d));
		assertEquals("a:1;d:2;c:3;", listado(bd.listadoTodo()));
		assertTrue(bd.ordeno(a, c));
		assertEquals("d:1;c:2;a:3;", listado(bd.listadoTodo()));
	}

	@Test
	public void carpetasMoverYRenombrar() {
		long carpeta = bd.insertoCarpeta("Casa");
		long nota = bd.insertoNota("lista", "pan", 0);
		assertTrue(bd.aCarpeta(nota, carpeta));
		assertEquals(carpeta, bd.getCarpeta(nota));
		// The moved note leaves the main list; Casa keeps order 2 from before the note was
		// inserted, and inside the folder the note is 1.
		assertEquals("Casa:2;", listado(bd.listadoTodo()));
		assertEquals("lista:1;", listado(bd.listadoCarpeta(carpeta)));
		assertTrue(bd.renombroCarpeta("Hogar", carpeta));
		// tipoRow gives a folder's name and null for a note.
		assertEquals("Hogar", bd.tipoRow(carpeta));
		assertNull(bd.tipoRow(nota));
		assertEquals("Hogar;", listado(bd.listaCarpetas()));
	}

	@Test
	public void laContrasenaSePoneCompruebaYQuita() {
		long nota = bd.insertoNota("privada", "secreto", 0);
		assertFalse(bd.tengoPaso(nota));
		assertTrue(bd.anadoPaso(nota, "1234"));
		assertTrue(bd.tengoPaso(nota));
		assertTrue(bd.comparoPaso("1234", nota));
		assertFalse(bd.comparoPaso("4321", nota));
		assertTrue(bd.quitoPaso(nota));
		assertFalse(bd.tengoPaso(nota));
		// Setting an empty password succeeds but leaves the row unprotected.
		assertTrue(bd.anadoPaso(nota, ""));
		assertFalse(bd.tengoPaso(nota));
	}

	@Test
	public void laBusquedaDejaFueraLoProtegido() {
		long protegida = bd.insertoCarpeta("Banco");
		bd.anadoPaso(protegida, "1");
		bd.insertoNota("perro en el banco", "", protegida);
		bd.insertoNota("gato", "mi perro", 0);
		bd.anadoPaso(bd.insertoNota("oculta", "otro perro", 0), "1");
		bd.anadoPaso(bd.insertoNota("perro con clave", "", 0), "1");
		bd.insertoNota("d'Artagnan", "", 0);
		// Left out: the note in the protected folder, and oculta, whose match is only in its
		// protected text; perro con clave is protected too but matches by title, so it is kept.
		assertEquals("gato;perro con clave;", listado(bd.busco("perro")));
		// A quote in the search term must match literally.
		assertEquals("d'Artagnan;", listado(bd.busco("d'Art")));
	}
}
