/*
 * Holds people-search filters and renders the string filters in a fixed order; lat, lon, locale
 * and online play no part in toString.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.toolkit.Util;

/**
 * What a people search looks for; empty fields are left out of the query.
 */
public class SearchCriteria {
    public Double lat;
    public Double lon;
    public String tag;
    public String keyword;
    public String locale;
    public String age;
    public String phoneNumber;
    public Boolean online;
    public String gender;
    public String country;

    public static boolean isEmpty(String value) {
        return Util.isEmpty(value);
    }

    /**
     * The criteria as "name=value" pairs joined with commas, the form of a directory match.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String[][] pairs = {{"keyword", keyword}, {"tag", tag}, {"age", age}, {"gender", gender},
                {"country", country}, {"phone", phoneNumber}};
        for (String[] pair : pairs) {
            if (!isEmpty(pair[1])) {
                // A comma is added only before the second and later pairs: keyword "bob" and age
                // "30" give "keyword=bob,age=30". Values are appended as they are, and phoneNumber
                // is written under the name phone.
                sb.append(sb.length() == 0 ? "" : ",").append(pair[0]).append('=').append(pair[1]);
            }
        }
        return sb.toString();
    }
}
