/*
 * Parses a timestamp with milliseconds and a colon-separated zone offset into a Joda DateTime,
 * printing it to stdout.
 */
package pl.brarerix.mojeing.utils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateParser {

	 static public DateTime parseDateTime(String time) {
	        DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").withLocale(Locale.ENGLISH).parseDateTime(time);
	        System.out.println(dateTime);
	        return dateTime;  
	    }
}
