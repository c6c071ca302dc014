/*
 * Tests the address dialogs and the favourites. After a location fix and the geocoder's three-line
 * answer, the search button opens a dialog that splits the address into street, number, district
 * and city for editing. The star button opens a dialog that saves the shown address under a
 * description in the favourites table. Rows inserted directly through DatabaseHelper or DBAdapter
 * are read back and listed under the drawer's second item. A tapped row reopens the map on that
 * favourite until the map is chosen from the drawer again.
 */
package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanotix.taxi.database.DBAdapter;
import com.quanotix.taxi.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestBase {

	private static EditText campo(Dialog d, int id) {
		return (EditText) d.findViewById(id);
	}

	/**
	 * Confirms through the dialog's positive button, as a user's tap would, then runs what the
	 * click posted.
	 */
	private static void confirmar(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void searchButtonEditsTheAddressInTheLabel() throws Exception {
		localizar(-23.55, -46.64);
		clicar(R.id.btnSearch);
		Dialog d = dialogo();
		// The geocoder's first line, Rua X, 123 - Centro, is expected split at the comma and the
		// dash into street, number and district; its second line is the city.
		assertEquals("Rua X", campo(d, R.id.editTextLogradouro).getText().toString());
		assertEquals("123", campo(d, R.id.editTextNumero).getText().toString());
		assertEquals("Centro", campo(d, R.id.editTextBairro).getText().toString());
		assertEquals("Cidade - UF", campo(d, R.id.editTextCidade).getText().toString());
		// The city is fixed in the search dialog; only the street, number and district can be
		// edited.
		assertFalse(campo(d, R.id.editTextCidade).isEnabled());

		campo(d, R.id.editTextLogradouro).setText("Avenida Paulista");
		campo(d, R.id.editTextNumero).setText("1000");
		confirmar(d);
		assertFalse(d.isShowing());
		// The label joins street, comma, number, a space and district.
		assertEquals("Avenida Paulista, 1000 Centro", texto(R.id.txtEndereco));
	}

	@Test
	public void starButtonSavesTheLabelledAddressAsAFavourite() throws Exception {
		localizar(-23.55, -46.64);
		clicar(R.id.btnFavorito);
		Dialog d = dialogo();
		assertEquals("Rua X", campo(d, R.id.editTextLogradouro).getText().toString());
		// In the star dialog the address is read-only, and only the description is typed.
		assertFalse(campo(d, R.id.editTextLogradouro).isEnabled());
		campo(d, R.id.editTextDescricao).setText("Casa");
		confirmar(d);

		assertEquals("Local salvo como favorito com sucesso!", ShadowToast.getTextOfLatestToast());
		Cursor c = new DatabaseHelper(activity).getTodosFavoritos();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Casa", c.getString(c.getColumnIndex(DatabaseHelper.IDENTIFICADOR)));
		assertEquals("Rua X", c.getString(c.getColumnIndex(DatabaseHelper.LOGRADOURO)));
		assertEquals("123", c.getString(c.getColumnIndex(DatabaseHelper.NUMERO)));
		assertEquals("Cidade - UF", c.getString(c.getColumnIndex(DatabaseHelper.CIDADE)));
		// The coordinates are stored as text, in the same form that was passed to localizar.
		assertEquals("-23.55", c.getString(c.getColumnIndex(DatabaseHelper.LATITUDE)));
	}

	@Test
	public void aTappedFavouriteOpensTheMapOnItsAddress() throws Exception {
		DatabaseHelper db = new DatabaseHelper(activity);
		db.inserirFavorito("Trabalho", "Rua A", "10", "Centro", "Cidade - UF", "-23.50", "-46.60");
		// A favourite whose street is a dash is expected to show an empty address line.
		db.inserirFavorito("Praia", "-", "", "", "Santos - SP", "-23.97", "-46.33");
		menu(2);
		ListView lista = view(R.id.list);
		ListAdapter adapter = lista.getAdapter();
		assertEquals(2, adapter.getCount());
		View linha = adapter.getView(0, null, lista);
		assertEquals("Trabalho", texto(linha, R.id.tvNomeFavorito));
		assertEquals("Rua A, 10 Centro", texto(linha, R.id.tvEndereco));
		assertNotNull(((ImageView) linha.findViewById(R.id.list_image)).getDrawable());
		assertEquals("", texto(adapter.getView(1, null, lista), R.id.tvEndereco));

		// Tapping a row switches to the map with drawer item 1 checked. The next fix then makes
		// the app ask the geocoder about the favourite's coordinates, not the device's.
		lista.performItemClick(linha, 0, 0);
		idle();
		assertEquals(1, ((ListView) view(R.id.left_drawer)).getCheckedItemPosition());
		localizar(-23.55, -46.64);
		assertEquals("Rua A, 10 Centro", texto(R.id.txtEndereco));
		assertEquals(-23.50, HostGeocoder.perguntado[0], 1e-9);
		assertEquals(-46.60, HostGeocoder.perguntado[1], 1e-9);

		// The map opened from the drawer shows the device's position again.
		menu(1);
		localizar(-23.55, -46.64);
		assertEquals(-23.55, HostGeocoder.perguntado[0], 1e-9);
	}

	@Test
	public void theOlderAdapterSavesAndReadsAFavouriteToo() {
		// DBAdapter writes rows that are read back with DatabaseHelper's column names.
		DBAdapter adapter = new DBAdapter(activity);
		adapter.createFavorito("Rua B", "20", "Centro", "Cidade - UF", "-23.51", "-46.61");
		Cursor c = adapter.getFavoritos();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Rua B", c.getString(c.getColumnIndex(DatabaseHelper.LOGRADOURO)));
		assertEquals("-23.51", c.getString(c.getColumnIndex(DatabaseHelper.LATITUDE)));
	}

	@Test
	public void emptyFavouritesTableShowsAnEmptyList() {
		menu(2);
		ListView lista = view(R.id.list);
		// Either no adapter or an empty one counts as an empty list.
		assertTrue(lista.getAdapter() == null || lista.getAdapter().getCount() == 0);
	}
}
