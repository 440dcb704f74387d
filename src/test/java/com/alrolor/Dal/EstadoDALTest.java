/*
 * Checks that EstadoDAL converts between a state's full name, its two-letter code and its numeric
 * code in each direction, and that the list for the state combo holds 27 entries.
 */
package com.alrolor.Dal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EstadoDALTest {

    @Test
    public void convertePorNomeUfECodigo() {
        assertEquals(27, EstadoDAL.MontaComboEstados().size());
        assertEquals(35, EstadoDAL.getCodigoEstado("São Paulo"));
        assertEquals("SP", EstadoDAL.getSiglasFromEstado("São Paulo"));
        assertEquals(41, EstadoDAL.getCodigoFromSiglas("PR"));
        assertEquals("RS", EstadoDAL.getSiglasFromCodigo(43));
        // Lower-case letters resolve too, so the letter lookup does not depend on case.
        assertEquals(53, EstadoDAL.getCodigoFromSiglas("df"));
        // Unknown names and codes give no state.
        assertEquals(0, EstadoDAL.getCodigoEstado("Atlântida"));
        assertEquals("", EstadoDAL.getSiglasFromCodigo(99));
        // A null code gives zero, not an exception.
        assertEquals(0, EstadoDAL.getCodigoFromSiglas(null));
    }
}
