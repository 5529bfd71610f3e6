/*
 * Feeds a view pager with tutorial pages from a fragment list given at construction. The list is
 * kept as passed, not copied, so the page count and every page come straight from it, and a null
 * list gives zero pages.
 */
package jp.co.dornevan.point.appopgw.ui.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OkrTutorialPagerAdapter extends FragmentPagerAdapter
{
    // 各ページ用
    private ArrayList<Fragment> mDataList = null;

    /*
     * [ Method ] コンストラクタ
     *
     */
    public OkrTutorialPagerAdapter(FragmentManager fm, ArrayList<Fragment> data)
    {
        super(fm);
        mDataList = data;
    }

    /*
     * [ Method ] 指定したPositionのFragmentを取得
     *
     */
    @Override
    public Fragment getItem(int position)
    {
        // Returns null instead of throwing when the list is null, the position is at or past the
        // end, or the slot holds no fragment.
        if (mDataList == null) return null;
        if (position >= mDataList.size()) return null;
        if (mDataList.get(position) == null) return null;

        return mDataList.get(position);
    }

    /*
     * [ Method ] PagerのCountを取得
     *
     */
    @Override
    public int getCount()
    {
        int count = 0;

        if(mDataList != null) {
            count = mDataList.size();
        }

        return count;
    }
}
