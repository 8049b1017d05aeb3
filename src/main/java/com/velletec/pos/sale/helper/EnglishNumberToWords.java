/*
 * Rounds the absolute amount to two places and spells the whole part with inWords. When the
 * fraction is non-zero it adds the fraction in words and the company's decimal currency name from
 * dbUtils, then ends with " Only". inWords splits the number into crore, lakh, thousand and
 * hundred groups, and belowHundred spells each group under 100.
 */
package com.velletec.pos.sale.helper;

import com.velletec.pos.sale.MRApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount in words for invoices. The caller writes the currency name in front, so
 * convert(1250.50) gives "One Thousand Two Hundred Fifty and Fifty Paisa Only" (the fraction
 * named by the company's decimal currency), with the Indian grouping (Lakh, Crore).
 */
public class EnglishNumberToWords {
    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    public static String convert(double amount) {
        // HALF_UP at two places turns 10.005 into 10.01; the sign is dropped, so -5 reads "Five
        // Only".
        BigDecimal value = BigDecimal.valueOf(Math.abs(amount)).setScale(2, RoundingMode.HALF_UP);
        long whole = value.longValue();
        int fraction = value.remainder(BigDecimal.ONE).movePointRight(2).intValue();

        StringBuilder words = new StringBuilder(whole == 0 ? "Zero" : inWords(whole));
        if (fraction > 0) {
            words.append(" and ").append(inWords(fraction));
            // Without dbUtils, or with a blank name, no unit word follows the fraction.
            String decimalCurrency = MRApplication.dbUtils == null ? "" : MRApplication.dbUtils.getDecimalCurrency();
            if (decimalCurrency != null && decimalCurrency.trim().length() > 0) {
                words.append(" ").append(decimalCurrency.trim());
            }
        }
        return words.append(" Only").toString();
    }

    public static String convert(float amount) {
        // Going through Float.toString avoids widening artifacts: 0.1f widened to double is
        // 0.100000001…, but its string "0.1" parses back to 0.1.
        return convert(Double.parseDouble(Float.toString(amount)));
    }

    private static String inWords(long n) {
        StringBuilder sb = new StringBuilder();
        // Example: 12345678 gives One Crore, Twenty Three Lakh, Forty Five Thousand, Six Hundred,
        // Seventy Eight. Every group below crore is under 100, and crore recurses for larger
        // values.
        long crore = n / 10000000;
        n %= 10000000;
        if (crore > 0) sb.append(inWords(crore)).append(" Crore ");
        long lakh = n / 100000;
        n %= 100000;
        if (lakh > 0) sb.append(belowHundred((int) lakh)).append(" Lakh ");
        long thousand = n / 1000;
        n %= 1000;
        if (thousand > 0) sb.append(belowHundred((int) thousand)).append(" Thousand ");
        long hundred = n / 100;
        n %= 100;
        if (hundred > 0) sb.append(UNITS[(int) hundred]).append(" Hundred ");
        if (n > 0) sb.append(belowHundred((int) n));
        return sb.toString().trim();
    }

    private static String belowHundred(int n) {
        if (n < 20) return UNITS[n];
        return (TENS[n / 10] + " " + UNITS[n % 10]).trim();
    }
}
