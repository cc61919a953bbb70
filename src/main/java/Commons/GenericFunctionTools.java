package Commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the analysis functions: positional parameters handed in by a host, progress and error
 * reports, and a queue of tasks that runs them in parallel, as many at once as it has slots.
 */
public class GenericFunctionTools implements Callable<Object> {

    public Object[] callableParameters = new Object[0];

    public boolean cancel = false;

    // if true, each run of queued tasks prints how long it took
    public boolean show_time = false;

    // results of the tasks run by the *SaveOutput and *GetOutPut methods, in queue order
    private ArrayList<Object[]> callableOutputs = new ArrayList<>();

    public void setCallableParameters(Object... callableParameters) {
        this.callableParameters = callableParameters;
    }

    @Override
    public Object call() {
        return null;
    }

    public void fireProgress(int percent) {
        System.out.println(percent + "%");
    }

    public void fireError(String error) {
        System.err.println(error);
    }

    /**
     * A new queue of n empty slots; the outputs kept from an earlier queue are dropped.
     */
    public Callable[] createEmptyCallable(int n) {
        callableOutputs = new ArrayList<>();
        return new Callable[n];
    }

    public Callable[] createEmptyCallable(Callable[] old, int n) {
        if (old != null && old.length == n) {
            return old;
        }
        return new Callable[n];
    }

    public void resetCallable(Callable[] threads) {
        Arrays.fill(threads, null);
    }

    public Callable[] addCallableAndExecuteIfFull(Callable[] threads, Callable task) {
        return add(threads, task, false);
    }

    public Callable[] addCallableOrExecuteIfFullAndSaveOutput(Callable[] threads, Callable task) {
        return add(threads, task, true);
    }

    public void finalize(Callable[] threads) {
        execute(threads, false);
    }

    public void finalizeAndGetOutPut(Callable[] threads) {
        execute(threads, true);
    }

    public ArrayList<Object[]> getCallableOutputs() {
        return callableOutputs;
    }

    private Callable[] add(Callable[] threads, Callable task, boolean saveOutput) {
        int free = 0;
        while (free < threads.length && threads[free] != null) {
            free++;
        }
        threads[free] = task;
        if (free == threads.length - 1) {
            execute(threads, saveOutput);
        }
        return threads;
    }

    // runs every queued task at once, waits for all of them and empties the slots
    private void execute(Callable[] threads, boolean saveOutput) {
        List<Callable<Object>> tasks = new ArrayList<>();
        for (Callable task : threads) {
            if (task != null) {
                tasks.add(task);
            }
        }
        resetCallable(threads);
        if (tasks.isEmpty()) {
            return;
        }
        long start = System.currentTimeMillis();
        ExecutorService pool = Executors.newFixedThreadPool(tasks.size());
        try {
            for (Future<Object> future : pool.invokeAll(tasks)) {
                try {
                    Object output = future.get();
                    if (saveOutput) {
                        callableOutputs.add((Object[]) output);
                    }
                } catch (Exception e) {
                    fireError("task failed: " + e.getCause());
                }
            }
        } catch (InterruptedException e) {
            fireError("interrupted: " + e);
        } finally {
            pool.shutdown();
        }
        if (show_time) {
            System.out.println(tasks.size() + " task(s) done in " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
