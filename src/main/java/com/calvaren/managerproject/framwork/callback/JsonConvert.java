/*
 * Converts an OkGo response into a LzyResponse. It reads the generic argument from the concrete
 * subclass, parses the body with Gson and turns non-zero server codes into exceptions. Requests
 * typed with Void parse a SimpleResponse and convert it instead.
 */
package com.calvaren.managerproject.framwork.callback;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;
import com.calvaren.managerproject.framwork.model.LzyResponse;
import com.calvaren.managerproject.framwork.model.SimpleResponse;
import com.calvaren.managerproject.framwork.utils.Convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public class JsonConvert<T> implements Converter<T> {
    @Override
    public T convertSuccess(Response response) throws Exception {

        //以下代码是通过泛型解析实际参数,泛型必须传
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        JsonReader jsonReader = new JsonReader(response.body().charStream());

        // For LzyResponse<Void> the inner argument is Void, so no data field is parsed; this check
        // runs before the raw-type check.
        if (((ParameterizedType) type).getActualTypeArguments()[0] == Void.class) {

            //无数据类型,就是不需要解析data,的网络请求
            SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);

            response.close();

            return (T) simpleResponse.toLzyResponse();
        } else if (rawType == LzyResponse.class) {
            //有数据类的请求,code==0执行成功,将data解析,失败直接调用错误

            LzyResponse<T> lzyResponse = Convert.fromJson(jsonReader, type);
            response.close();

            int code = lzyResponse.code;
            // Only code 0 returns; for example, code 105 throws the expiry message, and code 7
            // throws a message with 7 and the server msg.
            if (code == 0) {
                //do nothing
            } else if (code == 104) {
                throw new IllegalStateException("用户授权信息无效");
            } else if (code == 105) {
                throw new IllegalStateException("用户收取信息已过期");
            } else if (code == 106) {
                throw new IllegalStateException("用户账户被禁用");
            } else if (code == 300) {
                throw new IllegalStateException("其他乱七八糟的等");
            } else {
                throw new IllegalStateException("错误代码：" + code + "，错误信息：" + lzyResponse.msg);
            }

            return (T) lzyResponse;
        } else {
            // Any other outer type, such as List<Foo>, closes the response and throws.
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
    }
}
