/*
 * Draws an image view either as a circle with optional rings or with rounded corners, a mode read
 * once from ConfigUtils.isCircleImageMode at construction. In circle mode draw crops the drawable
 * into a disc with getCroppedRoundBitmap, after painting any rings with drawBorderCircle. In
 * corner mode draw renders the normal view offscreen, erases a corner piece at each corner with a
 * DST_OUT paint, and copies the result to the canvas. Only the active mode's fields are set up.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.xiaoneng.uiutils.ConfigUtils;

import com.xiaoneng.xnchatui.R;

public class CustomImageView extends ImageView {

	private Context context;
	private boolean useCustomAttrs = false;//是否是带圆角或者圆形型样式

	/**
	 * Corner radius in dp; initAttributes scales it by screen density and truncates to an int, so
	 * density 2.625 turns 6 into 15 px.
	 */
	private int radiusX = 6;
	private int radiusY = 6;

	//圆形样式定义
	private int borderThickness = 0;
	/**
	 * Marker for an unset border colour. As an ARGB int, -1 is opaque white, so a white border
	 * colour compares equal to it and counts as unset.
	 */
	private int defaultColor = -1;
	private int borderOutsideColor = 0;
	private int borderInsideColor = 0;

	/**
	 * Set from the view size on the first circle draw and not updated afterwards, so later draws
	 * keep that first size for centring and radius.
	 */
	private int measuredWidth = 0; //控件测量的宽度
	private int measuredHeight = 0; //控件测量的高度

	public CustomImageView(Context context) {
		super(context);
		this.context = context;
		initAttributes(context, null);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(context, attrs);
	}

	private Paint cornerPaint;
	private Paint bitmapPaint;

	/* 初始化样式 */
	private void initAttributes(Context context, AttributeSet attrs) {
		useCustomAttrs = ConfigUtils.isCircleImageMode(context);
		if (useCustomAttrs) {
			setCustomAttributes(attrs);
		} else {
			final float density = context.getResources().getDisplayMetrics().density;
			radiusX *= density;
			radiusY *= density;

			cornerPaint = new Paint();
			cornerPaint.setColor(Color.WHITE);
			cornerPaint.setAntiAlias(true);
			// Drawing white through DST_OUT clears the destination under the path, leaving those
			// corner pixels transparent.
			cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

			bitmapPaint = new Paint();
			//声明一个Xfermode值为null的paint
			bitmapPaint.setXfermode(null);
		}

	}


	/**
	 * 自定义属性
	 * 
	 * @param attrs
	 */
	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XNRoundedimageview);

		borderThickness = a.getDimensionPixelSize(R.styleable.XNRoundedimageview_border_thickness, 0);
		borderOutsideColor = a.getColor(R.styleable.XNRoundedimageview_border_outside_color,
				defaultColor);
		borderInsideColor = a.getColor(R.styleable.XNRoundedimageview_border_inside_color, defaultColor);

		a.recycle();
	}

	/* 绘画图形 */
	@Override
	public void draw(Canvas canvas) {
		// Circle mode replaces the whole draw: super.draw is not called, so the background and
		// anything beyond the cropped drawable are not painted.
		if (useCustomAttrs) {
			drawCircleImage(canvas);
		} else {
			// The view is drawn into an offscreen ARGB_8888 bitmap so the corner erasure leaves
			// transparent pixels there, not holes in whatever the real canvas already holds. The
			// bitmap is recycled right after being copied out, unless a hardware canvas only
			// recorded it for later rendering.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			super.draw(c);

			drawTopLeftCorner(c);
			drawTopRightCorner(c);
			drawBottomLeftCorner(c);
			drawBottomRightCorner(c);

			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			if (!canvas.isHardwareAccelerated()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 创建圆形的图形
	 * 
	 * @param canvas
	 */
	private void drawCircleImage(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (null == drawable) {
			return;
		}
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		this.measure(0, 0);
		// Nine-patch content draws nothing in circle mode. Other drawables that hold no bitmap
		// (colours, shapes, vectors) are drawn into one at the view's size, and that is cropped.
		if (drawable.getClass() == NinePatchDrawable.class) {
			return;
		}
		Bitmap source;
		if (drawable instanceof BitmapDrawable) {
			source = ((BitmapDrawable) drawable).getBitmap();
		} else {
			source = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, getWidth(), getHeight());
			drawable.draw(new Canvas(source));
		}
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);


		if (measuredWidth == 0) {
			measuredWidth = getWidth();
		}
		if (measuredHeight == 0) {
			measuredHeight = getHeight();
		}
		int radius = 0;
		// For a 100 by 80 view with thickness 4 and both colours set, radius is 40 - 8 = 32; the
		// inner ring at 34 covers 32 to 36 and the outer at 38 covers 36 to 40.
		if (borderInsideColor != defaultColor && borderOutsideColor != defaultColor) {// 定义画两个边框，分别为外圆边框和内圆边框
			radius = (measuredWidth < measuredHeight ? measuredWidth : measuredHeight) / 2
					- 2 * borderThickness;
			drawBorderCircle(canvas, (radius + borderThickness / 2), borderInsideColor);
			drawBorderCircle(canvas, (radius + borderThickness + borderThickness / 2),
					borderOutsideColor);
		} else if (borderInsideColor != defaultColor && borderOutsideColor == defaultColor) {// 定义画一个边框
			// With one ring the same view gives radius 40 - 4 = 36 and a ring at 38 covering 36 to
			// 40.
			radius = (measuredWidth < measuredHeight ? measuredWidth : measuredHeight) / 2
					- borderThickness;
			drawBorderCircle(canvas, (radius + borderThickness / 2), borderInsideColor);
		} else if (borderInsideColor == defaultColor && borderOutsideColor != defaultColor) {// 定义画一个边框
			radius = (measuredWidth < measuredHeight ? measuredWidth : measuredHeight) / 2
					- borderThickness;
			drawBorderCircle(canvas, (radius + borderThickness / 2), borderOutsideColor);
		} else {// 没有边框
			radius = (measuredWidth < measuredHeight ? measuredWidth : measuredHeight) / 2;
		}
		Bitmap roundBitmap = getCroppedRoundBitmap(bitmap, radius);
		// The offsets centre the disc: a 100 by 80 view with radius 32 draws it at 18, 8.
		canvas.drawBitmap(roundBitmap, measuredWidth / 2 - radius, measuredHeight / 2 - radius, null);
	}

	/** 左上角扣出一个圆角（右上角同理）
	 * @param canvas
	 *           canvas
	 */
	private void drawTopLeftCorner(Canvas canvas) {
		// The piece lies between the corner and the rounded edge: lines run from (0, radiusY) to
		// the corner and on to (radiusX, 0), then the arc sweeps back on the 2*radiusX by
		// 2*radiusY oval from its top point to its left point.
		Path path = new Path();
		path.moveTo(0, radiusY);
		path.lineTo(0, 0);
		path.lineTo(radiusX, 0);
		path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
		path.close();

		canvas.drawPath(path, cornerPaint);
	}

	/** 左下角和右下角同理
	 * @param canvas
	 *           canvas
	 */
	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - radiusY);
		path.lineTo(0, getHeight());
		path.lineTo(radiusX, getHeight());
		// The arc starts at the oval's bottom point, angle 90, and sweeps to its left point,
		// closing the bottom-left piece.
		path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2 + 0, getHeight()), 90, 90);
		path.close();

		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - radiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - radiusY);
		// Starting at angle 0, the oval's right point, the arc sweeps clockwise to its bottom
		// point.
		path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
		path.close();

		canvas.drawPath(path, cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), radiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - radiusX, 0);
		// Starting at angle -90, the oval's top point, the arc sweeps clockwise to its right
		// point.
		path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2 + 0), -90, 90);
		path.close();

		canvas.drawPath(path, cornerPaint);
	}

	/**
	 * 获取圆形的位图
	 * 
	 * @param bitmap
	 * @param radius
	 * @return
	 */
	public Bitmap getCroppedRoundBitmap(Bitmap bitmap, int radius) {
		// The radius becomes the diameter, which is the side length of the returned square bitmap.
		radius *=2;

		int inWidth = bitmap.getWidth();
		int inHeight = bitmap.getHeight();

		if (inHeight > inWidth) {
			// Centre-crops the longer side to a square; a 200 by 300 bitmap is cut to 200 by 200
			// starting 50 pixels down.
			bitmap = Bitmap.createBitmap(bitmap, 0, (inHeight - inWidth) / 2, inWidth, inWidth);
		} else if (inHeight < inWidth) {
			bitmap = Bitmap.createBitmap(bitmap, (inWidth - inHeight) / 2, 0, inHeight, inHeight);
		}
		if ((bitmap.getWidth() != radius) || (bitmap.getHeight() != radius)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, radius, radius, true);
		}

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The disc is drawn first and the bitmap then through SRC_IN, which keeps bitmap pixels
		// only where the disc is opaque, so everything outside the circle stays transparent.
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 绘制边框圆环
	 * 
	 * @param canvas
	 * @param radius
	 * @param color
	 */
	private void drawBorderCircle(Canvas canvas, int radius, int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the radius, so the ring spans half the thickness either side of
		// it, around the centre of the first measured size.
		paint.setStrokeWidth(borderThickness);
		canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius, paint);
	}


}
