/*
 * Shows a three-page tutorial in a ViewPager and closes it from the close button, acting on the
 * open type read from the intent extra. Only the launch type marks the tutorial read and starts
 * OkrMainActivity before finishing; any other value, including a missing extra, just finishes. The
 * activity may restart from the background while opened from settings with a passcode enabled. In
 * that case it adds an OkrPassCodeFragment over itself, whose events run against this activity
 * through onPasscodeEvent.
 */
package jp.co.dornevan.point.appopgw.ui.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.managers.tutorial.TutorialManager;
import jp.co.dornevan.point.appopgw.ui.main.OkrMainActivity;
import jp.co.dornevan.point.appopgw.ui.passcode.OkrPassCodeFragment;
import jp.co.dornevan.point.appopgw.ui.passcode.PasscodeEvent;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * Paged tutorial. Opened at first launch ("tutorial.val.launch": the start-up screen has finished
 * itself, so closing marks the tutorial read and starts the main activity again) or from the
 * settings ("tutorial.val.setting": closing just finishes and returns to the settings).
 */
public class OrkTutorialActivity extends Activity implements OkrPassCodeFragment.PassCodeFragmentListener {

    public static final String KEY_INTENT_OPEN_TYPE = "tutorial.intent.open.type";
    public static final String VAL_INTENT_LAUNCH = "tutorial.val.launch";
    public static final String VAL_INTENT_SETTING = "tutorial.val.setting";

    private static final int PAGE_COUNT = 3;

    /**
     * Null when the intent carries no open type; both comparisons put the constant first, so null
     * simply matches neither.
     */
    private String mOpenType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        mOpenType = getIntent().getStringExtra(KEY_INTENT_OPEN_TYPE);

        ArrayList<Fragment> pages = new ArrayList<>();
        // Pages are numbered from 1: this builds pages 1, 2 and 3, each given the total of 3.
        for (int i = 0; i < PAGE_COUNT; i++) {
            pages.add(TutorialPageFragment.newInstance(i + 1, PAGE_COUNT));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_viewpager);
        pager.setAdapter(new OkrTutorialPagerAdapter(getFragmentManager(), pages));

        findViewById(R.id.tutorial_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTutorial();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the background over the settings: the passcode is asked for again here,
        // since the main activity stays hidden behind this one.
        if (VAL_INTENT_SETTING.equals(mOpenType) && PasscodeManager.INSTANCE.isPasscodeEnabled(this)
                && getFragmentManager().findFragmentByTag(OkrPassCodeFragment.TAG) == null) {
            OkrPassCodeFragment fragment = new OkrPassCodeFragment();
            Bundle args = new Bundle();
            args.putString(OkrPassCodeFragment.KEY_ARGUMENTS_LAUNCH_MODE, OkrPassCodeFragment.VAL_ARGUMENTS_LAUNCH_TUTORIAL);
            fragment.setArguments(args);
            Utility.beginFragmentTransaction(getFragmentManager())
                    .add(R.id.container, fragment, OkrPassCodeFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onPasscodeEvent(PasscodeEvent event) {
        // The event carries out its own action against this activity; no event kind is handled
        // here.
        event.execute(this);
    }

    private void closeTutorial() {
        if (VAL_INTENT_LAUNCH.equals(mOpenType)) {
            // The tutorial is marked read before OkrMainActivity starts; finish then closes this
            // activity for every open type.
            TutorialManager.INSTANCE.markTutorialRead(this);
            startActivity(new Intent(this, OkrMainActivity.class));
        }
        finish();
    }

    /**
     * One page of the tutorial.
     */
    public static class TutorialPageFragment extends Fragment {

        private static final String KEY_ARGUMENTS_PAGE = "key.arguments.tutorial.page";
        private static final String KEY_ARGUMENTS_COUNT = "key.arguments.tutorial.count";

        /**
         * Page and count are kept in the arguments bundle, which the framework restores when the
         * fragment is re-created, not in fields.
         */
        public static TutorialPageFragment newInstance(int page, int count) {
            TutorialPageFragment fragment = new TutorialPageFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_ARGUMENTS_PAGE, page);
            args.putInt(KEY_ARGUMENTS_COUNT, count);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
            ((TextView) view.findViewById(R.id.tutorial_page_text)).setText(getString(R.string.tutorial_page,
                    getArguments().getInt(KEY_ARGUMENTS_PAGE), getArguments().getInt(KEY_ARGUMENTS_COUNT)));
            return view;
        }
    }
}
