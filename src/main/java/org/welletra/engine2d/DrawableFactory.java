package org.welletra.engine2d;

/**
 * Hands out the drawables that components queue each frame.
 */
public class DrawableFactory {

    public DrawableBitmap allocateDrawableBitmap() {
        return new DrawableBitmap();
    }
}
