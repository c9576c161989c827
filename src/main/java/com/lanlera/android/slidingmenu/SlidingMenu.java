package com.lanlera.android.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Content view above, menu view behind it on the left. The content slides right by the behind
 * width to uncover the menu, through showMenu/showContent/toggle or a horizontal drag; a tap on
 * the uncovered part of the content closes the menu. A behind width of 0 means no menu.
 */
public class SlidingMenu extends ViewGroup {
	/** The menu lies on the left of the content, the only side this menu has. */
	public static final int LEFT = 0;
	/** The closed content can be dragged open from anywhere on it. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int SETTLE_DURATION = 250; // ms for a full open or close
	private static final int MIN_FLING_VELOCITY = 400; // dip per second

	private View mContent;
	private View mMenu;
	private int mBehindOffset;
	/** Fixed behind width, or -1 for the view's width less mBehindOffset. */
	private int mBehindWidth = -1;
	/** 0 content fully shown .. 1 menu fully shown. */
	private float mOpenRatio;
	/** The state the menu is in or moving to. */
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;
	/** Until set to TOUCHMODE_FULLSCREEN the closed content can't be dragged. */
	private int mTouchModeAbove;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private final Paint mFadePaint = new Paint();

	private final int mTouchSlop;
	private final float mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mInitialX;
	private float mInitialY;
	private float mLastX;
	private boolean mIsDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinFlingVelocity = MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The view that slides; it fills this view.
	 */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(mContent);
	}

	/**
	 * The view uncovered behind the content; it is as wide as the behind width.
	 */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// index 0: drawn first, under the content
		addView(mMenu, 0);
		applyOpenRatio();
	}

	/**
	 * LEFT is the only mode: the menu is always on the left.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
		mTouchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	/**
	 * How dark the menu is drawn while the content covers it: 0 not at all .. 1 black.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/**
	 * How far the menu moves along with the content: 0 it stays put, 1 it slides in with it.
	 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		applyOpenRatio();
	}

	/**
	 * The behind width becomes this view's width less the given dimension.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = -1;
		requestLayout();
	}

	/**
	 * A fixed behind width; 0 leaves no menu, which closes it.
	 */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (width == 0) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mMenuShowing = false;
			mOpenRatio = 0;
		}
		requestLayout();
	}

	public void showMenu() {
		smoothSlideTo(true);
	}

	public void showContent() {
		smoothSlideTo(false);
	}

	public void toggle() {
		smoothSlideTo(!mMenuShowing);
	}

	private int getBehindWidth() {
		return behindWidthFor(getWidth());
	}

	private int behindWidthFor(int width) {
		return mBehindWidth >= 0 ? mBehindWidth : Math.max(0, width - mBehindOffset);
	}

	private void smoothSlideTo(boolean open) {
		mMenuShowing = open;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		float target = open ? 1f : 0f;
		mAnimator = ValueAnimator.ofFloat(mOpenRatio, target);
		mAnimator.setDuration((long) (SETTLE_DURATION * Math.abs(target - mOpenRatio)));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOpenRatio = (Float) animation.getAnimatedValue();
				applyOpenRatio();
			}
		});
		mAnimator.start();
	}

	/**
	 * Places the content and the menu for mOpenRatio; the menu is hidden while fully covered so
	 * touches the content leaves unhandled don't reach it.
	 */
	private void applyOpenRatio() {
		int behindWidth = getBehindWidth();
		float offset = mOpenRatio * behindWidth;
		if (mContent != null) {
			mContent.setTranslationX(offset);
		}
		if (mMenu != null) {
			mMenu.setTranslationX((offset - behindWidth) * mBehindScrollScale);
			mMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(behindWidthFor(width), MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mContent != null) {
			mContent.layout(0, 0, width, height);
		}
		if (mMenu != null) {
			mMenu.layout(0, 0, behindWidthFor(width), height);
		}
		applyOpenRatio();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContent == null) {
			return;
		}
		// the uncovered strip left of the content: fade over the menu, shadow along the edge
		int left = (int) mContent.getTranslationX();
		if (left <= 0) {
			return;
		}
		if (mFadeEnabled) {
			int alpha = (int) (255 * mFadeDegree * (1 - mOpenRatio));
			mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
			canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
		}
		if (mShadowDrawable != null) {
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getBehindWidth() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = mLastX = ev.getX();
			mInitialY = ev.getY();
			mIsDragging = false;
			// while the menu is open the uncovered content only closes or drags it
			if (mOpenRatio > 0 && mInitialX >= mContent.getTranslationX()) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfNeeded(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getBehindWidth() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = mLastX = ev.getX();
			mInitialY = ev.getY();
			return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mOpenRatio > 0;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging) {
				startDragIfNeeded(ev);
			}
			if (mIsDragging) {
				float dx = ev.getX() - mLastX;
				mLastX = ev.getX();
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				mOpenRatio = Math.max(0f, Math.min(1f, mOpenRatio + dx / getBehindWidth()));
				applyOpenRatio();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (velocity > mMinFlingVelocity) {
					smoothSlideTo(true);
				} else if (velocity < -mMinFlingVelocity) {
					smoothSlideTo(false);
				} else {
					smoothSlideTo(mOpenRatio > 0.5f);
				}
			} else if (mOpenRatio > 0 && ev.getX() >= mContent.getTranslationX()) {
				showContent();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				smoothSlideTo(mOpenRatio > 0.5f);
			}
			endTouch();
			break;
		}
		return true;
	}

	/**
	 * A drag starts on a mostly horizontal move past the touch slop towards a state the menu is
	 * not fully in; the closed content only drags in TOUCHMODE_FULLSCREEN.
	 */
	private void startDragIfNeeded(MotionEvent ev) {
		float dx = ev.getX() - mInitialX;
		float dy = ev.getY() - mInitialY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return;
		}
		boolean canMove = dx > 0 ? mOpenRatio < 1 : mOpenRatio > 0;
		if (canMove && (mTouchModeAbove == TOUCHMODE_FULLSCREEN || mOpenRatio > 0)) {
			mIsDragging = true;
			mLastX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endTouch() {
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
