/*
 * Drives DispatchRunnable by kind against real targets and checks each target's state afterwards.
 * run builds a runnable and calls run() directly on the test thread, so every effect is visible on
 * the next line. The kinds covered are 3 for the process lifecycle, 7 for a serial executor, 11
 * for camera reopening, 12 for capture batching, 15 for emoji font loading, 17 for completing a
 * pending request and 19 for operation queues. Kind 42 stands for a kind with no case of its own.
 */
package bridge.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import camera.CameraController;
import camera.CameraState;
import camera.CaptureBatcher;
import camera.ReopenTask;
import camera.Reopener;
import capture.PendingRequest;
import common.EmojiMetadata;
import concurrent.SerialExecutor;
import core.Operation;
import core.OperationQueue;
import core.WorkQueue;
import emoji.FontMetadataLoader;
import fonts.FontInfo;
import futures.Completer;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.MetadataLoaderCallback;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    private static void run(int kind, Object target) {
        new DispatchRunnable(kind, target).run();
    }

    @Test
    public void lifecycleDispatchesPauseThenStopOnlyAfterAPause() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        owner.resumedCounter = 1;
        // A nonzero resumedCounter leaves the state RESUMED, and nothing is sent.
        run(3, owner);
        assertEquals(Lifecycle.State.RESUMED, owner.registry.getCurrentState());
        assertFalse(owner.stopSent);

        owner.resumedCounter = 0;
        owner.startedCounter = 1;
        // With zero resumed and one started, only the pause is sent and the state falls to
        // STARTED.
        run(3, owner);
        assertEquals(Lifecycle.State.STARTED, owner.registry.getCurrentState());
        assertTrue(owner.pauseSent);
        assertFalse(owner.stopSent);

        owner.startedCounter = 0;
        // Once both counters are zero, the stop follows and the state falls to CREATED.
        run(3, owner);
        assertEquals(Lifecycle.State.CREATED, owner.registry.getCurrentState());
        assertTrue(owner.stopSent);
    }

    @Test
    public void serialExecutorRunsOneTaskAPassAndPostsTheNext() {
        List<Runnable> posted = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        SerialExecutor serial = new SerialExecutor(posted::add);
        serial.queue.add(() -> ran.add("a"));
        serial.queue.add(() -> ran.add("b"));
        // One pass runs only a and posts the next pass through the executor given to
        // SerialExecutor.
        run(7, serial);
        assertEquals(List.of("a"), ran);
        assertEquals(1, posted.size());
        // The posted pass runs b and posts nothing more, since the queue is then empty.
        posted.remove(0).run();
        assertEquals(List.of("a", "b"), ran);
        assertTrue(posted.isEmpty());

        serial.queue.add(() -> { throw new IllegalStateException("boom"); });
        serial.queue.add(() -> ran.add("c"));
        // The exception escapes the pass, yet running is cleared and a pass for c is still posted.
        assertThrows(IllegalStateException.class, () -> run(7, serial));
        assertFalse(serial.running.get());
        assertEquals(1, posted.size());

        // A pass already draining keeps a second one out.
        serial.running.set(true);
        run(7, serial);
        assertEquals(1, serial.queue.size());
    }

    @Test
    public void reopenOpensOrForcesOnlyFromAReopeningState() {
        CameraController device = new CameraController();
        Reopener reopener = new Reopener(device);
        ReopenTask task = new ReopenTask(reopener);
        device.state = CameraState.OPENED;
        task.cancelled = true;
        // A cancelled task leaves the camera state alone.
        run(11, task);
        assertEquals(CameraState.OPENED, device.state);

        task.cancelled = false;
        // When not cancelled and the state is OPENED, which is not a reopening state, the task
        // throws.
        assertThrows(IllegalStateException.class, () -> run(11, task));

        reopener.deadline = SystemClock.uptimeMillis() + 1000;
        device.state = CameraState.REOPENING;
        // With the deadline still ahead, REOPENING becomes PENDING_OPEN.
        run(11, task);
        assertEquals(CameraState.PENDING_OPEN, device.state);

        reopener.deadline = 0;
        device.state = CameraState.REOPENING_QUIRK;
        // With the deadline past, REOPENING_QUIRK goes straight to OPENED.
        run(11, task);
        assertEquals(CameraState.OPENED, device.state);
    }

    @Test
    public void captureBatcherDispatchesThenClears() {
        List<List> batches = new ArrayList<>();
        CaptureBatcher batcher = new CaptureBatcher() {
            @Override
            public void dispatch(List batch) {
                // Copied so that a later clear of the passed list cannot empty the recorded batch.
                batches.add(new ArrayList(batch));
            }
        };
        batcher.pending.add("frame");
        run(12, batcher);
        run(12, batcher);
        // The second run found nothing pending and dispatched no empty batch.
        assertEquals(List.of(List.of("frame")), batches);
        assertTrue(batcher.pending.isEmpty());
    }

    private static final class Recorder implements MetadataLoaderCallback {
        EmojiMetadata loaded;
        Throwable failed;

        @Override
        public void onLoaded(EmojiMetadata metadata) {
            loaded = metadata;
        }

        @Override
        public void onFailed(Throwable failure) {
            failed = failure;
        }
    }

    @Test
    public void emojiFontLoadsOrFailsAndCleansUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A font with only a meta table: header, one table record, then the table.
        byte[] meta = {1, 2, 3, 4};
        // 28 is the 12 header bytes plus one 16-byte table record, so the table starts right after
        // them, at the offset the record gives.
        ByteBuffer font = ByteBuffer.allocate(28 + meta.length);
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 16).putInt(0);
        font.putInt(0x6D657461).putInt(0).putInt(28).putInt(meta.length).put(meta);
        File file = new File(context.getCacheDir(), "emoji.ttf");
        Files.write(file.toPath(), font.array());
        Uri uri = Uri.fromFile(file);

        Recorder good = new Recorder();
        FontMetadataLoader loader = new FontMetadataLoader(context, c -> new FontInfo(0, uri), good);
        run(15, loader);
        assertNull(good.failed);
        assertNotNull(good.loaded.typeface);
        byte[] read = new byte[meta.length];
        good.loaded.metadata.get(read);
        assertArrayEquals(meta, read);
        // Success and failure both clear the loader's callback.
        assertNull(loader.callback);

        Recorder bad = new Recorder();
        loader = new FontMetadataLoader(context, c -> new FontInfo(1, uri), bad);
        run(15, loader);
        assertNull(bad.loaded);
        // The nonzero status from the fetcher is carried into the failure message.
        assertEquals("fetchFonts result is not OK. (1)", bad.failed.getMessage());
        assertNull(loader.callback);

        // A cleared callback stops the load before the font is fetched.
        run(15, new FontMetadataLoader(context, c -> { throw new AssertionError(); }, null));
    }

    @Test
    public void completerCompletesOnce() {
        PendingRequest request = new PendingRequest();
        Completer completer = new Completer();
        request.completer = completer;
        run(17, request);
        assertTrue(completer.future.isDone());
        // Completing clears request.completer, so the second run finds null and must return
        // without throwing.
        assertNull(request.completer);
        run(17, request);
    }

    @Test
    public void pendingOperationStartsOnce() {
        int[] starts = {0};
        Operation operation = () -> starts[0]++;
        OperationQueue queue = new OperationQueue();
        queue.activeOperation = () -> {};
        queue.pendingOperation = operation;
        run(19, queue);
        // The first run promotes the pending operation to active.
        assertSame(operation, queue.activeOperation);
        assertNull(queue.pendingOperation);
        run(19, queue);
        // Across both runs the operation starts exactly once, and the queue ends with no active
        // operation.
        assertEquals(1, starts[0]);
        assertNull(queue.activeOperation);
    }

    @Test
    public void unlistedKindProcessesTheNextWorkItem() {
        List<String> ran = new ArrayList<>();
        WorkQueue queue = new WorkQueue();
        queue.items.add(() -> ran.add("a"));
        queue.items.add(() -> ran.add("b"));
        // An unlisted kind takes one item per run from the WorkQueue, in insertion order.
        run(42, queue);
        assertEquals(List.of("a"), ran);
        assertEquals(1, queue.items.size());
    }
}
