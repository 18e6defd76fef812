// Stand-in for OkGo 2.x's PostRequest: written from this app's callers, on OkHttp 3.
package com.lzy.okgo.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Sends file params as a multipart form, otherwise the JSON text (or an empty body). */
public class PostRequest extends BaseRequest<PostRequest> {

    private final Map<String, File> files = new LinkedHashMap<>();
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest params(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    RequestBody body() {
        if (!files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, File> f : files.entrySet()) {
                b.addFormDataPart(f.getKey(), f.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            }
            return b.build();
        }
        if (json != null) return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return RequestBody.create(null, new byte[0]);
    }
}
