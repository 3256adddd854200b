/*
 * Shows a dialog for picking an ARGB colour from a hue bar, a 256 by 256 field of shades for that
 * hue, an opacity bar, a hex text box and up to ten recent colours kept as a JSON array in the
 * default shared preferences. The three custom views and the dialog share currentHue,
 * currentX/currentY, currentOpacity, currentColor and the mainColors grid, and each view caches
 * its background in a bitmap that is cleared to force a redraw. A touch moves only a marker until
 * the finger lifts; then the colour is recomputed from the shared state and written back to the
 * hex box. OK reads the hex box, reports the colour to the listener and stores it as the newest
 * recent colour.
 */
package com.ss.colorpicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dialog whose shared fields must be set up in order: the constructor allocates the grid, and
 * onCreate builds the views, with the hue bar first because its constructor fills the grid.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Receives the final ARGB colour once, when OK is pressed.
     */
    public interface OnColorChangedListener {
        public void colorChanged(int color);
    }

    /**
     * May be null; OK then only saves the colour to the recents.
     */
    private OnColorChangedListener listener;

    private HueBarView hueBar;
    private ColorFieldView colorField;
    private OpacityBarView opacityBar;
    private TextView btnOk;

    // 256 x 256 color field for the current hue
    private int[] mainColors;
    /**
     * Hue in degrees, 0 to 360; the hue bar maps it right to left, so 360 sits at the left edge.
     */
    private float currentHue;
    private int currentColor;
    /**
     * Position in the grid, 0 to 255 per axis; -1 means nothing is chosen yet and hides the
     * field's marker.
     */
    private int currentX = -1;
    private int currentY = -1;
    private int currentOpacity; // 0~255
    /**
     * Set when the grid cannot be allocated; the custom views are then never created and reset()
     * does nothing.
     */
    private boolean failedInit;

    private EditText editARGB;
    /**
     * One paint shared by all three views, so each sets its colour, stroke width or shader before
     * drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Buttons for the recent colours, newest first; each holds its colour in its tag.
     */
    private ImageButton[] recent = new ImageButton[10];
    /**
     * Keeps the hex box to hex digits and applies the colour once eight digits are present.
     */
    private TextWatcher watcher = new TextWatcher() {

        private String before;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence str, int start, int count, int after) {
            // Saved so afterTextChanged can tell a real edit from one that left the text
            // unchanged.
            before = str.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            boolean changed = !before.equals(str);
            int len = s.length();
            // Removes only the last character, so a bad character typed anywhere but the end
            // leaves the last one deleted instead.
            if (!str.matches("[a-fA-F0-9]+") && len > 0) {
                s.delete(len - 1, len);
            }
            // Only a full AARRGGBB value is applied; shorter text is left alone until OK.
            if (changed && s.length() == 8) {
                retrieveARGB();
            }
        }
    };

    /**
     * Preference key for the JSON string of recent colours.
     */
    private final String KEY_RECENT = "ColorPicker.recent";

    /**
     * Builds the dialog without a title; the views are created later in onCreate.
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // Row-major grid, index y * 256 + x; an OutOfMemoryError here is caught and sets
            // failedInit instead of failing the dialog.
            mainColors = new int[65536]; // 256 x 256
            failedInit = false;
        } catch (OutOfMemoryError e) {
            failedInit = true;
        }
        this.listener = listener;
        currentColor = initialColor;
    }

    /**
     * Same as the first constructor but with a dialog theme.
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor, int theme) {
        super(context, theme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            mainColors = new int[65536]; // 256 x 256
            failedInit = false;
        } catch (OutOfMemoryError e) {
            failedInit = true;
        }
        this.listener = listener;
        currentColor = initialColor;
    }

    /**
     * Rebuilds the list with the new colour first, then older colours minus any copy of it, capped
     * at the number of buttons. Example: stored [A, B, C] and chosen B gives [B, A, C]. Unreadable
     * entries are logged and skipped.
     */
    private void addToRecents(int color) {
        JSONArray arr = getRecent();
        JSONArray arrNew = new JSONArray();
        arrNew.put(color);
        for (int i = 0; i < arr.length(); i++) {
            try {
                int c = arr.getInt(i);
                if (c != color) {
                    arrNew.put(c);
                    // Checked after each add, so the list never grows past ten.
                    if (arrNew.length() == recent.length) {
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(KEY_RECENT, arrNew.toString());
        // commit writes synchronously, so the new list is stored before the dialog closes.
        editor.commit();
    }

    /**
     * Mixes each channel, alpha included, as ratio of color1 plus the rest of color2, truncating
     * to int. Example: rgb(200,100,50) with black at 0.8 gives rgb(160,80,40).
     */
    private int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Detaches the view from its cached bitmap and frees it; the background is cleared first so
     * the view never draws a recycled bitmap.
     */
    private void clearBg(View view, Bitmap bitmap) {
        view.setBackgroundColor(Color.TRANSPARENT);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Brute-force search of all 65536 grid entries for the one nearest currentColor by summed
     * absolute RGB differences; alpha is ignored.
     */
    private void findCurrentXY() {
        int distance = Integer.MAX_VALUE;
        int idx = 0;
        for (int y = 0; y < 256; ++y) {
            for (int x = 0; x < 256; ++x) {
                int color = mainColors[idx];
                int diffRed = Math.abs(Color.red(color) - Color.red(currentColor));
                int diffGreen = Math.abs(Color.green(color) - Color.green(currentColor));
                int diffBlue = Math.abs(Color.blue(color) - Color.blue(currentColor));
                int curDistance = diffRed + diffGreen + diffBlue;
                // Strict less-than keeps the first match on ties, which is the lowest row and then
                // the lowest column.
                if (curDistance < distance) {
                    currentX = x;
                    currentY = y;
                    distance = curDistance;
                }
                ++idx;
            }
        }
    }

    /**
     * Turns currentHue into the pure colour at the top right of the field by walking the same six
     * colour ramps the hue bar uses until the counter reaches the bar position.
     */
    private int getCurrentMainColor() {
        // Maps hue onto bar positions 0 to 255 with high hues on the left. Example: hue 120 gives
        // 255 - 85 = 170.
        int translatedHue = 255 - (int) (currentHue * 255 / 360);
        int index = 0;

        // 256 / 42 is integer division, so i steps by 6 through 0..252: 43 entries per ramp, 258
        // in all. Example: position 170 lands in the fourth ramp at offset 41, i = 246, giving
        // rgb(0,255,9).
        for (float i = 0; i < 256; i += 256 / 42) {
            if (index == translatedHue)
                return Color.rgb(255, 0, (int) i);
            index++;
        }

        for (float i = 0; i < 256; i += 256 / 42) {
            if (index == translatedHue)
                return Color.rgb(255 - (int) i, 0, 255);
            index++;
        }

        for (float i = 0; i < 256; i += 256 / 42) {
            if (index == translatedHue)
                return Color.rgb(0, (int) i, 255);
            index++;
        }

        for (float i = 0; i < 256; i += 256 / 42) {
            if (index == translatedHue)
                return Color.rgb(0, 255, 255 - (int) i);
            index++;
        }

        for (float i = 0; i < 256; i += 256 / 42) {
            if (index == translatedHue)
                return Color.rgb((int) i, 255, 0);
            index++;
        }

        for (float i = 0; i < 256; i += 256 / 42) {
            if (index == translatedHue)
                return Color.rgb(255, 255 - (int) i, 0);
            index++;
        }
        // Returned only when no ramp entry matches the position.
        return Color.RED;
    }

    /**
     * Reads the stored recent colours; a missing key gives "[]" and unparseable JSON gives an
     * empty array.
     */
    private JSONArray getRecent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        try {
            return new JSONArray(prefs.getString(KEY_RECENT, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Weighs the channels by perceived brightness; dark means darkness above 0.5. Example: pure
     * blue gives 1 - 0.114 = 0.886, dark; yellow gives 0.114, light.
     */
    private boolean isColorDark(int color) {
        final float darkness = 1.0f - (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255.0f;
        return darkness > 0.5f;
    }

    /**
     * Brings every view in line with currentColor: hue from HSV, a rebuilt grid, the nearest grid
     * point and the colour's alpha, then drops all three cached bitmaps so they are redrawn.
     */
    private void reset() {
        if (failedInit) {
            return;
        }
        float[] tempHSV = new float[3];

        // The hue bar and field only hold HSV shades, so the colour is read back through its hue.
        Color.colorToHSV(currentColor, tempHSV);
        currentHue = tempHSV[0];

        updateMainColors();
        findCurrentXY();
        currentOpacity = Color.alpha(currentColor);

        // Needs the views to exist; failedInit being false means onCreate has built them.
        clearBg(hueBar, hueBar.bg);
        clearBg(colorField, colorField.bg);
        clearBg(opacityBar, opacityBar.bg);
        hueBar.bg = null;
        colorField.bg = null;
        opacityBar.bg = null;
        hueBar.invalidate();
        colorField.invalidate();
        opacityBar.invalidate();
    }

    /**
     * Side of the square field: the content height less the opacity bar, two button heights and
     * two 8dp gaps.
     */
    private int resolveColorFieldSize() {
        return resolveContentHeight() - getContext().getResources().getDimensionPixelSize(R.dimen.l_cp_bar_size) - getContext().getResources().getDimensionPixelSize(R.dimen.l_cp_button_height) * 2
                - getContext().getResources().getDimensionPixelSize(R.dimen.l_cp_dp8) * 2;
    }

    /**
     * 80% of the shorter screen side, capped by a dimension. Example: 1080 by 1920 gives 864
     * unless the cap is lower.
     */
    private int resolveContentHeight() {
        final Resources res = getContext().getResources();
        int displayWidth = res.getDisplayMetrics().widthPixels;
        int displayHeight = res.getDisplayMetrics().heightPixels;
        int lesser = Math.min(displayWidth, displayHeight);
        return Math.min(lesser * 8 / 10, res.getDimensionPixelSize(R.dimen.l_cp_dlg_height_max));
    }

    /**
     * Applies the hex box text; text that is not valid hex, an empty box included, is logged and
     * the colour stays as it was.
     */
    private void retrieveARGB() {
        try {
            // Parsed as a long because values from 80000000 up overflow int; the cast keeps the
            // low 32 bits, so "FF00FF00" becomes 0xFF00FF00. Text with fewer digits is read as-is,
            // so "FF" gives 0x000000FF.
            int value = (int) Long.parseLong(editARGB.getText().toString(), 16);
            setCurrentColor(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a bitmap as a view background through the API that matches the platform level; a null
     * bitmap clears it.
     */
    @SuppressLint("NewApi")
    public static void setBackground(View view, Bitmap bm) {
        Drawable d = (bm == null ? null : new BitmapDrawable(view.getContext().getResources(), bm));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * Ignores a repeat of the current colour; otherwise recolours the OK button and redraws all
     * views. The hex box is not touched, so callers update it when needed.
     */
    private void setCurrentColor(int color) {
        if (color == currentColor) {
            return;
        }
        currentColor = color;
        updateButtonColor(btnOk, currentColor);
        reset();
    }

    private void updateARGB() {
        // The watcher is detached so that setting the text does not feed back through
        // retrieveARGB.
        editARGB.removeTextChangedListener(watcher);
        // %08x prints the int as unsigned hex with leading zeros, e.g. 0x0000FF00 becomes
        // "0000FF00".
        editARGB.setText(String.format("%08x", currentColor).toUpperCase(Locale.ENGLISH));
        editARGB.addTextChangedListener(watcher);
    }

    /**
     * Gives a button a flat colour with darker pressed and yellowish focused states, and picks
     * white or black text for contrast.
     */
    private void updateButtonColor(TextView view, int color) {
        StateListDrawable drawable = new StateListDrawable();
        // The state list uses the first matching entry, so the catch-all empty state must be added
        // last.
        drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(blendColors(color, Color.BLACK, 0.8f)));
        drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(blendColors(color, Color.YELLOW, 0.8f)));
        drawable.addState(new int[] {}, new ColorDrawable(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
        // Text colour follows the unblended colour, not the pressed or focused shade.
        if (isColorDark(color)) {
            view.setTextColor(Color.WHITE);
        } else {
            view.setTextColor(Color.BLACK);
        }
    }

    /**
     * Reads the colour at currentX/currentY and replaces its alpha with currentOpacity.
     */
    private void updateCurrentColor() {
        int index = currentY * 256 + currentX;
        // Guards the -1 starting position, where the index would be negative; currentColor is then
        // kept but the OK button is still recoloured.
        if (index >= 0 && index < mainColors.length) {
            currentColor = mainColors[index];
            final int r = Color.red(currentColor);
            final int g = Color.green(currentColor);
            final int b = Color.blue(currentColor);
            currentColor = Color.argb(currentOpacity, r, g, b);
        }
        updateButtonColor(btnOk, currentColor);
    }

    /**
     * Fills the grid for the current hue: the top row runs from white on the left to the pure hue
     * on the right, and each lower row scales the row above it toward black, reaching black at row
     * 255. It then drops the cached bitmaps of the field and opacity bar.
     */
    private void updateMainColors() {
        int mainColor = getCurrentMainColor();
        int[] topColors = new int[256];
        int index = 0;
        for (int y = 0; y < 256; ++y) {
            for (int x = 0; x < 256; ++x) {
                // Top row channel = 255 - (255 - c) * x / 255, white at x = 0 and the hue at x =
                // 255.
                if (y == 0) {
                    mainColors[index] = Color.rgb(255 - (255 - Color.red(mainColor)) * x / 255, 255 - (255 - Color.green(mainColor)) * x / 255, 255 - (255 - Color.blue(mainColor))
                            * x / 255);
                    topColors[x] = mainColors[index];
                } else {
                    // Example: top value 255 at y = 128 gives 255 * 127 / 255 = 127.
                    mainColors[index] = Color.rgb(Color.red(topColors[x]) * (255 - y) / 255, Color.green(topColors[x]) * (255 - y) / 255, Color.blue(topColors[x]) * (255 - y)
                            / 255);
                }
                ++index;
            }
        }

        // Null checks are needed because the hue bar's constructor runs this before the field and
        // opacity bar exist.
        if (colorField != null) {
            clearBg(colorField, colorField.bg);
            colorField.bg = null;
        }

        if (opacityBar != null) {
            clearBg(opacityBar, opacityBar.bg);
            opacityBar.bg = null;
        }
    }

    /**
     * Shows one button for each stored colour, up to ten, and hides the rest.
     */
    private void updateRecent() {
        JSONArray arr = getRecent();
        for (int i = 0; i < recent.length; i++) {
            if (i < arr.length()) {
                recent[i].setVisibility(View.VISIBLE);
                int c = Color.BLACK;
                try {
                    // An entry that is not an int is shown and tagged as black.
                    c = arr.getInt(i);
                } catch (JSONException e) {
                }
                recent[i].setImageDrawable(new ColorDrawable(c));
                recent[i].setTag(c);
            } else {
                // INVISIBLE rather than GONE keeps the row layout fixed.
                recent[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inflates the layout, adds the three views, sizes the field square, colours the buttons,
     * fills the hex box and wires the recent, OK and Cancel buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_cp_color_picker_dlg);
        FrameLayout frameColorField = findViewById(R.id.frameColorField);
        // Built with the application context; the hue bar comes first because its constructor
        // computes the grid and marker position the other two use.
        if (!failedInit) {
            hueBar = new HueBarView(getContext().getApplicationContext());
            ((FrameLayout) findViewById(R.id.frameHueBar)).addView(hueBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            colorField = new ColorFieldView(getContext().getApplicationContext());
            frameColorField.addView(colorField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            opacityBar = new OpacityBarView(getContext().getApplicationContext());
            ((FrameLayout) findViewById(R.id.frameOpacityBar)).addView(opacityBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Width and height are set equal so the 256 by 256 field keeps its proportions.
        final int px = resolveColorFieldSize();
        ViewGroup.LayoutParams params = frameColorField.getLayoutParams();
        params.width = params.height = px;
        ((ViewGroup) frameColorField.getParent()).updateViewLayout(frameColorField, params);

        btnOk = findViewById(R.id.btnOk);
        // Cancel takes the starting colour as well, but unlike OK it is not recoloured later.
        updateButtonColor(btnOk, currentColor);
        updateButtonColor(findViewById(R.id.btnCancel), currentColor);
        editARGB = findViewById(R.id.editARGB);
        updateARGB();

        // A recent colour replaces the current one and, as setCurrentColor leaves the hex box
        // alone, the box is refreshed here.
        final View.OnClickListener onColorClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int color = (Integer) v.getTag();
                setCurrentColor(color);
                updateARGB();
            }
        };
        ViewGroup layoutRecent = findViewById(R.id.layoutRecent);
        // The layout holds either ten buttons in one row or two row groups of five each.
        if (layoutRecent.getChildCount() == 10) {
            // 1 row
            for (int i = 0; i < 10; i++) {
                recent[i] = (ImageButton) layoutRecent.getChildAt(i);
                recent[i].setOnClickListener(onColorClick);
            }
        } else {
            // 2 rows
            ViewGroup rowLayout;
            {
                rowLayout = (ViewGroup) layoutRecent.getChildAt(0);
                for (int i = 0; i < 5; i++) {
                    recent[i] = (ImageButton) rowLayout.getChildAt(i);
                    recent[i].setOnClickListener(onColorClick);
                }
            }
            {
                rowLayout = (ViewGroup) layoutRecent.getChildAt(1);
                for (int i = 0; i < 5; i++) {
                    recent[i + 5] = (ImageButton) rowLayout.getChildAt(i);
                    recent[i + 5].setOnClickListener(onColorClick);
                }
            }
        }
        updateRecent();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the hex box once more so the reported colour matches its text, even if it
                // has fewer than eight digits.
                retrieveARGB();
                if (listener != null) {
                    listener.colorChanged(currentColor);
                }
                // Saves the colour after the listener call, so a listener that throws stops it
                // from being stored.
                addToRecents(currentColor);
                dismiss();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Square field of shades for the current hue; a touch moves the marker and release picks the
     * colour under it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class ColorFieldView extends View {

        private Bitmap bg = null;
        private float radius;

        public ColorFieldView(Context context) {
            super(context);
            radius = context.getResources().getDimension(R.dimen.l_cp_r);
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            // The background is built once per grid change from column gradients running from each
            // top-row colour down to black.
            if (bg == null) {
                Canvas bgCanvas;
                try {
                    bg = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    bgCanvas = new Canvas();
                    bgCanvas.setBitmap(bg);
                } catch (OutOfMemoryError e) {
                    // no bitmap available, draw the field directly
                    bgCanvas = canvas;
                }
                // Only the top row of the grid is read; the gradient fills in the darker rows.
                for (int x = 0; x < 256; ++x) {
                    int color = mainColors[x];
                    final int[] colors = new int[2];
                    colors[0] = color;
                    colors[1] = Color.BLACK;
                    final LinearGradient shader = new LinearGradient(0, 0, 0, 256, colors, null, Shader.TileMode.REPEAT);
                    paint.setShader(shader);
                    bgCanvas.drawLine(x, 0, x, 256, paint);
                }
                paint.setShader(null);

                // Without a bitmap the field was drawn straight onto the canvas, and bg stays null
                // so it is drawn again on each pass.
                if (bg != null) {
                    ColorPickerDialog.setBackground(this, bg);
                }
            }
            // Maps grid coordinates to view pixels; a stroke ring of radius l_cp_r marks the spot.
            if (currentX >= 0 && currentY >= 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(currentX * getWidth() / 256, currentY * getHeight() / 256, radius, paint);
            }
        }

        /**
         * Every event moves the marker; the colour, hex box and opacity gradient change only when
         * the gesture ends.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Clamps to 0..255. Example: a touch at 256 in a 512 px wide view gives 256 * 255 /
            // 512 = 127.
            currentX = (int) Math.min(255, Math.max(0, e.getX()) * 255 / getWidth());
            currentY = (int) Math.min(255, Math.max(0, e.getY()) * 255 / getHeight());
            invalidate();
            // On down the parent is told not to intercept, so a scrolling container cannot take
            // the drag; it is released on up or cancel.
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // The opacity bar's gradient uses currentColor's RGB, so it is rebuilt after the
            // colour changes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateCurrentColor();
                updateARGB();

                // Clear Alpha bg
                clearBg(opacityBar, opacityBar.bg);
                opacityBar.bg = null;
                opacityBar.invalidate();

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            return true;
        }
    }

    /**
     * Horizontal hue strip; dragging sets currentHue, and release rebuilds the field for the new
     * hue.
     */
    private class HueBarView extends View {

        /**
         * Six ramps of 43 entries make 258; only the first 256 are drawn.
         */
        private final int[] hueBarColors = new int[258];
        private Bitmap bg = null;

        /**
         * Besides the bar colours, sets up the shared state from the starting colour: hue, grid
         * and marker position.
         */
        public HueBarView(Context context) {
            super(context);

            float[] tempHSV = new float[3];
            Color.colorToHSV(currentColor, tempHSV);
            currentHue = tempHSV[0];

            // Runs before the field and opacity bar exist; updateMainColors checks for null.
            updateMainColors();
            findCurrentXY();

            int index = 0;
            // Same ramps and steps as getCurrentMainColor, so bar position n and that method agree
            // on colour.
            for (float i = 0; i < 256; i += 256 / 42) {
                hueBarColors[index] = Color.rgb(255, 0, (int) i);
                index++;
            }

            for (float i = 0; i < 256; i += 256 / 42) {
                hueBarColors[index] = Color.rgb(255 - (int) i, 0, 255);
                index++;
            }

            for (float i = 0; i < 256; i += 256 / 42) {
                hueBarColors[index] = Color.rgb(0, (int) i, 255);
                index++;
            }

            for (float i = 0; i < 256; i += 256 / 42) {
                hueBarColors[index] = Color.rgb(0, 255, 255 - (int) i);
                index++;
            }

            for (float i = 0; i < 256; i += 256 / 42) {
                hueBarColors[index] = Color.rgb((int) i, 255, 0);
                index++;
            }

            for (float i = 0; i < 256; i += 256 / 42) {
                hueBarColors[index] = Color.rgb(255, 255 - (int) i, 0);
                index++;
            }
        }

        /**
         * A 256 by 1 bitmap is stretched over the view as its background; a 3 px black line marks
         * the current hue.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (bg == null) {
                bg = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas();
                bgCanvas.setBitmap(bg);
                for (int x = 0; x < 256; ++x) {
                    paint.setColor(hueBarColors[x]);
                    paint.setStrokeWidth(1);
                    bgCanvas.drawLine(x, 0, x, 1, paint);
                }
                ColorPickerDialog.setBackground(this, bg);
            }
            // Same mapping as getCurrentMainColor; hue 0 maps to 255, the right edge.
            int translatedHue = 255 - (int) (currentHue * 255 / 360);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3);
            canvas.drawLine(translatedHue * getWidth() / 255, 0, translatedHue * getWidth() / 255, getHeight(), paint);
        }

        /**
         * Converts the touch to a hue; release rebuilds the grid, keeps the field position and
         * refreshes everything that depends on it.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = Math.min(255, Math.max(0, e.getX()) * 255 / getWidth());
            // Inverse of the drawing mapping. Example: x = 0 gives 360 and x = 255 gives 0.
            currentHue = 360 * (255 - x) / 255;
            invalidate();
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Order matters: the grid must be rebuilt before updateCurrentColor reads it.
                updateMainColors();
                updateCurrentColor();
                updateARGB();

                colorField.invalidate();
                opacityBar.invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            return true;
        }
    }

    /**
     * Vertical opacity strip from transparent at the top to opaque at the bottom, tinted with the
     * current RGB.
     */
    private class OpacityBarView extends View {

        private Bitmap bg = null;

        public OpacityBarView(Context context) {
            super(context);
            // Starts the shared opacity from the initial colour's alpha.
            currentOpacity = Color.alpha(currentColor);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onDraw(Canvas canvas) {
            if (bg == null) {
                // Row y gets alpha y, so the stretched bitmap runs from transparent to opaque.
                bg = Bitmap.createBitmap(1, 255, Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas();
                bgCanvas.setBitmap(bg);
                int r = Color.red(currentColor);
                int g = Color.green(currentColor);
                int b = Color.blue(currentColor);
                for (int y = 0; y < 256; ++y) {
                    paint.setColor(Color.argb(y, r, g, b));
                    paint.setStrokeWidth(1);
                    bgCanvas.drawLine(0, y, 1, y, paint);
                }
                ColorPickerDialog.setBackground(this, bg);
            }
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3);
            // Marker line at currentOpacity scaled to the view height.
            canvas.drawLine(0, currentOpacity * getHeight() / 255, getWidth(), currentOpacity * getHeight() / 255, paint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Top is 0, bottom 255. Example: y = 100 in a 200 px tall bar gives 127.
            currentOpacity = (int) Math.min(255, Math.max(0, e.getY()) * 255 / getHeight());
            invalidate();
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // Only on release is the opacity folded into currentColor and shown in the hex box.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateCurrentColor();
                updateARGB();

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            return true;
        }
    }

}
