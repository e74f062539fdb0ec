/*
 * Pairs one texture with the time it is held as a single frame of an animation.
 */
package org.welletra.engine2d;

public class AnimationFrame {
    public Texture texture;
    public float holdTime;

    public AnimationFrame(Texture textureObject, float animationHoldTime) {
        texture = textureObject;
        holdTime = animationHoldTime;
    }
}
