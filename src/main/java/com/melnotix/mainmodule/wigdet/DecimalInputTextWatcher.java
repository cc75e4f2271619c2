package com.melnotix.mainmodule.wigdet;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText to a decimal number: digits and one point, at most maxIntegerDigits before the
 * point and maxDecimalDigits after it. A leading point becomes "0.".
 */
public class DecimalInputTextWatcher implements TextWatcher {
    private EditText editText;
    private int maxIntegerDigits;
    private int maxDecimalDigits;

    public DecimalInputTextWatcher(EditText editText, int maxIntegerDigits, int maxDecimalDigits) {
        this.editText = editText;
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalDigits = maxDecimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        StringBuilder intPart = new StringBuilder();
        StringBuilder decPart = new StringBuilder();
        boolean hasPoint = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.') {
                hasPoint = true;
            } else if (c >= '0' && c <= '9') {
                if (!hasPoint) {
                    if (intPart.length() < maxIntegerDigits) intPart.append(c);
                } else if (decPart.length() < maxDecimalDigits) {
                    decPart.append(c);
                }
            }
        }
        if (hasPoint && intPart.length() == 0) {
            intPart.append('0');
        }
        String fixed = intPart.toString() + (hasPoint && maxDecimalDigits > 0 ? "." + decPart : "");
        if (!fixed.equals(text)) {
            // The replacement calls this watcher again; the fixed text is then left as it is.
            s.replace(0, s.length(), fixed);
            editText.setSelection(editText.getText().length());
        }
    }
}
