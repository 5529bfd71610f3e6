/*
 * Sends Rtoaster track and recommendation requests and keeps each one in a pending list until its
 * callback arrives, adding account identity and push tokens to those requests. trackEvent and
 * trackRecommend build a request, send it through a new ElviroRtoaster set up with the account,
 * optional basic auth and an optional base URL, and then store it as pending. The Listener
 * callbacks remove it, apply side effects and pass the result to the caller's listener, which is
 * kept in the request's userInfo map. Keys in userInfo also mark a track as carrying a member
 * takeover or a push token, and scans of the pending list keep at most one of each in flight. The
 * public methods and callbacks are synchronized on the manager, so the lists and push state change
 * under one lock.
 */
package jp.co.elviro.rtoaster.api.proxy;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.elviro.rtoaster.api.AndroidLogger;
import jp.co.elviro.rtoaster.api.PushTrackQueue;
import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.beans.RtoasterBasicData;
import jp.co.elviro.rtoaster.api.model.RtoasterAppKeys;
import jp.co.elviro.rtoaster.api.model.RtoasterElementIds;
import jp.co.elviro.rtoaster.api.model.RtoasterProxyAccount;
import jp.co.elviro.rtoaster.api.model.RtoasterRecommendAppKeys;
import jp.co.elviro.rtoaster.api.model.RtoasterTrack;
import jp.co.elviro.rtoaster.api.model.RtoasterTrackRecommend;
import jp.co.elviro.rtoaster.api.model.RtoasterUrl;

public final class RtoasterTaskManager
    implements        RtoasterTrack.Listener,
                      RtoasterTrackRecommend.Listener,
                      PushInfoChecker.Listener {

    /**
     * Keys in each request's userInfo map: pushInfo holds the token sent, trackListener and
     * recommendListener hold the caller's callbacks, and takeoverMember holds the member ID whose
     * takeover the track carries.
     */
    private static final String PUSH_INFO_KEY        = "pushInfo";
    private static final String TRACK_LISTENER_KEY   = "trackListener";
    private static final String RECOMMEND_LISTENER_KEY   = "recommendListener";
    private static final String TAKEOVER_MEMBER_KEY   = "takeoverMember";

    /**
     * Pending requests. They are added after send returns and removed in the matching callback,
     * and the has*Track scans read this list.
     */
    private ArrayList<RtoasterTrack>      tracks         = new ArrayList<RtoasterTrack>();
    private ArrayList<RtoasterTrackRecommend> recommends      = new ArrayList<RtoasterTrackRecommend>();
    /**
     * Default referrer, used whenever a call passes a null referrer. It is not reassigned in this
     * class.
     */
    private RtoasterUrl                               referrer       = new RtoasterUrl();
    private RtoasterProxyAccount                      proxyAccount   = null;
    private Application                           application    = null;
    private String                                apiBaseUrl     = null;
    /**
     * Stays null unless push is enabled, and every use below checks for null first.
     */
    private PushInfoChecker                       pushInfoChecker = null;

    public RtoasterTaskManager(
    	Application                   application,
    	RtoasterProxyAccount          proxyAccount,
    	Rtoaster.PushEnvironmentType  pushEnvironmentType
    ) {
    	this.proxyAccount = proxyAccount;
    	this.application  = application;

    	this.pushInfoChecker = null;
    	// The checker is only created for the Enabled and RtoasterFCMInstanceEnabled push types.
    	// It starts a token check at once, and its results come back through this object's
    	// PushInfoChecker.Listener methods.
    	if(
           (pushEnvironmentType    == Rtoaster.PushEnvironmentType.Enabled)
    	|| 
    	   (pushEnvironmentType    == Rtoaster.PushEnvironmentType.RtoasterFCMInstanceEnabled)
    	) {
    	    this.pushInfoChecker = new PushInfoChecker(application, pushEnvironmentType, this);
    	    this.pushInfoChecker.checkPushToken();
        }
    }

    /**
     * Example: with non-member ID "n1" and member ID "m1", params gets _rt.uid=n1 and "m1" is
     * returned. trackEvent stores "m1" as a takeover, and a successful response later clears "n1".
     * If a takeover track is already pending, or either ID is missing, params is unchanged and
     * null is returned.
     */
    private String applyAccountParams(Map<String, String> params) {
        // 引き継ぎ待ちのトラックがなければ、非会員 ID をパラメータに加えて会員 ID を返す
	    if(hasTakeoverTrack()) {
            return null;
        }

        String nonMemberId = proxyAccount.getNonMemberId();
        String memberId     = proxyAccount.getMemberId();
        if(nonMemberId == null) return null;
        if(memberId    == null) return null;

        params.put("_rt.uid", nonMemberId);

        return memberId;
    }

    private ElviroRtoaster createRtoaster(String newSiteHostname) throws RtoasterInvalidParameterException {
        // A null or empty hostname both fall back to the default site hostname.
        if(newSiteHostname == null) {
            newSiteHostname = RtoasterUrl.getSiteHostname();
        }
        else if(newSiteHostname.length() == 0) {
            newSiteHostname = RtoasterUrl.getSiteHostname();
        }

        RtoasterUrl siteUrl = new RtoasterUrl(newSiteHostname);

        // getUserId may generate and store a new non-member ID as a side effect of building the
        // request.
        RtoasterBasicData basicData
            = new RtoasterBasicData(
                  proxyAccount.getRtoasterAccountId()
                , this.getUserId()
                , siteUrl.getUrl()
            );

        ElviroRtoaster requestor = ElviroRtoaster.createRtoaster(basicData);

        String basicUsername = proxyAccount.getBasicUsername();
        String basicPassword = proxyAccount.getBasicPassword();
        // Basic auth is only applied when both the username and the password are present.
        if(
            (basicUsername != null)
        &&  (basicPassword != null)
        ) {
            requestor.setBasicAuth(basicUsername, basicPassword);
        }

        if(this.apiBaseUrl != null) {
            requestor.setApiBaseUrl(this.apiBaseUrl);
        }

        return requestor;
    }

    /**
     * Overrides the API proxy base URL for every request built afterwards; it must end with "/".
     */
    public synchronized void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    private void addTrack(RtoasterTrack track) {
        tracks.add(track);
    }

    /**
     * Clears the non-member ID only when three things hold: the track carried a takeover, the
     * current member ID still equals the one sent, and the response was OK. In any other case the
     * ID is kept, so a later trackEvent can send _rt.uid again.
     */
    private void applyTakeoverResult(RtoasterTrack track, RtoasterResult result) {
        // 引き継ぎのリクエストでなければ何もしない
        if(track.userInfo == null) return;
        if(!track.userInfo.containsKey(TAKEOVER_MEMBER_KEY)) return;

        String takeoverMemberId = (String)track.userInfo.get(TAKEOVER_MEMBER_KEY);

        // 最新の会員 ID を取得して照合
        String memberId = proxyAccount.getMemberId();
        if(memberId == null) return;
        if(memberId.compareTo(takeoverMemberId) != 0) return;

        // 現在の会員 IDとリクエストに含まれていた会員 IDが一致することが確定した
        //  → 引き継ぎを反映させる必要あり
        // OKレスポンスが得られていれば、`_rt.uid` を捨てる
        if(result.getConnectionResult() != RtoasterError.OK) return;
        proxyAccount.clearNonMemberId();
    }

    private void addRecommend(RtoasterTrackRecommend request) {
        recommends.add(request);
    }

    /**
     * Prefers the member ID, then the stored non-member ID, and only generates a new non-member ID
     * when neither exists.
     */
    private String getUserId() {
		// 最初に会員 ID を探す、あれば会員 IDを返す
		String memberId = proxyAccount.getMemberId();
		if(memberId != null) {
			return memberId;
		}

		// 次に非会員 ID があればそれを返す
		String nonMemberId = proxyAccount.getNonMemberId();
		if(nonMemberId != null) {
			return nonMemberId;
		}

		// なかった場合には非会員 ID を生成
		return proxyAccount.generateNonMemberId();
	}

    /**
     * Only an OK response to a track that carried a token marks that token as registered, using
     * the server's response time.
     */
    private void applyPushResult(RtoasterTrack track, RtoasterResult result) {
        if(this.pushInfoChecker == null) return;

        if(track.userInfo == null) return;
        if(!track.userInfo.containsKey(PUSH_INFO_KEY)) return;
        if(result.getConnectionResult() != RtoasterError.OK) return;

        String sentPushToken = (String)track.userInfo.get(PUSH_INFO_KEY);
        this.pushInfoChecker.markRegistered(sentPushToken, result.getResponseTimeUnixMillis());
    }

    private boolean hasTakeoverTrack() {
        for(RtoasterTrack track : tracks) {
            if(track.userInfo == null) continue;
            if(track.userInfo.containsKey(TAKEOVER_MEMBER_KEY)) return true;
        }

        return false;
    }

    private boolean hasPushTrack() {
        for(RtoasterTrack track : tracks) {
            if(track.userInfo == null) continue;
            if(track.userInfo.containsKey(PUSH_INFO_KEY)) return true;
        }

        return false;
    }

    /**
     * Returns null while a push track is still pending, so the same token is not sent twice at
     * once. It also returns null when push is disabled.
     */
    private String getPushInfo() {
        // 送信中のプッシュトラックがあれば付加しない
        if(hasPushTrack())               return null;
        if(this.pushInfoChecker == null) return null;

        return this.pushInfoChecker.resolveDeviceToken();
    }

    /**
	 * プロバンスアカウントでトークンを保持している場合にトラックを送信する
	 */
    public synchronized void sendProbanceTrackIfReady() {
    	// nullpo 潰し
		if(this.pushInfoChecker == null) return;

		// Sends an empty track with default host, default referrer, no params and no listener, but
		// only for a probance account that already has a token. Exceptions are logged, not thrown.
		boolean hasToken = this.pushInfoChecker.hasDeviceToken();

    	if(proxyAccount != null && proxyAccount.isProbanceAccount() && hasToken) {
    		try {
    			trackEvent(null, null, null, null);
    		} catch(Exception e) {
    			AndroidLogger.logException(e);
    		}
    	}
    }

    public synchronized void trackRecommend(
         String                            newSiteHostname
     ,   String                            newReferrer
     ,   List<String>                      newElementIds
     ,   Map<String, String>               eventParams
     ,   Map<String, String>               recommendParams
     ,   Rtoaster.RecommendListener                        listener
     )   throws RtoasterInvalidParameterException {

        // Uses the given referrer if there is one, otherwise the stored default.
        RtoasterUrl referrerUrl      = (newReferrer != null) ? new RtoasterUrl(newReferrer) : this.referrer;
        RtoasterAppKeys appKeys         = new RtoasterAppKeys(eventParams);
        RtoasterElementIds elmIds        = new RtoasterElementIds(newElementIds);
        RtoasterRecommendAppKeys recmndParams  = new RtoasterRecommendAppKeys(recommendParams);

        RtoasterTrackRecommend request
            = new RtoasterTrackRecommend(
                  referrerUrl
                , appKeys
                , elmIds
                , recmndParams
                , this);

        // userInfo is always set, which lets the callbacks call containsKey without a null check.
        request.userInfo = new HashMap<String, Object>();
        if(listener != null) {
            request.userInfo.put(RECOMMEND_LISTENER_KEY, listener);
        };

        // If createRtoaster throws, the request is neither sent nor added to the pending list.
        request.send(createRtoaster(newSiteHostname));
        addRecommend(request);
    }

    public synchronized void trackEvent(
         String                            newSiteHostname
    ,   String                            newReferrer
    ,   Map<String, String>               eventParams
    ,   Rtoaster.TrackListener                            listener
    )   throws RtoasterInvalidParameterException {
        RtoasterUrl referrerUrl   = (newReferrer != null) ? new RtoasterUrl(newReferrer) : this.referrer;
        HashMap<String, Object> userInfo = new HashMap<String, Object>();

        // 送信パラメータを mutable な map に変換
        HashMap<String, String> mutableParams;
        // Copies the caller's map, so adding account and queue params never changes it, and a null
        // map becomes an empty one.
        if(eventParams != null) {
            mutableParams = new HashMap<String, String>(eventParams);
        }
        else {
            mutableParams = new HashMap<String, String>();
        }

        if(listener != null) {
            userInfo.put(TRACK_LISTENER_KEY, listener);
        }

        // パラメータを追加して、　会員IDを控える
        String newMemberId = applyAccountParams(mutableParams);
        if(newMemberId != null) {
            userInfo.put(TAKEOVER_MEMBER_KEY, newMemberId);
        }

        // Push 通知が必要であれば付加して、Push トークンを控える
        String pushInfo = this.getPushInfo();
        if(pushInfo != null) {
            userInfo.put(PUSH_INFO_KEY, pushInfo);
        }

        // キューにパラメータが残っていれば読み込み
        HashMap<String, String> pushParams = PushTrackQueue.getInstance().takeNext();
        if(pushParams != null) mutableParams.putAll(pushParams);

        RtoasterAppKeys appKeys
            = new RtoasterAppKeys(mutableParams);

        RtoasterTrack request
            = new RtoasterTrack(
                  referrerUrl
                , pushInfo
                , appKeys
                , this
            );

        // This map tells the callbacks whether this track carried a takeover, a push token or a
        // listener.
        request.userInfo = userInfo;

        request.send(createRtoaster(newSiteHostname));
        addTrack(request);
    }

    @Override
    public synchronized void onError(RtoasterTrack request, RtoasterInvalidParameterException error) {
        // The track is removed before the listener runs, so it no longer counts as pending for
        // takeover or push checks.
        tracks.remove(request);
        if(request.userInfo.containsKey(TRACK_LISTENER_KEY)) {
            Rtoaster.TrackListener listener = (Rtoaster.TrackListener)request.userInfo.get(TRACK_LISTENER_KEY);
            listener.onTrackError(error);
        }
    }

    @Override
    public synchronized void onResult(RtoasterTrack request, RtoasterResult result, RtoasterInvalidParameterException error) {
        tracks.remove(request);
        applyTakeoverResult(request, result);
        applyPushResult(request, result);

        // The checker's proxy time is only updated when the response has a positive time and push
        // is enabled.
        long nowUnixMillis = result.getResponseTimeUnixMillis();
        if((nowUnixMillis > 0) && (this.pushInfoChecker != null)) {
            this.pushInfoChecker.updateProxyTime(nowUnixMillis);
        }

        if(request.userInfo.containsKey(TRACK_LISTENER_KEY)) {
            Rtoaster.TrackListener listener = (Rtoaster.TrackListener)request.userInfo.get(TRACK_LISTENER_KEY);
            listener.onTrackError(error);
        }
    }

    @Override
    public synchronized void onRecommendations(RtoasterTrackRecommend request, ArrayList<HashMap<String, String>> result) {
        // The request is removed from the pending list before the recommendations are handed to
        // the listener, if one was given.
        recommends.remove(request);
        if(request.userInfo.containsKey(RECOMMEND_LISTENER_KEY)) {
            Rtoaster.RecommendListener listener = (Rtoaster.RecommendListener)request.userInfo.get(RECOMMEND_LISTENER_KEY);
            listener.onRecommendLoaded(result);
        }
    }

    @Override
    public synchronized void onError(RtoasterTrackRecommend request, RtoasterInvalidParameterException error) {
        recommends.remove(request);
        if(request.userInfo.containsKey(RECOMMEND_LISTENER_KEY)) {
            Rtoaster.RecommendListener listener = (Rtoaster.RecommendListener)request.userInfo.get(RECOMMEND_LISTENER_KEY);
            listener.onRecommendError(error);
        }
    }

    /**
     * PushInfoChecker で発生した例外を受け取る
     */
    @Override
    public synchronized void onError(PushInfoChecker checker, Exception exception) {
        // Exceptions from the checker are passed on to Rtoaster.recordException, and none are
        // thrown here.
        Rtoaster.recordException(exception);
    }

    @Override
    public synchronized void onTokenReceived(PushInfoChecker checker, String pushToken, boolean isNewToken) {
        if(Rtoaster.isDebugMode()) AndroidLogger.logDebug("current token changed[" + isNewToken + "] : " + pushToken);

        if(this.pushInfoChecker == null) return;

        // トークンが取得されたときは、トラック送信のタイミングをうかがう
        // - null の場合は何もしない

        if(pushToken == null) return;

        // - トークンが変化していない場合は何もしない
        if(!isNewToken) return;

        // - 送信中のプッシュトラックがある場合は何もしない
        if(hasPushTrack()) return;

        // 最新の pushToken を保持
        this.pushInfoChecker.updateUnregisteredToken(pushToken);

        // プロバンスアカウントの場合、会員 ID を持っている端末のときは、新しいトークンで即座にトラック
        if(proxyAccount != null && proxyAccount.isProbanceAccount() && (proxyAccount.getMemberId() != null)) {
            try {
                this.trackEvent(null, null, null, null);
            } catch (Exception e) {
                AndroidLogger.logException(e);
            }
        }
    }

}
