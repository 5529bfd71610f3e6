/*
 * Shows the normal messages from MessageManager in a list, reloads them on every resume, and opens
 * a detail fragment over the container when a row is tapped. The tapped message is held in
 * mOpenMessage until the detail calls onFinish. onFinish records the message as read through
 * MessageRepository, removes the detail and redraws the rows so the unread mark updates. A row
 * counts as unread while the repository holds no entry for its messageId. The back button and
 * onBackPressed both hand control to the target fragment when it implements
 * OkrMessageListListener.
 */
package jp.co.dornevan.point.appopgw.ui.messagelist;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.message.MessageManager;
import jp.co.dornevan.point.appopgw.managers.message.NormalMessage;
import jp.co.dornevan.point.appopgw.models.listeners.OnBackButtonListener;
import jp.co.dornevan.point.appopgw.repository.MessageRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.messagedetail.OkrMessageDetailFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * The list of normal messages (お知らせ), added over the top screen, which is its target fragment.
 * Unread messages are marked; a row opens the message detail, and a message closed from the
 * detail by the user counts as read. Closing the list tells the target, which removes the list
 * and refreshes its badge.
 */
public class OkrMessageListFragment extends OkrApiBaseFragment
        implements OkrMessageDetailFragment.OkrMessageDetailListener, OnBackButtonListener {

    public static final String TAG = "OkrMessageListFragment";

    /**
     * Implemented by the target fragment; onBackPressed calls it instead of popping the back
     * stack, so the target removes this list.
     */
    public interface OkrMessageListListener {
        void onMessageListChanged();
    }

    private View mView = null;
    private MessageListAdapter mAdapter;
    /**
     * Kept from onAttach for the adapter context, the fragment manager and the finishing check; it
     * is null until the fragment is attached.
     */
    private Activity mActivity;
    /** The message whose detail is open, marked read when the user closes the detail. */
    private NormalMessage mOpenMessage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_message_list, container, false);

        mView.findViewById(R.id.message_list_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView listView = (ListView) mView.findViewById(R.id.message_listview);
        // The adapter starts empty and is filled in onResume through reloadData.
        mAdapter = new MessageListAdapter(mActivity);
        listView.setAdapter(mAdapter);
        // The empty view shows whenever the adapter holds no messages, including when
        // MessageManager returns none.
        listView.setEmptyView(mView.findViewById(R.id.message_list_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position);
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up messages that changed while the fragment was in the
        // background or covered.
        reloadData();
    }

    @Override
    public void reloadData() {
        // The whole list is replaced, not merged: clearing first keeps a message from appearing
        // twice when the list is reloaded.
        mAdapter.clear();
        mAdapter.addAll(MessageManager.INSTANCE.getNormalMessages());
        mAdapter.notifyDataSetChanged();
    }

    private void openDetail(int position) {
        // When showTapGuardDefault returns false the tap is ignored and mOpenMessage keeps its
        // earlier value.
        if (!showTapGuardDefault()) {
            return;
        }
        // Kept here because the detail receives only the list position, and onFinish needs the
        // message itself to mark it read.
        mOpenMessage = mAdapter.getItem(position);
        OkrMessageDetailFragment fragment = new OkrMessageDetailFragment();
        Bundle args = new Bundle();
        args.putInt(OkrMessageDetailFragment.KEY_ARGUMENTS_INDEX, position);
        // Only the row position is passed, as the index, with the urgent flag set to false.
        args.putBoolean(OkrMessageDetailFragment.KEY_ARGUMENTS_URGENTMESSAGE, false);
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 0);
        // The detail is added on top instead of replacing the list, and it goes on the back stack,
        // so the list stays alive underneath.
        Utility.beginFragmentTransaction(mActivity.getFragmentManager())
                .add(R.id.container, fragment, OkrMessageDetailFragment.TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The detail closes itself through this call: it is removed, and unless the message is to be
     * kept unread, the message is marked read.
     */
    @Override
    public void onFinish(boolean keepMessage) {
        // If keepMessage is true, or no tapped message is held, the read state is left alone;
        // otherwise the id is recorded, which hides the row's unread mark in the adapter.
        if (!keepMessage && mOpenMessage != null) {
            MessageRepository.INSTANCE.ensureMessage(mOpenMessage.messageId);
        }
        // Cleared in every case, so a later onFinish without a new tap cannot mark the same
        // message again.
        mOpenMessage = null;
        FragmentManager manager = mActivity.getFragmentManager();
        Fragment detail = manager.findFragmentByTag(OkrMessageDetailFragment.TAG);
        // Nothing is removed when no detail is found by its tag or when the activity is finishing.
        if (detail != null && !mActivity.isFinishing()) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved;
            // the back stack entry added in openDetail is then popped.
            Utility.beginFragmentTransaction(manager).remove(detail).commitAllowingStateLoss();
            manager.popBackStack();
        }
        if (mAdapter != null) {
            // Redraws the rows so getView reads the updated repository state; mAdapter is null
            // until onCreateView has run.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment target = getTargetFragment();
        // With a listening target the list does not remove itself; otherwise the top back stack
        // entry is popped.
        if (target instanceof OkrMessageListListener) {
            ((OkrMessageListListener) target).onMessageListChanged();
        } else {
            mActivity.getFragmentManager().popBackStack();
        }
    }

    /**
     * One row per message: its title, with a mark while it is unread.
     */
    private static class MessageListAdapter extends ArrayAdapter<NormalMessage> {
        private final LayoutInflater mInflater;

        MessageListAdapter(Context context) {
            super(context, R.layout.list_item_message, new ArrayList<NormalMessage>());
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a row is inflated only once; the title and the mark are set on
            // every call so a reused row never keeps the previous message's state.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_message, parent, false);
            }
            NormalMessage message = getItem(position);
            ((TextView) convertView.findViewById(R.id.message_list_item_title)).setText(message.title);
            // Example: a message whose id the repository already holds gets the mark GONE, and one
            // it does not hold shows the mark.
            convertView.findViewById(R.id.message_list_item_new).setVisibility(
                    MessageRepository.INSTANCE.hasMessage(message.messageId) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
