/*
 * Keeps the cover in an offscreen bitmap drawn over the image. onSizeChanged creates the bitmap
 * and the cell grid. Each touch event extends a path that is drawn onto the bitmap with a clearing
 * paint. The same segments mark grid cells through scratchSegment, and reportProgress turns the
 * count into a fraction. While a finger is down, ancestors are told not to intercept. Once
 * revealed is set, the cover is no longer drawn and touches get default handling.
 */
package com.talvivan.numerologija;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image covered by a scratch layer. The user's finger erases the layer along its path; the
 * scratched share of the view's area is measured on a grid of cells and reported to the
 * RevealListener after each move, as a fraction from 0 to 1. reveal() removes the whole layer at
 * once and reports the reveal, once.
 */
public class ScratchImageView extends AppCompatImageView {

    /**
     * onScratchProgress follows every change of the scratched share; onRevealDone follows
     * reveal().
     */
    public interface RevealListener {
        void onRevealDone(ScratchImageView iv);
        void onScratchProgress(ScratchImageView iv, float percent);
    }

    // Colour of the scratch layer: an opaque silver.
    private static final int SCRATCH_COLOR = Color.rgb(192, 192, 192);
    /**
     * In pixels, so the default 30 gives a 15 px cell and a 15 px erase radius.
     */
    private static final int DEFAULT_STROKE_WIDTH = 30;

    private RevealListener revealListener;
    /**
     * Set only by reveal() and never cleared, which makes the reveal one-way.
     */
    private boolean revealed;

    private Bitmap scratchBitmap;
    private Canvas scratchCanvas;
    private final Path erasePath = new Path();
    private final Paint erasePaint = new Paint();
    /**
     * End of the last segment already marked, so each move continues the stroke from there.
     */
    private float lastX;
    private float lastY;

    // Grid of scratched cells; the share of marked cells is the scratched share of the area.
    private boolean[] scratchedCells;
    private int cellSize;
    private int columns;
    private int rows;
    /**
     * Each cell is counted once, because scratchSegment skips cells that are already marked.
     */
    private int scratchedCount;
    /**
     * Last fraction sent to the listener, so equal values are not sent twice.
     */
    private float lastPercent;

    public ScratchImageView(Context context) {
        super(context);
        init();
    }

    public ScratchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScratchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes every pixel under the stroke transparent in the cover bitmap, which shows
        // the image beneath.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
    }

    /**
     * Width of the scratching finger, in pixels. Setting it starts the measurement anew.
     */
    public void setStrokeWidth(int width) {
        erasePaint.setStrokeWidth(Math.max(1, width));
        // Measurement starts over because the grid and cover are rebuilt, so earlier scratching is
        // painted over.
        resetGrid(getWidth(), getHeight());
    }

    public void setRevealListener(RevealListener listener) {
        revealListener = listener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    /**
     * Removes the whole scratch layer. The listener hears of it only the first time.
     */
    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        // The canvas is null until the first non-zero size, and onDraw stops drawing the cover
        // anyway once revealed is set.
        if (scratchCanvas != null) {
            scratchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        invalidate();
        if (revealListener != null) {
            // Called synchronously inside reveal(), after revealed is already true.
            revealListener.onRevealDone(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmap and grid.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Every size change makes a fresh bitmap, so earlier scratching is lost. After a reveal
        // the new bitmap is left transparent.
        scratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        scratchCanvas = new Canvas(scratchBitmap);
        if (!revealed) {
            scratchCanvas.drawColor(SCRATCH_COLOR);
        }
        resetGrid(w, h);
    }

    private void resetGrid(int w, int h) {
        erasePath.reset();
        scratchedCount = 0;
        lastPercent = 0f;
        if (w <= 0 || h <= 0) {
            scratchedCells = null;
            return;
        }
        // Cells of half the stroke width keep the measure close to the erased area.
        cellSize = Math.max(1, (int) (erasePaint.getStrokeWidth() / 2));
        // These are ceiling divisions. A 300×200 view with 15 px cells gives 20 columns and 14
        // rows (200/15 rounded up), which is 280 cells.
        columns = (w + cellSize - 1) / cellSize;
        rows = (h + cellSize - 1) / cellSize;
        scratchedCells = new boolean[columns * rows];
        if (scratchCanvas != null && !revealed) {
            // The cover is repainted whole so that an empty grid always matches a fully covered
            // bitmap.
            scratchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            scratchCanvas.drawColor(SCRATCH_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed && scratchBitmap != null) {
            // super draws the image first, and the cover is drawn over it at the view's origin.
            canvas.drawBitmap(scratchBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there is no grid, so touches get default handling.
        if (revealed || scratchedCells == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Scratching must not scroll the page or switch the pager page.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                erasePath.reset();
                erasePath.moveTo(x, y);
                lastX = x;
                lastY = y;
                // A zero-length segment marks the circle around the touch point, so a tap alone
                // counts as scratching.
                scratchSegment(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched samples are walked in order, so a fast stroke leaves no gaps in the
                // grid.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float hx = event.getHistoricalX(i);
                    float hy = event.getHistoricalY(i);
                    scratchSegment(lastX, lastY, hx, hy);
                    erasePath.lineTo(hx, hy);
                    lastX = hx;
                    lastY = hy;
                }
                scratchSegment(lastX, lastY, x, y);
                erasePath.lineTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                erasePath.reset();
                break;
            default:
                // Other actions, such as a second pointer, are consumed without drawing or
                // reporting.
                return true;
        }
        if (scratchCanvas != null) {
            // The whole stroke path so far is drawn again; clearing already transparent pixels
            // changes nothing.
            scratchCanvas.drawPath(erasePath, erasePaint);
        }
        invalidate();
        reportProgress();
        return true;
    }

    @Override
    public boolean performClick() {
        // Calls through so click listeners and accessibility still get the click fired on
        // ACTION_UP.
        return super.performClick();
    }

    /**
     * Marks every cell whose centre lies within half the stroke width of the segment.
     */
    private void scratchSegment(float x0, float y0, float x1, float y1) {
        float radius = erasePaint.getStrokeWidth() / 2;
        // Only the cells in the segment's bounding box, widened by the radius, are tested.
        // Negative coordinates truncate toward zero and are clamped to 0.
        int minColumn = Math.max(0, (int) ((Math.min(x0, x1) - radius) / cellSize));
        int maxColumn = Math.min(columns - 1, (int) ((Math.max(x0, x1) + radius) / cellSize));
        int minRow = Math.max(0, (int) ((Math.min(y0, y1) - radius) / cellSize));
        int maxRow = Math.min(rows - 1, (int) ((Math.max(y0, y1) + radius) / cellSize));
        float dx = x1 - x0;
        float dy = y1 - y0;
        float lengthSquared = dx * dx + dy * dy;
        for (int row = minRow; row <= maxRow; row++) {
            for (int column = minColumn; column <= maxColumn; column++) {
                int index = row * columns + column;
                if (scratchedCells[index]) {
                    continue;
                }
                float cx = column * cellSize + cellSize / 2f;
                float cy = row * cellSize + cellSize / 2f;
                // Nearest point of the segment to the cell centre.
                float t = lengthSquared == 0 ? 0 : ((cx - x0) * dx + (cy - y0) * dy) / lengthSquared;
                // t is clamped to the segment. For example, segment (0,0)-(30,0) with radius 15
                // and cell 15 px: cell (1,0) has centre (22.5,7.5), so t = 0.75 and the distance²
                // is 56.25 ≤ 225, and the cell is marked. Cell (1,1) at (22.5,22.5) has distance²
                // 506.25, so it is not marked.
                t = Math.max(0, Math.min(1, t));
                float px = x0 + t * dx - cx;
                float py = y0 + t * dy - cy;
                if (px * px + py * py <= radius * radius) {
                    scratchedCells[index] = true;
                    scratchedCount++;
                }
            }
        }
    }

    private void reportProgress() {
        if (scratchedCells == null || scratchedCells.length == 0) {
            return;
        }
        // For example, 70 of 280 cells gives 0.25. The same count always gives the same quotient,
        // which is why the exact comparison below works.
        float percent = (float) scratchedCount / scratchedCells.length;
        if (percent != lastPercent) {
            lastPercent = percent;
            if (revealListener != null) {
                revealListener.onScratchProgress(this, percent);
            }
        }
    }
}
