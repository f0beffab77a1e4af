/*
 * Converts between Date and text for the Simple XML serializer. Reading tries four ISO-style
 * patterns in order, all in UTC, and returns the first that parses. Writing always uses the first
 * pattern, so output keeps milliseconds and a numeric offset.
 */
package com.QuareZa.ServiceClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.simpleframework.xml.transform.Transform;

public class DateFormatTransformer implements Transform<Date> {

    DateFormat[] formats = new DateFormat[4];

    public DateFormatTransformer()
    {
        // Order matters: DateFormat.parse reads only a leading part of the text, so a shorter
        // pattern placed first would accept a longer string and drop its milliseconds or zone.
        formats[0] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        formats[0].setTimeZone(TimeZone.getTimeZone("UTC"));

        // The trailing Z is matched as literal text here, so the UTC zone set on the format
        // decides the instant.
        formats[1] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formats[1].setTimeZone(TimeZone.getTimeZone("UTC"));

        formats[2] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        formats[2].setTimeZone(TimeZone.getTimeZone("UTC"));

        // This text has no zone, so the UTC setting makes it a UTC time.
        formats[3] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formats[3].setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date read(String s) throws Exception {
        // try each known format in turn
        for(DateFormat df : formats)
            try {
                // A failed parse throws and is caught so the next pattern gets a try; if all four
                // fail, the caller gets an exception naming the input.
                return df.parse(s);
            } catch (Exception ignored){}
        throw new Exception("Cannot parse date: " + s);
    }

    @Override
    public String write(Date date) throws Exception {
        return formats[0].format(date);
    }
}
