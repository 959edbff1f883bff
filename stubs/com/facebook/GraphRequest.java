// Stand-in for the Facebook SDK's GraphRequest, which can't be had here: it answers "me" and "me/friends" for the account set on FacebookSdk.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me");
        request.setCallback(response -> callback.onCompleted(response.getJSONObject(), response));
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The method is ignored in this stub, whereas the SDK's setHttpMethod sets the HTTP method the
     * request is sent with.
     */
    public void setHttpMethod(HttpMethod httpMethod) {
    }

    /** Answers on the main looper, as the SDK delivers its responses. */
    public void executeAsync() {
        // The SDK's executeAsync returns a GraphRequestAsyncTask and sends the request over the
        // network; this stub returns nothing and builds its answer on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null)
                callback.onCompleted(response);
        });
    }

    /** The next page: this request again with the "after" cursor of the page just read. */
    GraphRequest pagedRequest(String after) {
        GraphRequest next = new GraphRequest(accessToken, graphPath);
        next.parameters = new Bundle(parameters);
        next.parameters.putString("after", after);
        next.callback = callback;
        return next;
    }

    private GraphResponse execute() {
        JSONObject account = FacebookSdk.account;
        if (accessToken == null || account == null || !accessToken.userId.equals(account.optString("id")))
            return new GraphResponse(this, null, new FacebookException("Invalid OAuth access token."));
        try {
            if (graphPath.equals("me"))
                return new GraphResponse(this, me(account), null);
            if (graphPath.equals("me/friends"))
                return new GraphResponse(this, friendsPage(), null);
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(this, null, new FacebookException("Unknown path components: /" + graphPath));
    }

    // Only the asked-for top-level fields (id always); "picture.width(200)" and "location{location}" name picture and location.
    private JSONObject me(JSONObject account) throws JSONException {
        JSONObject me = new JSONObject().put("id", account.get("id"));
        for (String field : topLevelFields(parameters.getString("fields", "id,name")))
            if (account.has(field))
                me.put(field, account.get(field));
        return me;
    }

    private static List<String> topLevelFields(String fields) {
        List<String> names = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '{' || c == '(') depth++;
            else if (c == '}' || c == ')') depth--;
            else if (c == ',' && depth == 0) {
                names.add(fields.substring(start, i).split("[.{(]", 2)[0].trim());
                start = i + 1;
            }
        }
        return names;
    }

    // At most "limit" (default 25) ids from the "after" cursor on; "paging.next" is there only when more remain.
    private JSONObject friendsPage() throws JSONException {
        List<String> ids = FacebookSdk.friendIds;
        int limit = parameters.getInt("limit", 25);
        int from = Integer.parseInt(parameters.getString("after", "0"));
        int to = Math.min(ids.size(), from + limit);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++)
            data.put(new JSONObject().put("id", ids.get(i)));
        JSONObject page = new JSONObject().put("data", data);
        if (to < ids.size())
            page.put("paging", new JSONObject()
                    .put("cursors", new JSONObject().put("after", String.valueOf(to)))
                    .put("next", graphPath + "?limit=" + limit + "&after=" + to));
        return page;
    }
}
