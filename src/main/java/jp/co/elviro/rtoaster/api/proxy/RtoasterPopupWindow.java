/*
 * Shows a full-screen popup containing a recommendation bitmap and a close button, placed at one
 * of five vertical positions taken from the popup parameter. The constructor inflates the layout
 * and registers a configuration-change receiver on the application. createAndShow then lays out
 * the content, wires the click handlers and shows the window over the parent view. Layout passes
 * its result through the shared fields mGravity and mOffsetSizeY, which become the gravity and y
 * offset of showAtLocation. Clicks and configuration broadcasts go to a weakly held Listener, and
 * dismissing the window unregisters the receiver.
 */
package jp.co.elviro.rtoaster.api.proxy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import jp.co.elviro.rtoaster.R;
import jp.co.elviro.rtoaster.api.AndroidLogger;
import jp.co.elviro.rtoaster.api.model.RtoasterPopupParameter;
import jp.co.elviro.rtoaster.api.model.RtoasterPopupParameter.RtoasterPopupBackground;

@SuppressWarnings("deprecation")
public class RtoasterPopupWindow extends PopupWindow {
    private Application mApplication = null;
    private String mElementId = null;
    /**
     * Held weakly; if the view has been collected by the time createAndShow runs, nothing is shown
     * and null is returned.
     */
    private WeakReference<View> mParentView = null;
    /**
     * Held weakly, so each notify method silently drops the event once the listener has been
     * collected.
     */
    private WeakReference<Listener> mListener = null;
    private RtoasterPopupParameter mPopupParameter = null;
    /**
     * Opaque value returned unchanged by getUserInfo. The popup manager keeps its listener holder
     * here and passes it on when it rebuilds a popup.
     */
    private Object mUserInfo = null;
    /**
     * Registered in the constructor. Every instance must unregister it exactly once: through
     * onDismiss after a successful show, or in createAndShow's failure paths.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Written by applySizeLayout and applyRuleLayout during setupContent and read only by
     * createAndShow. Both start from 0, and the rule layout leaves both at 0.
     */
    private int mGravity;
    private int mOffsetSizeY;
    
    /**
     * Callbacks are invoked on whatever thread delivers the click or the broadcast. Each one
     * receives this window so that the receiver can look up its id, parameter and user info.
     */
    interface Listener {
        void onImageClicked(RtoasterPopupWindow sender);
        void onCloseClicked(RtoasterPopupWindow sender);
        void onConfigurationChanged(RtoasterPopupWindow sender);
    }
    
    public RtoasterPopupWindow(Application application,
                               String elementId,
                               WeakReference<View> parentView,
                               Listener listener,
                               RtoasterPopupParameter popupParameter,
                               Object userInfo) {
        // The content view is layout_popup sized MATCH_PARENT in both directions, so the window
        // covers the screen unless setupContent resizes it.
        super(LayoutInflater.from(application).inflate(R.layout.layout_popup, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        mApplication = application;
        mElementId = elementId;
        mParentView = parentView;
        mListener = new WeakReference<RtoasterPopupWindow.Listener>(listener);
        mPopupParameter = popupParameter;
        mUserInfo = userInfo;
        
        // PopUpを閉じる際に画面回転の Receiver を削除する
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, which pairs the registration made in the constructor with
                // this unregistration.
                mApplication.unregisterReceiver(mReceiver);
            }
        });
        
        // 画面回転用のReceiver
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyConfigurationChanged();
            }
        };
        
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Receiverの登録
        mApplication.registerReceiver(mReceiver, filter);
    }
    
    // Bottomのpopup表示用Y軸offsetの算出
    private int calculateBottomOffset(int constraintWidth, int verticalMargin) {
        DisplayMetrics displayMetrics = this.mApplication.getResources().getDisplayMetrics();
        ImageButton btnClose = (ImageButton)this.getContentView().findViewById(R.id.close_button);
        Bitmap bitmap = this.mPopupParameter.image;
        int imageHeight = (int)(constraintWidth / ((float)bitmap.getWidth() / (float)bitmap.getHeight()));
        int height = imageHeight + (btnClose.getLayoutParams().height / 2);
        return (displayMetrics.heightPixels - height) - verticalMargin;
    }
    
    // 推薦ポップアップの表示位置を変更する（画面サイズ変更指定時）
    private RelativeLayout.LayoutParams applySizeLayout(RelativeLayout.LayoutParams constraintParams, int sizingDp) {
        this.mGravity = 0;
        this.mOffsetSizeY = 0;
        
        DisplayMetrics displayMetrics = this.mApplication.getResources().getDisplayMetrics();
        
        final int side_margin_dp = 0;
        
        // サイドにpaddingをつけるのでその分小さくする
        int constraintWidth = displayMetrics.widthPixels - constraintParams.leftMargin - constraintParams.rightMargin;
        
        // 左右paddingを指定する
        constraintParams.leftMargin = (int)(side_margin_dp * this.mApplication.getResources().getDisplayMetrics().density);
        constraintParams.rightMargin = (int)(side_margin_dp * this.mApplication.getResources().getDisplayMetrics().density);
        
        constraintParams.width = constraintWidth - (constraintParams.leftMargin + constraintParams.rightMargin);
        
        // ステータスバーの高さ
        this.mOffsetSizeY = this.getStatusBarOffset();
        
        // TopEdge and BottomEdge ignore the narrowed width and use the full screen width.
        switch (this.mPopupParameter.position) {
            case TopEdge:
                // 画面ぎりぎりサイズを指定する
                constraintParams.width = displayMetrics.widthPixels;
                this.mGravity = Gravity.TOP;
                break;
                
            case Top:
                this.mGravity = Gravity.TOP;
                this.mOffsetSizeY += sizingDp;
                break;
                
            case Middle:
                this.mGravity = Gravity.CENTER;
                this.mOffsetSizeY = 0;
                break;
                
            case Bottom:
                this.mGravity = Gravity.TOP;
                this.mOffsetSizeY += this.calculateBottomOffset(constraintParams.width, sizingDp);
                break;
                
            case BottomEdge:
                // 画面ぎりぎりサイズを指定する
                constraintParams.width = displayMetrics.widthPixels;
                this.mGravity = Gravity.BOTTOM;
                // On API 21 only, BottomEdge is placed from the top with a computed offset and no
                // margin. Other versions use BOTTOM gravity with offset 0.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    // 5.0だけ特殊処理
                    this.mGravity = Gravity.TOP;
                    this.mOffsetSizeY += this.calculateBottomOffset(constraintParams.width, 0);
                } else {
                    this.mOffsetSizeY = 0;
                }
                break;
        }
        
        return constraintParams;
    }
    
    // 推薦ポップアップの表示位置を変更する（ポップアップ変更タイプ時）
    private RelativeLayout.LayoutParams applyRuleLayout(RelativeLayout.LayoutParams constraintParams, int paddingPx) {
        
        this.mGravity = 0;
        this.mOffsetSizeY = 0;
        
        DisplayMetrics displayMetrics = this.mApplication.getResources().getDisplayMetrics();
        
        // 縦方向のpaddingを取得する
        constraintParams.topMargin = this.getStatusBarOffset();
        
        switch (this.mPopupParameter.position) {
            case TopEdge:
                // addRule adds rules to any already in the inflated params, so the rule chosen
                // here combines with the layout's own rules.
                constraintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // 画面ギリギリサイズを指定
                constraintParams.leftMargin = 0;
                constraintParams.rightMargin = 0;
                break;
                
            case Top:
                constraintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                constraintParams.topMargin += paddingPx;
                break;
                
            case Middle:
                constraintParams.addRule(RelativeLayout.CENTER_VERTICAL);
                constraintParams.topMargin = 0;
                break;
                
            case Bottom:
                constraintParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                constraintParams.bottomMargin = paddingPx;
                constraintParams.topMargin = 0;
                
                // On API 21 the bottom margin grows by 48 dp. At density 2.0 that adds 96 px, so a
                // 40 dp margin of 80 px becomes 176 px.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    // 5.0だけ特殊処理
                    constraintParams.bottomMargin += (int) (48 * displayMetrics.density);
                }
                break;
                
            case BottomEdge:
                constraintParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // 画面ギリギリサイズを指定
                constraintParams.leftMargin = 0;
                constraintParams.rightMargin = 0;
                constraintParams.topMargin = 0;
                
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    // 5.0だけ特殊処理
                    constraintParams.bottomMargin += (int) (48 * displayMetrics.density);
                }
                break;            
        }
        
        return constraintParams;
    }
    
    /**
     * Returns null when the parent view has been collected or showing fails with BadTokenException
     * (e.g. a parent window that no longer exists). In those cases the popup is never shown, and
     * the receiver its constructor registered is unregistered here.
     */
    public static RtoasterPopupWindow createAndShow(Application application,
                                                    String elementId,
                                                    WeakReference<View> parentView,
                                                    Listener listener,
                                                    RtoasterPopupParameter popupParameter,
                                                    Object userInfo) {
        // The constructor has already registered the receiver, which is why both null-returning
        // paths below unregister it.
        final RtoasterPopupWindow popupWindow = new RtoasterPopupWindow(application, elementId, parentView, listener, popupParameter, userInfo);
        
        // Must run before showAtLocation, because it computes mGravity and mOffsetSizeY. Click
        // listeners are attached before the window becomes visible.
        popupWindow.setupContent();
        popupWindow.setupClickListeners();
        
        if (popupWindow.mParentView.get() != null) {
            try {
                popupWindow.showAtLocation(popupWindow.mParentView.get(),
                                           popupWindow.mGravity, 
                                            0, 
                                            popupWindow.mOffsetSizeY);
            } catch (WindowManager.BadTokenException e) {
                AndroidLogger.logDebug("BadTokenException occurred");
                application.unregisterReceiver(popupWindow.mReceiver);
                return null;
            }
            
            return popupWindow;
        }
        
        application.unregisterReceiver(popupWindow.mReceiver);
        return null;
    }
    
    /**
     * Chooses the layout strategy from the background type. TransparentGray keeps the layout's own
     * background colour. TransparentTapAndClose clears the colour but stays full screen.
     * Transparent, and any other value, clears the colour and shrinks the window to the computed
     * params.
     */
    private void setupContent() {
        
        // 背景画像の設定
        RelativeLayout background = (RelativeLayout)this.getContentView().findViewById(R.id.background);
        
        ((ImageView)this.getContentView().findViewById(R.id.image_view)).setImageBitmap(this.mPopupParameter.image);
        
        RelativeLayout layout = (RelativeLayout) this.getContentView().findViewById(R.id.position_constraint);
        
        RelativeLayout.LayoutParams constraintParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        
        // 左右のpaddingをdpで指定する
        final int side_margin_dp = 40;
        
        // 40 dp converted to pixels, for example 105 px at density 2.625. This value is the margin
        // used by both layout methods.
        int sizingPx = (int)(side_margin_dp * this.mApplication.getResources().getDisplayMetrics().density);
        
        switch (this.mPopupParameter.background) {
            case TransparentGray:
                constraintParams = applyRuleLayout(constraintParams, sizingPx);
                break;
                
            case TransparentTapAndClose:
                background.setBackgroundColor(Color.argb(0, 0, 0, 0));
                constraintParams = applyRuleLayout(constraintParams, sizingPx);
                break;
                
            case Transparent:
            default:
                background.setBackgroundColor(Color.argb(0, 0, 0, 0));
                constraintParams = applySizeLayout(constraintParams, sizingPx);
                // The window's size is taken from the params, so a MATCH_PARENT or WRAP_CONTENT
                // height in the layout passes through as that constant.
                setBackgroundDrawable(background.getBackground());
                setWidth(constraintParams.width);                
                setHeight(constraintParams.height);
                break;
        }
        
        layout.setLayoutParams(constraintParams);
    }
    
    // ステータスバーの高さ取得
    private int getStatusBarOffset() {
        int addHeight = 0;
        
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            || (this.mPopupParameter.background == RtoasterPopupBackground.Transparent)
            ) {
            addHeight += 25;
            
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                addHeight -= 1;
            }
            
            addHeight = (int)(addHeight * this.mApplication.getResources().getDisplayMetrics().density);
        }
        
        return addHeight;
    }
    
    /**
     * A tap on the background closes the popup only for the two tap-to-close background types. The
     * close button and the image are wired for every type.
     */
    private void setupClickListeners() {
        View background = this.getContentView().findViewById(R.id.background);
        if (this.mPopupParameter.background == RtoasterPopupBackground.TransparentGray
            || this.mPopupParameter.background == RtoasterPopupBackground.TransparentTapAndClose) {
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyCloseClicked();
                }
            });
        }
        
        // Close ボタン
        this.getContentView().findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCloseClicked();
            }
        });
        
        // ImageView
        this.getContentView().findViewById(R.id.image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyImageClicked();
            }
        });
    }
    
    private void notifyConfigurationChanged() {
        Listener listener = this.mListener.get();
        if (listener != null) {
            listener.onConfigurationChanged(this);
        }
    }
    
    private void notifyImageClicked() {
        Listener listener = this.mListener.get();
        if (listener != null) {
            listener.onImageClicked(this);
        }
    }
    
    private void notifyCloseClicked() {
        Listener listener = this.mListener.get();
        if (listener != null) {
            listener.onCloseClicked(this);
        }
    }
    
    public String getElementId() {
        return mElementId;
    }
    
    /**
     * Read by the manager together with the parameter and user info, so that a configuration
     * change can rebuild an equivalent popup.
     */
    public WeakReference<View> getParentView() {
        return mParentView;
    }
    
    public RtoasterPopupParameter getPopupParameter() {
        return mPopupParameter;
    }
    
    public Object getUserInfo() {
        return mUserInfo;
    }
}
