/*
 * Keeps the SDK's local state in two stores: three SharedPreferences files (config, state and
 * business), reached through short-lived helper objects, and an ActiveAndroid database of model
 * tables. It also turns Android Location objects and Facebook or VK profile data into those
 * models, which callers then hand to the save methods. Most save methods write a payload row and
 * then a ModelMessageQueueItem that points to that row's id, inside one transaction; this builds
 * an outgoing queue that is read newest-first and pruned by name or by expiry. getInstance must
 * run before any database method, because its constructor is what initializes ActiveAndroid.
 */
package com.dranevik.sdk.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;
import com.dranevik.sdk.util.Commons;
import com.dranevik.sdk.util.DateTime;
import com.dranevik.sdk.util.Device;
import com.dranevik.sdk.util.Locations;
import com.dranevik.sdk.util.Logger;
import com.dranevik.sdk.util.Strings;
import com.dranevik.sdk.util.Time;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DataManager {
    
    /**
     * addMessage refuses to queue an item whose payload id equals this value.
     */
    static final int INVALID_ID = -1;
    /**
     * Used as the payload id of queue items whose data lives in preferences rather than in a table
     * row. It is also the lower bound in deleteAllExpiredMessages, so an expiration date of 0
     * means the item never expires.
     */
    static final int VALID_ID = 0;
    
    /**
     * Created lazily on the first getInstance call. The Context from that first call is the one
     * kept for the life of the process, and the contexts passed on later calls are ignored.
     */
    private static DataManager sInstance;
    private Context mContext;
    
    private DataManager(Context ctx) {
        mContext = ctx;
        // Every Select, Delete and Model.save below depends on this initialization, so nothing
        // touches the database before the singleton exists.
        ActiveAndroid.initialize(ctx);
    }
    
    static DataManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DataManager(ctx);
        }
        return sInstance;
    }

    /**
     * Produces an unsaved row; the caller passes it to saveLocation to store and queue it. time is
     * the device clock at conversion, while geoTime is the fix time that the provider recorded,
     * passed through DateTime.inTimezone. The two can differ when a cached fix is converted later.
     */
    static ModelLocation_402 androidLocationToModel(Location location) {
        ModelLocation_402 modelLocation = new ModelLocation_402();
        modelLocation.latitude = location.getLatitude();
        modelLocation.longitude = location.getLongitude();
        modelLocation.altitude = location.getAltitude();
        modelLocation.accuracy = location.getAccuracy();
        modelLocation.time = DateTime.now();
        modelLocation.geoTime = DateTime.inTimezone(location.getTime());
        modelLocation.speed = location.getSpeed();
        modelLocation.bearing = location.getBearing();
        Logger.i(null, Logger.createParams("ClientTimestamp>" + modelLocation.time));
        return modelLocation;
    }

    //region ----------- SOCIAL NETWORKS CONVERSIONS ------------  
    
    static ModelSocialNetworkUserData facebookUserDataToModel(ConnectivityManager.FacebookService.FacebookUserData userData) {
        // Builds an unsaved profile row tagged with the Facebook network id and the current time.
        // Fields that Facebook leaves out become INT_EMPTY_VALUE or keep their Java defaults (0,
        // null, false), depending on the branch taken.
        ModelSocialNetworkUserData modelUserData = new ModelSocialNetworkUserData();
        modelUserData.type = Targeting_402.SocialNetworkAccess.SocialNetwork.Facebook.id();
        modelUserData.timestamp = DateTime.now();
        // Age range conversion
        ConnectivityManager.FacebookService.FacebookUserData.AgeRange ageRange = userData.ageRange;
        if (Commons.notNull(ageRange)) {
            // A bound of zero or less counts as absent. For example, min 18 and max 0 give
            // rangeFrom 18 and rangeTo -1. When ageRange itself is null, both fields keep the
            // field default 0 rather than -1.
            modelUserData.rangeTo = ageRange.max > 0 ? ageRange.max : SocialNetworks.INT_EMPTY_VALUE;
            modelUserData.rangeFrom = ageRange.min > 0 ? ageRange.min : SocialNetworks.INT_EMPTY_VALUE;
        }
        // Birthday date conversion
        if (Strings.notEmpty(userData.birthday)) {
            String facebookDateDelimiter = "/";
            // Facebook dates are month first: "08/15/1990" gives month 8, day 15, year 1990,
            // "08/15" gives month and day with year -1, and "1990" gives the year alone. A split
            // of any other length sets nothing, so the fields stay 0. A part that is not a number
            // makes Integer.valueOf throw NumberFormatException, and that exception reaches the
            // caller.
            String[] birthdayParts = userData.birthday.split(facebookDateDelimiter);
            // Only year
            int onlyYearLength = 1;
            // Only month and day
            int monthDayLength = 2;
            // Full length
            int fullLength = 3;
            if (birthdayParts.length == onlyYearLength) {
                modelUserData.year = Integer.valueOf(birthdayParts[0]);
                modelUserData.month = SocialNetworks.INT_EMPTY_VALUE;
                modelUserData.day = SocialNetworks.INT_EMPTY_VALUE;
            }
            if (birthdayParts.length == monthDayLength) {
                modelUserData.month = Integer.valueOf(birthdayParts[0]);
                modelUserData.day = Integer.valueOf(birthdayParts[1]);
                modelUserData.year = SocialNetworks.INT_EMPTY_VALUE;
            }
            if (birthdayParts.length == fullLength) {
                modelUserData.month = Integer.valueOf(birthdayParts[0]);
                modelUserData.day = Integer.valueOf(birthdayParts[1]);
                modelUserData.year = Integer.valueOf(birthdayParts[2]);
            }
            
        } else {
            modelUserData.month = SocialNetworks.INT_EMPTY_VALUE;
            modelUserData.day = SocialNetworks.INT_EMPTY_VALUE;
            modelUserData.year = SocialNetworks.INT_EMPTY_VALUE;
        }
        // Gender conversion
        if (Strings.notEmpty(userData.gender)) {
            // The guard is needed because fbGenderToId calls equals on its argument. When the
            // string is empty, gender keeps the field default 0.
            modelUserData.gender = SocialNetworks.fbGenderToId(userData.gender);
        }
        // Home town
        if (Commons.notNull(userData.homeTown)) {
            modelUserData.homeTown = userData.homeTown.name;
        }
        // Relationship status
        modelUserData.relationships = SocialNetworks.fbRelationshipsToId(userData.relationships);
        // University flag
        if (Commons.notNull(userData.education)) {
            // When education is null, university stays false.
            modelUserData.university = SocialNetworks.fbEducationToUniversity(userData.education);
        }
        // Residence city/country
        if (Commons.notNull(userData.location)) {
            String locName = userData.location.name;
            if (Strings.notEmpty(locName)) {
                // Only a name that splits into exactly two comma-separated parts is used. "Paris,
                // France" gives city "Paris" and country "France". A three-part name such as
                // "Portland, Oregon, United States" leaves both fields null.
                String[] cityCountry = locName.split(",");
                int wordCountValid = 2;
                if ( Commons.notNull(cityCountry) &&
                     Commons.Num.isValue(cityCountry.length, wordCountValid)) {
                    modelUserData.locationCity = cityCountry[0].trim();
                    modelUserData.locationCountry = cityCountry[1].trim();
                }
            }
        }
        return modelUserData;
    }

    static ModelSocialNetworkUserData vkUserDataToModel(ConnectivityManager.VKService.VKUserData.VKUserSubData userData) {
        // Builds an unsaved profile row tagged with the VK network id and the current time. VK
        // provides no age range, so both range fields are set to INT_EMPTY_VALUE at the end.
        ModelSocialNetworkUserData modelUserData = new ModelSocialNetworkUserData();
        modelUserData.type = Targeting_402.SocialNetworkAccess.SocialNetwork.VK.id();
        modelUserData.timestamp = DateTime.now();
        // Gender
        modelUserData.gender = SocialNetworks.vkGenderToId(userData.sex);
        // Birthday conversion
        if (Strings.notEmpty(userData.birthday)) {
            // String.split takes a regular expression, so the dot must be escaped. An unescaped
            // "." matches every character and would yield an empty array.
            String vkDateDelimiter = "\\.";
            String[] birthdayParts = userData.birthday.split(vkDateDelimiter);
            // VK dates are day first, the reverse of Facebook: "15.8.1990" gives day 15, month 8,
            // year 1990, and "15.8" gives year -1. A single part matches neither branch, so day,
            // month and year stay 0. Non-numeric parts throw from Integer.valueOf.
            int monthDayLength = 2;
            int fullLength = 3;
            // Only month and day
            if (birthdayParts.length == monthDayLength) {
                modelUserData.day = Integer.valueOf(birthdayParts[0]);
                modelUserData.month = Integer.valueOf(birthdayParts[1]);
                modelUserData.year = SocialNetworks.INT_EMPTY_VALUE;
            }
            // All length
            if (birthdayParts.length == fullLength) {
                modelUserData.day = Integer.valueOf(birthdayParts[0]);
                modelUserData.month = Integer.valueOf(birthdayParts[1]);
                modelUserData.year = Integer.valueOf(birthdayParts[2]);
            }
        } else {
            modelUserData.month = SocialNetworks.INT_EMPTY_VALUE;
            modelUserData.day = SocialNetworks.INT_EMPTY_VALUE;
            modelUserData.year = SocialNetworks.INT_EMPTY_VALUE;
        }
        // Residence city and country
        if (Commons.notNull(userData.city) &&
                Strings.notEmpty(userData.city.title)) {
            modelUserData.locationCity = userData.city.title;
        }
        if (Commons.notNull(userData.country) && 
                Strings.notEmpty(userData.country.title)) {
            modelUserData.locationCountry = userData.country.title;
        }
        // University boolean
        if (userData.university > 0 || Strings.notEmpty(userData.universityName)) {
            modelUserData.university = true;
        }
        // Home town
        if (Strings.notEmpty(userData.homeTown)) {
            modelUserData.homeTown = userData.homeTown;
        }
        // Relationships
        modelUserData.relationships = SocialNetworks.vkRelationshipsToId(userData.relationships);
        // Interests
        if (Strings.notEmpty(userData.interests)) {
            modelUserData.interests = userData.interests;
        }
        modelUserData.rangeFrom = SocialNetworks.INT_EMPTY_VALUE;
        modelUserData.rangeTo = SocialNetworks.INT_EMPTY_VALUE;
        return modelUserData;
    }
    
    //endregion  
  
    static class SocialNetworks {
        
        //region ----------- CONSTANTS OF SOCIAL NETWORKS VALUES------------
        static final int INT_GENDER_FEMALE = 0;
        static final int INT_GENDER_MALE = 1;
        static final int INT_RELATIONSHIPS_SINGLE = 0;
        static final int INT_RELATIONSHIPS_RELATIONS = 1;
        static final int INT_RELATIONSHIPS_MARRIED = 2;
        static final int INT_RELATIONSHIPS_DIVORCED = 3;
        /**
         * The shared "no value" marker in the profile model. Both converters write it for any
         * field the network did not supply or supplied in an unknown form.
         */
        static final int INT_EMPTY_VALUE = -1;
        
        /**
         * These Facebook strings are compared case-sensitively with equals, so "Female" does not
         * match.
         */
        static final String GENDER_FEMALE = "female";
        static final String GENDER_MALE = "male";
        
        static final String RELATIONSHIPS_SINGLE = "single";
        static final String RELATIONSHIPS_RELATIONS = "relations";
        static final String RELATIONSHIPS_MARRIED = "married";
        static final String RELATIONSHIPS_DIVORCED = "divorced";
        
        static final String EDUCATION_TYPE_COLLEGE = "College";
        static final String EDUCATION_TYPE_SCHOOL = "High School";
        
        /**
         * VK sends gender and relationship status as numbers. The VK_ constants are the raw codes,
         * and vkGenderToId and vkRelationshipsToId translate them into the INT_ ids above.
         */
        static final int VK_GENDER_FEMALE = 1;
        static final int VK_GENDER_MALE = 2;
        
        static final int VK_RELATIONSHIPS_UNKNOWN = 0;
        static final int VK_RELATIONSHIPS_SINGLE = 1;
        static final int VK_RELATIONSHIPS_RELATIONS = 2;
        static final int VK_RELATIONSHIPS_RELATIONS_2 = 3;
        static final int VK_RELATIONSHIPS_MARRIED = 4;
        static final int VK_RELATIONSHIPS_RELATIONS_3 = 5;
        static final int VK_RELATIONSHIPS_SINGLE_2 = 6;
        static final int VK_RELATIONSHIPS_RELATIONS_4 = 7;
        //endregion
        
        //region ----------- FACEBOOK CONVERSIONS ------------
        
        static int fbGenderToId(String gender) {
            // Requires a non-null argument, which facebookUserDataToModel ensures with its
            // notEmpty check. Any value other than the two exact strings maps to INT_EMPTY_VALUE.
            return gender.equals(GENDER_FEMALE) ? INT_GENDER_FEMALE
                    : gender.equals(GENDER_MALE) ? INT_GENDER_MALE
                    : INT_EMPTY_VALUE;
        }
        
        static int fbRelationshipsToId(String relationships) {
            // Checks for empty first so that the chained equals calls never see null. Unknown
            // statuses, like missing ones, give INT_EMPTY_VALUE.
            return Strings.isEmpty(relationships) ? INT_EMPTY_VALUE
                    : relationships.equals(RELATIONSHIPS_SINGLE) ? INT_RELATIONSHIPS_SINGLE
                    : relationships.equals(RELATIONSHIPS_RELATIONS) ? INT_RELATIONSHIPS_RELATIONS
                    : relationships.equals(RELATIONSHIPS_MARRIED) ? INT_RELATIONSHIPS_MARRIED
                    : relationships.equals(RELATIONSHIPS_DIVORCED) ? INT_RELATIONSHIPS_DIVORCED
                    : INT_EMPTY_VALUE;
        }

        static boolean fbEducationToUniversity(ConnectivityManager.FacebookService.FacebookUserData.Education[] education) {
            // Returns true at the first milestone whose type is exactly "College". A history
            // holding only "High School", an empty array or a null array all give false. Each
            // milestone's type must be non-null, since equals is called on it.
            if (!Commons.isNull(education)) {
                for (ConnectivityManager.FacebookService.FacebookUserData.Education milestone : education) {
                    if (milestone.type.equals(EDUCATION_TYPE_COLLEGE)) {
                        return true;
                    }
                }
            }
            return false;
        }
        
        //endregion
        
        //region ----------- VK CONVERSIONS ------------
        
        static int vkGenderToId(int gender) {
            // VK 1 maps to female (0) and VK 2 to male (1). Any other code, such as 0, gives
            // INT_EMPTY_VALUE.
            return  gender == VK_GENDER_FEMALE ?
                    INT_GENDER_FEMALE : 
                    gender == VK_GENDER_MALE ?
                            INT_GENDER_MALE:
                            INT_EMPTY_VALUE;
        }
       
        static int vkRelationshipsToId(int relationships) {
            // Collapses the eight VK codes into four ids. 1 and 6 give single (0), 2, 3, 5 and 7
            // give relations (1), 4 gives married (2), and 0 or any unlisted code gives
            // INT_EMPTY_VALUE (-1). The last two branches return the same value.
            return Commons.Num.isValue(relationships, VK_RELATIONSHIPS_SINGLE) ||
                    Commons.Num.isValue(relationships, VK_RELATIONSHIPS_SINGLE_2) ?
                    INT_RELATIONSHIPS_SINGLE : Commons.Num.
                    isValue(relationships, VK_RELATIONSHIPS_RELATIONS) ||
                    Commons.Num.isValue(relationships, VK_RELATIONSHIPS_RELATIONS_2) ||
                    Commons.Num.isValue(relationships, VK_RELATIONSHIPS_RELATIONS_3) ||
                    Commons.Num.isValue(relationships, VK_RELATIONSHIPS_RELATIONS_4) ?
                    INT_RELATIONSHIPS_RELATIONS :
                    Commons.Num.isValue(relationships, VK_RELATIONSHIPS_MARRIED) ?
                            INT_RELATIONSHIPS_MARRIED:
                            Commons.Num.isValue(relationships, VK_RELATIONSHIPS_UNKNOWN) ?
                                    INT_EMPTY_VALUE:
                                    INT_EMPTY_VALUE;
        }

        //endregion
        
    }

    //region LOCAL APP STATE STORAGE

    //region --------------- SDK CONFIG PREFS ----------------

    static class SDKPrefs {
        /**
         * The preferences file for config values. The subclasses hide this field with their own
         * NAME and override getPrefs, so each class writes to a separate file.
         */
        static final String NAME = "com.dranevik.sdk";
        protected static final int MODE = Context.MODE_PRIVATE;
        private static final String DEVELOPER_ID = "developer_id";
        private static final String INSTANCE_ID = "instance_id";
        /**
         * Holds the flag written by saveForbidNotifications and read by getForbidNotifications. A
         * read returns false when nothing has been written.
         */
        private static final String ALLOW_NOTIFICATIONS = "allow_notifications";

        protected Context mContext;

        /**
         * The constructor is private and getInstance builds a new wrapper on every call. Nothing
         * is cached here; each read goes to the SharedPreferences that the Context returns.
         */
        private SDKPrefs(Context mContext) {
            this.mContext = mContext;
        }

        static SDKPrefs getInstance(Context ctx) {
            return new SDKPrefs(ctx);
        }

        /**
         * Every getter and save method reaches the file only through this method. A subclass that
         * overrides it therefore redirects even inherited methods such as saveDeveloperId into its
         * own file.
         */
        protected SharedPreferences getPrefs() {
            return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        /**
         * Built from getPrefs rather than from NAME, so that the editor always targets the same
         * file a subclass reads from.
         */
        protected SharedPreferences.Editor getPrefsEditor() {
            return getPrefs().edit();
        }

        /**
         * commit writes synchronously and returns a success flag, which is ignored here. A read
         * made right after it returns the new value.
         */
        void saveDeveloperId(String developerId) {
            getPrefsEditor()
                    .putString(DEVELOPER_ID, developerId)
                    .commit();
        }

        /**
         * Returns null until saveDeveloperId has run.
         */
        String getDeveloperId() {
            return getPrefs()
                    .getString(DEVELOPER_ID, null);
        }

        void saveInstanceId(String instanceId) {
            getPrefsEditor()
                    .putString(INSTANCE_ID, instanceId)
                    .commit();
        }

        String getInstanceId() {
            return getPrefs()
                    .getString(INSTANCE_ID, null);
        }

        void saveForbidNotifications(boolean value) {
            getPrefsEditor()
                    .putBoolean(ALLOW_NOTIFICATIONS, value)
                    .commit();
        }

        boolean getForbidNotifications() {
            return getPrefs()
                    .getBoolean(ALLOW_NOTIFICATIONS, false);
        }
    }

    //endregion

    //region --------------- SDK STATE PREFS ----------------

    static class SDKStatePrefs extends SDKPrefs {
        /**
         * Keeps runtime state apart from the config file. Keys here never collide with the keys in
         * the other two files.
         */
        static final String NAME = "com.dranevik.sdk.state";
        private static final String REQUEST_INTERVAL = "request_interval";
        private static final String LAST_LOCATION_LAT = "last_location_lat";
        private static final String LAST_LOCATION_LON = "last_location_lon";
        private static final String SILENT_COUNTER = "silent_counter";
        /**
         * Holds the value written by saveLastEnteredFence. The reader returns -1 when nothing has
         * been stored.
         */
        private static final String NEAREST_FENCE = "nearest_fence";

        private SDKStatePrefs(Context mContext) {
            super(mContext);
        }

        static SDKStatePrefs getInstance(Context ctx) {
            return new SDKStatePrefs(ctx);
        }

        @Override
        protected SharedPreferences getPrefs() {
            return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        void saveRequestInterval(int value) {
            getPrefsEditor()
                    .putInt(REQUEST_INTERVAL, value)
                    .commit();
        }

        /**
         * The default is REQUEST_INTERVAL_DEFAULT passed through minutesToMillis, so saved values
         * should also be in milliseconds to keep the getter in one unit.
         */
        int getRequestInterval() {
            return getPrefs()
                    .getInt(REQUEST_INTERVAL,
                            Time.minutesToMillis(LocationManager.REQUEST_INTERVAL_DEFAULT));
        }

        /**
         * Only latitude and longitude are kept, each converted to an int by
         * Locations.doubleToIntLocValue so that it fits putInt. Precision is limited by that
         * conversion. A null location is ignored and leaves any earlier point in place.
         */
        void saveLastKnownLocation(Location location) {
            if (!Commons.isNull(location)) {
                int latValue = Locations.doubleToIntLocValue(location.getLatitude());
                int lonValue = Locations.doubleToIntLocValue(location.getLongitude());
                getPrefsEditor()
                        .putInt(LAST_LOCATION_LAT, latValue)
                        .putInt(LAST_LOCATION_LON, lonValue)
                        .commit();
            }
        }

        /**
         * Null means nothing has been saved. Any saved point counts, in every hemisphere.
         */
        Location getLastKnownLocation() {
            // Both values are read with a default of 0 before the presence check. The defaults
            // only reach the discarded branch, because the ternary returns null unless both keys
            // exist.
            double latValue = Locations.intToDoubleLocValue(
                    getPrefs().getInt(LAST_LOCATION_LAT, 0));
            double lonValue = Locations.intToDoubleLocValue(
                    getPrefs().getInt(LAST_LOCATION_LON, 0));
            return getPrefs().contains(LAST_LOCATION_LAT) &&
                    getPrefs().contains(LAST_LOCATION_LON) ?
                        Locations.newInstance(latValue, lonValue) :
                        null;
        }

        void saveSilentCounter(int value) {
            getPrefsEditor()
                    .putInt(SILENT_COUNTER, value)
                    .commit();
        }

        /**
         * Starts at 0 when the counter has never been saved.
         */
        int getSilentCounter() {
            return getPrefs()
                    .getInt(SILENT_COUNTER, 0);
        }

        void saveLastEnteredFence(int value) {
            getPrefsEditor()
                    .putInt(NEAREST_FENCE, value)
                    .commit();
        }

        int getLastEnteredFence() {
            return getPrefs()
                    .getInt(NEAREST_FENCE, -1);
        }
    }

    //endregion

    //region --------------- SDK BUSINESS PREFS ----------------

    static class SDKBusinessPrefs extends SDKPrefs {
        /**
         * A third file, holding the NFC tag id and the social network credentials.
         */
        static final String NAME = "com.dranevik.sdk.business";
        private static final String SPECIAL_TAG_ID = "special_tag_id";
        private static final String SOCIAL_NETWORK_NAME = "social_network_type";
        private static final String TOKEN = "token";
        private static final String USER_ID = "user_id";

        private SDKBusinessPrefs(Context mContext) {
            super(mContext);
        }

        static SDKBusinessPrefs getInstance(Context ctx) {
            return new SDKBusinessPrefs(ctx);
        }

        @Override
        protected SharedPreferences getPrefs() {
            return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        void saveSpecialTagId(String value) {
            getPrefsEditor()
                    .putString(SPECIAL_TAG_ID, value)
                    .commit();
        }

        String getSpecialTagId() {
            return getPrefs()
                    .getString(SPECIAL_TAG_ID, null);
        }

        /**
         * Stores the network's enum name, the token and the user id together, and only when all
         * three are non-empty. Otherwise nothing is written and any earlier credentials remain.
         * value must be non-null, because getSocialNetwork is called on it directly.
         */
        void saveSocialNetworkAccess(Targeting_402.SocialNetworkAccess value) {
            Targeting_402.SocialNetworkAccess.SocialNetwork socialNetwork = value.getSocialNetwork();
            if (Commons.notNull(socialNetwork)) {
                String socialNetworkName = socialNetwork.name();
                if (!Strings.isEmpty(socialNetworkName)) {
                    String token = value.getAccessToken();
                    if (!Strings.isEmpty(token)) {
                        String userId = value.getUserId();
                        if (!Strings.isEmpty(userId)) {
                            getPrefsEditor()
                                    .putString(SOCIAL_NETWORK_NAME, socialNetworkName)
                                    .putString(TOKEN, token)
                                    .putString(USER_ID, userId)
                                    .commit();
                        }
                    }
                }
            }
        }

        Targeting_402.SocialNetworkAccess getSocialNetworkAccess() {
            Targeting_402.SocialNetworkAccess value = null;
            Targeting_402.SocialNetworkAccess.SocialNetwork socialNetwork = null;
            try {
                // Enum.valueOf throws NullPointerException when the key is missing and
                // IllegalArgumentException for a name that is not a constant. Both are caught, so
                // either case simply yields null.
                socialNetwork = Targeting_402.SocialNetworkAccess.SocialNetwork.valueOf(
                        getPrefs().getString(SOCIAL_NETWORK_NAME, null));
            } catch (NullPointerException | IllegalArgumentException e) {
                // No valid stored network: null is returned below
            }
            // Returns an access object only when the network, token and user id are all present
            // and non-empty, which mirrors the rule in saveSocialNetworkAccess.
            if (!Commons.isNull(socialNetwork)) {
                String token = getPrefs().getString(TOKEN, null);
                if (!Strings.isEmpty(token)) {
                    String userId = getPrefs().getString(USER_ID, null);
                    if (!Strings.isEmpty(userId)) {
                        value = new Targeting_402.SocialNetworkAccess(socialNetwork, token, userId);
                    }
                }
            }
            return value;
        }
    }

    //endregion

    void saveDeveloperId(String value) {
        // Each delegate below creates a fresh preferences helper with the singleton's Context; no
        // helper is kept between calls.
        SDKPrefs.getInstance(mContext).saveDeveloperId(value);
    }

    String getDeveloperId() {
        return SDKPrefs.getInstance(mContext).getDeveloperId();
    }

    void saveInstanceId(String value) {
        SDKPrefs.getInstance(mContext).saveInstanceId(value);
    }

    String getInstanceId() {
        return SDKPrefs.getInstance(mContext).getInstanceId();
    }

    boolean getForbidNotifications() {
        return SDKPrefs.getInstance(mContext).getForbidNotifications();
    }

    void saveForbidNotifications(boolean value) {
        SDKPrefs.getInstance(mContext).saveForbidNotifications(value);
    }

    void saveRequestInterval(int value) {
        SDKStatePrefs.getInstance(mContext).saveRequestInterval(value);
    }

    int getRequestInterval() {
        return SDKStatePrefs.getInstance(mContext).getRequestInterval();
    }

    void saveLastKnownLocation(Location location) {
        SDKStatePrefs.getInstance(mContext).saveLastKnownLocation(location);
    }

    Location getLastKnownLocation() {
        return SDKStatePrefs.getInstance(mContext).getLastKnownLocation();
    }

    void saveSilentCounter(int value) {
        SDKStatePrefs.getInstance(mContext).saveSilentCounter(value);
    }

    int getSilentCounter() {
        return SDKStatePrefs.getInstance(mContext).getSilentCounter();
    }

    void saveSpecialTagId(String value) {
        SDKBusinessPrefs.getInstance(mContext).saveSpecialTagId(value);
        // The tag itself lives in preferences, so the queued item carries VALID_ID as its payload
        // id instead of a row id. Because that id is never INVALID_ID, every call queues a
        // message, and the write happens outside any transaction.
        addMessage(Commands.Name.SendNfcAsLocationCommandPost, VALID_ID);
    }

    String getSpecialTagId() {
        return SDKBusinessPrefs.getInstance(mContext).getSpecialTagId();
    }

    void saveLastEnteredFence(int value) {
        SDKStatePrefs.getInstance(mContext).saveLastEnteredFence(value);
    }

    int getLastEnteredFence() {
        return SDKStatePrefs.getInstance(mContext).getLastEnteredFence();
    }

    void saveSocialNetworkAccess(Targeting_402.SocialNetworkAccess value) {
        SDKBusinessPrefs.getInstance(mContext).saveSocialNetworkAccess(value);
    }

    Targeting_402.SocialNetworkAccess getSocialNetworkAccess() {
        return SDKBusinessPrefs.getInstance(mContext).getSocialNetworkAccess();
    }

    //endregion

    //region MODELS

    @Table(name = "location")
    static class ModelLocation_402 extends Model{

        @Column(name ="latitude")
        @SerializedName("Latitude")
        double latitude;

        @Column(name ="longitude")
        @SerializedName("Longitude")
        double longitude;

        @Column(name ="altitude")
        @SerializedName("Altitude")
        double altitude;

        @Column(name ="accuracy")
        @SerializedName("Accuracy")
        float accuracy;

        /**
         * Set from DateTime.now() at conversion time. addBatteryInfo also uses it as the key that
         * links battery rows to this location.
         */
        @Column(name ="time")
        @SerializedName("ClientTimestamp")
        long time;

        /**
         * The provider's fix time, as converted in androidLocationToModel.
         */
        @Column(name ="geo_time")
        @SerializedName("GEOTimestamp")
        long geoTime;

        @Column(name ="speed")
        @SerializedName("Speed")
        float speed;

        @Column(name ="bearing")
        @SerializedName("Bearing")
        float bearing;

        /**
         * ActiveAndroid creates model rows reflectively and needs a public no-argument
         * constructor. The same holds for every model below.
         */
        public ModelLocation_402() {}
    }
    
    @Table(name = "fences")
    static class ModelFence_402 extends Model {

        public static final String COLUMN_FENCE_ID = "fence_id";

        @Column(name ="latitude")
        @SerializedName("GEOLatitude")
        double latitude;

        @Column(name ="longitude")
        @SerializedName("GEOLongitude")
        double longitude;

        @Column(name = "radius")
        float radius;

        @Column(name = COLUMN_FENCE_ID)
        @SerializedName("FenceID")
        int fenceId;

        public ModelFence_402() {}
    }
    
    @Table(name = "message_queue")
    static class ModelMessageQueueItem extends Model {

        static final String COLUMN_EXPIRATION_DATE = "expiration_date";
        static final String COLUMN_MESSAGE_NAME = "message_name";

        @Column(name = "message_name")
        @SerializedName("MsgName")
        String messageName;

        /**
         * Items built in this class leave this at 0, which deleteAllExpiredMessages never removes.
         * Only positive values in the past count as expired.
         */
        @Column(name = "expiration_date")
        @SerializedName("ExpDateTime")
        long expirationDate;

        /**
         * The id of the payload row that the message refers to, or VALID_ID when the payload sits
         * in preferences.
         */
        @Column(name = "params_entry_id")
        long paramsEntryId;

        @Column(name = "params_table_name")
        String paramsTableName;

        public ModelMessageQueueItem() {}
    }
    
    @Table(name = "hot_proposals")
    static class ModelHotProposal extends Model {

        @Column(name = "hot_proposal_id")
        @SerializedName("ID")
        int hotProposalId;

        @Column(name = "text")
        @SerializedName("Text")
        String text;

        @Column(name = "code")
        @SerializedName("Code")
        String code;

        @Column(name = "public_name")
        @SerializedName("PublicName")
        String publicName;

        @Column(name = "final_time")
        @SerializedName("FinalTime")
        long finalTime;

        @Column(name = "friend_count")
        @SerializedName("FriendCount")
        long friendCount;

        @Column(name = "logotype")
        @SerializedName("Logotype")
        byte[] logotype;

        @Column(name = "photo")
        @SerializedName("Photo")
        byte[] photo;

        @Column(name = "floor")
        @SerializedName("Floor")
        long floor;

        @Column(name = "address")
        @SerializedName("Address")
        String address;

        @Column(name = "direction_inside")
        @SerializedName("DirectionInside")
        String directionInside;

        @Column(name = "direction_outside")
        @SerializedName("DirectionOutside")
        String directionOutside;

        @Column(name = "direction_lost")
        @SerializedName("DirectionLost")
        String directionLost;

        // Proposal fence
        @Column(name = "proposal_fence", onDelete = Column.ForeignKeyAction.SET_DEFAULT)
        @SerializedName("Point")
        ModelFence_402 proposalFence;

        /**
         * Copied onto proposalFence.radius by saveHotProposal.
         */
        @Column(name = "radius")
        @SerializedName("Radius")
        float radius;

        // Attributes
        @Column(name = "duration")
        @SerializedName("Duration")
        int duration;

        @Column(name = "bonus")
        @SerializedName("Bonus")
        int bonus;

        @Column(name = "dos_payoff_amount")
        @SerializedName("DOSPayoffAmount")
        int dosPayoffAmount;

        public ModelHotProposal() {}
    }

    @Table(name = "social_network_data")
    static class ModelSocialNetworkUserData extends Model {

        @Column(name = "type")
        @SerializedName("Type")
        int type;

        @Column(name = "timestamp")
        @SerializedName("InfoTimestamp")
        long timestamp;

        @Column(name = "year")
        @SerializedName("BirthdayYear")
        int year;

        @Column(name = "month")
        @SerializedName("BirthdayMonth")
        int month;

        @Column(name = "day")
        @SerializedName("BirthdayDay")
        int day;

        @Column(name = "range_from")
        @SerializedName("AgeRangeFrom")
        int rangeFrom;

        @Column(name = "rangeTo")
        @SerializedName("AgeRangeTo")
        int rangeTo;

        @Column(name = "gender")
        @SerializedName("Gender")
        int gender;

        @Column(name = "location_city")
        @SerializedName("ResidenceCity")
        String locationCity;

        @Column(name = "location_country")
        @SerializedName("ResidenceCountry")
        String locationCountry;

        @Column(name = "relationships")
        @SerializedName("RelationshipStatus")
        int relationships;

        @Column(name = "university")
        @SerializedName("HighEducation")
        boolean university;

        @Column(name = "home_town")
        @SerializedName("HomeTown")
        String homeTown;

        @Column(name = "interests")
        @SerializedName("Interests")
        String interests;

        public ModelSocialNetworkUserData() {}
    }

    @Table(name = "events")
    static class ModelEvent extends Model {

        enum Type {
            /**
             * id() gives the number to store in ModelEvent.type, which holds a plain int.
             */
            AcceptPress(1),
            UsedPress(2),
            RejectPress(3),
            RemindPress(4),
            DisablePress(5),
            HelpPress(6),
            MapPress(7),
            ButtonAppear(8),
            ButtonDisappear(9),
            NeverEverPress(10);

            private final int mId;

            Type(int id) {
                this.mId = id;
            }

            int id() {
                return mId;
            }
        }

        @Column(name = "type")
        @SerializedName("Type")
        int type;

        @Column(name = "event_timestamp")
        @SerializedName("EventTimestamp")
        long eventTimestamp;

        public ModelEvent() {}
    }

    @Table(name = "statuses")
    static class ModelHotStatus extends Model {
        enum Status {
            /**
             * The ids are not contiguous (5, 6, 7, then 10 to 13), so the ordinal cannot stand in
             * for them. Use id() and getById.
             */
            Notified(5),
            Viewed(6),
            Used(7),
            Rejected(10),
            NotUsed(11),
            DOS(12),
            NotShowedByCondition(13);

            private final int mId;

            Status(int id) {
                this.mId = id;
            }

            int id() {
                return mId;
            }

            static Status getById(int id) {
                // A linear scan over the seven constants. An id with no match, such as 8, returns
                // null.
                Status[] statuses = Status.values();
                for (int i = 0; i < statuses.length; i++) {
                    if (statuses[i].id() == id) {
                        return statuses[i];
                    }
                }
                return null;
            }
        }

        @Column(name = "hot_id")
        @SerializedName("HotID")
        long hotId;

        @Column(name = "hot_status")
        @SerializedName("HotStatus")
        int hotStatus;

        @Column(name = "client_timestamp")
        @SerializedName("ClientTimestamp")
        long clientTimestamp;

        public ModelHotStatus() {}
    }

    @Table(name = "additional_info")
    static class ModelAdditionalInfo extends Model {

        static final String INFO_TIMESTAMP = "info_timestamp";
        static final String INFO_TYPE = "info_type";
        static final String PARAM_NUMBER = "param_number";
        static final String PARAM_VALUE = "param_value";
        static final String PARAM_NAME = "param_name";
        /**
         * STATUS and PLUG are the parameter names that addBatteryInfo writes for battery state.
         */
        static final String STATUS = "Status";
        static final String PLUG = "Plug";

        @Column(name = "info_timestamp")
        @SerializedName("InfoTimestamp")
        long infoTimestamp;

        @Column(name = "info_type")
        @SerializedName("AdditionalInfoType")
        String type;

        /**
         * The entry's position in the map's iteration order, starting at 0. For a HashMap that
         * order is not fixed.
         */
        @Column(name = "param_number")
        private int paramNumber;

        @Column(name = "param_name")
        private String paramName;

        @Column(name = "param_value")
        private String paramValue;

        public ModelAdditionalInfo() {}

        public String getParamName() {
            return paramName;
        }

        public String getParamValue() {
            return paramValue;
        }

        enum Type {
            /**
             * Stored in info_type by its name().
             */
            ChargingState;
        }
    }

    @Table(name = "diagnostic_message")
    static class ModelDiagnosticMessage extends Model {

        @Column(name = "content")
        String content;

        public ModelDiagnosticMessage() {}
    }

    //endregion

    //region DB OPERATIONS

    void saveLocation(ModelLocation_402 location) {
        // The location row, its queue item and the battery rows all commit together or roll back
        // together. save() returns the new row id, and the queue item stores that id to find the
        // payload later.
        applyInTransaction( () -> {
            long id = location.save();
            ModelMessageQueueItem item = new ModelMessageQueueItem();
            item.messageName = Commands.Name.SendLocationCommandPost.name();
            item.paramsEntryId = id;
            item.save();
            // Attach battery state info to the location's timestamp
            addBatteryInfo(location.time);
        });
    }

    List<ModelLocation_402> getLocationList() {
        // Returns every stored row. No order is requested, so the order is whatever the database
        // returns.
        return new Select()
                .from(ModelLocation_402.class)
                .execute();
    }

    void clearLocationList() {
        // Removes every location row at once; queue items are not touched here.
        new Delete().from(ModelLocation_402.class).execute();
    }

    void updateFenceList(ModelFence_402[] list) {
        // Replaces the whole fence table inside one transaction, so an exception while saving
        // rolls back to the previous list. An empty array leaves the table empty. Every fence gets
        // FENCE_RADIUS_DEFAULT, whatever radius it arrived with.
        applyInTransaction( () -> {
            new Delete().from(ModelFence_402.class).execute();
            for (int i = 0; i < list.length; i++) {
                ModelFence_402 fence = list[i];
                fence.radius = LocationManager.FENCE_RADIUS_DEFAULT;
                fence.save();
            }
        });
    }

    List<ModelFence_402> getFenceList() {
        // Skips any row without a fence id.
        return new Select()
                .from(ModelFence_402.class)
                .where(ModelFence_402.COLUMN_FENCE_ID + " IS NOT NULL")
                .execute();
    }

    void addMessages(ModelMessageQueueItem[] items) {
        // The whole batch commits together; one failed save rolls back all of them.
        applyInTransaction( () -> {
            for (int i = 0; i < items.length; i++) {
                ModelMessageQueueItem item = items[i];
                Logger.i("Saving message", Logger.createParams("Name>" + item.messageName));
                item.save();
            }
        });
    }

    private void addMessage(Commands.Name name, long id) {
        // Writes a queue item pointing to the given id, with expiration left at 0. When it is
        // called from inside applyInTransaction, it joins that transaction.
        if (id != INVALID_ID) {
            ModelMessageQueueItem item = new ModelMessageQueueItem();
            item.messageName = name.name();
            item.paramsEntryId = id;
            item.save();
        }
    }

    boolean hasAvailableMessages() {
        return new Select()
                .from(ModelMessageQueueItem.class)
                .exists();
    }

    ModelMessageQueueItem getNextMessage() {
        // Ordering by the id column in descending order returns the most recently queued item
        // first, so the queue is last-in first-out. Returns null when the queue is empty.
        return new Select()
                .from(ModelMessageQueueItem.class)
                .orderBy(new TableInfo(ModelMessageQueueItem.class)
                        .getIdName() + " DESC")
                .executeSingle();
    }

    void deleteMessagesLikeThis(ModelMessageQueueItem item) {
        String name = item.messageName;
        // Selects every queued item with the same name, not just the given one, so one send can
        // clear duplicates. The select runs outside the transaction and only the deletes run
        // inside it.
        List<ModelMessageQueueItem> list = getLikeThisMessagesSelect(name).execute();
        if (Commons.Collection.notNullOrEmpty(list)) {
            applyInTransaction( () -> {
                for (ModelMessageQueueItem toDelete : list) {
                    toDelete.delete();
                }
            });
        }
    }

    void deleteAllExpiredMessages() {
        // Deletes items whose expiration lies strictly between VALID_ID (0) and now. For example,
        // with now at 1000, an item at 500 is deleted, while items at 0 or at 1500 are kept.
        List<ModelMessageQueueItem> list = new Select()
                .from(ModelMessageQueueItem.class)
                .where(    ModelMessageQueueItem.COLUMN_EXPIRATION_DATE + " > ? AND " +
                        ModelMessageQueueItem.COLUMN_EXPIRATION_DATE + " < ?", VALID_ID, DateTime.now())
                .execute();
        if (Commons.Collection.notNullOrEmpty(list)) {
            applyInTransaction( () -> {
                for (ModelMessageQueueItem toDelete : list) {
                    toDelete.delete();
                }
            });
        }
    }

    @NonNull
    private From getLikeThisMessagesSelect(String name) {
        return new Select()
                .from(ModelMessageQueueItem.class)
                .where(ModelMessageQueueItem.COLUMN_MESSAGE_NAME + " LIKE ?", name);
    }

    void saveHotProposal(ModelHotProposal hotProposal) {
        // proposalFence must be non-null. Saving the fence first gives it the row id that the
        // proposal's foreign key column stores, and the proposal's radius is copied onto it. The
        // two saves run outside any transaction.
        if (!Commons.isNull(hotProposal)) {
            ModelFence_402 proposalFence = hotProposal.proposalFence;
            proposalFence.radius = hotProposal.radius;
            proposalFence.save();
            hotProposal.save();
        }
    }

    /**
     * The newest row, or null when the table is empty.
     */
    ModelHotProposal getHotProposal() {
        return new Select()
                .from(ModelHotProposal.class)
                .orderBy(new TableInfo(ModelHotProposal.class).getIdName() + " DESC")
                .executeSingle();
    }

    void saveSocialNetworkUserData(ModelSocialNetworkUserData model) {
        // The profile row and its queue item commit together.
        applyInTransaction( () -> {
            long id = model.save();
            ModelMessageQueueItem item = new ModelMessageQueueItem();
            item.messageName = Commands.Name.SocialNetworkDataLocalCommandPost.name();
            item.paramsEntryId = id;
            item.save();
        });
    }

    ModelSocialNetworkUserData getSocialNetworkUserData() {
        // No ordering is requested, so with several rows this returns whichever one the database
        // yields first. Returns null when the table is empty.
        return new Select()
                .from(ModelSocialNetworkUserData.class)
                .executeSingle();
    }

    void clearSocialNetworkUserData() {
        new Delete().from(ModelSocialNetworkUserData.class).execute();
    }

    void saveEvent(int eventType) {
        // Stamps the event with the current time and queues it with the saved row's id, all in one
        // transaction.
        applyInTransaction( () -> {
            ModelEvent event = new ModelEvent();
            event.type = eventType;
            event.eventTimestamp = DateTime.now();
            long id = event.save();
            addMessage(Commands.Name.SendEventCommandPost, id);
        });
    }

    List<ModelEvent> getEventList() {
        return new Select()
                .from(ModelEvent.class)
                .execute();
    }

    void clearEventList() {
        new Delete().from(ModelEvent.class).execute();
    }

    void saveHotStatus(long hotId, int hotStatus) {
        // Records the status change with the current time and queues the new row for sending.
        applyInTransaction( () -> {
            ModelHotStatus statusModel = new ModelHotStatus();
            statusModel.hotId = hotId;
            statusModel.hotStatus = hotStatus;
            statusModel.clientTimestamp = DateTime.now();
            long id = statusModel.save();
            addMessage(Commands.Name.HotStatusPost, id);
        });
    }

    List<ModelHotStatus> getAllHotStatuses() {
        return new Select()
                .from(ModelHotStatus.class)
                .execute();
    }

    void clearStatusList() {
        new Delete().from(ModelHotStatus.class).execute();
    }

    List<ModelAdditionalInfo> getInfoListByTimestamp(long timestamp) {
        // Returns the rows that saveAdditionalInfo wrote under the same timestamp. Passing a
        // location's time gives the battery parameters captured with that location.
        return new Select()
                .from(ModelAdditionalInfo.class)
                .where(  ModelAdditionalInfo.INFO_TIMESTAMP + " = ?",
                        String.valueOf(timestamp))
                .execute();
    }

    void saveAdditionalInfo(ModelAdditionalInfo.Type type, Map<String, String> params, long timestamp) {
        // Writes one row per map entry, numbered 0, 1 and so on in iteration order; an empty map
        // writes nothing. There is no transaction of its own, so called from saveLocation it joins
        // that one.
        int i = 0;
        for (Map.Entry<String, String> param : params.entrySet()){
            ModelAdditionalInfo info = new ModelAdditionalInfo();
            info.type = type.name();
            info.paramNumber = i;
            info.paramName = param.getKey();
            info.paramValue = param.getValue();
            info.infoTimestamp = timestamp;
            info.save();
            i++;
        }
    }

    void saveDiagnosticMessage(String message) {
        // The message row and its queue item commit together.
        applyInTransaction( () -> {
            ModelDiagnosticMessage diagnosticMessage = new ModelDiagnosticMessage();
            diagnosticMessage.content = message;
            long id = diagnosticMessage.save();
            ModelMessageQueueItem item = new ModelMessageQueueItem();
            item.messageName = Commands.Name.DebugLogPost.name();
            item.paramsEntryId = id;
            item.save();
        });
    }

    List<ModelDiagnosticMessage> getDiagnosticMessageList() {
        return new Select()
                .from(ModelDiagnosticMessage.class)
                .execute();
    }

    void clearDiagnosticMessageList() {
        new Delete().from(ModelDiagnosticMessage.class).execute();
    }
    
    private void applyInTransaction(TransactionOperation operation) {
        // The transaction is marked successful only if perform returns normally. If it throws,
        // endTransaction in the finally block rolls back everything written in the lambda, and the
        // exception still reaches the caller.
        ActiveAndroid.beginTransaction();
        try {
            operation.perform();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
    
    /**
     * Lets the database methods pass their steps as lambdas to applyInTransaction.
     */
    private interface TransactionOperation {
        void perform();
    }

    private void addBatteryInfo(long timestamp) {
        // Any exception from the battery lookup is logged and the battery rows are skipped, so a
        // location save never fails because of it. The two values are stored under the Status and
        // Plug parameter names.
        Device.BatteryState batteryState = null;
        try {
            batteryState = Device.getBatteryState(mContext);
        } catch (Exception e) {
            Logger.e(e.getMessage(), null);
        }
        if (Commons.notNull(batteryState)) {
            Map<String, String> params = new HashMap<>();
            params.put(ModelAdditionalInfo.STATUS, batteryState.chargingState);
            params.put(ModelAdditionalInfo.PLUG, batteryState.chargePlug);
            saveAdditionalInfo(ModelAdditionalInfo.Type.ChargingState, params, timestamp);
        }
    }
    
    //endregion
    
}
