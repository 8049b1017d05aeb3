/*
 * Serializable pair of ledger id and name, starting at 0 and empty.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class ScannedResultLedgerDetails implements Serializable
{
    public int LID=0;
    public String LNAME="";
}
