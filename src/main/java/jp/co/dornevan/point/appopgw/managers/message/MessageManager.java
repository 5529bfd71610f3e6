/*
 * Fetches urgent and normal messages plus attention and maintenance texts from the server, then
 * picks the normal messages this user should see. fetchMessages queues a Volley request. Its
 * success callback parses the JSON and pre-parses each normal message's targeting conditions; its
 * error callback falls back to built-in texts. Both mark the request complete and notify the
 * OnMessageListener if one is set. checkConditions filters the last parsed list on a worker thread
 * against user info, stored contracts, OS, app version and zip code. It then prunes
 * MessageRepository and publishes the result through the Handler. Each successful fetch clears the
 * checked flag, allowing one new filtering pass.
 */
package jp.co.dornevan.point.appopgw.managers.message;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.RealmList;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.BuildConfig;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.listeners.OnMessageListener;
import jp.co.dornevan.point.appopgw.models.requests.MessageRequest;
import jp.co.dornevan.point.appopgw.models.types.MessageJsonType;
import jp.co.dornevan.point.appopgw.models.types.UserInfoType;
import jp.co.dornevan.point.appopgw.repository.DataStore.FixedContractDataStore;
import jp.co.dornevan.point.appopgw.repository.DataStore.UnFixedContractDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.Message;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.MessageRepository;

/**
 * All state is held in instance fields, so callers working through INSTANCE share one set of
 * message lists, flags and listener.
 */
public class MessageManager {
    // singleton
    static final public MessageManager INSTANCE = new MessageManager();

    // member
    private OnMessageListener mListener;

    /**
     * Holds every normal message parsed by the last successful response, error-flagged ones
     * included and nothing filtered out; checkConditions works on a copy of it, while
     * getNormalMessages returns the filtered list in mMessageData instead.
     */
    private ArrayList<NormalMessage> mAllNormalMessages; // from json

    /**
     * Holds the lists handed to callers: urgents are filled directly by the fetch, while normals
     * is cleared by the fetch and later replaced by the list posted from checkConditions.
     */
    private MessageData mMessageData;

    /**
     * Null until the first request finishes; afterwards either the built-in default or a non-empty
     * value from the last successful response, and the default again after a failed request.
     */
    private String mAttention10Closing;
    private String mAttention18Closing;

    /**
     * Follows the same rule as the attention texts: default or non-empty server value, and default
     * after an error.
     */
    private String mMaintenanceInformation;

    /**
     * False before the first fetch and while a request is in flight; set to true by whichever
     * callback runs.
     */
    private boolean mRequestComplete;

    // 条件すべてチェックしたか
    private boolean mIsConditionsChecked;

    /**
     * new Handler() binds to the Looper of the constructing thread, so for INSTANCE the posted
     * Runnables run on the thread that initialized this class.
     */
    private Handler mHandler;

    public MessageManager() {
        mHandler = new Handler();
        mMessageData = new MessageData();
        mAllNormalMessages = new ArrayList<>();
        mIsConditionsChecked = false;
    }

    /**
     * Returns the live list object: a new response clears it in place, and a finished filtering
     * pass replaces it with a different list, so a reference kept by a caller can go stale.
     */
    public ArrayList<NormalMessage> getNormalMessages() {
        return mMessageData.normals;
    }

    public void setListener(OnMessageListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live urgent list, which holds at most one entry per response and is cleared in
     * place when the next response arrives.
     */
    public ArrayList<UrgentMessage> getUrgentMessages() {
        return mMessageData.urgents;
    }

    public String getAttention10Closing() {
        return mAttention10Closing;
    }

    public String getAttention18Closing() {
        return mAttention18Closing;
    }

    /**
     * The flag is cleared before queuing, so isRequestComplete reports false until one of the two
     * callbacks below has run.
     */
    public void fetchMessages() {
        mRequestComplete = false;
        App.getInstance().getRequestQueue().add(
            MessageRequest.fetchMessages(new MessageRequest.MessageRequestResponseListener() {
                @Override
                public void onMessages(MessageJsonType json) {

                    // The lists are cleared even when json is null, so a null body leaves no
                    // messages in memory and, through the size checks further down, none in
                    // storage either.
                    mMessageData.urgents.clear();
                    mMessageData.normals.clear();
                    mAllNormalMessages.clear();

                    // A null body skips parsing, so the attention and maintenance texts keep
                    // whatever the previous request left in them.
                    if (json != null) {
                        // urgent
                        if (json.urgent != null) { // urgentはないことも
                            UrgentMessage urgentMessage = new UrgentMessage();
                            urgentMessage.messageType = Message.MESSAGE_TYPE_URGENT;
                            urgentMessage.messageId = json.urgent.urgentMessageId;
                            urgentMessage.urgentFlg = json.urgent.urgentFlg;
                            // Missing text fields become empty strings, so display code receives
                            // strings instead of nulls.
                            urgentMessage.title = json.urgent.title == null ? "" : json.urgent.title;
                            urgentMessage.description = json.urgent.description == null ? "" : json.urgent.description;
                            urgentMessage.buttonTitle = json.urgent.buttonTitle == null ? "" : json.urgent.buttonTitle;
                            urgentMessage.webOpenFlg = json.urgent.webOpenFlg;
                            urgentMessage.webBrowser = json.urgent.webBrowser;
                            urgentMessage.webUrl = json.urgent.webUrl == null ? "" : json.urgent.webUrl;

                            mMessageData.urgents.add(urgentMessage);
                        }

                        // normal
                        if (json.normal != null) {
                            for (MessageJsonType.NormalType n : json.normal) { // normalはarray
                                NormalMessage normalMessage = new NormalMessage();
                                normalMessage.messageType = Message.MESSAGE_TYPE_NORMAL;
                                normalMessage.messageId = n.normalMessageId;
                                normalMessage.title = n.title == null ? "" : n.title;
                                normalMessage.description = n.description == null ? "" : n.description;
                                normalMessage.buttonTitle = n.buttonTitle == null ? "" : n.buttonTitle;
                                normalMessage.webOpenFlg = n.webOpenFlg;
                                normalMessage.webBrowser = n.webBrowser;
                                normalMessage.webUrl = n.webUrl == null ? "" : n.webUrl;

                                // A message with no conditions object goes to the else branch and
                                // is shown to every user.
                                if (n.conditions != null) {
                                    try { // 条件を解析 条件のデフォルトはMIN_VALUE
                                        // An empty bound gets the marker; a negative or
                                        // non-numeric bound throws and lands in the catch below,
                                        // which marks the whole message as a conditions error.
                                        normalMessage.conditions = new ConditionsData();
                                        normalMessage.conditions.chargeInfoMin
                                            = parseNonNegativeInt(n.conditions.charge_info_min);
                                        normalMessage.conditions.chargeInfoMax
                                            = parseNonNegativeInt(n.conditions.charge_info_max);
                                        normalMessage.conditions.balanceTotalMin
                                            = parseNonNegativeInt(n.conditions.balance_total_min);
                                        normalMessage.conditions.balanceTotalMax
                                            = parseNonNegativeInt(n.conditions.balance_total_max);
                                        normalMessage.conditions.smilePointMin
                                            = parseNonNegativeInt(n.conditions.smile_point_min);
                                        normalMessage.conditions.smilePointMax
                                            = parseNonNegativeInt(n.conditions.smile_point_max);

                                        normalMessage.conditions.fixContractNumMin
                                            = parseNonNegativeInt(n.conditions.fixContractNum_min);
                                        normalMessage.conditions.fixContractNumMax
                                            = parseNonNegativeInt(n.conditions.fixContractNum_max);
                                        normalMessage.conditions.fixContractFlg = n.conditions.fixContractFlg;
                                        // A null name list becomes empty, which matchesContracts
                                        // treats as no contract condition at all.
                                        normalMessage.conditions.fixContract =
                                            (n.conditions.fixContract == null) ?
                                                new ArrayList<String>() : n.conditions.fixContract;

                                        normalMessage.conditions.unfixContractNumMin
                                            = parseNonNegativeInt(n.conditions.unfixContractNum_min);
                                        normalMessage.conditions.unfixContractNumMax
                                            = parseNonNegativeInt(n.conditions.unfixContractNum_max);
                                        normalMessage.conditions.unfixContractFlg = n.conditions.unfixContractFlg;
                                        normalMessage.conditions.unfixContract =
                                            (n.conditions.unfixContract == null) ?
                                                new ArrayList<String>() : n.conditions.unfixContract;

                                        // An empty osType means any OS; otherwise checkConditions
                                        // requires it to equal "Android" exactly.
                                        normalMessage.conditions.osType =
                                            (n.conditions.os_type == null) ?
                                                "" : n.conditions.os_type;
                                        normalMessage.conditions.appVersion =
                                            (n.conditions.version == null) ?
                                                new ArrayList<String>() : n.conditions.version;
                                        normalMessage.conditions.zipcode =
                                            (n.conditions.zipcode == null) ?
                                                new ArrayList<String>() : n.conditions.zipcode;

                                        // A name list in exclusion mode (flag false) with a count
                                        // minimum of exactly 0 is an error. Example: fixContract
                                        // ["A"], fixContractNum_min "0" and fixContractFlg false
                                        // give an error, while an empty fixContractNum_min yields
                                        // MIN_VALUE and no error.
                                        if ((normalMessage.conditions.fixContract.size() > 0
                                            && normalMessage.conditions.fixContractNumMin == 0
                                            && !normalMessage.conditions.fixContractFlg)
                                            || (normalMessage.conditions.unfixContract.size() > 0
                                            && normalMessage.conditions.unfixContractNumMin == 0
                                            && !normalMessage.conditions.unfixContractFlg)) {
                                            // 条件エラーとする
                                            normalMessage.isConditionsError = true;
                                        } else {
                                            normalMessage.isConditionsError = false;
                                        }

                                        // Conditions parsed without an exception, so
                                        // isConditionsError alone now decides whether the message
                                        // can be considered.
                                        normalMessage.isNotConditions = false;
                                    } catch (NumberFormatException e) {
                                        // The conditions object may be only partly filled here,
                                        // but isConditionsError makes checkConditions skip the
                                        // message before reading any of its conditions.
                                        normalMessage.isNotConditions = false;
                                        normalMessage.isConditionsError = true;
                                    }
                                } else {
                                    normalMessage.isNotConditions = true;
                                    normalMessage.isConditionsError = false;
                                }

                                // Error-flagged messages are kept too; checkConditions does the
                                // skipping.
                                mAllNormalMessages.add(normalMessage);
                            }
                        }


                        // attentionCharge
                        // The built-in texts are set first and replaced only by non-empty server
                        // values. An empty or missing attention field keeps the default.
                        mAttention10Closing = MessageConstants.FIXED_STATEMENT_ATTENTION_10;
                        mAttention18Closing = MessageConstants.FIXED_STATEMENT_ATTENTION_18;
                        if (json.attention != null) {
                            if (!TextUtils.isEmpty(json.attention.closing10day)) {
                                // The server sends quotes escaped as &quot;. They are turned back
                                // into real quotes so the HTML attributes in the text work.
                                mAttention10Closing = json.attention.closing10day.replaceAll("&quot;", "\"");
                            }
                            if (!TextUtils.isEmpty(json.attention.closing18day)) {
                                mAttention18Closing = json.attention.closing18day.replaceAll("&quot;", "\"");
                            }
                        }

                        // maintenanceInformation
                        mMaintenanceInformation = MessageConstants.MAINTENANCE_INFORMATION;
                        // Same rule as the attention texts, but the server value is used as is,
                        // without turning &quot; back into quotes.
                        if (!TextUtils.isEmpty(json.maintenanceInformation)) {
                            mMaintenanceInformation = json.maintenanceInformation;
                        }
                    }

                    // A type that is absent from the response has all its stored rows removed;
                    // when normal messages are present, stale stored ones are pruned later by
                    // checkConditions instead.
                    if (mMessageData.urgents.size() == 0) {
                        MessageRepository.INSTANCE.deleteMessages(Message.MESSAGE_TYPE_URGENT);
                    }
                    if (mAllNormalMessages.size() == 0) {
                        MessageRepository.INSTANCE.deleteMessages(Message.MESSAGE_TYPE_NORMAL);
                    }

                    mRequestComplete = true;

                    // Reset before the listener runs, so the next checkConditions call, also one
                    // made from onMessageRead, filters the freshly parsed list instead of
                    // returning early.
                    mIsConditionsChecked = false;

                    if (mListener != null) { // nomalとurgentとattentionCharge読み込み完了
                        mListener.onMessageRead();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both types are removed from storage, but the in-memory urgent and normal
                    // lists keep their previous contents.
                    MessageRepository.INSTANCE.deleteMessages(Message.MESSAGE_TYPE_URGENT);
                    MessageRepository.INSTANCE.deleteMessages(Message.MESSAGE_TYPE_NORMAL);

                    mAttention10Closing = MessageConstants.FIXED_STATEMENT_ATTENTION_10;
                    mAttention18Closing = MessageConstants.FIXED_STATEMENT_ATTENTION_18;

                    mMaintenanceInformation = MessageConstants.MAINTENANCE_INFORMATION;

                    // Marked complete on failure as well, so isRequestComplete reports true;
                    // mIsConditionsChecked is left unchanged here.
                    mRequestComplete = true;

                    if (mListener != null) { // エラー発生
                        mListener.onMessageDelete();
                    }
                }
            })
        );
    }

    public boolean isRequestComplete() {
        return mRequestComplete;
    }

    // normal条件のチェックが終了しているか
    public boolean isConditionsChecked() {
        return mIsConditionsChecked;
    }

    /**
     * Filters a copy of mAllNormalMessages, taken on the calling thread, on a new thread against
     * the user info and the stored contracts, so a fetch that refills the list meanwhile does not
     * disturb it. It does nothing once a check has finished for the current fetch. If the
     * contracts or the user info are not available, or rushJsonMode is on, it exits without
     * setting the finished flag, so a later call tries again.
     */
    public void checkConditions() {

        // finish済みの場合は何もしない
        if (mIsConditionsChecked) {
            return;
        }
        final ArrayList<NormalMessage> allNormalMessages = new ArrayList<>(mAllNormalMessages);
            // 別スレッド
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // Every data store lookup uses the "index_dummy" key. When any check fails,
                    // the thread ends without touching normals, storage or the listener.
                    if (FixedContractDataStore.isValidFixedContract("index_dummy")
                        && UnFixedContractDataStore.hasValidContract("index_dummy")
                        && App.getInstance().userInfo != null && !App.getInstance().rushJsonMode)
                    {
                        FixedContract fc = FixedContractDataStore.getFixedContract("index_dummy");
                        UnFixedContract ufc = UnFixedContractDataStore.getContract("index_dummy");
                        UserInfoType userInfo = App.getInstance().userInfo;

                        // Collects the messages that pass, in the order they appeared in the
                        // response.
                        final ArrayList<NormalMessage> usedNormalMessage = new ArrayList<>();

                        for (NormalMessage m : allNormalMessages) {
                            // Flagged messages are never saved, and any stored copy of one is
                            // deleted by the pruning step below because its id is not collected.
                            if (m.isJsonError || m.isConditionsError) { // json, conditionsエラーは表示不可
                                continue;
                            }

                            // normal messageの条件チェック
                            if (m.isNotConditions) { // 条件なし
                                usedNormalMessage.add(m);
                                MessageRepository.INSTANCE.saveMessageIfAbsent(m.messageId, Message.MESSAGE_TYPE_NORMAL);
                                continue;
                            }
                            else {
                                // 手数料累計金額
                                int chargeTotal = 0;
                                // An empty or non-numeric total counts as 0, so a message with
                                // chargeInfoMin 1 then fails.
                                try {
                                    chargeTotal = TextUtils.isEmpty(userInfo.charge_info.total) ?
                                        0 : Integer.parseInt(userInfo.charge_info.total);
                                } catch (NumberFormatException e) {
                                    chargeTotal = 0;
                                }
                                // 保有ポイント
                                int balanceTotal = 0;
                                try {
                                    balanceTotal = TextUtils.isEmpty(userInfo.dornevan_point.balance_total) ?
                                        0 : Integer.parseInt(userInfo.dornevan_point.balance_total);
                                } catch (NumberFormatException e) {
                                    balanceTotal = 0;
                                }
                                // スマイルポイント
                                int smilePoint = 0;
                                try {
                                    smilePoint = TextUtils.isEmpty(userInfo.smile_point.value) ?
                                        0 : Integer.parseInt(userInfo.smile_point.value);
                                } catch (NumberFormatException e) {
                                    smilePoint = 0;
                                }

                                try {
                                    // Every test must hold, and each helper returns true when its
                                    // condition is absent. Example: chargeTotal 500 with
                                    // chargeInfoMin 100 and an empty max (MIN_VALUE) passes the
                                    // first test. A NumberFormatException while evaluating drops
                                    // the message quietly.
                                    if (isInRange(chargeTotal, m.conditions.chargeInfoMin, m.conditions.chargeInfoMax)
                                        && isInRange(balanceTotal, m.conditions.balanceTotalMin, m.conditions.balanceTotalMax)
                                        && isInRange(smilePoint, m.conditions.smilePointMin, m.conditions.smilePointMax)
                                        && isInRange(fc.getContractList().size(), m.conditions.fixContractNumMin, m.conditions.fixContractNumMax)
                                        && matchesContracts(fc.getContractList(),
                                        m.conditions.fixContract, m.conditions.fixContractFlg)
                                        && isInRange(ufc.getUnContractInfoList().size(), m.conditions.unfixContractNumMin, m.conditions.unfixContractNumMax)
                                        && matchesUnContracts(ufc.getUnContractInfoList(),
                                        m.conditions.unfixContract, m.conditions.unfixContractFlg)
                                        && matchesOptionalValue("Android", m.conditions.osType)
                                        && isInListOrEmpty(BuildConfig.VERSION_NAME, m.conditions.appVersion)
                                        && matchesZipcodePattern(userInfo.zipcode, m.conditions.zipcode))
                                    {
                                        usedNormalMessage.add(m);
                                        MessageRepository.INSTANCE.saveMessageIfAbsent(m.messageId, Message.MESSAGE_TYPE_NORMAL);
                                    }
                                } catch (NumberFormatException e) { // 条件値のフォーマットが不正はエラー
                                    // addなし
                                }
                            }
                        }

                        // normal messageの（条件確認後の）残骸はdeleteする
                        final ArrayList<Message> messageList =
                            MessageRepository.INSTANCE.getMessages(Message.MESSAGE_TYPE_NORMAL);
                        // Ids of the messages that passed. Any stored normal message outside this
                        // set is deleted, whether it came from an earlier response or now fails
                        // its conditions.
                        ArrayList existedMessageId = new ArrayList<>();
                        for (NormalMessage nm : usedNormalMessage) {
                            existedMessageId.add(nm.messageId);
                        }
                        for (Message m : messageList) {
                            if (!existedMessageId.contains(m.getMessageId())) {
                                MessageRepository.INSTANCE.deleteMessage(m.getMessageId());
                            }
                        }

                        // Set on the worker thread before the post below, so isConditionsChecked
                        // can return true while getNormalMessages still returns the previous list
                        // until the posted Runnable has run.
                        mIsConditionsChecked = true;

                        // 表示
                        mHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The list is swapped on the Handler's thread, so readers
                                    // there see the new list and the onMessageSelected call
                                    // together.
                                    mMessageData.normals = usedNormalMessage;
                                    if (mListener != null) {
                                        mListener.onMessageSelected(); // リストに反映
                                    }
                                }
                            }
                        );
                    }
                }
            }
        ).start();
    }

    /**
     * Empty or null gives Integer.MIN_VALUE, the no-bound marker. "abc" throws from parseInt and
     * "-5" throws here, both as NumberFormatException; "0" and "100" come back as 0 and 100.
     * Because negatives are rejected, the marker can never clash with a real bound.
     */
    private static int parseNonNegativeInt(String s) {
        if (TextUtils.isEmpty(s)) {
            return Integer.MIN_VALUE;
        }

        int v = Integer.parseInt(s);

        // 負の値は不正な条件値とする
        if (v < 0) {
            throw new NumberFormatException();
        }

        return v;
    }
    /**
     * Both bounds are inclusive, and either one may be Integer.MIN_VALUE to mean unbounded. Value
     * 10 with min 10 and max 20 gives true; with min MIN_VALUE and max 5 it gives false.
     */
    private static boolean isInRange(int value, int min, int max) {
        return isAtLeastMin(value, min) && isAtMostMax(value, max);
    }
    private static boolean isAtLeastMin(int value, int min) {
        if (Integer.MIN_VALUE == min) {
            return true;
        }
        return value >= min;
    }
    private static boolean isAtMostMax(int value, int max) {
        if (Integer.MIN_VALUE == max) {
            return true;
        }
        return value <= max;
    }

    /**
     * An empty condition matches anything; otherwise equality is exact and case-sensitive, so
     * "android" would not match "Android".
     */
    private static boolean matchesOptionalValue(String value, String conditionValue) {
        if (TextUtils.isEmpty(conditionValue)) {
            return true;
        }
        return conditionValue.equals(value);
    }
    /**
     * A null conditionsList is never passed here, because the parser turns a missing list into an
     * empty one.
     */
    private static boolean matchesContracts
        (RealmList<ContractInfo> data_list, ArrayList<String> conditionsList, boolean isOR)
    {
        if (conditionsList.size() == 0) {
            // コンタクトの条件がない（項目が空 or 項目自体が存在しない）場合、OKとみなす
            return true;
        }

        // OR mode passes when some contract name contains some condition string, and fails when
        // there are no stored contracts. An empty condition string matches any stored contract,
        // because containsFilter then searches the name for itself.
        if (isOR) {
            for (String cond : conditionsList) { // 条件
                for (ContractInfo data : data_list) { // データ
                    if (containsFilter(data.getContractName(), cond, true)) {
                       return true;
                    }
                }
            }
            return false;

        } else {
            // どのデータもいずれの条件も含まない場合のみOK
            for (String cond : conditionsList) { // 条件
                for (ContractInfo data : data_list) { // データ
                    // With false, containsFilter returns false when the name contains the
                    // condition, so any containing pair fails the test. With no stored contracts
                    // the loops never run and the test passes. Example: contract "Gold Plan" with
                    // condition "Gold" gives false here but true in OR mode.
                    if (!containsFilter(data.getContractName(), cond, false)) {
                       return false;
                    }
                }
            }
            return true;
        }
    }
    /**
     * Same rules as matchesContracts, applied to the unfixed contract list.
     */
    private static boolean matchesUnContracts
        (RealmList<UnContractInfo> data_list, ArrayList<String> conditionsList, boolean isOR)
    {
        if (conditionsList.size() == 0) {
            // コンタクトの条件がない（項目が空 or 項目自体が存在しない）場合、OKとみなす
            return true;
        }

        if (isOR) {
            for (String cond : conditionsList) { // 条件
                for (UnContractInfo data : data_list) { // データ
                    if (containsFilter(data.getContractName(), cond, true)) {
                        return true;
                    }
                }
            }
            return false;

        } else {
            // どのデータもいずれの条件も含まない場合のみOK
            for (String cond : conditionsList) { // 条件
                for (UnContractInfo data : data_list) { // データ
                    if (!containsFilter(data.getContractName(), cond, false)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
    /**
     * Compares the whole version name exactly: with ["1.2.0"], version "1.2.0" passes and "1.2"
     * fails.
     */
    private static boolean isInListOrEmpty(String value, ArrayList<String> conditionsList) {
        if (conditionsList == null || conditionsList.size() == 0) {
            // listに項目がない（null,空）場合、OKとみなす
            return true;
        }
        for (String cond : conditionsList) {
            if (cond.equals(value)) {
                return true;
            }
        }
        return false;
    }
    /**
     * A condition is used only if it is three characters, a hyphen and four characters
     * (String.matches checks the whole string); other conditions are skipped. The rest become a
     * regex with * turned into the any-character dot, so "123-****" becomes "123-....", which
     * matches "123-4567". If no condition is well formed, the test fails.
     */
    private static boolean matchesZipcodePattern(String value, ArrayList<String> conditionsList) {
        if (conditionsList.size() == 0) {
            // 条件がない（項目が空 = nullsはデフォルト処理として存在しないはずなのでない）場合、OKとみなす
            return true;
        }
        for (String cond : conditionsList) {
            if (!cond.matches("...-....")) {
                continue;
            }
            if (value.matches(cond.replaceAll("\\*", "."))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns useInputWhenEmpty when input contains filter, and its negation otherwise. An empty
     * or null filter is replaced by input itself, which always counts as contained. So ("Gold
     * Plan", "Gold", true) is true and ("Gold Plan", "Gold", false) is false.
     */
    static private boolean containsFilter(String input, String filter, boolean useInputWhenEmpty) {
        return input.contains(TextUtils.isEmpty(filter) ? input : filter) ? useInputWhenEmpty : !useInputWhenEmpty;
    }
}
