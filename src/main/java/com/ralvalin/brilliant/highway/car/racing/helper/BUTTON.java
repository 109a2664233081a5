/*
 * Lays out five menu buttons, held in a map keyed by TYPE constants. Each button is a Button that
 * stores normal and selected bitmaps, sizes and positions. The PLAY button must have its bitmap
 * before setWidthHeight runs, because that bitmap's size scales all five buttons. Each button gets
 * half the screen width and is centred horizontally. PLAY, HIGH_SCORE, SETTINGS and EXIT are
 * stacked downward, while HOME is placed alone lower down.
 */
package com.ralvalin.brilliant.highway.car.racing.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.HashMap;

public class BUTTON {


    /**
     * Filled with all five types in the constructor, so getButton returns null only for keys
     * outside TYPE.
     */
    private HashMap<Integer, Button> buttonHashMap = new HashMap<>();


    private int btnWidth, btnHeight, btnHeightSelected, btnHeightDiff, height, width;

    public BUTTON() {
        buttonHashMap.put(TYPE.PLAY, new Button());
        buttonHashMap.put(TYPE.HIGH_SCORE, new Button());
        buttonHashMap.put(TYPE.SETTINGS, new Button());
        buttonHashMap.put(TYPE.EXIT, new Button());
        buttonHashMap.put(TYPE.HOME, new Button());

    }

    public void setWidthHeight(int w, int h) {

        width = w;
        height = h;

        btnWidth = (int) (width * 0.5f);

        // Example with w=1000, h=1000 and a 400x100 PLAY bitmap: btnWidth=500,
        // btnHeight=100*(700/400)=175, btnHeightSelected=100*(500/400)=125, btnHeightDiff=-50. A
        // second call scales from PLAY's size as already set by the first call.
        float kOfSizeNew = width * 0.7f / buttonHashMap.get(TYPE.PLAY).getWidth();
        btnHeight = (int) (buttonHashMap.get(TYPE.PLAY).getHeight() * kOfSizeNew);

        kOfSizeNew = width * 0.5f / buttonHashMap.get(TYPE.PLAY).getWidth();
        btnHeightSelected = (int) (buttonHashMap.get(TYPE.PLAY).getHeight() * kOfSizeNew);
        btnHeightDiff = btnHeightSelected - btnHeight;

        buttonHashMap.get(TYPE.PLAY).setWidthHeight(btnWidth, btnHeight, btnHeightSelected);
        buttonHashMap.get(TYPE.HIGH_SCORE).setWidthHeight(btnWidth, btnHeight, btnHeightSelected);
        buttonHashMap.get(TYPE.SETTINGS).setWidthHeight(btnWidth, btnHeight, btnHeightSelected);
        buttonHashMap.get(TYPE.EXIT).setWidthHeight(btnWidth, btnHeight, btnHeightSelected);
        buttonHashMap.get(TYPE.HOME).setWidthHeight(btnWidth, btnHeight, btnHeightSelected);

        // Each call returns the new y that feeds the next one. With the numbers above, the buttons
        // land at 325, 500, 675 and 850.
        float y = handleButtonPos(getButton(BUTTON.TYPE.PLAY), height * 0.15f);
        y = handleButtonPos(getButton(BUTTON.TYPE.HIGH_SCORE), y);
        y = handleButtonPos(getButton(BUTTON.TYPE.SETTINGS), y);
        handleButtonPos(getButton(BUTTON.TYPE.EXIT), y);


        // btnHeight/2 uses integer division: 750-87=663, and handleButtonPos then adds 175,
        // putting HOME at 838.
        y = (height * 0.75f) - btnHeight / 2;
        handleButtonPos(getButton(BUTTON.TYPE.HOME), y);


    }


    public Button getButton(int type) {
        return buttonHashMap.get(type);
    }

    private float handleButtonPos(Button button, float y) {
        // Adds the button's own height to the previous y, so the first button sits one height
        // below the 15% mark.
        y = y + button.getHeight() * 1.0f;
        button.setPosY(y);
        // btnHeightDiff/2 is integer division, and it is negative when the selected height is
        // smaller: -50 gives a selected y 25 above the normal y.
        float selectedBtnY = y + btnHeightDiff / 2;
        button.setPosSelectedY(selectedBtnY);
        float x = (width * 0.5f) - button.getWidth() / 2;
        button.setPosX(x);

        return y;
    }

    public interface TYPE {

        public static final int PLAY = 0;
        public static final int HIGH_SCORE = 1;
        public static final int SETTINGS = 2;
        public static final int EXIT = 3;
        public static final int HOME = 4;
    }


    public class Button {
        private float posX, posY, posSelectedX, posSelectedY, textPosX, textPosY;
        private Bitmap bitmap;
        private Bitmap bitmapSelected;
        private int width, height, widthSelected, heightSelected;

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * The sizes taken from the bitmap are overwritten when setWidthHeight runs later.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }

        public float getPosX() {
            return posX;
        }

        public void setPosX(float posX) {
            this.posX = posX;
        }

        public float getPosY() {
            return posY;
        }

        public void setPosY(float posY) {
            this.posY = posY;
        }


        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidthHeight(int width, int height, int selectedHeight) {
            this.width = width;
            this.height = height;
            this.heightSelected = selectedHeight;
        }

        public Bitmap getBitmapSelected() {
            return bitmapSelected;
        }

        public void setBitmapSelected(Bitmap bitmapSelected) {
            this.bitmapSelected = bitmapSelected;

            // heightSelected comes from whichever of this method and setWidthHeight was called
            // last.
            this.heightSelected = bitmapSelected.getHeight();
            this.widthSelected = bitmapSelected.getWidth();
        }

        public float getPosSelectedY() {
            return posSelectedY;
        }

        public void setPosSelectedY(float posSelectedY) {
            this.posSelectedY = posSelectedY;
        }


        public float getTextX(Context mContext, int screenWidth, Paint paint, int textRes) {
            // Centres the string resource horizontally; screenWidth/2 is integer division.
            textPosX = screenWidth / 2 - paint.measureText(mContext.getString(textRes)) / 2.0f;
            return textPosX;
        }

        public float getTextY(int screenHeight) {

            // Example: screenHeight 1000 and height 175 give 850-87+105=868, based on the 85% line
            // rather than on the button's own position.
            textPosY = screenHeight * 0.85f - getHeight() / 2 + getHeight() * 0.6f;
            return textPosY;
        }

        public float getTextPosX() {
            return textPosX;
        }


        public float getTextPosY() {
            return textPosY;
        }


    }

}
