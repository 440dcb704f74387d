/*
 * Three constants naming tracker categories, with no behaviour attached here.
 */
package com.alrolor.Enums;

public enum  TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER;
}
