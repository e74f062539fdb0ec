package org.welletra.engine2d;

import java.util.ArrayList;

/**
 * Plays the parent's animation clips. A clip is a list of AnimationFrames, either looping or
 * played once; clips are indexed as the animation components ask for them (by
 * GameObject.ActionType ordinal). Each frame it steps the clip by timeDelta and gives the
 * current frame, at the parent's size and this opacity, to its RenderComponent.
 */
public class SpriteComponent extends GameComponent {
    /**
     * Set by PlayerAnimationComponent on every idle frame; the sprite does not read it.
     */
    public static boolean isFirst;

    private final ArrayList<AnimationFrame[]> mClips = new ArrayList<AnimationFrame[]>();
    private final ArrayList<Boolean> mLoops = new ArrayList<Boolean>();
    private RenderComponent mRenderComponent;
    // Index of the clip playing, -1 for none
    int mCurrentClip = -1;
    // Seconds since the clip started
    private float mClipTime;
    private boolean mFinished;
    private float mOpacity = 1.0f;

    public SpriteComponent() {
        setPhase(ComponentPhases.PRE_DRAW.ordinal());
    }

    /**
     * Sets the clip played by playAnimation(index).
     */
    public void addAnimation(int index, AnimationFrame[] frames, boolean loop) {
        while (mClips.size() <= index) {
            mClips.add(null);
            mLoops.add(false);
        }
        mClips.set(index, frames);
        mLoops.set(index, loop);
    }

    /**
     * Switches to clip index and starts it from its first frame; asking for the clip already
     * playing changes nothing.
     */
    public void playAnimation(int index) {
        if (index != mCurrentClip) {
            mCurrentClip = index;
            mClipTime = 0.0f;
            mFinished = false;
        }
    }

    /**
     * @return true once a clip played once has shown its last frame for its whole hold time;
     *         always false for a looping clip
     */
    public boolean animationFinished() {
        return mFinished;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setRenderComponent(RenderComponent render) {
        mRenderComponent = render;
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        AnimationFrame[] frames = mCurrentClip >= 0 && mCurrentClip < mClips.size()
                ? mClips.get(mCurrentClip) : null;
        if (frames == null || frames.length == 0) {
            return;
        }
        mClipTime += timeDelta;
        float length = 0.0f;
        for (AnimationFrame frame : frames) {
            length += frame.holdTime;
        }
        float time = mClipTime;
        if (mLoops.get(mCurrentClip)) {
            time = length > 0.0f ? time % length : 0.0f;
        } else if (time >= length) {
            mFinished = true;
        }
        AnimationFrame current = frames[frames.length - 1];
        for (AnimationFrame frame : frames) {
            if (time < frame.holdTime) {
                current = frame;
                break;
            }
            time -= frame.holdTime;
        }
        if (mRenderComponent != null) {
            GameObject object = (GameObject) parent;
            DrawableBitmap bitmap = sSystemRegistry.drawableFactory.allocateDrawableBitmap();
            bitmap.setTexture(current.texture);
            bitmap.setWidth((int) object.width);
            bitmap.setHeight((int) object.height);
            bitmap.setOpacity(mOpacity);
            mRenderComponent.setDrawable(bitmap);
        }
    }
}
