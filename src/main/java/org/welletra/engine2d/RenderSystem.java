package org.welletra.engine2d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects the drawables queued during a frame. At the end of the frame GameThread calls
 * swap(), which sorts them by priority (lowest drawn first, equal priorities in queue order)
 * and hands them to the renderer.
 */
public class RenderSystem extends BaseObject {

    /**
     * One queued drawable with the position it was queued at.
     */
    public static class RenderElement {
        public final DrawableBitmap drawable;
        public final float x;
        public final float y;
        public final int priority;

        RenderElement(DrawableBitmap drawable, float x, float y, int priority) {
            this.drawable = drawable;
            this.x = x;
            this.y = y;
            this.priority = priority;
        }
    }

    private static final Comparator<RenderElement> PRIORITY = new Comparator<RenderElement>() {
        @Override
        public int compare(RenderElement a, RenderElement b) {
            return Integer.compare(a.priority, b.priority);
        }
    };

    ArrayList<RenderElement> mQueue = new ArrayList<RenderElement>();

    public synchronized void scheduleForDraw(DrawableBitmap drawable, Vector2 position, int priority) {
        mQueue.add(new RenderElement(drawable, position.x, position.y, priority));
    }

    /**
     * Ends the frame: the sorted queue goes to the renderer and a new queue starts.
     */
    public void swap(GameRenderer renderer) {
        ArrayList<RenderElement> frame;
        synchronized (this) {
            frame = mQueue;
            mQueue = new ArrayList<RenderElement>();
        }
        Collections.sort(frame, PRIORITY);
        renderer.setDrawQueue(frame);
    }

    @Override
    public synchronized void reset() {
        mQueue.clear();
    }
}
