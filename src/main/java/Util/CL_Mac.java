/*
 * Walks the network interfaces and formats the hardware address of the first non-loopback one that
 * has one, or returns "" when none qualifies or the lookup fails.
 */
package Util;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Hardware address of this computer.
 */
public class CL_Mac
{
/**
 * @return the address of the first non-loopback interface that has one, as "00-1A-2B-3C-4D-5E";
 *         "" when none or on error
 */
public static String getMacAddress()
{
    try {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        // getNetworkInterfaces returns null when the machine has no interface, hence the null
        // check.
        while (en != null && en.hasMoreElements()) {
            NetworkInterface ni = en.nextElement();
            byte[] mac = ni.getHardwareAddress();
            if (ni.isLoopback() || mac == null || mac.length == 0)
                continue;
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two uppercase hex digits, a negative byte such as -1 giving FF,
            // with a dash before every byte but the first.
            for (int i = 0; i < mac.length; i++)
                sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
            return sb.toString();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return "";
}
}
