package com.alrolor.Masks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks. In a mask each '#' takes the next letter or digit typed, and every other character
 * is written by the mask itself, e.g. "(##)####-#####", "###.###.###-##", "#####-###" or the
 * plate's "###-####", which keeps its letters.
 */
public class Mask {

    /** What was typed, without the characters a mask writes. */
    public static String unmask(String s) {
        return s.replaceAll("[.\\-/()\\s]", "");
    }

    /** A watcher that rewrites the field's text into the mask while it is typed. */
    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }
                String str = unmask(s.toString());
                StringBuilder mascara = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (i >= str.length()) {
                        break;
                    }
                    if (m == '#') {
                        mascara.append(str.charAt(i++));
                    } else {
                        mascara.append(m);
                    }
                }
                if (!mascara.toString().equals(s.toString())) {
                    isUpdating = true;
                    ediTxt.setText(mascara);
                    ediTxt.setSelection(mascara.length());
                    isUpdating = false;
                }
            }
        };
    }
}
