// Stand-in for the Facebook SDK's GraphResponse, which can't be had here.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection {
        NEXT
    }

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookException error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The request for the next page, or null when this page has no "paging.next". */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        // direction is ignored; the SDK also offers PREVIOUS.
        JSONObject paging = jsonObject == null ? null : jsonObject.optJSONObject("paging");
        if (paging == null || paging.isNull("next"))
            return null;
        return request.pagedRequest(paging.optJSONObject("cursors").optString("after"));
    }
}
