/*
 * Returns the JVM working directory with a trailing slash, read anew each call.
 */
package Util;

/**
 * Folder of the program: the working directory, read on each call, with a trailing "/".
 */
public class CL_Path
{
/**
 * @return System.getProperty("user.dir") + "/"
 */
public static String getDefault()
{
    return System.getProperty("user.dir") + "/";
}
}
