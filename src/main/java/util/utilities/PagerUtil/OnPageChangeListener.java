package util.utilities.PagerUtil;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager page listener for callers that only need onPageSelected.
 */
public abstract class OnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
