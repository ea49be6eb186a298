package kr.rendavex.shopping.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import kr.rendavex.shopping.ViewUtil;

/**
 * A horizontal strip of tagged children that wraps around endlessly and scrolls to keep the child
 * whose tag matches focusTag centred. Drags move it directly, flings decay over time, and children
 * are moved from one end to the other.
 */
public class GNBEndlessLayout extends ViewGroup {
    private int focusTag = -1;
    private int dragOffset = 0;
    private float decayFactor = 0.82f;
    private int touchSlop = 10;
    private float lastTouchX;
    private int flingVelocity;

    Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            scrollStep();
        }
    };
    VelocityTracker velocityTracker = null;

    public GNBEndlessLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public GNBEndlessLayout(Context context, AttributeSet attr, int defStyleRes) {
        super(context, attr, defStyleRes);
        initTouchSlop();
    }

    private void initTouchSlop() {
        // touch slop를 얻음
        touchSlop = ViewUtil.dpToPx(getContext(), 5.0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Every child may use up to the padded inner size of this layout.
        int contentWidth = measuredWidth - paddingRight;
        int contentHeight = measuredHeight - paddingBottom;

        int childMeasuredWidth = contentWidth - paddingLeft;
        int childMeasuredHeight = contentHeight - paddingTop;

        int count = getChildCount();

        for (int i = 0; i < count; i ++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) { // visibility가 gone이 아닐때만 사이즈 계산
                // child view를 measure한다.
                child.measure(
                        MeasureSpec.makeMeasureSpec(childMeasuredWidth, MeasureSpec.AT_MOST), // x 사이즈
                        MeasureSpec.makeMeasureSpec(childMeasuredHeight, MeasureSpec.AT_MOST) // y 사이즈
                );

            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        // View는 좌상단이 좌표계의 (0,0)이고 x는 오른쪽으로 갈 수록 증가, y는 위에서 아래로 갈 수록 증가한다.
        // 단, 실제 화면에 보이는 좌표는 절대 좌표의 개념이며 Layout 정보와는 관계가 없다.

        int top = 0;
        int left = 0;

        // Children are placed only once a focus tag is set and there are at least two of them.
        if (focusTag != -1 && getChildCount() >= 2) {
            // Children are laid out side by side only while the first two are still at x 0, so
            // later layouts keep the positions set by scrolling.
            if (getChildAt(0).getX() == 0 && getChildAt(1).getX() == 0) {
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);

                    if (top == 0) {
                        // Children are aligned to the bottom edge (b - t in this layout's own
                        // coordinates), using the first child's height.
                        top = b - t - child.getMeasuredHeight();
                    }

                    int childLeft = left;
                    int childTop = top;
                    int childRight = left + child.getMeasuredWidth();
                    int childBottom = top + child.getMeasuredHeight();

                    child.layout(childLeft, childTop, childRight, childBottom);

                    left += child.getMeasuredWidth();
                }
            }

            scrollStep();
        }
    }

    /**
     * 실제 스크롤을 움직이는 함수
     * 스크롤 감속도는 decayFactor에 의해 결정
     * 한번 스크롤이 일어날 때마다 scrollRunnable을 띄워 딜레이를 준다.
     * <p>
     * focusTag에 해당하는 View가 항상 중심에 오도록 좌표를 계산한다.
     * View는 +-로만 움직일 수 있으므로 끝좌표로 갔을 경우에는 다시 -+방향으로 이동할 수 있도록 View의 좌표를 재계산한다.
     * <p>
     * Drag이벤트도 이 함수를 통해 처리한다.
     * setDragOffset(pixel)을 호출하여 dragOffset이 0이 아닌 값으로 반영된다.
     * 이 함수에 의해 dragOffset값만큼의 좌표에 드래그한 전체 View들을 움직인다.
     * dragOffset은 움직인 후 0으로 초기화되어 다시 마우스업이 일어났을 때 스크롤의 값으로 작용된다.
     */
    final void scrollStep() {
        int count = getChildCount();
        // With a width of 600, midX is 300.
        int midX = getMeasuredWidth() / 2;

        float x = 0;

        // tag로 찾은 View를 반환함
        View focusedView = findChildByTag(focusTag);

        // View의 중심 X 좌표; with no child carrying the tag there is nothing to centre
        int focusedViewCenterX = focusedView != null ? getCenterX(focusedView) : midX;

        x = midX - focusedViewCenterX;

        // Each step closes 18% of the gap: a gap of 100 gives a move of 18, and 82 remains.
        int offsetX = (int) (x - x * decayFactor);

        // 드래그 중 or fling 중엔 중심 보정을 하지 않음
        if (dragOffset != 0 || flingVelocity != 0) {
            offsetX = 0;
        }

        // 플링 속력이 0이 아닐경우 플링속력에 감쇠를 적용한다.
        int decayedVelocity = 0;
        if (flingVelocity != 0) {
            decayedVelocity = (int) (flingVelocity * decayFactor);
        }

        View firstView = null;
        View lastView = null;

        int childWidth = 0;
        int leftOfCenterCount = 0;
        int halfOfChildCount = 0;
        View child = null;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (dragOffset != 0) {
                x = dragOffset;
            } else if (flingVelocity != 0) {
                // The velocity is assigned each time the loop runs, but it always gets the same
                // value, so it decays only once per step.
                flingVelocity = decayedVelocity;
                x = decayedVelocity;
            } else {
                x = offsetX;
            }

            child.layout(child.getLeft() + (int) x, child.getTop(), child.getLeft() + (int) x + child.getMeasuredWidth(), child.getBottom());

            if (child.getX() < midX) {
                leftOfCenterCount++;
            }

            if (firstView == null) {
                firstView = child;
            } else if (child.getX() < firstView.getX()) {
                firstView = child;
            }

            if (lastView == null) {
                lastView = child;
            } else if (child.getX() > lastView.getX()) {
                lastView = child;
            }

            childWidth += child.getMeasuredWidth();
        }

        // For 5 children the threshold is 3, for 4 it is 2.
        halfOfChildCount = count / 2;

        if ((count % 2) != 0) halfOfChildCount++;

        // When one side holds more children than the threshold, the outermost child on that side
        // jumps across by the total child width, which keeps the strip endless.
        if (leftOfCenterCount > halfOfChildCount) {
            firstView.setX(firstView.getX() + childWidth);
        } else if (leftOfCenterCount < halfOfChildCount){
            lastView.setX(lastView.getX() - childWidth);
        }

        dragOffset = 0;

        // Steps repeat about every 15 ms until both the centring move and the fling speed are at
        // most 2 px.
        if (Math.abs(offsetX) > 2 || Math.abs(flingVelocity) > 2) {
            removeCallbacks(scrollRunnable);
            postDelayed(scrollRunnable, 15);
        } else {
            removeCallbacks(scrollRunnable);
            flingVelocity = 0;
        }
    }

    /**
     * View의 중심 x좌표를 반환한다.
     */
    private int getCenterX(View child) {
        // Integer division of the width drops odd half pixels.
        return (int) (child.getX() + (child.getWidth() / 2));
    }

    /**
     * ViewGroup안의 form View들 중 tag가 일치하는 View를 반환한다.
     */
    private View findChildByTag(int targetTag) {
        View result = null;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Every child needs an Integer tag, because the cast and unboxing fail on any other
            // tag.
            int viewTag = (Integer) view.getTag();

            if (viewTag == targetTag) {
                result = view;
                break;
            }
        }

        // Returns null when no tag matches; scrollStep then centres nothing.
        return result;
    }

    public void setFocusTag(int tag) {
        this.focusTag = tag;
        scrollStep();
    }

    public void setDragOffset(int offset) {
        this.dragOffset = offset;
        scrollStep();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                flingVelocity = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - lastTouchX;

                lastTouchX = event.getX();
                setDragOffset((int) deltaX);

                // Velocity is measured in pixels per 30 ms, so the fling speed is used directly as
                // a step size.
                velocityTracker.computeCurrentVelocity(30);

                return true;
            case MotionEvent.ACTION_UP:
                // The tracker is still set here, because every event obtains it before this point.
                flingVelocity = (int) velocityTracker.getXVelocity();

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                scrollStep();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The layout takes over a move only when it travels at least touchSlop from the
                // last x.
                return !(Math.abs(ev.getX() - lastTouchX) < touchSlop) && ((ev.getX() - lastTouchX) != 0);
            case MotionEvent.ACTION_DOWN:
                // The DOWN case records the x and then falls through to the default handling.
                lastTouchX = ev.getX();
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }
}
