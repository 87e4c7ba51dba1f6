package com.calnoren.solos.widget.cycleviewpager;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnoren.solos.model.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager, declared as a fragment in layouts. With cycle on, the views passed to setData
 * must be padded: a copy of the last page first and a copy of the first page last; paging onto a
 * copy jumps to the page it copies, so the banner loops. With wheel on it turns by itself every
 * setTime ms. Dots below show the current page; taps report the raw pager position (offset by one
 * in cycle mode) with the page's ADInfo.
 */
public class CycleViewPager extends Fragment {

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private List<ImageView> mViews = new ArrayList<ImageView>();
	private List<ADInfo> mInfos = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;
	private boolean mCycle;
	private boolean mWheel;
	private boolean mIndicatorCenter;
	private int mTime = 5000;
	private Handler mHandler = new Handler();

	private Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			int count = mViews.size();
			if (mViewPager != null && count > 1) {
				int cur = realItem(mViewPager.getCurrentItem());
				if (cur != mViewPager.getCurrentItem()) {
					mViewPager.setCurrentItem(cur, false);
				}
				mViewPager.setCurrentItem(mCycle ? cur + 1 : (cur + 1) % count, true);
			}
			restartWheel();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		mViewPager = new ViewPager(getActivity());
		root.addView(mViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(getActivity());
		int pad = dp(6);
		mIndicator.setPadding(pad, pad, pad, pad);
		root.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// Hold the wheel while the user drags; it starts over once the page settles.
					mHandler.removeCallbacks(mTurn);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					int cur = realItem(mViewPager.getCurrentItem());
					if (cur != mViewPager.getCurrentItem()) {
						mViewPager.setCurrentItem(cur, false);
					}
					restartWheel();
				}
			}
		});
		if (mIndicatorCenter) {
			setIndicatorCenter();
		}
		showData();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		restartWheel();
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mTurn);
	}

	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	public boolean isCycle() {
		return mCycle;
	}

	public void setWheel(boolean wheel) {
		mWheel = wheel;
		restartWheel();
	}

	public void setTime(int time) {
		mTime = time;
		restartWheel();
	}

	public void setIndicatorCenter() {
		mIndicatorCenter = true;
		if (mIndicator != null) {
			((FrameLayout.LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL;
			mIndicator.requestLayout();
		}
	}

	/**
	 * Replaces the pages; may be called again with new lists at any time.
	 */
	public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
		mViews = views;
		mInfos = infos;
		mListener = listener;
		showData();
		restartWheel();
	}

	private void showData() {
		if (mViewPager == null) {
			return;
		}
		mIndicator.removeAllViews();
		int dots = mCycle && mViews.size() > 2 ? mViews.size() - 2 : mViews.size();
		for (int i = 0; dots > 1 && i < dots; i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.setMargins(dp(3), 0, dp(3), 0);
			mIndicator.addView(dot, lp);
		}
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView v = mViews.get(position);
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mListener != null && !mInfos.isEmpty()) {
							int i = (mCycle ? position - 1 : position) % mInfos.size();
							mListener.onImageClick(mInfos.get(i < 0 ? i + mInfos.size() : i), position, view);
						}
					}
				});
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		int first = mCycle && mViews.size() > 2 ? 1 : 0;
		mViewPager.setCurrentItem(first, false);
		showIndicator(first);
	}

	/** The page a padded copy stands for; other positions are returned as they are. */
	private int realItem(int position) {
		int count = mViews.size();
		if (!mCycle || count <= 2) {
			return position;
		}
		if (position == 0) {
			return count - 2;
		}
		return position == count - 1 ? 1 : position;
	}

	private void showIndicator(int position) {
		int dots = mIndicator.getChildCount();
		int index = mCycle && mViews.size() > 2 ? realItem(position) - 1 : position;
		for (int i = 0; i < dots; i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == index ? 0xFFFFFFFF : 0x80FFFFFF);
			mIndicator.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private void restartWheel() {
		mHandler.removeCallbacks(mTurn);
		if (mWheel && isResumed() && mViews.size() > 1) {
			mHandler.postDelayed(mTurn, mTime);
		}
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
