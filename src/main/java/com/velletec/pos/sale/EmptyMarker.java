/*
 * Declares a final class with no members, fields or behavior.
 */
package com.velletec.pos.sale;

public final class EmptyMarker {
}
