// Stand-in for OkGo 2.x's Converter: written from this app's callers, on OkHttp 3.
package com.lzy.okgo.convert;

import okhttp3.Response;

/** Turns a reply into the callback's result; runs off the main thread. */
public interface Converter<T> {
    T convertSuccess(Response response) throws Exception;
}
