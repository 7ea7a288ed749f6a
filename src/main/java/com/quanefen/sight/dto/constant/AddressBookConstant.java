/*
 * Distinct integer codes for three online states: login is 1, logout is 2 and unknown is 3.
 */
package com.quanefen.sight.dto.constant;

public class AddressBookConstant {
    public static final int ONLINE_STATUS_LOGIN = 1;
    public static final int ONLINE_STATUS_LOGOUT = 2;
    public static final int ONLINE_STATUS_UNKNOWN = 3;
}
