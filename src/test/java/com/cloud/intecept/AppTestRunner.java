/*
 * Extends Robolectric's runner with per-test setup and teardown, plus static helpers the tests
 * call themselves. Around each test it sets a system property, then waits for the test's thread
 * pool before clearing that property. It also keeps two classes out of the sandbox loader and adds
 * one shadow.
 */
package com.cloud.intecept;

import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.cloud.intecept.stubs.CallLogStub;
import com.cloud.intecept.stubs.ContactsStub;
import com.cloud.intecept.util.ThreadPool;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device as the tests and the start see it: stubs/'s ITelephony is the one loaded and
 * ShadowCallTelephonyManager answers getITelephony, and
 * {@link #setUpDevice()} links /data/data/com.cloud.intecept to the app's data directory and
 * registers the call log and contacts stand-ins. No test reaches the code's default cloud address:
 * each begins with "cloud.server" at a closed port on this machine (a test that wants the cloud
 * points it at the stand-in), and it is cleared when the test's pool work is done.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes the sandbox does not acquire come from the parent loader, so the JVM holds one
        // copy of each instead of one per sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.android.internal.telephony.ITelephony")
                // a JVM loads a native library in one class loader only: the plain tests' one
                .doNotAcquireClass("com.cloud.intecept.firewall.util.NativeHelpers").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Set before super.beforeTest so the value is already in place when the sandboxed
        // application starts.
        System.setProperty("cloud.server", "http://127.0.0.1:9");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try { // the test's own ThreadPool, in its sandbox
            // The sandbox loads its own ThreadPool class, distinct from the one this runner sees,
            // so its executor is fetched by reflection through that loader.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass(ThreadPool.class.getName()).getMethod("getExecutor").invoke(null);
            // Gives up after 500 rounds of 10 ms, about 5 seconds, and carries on even if work
            // remains.
            for (int i = 0; i < 500 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) Thread.sleep(10);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.clearProperty("cloud.server");
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] shadows = super.getExtraShadows(method);
        // The base shadows are copied into an array one slot longer, and
        // ShadowCallTelephonyManager fills the last slot.
        Class<?>[] all = Arrays.copyOf(shadows, shadows.length + 1);
        all[shadows.length] = ShadowCallTelephonyManager.class;
        return all;
    }

    /** Runs ThreadPool's work and the main looper until both are quiet. */
    public static void settle() throws InterruptedException {
        settle(0);
    }

    /** The same, moving the main looper's clock on by millis each round (animations, delayed posts). */
    public static void settle(long millis) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
        // Idling the looper can queue pool work, and pool work can post to the looper, so rounds
        // repeat until a round ends with the pool drained.
        do {
            while (pool.getCompletedTaskCount() < pool.getTaskCount()) Thread.sleep(10);
            // With millis 0, only messages already due run; 1000 would also move the clock one
            // second each round, letting a post delayed by 1 s run.
            ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        } while (pool.getCompletedTaskCount() < pool.getTaskCount());
    }

    /** Call first in each test (or @Before). */
    public static Context setUpDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dataDir = new File(context.getApplicationInfo().dataDir);
        dataDir.mkdirs();
        Path link = Paths.get("/data/data/com.cloud.intecept");
        Files.createDirectories(link.getParent());
        // A link left by an earlier test is removed first, because createSymbolicLink fails when
        // the path already exists.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, dataDir.toPath());
        // Each stub is registered under its platform authority, so the app's CallLog and Contacts
        // queries reach it.
        Robolectric.setupContentProvider(CallLogStub.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        return context;
    }
}
