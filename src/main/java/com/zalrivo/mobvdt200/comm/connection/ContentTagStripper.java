/*
 * Removes the first tag that begins with "<type content", up to its next '>', and keeps the text
 * around it; for example "a<type content=1>b" becomes "ab". Text without such a tag, or with no
 * '>' after it, comes back unchanged.
 */
package com.zalrivo.mobvdt200.comm.connection;

import com.zalrivo.mobvdt200.base.XmlUtils;

public class ContentTagStripper extends XmlUtils {
   public static String stripTypeTag(String message) {
      if (message.contains("<type content")) {
         int start = message.indexOf("<type content");
         String strMid = message.substring(0, start);
         String remainder = message.substring(start, message.length());
         int end = remainder.indexOf(">");
         remainder = remainder.substring(end + 1, remainder.length());
         message = strMid + remainder;
      }

      return message;
   }
}
