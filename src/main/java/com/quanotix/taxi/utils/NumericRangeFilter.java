package com.quanotix.taxi.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a field an amount: digits, one decimal comma and at most two decimals, with the "R$ "
 * that Utils.formatCentsToCurrency puts before it. A change that would break that is refused.
 */
public class NumericRangeFilter implements InputFilter {

	private static final Pattern VALOR = Pattern.compile("(R\\$ )?\\d*(,\\d{0,2})?");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String resultado = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		return VALOR.matcher(resultado).matches() ? null : dest.subSequence(dstart, dend);
	}
}
