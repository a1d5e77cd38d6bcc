package com.raldebex.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A whole response envelope {"re_code","message","re_result"}; the body is re_result.
 */
public class DataPackage<T> {
    @SerializedName("re_result")
    private T body;

    public T getBody() {
        return body;
    }
}
