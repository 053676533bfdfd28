/*
 * Hosts the tab strip and the view pager. onCreateView inflates the view, and onViewCreated then
 * fills the pager from TabPagerAdapter and styles the tab strip before linking it to the pager.
 */
package app.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.AndroidUtils;

import java.util.Objects;

import jp.co.gartalio.common.widget.SlidingTabLayout;
import jp.co.gartalio.simpleschedulewidget.R;

public final class TabbedPagerFragment extends Fragment {
    /**
     * Both view fields are assigned only in onViewCreated and stay null until it runs.
     */
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.common_fragment_sliding_tab_basic, container, false);
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Context context = this.requireContext();
        // The pages live in this fragment's child manager, so they follow this view's lifecycle.
        final FragmentManager fragmentManager = this.getChildFragmentManager();
        final TabPagerAdapter adapter = new TabPagerAdapter(context, fragmentManager);
        this.viewPager = view.findViewById(R.id.viewpager);
        Objects.requireNonNull(this.viewPager);
        this.viewPager.setAdapter(adapter);
        this.tabLayout = view.findViewById(R.id.sliding_tabs);
        Objects.requireNonNull(this.tabLayout);
        this.tabLayout.setDistributeEvenly(true);
        // The strip gets black text on a white background with a single black selection indicator
        // color.
        this.tabLayout.setTextColor(AndroidUtils.INSTANCE.getColorCompat(this.requireContext(), android.R.color.black));
        this.tabLayout.setBackgroundColor(AndroidUtils.INSTANCE.getColorCompat(this.requireContext(), android.R.color.white));
        this.tabLayout.setSelectedIndicatorColors(new int[]{AndroidUtils.INSTANCE.getColorCompat(this.requireContext(), android.R.color.black)});
        // The strip is linked last, once the pager has its adapter and the strip has its colors
        // and even spacing.
        this.tabLayout.setViewPager(this.viewPager);
    }


}
