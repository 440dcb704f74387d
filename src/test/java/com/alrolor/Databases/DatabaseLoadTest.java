/*
 * Checks that constructing a DatabaseLoad fills the city table. Before the load the integrity
 * check fails and afterwards it passes. City lookups then take "City / UF" strings with spaces
 * around the slash.
 */
package com.alrolor.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.alrolor.Models.Cidade;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseLoadTest {

    @Test
    public void primeiraCargaGuardaAsCidadesDoArquivo() {
        AlrolorApplication manager = (AlrolorApplication) RuntimeEnvironment.getApplication();
        assertFalse(manager.getDB().verificaIntegridadeTableCidades());

        // The constructor performs the load itself; the object is not kept.
        new DatabaseLoad(manager);

        assertTrue(manager.getDB().verificaIntegridadeTableCidades());
        // The expected code and latitude are the values the load stores for Campinas.
        Cidade campinas = manager.getDB().getCidadeByNomeCidadeNomeEstado("Campinas / SP");
        assertEquals(10970, campinas.getCodigo());
        assertEquals("-22.90556", campinas.getLatitude());
        assertTrue(manager.getDB().VerificaCidadeExiste("São Paulo / SP"));
        // A name without its state, or under another state, is no city.
        assertFalse(manager.getDB().VerificaCidadeExiste("Campinas"));
        assertFalse(manager.getDB().VerificaCidadeExiste("Campinas / RJ"));
    }
}
