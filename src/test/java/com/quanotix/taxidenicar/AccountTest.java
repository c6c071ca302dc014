/*
 * Drives the account screen through the drawer's fourth item. Each save fills the three fields,
 * taps confirm with the server slowed down, and then lets 5 s of main-looper time pass. A first
 * save and a later change must reach the server, the public statics and the preferences. A blank
 * field, a malformed email or a stopped server must each show their toast and store nothing.
 */
package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import dispatch.DispatchServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Before
	public void abrirConta() {
		menu(4);
	}

	/**
	 * aguardarRedeLenta fails the test if the tap blocks the main thread on the network. esperar
	 * then moves the looper clock 5 s forward, so anything posted with a delay up to that long has
	 * run.
	 */
	private void salvar(String nome, String email, String telefone) throws InterruptedException {
		((EditText) view(R.id.edt_nomeCompleto)).setText(nome);
		((EditText) view(R.id.edt_email)).setText(email);
		((EditText) view(R.id.edt_telefone)).setText(telefone);
		aguardarRedeLenta(() -> clicar(R.id.btn_cmd_confirmar));
		esperar(5000);
	}

	@Test
	public void savedAccountIsStoredOnTheServerAndKept() throws InterruptedException {
		salvar("José Maria", "jose@exemplo.com", "(11) 5555-0000");
		assertTrue(ShadowToast.showedToast("Seus dados foram gravados com sucesso!"));
		DispatchServer.Cliente cliente = servidor.clientes.get(MainActivity.imei);
		// The server's copy is expected without the accent, while the statics and the preferences
		// keep the name as typed.
		assertEquals("Jose Maria", cliente.nome);
		assertEquals("jose@exemplo.com", cliente.email);
		assertEquals(cliente.id, MainActivity.codigoUsuario);
		assertEquals("José Maria", MainActivity.nomeUsuario);
		assertEquals("(11) 5555-0000", MainActivity.telefoneUsuario);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("jose@exemplo.com", prefs.getString("txt_email_passageiro", ""));

		// A second save from the same device must update the existing client, not add one: still
		// one client, with the same id.
		salvar("José Maria Silva", "jose@exemplo.com", "(11) 5555-0000");
		assertTrue(ShadowToast.showedToast("Seus dado foram alterados som sucesso!"));
		assertEquals(1, servidor.clientes.size());
		assertEquals("Jose Maria Silva", servidor.clientes.get(MainActivity.imei).nome);
		assertEquals(cliente.id, MainActivity.codigoUsuario);
		assertEquals("José Maria Silva", prefs.getString("txt_nome_passageiro", ""));
	}

	@Test
	public void emptyFieldBadEmailAndServerDownShowTheirToastsAndKeepNothing() throws InterruptedException {
		// The email is left blank, so the all-fields check applies before any check of the email's
		// form.
		salvar("Ana", "", "1234");
		assertEquals("Todos os campos devem ser preenchidos.", ShadowToast.getTextOfLatestToast());
		salvar("Ana", "ana@exemplo", "1234");
		assertEquals("Favor informar um email válido.", ShadowToast.getTextOfLatestToast());
		assertTrue(servidor.clientes.isEmpty());

		// With the server stopped, the save must fail and leave both the static name and the
		// stored preference empty.
		servidor.parar();
		salvar("Ana", "ana@exemplo.com", "1234");
		assertEquals("Não foi possível se comunicar com o servidor. Verifique sua conexão!", ShadowToast.getTextOfLatestToast());
		assertEquals("", MainActivity.nomeUsuario);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("txt_nome_passageiro", ""));
	}
}
