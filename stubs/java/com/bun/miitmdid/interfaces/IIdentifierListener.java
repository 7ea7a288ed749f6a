// Stand-in for the MIIT OAID SDK (com.bun.miitmdid, not served): told whether the device offers ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
