package com.quanotix.taxi.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * Regroups the whole part of an amount as it is typed, with a DecimalFormat of the given pattern
 * ("#,###" gives "1,500" in an English locale), keeping the decimals as typed and the cursor at
 * the same distance from the end.
 */
public class NumberTextWatcher implements TextWatcher {

	private final EditText campo;
	private final DecimalFormat formato;
	private final char separadorDecimal;

	public NumberTextWatcher(EditText campo, String padrao) {
		this.campo = campo;
		this.formato = new DecimalFormat(padrao);
		this.separadorDecimal = formato.getDecimalFormatSymbols().getDecimalSeparator();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String texto = s.toString();
		int separador = texto.indexOf(separadorDecimal);
		String inteiro = (separador < 0 ? texto : texto.substring(0, separador)).replaceAll("\\D", "");
		String formatado = inteiro.equals("") ? "" : formato.format(new BigInteger(inteiro));
		if (separador >= 0) {
			formatado += texto.substring(separador);
		}
		if (!formatado.equals(texto)) {
			int cursor = formatado.length() - (texto.length() - campo.getSelectionEnd());
			campo.removeTextChangedListener(this);
			campo.setText(formatado);
			campo.setSelection(Math.max(0, Math.min(cursor, formatado.length())));
			campo.addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
