/*
 * Stand-in for the CycleViewPager carousel fragment (the library is not served). It shows the
 * pages it is given (the last page first and the first page last, so it can wrap around), turns
 * to the next page at the wheel's interval, marks the current ad in a row of dots and reports a
 * tap with the ad's AdInfo and position.
 */
package cn.androiddevelop.cycleviewpager.lib;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banner.cycle.view.bean.AdInfo;

import java.util.List;

public class CycleViewPager extends Fragment {

    public interface ImageCycleViewListener {
        void onImageClick(AdInfo info, int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> views;
    private List<AdInfo> infos;
    private ImageCycleViewListener listener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private int time = 5000;
    private final Handler handler = new Handler();

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && views != null && views.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        viewPager.setId(View.generateViewId());
        root.addView(viewPager);
        indicatorLayout = new LinearLayout(getActivity());
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * The pages: with cycling on, views holds the last ad, every ad, then the first ad.
     */
    public void setData(List<ImageView> views, List<AdInfo> infos, ImageCycleViewListener listener) {
        this.views = views;
        this.infos = infos;
        this.listener = listener;
        for (int i = 0; i < views.size(); i++) {
            final int position = isCycle ? i - 1 : i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<AdInfo> ads = CycleViewPager.this.infos;
                    int index = (position + ads.size()) % ads.size();
                    CycleViewPager.this.listener.onImageClick(ads.get(index), index, v);
                }
            });
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return CycleViewPager.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = CycleViewPager.this.views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int last = CycleViewPager.this.views.size() - 1;
                if (CycleViewPager.this.isCycle && (position == 0 || position == last)) {
                    // The copies at both ends stand for the other end: jump there without a scroll.
                    viewPager.setCurrentItem(position == 0 ? last - 1 : 1, false);
                    return;
                }
                setIndicator(CycleViewPager.this.isCycle ? position - 1 : position);
            }
        });
        viewPager.setCurrentItem(isCycle ? 1 : 0, false);
    }

    /**
     * One dot an ad, centred under the pages; the current ad's dot is white.
     */
    public void setIndicatorCenter() {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            TextView dot = new TextView(getActivity());
            dot.setText("●");
            dot.setPadding(6, 0, 6, 4);
            indicatorLayout.addView(dot);
        }
        setIndicator(0);
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((TextView) indicatorLayout.getChildAt(i)).setTextColor(i == selected ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(wheelRunnable);
        super.onDestroy();
    }
}
