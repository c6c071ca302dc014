package com.quanotix.taxi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Brazilian amounts in cents: "12,50" to edit, "R$ 12,50" to show; parsing reads either back. And
 * a toast that a thread asking the server can show.
 */
public class Utils {

	/** Shows a long toast on the main thread, whichever thread calls. */
	public static void avisar(final Context contexto, final String texto) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(contexto.getApplicationContext(), texto, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static int parseAmountToCents(String amount) {
		String valor = amount.replace("R$", "").replace(".", "").trim();
		if (valor.equals("")) {
			return 0;
		}
		String[] partes = valor.split(",", -1);
		int reais = partes[0].equals("") ? 0 : Integer.parseInt(partes[0]);
		int centavos = partes.length > 1 ? Integer.parseInt((partes[1] + "00").substring(0, 2)) : 0;
		return reais * 100 + centavos;
	}

	public static String formatCentsToAmount(int cents) {
		return String.format("%d,%02d", cents / 100, cents % 100);
	}

	public static String formatCentsToCurrency(int cents) {
		return "R$ " + formatCentsToAmount(cents);
	}
}
