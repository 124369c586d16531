/*
 * Shows a study's image files in a swipeable pager, where each page is a zoomable image redrawn
 * through a color matrix scaled by a per-image factor kept in mTags. getInstance packs the
 * patient, the study and the image paths into the arguments, and onCreate reads them back.
 * onCreateView then wires up the pager, a frame-rate spinner and a scrub seek bar. Each page built
 * by DicomImageAdapter decodes its file, gets a GestureListener that raises or lowers the factor
 * on vertical flings, and hooks up tap-to-toggle overlay panels and a play button that runs a
 * Handler loop through the pages.
 */
package fragments.PatientStudies;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;

import models.Patient;
import models.PatientStudy;

import org.evsarix.carecinch.R;

import services.PatientService;

import util.utilities.Logger;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.TextUtils;
import util.utilities.Util;

public class PatientStudyViewFragment extends BaseFragment {
	/**
	 * Bundle key for the image path array, used by both getInstance and onCreate.
	 */
	static final String KEY_IMAGE_LIST = "imageList";
	private ViewPager mViewPager;
	private DicomImageAdapter mPagerAdapter;
	private Spinner spinFrameRate;
	/**
	 * Used as the divisor of 1000 ms in the slideshow loop, so the default of 5 gives one page
	 * every 200 ms.
	 */
	private int mFramesPerSecond = 5;

	String[] images;
	private int imageCount = 0;
	private PatientStudy.Data mStudy;

	/**
	 * Reassigned on every instantiateItem call, so every page's touch listener feeds whichever
	 * detector was created last.
	 */
	GestureDetector gestureDetector;
	/**
	 * A fling counts only if it moves more than 70 px vertically at more than 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 70;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private SeekBar seekBrightness;
	private SeekBar seekPlayer;
	private RelativeLayout rlBrightness;
	/**
	 * Static, so shared by every instance of this fragment; holds the page last reported by
	 * onPageSelected and starts at 0.
	 */
	private static int mSelectedIndex;
	/**
	 * Static; holds one contrast/brightness factor per image, indexed by pager position.
	 */
	private static float mTags[];
	private PatientService patientService;

	/**
	 * True while the overlay panels are hidden or sliding out.
	 */
	boolean toggleBit = true;
	private Animation mTopSlideUpAnim, mTopSlideDownAnim;
	private Animation mBottomSlideUpAnim, mBottomSlideDownAnim;
	/**
	 * Shared by all four slide animations; only when an animation ends with toggleBit true are the
	 * panels set gone, so the slide-out finishes before they leave the layout.
	 */
	private AnimationListener mAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (toggleBit) {
				mAQuery.id(rlBrightness).gone();
				mAQuery.id(R.id.rlPlayer).gone();
			}
		}
	};

	/**
	 * Each value is stored under the same key that onCreate reads back.
	 */
	public static PatientStudyViewFragment getInstance(Patient patient,
			PatientStudy.Data study, String[] mImages) {
		PatientStudyViewFragment patientListFragment = new PatientStudyViewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("patientPassingKey", patient);
		bundle.putSerializable("studyId", study);
		bundle.putStringArray(KEY_IMAGE_LIST, mImages);
		patientListFragment.setArguments(bundle);
		return patientListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedPatient = (Patient) getArguments().getSerializable(
				"patientPassingKey");
		mStudy = (PatientStudy.Data) getArguments().getSerializable("studyId");
		images = getArguments().getStringArray(KEY_IMAGE_LIST);
		setActionBarTitle("Patient Study View", mSelectedPatient, false);
		// Sizes mTags to hold one factor per image path.
		imageCount = images.length;
		mTags = new float[images.length];
		initInitialsTags();// init tag =1 at first
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		patientService = new PatientService(getActivity());
		final View view = inflater.inflate(
				R.layout.fragment_patient_study_view, container, false);
		mAQuery = new AQuery(getActivity(), view);
		Util.setNavigationMode(getActivity(), 10);

		seekBrightness = (SeekBar) view.findViewById(R.id.seekBrightness);
		seekPlayer = (SeekBar) view.findViewById(R.id.seekPlayer);
		rlBrightness = (RelativeLayout) view.findViewById(R.id.rlBrightness);
		mViewPager = (ViewPager) view.findViewById(R.id.dicomPager);
		spinFrameRate = (Spinner) view.findViewById(R.id.spinnerFrameRate);

		// The counter is 1-based, so the first page shows 1/N.
		mAQuery.id(R.id.txtImageCount).getTextView()
				.setText("1" + "/" + images.length);
		mAQuery.id(R.id.txtStudyDesc)
				.getTextView()
				.setText(
						mSelectedPatient.getPatientName() + ", "
								+ mStudy.study_desc);

		// ViewPager treats limits below 1 as its default of 1, so neighbouring pages are still
		// built.
		mViewPager.setOffscreenPageLimit(0);
		mPagerAdapter = new DicomImageAdapter(getActivity());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Records the page for the fling handler and resets every factor to 1, so
				// adjustments start from neutral on the new page.
				mSelectedIndex = position;
				initInitialsTags();// init tag =1 at first
				mAQuery.id(R.id.txtImageCount)
						.getTextView()
						.setText(
								mViewPager.getCurrentItem() + 1 + "/"
										+ images.length);
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.frame_rate_array,
						R.layout.custom_spinner_bg);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFrameRate.setAdapter(adapter);
		spinFrameRate.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mAQuery.id(R.id.txtSpinner)
						.getTextView()
						.setText(parent.getItemAtPosition(position).toString());
				// The chosen spinner text is parsed into the frame rate used by the slideshow
				// loop.
				mFramesPerSecond = TextUtils.getIntegerValue(parent
						.getItemAtPosition(position).toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Progress runs from 0 to images.length, one step past the last index; onStopTrackingTouch
		// clamps it, so with 10 images a progress of 10 opens page 9.
		seekPlayer.setMax(images.length);
		seekPlayer.setProgress(0);
		seekPlayer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// The last progress seen while dragging; the pager only moves when the touch is
			// released.
			int playerProgress = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (playerProgress >= imageCount)
					playerProgress = imageCount - 1;
				mViewPager.setCurrentItem(playerProgress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				playerProgress = progress;
			}
		});
		return view;
	}

	/**
	 * A factor of 1.0 gives channel scale 1 plus an offset of 1 on the 0–255 scale.
	 */
	private void initInitialsTags() {
		for (int i = 0; i < mTags.length; i++) {
			mTags[i] = 1.0f;
		}
	}

	/**
	 * Decodes the file again, applies the page's current factor and shows the result. It also
	 * reloads the four panel animations into the shared fields and attaches the tap, play and
	 * touch listeners.
	 */
	private void setImageResource(ImageViewTouch mImageView, final int position) {

		Bitmap myBitmap = null;

		// The file must be both readable and writable; otherwise myBitmap stays null, the helper
		// returns null and the view gets a null bitmap.
		if (images[position] != null
				&& new File(images[position]).canRead()
				&& new File(images[position]).canWrite()) {
			myBitmap = BitmapFactory.decodeFile(images[position]);
		}
		// One factor drives both the channel scale and the offset.
		float contrast = mTags[position];
		float brightness = mTags[position];
		Bitmap changedBrightness = changeBitmapContrastBrightness(myBitmap,
				contrast, brightness);
		mImageView.setImageBitmap(changedBrightness);

		mTopSlideDownAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.top_panel_slide_down);
		mTopSlideDownAnim.setAnimationListener(mAnimationListener);

		mTopSlideUpAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.top_panel_slide_up);
		mTopSlideUpAnim.setAnimationListener(mAnimationListener);

		mBottomSlideDownAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_panel_slide_down);
		mBottomSlideDownAnim.setAnimationListener(mAnimationListener);

		mBottomSlideUpAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_panel_slide_up);
		mBottomSlideUpAnim.setAnimationListener(mAnimationListener);

		mImageView
				.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
					@Override
					public void onSingleTapConfirmed() {
						// If the panels are hidden, both slide in and show; otherwise both slide
						// out, and mAnimationListener hides them when the animation ends.
						if (toggleBit) {
							toggleBit = false;
							mAQuery.id(rlBrightness).animate(mTopSlideDownAnim)
									.visible();
							mAQuery.id(R.id.rlPlayer).visible();
							mAQuery.id(R.id.rlPlayer).getView()
									.startAnimation(mBottomSlideUpAnim);
						} else {
							toggleBit = true;
							mAQuery.id(rlBrightness)
									.animate(mTopSlideUpAnim);
							mAQuery.id(R.id.rlPlayer).getView()
									.startAnimation(mBottomSlideDownAnim);
						}
					}
				});

		// The play button lives in the fragment layout, so each page replaces this listener with
		// an identical one.
		mAQuery.id(R.id.imgPlay).getImageView()
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.log("Frame Rate Value ==== "
								+ mFramesPerSecond);
						playSlideShow();
					}
				});

		mImageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so ImageViewTouch still gets the event for its own zoom and pan
				// handling.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * One page per image path; each page is rebuilt from its file on every notifyDataSetChanged.
	 */
	public class DicomImageAdapter extends PagerAdapter {
		private Activity mActivity;
		ImageViewTouch mImageView;

		public DicomImageAdapter(Activity act) {
			mActivity = act;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, then added at index 0 of the container.
			View view = inflater.inflate(R.layout.dicom_image_layout, null);
			mImageView = (ImageViewTouch) view.findViewById(R.id.imgSutdy);
			mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

			Logger.log("for bitmap" + images[position]);
			Bitmap BitmapObject = null;

			if (images[position] != null
					&& new File(images[position]).canRead()
					&& new File(images[position]).canWrite()) {
				BitmapObject = BitmapFactory.decodeFile(images[position]);
			}

			gestureDetector = new GestureDetector(new GestureListener(
					mImageView, BitmapObject));
			setImageResource(mImageView, position);

			container.setTag("image" + position);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so pages redraw
		 * from their files with the updated mTags values.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning null means the pager restores no page state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * 
	 * @param bmp
	 *            input bitmap
	 * @param contrast
	 *            scale applied to each color channel
	 * @param brightness
	 *            offset added to each color channel
	 * @return new bitmap, or null if bmp is null
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp,
			float contrast, float brightness) {
		Bitmap bitmap = null;
		if (bmp != null) {
			// Each color row computes channel' = contrast × channel + brightness, and alpha passes
			// through unchanged. Offsets are on the 0–255 scale, so at a factor of 1.2 a red value
			// of 100 becomes 100 × 1.2 + 1.2 = 121.2.
			ColorMatrix cm = new ColorMatrix(new float[] { contrast, 0, 0, 0,
					brightness, 0, contrast, 0, 0, brightness, 0, 0, contrast,
					0, brightness, 0, 0, 0, 1, 0 });
			// Draws into a new bitmap of the same size and config, leaving bmp untouched.
			bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
					bmp.getConfig());
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			canvas.drawBitmap(bmp, 0, 0, paint);
		}
		return bitmap;
	}

	/**
	 * Each press restarts from page 0 and resets the seek bar before the loop starts.
	 */
	private void playSlideShow() {
		pagerIndex = 0;
		seekPlayer.setProgress(pagerIndex);
		handler.post(thread);
	}

	/**
	 * Index of the next page the slideshow will show.
	 */
	private int pagerIndex;
	Handler handler = new Handler();
	Runnable thread = new Runnable() {
		@Override
		public void run() {
			// With 3 images the pager moves to 1, 2 and then 3, which ViewPager clamps to page 2,
			// and the loop stops once pagerIndex equals 3.
			if (pagerIndex < images.length) {
				++pagerIndex;
				seekPlayer.incrementProgressBy(1);
				mViewPager.setCurrentItem(pagerIndex, false);
				handler.postDelayed(this, 1000 / mFramesPerSecond);
			}
		}
	};

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private ImageViewTouch mImageView;
		private Bitmap mBitmap;

		public GestureListener(ImageViewTouch imageView, Bitmap bitmap) {
			mImageView = imageView;
			mBitmap = bitmap;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// An upward fling, where the start is more than 70 px below the end, raises the factor
			// by 0.1; a downward fling lowers it by 0.1.
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				float contrast = mTags[mSelectedIndex] + 0.1f;
				Bitmap changedBrightness = null;
				try {
					// Filters the bitmap currently shown, then stores the new factor and calls
					// notifyDataSetChanged, which rebuilds the pages from their files. A drawable
					// that is not a FastBitmapDrawable throws, and the exception is caught and
					// logged.
					changedBrightness = changeBitmapContrastBrightness(
							((FastBitmapDrawable) mImageView.getDrawable())
									.getBitmap(), contrast, contrast);
					mTags[mSelectedIndex] = contrast;
					mImageView.setImageBitmap(changedBrightness);
					mPagerAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				float contrast = mTags[mSelectedIndex] - 0.1f;
				// A factor that would reach zero or below is reset to 1, so 0.1 − 0.1 gives 1.
				if (contrast <= 0)
					contrast = 1;
				Bitmap changedBrightness = null;
				try {
					changedBrightness = changeBitmapContrastBrightness(
							((FastBitmapDrawable) mImageView.getDrawable())
									.getBitmap(), contrast, contrast);
					mTags[mSelectedIndex] = contrast;
					mImageView.setImageBitmap(changedBrightness);
					mPagerAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			// Returns false so the fling is not consumed.
			return false;
		}
	}

	/**
	 * Flag 0 is Base64.DEFAULT. Input that is not valid Base64 makes decode throw
	 * IllegalArgumentException, and bytes that are not an image make decodeByteArray return null.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, 0);
		return BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);
	}
}
