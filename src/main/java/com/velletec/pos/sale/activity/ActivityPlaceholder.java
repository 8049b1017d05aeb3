/*
 * An empty final class with no members, state or behavior.
 */
package com.velletec.pos.sale.activity;

public final class ActivityPlaceholder {}
