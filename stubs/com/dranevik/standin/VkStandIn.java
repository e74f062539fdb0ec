// Stand-in for VK's users.get API method, which these machines lack (see
// com.dranevik.sdk.main.ConnectivityManager, whose sVkUrl points here): GET /method/users.get
// with user_ids and access_token answers {"response":[profile]} from the profile held here when
// the token matches, and VK's error 5 (inside a 200 reply, as VK does) otherwise. Profiles use
// VK's field names (sex, bdate, city{title}, country{title}, university, university_name,
// home_town, relation, interests).
package com.dranevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class VkStandIn extends LoopbackJsonServer.ProfileServer {

    public VkStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected Reply answer(String path, Map<String, String> query, String body) {
        JsonObject profile = profile(query.get("user_ids"), query.get("access_token"));
        JsonObject reply = new JsonObject();
        if (profile == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", 5);
            error.addProperty("error_msg", "User authorization failed: invalid access_token.");
            reply.add("error", error);
        } else {
            JsonArray response = new JsonArray();
            response.add(profile);
            reply.add("response", response);
        }
        return new Reply(200, reply);
    }
}
