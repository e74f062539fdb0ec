package org.welletra.engine2d;

/**
 * A texture made from one drawable resource. name is the GL texture name, 0 until the texture
 * is loaded onto the GL surface.
 */
public class Texture {
    public final int resource;
    public int name;
    public boolean loaded;

    public Texture(int resourceId) {
        resource = resourceId;
    }
}
