/*
 * Pager adapter for home-screen banners with one page per HomeBannerArray element. Each page loads
 * its image through the app-wide Volley ImageLoader. When the banner has a link, the page stores
 * it as the image view's tag and attaches the shared click listener, so the listener reads the
 * link from the clicked view.
 */
package jp.co.dornevan.point.appopgw.ui.top;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.types.HomeBannerArray;
import jp.co.dornevan.point.appopgw.models.types.HomeBannerType;

/**
 * ホーム画面バナーのアダプタ
 */
public class TopBannerAdapter extends PagerAdapter {
    /**
     * Context。
     */
    private final Context mContext;

    /**
     * LayoutInflater
     */
    private final LayoutInflater mInflater;

    /**
     * クリックリスナ。
     */
    private final View.OnClickListener mListener;

    private final HomeBannerArray mDataList;

    public TopBannerAdapter(Context context, HomeBannerArray dataList, View.OnClickListener listener) {
        mContext = context;
        mDataList = dataList;
        mListener = listener;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.list_item_top_banner, null);
        // Only a position inside the list adds the view to the container; otherwise the inflated
        // view is returned without being added.
        if (mDataList != null && mDataList.size() > 0  && mDataList.size() > position) {
            HomeBannerType bean = mDataList.get(position);

            if (bean !=null && bean.image != null) {
                loadBannerImage(mContext, (ImageView) view.findViewById(R.id.list_item_top_banner_img), bean.image);
            }

            // This runs after the image load, so the link replaces the ImageContainer tag set by
            // loadBannerImage, and a click then finds the link string.
            if (bean !=null && bean.link != null) {
                view.findViewById(R.id.list_item_top_banner_img).setOnClickListener(mListener);
                view.findViewById(R.id.list_item_top_banner_img).setTag(bean.link);
            }
            container.addView(view);
        }
        return view;
    }

    /**
     * バナー画像をロードする
     *
     * @param context　 Context
     * @param imageView バナーImageView
     * @param imageUrl　バナー画像URL
     */
    public void loadBannerImage(Context context,ImageView imageView, String imageUrl) {

        if (imageView == null || imageUrl == null) {
            return;
        }

        // すでに設定されているリクエストはクリアする
        try {
            // The tag can hold a link string instead of a container. The cast then throws, the
            // exception is ignored, and nothing is cancelled.
            ImageLoader.ImageContainer container = (ImageLoader.ImageContainer) imageView.getTag();
            if (container != null) {
                container.cancelRequest();
            }
        } catch (ClassCastException e) { }

        // Imageリクエスト
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, 0, 0);
        ImageLoader.ImageContainer container = App.getInstance().getImageLoader().get(imageUrl, listener);
        // Kept on the view so a later load for the same view can cancel this request first.
        imageView.setTag(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object.equals(view);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }
}
