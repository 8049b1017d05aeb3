/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package com.velletec.pos.sale.helper;

public final class BareHelper {
}
