// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): the answer to a
// Graph request, the object asked for or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    public GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: object: " + jsonObject + ", error: " + error + "}";
    }
}
