// Stand-in for the MIIT OAID SDK (com.bun.miitmdid, not served): the device ids a supported phone offers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
