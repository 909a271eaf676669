package Util;

import java.text.SimpleDateFormat;

/**
 * Date formats. A SimpleDateFormat is not thread safe, so each call returns a new instance.
 */
public class CL_Dateformat
{
/** @return a new "HH:mm:ss" format */
public static SimpleDateFormat getHHmmss()          { return new SimpleDateFormat("HH:mm:ss"); }
/** @return a new "yyyyMMdd" format */
public static SimpleDateFormat getyyyyMMdd()        { return new SimpleDateFormat("yyyyMMdd"); }
/** @return a new "dd/MM/yyyy HH:mm:ss" format */
public static SimpleDateFormat getddMMyyyyHHmmss()  { return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); }
}
