/*
 * Two profile kinds, natural person or legal entity, as plain constants.
 */
package com.alrolor.Enums;

public enum TipoPerfil {
    PESSOA_FISICA, PESSOA_JURIDICA;
}
