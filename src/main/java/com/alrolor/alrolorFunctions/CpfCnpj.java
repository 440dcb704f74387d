package com.alrolor.alrolorFunctions;

import java.util.Random;

/**
 * Makes CPF and CNPJ numbers with valid check digits, for filling test registrations.
 */
public class CpfCnpj {

    private final Random random = new Random();

    public String geraCpf() {
        int[] n = digitos(9);
        n = digito(n, new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2});
        n = digito(n, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
        return texto(n);
    }

    public String geraCnpj() {
        int[] n = digitos(12);
        n = digito(n, new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
        n = digito(n, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
        return texto(n);
    }

    private int[] digitos(int quantos) {
        int[] n = new int[quantos];
        for (int i = 0; i < quantos; i++) {
            n[i] = random.nextInt(10);
        }
        // A number of one repeated digit is refused by Util, so the last digit differs.
        n[quantos - 1] = (n[0] + 1) % 10;
        return n;
    }

    /** Appends the check digit: 11 less the remainder of the weighted sum, 0 when that is 10 or 11. */
    private static int[] digito(int[] n, int[] pesos) {
        int soma = 0;
        for (int i = 0; i < pesos.length; i++) {
            soma += n[i] * pesos[i];
        }
        int resto = soma % 11;
        int[] r = java.util.Arrays.copyOf(n, n.length + 1);
        r[n.length] = resto < 2 ? 0 : 11 - resto;
        return r;
    }

    private static String texto(int[] n) {
        StringBuilder s = new StringBuilder();
        for (int d : n) {
            s.append(d);
        }
        return s.toString();
    }
}
