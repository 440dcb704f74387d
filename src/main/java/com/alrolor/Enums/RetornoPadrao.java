/*
 * Result codes for success, a generic error, or one named duplicate or invalid-field failure.
 */
package com.alrolor.Enums;

public enum RetornoPadrao{
    SUCESSO,
    EMAIL_REPETIDO,
    EMAIL_INVALIDO,
    ERRO,
    PLACA_REPETIDA,
    SENHA_INVALIDA,
    CPFCNPJ_REPETIDO,
    INTERESSE_REPETIDO
}
