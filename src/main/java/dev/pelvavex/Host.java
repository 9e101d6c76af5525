package dev.pelvavex;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Platform services the interface needs. */
public final class Host {
    public interface Adapter {
        Path gameDirectory();

        String accountId();

        String accessToken();

        /** Registers a PNG as a texture with the client and returns its handle. */
        String upload(String name, byte[] png) throws Exception;

        void release(String handle);

        /** The account's current skin handle, for the model preview. */
        String currentTexture();

        /** Whether the account's skin uses the slim arm model. */
        boolean currentSlim();

        void close();

        String clipboard();

        void openFolder(Path folder);
    }

    public static Adapter adapter;
    /**
     * Concurrent, because download threads post here while the client thread drains.
     */
    private static final ConcurrentLinkedQueue<Runnable> JOBS = new ConcurrentLinkedQueue<>();

    /** Queues a task for the client thread, where texture work must happen. */
    public static void post(Runnable task) {
        JOBS.add(task);
    }

    public static void tick() {
        Runnable job;
        // Jobs posted during the drain also run in this pass, so a job that always re-posts itself
        // never lets this return.
        while ((job = JOBS.poll()) != null) {
            job.run();
        }
    }

    /**
     * The future completes on the client thread. Any Throwable from the task goes into the future
     * instead of out of tick().
     */
    public static CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        post(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }
}
