// Stand-in for Facebook's Graph API profile call, which these machines lack (see
// com.dranevik.sdk.main.ConnectivityManager, whose sFacebookUrl points here): GET /<user id>
// with access_token answers the profile held here for that user when the token matches, and an
// OAuthException error (HTTP 400) otherwise.
package com.dranevik.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FacebookStandIn extends LoopbackJsonServer {
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, JsonObject> mProfiles = new HashMap<>();

    public FacebookStandIn(int port) throws IOException {
        super(port);
    }

    /**
     * profileJson uses the Graph API's field names (age_range, birthday, gender, hometown,
     * relationship_status, education, location).
     */
    public synchronized void putProfile(String userId, String accessToken, String profileJson) {
        JsonObject profile = JsonParser.parseString(profileJson).getAsJsonObject();
        profile.addProperty("id", userId);
        mTokens.put(userId, accessToken);
        mProfiles.put(userId, profile);
    }

    @Override
    protected synchronized Reply answer(String method, String path, Map<String, String> query, String body) {
        String token = query.get("access_token");
        if (!mProfiles.containsKey(path) || token == null || !token.equals(mTokens.get(path))) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid OAuth access token.");
            error.addProperty("type", "OAuthException");
            error.addProperty("code", 190);
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            return new Reply(400, reply);
        }
        return new Reply(200, mProfiles.get(path));
    }
}
