package org.welletra.engine2d;

import java.util.ArrayList;

/**
 * A node of the object tree: updates its children in order. Adds and removes are deferred
 * until commitUpdates(), which update() runs first, so a child may change the tree while it is
 * being updated. The UI, GL and game threads all change the tree, so the methods are
 * synchronized.
 */
public class ObjectManager extends BaseObject {
    // Children updated each frame
    final ArrayList<BaseObject> mObjects = new ArrayList<BaseObject>();
    // Changes waiting for commitUpdates()
    private final ArrayList<BaseObject> mPendingAdditions = new ArrayList<BaseObject>();
    private final ArrayList<BaseObject> mPendingRemovals = new ArrayList<BaseObject>();

    public synchronized void add(BaseObject object) {
        mPendingAdditions.add(object);
    }

    public synchronized void remove(BaseObject object) {
        mPendingRemovals.add(object);
    }

    /**
     * Removes every child, including those still waiting to be added.
     */
    public synchronized void removeAll() {
        mPendingAdditions.clear();
        mPendingRemovals.addAll(mObjects);
    }

    public synchronized void commitUpdates() {
        for (BaseObject object : mPendingRemovals) {
            mObjects.remove(object);
        }
        mPendingRemovals.clear();
        for (BaseObject object : mPendingAdditions) {
            insert(object);
        }
        mPendingAdditions.clear();
    }

    /**
     * Places a committed child; children run in the order they were added.
     */
    void insert(BaseObject object) {
        mObjects.add(object);
    }

    @Override
    public synchronized void update(float timeDelta, BaseObject parent) {
        commitUpdates();
        for (int i = 0; i < mObjects.size(); i++) {
            mObjects.get(i).update(timeDelta, this);
        }
    }

    @Override
    public synchronized void reset() {
        removeAll();
        commitUpdates();
    }
}
