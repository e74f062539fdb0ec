package com.dranevik.sdk.main;

/**
 * The commands the SDK posts to its backend. A queued message stores the constant's name(), and
 * the backend takes each command at the path of that name.
 */
class Commands {

    enum Name {
        SendLocationCommandPost,
        SendNfcAsLocationCommandPost,
        SocialNetworkDataLocalCommandPost,
        SendEventCommandPost,
        HotStatusPost,
        DebugLogPost
    }
}
