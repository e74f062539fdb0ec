/*
 * Shares constants and helpers for exchanging hot proposals with other apps: an intent action and
 * extra names, an allow list of package names checked by exact match, and the Bundle keys under
 * which hotToBundle copies each field of a DataManager.ModelHotProposal.
 */
package com.dranevik.sdk.main;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class TrustedDataInterchangeSupport {

    static final String ACTION_HOT = "com.dranevik.sdk.ACTION_HOT";
    static final String EXTRA_LOCATION = "extra_location";
    static final String EXTRA_INSTANCE_ID = "extra_instance_id";

    static final String PACKAGE_PROMO_APP = "com.dranevik.promoapp";
    /**
     * Filled once by the static block below; isPackageTrusted uses List.contains, so matching is
     * case-sensitive and a null name returns false.
     */
    static final List<String> sTrustedPackages = new ArrayList<>();

    static {
        sTrustedPackages.add(PACKAGE_PROMO_APP);
    }

    static boolean isPackageTrusted(String packageName) {
        return sTrustedPackages.contains(packageName);
    }

    /**
     * Receivers must read each key with the getter matching its put type in hotToBundle, e.g.
     * FLOOR and FRIEND_COUNT with getLong and RADIUS with getFloat.
     */
    static final String HOT_PROPOSAL_ID = "hot_proposal_id";
    static final String TEXT = "text";
    static final String CODE = "code";
    static final String BONUS = "bonus";
    static final String DURATION = "duration";
    static final String FINAL_TIME = "final_time";
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";
    static final String RADIUS = "radius";

    static final String PUBLIC_NAME = "public_name";
    static final String FLOOR = "floor";
    static final String ADDRESS = "address";
    static final String LOGOTYPE = "logotype";
    static final String PHOTO = "photo";

    static final String DIRECTION_OUTSIDE = "direction_outside";
    static final String DIRECTION_INSIDE = "direction_inside";
    static final String DIRECTION_LOST = "direction_lost";

    static final String DOS_PAYOFF = "dos_payoff_amount";
    static final String FRIEND_COUNT = "friend_count";

    /**
     * A null hotProposal throws at the first put, outside the try; null strings and byte arrays
     * are stored as null entries rather than omitted.
     */
    static Bundle hotToBundle(DataManager.ModelHotProposal hotProposal) {
        Bundle bundle = new Bundle();
        bundle.putInt(HOT_PROPOSAL_ID, hotProposal.hotProposalId);

        // Both coordinates are read through proposalFence, so with no fence the first read throws
        // and neither key is added, while a present fence yields both.
        try {
            bundle.putDouble(LATITUDE, hotProposal.proposalFence.latitude);
            bundle.putDouble(LONGITUDE, hotProposal.proposalFence.longitude);
        } catch (NullPointerException e) {
            // no fence: coordinates are left out of the bundle
        }

        bundle.putFloat(RADIUS, hotProposal.radius);
        bundle.putString(TEXT, hotProposal.text);
        bundle.putString(CODE, hotProposal.code);
        bundle.putInt(BONUS, hotProposal.bonus);
        bundle.putInt(DURATION, hotProposal.duration);
        bundle.putLong(FINAL_TIME, hotProposal.finalTime);
        bundle.putLong(FLOOR, hotProposal.floor);
        bundle.putString(PUBLIC_NAME, hotProposal.publicName);
        bundle.putString(ADDRESS, hotProposal.address);
        bundle.putByteArray(LOGOTYPE, hotProposal.logotype);
        bundle.putByteArray(PHOTO, hotProposal.photo);
        bundle.putString(DIRECTION_OUTSIDE, hotProposal.directionOutside);
        bundle.putString(DIRECTION_INSIDE, hotProposal.directionInside);
        bundle.putString(DIRECTION_LOST, hotProposal.directionLost);

        bundle.putInt(DOS_PAYOFF, hotProposal.dosPayoffAmount);
        bundle.putLong(FRIEND_COUNT, hotProposal.friendCount);

        return bundle;
    }
}
