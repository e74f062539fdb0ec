package org.welletra.engine2d;

/**
 * Constants used for sorting game objects.
 *
 */
public class SortConstants {

    /**
     * Wherever we define which things are background,
     * this needs to come first.
     */
    public static final int BACKGROUND_START = -100;
    
    /**
     * This is general background
     */
    public static final int THE_SOURCE_START = -5;
    
    /**
     * Normal order for what goes in the foreground.
     */
    public static final int FOREGROUND = 0;
    public static final int EFFECT = 5;
    public static final int GENERAL_OBJECT = 10;
    public static final int GENERAL_ENEMY = 15;
    /**
     * Shares 15 with GENERAL_ENEMY, so priority alone does not order these two.
     */
    public static final int NPC = 15;
    public static final int PLAYER = 20;
    public static final int FOREGROUND_EFFECT = 30;
    public static final int PROJECTILE = 40;
    /**
     * MusicGame gives its button objects this priority.
     */
    public static final int FOREGROUND_OBJECT = 50;

    public static final int OVERLAY = 70;
    public static final int HUD = 100;
    public static final int FADE = 200;
}
