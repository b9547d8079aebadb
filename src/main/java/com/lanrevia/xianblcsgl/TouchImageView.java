/*
 * Lets the user pinch to zoom and drag the picture. Each touch goes to a ScaleGestureDetector that
 * scales one shared Matrix about the pinch centre. The same matrix is then moved by how far the
 * centre of all fingers has travelled. On the first touch the view switches to the MATRIX scale
 * type, starting from the image matrix already in use so the picture doesn't jump.
 */
package com.lanrevia.xianblcsgl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以用两指缩放、拖动移动的图片控件
 */
@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Holds the finger count of the previous move event, or 0 after any other action. A move is
     * applied only when it follows a move with the same number of fingers.
     */
    private int lastCount;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            //从当前的显示方式开始缩放
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        //所有手指的中点，手指数变化时重新开始计算
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // For example, fingers at x 100 and 300 give a centre of 200. If the next move has them at
        // 120 and 320, the picture shifts 20 to the right.
        x /= count;
        y /= count;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            matrix.postTranslate(x - lastX, y - lastY);
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastCount = event.getActionMasked() == MotionEvent.ACTION_MOVE ? count : 0;
        return true;
    }
}
