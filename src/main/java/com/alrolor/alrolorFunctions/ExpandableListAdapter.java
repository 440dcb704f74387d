package com.alrolor.alrolorFunctions;

/**
 * The adapter type MinhasOfertasFragment keeps a field of; no list is expanded through it.
 */
public class ExpandableListAdapter {
}
