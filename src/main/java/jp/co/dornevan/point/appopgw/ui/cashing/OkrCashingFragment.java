/*
 * Shows the cashing screen, whose menu buttons scroll to cards and whose apply buttons and inline
 * link become CashingEvent values passed to the host activity through CashingFragmentListener.
 * onAttach stores the activity as that listener, onCreateView inflates the layout and keeps its
 * root view and the container width, and onActivityCreated wires the clicks, the scroll listener
 * and the styled text. The scroll position reported by CashingScrollView drives the back-to-top
 * button, measured against card menu offsets that are read once and cached. A popup flag armed in
 * onStart is consumed by reloadData on resume and cleared in onStop.
 */
package jp.co.dornevan.point.appopgw.ui.cashing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;

public class OkrCashingFragment extends OkrApiBaseFragment implements View.OnClickListener
{
    public static final String TAG = "OkrCashingFragment";

    private Activity mActivity = null;
    private View mView = null;
    private int containerWidth = 0;
    private CashingFragmentListener mFragmentListener = null;
    private CashingScrollView cashingScrollView = null;
    private Button buttonToTop = null;

    /**
     * -1 means not yet measured. Both values are read from the card menu's layout on first use and
     * then kept, so later layout changes do not update them.
     */
    private int scrollSpacer = -1;
    private int buttonToTopThreshold = -1;
    /**
     * Set in onStart and cleared by reloadData or onStop, so the recommendation popup is presented
     * at most once between a start and the next stop.
     */
    private boolean mScheduledPopup = false;

    public interface CashingFragmentListener
    {
        void onCashingEvent(CashingEvent e);
    }

    /**
     * Smooth-scrolls so the target's top lands the card menu's top offset below the scroll view's
     * top edge, or jumps to the very top when target is null. Posting defers the scroll to the
     * view's message queue instead of running it inside the click.
     */
    private void scrollToCard(final View target){
        if(scrollSpacer == -1) {
            scrollSpacer = mView.findViewById(R.id.cardMenu).getTop();
        }

        cashingScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (target == null){
                    cashingScrollView.fullScroll(ScrollView.FOCUS_UP);
                } else {
                    // For example, with the card menu top at 120 and a card top at 900, the scroll
                    // goes to 780.
                    final int scrollLoc = target.getTop() - scrollSpacer;
                    cashingScrollView.smoothScrollTo(0, scrollLoc);
                }
            }
        });
    }

    private void updateButtonToTopVisibility(int scrollY){
        if(buttonToTopThreshold == -1){
            // The button appears once the scroll passes the card menu's bottom: with a bottom of
            // 400 the threshold is 399, so scrollY 400 shows the button and 399 hides it.
            // INVISIBLE keeps its layout space.
            buttonToTopThreshold = mView.findViewById(R.id.cardMenu).getBottom() - 1;
        }

        buttonToTop.setVisibility(scrollY > buttonToTopThreshold ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void reloadData(){
        // Clearing the flag first means repeated reloads after one onStart present the popup only
        // once.
        if(mScheduledPopup){
            mScheduledPopup = false;
            RtoasterManager.INSTANCE.presentRecommendPopup("popup_cashing", mView, mActivity);
        }
   }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ActionBar の設定
        this.mView.findViewById(R.id.toolbar_nav).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        // Toolbar back is routed to the activity as BACK, so the host decides what
                        // going back means.
                        mFragmentListener.onCashingEvent(CashingEvent.BACK);
                    }
                }
        );

        mView.findViewById(R.id.buttonSameDay).setOnClickListener(this);
        mView.findViewById(R.id.buttonIncrease).setOnClickListener(this);
        mView.findViewById(R.id.buttonRepayment).setOnClickListener(this);
        mView.findViewById(R.id.buttonApplyLoan).setOnClickListener(this);
        buttonToTop = (Button)mView.findViewById(R.id.buttonToTop);
        buttonToTop.setOnClickListener(this);
        cashingScrollView = (CashingScrollView)mView.findViewById(R.id.cashingScrollView);
        cashingScrollView.setListener(
                new CashingScrollView.CashingScrollViewListener(){
                    @Override
                    public void onScrollPositionChanged(int scrollYValue){
                        updateButtonToTopVisibility(scrollYValue);
                    }
                }
        );

        // Runs after the next layout pass, when the views have real positions, so the button's
        // starting visibility matches the current scroll position and the threshold is measured
        // correctly. The listener then removes itself, so this happens only once.
        final ViewTreeObserver vto = mView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateButtonToTopVisibility(cashingScrollView.getScrollY());
                // removeOnGlobalLayoutListener exists only from API 16; older releases have only
                // removeGlobalOnLayoutListener.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });

        mView.findViewById(R.id.buttonSameDayApply).setOnClickListener(this);
        mView.findViewById(R.id.buttonIncreaseApply).setOnClickListener(this);
        mView.findViewById(R.id.buttonRepaymentApply).setOnClickListener(this);
        mView.findViewById(R.id.buttonApplyLoanApply).setOnClickListener(this);

        String sameDay   = getString(R.string.cashing_same_day_body2);
        String linkedKey = getString(R.string.cashing_same_day_body2_linked_word);
        // The linked word must occur in the body text: if lastIndexOf returns -1, setSpan gets a
        // negative start and throws. When the word appears more than once, only the last
        // occurrence is linked.
        int start = sameDay.lastIndexOf(linkedKey);
        int end = start + linkedKey.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(sameDay);
        ssb.setSpan(new CashingSpan(Color.BLUE, this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView linkedText = (TextView)mView.findViewById(R.id.textViewSameDayLink);
        // LinkMovementMethod makes the TextView pass taps on to the clickable span. CashingSpan is
        // given this fragment as its click listener.
        linkedText.setMovementMethod(LinkMovementMethod.getInstance());
        linkedText.setText(ssb);

        TextView styleTextApplyLoan = (TextView)mView.findViewById(R.id.styleTextApplyLoan);
        styleTextApplyLoan.setText(Html.fromHtml(getString(R.string.cashing_apply_loan_body2)));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails at attach time when the host lacks the listener, because onClick and the toolbar
        // call mFragmentListener without a null check.
        if(!(activity instanceof CashingFragmentListener))
        {
            throw new UnsupportedOperationException(TAG+":Listener is not Implementation.");
        }

        mFragmentListener = (CashingFragmentListener)activity;
        mActivity         = activity;
    }

    @Override
    public void onClick(View view){
        if(view == null) return;

        final int viewId = view.getId();
        // Stays null for the scroll buttons and for views with no matching case, which then only
        // scroll or do nothing.
        CashingEvent e = null;
        switch(viewId) {
            case R.id.buttonSameDayApply:
                e = CashingEvent.SAME_DAY_APPLY;
                break;
            case R.id.buttonIncreaseApply:
                e = CashingEvent.INCREASE_APPLY;
                break;
            case R.id.buttonRepaymentApply:
                e = CashingEvent.REPAYMENT_APPLY;
                break;
            case R.id.buttonApplyLoanApply:
                e = CashingEvent.APPLY_LOAN_APPLY;
                break;
            case R.id.buttonSameDay:
                scrollToCard(mView.findViewById(R.id.cardSameDay));
                break;
            case R.id.buttonIncrease:
                scrollToCard(mView.findViewById(R.id.cardIncrease));
                break;
            case R.id.buttonRepayment:
                scrollToCard(mView.findViewById(R.id.cardRepayment));
                break;
            case R.id.buttonApplyLoan:
                scrollToCard(mView.findViewById(R.id.cardApplyLoan));
                break;
            case R.id.buttonToTop:
                scrollToCard(null);
                break;
            // The link tap sets its event and then falls into default, which only breaks.
            case R.id.textViewSameDayLink: {
                e = CashingEvent.SAME_DAY_LINK_TAP;
            }
            default:
                //サービスメニューエリアの固定文言部分などは反応させない。
                break;
        }

        if(e != null){
            mFragmentListener.onCashingEvent(e);
        }

    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        ObjectAnimator animator = null;

        // On open, the entering view slides in from the right and the exiting view slides out to
        // the left; close reverses both. With containerWidth 1080, an opening entry animates x
        // from 1080 to 0 over 500 ms, slowing toward the end.
        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        {
            if(enter)
            {
                animator = ObjectAnimator.ofFloat(getView(), "x", new float[]{containerWidth, 0});
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
            }
            else
            {
                animator = ObjectAnimator.ofFloat(getView(), "x", new float[]{0, -containerWidth});
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
            }
        }
        else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        {
            if(enter)
            {
                animator = ObjectAnimator.ofFloat(getView(), "x", new float[]{-containerWidth, 0});
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
            }
            else
            {
                animator = ObjectAnimator.ofFloat(getView(), "x", new float[]{0, containerWidth});
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
            }
        }
        else
        {
            // Every other transit, including none, uses the default animator.
            return super.onCreateAnimator(transit, enter, nextAnim);
        }


        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if(container != null)
        {
            // The width is read at view creation. If container is null, or has not been laid out
            // yet, it stays 0 and the slide animations move no distance.
            containerWidth = container.getWidth();
        }

        mView = inflater.inflate(R.layout.fragment_cashing, container, false);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the passcode screen is showing, the popup flag stays armed instead of being
        // consumed.
        if (!isPasscodeShowing()) {
            reloadData();
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // Arms the popup that the following onResume presents through reloadData.
        mScheduledPopup = true;

        RtoasterManager.INSTANCE.trackScreen("cashing_screen");
        App.logScreenView(getString(R.string.ga_screen_cashing));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the flag drops a popup that was not shown before the stop; the next onStart
        // arms it again.
        mScheduledPopup = false;
        RtoasterManager.INSTANCE.disposeRtoaster();
    }
}
