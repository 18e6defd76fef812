// Stand-in for OkGo 2.x's CacheMode: written from this app's callers, on OkHttp 3.
package com.lzy.okgo.cache;

/** How replies are cached; the app only ever asks for none. */
public enum CacheMode {
    NO_CACHE
}
