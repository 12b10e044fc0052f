package com.talrenia.nomorelazychunkloader.manager;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Central coordinator for all async chunk work.
 *
 * <p>Slow work runs on a worker pool; results are handed back to the main
 * thread through a non-blocking ConcurrentLinkedQueue.</p>
 */
public final class ChunkLoadManager {

    // -----------------------------------------------------------------------
    // Thread pool
    // -----------------------------------------------------------------------

    /** Pool size is read from {@link ModConfig}. */
    private static ExecutorService POOL;

    // -----------------------------------------------------------------------
    // Main-thread queue — work that *must* be done on the server main thread
    // -----------------------------------------------------------------------

    private static final ConcurrentLinkedQueue<Runnable> MAIN_THREAD_QUEUE
            = new ConcurrentLinkedQueue<>();

    // -----------------------------------------------------------------------
    // State — cleared whenever it is read
    // -----------------------------------------------------------------------

    private static final AtomicBoolean HAS_PENDING_TICKET_WORK
            = new AtomicBoolean(false);

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    public static void init() {
        // The config is read at call time, so apply() must have run before the pool is built.
        int threads = ModConfig.asyncWorkerThreads;
        AtomicInteger idx = new AtomicInteger(1);

        // Core and max sizes are equal, so the pool stays at a fixed size and the 60-second
        // keep-alive never shrinks it.
        POOL = new ThreadPoolExecutor(
                threads,
                threads,
                60L, TimeUnit.SECONDS,
                // Bounded queue: prevents unbounded memory growth during heavy generation bursts.
                // CallerRunsPolicy runs the task on the submitting thread when the queue is full.
                new LinkedBlockingQueue<>(512),
                runnable -> {
                    // Names start at NMLCL-Worker-1. Daemon threads do not keep the JVM alive if
                    // shutdown() is never called.
                    Thread t = new Thread(runnable, "NMLCL-Worker-" + idx.getAndIncrement());
                    t.setDaemon(true);
                    t.setPriority(Thread.NORM_PRIORITY - 1); // slightly lower than main thread
                    return t;
                },
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
    }

    // -----------------------------------------------------------------------
    // Async task submission
    // -----------------------------------------------------------------------

    /**
     * Submits a heavy, CPU-bound task to the async thread pool.
     * The task MUST NOT touch Minecraft game state — use
     * {@link #enqueueMainThread(Runnable)} for the apply step.
     *
     * @param task the work to run asynchronously
     */
    public static void submitAsync(Runnable task) {
        // The pool is created lazily, so a submission before SERVER_STARTED or after shutdown()
        // builds a new one.
        if (POOL == null || POOL.isShutdown()) init();
        // submit() would hold a thrown exception inside the unread Future; this catch prints it to
        // standard error instead. Errors are not caught and still end up in the Future.
        POOL.submit(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // Log without crashing the worker thread
                e.printStackTrace();
            }
        });
    }

    // -----------------------------------------------------------------------
    // Main-thread queue
    // -----------------------------------------------------------------------

    /**
     * Enqueues a task to be executed on the Minecraft server main thread.
     * These tasks MUST be short — they are drained inside the tick loop.
     */
    public static void enqueueMainThread(Runnable task) {
        // Never blocks and accepts any number of tasks, so worker threads can call it directly.
        MAIN_THREAD_QUEUE.offer(task);
    }

    /**
     * Drains the main-thread queue up to {@code budgetMs} milliseconds.
     *
     * @param budgetMs maximum wall-clock time to spend draining in this call
     */
    public static void drainMainThreadQueue(long budgetMs) {
        long start = System.currentTimeMillis();
        Runnable task;
        // Time is checked before polling, so no task is dequeued once the budget is spent. A task
        // started in time runs to the end, so one call can exceed budgetMs by that task's
        // duration. A budget of 0 or less runs nothing.
        while ((System.currentTimeMillis() - start) < budgetMs
                && (task = MAIN_THREAD_QUEUE.poll()) != null) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drains the main-thread queue using the default {@link ModConfig#mainThreadBudgetMs}.
     */
    public static void drainMainThreadQueue() {
        drainMainThreadQueue(ModConfig.mainThreadBudgetMs);
    }

    // -----------------------------------------------------------------------
    // Pending ticket work signal
    // -----------------------------------------------------------------------

    /**
     * Called by {@link com.talrenia.nomorelazychunkloader.mixin.DistanceManagerMixin}
     * to report whether a {@code runAllUpdates()} call had outstanding ticket work.
     */
    public static void setHasPendingWork(boolean pending) {
        // This overwrites rather than accumulates, so the latest report wins.
        HAS_PENDING_TICKET_WORK.set(pending);
    }

    /**
     * Returns {@code true} if pending ticket work was reported.
     * Atomically reads and clears the flag.
     */
    public static boolean hasPendingWork() {
        // The flag clears on read, so two calls in a row return true at most once.
        return HAS_PENDING_TICKET_WORK.getAndSet(false);
    }

    // -----------------------------------------------------------------------
    // Shutdown (called on server stop)
    // -----------------------------------------------------------------------

    public static void shutdown() {
        if (POOL != null && !POOL.isShutdown()) {
            POOL.shutdown();
            try {
                // Running tasks get up to 3 seconds to finish; shutdownNow() then interrupts the
                // workers and drops tasks still queued.
                if (!POOL.awaitTermination(3, TimeUnit.SECONDS)) {
                    POOL.shutdownNow();
                }
            } catch (InterruptedException e) {
                POOL.shutdownNow();
                // This restores the interrupt flag that awaitTermination consumed for the calling
                // thread.
                Thread.currentThread().interrupt();
            }
        }
    }
}
