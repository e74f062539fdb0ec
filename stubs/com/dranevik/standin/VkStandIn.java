// Stand-in for VK's users.get API method, which these machines lack (see
// com.dranevik.sdk.main.ConnectivityManager, whose sVkUrl points here): GET /method/users.get
// with user_ids and access_token answers {"response":[profile]} from the profile held here when
// the token matches, and VK's error 5 (inside a 200 reply, as VK does) otherwise.
package com.dranevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VkStandIn extends LoopbackJsonServer {
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, JsonObject> mProfiles = new HashMap<>();

    public VkStandIn(int port) throws IOException {
        super(port);
    }

    /**
     * profileJson uses VK's field names (sex, bdate, city{title}, country{title}, university,
     * university_name, home_town, relation, interests).
     */
    public synchronized void putProfile(String userId, String accessToken, String profileJson) {
        JsonObject profile = JsonParser.parseString(profileJson).getAsJsonObject();
        profile.addProperty("id", userId);
        mTokens.put(userId, accessToken);
        mProfiles.put(userId, profile);
    }

    @Override
    protected synchronized Reply answer(String method, String path, Map<String, String> query, String body) {
        String userId = query.get("user_ids");
        String token = query.get("access_token");
        JsonObject reply = new JsonObject();
        if (!"method/users.get".equals(path)) {
            return new Reply(404, reply);
        }
        if (!mProfiles.containsKey(userId) || token == null || !token.equals(mTokens.get(userId))) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", 5);
            error.addProperty("error_msg", "User authorization failed: invalid access_token.");
            reply.add("error", error);
        } else {
            JsonArray response = new JsonArray();
            response.add(mProfiles.get(userId));
            reply.add("response", response);
        }
        return new Reply(200, reply);
    }
}
