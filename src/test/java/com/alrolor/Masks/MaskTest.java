/*
 * Checks Mask.insert by typing into an EditText one character at a time with the mask's watcher
 * attached, and checks Mask.unmask on already formatted strings.
 */
package com.alrolor.Masks;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskTest {

    /**
     * Appending each character separately fires the watcher once per keystroke, so the mask's
     * literals are inserted as the text grows; the field's final text is returned.
     */
    private static String digita(String mascara, String texto) {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(Mask.insert(mascara, campo));
        for (char c : texto.toCharArray()) {
            campo.append(String.valueOf(c));
        }
        return campo.getText().toString();
    }

    @Test
    public void encaixaOQueEDigitadoNaMascara() {
        // Ten digits against a mask with room for eleven stop after the last digit.
        assertEquals("(11)5555-0100", digita("(##)####-#####", "1155550100"));
        assertEquals("529.982.247-25", digita("###.###.###-##", "52998224725"));
        assertEquals("13015-100", digita("#####-###", "13015100"));
        assertEquals("15/12/2026", digita("##/##/####", "15122026"));
        // The plate keeps its letters; what is typed past the mask is dropped.
        assertEquals("ABC-1234", digita("###-####", "ABC12345"));
        // A partial entry ends at its last character, with no literal after it.
        assertEquals("130", digita("#####-###", "130"));
    }

    @Test
    public void unmaskTiraOQueAMascaraEscreve() {
        // unmask strips dots, dashes, slashes, parentheses and spaces, keeping digits and also
        // letters, as the plate shows.
        assertEquals("52998224725", Mask.unmask("529.982.247-25"));
        assertEquals("1155550100", Mask.unmask("(11) 5555-0100"));
        assertEquals("11222333000181", Mask.unmask("11.222.333/0001-81"));
        assertEquals("ABC1234", Mask.unmask("ABC-1234"));
    }
}
