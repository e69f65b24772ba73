/*
 * Shows one card template in an editor and wires the buttons that change the photo on it. The card
 * view is built only after the container's first layout pass, at the container's measured size.
 * The card's load callbacks switch the progress bar, the container's visibility and the four edit
 * buttons. Edit buttons act on the card's ImageTouchView and each click marks the host activity's
 * hasChanges. Done asks the activity to save the placement and then triggers back, and
 * photoReplaced tells the activity whether a new photo was chosen.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.editor;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDBaseSyleNiaFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardViewFactory;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.views.FlipAnimationListener;
import com.zalrolix.views.ImageTouchView;

public class MDSyleNiaEditorFragment extends MDBaseSyleNiaFragment {
	public FrameLayout container;
	public CardView cardView;
	public ProgressBar loadingBar;

	/**
	 * This is captured when the card reports onDiecutMissing, or fetched from cardView by the
	 * first button click. The activity's saveEditInfo reads it too.
	 */
	public ImageTouchView touchView;
	/**
	 * onPhotoSelectDone sets this and nothing here resets it. The activity returns it as the
	 * isPhotoReplaced extra.
	 */
	public boolean photoReplaced = false;

	public ImageButton originalButton;
	public ImageButton grayButton;
	public ImageButton rotateButton;
	public ImageButton flipButton;

	@Override
	public final void onPhotoSelectDone() {
		photoReplaced = true;
		// For the new photo, the mask helper's meta is reset. The low-resolution warning is then
		// recomputed against this template's cart item.
		if (cardView != null && cardView.photoView != null &&
			cardView.photoView.getMaskHelper() != null) {
			cardView.photoView.getMaskHelper().resetMeta();
		}

		if (cardView != null) {
			MDSyleNiaCart.CardItem cardItem = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId);
			boolean lowRes = cardView.isLowResolution(cardItem, null);
			if (cardView.warningView != null) {
				cardView.warningView.setVisibility(lowRes ? View.VISIBLE : View.GONE);
			}
		}

		// The host is marked changed only while it is not finishing. The cast assumes the host is
		// MDHoliayCardEditorActivity.
		if (getActivity() != null && !getActivity().isFinishing()) {
			((MDHoliayCardEditorActivity) getActivity()).hasChanges = true;
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.md_fragment_sylenia_editor, container, false);
		loadingBar = rootView.findViewById(R.id.loading);
		this.container = rootView.findViewById(R.id.layout_container);
		// The listener waits for the container's first layout so the measured width and height are
		// real sizes for the card. It removes itself first, so the card is created once and not on
		// every later layout pass.
		this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				MDSyleNiaEditorFragment.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				MDSyleNiaTemplate cardTemplate = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId);
				// When no template matches templateId, no card is built and the edit buttons are
				// disabled.
				if (cardTemplate != null) {
					cardView = CardViewFactory.getInstance().createCardView(getActivity(), cardTemplate,
						MDSyleNiaEditorFragment.this.container.getMeasuredWidth(),
						MDSyleNiaEditorFragment.this.container.getMeasuredHeight(), false, false,
						new CardView.CardStateListener() {
							@Override
							public void onLoadStarted() {
								// INVISIBLE, unlike GONE, keeps the container's layout space while
								// the progress bar shows.
								loadingBar.setVisibility(View.VISIBLE);
								MDSyleNiaEditorFragment.this.container.setVisibility(View.INVISIBLE);
								setButtonsEnabled(MDSyleNiaEditorFragment.this, false);
							}

							@Override
							public void onLoadFailed() {
								// On failure the container is shown again, but the edit buttons
								// stay disabled.
								loadingBar.setVisibility(View.GONE);
								MDSyleNiaEditorFragment.this.container.setVisibility(View.VISIBLE);
								setButtonsEnabled(MDSyleNiaEditorFragment.this, false);
							}

							@Override
							public void onDiecutMissing(CardView card) {
								// Of the three load callbacks, this is the only one that enables
								// the edit buttons. The touch view, photo-changed listener,
								// low-res warning and replace-photo handler are all set up here.
								loadingBar.setVisibility(View.GONE);
								MDSyleNiaEditorFragment.this.container.setVisibility(View.VISIBLE);
								touchView = cardView.getImageTouchView();

								cardView.setPhotoChangedListener((MDHoliayCardEditorActivity) getActivity());
								MDSyleNiaCart.CardItem cardItem = MDSyleNiaCart.getInstance()
									.getItemByTemplateID(templateId);
								boolean lowRes = cardView.isLowResolution(cardItem, null);
								if (cardView.warningView != null) {
									cardView.warningView.setVisibility(lowRes ? View.VISIBLE : View.GONE);
								}

								setButtonsEnabled(MDSyleNiaEditorFragment.this, true);

								cardView.setReplacePhotoListener(new CardView.ReplacePhotoListener() {
									@Override
									public void onReplacePhoto() {
										selectPhoto(cardView, new CaptionLoadingListener(MDSyleNiaEditorFragment.this));
									}
								});
							}
						});
					cardView.touchEnabled = true;

					// Index 0 puts the card beneath the container's other children in drawing
					// order.
					MDSyleNiaEditorFragment.this.container.addView(cardView, 0);

					// The params can be null, in which case the card keeps its default placement.
					// Otherwise it is centred in the container.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
					if (params != null) {
						params.gravity = Gravity.CENTER;
						cardView.setLayoutParams(params);
					}
				} else {
					setButtonsEnabled(MDSyleNiaEditorFragment.this, false);
				}
			}
		});

		originalButton = rootView.findViewById(R.id.button_original);
		if (originalButton != null) {
			originalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each edit button fetches touchView from cardView on first click if
					// onDiecutMissing has not set it yet.
					if (touchView == null) {
						touchView = cardView.getImageTouchView();
					}
					// filterEffectBitmap runs only when filterMode is not 0, so pressing Original
					// while already in mode 0 leaves the bitmap alone. hasChanges is set either
					// way.
					if (touchView != null && touchView.filterMode != 0) {
						touchView.filterEffectBitmap();
					}
					((MDHoliayCardEditorActivity) getActivity()).hasChanges = true;
				}
			});
		}

		grayButton = rootView.findViewById(R.id.button_gray);
		if (grayButton != null) {
			grayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (touchView == null) {
						touchView = cardView.getImageTouchView();
					}
					// Likewise, filterEffectBitmap runs only when the mode is not already 1.
					if (touchView != null && touchView.filterMode != 1) {
						touchView.filterEffectBitmap();
					}
					((MDHoliayCardEditorActivity) getActivity()).hasChanges = true;
				}
			});
		}

		rotateButton = rootView.findViewById(R.id.button_rotate);
		if (rotateButton != null) {
			rotateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (touchView == null) {
						touchView = cardView.getImageTouchView();
					}
					if (touchView != null && touchView.photoEditHelper != null) {
						// Rotating and clamping update imageMeta first, then the view animates to
						// the matrix rebuilt from that meta.
						touchView.photoEditHelper.rotateCounterClockwise();
						touchView.photoEditHelper.clampToBounds();
						MDPhotoEditHelper editHelper = touchView.photoEditHelper;
						touchView.animateTo(editHelper.buildMatrix(editHelper.imageMeta), false);
					}
					((MDHoliayCardEditorActivity) getActivity()).hasChanges = true;
				}
			});
		}

		flipButton = rootView.findViewById(R.id.button_flip);
		if (flipButton != null) {
			flipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (touchView == null) {
						touchView = cardView.getImageTouchView();
					}
					if (touchView != null && touchView.photoEditHelper != null) {
						// This relative meta is read before flipped is toggled, and only its
						// rotate value is used below to choose the flip axis.
						MDPhotoEditHelper.MDImageMeta meta = touchView.photoEditHelper.computeRelativeMeta();
						MDPhotoEditHelper editHelper = touchView.photoEditHelper;
						editHelper.imageMeta.flipped ^= true;
						editHelper.clampToBounds();
						// The animation is created once per touch view, with a 500 ms
						// accelerate-decelerate curve, and then reused. Each click only sets its
						// target matrix and axes.
						if (touchView.flipAnimation == null) {
							touchView.flipAnimation = touchView.new FlipAnimation();
							touchView.flipAnimation.setAnimationListener(new FlipAnimationListener(touchView));
							touchView.flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
							touchView.flipAnimation.setDuration(500L);
						}
						ImageTouchView.FlipAnimation animation = touchView.flipAnimation;
						editHelper = touchView.photoEditHelper;
						animation.mFlipMatrix = editHelper.buildMatrix(editHelper.imageMeta);
						animation.isFlip = false;
						// a photo turned sideways is flipped about the other axis
						if (!(Math.abs(meta.rotate - 1.5707963267948966) < 0.5)
							&& !(Math.abs(meta.rotate - 4.71238898038469) < 0.5)) {
							// Worked case: rotate 0 is more than 0.5 away from both π/2 (about
							// 1.571) and 3π/2 (about 4.712), so the flip turns about Y. Rotate 1.6
							// is within 0.5 of π/2, so the else branch turns about X.
							animation.rotateX = false;
							animation.rotateY = true;
							animation.rotateZ = false;
						} else {
							animation.rotateX = true;
							animation.rotateY = false;
							animation.rotateZ = false;
						}
						touchView.startAnimation(touchView.flipAnimation);
					}
					((MDHoliayCardEditorActivity) getActivity()).hasChanges = true;
				}
			});
		}

		ImageButton replaceButton = rootView.findViewById(R.id.button_replace);
		if (replaceButton != null) {
			replaceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Edit buttons are disabled while the new photo loads and re-enabled only on
					// onLoadComplete. A failed load leaves them disabled.
					selectPhoto(cardView, new CardView.PhotoRefreshListener() {
						@Override
						public void onLoadStarted() {
							setButtonsEnabled(MDSyleNiaEditorFragment.this, false);
						}

						@Override
						public void onLoadFailed() {
							setButtonsEnabled(MDSyleNiaEditorFragment.this, false);
						}

						@Override
						public void onLoadComplete() {
							setButtonsEnabled(MDSyleNiaEditorFragment.this, true);
						}
					});
				}
			});
		}

		Button doneButton = rootView.findViewById(R.id.button_done);
		if (doneButton != null) {
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// cardView is null-checked here, so Done can run before the card exists.
					// saveEditInfo clears hasChanges, so the onBackPressed that follows finishes
					// without the dialog.
					if (touchView == null && cardView != null) {
						touchView = cardView.getImageTouchView();
					}
					((MDHoliayCardEditorActivity) MDSyleNiaEditorFragment.this.getActivity()).saveEditInfo();

					getActivity().onBackPressed();
				}
			});
		}

		return rootView;
	}

	/**
	 * Only the four edit buttons are toggled, and any whose view was not found is skipped. Replace
	 * and Done are never changed here.
	 */
	public static void setButtonsEnabled(MDSyleNiaEditorFragment editorFragment, boolean enabled) {
		if (editorFragment.originalButton != null) {
			editorFragment.originalButton.setEnabled(enabled);
		}
		if (editorFragment.grayButton != null) {
			editorFragment.grayButton.setEnabled(enabled);
		}
		if (editorFragment.rotateButton != null) {
			editorFragment.rotateButton.setEnabled(enabled);
		}
		if (editorFragment.flipButton != null) {
			editorFragment.flipButton.setEnabled(enabled);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
