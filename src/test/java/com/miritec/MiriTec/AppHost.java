package com.miritec.MiriTec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Android does on a device: the stand-in server on loopback with the app's settings
 * pointed at it, activities started from their intents, the main looper run, screenshots written.
 */
public final class AppHost {
    private static HttpServer server;
    private static int screens;

    private AppHost() {
    }

    /** Starts the stand-in server with a fresh store, on the same port for the whole run. */
    public static synchronized void startServer() throws IOException {
        int port = 0;
        if (server != null) {
            port = server.getAddress().getPort();
            server.stop(0);
        }
        server = StubServer.start(port);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("miritec.baseUrl", base);
        System.setProperty("miritec.googleUrl", base + "/maps/api");
    }

    /** The launcher activity that the manifest names, as Android starts it. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        Compositor.destroyIf(c -> ((Activity) c.view.getContext()).isFinishing());
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that {@code from} started, opened as Android would, or null. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AppHost.<T>start(intent);
    }

    /** Runs the main looper while the server and the app's worker threads answer, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The first view of that type under root that passes the test, or null. */
    public static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tab bar with that many tabs in the window of root (4: the main screen, 3: explore, 2: messages). */
    public static TabHost tabs(View root, int count) {
        return find(root.getRootView(), TabHost.class, tabHost -> tabHost.getTabWidget().getTabCount() == count);
    }

    /** How many requests the stand-in server had that start so, e.g. "GET /listings/search.json". */
    public static int calls(String start) {
        return (int) StubServer.CALLS.stream().filter(call -> call.startsWith(start)).count();
    }

    /** Draws the activity's window into target/screens/NN-name.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Compositor.draw(root, canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The host as compositor: a SurfaceView's callbacks get a bitmap-backed surface (a frame at most every 16 ms) from
     * when it is attached until its activity is left finished or the test ends; screenshots show it.
     */
    @Implements(SurfaceView.class)
    public static class Compositor extends ShadowSurfaceView {
        private static final List<Compositor> live = new CopyOnWriteArrayList<>();
        @RealObject private SurfaceView view;
        private final Frames frames = new Frames();

        @Implementation
        protected SurfaceHolder getHolder() {
            return frames;
        }

        @Implementation
        protected void onAttachedToWindow() {
            frames.bitmap = Bitmap.createBitmap(view.getResources().getDisplayMetrics().widthPixels,
                    view.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
            live.add(this);
            frames.getCallbacks().forEach(c -> c.surfaceCreated(frames));
        }

        static void destroyIf(Predicate<Compositor> gone) {
            for (Compositor c : live) {
                if (gone.test(c) && live.remove(c)) {
                    c.frames.getCallbacks().forEach(callback -> callback.surfaceDestroyed(c.frames));
                }
            }
        }

        /** Draws the window's surfaces over their views, each once it has a frame drawn at the clock's time. */
        static void draw(View root, Canvas canvas) {
            for (Compositor c : live) {
                if (c.view.getRootView() == root) {
                    long now = SystemClock.uptimeMillis();
                    for (int i = 0; i < 100 && c.frames.drawnAt < now; i++) {
                        LockSupport.parkNanos(10_000_000);
                    }
                    int[] at = new int[2];
                    c.view.getLocationInWindow(at);
                    c.frames.lock.lock();
                    canvas.drawBitmap(c.frames.bitmap, at[0], at[1], null);
                    c.frames.lock.unlock();
                }
            }
        }
    }

    private static class Frames extends ShadowSurfaceView.FakeSurfaceHolder {
        private final ReentrantLock lock = new ReentrantLock();
        private Bitmap bitmap;
        private volatile long drawnAt = -1;
        private long drawing;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            LockSupport.parkNanos(16_000_000);
            lock.lock();
            drawing = SystemClock.uptimeMillis();
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            drawnAt = drawing;
            lock.unlock();
        }
    }
}
