/*
 * Draws a circular gauge made of a background arc, a progress arc over it, a centred number, two
 * captions below it and a thin outer ring. Its appearance comes from XML attributes read once at
 * construction, or later from the setters. setProgress converts a value into a sweep angle and
 * animates it. Each animation frame stores the angle and the number derived from it, then
 * invalidates so onDraw repaints. The other setters only store a field and do not invalidate, so
 * their changes show on the next redraw.
 */
package com.minetro.blefinder.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.minetro.blefinder.R;

import java.util.Objects;

public class ArcProgressBar extends View {

  // 画圆弧的宽度

  public int strokeWidth = 10;

  // 圆弧的角度
  public float startAngle = 135;
  // 圆弧扫过的角度
  public float angleSize = 270;
  // 圆弧默认背景颜色
  public int arcBgColor = Color.YELLOW;
  // 最大进度值
  public float maxProgress = 500;
  // 进度条扫过的角度
  public float sweepAngle = 0;
  // 绘制时间，单位为ms
  public long animatorDuration = 1000;
  // 进度条颜色
  public int progressColor = Color.RED;

  // 显示的进度
  public int progress;
  // 进度条中间的文字
  public int firstTextColor = Color.RED;
  public float firstTextSize = 56;

  /**
   * Captions drawn below the number; initAttributes keeps the empty initial value when the
   * attribute is absent.
   */
  public String secondText = "";
  public String thirdText = "";
  public int secondTextColor = Color.RED;
  public int thirdTextColor = Color.RED;
  public float secondTextSize = 56;
  public float thirdTextSize = 56;


  public ArcProgressBar(Context context) {

    this(context, null);

  }

  public ArcProgressBar(Context context, AttributeSet attrs) {

    this(context, attrs, 0);

  }

  public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {

    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);

  }

  public final void initAttributes(Context context, AttributeSet attrs) {

    // Attributes missing from XML fall back to the defaults given below, which differ from the
    // field initialisers (for example text size 20 rather than 56); the second and third texts
    // keep their empty initial text.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
    maxProgress = ta.getFloat(R.styleable.ArcProgressBar_arc_max_progress, 500);
    arcBgColor = ta.getColor(R.styleable.ArcProgressBar_arc_bg_color, Color.YELLOW);
    // getDimension returns pixels, and the int cast truncates them, so 12.7 px becomes a 12 px
    // stroke.
    strokeWidth = (int) ta.getDimension(R.styleable.ArcProgressBar_arc_stroke_width, 12);
    progressColor = ta.getColor(R.styleable.ArcProgressBar_arc_progress_color, Color.RED);
    ta.getString(R.styleable.ArcProgressBar_arc_first_text);
    firstTextSize = ta.getDimension(R.styleable.ArcProgressBar_arc_first_text_size, 20);
    firstTextColor = ta.getColor(R.styleable.ArcProgressBar_arc_first_text_color, Color.RED);
    secondText = Objects.toString(ta.getString(R.styleable.ArcProgressBar_arc_second_text), secondText);
    thirdText = Objects.toString(ta.getString(R.styleable.ArcProgressBar_arc_third_text), thirdText);
    secondTextSize = ta.getDimension(R.styleable.ArcProgressBar_arc_second_text_size, 20);
    thirdTextSize = ta.getDimension(R.styleable.ArcProgressBar_arc_third_text_size, 20);
    secondTextColor = ta.getColor(R.styleable.ArcProgressBar_arc_second_text_color, Color.RED);
    thirdTextColor = ta.getColor(R.styleable.ArcProgressBar_arc_third_text_color, Color.RED);
    angleSize = ta.getFloat(R.styleable.ArcProgressBar_arc_angle_size, 270);
    startAngle = ta.getFloat(R.styleable.ArcProgressBar_arc_start_angle, 135);
    // Returns the TypedArray to the framework for reuse, so it has to come after the last
    // attribute is read.
    ta.recycle();

  }

  @Override
  public void onDraw(Canvas canvas) {

    super.onDraw(canvas);
    // Integer division, so an odd width of 401 gives centerX 200.
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;

    RectF rectF = new RectF();

    // The arc box is a square sized from width alone, inset by the full stroke so the thick stroke
    // and its round caps stay inside. With width 400 and stroke 12, centerX is 200, left and top
    // are 32, and right and bottom are 368.
    rectF.left = centerX * 0.1f + strokeWidth;
    rectF.top = rectF.left;
    rectF.right = centerX * 1.9f - strokeWidth;
    rectF.bottom = rectF.right;
    // The order matters: the background arc comes first so the progress arc paints over it, and
    // the texts and ring follow on top.
    drawBackgroundArc(canvas, rectF);
    drawProgressArc(canvas, rectF);
    drawFirstText(canvas, centerX);
    drawSecondText(canvas, centerX);
    drawThirdText(canvas, centerX);
    drawOuterRing(canvas, centerX, centerY);

  }

  public final void drawProgressArc(Canvas canvas, RectF rectF) {

    Paint progressPaint = new Paint();
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setColor(progressColor);
    progressPaint.setAntiAlias(true);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    // Angles run clockwise from three o'clock. With start 135 and size 270, the arc starts at the
    // lower left, passes over the top and ends at the lower right, leaving the gap at the bottom.
    canvas.drawArc(rectF, startAngle, sweepAngle, false, progressPaint);

  }

  public final void drawFirstText(Canvas canvas, float centerX) {

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(firstTextColor);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(firstTextSize);
    Rect rect = new Rect();
    String text = progress + "";
    paint.getTextBounds(text, 0, text.length(), rect);
    // The baseline is the view's vertical centre plus a third of the digits' height, using integer
    // division. The number is progress as an int, so it moves in whole steps as the arc animates.
    canvas.drawText(text, centerX, rect.height() / 3 + getHeight() / 2, paint);

  }

  public final void drawSecondText(Canvas canvas, float centerX) {

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(secondTextColor);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(secondTextSize);
    Rect rect = new Rect();
    String text = secondText;
    paint.getTextBounds(text, 0, text.length(), rect);
    // The baseline is height/1.7 plus half the caption's bounds plus its full measured height
    // again, so the caption drops by 1.5 times its own height. For height 400 and a 20 px tall
    // caption: 235.3 + 10 + 20 = 265.3. The third caption uses height/1.5 and sits lower.
    canvas.drawText(
        text,
        centerX,
        getHeight() / 1.7f + rect.height() / 2 + measureTextHeight(secondText, secondTextSize),
        paint);
  }

  public final void drawThirdText(Canvas canvas, float centerX) {

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(thirdTextColor);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(thirdTextSize);
    Rect rect = new Rect();
    String text = thirdText;
    paint.getTextBounds(text, 0, text.length(), rect);
    canvas.drawText(
        text,
        centerX,
        getHeight() / 1.5f + rect.height() / 2 + measureTextHeight(thirdText, thirdTextSize),
        paint);
  }

  /**
   * Uses a fresh Paint with only the size set and measures the bounds of the actual glyphs. An
   * empty string gives 0, and text without descenders measures shorter than text with them.
   */
  public final float measureTextHeight(String string, float textSize) {

    Paint paint = new Paint();
    paint.setTextSize(textSize);
    Rect rect = new Rect();
    paint.getTextBounds(string, 0, string.length(), rect);
    return rect.height();
  }

  public final void drawBackgroundArc(Canvas canvas, RectF rectF) {

    Paint arcPaint = new Paint();
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(strokeWidth);
    arcPaint.setAntiAlias(true);
    arcPaint.setColor(arcBgColor);
    arcPaint.setStrokeCap(Paint.Cap.ROUND);
    // Always spans the full angleSize, marking the track that the progress arc fills.
    canvas.drawArc(rectF, startAngle, angleSize, false, arcPaint);

  }

  /**
   * 设置最大进度值
   */
  public void setMaxProgress(int maxProgress) {

    if (maxProgress < 0) {
      throw new IllegalArgumentException("Progress value can not be less than 0 ");
    }
    this.maxProgress = maxProgress;
  }

  /**
   * 设置一般情况的进度
   */
  public void setProgress(float start, float to) {

    if (to < 0) {
      throw new IllegalArgumentException("Progress value can not be less than 0");
    }
    // 如果进度一样的话，就不再进行刷新
    if (start == to) {
      return;
    }
    // Both ends are converted from progress units to degrees. With max 500 and size 270, going
    // from 100 to 250 animates from 54 to 135 degrees. A target above max clamps to the full
    // angleSize, and the target is truncated to whole degrees. Equal start and to values return
    // before any of this, with no animation and no redraw.
    float faceProgress = start / maxProgress * angleSize;
    if (to <= maxProgress) {
      sweepAngle = (int) (to / maxProgress * angleSize);
    } else {
      sweepAngle = (int) (maxProgress / maxProgress * angleSize);
    }
    animateProgress(faceProgress, sweepAngle);
  }

  /*设置进度动画*/
  public final void animateProgress(float start, float to) {

    ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, to);
    valueAnimator.setDuration(animatorDuration);
    valueAnimator.setTarget(sweepAngle);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {

        updateProgress(animation);
      }
    });
    valueAnimator.start();

  }

  public void updateProgress(ValueAnimator animation) {

    // The number is back-derived from the current angle, so 135 degrees of 270 with max 500 gives
    // 250. The int cast truncates, so the number counts up together with the arc.
    sweepAngle = (Float) animation.getAnimatedValue();
    progress = (int) (sweepAngle / angleSize * maxProgress);

    invalidate();

  }

  public final void drawOuterRing(Canvas canvas, float centerX, float centerY) {

    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    paint.setAntiAlias(true);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setColor(progressColor);
    // Centred on the view's centre using its height, unlike the arc box, which uses width only.
    // Its radius is half the width minus 2, which keeps the 2 px stroke inside the view.
    canvas.drawCircle(centerX, centerY, (getWidth() * 0.5f) - 2, paint);

  }

  /**
   * 设置动画时间
   */
  public void setAnimatorDuration(long animatorDuration) {

    // Zero is accepted and makes the animation jump straight to its end value.
    if (animatorDuration < 0) {
      throw new IllegalArgumentException("Duration value can not be less than 0");
    }
    this.animatorDuration = animatorDuration;
  }

  /**
   * 设置圆弧的背景色
   */
  public void setArcBgColor(int arcBgColor) {

    // Only the int 0, which is fully transparent black, is rejected; other transparent colours
    // pass.
    if (arcBgColor == 0) {
      throw new IllegalArgumentException("Color can no be 0");
    }
    this.arcBgColor = arcBgColor;
  }

  /**
   * 设置进度条颜色
   */
  public void setProgressColor(int progressColor) {

    if (progressColor == 0) {
      throw new IllegalArgumentException("Color can no be 0");
    }
    this.progressColor = progressColor;
  }

  public void setFirstText(String firstText) {

  }

  public void setSecondText(String secondText) {

    this.secondText = secondText;
  }

  public void setThirdText(String thirdText) {

    this.thirdText = thirdText;
  }

  public void setFirstTextColor(int firstTextColor) {

    if (firstTextColor == 0) {
      throw new IllegalArgumentException("Color value can not be less than 0");
    }
    this.firstTextColor = firstTextColor;
  }

  public void setSecondTextColor(int secondTextColor) {

    if (secondTextColor == 0) {
      throw new IllegalArgumentException("Color value can not be less than 0");
    }
    this.secondTextColor = secondTextColor;
  }

  public void setFirstTextSize(float firstTextSize) {

    // Written as !(x > 0) so that zero and NaN are rejected along with negatives.
    if (!(firstTextSize > 0)) {
      throw new IllegalArgumentException("textSize can not be less than 0");
    }
    this.firstTextSize = firstTextSize;
  }

  public void setSecondTextSize(float secondTextSize) {

    if (!(secondTextSize > 0)) {
      throw new IllegalArgumentException("textSize can not be less than 0");
    }
    this.secondTextSize = secondTextSize;
  }

  public void setThirdTextSize(float thirdTextSize) {

    if (!(thirdTextSize > 0)) {
      throw new IllegalArgumentException("textSize can not be less than 0");
    }
    this.thirdTextSize = thirdTextSize;
  }

  public void setStrokeWidth(int strokeWidth) {

    if (strokeWidth < 0) {
      throw new IllegalArgumentException("strokeWidth value can not be less than 0");
    }
    this.strokeWidth = strokeWidth;
  }

  public void setStartAngle(int startAngle) {

    this.startAngle = startAngle;
  }

  /**
   * angleSize also scales the value-to-degree conversion in setProgress and updateProgress, so
   * change it before calling setProgress.
   */
  public void setAngleSize(int angleSize) {

    this.angleSize = angleSize;
  }
}
