/*
 * Formats amounts for display and input. The static getDecimalFormattedString does the grouping
 * and the list adapters also call it. An instance attached to an EditText removes the spaces after
 * each edit, regroups the text and writes the result back.
 */
package com.valmera.andijon_blis;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Groups the whole part of an amount in threes by spaces as it is typed: "1500000" becomes
 * "1 500 000"; a "." fraction is kept as typed.
 */
public class Decimal_formatter implements TextWatcher {
    private final EditText editText;

    public Decimal_formatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The spaces from the last grouping are removed first so the text parses as a number.
        String text = s.toString().replace(" ", "");
        String formatted;
        try {
            formatted = getDecimalFormattedString(text);
        } catch (Exception e) {
            // Text that is not a number, such as a lone "-" while typing, is left as it is.
            return;
        }
        if (!formatted.equals(s.toString())) {
            // setText would call afterTextChanged again, so the listener is removed around it; the
            // cursor is then moved to the end.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }

    /**
     * "37500" gives "37 500" and "12500.5" gives "12 500.5". Throws NumberFormatException on text
     * that is not a number.
     */
    public static String getDecimalFormattedString(String value) {
        // Parsed only so that a non-number throws; the result is discarded.
        new BigDecimal(value);
        int nuqta = value.indexOf('.');
        String butun = nuqta < 0 ? value : value.substring(0, nuqta);
        StringBuilder natija = new StringBuilder();
        for (int i = 0; i < butun.length(); i++) {
            // A space goes before each position where the count of remaining characters is a
            // multiple of three, but never right after a sign: "-150" stays "-150", while "-1500"
            // gives "-1 500".
            if (i > 0 && (butun.length() - i) % 3 == 0 && Character.isDigit(butun.charAt(i - 1))) {
                natija.append(' ');
            }
            natija.append(butun.charAt(i));
        }
        return natija + (nuqta < 0 ? "" : value.substring(nuqta));
    }
}
