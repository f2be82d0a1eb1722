/*
 * Builds the request parameters for each backend call of a sports app, covering training, live
 * broadcasts, chat rooms, pets, payments and wearable data, and passes them to send methods
 * inherited from ApiResultHandler. Each call supplies a URL, a tag and a callback. Every parameter
 * map built here comes from createParamMap, so keys are kept in sorted order. Most methods add the
 * current login token from LoginManager at call time; a few take the token as an argument, and
 * some send none. The create*Params methods return a filled map for the caller to send, and the
 * methods near the end are alternate names that delegate. A single shared instance is obtained
 * through getInstance and holds no per-request state.
 */
package com.alnolin.commonbase.api;

import android.text.TextUtils;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.ResultCallback;

import app.util.CommonUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Inherits sendRequest, sendRequestDirect, request and handleResult from ApiResultHandler and
 * calls them with the maps it builds. The only field is the singleton reference, so concurrent
 * calls share nothing but that reference.
 */
public class ApiClient extends ApiResultHandler {
    /**
     * Stays null until the first getInstance call creates the one instance. Every later call hands
     * back that same object.
     */
    private static ApiClient instance;

    /**
     * The private constructor makes getInstance the only way for other classes to obtain a client.
     */
    private ApiClient() {}

    // 参数按键名排序
    private Map<String, Object> createParamMap() {
        // Keys are ordered by String.compareTo, so iteration follows ascending UTF-16 order
        // whatever the insertion order. For example, liveList's map iterates chat_group_id, num,
        // page, token. A null key makes put throw NullPointerException, null values are stored,
        // and putting an existing key replaces its value.
        return new TreeMap<>(String::compareTo);
    }

    public static ApiClient getInstance() {
        // The first call creates the instance; later calls skip this branch and return the stored
        // one.
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 直播列表
     */
    public void liveList(String tag, String chatGroupId, final RequestCallback listener) {
        // chat_group_id is added only when the caller passes a non-empty id. TextUtils.isEmpty
        // treats null and "" alike, so either one leaves the key out.
        Map<String, Object> params = createParamMap();
        if (!TextUtils.isEmpty(chatGroupId)) {
            params.put("chat_group_id", chatGroupId);
        }
        // The token is read from LoginManager at the moment of the call, not cached in this class.
        // A request built after the session changes therefore carries the new token.
        params.put("token", LoginManager.getInstance().getToken());
        // Page is fixed at 1 and num at 20, so this method can only ask for the first twenty
        // entries.
        params.put("page", 1);
        params.put("num", 20);
        sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/liveList", params, listener);
    }

    /**
     * 登出接口
     */
    public void logout(String tag, String token, final RequestCallback listener) {
        // Takes the token as an argument instead of reading LoginManager, so the caller chooses
        // which session token is sent to the logout endpoint.
        Map<String, Object> request = createParamMap();
        request.put("token", token);
        sendRequest(tag, "https://api.sportapp.example/sportapp/login/logout", request, listener);
    }

    /**
     * 消息详情
     */
    public void getMessageDetail(String tag, String mtId, final RequestCallback listener) {
        // mtId goes out under mt_id together with the current token; neither value is checked
        // here.
        Map<String, Object> request = createParamMap();
        request.put("mt_id", mtId);
        request.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/app/messageDetail", request, listener);
    }

    /**
     * 获取红包记录
     */
    public void getRedpackGrabList(String tag, String id, final RequestCallback listener) {
        // The id parameter is sent under redpack_id, the same key grabRedpack uses for the red
        // packet it grabs.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("redpack_id", id);
        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/redpackGrablist", params, listener);
    }

    public void getRoomStatistics(String tag, String gameroomId, final RequestCallback listener) {
        // No token is sent, so the statistics request does not depend on a login. It is fixed to
        // page 1 with up to 100 rows.
        Map<String, Object> params = createParamMap();
        params.put("gameroom_id", gameroomId);
        params.put("page", 1);
        params.put("num", 100);
        sendRequest(tag, "https://api.sportapp.example/sportapp/online/roomStatis", params, listener);
    }

    public void searchTrainer(String tag, String key, final RequestCallback listener) {
        // Builds the same two-key map as searchUser, keyword plus token; only the endpoint path
        // differs.
        Map<String, Object> request = createParamMap();
        request.put("keyword", key);
        request.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/searchTrainer", request, listener);
    }

    public void searchUser(String tag, String key, final RequestCallback listener) {
        // The keyword is sent as given; an empty or null keyword is still put under the keyword
        // key.
        Map<String, Object> request = createParamMap();
        request.put("keyword", key);
        request.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/searchUser", request, listener);
    }

    public void setDefaultPet(String tag, String petId, final RequestCallback listener) {
        // The pet id travels under peta_id, the key also used by usePetItem, buyPetItems and
        // createPetParams.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("peta_id", petId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/pet/setDefaultPet", params, listener);
    }

    public void trainerInviteUser(String tag, String userId, final RequestCallback listener) {
        // Has the same user_id plus token shape as trainerUnbindUser; the endpoint alone tells the
        // two actions apart.
        Map<String, Object> params = createParamMap();
        params.put("user_id", userId);
        params.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/trainerInviteUser", params, listener);
    }

    public void trainerUnbindUser(String tag, String userId, final RequestCallback listener) {
        // Key insertion order differs from trainerInviteUser, but the sorted map makes both
        // iterate token after user_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("user_id", userId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/trainerUnbindUser", params, listener);
    }

    public void getUTrainDetail(String tag, String utrainId, final RequestCallback listener) {
        // utrainId is sent as utrain_id, the same key cancelTrain uses for its planId argument.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("utrain_id", utrainId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/uTraindetail", request, listener);
    }

    /**
     * 解绑设备
     *
     * @param equId 设备ID
     */
    public void untieEquipment(String tag, String equId, final RequestCallback listener) {
        // The device id goes under equ_id, unlike the equ endpoints further down, which identify a
        // device by equ_ident.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("equ_id", equId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/user/untieEquipment", request, listener);
    }

    /**
     * 点赞动态
     */
    public void upvoteArticle(String tag, String articleId, final RequestCallback listener) {
        // The upvote request carries only the token and article_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("article_id", articleId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/upvote", params, listener);
    }

    public void usePetItem(String tag, String petId, final RequestCallback listener) {
        // The single petId argument is stored under both peta_id and petb_id, so both keys carry
        // the same value.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("peta_id", petId);
        params.put("petb_id", petId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/pet/useItem", params, listener);
    }

    /**
     * 关注用户
     */
    public void followUser(String tag, String uid, final RequestCallback listener) {
        // The uid argument is sent as user_id alongside the token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("user_id", uid);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/follow", params, listener);
    }

    /**
     * 邀请私教
     */
    public void inviteTrainerByUser(String tag, String expertId, final RequestCallback listener) {
        // Keyed by expert_id; unbindUserTrainer sends the same two keys to a different path.
        Map<String, Object> params = createParamMap();
        params.put("expert_id", expertId);
        params.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/userInviteTrainer", params, listener);
    }

    /**
     * 解除私教绑定
     */
    public void unbindUserTrainer(String tag, String expertId, final RequestCallback listener) {
        // Same two keys as inviteTrainerByUser, so only the URL decides whether the binding is
        // made or removed.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("expert_id", expertId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/userUnbindTrainer", params, listener);
    }

    public void viewBroadcastByStream(String tag, String streamId, final RequestCallback listener) {
        // Hits the same viewBroadcast endpoint as viewBroadcast but identifies the broadcast by
        // stream_id. It is sent through sendRequestDirect instead of sendRequest.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("stream_id", streamId);
        sendRequestDirect(tag, "https://api.sportapp.example/sportapp/broadcast/viewBroadcast", params, listener);
    }

    public void viewBroadcast(String tag, String broadcastId, final RequestCallback listener) {
        // Identifies the broadcast by broadcast_id and uses sendRequest, in contrast to
        // viewBroadcastByStream.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("broadcast_id", broadcastId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/viewBroadcast", params, listener);
    }

    public void walletWithdraw(String tag, String amount, final RequestCallback listener) {
        // The amount is passed through as the caller's String, with no parsing or range check
        // here.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("amount", amount);
        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/walletWithdraw", params, listener);
    }

    /**
     * 第三方登录接口
     */
    public void loginSocial(String tag, String channel, String accessToken, String uid, String phone, String code, final RequestCallback listener) {
        // accesstoken is always included. The channel code and app_id are chosen from the ShareSDK
        // platform name just below.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("accesstoken", accessToken);
        // QQ.NAME maps to channel 3 and Wechat.NAME to channel 2, each with its own fixed app_id.
        // Any other channel string adds neither key, so the request then carries no channel at
        // all.
        if (QQ.NAME.equals(channel)) {
            requestMap.put("channel", 3);
            requestMap.put("app_id", "YOUR_QQ_APP_ID");
        } else if (Wechat.NAME.equals(channel)) {
            requestMap.put("channel", 2);
            requestMap.put("app_id", "YOUR_WECHAT_APP_ID");
        }
        // uid is stored even when null, since the sorted map accepts null values.
        requestMap.put("uid", uid);
        // phone and code are optional extras; each is added only when non-empty.
        if (!TextUtils.isEmpty(phone))
            requestMap.put("phone", phone);
        if (!TextUtils.isEmpty(code))
            requestMap.put("code", code);

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/socialLogin", requestMap, listener);
    }

    // 没有指定用户时使用当前登录用户的token
    public Map<String, Object> createListParams(String userId, int num) {
        // Returns the map instead of sending it. With no userId it identifies the caller by token;
        // otherwise it sends user_id and no token. For example, (null, 20) gives {num=20, token=…}
        // and ("42", 10) gives {num=10, user_id=42}.
        Map<String, Object> params = createParamMap();
        if (TextUtils.isEmpty(userId)) {
            params.put("token", LoginManager.getInstance().getToken());
        } else {
            params.put("user_id", userId);
        }
        params.put("num", num);
        return params;
    }

    public void getTrainerApply(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/getTrainerApply", params, listener);
    }

    public Map<String, Object> createTokenOnlyParams() {
        // Each call returns a new map, so a caller can add keys to it without affecting maps other
        // callers hold.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        return params;
    }

    public void getMyTrains(String tag, final RequestCallback listener) {
        // Fixes num at 10 and sends no page key.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 10);
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/myTrains", params, listener);
    }

    /**
     * 重新设置密码
     */
    public void resetPassword(String tag, String userName, String mPassWord, String mCode, final RequestCallback listener) {
        // Sends the new password as CommonUtils.md5Hex of the input, so the plain text is never
        // put into the map. The userName argument travels under phone.
        Map<String, Object> params = createParamMap();
        params.put("code", mCode);
        params.put("phone", userName);
        params.put("password", CommonUtils.md5Hex(mPassWord));

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/resetPassword", params, listener);
    }

    /**
     * 用户注册
     */
    public void registerByPhone(String tag, String userName, String mPassWord, String mCode, final RequestCallback listener) {
        // Builds the same three keys as resetPassword, code, hashed password and phone, for the
        // registration endpoint.
        Map<String, Object> params = createParamMap();
        params.put("code", mCode);
        params.put("phone", userName);
        params.put("password", CommonUtils.md5Hex(mPassWord));

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/phoneRegister", params, listener);
    }

    public void getBanners(String tag, final RequestCallback listener) {
        // Always requests banner type 1; getBannersByType uses the same endpoint with a
        // caller-chosen type.
        Map<String, Object> params = createParamMap();
        params.put("type", 1);
        sendRequest(tag, "https://api.sportapp.example/sportapp/shop/getBanners", params, listener);
    }

    public void getTrainerInfo(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());

        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/getTrainerinfo", params, listener);
    }

    public void getTrainInvites(String tag, final RequestCallback listener) {
        // The invitations request carries only the current token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/getTraininvites", params, listener);
    }

    public void getBadges(String tag, String userId, String isGet, final RequestCallback listener) {
        // The token is always sent, while user_id and isget are added only when non-empty. With
        // both empty, the request carries the token alone.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(isGet)) {
            params.put("isget", isGet);
        }
        sendRequest(tag, "https://api.sportapp.example/sportapp/user/getBadges", params, listener);
    }

    /**
     * 检查手机号
     */
    public void checkPhone(String tag, String userName, final RequestCallback listener) {
        // Sends the phone number with no token, so it can run before any login.
        Map<String, Object> params = createParamMap();
        params.put("phone", userName);

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/checkPhone", params, listener);
    }

    public void giveAdvice(String tag, String userId, String expertDesc, final RequestCallback listener) {
        // The advice text travels under expert_desc, addressed by user_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("user_id", userId);
        params.put("expert_desc", expertDesc);

        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/giveAdvice", params, listener);
    }

    /**
     * 计步器
     */
    public void uploadFootstep(String steps, final RequestCallback listener) {
        // Ignores any caller tag and always uses "uploadFootstep" as the tag. The step count is
        // sent as a String under stepnum.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("stepnum", steps);
        sendRequest("uploadFootstep", "https://api.sportapp.example/sportapp/user/uploadFootstep", request, listener);
    }

    public void deleteComment(String tag, String commentId, final RequestCallback listener) {
        // The request sends the token and comment_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("comment_id", commentId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/deleteComment", params, listener);
    }

    /**
     * 提交反馈
     */
    public void submitFeedback(String tag, String content, String contact, final RequestCallback listener) {
        // content and contact are both put even when empty or null; nothing is filtered here.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("content", content);
        params.put("contact", contact);
        sendRequest(tag, "https://api.sportapp.example/sportapp/user/userFeedback", params, listener);
    }

    /**
     * 用户登录
     */
    public void loginByPhone(String tag, String userName, String mPassWord, final RequestCallback listener) {
        // Like registerByPhone, the password is replaced by its md5Hex digest before sending. No
        // token is included because this call creates the session.
        Map<String, Object> params = createParamMap();
        params.put("password", CommonUtils.md5Hex(mPassWord));
        params.put("phone", userName);

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/phoneLogin", params, listener);
    }

    public void getActivities(String tag, String activityType, final RequestCallback listener) {
        // activity_type is added only when non-empty, so an empty type requests activities of
        // every type the endpoint returns.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        if (!TextUtils.isEmpty(activityType)) {
            request.put("activity_type", activityType);
        }
        // hot_recommend is always the String "1", not an int.
        request.put("hot_recommend", "1");

        sendRequest(tag, "https://api.sportapp.example/sportapp/activity/getActivitys", request, listener);
    }

    /**
     * 获取验证码
     */
    public void getPhoneCode(String tag, String phone, final RequestCallback listener) {
        // The type is fixed at 2 for every code request made through this method.
        Map<String, Object> params = createParamMap();
        params.put("phone", phone);
        params.put("type", 2);

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/getPhoneCode", params, listener);
    }

    public void getSportRingSetting(String tag, String ident, final RequestCallback listener) {
        // ident selects which sport ring's settings are read.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("ident", ident);

        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/getSetting", request, listener);
    }

    public void getTrainDetail(String tag, String planId, final RequestCallback listener) {
        // No token is sent; the plan is addressed only by tplan_id.
        Map<String, Object> request = createParamMap();
        request.put("tplan_id", planId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/train/getTraindetail", request, listener);
    }

    public void getTrainBannerDetail(String tag, String itemId, final RequestCallback listener) {
        // The itemId argument is sent as banner_id, with no token.
        Map<String, Object> request = createParamMap();
        request.put("banner_id", itemId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/train/getTrainbannerDetail", request, listener);
    }

    public void grabCoupon(String tag, String couponCode, final RequestCallback listener) {
        // The request carries the token and coupon_code.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("coupon_code", couponCode);
        sendRequest(tag, "https://api.sportapp.example/sportapp/shop/grabCoupon", params, listener);
    }

    /**
     * 抢红包
     */
    public void grabRedpack(String tag, String redpackId, final RequestCallback listener) {
        // The request carries the token and redpack_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("redpack_id", redpackId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/grabRedpack", params, listener);
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(String tag, String token, String key, String value, final RequestCallback listener) {
        // The token comes from the argument, not LoginManager. The caller-chosen key is inserted
        // after it, so a null key throws NullPointerException and a key of "token" replaces the
        // token just put. For example, key "nickname" with value "x" sends {nickname=x, token=t}.
        Map<String, Object> request = createParamMap();
        request.put("token", token);
        request.put(key, value);

        sendRequest(tag, "https://api.sportapp.example/sportapp/user/updateUserinfo", request, listener);
    }

    public Map<String, Object> createTeamTrainParams(String itemId) {
        // Holds the same two keys as createTeamTrainScheduleParams but returns a typed Map.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("teamtrain_schedule_id", itemId);
        return params;
    }

    public Map<String, Object> createArticleParams(String articleId, int num) {
        // Builds exactly the same map as createArticleListParams, article_id plus num, with no
        // token.
        Map<String, Object> params = createParamMap();
        params.put("article_id", articleId);
        params.put("num", num);
        return params;
    }

    public Map<String, Object> createTokenTwentyParams() {
        // Holds the same contents as createPageParams: the current token and num fixed at 20.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 20);
        return params;
    }

    public void getRequestTrainer(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/getRequestTrainer", request, listener);
    }

    /**
     * 取消直播
     */
    public void cancelBroadcast(String tag, String streamId, final RequestCallback listener) {
        // The broadcast to cancel is identified by stream_id.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("stream_id", streamId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/cancelBroadcast", request, listener);
    }

    public Map<String, Object> createUserIdParams(String userId) {
        // Unlike createUserParams, this map also carries the current token; both fix num at 10.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("user_id", userId);
        params.put("num", 10);
        return params;
    }

    public void editMemberName(String tag, String groupId, String memberName, final RequestCallback listener) {
        // Uses the editMemberInfo endpoint that modifyMemberInfo also uses, with the key fixed to
        // member_name.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("group_id", groupId);
        requestMap.put("member_name", memberName);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/editMemberInfo", requestMap, listener);
    }

    public void getAppVersion(String tag, final RequestCallback listener) {
        // Sends version_id fixed at 1 and no token.
        Map<String, Object> params = createParamMap();
        params.put("version_id", 1);

        sendRequest(tag, "https://api.sportapp.example/sportapp/user/getAppVersion", params, listener);
    }

    /**
     * 加入课程
     */
    public void joinInvite(String tag, String id, String status, final RequestCallback listener) {
        // The status String is passed through unchecked, alongside tinvite_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("tinvite_id", id);
        params.put("status", status);
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/joinInvite", params, listener);
    }

    public void sendEquProgram(String tag, String equIdent, String tdsId, final RequestCallback listener) {
        // tds_id is the same key daySportFinish sends; equ_ident names the target device.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("equ_ident", equIdent);
        params.put("tds_id", tdsId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/equ/sendEquProgram", params, listener);
    }

    public void deleteAdvice(String tag, String sportId, final RequestCallback listener) {
        // The sport_id key carries the caller's id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("sport_id", sportId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/deleteAdvice", params, listener);
    }

    public Map<String, Object> createPrivateTrainListParams(String dayFrom, String dayTo, String venueId, String typeId, String keyWord, int isFinish) {
        // Both date bounds are always put, even when null. Venue, type and keyword filters appear
        // only when non-empty. This differs from createTeamTrainListParams only in the type key,
        // privatetrain_type_id here.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("train_date_from", dayFrom);
        params.put("train_date_to", dayTo);
        if (!TextUtils.isEmpty(venueId))
            params.put("club_venue_id", venueId);
        if (!TextUtils.isEmpty(typeId))
            params.put("privatetrain_type_id", typeId);
        if (!TextUtils.isEmpty(keyWord))
            params.put("key_word", keyWord);
        // is_finish is the caller's int, and num is fixed at 10 rows.
        params.put("is_finish", isFinish);
        params.put("num", 10);
        return params;
    }

    public Map<String, Object> createTokenTenParams() {
        // Holds the same contents as createTenParams: the token and num 10.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 10);
        return params;
    }

    public void addComment(String tag, String articleId, String reply, final RequestCallback listener) {
        // The reply text travels under content, next to article_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("article_id", articleId);
        params.put("content", reply);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/addComment", params, listener);
    }

    public Map<String, Object> createPrivateTrainParams(String scheduleId) {
        // The schedule id travels under privatetrain_schedule_id with the token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("privatetrain_schedule_id", scheduleId);
        return params;
    }

    /**
     * 注销账户接口
     */
    public void cancelAccount(String tag, String token, String code, final RequestCallback listener) {
        // Like logout, the token comes from the caller. It is sent together with the verification
        // code.
        Map<String, Object> params = createParamMap();
        params.put("token", token);
        params.put("code", code);

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/cancelAccount", params, listener);
    }

    /**
     * 修改手机号接口
     */
    public void changePhone(String tag, String code, String phone, final RequestCallback listener) {
        // Sends the current token with the new phone number and its verification code.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("phone", phone);
        params.put("code", code);

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/changePhone", params, listener);
    }

    public void getRequestUser(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/getRequestUser", request, listener);
    }

    /**
     * 修改手机号校验接口
     */
    public void changePhonePre(String tag, String code, final RequestCallback listener) {
        // Sends only the code with the token and no phone number; changePhone later carries both.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("code", code);

        sendRequest(tag, "https://api.sportapp.example/sportapp/login/changePhonePre", params, listener);
    }

    public void checkTrainer(String tag, String userId, final RequestCallback listener) {
        // Sends user_id with no token.
        Map<String, Object> params = createParamMap();
        params.put("user_id", userId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/checkTrainer", params, listener);
    }

    public void deleteArticle(String tag, String articleId, final RequestCallback listener) {
        // The request carries the token and article_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("article_id", articleId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/deleteArticle", params, listener);
    }

    public void uploadEquData(String tag, String equIdent, String equType, String equData, final RequestCallback listener) {
        // The device is identified by the pair equ_ident and equtype_ident. equ_data is sent as an
        // already-built String.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("equtype_ident", equType);
        params.put("equ_ident", equIdent);
        params.put("equ_data", equData);

        sendRequest(tag, "https://api.sportapp.example/sportapp/equ/uploadEquData", params, listener);
    }

    public void cancelTrain(String tag, String planId, final RequestCallback listener) {
        // The planId argument is sent as utrain_id, the key getUTrainDetail uses.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("utrain_id", planId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/cancelTrain", params, listener);
    }

    public void getPanelNum(String tag, String equTypeIdent, String equIdent, final RequestCallback listener) {
        // The request sends the token, equtype_ident and equ_ident.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("equtype_ident", equTypeIdent);
        request.put("equ_ident", equIdent);
        sendRequest(tag, "https://api.sportapp.example/sportapp/equ/getPanelNum", request, listener);
    }

    public void getVideos(String tag, String equIdent, String equTypeIdent, int videoType, final RequestCallback listener) {
        // No token is sent; video_type is the caller's int.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("equ_ident", equIdent);
        requestMap.put("equtype_ident", equTypeIdent);
        requestMap.put("video_type", videoType);

        sendRequest(tag, "https://api.sportapp.example/sportapp/equ/getVideos", requestMap, listener);
    }

    public void complainArticle(String tag, String articleId, String complaint,
                                final RequestCallback listener) {
        // The complaint text is sent with the token and article_id.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("article_id", articleId);
        request.put("complaint", complaint);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/complainArticle", request, listener);
    }

    /**
     * 上传心率数据
     */
    public void addHeartrate(String tag, String heartrateData, final RequestCallback listener) {
        // The readings arrive already serialized in one String under heartrate_array; nothing here
        // parses them.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("heartrate_array", heartrateData);
        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/addHeartrate", params, listener);
    }

    public Map<String, Object> createUserParams(String userId) {
        // Sends user_id and num 10 with no token, in contrast to createUserIdParams.
        Map<String, Object> params = createParamMap();
        params.put("user_id", userId);
        params.put("num", 10);
        return params;
    }

    public void getChallengeDetail(String tag, String itemId, final RequestCallback listener) {
        // The request carries the token and challenge_id.
        Map<String, Object> params = createParamMap();
        params.put("challenge_id", itemId);
        params.put("token", LoginManager.getInstance().getToken());

        sendRequest(tag, "https://api.sportapp.example/sportapp/challenge/challengeDetail", params, listener);
    }

    /**
     * 解除微信绑定
     */
    public void unbindWechat(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());

        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/unbindWechat", requestMap, listener);
    }

    /**
     * Holds the same contents as createTeamTrainParams; it returns a raw Map type.
     */
    public Map createTeamTrainScheduleParams(String scheduleId) {
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("teamtrain_schedule_id", scheduleId);
        return params;
    }

    public void getTrainTypes(String tag, final RequestCallback listener) {
        // Sends a fresh empty sorted map, so the request has no parameters.
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/getTraintypes", createParamMap(), listener);
    }

    public void daySportFinish(String tag, String tdsId, final RequestCallback listener) {
        // Reports completion for the day sport identified by tds_id.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("tds_id", tdsId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/daysportFinish", request, listener);
    }

    /**
     * 查询钱包
     */
    public void getWalletInfo(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());

        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/walletInfo", params, listener);
    }

    /**
     * 绑定设备
     */
    public void authEquipment(String tag, String qrId, final RequestCallback listener) {
        // The scanned qrId is sent as qrcode_id.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("qrcode_id", qrId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/user/authEquipment", request, listener);
    }

    public Map<String, Object> createEquTypeParams(String equTypeId) {
        // Sends equtype_id and num 20 with no token.
        Map<String, Object> params = createParamMap();
        params.put("equtype_id", equTypeId);
        params.put("num", 20);
        return params;
    }

    public void checkChatroomMember(String tag, String groupId, String userId, final RequestCallback listener) {
        // Uses the same three keys as deleteChatroomMember and addChatroomMember.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("group_id", groupId);
        params.put("user_id", userId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/checkChatroomMember", params, listener);
    }

    /**
     * 删除群聊成员
     */
    public void deleteChatroomMember(String tag, String groupId, String userId, final RequestCallback listener) {
        // The member is identified by the pair group_id and user_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("group_id", groupId);
        params.put("user_id", userId);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/deleteChatroomMember", params, listener);
    }

    public void payOrder(String tag, int mode, String orderId,
                         final RequestCallback listener) {

        // pay_type carries the int mode. For example, mode 1 sends four keys including the fixed
        // WeChat app_id, while mode 2 sends only the token, pay_type and order_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("pay_type", mode);
        params.put("order_id", orderId);
        if (mode == 1) {
            params.put("app_id", "YOUR_WECHAT_APP_ID");
        }

        sendRequest(tag, "https://api.sportapp.example/sportapp/shop/payOrder", params, listener);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String tag, String token, String userId, String getindex, boolean isShowLoading, final RequestCallback listener) {

        // token, user_id and getindex are each added only when non-empty. With all three empty the
        // request is an empty map.
        Map<String, Object> request = createParamMap();
        if (!TextUtils.isEmpty(token)) {
            request.put("token", token);
        }
        if (!TextUtils.isEmpty(userId)) {
            request.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(getindex)) {
            request.put("getindex", getindex);
        }

        // Goes through the inherited request method instead of sendRequest. Its extra arguments
        // are a fixed true, the caller's isShowLoading and an empty String array.
        request(tag, "https://api.sportapp.example/sportapp/user/getUserinfo", request, true, isShowLoading, new String[0], listener);
    }

    public void modifySetting(String tag, String ident, String key, String value, final RequestCallback listener) {
        // Shares the modifySetting endpoint with modifyRemindSetting. The free key is put last, so
        // "ident" or "token" as the key replaces that value, and a null key throws
        // NullPointerException.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("ident", ident);
        request.put(key, value);

        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/modifySetting", request, listener);
    }

    public Map<String, Object> createPageParams() {
        // Holds the same contents as createTokenTwentyParams.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 20);
        return params;
    }

    /**
     * 查询商城信息
     */
    public void getProducts(String tag, final RequestCallback listener) {
        // Sends advert_type fixed at 1.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("advert_type", 1);

        sendRequest(tag, "https://api.sportapp.example/sportapp/shop/getProducts", params, listener);
    }

    /**
     * 直播间
     */
    public void getBroadcastDetail(String tag, String itemId, final RequestCallback listener) {
        // The itemId argument is sent as stream_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("stream_id", itemId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/broadcastDetail", params, listener);
    }

    public Map<String, Object> createActivityParams(String activityId) {
        // Holds the same contents as createActivityIdParams.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("activity_id", activityId);
        return params;
    }

    public void recommendTrainers(String tag, int page, final RequestCallback listener) {
        // No token is sent; the page comes from the caller and num is fixed at 20.
        Map<String, Object> request = createParamMap();
        request.put("page", page);
        request.put("num", 20);

        sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/recommendTrainers", request, listener);
    }

    /**
     * 录入睡眠数据
     */
    public void addSleep(String tag, String sleepData, final RequestCallback listener) {
        // The sleep records arrive pre-serialized in one String under sleep_array.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("sleep_array", sleepData);

        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/addSleep", requestMap, listener);
    }

    /**
     * 收养宠物
     */
    public void adoptPet(String tag, String adoptId, final RequestCallback listener) {
        // The adoptId argument is sent as petm_id.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("petm_id", adoptId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/pet/adoptPet", requestMap, listener);
    }

    /**
     * 取消活动
     */
    public void cancelActivity(String tag, String activityId, final RequestCallback listener) {

        // The request carries the token and activity_id.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("activity_id", activityId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/activity/cancelActivity", request, listener);
    }

    public void getVideoSpreadImage(String tag, String title, String picUrl, String qrcodeUrl, final RequestCallback listener) {
        // pic_url is added only when non-empty, while title and qrcode_url are always put.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("title", title);
        if (!TextUtils.isEmpty(picUrl)) {
            params.put("pic_url", picUrl);
        }
        params.put("qrcode_url", qrcodeUrl);

        sendRequest(tag, "https://api.sportapp.example/sportapp/app/videoSpreadImage", params, listener);
    }

    /**
     * 添加群聊成员
     */
    public void addChatroomMember(String tag, String groupId, String userId, final RequestCallback listener) {
        // Sends the same keys as checkChatroomMember but through sendRequestDirect instead of
        // sendRequest.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("group_id", groupId);
        params.put("user_id", userId);
        sendRequestDirect(tag, "https://api.sportapp.example/sportapp/group/addChatroomMember", params, listener);
    }

    /**
     * 聊天室信息
     */
    public void chatroomDetail(String tag, String groupId, String chatroomId, final RequestCallback listener) {
        // group_id and chatroom_id are each optional. With both empty, only the token is sent.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        if (!TextUtils.isEmpty(groupId))
            requestMap.put("group_id", groupId);
        if (!TextUtils.isEmpty(chatroomId))
            requestMap.put("chatroom_id", chatroomId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/chatroomDetail", requestMap, listener);
    }

    public void getSportRank(String tag, int page, int type, final RequestCallback listener) {
        // Sends the token, type and page, with no num key.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("type", type);
        params.put("page", page);
        sendRequest(tag, "https://api.sportapp.example/sportapp/user/getSportrank", params, listener);
    }

    public void getUpvotes(String tag, String articleId, int page, int pageSize, final RequestCallback listener) {

        // The caller sets both page and page size, the latter sent as num. No token is sent.
        Map<String, Object> params = createParamMap();
        params.put("article_id", articleId);
        params.put("num", pageSize);
        params.put("page", page);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/getUpvotes", params, listener);
    }

    /**
     * 获取睡眠数据
     */
    public void getSleepList(String tag, int page, final RequestCallback listener) {
        // Sends the token, the caller's page and num fixed at 20.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("page", page);
        params.put("num", 20);

        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/sleepList", params, listener);
    }

    public void modifyChatroomInfo(String tag, String groupId, String key, String value, final RequestCallback listener) {
        // The free key is put after group_id, so a key of "group_id" or "token" replaces that
        // value, and a null key throws NullPointerException.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("group_id", groupId);
        params.put(key, value);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/modifyChatroomInfo", params, listener);
    }

    public void getDefaultPet(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/pet/getDefaultPet", params, listener);
    }

    public Map<String, Object> createGroupParams(String groupId) {
        // Sends the token, num fixed at 20 and the group_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 20);
        params.put("group_id", groupId);
        return params;
    }

    public Map<String, Object> createPetTypeParams(String petType) {
        // Sends the token, pet_type and num fixed at 20.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("pet_type", petType);
        params.put("num", 20);
        return params;
    }

    public void addTrainerApply(String tag, String username, String iconUrl, String cardId, String positive, String negative, String instution, String obj, String desc, final RequestCallback listener) {
        // name, id_number, idpic_front and idpic_back are always put. icon_url, institute,
        // speciality and introduction are added only when non-empty.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("name", username);
        if (!TextUtils.isEmpty(iconUrl))
            request.put("icon_url", iconUrl);
        request.put("id_number", cardId);
        request.put("idpic_front", positive);
        request.put("idpic_back", negative);
        if (!TextUtils.isEmpty(instution))
            request.put("institute", instution);
        if (!TextUtils.isEmpty(obj))
            request.put("speciality", obj);
        if (!TextUtils.isEmpty(desc))
            request.put("introduction", desc);

        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/addTrainerApply", request, listener);
    }

    public void getUserCalorieList(String tag, String userId, int page, final RequestCallback listener) {
        // Uses the getCalorielist endpoint of getCalorieList but names the user by user_id and
        // sends no token.
        Map<String, Object> params = createParamMap();
        params.put("user_id", userId);
        params.put("num", 20);
        params.put("page", page);
        sendRequest(tag, "https://api.sportapp.example/sportapp/index/getCalorielist", params, listener);
    }

    public void buyPetItems(String tag, String petId, String items, final RequestCallback listener) {
        // items is forwarded as one String with the pet id under peta_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("peta_id", petId);
        params.put("items", items);
        sendRequest(tag, "https://api.sportapp.example/sportapp/pet/buyItems", params, listener);
    }

    public void searchMembers(String tag, String groupId, String keyword, int page, final RequestCallback listener) {
        // Sends the group, the keyword, num fixed at 20 and the caller's page.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("group_id", groupId);
        params.put("keyword", keyword);
        params.put("num", 20);
        params.put("page", page);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/searchMembers", params, listener);
    }

    /**
     * 修改群成员信息
     *
     * @param imGroupId 群组id
     */
    public void modifyMemberInfo(String tag, String imGroupId, String key, String value, final RequestCallback listener) {
        // Uses the same endpoint as editMemberName, with a caller-chosen key. The same overwrite
        // and null-key rules as modifyChatroomInfo apply.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("group_id", imGroupId);
        requestMap.put(key, value);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/editMemberInfo", requestMap, listener);
    }

    public void getBannersByType(String tag, int type, final RequestCallback listener) {
        // Uses the same endpoint as getBanners, with the banner type taken from the caller.
        Map<String, Object> params = createParamMap();
        params.put("type", type);
        sendRequest(tag, "https://api.sportapp.example/sportapp/shop/getBanners", params, listener);
    }

    /**
     * 获取心率数据
     */
    public void getHeartrateList(String tag, int page, final RequestCallback listener) {
        // Sends the token, the caller's page and num fixed at 20.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("page", page);
        params.put("num", 20);

        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/heartrateList", params, listener);
    }

    public void createTrain(String tag, String planid, String time, String inviteUsers, final RequestCallback listener) {
        // invite_users is added only when non-empty; tplan_id and start_time are always sent.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("tplan_id", planid);
        params.put("start_time", time);
        if (!TextUtils.isEmpty(inviteUsers)) {
            params.put("invite_users", inviteUsers);
        }
        sendRequest(tag, "https://api.sportapp.example/sportapp/train/createTrain", params, listener);
    }

    public void getAuthorization(String tag, final RequestCallback listener) {
        // Uses the getAuthorization endpoint with only a token, via sendRequest.
        // getGameAuthorization sends device and room keys via sendRequestDirect.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/online/getAuthorization", request, listener);
    }

    public void getArticles(String tag, String token, String userId, int num, final RequestCallback listener) {
        // Both the token and user_id are optional, and num is always sent. createUserListParams
        // builds the same map without sending it.
        Map<String, Object> params = createParamMap();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        params.put("num", num);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/getArticles", params, listener);
    }

    public void addBloodpressure(String tag, String bloodListData, final RequestCallback listener) {

        // The readings are sent as one pre-serialized String under bloodpressure_array.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("bloodpressure_array", bloodListData);

        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/addBloodpressure", requestMap, listener);
    }

    /**
     * 房间列表
     */
    public void getRoomList(String tag, String equIdent, String equTypeIdent, int gametypeId, final RequestCallback listener) {

        // Fixed at page 1 with up to 50 rooms, filtered by device pair and gametype_id.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("equ_ident", equIdent);
        request.put("equtype_ident", equTypeIdent);
        request.put("gametype_id", gametypeId);
        request.put("page", 1);
        request.put("num", 50);

        sendRequest(tag, "https://api.sportapp.example/sportapp/online/roomList", request, listener);
    }

    /**
     * 接受私教邀请
     */
    public void acceptInvite(String tag, String id, String status, final RequestCallback listener) {
        // Uses invite_id, where joinInvite uses tinvite_id; status is passed through as a String.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("invite_id", id);
        params.put("status", status);

        sendRequest(tag, "https://api.sportapp.example/sportapp/trainer/acceptInvite", params, listener);
    }

    /**
     * 查询宠物收养列表
     */
    public void getPetsMarket(String tag, String type, int page, final RequestCallback listener) {
        // The type argument travels under pet_type, with num 20 and the caller's page.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("pet_type", type);
        requestMap.put("num", 20);
        requestMap.put("page", page);

        sendRequest(tag, "https://api.sportapp.example/sportapp/pet/getPetsMarket", requestMap, listener);
    }

    public Map<String, Object> createTeamTrainListParams(String dayFrom, String dayTo, String venueId, String typeId, String keyWord, int isFinish) {
        // Mirrors createPrivateTrainListParams except that the type filter key is
        // teamtrain_type_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("train_date_from", dayFrom);
        params.put("train_date_to", dayTo);
        if (!TextUtils.isEmpty(venueId))
            params.put("club_venue_id", venueId);
        if (!TextUtils.isEmpty(typeId))
            params.put("teamtrain_type_id", typeId);
        if (!TextUtils.isEmpty(keyWord))
            params.put("key_word", keyWord);
        params.put("is_finish", isFinish);
        params.put("num", 10);
        return params;
    }

    public Map<String, Object> createNumTwentyParams() {
        // Sends only num 20, with no token.
        Map<String, Object> params = createParamMap();
        params.put("num", 20);
        return params;
    }

    /**
     * 钱包充值
     */
    public void walletRecharge(String tag, int payType, int amount, final RequestCallback listener) {
        // amount is an int here, unlike walletWithdraw's String. As in payOrder, pay type 1 also
        // adds the fixed WeChat app_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("pay_type", payType);
        params.put("amount", amount);
        if (payType == 1) {
            params.put("app_id", "YOUR_WECHAT_APP_ID");
        }

        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/walletRecharge", params, listener);
    }

    public Map<String, Object> createBroadcastParams(int status) {
        // broadcast_status takes the caller's int, next to the token and num 20.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 20);
        params.put("broadcast_status", status);
        return params;
    }

    /**
     * 发布文章
     */
    public void publishArticle(String tag, String content, String pics, int type, String videoUrl, int width, int height, final RequestCallback listener) {
        // content, pics and video_url are omitted when empty. Width and height are sent only when
        // greater than zero: width 0 with height 480 adds only the height key. type is always
        // sent.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        if (!TextUtils.isEmpty(pics)) {
            params.put("pics", pics);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            params.put("video_url", videoUrl);
        }
        if (width > 0) {
            params.put("pic_width", width);
        }
        if (height > 0) {
            params.put("pic_heigth", height);
        }
        params.put("type", type);
        sendRequest(tag, "https://api.sportapp.example/sportapp/group/publishArticle", params, listener);
    }

    /**
     * 绑定微信账号
     */
    public void wechatBind(String tag, String smsCode, String realName, String accesstoken, String unionid, final RequestCallback listener) {
        // The unionid argument is sent as wechat_id. The WeChat app_id is added on every call.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("sms_code", smsCode);
        requestMap.put("realname", realName);
        requestMap.put("accesstoken", accesstoken);
        requestMap.put("wechat_id", unionid);
        requestMap.put("app_id", "YOUR_WECHAT_APP_ID");

        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/wechatBind", requestMap, listener);
    }

    public Map<String, Object> createUserListParams(String token, String userId, int num) {
        // Builds the same map getArticles sends. With both token and userId empty the map holds
        // only num.
        Map<String, Object> params = createParamMap();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        params.put("num", num);
        return params;
    }

    public void addBloodoxygen(String tag, String bloodListData, final RequestCallback listener) {
        // The readings are sent as one pre-serialized String under bloodoxygen_array.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("bloodoxygen_array", bloodListData);

        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/addBloodoxygen", requestMap, listener);
    }

    public Map<String, Object> createArticleListParams(String articleId, int num) {
        // Builds exactly the same map as createArticleParams.
        Map<String, Object> params = createParamMap();
        params.put("article_id", articleId);
        params.put("num", num);
        return params;
    }

    /**
     * u豆转换u点前确认接口
     */
    public void convertCreditPredict(String tag, int type, String value, final RequestCallback listener) {
        // No token is sent. Type 1 puts value under calorie; any other type, 0 included, puts it
        // under amount. For example, type 2 with "50" gives {amount=50, type=2}.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("type", type);
        if (type == 1) {
            requestMap.put("calorie", value);
        } else {
            requestMap.put("amount", value);
        }

        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/convertCreditPredict", requestMap, listener);
    }

    public void getCalorieList(String tag, int page, final RequestCallback listener) {
        // Sends the token, num fixed at 20 and the caller's page.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 20);
        params.put("page", page);
        sendRequest(tag, "https://api.sportapp.example/sportapp/index/getCalorielist", params, listener);
    }

    public void getChallengeStatis(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/challenge/challengeStatis", params, listener);
    }

    /**
     * 获取训练计划列表
     */
    public void getTrainPlans(String tag, String type, int page, int num, final RequestCallback listener) {

        // The type String travels under ttype_id; page and num come from the caller, and no token
        // is sent.
        Map<String, Object> request = createParamMap();
        request.put("ttype_id", type);
        request.put("num", num);
        request.put("page", page);

        sendRequest(tag, "https://api.sportapp.example/sportapp/train/getTrainplans", request, listener);
    }

    public Map<String, Object> createActivityIdParams(String activityId) {
        // Sends the token and activity_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("activity_id", activityId);
        return params;
    }

    public void activitySignup(String tag, String activityId, String payType, final RequestCallback listener) {
        // pay_type is a String here, while payOrder and walletRecharge send an int.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("activity_id", activityId);
        requestMap.put("pay_type", payType);
        sendRequest(tag, "https://api.sportapp.example/sportapp/activity/activitySignup", requestMap, listener);
    }

    /**
     * 我的设备
     */
    public void myEquipments(String tag, int page, int num, String panelNum, final RequestCallback listener) {
        // page and num are added only when greater than zero, so 0 leaves pagination to the
        // server. panelNum is added only when non-empty.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        if (page > 0) {
            requestMap.put("page", page);
        }
        if (num > 0) {
            requestMap.put("num", num);
        }
        if (!TextUtils.isEmpty(panelNum)) {
            requestMap.put("panelNum", panelNum);
        }

        sendRequest(tag, "https://api.sportapp.example/sportapp/user/myEquipments", requestMap, listener);
    }

    public Map<String, Object> createTenParams() {
        // Sends the token and num fixed at 10.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 10);
        return params;
    }

    public void bluetoothConnect(String tag, String equIdent, int isConnect, final RequestCallback listener) {
        // isconnect carries the caller's int flag with the device's equ_ident.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("isconnect", isConnect);
        params.put("equ_ident", equIdent);

        sendRequest(tag, "https://api.sportapp.example/sportapp/user/bluetoothConnect", params, listener);
    }

    /**
     * 创建房间
     */
    public void createRoom(String tag, String equId, String equtypeIdent, int allowPerson, String title, String pwd, int gameTypeId, final RequestCallback listener) {

        // game_mode is fixed at 1 and room_pass is put even when null. The request goes through
        // sendRequestDirect.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("equ_ident", equId);
        request.put("equtype_ident", equtypeIdent);
        request.put("gametype_id", gameTypeId);
        request.put("allow_person", allowPerson);
        request.put("game_mode", 1);
        request.put("room_name", title);
        request.put("room_pass", pwd);

        sendRequestDirect(tag, "https://api.sportapp.example/sportapp/online/createRoom", request, listener);
    }

    /**
     * 获取授权代码
     */
    public void getGameAuthorization(String tag, String equident, String equtypeident, String gameroomId, String pwd, final RequestCallback listener) {

        // Sends the device pair, room id and password with the token, via sendRequestDirect.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("equ_ident", equident);
        request.put("equtype_ident", equtypeident);
        request.put("gameroom_id", gameroomId);
        request.put("room_pass", pwd);

        sendRequestDirect(tag, "https://api.sportapp.example/sportapp/online/getAuthorization", request, listener);
    }

    // streamId为空时创建直播，否则刷新已有直播
    public void submitBroadcast(String tag, int broadcastType, String beginTime, String title, String coverPic, String streamId, String orientation, String chatGroupId, final RequestCallback listener) {
        // chat_group_id is added first, only when non-empty. The branch below then fills in the
        // rest for either creating or refreshing a broadcast.
        Map<String, Object> requestMap = createParamMap();
        if (!TextUtils.isEmpty(chatGroupId)) {
            requestMap.put("chat_group_id", chatGroupId);
        }
        // An empty or null streamId creates a broadcast with type, title, cover_pic and
        // orientation. Otherwise the refresh path sends only the token, title, stream_id and an
        // optional cover_pic, and never orientation.
        if (TextUtils.isEmpty(streamId)) {
            requestMap.put("token", LoginManager.getInstance().getToken());
            requestMap.put("broadcast_type", broadcastType);
            // begin_time is sent only for broadcast type 2; any other type leaves it out even if
            // beginTime is set.
            if (broadcastType == 2) {
                requestMap.put("begin_time", beginTime);
            }
            requestMap.put("title", title);
            requestMap.put("cover_pic", coverPic);
            requestMap.put("orientation", orientation);
            sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/createBroadcast", requestMap, listener);
        } else {
            requestMap.put("token", LoginManager.getInstance().getToken());
            requestMap.put("title", title);
            requestMap.put("stream_id", streamId);
            // On the refresh path an empty cover leaves cover_pic out instead of sending it empty.
            if (!TextUtils.isEmpty(coverPic))
                requestMap.put("cover_pic", coverPic);
            sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/refreshBroadcastUrl", requestMap, listener);
        }
    }

    public void applyChatroom(String tag, String title, String cover, String ctypeId, String intro, int freeEntry, final RequestCallback listener) {
        // Every field is put unchecked, including a cover or introduction that may be null.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("ctype_id", ctypeId);
        requestMap.put("room_name", title);
        requestMap.put("free_entry", freeEntry);
        requestMap.put("cover_pic", cover);
        requestMap.put("introduction", intro);

        sendRequest(tag, "https://api.sportapp.example/sportapp/group/applyChatroom", requestMap, listener);
    }

    // type: 1 每个红包金额固定, 2 按个数发放, 3 发给指定用户
    public void issueRedpack(String tag, int type, String payType, String amount, String toUserId, String groupId, int number, int perAmount, String packetDesc, final RequestCallback listener) {
        // token, group_id, type, pay_type, amount and, at the end, app_id are sent for every type.
        // Only the branch below varies.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("group_id", groupId);
        params.put("type", type);
        params.put("pay_type", payType);
        params.put("amount", amount);
        // Type 1 adds per_amount and number, and type 2 adds only number; both add packet_desc
        // when non-empty. Type 3 adds just to_userid, and any other type adds nothing extra.
        if (type == 1) {
            params.put("per_amount", perAmount);
            params.put("number", number);
            if (!TextUtils.isEmpty(packetDesc)) {
                params.put("packet_desc", packetDesc);
            }
        } else if (type == 2) {
            params.put("number", number);
            if (!TextUtils.isEmpty(packetDesc)) {
                params.put("packet_desc", packetDesc);
            }
        } else if (type == 3) {
            params.put("to_userid", toUserId);
        }
        params.put("app_id", "YOUR_WECHAT_APP_ID");
        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/issueRedpack", params, listener);
    }

    // isSedentary为true时修改久坐提醒，否则修改勿扰模式
    public void modifyRemindSetting(String tag, String ident, boolean isSedentary, String mode, String beginTime, String endTime, final RequestCallback listener) {
        // The same mode and time range go under different key names depending on isSedentary. true
        // gives remind_sedentary and sedentary_begintime/endtime; false gives the disturb_ keys.
        Map<String, Object> request = createParamMap();
        request.put("token", LoginManager.getInstance().getToken());
        request.put("ident", ident);
        if (isSedentary) {
            request.put("remind_sedentary", mode);
            request.put("sedentary_begintime", beginTime);
            request.put("sedentary_endtime", endTime);
        } else {
            request.put("disturb_mode", mode);
            request.put("disturb_begintime", beginTime);
            request.put("disturb_endtime", endTime);
        }
        sendRequest(tag, "https://api.sportapp.example/sportapp/sportring/modifySetting", request, listener);
    }

    /**
     * 上报运动数据
     */
    public void reportSport(String tag, String style, String time, String calorie, String distance, String avgSpeed, String stepNumber, String path, final RequestCallback listener) {
        // Every value is forwarded as the caller's String. style is sent as type and path as
        // pic_url.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("type", style);
        params.put("duration_time", time);
        params.put("calorie", calorie);
        params.put("distance", distance);
        params.put("avg_speed", avgSpeed);
        params.put("step_number", stepNumber);
        params.put("pic_url", path);

        sendRequest(tag, "https://api.sportapp.example/sportapp/index/reportSport", params, listener);
    }

    public void hotBroadcast(String tag, final RequestCallback listener) {
        // The request carries only the current token.
        Map<String, Object> param = createParamMap();
        param.put("token", LoginManager.getInstance().getToken());
        sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/hotList", param, listener);
    }

    /**
     * u豆转换u点确认接口
     */
    public void convertCredit(String tag, int type, String value, final RequestCallback listener) {
        // Applies the same calorie-or-amount rule as convertCreditPredict, but also sends the
        // token.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        requestMap.put("type", type);
        if (type == 1) {
            requestMap.put("calorie", value);
        } else {
            requestMap.put("amount", value);
        }

        sendRequest(tag, "https://api.sportapp.example/sportapp/pay/convertCredit", requestMap, listener);
    }

    // needPay为"1"时才提交支付方式
    public void attendChallenge(String tag, String needPay, String challengeId, String payType, final RequestCallback listener) {
        // Only an exact "1" adds pay_type. "1".equals is null-safe, so a null, " 1" or "0" needPay
        // all leave it out.
        Map<String, Object> params = createParamMap();
        params.put("challenge_id", challengeId);
        params.put("token", LoginManager.getInstance().getToken());
        if ("1".equals(needPay)) {
            params.put("pay_type", payType);
        }
        sendRequest(tag, "https://api.sportapp.example/sportapp/challenge/attendChallenge", params, listener);
    }

    public Map<String, Object> createChallengeParams(String challengeId) {
        // Sends the token, num fixed at 20 and challenge_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 20);
        params.put("challenge_id", challengeId);
        return params;
    }

    public void updateGameStatis(String tag, int gameroomId, String gameStatis, String gameData, final RequestCallback listener) {
        // gameroomId is an int here, while getRoomStatistics sends a String; the statistics and
        // data are opaque Strings.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("gameroom_id", gameroomId);
        params.put("game_statis", gameStatis);
        params.put("game_data", gameData);
        sendRequest(tag, "https://api.sportapp.example/sportapp/online/updateGameStatis", params, listener);
    }

    public Map createTypeParams(int type) {
        // Returns a raw Map with the token, num 20 and the caller's type.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("num", 20);
        params.put("type", type);
        return params;
    }

    public void getActivityDetail(String tag, String activityId, final RequestCallback listener) {
        // Sends the token and activity_id.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("activity_id", activityId);

        sendRequest(tag, "https://api.sportapp.example/sportapp/activity/activityDetail", params, listener);
    }

    /**
     * 创建活动
     */
    public void createActivity(String tag, String title, String activityType, String signupBegin, String signupEnd,
                               String activityTime, String location, String signupPrice, String coverPic, String profile, String description, String contactTel, final RequestCallback listener) {

        // All eleven activity fields are put as given, with no empty checks, so null values are
        // stored too.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("activity_type", activityType);
        params.put("cover_pic", coverPic);
        params.put("title", title);
        params.put("profile", profile);
        params.put("description", description);
        params.put("signup_begin", signupBegin);
        params.put("signup_end", signupEnd);
        params.put("activity_time", activityTime);
        params.put("signup_price", signupPrice);
        params.put("location", location);
        params.put("contact_tel", contactTel);

        sendRequest(tag, "https://api.sportapp.example/sportapp/activity/createActivity", params, listener);
    }

    public Map<String, Object> createPetParams(String petId, String petType) {
        // Sends the token, peta_id, pet_type and num fixed at 20.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("peta_id", petId);
        params.put("pet_type", petType);
        params.put("num", 20);
        return params;
    }

    /**
     * Starts a live now (broadcast_type 1, or a notice when streamId is given) with its live type
     * (dstype_id); the answer carries push_url, stream_id, group_id (the room), panelNum, cover_pic.
     */
    public void submitBroadcast(String tag, int broadcastType, String beginTime, String title, String coverPic, String streamId, String orientation, String chatGroupId, String dstypeId, final RequestCallback listener) {
        // Unlike the eight-argument overload, the token, title, orientation and optional dstype_id
        // and cover_pic are set before branching. The refresh path therefore also carries them.
        Map<String, Object> requestMap = createParamMap();
        requestMap.put("token", LoginManager.getInstance().getToken());
        if (!TextUtils.isEmpty(chatGroupId)) {
            requestMap.put("chat_group_id", chatGroupId);
        }
        if (!TextUtils.isEmpty(dstypeId)) {
            requestMap.put("dstype_id", dstypeId);
        }
        requestMap.put("title", title);
        if (!TextUtils.isEmpty(coverPic)) {
            requestMap.put("cover_pic", coverPic);
        }
        requestMap.put("orientation", orientation);
        // An empty streamId goes to createBroadcast with broadcast_type. A non-empty one goes to
        // refreshBroadcastUrl with stream_id and no broadcast_type or begin_time.
        if (TextUtils.isEmpty(streamId)) {
            requestMap.put("broadcast_type", broadcastType);
            // begin_time is added only for type 2, as in the other overload.
            if (broadcastType == 2) {
                requestMap.put("begin_time", beginTime);
            }
            sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/createBroadcast", requestMap, listener);
        } else {
            requestMap.put("stream_id", streamId);
            sendRequest(tag, "https://api.sportapp.example/sportapp/broadcast/refreshBroadcastUrl", requestMap, listener);
        }
    }

    /** Other name the callers use for getCalorieList (one page of daily calorie totals). */
    public void getCalorieListPage(String tag, int page, final RequestCallback listener) {
        // Forwards all arguments unchanged, so the result matches getCalorieList exactly.
        getCalorieList(tag, page, listener);
    }

    /** Other name the callers use for myEquipments. */
    public void getMyEquipments(String tag, int page, int num, String panelNum, final RequestCallback listener) {
        // Passes the same arguments in the same order to myEquipments.
        myEquipments(tag, page, num, panelNum, listener);
    }

    /** Other name the list screens use for createTokenTwentyParams (token, 20 rows a page). */
    public Map<String, Object> getCommonParams() {
        // Returns a new map on each call because createTokenTwentyParams builds one each time.
        return createTokenTwentyParams();
    }

    /** Other names the callers use for handleResult. */
    public void checkResult(ApiResult result, ResultCallback callback) {
        // Delegates straight to the inherited handleResult with the same result and callback.
        handleResult(result, callback);
    }

    public void parseResult(ApiResult result, ResultCallback callback) {
        // Has the same body as checkResult.
        handleResult(result, callback);
    }

    /** Ends a club course (a team schedule or a private appointment) the coach is running. */
    public void endCourse(String tag, String scheduleId, final RequestCallback listener) {
        // Sends the token and schedule_id. Unlike every other call in this class, it targets the
        // fitclub host.
        Map<String, Object> params = createParamMap();
        params.put("token", LoginManager.getInstance().getToken());
        params.put("schedule_id", scheduleId);
        sendRequest(tag, "https://api.fitclub.example/fitclub/trainer/endCourse", params, listener);
    }
}
