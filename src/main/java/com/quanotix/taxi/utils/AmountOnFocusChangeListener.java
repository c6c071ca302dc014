package com.quanotix.taxi.utils;

import android.view.View;
import android.widget.EditText;

/**
 * Listener quando a view receber foco recebe um formato e quando perde foco recebe outro formato
 */
public class AmountOnFocusChangeListener implements View.OnFocusChangeListener{
    public void onFocusChange(View view, boolean hasFocus) {

        // The view must be an EditText, or this cast throws ClassCastException.
        EditText amountView = (EditText) view;
        // String to display
        String amount;

        if (hasFocus) {
            // Focus is on the field, format as a plain amount for editing
            amount = amountView.getText().toString();
            // Parsing to cents and formatting back normalizes whatever text the field held.
            int cents = Utils.parseAmountToCents(amount);
            amount = Utils.formatCentsToAmount(cents);
            amountView.setText(amount);
            // Selecting all lets the first keystroke replace the whole amount.
            amountView.selectAll();

        } else {
            // Focus left, format as currency
            amount = amountView.getText().toString();
            int cents = Utils.parseAmountToCents(amount);
            amount = Utils.formatCentsToCurrency(cents);
            amountView.setText(amount);
        }

    }
        
}
