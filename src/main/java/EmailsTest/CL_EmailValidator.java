/*
 * Offers three independent static checks of one address that share no state but the compiled
 * pattern: a cheap structural test, a full pattern match, and a DNS lookup of the domain's MX
 * record that needs the network.
 */
package EmailsTest;

import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

/**
 * Checks of a contact's e-mail address: basic syntax, a stricter pattern, and the MX record of
 * its domain.
 */
public class CL_EmailValidator
{
    private static final Pattern m_patEmail = Pattern.compile("^[A-Za-z0-9._%+-]+@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

/**
 * @return true when the address holds exactly one "@", text on both sides and no blank
 */
public static boolean checkBasicSyntax(String _sEmail)
{
    int iAt = _sEmail.indexOf('@');
    // Examples: a@b passes here but fails checkRegex for lacking a dotted domain; @b.c fails
    // because iAt is 0; a@@b fails because the first and last @ differ; a null address throws
    // NullPointerException.
    return iAt > 0 && iAt == _sEmail.lastIndexOf('@') && iAt < _sEmail.length() - 1 && !_sEmail.matches(".*\\s.*");
}

/**
 * @return true when the local part is made of letters, digits and ._%+- and the domain of labels
 *         ending in a TLD of 2 letters or more
 */
public static boolean checkRegex(String _sEmail)
{
    return m_patEmail.matcher(_sEmail).matches();
}

/**
 * MX lookup of the domain through JNDI DNS; the JVM property "dns.server" (e.g. dns://127.0.0.1:5353) names the DNS server.
 * @return true when the domain has at least one MX record, false on none or any error
 */
public static boolean checkMxRecord(String _sEmail)
{
    try {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        if (System.getProperty("dns.server") != null)
            env.put(Context.PROVIDER_URL, System.getProperty("dns.server"));
        InitialDirContext ctx = new InitialDirContext(env);
        Attribute attr = ctx.getAttributes(_sEmail.substring(_sEmail.lastIndexOf('@') + 1), new String[] { "MX" }).get("MX");
        ctx.close();
        return attr != null && attr.size() > 0;
    } catch (Exception e) {
        return false;
    }
}
}
