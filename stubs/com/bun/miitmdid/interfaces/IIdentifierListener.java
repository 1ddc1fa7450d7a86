package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's callback (see MdidSdkHelper): the method the project overrides.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
