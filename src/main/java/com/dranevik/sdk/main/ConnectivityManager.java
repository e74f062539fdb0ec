package com.dranevik.sdk.main;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dranevik.sdk.util.Commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The SDK's calls to its backend and to the Facebook and VK profile APIs: JSON over HTTP. Every
 * call blocks, so StateMachineDelegate makes them on its worker thread. The base URLs are
 * settings; the tests and the start point them at the stand-ins on 127.0.0.1.
 */
public class ConnectivityManager {

    public static volatile String sBackendUrl = "http://127.0.0.1:8402";
    public static volatile String sFacebookUrl = "http://127.0.0.1:8403";
    public static volatile String sVkUrl = "http://127.0.0.1:8404";

    private static final int TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    private static ConnectivityManager sInstance;

    private final Gson mGson = new Gson();

    private ConnectivityManager() {
    }

    static synchronized ConnectivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectivityManager();
        }
        return sInstance;
    }

    /**
     * A known instanceId is registered again; with null the backend issues a new one. The reply
     * also carries the fences.
     */
    BackendResponse register(String developerId, String instanceId) throws IOException {
        return post("Register", developerId, instanceId, null);
    }

    /**
     * The proposal for the fence, or for the location when fenceId is -1; null when there is none.
     */
    DataManager.ModelHotProposal getHot(String developerId, String instanceId, int fenceId,
                                        Location location) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("FenceID", fenceId);
        if (Commons.notNull(location)) {
            data.addProperty("Latitude", location.getLatitude());
            data.addProperty("Longitude", location.getLongitude());
        }
        return post("GetHot", developerId, instanceId, data).hot;
    }

    BackendResponse sendCommand(Commands.Name name, String developerId, String instanceId,
                                Object data) throws IOException {
        return post(name.name(), developerId, instanceId, data);
    }

    private BackendResponse post(String path, String developerId, String instanceId, Object data)
            throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("DeveloperId", developerId);
        request.addProperty("InstanceId", instanceId);
        request.add("Data", mGson.toJsonTree(data));
        return mGson.fromJson(request(sBackendUrl + "/" + path, mGson.toJson(request)), BackendResponse.class);
    }

    /**
     * GET when body is null, otherwise a JSON POST. Anything but HTTP 200 is an IOException.
     */
    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (Commons.notNull(body)) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(CHARSET));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // the URL is left out: it may carry an access token
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buf)) > 0) {
                reply.write(buf, 0, bytesRead);
            }
            in.close();
            return reply.toString(CHARSET);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, CHARSET);
    }

    /**
     * The backend's reply to every call; each call fills its own part.
     */
    static class BackendResponse {
        @SerializedName("InstanceId")
        String instanceId;

        @SerializedName("Fences")
        DataManager.ModelFence_402[] fences;

        @SerializedName("Hot")
        DataManager.ModelHotProposal hot;

        /**
         * Commands the backend asks for; they join the message queue.
         */
        @SerializedName("Messages")
        DataManager.ModelMessageQueueItem[] messages;
    }

    static class FacebookService {
        private static final String FIELDS =
                "age_range,birthday,gender,hometown,relationship_status,education,location";

        static FacebookUserData getUserData(Targeting_402.SocialNetworkAccess access)
                throws IOException {
            String url = sFacebookUrl + "/" + encode(access.getUserId()) + "?fields=" + FIELDS
                    + "&access_token=" + encode(access.getAccessToken());
            return getInstance().mGson.fromJson(request(url, null), FacebookUserData.class);
        }

        static class FacebookUserData {
            @SerializedName("age_range")
            AgeRange ageRange;

            /**
             * MM/DD/YYYY, MM/DD or YYYY
             */
            @SerializedName("birthday")
            String birthday;

            @SerializedName("gender")
            String gender;

            @SerializedName("relationship_status")
            String relationships;

            @SerializedName("hometown")
            HomeTown homeTown;

            @SerializedName("education")
            Education[] education;

            /**
             * Its name reads "City, Country".
             */
            @SerializedName("location")
            Residence location;

            static class AgeRange {
                @SerializedName("min")
                int min;

                @SerializedName("max")
                int max;
            }

            static class HomeTown {
                @SerializedName("name")
                String name;
            }

            static class Education {
                @SerializedName("type")
                String type;
            }

            static class Residence {
                @SerializedName("name")
                String name;
            }
        }
    }

    static class VKService {
        private static final String FIELDS =
                "sex,bdate,city,country,education,home_town,relation,interests";
        private static final String API_VERSION = "5.131";

        /**
         * VK answers an error inside a 200 reply, without "response"; reading it then throws.
         */
        static VKUserData.VKUserSubData getUserData(Targeting_402.SocialNetworkAccess access)
                throws IOException {
            String url = sVkUrl + "/method/users.get?user_ids=" + encode(access.getUserId())
                    + "&fields=" + FIELDS + "&access_token=" + encode(access.getAccessToken())
                    + "&v=" + API_VERSION;
            return getInstance().mGson.fromJson(request(url, null), VKUserData.class).response[0];
        }

        static class VKUserData {
            @SerializedName("response")
            VKUserSubData[] response;

            static class VKUserSubData {
                /**
                 * 1 female, 2 male, 0 not given
                 */
                @SerializedName("sex")
                int sex;

                /**
                 * D.M.YYYY or D.M
                 */
                @SerializedName("bdate")
                String birthday;

                @SerializedName("city")
                City city;

                @SerializedName("country")
                Country country;

                @SerializedName("university")
                int university;

                @SerializedName("university_name")
                String universityName;

                @SerializedName("home_town")
                String homeTown;

                @SerializedName("relation")
                int relationships;

                @SerializedName("interests")
                String interests;

                static class City {
                    @SerializedName("title")
                    String title;
                }

                static class Country {
                    @SerializedName("title")
                    String title;
                }
            }
        }
    }
}
