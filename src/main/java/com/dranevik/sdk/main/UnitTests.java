/*
 * Tests the SDK's storage and location logic as JUnit 3 tests. setUp runs before every test method
 * and builds two fixtures: a new Targeting_402_StateMachine, whose SDK context supplies the
 * DataManager used by the storage tests, and an Intelligent402Algorithm loaded with six fences
 * built from sFenceCenters. The storage tests either write a model through DataManager and read it
 * back, or convert social-network data into ModelSocialNetworkUserData, then check each field. The
 * algorithm tests pass Location objects to apply, some after forcing its dormant counter, current
 * interval or current location, and check the returned interval, which is in milliseconds.
 */
package com.dranevik.sdk.main;

import android.location.Location;
import android.test.AndroidTestCase;

import com.dranevik.sdk.main.ConnectivityManager.FacebookService.FacebookUserData;
import com.dranevik.sdk.main.ConnectivityManager.VKService.VKUserData.VKUserSubData;
import com.dranevik.sdk.main.DataManager.ModelFence_402;
import com.dranevik.sdk.main.DataManager.ModelHotProposal;
import com.dranevik.sdk.main.DataManager.ModelSocialNetworkUserData;
import com.dranevik.sdk.main.LocationManager.Intelligent402Algorithm;
import com.dranevik.sdk.util.Locations;
import com.dranevik.sdk.util.Time;

import java.util.ArrayList;
import java.util.List;

public class UnitTests extends AndroidTestCase {

    /**
     * Static, yet setUp replaces it before every test, so each test starts with a new state
     * machine; the tests reach DataManager only through its getSdkContext().
     */
    private static Targeting_402_StateMachine sStateMachine;
    /**
     * Filled by initIntelligent402AlgorithmData and handed to the algorithm through setFences;
     * JUnit 3 runs each test method on its own instance, so the list does not grow from one test
     * to the next.
     */
    private List<ModelFence_402> mFences = new ArrayList<>();
    /**
     * Lies outside the RADIUS_DEFAULT circle of every fence in sFenceCenters, and the
     * out-of-radius tests depend on that.
     */
    private static final double[] sMockLocation = {59.870926, 30.272374};

    /**
     * Latitude/longitude pairs in degrees; the row index becomes the fenceId, so ids run from 0 to
     * 5, and row 0 is the fence nearest to sMockLocation.
     */
    private static final double[][] sFenceCenters = {
            {59.868679, 30.269792},
            {59.862674, 30.258558},
            {59.859096, 30.248304},
            {59.852705, 30.230357},
            {59.852616, 30.226689},
            {60.043529, 30.423726},
    };

    /**
     * Assigned as the radius of each training fence.
     */
    public static final int RADIUS_DEFAULT = 100;

    /**
     * Rebuilt in setUp because several tests change its internal state through setters before
     * calling apply.
     */
    private Intelligent402Algorithm mAlgorithm;

    /**
     * Passed as the developer id when setUp builds the state machine.
     */
    public static final String TEST_DEVELOPER_ID = "DEVELOPER_ID_PLACEHOLDER";
    public static final String TEST_INSTANCE_ID = "INSTANCE_ID_PLACEHOLDER";

    @Override
    protected void setUp() throws Exception {
        // The AndroidTestCase setup runs first, and then both fixtures are rebuilt so that no test
        // sees state left behind by another.
        super.setUp();

        initOriginalStateMachine();
        initIntelligent402AlgorithmData();
    }

    private void initIntelligent402AlgorithmData() {
        // train data
        for (int i = 0; i < sFenceCenters.length; i++) {
            int fenceId = i;
            double fenceLat = sFenceCenters[i][0];
            double fenceLon = sFenceCenters[i][1];
            float fenceRadius = RADIUS_DEFAULT;
            ModelFence_402 fence = new ModelFence_402();
            fence.fenceId = fenceId;
            fence.latitude = fenceLat;
            fence.longitude = fenceLon;
            fence.radius = fenceRadius;

            // Each fence has the same radius, and its coordinates come straight from its table
            // row.
            mFences.add(fence);
        }

        // The constructor takes a 30-minute span converted to milliseconds; setFences is called
        // here so every test can call apply or getNearestFence against all six fences at once.
        mAlgorithm = new LocationManager.Intelligent402Algorithm(Time.minutesToMillis(30));
        mAlgorithm.setFences(mFences);
    }

    private void initOriginalStateMachine() {
        // Starts from the class's initial state and default config, using the AndroidTestCase
        // context mContext.
        sStateMachine = new Targeting_402_StateMachine(
                Targeting_402_StateMachine.getInitialState(),
                Targeting_402_StateMachine.getDefaultConfig(),
                mContext,
                TEST_DEVELOPER_ID
        );
    }

    public void testThatFencesSavedCorrectly() {
        ModelFence_402 testFence = new ModelFence_402();

        int testFenceId = 14;
        double testLatitude = 52.456656;
        double testLongitude = 30.350405;

        testFence.fenceId = testFenceId;
        testFence.latitude = testLatitude;
        testFence.longitude = testLongitude;

        // updateFenceList takes an array, and a one-element array keeps the expected position at
        // index 0; the radius of this fence is left at its default.
        ModelFence_402[] fences = {
            testFence
        };


        DataManager dataManager = sStateMachine.getSdkContext().getDataManager();

        dataManager.updateFenceList(fences);

        // Index 0 is expected to hold the single fence just passed in.
        ModelFence_402 checkFence = dataManager.getFenceList().get(0);

        // The stored value comes first and the expected value second; JUnit uses this order only
        // in the failure message.
        assertEquals(checkFence.fenceId, testFenceId);
        // Two double arguments box into the Object overload, so the stored coordinate must equal
        // the input exactly, with no tolerance.
        assertEquals(checkFence.latitude, testLatitude);
        assertEquals(checkFence.longitude, testLongitude);
    }

    public void testThatDiscountDetailsSavedCorrectly() {
        ModelHotProposal testProposal = new ModelHotProposal();

        int testId = 15;
        double testLatitude = 52.456656;
        double testLongitude = 30.350405;
        float testRadius = 500;
        String testAddress = "Addr";
        String testCode = "1435456";
        int testBonus = 15;
        String testInside = "Dir In";
        String testOutside = "Dir Out";
        String testLost = "Dir Lost";
        int testFloor = 3;
        int testFriendCount = 1;

        testProposal.hotProposalId = testId;

        ModelFence_402 testProposalFence = new ModelFence_402();
        testProposalFence.latitude = testLatitude;
        testProposalFence.longitude = testLongitude;

        // The radius is set on the proposal while the coordinates go on proposalFence; the
        // checkFence.radius assertion below expects the saved radius to come back on the loaded
        // fence.
        testProposal.radius = testRadius;
        testProposal.proposalFence = testProposalFence;
        testProposal.address = testAddress;
        testProposal.code = testCode;
        testProposal.bonus = testBonus;
        testProposal.directionInside = testInside;
        testProposal.directionOutside = testOutside;
        testProposal.directionLost = testLost;
        testProposal.floor = testFloor;
        testProposal.friendCount = testFriendCount;

        DataManager dataManager = sStateMachine.getSdkContext().getDataManager();

        dataManager.saveHotProposal(testProposal);

        // getHotProposal takes no key, so it returns the stored proposal, here the one saved just
        // above.
        ModelHotProposal checkProposal = dataManager.getHotProposal();

        ModelFence_402 checkFence = checkProposal.proposalFence;

        // Checked first so that a missing fence fails as an assertion rather than as a
        // NullPointerException on the next lines.
        assertNotNull(checkFence);
        assertEquals(checkProposal.hotProposalId, testId);
        assertEquals(checkFence.latitude, testLatitude);
        assertEquals(checkFence.longitude, testLongitude);
        assertEquals(checkFence.radius, testRadius);
        assertEquals(checkProposal.address, testAddress);
        assertEquals(checkProposal.code, testCode);
        assertEquals(checkProposal.bonus, testBonus);
        assertEquals(checkProposal.directionInside, testInside);
        assertEquals(checkProposal.directionOutside, testOutside);
        assertEquals(checkProposal.directionLost, testLost);
    }

    public void testThatVkUserDataSavedCorrectly() {
        VKUserSubData testVkUserData = new VKUserSubData();
        // City and Country are created first because the assignments below write their title
        // fields directly.
        testVkUserData.city = new VKUserSubData.City();
        testVkUserData.country = new VKUserSubData.Country();

        // The assertion further down expects this input value of 2 to become gender 1 in the
        // model.
        int testGender = 2; // male
        // Day.month.year without zero padding; the asserts expect day 5, month 9 and year 1985.
        String testBirthday = "5.9.1985";
        String testCity = "Saint-Petersburg";
        String testCountry = "Russia";
        int testUniversity = 408; // novsu
        String testUniversityName = "NovSU";
        String testHomeTown = "Novgorod The Great";
        // Input 1, yet the model is expected to hold 0 for relationships.
        int testRelationships = 1;
        String testInterests = "Unity of opposites";

        testVkUserData.sex = testGender;
        testVkUserData.birthday = testBirthday;
        testVkUserData.city.title = testCity;
        testVkUserData.country.title = testCountry;
        testVkUserData.university = testUniversity;
        testVkUserData.universityName = testUniversityName;
        testVkUserData.homeTown = testHomeTown;
        testVkUserData.relationships = testRelationships;
        testVkUserData.interests = testInterests;

        // A static conversion that needs no DataManager instance; the result is saved at the end
        // of the test.
        ModelSocialNetworkUserData testUserData = DataManager.vkUserDataToModel(testVkUserData);

        assertEquals(testUserData.type, Targeting_402.SocialNetworkAccess.SocialNetwork.VK.id());

        int checkDay = 5;
        assertEquals(checkDay, testUserData.day);

        int checkMonth = 9;
        assertEquals(testUserData.month, checkMonth);

        int checkYear = 1985;
        assertEquals(testUserData.year, checkYear);

        assertEquals(testUserData.gender, 1); // male

        assertEquals(testUserData.homeTown, testHomeTown);
        assertEquals(testUserData.interests, testInterests);
        assertEquals(testUserData.locationCity, testCity);
        assertEquals(testUserData.locationCountry, testCountry);
        assertEquals(testUserData.relationships, 0); // not present
        // With university id 408 set, the boolean flag is expected to be true.
        assertTrue(testUserData.university);

        DataManager dataManager = sStateMachine.getSdkContext().getDataManager();

        dataManager.saveSocialNetworkUserData(testUserData);
    }

    public void testThatFacebookUserDataSavedCorrectly() {
        FacebookUserData testFacebookUserData = new FacebookUserData();

        // Month/day/year order: this string is expected to give month 9 and day 5, the reverse of
        // the field order in the VK string.
        String testBirthday = "09/05/1985";
        // The asserts below expect "female" to map to 0 in the model.
        String testGender = "female";
        String testEducationType = "College";
        String testHomeTown = "Novgorod The Great";
        String testRelationships = "single";

        testFacebookUserData.birthday = testBirthday;
        testFacebookUserData.gender = testGender;

        FacebookUserData.Education education = new FacebookUserData.Education();
        education.type = testEducationType;
        // A single education entry of type College, which the asserts expect to set university to
        // true.
        FacebookUserData.Education[] educations = { education };
        testFacebookUserData.education = educations;

        FacebookUserData.HomeTown homeTown = new FacebookUserData.HomeTown();
        homeTown.name = testHomeTown;
        testFacebookUserData.homeTown = homeTown;

        testFacebookUserData.relationships = testRelationships;

        ModelSocialNetworkUserData testUserData = DataManager.facebookUserDataToModel(testFacebookUserData);

        assertEquals(Targeting_402.SocialNetworkAccess.SocialNetwork.Facebook.id(), testUserData.type);

        int checkDay = 5;
        assertEquals(checkDay, testUserData.day);

        int checkMonth = 9;
        assertEquals(checkMonth, testUserData.month);

        int checkYear = 1985;
        assertEquals(checkYear, testUserData.year);

        assertEquals(0, testUserData.gender); // not present

        assertEquals(testHomeTown, testUserData.homeTown);

        assertEquals(0, testUserData.relationships); // not present
        assertTrue(testUserData.university);

        DataManager dataManager = sStateMachine.getSdkContext().getDataManager();

        dataManager.saveSocialNetworkUserData(testUserData);

        // Reads the data back after saving and repeats the checks, so the conversion and the
        // storage round trip are tested apart.
        ModelSocialNetworkUserData checkUserData = dataManager.getSocialNetworkUserData();

        assertEquals(Targeting_402.SocialNetworkAccess.SocialNetwork.Facebook.id(), checkUserData.type);

        assertEquals(checkDay, checkUserData.day);

        assertEquals(checkMonth, checkUserData.month);

        assertEquals(checkYear, checkUserData.year);

        assertEquals(0, checkUserData.gender); // not present

        assertEquals(testHomeTown, checkUserData.homeTown);

        assertEquals(0, checkUserData.relationships); // not present
        assertTrue(checkUserData.university);
    }

    public void testThatRequestIntervalWithinRadiusEqualsOneMinute() {
        // The center of fence 0, at distance zero, so the point is inside that fence.
        double latitude = sFenceCenters[0][0];
        double longitude = sFenceCenters[0][1];

        int requestInterval = mAlgorithm.apply(Locations.newInstance(latitude, longitude));

        // The interval comes back in milliseconds and must convert to exactly 1 minute.
        assertEquals(Time.millisToMinutes(requestInterval), 1);
    }

    public void testThatRequestIntervalEnlargesTwiceIfSilentCounterMoreOrEqualsTwo() {
        double latitude = sMockLocation[0];
        double longitude = sMockLocation[1];
        int testInterval = 12;
        // 12 minutes is 720000 ms, so the expected result is 1440000 ms.
        int testRequestInterval = Time.minutesToMillis(testInterval);

        mAlgorithm.setDormantCounter(2);
        mAlgorithm.setCurrentRequestInterval(testRequestInterval);

        Location location = Locations.newInstance(latitude, longitude);

        // The current location is the same point later passed to apply, so the algorithm sees no
        // movement between calls.
        mAlgorithm.setCurrentLocation(location);

        int checkRequestInterval = mAlgorithm.apply(location);

        assertEquals(checkRequestInterval, testRequestInterval * 2);
    }

    public void testThatRequestIntervalMoreThanOrEqualsTenMinutesOutOfRadius() {
        double latitude = sMockLocation[0];
        double longitude = sMockLocation[1];

        // From sMockLocation, which is outside every fence, the algorithm is expected to return at
        // least 10 minutes.
        assertTrue(Time.millisToMinutes(mAlgorithm.apply(Locations.newInstance(latitude, longitude))) >= 10);
    }

    public void testThatCheckNearestRadiusMoreThanZero() {
        double latitude = sMockLocation[0];
        double longitude = sMockLocation[1];

        // The key is read as the distance to the nearest fence. From sMockLocation that is the
        // first fence, roughly 290 m away, so it must be above zero.
        int nearestRadiusDistance = mAlgorithm.getNearestFence(Locations.newInstance(latitude, longitude))
                .getKey();

        assertTrue(nearestRadiusDistance > 0);
    }

    public void testThatRequestIntervalSameIfSilentAndCounterLessThanTwo() {
        double latitude = sMockLocation[0];
        double longitude = sMockLocation[1];

        Location location = Locations.newInstance(latitude, longitude);

        // The first apply sets the current interval; the counter is then reset to 0, and a second
        // apply at the same point must return that same interval.
        mAlgorithm.apply(location);
        mAlgorithm.setDormantCounter(0);

        int oldRequestInterval = mAlgorithm.getCurrentRequestInterval();

        int checkRequestInterval = mAlgorithm.apply(location);

        assertEquals(oldRequestInterval, checkRequestInterval);
    }
}
