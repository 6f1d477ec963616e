// Stand-in for xUtils3 (org.xutils.common.TaskController), written from the project's calls: x.task().run(Runnable).
package org.xutils.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskController {

    // like xUtils3's default executor: 5 worker threads, idle ones end after a second
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public TaskController() {
        executor.allowCoreThreadTimeOut(true);
    }

    /** Runs the runnable off the main thread. */
    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
