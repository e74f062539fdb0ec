package org.welletra.engine2d;

import java.util.HashMap;

/**
 * One texture per drawable resource. allocateTexture() is called every frame by some
 * components, so it hands out the cached texture; loading onto the GL surface happens later,
 * when GLSurfaceView runs loadAll() on its GL thread.
 */
public class TextureLibrary extends BaseObject {
    private final HashMap<Integer, Texture> mTextures = new HashMap<Integer, Texture>();

    public synchronized Texture allocateTexture(int resourceId) {
        Texture texture = mTextures.get(resourceId);
        if (texture == null) {
            texture = new Texture(resourceId);
            mTextures.put(resourceId, texture);
        }
        return texture;
    }

    /**
     * Loads every texture that is not loaded yet.
     */
    public synchronized void loadAll() {
        OpenGLSystem openGL = sSystemRegistry.openGLSystem;
        for (Texture texture : mTextures.values()) {
            if (!texture.loaded) {
                texture.name = openGL.loadTexture(texture.resource);
                texture.loaded = true;
            }
        }
    }

    /**
     * Forgets the GL side of every texture (the surface is gone); they stay allocated and are
     * loaded again by the next loadAll().
     */
    public synchronized void invalidateAll() {
        for (Texture texture : mTextures.values()) {
            texture.name = 0;
            texture.loaded = false;
        }
    }

    @Override
    public void reset() {
    }
}
