package net.minecraft;

import com.mojang.datafixers.util.Either;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's IOWorker (class_4698): chunk tags are stored as pending writes, flushed to
 * the region storage, and loaded from either; all of it runs as tasks on its executor.
 */
public class class_4698 {
    private final Map<class_1923, PendingStore> field_21500 = new LinkedHashMap<>();
    private final class_2867 field_21499;
    private final Executor executor;

    public class_4698(class_2867 storage, Executor executor) {
        this.field_21499 = storage;
        this.executor = executor;
    }

    protected <T> CompletableFuture<T> method_23709(Supplier<Either<T, Exception>> task) {
        return CompletableFuture.supplyAsync(task, executor)
                .thenCompose(result -> result.map(CompletableFuture::completedFuture, CompletableFuture::failedFuture));
    }

    /**
     * The future completes once the tag is queued, whereas the game's IOWorker completes it only
     * after the write reaches the region file.
     */
    public CompletableFuture<Void> store(class_1923 pos, class_2487 tag) {
        return method_23709(() -> {
            field_21500.put(pos, new PendingStore(tag));
            return Either.left(null);
        });
    }

    /** Writes the pending stores to the region storage. */
    public CompletableFuture<Void> flush() {
        return method_23709(() -> {
            try {
                for (Map.Entry<class_1923, PendingStore> entry : field_21500.entrySet()) {
                    field_21499.write(entry.getKey(), entry.getValue().data);
                }
                field_21500.clear();
                return Either.left(null);
            } catch (IOException e) {
                return Either.right(e);
            }
        });
    }

    /** Loads a chunk's tag: a pending write's, else the region storage's. */
    public CompletableFuture<Optional<class_2487>> method_31738(class_1923 pos) {
        return method_23709(() -> {
            PendingStore pending = field_21500.get(pos);
            if (pending != null) {
                return Either.left(Optional.of(pending.data));
            }
            try {
                DataInputStream in = field_21499.method_12440(pos).method_21873(pos);
                return Either.left(in == null ? Optional.empty() : Optional.of(class_2507.method_10627(in)));
            } catch (IOException e) {
                return Either.right(e);
            }
        });
    }

    static final class PendingStore {
        final class_2487 data;

        PendingStore(class_2487 data) {
            this.data = data;
        }
    }
}
