/*
 * Schedules rides on the server as devices would, then opens the drawer's third item. Only this
 * device's rides must be listed, each with its address and a dd/MM/yyyy HH:mm time built from the
 * parts of the request. A stopped server must give a toast and an empty adapter.
 */
package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AgendamentosTest extends AppTestBase {

	private void agendar(String deviceid, String endereco, int dia, int hora) throws Exception {
		chamar("solicitarCorridasAgendApp.php?deviceid=" + deviceid + "&endereco=" + endereco
				+ "&nome=Ana&fone=1&latitude=-23.5&longitude=-46.6&diaAg=" + dia + "&mesAg=3&anoAg=2027&horaAg=" + hora + "&minAg=5");
	}

	@Test
	public void listsTheScheduledRidesOfThisDevice() throws Exception {
		agendar(MainActivity.imei, "Rua1space1A,1space110", 2, 7);
		// This ride belongs to another device, so the list must leave it out.
		agendar("outro", "Rua1space1B,1space120", 3, 8);
		agendar(MainActivity.imei, "Rua1space1C,1space130", 4, 9);
		menu(3);
		ListView lista = view(R.id.list);
		ListAdapter adapter = lista.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Rua A, 10", texto(adapter.getView(0, null, lista), R.id.tvEndereco));
		// Day 2, month 3, year 2027, hour 7 and minute 5 give 02/03/2027 07:05.
		assertEquals("02/03/2027 07:05", texto(adapter.getView(0, null, lista), R.id.lbl1));
		assertEquals("Rua C, 30", texto(adapter.getView(1, null, lista), R.id.tvEndereco));
		assertEquals("04/03/2027 09:05", texto(adapter.getView(1, null, lista), R.id.lbl1));
	}

	@Test
	public void serverDownShowsItsToastAndAnEmptyList() {
		servidor.parar();
		menu(3);
		assertEquals("Não foi possível se comunicar com o servidor. Verifique sua conexão!", ShadowToast.getTextOfLatestToast());
		// The adapter is expected to exist but hold no rows.
		assertEquals(0, ((ListView) view(R.id.list)).getAdapter().getCount());
	}
}
