/*
 * Checks that a string is four dot-separated integers, each from 0 to 255. Null, empty or blank
 * input is rejected.
 */
package com.tellanix.util;

/**
 *  IPv4 格式校验
 *
 */
public class IPv4Validator {
    public static final String DELIM = "\\."; // Dot splitter

    public boolean isValidIP(String str) {
        if (str == null || "".equals(str.trim())) return false;

        // split drops trailing empty parts, so "1.2.3." yields three parts and fails the length
        // check.
        String[] args = str.split(DELIM);
		if (args.length != 4) return false;

        for (String arg : args) {
            try {
                int parsed = Integer.parseInt(arg);

                if (parsed < 0 || parsed > 255) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

}
