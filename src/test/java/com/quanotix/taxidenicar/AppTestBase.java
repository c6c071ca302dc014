package com.quanotix.taxidenicar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.taxi.model.XMLParser;
import com.quanotix.taxi.ui.MainFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dispatch.DispatchServer;

/**
 * Starts the server stand-in and MainActivity through its launcher intent; the location fix, the
 * geocoder's answer and the location permission are the host's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class, qualifiers = "pt-rBR")
public abstract class AppTestBase {
	protected DispatchServer servidor;
	protected ActivityController<MainActivity> controle;
	protected MainActivity activity;

	@Before
	public void iniciar() throws Exception {
		// The app keeps the address in statics that outlive an activity; each test starts afresh.
		for (Field f : MainFragment.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && Modifier.isPrivate(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		HostGeocoder.linhas = new String[] { "Rua X, 123 - Centro", "Cidade - UF", "Brasil" };
		HostGeocoder.atraso = 0;
		servidor = new DispatchServer(0, Paths.get("stubs/server/dispatch/taxistas.csv"));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controle = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controle.get();
		MainActivity.caminhoServidor = "http://localhost:" + servidor.porta();
		idle();
	}

	@After
	public void parar() {
		servidor.parar();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void esperar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Does acao, then waits, 5 s at most, for the threads that it started, and runs what they posted. */
	protected static void aguardar(Runnable acao) throws InterruptedException {
		Set<Thread> antes = Thread.getAllStackTraces().keySet();
		acao.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!antes.contains(t) && !t.isDaemon() && !t.getName().startsWith("Timer")) {
				t.join(5000);
			}
		}
		idle();
	}

	/**
	 * aguardar with every answer of the server and the geocoder 2 s late; fails if acao itself
	 * waited for one.
	 */
	protected void aguardarRedeLenta(Runnable acao) throws InterruptedException {
		servidor.atraso = 2000;
		HostGeocoder.atraso = 2000;
		long inicio = System.nanoTime();
		aguardar(() -> {
			acao.run();
			assertTrue("the main thread waited for the network", System.nanoTime() - inicio < 1_500_000_000L);
		});
		servidor.atraso = 0;
		HostGeocoder.atraso = 0;
	}

	/** The device's location fix, and the geocoder's answer for it. */
	protected void localizar(double latitude, double longitude) throws InterruptedException {
		aguardar(() -> darLocalizacao(latitude, longitude));
	}

	protected void darLocalizacao(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** Taps a drawer item, 1 being the map screen. */
	protected void menu(int posicao) {
		ListView lista = view(R.id.left_drawer);
		lista.performItemClick(null, posicao, posicao);
		idle();
	}

	protected void clicar(int id) {
		view(id).performClick();
		idle();
	}

	protected static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	/** A server call as another party makes it (a driver's app, another device). */
	protected String chamar(String chamada) throws Exception {
		return new XMLParser().getXmlFromUrl(MainActivity.caminhoServidor + "/dados/" + chamada);
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected String texto(int id) {
		return texto(activity.getWindow().getDecorView(), id);
	}
}
