// Stand-in for Facebook's Graph API profile call, which these machines lack (see
// com.dranevik.sdk.main.ConnectivityManager, whose sFacebookUrl points here): GET /<user id>
// with access_token answers the profile held here for that user when the token matches, and an
// OAuthException error (HTTP 400) otherwise. Profiles use the Graph API's field names (age_range,
// birthday, gender, hometown, relationship_status, education, location).
package com.dranevik.standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class FacebookStandIn extends LoopbackJsonServer.ProfileServer {

    public FacebookStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected Reply answer(String path, Map<String, String> query, String body) {
        JsonObject profile = profile(path, query.get("access_token"));
        if (profile == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid OAuth access token.");
            error.addProperty("type", "OAuthException");
            error.addProperty("code", 190);
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            return new Reply(400, reply);
        }
        return new Reply(200, profile);
    }
}
