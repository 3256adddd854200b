/*
 * A touch-adjustable value selector that holds a range lower..upper, a tick interval and a needle
 * position, and leaves drawing and gestures to subclasses such as VTuner. Every position change
 * goes through setPosition, which clamps the value to the range, redraws and notifies the
 * listener. A click opens EditPositionDlgFragment, which is given only this view's ID and finds
 * the tuner again through its activity to read and set the position.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class Tuner extends View implements View.OnClickListener {


    /**
     * Value range and needle state; setRange and setPosition keep position within lower..upper,
     * and interval is the tick spacing used for snapping and drawing.
     */
    protected float lower = 0;
    protected float upper = 100;
    /**
     * Cached end labels, built lazily by the drawing code; null means they must be rebuilt from
     * lower and upper.
     */
    protected String textLower;
    protected String textUpper;
    protected float position = 50;
    protected float interval = 5;

    private int primeColor;
    private int needleColor;

    /**
     * Needle length and value text size in pixels, set from dp values in initialize.
     */
    protected int needleSize;
    protected float textSize;

    protected Paint paint;
    private OnPositionChangeListener callback;


    public Tuner(Context context) {
        super(context);
        initialize();
    }

    public Tuner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Tuner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * 获取默认值主色。
     */
    private int getDefaultPrimeColor() {
        // Resolves the theme's textColorPrimary and reads it as a color, falling back to white;
        // the TypedArray must be recycled after use.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        TypedArray a = getContext().obtainStyledAttributes(tv.data, new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        return color;
    }

    /**
     * 初始化。
     */
    @SuppressLint("InlinedApi")
    private void initialize() {
        Resources r = getResources();

        primeColor = getDefaultPrimeColor();
        // The holo red color exists only from Ice Cream Sandwich on, so older devices get plain
        // red.
        needleColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? r.getColor(android.R.color.holo_red_light) : Color.RED;
        needleSize = DpToPixel(30);
        textSize = DpToPixel(25);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DpToPixel(2));

        setOnClickListener(this);
    }

    /**
     * 将设备无关像素转换为像素。
     */
    protected int DpToPixel(int dp) {
        // Integer math truncates: 30 dp at 480 dpi gives 30 * 480 / 160 = 90 px, and 2 dp at 240
        // dpi gives 3 px.
        return dp * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * 视图禁用时不分发触屏事件。
     *
     * @param event 触屏事件。
     * @return 是否已处理。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled tuner reports every touch as unhandled and passes none on, so it cannot be
        // dragged or clicked.
        return isEnabled() && super.dispatchTouchEvent(event);
    }

    /**
     * 获取当前指针位置。
     *
     * @return 指针当前指向的值。
     */
    public float getPosition() {
        return position;
    }

    /**
     * 计算相应值对应的滑块接近的整点。
     */
    protected float getTick(float value) {
        // Rounds to the nearest tick counted from lower: with lower 0 and interval 5, value 12
        // gives steps 2.4 and returns 10, while 13 gives 2.6 and returns 15; a fraction of exactly
        // 0.5 rounds up.
        float steps = (value - lower) / interval;
        int i = (int) steps;
        return lower + interval * (steps - i < 0.5f ? i : i + 1f);
    }

    /**
     * 指示是否容许编辑。
     *
     * @return 宿主为活动且能按ID找到本控件时允许编辑。
     */
    protected boolean isEditable() {
        // The dialog reaches the tuner only by ID through the activity, so editing is refused
        // without an activity host, without an ID, or when the ID does not lead back to a view.
        return getContext() instanceof Activity
                && getId() != View.NO_ID
                && ((Activity) getContext()).findViewById(getId()) != null;
    }

    /**
     * 弹出指针位置编辑窗，以便编辑指针位置。
     *
     * @param v 当前控件。
     */
    @Override
    public void onClick(View v) {
        if (isEditable()) {
            EditPositionDlgFragment fragment = new EditPositionDlgFragment();
            Bundle args = new Bundle();
            args.putInt(EditPositionDlgFragment.ARG_TUNER_ID, getId());
            fragment.setArguments(args);
            fragment.show(((Activity) getContext()).getFragmentManager(), fragment.getClass().getName());
        }
    }

    /**
     * 获取解析后的指针颜色。
     */
    protected int resolveNeedleColor() {
        // Disabled tuners draw in fixed grays instead of the configured colors.
        return isEnabled() ? needleColor : Color.DKGRAY;
    }

    /**
     * 获取解析后的主色。
     */
    protected int resolvePrimeColor() {
        return isEnabled() ? primeColor : Color.GRAY;
    }

    /**
     * 设定指针颜色。
     *
     * @param needleColor 要设定的颜色。
     */
    public void setNeedleColor(int needleColor) {
        this.needleColor = needleColor;
        invalidate();
    }

    /**
     * 设定滑块位置变化回调。
     *
     * @param callback 回调。
     */
    public void setOnPositionChangeListener(OnPositionChangeListener callback) {
        this.callback = callback;
    }

    /**
     * 设定指针位置，若超出边界则置为边界值。
     *
     * @param pos 要指向的位置。
     */
    public void setPosition(float pos) {
        // Clamping first keeps both the stored value and the value given to the listener inside
        // the range.
        if (pos < lower)
            pos = lower;
        else if (pos > upper)
            pos = upper;
        // An unchanged value causes no redraw and no callback, so listeners see only real changes.
        if (position != pos) {
            position = pos;
            invalidate();
            if (callback != null)
                callback.onPositionChanged(this, pos);
        }
    }

    /**
     * 设定主色。
     *
     * @param primeColor 要设定的颜色。
     */
    public void setPrimeColor(int primeColor) {
        this.primeColor = primeColor;
        invalidate();
    }

    /**
     * 设定值范围、间隔。
     *
     * @param lower    容许的最小值。
     * @param upper    容许的最大值。
     * @param interval 指针位置容许的间隔。
     */
    public void setRange(int lower, int upper, int interval) {
        this.lower = lower;
        this.upper = upper;
        this.interval = interval;
        // Clearing the labels makes the next draw rebuild them from the new bounds.
        this.textLower = textUpper = null;
        invalidate();
        // A position outside the new range is clamped into it.
        setPosition(position);
    }

    public static class EditPositionDlgFragment extends DialogFragment {
        public static final String ARG_TUNER_ID = "tunerId";

        /**
         * 获取相应的滑块控件。
         */
        private Tuner getTuner() {
            // Looks the tuner up on every call instead of keeping a reference, using the ID stored
            // by onClick.
            return getActivity().findViewById(getArguments().getInt(ARG_TUNER_ID));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View layout = View.inflate(getActivity(), R.layout.l_kit_dlg_int_input, null);
            final EditText editText = layout.findViewById(R.id.editValue);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            float value = getTuner().getPosition();
            // Whole values are shown without a fraction, so 50.0 appears as 50 while 12.5 stays
            // 12.5.
            int i = (int) value;
            if (i == value)
                editText.setText(Integer.toString(i));
            else
                editText.setText(Float.toString(value));
            builder.setView(layout);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Empty input counts as 0; text that fails to parse is ignored and leaves
                        // the position unchanged, and setPosition clamps anything out of range.
                        float v = editText.getText().length() == 0 ? 0 : Float.parseFloat(editText.getText().toString());
                        getTuner().setPosition(v);
                    } catch (Exception ignored) {

                    }
                }
            });
            // Cancel has no handler, so it only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);

            return builder.create();
        }
    }

    /**
     * 滑块位置属性变化回调。
     */
    public interface OnPositionChangeListener {
        /**
         * 位置变化后被调用。
         */
        void onPositionChanged(Tuner tuner, float position);
    }
}
