/*
 * Encrypts and decrypts short texts with AES in ECB mode with PKCS5 padding, carrying the cipher
 * bytes as Base64. The two public pairs differ only in which fixed key they pass to the shared
 * encode and decode helpers. Text is converted with UTF-8 both ways, so a round trip with the same
 * key gives back the original string.
 */
package Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts, Base64 output. encrypt/decrypt and myEncrypt/myDecrypt use two
 * different fixed 128-bit keys. A decrypt returns "" for null or "", and a text starting "#ERR"
 * when the input can't be decrypted.
 */
public class CL_CryptoAES
{
    private static final byte[] KEY1 = "Kq7#vT2m!Xw9pL4z".getBytes(StandardCharsets.UTF_8);
    private static final byte[] KEY2 = "r8N$eB3uJ6y@Hc1d".getBytes(StandardCharsets.UTF_8);

public static String encrypt(String _sText)   { return encode(KEY1, _sText); }
public static String decrypt(String _sText)   { return decode(KEY1, _sText); }
public static String myEncrypt(String _sText) { return encode(KEY2, _sText); }
public static String myDecrypt(String _sText) { return decode(KEY2, _sText); }

private static Cipher cipher(byte[] _key, int _iMode) throws Exception
{
    // A new Cipher is created on every call, so concurrent callers never share cipher state.
    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
    c.init(_iMode, new SecretKeySpec(_key, "AES"));
    return c;
}

private static String encode(byte[] _key, String _sText)
{
    try {
        // A null text throws NullPointerException inside the try, which the catch turns into
        // IllegalStateException.
        return Base64.getEncoder().encodeToString(cipher(_key, Cipher.ENCRYPT_MODE).doFinal(_sText.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
        // AES/ECB/PKCS5Padding is available in every JRE.
        throw new IllegalStateException(e);
    }
}

private static String decode(byte[] _key, String _sText)
{
    if (_sText == null || _sText.equals(""))
        return "";
    try {
        return new String(cipher(_key, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(_sText)), StandardCharsets.UTF_8);
    } catch (Exception e) {
        // Bad Base64, the other key or broken padding all end here, so callers must test for the
        // #ERR prefix rather than catch an exception.
        return "#ERR " + e.getMessage();
    }
}
}
