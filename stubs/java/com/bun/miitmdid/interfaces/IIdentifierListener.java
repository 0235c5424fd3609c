/* Stand-in for the MSA device-identifier SDK (not served by any registry): its result callback. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
