/*
 * Gives Gson-mapped shapes for server replies. The wrapper's single field d carries a Response
 * whose Status of 1 means success and whose DATA holds nested lists of untyped values. Two nested
 * static classes extend BaseResponse, for the e-invoice and country/state calls. Their success
 * test is therefore BaseResponse's status == 200, not Status == 1.
 */
package com.velletec.pos.sale.networknew;

import java.util.ArrayList;

public class APIResponse {
    public Response d = new Response();

    /**
     * Non-static inner class, so each instance belongs to an enclosing APIResponse; the field d
     * supplies one as soon as the wrapper is constructed.
     */
    public class Response {
        public int ID;
        public String Message;
        public int ServerID = 0;
        public int Status;
        public String __type;
        public ArrayList<ArrayList<Object>> DATA = new ArrayList<>();

        public int getID() {
            return ID;
        }

        public String getMessage() {
            return Message;
        }

        public int getServerID() {
            return ServerID;
        }

        public int getStatus() {
            return Status;
        }

        public String get__type() {
            return __type;
        }

        /**
         * Only a Status of exactly 1 counts; if the reply omits Status it stays at the int default
         * 0, which reads as failure.
         */
        public boolean isSuccess() {
            return this.Status == 1;
        }

        public void set__type(String __type) {
            this.__type = __type;
        }
    }

    public static class IEInvoiceResponse extends BaseResponse {
        public ArrayList<ArrayList<IEInvoiceResponseData>> DATA;

        public static class IEInvoiceResponseData {
            public String INDEIDetails;
            public String INDEIIRNNumber;
            public String INDEIACKNumber;
            public String INDEIACKDate;
            public String INDEIQREncryptedData;
        }
    }

    public static class GetCountryState extends BaseResponse {
        public static class CountryData {
            public int ID;
            public String CountryName;
            public String CurrencySymbol;
            public String MainCurrency;
            public String DecimalCurrency;
            public int CurrencyNOD;
        }

        public static class StateData {
            public String State;
            public int StateCode;
            public int countryId;
        }

        public ArrayList<CountryData> data;
        public ArrayList<StateData> data2;
    }
}
