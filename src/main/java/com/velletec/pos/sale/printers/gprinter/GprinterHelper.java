/*
 * Final class with no members, constructors or behaviour of its own.
 */
package com.velletec.pos.sale.printers.gprinter;

public final class GprinterHelper {
}
