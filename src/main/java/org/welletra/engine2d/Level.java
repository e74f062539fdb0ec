package org.welletra.engine2d;

/**
 * The level LevelSystem reports as current. The game has one scene, so it carries no data.
 */
public class Level {
}
