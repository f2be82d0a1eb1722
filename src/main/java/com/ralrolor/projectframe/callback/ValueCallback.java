package com.ralrolor.projectframe.callback;

/**
 * Hands one value back to the caller.
 */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
