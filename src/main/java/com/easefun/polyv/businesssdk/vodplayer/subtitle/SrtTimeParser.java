/*
 * Parses timestamps of the form yyyy-MM-dd HH:mm:ss.SSS in GMT. For example, "1970-01-01
 * 00:00:01.500" gives a Date whose getTime() returns 1500.
 */
package com.easefun.polyv.businesssdk.vodplayer.subtitle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * @hide
 */
public class SrtTimeParser {

    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static Date parseTime(String timeString) throws ParseException {

        dateFormat.setTimeZone( TimeZone.getTimeZone("GMT0"));

        return dateFormat.parse(timeString);
    }
}
