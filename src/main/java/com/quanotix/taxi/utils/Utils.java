package com.quanotix.taxi.utils;

/**
 * Brazilian amounts in cents: "12,50" to edit, "R$ 12,50" to show; parsing reads either back.
 */
public class Utils {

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
