/*
 * Checks an e-mail address against a precompiled pattern of name, one @, and a dotted domain.
 */
package Util;

import java.util.regex.Pattern;

/**
 * Format check of an e-mail address: name@domain.tld, without blanks and with a single "@".
 */
public class CL_Validate
{
    private static final Pattern m_patEmail = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s.]+$");

/**
 * @param _sEmail the address typed by the user
 * @return true when the address has the form name@domain.tld
 */
public static boolean isEmailValid(String _sEmail)
{
    return m_patEmail.matcher(_sEmail).matches();
}
}
