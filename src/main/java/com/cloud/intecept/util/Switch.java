/*
 * A two-state toggle drawn as a track with a sliding thumb that carries the on or off label,
 * placed at the right edge after the button's own text. onMeasure builds the two label layouts and
 * derives thumb and track sizes, onLayout places the track and snaps the thumb to the checked end,
 * onDraw paints track, thumb and label from those cached values, and onTouchEvent lets the user
 * drag or fling the thumb. thumbPosition is the shared state: pixels from the track's inner left
 * edge, between 0 and getThumbScrollRange(). A tap without a drag reaches CompoundButton, which
 * toggles.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.cloud.intecept.R;

public class Switch extends CompoundButton {
    /**
     * Merged into the drawable state when checked, so thumb, track and label colour selectors pick
     * their checked variants.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    
    /**
     * The style must supply both thumb and track: onMeasure, onDraw and onTouchEvent call them
     * without a null test.
     */
    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    
    /**
     * textOn is drawn while the thumb is past half its range, textOff otherwise.
     */
    private CharSequence textOn;
    private CharSequence textOff;
    private TextPaint textPaint;
    // cached, only when need to be shown
    private Layout checkedLayout;
    // cached, only when need to be shown
    private Layout uncheckedLayout;
    // ColorStateList for text
    private ColorStateList textColors;
    
    /**
     * Smallest Switch width in pixels
     *
     */
    private int switchMinWidth;
    
    /**
     * measured width
     */
    private int switchWidth;
    
    /**
     * The track drawable's intrinsic height, set in onMeasure.
     */
    private int switchHeight;
    
    // layout coordinates
    private int switchLeft;
    /**
     * The track rectangle in view coordinates, recomputed in onLayout and used both for drawing
     * and for hit-testing the thumb.
     */
    private int switchTop;
    private int switchRight;
    private int switchBottom;
    
    /**
     * Holds one of the three TOUCH_MODE values: IDLE until a press lands on the thumb, DOWN until
     * the finger moves past touchSlop, DRAGGING until up or cancel.
     */
    private int touchMode;
    
    private static final int TOUCH_MODE_IDLE = 0;
    
    private static final int TOUCH_MODE_DOWN = 1;
    
    private static final int TOUCH_MODE_DRAGGING = 2;
    
    /**
     * The scaled system distance a finger may wander before a press becomes a drag; it also
     * enlarges the thumb's hit box.
     */
    private int touchSlop;
    
    /**
     * The drag reference point, moved on each thumb step so a MOVE adds only the change since the
     * previous one.
     */
    private float downX;
    
    private float downY;
    
    /**
     * 0 is fully off and getThumbScrollRange() fully on; it is fractional while dragging and
     * rounded with +0.5 when drawn.
     */
    private float thumbPosition;
    
    /**
     * Minimum horizontal velocity for a fling to decide the new state.
     *
     */
    private int minFlingVelocity;
    
    /**
     * Obtained once per view and fed every touch event; cleared when a gesture ends without a
     * drag.
     */
    private VelocityTracker velocityTracker;
    
    /**
     * The widest label plus innerPadding on both sides, set in onMeasure.
     */
    private int thumbWidth;
    
    /**
     * horizontal padding around the thumb text
     */
    private int innerPadding;
    
    /**
     * space between text and track
     */
    private int textPadding;

    /**
     * A scratch rect reused to read drawable padding without allocating; its content holds only
     * right after a getPadding call.
     */
    private final Rect paddingRect;
    
    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.switchStyle);

        // Reads drawables, labels and paddings from the Switch styleable with switchStyle as the
        // default, then applies an optional text appearance to the labels.
        velocityTracker = VelocityTracker.obtain();
        paddingRect = new Rect();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Switch, R.attr.switchStyle, 0);
        
        thumbDrawable = typedArray.getDrawable(R.styleable.Switch_thumb);
        trackDrawable = typedArray.getDrawable(R.styleable.Switch_track);
        textOn = typedArray.getText(R.styleable.Switch_textOn);
        textOff = typedArray.getText(R.styleable.Switch_textOff);
        innerPadding = typedArray.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, 0);
        switchMinWidth = typedArray.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0);
        textPadding = typedArray.getDimensionPixelSize(R.styleable.Switch_switchPadding, 0);

        // With no appearance, textColors stays null so onDraw leaves the paint colour alone, and
        // size and typeface keep the TextPaint defaults.
        int appearance = typedArray.getResourceId(R.styleable.Switch_switchTextAppearance, 0);
        if (appearance != 0) {
            TypedArray appearanceAttributes = context.obtainStyledAttributes(appearance, R.styleable.SwitchTextAppearance);

            ColorStateList colors = appearanceAttributes.getColorStateList(R.styleable.SwitchTextAppearance_android_textColor);
            if (colors != null) {
                textColors = colors;
            } else {
                // Falls back to the button's own text colours when the appearance gives none.
                textColors = getTextColors();
            }
            
            int textSize = appearanceAttributes.getDimensionPixelSize(R.styleable.SwitchTextAppearance_android_textSize, 0);
            // 0 means the size attribute is absent; only a real change asks for a new layout pass.
            if (textSize != 0 && textSize != textPaint.getTextSize()) {
                textPaint.setTextSize(textSize);
                requestLayout();
            }

            // The index follows the android:typeface enum, 1 sans, 2 serif, 3 monospace; other
            // values leave tf null for the default face.
            int typefaceIndex = appearanceAttributes.getInt(R.styleable.SwitchTextAppearance_android_typeface, -1);
            int styleIndex = appearanceAttributes.getInt(R.styleable.SwitchTextAppearance_android_textStyle, -1);
            Typeface tf = null;
            switch (typefaceIndex) {
                case 1:
                    tf = Typeface.SANS_SERIF;
                    break;

                case 2:
                    tf = Typeface.SERIF;
                    break;

                case 3:
                    tf = Typeface.MONOSPACE;
                    break;
            }
            
            // A positive style asks for bold, italic or both on top of the chosen face.
            if (styleIndex > 0) {
                if (tf == null) {
                    tf = Typeface.defaultFromStyle(styleIndex);
                } else {
                    tf = Typeface.create(tf, styleIndex);
                }

                setSwitchTypeface(tf);
                // now compute what (if any) algorithmic styling is needed
                int typefaceStyle = tf != null ? tf.getStyle() : 0;
                // need keeps only the style bits the resolved font lacks: styleIndex 3 (bold
                // italic) on a font whose style is 1 (bold) gives need 2, so only italic is faked
                // with a -0.25 skew.
                int need = styleIndex & ~typefaceStyle;
                textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
                textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
            } else {
                // With no style, any fake bold or skew left from before is cleared.
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0);
                setSwitchTypeface(tf);
            }
                        
            // Both arrays are recycled once read and must not be touched afterwards.
            appearanceAttributes.recycle();
        }
        
        typedArray.recycle();
        
        // Slop and fling thresholds come from the system in pixels scaled for this display.
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // setChecked runs while sizes are still 0, so the thumb position it sets is provisional
        // until onLayout recomputes it.
        refreshDrawableState();
        setChecked(isChecked());
        // Clickable so taps reach performClick and CompoundButton toggles the state.
        setClickable(true);
    }
    
    /**
     * A layout exactly as wide as the text, rounded up, so its width can size the thumb.
     */
    private Layout makeLayout(CharSequence text) {
        int w = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        return new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }
    
    /**
     * Relayout and redraw happen only when the face actually changes, since label widths depend on
     * it.
     */
    private void setSwitchTypeface(Typeface tf) {
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
            requestLayout();
            invalidate();
        }
    }
    
    /**
     * Compares with the integer half: a range of 41 gives 20, so position 20 already counts as on.
     */
    private boolean isThumbPastHalf() {
        return thumbPosition >= getThumbScrollRange() / 2;
    }
    
    /**
     * Track width minus thumb width minus the track's left and right padding: 120 wide, thumb 50,
     * padding 5 each gives 60. Without a track the range is 0.
     */
    private int getThumbScrollRange() {
        int switchRange = 0;
        if (trackDrawable != null) {
            trackDrawable.getPadding(paddingRect);
            switchRange = switchWidth - thumbWidth - paddingRect.left - paddingRect.right;
        }
        return switchRange;
    }
    
    /**
     * Pushes pressed, checked and other states to both drawables so their selectors change, then
     * redraws.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        
        int[] myDrawableState = getDrawableState();
        
        if (thumbDrawable != null) {
            thumbDrawable.setState(myDrawableState);
        }
        
        if (trackDrawable != null) {
            trackDrawable.setState(myDrawableState);
        }
        
        invalidate();
    }
    
    /**
     * Reserves room on the right for the track so the inherited text does not run under it;
     * textPadding is added only when there is text to keep apart.
     */
    @Override
    public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += textPadding;
        }
        return padding;
    }
    
    /**
     * One extra slot is requested so merging the checked state fits in the array.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    /**
     * Draws the track, then the thumb clipped to the track's inner horizontal span, then the
     * current label centred on the thumb; it relies on onMeasure and onLayout having run.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int left = switchLeft;
        int top = switchTop;
        int right = switchRight;
        int bottom = switchBottom;
                
        trackDrawable.setBounds(left, top, right, bottom);
        trackDrawable.draw(canvas);
        
        canvas.save();
        
        trackDrawable.getPadding(paddingRect);
        int switchInnerLeft = left + paddingRect.left;
        int switchInnerTop = top + paddingRect.top;
        int switchInnerRight = right - paddingRect.right;
        int switchInnerBottom = bottom - paddingRect.bottom;
        
        // Clips only horizontally to the track's inner sides, so thumb padding that reaches beyond
        // either end of the sliding span is hidden.
        canvas.clipRect(switchInnerLeft, top, switchInnerRight, bottom);
        
        thumbDrawable.getPadding(paddingRect);
        
        final int thumbTop = top;
        // The thumb's own padding sits outside the sliding span: inner left 10, position 30.6 and
        // thumb padding 4 give left 10 - 4 + 31 = 37.
        final int thumbLeft = switchInnerLeft - paddingRect.left + (int) (thumbPosition + 0.5f);
        final int thumbRight = switchInnerLeft + (int) (thumbPosition + 0.5f) + thumbWidth + paddingRect.right;
        final int thumbBottom = bottom;
        thumbDrawable.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);
        thumbDrawable.draw(canvas);
        
        if (textColors != null) {
            // The label colour is resolved for the current state on each draw, with the list's
            // default as fallback.
            textPaint.setColor(textColors.getColorForState(getDrawableState(), textColors.getDefaultColor()));
        }
        textPaint.drawableState = getDrawableState();
        
        // The label follows the thumb's side, so while dragging it flips as soon as the thumb
        // crosses half the range.
        Layout switchText = isThumbPastHalf() ? checkedLayout : uncheckedLayout;
        
        // Centres the label on the thumb horizontally and on the track's inner area vertically,
        // with integer halves.
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2, (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        switchText.draw(canvas);
        
        canvas.restore();
    }
    
    /**
     * Puts the track against the right padding and aligns it vertically by the view's gravity; it
     * also snaps the thumb to the end matching the checked state, replacing any drag position.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        thumbPosition = isChecked() ? getThumbScrollRange() : 0; 
        
        int switchRight = getWidth() - getPaddingRight();
        int switchLeft = switchRight - switchWidth;
        
        int switchTop = 0;
        int switchBottom = 0;
        // Gravity with no vertical part, or an unlisted value, falls into the TOP case.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;
                
            case Gravity.CENTER_VERTICAL:
                // Padding top 4, height 60, padding bottom 6 and track 30 give (4 + 60 - 6) / 2 -
                // 15 = 14, so the track spans 14 to 44.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;
                
            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }
        
        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // Label layouts are built on the first measure and reused after that.
        if (checkedLayout == null) {
            checkedLayout = makeLayout(textOn);
        }
        
        if (uncheckedLayout == null) {
            uncheckedLayout = makeLayout(textOff);
        }
        
        trackDrawable.getPadding(paddingRect);
        
        // The thumb fits the wider label, so both labels share one thumb size.
        final int thumbWidth = Math.max(checkedLayout.getWidth(), uncheckedLayout.getWidth());
        
        // The track must hold two thumbs plus padding: labels 30 and 24 wide, innerPadding 6 and
        // track padding 5 and 5 give 30*2 + 24 + 10 = 94, used unless switchMinWidth is larger.
        final int switchMinWidth = Math.max(this.switchMinWidth, thumbWidth  * 2 + innerPadding * 4 + paddingRect.left + paddingRect.right);
        final int switchHeight = trackDrawable.getIntrinsicHeight();
        this.thumbWidth = thumbWidth + innerPadding * 2;
        
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                widthSize = Math.min(widthSize, switchMinWidth);
                break;
            
            case MeasureSpec.UNSPECIFIED:
                widthSize = switchMinWidth;
                break;

            case MeasureSpec.EXACTLY:    
            default:
                break;
        }
        
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightSize = Math.min(heightSize, switchHeight);
                break;

            case MeasureSpec.UNSPECIFIED:
                heightSize = switchHeight;
                break;

            case MeasureSpec.EXACTLY:    
            default:
                //do nothing
                break;
        }
        
        // The track takes this full minimum width whatever the measure spec allows.
        this.switchWidth = switchMinWidth;
        this.switchHeight = switchHeight;
        
        // The inherited measure sizes the button around its text using getCompoundPaddingRight,
        // which already counts the switchWidth stored just above; that is why the fields are set
        // first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Raises the height when needed so the track is not cut off.
        if (getMeasuredHeight() < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the tracker, so a fling's speed covers the whole gesture.
        velocityTracker.addMovement(ev);
        
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                
                // Only a press on the thumb, with its box widened by touchSlop to the left, top
                // and bottom, can start a drag; any other press passes on to CompoundButton as a
                // normal click.
                if (isEnabled()) {
                    boolean hitThumb = false;
                    
                    thumbDrawable.getPadding(paddingRect);
                    
                    int thumbTop = switchTop - touchSlop;
                    int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
                    int thumbRight = thumbLeft + thumbWidth + paddingRect.left + paddingRect.right + touchSlop;
                    int thumbBottom = switchBottom + touchSlop;
                    
                    hitThumb = x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
                    
                    if (hitThumb) {
                        touchMode = TOUCH_MODE_DOWN;
                        downX = x;
                        downY = y;
                    }
                }
                break;
            }
            
            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case TOUCH_MODE_DOWN:
                        final float x = ev.getX();
                        final float y = ev.getY();
                        // Past touchSlop in either axis the press becomes a drag, and the parent
                        // is told not to intercept so a scrolling container does not take over the
                        // gesture.
                        if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                            touchMode = TOUCH_MODE_DRAGGING;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // The reference point resets here, so the thumb starts moving from
                            // this spot instead of jumping by the slop distance.
                            downX = x;
                            downY = y;
                            return true;
                        }
                        return super.onTouchEvent(ev);

                    case TOUCH_MODE_DRAGGING:
                        final float moveX = ev.getX();
                        // Moves the thumb by the finger's change, clamped to 0 and the range:
                        // position 40, range 60 and a finger move of +30 give 60.
                        final float newPos = Math.max(0, Math.min(moveX - downX + thumbPosition, getThumbScrollRange()));
                        if (newPos != thumbPosition) {
                            thumbPosition = newPos;
                            downX = moveX;
                            invalidate();
                        }
                        return true;
                    default:
                        return super.onTouchEvent(ev);
                }
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    touchMode = TOUCH_MODE_IDLE;
                    boolean isUp = ev.getAction() == MotionEvent.ACTION_UP;
                    boolean commitChange = isUp && isEnabled();
                    
                    //to get correct state material
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    // A copy marked as cancel clears the pressed state in CompoundButton without
                    // it treating the release as a click, which would toggle a second time.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    
                    
                    if (commitChange) {
                        velocityTracker.computeCurrentVelocity(1000);
                        final float xVelocity = velocityTracker.getXVelocity();
                        
                        boolean newState;
                        // A fling faster than the system minimum decides by direction, rightward
                        // meaning on; a slower release decides by which half the thumb is in. For
                        // example, -900 px/s against a minimum of 150 turns it off.
                        if (Math.abs(xVelocity) > minFlingVelocity) {
                            newState = xVelocity > 0;
                            
                        } else {
                            newState = isThumbPastHalf();
                        }
                        setChecked(newState);
                        
                    } else {
                        // A cancelled or disabled release keeps the current state, and setChecked
                        // snaps the thumb back to its end.
                        setChecked(isChecked());
                    }
                    return true;
                } else {
                    // Without a drag the velocity samples are dropped and CompoundButton handles
                    // the event, so a tap toggles.
                    touchMode = TOUCH_MODE_IDLE;
                    velocityTracker.clear();
                }
                break;
            }
        }
        
        return super.onTouchEvent(ev);
    }

    /**
     * State changes from code, a tap or a drag all end here, and the thumb moves to the matching
     * end of the track.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        thumbPosition = checked ? getThumbScrollRange() : 0;
        invalidate();
    }
    
    /**
     * Lets the thumb and track drawables invalidate this view, like the button's own drawables.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == thumbDrawable || who == trackDrawable);
    }
}
