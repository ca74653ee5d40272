package com.dx.fighteditor.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the photo. The view fills photoLayout and draws its bitmap through a matrix
 * that holds the sticker's place, size and angle. The selected sticker is the one whose
 * isFocusable() is true (EditActivity sets it); it draws a frame round its content, an edit handle
 * at the frame's top-left corner (text stickers only) and a move handle at its bottom-right one.
 * <p>
 * Hit tests take photoLayout coordinates and answer only for a selected sticker and only outside
 * the content, so a press on the plain inside reaches EditActivity's tap code. Around the content,
 * out to twice the frame padding, the regions are: the two handle circles first; then, on a text
 * sticker, the margin between the content and the frame line (the text body's box); then the
 * frame band, everything else within one padding of the frame line.
 */
public class StickerView extends View {
    private static final int NONE = 0, INSIDE = 1, EDIT = 2, MOVE = 3, BODY = 4, BORDER = 5;

    private final boolean isText;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding, handleRadius;
    private Bitmap bitmap;
    /**
     * Set when a new bitmap arrives before the view has a size; onSizeChanged then centres it.
     */
    private boolean centrePending;
    private String text = "", color = "", font = "";
    private int align, circle;
    private boolean editing;
    /**
     * Touch state: the gesture (NONE, INSIDE for a move, MOVE for scale/rotate), the last point of
     * a move, and the matrix, centre, distance and angle where a scale/rotate began.
     */
    private int gesture = NONE;
    private float lastX, lastY, centreX, centreY, startDistance, startAngle;
    private final Matrix startMatrix = new Matrix();

    public StickerView(Context context, boolean isText) {
        super(context);
        this.isText = isText;
        padding = DisplayUtils.dpToPx(context, 10.0F);
        handleRadius = DisplayUtils.dpToPx(context, 12.0F);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2.0F));
        framePaint.setColor(Color.WHITE);
        setFocusable(false);
    }

    /**
     * true: a new bitmap, placed in the middle of the view, unscaled unless it must narrow to keep
     * its frame and handles within the view's width (a caption as wide as the screen). false: the
     * bitmap is swapped and the old one's centre, scale and angle are kept, so a new caption of
     * another size grows or shrinks about the same centre.
     */
    public void setImage(Bitmap newBitmap, boolean placeNew) {
        if (placeNew || bitmap == null) {
            bitmap = newBitmap;
            centrePending = true;
            centre();
        } else {
            matrix.preTranslate((bitmap.getWidth() - newBitmap.getWidth()) / 2.0F,
                    (bitmap.getHeight() - newBitmap.getHeight()) / 2.0F);
            bitmap = newBitmap;
        }
        invalidate();
    }

    private void centre() {
        if (centrePending && bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float fit = Math.min(1, (getWidth() - 2 * (padding + handleRadius)) / bitmap.getWidth());
            matrix.setScale(fit, fit);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2.0F,
                    (getHeight() - bitmap.getHeight() * fit) / 2.0F);
            centrePending = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centre();
    }

    /**
     * Replaces the bitmap by a copy in which every pixel keeps its alpha and takes the colour's
     * RGB, so the shape is recoloured flat.
     */
    public void setTextColor(int textColor) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | (textColor & 0x00FFFFFF);
        }
        Bitmap tinted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tinted.setPixels(pixels, 0, width, 0, 0, width, height);
        bitmap = tinted;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }

    public int getCircle() {
        return circle;
    }

    public void setEdit(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isTextSticker() {
        return isText;
    }

    /**
     * Redraws, since the frame and handles show only while selected.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    /**
     * The content's bounds after the matrix, in photoLayout coordinates; empty without a bitmap.
     */
    public RectF getContentRect() {
        RectF rect = new RectF();
        if (bitmap != null) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
            rect.offset(getLeft(), getTop());
        }
        return rect;
    }

    public boolean hitsTextBody(float x, float y) {
        return regionAt(x, y) == BODY;
    }

    public boolean hitsBorder(float x, float y) {
        return regionAt(x, y) == BORDER;
    }

    public boolean hitsEditHandle(float x, float y) {
        return regionAt(x, y) == EDIT;
    }

    public boolean hitsMoveHandle(float x, float y) {
        return regionAt(x, y) == MOVE;
    }

    private float scale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Which region of a selected sticker the photoLayout point is in. The point is taken back
     * through the matrix and then scaled, so it is measured in screen pixels along the content's
     * own (rotated) axes, with the content at (0, 0, width, height).
     */
    private int regionAt(float x, float y) {
        Matrix inverse = new Matrix();
        if (!isFocusable() || bitmap == null || !matrix.invert(inverse)) {
            return NONE;
        }
        float[] point = {x - getLeft(), y - getTop()};
        inverse.mapPoints(point);
        float s = scale();
        float px = point[0] * s, py = point[1] * s, width = bitmap.getWidth() * s, height = bitmap.getHeight() * s;
        if (px >= 0 && px <= width && py >= 0 && py <= height) {
            return INSIDE;
        }
        if (isText && Math.hypot(px + padding, py + padding) <= handleRadius) {
            return EDIT;
        }
        if (Math.hypot(px - width - padding, py - height - padding) <= handleRadius) {
            return MOVE;
        }
        double outside = Math.hypot(Math.max(0, Math.max(-px, px - width)), Math.max(0, Math.max(-py, py - height)));
        if (isText && outside < padding) {
            return BODY;
        }
        return outside < padding * 2 ? BORDER : NONE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (isFocusable()) {
            // Drawn in the content's own axes at screen scale, the same space regionAt measures in.
            float s = scale(), width = bitmap.getWidth() * s, height = bitmap.getHeight() * s;
            canvas.save();
            canvas.concat(matrix);
            canvas.scale(1 / s, 1 / s);
            canvas.drawRect(-padding, -padding, width + padding, height + padding, framePaint);
            if (isText) {
                handlePaint.setColor(Color.WHITE);
                canvas.drawCircle(-padding, -padding, handleRadius, handlePaint);
            }
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(width + padding, height + padding, handleRadius, handlePaint);
            canvas.restore();
        }
    }

    /**
     * Takes a press only on a selected sticker: inside the content, the text body or the frame it
     * starts a move, on the move handle a scale/rotate about the content's centre.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int region = regionAt(x + getLeft(), y + getTop());
                if (region == INSIDE || region == BODY || region == BORDER) {
                    gesture = INSIDE;
                } else if (region == MOVE) {
                    gesture = MOVE;
                    float[] centre = {bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F};
                    matrix.mapPoints(centre);
                    centreX = centre[0];
                    centreY = centre[1];
                    startDistance = (float) Math.hypot(x - centreX, y - centreY);
                    startAngle = (float) Math.atan2(y - centreY, x - centreX);
                    startMatrix.set(matrix);
                } else {
                    gesture = NONE;
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gesture == INSIDE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (gesture == MOVE && startDistance > 0) {
                    float factor = (float) Math.hypot(x - centreX, y - centreY) / startDistance;
                    float degrees = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX) - startAngle);
                    matrix.set(startMatrix);
                    matrix.postScale(factor, factor, centreX, centreY);
                    matrix.postRotate(degrees, centreX, centreY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return gesture != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = gesture != NONE;
                gesture = NONE;
                return handled;
            default:
                return gesture != NONE;
        }
    }
}
