// Stand-in for the Facebook SDK's HttpMethod, which can't be had here.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET; the SDK also has POST and DELETE.
     */
    GET
}
