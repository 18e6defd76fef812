// Stand-in for OkGo 2.x's GetRequest: written from this app's callers, on OkHttp 3.
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    RequestBody body() {
        return null;
    }
}
