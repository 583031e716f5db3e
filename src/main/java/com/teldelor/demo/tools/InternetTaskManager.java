/*
 * Holds a context, a handler on the constructing thread's Looper, a FIFO queue and a single-thread
 * executor, all created in the constructor.
 */
package com.teldelor.demo.tools;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InternetTaskManager {
    private final Context context;
    private final Handler handler;
    private final Queue<Runnable> taskQueus;
    private final ExecutorService executor;

    public InternetTaskManager(Context context) {
        this.context = context;
        // Handler() binds to the current thread's Looper, so construction needs a thread that has
        // one.
        handler = new Handler();
        taskQueus = new LinkedList<Runnable>();
        executor = Executors.newSingleThreadExecutor();
    }

    public void addToExecute( final Runnable command ){
    }

    public void startExecutingAllTasks(){
    }
}
