/*
 * Packs many small deferred actions into one Runnable type: kind picks the action that run
 * performs and the type that target is cast to. Most kinds do a single step on the target, such as
 * closing a camera device or flushing a frame scheduler's output. Others carry more logic:
 * draining a serial executor one task at a time, sending lifecycle pause and stop events,
 * reopening a camera, flushing batched capture work, starting the next queued operation, and
 * building an emoji typeface from a fetched font. A target that does not match its kind fails with
 * a ClassCastException.
 */
package bridge.notifications;

import ui.RenderTarget;

import common.EmojiMetadata;

import support.Conditions;
import support.FontFiles;
import support.MetadataLoaderCallback;
import support.MetadataReader;
import support.TraceNames;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.camera2.CameraDevice;
import android.os.Process;
import android.os.Trace;
import android.provider.FontsContract;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import video.FrameCounter;
import video.FrameScheduler;
import video.VsyncHandler;

import io.flutter.plugin.platform.p_2;

import java.nio.MappedByteBuffer;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import camera.CameraState;
import camera.CaptureBatcher;
import camera.ReopenTask;
import camera.SessionListener;

import compat.AvailabilityDispatcher;

import emoji.FontMetadataLoader;

import core.Operation;
import core.OperationQueue;
import core.WorkQueue;

import fonts.FontInfo;

import provider.FontFetcher;

import typeface.TypefaceHolder;

import plugin.DeferredTask;
import plugin.InputThrottle;

import concurrent.SerialExecutor;

import startup.LoaderState;

import engine.EngineHolder;

import upload.UploadTask;

import sync.SyncGuard;

import persistence.EventStore;

import capture.PendingRequest;

import futures.Completer;

public final class DispatchRunnable implements Runnable {
    /**
     * Kinds 0 to 19 each have their own case; any other value runs the default case, which treats
     * the target as a WorkQueue.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fetches the emoji font, builds a typeface and a metadata repository from it, and reports the
     * outcome to the loader's callback. A break out of traceOpen first ends the outer trace
     * section that is still open, while a break out of loadFailed goes straight to reporting. Past
     * the first check, each path ends in onLoaded or onFailed, then cleanUp.
     */
    private final void buildEmojiTypeface() {
        FontMetadataLoader loader = (FontMetadataLoader)this.target;
        // With no callback registered there is nobody to report to, so the load is skipped and
        // cleanUp is not called.
        synchronized(loader.lock) {
            if (loader.callback == null) {
                return;
            }
        }

        Throwable failure;
        loadFailed: {
            Throwable traceFailure;
            traceOpen: {
                FontInfo result;
                Context context;
                FontInfo[] fonts;
                try {
                    result = loader.fetchFont();
                    int resultCode = result.resultCode;
                    if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(loader.lock) {}
                    }

                    // Any result code other than OK, including font unavailable, becomes an
                    // exception that is passed to onFailed.
                    if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    try {
                        // Opens the outer section for the typeface build; the inner section opened
                        // below wraps createFromFontInfo, and each is ended once on every path.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontFetcher fontFetcher = loader.fontFetcher;
                        context = loader.context;
                        fontFetcher.getClass();
                        fonts = new FontInfo[]{result};
                        Trace.beginSection(TraceNames.truncate("TypefaceCompat.createFromFontInfo"));
                    } catch (Throwable e) {
                        traceFailure = e;
                        break traceOpen;
                    }
                } catch (Throwable e) {
                    failure = e;
                    break loadFailed;
                }

                Typeface typeface;
                try {
                    typeface = TypefaceHolder.IMPL.createFromFontInfo(context, fonts, Typeface.NORMAL);
                } catch (Throwable e) {
                    // When building the typeface throws, the inner section is ended here and the
                    // outer one after the break out of traceOpen.
                    try {
                        Trace.endSection();
                        throw e;
                    } catch (Throwable e2) {
                        traceFailure = e2;
                        break traceOpen;
                    }
                }

                EmojiMetadata metadataRepo;
                try {
                    // Ends the inner createFromFontInfo section before the font file is mapped.
                    Trace.endSection();
                    MappedByteBuffer buffer = FontFiles.map(loader.context, result.uri);
                    // A file that cannot be mapped, or a null typeface, counts as a failure while
                    // the outer section is still open.
                    if (buffer == null || typeface == null) {
                        throw new RuntimeException("Unable to open file.");
                    }

                    try {
                        // A third section wraps the metadata parse and is ended on both its
                        // success path and its failure path before the error moves on.
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        metadataRepo = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                    } catch (Throwable e) {
                        Trace.endSection();
                        throw e;
                    }

                    Trace.endSection();
                } catch (Throwable e) {
                    traceFailure = e;
                    break traceOpen;
                }

                try {
                    // Ends the outer section, then reads and calls the callback while holding the
                    // same lock used by the early check.
                    Trace.endSection();
                    synchronized(loader.lock) {
                        MetadataLoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }

                    // An exception thrown by onLoaded or by cleanUp is caught and passed to
                    // onFailed as well.
                    loader.cleanUp();
                    return;
                } catch (Throwable e) {
                    failure = e;
                    break loadFailed;
                }
            }

            try {
                // Ends the outer section that the break left open, then rethrows so the error is
                // stored in failure.
                Trace.endSection();
                throw traceFailure;
            } catch (Throwable e) {
                failure = e;
            }
        }

        // The failure is also reported under the lock; if the callback has been cleared in the
        // meantime the error is dropped, but cleanUp still runs.
        synchronized(loader.lock) {
            MetadataLoaderCallback callback = loader.callback;
            if (callback != null) {
                callback.onFailed(failure);
            }
        }

        loader.cleanUp();
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                ((PersistEventTask)this.target).call();
                return;
            case 1:
                ((InputThrottle)this.target).scheduled = false;
                return;
            case 2:
                ((RenderTarget)this.target).getClass();
                return;
            case 3: {
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner)this.target;
                LifecycleRegistry registry = lifecycleOwner.registry;
                // ON_PAUSE is sent only when the resumed counter is zero, and ON_STOP only when
                // the started counter is zero and a pause has been sent, so a stop is never sent
                // before a pause.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }

                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.stopSent = true;
                }
                return;
            }
            case 4:
                ((FrameScheduler)this.target).output.flush();
                return;
            case 5:
                ((FrameCounter)this.target).pendingFrames--;
                return;
            case 6: {
                VsyncHandler vsyncHandler = (VsyncHandler)this.target;
                // Posts the handler itself as the next vsync callback.
                vsyncHandler.choreographer.postVsyncCallback(vsyncHandler);
                return;
            }
            case 7: {
                SerialExecutor serialExecutor = (SerialExecutor)this.target;
                Executor executor = serialExecutor.executor;
                ConcurrentLinkedQueue liveQueue = serialExecutor.queue;
                AtomicBoolean scheduled = serialExecutor.running;
                // compareAndSet lets only one run drain the queue at a time, and a run that loses
                // the race does nothing. Each run executes at most one task, then reposts itself
                // if work remains. Example: with A and B queued, the first run executes A, sees B,
                // and posts a new kind-7 runnable; that one runs B, finds the queue empty and
                // stops.
                if (scheduled.compareAndSet(false, true)) {
                    try {
                        Runnable next = (Runnable)liveQueue.poll();
                        if (next != null) {
                            next.run();
                        }
                    } finally {
                        // The flag is cleared in finally so that a task that throws does not leave
                        // the executor marked as running, and the remaining tasks are still
                        // rescheduled.
                        scheduled.set(false);
                        if (!liveQueue.isEmpty()) {
                            executor.execute(new DispatchRunnable(7, serialExecutor));
                        }

                    }
                }
                return;
            }
            case 8:
                ((LoaderState)((EngineHolder)this.target).loader).flutterJNI.prefetchDefaultFontManager();
                return;
            case 9:
                ((p_2)this.target).g(false);
                return;
            case 10:
                ((CameraDevice)this.target).close();
                return;
            case 11: {
                ReopenTask reopenTask = (ReopenTask)this.target;
                // A cancelled task does nothing.
                if (!reopenTask.cancelled) {
                    // The device is expected to be in one of the two reopening states, and that
                    // test is passed to Conditions.check; canReopen then chooses between a normal
                    // open and forceOpenDevice, both called with true.
                    Conditions.check(null, reopenTask.reopener.device.state == CameraState.REOPENING || reopenTask.reopener.device.state == CameraState.REOPENING_QUIRK);
                    if (reopenTask.reopener.canReopen()) {
                        reopenTask.reopener.device.openDevice(true);
                    } else {
                        reopenTask.reopener.device.forceOpenDevice(true);
                    }
                }
                return;
            }
            case 12: {
                CaptureBatcher batcher = (CaptureBatcher)this.target;
                // Under the batcher lock the pending batch is dispatched and then cleared in
                // finally, so a dispatch that fails still drops the batch instead of retrying it.
                synchronized(batcher.lock) {
                    if (!batcher.pending.isEmpty()) {
                        try {
                            batcher.dispatch(batcher.pending);
                        } finally {
                            batcher.pending.clear();
                        }
                    }
                }
                return;
            }
            case 13:
                // Each listener is passed itself as the argument; the loop follows the set's
                // insertion order.
                for (SessionListener listener : (LinkedHashSet<SessionListener>)this.target) {
                    listener.notifyClosed(listener);
                }
                return;
            case 14:
                ((AvailabilityDispatcher)this.target).callback.onCameraAccessPrioritiesChanged();
                return;
            case 15:
                buildEmojiTypeface();
                return;
            case 16: {
                UploadTask uploadTask = (UploadTask)this.target;
                SyncGuard guard = uploadTask.guard;
                // Wraps the upload in a kind-16 DeferredTask and runs it through the store's
                // exclusive section; the guard must be an EventStore, or the cast fails.
                DeferredTask task = new DeferredTask(16, uploadTask);
                ((EventStore)guard).runExclusive(task);
                return;
            }
            case 17: {
                PendingRequest request = (PendingRequest)this.target;
                Completer completer = request.completer;
                // Completes the future with null at most once: the completer is cleared after it
                // is set, so a later run finds null and does nothing.
                if (completer != null) {
                    completer.set(null);
                    request.completer = null;
                }
                return;
            }
            case 18: {
                Runnable runnable = (Runnable)this.target;
                // The priority change applies to whichever thread runs this, and it is made before
                // the wrapped runnable starts.
                Process.setThreadPriority(-3);
                runnable.run();
                return;
            }
            case 19: {
                OperationQueue operationQueue = (OperationQueue)this.target;
                synchronized(operationQueue.lock) {
                    // Under the queue lock, marks the active operation as done, then starts the
                    // pending operation if there is one; the pending slot is cleared before
                    // execute so the same operation is not started twice.
                    operationQueue.activeOperation = null;
                    Operation pendingOperation = operationQueue.pendingOperation;
                    if (pendingOperation != null) {
                        operationQueue.pendingOperation = null;
                        operationQueue.execute(pendingOperation);
                    }
                }
                return;
            }
            default:
                ((WorkQueue)this.target).processNext();
                return;
        }
    }

}
