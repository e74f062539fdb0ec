// Stand-in for the Targeting 402 SDK's backend, which these machines lack (see
// com.dranevik.sdk.main.ConnectivityManager, whose sBackendUrl points here). Each call is a JSON
// POST to /<name> carrying DeveloperId, InstanceId and Data. Register answers an instance id and
// the fences held here; GetHot answers the proposal held for the fence, or for FenceID -1 the one
// nearest to the location; every other name is a command, kept in memory as received. Every
// reply hands out the messages queued here.
package com.dranevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn extends LoopbackJsonServer {
    private final Map<Integer, JsonObject> mFences = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mHots = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> mReceived = new HashMap<>();
    private JsonArray mQueuedMessages = new JsonArray();
    private int mInstanceCount;

    public BackendStandIn(int port) throws IOException {
        super(port);
    }

    public synchronized void addFence(int fenceId, double latitude, double longitude) {
        JsonObject fence = new JsonObject();
        fence.addProperty("FenceID", fenceId);
        fence.addProperty("GEOLatitude", latitude);
        fence.addProperty("GEOLongitude", longitude);
        mFences.put(fenceId, fence);
    }

    /**
     * hotJson uses the backend's field names (ID, Text, Code, PublicName, FinalTime, Bonus,
     * Duration, Radius, ...); its Point is the fence added under fenceId.
     */
    public synchronized void putHot(int fenceId, String hotJson) {
        JsonObject hot = JsonParser.parseString(hotJson).getAsJsonObject();
        hot.add("Point", mFences.get(fenceId));
        mHots.put(fenceId, hot);
    }

    /**
     * The next reply asks the SDK to send this command.
     */
    public synchronized void queueMessage(String name, long expirationDate) {
        JsonObject message = new JsonObject();
        message.addProperty("MsgName", name);
        message.addProperty("ExpDateTime", expirationDate);
        mQueuedMessages.add(message);
    }

    /**
     * The requests received under this name, oldest first.
     */
    public synchronized List<JsonObject> received(String name) {
        List<JsonObject> requests = mReceived.get(name);
        return requests == null ? new ArrayList<>() : new ArrayList<>(requests);
    }

    @Override
    protected synchronized Reply answer(String path, Map<String, String> query, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        mReceived.computeIfAbsent(path, name -> new ArrayList<>()).add(request);

        JsonObject reply = new JsonObject();
        if ("Register".equals(path)) {
            JsonElement instanceId = request.get("InstanceId");
            reply.addProperty("InstanceId", instanceId != null && !instanceId.isJsonNull() ?
                    instanceId.getAsString() : "instance-" + (++mInstanceCount));
            JsonArray fences = new JsonArray();
            for (JsonObject fence : mFences.values()) {
                fences.add(fence);
            }
            reply.add("Fences", fences);
        } else if ("GetHot".equals(path)) {
            reply.add("Hot", findHot(request.getAsJsonObject("Data")));
        }
        if (mQueuedMessages.size() > 0) {
            reply.add("Messages", mQueuedMessages);
            mQueuedMessages = new JsonArray();
        }
        return new Reply(200, reply);
    }

    private JsonObject findHot(JsonObject data) {
        int fenceId = data.get("FenceID").getAsInt();
        if (mHots.containsKey(fenceId) || !data.has("Latitude")) {
            return mHots.get(fenceId);
        }
        double latitude = data.get("Latitude").getAsDouble();
        double longitude = data.get("Longitude").getAsDouble();
        JsonObject nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (JsonObject hot : mHots.values()) {
            JsonObject point = hot.getAsJsonObject("Point");
            double dLat = point.get("GEOLatitude").getAsDouble() - latitude;
            double dLon = point.get("GEOLongitude").getAsDouble() - longitude;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = hot;
            }
        }
        return nearest;
    }
}
