package com.alrolor.alrolorFunctions;

import java.util.Random;

/**
 * Random data for filling test registrations.
 */
public class GeneratorData {

    private static final String LETRAS = "abcdefghijklmnopqrstuvwxyz";
    private final Random random = new Random();

    /** Eight to twelve random lower-case letters. */
    public String randomIdentifier() {
        StringBuilder s = new StringBuilder();
        int tamanho = 8 + random.nextInt(5);
        for (int i = 0; i < tamanho; i++) {
            s.append(LETRAS.charAt(random.nextInt(LETRAS.length())));
        }
        return s.toString();
    }
}
