package org.welletra.engine2d;

/**
 * Holds the game objects (the pet, the effects, the music buttons) and the player, through
 * which Game.setState and PlayerAnimationComponent exchange the current action. reset()
 * removes the objects; the player stays set until the next setPlayer().
 */
public class GameObjectManager extends ObjectManager {
    private GameObject mPlayer;

    public void setPlayer(GameObject player) {
        mPlayer = player;
    }

    public GameObject getPlayer() {
        return mPlayer;
    }
}
