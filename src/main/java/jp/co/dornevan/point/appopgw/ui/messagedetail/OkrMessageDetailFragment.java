/*
 * Shows the title, description and optional link button for one message. Its arguments select
 * either the first urgent message or a normal message by index. The link opens in an external
 * browser or, through MessageDetailEvent.DETAIL sent via the host activity, in an in-app web view
 * added above this screen. Closing is reported to the target fragment through
 * OkrMessageDetailListener.onFinish(keepMessage), at most once successfully, guarded by
 * mIsNowClosing.
 */
package jp.co.dornevan.point.appopgw.ui.messagedetail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.message.CommonMessage;
import jp.co.dornevan.point.appopgw.managers.message.MessageManager;
import jp.co.dornevan.point.appopgw.models.listeners.OnBackButtonListener;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public class OkrMessageDetailFragment extends OkrApiBaseFragment implements View.OnClickListener, OnBackButtonListener {

    public static final String KEY_ARGUMENTS_INDEX = "key.arguments.message.index";
    public static final String KEY_ARGUMENTS_URGENTMESSAGE = "key.arguments.message.urgentMessage";
    public static final String TAG = "OkrMessageDetailFragment";
    private OkrMessageDetailFragmentListener mFragmentListener = null;
    /**
     * MIN_VALUE marks that the arguments have not been read yet, so they are read only on the
     * first onActivityCreated.
     */
    private int mIndex = Integer.MIN_VALUE;
    private boolean mIsUrgentMessage;
    private View mView = null;
    private CommonMessage mMessage;
    /**
     * Set only after onFinish returns normally, so later close attempts are ignored.
     */
    private boolean mIsNowClosing = false;
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        mFragmentListener = (OkrMessageDetailFragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.fragment_message_detail, container, false);

        //戻るボタン
        this.mView.findViewById(R.id.back_btn).setOnClickListener(this);

        //詳細ボタン
        this.mView.findViewById(R.id.detail_btn).setOnClickListener(this);

        return this.mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        FragmentManager manager = mActivity.getFragmentManager();
        Fragment webFragment = manager.findFragmentByTag(OkrWebViewFragment.TAG);
        // A pause with no web view on top reports the close with keepMessage true. When the web
        // view added by DETAIL is present, the pause comes from it and the detail stays open.
        if (webFragment == null) {
            closeDetail(true);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null && mIndex == Integer.MIN_VALUE) {
            mIndex = getArguments().getInt(KEY_ARGUMENTS_INDEX);
            mIsUrgentMessage = getArguments().getBoolean(KEY_ARGUMENTS_URGENTMESSAGE);
        }

        // The urgent case needs a non-empty urgent list; the normal case needs mIndex to be inside
        // the normal list.
        if (mIsUrgentMessage) {
            mMessage = MessageManager.INSTANCE.getUrgentMessages().get(0);
        } else {
            mMessage = MessageManager.INSTANCE.getNormalMessages().get(mIndex);
        }

        //タイトル
        ((TextView) mView.findViewById(R.id.message_title)).setText(mMessage.title);

        //説明
        ((TextView) mView.findViewById(R.id.message_description)).setText(mMessage.description);

        //詳細ボタン
        TextView textView = (TextView) mView.findViewById(R.id.detail_btn);
        // VISIBLE is set explicitly so the button appears even if it was hidden before; the click
        // listener is attached again here.
        if (mMessage.webOpenFlg) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(mMessage.buttonTitle);
            textView.setOnClickListener(this);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.detail_btn:
                if (!TextUtils.isEmpty(mMessage.webUrl)) {
                    // Before leaving for the external browser, the close is reported with
                    // keepMessage true.
                    if (mMessage.webBrowser) {
                        closeDetail(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMessage.webUrl));
                        mActivity.startActivity(intent);
                    } else {
                        // Both fields must be set before onEvent, because DETAIL.execute reads
                        // them.
                        MessageDetailEvent.DETAIL.webUrl = mMessage.webUrl;
                        MessageDetailEvent.DETAIL.targetFragment = this;

                        mFragmentListener.onEvent(MessageDetailEvent.DETAIL);
                    }
                }
                break;
            case R.id.back_btn:
                closeDetail(false);
                break;
            default:
                break;
        }

    }

    private void closeDetail(boolean keepMessage) {
        if (mIsNowClosing) {
            return;
        }
        try {
            ((OkrMessageDetailListener) getTargetFragment()).onFinish(keepMessage);
            mIsNowClosing = true;
        } catch (Exception e) {
            // 呼び出し元がリスナーでない場合は何もしない
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = mActivity.getFragmentManager();
        Fragment webFragment = manager.findFragmentByTag(OkrWebViewFragment.TAG);
        boolean keepMessage = false;

        // When a web view is open, back removes it and pops the back stack. A non-null userInfo
        // then ends the handling and keeps the detail open; otherwise the close is reported with
        // keepMessage true.
        if (webFragment != null) {
            Utility.beginFragmentTransaction(manager).remove(webFragment).commit();
            manager.popBackStack();

            if (App.getInstance().userInfo != null) {
                return;
            } else {
                keepMessage = true;
            }
        }

        // Without a web view, back reports the close with keepMessage false.
        closeDetail(keepMessage);
    }

    /**
     * Implemented by the target fragment that receives the close result.
     */
    public interface OkrMessageDetailListener {
        void onFinish(boolean keepMessage);
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface OkrMessageDetailFragmentListener {
        void onEvent(MessageDetailEvent event);
    }

    @Override
    public void reloadData() {


    }
}
