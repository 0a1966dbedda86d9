/*
 * Stand-in for the MSA SDK's callback that MdidSdkHelper.InitSdk answers (see MdidSdkHelper).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
