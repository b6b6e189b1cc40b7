package com.example.morenoe.msdviewmobile.interfaces;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round dial for one monitor: a 270 degree scale from minData to maxData, the monitor name, the
 * value text and a needle. Angles follow Canvas rotation (clockwise from 3 o'clock): the scale runs
 * from -225 (minData, lower left) over the top to 45 (maxData, lower right), and the needle points
 * at the angle given to setRotateDegree.
 */
public class GaugeView extends View {

    private static final float START_ANGLE = -225f;
    private static final float SWEEP_ANGLE = 270f;

    private int minorTics = 0;
    private double majorTics = 10;
    private int maxData = 100;
    private int minData = 0;
    private String monitorId = "";
    private String textLabel = "";
    private String textValue = "";
    private float rotateDegree = START_ANGLE;

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public GaugeView(Context context) {
        super(context);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dialPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
        dialPaint.setStyle(Paint.Style.FILL);
        rimPaint.setColor(Color.GRAY);
        rimPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setColor(Color.RED);
        needlePaint.setStyle(Paint.Style.FILL);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMinorTics(int minorTics) {
        this.minorTics = minorTics;
        invalidate();
    }

    public void setMajorTics(double majorTics) {
        this.majorTics = majorTics;
        invalidate();
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
        invalidate();
    }

    public void setMinData(int minData) {
        this.minData = minData;
        invalidate();
    }

    /**
     * Keeps the monitor code (for example "M12").
     */
    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
        invalidate();
    }

    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel == null ? "" : textLabel;
        invalidate();
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue == null ? "" : textValue;
        invalidate();
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = size / 2f;

        // Dial face and rim.
        canvas.drawCircle(cx, cy, radius * 0.98f, dialPaint);
        rimPaint.setStrokeWidth(radius * 0.03f);
        canvas.drawCircle(cx, cy, radius * 0.96f, rimPaint);

        // Scale arc.
        float arcRadius = radius * 0.82f;
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        tickPaint.setStrokeWidth(radius * 0.015f);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, tickPaint);

        drawTicks(canvas, cx, cy, radius, arcRadius);

        // Monitor name under the centre, inside the scale numbers, and value in the opening of the
        // scale; both are shrunk to fit.
        drawFittedText(canvas, textLabel, cx, cy + radius * 0.27f, radius * 0.13f, radius * 0.65f);
        drawFittedText(canvas, textValue, cx, cy + radius * 0.78f, radius * 0.22f, radius * 0.9f);

        // Needle drawn towards 3 o'clock, then turned to its angle around the centre.
        canvas.save();
        canvas.rotate(rotateDegree, cx, cy);
        needlePaint.setStrokeWidth(radius * 0.04f);
        canvas.drawLine(cx - radius * 0.12f, cy, cx + radius * 0.78f, cy, needlePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius * 0.07f, needlePaint);
    }

    /**
     * Major ticks every majorTics data units from minData, with a number each, and minorTics
     * ticks between two majors. A step of zero or less gives one division over the whole range.
     */
    private void drawTicks(Canvas canvas, float cx, float cy, float radius, float arcRadius) {
        double range = (double) maxData - minData;
        if (range <= 0) {
            return;
        }
        double step = majorTics > 0 ? majorTics : range;
        int majors = (int) Math.floor(range / step + 1e-9);
        int minorsPerMajor = Math.max(minorTics, 0);
        boolean wholeNumbers = step == Math.rint(step);
        textPaint.setTextSize(radius * 0.11f);

        for (int i = 0; i <= majors; i++) {
            double value = minData + i * step;
            drawTick(canvas, cx, cy, arcRadius, radius * 0.14f, radius * 0.025f, angleOf(value, range));
            String number = wholeNumbers ? Long.toString(Math.round(value)) : String.format("%.1f", value);
            double rad = Math.toRadians(angleOf(value, range));
            float labelRadius = arcRadius - radius * 0.26f;
            float x = cx + (float) (labelRadius * Math.cos(rad));
            float y = cy + (float) (labelRadius * Math.sin(rad)) - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(number, x, y, textPaint);

            for (int j = 1; j <= minorsPerMajor; j++) {
                double minorValue = value + j * step / (minorsPerMajor + 1);
                if (minorValue > maxData) {
                    break;
                }
                drawTick(canvas, cx, cy, arcRadius, radius * 0.07f, radius * 0.012f, angleOf(minorValue, range));
            }
        }
    }

    private float angleOf(double value, double range) {
        return (float) (START_ANGLE + (value - minData) * SWEEP_ANGLE / range);
    }

    private void drawTick(Canvas canvas, float cx, float cy, float outer, float length, float strokeWidth, float angle) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        tickPaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(cx + outer * cos, cy + outer * sin,
                cx + (outer - length) * cos, cy + (outer - length) * sin, tickPaint);
    }

    private void drawFittedText(Canvas canvas, String text, float x, float y, float textSize, float maxWidth) {
        textPaint.setTextSize(textSize);
        float measured = textPaint.measureText(text);
        if (measured > maxWidth) {
            textPaint.setTextSize(textSize * maxWidth / measured);
        }
        canvas.drawText(text, x, y, textPaint);
    }
}
