/*
 * Timer task that, each time the timer fires, wraps the stored Function0 callback in a
 * ProcedureRunnable and posts it to the TitleActivity.
 */
package app.title.listeners;

import java.util.TimerTask;

import app.settings.ProcedureRunnable;
import kotlin.Unit;
import net.oblelix.activity.title.TitleActivity;
import kotlin.jvm.functions.Function0;

public final class TitleTimerTask extends TimerTask {

    public final TitleActivity                   activity ;
    public final Function0<Unit> callback ;

    public TitleTimerTask( TitleActivity activity, AnimateBackgroundAction callback )
    {
        this.activity = activity ;
        this.callback = callback ;
    }

    @Override
    public final void run()
    {
        // TimerTask.run executes on the Timer's background thread; runOnUiThread moves the work
        // onto the activity's main thread.
        activity.runOnUiThread( new ProcedureRunnable( callback, 5 ) ) ;
    }
}
