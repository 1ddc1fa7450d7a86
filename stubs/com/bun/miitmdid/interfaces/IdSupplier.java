package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's id holder (see MdidSdkHelper); the project reads nothing from it.
 */
public interface IdSupplier {
}
