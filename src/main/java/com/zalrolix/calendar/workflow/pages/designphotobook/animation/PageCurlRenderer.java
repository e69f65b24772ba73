/*
 * Draws the curl pages and two optional caption strings onto a GLSurfaceView with the
 * fixed-function OpenGL ES 1.0 pipeline. onSurfaceChanged stores the surface size, sets pageRect
 * to the visible area in GL units and an orthographic projection over it, then calls
 * updatePageRects. updatePageRects insets pageRect by the pixel margins, splits or shifts it into
 * the left and right page rects, and pushes the resulting pixel texture size to the host view.
 * onDrawFrame clears to backgroundColor, draws topText under the left page and bottomText under
 * the right page, then draws every page in the order they sit in drawables. Surface sizes whose
 * orientation disagrees with the display are ignored.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.animation;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalrolix.fpuk.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.core3.AppState;

import app.config.ViewUtils;

import app.log.Logger;

import app.display.ScreenUtils;

import curl.CurlPage;

/**
 * This class is responsible of rendering pages and page texts on a provided GL surface.
 */
public final class PageCurlRenderer implements GLSurfaceView.Renderer {

	/**
	 * Log tag taken from the class name.
	 */
	public static final String TAG = PageCurlRenderer.class.getSimpleName();

	/** Host view of this renderer */
	public interface CurlHost {
	}

	// Pages to draw
	public Vector<CurlPage> drawables;
	// Observer for this renderer
	public CurlHost host;

	/**
	 * Visible area in GL units, set in onSurfaceChanged with top = 1 and bottom = -1, so its RectF
	 * height() is negative (-2).
	 */
	public RectF pageRect;

	/**
	 * Page areas in the same GL units as pageRect; getPageRect hands out these instances directly.
	 */
	public RectF leftPageRect;
	public RectF rightPageRect;

	/**
	 * Caption size in sp, turned into pixels by ScreenUtils.sp2px in drawText.
	 */
	public float textSize = 13;
	public int textColor = AppState.getApplication().getColor(R.color.calendar_preview_text_color);

	/**
	 * Holds the one texture of the caption drawn most recently; drawText deletes and regenerates
	 * it on every call.
	 */
	public int[] textureIds = null;

	// 1: one page, 2: two pages
	public int pageMode = 1;

	/**
	 * Surface size in pixels, used to turn pixel values into GL units; both stay 0 until
	 * onSurfaceChanged accepts a size.
	 */
	public int surfaceWidth, surfaceHeight;
	
	public String topText, bottomText;
	/**
	 * Page insets in surface pixels; updatePageRects scales them into GL units.
	 */
	public RectF margins = new RectF();
	/**
	 * ARGB colour used as the clear colour each frame.
	 */
	public int backgroundColor;

	/**
	 * Creates the renderer for the given host view.
	 * 
	 * @param host Parent view object
	 */
	public PageCurlRenderer(CurlHost host) {
		pageRect = new RectF();
		this.host = host;
		drawables = new Vector<CurlPage>();
		leftPageRect = new RectF();
		rightPageRect = new RectF();
	}

	/**
	 * Adds given page to vector of drawable objects.
	 * 
	 * @param page CurlPage which is added to vector.
	 */
	public final void addDrawable(CurlPage page) {
		// remove first to prevent adding multiple times
		removeDrawable(page);
		// After the removal above, the page sits exactly once at the end, so it is drawn after all
		// others.
		drawables.add(page);
	}

	/**
	 * Compares the default display's pixel size; a square display counts as portrait.
	 */
	public static boolean isLandscape() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) AppState.getApplication().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displaymetrics);

		if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Renders text into a bitmap, uploads it as a new texture and draws it as one quad centred on
	 * the chosen page (1 left, 2 right) just below that page's bottom edge.
	 */
	public final void drawText(GL10 gl, String text, int pageSide) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		if (textureIds != null)
			gl.glDeleteTextures(1, textureIds, 0);
		textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		int ssp = ScreenUtils.sp2px(AppState.getApplication(), textSize);
		Bitmap tmpBitmap = ViewUtils.getFontBitmap(AppState.getApplication(), ssp, text, 0, textColor);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmpBitmap, 0);
		// Bitmap width in pixels scaled to GL units, e.g. 200 px on a 1000 px surface with
		// pageRect width 3.0 gives 0.6.
		float screenWidth = tmpBitmap.getWidth() / (surfaceWidth * 1.0f) * (pageRect.width());
		// Pixel gap left in a 30 dp band after the text height; the next line turns it into a GL
		// offset.
		float screenHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 30) - tmpBitmap.getHeight();
		// pageRect.height() is negative, so these pixel heights become downward offsets, e.g. 20
		// px on an 800 px surface gives 20 / 800 * -2 = -0.05.
		float screenTop = screenHeight / (surfaceHeight * 1.0f) * (pageRect.height());
		float screenBottom = tmpBitmap.getHeight() / (surfaceHeight * 1.0f) * (pageRect.height());

		// Text quad, centered horizontally and placed relative to the page bottom
		float[] texturePointsArray = null;

		// 1: left page, 2: right page
		if (pageSide == 1) {
			// Corners in strip order: upper-left, upper-right, lower-left, lower-right, with the
			// quad inset by half the spare page width on each side.
			texturePointsArray = new float[] { leftPageRect.left + (leftPageRect.width() - screenWidth) / 2,
					leftPageRect.bottom + screenTop, leftPageRect.right - (leftPageRect.width() - screenWidth) / 2,
					leftPageRect.bottom + screenTop, leftPageRect.left + (leftPageRect.width() - screenWidth) / 2,
					leftPageRect.bottom + screenBottom + screenTop, leftPageRect.right - (leftPageRect.width() - screenWidth) / 2,
					leftPageRect.bottom + screenBottom + screenTop, };
		} else if (pageSide == 2) {
			texturePointsArray = new float[] { rightPageRect.left + (rightPageRect.width() - screenWidth) / 2,
					rightPageRect.bottom + screenTop, rightPageRect.right - (rightPageRect.width() - screenWidth) / 2,
					rightPageRect.bottom + screenTop, rightPageRect.left + (rightPageRect.width() - screenWidth) / 2,
					rightPageRect.bottom + screenBottom + screenTop, rightPageRect.right - (rightPageRect.width() - screenWidth) / 2,
					rightPageRect.bottom + screenBottom + screenTop, };
		}

		// Four vertices of two 4-byte floats each: 32 bytes, in a direct native-order buffer so GL
		// can read it.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		// Texture row t = 0, the bitmap's first row, maps to the upper pair of vertices, so the
		// text is upright.
		floatBuffer.put(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, });
		floatBuffer.position(0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);

		byteBuffer = ByteBuffer.allocateDirect(texturePointsArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(texturePointsArray);
		floatBuffer.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, floatBuffer);
		// Four vertices as a triangle strip make the two triangles of the quad.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// The pixels are already uploaded to GL, so the bitmap can be freed.
		tmpBitmap.recycle();
	}

	/**
	 * Gets left or right page rect
	 * 
	 * @return Page rect
	 */
	public final RectF getPageRect(int page) {
		// Any page value other than 1 or 2 yields null.
		if (page == 1) {
			return leftPageRect;
		} else if (page == 2) {
			return rightPageRect;
		}
		return null;
	}

	/**
	 * Removes all occurrences of given page from vector of drawable objects.
	 * 
	 * @param page CurlPage to be removed.
	 */
	public final void removeDrawable(CurlPage page) {
		// remove all occurrences
		while (drawables.remove(page))
			;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10
	 * )
	 */
	@Override
	public final synchronized void onDrawFrame(GL10 gl) { 
		    // Logs available system memory in whole MB on every frame.
		    ActivityManager activityManager = (ActivityManager) AppState.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	        activityManager.getMemoryInfo(memoryInfo);
	        Logger.d("Sys memory free", memoryInfo.availMem/(1024*1024)+" M");
	     
		 ((CALCurlView) host).prepareFrame(); 

		// Channels scaled from 0–255 to 0–1, e.g. a red value of 51 becomes 0.2.
		gl.glClearColor(Color.red(backgroundColor)/255.0f, Color.green(backgroundColor)/255.0f, Color.blue(backgroundColor)/255.0f, Color.alpha(backgroundColor)/255.0f);
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Resets the modelview matrix so nothing left from the previous frame shifts the drawing.
		gl.glLoadIdentity();

		// Captions are drawn before the pages, and depth testing is off, so pages paint over any
		// overlap.
		if (topText != null && topText.length() > 0)
			drawText(gl, topText, 1);
		if (bottomText != null && bottomText.length() > 0)
			drawText(gl, bottomText, 2);
			
		for (int i = 0; i < drawables.size(); i++) {
			CurlPage drawable = drawables.get(i);
			drawable.draw(gl);
		}
	}

	/**
	 * Updates the left and right page rects.
	 */
	public final void updatePageRects() {
		// No size yet; runs only after onSurfaceChanged has filled pageRect.
		if (pageRect.width() == 0 || pageRect.height() == 0) {
			return;
		}

		// Same orientation filter as onSurfaceChanged, so rects are not built from a mismatched
		// surface size.
		if ((isLandscape() && surfaceWidth < surfaceHeight) || (!isLandscape() && surfaceWidth > surfaceHeight)) {
			Logger.e(TAG, "updatePageRects--->Filtered, cause it is not real landscape");
			return;
		}

		// One-page mode: the right rect takes the whole inset area and the left rect is the same
		// size shifted one width to the left of it.
		if (pageMode == 1) {
			rightPageRect.set(pageRect);
			// Pixel margin to GL units, e.g. 50 px on a 1000 px surface with width 3.0 is 0.15.
			rightPageRect.left += margins.left / surfaceWidth * pageRect.width();
			rightPageRect.right -= margins.right / surfaceWidth * pageRect.width();
			// With the negative height, top moves down and bottom moves up, so both still shrink
			// the rect.
			rightPageRect.top += margins.top / surfaceHeight * pageRect.height();
			rightPageRect.bottom -= margins.bottom / surfaceHeight * pageRect.height();

			// left
			leftPageRect.set(rightPageRect);
			leftPageRect.offset(-rightPageRect.width(), 0);
			// Back to pixels; the negative heights cancel, e.g. width 2.7 of 3.0 on 1000 px gives
			// 900.
			int textureWidth = (int) (rightPageRect.width() * surfaceWidth / pageRect.width());
			int textureHeight = (int) (rightPageRect.height() * surfaceHeight / pageRect.height());
			CALCurlView c = ((CALCurlView) host);
			c.pageTextureWidth = textureWidth;
			c.pageTextureHeight = textureHeight;
			c.onPageSizeChanged();
			c.requestRender();
		} else if (pageMode == 2) { 
			rightPageRect.set(pageRect);
			rightPageRect.left += margins.left / surfaceWidth * pageRect.width();
			rightPageRect.right -= margins.right / surfaceWidth * pageRect.width();
			rightPageRect.top += margins.top / surfaceHeight * pageRect.height();
			rightPageRect.bottom -= margins.bottom / surfaceHeight * pageRect.height();

			// left
			leftPageRect.set(rightPageRect);
			leftPageRect.right = leftPageRect.centerX();
			rightPageRect.left = leftPageRect.right;
			
			int textureWidth = (int) (rightPageRect.width() * surfaceWidth / pageRect.width());
			int textureHeight = (int) (rightPageRect.height() * surfaceHeight / pageRect.height());
			CALCurlView c = ((CALCurlView) host);
			c.pageTextureWidth = textureWidth;
			c.pageTextureHeight = textureHeight;
			c.onPageSizeChanged();
			c.requestRender();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition.khronos
	 * .opengles.GL10, int, int)
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {

		if ((isLandscape() && width < height) || (!isLandscape() && width > height)) {
			Logger.e(TAG, "onSurfaceChanged--->Filtered, cause it is not real landscape");
			return;
		}

		// The surface fields must be set before updatePageRects, which divides by them.
		gl.glViewport(0, 0, width, height);
		surfaceWidth = width;
		surfaceHeight = height;

		// Aspect ratio sets the horizontal extent, e.g. 1000 × 800 gives 1.25 and a visible x
		// range of -1.25 to 1.25.
		float ratio = (float) width / height;
		pageRect.top = 1;
		pageRect.bottom = -1;
		pageRect.left = -ratio;
		pageRect.right = ratio;
		updatePageRects();

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Projects exactly pageRect onto the viewport, so page rects in GL units land at matching
		// screen positions.
		GLU.gluOrtho2D(gl, pageRect.left, pageRect.right, pageRect.bottom, pageRect.top);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition.khronos
	 * .opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		// Depth testing and culling off: overlap is decided only by draw order.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);

		// Reset the page textures so they are created again for the new GL context

		CALCurlView c = ((CALCurlView) host);
		// Each page's textures are set to null while holding that page's lock, so the reset cannot
		// interleave with other code synchronized on the same page.
		synchronized (c.firstPage) {
			c.firstPage.textures = null;
		}

		synchronized (c.secondPage) {
			c.secondPage.textures = null;
		}

		synchronized (c.thirdPage) {
			c.thirdPage.textures = null;
		}
	}

}
