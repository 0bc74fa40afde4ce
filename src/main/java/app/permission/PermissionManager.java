package app.permission;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PermissionManager manages requests for application permissions.
 * It services one PermissionRequest at a time. When there are queued requests,
 * it dequeues one and processes it. Processing a request may entail the display of a {@link RationaleDialog},
 * and the request itself is handled by the host in a callback.
 *
 */
public class PermissionManager {

    private static final String TAG = "PRMMGR";

    private final AppActivity activity;
    /**
     * Request codes start at 1 and rise with each enqueue, so a code sent to the system can be
     * matched back to the one request in flight.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    private final List<PendingRequest> queue = new ArrayList<>(4);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Non-null only while a request is being processed; its seq is the only code that results and
     * rationale confirmations are accepted for.
     */
    private volatile PendingRequest current;
    private volatile IdleListener idleListener;

    /**
     * Constructor
     * @param activity The owning AppActivity instance.
     */

    public PermissionManager(AppActivity activity) {
        this.activity = activity;
    }

    /**
     * Enqueues a new permission request for processing.
     * @param req The PermissionRequest object
     * @param callback A ResultCallback to be notified of the PermissionResult
     */
    public void enqueue (PermissionRequest req, ResultCallback callback) {

        if (req == null) throw new NullPointerException("req");
        if (callback == null) throw new NullPointerException("callback");


        PendingRequest pending = new PendingRequest(req, callback);
        // Adding does not start processing; nothing is dequeued until scheduleNext runs.
        queue.add(pending);
    }

    /**
     * Posts a callback to the host to dequeue and process the next enqueued request, if any.
     */

    public void scheduleNext() {
        // Dequeueing goes through the host instead of running inline, so a caller inside a result
        // callback does not re-enter processNext on its own stack.
        activity.post(() -> processNext());
    }

    /**
     * Sets the IdleListener to notify when the permissions queue is empty and no requests are being processed.
     * @param idleListener The listener to notify
     */

    public void setIdleListener (IdleListener idleListener) {
        this.idleListener = idleListener;
    }

    /**
     * Processes the results of the Android framework's processing of a permission request.
     * The request and its associated callback are both resolved by the request code.
     * @param requestCode The numeric request ID
     * @param permissions The permissions requested
     * @param grants The results of the request operation
     */

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {

        // Read the volatile field once so the checks and the later use see the same request.
        PendingRequest pending = current;

        if (pending == null) {
            Log.e(TAG, "no pending request active");
            return;
        }

        // Results whose code is not the current request's seq are dropped, so a late or foreign
        // result cannot resolve the wrong callback.
        if (pending.seq != requestCode) {
            Log.e(TAG, "no pending request with seq " + requestCode);
            return;
        }

        PermissionRequest request = pending.request;
        PermissionResult result = new PermissionResult(permissions, grants);

        logResults(request, result);

        // The callback runs before scheduleNext, so any request it enqueues is already queued when
        // the next one is dequeued.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                pending.listener.onResult(request, result);

                scheduleNext();

            }
        });


    }

    /**
     * Requests the permissions of the pending request from the system, provided the
     * given code matches the sequence number of the pending request.
     * This method should only be called in the context of a {@link RationaleDialog}.
     * @param requestCode The code originally supplied by this PermissionManager.
     */
    void requestPending (int requestCode) {

        // The seq check stops a dialog left over from an earlier request from asking for a later
        // request's permissions.
        PendingRequest pending = current;

        if (pending == null) {

            Log.e(TAG, "no pending request active");
            return;

        }

        if (pending.seq != requestCode) {
            Log.e(TAG, "no pending request with seq " + requestCode);
            return;
        }

        ActivityCompat.requestPermissions( activity, pending.request.getPermissions(), pending.seq );

    }

    /**
     * Only a denied permission of a required request logs at WARN; grants and optional denials log
     * at INFO.
     */
    private static void logResults(PermissionRequest request, PermissionResult result) {

        String[] permissions = request.getPermissions();
        boolean required = request.isRequired();

        int priority;
        String message;

        for (String permission: permissions) {

            if (result.isGranted(permission)) {
                priority = Log.INFO;
                message = "permission " + permission + " granted";
            } else {

                if (required) {
                    priority = Log.WARN;
                    message = "required permission " + permission + " not granted";
                } else {
                    priority = Log.INFO;
                    message = "optional permission " + permission + " not granted";
                }
            }

            Log.println(priority, TAG, message);
        }

    }

    /**
     * Processes the next pending request, or invokes the idle listener if there are none.
     */

    private void processNext() {

        // Cleared first so a result still arriving for the previous request fails the null or seq
        // check.
        current = null;

        // The idle listener fires on every call that finds the queue empty, so it may be told more
        // than once.
        if (queue.isEmpty()) {

            IdleListener l = idleListener;
            if (l != null) {
                l.onIdle();
            }

            return;

        }

        // Requests are served in enqueue order.
        current = queue.remove(0);

        final PermissionRequest request = current.request;
        final ResultCallback listener = current.listener;
        final int seq = current.seq;

        String[] permissions = request.getPermissions();
        int[] grants = new int[permissions.length];

        boolean shouldShowExplanation = false;
        boolean allGranted = true;
        int result;

        String permission;
        // A null or empty rationale means no dialog is ever shown and the system is asked
        // directly.
        boolean needRationale = !request.getRationale().isEmpty();

        for (int i = 0; i < permissions.length; ++i) {

            permission = permissions[i];

            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {

                result = PackageManager.PERMISSION_GRANTED;

                grants[i] = result;
                Log.i(TAG, "perm " + permission + " already granted");

            } else {

                grants[i] = PackageManager.PERMISSION_DENIED;
                Log.i(TAG, "don't have permission " + permission);

                // The framework reports true here after an earlier denial that did not block
                // further prompts; one such permission is enough to show the dialog.
                if (needRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ) {

                    shouldShowExplanation = true;
                    allGranted = false;
                    Log.i(TAG, "should show reason for " + permission);

                } else {

                    allGranted = false;
                    Log.i(TAG, "not should show reason for " + permission);

                }

            }

        }

        // if all granted we can declare success now
        if (allGranted) {

            // Nothing is requested from the system here; the result is delivered synchronously
            // with every entry PERMISSION_GRANTED.
            Log.i(TAG, "all permissions granted (" + Arrays.toString(permissions) + ")");

            // all permissions granted
            PermissionResult results = new PermissionResult(permissions, grants);
            logResults(request, results);
            listener.onResult(request, results);
            scheduleNext();
            return;

        }

        // if information needed about use of requested permissions, show dialog
        if (shouldShowExplanation) {

            // The dialog carries seq so its OK button can resume this request through
            // requestPending.
            activity.post(() -> {
                activity.runOnUiThread(() -> {
                    RationaleDialog dlg = new RationaleDialog();
                    dlg.setArgs(new RationaleDialog.RationaleArgs(
                            this,
                            seq,
                            request.getTitle(),
                            request.getRationale()
                    ));
                    activity.showDialog(dlg);
                });
            });

            // No system request is made here; it happens only when the user accepts the dialog.
            return;

        }


        // otherwise request the permissions from the system directly
        if (!shouldShowExplanation) {

            // The full list is requested, including permissions already granted, with seq as the
            // request code.
            ActivityCompat.requestPermissions(activity, permissions, seq );
            // the result arrives later via onRequestPermissionsResult
            return;

        }

    }

    /**
     * Used by RationaleDialog to reach the host activity.
     */
    public AppActivity getHost() {
        return this.activity;
    }

    /**
     * Listener to be invoked when PermissionManager may have no further work to perform
     */

    public interface IdleListener {

        /**
         * Notifies callee that permission manager may be idle (no jobs in the queue).
         */

        void onIdle();

    }

    /**
     * seq is fixed when the request is created, so queued requests hold increasing codes in queue
     * order.
     */
    private class PendingRequest {

        final PermissionRequest request;
        final ResultCallback listener;
        final int seq;

        PendingRequest(PermissionRequest request, ResultCallback listener) {
            this.request = request;
            this.listener = listener;

            this.seq = sequence.incrementAndGet();
        }
    }




}
