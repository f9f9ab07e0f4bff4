// Stand-in for the ExpandableLayout widget library (net.cachapa.expandablelayout), written from
// the app's callers; it has no server to need. A FrameLayout that shows its content at full
// height when expanded and at no height when collapsed, sliding between them when animated.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Starts collapsed. isExpanded() tells the state asked for last, even while the slide to it is
 * still running. Visibility is left to the caller.
 */
public class ExpandableLayout extends FrameLayout {

    private static final int DURATION_MS = 300;

    private boolean expanded;
    // 0 is collapsed, 1 is expanded; the measured height is the content height times this.
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        super(context);
    }

    /**
     * Unlike the library, which reads el_expanded, el_duration and android:orientation from these
     * attributes, this stub hands them only to FrameLayout, so it always starts collapsed with a
     * 300 ms slide.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == expanded && (animate || animator == null)) {
            // Already there, or already sliding there.
            return;
        }
        expanded = expand;
        float target = expand ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || !isLaidOut()) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    animator = null;
                }
            }
        });
        animator.start();
    }

    /**
     * The library sets the view GONE at zero expansion, but this stub never changes visibility.
     */
    private void setExpansion(float expansion) {
        this.expansion = expansion;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only height is scaled here, unlike the library, which also honours horizontal
        // orientation and parallax.
        int height = Math.round(getMeasuredHeight() * expansion);
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
