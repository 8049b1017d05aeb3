/*
 * Builds a request body from a command name plus key/value entries, which put appends in call
 * order, so a repeated key is kept twice.
 */
package com.velletec.pos.sale.networknew;

import java.util.ArrayList;

public class APIRequest {
    public String Cs = "";

    public APIRequest(String commandName) {
        this.Cs = commandName;
    }

    public ArrayList<Request> request = new ArrayList<>();

    public void put(String key, String value) {
        request.add(new Request(key, value));
    }
}
