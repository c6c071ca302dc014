package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.EditText;

import dispatch.DispatchServer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ride screen started as MainFragment starts it; its timer's task is run here tick by tick. */
public class AcompanharCorridaTest extends AppTestBase {
	private ActivityController<AcompanharCorridaPopup> telaControle;
	private AcompanharCorridaPopup tela;
	private String corrida;

	@Before
	public void abrirTela() throws Exception {
		chamar("solicitarCorridasApp.php?deviceid=" + MainActivity.imei + "&endereco=Rua1space1X&nome=Ana&fone=1"
				+ "&latitude=-23.55&longitude=-46.64&formaPagto=1&observacoes=&tipoAtendimento=1&tipoServico=1"
				+ "&valor=10&destino=Centro&malaGrande=3");
		// Takes the first key; the ride just requested is expected to be the only one on the
		// server.
		corrida = servidor.corridas.keySet().iterator().next();
		Intent intent = new Intent(activity, AcompanharCorridaPopup.class).putExtra("codCorrida", corrida)
				.putExtra("latitude", "-23.55").putExtra("longitude", "-46.64").putExtra("tempoEspera", "1 min");
		// setup drives the screen through create, start, resume and visible before any test runs.
		telaControle = Robolectric.buildActivity(AcompanharCorridaPopup.class, intent).setup();
		tela = telaControle.get();
	}

	@After
	public void pararTimer() throws Exception {
		// The screen's Timer is real, so it is cancelled here to stop its thread from polling
		// after the test.
		timer().cancel();
	}

	private Object campo(String nome) throws Exception {
		// These helpers read private fields by name. Renaming timerAtual, task or jaAtendeuCorrida
		// in the screen makes them throw NoSuchFieldException.
		Field f = AcompanharCorridaPopup.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	private Timer timer() throws Exception {
		return (Timer) campo("timerAtual");
	}

	/** Runs the timer's task on a thread of its own, as the Timer does. */
	private void rodarTimer() throws Exception {
		// TimerTask is a Runnable, so its run is called directly instead of waiting for the
		// Timer's schedule. join makes that single pass finish before the test goes on.
		Thread timer = new Thread((TimerTask) campo("task"));
		timer.start();
		timer.join();
	}

	private void tick() throws Exception {
		rodarTimer();
		idle();
	}

	private boolean pollingParado() throws Exception {
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled. Otherwise
			// this empty task, due in 600000 ms (10 minutes), stays queued until pararTimer
			// cancels the timer.
			timer().schedule(new TimerTask() {
				public void run() {
				}
			}, 600000);
			return false;
		} catch (IllegalStateException cancelado) {
			return true;
		}
	}

	private String label(int id) {
		return texto(tela.getWindow().getDecorView(), id);
	}

	private void aceitar() throws Exception {
		// Driver 7 accepts through the server, and one tick lets the screen notice it.
		chamar("aceitarCorridaApp.php?idTaxista=7&idCorrida=" + corrida);
		tick();
	}

	private static void sim() {
		// Presses the latest alert's positive button, then runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void followsTheRideUntilTheDriverArrives() throws Exception {
		tick();
		assertEquals("Aguardando sua corrida ser aceita ...", ShadowToast.getTextOfLatestToast());
		// Each waiting tick is expected to vibrate for 45 ms.
		assertEquals(45, shadowOf((Vibrator) tela.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Closing is not possible until a driver has accepted the ride.
		assertFalse(tela.findViewById(R.id.btnFechar).isEnabled());

		chamar("aceitarCorridaApp.php?idTaxista=7&idCorrida=" + corrida);
		rodarTimer();
		// The timer's thread asked the server itself: the driver is known before the main thread runs.
		assertTrue((Boolean) campo("jaAtendeuCorrida"));
		idle();
		assertEquals("Motorista: Carlos Souza", label(R.id.txtLabel1));
		assertEquals("Telefone: (11) 98888-0001", label(R.id.txtLabel2));
		assertEquals("Modelo carro: Fiat Siena prata", label(R.id.txtLabel3));
		assertEquals("Distância aproximada: 0.17Km", label(R.id.txtLabel4));
		assertTrue(tela.findViewById(R.id.btnFechar).isEnabled());
		WebView web = tela.findViewById(R.id.id_web_view_browser);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/dados/localizacao_taxista.php?idTaxista=7"));

		// The next tick switches the web view to the route page and keeps polling.
		tick();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/dados/ver_rota_taxista_cliente.php?idTaxista=7"));
		assertFalse(pollingParado());

		// The driver reports a position 0.08 km from the passenger. The following tick shows that
		// distance and cancels the timer.
		chamar("informarPosicaoTaxista.php?idTaxista=7&latitude=-23.5505&longitude=-46.6405");
		tick();
		assertEquals("Distância aproximada: 0.08Km", label(R.id.txtLabel4));
		assertTrue(pollingParado());
	}

	@Test
	public void everyEleventhWaitingTickOffersAHigherFare() throws Exception {
		// Two rounds of 11 ticks check that the raise is offered on every eleventh waiting tick,
		// not only once.
		for (int rodada = 0; rodada < 2; rodada++) {
			for (int i = 0; i < 11; i++) {
				tick();
			}
			assertEquals("Aumentar o valor mínimo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			sim();
			AlertDialog valor = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) valor.findViewById(R.id.edittext)).setText(rodada == 0 ? "abc" : "15,50");
			valor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals("O novo valor da corrida foi enviado com sucesso!", ShadowToast.getTextOfLatestToast());
		// showedToast searches the whole toast history, since the later success toast has replaced
		// the latest one.
		assertTrue(ShadowToast.showedToast("Favor informar um valor numérico (apenas números)!"));
		assertEquals("15.50", servidor.corridas.get(corrida).valor);
	}

	@Test
	public void raisedFareFieldKeepsAnAmountAndShowsItAsCurrencyOutOfFocus() {
		EditText campo = new EditText(tela);
		// The same filters and focus listener the screen uses are applied here to a bare EditText.
		campo.setFilters(AcompanharCorridaPopup.FILTERS);
		campo.setOnFocusChangeListener(AcompanharCorridaPopup.ON_FOCUS);
		// Appending 0 completes two decimals. The extra digit and the second comma that follow are
		// expected to be refused, leaving 12,50.
		campo.setText("12,5");
		campo.append("0");
		campo.append("1");
		campo.append(",");
		assertEquals("12,50", campo.getText().toString());

		// Losing focus shows the currency form, and regaining focus returns the editable form.
		AcompanharCorridaPopup.ON_FOCUS.onFocusChange(campo, false);
		assertEquals("R$ 12,50", campo.getText().toString());
		AcompanharCorridaPopup.ON_FOCUS.onFocusChange(campo, true);
		assertEquals("12,50", campo.getText().toString());
		// A set that is not an amount is expected to leave the field empty.
		campo.setText("1a");
		assertEquals("", campo.getText().toString());
		campo.setText("7");
		// A bare whole number gains cents on focus: 7 becomes 7,00.
		AcompanharCorridaPopup.ON_FOCUS.onFocusChange(campo, true);
		assertEquals("7,00", campo.getText().toString());
	}

	@Test
	public void cancelClosesTheScreenOnlyWhenTheServerCancels() throws Exception {
		// With the ride already marked as cancelled on the server, confirming must not close the
		// screen. aguardarRedeLenta also checks that the confirm does not wait for the network on
		// the main thread.
		servidor.corridas.get(corrida).status = DispatchServer.CANCELADA;
		tela.findViewById(R.id.btnCancelar).performClick();
		aguardarRedeLenta(AcompanharCorridaTest::sim);
		assertFalse(tela.isFinishing());

		// Once the ride is back to waiting, the cancel goes through: the server records it, the
		// screen finishes and the polling stops.
		servidor.corridas.get(corrida).status = DispatchServer.AGUARDANDO;
		tela.findViewById(R.id.btnCancelar).performClick();
		aguardar(AcompanharCorridaTest::sim);
		assertEquals("A corrida foi cancelada com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(DispatchServer.CANCELADA, servidor.corridas.get(corrida).status);
		assertTrue(tela.isFinishing());
		assertTrue(pollingParado());
	}

	@Test
	public void closeAfterTheCarCame() throws Exception {
		aceitar();
		tela.findViewById(R.id.btnFechar).performClick();
		sim();
		assertTrue(tela.isFinishing());
		assertTrue(pollingParado());
	}

	@Test
	public void aScreenTheSystemDestroysPollsNoMore() throws Exception {
		// The system destroys the screen without any button press, and the screen must cancel its
		// own timer.
		telaControle.pause().stop().destroy();
		assertTrue(pollingParado());
	}

	@Test
	public void backKeepsTheScreen() {
		// The back key must only show a toast and leave the screen open.
		tela.onBackPressed();
		assertEquals("Use o botão CANCELAR caso deseje fechar a tela!", ShadowToast.getTextOfLatestToast());
		assertFalse(tela.isFinishing());
	}
}
