package com.milezo.thebigshared;

/**
 * Utility methods for String and CharSequence class.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns a CharSequence similar to source but stripped of
     * any trailing whitespace.
     *
     * @see java.lang.Character#isWhitespace(char)
     *
     * @param source The string to trim.
     * @return The source stripped of any trailing whitespace, or
     * an empty string if source is null.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        if(source == null)
            return "";

        int i = source.length();

        // Loop back to the first non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }


        // "ab  " gives i = 1 and returns "ab". An empty or all-whitespace input returns an empty
        // sequence.
        return source.subSequence(0, i+1);
    }
}
