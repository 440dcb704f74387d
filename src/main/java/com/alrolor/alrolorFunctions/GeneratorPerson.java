/*
 * Picks a given name and a surname independently from two fixed lists of eight, for 64
 * combinations, once at construction.
 */
package com.alrolor.alrolorFunctions;

import java.util.Random;

/**
 * A random person's name for filling test registrations.
 */
public class GeneratorPerson {

    private static final String[] NOMES = {"Ana", "Bruno", "Carla", "Daniel", "Eduardo", "Fernanda", "Gustavo", "Helena"};
    private static final String[] SOBRENOMES = {"Silva", "Souza", "Oliveira", "Pereira", "Lima", "Costa", "Almeida", "Rocha"};

    public final String givenName;
    public final String surname;

    public GeneratorPerson() {
        // Each object uses a new Random, and the two public fields never change after the
        // constructor.
        Random random = new Random();
        givenName = NOMES[random.nextInt(NOMES.length)];
        surname = SOBRENOMES[random.nextInt(SOBRENOMES.length)];
    }
}
