/*
 * Animates a copy of an image flying along a curve from one view to another inside a container,
 * then briefly pulses the target view. A temporary ImageView is added to the container, and the
 * start and end points are converted to coordinates inside that container. A ValueAnimator walks a
 * quadratic Bézier curve by path length and moves the view through translation. After the flight,
 * the flying view shrinks while the target scales back to normal, and the temporary view is
 * removed when the whole set ends. getInstance hands out one shared instance.
 */
package com.zalrivo.mobvdt200.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrivo.mobvdt200.R;

public class FlyToCartAnimator {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FlyToCartAnimator instance;

    //单例模式
    private FlyToCartAnimator() {
    }

    public static FlyToCartAnimator getInstance() {
        if (instance == null) {
            synchronized (FlyToCartAnimator.class) {
                if (instance == null) {
                    instance = new FlyToCartAnimator();
                }
            }
        }
        return instance;
    }

    /**
     * @param context  上下文
     * @param viewGroup 装载飞入物的容器
     * @param start   抛物线起点View
     * @param end       抛物线终点View
     */
    public void flyToCart(Context context,final ViewGroup viewGroup, ImageView start, View end) {
        //抛物的小球
        final ImageView flyView = new ImageView(context);
        final Drawable imgDrawable = start.getDrawable();
        // Falls back to the app logo when the start image has no drawable.
        flyView.setImageDrawable(imgDrawable==null? context.getResources().getDrawable(R.mipmap.icon_applogo) :imgDrawable);
        final ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(150, 150); //适当的大小，具体值看需求
        // The fly view has a fixed 150x150 size and is placed only by translation from the
        // container's origin.
        viewGroup.addView(flyView, params);
        //获得 ViewGroup(动画装载容器) 在窗口中的位置
        final int[] parentLocation = new int[2];
        viewGroup.getLocationInWindow(parentLocation);
        //求小球的起始位置
        final int[] startLocation = new int[2];
        start.getLocationInWindow(startLocation); //起点坐标，这里是x y轴俩个方向的值
        //求小球的终点位置
        final int[] endLocation = new int[2];
        end.getLocationInWindow(endLocation);
        // Window coordinates minus the container's window position give coordinates inside the
        // container, which is what the translations below need.
        final float startX = startLocation[0] - parentLocation[0]; //起点坐标
        final float startY = startLocation[1] - parentLocation[1];
        final float endX = endLocation[0] - parentLocation[0]; //终点坐标
        final float endY = endLocation[1] - parentLocation[1];
        //画个贝塞尔曲线，让小球按照这个轨迹飞
        final Path path = new Path();
        path.moveTo(startX, startY); //抛物线起点坐标
        // 控制点：横坐标取起点和终点的中点，纵坐标取两者中较高的一个
        path.quadTo((startX + endX) / 2, endY < startY ? endY : startY, endX, endY);
        //沿路径的平移动画
        final PathMeasure measure = new PathMeasure(path, false);
        // Animating the distance along the path, rather than x or y, keeps the speed constant
        // along the curve for the 300 ms run.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, measure.getLength());
        valueAnimator.setDuration(300); //时长
        valueAnimator.setInterpolator(new LinearInterpolator()); //插值器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                final float[] pos = new float[2];
                // Converts the distance travelled into an x,y point on the curve. The tangent is
                // not needed, so null is passed.
                measure.getPosTan(value, pos, null); // 获取位置坐标
                flyView.setTranslationX(pos[0]);
                flyView.setTranslationY(pos[1]);
            }
        });
        //动画组合集
        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator flyScaleY = ObjectAnimator.ofFloat(flyView,"scaleY",1.0f,0.3f);
        ObjectAnimator flyScaleX = ObjectAnimator.ofFloat(flyView,"scaleX",1.0f,0.3f);
        // The target starts enlarged, 1.5 wide and 1.3 tall, and shrinks back to normal in 100 ms,
        // which gives a short bounce when the fly view arrives.
        ObjectAnimator targetScaleY = ObjectAnimator.ofFloat(end, "scaleY", 1.3f, 1.0f);
        ObjectAnimator targetScaleX = ObjectAnimator.ofFloat(end, "scaleX", 1.5f, 1.0f);
        targetScaleX.setDuration(100);
        targetScaleY.setDuration(100);
        // The two target scales and the fly view's two shrink animations all start together once
        // the path animation has finished. The fly scales have no duration set, so they use the
        // animator default.
        animatorSet.play(targetScaleX).with(targetScaleY)
                .after(valueAnimator)
                .with(flyScaleX)
                .with(flyScaleY);
        animatorSet.start();
        // 动画结束后把这个小球View移除
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the temporary view keeps repeated calls from piling up views in the
                // container.
                viewGroup.removeView(flyView);
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }
}
