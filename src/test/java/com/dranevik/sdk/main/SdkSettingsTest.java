/*
 * Checks two SDK settings paths under Robolectric. The first is debug mode, whose log file must
 * gain a record for a later setting call. The second is social-network tokens: FacebookStandIn and
 * VkStandIn serve profiles keyed by user id and token, and passTokenData makes the SDK fetch the
 * profile, convert it and send SocialNetworkDataLocalCommandPost. sentProfile waits for the n-th
 * such command and returns its Data object.
 */
package com.dranevik.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dranevik.sdk.main.Targeting_402.SocialNetworkAccess;
import com.dranevik.sdk.main.Targeting_402_StateMachine.State;
import com.dranevik.sdk.util.Logger;
import com.dranevik.standin.FacebookStandIn;
import com.dranevik.standin.VkStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest extends SdkTestBase {

    @Test
    public void debugModeWritesTheLogFile() throws Exception {
        // The permission is granted before init because the log file on external storage needs
        // WRITE_EXTERNAL_STORAGE.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initAndWait(app);
        Targeting_402.setDebugMode(true);
        // setForbidNotifications is called after debug mode is on, so its record is the one the
        // wait looks for.
        Targeting_402.setForbidNotifications(true);

        File log = new File(Logger.getLogFilePath());
        idleUntil(() -> log.exists() && read(log).contains("forbidNotifications"));
    }

    @Test
    public void passedTokensFetchTheProfileWhichIsConvertedAndSent() throws Exception {
        // Port 0 lets each server pick a free port. The servers are stopped in finally, so a
        // failed assertion does not leave them running.
        FacebookStandIn facebook = new FacebookStandIn(0);
        VkStandIn vk = new VkStandIn(0);
        try {
            ConnectivityManager.sFacebookUrl = facebook.getUrl();
            ConnectivityManager.sVkUrl = vk.getUrl();
            facebook.putProfile("1001", "fb-token", "{\"birthday\":\"09/05/1985\",\"gender\":\"male\","
                    + "\"age_range\":{\"min\":21},\"location\":{\"name\":\"Saint Petersburg, Russia\"}}");
            vk.putProfile("2002", "vk-token", "{\"sex\":1,\"bdate\":\"5.9\",\"city\":{\"title\":\"Novgorod\"},"
                    + "\"relation\":4}");
            initAndWait(app);

            new SocialNetworkAccess().passTokenData(SocialNetworkAccess.SocialNetwork.Facebook, "fb-token", "1001");
            JsonObject fb = sentProfile(1);
            // Facebook example: "09/05/1985" gives BirthdayYear 1985 and "male" gives Gender 1. An
            // age_range with only min 21 gives AgeRangeTo -1, and "Saint Petersburg, Russia" gives
            // the country "Russia".
            assertEquals(3, fb.get("Type").getAsInt());
            assertEquals(1985, fb.get("BirthdayYear").getAsInt());
            assertEquals(1, fb.get("Gender").getAsInt());
            assertEquals(21, fb.get("AgeRangeFrom").getAsInt());
            assertEquals(-1, fb.get("AgeRangeTo").getAsInt());
            assertEquals("Russia", fb.get("ResidenceCountry").getAsString());
            assertEquals("1001", dataManager().getSocialNetworkAccess().getUserId());

            new SocialNetworkAccess().passTokenData(SocialNetworkAccess.SocialNetwork.VK, "vk-token", "2002");
            JsonObject vkData = sentProfile(2);
            // VK example: sex 1 gives Gender 0. A bdate of "5.9" gives month 9 and no year, so
            // BirthdayYear is -1, and relation 4 maps to INT_RELATIONSHIPS_MARRIED.
            assertEquals(2, vkData.get("Type").getAsInt());
            assertEquals(0, vkData.get("Gender").getAsInt());
            assertEquals(9, vkData.get("BirthdayMonth").getAsInt());
            assertEquals(-1, vkData.get("BirthdayYear").getAsInt());
            assertEquals("Novgorod", vkData.get("ResidenceCity").getAsString());
            assertEquals(DataManager.SocialNetworks.INT_RELATIONSHIPS_MARRIED,
                    vkData.get("RelationshipStatus").getAsInt());
        } finally {
            facebook.stop();
            vk.stop();
        }
    }

    /**
     * Waits until exactly count commands have been received and the machine is back in
     * MESSAGE_WAIT, then returns the Data of the count-th command (index count - 1).
     */
    private JsonObject sentProfile(int count) throws InterruptedException {
        String command = Commands.Name.SocialNetworkDataLocalCommandPost.name();
        idleUntil(() -> backend.received(command).size() == count && state() == State.MESSAGE_WAIT);
        return backend.received(command).get(count - 1).getAsJsonObject("Data");
    }

    /**
     * Returns "" on any read error, so idleUntil keeps polling instead of throwing while the file
     * is missing or being written.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
