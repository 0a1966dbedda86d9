/*
 * Stand-in for the MSA SDK's entry point (the OAID of Chinese devices), a device service that
 * can't run here. It hands the listener a supplier with one random OAID per process.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String oaid = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier supplier = () -> oaid;
        listener.OnSupport(true, supplier);
        return 0;
    }
}
