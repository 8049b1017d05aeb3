/*
 * An empty final class with no members, which cannot be subclassed.
 */
package com.velletec.pos.sale.activity;

public final class EmptyActivityStubE {
}
