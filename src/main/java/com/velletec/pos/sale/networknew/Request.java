package com.velletec.pos.sale.networknew;

/**
 * One key/value pair of an APIRequest; Gson writes it as {"key":"…","value":"…"}.
 */
public class Request {
    public String key;
    public String value;

    public Request(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
