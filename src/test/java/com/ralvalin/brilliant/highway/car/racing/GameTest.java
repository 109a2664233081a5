/*
 * Drives the real activity and its Surface under Robolectric. Idling the main looper runs the
 * frame loop, touches are dispatched to the view at button centres, and accelerometer readings
 * arrive through the shadow sensor manager. The "game" preferences are read directly to check what
 * the game stored. Each test starts from a fresh launch with an accelerometer installed.
 */
package com.ralvalin.brilliant.highway.car.racing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralvalin.brilliant.highway.car.racing.helper.BUTTON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private SensorManager sensorManager;
    private ActivityController<ActivityHighwaySpeed> controller;
    private Surface surface;

    @Before
    public void launch() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before launching, because resume registers the listener only when a default
        // accelerometer exists.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        relaunch();
    }

    private void relaunch() {
        // setup takes the activity through resume, so the frame loop and the sensor listener are
        // already running.
        controller = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup();
        surface = controller.get().view;
    }

    private void run(int millis) {
        // Advances the looper's clock and runs whatever falls due; 100 ms runs about three frames.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touchAt(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time match; Surface reads only the action and the position.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void touch(int action, int type) {
        BUTTON.Button b = surface.button.getButton(type);
        // The centre at the unselected position, which is where buttonAt looks.
        touchAt(action, b.getPosX() + b.getWidth() / 2, b.getPosY() + b.getHeight() / 2);
    }

    private void tap(int type) {
        touch(MotionEvent.ACTION_DOWN, type);
        touch(MotionEvent.ACTION_UP, type);
    }

    private void tilt(float x, float y) {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // z carries resting gravity; with default_lanscape true, an x of -5 becomes a tilt of 5 to
        // the right.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 9.8f}).build());
    }

    private void raceUntilCrash() {
        // Cars keep coming in random lanes, so one eventually takes the player's lane; after 60
        // simulated seconds the loop stops and the assert fails.
        for (int i = 0; i < 600 && surface.screen == Surface.RACE; i++) {
            run(100);
        }
        assertEquals(Surface.GAME_OVER, surface.screen);
    }

    private SharedPreferences preferences() {
        // Same file name as Surface uses, so these reads see what the game wrote.
        return controller.get().getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    private int highScore() {
        return preferences().getInt("best", 0);
    }

    private int pixel(float x, float y) {
        // Draws the view into an off-screen bitmap of its own size and reads back one pixel.
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuDrawsItsButtonsAndAPressedOneSelected() {
        for (int type = BUTTON.TYPE.PLAY; type <= BUTTON.TYPE.EXIT; type++) {
            BUTTON.Button b = surface.button.getButton(type);
            // A point 2 px inside each button's top-left corner must show the unselected bitmap's
            // colour.
            assertEquals(0xFF1565C0, pixel(b.getPosX() + 2, b.getPosY() + 2));
        }
        BUTTON.Button highScore = surface.button.getButton(BUTTON.TYPE.HIGH_SCORE);
        // Down alone selects the button, drawing it at its selected position; the screen changes
        // only on the matching up.
        touch(MotionEvent.ACTION_DOWN, BUTTON.TYPE.HIGH_SCORE);
        assertEquals(0xFFFF8F00, pixel(highScore.getPosX() + 2, highScore.getPosSelectedY() + 2));
        assertEquals(Surface.MENU, surface.screen);
        touch(MotionEvent.ACTION_UP, BUTTON.TYPE.HIGH_SCORE);
        assertEquals(Surface.HIGH_SCORE, surface.screen);
    }

    @Test
    public void tiltSteersTheRaceAndACrashEndsItWithTheInterstitial() {
        tap(BUTTON.TYPE.PLAY);
        float start = surface.player.left;
        // A tilt of 5 at medium sensitivity moves the car 5 px a frame, about nine frames in 300
        // ms.
        tilt(-5, 0);
        run(300);
        assertTrue(surface.player.left > start);
        raceUntilCrash();
        assertTrue(surface.score > 0);
        // The first race beats the default best of 0, so its score is stored.
        assertEquals(surface.score, highScore());
        assertEquals("shown", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    public void tiltReadsYWhenTheDefaultIsNotLandscape() {
        // Reading the y axis means the x reading below is ignored, so the car must not move until
        // y is tilted.
        surface.default_lanscape = false;
        tap(BUTTON.TYPE.PLAY);
        float start = surface.player.left;
        tilt(-5, 0);
        run(300);
        assertEquals(start, surface.player.left, 0);
        tilt(0, 5);
        run(300);
        assertTrue(surface.player.left > start);
    }

    @Test
    public void highScoreIsKeptAcrossRunsOnlyWhenBeaten() {
        tap(BUTTON.TYPE.PLAY);
        raceUntilCrash();
        int best = surface.score;
        // A full relaunch shows the best comes from preferences, not from the old view.
        controller.pause().stop().destroy();
        relaunch();
        tap(BUTTON.TYPE.HIGH_SCORE);
        assertEquals(Surface.HIGH_SCORE, surface.screen);
        assertEquals(best, highScore());
        tap(BUTTON.TYPE.HOME);
        assertEquals(Surface.MENU, surface.screen);

        // A best that no race reaches within 60 simulated seconds, so the crash must leave it
        // unchanged.
        preferences().edit().putInt("best", 1000000).apply();
        tap(BUTTON.TYPE.PLAY);
        raceUntilCrash();
        assertEquals(1000000, highScore());
    }

    @Test
    public void settingsCycleTheSensitivityKeptForTheNextRace() {
        tap(BUTTON.TYPE.SETTINGS);
        assertEquals(Surface.SETTINGS, surface.screen);
        // A corner point clear of every button, so down and up there cycle the sensitivity from 1
        // to 2.
        touchAt(MotionEvent.ACTION_DOWN, 5, 5);
        touchAt(MotionEvent.ACTION_UP, 5, 5);
        controller.pause().stop().destroy();
        relaunch();
        assertEquals(2, preferences().getInt("sensitivity", 1));
        tap(BUTTON.TYPE.SETTINGS);
        tap(BUTTON.TYPE.HOME);
        assertEquals(Surface.MENU, surface.screen);

        tap(BUTTON.TYPE.PLAY);
        float start = surface.player.left;
        tilt(-1, 0);
        run(33);
        // High sensitivity doubles a tilt of 1, so one 33 ms frame moves the car 2 px.
        assertEquals(start + 2, surface.player.left, 0.01);
    }

    @Test
    public void backReturnsToTheMenuAndClosesTheGameFromIt() {
        tap(BUTTON.TYPE.PLAY);
        // The first Back drops the race for the menu without closing the activity; the second,
        // from the menu, finishes it.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Surface.MENU, surface.screen);
        assertFalse(controller.get().isFinishing());
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void exitClosesTheGame() {
        tap(BUTTON.TYPE.EXIT);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pauseStopsFramesSensorAndWakeLockAndResumeStartsThem() {
        tap(BUTTON.TYPE.PLAY);
        controller.pause();
        int score = surface.score;
        run(1000);
        assertEquals(score, surface.score);
        assertFalse(shadowOf(sensorManager).hasListener(surface));
        // The activity is also expected to release its wake lock on pause and take it again on
        // resume.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        run(1000);
        assertTrue(surface.score > score);
        assertTrue(shadowOf(sensorManager).hasListener(surface));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
