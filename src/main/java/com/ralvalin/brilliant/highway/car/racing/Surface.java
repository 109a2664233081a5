/*
 * Runs the whole game inside one custom View. A Handler reposts the frame Runnable every FRAME_MS.
 * On the RACE screen each frame advances the race, and every frame then invalidates so onDraw
 * paints whatever screen holds. Accelerometer events only store tilt, which race reads on the next
 * frame. Touches go through buttonAt and act to switch screens. The "game" preferences hold the
 * best score and the sensitivity index, shared by the settings screen, startRace and gameOver,
 * while onSizeChanged sets the button, road and player geometry that drawing, hit-testing and
 * racing all read.
 */
package com.ralvalin.brilliant.highway.car.racing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalin.brilliant.highway.car.racing.helper.BUTTON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * The game. It draws the menu, the race, game over, high score and settings, and while resumed it
 * runs a frame about every 33 ms on the main thread and steers by the accelerometer.
 */
public class Surface extends View implements SensorEventListener {

    /**
     * Values of screen; onDraw, buttonAt, onTouchEvent and back all branch on the one currently
     * held.
     */
    static final int MENU = 0;
    static final int RACE = 1;
    static final int GAME_OVER = 2;
    static final int HIGH_SCORE = 3;
    static final int SETTINGS = 4;

    /**
     * About 30 frames a second; score, speed and steering all advance per frame, not per
     * millisecond.
     */
    private static final int FRAME_MS = 33;
    /**
     * The road is split into this many equal lanes, and each new car takes one of them at random.
     */
    private static final int LANES = 3;
    /**
     * Pixels a frame for each m/s² of tilt, by the setting: low, medium and high.
     */
    private static final float[] SENSITIVITY = {0.5f, 1f, 2f};

    /**
     * True when the display's natural rotation (0 or 180) is the one in use; the tilt is then read
     * from the accelerometer's x axis, otherwise from its y axis.
     */
    public boolean default_lanscape;

    private final ActivityHighwaySpeed activity;
    private final SharedPreferences preferences;
    private final SensorManager sensorManager;
    /**
     * Built on the thread that creates the view, so frames run on the same thread as drawing and
     * touch handling.
     */
    private final Handler handler = new Handler();
    /**
     * Package-visible so tests can read the button positions.
     */
    final BUTTON button = new BUTTON();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Bitmap buttonBitmap;
    private final Bitmap buttonSelectedBitmap;
    private final Bitmap playerCar;
    private final Bitmap trafficCar;
    /**
     * Oncoming cars in spawn order; since all move at one speed, the last one is always the newest
     * and highest on screen, which race uses to space new cars.
     */
    final ArrayList<RectF> traffic = new ArrayList<>();
    /**
     * The player's car; onSizeChanged sets its size and top, and after that only its horizontal
     * position changes.
     */
    final RectF player = new RectF();
    /**
     * Reused by drawButton so drawing buttons allocates nothing per frame.
     */
    private final RectF buttonRect = new RectF();

    int screen = MENU;
    /**
     * Frames survived in the current race; it also raises the traffic speed and scrolls the lane
     * dashes.
     */
    int score;
    /**
     * Button type under the last ACTION_DOWN, or -1; that button is drawn selected and must match
     * the ACTION_UP for the tap to count.
     */
    private int pressed = -1;
    /**
     * Index into SENSITIVITY, read from preferences only when a race starts, so a settings change
     * takes effect at the next race.
     */
    private int sensitivity;
    /**
     * Latest reading in m/s², signed so a positive value moves the car right; it keeps its last
     * value between events.
     */
    private float tilt;
    private float roadLeft;
    private float laneWidth;

    /**
     * Reposts itself after each run, so the loop goes on until pause removes it; the delay counts
     * from the end of a frame, so the real rate is a little under 30 a second.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (screen == RACE) {
                race();
            }
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    /**
     * Bitmaps are decoded once, at their resource size; all sizes and positions wait for
     * onSizeChanged.
     */
    public Surface(Context context, ActivityHighwaySpeed activity) {
        super(context);
        this.activity = activity;
        preferences = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button);
        buttonSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_selected);
        playerCar = BitmapFactory.decodeResource(getResources(), R.drawable.car_player);
        trafficCar = BitmapFactory.decodeResource(getResources(), R.drawable.car_traffic);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Setting the bitmaps again resets the sizes that the previous layout left, and PLAY's
        // goes first since its size scales every button.
        for (int type = BUTTON.TYPE.PLAY; type <= BUTTON.TYPE.HOME; type++) {
            button.getButton(type).setBitmap(buttonBitmap);
            button.getButton(type).setBitmapSelected(buttonSelectedBitmap);
        }
        // Button geometry depends on the view size, so it is set again on every size change.
        button.setWidthHeight(w, h);
        // Text is 40% of a button's height, so labels scale with the buttons.
        paint.setTextSize(button.getButton(BUTTON.TYPE.PLAY).getHeight() * 0.4f);
        // The road covers the middle 80% of the width; e.g. w = 900 gives roadLeft 90 and lanes
        // 240 wide.
        roadLeft = w * 0.1f;
        laneWidth = w * 0.8f / LANES;
        // The car is half a lane wide and twice as tall as wide; with 240-wide lanes it is 120 by
        // 240, its bottom at 70% of the height.
        float carWidth = laneWidth * 0.5f;
        // Near the bottom, clear of the banner; startRace centres it.
        player.set(0, h * 0.7f - carWidth * 2, carWidth, h * 0.7f);
    }

    public void resume() {
        // Removing first keeps a second resume from starting a second loop, which would run frames
        // twice as often.
        handler.removeCallbacks(frame);
        handler.post(frame);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer no listener is registered and tilt stays at its initial 0, so
        // the car does not steer.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pause() {
        // Stopping both freezes the race and the score while paused; resume carries on from the
        // same state.
        handler.removeCallbacks(frame);
        sensorManager.unregisterListener(this);
    }

    /**
     * Back closes the game from the menu; from any other screen it returns to the menu, dropping a
     * race under way.
     */
    public void back() {
        if (screen == MENU) {
            activity.finish();
        } else {
            screen = MENU;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Tilting right gives a negative x, or in the other rotation a positive y.
        tilt = default_lanscape ? -event.values[0] : event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void startRace() {
        traffic.clear();
        score = 0;
        // Default 1 is the medium entry of SENSITIVITY.
        sensitivity = preferences.getInt("sensitivity", 1);
        // Centring on the view width also centres on the road, because its two margins are equal.
        player.offsetTo((getWidth() - player.width()) / 2, player.top);
        screen = RACE;
    }

    private void race() {
        // Counted first, so the frame that crashes still scores.
        score++;
        // Pixels a frame: a hundredth of the height plus 1 more for every 100 frames survived;
        // e.g. height 800 at score 300 gives 8 + 3 = 11.
        float speed = getHeight() / 100f + score / 100f;
        // Tilt times the setting's factor; e.g. a tilt of 5 on medium moves the car 5 px this
        // frame.
        float left = player.left + tilt * SENSITIVITY[sensitivity];
        // Clamped so the whole car stays on the road: its left edge runs from roadLeft to the
        // road's right edge minus the car width.
        player.offsetTo(Math.max(roadLeft, Math.min(left, roadLeft + LANES * laneWidth - player.width())), player.top);
        // An explicit Iterator lets cars that left the screen be removed during the loop.
        for (Iterator<RectF> cars = traffic.iterator(); cars.hasNext(); ) {
            RectF car = cars.next();
            car.offset(0, speed);
            // Checked after the car moves; returning at once leaves the remaining cars unmoved and
            // spawns nothing, so the game-over picture is this exact frame.
            if (RectF.intersects(car, player)) {
                gameOver();
                return;
            }
            // Removed only once its top is below the bottom edge, so it is fully off screen.
            if (car.top > getHeight()) {
                cars.remove();
            }
        }
        // New cars start with their bottom at 0, so this keeps a gap of more than 1.5 car heights
        // between the newest car and the next.
        if (traffic.isEmpty() || traffic.get(traffic.size() - 1).top > player.height() * 1.5f) {
            // A random lane, centred in it, with the player's width; e.g. roadLeft 90, lanes 240
            // and car 120: lane 2 gives x = 90 + 480 + 60 = 630.
            float x = roadLeft + random.nextInt(LANES) * laneWidth + (laneWidth - player.width()) / 2;
            traffic.add(new RectF(x, -player.height(), x + player.width(), 0));
        }
    }

    private void gameOver() {
        screen = GAME_OVER;
        // Only a strictly higher score replaces the stored best; a tie keeps it.
        if (score > preferences.getInt("best", 0)) {
            preferences.edit().putInt("best", score).apply();
        }
        ((MyApplication) activity.getApplication()).displayInterstitial(activity.getSupportFragmentManager());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int hit = buttonAt(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = hit;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap needs down and up on the same button; sliding off it cancels the action.
            if (hit != -1 && hit == pressed) {
                act(hit);
            } else if (screen == SETTINGS && hit == -1 && pressed == -1) {
                preferences.edit().putInt("sensitivity", (preferences.getInt("sensitivity", 1) + 1) % SENSITIVITY.length).apply();
            }
            // Cleared on every up, so no button stays drawn selected.
            pressed = -1;
        }
        invalidate();
        // Returning true claims the gesture, so its later events, ACTION_UP among them, reach this
        // view.
        return true;
    }

    /**
     * The button of the current screen under x, y, or -1: PLAY to EXIT on the menu, HOME on the
     * others, none in a race.
     */
    private int buttonAt(float x, float y) {
        if (screen == RACE) {
            return -1;
        }
        // The menu tests the types from PLAY to EXIT in order and other screens only HOME; both
        // ends are inclusive.
        int first = screen == MENU ? BUTTON.TYPE.PLAY : BUTTON.TYPE.HOME;
        int last = screen == MENU ? BUTTON.TYPE.EXIT : BUTTON.TYPE.HOME;
        for (int type = first; type <= last; type++) {
            BUTTON.Button b = button.getButton(type);
            if (x >= b.getPosX() && x <= b.getPosX() + b.getWidth() && y >= b.getPosY() && y <= b.getPosY() + b.getHeight()) {
                return type;
            }
        }
        return -1;
    }

    private void act(int type) {
        switch (type) {
            case BUTTON.TYPE.PLAY:
                startRace();
                break;
            case BUTTON.TYPE.HIGH_SCORE:
                screen = HIGH_SCORE;
                break;
            case BUTTON.TYPE.SETTINGS:
                screen = SETTINGS;
                break;
            case BUTTON.TYPE.EXIT:
                activity.finish();
                break;
            // HOME lands here and leads back to the menu.
            default:
                screen = MENU;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Filling the whole view first erases the previous frame.
        canvas.drawColor(Color.rgb(46, 125, 50));
        // The menu shows its four buttons and returns before any HOME button is drawn.
        if (screen == MENU) {
            drawButton(canvas, BUTTON.TYPE.PLAY, R.string.play);
            drawButton(canvas, BUTTON.TYPE.HIGH_SCORE, R.string.high_score);
            drawButton(canvas, BUTTON.TYPE.SETTINGS, R.string.settings);
            drawButton(canvas, BUTTON.TYPE.EXIT, R.string.exit);
            return;
        }
        // Game over keeps the frozen race under its text.
        if (screen == RACE || screen == GAME_OVER) {
            drawRace(canvas);
        }
        if (screen == GAME_OVER) {
            drawText(canvas, getContext().getString(R.string.game_over), 0.3f);
        } else if (screen == HIGH_SCORE) {
            drawText(canvas, getContext().getString(R.string.best, preferences.getInt("best", 0)), 0.3f);
        } else if (screen == SETTINGS) {
            // The stored index picks the label from the sensitivities array, so that array needs
            // an entry for every SENSITIVITY index.
            String level = getResources().getStringArray(R.array.sensitivities)[preferences.getInt("sensitivity", 1)];
            drawText(canvas, getContext().getString(R.string.sensitivity, level), 0.3f);
            drawText(canvas, getContext().getString(R.string.tap_to_change), 0.4f);
        }
        // Every screen except the race and the menu gets a HOME button.
        if (screen != RACE) {
            drawButton(canvas, BUTTON.TYPE.HOME, R.string.home);
        }
    }

    private void drawRace(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(roadLeft, 0, roadLeft + LANES * laneWidth, getHeight(), paint);
        paint.setColor(Color.WHITE);
        float dash = laneWidth / 2;
        for (int lane = 1; lane < LANES; lane++) {
            float x = roadLeft + lane * laneWidth;
            // Dashes are half a lane long with equal gaps. score*4 mod the period moves them down
            // 4 px a frame and wraps, and starting one period above the top leaves no gap there;
            // e.g. dash 120 at score 100: 400 mod 240 = 160, so the first dash starts at -80.
            for (float y = score * 4 % (dash * 2) - dash * 2; y < getHeight(); y += dash * 2) {
                // Four pixels wide, centred on the lane border.
                canvas.drawRect(x - 2, y, x + 2, y + dash, paint);
            }
        }
        for (RectF car : traffic) {
            canvas.drawBitmap(trafficCar, null, car, null);
        }
        // Drawn after the traffic so the player's car stays on top in a crash.
        canvas.drawBitmap(playerCar, null, player, null);
        drawText(canvas, getContext().getString(R.string.score, score), 0.1f);
    }

    private void drawText(Canvas canvas, String text, float heightPart) {
        paint.setColor(Color.WHITE);
        // Centred horizontally; heightPart places the baseline as a fraction of the view height.
        canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getHeight() * heightPart, paint);
    }

    /**
     * Draws a button, in its selected look at its selected position while pressed, with its word.
     */
    private void drawButton(Canvas canvas, int type, int textRes) {
        BUTTON.Button b = button.getButton(type);
        boolean selected = type == pressed;
        // A pressed button moves to its selected position as well as changing its bitmap.
        float top = selected ? b.getPosSelectedY() : b.getPosY();
        buttonRect.set(b.getPosX(), top, b.getPosX() + b.getWidth(), top + b.getHeight());
        canvas.drawBitmap(selected ? b.getBitmapSelected() : b.getBitmap(), null, buttonRect, null);
        paint.setColor(Color.WHITE);
        // HOME takes its text baseline from BUTTON; the other buttons put it 60% of the way down.
        float textY = type == BUTTON.TYPE.HOME ? b.getTextY(getHeight()) : top + b.getHeight() * 0.6f;
        canvas.drawText(getContext().getString(textRes), b.getTextX(getContext(), getWidth(), paint, textRes), textY, paint);
    }
}
