/*
 * Bare holder of two strings and an int icon; no constructor sets them.
 */
package com.velletec.pos.sale.datatypes;

public class TransactionData {
    public String trans,transName;
    public int transIcon;
}
