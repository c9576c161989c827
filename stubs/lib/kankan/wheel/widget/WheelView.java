/*
 * Stand-in for the kankan android-wheel library (not served by any registry): only what this app
 * calls.
 */
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Vertical wheel: draws the adapter's item views around the current one (current in the middle),
 * scrolls by vertical drag, wraps around when cyclic, and tells its listeners when the current
 * item changes.
 */
public class WheelView extends View {
    /** Items shown at once: the current one and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int[] SHADOW_COLORS = {0xCC111111, 0x00111111};
    private static final long SETTLE_DURATION = 200;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private boolean mDrawShadows = true;
    private Drawable mForeground;
    private final GradientDrawable mTopShadow =
            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
    private final GradientDrawable mBottomShadow =
            new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    /** Item views built so far, by item index; dropped by invalidateWheel(true). */
    private SparseArray<View> mItemViews = new SparseArray<View>();
    private int mItemWidth;
    private int mItemHeight;
    /** How far (px) the items are moved down from their rest place by a drag or a settle. */
    private float mScrollOffset;
    private float mLastTouchY;
    private ValueAnimator mSettleAnimator;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        mItemViews.clear();
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        mDrawShadows = drawShadows;
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** The foreground drawable is drawn over the middle (current) item. */
    public void setWheelForeground(int resource) {
        mForeground = getContext().getDrawable(resource);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item (wrapped when cyclic, ignored when out of range otherwise) and
     * notifies the listeners if it changed; animated slides the items to their new place.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        if (animated) {
            int delta = index - old;
            if (mCyclic && Math.abs(delta) > count / 2) {
                delta -= Integer.signum(delta) * count;
            }
            // Keep the items where they are on screen, then slide them to rest.
            mScrollOffset += delta * measureItem();
            settle();
        }
        mCurrentItem = index;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    /** Redraws the wheel; clearCaches makes the adapter build every item view again. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            mItemViews.clear();
        }
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Measures one item view unconstrained, once; returns the item height. */
    private int measureItem() {
        if (mItemHeight == 0 && getItemsCount() > 0) {
            View view = mAdapter.getItem(mCurrentItem, null, null);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mItemWidth = view.getMeasuredWidth();
            mItemHeight = view.getMeasuredHeight();
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = measureItem();
        setMeasuredDimension(resolveSize(mItemWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = measureItem();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int width = getWidth();
        int center = getHeight() / 2;
        // One more item on each side than fits, so items slide in while dragging.
        int half = VISIBLE_ITEMS / 2 + 1;
        SparseArray<View> shown = new SparseArray<View>();
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = shown.get(index);
            if (view == null) {
                view = mItemViews.get(index);
            }
            if (view == null) {
                view = mAdapter.getItem(index, null, null);
            }
            shown.put(index, view);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, center - itemHeight / 2 + i * itemHeight + mScrollOffset);
            view.draw(canvas);
            canvas.restore();
        }
        mItemViews = shown;

        if (mDrawShadows) {
            mTopShadow.setBounds(0, 0, width, itemHeight);
            mTopShadow.draw(canvas);
            mBottomShadow.setBounds(0, getHeight() - itemHeight, width, getHeight());
            mBottomShadow.draw(canvas);
        }
        if (mForeground != null) {
            mForeground.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
            mForeground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (mSettleAnimator != null) {
                mSettleAnimator.cancel();
            }
            mLastTouchY = event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            scrollItems(event.getY() - mLastTouchY);
            mLastTouchY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            settle();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the items by dy px; each half item passed makes the next (drag up) or previous
     * (drag down) item current.
     */
    private void scrollItems(float dy) {
        int itemHeight = measureItem();
        int count = getItemsCount();
        mScrollOffset += dy;
        int target = mCurrentItem - Math.round(mScrollOffset / itemHeight);
        if (!mCyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        if (target != mCurrentItem) {
            mScrollOffset -= (mCurrentItem - target) * itemHeight;
            setCurrentItem(target);
        }
        if (!mCyclic && ((mCurrentItem == 0 && mScrollOffset > 0)
                || (mCurrentItem == count - 1 && mScrollOffset < 0))) {
            mScrollOffset = 0;
        }
        invalidate();
    }

    /** Slides the items back to rest, the current one in the middle. */
    private void settle() {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        mSettleAnimator = ValueAnimator.ofFloat(mScrollOffset, 0);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSettleAnimator.start();
    }
}
