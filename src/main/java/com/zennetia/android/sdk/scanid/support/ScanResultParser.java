package com.zennetia.android.sdk.scanid.support;

import java.util.Calendar;
import java.util.HashMap;

public final class ScanResultParser {
    private String rawText;
    public HashMap<String, String> fields;

    private FieldExtractor parser;

    public ScanResultParser(String rawString) {
        rawText = rawString;
        parser = new FieldExtractor(rawString);
        fields = parser.extractFields();

    }

    public static Calendar parseDate(String dateString) {
        String formathaving = "";

        // If the last four digits are at most 1231, they are a month and day and the input is read
        // as YYYYMMDD; otherwise they are a year and it is read as DDMMYYYY. For example
        // "25121990" ends in 1990 and is read as day 25, month 12, and "19901225" as year 1990.
        // Input shorter than 8 digits, or non-numeric input, throws.
        if (Integer.parseInt(dateString.substring(4, 8)) <= 1231)
            formathaving = "Other";
        else
            formathaving = "ISO";

        int day, month, year;
        Calendar cal = Calendar.getInstance();
        if (formathaving.equals("ISO")) {
            year = Integer.parseInt(dateString.substring(4, 8));

            day = Integer.parseInt(dateString.substring(0, 2));
            month = Integer.parseInt(dateString.substring(2, 4));
            new StringBuilder().append("parseDate: ").append(day).append(" ").append(month).append(" ").append(year);
        } else {
            year = Integer.parseInt(dateString.substring(0, 4));
            month = Integer.parseInt(dateString.substring(4, 6));
            day = Integer.parseInt(dateString.substring(6, 8));
        }
        // Calendar months start at 0, hence month - 1. Milliseconds keep the current time's value
        // because only the fields up to seconds are set.
        cal.set(year, month - 1, day, 0, 0, 0);
        return cal;
    }

    public String getFirstName() {
        String firstname = fields.get("FirstName");
        if (firstname == null || firstname.isEmpty()) {
            String fullname = fields.get("Name");
            if (fullname == null || fullname.isEmpty()) {
                return "";
            } else {
                String[] splitted = fullname.split(" ");
                // When a name has more than three words, every word after the first is returned
                // joined by single spaces. With three words or fewer, only the first word is used.
                if (splitted.length > 3) {
                    firstname = "";
                    for (int i = 1; i < splitted.length; i++) {

                        firstname = firstname + splitted[i].trim();
                        if (i < splitted.length - 1)
                            firstname = firstname + " ";

                    }
                    return firstname;
                } else {
                    firstname = splitted[0];
                }
            }
        }
        firstname = firstname.trim();
        return firstname;


    }

}
