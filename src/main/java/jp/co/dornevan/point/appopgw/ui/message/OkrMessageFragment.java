/*
 * Decides, once per fragment instance, whether a server urgent message must be shown, and
 * otherwise sends the host back to the top screen. onCreate starts a fetch through MessageManager
 * and registers a listener. onResume either registers it again or, if the request already
 * finished, checks at once. onPause unregisters it. checkUrgentMessage compares the first server
 * urgent message with the stored "Urgent" rows in MessageRepository, then either reveals the
 * message panel or fires GO_HOME through the host activity.
 */
package jp.co.dornevan.point.appopgw.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.message.MessageManager;
import jp.co.dornevan.point.appopgw.managers.message.UrgentMessage;
import jp.co.dornevan.point.appopgw.models.listeners.OnMessageListener;
import jp.co.dornevan.point.appopgw.repository.Entity.Message;
import jp.co.dornevan.point.appopgw.repository.MessageRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;

public class OkrMessageFragment extends OkrApiBaseFragment implements View.OnClickListener {

    public static final String TAG = "OkrMessageFragment";
    private OkrMessageFragmentListener mFragmentListener = null;
    private View mView = null;
    /**
     * Set true at the end of checkUrgentMessage so the check runs once, even though both onResume
     * and onMessageRead can call it.
     */
    private boolean mCheckMessagesFinish = false;
    private Activity mActivity;
    /**
     * Kept so that onActivityCreated can show the panel again when the view is rebuilt after the
     * check has already run.
     */
    private boolean mIsShowUrgentMessage = false;
    private UrgentMessage mUrgentMessage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OkrMessageFragmentListener; otherwise this cast throws
        // ClassCastException.
        mFragmentListener = (OkrMessageFragmentListener) activity;
        this.mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 緊急メッセージを取得
        MessageManager.INSTANCE.fetchMessages();
        MessageManager.INSTANCE.setListener(mMessageListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        this.mView = inflater.inflate(R.layout.fragment_message_urgent, container, false);

        //詳細ボタン
        this.mView.findViewById(R.id.detail_btn).setOnClickListener(this);

        //確認ボタン
        this.mView.findViewById(R.id.acknowledgment_btn).setOnClickListener(this);

        return this.mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause clears the listener, so a result that arrived while paused would be missed; a
        // finished request is therefore checked directly.
        if (!MessageManager.INSTANCE.isRequestComplete()) {
            MessageManager.INSTANCE.setListener(mMessageListener);
        } else {
            checkUrgentMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageManager.INSTANCE.setListener(null);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Until the check has run, the urgent panel stays hidden and two views are disabled. After
        // the check, the panel is restored only when a message was chosen for display.
        if (!mCheckMessagesFinish) {
            mView.findViewById(R.id.message_urgent).setVisibility(View.GONE);
            //一時的なお知らせは表示させない
            mView.findViewById(R.id.top_detail_fixed).setEnabled(false);
            mView.findViewById(R.id.top_detail_unfixed).setEnabled(false);
        } else {
            if (mIsShowUrgentMessage) {
                showUrgentMessage();
            }
        }
    }

    private OnMessageListener mMessageListener = new OnMessageListener() {
        @Override
        public void onMessageDelete() {
            // The listener is cleared before leaving, so no later callback reaches this fragment.
            MessageManager.INSTANCE.setListener(null);
            mFragmentListener.onEvent(MessageEvent.GO_HOME);
        }

        @Override
        public void onMessageSelected() {
        }

        @Override
        public void onMessageRead() {
            checkUrgentMessage();
        }

    };

    /**
     * メッセージをデータベースと比較する
     *
     */
    private void checkUrgentMessage() {
        if (mCheckMessagesFinish) {
            return;
        }

        // メッセージを取得
        ArrayList<UrgentMessage> urgentMessages = MessageManager.INSTANCE.getUrgentMessages();
        // Only the first stored "Urgent" row is compared with the server message.
        ArrayList<Message> storedMessages = MessageRepository.INSTANCE.getMessages("Urgent");

        if (urgentMessages.size() > 0) {
            mUrgentMessage = urgentMessages.get(0);
            // Example: stored id 5 and server id 7 deletes row 5, then saves id 7. With equal ids
            // the row is kept and saveMessageIfAbsent adds nothing.
            if (storedMessages.size() > 0 && storedMessages.get(0).getMessageId() != mUrgentMessage.messageId) {
                //緊急メッセージがDBに存在する場合、削除してからINSERTする

                MessageRepository.INSTANCE.deleteMessage(storedMessages.get(0).getMessageId());
            }

            //メッセージ表示する
            //データベースにMessagesがない場合、サーバのデータはDBに保存する。
            MessageRepository.INSTANCE.saveMessageIfAbsent(mUrgentMessage.messageId, "Urgent");

            //表示対象の緊急メッセージなら表示し、それ以外はTopの画面に戻る。
            if (!MessageRepository.INSTANCE.hasMessage(mUrgentMessage.messageId) && mUrgentMessage.urgentFlg) {
                // The panel is shown only when the repository reports no entry for this id and
                // urgentFlg is set; in every other case the host goes to the top screen.
                mIsShowUrgentMessage = true;
                showUrgentMessage();
            } else {
                mFragmentListener.onEvent(MessageEvent.GO_HOME);


            }

        } else {
            //緊急メッセージがない場合、データベースから削除する。

            if (storedMessages.size() > 0) {
                // With no server urgent message, the first stored urgent row is removed before
                // going home.
                MessageRepository.INSTANCE.deleteMessage(storedMessages.get(0).getMessageId());
            }

            //Topの画面に戻る
            mFragmentListener.onEvent(MessageEvent.GO_HOME);
        }

        // The flag is also set after GO_HOME was fired, so later calls return at once.
        mCheckMessagesFinish = true;
    }

    /**
     * 緊急メッセージを表示する。
     *
     */
    private void showUrgentMessage() {
        // The top content in the same layout is hidden in favour of the panel; mUrgentMessage must
        // already be set by checkUrgentMessage.
        mView.findViewById(R.id.fragment_top).setVisibility(View.GONE);
        mView.findViewById(R.id.message_urgent).setVisibility(View.VISIBLE);

        //タイトル
        ((TextView) mView.findViewById(R.id.message_urgent_title)).setText(mUrgentMessage.title);
        //説明
        ((TextView) mView.findViewById(R.id.message_urgent_description)).setText(mUrgentMessage.description);

        //詳細ボタン
        TextView textView = (TextView) mView.findViewById(R.id.detail_btn);
        // The detail button stays only when webOpenFlg is set, and then takes buttonTitle as its
        // label.
        if (mUrgentMessage.webOpenFlg) {
            textView.setText(mUrgentMessage.buttonTitle);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // メッセージを取得
        UrgentMessage message = MessageManager.INSTANCE.getUrgentMessages().get(0);

        switch (view.getId()) {
            case R.id.detail_btn:
                // An empty or null URL makes the button do nothing; otherwise an ACTION_VIEW
                // intent hands the URL to another app.
                if (!TextUtils.isEmpty(message.webUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.webUrl));
                    mActivity.startActivity(intent);
                }
                break;
            // Acknowledgment passes the message id to ensureMessage, then returns to the top
            // screen.
            case R.id.acknowledgment_btn:
                //確認しましたボタンをクリックする
                MessageRepository.INSTANCE.ensureMessage(message.messageId);

                //Topの画面に戻る
                mFragmentListener.onEvent(MessageEvent.GO_HOME);
                break;
            default:
                break;
        }

    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface OkrMessageFragmentListener {
        void onEvent(MessageEvent event);
    }

    @Override
    public void reloadData() {


    }
}
