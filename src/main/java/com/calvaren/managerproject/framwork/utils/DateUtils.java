/*
 * Formats Unix seconds as date-time text and keeps one timestamp string shared by the whole
 * process.
 */
package com.calvaren.managerproject.framwork.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {



  /**
   * This stays null until saveTimeStamp is first called.
   */
  private static String timeStamp;

  /*转换date格式成字符串*/
  public static String dateToString(String millSend){
    // The input is in seconds. For example, "60" becomes 60000 ms and is shown in the JVM's
    // default time zone. Non-numeric text throws NumberFormatException.
    long mills = (Long.valueOf(millSend))*1000;
    Date date=new Date(mills );
    SimpleDateFormat    sdf    =    new    SimpleDateFormat    (    "yyyy-MM-dd HH:mm:ss"    );
    return sdf.format(date);
  }



  public static void saveTimeStamp(String timestamp){
    timeStamp =  timestamp;
  }

  public static String getTimeStamp() {
    return timeStamp;
  }
}
