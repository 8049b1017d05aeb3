/*
 * Declares an empty final class with no members.
 */
package com.velletec.pos.sale.activity;

public final class EmptyActivityHolder 
{

}
