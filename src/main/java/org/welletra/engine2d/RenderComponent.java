package org.welletra.engine2d;

/**
 * Queues the drawable another component gave it this frame into the RenderSystem, at the
 * parent's position and with this component's priority (see SortConstants).
 */
public class RenderComponent extends GameComponent {
    private int mPriority;
    private DrawableBitmap mDrawable;

    public RenderComponent() {
        setPhase(ComponentPhases.DRAW.ordinal());
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        // Each drawable is drawn once; the components set a new one every frame.
        if (mDrawable != null) {
            sSystemRegistry.renderSystem.scheduleForDraw(mDrawable,
                    ((GameObject) parent).getPosition(), mPriority);
            mDrawable = null;
        }
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * The game has no camera: every drawable is placed in screen coordinates either way.
     */
    public void setCameraRelative(boolean relative) {
    }

    public void setDrawable(DrawableBitmap drawable) {
        mDrawable = drawable;
    }
}
