/* Stand-in for the MSA identifier SDK's listener, told whether the device answers and with what. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
