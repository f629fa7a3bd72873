// Replacement of OkGo 3 (com.lzy.okgo), not served by any registry: only the members this app calls.
package com.lzy.okgo.request.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

/**
 * One request: URL, params, headers, tag and cache settings, sent by execute. The callback's
 * convertResponse runs on an OkHttp thread; every other event is delivered on the main thread.
 * A request whose tag is cancelled delivers nothing more.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;

    protected Request(String url) {
        this.url = url;
    }

    /** The OkHttp request for the current params and headers. */
    protected abstract okhttp3.Request.Builder generateRequest();

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    /** A number, flag or text, sent as its text. */
    public R params(String key, Object value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void execute(final Callback<T> callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    execute(callback);
                }
            });
            return;
        }
        callback.onStart(this);

        final okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = generateRequest().tag(tag);
            for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            request = builder.build();
        } catch (final RuntimeException e) {
            // a missing or malformed URL or header: reported like a failed request
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new Response<T>(null, e));
                    callback.onFinish();
                }
            });
            return;
        }
        final File cacheFile = cacheFile();

        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST || cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
            final T cached = readCache(cacheFile, request, callback);
            if (cached != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCacheSuccess(new Response<>(cached, null));
                    }
                });
                if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                    return;
                }
            }
        }

        final Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    T body;
                    if (cacheFile != null) {
                        ResponseBody raw = response.body();
                        byte[] bytes = raw == null ? new byte[0] : raw.bytes();
                        body = callback.convertResponse(response.newBuilder()
                                .body(ResponseBody.create(raw == null ? null : raw.contentType(), bytes)).build());
                        writeCache(cacheFile, bytes);
                    } else {
                        body = callback.convertResponse(response);
                    }
                    final T result = body;
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new Response<>(result, null));
                            callback.onFinish();
                        }
                    });
                } catch (Throwable e) {
                    fail(call, e);
                }
            }

            private void fail(Call call, final Throwable e) {
                final T cached = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE
                        ? readCache(cacheFile, request, callback) : null;
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        if (cached != null) {
                            callback.onCacheSuccess(new Response<>(cached, null));
                        } else {
                            callback.onError(new Response<T>(null, e));
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private static void deliver(final Call call, final Runnable events) {
        if (call.isCanceled()) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) events.run();
            }
        });
    }

    /** The cache file of this request under the app's cache dir, or null when the mode keeps no cache. */
    private File cacheFile() {
        // DEFAULT keeps no cache in this stub; OkGo's DEFAULT follows the HTTP caching headers.
        if (cacheMode == CacheMode.NO_CACHE || cacheMode == CacheMode.DEFAULT) return null;
        Context context = OkGo.getInstance().getContext();
        if (context == null) return null;
        // Without a cacheKey this stub hashes only the bare URL, so requests that differ only in
        // params share one entry; OkGo's default key adds the params to the URL.
        String key = cacheKey != null ? cacheKey : url;
        try {
            // Cached bodies are files under the cache dir in this stub; OkGo keeps its cache in a
            // SQLite database.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(new File(context.getCacheDir(), "okgo"), String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The cached body converted by the callback, or null when there is none or it no longer converts. */
    private static <T> T readCache(File file, okhttp3.Request request, Callback<T> callback) {
        if (file == null || !file.isFile()) return null;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            okhttp3.Response response = new okhttp3.Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK")
                    .body(ResponseBody.create(null, bytes))
                    .build();
            return callback.convertResponse(response);
        } catch (Throwable e) {
            return null;
        }
    }

    private static void writeCache(File file, byte[] bytes) {
        File folder = file.getParentFile();
        if (!folder.exists() && !folder.mkdirs()) return;
        File temp = new File(folder, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(bytes);
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) temp.delete();
    }
}
