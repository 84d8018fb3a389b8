/*
 * Helpers that turn epoch-millisecond timestamps into text, split a year-month string into year
 * and month parts, and split a string on a regular expression.
 */
package com.zalrivo.mobvdt200.diaghistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateStringUtils {

    
    public static String formatTimestamp(long ts) {
        String date="";
        // A timestamp of 0 gives a single space instead of the 1970 epoch date.
        if (ts == 0) {
            date=" ";
        } else {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(new Date(ts));
        }
        return date;
    }

    
	/**
	 * The given string wins. It is built from ts only when it is null and ts is positive, so a
	 * March 2021 timestamp gives "2021.03" and then {"2021","03"}. With no string and no positive
	 * ts, both slots are null.
	 */
	public static String[] yearMonthParts(long ts, String str) {
		if (str == null&&ts>0) {
			str=new SimpleDateFormat("yyyy.MM", Locale.US).format(new Date(ts));
		}
		
				
		return str == null ? new String[2] : parseYearMonth(str);

	}

	private static String[] parseYearMonth(String str) {

		String[] parts = new String[2];
		// The month starts after the separator at index 4. Seven characters give a two-digit month
		// and six give a one-digit month. Any other length leaves both slots null.
		if (str.length() == 7) {
			parts[0] = str.substring(0, 4);
			parts[1] = str.substring(5, 7);
		} else if (str.length() == 6) {
			parts[0] = str.substring(0, 4);
			parts[1] = str.substring(5, 6);
		}

		return parts;
	}
	
	   public static String[] splitString(String inputString, String divString) {
	        if (inputString != null && divString != null) {
	        	  
	        	  // divString is treated as a regular expression, not as literal text.
	        	  return inputString.split(divString);
	        }
	        return null;
	    }

    
}
