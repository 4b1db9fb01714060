/*
 * Worker loop that takes the next state-0 task, marks it 1 and runs its job. It sets state 3 on
 * success, or state 2 with the error text and then runs the optional handler on failure. It pauses
 * 100 ms between tasks and clears the manager's running flag once nothing is pending.
 */
package app.reader;

import f.b.Task;
import f.util.Log;

final class TaskRunner implements Runnable
{
    private TaskManager manager;

    TaskRunner(TaskManager manager)
    {
        this.manager = manager;
    }

    public final void run()
    {
        for (Task task = TaskManager.nextPendingTask(manager);
            task != null;
            task = TaskManager.nextPendingTask(manager))
        {
            if (TaskManager.getTaskList(manager).size() > 0 && task != null &&
                    task.getJob() != null)
                try
                {
                    task.setState(1);
                    task.getJob().execute();
                    task.setState(3);
                }
                catch (Exception e)
                {
                    task.setState(2);
                    task.setError(e.toString());
                    if (task.getExceptionHandling() != null)
                        try
                        {
                            // A failing handler is only logged; the task stays in state 2 with the
                            // job's error.
                            task.getExceptionHandling().execute();
                        }
                        catch (Exception ex)
                        {
                            Log.error("TaskManager.start.getExceptionHandling.execute", ex);
                        }
                    Log.error("TaskManager.start.getExceptionHandling.getJob.execute", e);
                }
            try
            {
                // Pauses after every task; an interruption just ends the pause early.
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
            }
        }

        // setRunning rechecks for pending tasks under the lock and starts a new worker if any
        // turned up.
        TaskManager.setRunning(manager, false);
    }
}
