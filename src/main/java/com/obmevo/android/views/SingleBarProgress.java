/*
 * Draws a solid red bar that endlessly pulses up and down as a bouncing level meter. Animation
 * starts in the constructor and ping-pongs between animateTop and animateBottom. Each phase
 * animates scaleY and alpha together to a randomly chosen fraction over a random share of
 * MAX_TIME. onSizeChanged moves the pivot to the bottom edge so the bar scales upward from its
 * base. The loop continues only while the view is attached to a window, because each phase's end
 * listener checks getWindowToken before starting the next.
 */
package com.obmevo.android.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Random;

public class SingleBarProgress extends FrameLayout {

    public SingleBarProgress(Context context) {
        super(context);
        init(null, 0);
    }

    public SingleBarProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SingleBarProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    
    private void init(AttributeSet attrs, int defStyle) {
    	// FrameLayout skips onDraw by default, so this flag must be cleared or the red fill in
    	// onDraw would never appear.
    	setWillNotDraw(false);
    	invalidate();
        requestLayout();
        // The first upward phase starts immediately at construction, before the view is measured
        // or attached; onSizeChanged later fixes the pivot for the running animation.
        animateTop();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    	invalidate();
    }
    
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Placing the pivot at the bottom edge (y = h) makes scaleY shrink and grow the bar from
    	// its base instead of from its center.
    	setPivotY(h);
    	invalidate();
        requestLayout();
    }
    
    
    /**
     * Picks one of 12 high targets (0.5 to 1.0) and one of 5 timing factors, then animates scale
     * and alpha to that target; when it ends, it hands off to animateBottom.
     */
    private void animateTop() {
    	float heights[] = {.5f, .6f, .7f, .8f, .9f, 1f, .55f, .65f, .75f, .85f, .95f, 1f};
        float timings[] = {.8f, .5f, .7f, .4f, 1f};
        Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis()) ;
        int posHeight = rnd.nextInt(heights.length);
        int posTiming = rnd.nextInt(timings.length);
        AnimatorSet animatorTop = new AnimatorSet();
        // Duration is MAX_TIME times the chosen factor, for example 800 ms * 0.4 = 320 ms, so
        // phases last between 320 and 800 ms.
        long time = (long) (MAX_TIME * timings[posTiming]);

        animatorTop.setInterpolator(new AccelerateDecelerateInterpolator());
        float heightpostheight = 1;
        try {
            heightpostheight = heights[posHeight];
        } catch(Exception err) {}
        // The same fraction drives both scaleY and alpha, so a shorter bar is also more
        // transparent; for example, a target of 0.6 gives 60% height at 60% opacity.
        ObjectAnimator animSize = ObjectAnimator.ofFloat(this, "scaleY", heightpostheight);
            animSize.setDuration((long)(MAX_TIME * timings[posTiming]));
        
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(this, "alpha", heightpostheight);
            animAlpha.setDuration((long)(MAX_TIME * timings[posTiming]));
        animatorTop.playTogether(animSize, animAlpha);
        animatorTop.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            // A null window token means the view has been detached, so the up/down loop stops here
            // rather than animating a view that is no longer shown.
            @Override public void onAnimationEnd(Animator animation) { if (getWindowToken() != null) animateBottom(); }
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        animatorTop.setDuration(time).start();
    }
    /**
     * Mirror of animateTop that uses low targets (0.05 to 0.45) so the bar drops near its base,
     * then calls animateTop again while the view is still attached.
     */
    private void animateBottom() {
    	float heights[] = {.05f, .1f, .2f, .3f, .4f, .15f, .25f, .35f, .45f};
        float timings[] = {.8f, .5f, .7f, .4f, 1f};
        Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis()) ;
        int posHeight = rnd.nextInt(heights.length);
        int posTiming = rnd.nextInt(timings.length);
        try {
            float listFallback = timings[posTiming];
        } catch (Exception err) {
            posTiming = 0;
        }
        AnimatorSet animatorBottom = new AnimatorSet();
        animatorBottom.setDuration((long) (MAX_TIME * timings[posTiming]));
        animatorBottom.setInterpolator(new AccelerateDecelerateInterpolator());
        float heightpostheight = 0;
        try {
            heightpostheight = heights[posHeight];
        } catch (Exception err) {}
        
        ObjectAnimator animSize = ObjectAnimator.ofFloat(this, "scaleY", heightpostheight);
            animSize.setDuration((long)(MAX_TIME * timings[posTiming]));
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(this, "alpha", heightpostheight);
            animAlpha.setDuration((long)(MAX_TIME * timings[posTiming]));
        animatorBottom.playTogether(animSize, animAlpha);
        animatorBottom.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) { if (getWindowToken() != null) animateTop(); }
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        animatorBottom.setDuration((long) (MAX_TIME * timings[posTiming])).start();
    }
    /**
     * Base duration in milliseconds; each phase scales it by one of the timing factors 0.4, 0.5,
     * 0.7, 0.8 or 1.0.
     */
    public static final long MAX_TIME = 800;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        float contentWidth = getWidth() - paddingLeft - paddingRight;
        float contentHeight = getHeight() - paddingTop - paddingBottom;
        Paint prog_paint = new Paint();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // Fills the whole view, ignoring padding; the visible bar height and fade come from the
        // scaleY and alpha animations, not from this drawing.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
