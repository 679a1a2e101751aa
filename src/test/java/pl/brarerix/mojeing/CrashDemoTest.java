/*
 * Covers the crash reporter and demo mode, both set up before startApp. The crash tests clear the
 * default uncaught-exception handler so that the one seen afterwards is the app's CrashHandler.
 * They throw on a worker thread, then tear the app down and start it again, and wait for the
 * backend's report list to fill. The previous handler is restored in finally so later tests keep
 * theirs. The demo test feeds AppUtils resources whose is_demo string reads "true", then expects
 * the maintenance screen that only the demo answers give.
 */
package pl.brarerix.mojeing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BankBackend;
import pl.brarerix.mojeing.communication.CrashHandler;
import pl.brarerix.mojeing.fragment.MaintErrorFragment;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CrashDemoTest extends AppTestBase {

    @Test
    public void crashTraceIsSentAtNextStartThenDeleted() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Cleared so the instanceof check sees a handler installed by startApp, not one left by
        // the JVM or an earlier test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            startApp();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            crash("boom in worker");
            File trace = new File(RuntimeEnvironment.getApplication().getFilesDir(), "exceptions.txt");
            assertTrue(trace.exists());
            // The crashing run only writes the trace file; nothing has reached the backend yet.
            assertTrue(BankBackend.reports().isEmpty());

            // Full teardown and a second startApp act as the next launch, when the trace is sent
            // and its file removed.
            controller.pause().stop().destroy();
            startApp();
            await(() -> !BankBackend.reports().isEmpty());
            assertTrue(BankBackend.reports().get(0).get("data").getAsString().contains("boom in worker"));
            assertFalse(trace.exists());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void onlyTheLatestTraceIsSent() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            startApp();
            crash("first failure");
            crash("second failure");
            controller.pause().stop().destroy();
            startApp();
            await(() -> !BankBackend.reports().isEmpty());
            // Two crashes give one report carrying only the second message, so each trace replaces
            // the one before it.
            assertEquals(1, BankBackend.reports().size());
            String sent = BankBackend.reports().get(0).get("data").getAsString();
            assertTrue(sent.contains("second failure") && !sent.contains("first failure"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** An uncaught exception on a worker thread, handled by the default handler the app installed. */
    private static void crash(String message) throws InterruptedException {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        crashing.start();
        // join() returns after the thread dies, so the handler has run before the file is checked.
        crashing.join();
    }

    @Test
    public void demoModeAnswersFromCannedServices() {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // Same assets, metrics and configuration as the app; only the is_demo lookup is changed.
        Resources demoRes = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.is_demo ? "true" : super.getString(id);
            }
        };
        // The wrapper reaches AppUtils before startApp so that the demo flag is read through these
        // resources.
        AppUtils.getInstance(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return demoRes;
            }
        });
        // A stored device id lets the start reach the devinfo request that the demo list answers.
        DatabaseHelper.getInstance(app).saveValue(DatabaseHelper.DEVICE_ID, "demo-device");
        startApp();
        // the backend would answer devinfo OK; the demo list answers MAINT
        await(() -> top() instanceof MaintErrorFragment);
    }
}
