/*
 * Pairs a name with a list of Country objects through plain getters and setters.
 */
package com.velletec.pos.sale.datatypes;

import java.util.ArrayList;

public class Continent {
    private String name;
    private ArrayList<Country>countryList=new ArrayList<>();

    /**
     * Stores the caller's list reference in place of the initial empty list, so a null argument
     * makes getCountryList return null.
     */
    public Continent(String name, ArrayList<Country> countryList) {
        this.name = name;
        this.countryList = countryList;
    }

    public ArrayList<Country> getCountryList() {
        return countryList;
    }

    public String getName() {
        return name;
    }

    public void setCountryList(ArrayList<Country> countryList) {
        this.countryList = countryList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
