package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;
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

import dispatch.DispatchServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PedirCarroTest extends AppTestBase {

	/** Fills the request dialog and taps its OK. */
	private static void responder(Dialog d, String valor, String destino) {
		((EditText) d.findViewById(R.id.editTextValorMinimo)).setText(valor);
		((EditText) d.findViewById(R.id.editTextDestino)).setText(destino);
		d.findViewById(R.id.OK).performClick();
		idle();
	}

	private static void confirmar(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void job8_aValidRequestCreatesTheRideAndOpensTheRideScreen() {
		MainActivity.nomeUsuario = "Ana Lima";
		MainActivity.telefoneUsuario = "(11) 5555-0000";
		localizar(-23.55, -46.64);
		clicar(R.id.btnCheckin2);
		responder(dialogo(), "12,50", "Shopping Center");

		DispatchServer.Corrida corrida = servidor.corridas.values().iterator().next();
		assertEquals(DispatchServer.AGUARDANDO, corrida.status);
		assertEquals("Rua X, 123 Centro", corrida.endereco);
		assertEquals("Ana Lima", corrida.nome);
		assertEquals(-23.55, corrida.latitude, 1e-9);
		assertEquals("12,50", corrida.valor);
		assertEquals("Shopping Center", corrida.destino);

		Intent tela = shadowOf(activity).getNextStartedActivity();
		assertEquals(AcompanharCorridaPopup.class.getName(), tela.getComponent().getClassName());
		assertEquals(corrida.id, tela.getStringExtra("codCorrida"));
		assertEquals("-23.55", tela.getStringExtra("latitude"));
		assertEquals("-46.64", tela.getStringExtra("longitude"));
		assertTrue(tela.getStringExtra("tempoEspera").endsWith(" min"));
	}

	@Test
	public void requestNeedsAnAccountALocationAnAmountOfAtLeast6AndADestination() {
		clicar(R.id.btnCheckin2);
		assertTrue(ShadowToast.showedToast("Antes de pedir um carro, favor criar sua conta!"));
		MainActivity.nomeUsuario = "Ana Lima";
		clicar(R.id.btnCheckin2);
		assertEquals("Favor aguardar o carregamento de sua localização!", ShadowToast.getTextOfLatestToast());

		localizar(-23.55, -46.64);
		clicar(R.id.btnCheckin2);
		Dialog d = dialogo();
		responder(d, "", "Centro");
		assertEquals("Favor informar o valor mínimo que deseja pagar!", ShadowToast.getTextOfLatestToast());
		responder(d, "5,99", "Centro");
		assertEquals("O valor mínimo deve ser de pelo menos R$ 6,00!", ShadowToast.getTextOfLatestToast());
		responder(d, "6", "");
		assertEquals("Favor informar o seu destino!", ShadowToast.getTextOfLatestToast());
		assertTrue(servidor.corridas.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void amountIsRegroupedAsTypedKeepingItsDecimalsAndTheCursor() {
		MainActivity.nomeUsuario = "Ana Lima";
		localizar(-23.55, -46.64);
		clicar(R.id.btnCheckin2);
		EditText valor = (EditText) dialogo().findViewById(R.id.editTextValorMinimo);
		valor.setText("1500");
		assertEquals("1.500", valor.getText().toString());
		valor.setText("12345,5");
		assertEquals("12.345,5", valor.getText().toString());
		valor.setSelection(2);
		valor.getText().insert(2, "9");
		assertEquals("129.345,5", valor.getText().toString());
		assertEquals(3, valor.getSelectionEnd());
	}

	@Test
	public void job9_aScheduledRideIsStoredWithItsDateAndTime() {
		MainActivity.nomeUsuario = "Ana Lima";
		localizar(-23.55, -46.64);
		clicar(R.id.btnCheckin2);
		((RadioButton) dialogo().findViewById(R.id.rdAgendado)).setChecked(true);
		responder(dialogo(), "20", "Aeroporto");

		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		Dialog data = dialogos.get(dialogos.size() - 1);
		Dialog hora = dialogos.get(dialogos.size() - 2);
		((DatePicker) data.findViewById(R.id.myDatePicker)).updateDate(2027, 0, 15);
		confirmar(data);
		TimePicker relogio = (TimePicker) hora.findViewById(R.id.myTimePicker);
		relogio.setHour(8);
		relogio.setMinute(30);
		confirmar(hora);

		DispatchServer.Corrida corrida = servidor.corridas.values().iterator().next();
		assertEquals(DispatchServer.AGENDADA, corrida.status);
		assertEquals("15/01/2027 08:30", corrida.horaAgendamento);
		assertEquals("Rua X, 123 Centro", corrida.endereco);
		assertEquals("Corrida agendada cadastrada com sucesso!", ShadowToast.getTextOfLatestToast());
	}
}
