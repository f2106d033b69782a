/*
 * Supplies the three sale pages and their tab views to the pager. getItem creates the page for a
 * position on first request, passes it the shared BaseFragmentListener and caches it in
 * mFragments. getFragment returns those cached instances to SaleFragment, which uses them to load
 * and unload pages. getTabView builds each tab's icon and title from two parallel arrays.
 * destroyItem unloads the scan page before the base class removes it.
 */
package com.taltetro.frags.Sale;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.interfaces.BaseFragmentListener;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;

public class SaleFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Context                 mContext;
    private BaseFragmentListener    mBaseFragmentListener;
    /**
     * mTitles and mImgIds are parallel and indexed by position; the length of mTitles sets
     * getCount to 3.
     */
    private static final String[]   mTitles    = {"选商品", "搜商品", "扫条码"};
    private static final int[]      mImgIds    = {R.mipmap.ic_tab_select, R.mipmap.ic_tab_search, R.mipmap.ic_tab_scan};
    /**
     * Entries are filled once in getItem and are not cleared in this class, so later calls return
     * the same instance.
     */
    private Fragment []             mFragments = new Fragment[3];

    public SaleFragmentPagerAdapter(FragmentManager fm, Context context, BaseFragmentListener listener) {
        super(fm);

        mContext = context;
        mBaseFragmentListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the cached page, so the pager and getFragment see the same object for a given
        // position.
        if(mFragments[position] != null) {
            return mFragments[position];
        }

        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new SaleViewSelectItemFragment();
                break;
            case 1:
                fragment = new SaleViewSearchItemFragment();
                break;
            case 2:
                fragment = new SaleViewScanItemFragment();
                break;
            default:
                break;
        }

        // Every page gets the host's listener before it is cached, so pages created later match
        // earlier ones.
        fragment.setBaseFragmentListener(mBaseFragmentListener);

        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Returning null leaves the text to the custom tab views that SaleFragment sets from
        // getTabView.
        return null;
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sale_tab_view, null);
        ImageView iconView = view.findViewById(R.id.theTabIcon);
        TextView nameView  = view.findViewById(R.id.theTabName);

        iconView.setImageResource(mImgIds[position]);
        nameView.setText(mTitles[position]);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.e("url", "destroyItem：" + object);
        // Only the scan page is unloaded here; the other pages go straight to the base class
        // removal.
        if (object instanceof SaleViewScanItemFragment) {
            SaleViewScanItemFragment fragment = (SaleViewScanItemFragment) object;
            fragment.unload();
        }

        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position) {
        // Returns null for any index outside 0–2 and for a page that has not been created yet,
        // which is why callers check for null.
        if(position>=0 && position<=2)
            return mFragments[position];
        else
            return null;
    }

}
