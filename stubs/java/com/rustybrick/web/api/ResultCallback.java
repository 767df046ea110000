// Stand-in for the com.rustybrick web client's ResultCallback, not served here.
package com.rustybrick.web.api;

public interface ResultCallback<T> {
    void onResult(T result);
}
