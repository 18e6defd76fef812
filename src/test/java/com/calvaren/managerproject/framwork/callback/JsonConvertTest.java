/*
 * Checks that JsonConvert turns an OkHttp response body into the type given as its type argument.
 * It fills the LzyResponse fields, leaves data null when the data type is Void, and throws
 * IllegalStateException with a fixed message for some cases: the listed error codes, any other
 * non-zero code, a type argument that is not parameterized, and a parameterized type whose raw
 * class is not LzyResponse. Every response is built in memory by reply, so no network is used.
 */
package com.calvaren.managerproject.framwork.callback;

import com.calvaren.managerproject.framwork.model.LzyResponse;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class JsonConvertTest {

    /**
     * Wraps the JSON text in a finished 200 response. Response.Builder will not build without a
     * request, protocol, code and message, so a placeholder request is attached.
     */
    private static Response reply(String json) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    /**
     * Converts a reply that carries the given code, msg "m" and an empty data list, and returns
     * the message of the IllegalStateException that must follow.
     */
    private static String error(int code) {
        // The trailing {} makes an anonymous subclass, so the type argument is kept in its generic
        // superclass and can be read at run time.
        return assertThrows(IllegalStateException.class, () -> new JsonConvert<LzyResponse<List<String>>>() {}
                .convertSuccess(reply("{\"code\":" + code + ",\"msg\":\"m\",\"data\":[]}"))).getMessage();
    }

    @Test
    public void parsesDataReply() throws Exception {
        LzyResponse<List<String>> r = new JsonConvert<LzyResponse<List<String>>>() {}
                .convertSuccess(reply("{\"code\":0,\"msg\":\"ok\",\"status\":true,\"data\":[\"a\",\"b\"]}"));
        assertEquals(0, r.code);
        assertEquals("ok", r.msg);
        assertTrue(r.status);
        assertEquals(Arrays.asList("a", "b"), r.data);
    }

    @Test
    public void voidReplyKeepsOnlySimpleFields() throws Exception {
        LzyResponse<Void> r = new JsonConvert<LzyResponse<Void>>() {}
                .convertSuccess(reply("{\"code\":0,\"msg\":\"done\",\"status\":true,\"data\":{\"x\":1}}"));
        assertEquals("done", r.msg);
        assertTrue(r.status);
        assertNull(r.data);
    }

    @Test
    public void errorCodesAndBadTypesThrow() {
        // Codes 104, 105, 106 and 300 each give their own fixed message. Any other non-zero code,
        // such as 7, gives a message built from the code and the msg text.
        assertEquals("用户授权信息无效", error(104));
        assertEquals("用户收取信息已过期", error(105));
        assertEquals("用户账户被禁用", error(106));
        assertEquals("其他乱七八糟的等", error(300));
        assertEquals("错误代码：7，错误信息：m", error(7));
        // String has no type parameters and gives one message. List<String> is parameterized but
        // its raw class is not LzyResponse, so it gives a different one.
        assertEquals("没有填写泛型参数", assertThrows(IllegalStateException.class,
                () -> new JsonConvert<String>() {}.convertSuccess(reply("{}"))).getMessage());
        assertEquals("基类错误无法解析!", assertThrows(IllegalStateException.class,
                () -> new JsonConvert<List<String>>() {}.convertSuccess(reply("[]"))).getMessage());
    }
}
