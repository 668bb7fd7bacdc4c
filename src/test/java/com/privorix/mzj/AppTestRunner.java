package com.privorix.mzj;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app under Robolectric against the backend replacement in stubs/server: starts it when
 * none is running, keeps its classes out of the sandbox (one server, one state, per JVM), and
 * resets the app's static state before each test, since a sandbox is shared by the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final String[] STATICS = {"com.privorix.mzj.CustomApp", "com.privorix.mzj.activity.BaseActivity",
            "com.privorix.mzj.utils.AppConfig", "com.privorix.mzj.utils.AppUtils", "com.privorix.mzj.utils.SDUrl",
            "com.privorix.mzj.utils.ToasUtils", "com.privorix.mzj.loader.LoaderTypeManager"};
    private ExecutorService requests;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        backend.Backend.ensureRunning();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        for (String name : STATICS) {
            for (Field field : loader.loadClass(name).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.set(null, null);
                } else if (field.getType() == boolean.class && !Modifier.isFinal(field.getModifiers())) {
                    field.setBoolean(null, false);
                }
            }
        }
        // A fresh HTTP client, as a new process has. It sends one request at a time: loopj shares one
        // HttpContext between concurrent requests, and its "http.connection" entry then races (a
        // request now and then fails with "Connection has been shut down"), which would make runs flaky.
        Class<?> http = loader.loadClass("com.loopj.android.http.AsyncHttpClient");
        Object client = http.getConstructor().newInstance();
        requests = Executors.newSingleThreadExecutor();
        http.getMethod("setThreadPool", ExecutorService.class).invoke(client, requests);
        loader.loadClass("com.privorix.mzj.loader.BaseHttp").getField("client").set(null, client);
        Class<?> imageLoader = loader.loadClass("com.nostra13.universalimageloader.core.ImageLoader");
        Object images = imageLoader.getMethod("getInstance").invoke(null);
        if ((Boolean) imageLoader.getMethod("isInited").invoke(images)) imageLoader.getMethod("destroy").invoke(images);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * Lets no thread of this test post into the next one's set-up: its requests, and a login screen's code
     * countdown (a post a second for 60 s). Their last posts wait in the looper this test resets.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            requests.shutdownNow();
            requests.awaitTermination(15, TimeUnit.SECONDS);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!thread.getClass().getName().startsWith("com.privorix.mzj.activity.LoginActivity$")) continue;
                Field screen = thread.getClass().getDeclaredField("this$0");
                screen.setAccessible(true);
                Field counting = screen.getType().getDeclaredField("iscode");
                counting.setAccessible(true);
                counting.setBoolean(screen.get(thread), false);
                thread.interrupt(); // ends its sleep; the loop then sees the count stopped
                thread.join(5000);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
