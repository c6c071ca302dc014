/*
 * Runs the main activity under Robolectric with HostGeocoder answering geocoding. It checks the
 * drawer menu, the starting fragment and the address shown after the first location fix, and that
 * later fixes never reach the geocoder. It also checks that a one-line answer shows the same
 * address and that saved passenger details reach the drawer header after a restart.
 */
package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.quanotix.taxi.ui.MainFragment;

import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsDrawerAndTheAddressOfTheFirstFix() throws Exception {
		ListView menu = view(R.id.left_drawer);
		assertEquals(1 + 4, menu.getAdapter().getCount());
		assertEquals("GERENCIAR CONTA", menu.getAdapter().getItem(4));
		assertEquals(1, menu.getCheckedItemPosition());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);

		aguardarRedeLenta(() -> darLocalizacao(-23.55, -46.64));
		// HostGeocoder's default three lines, the first being "Rua X, 123 - Centro", must show as
		// "Rua X, 123 Centro": the first line with its " - " dropped.
		assertEquals("Rua X, 123 Centro", texto(R.id.txtEndereco));
		assertEquals(-23.55, HostGeocoder.perguntado[0], 1e-9);

		// Only the first fix counts.
		localizar(-23.60, -46.70);
		// perguntado still holds the first latitude, so the second fix was never geocoded.
		assertEquals(-23.55, HostGeocoder.perguntado[0], 1e-9);
	}

	@Test
	public void aOneLineGeocoderAnswerGivesTheAddressToo() throws Exception {
		HostGeocoder.linhas = new String[] { "Rua X, 123 - Centro, Cidade - UF, Brasil" };
		localizar(-23.55, -46.64);
		assertEquals("Rua X, 123 Centro", texto(R.id.txtEndereco));
	}

	@Test
	public void headerShowsTheSavedPassengerAndHomeOpensTheDrawer() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("txt_nome_passageiro", "Ana Lima")
				.putString("txt_email_passageiro", "ana@exemplo.com").commit();
		// The preferences are committed synchronously, so the rebuilt activity finds them when it
		// is created; setup runs it through create, start and resume.
		activity = controle.pause().stop().destroy().get();
		activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Ana Lima", MainActivity.nomeUsuario);
		assertEquals("Ana Lima", texto(R.id.txtNome));
		assertEquals("ana@exemplo.com", texto(R.id.txtEmail));

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		assertTrue(((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(view(R.id.left_drawer)));
	}
}
