package com.quanotix.taxidenicar;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder: answers every Geocoder with the lines given, or fails as offline when there
 * are none, and records what it was asked.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	public static String[] linhas = { "Rua X, 123 - Centro", "Cidade - UF", "Brasil" };
	public static double[] perguntado;
	/** How long each answer takes, in ms, as over a slow network. */
	public static long atraso;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		perguntado = new double[] { latitude, longitude };
		try {
			Thread.sleep(atraso);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (linhas == null) {
			throw new IOException("sem rede");
		}
		Address a = new Address(Locale.getDefault());
		for (int i = 0; i < linhas.length; i++) {
			a.setAddressLine(i, linhas[i]);
		}
		List<Address> lista = new ArrayList<Address>();
		lista.add(a);
		return lista;
	}
}
