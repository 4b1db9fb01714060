/*
 * Queues tasks and runs them one at a time on a background TaskRunner. addTask starts a worker
 * when none is running, and the worker takes the first task in state 0 until none remains, then
 * reports back through setRunning. The running flag is read and written under the manager's
 * monitor. Finished tasks stay listed until removeTask.
 */
package app.reader;

import f.b.Task;

import java.util.Vector;

public final class TaskManager
{
    private static TaskManager instance;
    private Vector tasks;
    private boolean running;

    public final Vector getTasks()
    {
        return tasks;
    }

    public static TaskManager getInstance()
    {
        return instance;
    }

    private TaskManager()
    {
        tasks = new Vector();
        running = false;
    }

    private synchronized void startThread()
    {
        running = true;
        new Thread(new TaskRunner(this)).start();
    }

    public final synchronized void addTask(Task task)
    {
        tasks.addElement(task);
        if (!running)
            startThread();
    }

    /**
     * A task in state 1, which the worker is executing, is left in the list.
     */
    public final void removeTask(Task task)
    {
        if (1 == task.getState())
            return;
        tasks.removeElement(task);
    }

    /**
     * Returns the first task in state 0 in list order, or null.
     */
    static Task nextPendingTask(TaskManager manager)
    {
        Vector tasks = manager.tasks;
        for (int i = 0; i < tasks.size(); i++)
        {
            Task task = (Task) tasks.elementAt(i);
            if (task.getState() == 0)
                return task;
        }

        return null;
    }

    static Vector getTaskList(TaskManager manager)
    {
        return manager.tasks;
    }

    /**
     * Called by the worker when its loop ends; holding the lock here lets it be checked against
     * addTask.
     */
    static void setRunning(TaskManager manager, boolean b)
    {
        synchronized (manager)
        {
            manager.running = b;
            // a task added after the worker's last look gets a new worker
            if (nextPendingTask(manager) != null)
                manager.startThread();
        }
    }

    static
    {
        instance = new TaskManager();
    }
}
