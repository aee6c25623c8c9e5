/*
 * Holds the scheduler that ScheduleRunnable hands work to, an a0_2 instance and an initially empty
 * raw map, plus a log tag that ScheduleRunnable also uses.
 */
package app.delayedwork;

import androidx.appcompat.app.a0_2;
import androidx.work.m_2;

import java.util.HashMap;

public final class DelayedWorkTracker {

    public static final String TAG                   = m_2.f( "DelayedWorkTracker" ) ;
    public final        DelayedWorkScheduler         scheduler          ;
    public final a0_2 clock           ;
    public final HashMap pendingRunnables ;

    public DelayedWorkTracker( DelayedWorkScheduler scheduler, a0_2 clock )
    {
        this.scheduler = scheduler ;
        this.clock = clock ;
        this.pendingRunnables = new HashMap() ;
    }
}
