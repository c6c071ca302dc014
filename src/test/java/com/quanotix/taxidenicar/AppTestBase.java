package com.quanotix.taxidenicar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import dispatch.DispatchServer;

/** Starts the server stand-in and MainActivity through its launcher intent, as the host would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public abstract class AppTestBase {
	protected DispatchServer servidor;
	protected ActivityController<MainActivity> controle;
	protected MainActivity activity;

	@Before
	public void iniciar() throws Exception {
		servidor = new DispatchServer(0, Paths.get("stubs/server/dispatch/taxistas.csv"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Context app = RuntimeEnvironment.getApplication();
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

	protected void localizar(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		idle();
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected String texto(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
