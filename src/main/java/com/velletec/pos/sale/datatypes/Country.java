package com.velletec.pos.sale.datatypes;

/**
 * Element of Continent.countryList.
 */
public class Country {
}
