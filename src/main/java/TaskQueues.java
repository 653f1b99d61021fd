import java.util.Vector;

public final class TaskQueues
{
    public static Vector createQueue()
    {
        return QueueUtil.newList();
    }

    // runs tasks in order, stopping at the first one that has not finished
    public static void drain(Vector queue)
    {
        while(!QueueUtil.isEmpty(queue)) 
        {
            StreamReader task = QueueUtil.get(0, queue);
            task.run();
            if(!task.isDone())
            {
                break;
            }
            QueueUtil.remove(task, queue);
        }
    }

    public static void push(StreamReader task, Vector vector)
    {
        task.markStarted();
        QueueUtil.add(task, vector);
    }

    public static void remove(StreamReader task, Vector vector)
    {
        QueueUtil.remove(task, vector);
    }
}
