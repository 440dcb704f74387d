/*
 * Two constants recording whether interest in a freight exists or not.
 */
package com.alrolor.Enums;

public enum FreteInteresse {
    TEM_INTERESSE, SEM_INTERESSE
}
