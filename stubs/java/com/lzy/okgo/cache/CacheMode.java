// Replacement of OkGo 3 (com.lzy.okgo), not served by any registry: only the members this app calls.
package com.lzy.okgo.cache;

/** How a request uses the response cache kept under its cache key. */
public enum CacheMode {
    /** Plain request; nothing is read from or written to the cache. */
    DEFAULT,
    /** Plain request; nothing is read from or written to the cache. */
    NO_CACHE,
    /** Request; when it fails the cached body is delivered through onCacheSuccess instead. */
    REQUEST_FAILED_READ_CACHE,
    /** The cached body if there is one, otherwise a request. */
    IF_NONE_CACHE_REQUEST,
    /** The cached body first (if any) through onCacheSuccess, then the request. */
    FIRST_CACHE_THEN_REQUEST
}
