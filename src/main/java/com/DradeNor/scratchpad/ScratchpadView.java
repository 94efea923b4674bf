/*
 * Turns touches into drawing on a backing bitmap and lays a transparent multiline EditText over
 * it. Touches pass through a GestureDetector, then single-pointer down, move, up and cancel go to
 * a pluggable DrawingMode, which draws into the bitmap's canvas before the view redraws. Size
 * changes fit a grid three cells wide and four tall to the view, fire the loaded listener the
 * first time and rescale the bitmap and font later. setDrawingMode and setBitmap must both run
 * before touches arrive. getBitmap flattens the drawing and the text into a new bitmap.
 */
package com.DradeNor.scratchpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.DradeNor.R;
import com.DradeNor.scratchpad.modes.DrawingMode;

public class ScratchpadView extends FrameLayout {
    /**
     * With COLS, defines the drawable area as COLS square cells wide and ROWS cells tall, a 3:4
     * width to height ratio.
     */
    public static final int ROWS = 4;
    public static final int COLS = 3;
    /**
     * Reference width for font scaling; at a view width of 800 px the configured font size is used
     * unchanged.
     */
    public static final int WIDTH = 800;
    /**
     * Upper bound on EditText layout lines, enforced after each text change by checkForMaxLines.
     */
    public static final int MAX_LINES = 14;
    public static final int DEF_VALUE_FONT_SIZE = 40;
    /**
     * Packed ARGB int used when the fontColor attribute is absent.
     */
    public static final int DEF_VALUE_FONT_COLOR = -673792;
    /**
     * Because white doubles as the skip value, getBitmap cannot produce an opaque white fill;
     * passing white leaves the background transparent.
     */
    public static final int SKIPPED_BACKGROUND_COLOR = Color.WHITE;
    @SuppressWarnings("unused")
    public static final String TAG = ScratchpadView.class.getSimpleName();
    /**
     * Side of one grid cell in pixels, set by handleSizeChange; mWidth and mHeight are derived
     * from it.
     */
    public float mRowSize;
    public float mWidth;
    public float mHeight;
    public DrawingMode mDrawingMode;
    public OnLoadedListener mOnLoadedListener;
    /**
     * Wraps mCanvasBitmap; createCanvas and resizeCanvas replace both together, and touch drawing
     * lands here.
     */
    public Canvas mDrawCanvas;
    public Bitmap mCanvasBitmap;
    public Paint mCanvasPaint;
    public int mFontSize;
    /**
     * False until the first size change, which fires the loaded listener instead of rescaling.
     */
    public boolean mIsCanvasCreated;
    public EditText mEditText;
    public GestureDetector mGestureDetector;

    public ScratchpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Does nothing before the EditText has a layout. Removes only the last character per call; the
     * delete is itself a text change, so the watcher calls this again.
     */
    private void checkForMaxLines() {
        if (mEditText.getLayout() != null
                && mEditText.getLayout().getLineCount() > MAX_LINES) {
            mEditText.getText().delete(mEditText.getText().length() - 1, mEditText.getText().length());
        }
    }

    /**
     * Returns null when there is no bitmap or it has a zero side. Otherwise it draws the
     * background (unless it is the skip value), then the drawing, then the EditText into a
     * same-size ARGB_4444 bitmap.
     */
    private Bitmap copyCurrentBitmap(int backgroundColor) {
        // Runs before the null check, so the cursor moves even when no copy is made.
        mEditText.setSelection(0);

        if (mCanvasBitmap == null || mCanvasBitmap.getWidth() == 0 || mCanvasBitmap.getHeight() == 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(mCanvasBitmap.getWidth(), mCanvasBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        if (backgroundColor!=SKIPPED_BACKGROUND_COLOR) {
            canvas.drawColor(backgroundColor);
        }

        // A null paint copies the pixels at their own size to the origin; the text is drawn
        // afterwards, so it sits on top.
        canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
        drawText(mEditText, canvas);
        return bitmap;
    }

    private void createCanvas(Bitmap bitmap) {
        mCanvasBitmap = bitmap;
        mDrawCanvas = new Canvas(mCanvasBitmap);
    }

    private void drawText(EditText editText, Canvas canvas) {
        if (editText != null && canvas != null) {
            editText.draw(canvas);
        }
    }

    /**
     * All operands are int, so division truncates before the float store. Wide 1200x800: 1200/3 =
     * 400 gives width 1200 and height 1600. Tall 900x1600: 1600/3 = 533, 533*900 = 479700, /1600 =
     * 299, giving width 897 and height 1196. A square view takes the tall branch.
     */
    private void handleSizeChange(int w, int h) {
        boolean isWide = w > h;

        if (isWide) {
            mRowSize = w / COLS;
        } else {
            mRowSize = h / COLS * w / h;
        }

        mWidth = mRowSize * COLS;
        mHeight = mRowSize * ROWS;

        // The first size only notifies the listener. Later sizes rescale mCanvasBitmap, so
        // setBitmap must have run by then.
        if (!mIsCanvasCreated) {
            if (mOnLoadedListener != null) {
                mOnLoadedListener.onLoadedListener();
            }
            mIsCanvasCreated = true;
        } else {
            // scale
            resizeCanvas((int) mWidth, (int) mHeight);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        int fontColor;

        // Reads the font color and size from the layout attributes, falling back to the defaults
        // when absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ScratchpadView,
                0, 0);

        try {
            fontColor = a.getColor(R.styleable.ScratchpadView_fontColor, DEF_VALUE_FONT_COLOR);
            mFontSize = a.getDimensionPixelSize(R.styleable.ScratchpadView_fontSize, DEF_VALUE_FONT_SIZE);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle();
        }

        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        initializeEditText(mFontSize, fontColor);
        // Text entry starts off: not focusable, no cursor, keyboard hidden.
        setEditTextEnabled(false);
    }

    private void initializeEditText(int fontSize, int fontColor) {
        mEditText = new EditText(getContext());
        mEditText.setSingleLine(false);
        // Color.alpha(0) is 0, a fully transparent background, so the drawing shows through the
        // text box.
        mEditText.setBackgroundColor(Color.alpha(0));
        // Pixel unit, so the size from getDimensionPixelSize is not scaled a second time for
        // density.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mEditText.setTextColor(fontColor);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditText.setDrawingCacheEnabled(true);
        mEditText.setGravity(Gravity.START);
        // Forwards the EditText's touches to this view's handler so drawing works over the text
        // box, then returns false so the EditText still processes them.
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ScratchpadView.this.onTouchEvent(event);
                return false;
            }
        });

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Blocks only a source that is exactly one newline once 14 lines exist; returning
                // null accepts all other input unchanged, and longer input is left to
                // checkForMaxLines.
                if (mEditText.getLineCount() == 14 && source.toString().equals("\n")) {
                    return "";
                }
                return null;
            }
        };
        mEditText.setFilters(new InputFilter[]{filter});

        // The dithering paint is used only when onDraw copies the bitmap to the screen.
        mCanvasPaint = new Paint(Paint.DITHER_FLAG);

    }

    /**
     * Scales the existing drawing with filtering to the new grid size, so strokes stretch rather
     * than get cropped, and matches the EditText height.
     */
    private void resizeCanvas(int newWidth, int newHeight) {
        Bitmap tempBitmap = Bitmap.createScaledBitmap(mCanvasBitmap, newWidth, newHeight, true);
        mCanvasBitmap = tempBitmap;
        mDrawCanvas = new Canvas(mCanvasBitmap);
        mEditText.getLayoutParams().height = newHeight;
    }

    /**
     * Scales the font linearly with view width in integer math: font 40 at width 1200 gives
     * 40*1200/800 = 60 px, and at width 700 gives 28000/800 = 35.
     */
    private void scaleFontSize(int newWidth, int newHeight) {
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize * newWidth / WIDTH);
        mEditText.setSelection(0);
    }

    /**
     * Empties the text and replaces the bitmap with a blank one at the current grid size before
     * clearing and redrawing.
     */
    public void clear() {
        mEditText.setText("");
        setBitmap(null);
        mDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Passes the skip value, so undrawn areas of the copy stay transparent.
     */
    public Bitmap getBitmap() {
        return copyCurrentBitmap(SKIPPED_BACKGROUND_COLOR);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each text change ends in checkForMaxLines, keeping the text within MAX_LINES lines.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkForMaxLines();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mCanvasBitmap == null) {
            return;
        }

        canvas.drawBitmap(mCanvasBitmap, 0, 0, mCanvasPaint);

        mDrawingMode.onDraw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEditText.setLayoutParams(layoutParams);
        addView(mEditText);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Grid sizing runs first, then the font is scaled from the raw width w.
        handleSizeChange(w, h);
        scaleFontSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector receives every event, including multi-pointer ones that are then
        // consumed without drawing.
        mGestureDetector.onTouchEvent(event);
        float touchX = event.getX();
        float touchY = event.getY();

        // disable multi touch
        if (event.getPointerCount() > 1) {
            // Returning true keeps the gesture with this view while the drawing mode ignores it.
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDrawingMode.onStart(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                mDrawingMode.onMove(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                mDrawingMode.onFinish();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDrawingMode.onFinish();
                break;
            default:
                // Other actions return false and skip both the canvas draw and the redraw.
                return false;
        }

        // After each handled action the drawing mode renders into the backing canvas, so its
        // output persists in mCanvasBitmap and in later copies.
        mDrawingMode.onDraw(mDrawCanvas);
        invalidate();
        return true;
    }

    /**
     * Copies the given bitmap to ARGB_4444 and scales it without filtering to the grid size; null
     * gives a blank bitmap of that size. A size change must come first, since a zero width or
     * height makes createBitmap throw.
     */
    public void setBitmap(Bitmap bitmap) {
        Bitmap newBitmap;
        if (bitmap != null) {
            // Copying leaves the caller's bitmap untouched.
            newBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
            newBitmap = Bitmap.createScaledBitmap(newBitmap, (int) mWidth, (int) mHeight, false);
        } else {
            newBitmap = Bitmap.createBitmap((int) mWidth, (int) mHeight, Bitmap.Config.ARGB_4444);
        }
        createCanvas(newBitmap);
    }

    public void setDrawingMode(DrawingMode drawingMode) {
        mDrawingMode = drawingMode;
    }

    /**
     * Sets all interaction flags and the cursor together. Enabling takes focus before showing the
     * keyboard; disabling hides the keyboard using the window token before dropping focus.
     */
    public void setEditTextEnabled(boolean enabled) {
        mEditText.setActivated(enabled);
        mEditText.setFocusable(enabled);
        mEditText.setClickable(enabled);
        mEditText.setLongClickable(enabled);
        mEditText.setFocusableInTouchMode(enabled);
        mEditText.setCursorVisible(enabled);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (enabled) {
            mEditText.requestFocus();
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            mEditText.clearFocus();
        }
    }

    public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
        mOnLoadedListener = onLoadedListener;
    }

    /**
     * This will return a copy of the drawing with the edit text drawn on top
     *
     * @param backgroundColor canvas background color; {@link #SKIPPED_BACKGROUND_COLOR} draws no background
     * @return copy of the canvas, or null if there is none
     */
    public Bitmap getBitmap(int backgroundColor) {
        return copyCurrentBitmap(backgroundColor);
    }

    /**
     * Called once, on the first size change, when the grid dimensions first exist and setBitmap
     * can size its bitmap.
     */
    public abstract static class OnLoadedListener {
        public abstract void onLoadedListener();
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Acts only while the EditText is already focusable, that is after
            // setEditTextEnabled(true), and then re-requests focus and the keyboard.
            if (mEditText.isFocusable()) {
                ScratchpadView.this.setEditTextEnabled(true);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Same rule as onDoubleTap, applied to a single tap.
            if (mEditText.isFocusable()) {
                ScratchpadView.this.setEditTextEnabled(true);
            }
            return true;
        }
    }
}
