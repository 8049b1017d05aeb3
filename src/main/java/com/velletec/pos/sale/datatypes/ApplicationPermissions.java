/*
 * Holds one public int per feature flag, with no logic of its own, so callers read and write the
 * fields directly.
 */
package com.velletec.pos.sale.datatypes;

import java.io.Serializable;

/**
 * Deserialization restores the stored values and does not rerun the field initializers, so the
 * defaults below apply only to instances built with new.
 */
public class ApplicationPermissions implements Serializable {

    /**
     * The first seven fields and UAE default to 1, and every other field defaults to 0.
     */
    public int salesOrder=1;
    public int sales=1;
    public int salesReturn=1;
    public int receipt=1;
    public int payment=1;
    public int stockTransfer=1;
    public int gstTax=1;
    public int groupwise=0;
    public int freeQty=0;
    public int userControl=0;
    public int itemImage=0;
    public int LG=0;
    public int VchType=0;
    public int ItemFltr=0;
    public int taxSeprate=0;
    public int CSW=0;
    public int BWR=0;
    public int SOL=0;
    public int LBR=0;
    public int AR=0;
    public int X=0;
    public int trip=0;
    public int VISIT=0;
    public int LS=0;
    public int LFltr=0;
    public int SRR=0;
    public int SSMS=0;
    public int SRSMS=0;
    public int RSMS=0;
    public int CESS=0;
    public int EST=0;
    public int O2S=0;
    public int SLB=0;
    public int FIH=0;
    public int STR=0;
    public int AUT=0;
    public int LSD=0;
    public int GSW=0;
    public int UAE=1;


    //-----Production
    public int PHS=0;
    public int GRN=0;

    //----------Dispatch POS-----
    public  int PRD=0;
    public  int DLN=0;


    public int EXCS=0;

    public int LDS=0;//Ledger Data Send
    public int MPLG=0;//Multiple Person login


    public int CA=0;
    public int IEI=0;
}
