/*
 * Shows the terms-of-use screen as a fragment whose layout and controls depend on a launch-mode
 * string in its arguments. onAttach requires the host activity to implement the nested listener
 * and keeps it. onCreateView inflates one of two layouts by mode and records the container width.
 * onActivityCreated, which runs afterwards, fills in the terms text and wires the controls for
 * that mode: in login mode an agree button gated by a checkbox, in setting mode a toolbar close
 * control. Each control reports a TermsEvent to the listener, while onCreateAnimator slides the
 * view horizontally by the recorded width.
 */
package jp.co.dornevan.point.appopgw.ui.terms;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

/**
 * <p>概要  : 利用規約画面</p>
 * <p>補足  : なし</p>
 */
public class OkrTermsFragment extends OkrBaseFragment {

    // <editor-fold desc="KEY+VAL">
    // タグ
    public static final String TAG = "OkrTermsFragment";

    // 起動モード
    public static final String KEY_ARGUMENTS_LAUNCH_MODE    = "key.launch.mode";
    /**
     * Login mode uses fragment_terms, the layout with the agree button and consent checkbox;
     * agreeing sends TermsEvent.AGREE.
     */
    public static final String VAL_ARGUMENTS_LAUNCH_LOGIN   = "val.launch.login";
    /**
     * Setting mode uses fragment_terms_setting, the layout with a toolbar close control; closing
     * sends TermsEvent.BACK.
     */
    public static final String VAL_ARGUMENTS_LAUNCH_SETTING = "val.launch.setting";
    // </editor-fold>

    // <editor-fold desc="メンバ">
    // 規定すべきメンバは以下のとおり
    private Activity mActivity = null;

    // 生成メンバ
    private View                       mView            = null;
    /**
     * Assigned in onAttach from the host activity, so it is set before any click handler wired
     * later can call it.
     */
    private OkrTermsFragmentListener   mFragmentListener = null;
    /**
     * The checkbox and button are looked up only in login mode, so both stay null in setting mode.
     */
    private CheckBox                   mCheckBox        = null;
    private Button                     mButton          = null;

    // アニメーション調整
    private int containerWidth = 0;
    // </editor-fold>

// <editor-fold desc="コンポーネントライフサイクル">
    /**
     * コンストラクタ
     */
    public OkrTermsFragment() {
    }

    /**
     * Runs after onCreateView, so mView already holds the layout inflated for the current mode.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        // 利用規約本文
        TextView text = (TextView) mView.findViewById(R.id.terms_text);
        // Set for both modes, so each layout must contain a terms_text view.
        text.setText(
                "エグザンプル商事(以下「当社」という)が提供するアプリ（以下「本アプリ」という）の利用にあたっては以下のエグザンプルアプリ利用規約（以下「本規約」という）に同意のうえ、本アプリをご利用ください。\n" +
                "\n" +
                "第１条（本アプリ利用者）\n" +
                "本アプリの利用者（以下「利用者」という）は、当社が別途所定のＷｅｂサイトにおいて提供するオンラインサービス「ｅエグザンプルサービス」および「エグザンプルポイントゲートウェイ」の利用登録者であって、本規約に同意のうえ、本アプリをダウンロードした方をいいます。\n" +
                "\n" +
                "第２条（本アプリの内容）\n" +
                "１．当社が提供する本アプリの内容は次のとおりとします。\n" +
                "①暮らスマイルおよびエグザンプルポイントの照会サービス\n" +
                "②暮らスマイルからエグザンプルポイントへの交換サービス\n" +
                "③ご利用請求額の照会サービス\n" +
                "④「ｅエグザンプルサービス」および「エグザンプルポイントゲートウェイ」の各種サービスへのWebView表示サービス\n" +
                "⑤その他当社が別途提供するサービス\n" +
                "２．本アプリの利用には、「eエグザンプルサービス」もしくは「エグザンプルポイントゲートウェイ」共通のID・パスワード（以下「ID等」という）が必要となります。\n" +
                "３．利用者は、自ら行ったか否かを問わず、自己のID等によってなされた本アプリにかかわる一切の行為及びその結果について責任を負うものとします。\n" +
                "４．当社は、利用者に通知することなく、本アプリの内容を追加し又は本アプリの全部もしくは一部を変更することができるものとします。\n" +
                "５．本アプリの利用に関する規定および手続等は本規約に定めるほか、当社Ｗｅｂサイト上に別途掲載するものとし、利用者は当該規定および手続等を遵守のうえ本アプリを利用するものとします。\n" +
                "\n" +
                "第３条（禁止事項）\n" +
                "利用者は、次に掲げる行為を行ってはならないものとします。\n" +
                "①本アプリを不正に利用する、又は本アプリの運営を妨害する行為\n" +
                "②利用者として有する権利を第三者に譲渡、担保提供、売買、質入等する又はID等を第三者に使用させる行為\n" +
                "③本アプリの掲載情報を改竄する行為、有害なコンピュータプログラム等を送信又は提供する行為\n" +
                "④他人になりすまして本アプリを利用又は情報を送信もしくは提供する行為\n" +
                "⑤他人の財産、権利、プライバシーを侵害し又は侵害するおそれのある行為\n" +
                "⑥当社の信用を毀損する又は毀損するおそれのある行為\n" +
                "⑦公序良俗もしくは法令に違反する又は違反するおそれのある行為\n" +
                "⑧その他当社が不適当又は不適切と判断する行為\n" +
                "\n" +
                "第４条（利用資格の喪失）\n" +
                "利用者が次のいずれかに該当したときは、当社は、利用者に何ら通知又は催告することなく、本アプリの利用を停止し、また本アプリの利用資格を喪失させることができるものとします。\n" +
                "①本規約に違反したとき\n" +
                "②当社に登録されている利用者の情報につき疑義が生じたとき\n" +
                "③当社の定める一定期間、本アプリを利用しなかったとき\n" +
                "④本アプリの利用状態が不適当と当社が判断したとき\n" +
                "⑤本規約以外の当社との契約に違反したとき\n" +
                "⑥その他当社が不適当と判断したとき\n" +
                "\n" +
                "第５条（本アプリの停止）\n" +
                "１．次のいずれかに該当したときは、当社は、当社が適当と認める方法により利用者に告知又は通知することにより、本アプリの全部又は一部を一定期間停止することができるものとします。\n" +
                "①本アプリに関するシステム（以下「本システム」という）につき定期的なメンテナンスを行うとき\n" +
                "②本システムの改修又はバージョンアップ等を行うとき\n" +
                "③その他当社が必要と認めたとき\n" +
                "２．次のいずれかに該当したときは、当社は、利用者に告知又は通知することなく、本アプリの全部又は一部を一定期間停止することができるものとします。\n" +
                "①本システムのメンテナンス又は改修等を緊急に行う必要があるとき\n" +
                "②本システムにつき緊急にセキュリティ上の対応を行う必要が生じたとき\n" +
                "③本システム設備等において火災、停電等が発生したとき\n" +
                "④地震、噴火、洪水又は津波等の天災が発生したとき\n" +
                "⑤本アプリへのアクセスがシステムの容量を超えるなど、本アプリの提供が困難となったとき\n" +
                "⑥その他本アプリの提供を緊急に停止する必要があると当社が認めたとき\n" +
                "３．当社は、前２項に基づき本アプリを停止したことにより、利用者に生じた損害について責任を負わないものとします。\n" +
                "\n" +
                "第６条 (知的財産権等)\n" +
                "本アプリに関する著作権、商標権その他の知的財産権等は、すべて当社又はその権利者に帰属するものであり、利用者はこれらの権利を侵害し又は侵害するおそれのある行為をしてはならないものとします。\n" +
                "\n" +
                "第７条（免責）\n" +
                "１．当社は、本アプリにより提供される情報等の完全性、正確性、有用性および目的性等について、利用者に対していかなる保証も行わないものとします。\n" +
                "２．当社は、本アプリにおいて当社が採用する暗号技術の完全性および安全性等について、利用者に対していかなる保証も行わないものとします。\n" +
                "３．当社は、当社の故意又は重大な過失により利用者に生じた通常かつ直接の損害を除き、利用者に生じた損害について責任を負わないものとします。\n" +
                "\n" +
                "第８条（本アプリの終了）\n" +
                "当社は、利用者に告知又は通知することなく、本アプリの全部又は一部の提供を終了することができるものとします。\n" +
                "\n" +
                "第９条（規約の変更）\n" +
                "当社は、利用者に事前に告知又は通知することなく本規約の全部又は一部を変更又は追加できるものとします。この場合、当社が定める日をもって、規約の変更又は追加等の効力が生じるものとします。\n" +
                "\n" +
                "第１０条 (規約の準用)\n" +
                "本アプリの利用にあたり、本規約に定めのない事項については、「eエグザンプルサービス」および「エグザンプルポイントゲートウェイ」の規約を準用するものとします。");

        // 引数解析
        if (getArguments() != null) {
            // Both branches read the mode again from the arguments, the same way onCreateView
            // chose the layout, so the views looked up here exist in the inflated layout.
            if (getArguments().getString( KEY_ARGUMENTS_LAUNCH_MODE ).equals( VAL_ARGUMENTS_LAUNCH_LOGIN )) {
                // ログインで遷移した場合
                // 同意ボタン
                mButton = (Button) mView.findViewById(R.id.terms_btn);
                // Agreeing only reports AGREE; the host activity decides what follows.
                mButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // 同意クリック
                        mFragmentListener.onTermsEvent( TermsEvent.AGREE );
                    }
                });
                // チェックボックス
                mCheckBox = (CheckBox) mView.findViewById(R.id.terms_check);
                // Fires only when the checked state changes, so the button's look before the first
                // toggle comes from the layout.
                mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Guards the case where the button was not found, since the listener can
                        // outlive that lookup.
                        if (mButton != null) {
                            mButton.setEnabled(isChecked); // 同意ボタンの活性
                            // The drawable is swapped alongside setEnabled: checked gives
                            // orange_patch_btn, unchecked gives orange_patch_btn_disable.
                            mButton.setBackgroundResource(isChecked ? R.drawable.orange_patch_btn : R.drawable.orange_patch_btn_disable); // 背景の着色
                        }
                    }
                });
            } else if (getArguments().getString( KEY_ARGUMENTS_LAUNCH_MODE ).equals( VAL_ARGUMENTS_LAUNCH_SETTING )) {
                // 設定で遷移した場合
                // クローズクリック
                mView.findViewById( R.id.toolbar_nav ).setOnClickListener( new View.OnClickListener() {
                    // The setting layout must provide toolbar_nav; tapping it reports BACK to the
                    // listener.
                    @Override
                    public void onClick( View v ) {
                        mFragmentListener.onTermsEvent( TermsEvent.BACK );
                    }
                } );
            }
        }
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );

        // A host that does not implement the listener cannot attach; the exception stops the
        // fragment instead of failing later at a click.
        if (activity instanceof OkrTermsFragment.OkrTermsFragmentListener) {
            mFragmentListener = (OkrTermsFragment.OkrTermsFragmentListener) activity;
            // The host is kept alongside the listener, as the same object.
            mActivity = activity;
        } else {
            throw new UnsupportedOperationException( TAG + ":Listener is not Implementation." );
        }
    }

    /**
     * Adds nothing beyond the base-class call.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

    }

    /**
     * Returns slide animators on the x property for open and close transitions, each 500 ms.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // 遷移アニメ
        switch (transit) {
            // On open, the entering view slides in from the right and the leaving view slides out
            // to the left; with a width of 1080 that is 1080 to 0 and 0 to -1080.
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (enter) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "x", containerWidth, 0);
                    anim.setDuration(500);
                    // A factor of 2 makes the slide start fast and slow sharply toward the end.
                    anim.setInterpolator(new DecelerateInterpolator(2f));
                    return anim;

                } else {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "x", 0, -containerWidth);
                    anim.setDuration(500);
                    anim.setInterpolator(new DecelerateInterpolator(2f));
                    return anim;
                }
            // Close mirrors open: the entering view comes back from the left (-1080 to 0) and the
            // leaving view exits to the right (0 to 1080).
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                if (enter) {
                    // If containerWidth is still 0, start and end are both 0 and the view does not
                    // visibly move.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "x", -containerWidth, 0);
                    anim.setDuration(500);
                    anim.setInterpolator(new DecelerateInterpolator(2f));
                    return anim;
                } else {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "x", 0, containerWidth);
                    anim.setDuration(500);
                    anim.setInterpolator(new DecelerateInterpolator(2f));
                    return anim;
                }
            // Other transition types, including none, fall back to the base-class animator.
            default:
                return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }


    /**
     * Arguments pick the layout: login mode gets fragment_terms and setting mode gets
     * fragment_terms_setting.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {

        // 引数の状態によってレイアウトを動的に変更
        if (getArguments() != null) {
            if (getArguments().getString( KEY_ARGUMENTS_LAUNCH_MODE ).equals( VAL_ARGUMENTS_LAUNCH_LOGIN )) {
                mView = inflater.inflate( R.layout.fragment_terms, container, false );
            } else if (getArguments().getString( KEY_ARGUMENTS_LAUNCH_MODE ).equals( VAL_ARGUMENTS_LAUNCH_SETTING )) {
                mView = inflater.inflate( R.layout.fragment_terms_setting, container, false );
            }
        }

        // アニメーション調整
        if(container != null) {
            // Read at inflate time; a container not yet laid out reports 0, and the animations
            // then have no travel distance.
            containerWidth = container.getWidth();
        }

        // When no arguments are set or the mode matches neither value, nothing is inflated and
        // mView stays null.
        return mView;
    }

    /**
     * Adds nothing beyond the base-class call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Adds nothing beyond the base-class call.
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Adds nothing beyond the base-class call.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * A screen-view log is sent on every start, so returning to this screen from the background
     * logs it again.
     */
    @Override
    public void onStart() {
        super.onStart();

        // 画面ログの送信
        App.logScreenView(getString( R.string.ga_screen_copyright )  );
    }

    /**
     * Adds nothing beyond the base-class call.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Controls are wired later in onActivityCreated, so nothing more happens here.
     */
    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

    }
// </editor-fold>

// <editor-fold desc="リスナー">
    /**
     * <p>概要  : フラグメント用リスナー</p>
     * <p>補足  : なし</p>
     */
    public interface OkrTermsFragmentListener {
        /**
         * 利用規約イベントトリガ
         *
         * @param event 表示イベント
         */
        void onTermsEvent(TermsEvent event);
    }
// </editor-fold>
}
