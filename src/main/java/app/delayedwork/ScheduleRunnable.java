/*
 * Runnable that, when run, logs the work id under the tracker's tag and passes the WorkRequestSpec
 * to the tracker's scheduler.
 */
package app.delayedwork;

import androidx.work.m_2;

import workspec.WorkRequestSpec;

public final class ScheduleRunnable implements Runnable {

    public final DelayedWorkTracker        tracker  ;
    public final WorkRequestSpec workSpec ;

    public ScheduleRunnable( DelayedWorkTracker tracker, WorkRequestSpec workSpec )
    {
        this.tracker = tracker ;
        this.workSpec = workSpec ;
    }

    @Override
    public final void run()
    {
        m_2.d().a( DelayedWorkTracker.TAG, "Scheduling work " + workSpec.id ) ;
        // Scheduling happens only when run() executes, not at construction.
        tracker.scheduler.schedule( workSpec ) ;
    }
}
