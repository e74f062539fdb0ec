/*
 * Defers Runnable work while no Activity is attached: pause() clears the activity so run() queues
 * tasks, and resume() stores the activity and then drains the queue oldest first on the calling
 * thread.
 */
package com.welletra.tarabanyafree.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateHandler
{

    private Activity activity;
    private final List<Runnable> queueBuffer = Collections.synchronizedList(new ArrayList<Runnable>());

    public final synchronized void resume(Activity activity)
    {
        this.activity = activity;
        while(queueBuffer.size() > 0)
        {
            final Runnable busyRunnable = queueBuffer.get(0);
            queueBuffer.remove(0);

            // Tasks run under this object's lock, so a task that calls run() executes at once
            // instead of being queued.
            busyRunnable.run();
        }
    }

    public void clear()
    {
        queueBuffer.clear();
    }

    public final synchronized void pause()
    {
        this.activity = null;
    }

    public final synchronized void run(Runnable runnable)
    {
        if (this.activity == null)
        {
            this.queueBuffer.add(runnable);
        }
        else
        {
            runnable.run();
        }
    }

}
