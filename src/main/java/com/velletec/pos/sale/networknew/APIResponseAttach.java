/*
 * Maps replies from the multipart attachment uploads. Success means Status equals 1, while a
 * missing Status stays 0 and counts as failure.
 */
package com.velletec.pos.sale.networknew;

import java.util.ArrayList;

public class APIResponseAttach {
    public int ID;
    public String Message;
    public int ServerID = 0;
    public int Status;
    public ArrayList<ArrayList<Object>> DATA = new ArrayList<>();

    public String getMessage() {
        return Message;
    }

    public boolean isSuccess() {
        return this.Status == 1;
    }
}
