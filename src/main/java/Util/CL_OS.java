/*
 * Powers the machine off at once, choosing Windows or Unix-style shutdown arguments from os.name.
 */
package Util;

import java.io.IOException;

/**
 * Operating system commands.
 */
public class CL_OS
{
/**
 * Shuts the computer down at once ("shutdown -s -t 0" on Windows, "shutdown -h now" elsewhere).
 */
public static void shutdown()
{
    ProcessBuilder pb = System.getProperty("os.name").toLowerCase().startsWith("windows")
            ? new ProcessBuilder("shutdown", "-s", "-t", "0")
            : new ProcessBuilder("shutdown", "-h", "now");
    try {
        // start launches without waiting; a launch failure is printed, not thrown.
        pb.start();
    } catch (IOException e) {
        e.printStackTrace();
    }
}
}
