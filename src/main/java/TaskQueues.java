/*
 * Static helpers that treat a Vector of StreamReader tasks as a first-in first-out queue. push
 * marks a task as started and then appends it. drain runs tasks from the front and removes each
 * one that reports done. An unfinished task stays at the front and runs again on the next drain.
 */
import java.util.Vector;

public final class TaskQueues
{
    public static Vector createQueue()
    {
        return BcListUtil.newList();
    }

    // runs tasks in order, stopping at the first one that has not finished
    public static void drain(Vector queue)
    {
        while(!BcListUtil.isEmpty(queue)) 
        {
            StreamReader task = BcListUtil.get(0, queue);
            task.run();
            if(!task.isDone())
            {
                break;
            }
            // A task leaves the queue only after isDone holds, so a task that never finishes
            // blocks every task behind it.
            BcListUtil.remove(task, queue);
        }
    }

    public static void push(StreamReader task, Vector vector)
    {
        task.markStarted();
        BcListUtil.add(task, vector);
    }

    public static void remove(StreamReader task, Vector vector)
    {
        BcListUtil.remove(task, vector);
    }
}
