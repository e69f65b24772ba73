/*
 * Shows an editable caption as text that the user can drag, pinch-scale and rotate, and writes
 * each change back to the shared caption object: its rects, the layout margins, and the json keys
 * slot_scale and slot_rotate. The inner TouchListener sorts each event into a mode (none, drag,
 * zoom or pinch) from touch slop and from the span and angle between the first two pointers.
 * ScaleListener adds the rotation detector's output to pinchDelta, and that total decides when
 * rotation takes over. With limitOutOfBounds set, each transform is first tried on a copy of the
 * caption's baseRect and is refused or nudged back if it leaves clipRect. updateText and
 * buildTextLayout set up a TextFitter to size the slot's text, and most methods use editCaption
 * with no null check, so setEditCaption must come first.
 */
package com.zalrolix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.autofit.TextFitter;
import app.font2.FontConfig;
import app.gesture3.RotationGestureDetector;
import app.log.Logger;
import app.garlevel.UpsellInfo;
import app.template.TextSlot;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.common.MDCart;
import com.zalrolix.repository.AccountRepository;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDMultiBaseCaption;

import org.json.JSONException;

@SuppressWarnings("unused")
public class TextTouchView extends MDTextView {
	public static final int DEFAULT_VALUE = 0;
	/**
	 * Values for TouchListener.mode. MODE_PINCH is the rotate mode, entered once the detector's
	 * accumulated rotation passes 5.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_PINCH = 3;
	/**
	 * Screen coordinates of the latest event. They are stored before the action switch so the move
	 * test can compare them with downRawX/downRawY.
	 */
	public int lastRawX;
	public int lastRawY;
	public int downRawX;
	public int downRawY;
	public MDMultiBaseCaption editCaption;
	/**
	 * Wall-clock time of ACTION_DOWN, used for the 200 ms tap window on ACTION_UP.
	 */
	public long downTime = 0;
	public int touchSlop = 0;
	/**
	 * Running total of the detector's rotation with its sign flipped. It is reset when a
	 * two-finger gesture loses a finger.
	 */
	public float pinchDelta = 0;
	public TapListener clickListener = null;
	public TouchBoundsListener boundsListener = null;
	public TouchActionListener touchActionListener;
	public TouchListener touchHandler = new TouchListener();
	public TextFitter textMeasurer;
	public TextTouchView(Context context) {
		super(context);
		init(context);
	}
	
	public TextTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TextTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Called from every constructor. It reads the device's scaled touch slop and creates the
	 * rotation detector that feeds pinchDelta.
	 */
	public final void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		gestureDetector = new RotationGestureDetector(
				context, new ScaleListener());
	}
	
	public RotationGestureDetector gestureDetector;
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Fills the placeholders with the account body and the shipping first name, using "" when
	 * either is missing. For example, "From %sender%" with no account gives "From ". The slot's
	 * sampleText must be non-null.
	 */
	public String getSampleText() {
		String text = getSlot().sampleText;
		if (text.contains("%sender%")) {
			UpsellInfo account = AccountRepository.getInstance().getAccount();
			String sender = account == null || TextUtils.isEmpty(
					account.body) ? "" : account.body;
			text = text.replace("%sender%", sender);
		}
		if (text.contains("%recipient%")) {
			ShippingAddress address = MDCart.getInstance().shippingAddress;
			String name = address == null || TextUtils.isEmpty(address.getFirstName()) ? "" : address.getFirstName();
			text = text.replace("%recipient%", name);
		}
		return text;
	}
	
	/**
	 * Moves the caption at most 4 px per call toward the inside of clipRect. Only the first
	 * violated edge is handled, checked in the order left, top, right, bottom. Example: clip
	 * 0..100 and rect -2..50 give deltaX = min(4, 100-50) = 4. The shift goes through translateBy,
	 * so it is checked against the bounds again and may still be refused.
	 */
	public final void keepRectInBounds(RectF desireRect) {
		if (editCaption.clipRect.isEmpty()) return;
		// A rect as wide or as tall as the clip can never fit, so no nudge is tried.
		if (desireRect.width() >= editCaption.clipRect.width() || desireRect.height() >= editCaption.clipRect.height())
			return;
		if (desireRect.left <= editCaption.clipRect.left) {
			float deltaX = Math.min(4, editCaption.clipRect.right - desireRect.right);
			translateBy(new PointF(deltaX, 0));
			return;
		}
		if (desireRect.top <= editCaption.clipRect.top) {
			float deltaY = Math.min(4, editCaption.clipRect.bottom - desireRect.bottom);
			translateBy(new PointF(0, deltaY));
			return;
		}
		if (desireRect.right >= editCaption.clipRect.right) {
			float deltaX = Math.min(4, desireRect.left - editCaption.clipRect.left);
			translateBy(new PointF(-deltaX, 0));
			return;
		}
		if (desireRect.bottom >= editCaption.clipRect.bottom) {
			float deltaY = Math.min(4, desireRect.top - editCaption.clipRect.top);
			translateBy(new PointF(0, -deltaY));
		}
	}
	
	/**
	 * Notifies onDragStart on every step, including refused ones. When limiting is on, it
	 * translates a copy of baseRect and then rotates it by the view's rotation about the copy's
	 * original centre. If the result fits, the whole delta is applied. Otherwise only the dominant
	 * axis is kept.
	 */
	public final void translateBy(PointF delta) {
		if (touchActionListener != null)
			touchActionListener.onDragStart();
		RectF bound = editCaption.clipRect;
		if (limitOutOfBounds && bound != null) {
			RectF desireRect = new RectF(editCaption.baseRect);
			Matrix matrix = new Matrix();
			matrix.postTranslate(delta.x, delta.y);
			matrix.postRotate(getRotation(), desireRect.centerX(), desireRect.centerY());
			matrix.mapRect(desireRect);
			boolean contains = bound.contains(desireRect);
			
			if (!contains) {
				
				// Outside the bounds, a move is only allowed when it brings the rect back towards them
				if (Math.abs(delta.x) > Math.abs(delta.y)) {
					// The minor axis is zeroed on the caller's PointF itself, so the applied move
					// is along one axis only. Example: delta (5,2) with a result of left -3 and
					// right 40 inside clip 0..100 passes the check and moves by (5,0).
					delta.y = 0;
					if (delta.x > 0) {
						// Moving right is allowed only while the rect sticks out past the left
						// edge and not past the right one. The other three branches mirror this.
						if (desireRect.left >= bound.left || desireRect.right >= bound.right) {
							if (boundsListener != null) {
								boundsListener.onOutOfBounds();
							}
							return;
						}
					} else {
						if (desireRect.right <= bound.right || desireRect.left <= bound.left) {
							if (boundsListener != null) {
								boundsListener.onOutOfBounds();
							}
							return;
						}
					}
				} else {
					delta.x = 0;
					if (delta.y > 0) {
						if (desireRect.top >= bound.top || desireRect.bottom >= bound.bottom) {
							if (boundsListener != null) {
								boundsListener.onOutOfBounds();
							}
							return;
						}
					} else {
						if (desireRect.bottom <= bound.bottom || desireRect.top <= bound.top) {
							if (boundsListener != null) {
								boundsListener.onOutOfBounds();
							}
							return;
						}
					}
				}
			}
		}
		applyMove(delta);
	}
	
	public void setOnClickListener(TapListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setTextChangeListener(TextChangeListener textChangeListener) {
	}
	
	public void setGestureListener(GestureListener gestureListener) {
	}
	
	public void setTouchBoundsListener(TouchBoundsListener handler) {
		this.boundsListener = handler;
	}
	
	public void setTouchActionListener(TouchActionListener listener) {
		this.touchActionListener = listener;
	}
	
	public void setRotateEnable(boolean rotateEnable) {
		this.rotateEnable = rotateEnable;
	}
	
	public void setZoomEnable(boolean zoomEnable) {
		this.zoomEnable = zoomEnable;
	}
	
	public void setLimitOutOfBounds(boolean limit) {
		this.limitOutOfBounds = limit;
	}
	
	/**
	 * Keeps per-gesture state between events. Each onTouch call reads and updates the fields
	 * below, so the order of events matters.
	 */
	public final class TouchListener implements OnTouchListener {
		public int mode = MODE_NONE;
		public PointF lastPoint = new PointF();
		public PointF midPoint = new PointF();
		public float prevAngle;
		public float prevSpan = 1;
		/**
		 * Span recorded at the first two-finger down of a gesture. Zero means unset; it is cleared
		 * on up, on cancel, and when a finger leaves a two-finger gesture.
		 */
		public float startSpan = 0;
		/**
		 * Set once a zoom has moved far enough from startSpan. While set and zooming, rotation
		 * cannot switch the mode to pinch.
		 */
		public boolean pinchLocked = false;
		public float dragX;
		public float dragY;
		public float prevRawX;
		public float prevRawY;
		/**
		 * Masked action of the previous event. Its initial 0 equals ACTION_DOWN.
		 */
		public int lastAction;
		public PointF downPoint=null;
		
		/**
		 * Distance between pointers 0 and 1. For example, (0,0) and (3,4) give 5. With one pointer
		 * it returns 1, so the zoom division never divides by zero.
		 */
		public static float getSpan(MotionEvent event) {
			if (event.getPointerCount() < 2) return 1;
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x*x + y*y);
		}
		
		/**
		 * Angle of the line from pointer 1 to pointer 0, from atan2, in degrees between -180 and
		 * 180. It returns 0 with fewer than two pointers.
		 */
		public static float getAngle(MotionEvent event) {
			if (event.getPointerCount() < 2) return 0;
			double deltaX = (event.getX(0) - event.getX(1));
			double deltaY = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(deltaY, deltaX);
			return (float) Math.toDegrees(radians);
		}
		
		public final void getMidpoint(PointF point, MotionEvent event) {
			if (event.getPointerCount() < 2) {
				// With a single pointer this stores half that pointer's coordinates.
				point.set((event.getX(0) / 2), (event.getY(0) / 2));
				return;
			}
			float x = (event.getX(0) + event.getX(1));
			float y = (event.getY(0) + event.getY(1));
			point.set(x / 2, y / 2);
		}
		
		public static void savePoint(PointF point, MotionEvent event) {
			point.set(event.getX(), event.getY());
		}
		
		public final void setMode(int mode) {
			this.mode = mode;
		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public final boolean onTouch(View v, MotionEvent event) {
			RotationGestureDetector gestureDetector = TextTouchView.this.gestureDetector;
			
			int innerAction = event.getAction() & MotionEvent.ACTION_MASK;
			
			try {
				// The detector gets every event first. Its IllegalArgumentException is caught so
				// this view's own handling still runs.
				if (!gestureDetector.inProgress) {
					gestureDetector.processPointerDown(event, innerAction);
				} else {
					gestureDetector.processTouch(event, innerAction);
				}
			} catch (IllegalArgumentException exp) {
				exp.printStackTrace();
			}
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				
				case MotionEvent.ACTION_DOWN: {
					Logger.debug(TextTouchView.class.getSimpleName(),
							"TextTouchView - onTouch--->>>ACTION_DOWN count = "
									+ event.getPointerCount());
					downRawX = (int) event.getRawX();
					downRawY = (int) event.getRawY();
					prevRawX = event.getRawX();
					prevRawY = event.getRawY();
					
					lastPoint.set(event.getX(), event.getY());
					// ACTION_DOWN normally carries one pointer, so the mode usually stays NONE
					// until movement passes the slop.
					if (event.getPointerCount() > 1) {
						setMode(MODE_DRAG);
					} else {
						setMode(MODE_NONE);
					}
					downTime = System.currentTimeMillis();
					//记录第一个点的位置
					downPoint = lastPoint;
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					Logger.debug(TextTouchView.class.getSimpleName(),
							"TextTouchView - onTouch--->>>ACTION_POINTER_DOWN count = "
									+ event.getPointerCount());
					// Angle and span baselines for the new finger layout, so later moves measure
					// change from here.
					prevAngle = getAngle(event);
					prevSpan = getSpan(event);
					//save pinch start distance
					if (event.getPointerCount() == 2 && startSpan == 0) {
						startSpan = getSpan(event);
					}
					// The midpoint is taken only when the fingers are more than 10 px apart.
					if (prevSpan > 10) {
						getMidpoint(midPoint, event);
					}
					// Back to NONE so the next move classifies the gesture again.
					setMode(MODE_NONE);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float span = getSpan(event);
					float tempX = Math.abs(downRawX - lastRawX);
					float tempY = Math.abs(downRawY - lastRawY);
					// Counts as movement when either raw axis has gone beyond the slop since
					// ACTION_DOWN.
					boolean isMove = !(tempX <= touchSlop && tempY <= touchSlop);
					if (isMove && event.getPointerCount() == 1) {
						setMode(MODE_DRAG);
					} else if (mode != MODE_PINCH && event.getPointerCount() > 1) {
						if (Math.abs(prevSpan - span) > touchSlop) {
							setMode(MODE_ZOOM);
						}
					}
					if (mode == MODE_ZOOM && (Math.abs(startSpan - span) > touchSlop * 1.5F)) {
						pinchLocked = true;
					}
					// Accumulated rotation beyond 5 turns the gesture into rotation, unless a
					// locked zoom is running.
					if (event.getPointerCount() > 1 && Math.abs(pinchDelta) > 5 && (!pinchLocked ||
							mode != MODE_ZOOM)) {
						pinchLocked = false;
						setMode(MODE_PINCH);
					}
					switch (mode) {
						case MODE_NONE:
							lastPoint = new PointF(event.getX(), event.getY());
							break;
						case MODE_DRAG: {
							// First drag move after a finger lifted. It only re-syncs lastPoint
							// and returns before lastAction is recorded, so lastAction stays UP.
							if (lastAction == MotionEvent.ACTION_POINTER_UP) {
								lastAction = MotionEvent.ACTION_UP;
								savePoint(lastPoint, event);
								Logger.debug(TextTouchView.class.getSimpleName(),
                                        "TextTouchView - onTouch--->>>ACTION_POINTER_UP count = "
                                                + event.getPointerCount());
								return true;
							}
							Logger.debug(TextTouchView.class.getSimpleName(),
									"TextTouchView - onTouch--->>>ACTION_MOVE --- DRAG , count = "
											+ event.getPointerCount());
							
							// A pointer outside the view's own area ends the drag.
							if (event.getX() <= 0 || event.getY() <= 0 || event.getX() > getWidth() || event.getY() > getHeight()) {
								setMode(MODE_NONE);
								return true;
							}
							dragX = dragX + event.getRawX() - prevRawX;
							dragY = dragY + event.getRawY() - prevRawY;
							new PointF(dragX, dragY);
							// Raw screen coordinates are used because the view moves with each
							// step, which shifts its local coordinates.
							translateBy(new PointF(event.getRawX() - prevRawX, event.getRawY() - prevRawY));
							prevRawX = event.getRawX();
							prevRawY = event.getRawY();
							
							lastPoint = new PointF(event.getX(), event.getY());
							break;
						}
						case MODE_ZOOM: {
							Logger.debug(TextTouchView.class.getSimpleName(),
									"TextTouchView - onTouch--->>>ACTION_MOVE --- ZOOM "
											+ ", count = " + event.getPointerCount());
							if (zoomEnable) {
								float curSpan = getSpan(event);
								// Scale factor for this step. Example: prevSpan 200 and curSpan
								// 220 give 1.1, and a baseScale of 0.5 becomes 0.55.
								float scale = curSpan / prevSpan;
								if (curSpan > 10) {
									if (curSpan > prevSpan + 1 || curSpan < prevSpan - 1) {
										if (touchActionListener != null)
											touchActionListener.onZoomStart();
										float baseScale = editCaption.getBaseScale();
										float scalePower = baseScale * scale;
										// Steps that would bring the scale to 0.35 or below are
										// skipped, but prevSpan is still advanced below.
										if (!(scalePower <= 0.35F)) {
											boolean outOfBounds = false;
											RectF bound = editCaption.clipRect;
											if (limitOutOfBounds && bound != null) {
												RectF desireRect = new RectF(editCaption.baseRect);
												Matrix matrix = new Matrix();
												matrix.postScale(scale, scale, desireRect.centerX(), desireRect.centerY());
												matrix.postRotate(getRotation(), desireRect.centerX(), desireRect.centerY());
												matrix.mapRect(desireRect);
												// Only growth that leaves the clip is refused and
												// nudged back. Shrinking is always allowed.
												if (!bound.contains(desireRect) && scalePower >= baseScale) {
													if (boundsListener != null) {
														boundsListener.onOutOfBounds();
													}
													keepRectInBounds(desireRect);
													outOfBounds = true;
												}
											}
											if (!outOfBounds) {
												Matrix scaleMatrix = new Matrix();
												scaleMatrix.postScale(scale, scale, editCaption.contentRect.centerX(),
														editCaption.contentRect.centerY());
												// Both rects scale about the content centre, and
												// updateRects then brings the caption's other values
												// in line with them.
												scaleMatrix.mapRect(editCaption.contentRect);
												scaleMatrix.mapRect(editCaption.baseRect);
												editCaption.updateRects();
												float newScale = editCaption.getBaseScale() * scale;
												try {
													editCaption.json.put("slot_scale", newScale);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												setLineHeight(editCaption.getLineHeightValue());
												setSlotHeight(editCaption.getSlotHeight());
												ViewGroup.MarginLayoutParams default_layout_params = (ViewGroup.MarginLayoutParams) getLayoutParams();
												default_layout_params.width = editCaption.getContentSize().x;
												default_layout_params.height = editCaption.getContentSize().y;
												// Margin plus translation equals the caption
												// position, so the view appears exactly where the
												// caption is.
												default_layout_params.leftMargin =
														Math.round(editCaption.getPosition().x - getTranslationX());
												default_layout_params.topMargin =
														Math.round(editCaption.getPosition().y - getTranslationY());
												setLayoutParams(default_layout_params);
												// Bold slots take the line height as text size,
												// multi-line slots fit the sample text to the new
												// line height, and all others are fitted again
												// through updateText.
												if (getSlot().isBold) {
													setTextSize(getTextLineHeight());
												} else if (getSlot().isMultiLine()) {
													if (textMeasurer == null) {
														textMeasurer = new TextFitter();
													}
													textMeasurer.letterSpacing = getMyLetterSpacing();
													float baseSize;
													if (getSlot().isMultiLine()) {
														baseSize = editCaption.getLineHeightValue();
													} else {
														baseSize = getSlot().lineHeight;
														// default line height ratio when the slot defines none
														if (Math.abs(baseSize - 0F) < 0.01F) {
															baseSize = 0.73394495F;
														}
														baseSize *= editCaption.getSlotSize().y;
													}
													FontConfig font = getWdFont();
													// Filled once, from the font or a fixed glyph
													// string, and reused by later zoom steps.
													if (sampleText == null) {
														sampleText = font != null ? font.getSampleText() : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
													}
													float fitTextSize = textMeasurer.fitTextSize(baseSize, font != null ? font.getTypeface() : null, sampleText);
													setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize);
												} else {
													updateText();
												}
												
												if (showCompoundDrawable) {
													// Layout width was just reset to the content size,
													// so the drawable's extra width is added again.
													applyCompoundDrawable();
												}
											}
										}
										prevSpan = curSpan;
									}
									getMidpoint(midPoint, event);
								}
							}
							break;
						}
						case MODE_PINCH: {
							if (rotateEnable) {
								float curAngle = getAngle(event);
								// New absolute rotation: the current rotation plus the change in
								// finger angle since the previous move event, kept within
								// -360..360.
								float deltaAngle = TextTouchView.this.getRotation() + curAngle - prevAngle;
								if (deltaAngle > 360) {
									deltaAngle -= 360;
								}
								if (deltaAngle < -360) {
									deltaAngle += 360;
								}
								// Steps that change rotation by more than 30 degrees are ignored.
								// Example: rotation 10, prevAngle 170 and curAngle -175 give -335,
								// a jump of 345, so it is skipped. This happens when atan2 wraps
								// past ±180.
								if (!(Math.abs(deltaAngle - TextTouchView.this.getRotation()) > 30.0F)) {
									if (touchActionListener != null)
										touchActionListener.onRotateStart();
									boolean outOfBounds = false;
									// The new angle is tested on a rotated copy of baseRect. If it
									// leaves the clip, the rotation is refused and the caption is
									// nudged.
									if (limitOutOfBounds && editCaption.clipRect != null) {
										RectF desireRect = new RectF(editCaption.baseRect);
										Matrix matrix = new Matrix();
										matrix.postRotate(deltaAngle, desireRect.centerX(), desireRect.centerY());
										matrix.mapRect(desireRect);
										if (!editCaption.clipRect.contains(desireRect)) {
											if (boundsListener != null) {
												boundsListener.onOutOfBounds();
											}
											keepRectInBounds(desireRect);
											outOfBounds = true;
										}
									}
									if (!outOfBounds) {
										TextTouchView.this.setRotation(deltaAngle);
										// save to caption
										try {
											editCaption.json.put("slot_rotate", deltaAngle);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								// The baselines move on even when the step was refused, so the
								// next step measures from here.
								prevAngle = curAngle;
								getMidpoint(midPoint, event);
								lastPoint = new PointF(event.getX(), event.getY());
							}
							break;
						}
					}
					break;
				}
				
				// Clears the pinch state. The mode is left as it was.
				case MotionEvent.ACTION_CANCEL: {
					pinchLocked = false;
					startSpan = 0;
					Logger.debug(TextTouchView.class.getSimpleName(),
							"TextTouchView - onTouch--->>>ACTION_CANCEL count = " + event.getPointerCount());
					break;
				}
				
				case MotionEvent.ACTION_UP: {
					pinchLocked = false;
					startSpan = 0;
					// This up ends a gesture whose other finger already lifted. It only records
					// ACTION_UP.
					if (lastAction == MotionEvent.ACTION_POINTER_UP) {
						Logger.debug("TextTouchView",
                                "TextTouchView - onTouch--->>>ACTION_POINTER_UP count = "
                                        + event.getPointerCount());
						lastAction = MotionEvent.ACTION_UP;
						break;
					}
					Logger.debug("TextTouchView",
							"TextTouchView - onTouch--->>>ACTION_UP count = " + event.getPointerCount());
					setMode(MODE_NONE);
					if (clickListener != null) {
						//是时间内的触摸，判断是否有移动，移动了则放弃
						if (lastAction == 0) {
                            if (isTouchOnDrawable(TextTouchView.this, event)) {
                                clickListener.onDeleteClick();
                            } else {
                                clickListener.onContentClick();
                            }
                        } else if (lastAction == MotionEvent.ACTION_MOVE && System.currentTimeMillis() - downTime <= 200) {
                            float x = downPoint.x - lastPoint.x;
                            float y = downPoint.y - lastPoint.y;
                            if ((float) Math.sqrt(x * x + y * y) <= 80) {
                                if (isTouchOnDrawable(TextTouchView.this, event)) {
                                    clickListener.onDeleteClick();
                                } else {
                                    clickListener.onContentClick();
                                }
                            }
                        }
					}
					// NO BREAK HERE
				}
				// Also reached from ACTION_UP with one pointer, which takes the else branch and
				// returns before lastAction is recorded.
				case MotionEvent.ACTION_POINTER_UP: {
					Logger.debug("TextTouchView",
							"TextTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
					// The count still includes the lifting finger, so 2 means one finger stays
					// down. Only this branch reaches the update below, which sets lastAction to
					// ACTION_POINTER_UP for the next drag move and ACTION_UP to check.
					if (event.getPointerCount() == 2) {
						setMode(MODE_ZOOM);
						pinchDelta = 0;
						pinchLocked = false;
						startSpan = 0;
					} else {
						setMode(MODE_DRAG);
						savePoint(lastPoint, event);
						return true;
					}
				}
			}
			// Stores the action and first-pointer point as the baseline for the next event.
			lastAction = event.getAction() & MotionEvent.ACTION_MASK;
			savePoint(lastPoint, event);
			return true;
		}
	}
	
	public interface TapListener {
		void onDeleteClick();
		void onContentClick();
	}
	
	public interface TextChangeListener {
		void onTextChanged();
	}
	
	public interface GestureListener {
		void onGestureChanged();
	}
	
	public interface TouchBoundsListener {
		void onOutOfBounds();
	}
	
	/**
	 * onDragStart fires on each drag step, not once per drag.
	 */
	public interface TouchActionListener {
		void onDragStart();
		
		void onZoomStart();
		
		void onRotateStart();
	}
	
	public boolean showCompoundDrawable = false;
	public Drawable compoundDrawable = getResources().getDrawable(
			android.R.drawable.presence_offline);
	public boolean limitOutOfBounds = false;
	public boolean zoomEnable = true;
	public boolean rotateEnable = true;
	public boolean showSampleText = false;
	public boolean showPlaceHolder = false;
	
	public void setShowSampleText(boolean showSampleText) {
		this.showSampleText = showSampleText;
	}
	
	public void setShowPlaceHolder(boolean showPlaceHolder) {
		this.showPlaceHolder = showPlaceHolder;
	}
	
	/**
	 * Only enabling has an immediate effect, through applyCompoundDrawable.
	 */
	public void setShowCompoundDrawable(boolean showCompoundDrawable) {
		this.showCompoundDrawable = showCompoundDrawable;
		if (this.showCompoundDrawable) {
			applyCompoundDrawable();
		}
	}
	
	/**
	 * A hit needs a right compound drawable (index 2), an ACTION_UP, and an x past the drawable's
	 * left edge. Example: width 300, right padding 10 and a 40 px drawable need x > 250.
	 */
	public static boolean isTouchOnDrawable(TextTouchView view, MotionEvent event) {
		return view.showCompoundDrawable && view.getCompoundDrawables()[2] != null
				&& event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > view.getWidth() - view.getPaddingRight()
				- view.compoundDrawable.getBounds().width();
	}
	
	/**
	 * Returns null when the slot, caption or text is null. Multi-line slots get a line height of
	 * slot height × line ratio. The height limit is the clip height minus top spacing on both
	 * sides, capped to maxLine lines plus gaps. Example: line height 20, spacing 0.5 and maxLine 3
	 * give 60 + 20·2·0.5 = 80.
	 */
	public final TextFitter.FitResult buildTextLayout(MDMultiBaseCaption caption, String text, FontConfig font, boolean trimText) {
		TextSlot slot = getSlot();
		if (slot != null && caption != null && text != null) {
			if (textMeasurer == null) {
				textMeasurer = new TextFitter();
			}
			textMeasurer.font = font;
			textMeasurer.text = text;
			float maxWidth = caption.clipRect.width();
			
			if (slot.isMultiLine()) {
				float unitValue = caption.getSlotHeight();
				float lineRatio = caption.getLineHeight();
				float lineHeight = unitValue * lineRatio;
				
				float maxHeight = caption.clipRect.height()
						- unitValue * slot.topSpacing * 2;
				float extraSpacing = slot.lineSpacing
						+ (textMeasurer.font != null ? textMeasurer.font.lineSpacing : 0);
				
				textMeasurer.lineSpacing = lineHeight * extraSpacing;
				
				if (slot.maxLine > 0) {
					maxHeight = Math.min(maxHeight, lineHeight * slot.maxLine
							+ lineHeight * (slot.maxLine - 1) * extraSpacing);
				}
				textMeasurer.baseSize = lineHeight;
				
				// Width plus both paddings must fit the canvas, or the width is cut to match.
				if (maxWidth + caption.getHorizontalPadding() * 2 > caption.canvasRect.width()) {
					maxWidth = caption.canvasRect.width() - caption.getHorizontalPadding() * 2;
				}
				textMeasurer.bounds = new RectF(0, 0, maxWidth, maxHeight);
			} else {
				textMeasurer.bounds = new RectF(0, 0, maxWidth, caption.contentRect.height());
			}
			
			textMeasurer.spec = slot;
			textMeasurer.letterSpacing = getMyLetterSpacing();
			// Unless the slot fixes it, letter spacing comes from the font at the caption's font
			// size.
			if (!slot.fixedLetterSpacing && font != null) {
				textMeasurer.letterSpacing = font.getLetterSpacing(caption.getFontSize());
			}
			textMeasurer.trimText = trimText;
			return textMeasurer.computeFit();
		}
		return null;
	}
	
	/**
	 * Picks the text in order: custom text, then the slot default, then sample text with trimming
	 * when showSampleText is on, then the placeholder if still empty. It fits that text to the
	 * slot size and sets it on the view. It returns null without changing anything when both slot
	 * dimensions are negative.
	 */
	public final TextFitter.FitResult updateText() {
		if (textMeasurer == null) {
			textMeasurer = new TextFitter();
		}
		
		boolean trimTextForSample = false;
		PointF slotSize = editCaption.getSlotSize();
		
		if (slotSize.x < 0 && slotSize.y < 0) {
			return null;
		}
		
		float unitValue = editCaption.getLineHeightValue();
		textMeasurer.baseSize = editCaption.getFontSize() * unitValue;
		textMeasurer.spec = getSlot();
		textMeasurer.font = getWdFont();
		
		String displayText = null;
		if (editCaption.hasCustomText() || !TextUtils.isEmpty(editCaption.getCustomText())) {
			displayText = editCaption.getCustomText();
		} else {
			BaseTemplateSlot sp = textMeasurer.spec;
			displayText = sp.defaultText;
			if (showSampleText && !TextUtils.isEmpty(sp.sampleText)) {
				trimTextForSample = true;
				displayText = getSampleText();
			}
		}
		if (showPlaceHolder && TextUtils.isEmpty(displayText) && !TextUtils.isEmpty(editCaption.getPlaceholder())) {
			displayText = editCaption.getPlaceholder();
		}
		
		textMeasurer.text = displayText;
		textMeasurer.letterSpacing = getMyLetterSpacing();
		textMeasurer.bounds = new RectF(0, 0, slotSize.x, slotSize.y);
		
		textMeasurer.trimText = trimTextForSample;
		TextFitter.FitResult layout = textMeasurer.computeFit();
		
		if (textMeasurer.spec.isBold) {
			setTextSize(getTextLineHeight());
		} else if (layout != null) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.fontSize);
			
			if (trimTextForSample) {
				// For sample text, the line height is changed only when it differs by more than 1
				// px.
				if (Math.abs(layout.lineHeight - getTextLineHeight()) > 1F) {
					setLineHeight(layout.lineHeight);
				}
			}
		}
		
		setText(displayText);
		
		return layout;
	}
	
	public void setEditCaption(MDMultiBaseCaption editCaption) {
		this.editCaption = editCaption;
	}
	
	public final class ScaleListener extends RotationGestureDetector.SimpleRotationListener {
		@Override
		public final void onRotate(RotationGestureDetector detector) {
			// Each callback subtracts the detector's rotation, so pinchDelta builds up over the
			// gesture.
			TextTouchView.this.pinchDelta -= detector.getRotation();
		}
	}
	
	/**
	 * Shifts both caption rects and re-derives the margins with no bounds check, so callers such
	 * as translateBy do that first.
	 */
	public final void applyMove(PointF delta) {
		MDMultiBaseCaption caption = editCaption;
		Matrix matrix = new Matrix();
		matrix.postTranslate(delta.x, delta.y);
		matrix.mapRect(caption.contentRect);
		matrix.mapRect(caption.baseRect);
		caption.updateRects();
		ViewGroup.MarginLayoutParams default_layout_params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		default_layout_params.leftMargin =
				Math.round(editCaption.getPosition().x - getTranslationX());
		default_layout_params.topMargin =
				Math.round(editCaption.getPosition().y - getTranslationY());
		setLayoutParams(default_layout_params);
	}
	
	public final void applyCompoundDrawable() {
		// A square drawable one quarter of the slot height wide, for example 20 px for a height of
		// 80. Each call adds that width to the current layout width.
		int width = (int) (editCaption.getSlotSize().y * 0.25F);
		int height = width;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = params.width + width;
		compoundDrawable.setBounds(0, 0, width, height);
		setCompoundDrawables(null, null, compoundDrawable, null);
	}
	
}
