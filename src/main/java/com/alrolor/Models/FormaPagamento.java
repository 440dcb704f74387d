package com.alrolor.Models;

/**
 * A freight's form of payment. The application only keeps a list of them.
 */
public class FormaPagamento {
}
