package utils;

import java.io.UnsupportedEncodingException;

/**
 * String helpers that CLDC 1.1 lacks.
 */
public class StringUtils {

    // Characters a URL may hold as they are: the unreserved ones and the URL's own delimiters.
    private static final String URL_SAFE = "-_.~:/?&=%";
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Replaces every occurrence of from in text with to.
     */
    public static String replace(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        // The search resumes after each match, so matches never overlap: "aa" in "aaa" is replaced
        // once.
        while ((found = text.indexOf(from, start)) > -1) {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        // Copies the tail after the last match; with no match the whole text is copied.
        result.append(text.substring(start));
        return result.toString();
    }

    /**
     * Percent-encodes, as UTF-8, every character a URL cannot hold, such as spaces; letters,
     * digits and URL_SAFE are kept, so a whole URL can be passed.
     */
    public static String URLEncode(String url) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || URL_SAFE.indexOf(c) > -1) {
                result.append(c);
            } else {
                byte[] bytes;
                try {
                    bytes = String.valueOf(c).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform's default encoding.
                    bytes = String.valueOf(c).getBytes();
                }
                for (int j = 0; j < bytes.length; j++) {
                    // Each byte becomes two hex digits, high nibble first, and the mask strips the
                    // sign bits: 'é' is C3 A9 in UTF-8, giving %C3%A9.
                    result.append('%').append(HEX.charAt((bytes[j] >> 4) & 0xF)).append(HEX.charAt(bytes[j] & 0xF));
                }
            }
        }
        return result.toString();
    }
}
