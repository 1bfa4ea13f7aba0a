/*
 * Shows a paged gallery of frames, nine per page, where each position has a thumbnail slot and its
 * own spinner, with Next and Previous controls. On the main-thread handler the list is filled from
 * AppUtils.getFrames() when a network is available. Then changePage picks the page, and
 * showPageThumbnails sets each slot's tag and starts its image load. Tapping a filled slot turns
 * the page and slot number into a list position and opens ImageViewsActivity with the frame as
 * JSON; on return the list is reloaded, and the page is pulled back if it now lies past the end.
 * The click listeners, the paging methods and the view binding all share pageIndex, totalCount and
 * frameList, and initViews must find every view before any of them run.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.objects.FrameData;
import com.android.progressview.ProgressView;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.google.gson.Gson;
import com.pelvavex.photosuit.analytics.ScreenTracker;
import com.pelvavex.photosuit.helper.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.pelvavex.photosuit.config.EmojiPaths;

import java.util.ArrayList;

/**
 * The nine thumbnail fields and nine spinner fields come in matching pairs: slot N's load
 * callbacks toggle only progressBarN, and resetThumbnails, clearThumbnails and applyThemeColor
 * each touch the slots one by one, so adding or removing a slot means editing each of those places
 * and pageSize together.
 */
public class MyWorksActivity extends LocalBaseActivity {
	private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4,
			thumbnail5, thumbnail6, thumbnail7, thumbnail8, thumbnail9;
	private ProgressBar progressBar1, progressBar2, progressBar3,
			progressBar4, progressBar5, progressBar6, progressBar7,
			progressBar8, progressBar9;
	private String logTag = getClass().getSimpleName();
	private DialogHelper dialogHelper = new DialogHelper();
	/**
	 * Created while the activity is built on the main thread, so it is bound to the main looper
	 * and the work that loadFrames posts can update views directly.
	 */
	private Handler handler = new Handler();
	/**
	 * Cleared and refilled by each loadFrames run; slot tags and the positions passed to the
	 * viewer both point into this list, so they only match the content present at the last
	 * showPageThumbnails.
	 */
	private ArrayList<FrameData> frameList = new ArrayList<FrameData>();
	View.OnClickListener thumbClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// The network check comes first, so an offline tap shows the message and never reaches
			// the viewer, even for a slot that already holds a frame.
			boolean isNet = AppUtils.isNetworkAvailable(getActivity());

			if (!isNet) {

				dialogHelper.showMessage(getActivity(), AppConstants.NO_INTERNET);
			}
			// Don't open the photo if there is no internet
			if (!isNet) {
				return;
			}

			// showPageThumbnails sets this tag and resetThumbnails sets it to null, so a slot past
			// the end of the list yields null here and the tap is only logged.
			FrameData frame = (FrameData) v
					.getTag();

			if (frame != null) {

				// The list position is the page start plus the slot offset; for example pageIndex
				// 2 and thumbnail4 give 2 * 9 + 3 = 21, which is the list index showPageThumbnails
				// bound to that slot.
				int position = pageIndex * pageSize;

				if (v == thumbnail1) {
					position = position + 0;

				} else if (v == thumbnail2) {
					position = position + 1;

				} else if (v == thumbnail3) {
					position = position + 2;

				} else if (v == thumbnail4) {
					position = position + 3;

				} else if (v == thumbnail5) {
					position = position + 4;

				} else if (v == thumbnail6) {
					position = position + 5;

				} else if (v == thumbnail7) {
					position = position + 6;

				} else if (v == thumbnail8) {
					position = position + 7;

				} else if (v == thumbnail9) {
					position = position + 8;
				}

				openFrameViewer(frame, position);

			} else {
				Logger.log(logTag, "No photo");
			}

		}
	};
	View.OnClickListener navClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// totalCount stays 0 until showPageThumbnails has seen a non-empty list, so paging is
			// ignored before the first successful load, and the simulated Previous click in
			// changePage does nothing in that state.
			if (totalCount == 0) {
				Logger.log(logTag, "total page is " + totalCount);
				return;
			}
			if (v == nextButton) {
				Logger.log(logTag, "page number:" + totalCount / pageSize);

				// Integer division gives the last page index when the count is not a multiple of
				// nine; with 20 frames it is 20 / 9 = 2, so Next on page 2 leaves the page
				// unchanged.
				if (pageIndex == (totalCount / pageSize)) {
					dimNextArrow();
					onPageChanged();
					onUserClick();
				} else {
					// When the count is an exact multiple, totalCount / pageSize is one past the
					// last real page, so this second check stops Next there: with 18 frames on
					// page 1 the next start is 18, equal to the size, and the page stays.
					int nextPageStart = (pageIndex + 1) * pageSize;

					if (frameList.size() == nextPageStart) {
						dimNextArrow();
						onPageChanged();
						onUserClick();
					} else {

						highlightNextArrow();
						highlightPreviousArrow();
						// changePage(1) increments pageIndex and redraws; the arrows are set first
						// so that updateNavArrows, which runs inside the redraw, can then apply
						// the end-of-range state for the new page.
						changePage(1);
						onPageChanged();
						onUserClick();
					}
				}

			} else if (v == previousButton) {

				// Page 0 is the lower bound, so this listener never drives pageIndex below zero.
				if (pageIndex == 0) {
					dimPreviousArrow();
					onPageChanged();
					onUserClick();
				} else {
					highlightNextArrow();
					highlightPreviousArrow();
					changePage(-1);
					onPageChanged();
					onUserClick();
				}
			}

		}

	};
	private ImageView previousArrow;
	private ImageView nextArrow;
	ImageLoader imageLoader;
	private TextView emptyText;
	private FrameLayout nextButton, previousButton;
	private TextView pageText;
	/**
	 * Must equal the number of thumbnail slots, because showPageThumbnails binds positions index
	 * to index + 8 and thumbClickListener adds offsets 0 to 8.
	 */
	private int pageSize = 9;
	/**
	 * Zero-based; only changePage changes it, and the parameter of loadFrames shadows it.
	 */
	private int pageIndex = 0;
	/**
	 * Total frames as last seen by showPageThumbnails; used for the page bound in navigation and
	 * sent to the viewer as the total.
	 */
	private int totalCount = 0;
	ProgressView progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallary);

		ScreenTracker.trackScreen(getActivity(), "My Works");
		initImageLoader();

		initViews();

		// Banner and interstitial ads are requested only when AppUtils.shouldShowAds allows it;
		// the banner is placed in the adLayout container.
		if (AppUtils.shouldShowAds(getActivity()))
			{
			loadBannerAd(R.id.adLayout);
			loadInterstitialAd();
			}

	}

	private void initImageLoader() {

		// If getInstance throws, the exception is only logged and imageLoader stays null.
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * initilize all views of the page
	 */
	private void initViews() {
		// The empty-state text starts hidden; updateEmptyView shows it after a load that leaves
		// the list empty.
		emptyText = (TextView) findViewById(R.id.imgNoMedia);
		emptyText.setBackgroundResource(R.drawable.bg_white);
		emptyText.setText(R.string.no_download);
		emptyText.setVisibility(View.GONE);

		pageText = (TextView) findViewById(R.id.txt_page);
		// INVISIBLE keeps the page number's layout space, and showPageThumbnails still writes the
		// number into it while it is not shown.
		pageText.setVisibility(View.INVISIBLE);

		nextArrow = (ImageView) findViewById(R.id.img_next);
		nextButton = (FrameLayout) findViewById(R.id.frm_next);
		// Next and Previous share one listener, which tells them apart by comparing the clicked
		// view with nextButton and previousButton.
		nextButton.setOnClickListener(navClickListener);

		previousArrow = (ImageView) findViewById(R.id.img_previous);
		previousButton = (FrameLayout) findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(navClickListener);

		// All nine slots share thumbClickListener, which works out the slot's offset from the
		// identity of the clicked view.
		thumbnail1 = (ImageView) findViewById(R.id.image01);
		thumbnail1.setOnClickListener(thumbClickListener);
		thumbnail2 = (ImageView) findViewById(R.id.image02);
		thumbnail2.setOnClickListener(thumbClickListener);
		thumbnail3 = (ImageView) findViewById(R.id.image03);
		thumbnail3.setOnClickListener(thumbClickListener);
		thumbnail4 = (ImageView) findViewById(R.id.image04);
		thumbnail4.setOnClickListener(thumbClickListener);
		thumbnail5 = (ImageView) findViewById(R.id.image05);
		thumbnail5.setOnClickListener(thumbClickListener);
		thumbnail6 = (ImageView) findViewById(R.id.image06);
		thumbnail6.setOnClickListener(thumbClickListener);
		thumbnail7 = (ImageView) findViewById(R.id.image07);
		thumbnail7.setOnClickListener(thumbClickListener);
		thumbnail8 = (ImageView) findViewById(R.id.image08);
		thumbnail8.setOnClickListener(thumbClickListener);
		thumbnail9 = (ImageView) findViewById(R.id.image09);
		thumbnail9.setOnClickListener(thumbClickListener);

		// Spinners start hidden and are shown only while the image for their slot is loading.
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
		progressBar1.setVisibility(View.GONE);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
		progressBar2.setVisibility(View.GONE);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
		progressBar3.setVisibility(View.GONE);
		progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
		progressBar4.setVisibility(View.GONE);
		progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
		progressBar5.setVisibility(View.GONE);
		progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
		progressBar6.setVisibility(View.GONE);
		progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
		progressBar7.setVisibility(View.GONE);
		progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
		progressBar8.setVisibility(View.GONE);
		progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
		progressBar9.setVisibility(View.GONE);
		// Must run after the arrows and spinners are found above, because it tints all of them.
		applyThemeColor();

		// -2 matches no branch in changePage, so the first load keeps the current pageIndex, which
		// is 0 on creation, and only redraws.
		loadFrames(-2);
	}

	/**
	 * Applies the color scheme
	 */
	public void applyThemeColor() {
		try {
			// The arrows always get the fixed default color, while the spinners below use the
			// stored theme color.
			int color = Color.parseColor("#50B6FF");

			nextArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			previousArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			// APP_COLOR_THEME falls back to the same default hex when nothing is stored;
			// Color.parseColor throws IllegalArgumentException for a malformed value, which the
			// catch logs, leaving every spinner untinted.
			String col = AppUtils.getString(getActivity(),
					"APP_COLOR_THEME", "#50B6FF");
			color = Color.parseColor(col);
			progressBar1.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar2.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar3.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar4.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar5.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar6.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar7.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar8.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar9.getIndeterminateDrawable().setColorFilter(color,
					android.graphics.PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Loads all the frames on the handler and stores them in frameList
	 */
	public void loadFrames(final int pageIndex) {
		// Posting delays the load until the current main-thread work has finished, such as
		// onCreate or onActivityResult.
		handler.post(new Runnable() {
			public void run() {
				// The list is cleared first, so with no network it stays empty, changePage is
				// skipped and updateEmptyView shows the empty state instead of the old frames.
				frameList.clear();
				boolean internet = AppUtils.isNetworkAvailable(getActivity());
				if (internet) {
					frameList.addAll(AppUtils
							.getFrames());
					// The argument is passed on unchanged as a command: -2 from initViews keeps
					// the page, and 2 from onActivityResult keeps it unless it is now past the
					// end.
					changePage(pageIndex);
				}
				updateEmptyView();
			}
		});

	}

	/**
	 * Updates the empty view
	 */
	private void updateEmptyView() {
		// An empty list also dims both arrows, since there is nothing to page through.
		if (frameList != null && frameList.isEmpty()) {
			if (emptyText.getVisibility() == View.GONE) {
				emptyText.setVisibility(View.VISIBLE);
			}
			dimPreviousArrow();
			dimNextArrow();
		} else {
			if (emptyText.getVisibility() == View.VISIBLE) {
				emptyText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * opens the ImageViewsActivity for the selected frame
	 */
	private void openFrameViewer(FrameData frame, int position) {

		try {

			// The frame reaches the next screen as a Gson JSON string in the FrameCategory extra,
			// next to the position and total sent as decimal strings, so the receiver has to parse
			// all three.
			Gson gson = new Gson();
			String json = gson.toJson(frame);

			Logger.log(logTag, "FrameCategory::" + json);

			Intent i = new Intent(this, ImageViewsActivity.class);

			i.putExtra("start", "" + position);
			i.putExtra("total", "" + totalCount);

			// Add frame category object to be used by the next screen
			i.putExtra("FrameCategory", json);

			// 555 is the request code that onActivityResult checks before reloading the list.
			startActivityForResult(i, 555);
		} catch (Exception e) {

			Logger.logException(e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Disable loading
		showLoadingIndicator(false);

		// Any other request code only hides the loading indicator and leaves the list as it is.
		if (requestCode == 555) {
			try {

				// Reloads the list after returning from the viewer and, through changePage(2),
				// keeps the page unless it now lies past the end.
				loadFrames(2);
			} catch (Exception e) {

				Logger.logException(e);
			}
		}

	}

	/**
	 * Dims the Next arrow on the last page and the Previous arrow on the
	 * first page
	 */
	private void updateNavArrows() {

		// With 20 frames the last page is 20 / 9 = 2, so only page 2 dims Next; with 5 frames 5 /
		// 9 = 0, so page 0 meets both checks and both arrows are dimmed.
		if (pageIndex == (totalCount / pageSize)) {
			dimNextArrow();
		}

		if (pageIndex == 0) {
			dimPreviousArrow();
		}
	}

	/**
	 * Changes Next arrow icon to dim
	 */
	private void dimNextArrow() {
		int color = Color.parseColor("#50B6FF");
		nextArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Changes Next arrow icon to highlighted
	 */
	private void highlightNextArrow() {
		int color = Color.parseColor("#50B6FF");
		nextArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Changes Previous arrow icon to dim
	 */
	private void dimPreviousArrow() {
		int color = Color.parseColor("#50B6FF");
		previousArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Changes Previous arrow icon to highlighted
	 */
	private void highlightPreviousArrow() {
		int color = Color.parseColor("#50B6FF");
		previousArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Executed when user clicks Next or Previous button. <br/>
	 * This method determines which page to display depending on current state
	 */
	public void changePage(int value) {

		try {
			// Every page change first blanks all slots and cancels their loads, so on a short page
			// the slots past the end show the placeholder and not images left from the previous
			// page.
			resetThumbnails();

			// value is a command, not an offset: 1 is next, -1 previous, 0 first page and 2
			// recheck after reload; any other value, such as -2, keeps pageIndex and only redraws.
			if (value == 1) {
				pageIndex++;
			} else if (value == -1) {
				pageIndex--;
			} else if (value == 0) {
				pageIndex = 0;
			} else if (value == 2) {
				// index is the first list position of the current page; if the reloaded list no
				// longer reaches it, a Previous click is simulated. Example: the list shrank to 18
				// frames while page 2 was open, so index 18 is not below the size 18 and the click
				// moves to page 1. That nested click runs changePage(-1) and redraws, and then the
				// redraw below runs again for the new page.
				int index = pageIndex * pageSize;

				if (frameList.size() > 0) {

					Logger.log(logTag, "frameData.size():"
							+ frameList.size());
					Logger.log(logTag, "start:" + index);

					if (frameList.size() > index) {

						Logger.log(logTag,
								"No Need previous click");
					} else {
						Logger.log(logTag, "Need previous click");
						previousButton.performClick();
					}

				}
			}

			showPageThumbnails();
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Shows or hides the circular progress indicator
	 */
	private void showLoadingIndicator(boolean flag) {
		// The ProgressView is created on the first show and reused afterwards; each show reads the
		// theme color again.
		if (flag) {
			try {
				if (progressView == null) {
					progressView = new ProgressView(getActivity());

				}
				String col = AppUtils.getString(getActivity(),
						"APP_COLOR_THEME", "#50B6FF");
				int color = Color.parseColor(col);
				progressView.setColor(color);
				progressView.run();
			} catch (Exception e) {

				Logger.logException(e);
			}
		} else {
			// Hiding before any show does nothing, because the view is still null.
			if (progressView != null) {
				try {
					progressView.dismiss();

				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * Displays all the frame thumbnails depending on current page
	 */
	private void showPageThumbnails() {
		// totalCount is updated only here and only for a non-empty list, so it keeps its last
		// non-zero value when a later load finds no frames.
		int size = frameList.size();

		if (size > 0) {
			totalCount = frameList.size();
			Logger.log(logTag, "total images :" + totalCount);

			pageText.setText(pageIndex + 1 + "");

			// index is the list position for slot 1; slots 2 to 9 use index + 1 to index + 8, and
			// each is bound only if the list reaches that position, so the last page may be partly
			// filled.
			int index = pageSize * pageIndex;

			updateNavArrows();

			if (frameList.size() > index) {

				// The tag is set before the load starts, so a tap works even while the image is
				// still loading.
				thumbnail1.setTag(frameList.get(index));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(getActivity(),
										frameList.get(index)),
								thumbnail1, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar1Visible(true);
									}

									// On failure the spinner is hidden and the same URI is
									// requested once more without a listener, so the retry shows
									// no spinner and this code does not retry again if it also
									// fails.
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar1Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index)),
														thumbnail1);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar1Visible(false);

									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar1Visible(false);

									}
								});

			}

			// Same binding as slot 1, for list position index + 1, with progressBar2 as its
			// spinner.
			if (frameList.size() > index + 1) {
				thumbnail2.setTag(frameList.get(index + 1));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(
										getActivity(),
										frameList.get(index + 1)),
								thumbnail2, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar2Visible(true);

									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar2Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 1)),
														thumbnail2);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar2Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar2Visible(false);

									}
								});

			}

			// With 20 frames on page 2, index is 18 and the list ends at 19, so this check and
			// every later one fail and slots 3 to 9 keep the placeholder set by resetThumbnails.
			if (frameList.size() > index + 2) {
				thumbnail3.setTag(frameList.get(index + 2));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(
										getActivity(),
										frameList.get(index + 2)),
								thumbnail3, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar3Visible(true);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar3Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 2)),
														thumbnail3);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar3Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar3Visible(false);

									}
								});

			}

			if (frameList.size() > index + 3) {
				thumbnail4.setTag(frameList.get(index + 3));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(
										getActivity(),
										frameList.get(index + 3)),
								thumbnail4, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar4Visible(true);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar4Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 3)),
														thumbnail4);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar4Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar4Visible(false);

									}
								});

			}

			if (frameList.size() > index + 4) {
				thumbnail5.setTag(frameList.get(index + 4));
				imageLoader
						.displayImage(
								EmojiPaths
										.getUri(getActivity(),
												frameList.get(index + 4)),
								thumbnail5, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar5Visible(true);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar5Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 4)),
														thumbnail5);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar5Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar5Visible(false);

									}
								});

			}

			if (frameList.size() > index + 5) {
				thumbnail6.setTag(frameList.get(index + 5));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(
										getActivity(),
										frameList.get(index + 5)),
								thumbnail6, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar6Visible(true);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar6Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 5)),
														thumbnail6);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar6Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar6Visible(false);

									}
								});

			}

			if (frameList.size() > index + 6) {
				thumbnail7.setTag(frameList.get(index + 6));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(
										getActivity(),
										frameList.get(index + 6)),
								thumbnail7, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar7Visible(true);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar7Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 6)),
														thumbnail7);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar7Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar7Visible(false);

									}
								});

			}

			if (frameList.size() > index + 7) {
				thumbnail8.setTag(frameList.get(index + 7));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(
										getActivity(),
										frameList.get(index + 7)),
								thumbnail8, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar8Visible(true);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar8Visible(false);

										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 7)),
														thumbnail8);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar8Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar8Visible(false);

									}
								});

			}

			// Slot 9 is the last position of the page; it is filled only when the list holds at
			// least index + 9 frames, for example 18 or more on page 1.
			if (frameList.size() > index + 8) {
				thumbnail9.setTag(frameList.get(index + 8));
				imageLoader
						.displayImage(
								EmojiPaths.getUri(
										getActivity(),
										frameList.get(index + 8)),
								thumbnail9, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										setProgressBar9Visible(true);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										setProgressBar9Visible(false);
										imageLoader
												.displayImage(
														EmojiPaths
																.getUri(getActivity(),
																		frameList.get(index + 8)),
														thumbnail9);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										setProgressBar9Visible(false);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										setProgressBar9Visible(false);

									}
								});

			}

		}

	}

	@Override
	public void onDestroy() {
		// The indicator is dismissed and pending loads are cancelled before the slots are emptied,
		// and super.onDestroy runs last.
		showLoadingIndicator(false);

		resetThumbnails();

		clearThumbnails();
		super.onDestroy();
	}

	/**
	 * clears all the thumbnail content and release those memory
	 */
	public void clearThumbnails() {
		// Each of the three passes has its own try, so an exception in one pass still lets the
		// next pass run.
		try {
			thumbnail1.setImageBitmap(null);
			thumbnail2.setImageBitmap(null);
			thumbnail3.setImageBitmap(null);
			thumbnail4.setImageBitmap(null);
			thumbnail5.setImageBitmap(null);
			thumbnail6.setImageBitmap(null);
			thumbnail7.setImageBitmap(null);
			thumbnail8.setImageBitmap(null);
			thumbnail9.setImageBitmap(null);
		} catch (Exception e) {
			Logger.logException(e);
		}

		try {
			thumbnail1.setImageResource(0);
			thumbnail2.setImageResource(0);
			thumbnail3.setImageResource(0);
			thumbnail4.setImageResource(0);
			thumbnail5.setImageResource(0);
			thumbnail6.setImageResource(0);
			thumbnail7.setImageResource(0);
			thumbnail8.setImageResource(0);
			thumbnail9.setImageResource(0);
		} catch (Exception e) {
			Logger.logException(e);
		}

		try {
			thumbnail1.setImageDrawable(null);
			thumbnail2.setImageDrawable(null);
			thumbnail3.setImageDrawable(null);
			thumbnail4.setImageDrawable(null);
			thumbnail5.setImageDrawable(null);
			thumbnail6.setImageDrawable(null);
			thumbnail7.setImageDrawable(null);
			thumbnail8.setImageDrawable(null);
			thumbnail9.setImageDrawable(null);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Resets all the thumbnails to the transparent placeholder, cancels their
	 * loading and hides their progress bars
	 */
	private void resetThumbnails() {

		try {
			// The null checks let this run before the slots are found; setting the placeholder and
			// a null tag marks the slot as empty for thumbClickListener, and cancelDisplayTask
			// stops a load for the old page from later painting into the reused slot.
			if (thumbnail1 != null) {
				thumbnail1.invalidate();
				thumbnail1.setImageBitmap(null);
				thumbnail1.setImageResource(R.drawable.transperent_full);
				thumbnail1.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail1);
			}
			if (thumbnail2 != null) {
				thumbnail2.invalidate();
				thumbnail2.setImageBitmap(null);
				thumbnail2.setImageResource(R.drawable.transperent_full);
				thumbnail2.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail2);
			}
			if (thumbnail3 != null) {
				thumbnail3.invalidate();
				thumbnail3.setImageBitmap(null);
				thumbnail3.setImageResource(R.drawable.transperent_full);
				thumbnail3.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail3);
			}
			if (thumbnail4 != null) {
				thumbnail4.invalidate();
				thumbnail4.setImageBitmap(null);
				thumbnail4.setImageResource(R.drawable.transperent_full);
				thumbnail4.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail4);
			}
			if (thumbnail5 != null) {
				thumbnail5.invalidate();
				thumbnail5.setImageBitmap(null);
				thumbnail5.setImageResource(R.drawable.transperent_full);
				thumbnail5.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail5);
			}
			if (thumbnail6 != null) {
				thumbnail6.invalidate();
				thumbnail6.setImageBitmap(null);
				thumbnail6.setImageResource(R.drawable.transperent_full);
				thumbnail6.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail6);
			}

			if (thumbnail7 != null) {
				thumbnail7.invalidate();
				thumbnail7.setImageBitmap(null);
				thumbnail7.setImageResource(R.drawable.transperent_full);
				thumbnail7.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail7);
			}

			if (thumbnail8 != null) {
				thumbnail8.invalidate();
				thumbnail8.setImageBitmap(null);
				thumbnail8.setImageResource(R.drawable.transperent_full);
				thumbnail8.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail8);
			}

			if (thumbnail9 != null) {
				thumbnail9.invalidate();
				thumbnail9.setImageBitmap(null);
				thumbnail9.setImageResource(R.drawable.transperent_full);
				thumbnail9.setTag(null);
				imageLoader.cancelDisplayTask(thumbnail9);
			}

			// The spinners are hidden directly here rather than left to the callbacks of the loads
			// that were just cancelled.
			if (progressBar1 != null) {
				setProgressBar1Visible(false);
			}
			if (progressBar2 != null) {
				setProgressBar2Visible(false);
			}
			if (progressBar3 != null) {
				setProgressBar3Visible(false);
			}
			if (progressBar4 != null) {
				setProgressBar4Visible(false);
			}
			if (progressBar5 != null) {
				setProgressBar5Visible(false);
			}
			if (progressBar6 != null) {
				setProgressBar6Visible(false);
			}

			if (progressBar7 != null) {
				setProgressBar7Visible(false);
			}
			if (progressBar8 != null) {
				setProgressBar8Visible(false);
			}

			if (progressBar9 != null) {
				setProgressBar9Visible(false);
			}

		} catch (Exception e) {

			Logger.logException(e);
		}

	}

	/**
	 * GONE, not INVISIBLE, so a hidden spinner takes no layout space; the other eight setters
	 * follow the same pattern, each for its own bar.
	 */
	public void setProgressBar1Visible(boolean flag) {
		if (flag) {
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			progressBar1.setVisibility(View.GONE);
		}
	}

	public void setProgressBar2Visible(boolean flag) {
		if (flag) {
			progressBar2.setVisibility(View.VISIBLE);
		} else {
			progressBar2.setVisibility(View.GONE);
		}
	}

	public void setProgressBar3Visible(boolean flag) {
		if (flag) {
			progressBar3.setVisibility(View.VISIBLE);
		} else {
			progressBar3.setVisibility(View.GONE);
		}
	}

	public void setProgressBar4Visible(boolean flag) {
		if (flag) {
			progressBar4.setVisibility(View.VISIBLE);
		} else {
			progressBar4.setVisibility(View.GONE);
		}
	}

	public void setProgressBar5Visible(boolean flag) {
		if (flag) {
			progressBar5.setVisibility(View.VISIBLE);
		} else {
			progressBar5.setVisibility(View.GONE);
		}
	}

	public void setProgressBar6Visible(boolean flag) {
		if (flag) {
			progressBar6.setVisibility(View.VISIBLE);
		} else {
			progressBar6.setVisibility(View.GONE);
		}
	}

	public void setProgressBar7Visible(boolean flag) {
		if (flag) {
			progressBar7.setVisibility(View.VISIBLE);
		} else {
			progressBar7.setVisibility(View.GONE);
		}
	}

	public void setProgressBar8Visible(boolean flag) {
		if (flag) {
			progressBar8.setVisibility(View.VISIBLE);
		} else {
			progressBar8.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from slot 9's load callbacks and from resetThumbnails.
	 */
	public void setProgressBar9Visible(boolean flag) {
		if (flag) {
			progressBar9.setVisibility(View.VISIBLE);
		} else {
			progressBar9.setVisibility(View.GONE);
		}
	}

}
