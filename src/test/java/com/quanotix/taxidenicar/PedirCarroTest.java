/*
 * Exercises the car request started from btnCheckin2 against the base class's dispatch server. It
 * covers the dialog's checks on account, location, amount and destination, and the amount field's
 * live grouping. An immediate ride must be stored with the passenger's data and open the
 * ride-tracking screen, and a scheduled ride must be stored with its date and time. Each success
 * is followed by a request with the server stopped, which must show only the connection toast.
 * pedirAgendada and agendar chain the request, date and time dialogs in that order.
 */
package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.quanotix.taxi.ui.MainFragment;
import com.quanotix.taxi.ui.PedirTaxiDialog;

import dispatch.DispatchServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PedirCarroTest extends AppTestBase {

	/** Fills the request dialog and taps its OK. */
	private static void responder(Dialog d, String valor, String destino) {
		((EditText) d.findViewById(R.id.editTextValorMinimo)).setText(valor);
		((EditText) d.findViewById(R.id.editTextDestino)).setText(destino);
		// OK is a view in the dialog's own layout, not an AlertDialog button, so its handler runs
		// the request checks.
		d.findViewById(R.id.OK).performClick();
		idle();
	}

	private static void confirmar(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aValidRequestCreatesTheRideAndOpensTheRideScreen() throws InterruptedException {
		// A name gets past the account check, as the validation test below shows.
		MainActivity.nomeUsuario = "Ana Lima";
		MainActivity.telefoneUsuario = "(11) 5555-0000";
		localizar(-23.55, -46.64);
		clicar(R.id.btnCheckin2);
		// The '&' and '#' in the destination must reach the server unchanged.
		aguardarRedeLenta(() -> responder(dialogo(), "12,50", "Shopping & Cinema #2"));

		DispatchServer.Corrida corrida = servidor.corridas.values().iterator().next();
		assertEquals(DispatchServer.AGUARDANDO, corrida.status);
		assertEquals("Rua X, 123 Centro", corrida.endereco);
		assertEquals("Ana Lima", corrida.nome);
		assertEquals(-23.55, corrida.latitude, 1e-9);
		assertEquals("12,50", corrida.valor);
		assertEquals("Shopping & Cinema #2", corrida.destino);
		// observacoes is "Valor:" plus the amount, two spaces, then "Destino:" plus the
		// destination.
		assertEquals("Valor:12,50  Destino:Shopping & Cinema #2", corrida.observacoes);

		Intent tela = shadowOf(activity).getNextStartedActivity();
		assertEquals(AcompanharCorridaPopup.class.getName(), tela.getComponent().getClassName());
		assertEquals(corrida.id, tela.getStringExtra("codCorrida"));
		// Coordinates travel as text: -23.55 must arrive as "-23.55".
		assertEquals("-23.55", tela.getStringExtra("latitude"));
		assertEquals("-46.64", tela.getStringExtra("longitude"));
		assertTrue(tela.getStringExtra("tempoEspera").endsWith(" min"));

		// A later request that fails opens no screen for the earlier ride.
		servidor.parar();
		clicar(R.id.btnCheckin2);
		aguardar(() -> responder(dialogo(), "12,50", "Centro"));
		assertEquals("Não foi possível se comunicar com o servidor. Verifique sua conexão!", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes each intent it returns, so null here means the failed
		// request started nothing new.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theOlderRequestDialogKeepsTheNotesAndClosesWithNoFragmentToTell() {
		PedirTaxiDialog.setarValores("Solicitar");
		PedirTaxiDialog.show(activity);
		idle();
		AlertDialog d = (AlertDialog) dialogo();
		((EditText) d.findViewById(R.id.editTextObs)).setText("Portão azul");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("Portão azul", MainFragment.observacoes);
		// 3 is expected even though the test picks no luggage option.
		assertEquals(3, MainFragment.malaGrande);
	}

	@Test
	public void requestNeedsAnAccountALocationAnAmountOfAtLeast6AndADestination() throws Exception {
		clicar(R.id.btnCheckin2);
		// showedToast searches every toast shown, while the later checks read only the latest one.
		assertTrue(ShadowToast.showedToast("Antes de pedir um carro, favor criar sua conta!"));
		MainActivity.nomeUsuario = "Ana Lima";
		clicar(R.id.btnCheckin2);
		assertEquals("Favor aguardar o carregamento de sua localização!", ShadowToast.getTextOfLatestToast());

		localizar(-23.55, -46.64);
		clicar(R.id.btnCheckin2);
		Dialog d = dialogo();
		// The same dialog is answered again after each rejection, so a failed check must leave it
		// open and usable.
		responder(d, "", "Centro");
		assertEquals("Favor informar o valor mínimo que deseja pagar!", ShadowToast.getTextOfLatestToast());
		responder(d, "5,99", "Centro");
		// The amount uses a comma for decimals: 5,99 is below the 6,00 floor, and a whole 6
		// passes.
		assertEquals("O valor mínimo deve ser de pelo menos R$ 6,00!", ShadowToast.getTextOfLatestToast());
		responder(d, "6", "");
		assertEquals("Favor informar o seu destino!", ShadowToast.getTextOfLatestToast());
		// Three rejections must store no ride and open no screen.
		assertTrue(servidor.corridas.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void amountIsRegroupedAsTypedKeepingItsDecimalsAndTheCursor() throws Exception {
		MainActivity.nomeUsuario = "Ana Lima";
		localizar(-23.55, -46.64);
		clicar(R.id.btnCheckin2);
		EditText valor = (EditText) dialogo().findViewById(R.id.editTextValorMinimo);
		valor.setText("1500");
		// Grouping uses a dot for thousands and keeps the comma decimals: 1500 becomes 1.500 and
		// 12345,5 becomes 12.345,5.
		assertEquals("1.500", valor.getText().toString());
		valor.setText("12345,5");
		assertEquals("12.345,5", valor.getText().toString());
		valor.setSelection(2);
		// Inserting 9 after "12" in 12.345,5 gives 129.345,5 once regrouped. The cursor must then
		// sit just after the 9, at 3.
		valor.getText().insert(2, "9");
		assertEquals("129.345,5", valor.getText().toString());
		assertEquals(3, valor.getSelectionEnd());
	}

	/** Asks for a scheduled ride; gives the date dialog. */
	private Dialog pedirAgendada() {
		clicar(R.id.btnCheckin2);
		((RadioButton) dialogo().findViewById(R.id.rdAgendado)).setChecked(true);
		responder(dialogo(), "20", "Aeroporto");
		return dialogo();
	}

	/** Asks for a scheduled ride and confirms 15/01/2027 in the date dialog; gives the time dialog. */
	private Dialog agendar() {
		Dialog data = pedirAgendada();
		((DatePicker) data.findViewById(R.id.myDatePicker)).updateDate(2027, 0, 15);
		confirmar(data);
		return dialogo();
	}

	@Test
	public void aScheduledRideIsStoredWithItsDateAndTime() throws InterruptedException {
		MainActivity.nomeUsuario = "Ana Lima";
		localizar(-23.55, -46.64);

		// A cancelled date schedules nothing, whatever becomes of a time dialog.
		((AlertDialog) pedirAgendada()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		aguardar(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.myTimePicker) != null) {
					confirmar(d);
				}
			}
		});
		// A cancelled date must store nothing, even with any time dialog confirmed.
		assertTrue(servidor.corridas.isEmpty());

		Dialog hora = agendar();
		TimePicker relogio = (TimePicker) hora.findViewById(R.id.myTimePicker);
		relogio.setHour(8);
		relogio.setMinute(30);
		aguardarRedeLenta(() -> confirmar(hora));

		DispatchServer.Corrida corrida = servidor.corridas.values().iterator().next();
		assertEquals(DispatchServer.AGENDADA, corrida.status);
		// The time set as 8 and 30 must be sent zero-padded as 08:30, after the date in dd/MM/yyyy
		// form.
		assertEquals("15/01/2027 08:30", corrida.horaAgendamento);
		assertEquals("Rua X, 123 Centro", corrida.endereco);
		assertEquals("Corrida agendada cadastrada com sucesso!", ShadowToast.getTextOfLatestToast());

		// One that fails after it is not reported as booked.
		servidor.parar();
		Dialog outra = agendar();
		// agendar starts again from btnCheckin2, so this second ride goes through all three
		// dialogs anew.
		aguardar(() -> confirmar(outra));
		assertEquals("Não foi possível se comunicar com o servidor. Verifique sua conexão!", ShadowToast.getTextOfLatestToast());
	}
}
