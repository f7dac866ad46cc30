/*
 * Draws the card-frame overlay for the OCR preview. The frame is centered and sized to the ID-1
 * card aspect ratio, the area outside it is dimmed, and two optional animations run inside it: a
 * scan line and a spinning arc. resetRecogRect recomputes the frame when the view size changes
 * (onSizeChanged) or when setFlag changes card type or orientation, then hands the rect to the
 * listener and redraws. The animators only write the progress fields and invalidate. onDraw reads
 * those fields and draws each animation only while its animator is running.
 */
package cn.lansatec.libproject.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.lansatec.libproject.R;

/**
 * 卡证识别遮罩：在预览上画出卡片框（识别区域），框外变暗，并画扫描进度和识别中的圆形进度。
 * 识别区域（视图像素）在视图尺寸或卡片类型改变时交给 OnChangeRecogRectListener。
 */
public class OcrMaskView extends View {
    /**
     * ID-1 卡片（身份证、银行卡）长宽比：85.6mm x 54mm
     */
    private static final float CARD_RATIO = 85.6f / 54f;
    /**
     * 卡片框最多占视图宽高的比例
     */
    private static final float CARD_SCALE = 0.8f;
    /**
     * 框外遮罩颜色
     */
    private static final int MASK_COLOR = 0x99000000;

    /**
     * 卡片类型：0、1 身份证，2 银行卡，3 竖版银行卡
     */
    private int flag;
    /**
     * 是否横向握持手机识别（卡片框相对视图转 90 度）
     */
    private boolean land;
    /**
     * Recognition frame in view pixels. It is mutated in place, so the listener receives this same
     * object on every change.
     */
    private final Rect recogRect = new Rect();
    private OnChangeRecogRectListener changeRecogRectListener;
    /**
     * true 画完整边框，false 只画四个角
     */
    private boolean recogRectBorderContinue;
    private ValueAnimator progressAnimator;
    private ValueAnimator circleProgressAnimator;
    /**
     * 扫描线位置，0 到 1
     */
    private float progress;
    /**
     * 圆形进度起始角度，0 到 360
     */
    private float circleProgress;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();

    public OcrMaskView(Context context) {
        this(context, null);
    }

    public OcrMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(MASK_COLOR);
        maskPaint.setStyle(Paint.Style.FILL);
        // The scan line and the circular progress share this paint, so they take the border color
        // too.
        borderPaint.setColor(getResources().getColor(R.color.cw_green_44d7b6));
        borderPaint.setStyle(Paint.Style.STROKE);
        // 3 dp converted to pixels, so the stroke keeps the same physical width across screen
        // densities.
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置卡片类型和方向，重新计算识别区域
     * @param flag 0、1 身份证，2 银行卡，3 竖版银行卡
     * @param land 是否横向握持手机识别
     */
    public void setFlag(int flag, boolean land) {
        this.flag = flag;
        this.land = land;
        // Before the first layout getWidth and getHeight are 0, so this gives an empty rect;
        // onSizeChanged recomputes it once the view is measured.
        resetRecogRect(getWidth(), getHeight());
    }

    public int getFlag() {
        return flag;
    }

    public boolean isLand() {
        return land;
    }

    public void setChangeRecogRectListener(OnChangeRecogRectListener listener) {
        this.changeRecogRectListener = listener;
    }

    public void setRecogRectBorderContinue(boolean borderContinue) {
        this.recogRectBorderContinue = borderContinue;
        invalidate();
    }

    /**
     * 开始扫描线进度
     */
    public void startProgress() {
        // The animator is created lazily once and reused; later calls only restart it.
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0f, 1f);
            progressAnimator.setDuration(2000);
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // The isStarted guard makes repeated calls harmless instead of restarting the sweep from
        // the top.
        if (!progressAnimator.isStarted()) {
            progressAnimator.start();
        }
    }

    public void stopProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Redraw so the scan line disappears at once, since onDraw draws it only while the
        // animator runs.
        invalidate();
    }

    /**
     * 开始识别中的圆形进度
     */
    public void startCircleProgress() {
        if (circleProgressAnimator == null) {
            // One full turn, 0 to 360 degrees per second, used as the start angle of the arc.
            circleProgressAnimator = ValueAnimator.ofFloat(0f, 360f);
            circleProgressAnimator.setDuration(1000);
            circleProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            circleProgressAnimator.setInterpolator(new LinearInterpolator());
            circleProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!circleProgressAnimator.isStarted()) {
            circleProgressAnimator.start();
        }
    }

    public void stopCircleProgress() {
        if (circleProgressAnimator != null) {
            circleProgressAnimator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetRecogRect(w, h);
    }

    /**
     * 按卡片长宽比在视图中央放一个卡片框，并通知监听者
     */
    private void resetRecogRect(int width, int height) {
        // A zero-sized view yields an empty rect, which onDraw treats as nothing to draw; the
        // listener is still told.
        if (width == 0 || height == 0) {
            recogRect.setEmpty();
        } else {
            // 卡片长边沿视图高度方向：横向握持时的横版卡片，或竖向握持时的竖版银行卡
            boolean vertical = land != (flag == 3);
            int along = vertical ? height : width;
            int across = vertical ? width : height;
            // The long side is capped at 80% of the length it runs along. It is also capped by the
            // cross length times the card ratio, which keeps the short side within 80% as well.
            // Example: a 1080x1920 view with land false and flag 0 gives vertical false and
            // longSide = min(864, about 2435) = 864. shortSide is then 545, so the rect is 864x545
            // at (108, 687).
            float longSide = Math.min(along * CARD_SCALE, across * CARD_SCALE * CARD_RATIO);
            float shortSide = longSide / CARD_RATIO;
            // Example on the same 1080x1920 view with land true and flag 0: vertical is true and
            // longSide = min(1536, 1369.6), so the rect is 864 wide and 1369 tall. With flag 3 and
            // land true, vertical flips back to false.
            int w = (int) (vertical ? shortSide : longSide);
            int h = (int) (vertical ? longSide : shortSide);
            // Integer halving centers the rect, leaving at most one extra pixel of margin on the
            // right or bottom.
            int left = (width - w) / 2;
            int top = (height - h) / 2;
            recogRect.set(left, top, left + w, top + h);
        }
        if (changeRecogRectListener != null) {
            changeRecogRectListener.onChange(recogRect);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the dim mask, until a rect exists.
        if (recogRect.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // 框外遮罩
        canvas.drawRect(0, 0, width, recogRect.top, maskPaint);
        canvas.drawRect(0, recogRect.bottom, width, height, maskPaint);
        // The left and right strips only span the frame's height, so the four strips never
        // overlap; overlapping translucent fills would darken those areas twice.
        canvas.drawRect(0, recogRect.top, recogRect.left, recogRect.bottom, maskPaint);
        canvas.drawRect(recogRect.right, recogRect.top, width, recogRect.bottom, maskPaint);
        // 边框
        if (recogRectBorderContinue) {
            canvas.drawRect(recogRect, borderPaint);
        } else {
            // Each corner arm is one eighth of the shorter side, e.g. 68 px for an 864x545 frame.
            int corner = Math.min(recogRect.width(), recogRect.height()) / 8;
            int l = recogRect.left;
            int t = recogRect.top;
            int r = recogRect.right;
            int b = recogRect.bottom;
            canvas.drawLine(l, t, l + corner, t, borderPaint);
            canvas.drawLine(l, t, l, t + corner, borderPaint);
            canvas.drawLine(r, t, r - corner, t, borderPaint);
            canvas.drawLine(r, t, r, t + corner, borderPaint);
            canvas.drawLine(l, b, l + corner, b, borderPaint);
            canvas.drawLine(l, b, l, b - corner, borderPaint);
            canvas.drawLine(r, b, r - corner, b, borderPaint);
            canvas.drawLine(r, b, r, b - corner, borderPaint);
        }
        // 扫描线
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // progress 0 to 1 maps the line from the frame top to its bottom; at 0.5 on a 545-tall
            // frame it sits 272.5 px below the top.
            float y = recogRect.top + progress * recogRect.height();
            canvas.drawLine(recogRect.left, y, recogRect.right, y, borderPaint);
        }
        // 识别中的圆形进度
        if (circleProgressAnimator != null && circleProgressAnimator.isRunning()) {
            // The radius is a sixth of the shorter side, and the circle is centered in the frame.
            float radius = Math.min(recogRect.width(), recogRect.height()) / 6f;
            circleRect.set(recogRect.exactCenterX() - radius, recogRect.exactCenterY() - radius,
                    recogRect.exactCenterX() + radius, recogRect.exactCenterY() + radius);
            // A fixed 270-degree arc whose start angle rotates, so it appears to spin with a
            // 90-degree gap.
            canvas.drawArc(circleRect, circleProgress, 270, false, borderPaint);
        }
    }

    /**
     * 识别区域改变监听
     */
    public interface OnChangeRecogRectListener {
        /**
         * @param recogRect 识别区域（视图像素），视图还没有尺寸时为空
         */
        void onChange(Rect recogRect);
    }
}
