/*
 * Two states, active or inactive; Checkin stores one as its acao.
 */
package com.alrolor.Enums;

public enum StatusCheckin {
    ATIVO, INATIVO;
}
