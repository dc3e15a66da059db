package com.android.inputmethod.latin.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so that pending messages do not keep it alive.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {
    private final WeakReference<T> ownerInstanceRef;

    public LeakGuardHandlerWrapper(T ownerInstance) {
        ownerInstanceRef = new WeakReference<>(ownerInstance);
    }

    public T getOwnerInstance() {
        return ownerInstanceRef.get();
    }
}
