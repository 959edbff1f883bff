/*
 * Server error holding the JSON "error" text and the numeric "code".
 */
package com.talvolio.samplemeapp.providers;

import com.google.gson.annotations.SerializedName;

public class RestError {
    @SerializedName("error")
    public String errorDetails;
    @SerializedName("code")
    public int code;
}
