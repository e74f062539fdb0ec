package org.welletra.engine2d;

/**
 * A 2D point or direction in game units.
 */
public class Vector2 {
    public float x;
    public float y;

    public final void set(Vector2 other) {
        x = other.x;
        y = other.y;
    }

    public final void set(float xValue, float yValue) {
        x = xValue;
        y = yValue;
    }

    public final void zero() {
        x = 0.0f;
        y = 0.0f;
    }
}
