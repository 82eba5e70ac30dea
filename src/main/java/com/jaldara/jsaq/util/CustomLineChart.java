/*
 * Draws one or more polylines of integer readings on a shared grid, labels every fourth x slot,
 * adds a legend per line, and on a press shows the first line's value in a bubble at the nearest
 * point. Callers set pollutantType, charInfo and lineInfos before the view is drawn, and onDraw
 * reads them on every pass. onDraw records the pixel positions of drawn points in pointXs and
 * pointYs. onTouchEvent keeps a press in mEvent and requests a redraw, and during that redraw
 * getPointIndex maps the press x to an index in those arrays. All drawing runs inside one try
 * block.
 */
package com.jaldara.jsaq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldara.jsaq.R;

import java.text.DecimalFormat;
import java.util.List;

public class CustomLineChart extends View {
	/**
	 * Compared only with Constants.Pollutant.CO: that value shows readings divided by 1000 with
	 * three decimals, and any other value shows the raw integer.
	 */
	public int pollutantType;
	public CharInfo charInfo;
	/**
	 * The first entry sets the vertical scale, the number of x slots and the highlighted value;
	 * later lines are drawn on the same scale.
	 */
	public List<LineInfo> lineInfos;
	Paint paint = new Paint();
	/**
	 * Used only for CO values, for example 1234 divided by 1000 becomes 1.234.
	 */
	DecimalFormat df = new DecimalFormat("0.000");
	private MotionEvent mEvent = null;
	/**
	 * White marks each drawn point, blue marks the pressed point, and AQIbg backs the value
	 * bubble; only the constructors that take an AttributeSet load them.
	 */
	Bitmap pointStyleWhite, pointStyleBlue, AQIbg;
	// x coordinates of the drawn points
	int[] pointXs;
	// y coordinates of the drawn points
	int[] pointYs;

	/**
	 * Loads none of the bitmaps, so the three bitmap fields stay null with this constructor.
	 */
	public CustomLineChart(Context context) {
		super(context);
	}

	public CustomLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		BitmapDrawable mapDrawablewhite = new BitmapDrawable(getResources()
				.openRawResource(R.drawable.circle_white));
		BitmapDrawable mapDrawableblue = new BitmapDrawable(getResources()
				.openRawResource(R.drawable.circle_blue));
		BitmapDrawable AQIbgbit = new BitmapDrawable(getResources()
				.openRawResource(R.drawable.tap));
		Bitmap mPointStylewhite = mapDrawablewhite.getBitmap();
		Bitmap mPointStyleblue = mapDrawableblue.getBitmap();
		Bitmap mPointStyleAQIbg = AQIbgbit.getBitmap();
		Matrix matrix = new Matrix();
		// A scale of 1 on both axes, so createBitmap yields same-size copies of the decoded
		// resources.
		matrix.postScale(1.0f, 1.0f);
		pointStyleWhite = Bitmap.createBitmap(mPointStylewhite, 0, 0,
				mPointStylewhite.getWidth(), mPointStylewhite.getHeight(),
				matrix, true);
		pointStyleBlue = Bitmap.createBitmap(mPointStyleblue, 0, 0,
				mPointStyleblue.getWidth(), mPointStyleblue.getHeight(), matrix,
				true);
		AQIbg = Bitmap.createBitmap(mPointStyleAQIbg, 0, 0,
				mPointStyleAQIbg.getWidth(), mPointStyleAQIbg.getHeight(),
				matrix, true);
	}

	public CustomLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		BitmapDrawable mapDrawablewhite = new BitmapDrawable(getResources()
				.openRawResource(R.drawable.circle_white));
		BitmapDrawable mapDrawableblue = new BitmapDrawable(getResources()
				.openRawResource(R.drawable.circle_blue));
		BitmapDrawable AQIbgbit = new BitmapDrawable(getResources()
				.openRawResource(R.drawable.tap));
		Bitmap mPointStylewhite = mapDrawablewhite.getBitmap();
		Bitmap mPointStyleblue = mapDrawableblue.getBitmap();
		Bitmap mPointStyleAQIbg = AQIbgbit.getBitmap();
		Matrix matrix = new Matrix();
		matrix.postScale(1.0f, 1.0f);
		pointStyleWhite = Bitmap.createBitmap(mPointStylewhite, 0, 0,
				mPointStylewhite.getWidth(), mPointStylewhite.getHeight(),
				matrix, true);
		pointStyleBlue = Bitmap.createBitmap(mPointStyleblue, 0, 0,
				mPointStyleblue.getWidth(), mPointStyleblue.getHeight(), matrix,
				true);
		AQIbg = Bitmap.createBitmap(mPointStyleAQIbg, 0, 0,
				mPointStyleAQIbg.getWidth(), mPointStyleAQIbg.getHeight(),
				matrix, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		try {

			/**
			 * 1：获取控件的画布宽高 2：计算坐标系的宽和高 3：获取最大y轴坐标值,比係數
			 */
			paint.setColor(Color.WHITE);
			paint.setTextSize(20);
			paint.setTypeface(Typeface.DEFAULT_BOLD);

			// The plot area is the padded view inset by Helper.dp2px(20, ...) on every side; x
			// labels are drawn below stopY and the legend near the bottom edge.
			int startX = (int) (getPaddingLeft() + Helper.dp2px(20,
					getContext()));
			int startY = (int) (getPaddingTop() + Helper.dp2px(20,
					getContext()));
			int stopX = (int) (getWidth() - getPaddingRight() - Helper.dp2px(
					20, getContext()));
			int stopY = (int) (getHeight() - getPaddingBottom() - Helper.dp2px(
					20, getContext()));
			// 坐标系的宽和高
			int xLineLength = stopX - startX;
			int yLineLength = stopY - startY;
			// 比係數
			int[] points = lineInfos.get(0).getPoints();
			// Headroom: the top of the axis is 1.5 times the first line's largest value, truncated
			// to int. With a maximum of 100 and yLineLength 300, heighest is 150 and scaleY is 2.
			// If no value is above 0 this divides by zero in float, but then no point passes the
			// positive test below.
			int heighest = 0;
			for (int i : points) {
				if (i > heighest) {
					heighest = i;
				}
			}
			heighest = (int) (heighest * 1.5);
			float scaleY = (float) yLineLength / heighest;

			// draw x line scale and split x line
			paint.setColor(Color.WHITE);
			// Needs at least two points, because with one point xStep divides by zero and the
			// catch ends the frame. xPoint[i] is startX + (i+1)*xStep, the integer-step x of data
			// point i+1.
			int xSpliteNum = points.length - 1;
			Integer[] xPoint = new Integer[xSpliteNum];
			int xStep = xLineLength / xSpliteNum;
			int xLine = startX;
			for (int i = 0; i < xSpliteNum; i++) {
				xLine += xStep;
				xPoint[i] = xLine;
			}

			String xScaleDownLabel[] = charInfo.getxScaleDownLable();
			int j = 0;
			// Label j goes on xPoint[4j]. With 25 points there are 24 slots, labels land on slots
			// 0, 4, ..., 20, and the check after the loop puts the next label, if any, on the last
			// slot.
			for (int i = 0; i < xPoint.length && j < xScaleDownLabel.length; i++) {
				if (i % 4 == 0) {
					paint.setColor(Color.WHITE);
					paint.setTextSize(14);
					paint.setTypeface(Typeface.DEFAULT);
					paint.setTextAlign(Align.CENTER);
					canvas.drawText(xScaleDownLabel[j], xPoint[i], stopY
							+ Helper.dp2px(15, getContext()), paint);
					++j;
				}
			}
			if (j < xScaleDownLabel.length)
				canvas.drawText(xScaleDownLabel[j], xPoint[xPoint.length - 1],
						stopY + Helper.dp2px(15, getContext()), paint);
			// draw line info and point

			int z = 0;
			xLineLength = (stopX - startX);
			xSpliteNum = points.length - 1;
			// A float step here, so each data point's x is truncated on its own instead of
			// accumulating the integer xStep used for labels.
			float stepX = (float) xLineLength / xSpliteNum;
			while (z < lineInfos.size()) {

				// 2：获取各点
				LineInfo lineInfo = lineInfos.get(z);
				int lastStepX = -1, lastStepY = -1, pointX, pointY;
				for (int i = 0; i < lineInfo.getPoints().length; i++) {
					pointX = startX + (int) (i * stepX);

					// pointY counts down from yLineLength: a value of 100 at scaleY 2 with
					// yLineLength 300 gives pointY 100.
					pointY = yLineLength - (int) (lineInfo.getPoints()[i] * scaleY);

					// draw point
					if (lineInfo.getPoints()[i] > 0) {
						// Only values above 0 are drawn and stored, and lastStepX/Y keep the
						// previous drawn point, so the next segment bridges any gap of zero or
						// negative values.
						paint.setColor(lineInfo.getPointColor());
						canvas.drawBitmap(pointStyleWhite, pointX
								- pointStyleWhite.getWidth() / 2, pointY
								- pointStyleWhite.getHeight() / 2, paint);

						// draw point line.
						if (lastStepX != -1 && lastStepY != -1) {
							// Runs only from a line's second drawn point on, because -1 means
							// nothing has been drawn yet on this line.
							paint.setColor(lineInfo.getLineColor());
							paint.setStrokeWidth(2);
							canvas.drawLine(lastStepX, lastStepY, pointX,
									pointY, paint);
						}
						// Every line writes into the same arrays, sized to the first line. For each
						// index, the last line with a positive value there sets the stored position.
						if (pointXs == null || pointXs.length != points.length) {
							pointXs = new int[points.length];
							pointYs = new int[points.length];
						}

						// Skips indexes past the first line's length when a later line has more
						// points.
						if (i < pointXs.length) {
							pointXs[i] = pointX;
							pointYs[i] = pointY;
						}

						lastStepX = pointX;
						lastStepY = pointY;
					}
				}

				// draw bottom legend
				int markY = getHeight() - 40;
				// Legend slots divide the axis width by lineInfos.size() + 1 in integer steps:
				// width 600 with two lines gives 200, so the markers sit at startX + 170 and
				// startX + 370.
				int markX = xLineLength / (lineInfos.size() + 1) * (z + 1)
						+ startX - 30;
				// 标记点
				paint.setColor(lineInfo.getPointColor());
				canvas.drawCircle(markX, markY, 3, paint);
				// 标记线
				paint.setColor(lineInfo.getLineColor());
				paint.setStrokeWidth(1.5f);
				canvas.drawLine(markX - 10, markY, markX + 10, markY, paint);
				// 文字注释
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Align.LEFT);
				canvas.drawText(lineInfo.getName(), markX + 10, markY + 5,
						paint);
				z++;
			}

			// The highlight shows the first line's value but uses the position stored in
			// pointXs/pointYs for that index.
			if (mEvent != null) {
				int index = getPointIndex(pointStyleWhite.getWidth());
				// Index -1 means the press matched no stored point, and a first-line value of 0 or
				// less at that index also draws nothing.
				if (index != -1 && lineInfos.get(0).getPoints()[index] > 0) {
					int area_x = pointXs[index];
					int area_y = pointYs[index];
					canvas.drawBitmap(pointStyleBlue, area_x
							- pointStyleBlue.getWidth() / 2, area_y
							- pointStyleBlue.getWidth() / 2, paint);

					// Vertical guide from the top of the view to just below the x axis, drawn with
					// the colour and stroke width the legend left on paint.
					canvas.drawLine(area_x, 0, area_x,
							(Helper.dp2px(5, getContext()) + stopY), paint);
					int aqi = lineInfos.get(0).getPoints()[index];
					String aqi_s = aqi + "";
					float aqi_f;
					if (pollutantType == Constants.Pollutant.CO) {
						aqi_f = (float) aqi / 1000;
						aqi_s = df.format(aqi_f);
					}
					paint.setTextSize(24);
					if (pollutantType != Constants.Pollutant.CO) {
						// Points in the last four slots (index above xSpliteNum - 4, e.g. 21 to 24
						// of 25 points) put the bubble left of the point, 1.5 bubble widths back;
						// other points put it a quarter width to the right.
						if (index > xSpliteNum - 4) {
							canvas.drawBitmap(AQIbg, area_x
									- (AQIbg.getWidth() / 2) * 3,
									Helper.dp2px(20, getContext())
											- AQIbg.getHeight() / 2, paint);
							canvas.drawText(
									aqi_s,
									area_x - AQIbg.getWidth()
											- Helper.dp2px(11, getContext()),
									Helper.dp2px(20, getContext())
											+ AQIbg.getHeight() / 3 - 2, paint);
						} else {
							canvas.drawBitmap(AQIbg, area_x
									+ AQIbg.getWidth() / 4,
									Helper.dp2px(20, getContext())
											- AQIbg.getHeight() / 2, paint);
							canvas.drawText(
									aqi_s,
									area_x + AQIbg.getWidth() / 2,
									Helper.dp2px(20, getContext())
											+ AQIbg.getHeight() / 3 - 2, paint);
						}
					} else {
						// Same placement as above, with the text moved 4 pixels further left.
						if (index > xSpliteNum - 4) {
							canvas.drawBitmap(AQIbg, area_x
									- (AQIbg.getWidth() / 2) * 3,
									Helper.dp2px(20, getContext())
											- AQIbg.getHeight() / 2, paint);
							canvas.drawText(
									aqi_s,
									area_x - AQIbg.getWidth()
											- Helper.dp2px(11, getContext())
											- 4,
									Helper.dp2px(20, getContext())
											+ AQIbg.getHeight() / 3 - 2, paint);
						} else {
							canvas.drawBitmap(AQIbg, area_x
									+ AQIbg.getWidth() / 4,
									Helper.dp2px(20, getContext())
											- AQIbg.getHeight() / 2, paint);
							canvas.drawText(
									aqi_s,
									area_x + AQIbg.getWidth() / 2 - 4,
									Helper.dp2px(20, getContext())
											+ AQIbg.getHeight() / 3 - 2, paint);
						}
					}
				}

			}
		} catch (Exception e) {
			// Any failure, such as an empty lineInfos, a missing label array or null bitmaps,
			// abandons the rest of the frame and passes to the logging wrapper.
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * areaX is a tolerance on each side of a point. A press at or left of the first stored x
	 * returns 0, a press at or right of the last stored x returns the last index, and any other
	 * press returns the lowest index within areaX. It returns -1 if no index matches or nothing
	 * has been stored yet. With points at 125 and 150 and a 20-pixel bitmap, a press at 130
	 * returns the index at 125.
	 */
	private int getPointIndex(int areaX) {
		int result = -1;
		if (pointXs != null) {
			for (int i = 0; i < pointXs.length; i++) {
				if (mEvent.getX() <= pointXs[0]) {
					result = i;
					break;
				} else if (mEvent.getX() >= pointXs[pointXs.length - 1]) {
					result = pointXs.length - 1;
					break;
				} else if (mEvent != null
						&& mEvent.getX() > (pointXs[i] - areaX)
						&& mEvent.getX() < (pointXs[i] + areaX)
						&& mEvent.getX() >= pointXs[0]
						&& mEvent.getX() <= pointXs[pointXs.length - 1]) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int ea = event.getAction();

		// Only a press is kept, as a copy, since the event is recycled after dispatch. Any other
		// action clears it, and the highlight goes at the next redraw. Returning false declines
		// the gesture, so this view gets no move or up events after ACTION_DOWN.
		mEvent = null;

		switch (ea) {
		case MotionEvent.ACTION_DOWN:
			mEvent = MotionEvent.obtain(event);
			invalidate();
			break;
		default:
			break;
		}

		return false;
	}
}
