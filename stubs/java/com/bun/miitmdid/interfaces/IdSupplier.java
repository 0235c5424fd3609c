/* Stand-in for the MSA device-identifier SDK (not served by any registry): the identifiers it hands out. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
