package com.ralvalin.brilliant.highway.car.racing;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import promotion.PromotionServer;

/**
 * The app's start, outside the test run: mvn test -Pstart. The stand-in promotion server serves
 * the sample promotion on loopback; Robolectric starts MyApplication and ActivityHighwaySpeed as the
 * manifest declares them, on a device with an accelerometer; the app runs for five seconds of its
 * own clock, and the screen is written to target/screen.png.
 * <p>
 * -Dinput="160,150 tilt:-5 back" drives it further: each step taps the screen at x,y, tilts the
 * device to the given x reading of the accelerometer (negative is to the right) or presses Back,
 * then the app runs for a second and the screen is written to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static PromotionServer server;

    @BeforeClass
    public static void serveSample() throws IOException {
        server = new PromotionServer(new File("stubs/server/sample"), Integer.getInteger("promotion.port"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityHighwaySpeed activity = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup().get();
        run(5000);
        screenshot(activity, "target/screen.png");
        String[] steps = System.getProperty("input", "").trim().split("\\s+");
        for (int n = 0; n < steps.length && !steps[n].isEmpty(); n++) {
            if (steps[n].equals("back")) {
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (steps[n].startsWith("tilt:")) {
                float x = Float.parseFloat(steps[n].substring(5));
                Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
            } else {
                String[] xy = steps[n].split(",");
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    long now = SystemClock.uptimeMillis();
                    ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                }
            }
            run(1000);
            screenshot(activity, "target/screen-" + (n + 1) + ".png");
            if (activity.isFinishing()) {
                System.out.println("The game has closed.");
                return;
            }
        }
    }

    /** Runs the app for the given time of its own clock, giving its threads real time too. */
    private static void run(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Draws every window, the game's and any dialog over it, into the PNG. */
    private static void screenshot(ActivityHighwaySpeed activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            WindowManagerGlobal.getInstance().getRootView(name).draw(canvas);
        }
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is in " + png.getAbsolutePath());
    }
}
