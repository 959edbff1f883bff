/*
 * Turns Retrofit's failure into a single RestError for subclasses, which override
 * failure(RestError). It tries the body as a RestError first, then as a flat JSON string map with
 * an "error" key, and lastly a fixed message.
 */
package com.talvolio.samplemeapp.providers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public abstract class RestCallback<T> implements Callback<T> {

    public void failure(RestError apiError) {
        /* To override if need. */
    }

    @Override
    public void failure(RetrofitError error) {

        RestError toReturn = null;

        try {
            // A missing or non-JSON body throws here and leaves toReturn null, which the check
            // below handles the same as an absent message.
            toReturn = (RestError) error.getBodyAs(RestError.class);
        } catch (Exception e) {
            // Do nothing
        }

        // Sometimes (some server cases) response might contain error in generic JSON map ({"error": "Error message"}).
        if (toReturn == null || toReturn.errorDetails == null) {
            try {
                String genericJson = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                Map<String, String> responseMap = new Gson().fromJson(genericJson, new TypeToken<Map<String, String>>(){}.getType());
                String errorText = responseMap.get("error");
                toReturn = new RestError();
                toReturn.errorDetails = errorText;
                toReturn.code = error.getResponse().getStatus();
            } catch(Exception e) {
                // Also reached when there is no HTTP response, such as a network failure, or when
                // the map parse yields null; code then stays 0.
                toReturn = new RestError();
                toReturn.errorDetails = "There was a server error! Please try again later.";
            }
        }

        failure(toReturn);
    }

}
