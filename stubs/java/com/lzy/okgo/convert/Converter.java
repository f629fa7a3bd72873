// Replacement of OkGo 3 (com.lzy.okgo), not served by any registry: only the members this app calls.
package com.lzy.okgo.convert;

/** Turns an HTTP response into the body handed to the callback; runs on a background thread. */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
