package com.tellanix.glog.util;

public class IPv4Validator {

    public static final String DELIM = "\\.";

    /**
     * Null or blank input is false. Otherwise there must be exactly four dot-separated parts, each
     * an integer in 0..255.
     */
    public boolean isValidIP(final String ip) {
        if (ip == null || "".equals(ip.trim())) return false;

        final String[] addr = ip.split(DELIM);/* check if there are only 4 elements. */
        if (addr.length != 4) return false;

        /* check if each element is within 0..255 range */
        for (String elem : addr) {
            try {
                int value = Integer.parseInt(elem);
                if (value < 0 || value > 255) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }
}
