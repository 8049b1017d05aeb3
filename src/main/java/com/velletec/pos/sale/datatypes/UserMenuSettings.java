/*
 * Public int flags with no logic, set directly by callers.
 */
package com.velletec.pos.sale.datatypes;

public class UserMenuSettings {

    /**
     * Every field on this line and the next two defaults to 1 except ZRI, UP, LSH and CSW; the
     * later fields default to 0, apart from SVDU, OTHM and SRRate.
     */
    public int S =1, SO =1, SR =1, R =1, P =1, ST =1, E =1;
    public int I =1, ZRI =0, UP =0, LSH =0;
    public int PC =1, UPR =1, CSW =0, TFM =1;
    public int CSL =0;
    public int CVD =0;
    public int STR =0;
    public int SVDU =1;
    public int ULT =0;
    public int ORC =0;
    public int CI =0;
    public int CD2 =0;
    public int GRV =0;
    public int PS =0, OA =0, PRD =0, DVN =0, HLS =0, OV =0, TOI =0;
    public int TII =0;
    public int DST =0, UST =0, MLST =0;

    public int HDSC =0;

    public int HCSK =0;
    public int OTHM =1;

    public int VII =0;

    public int ELB =0;

    public int TMS =0;

    public int SRRate =1;

}
