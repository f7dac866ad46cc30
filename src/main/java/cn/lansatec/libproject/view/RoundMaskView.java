/*
 * Draws a mask over whatever lies behind the view. It fills a colored disc, then punches a
 * transparent hole of radius innerRadius through its own software layer, and overlays tick marks,
 * optional gradient rings, a filled tips band with text and arrows, and a subtitle. Animation
 * works by posting the view itself as a Runnable: run() dispatches on animType to one step method,
 * which changes progress, dynamicsSweep or innerRadius, invalidates and re-posts itself until its
 * end condition. startAnim resets state before the first post, and stopAnim, also called on
 * detach, removes pending steps and reopens the hole. onSizeChanged computes the geometry that
 * drawing and setTimeout rely on.
 */
package cn.lansatec.libproject.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.lansatec.libproject.R;

/**
 * Acts as its own animation Runnable: every step is queued with post or postDelayed on this view
 * and removed with removeCallbacks(this), so only the chain started by the latest startAnim keeps
 * running.
 */
public class RoundMaskView extends View implements Runnable {

    /**
     * Fallback tick length in raw pixels, with no density scaling; each drawn tick stroke is half
     * of this length.
     */
    private static final int defaultTickLength = 40;
    private static final int defaultTickCount = 40;
    /**
     * Number of consecutive ticks lit in the wait animation's moving tail.
     */
    private static final int defaultTailLength = 9;
    /**
     * Values for animType; run() and drawTicks branch on them, and stopAnim sets -1 so that no
     * branch matches.
     */
    public static final int ANIM_TYPE_START_PREVIEW = 0;
    public static final int ANIM_TYPE_NEXT_ACTION = 1;
    public static final int ANIM_TYPE_WAIT = 2;
    /**
     * Sweep in degrees of the progress ring, grown by 10 per next-action step and capped at
     * ringEndAngle; the ring is skipped while this is 0.
     */
    private int dynamicsSweep;
    private int staticRingStartColor;
    private int staticRingEndColor;
    private int dynamicsRingStartColor;
    private int dynamicsRingEndColor;
    /**
     * Tick index that drives both tick animations: in next-action mode ticks below it are lit, in
     * wait mode it is the head of the lit tail.
     */
    private int progress = 0;
    private Paint tickPaint, outerCirclePaint, innerCirclePaint, tipsTextPaint, subtitlePaint, tipsArcPaint;
    private Paint staticRingPaint, dynamicsRingPaint;
    private RectF arcRect, ringRect;
    private int outerRadius, tickCount, tickLength;
    private int tickColor, tickColor2;
    /**
     * run() returns at once while running is false; startAnim sets it and stopAnim clears it.
     */
    private boolean showOuterCircle, showInnerCircle, running, showTickMarks, showText;
    private Rect outerRect;
    private int textBackgroundColor;
    /**
     * Radius of the transparent hole; the start-preview animation grows it from 0 up to
     * outerRadius.
     */
    private float innerRadius;
    /**
     * Delay in ms between next-action steps, chosen so that filling every tick takes about one
     * second.
     */
    private int tickDelay;
    private boolean showStaticRing, showDynamicsRing;
    private int ringStartAngle;
    private int ringEndAngle;
    private int ringWidth, ringOffset;
    private float tickAngle;
    private int textX;
    private int textY;
    private String tipsMessage = "";
    private int textColor;
    private int subtitleX;
    private int subtitleY;
    /**
     * Default tips text size in dp, converted to pixels only when the attribute is absent.
     */
    private float textSize = 20;
    private int textStartAngle;
    private int textEndAngle;
    private boolean tipsLeft = false;
    private boolean tipsRight = false;
    private String subtitle = "";
    private AnimatorSet startPreviewAnimatorSet, finishAnimatorSet;
    private int animType;

    public RoundMaskView(Context context) {
        this(context, null);
    }

    public RoundMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * 根据屏幕的scaledDensity将数值转换为px(像素)
     */
    private int dpToPx(float dpValue) {
        // scaledDensity includes the user's font scale. Adding 0.5 before truncating rounds
        // positive values to the nearest pixel: 0.8 dp at 3.0 gives 2.4 + 0.5 = 2.9, returned as
        // 2.
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * One next-action step: lights one more tick and widens the ring by 10 degrees every tickDelay
     * ms. With 40 ticks and a 360 degree sweep, the ring is full after 36 steps and the ticks
     * after 40, so the 41st call finds both full, clears them and stops re-posting, while running
     * stays true.
     */
    private void stepNextActionAnimation() {
        if (progress >= tickCount && dynamicsSweep >= ringEndAngle) {
            removeCallbacks(getRunnable());
            progress = 0;
            dynamicsSweep = 0;
            setLineColor(tickColor);
            invalidate();
            return;
        }
        progress++;
        // Clamping each counter lets the loop continue until the slower of the two also reaches
        // its end.
        if (progress >= tickCount) {
            progress = tickCount;
        }
        dynamicsSweep += 10;
        if (dynamicsSweep >= ringEndAngle) {
            dynamicsSweep = ringEndAngle;
        }
        invalidate();
        postDelayed(getRunnable(), tickDelay);
    }

    /**
     * One frame of the start-preview opening: widens the hole by 5 px and re-posts with no delay,
     * so it advances once per pass of the message queue; a 300 px radius takes 60 frames. Once the
     * hole reaches the outer radius, it ends the first spin early and starts a second one-second
     * decelerating spin instead of posting again.
     */
    private void expandInnerCircle() {
        if (innerRadius >= outerRadius) {
            removeCallbacks(getRunnable());
            if (startPreviewAnimatorSet != null && startPreviewAnimatorSet.isRunning()) {
                startPreviewAnimatorSet.end();
            }
            // The finish spin is built once and reused by later openings, so its listener is
            // attached only once.
            if (finishAnimatorSet == null) {
                finishAnimatorSet = new AnimatorSet();
                // Animates the view's own rotation property, turning the whole mask together with
                // its text.
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0, 360).setDuration(1000);
                finishAnimatorSet.setInterpolator(new DecelerateInterpolator());
                finishAnimatorSet.play(animator);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the tips text that run() hid on every opening step.
                        textVisible = true;
                        invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            finishAnimatorSet.start();
            return;
        }
        innerRadius += 5;
        invalidate();
        post(getRunnable());
    }

    private volatile boolean textVisible = true;

    /**
     * Fills the mask disc, erases the hole with the CLEAR paint, then strokes the rings on top.
     * Translating by outerRadius and drawing at outerRect's top-left corner centers both circles
     * in the rect, whose size is twice the radius to within integer rounding. The background is
     * drawn onto the same layer before onDraw, so the erased disc shows whatever lies behind the
     * view.
     */
    private void drawRings(Canvas canvas) {
        if (showOuterCircle) {
            canvas.save();
            canvas.translate(outerRadius, outerRadius);
            canvas.drawCircle(outerRect.left, outerRect.top, outerRadius, outerCirclePaint);
            canvas.restore();
        }
        canvas.save();
        canvas.translate(outerRadius, outerRadius);
        // With showInnerCircle false the whole disc is erased at once, so no opening is visible.
        canvas.drawCircle(outerRect.left, outerRect.top, showInnerCircle ? innerRadius : outerRadius, innerCirclePaint);
        canvas.restore();
        if (showStaticRing) {
            // ringEndAngle is passed as drawArc's sweep: the defaults 0 and 360 give a full ring
            // starting at 3 o'clock.
            canvas.drawArc(ringRect, ringStartAngle, ringEndAngle, false, staticRingPaint);
        }
        if (showDynamicsRing && dynamicsSweep != 0) {
            canvas.drawArc(ringRect, ringStartAngle, dynamicsSweep, false, dynamicsRingPaint);
        }
    }

    /**
     * Reads the styleable values and then builds the paints. It runs from the constructor, before
     * any size is known, so rects are only allocated here and are filled in onSizeChanged,
     * together with the shaders.
     */
    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.NewLiveMaskView);
        showOuterCircle = typedArray.getBoolean(R.styleable.NewLiveMaskView_cwShowOuterCircle, true);
        showInnerCircle = typedArray.getBoolean(R.styleable.NewLiveMaskView_cwShowInnerCircle, true);
        int circleColor = typedArray.getInteger(R.styleable.NewLiveMaskView_cwCircleColor, getResources().getColor(R.color.cw_black));
        showTickMarks = typedArray.getBoolean(R.styleable.NewLiveMaskView_cwShowTickMarks, true);
        tickCount = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTickMarksCount, defaultTickCount);
        tickLength = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTickMarksLength, defaultTickLength);
        tickColor = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTickMarksColor, getResources().getColor(R.color.cw_grey_A0A0A0));
        tickColor2 = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTickMarksColor2, getResources().getColor(R.color.cw_green_44d7b6));
        // tickCount must be positive, because a zero count makes the integer division 1000 /
        // tickCount throw ArithmeticException. With the default of 40, ticks lie 9 degrees apart
        // and each next-action step lasts 25 ms.
        tickAngle = 360f / tickCount;
        tickDelay = 1000 / tickCount;
        showText = typedArray.getBoolean(R.styleable.NewLiveMaskView_cwShowText, true);
        textColor = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTextColor, getResources().getColor(R.color.cw_white));
        // getDimension returns pixels, so only the fallback goes through dpToPx.
        textSize = typedArray.getDimension(R.styleable.NewLiveMaskView_cwTextSize, dpToPx(textSize));
        textBackgroundColor = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTextBackground, getResources().getColor(R.color.cw_red_70f44e58));
        // textEndAngle is later used as drawArc's sweep: the defaults start at -30 degrees and
        // sweep 120 degrees counterclockwise to -150, a band centered on 12 o'clock.
        textStartAngle = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTextStartAngle, -30);
        textEndAngle = typedArray.getInteger(R.styleable.NewLiveMaskView_cwTextEndAngle, -120);
        showStaticRing = typedArray.getBoolean(R.styleable.NewLiveMaskView_cwShowStaticRing, false);
        staticRingStartColor = typedArray.getColor(R.styleable.NewLiveMaskView_cwStaticRingStartColor, Color.parseColor("#eeeeee"));
        staticRingEndColor = typedArray.getColor(R.styleable.NewLiveMaskView_cwStaticRingEndColor, Color.parseColor("#eeeeee"));
        showDynamicsRing = typedArray.getBoolean(R.styleable.NewLiveMaskView_cwShowDynamicsRing, false);
        dynamicsRingStartColor = typedArray.getColor(R.styleable.NewLiveMaskView_cwDynamicsRingStartColor, Color.parseColor("#5C78EB"));
        dynamicsRingEndColor = typedArray.getColor(R.styleable.NewLiveMaskView_cwDynamicsRingEndColor, Color.parseColor("#54B8F4"));
        // Ring width and offset are raw pixel values.
        ringWidth = typedArray.getInteger(R.styleable.NewLiveMaskView_cwRingWidth, 10);
        ringStartAngle = typedArray.getInteger(R.styleable.NewLiveMaskView_cwRingStartAngle, 0);
        ringEndAngle = typedArray.getInteger(R.styleable.NewLiveMaskView_cwRingEndAngle, 360);
        ringOffset = typedArray.getInteger(R.styleable.NewLiveMaskView_cwRingOffset, 30);
        typedArray.recycle();
        outerRect = new Rect();
        // A software layer gives the view its own bitmap, so the CLEAR paint below erases the
        // pixels already drawn there and leaves them transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        innerCirclePaint.setAntiAlias(true);

        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setStrokeWidth(4);
        outerCirclePaint.setColor(circleColor);
        outerCirclePaint.setStyle(Paint.Style.FILL);

        tickPaint = new Paint();
        tickPaint.setStrokeWidth(6);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(tickColor);

        arcRect = new RectF();

        tipsTextPaint = new Paint();
        tipsTextPaint.setAntiAlias(true);
        tipsTextPaint.setStrokeWidth(5);
        tipsTextPaint.setColor(textColor);
        tipsTextPaint.setStyle(Paint.Style.FILL);
        tipsTextPaint.setTextAlign(Paint.Align.CENTER);
        tipsTextPaint.setTextSize(textSize);

        subtitlePaint = new Paint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setStrokeWidth(4);
        subtitlePaint.setColor(textColor);
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);

        tipsArcPaint = new Paint();
        tipsArcPaint.setAntiAlias(true);
        tipsArcPaint.setStrokeWidth(4);
        tipsArcPaint.setColor(textBackgroundColor);
        tipsArcPaint.setStyle(Paint.Style.FILL);

        ringRect = new RectF();
        staticRingPaint = new Paint();
        staticRingPaint.setAntiAlias(true);
        staticRingPaint.setStrokeWidth(ringWidth);
        staticRingPaint.setStyle(Paint.Style.STROKE);
        dynamicsRingPaint = new Paint();
        dynamicsRingPaint.setAntiAlias(true);
        dynamicsRingPaint.setStrokeWidth(ringWidth);
        dynamicsRingPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws tickCount radial strokes, rotating the canvas by tickAngle after each one. The initial
     * 180 degree turn makes the local +y axis point up, so tick 0 sits at 12 o'clock and the
     * indices increase clockwise. The shared tickPaint color is reset before every stroke, based
     * on the animation type and on progress.
     */
    private void drawTicks(Canvas canvas) {
        canvas.save();
        canvas.translate(outerRect.centerX(), outerRect.centerY());
        canvas.rotate(180);
        for (int i = 0; i < tickCount; i++) {
            switch (animType) {
                case ANIM_TYPE_WAIT:
                    // the highlighted tail wraps around past the last tick
                    if (progress + defaultTailLength >= tickCount) {
                        // Example with 40 ticks and progress 35: the dim range is 4 to 34, so
                        // ticks 35 to 39 and 0 to 3 stay lit, nine ticks in all.
                        if (i >= (progress + defaultTailLength - tickCount) && i < progress) {
                            setLineColor(tickColor);
                        } else {
                            setLineColor(tickColor2);
                        }
                    } else {
                        // Unwrapped case: progress 10 lights ticks 10 to 18.
                        if (i >= progress && i < (progress + defaultTailLength)) {
                            setLineColor(tickColor2);
                        } else {
                            setLineColor(tickColor);
                        }
                    }
                    break;
                case ANIM_TYPE_NEXT_ACTION:
                    if (i >= progress) {
                        setLineColor(tickColor);
                    } else {
                        setLineColor(tickColor2);
                    }
                    break;
                default:
                    setLineColor(tickColor);
            }
            // While the hole is still opening, ticks sit just beyond its edge, between innerRadius
            // + tickLength/2 and innerRadius + tickLength, so they move outward with it. Otherwise
            // they fill the outermost half tick length inside outerRadius.
            if (running && animType == ANIM_TYPE_START_PREVIEW && innerRadius < outerRadius) {
                canvas.drawLine(0, innerRadius + tickLength, 0, innerRadius + tickLength * 0.5f, tickPaint);
            } else {
                canvas.drawLine(0, outerRadius, 0, outerRadius - tickLength * 0.5f, tickPaint);
            }
            canvas.rotate(tickAngle);
        }
        canvas.restore();
    }

    /**
     * Rotates (x, y) by phi radians with the standard rotation matrix, then rescales it to
     * new_length. A zero-length input divides by zero and gives NaN components.
     */
    private double[] rotateVectorScaled(float x, float y, double phi, double new_length) {
        double v_x = x * Math.cos(phi) - y * Math.sin(phi);
        double v_y = x * Math.sin(phi) + y * Math.cos(phi);
        double vlen = Math.sqrt(v_x * v_x + v_y * v_y);
        v_x = (v_x / vlen) * new_length;
        v_y = (v_y / vlen) * new_length;
        return new double[]{v_x, v_y};
    }

    /**
     * Moves the lit tail on by one tick every 25 ms until stopAnim. The reset test runs before the
     * increment, so progress cycles through 1 to tickCount + 1.
     */
    private void stepWaitAnimation() {
        if (progress > tickCount) {
            progress = 0;
        }
        progress++;
        invalidate();
        postDelayed(getRunnable(), 25);
    }

    /**
     * Fills a chord-bounded segment of arcRect as a backing band (the arc is drawn without its
     * center in FILL style). The message is then centered on textX with textY as its baseline. An
     * arrow is added only when a flag is set, with left taking priority. It runs horizontally 7 dp
     * above the baseline, outward from a fifth to three tenths of the ring width from the center:
     * for a 500 px ring, from 100 px to 150 px off center.
     */
    private void drawTips(Canvas canvas) {
        if (TextUtils.isEmpty(tipsMessage)) return;
        canvas.save();
        canvas.drawArc(arcRect, textStartAngle, textEndAngle, false, tipsArcPaint);
        canvas.drawText(tipsMessage, textX, textY, tipsTextPaint);
        int y = textY - dpToPx(7);
        if (tipsLeft) {
            drawArrow(canvas, textColor, dpToPx(10), ringRect.centerX() - ringRect.width() / 5, y, ringRect.centerX() - ringRect.width() * 0.3f, y);
        } else if (tipsRight) {
            drawArrow(canvas, textColor, dpToPx(10), ringRect.centerX() + ringRect.width() / 5, y, ringRect.centerX() + ringRect.width() * 0.3f, y);
        }
        canvas.restore();
    }

    /**
     * Draws at the position computed by setTimeout; nothing appears until that method has set
     * non-empty text.
     */
    private void drawSubtitle(Canvas canvas) {
        if (TextUtils.isEmpty(subtitle)) return;
        canvas.save();
        canvas.drawText(subtitle, subtitleX, subtitleY, subtitlePaint);
        canvas.restore();
    }

    /**
     * All post and removeCallbacks calls go through this method, so they all target the same
     * Runnable.
     */
    private Runnable getRunnable() {
        return this;
    }

    /**
     * Draws a shaft from start to end and two barbs, each arrowLength long, at about 36.87 degrees
     * (atan 0.75) on either side of the reversed shaft direction. Each barb runs from its far
     * point to tipOffset beyond the tip on the opposite side, so the two strokes overlap at the
     * point. Which barb gets + and which gets - depends on the arrow's direction, hence the
     * tipsLeft branch.
     */
    void drawArrow(Canvas canvas, int lineColor, float arrowLength, float startX, float startY, float endX, float endY) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(dpToPx(3));
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawLine(startX, startY, endX, endY, paint);
        double arctan = Math.atan(0.75f);
        double[] retVec = rotateVectorScaled(endX - startX, endY - startY, arctan, arrowLength);
        int x1 = (int) (endX - retVec[0]);
        int y1 = (int) (endY - retVec[1]);

        retVec = rotateVectorScaled(endX - startX, endY - startY, -arctan, arrowLength);
        int x2 = (int) (endX - retVec[0]);
        int y2 = (int) (endY - retVec[1]);

        Path p1 = new Path();
        p1.moveTo(endX, endY);
        p1.lineTo(x1, y1);
        p1.lineTo(x2, y2);
        p1.close();

        int tipOffset = dpToPx(0.8f);
        if (tipsLeft) {
            canvas.drawLine(x1, y1, endX, endY - tipOffset, paint);
            canvas.drawLine(x2, y2, endX, endY + tipOffset, paint);
        } else {
            canvas.drawLine(x1, y1, endX, endY + tipOffset, paint);
            canvas.drawLine(x2, y2, endX, endY - tipOffset, paint);
        }

    }

    public int getOuterRadius() {
        return outerRadius;
    }

    /**
     * Stops the step chain and the finish spin once the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRings(canvas);
        if (showTickMarks) {
            drawTicks(canvas);
        }
        if (showText && textVisible) {
            drawTips(canvas);
        }
        drawSubtitle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int right, left, top, bottom, radius;
        int contentWidth = getMeasuredWidth();
        int contentHeight = getMeasuredHeight();
        if (contentHeight >= contentWidth) {
            radius = contentWidth / 2;
            left = 0;
            right = contentWidth;
            top = (contentHeight - contentWidth) / 2;
            bottom = contentHeight - top;
        } else {
            int sideMargin = (contentWidth - contentHeight) / 2;
            right = contentWidth - sideMargin - 20;
            bottom = contentHeight - 20;
            radius = (bottom - 20) / 2;
            left = sideMargin + 20;
            top = 20;
        }

        outerRect.set(left, top, right, bottom);
        outerRadius = radius;
        // Insets the tips arc by one tick length, so the band starts inside the ticks.
        arcRect.set(outerRect.left + tickLength, outerRect.top + tickLength, outerRect.right - tickLength, outerRect.bottom - tickLength);
        int r = outerRadius - tickLength / 2;
        textX = outerRect.centerX();
        // Puts the tips baseline half of r above the center, plus 14 dp higher: with outerRadius
        // 280 and tickLength 40, r is 260 and the baseline sits 130 px plus 14 dp above the
        // center.
        textY = outerRect.centerY() - (int) (r * 0.5) - dpToPx(14);
        ringRect.set(left + ringOffset, top + ringOffset, right - ringOffset, bottom - ringOffset);
        // The gradients depend on the ring center, so they are rebuilt on every size change; each
        // sweep starts at 3 o'clock.
        staticRingPaint.setShader(new SweepGradient(ringRect.centerX(), ringRect.centerY(), staticRingStartColor, staticRingEndColor));
        dynamicsRingPaint.setShader(new SweepGradient(ringRect.centerX(), ringRect.centerY(), dynamicsRingStartColor, dynamicsRingEndColor));
    }

    @Override
    public void run() {
        if (!running) return;
        switch (animType) {
            case ANIM_TYPE_START_PREVIEW:
                // Hides the tips on every opening frame; the end listener of finishAnimatorSet
                // shows them again.
                textVisible = false;
                expandInnerCircle();
                break;
            case ANIM_TYPE_NEXT_ACTION:
                stepNextActionAnimation();
                break;
            case ANIM_TYPE_WAIT:
                stepWaitAnimation();
                break;
            default:
        }
    }

    private long lastTipsTime;

    /**
     * An opening animation in progress continues from this value, since expandInnerCircle adds to
     * it.
     */
    public void setInnerRadius(int radius) {
        innerRadius = radius;
        invalidate();
    }

    /**
     * drawTicks resets this color before every tick on each frame, so a value set from outside
     * lasts only until the next draw.
     */
    public void setLineColor(int lineColor) {
        tickPaint.setColor(lineColor);
    }

    /**
     * The next onSizeChanged overwrites this value.
     */
    public void setOuterRadius(int radius) {
        outerRadius = radius;
        invalidate();
    }

    public void setRoundColor(int circleColor) {
        outerCirclePaint.setColor(circleColor);
        innerCirclePaint.setColor(circleColor);
        invalidate();
    }

    /**
     * Puts the subtitle one and a half tips-text heights below the tips baseline, measured from
     * the current tipsMessage; with an empty message the height is 0 and the subtitle lands on the
     * tips baseline. textX and textY come from onSizeChanged, so a call made before layout places
     * it at x 0. textSize is in dp, and the textColor argument colors only the subtitle.
     */
    public void setTimeout(String timeout, int textColor, int textSize) {
        subtitleX = textX;
        Rect bounds = new Rect();
        tipsTextPaint.getTextBounds(tipsMessage, 0, tipsMessage.length(), bounds);
        subtitleY = (int) (textY + bounds.height() * 1.5f);
        subtitlePaint.setTextSize(dpToPx(textSize));
        subtitlePaint.setColor(textColor);
        subtitle = timeout;
        invalidate();
    }

    /**
     * Null is ignored. The arrow flags are cleared before the duplicate and rate checks, so even a
     * rejected call removes the arrow at the next redraw. A different message arriving within 500
     * ms of the last accepted one is dropped, not deferred.
     */
    public void setTipsMessage(String tipsMessage) {
        if (tipsMessage == null) return;
        tipsLeft = false;
        tipsRight = false;
        if (tipsMessage.equals(this.tipsMessage)) return;
        if (System.currentTimeMillis() - lastTipsTime < 500) return;
        lastTipsTime = System.currentTimeMillis();
        this.tipsMessage = tipsMessage;
        invalidate();
    }

    /**
     * The flags are set after the one-argument call has cleared them, so they apply even when the
     * text itself was rejected.
     */
    public void setTipsMessage(String tipsMessage, boolean tipsLeft, boolean tipsRight) {
        setTipsMessage(tipsMessage);
        this.tipsLeft = tipsLeft;
        this.tipsRight = tipsRight;
    }

    /**
     * Resets state for the chosen type and starts the step chain. START_PREVIEW closes the hole
     * and spins the view once over one second while expandInnerCircle reopens it; that spin set is
     * built once and reused. NEXT_ACTION and WAIT restart progress at 0 but keep dynamicsSweep.
     */
    public void startAnim(int animType) {
        this.animType = animType;
        switch (animType) {
            case ANIM_TYPE_START_PREVIEW:
                innerRadius = 0;
                if (startPreviewAnimatorSet == null) {
                    startPreviewAnimatorSet = new AnimatorSet();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0, 360).setDuration(1000);
                    startPreviewAnimatorSet.setInterpolator(new DecelerateInterpolator());
                    startPreviewAnimatorSet.play(animator);
                }
                startPreviewAnimatorSet.start();
                break;
            case ANIM_TYPE_NEXT_ACTION:
            case ANIM_TYPE_WAIT:
                progress = 0;
                break;
        }
        running = true;
        // Posts this view itself as the runnable; run() dispatches on animType. A step already
        // queued by an earlier start is removed, so only one chain runs.
        removeCallbacks(getRunnable());
        post(getRunnable());
    }

    public void stopAnim() {
        removeCallbacks(getRunnable());
        running = false;
        // -1 matches no type, so drawTicks falls back to the plain tick color.
        animType = -1;
        if (finishAnimatorSet != null && finishAnimatorSet.isRunning()) {
            finishAnimatorSet.cancel();
        }
        progress = 0;
        dynamicsSweep = 0;
        // Resetting innerRadius to the outer radius leaves the hole fully open after a stop, with
        // the text shown as when the hole has finished opening.
        innerRadius = outerRadius;
        textVisible = true;
        invalidate();
    }
}
