/*
 * Holds the common reply fields that Gson fills. isSuccess compares the lowercase status with 200,
 * and status starts at 404, so a reply lacking it fails.
 */
package com.velletec.pos.sale.networknew;

public class BaseResponse {
    public int status = 404;
    public String __type = "";
    public int ServerID = 0;
    public String Message = "";
    public int ID;
    public int Status;
    public String message = "Network Error";
    public int SUCCESS = 200, FAILED = 201;

    public boolean isSuccess() {
        return status == SUCCESS;
    }
}
