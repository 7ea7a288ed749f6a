/*
 * Gathers the app's backend calls into static methods, grouped by module: login, payment, address
 * book, chat room, schedule, item, market, report, notification and setting. Each method gets the
 * matching service object from the SightApplication singleton and builds a fresh header map. Where
 * the endpoint takes a body, it packs its plain arguments into a request object. It then returns
 * the service's rx Observable of a retrofit2 Response as is, without subscribing, retrying or
 * handling errors. The class keeps no state of its own; the shared inputs are the service objects
 * and app token held by SightApplication. postAuth is the one method that builds its own headers.
 */
package com.quanefen.sight.api;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.StringUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.BillingAmountDto;
import com.quanefen.sight.dto.BillingLimitsDto;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.BlockListDto;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ChatNotificationDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ChatRoomListDto;
import com.quanefen.sight.dto.CurrencyHistoryDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.DeleteMessageDto;
import com.quanefen.sight.dto.FavoriteListDto;
import com.quanefen.sight.dto.FinishPurchaseDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.ItemMarketListingHqDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.LoginCharactersDto;
import com.quanefen.sight.dto.LoginRegionDto;
import com.quanefen.sight.dto.LoginStatusDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.MarketListingDto;
import com.quanefen.sight.dto.MessageListDto;
import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.OnlineStatusDto;
import com.quanefen.sight.dto.PointsAcquisitionDto;
import com.quanefen.sight.dto.ProcessItemDto;
import com.quanefen.sight.dto.ProductListDto;
import com.quanefen.sight.dto.PurchaseItemDto;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.ScheduleNotificationDto;
import com.quanefen.sight.dto.SendChatDto;
import com.quanefen.sight.dto.TokenDto;
import com.quanefen.sight.dto.TransactionDto;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.dto.common.ApiResult;
import com.quanefen.sight.dto.request.AddressBookRequest;
import com.quanefen.sight.dto.request.ChatRoomRequest;
import com.quanefen.sight.dto.request.ItemRequest;
import com.quanefen.sight.dto.request.LoginRequest;
import com.quanefen.sight.dto.request.MarketRequest;
import com.quanefen.sight.dto.request.MessageRequest;
import com.quanefen.sight.dto.request.NotificationRequest;
import com.quanefen.sight.dto.request.PaymentRequest;
import com.quanefen.sight.dto.request.ReportRequest;
import com.quanefen.sight.dto.request.ScheduleRequest;
import com.quanefen.sight.dto.request.SettingRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Response;

import rx.Observable;

/**
 * Every member is static and there are no fields. Each call looks up its service from the
 * application singleton again, so nothing is cached between calls.
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class ApiProvider {

    // =============================================== login

    public static Observable<Response<TokenDto>> postToken(
            String uid, int platform, String appVersion, String ticket) {
        // The token header here is whatever getAppToken returns when this method runs. uid,
        // platform, appVersion and ticket travel only in the RegisterAppToken body, in that order.
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.postToken(getHeaderMap(),
                new LoginRequest.RegisterAppToken(uid, platform, appVersion, ticket));
    }

    // Unlike every other method, this one builds its headers inline. It adds Connection: close,
    // sends no User-Agent, and takes the token from its parameter instead of SightApplication.
    // token and requestId are passed both as headers and as separate service arguments, so a
    // change to one must be made in both places.
    public static Observable<Response<ApiResult>> postAuth(String token, String uid, String requestId,
                                                           String userId, String ticket, String sessionId) {
        LoginService service = SightApplication.getInstance().getLoginService();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=utf-8");
        headerMap.put("Accept", "application/json");
        // Asks the server to close the HTTP connection after this response rather than keep it
        // open for reuse.
        headerMap.put("Connection", "close");
        // Both values come from the caller, so two calls with the same requestId send identical
        // request-id headers. getHeaderMap instead draws a new UUID on each call.
        headerMap.put("token", token);
        headerMap.put("request-id", requestId);
        return service.postAuth(headerMap, token, uid, requestId, userId, ticket, sessionId);
    }

    // Sends headers only; the Void response type means callers can use only the status and
    // headers.
    public static Observable<Response<Void>> deleteAuth() {
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.deleteAuth(getHeaderMap());
    }

    // Returns the same LoginRegionDto type as postCharacter, so both results can be handled by the
    // same code.
    public static Observable<Response<LoginRegionDto>> getRegion() {
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.getRegion(getHeaderMap());
    }

    // Fetches the list of login characters. Compare getCharacter below, which fetches a single
    // LoginCharacterDto.
    public static Observable<Response<LoginCharactersDto>> getCharacters() {
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.getCharacters(getHeaderMap());
    }

    // cid goes as its own service argument, while appLocaleType is the only field of the
    // ConfirmCharacter body.
    public static Observable<Response<LoginRegionDto>> postCharacter(String cid, String appLocaleType) {
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.postCharacter(getHeaderMap(), cid,
                new LoginRequest.ConfirmCharacter(appLocaleType));
    }

    // Not the same call as the two-argument getCharacter in the address book section. That one
    // uses a different service, takes cid and updatedAt, and returns CharacterDto; Java picks
    // between them by argument count.
    public static Observable<Response<LoginCharacterDto>> getCharacter() {
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.getCharacter(getHeaderMap());
    }

    // The FCM token is sent unchanged in the body; this class neither checks it for null nor trims
    // it.
    public static Observable<Response<Void>> registerFcmToken(String fcmToken) {
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.registerFcmToken(getHeaderMap(),
                new LoginRequest.RegisterFcmToken(fcmToken));
    }

    // isTrackingEnabled is an int, not a boolean, and goes into the body as given; nothing here
    // limits it to 0 or 1.
    public static Observable<Response<Void>> registerAdvertisingId(String advertisingId,
                                                                   int isTrackingEnabled) {
        LoginService service = SightApplication.getInstance().getLoginService();
        return service.registerAdvertisingId(getHeaderMap(),
                new LoginRequest.RegisterAdvertisingId(advertisingId, isTrackingEnabled));
    }

    // =============================================== module: payment

    public static Observable<Response<PointsAcquisitionDto>> acquirePoints() {
        // First of the payment calls; it sends only the default headers and no body.
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.acquirePoints(getHeaderMap());
    }

    public static Observable<Response<CurrencyStatusDto>> getCurrencyStatus() {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.getCurrencyStatus(getHeaderMap());
    }

    // type is forwarded as a plain service argument with no range check.
    public static Observable<Response<CurrencyHistoryDto>> getCurrencyHistory(int type) {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.getCurrencyHistory(getHeaderMap(), type);
    }

    public static Observable<Response<BirthDateDto>> getBirthDate() {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.getBirthDate(getHeaderMap());
    }

    // year and month are strings passed through untouched, so "2000" and "1" are sent exactly as
    // written, with no padding or date validation.
    public static Observable<Response<Void>> postBirthDate(String year, String month) {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.postBirthDate(getHeaderMap(),
                new PaymentRequest.RegisterBirthDate(year, month));
    }

    public static Observable<Response<BillingAmountDto>> getBillingAmount() {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.getBillingAmount(getHeaderMap());
    }

    // updatedAt is a boxed Long, so null is accepted and forwarded; what the service does with
    // null depends on its own declaration.
    public static Observable<Response<BillingLimitsDto>> getBillingLimits(Long updatedAt) {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.getBillingLimits(getHeaderMap(), updatedAt);
    }

    public static Observable<Response<ProductListDto>> getProducts() {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.getProducts(getHeaderMap());
    }

    // price (Float) and yen (Integer) are sent side by side. No conversion or consistency check
    // between them, or with currencyCode, happens here.
    public static Observable<Response<TransactionDto>> setPaymentTransactionLock(
            String productId, Float price, Integer yen, String currencyCode) {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.setTransactionLock(getHeaderMap(),
                new PaymentRequest.SetTransactionLock(productId, price, yen, currencyCode));
    }

    // Carries no transaction id or body; only the default headers reach the service.
    public static Observable<Response<Void>> resumeTransaction() {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.resumeTransaction(getHeaderMap());
    }

    // purchaseData and dataSignature are forwarded as received. This class does not parse the
    // purchase data or check the signature against it.
    public static Observable<Response<FinishPurchaseDto>> finishPurchase(
            String transactionId, String purchaseData, String dataSignature) {
        PaymentService service = SightApplication.getInstance().getPaymentService();
        return service.finishPurchase(getHeaderMap(),
                new PaymentRequest.FinishPurchase(transactionId, purchaseData, dataSignature));
    }

    // =============================================== module: address_book

    public static Observable<Response<AddressBookDto>> getAddressBook(Long lastUpdatedAt) {
        // Uses a fresh random request-id; the overload below is the same request with a
        // caller-chosen id.
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.getAddressBook(getHeaderMap(), lastUpdatedAt);
    }

    // Identical to the one-argument overload except that the request-id header comes from
    // requestId. A caller that passes the same id twice therefore sends the same header twice.
    public static Observable<Response<AddressBookDto>> getAddressBook(String requestId, Long lastUpdatedAt) {
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.getAddressBook(getHeaderMap(requestId), lastUpdatedAt);
    }

    // Address book lookup of one character by cid. updatedAt may be null because it is a boxed
    // Long.
    public static Observable<Response<CharacterDto>> getCharacter(String cid, Long updatedAt) {
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.getCharacter(getHeaderMap(), cid, updatedAt);
    }

    // Adding and removing (below) both wrap cids in the same BlockList body type. Only the service
    // method called differs between the two.
    public static Observable<Response<BlockListDto>> postBlockList(List<String> cids) {
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.postBlockList(getHeaderMap(),
                new AddressBookRequest.BlockList(cids));
    }

    // Same body as postBlockList; see there. An empty or null list is not rejected here.
    public static Observable<Response<BlockListDto>> deleteBlockList(List<String> cids) {
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.deleteBlockList(getHeaderMap(),
                new AddressBookRequest.BlockList(cids));
    }

    // Mirrors the block list pair, with a FavoriteList body and a FavoriteListDto result.
    public static Observable<Response<FavoriteListDto>> postFavoriteList(List<String> cids) {
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.postFavoriteList(getHeaderMap(),
                new AddressBookRequest.FavoriteList(cids));
    }

    // Same FavoriteList body as postFavoriteList; only the service method differs.
    public static Observable<Response<FavoriteListDto>> deleteFavoriteList(List<String> cids) {
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.deleteFavoriteList(getHeaderMap(),
                new AddressBookRequest.FavoriteList(cids));
    }

    // Returns OnlineCharactersDto, the same type as the chat room and schedule online-status
    // calls.
    public static Observable<Response<OnlineCharactersDto>> getAddressBookOnlineStatus() {
        AddressBookService service = SightApplication.getInstance().getAddressBookService();
        return service.getAddressBookOnlineStatus(getHeaderMap());
    }

    // =============================================== module: chat_room

    public static Observable<Response<ChatRoomListDto>> getChatRoomList(Long lastUpdatedAt) {
        // lastUpdatedAt is forwarded as given, including null.
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.getChatRoomList(getHeaderMap(), lastUpdatedAt);
    }

    // rid and startAt are plain service arguments; there is no body.
    public static Observable<Response<ChatRoomDto>> getChatRoom(String rid, Long startAt) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.getChatRoom(getHeaderMap(), rid, startAt);
    }

    // The five arguments go into CreateChatRoom in the same order they arrive. members is handed
    // over as the caller passed it.
    public static Observable<Response<ChatRoomDto>> postChatRoom(
            String type, String name, ChatRoomDto.ChatRoomIcon icon, Integer background, List<String> members) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.postChatRoom(getHeaderMap(),
                new ChatRoomRequest.CreateChatRoom(type, name, icon, background, members));
    }

    // Only rid and the headers are sent.
    public static Observable<Response<Void>> deleteChatRoom(String rid) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.deleteChatRoom(getHeaderMap(), rid);
    }

    // rid is a separate service argument; only the member list goes into the AddMembers body.
    public static Observable<Response<Void>> addMembers(String rid, List<String> members) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.addMembers(getHeaderMap(),
                rid, new ChatRoomRequest.AddMembers(members));
    }

    // pushStatus is a boxed Boolean, so null is not turned into false here; it reaches the request
    // body as null.
    public static Observable<Response<ChatNotificationDto>> setChatNotification(String rid, Boolean pushStatus) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.setPushNotification(getHeaderMap(),
                rid, new ChatRoomRequest.SetPushNotification(pushStatus));
    }

    // rid goes as its own argument; name, icon and background form the UpdateSettings body. Any of
    // the three may be null.
    public static Observable<Response<Void>> updateChatGroupSettings(String rid, String name,
                                                                     ChatRoomDto.ChatRoomIcon icon, Integer background) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.updateSettings(getHeaderMap(),
                rid, new ChatRoomRequest.UpdateSettings(name, icon, background));
    }

    // readSeqNum, seqNum and count are all boxed and forwarded unchanged. Nothing here checks that
    // count is positive or that the two sequence numbers are in order.
    public static Observable<Response<MessageListDto>> getMessages(String rid, Integer readSeqNum,
                                                                   Integer seqNum, Integer count) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.getMessages(getHeaderMap(), rid, readSeqNum, seqNum, count);
    }

    // The only chat call that takes the caller's requestId for the header. The service receives
    // the id only through that header, not as an argument.
    public static Observable<Response<SendChatDto>> postMessage(String rid, int type, int subType,
                                                                MessageRequest.SendMessageData data, String requestId) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.postMessage(getHeaderMap(requestId),
                rid, new MessageRequest.SendMessage(type, subType, data));
    }

    // seqNum is a boxed Integer passed as a plain argument.
    public static Observable<Response<DeleteMessageDto>> deleteMessage(String rid, Integer seqNum) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.deleteMessage(getHeaderMap(), rid, seqNum);
    }

    // Unlike deleteMessage, seqNum here is a primitive int and travels in the UpdateSeqNum body,
    // so it can never be null.
    public static Observable<Response<Void>> updateSeqNum(String rid, int seqNum) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.updateSeqNum(getHeaderMap(), rid,
                new MessageRequest.UpdateSeqNum(seqNum));
    }

    // Same result type as the address book and schedule online-status calls.
    public static Observable<Response<OnlineCharactersDto>> getChatRoomOnlineStatus(String rid) {
        ChatRoomService service = SightApplication.getInstance().getChatRoomService();
        return service.getChatRoomOnlineStatus(getHeaderMap(), rid);
    }

    // =============================================== module: schedule

    public static Observable<Response<ScheduleListDto>> getSchedules(
            Long lastResponseTime, Long startAt, Long from, Long to, Integer count) {
        // Takes the same five window arguments as getScheduleHistory, all boxed and forwarded in
        // the same order.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.getSchedules(getHeaderMap(), lastResponseTime, startAt, from, to, count);
    }

    public static Observable<Response<ScheduleListDto>> getScheduleHistory(
            Long lastResponseTime, Long startAt, Long from, Long to, Integer count) {
        // Same arguments as getSchedules; only the service method differs.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.getScheduleHistory(getHeaderMap(), lastResponseTime, startAt, from, to, count);
    }

    public static Observable<Response<ScheduleListDto>> getChatRoomSchedules(
            String rid, Long lastResponseTime, Long startAt, Long from, Long to, Integer count) {
        // The chat room variants add rid in front of the same five arguments used by getSchedules.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.getChatRoomSchedules(getHeaderMap(), rid, lastResponseTime, startAt, from, to, count);
    }

    public static Observable<Response<ScheduleListDto>> getChatRoomScheduleHistory(
            String rid, Long lastResponseTime, Long startAt, Long from, Long to, Integer count) {
        // Same shape as getChatRoomSchedules, calling the history endpoint instead.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.getChatRoomScheduleHistory(getHeaderMap(), rid, lastResponseTime, startAt, from, to, count);
    }

    public static Observable<Response<ScheduleDto>> getSchedule(String sid, Long updatedAt) {
        // updatedAt is a boxed Long and may be null.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.getSchedule(getHeaderMap(), sid, updatedAt);
    }

    public static Observable<Response<ScheduleDto>> postSchedules(
            String title, Integer category, String comment, List<String> members,
            List<ScheduleDto.RepeatSchedule> schedules, ScheduleDto.RepeatRule rule, ScheduleDto.ShareRoom room) {
        // All seven arguments go into CreateSchedules in parameter order. Reordering the
        // parameters here without changing the constructor call would swap fields silently
        // wherever the types match, such as title and comment.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.postSchedule(getHeaderMap(),
                new ScheduleRequest.CreateSchedules(
                        title, category, comment, members, schedules, rule, room));
    }

    public static Observable<Response<ScheduleDto>> editSchedules(
            String parentSid, String sid, String title, Integer category,
            String comment, List<String> members, Boolean independence, Boolean individual,
            List<ScheduleDto.RepeatSchedule> schedules, ScheduleDto.RepeatRule rule, ScheduleDto.ShareRoom room) {
        // parentSid is a separate service argument, while sid and the other nine values form the
        // EditSchedules body. independence and individual are boxed Booleans and may be null.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.editSchedules(getHeaderMap(), parentSid,
                new ScheduleRequest.EditSchedules(
                        sid, title, category, comment, members, independence, individual,
                        schedules, rule, room));
    }

    public static Observable<Response<ScheduleDto.CloseResult>> closeSchedules(
            String parentSid, List<String> sids, Boolean closed) {
        // parentSid goes as its own argument; the sids list and the closed flag form the body.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.closeSchedules(getHeaderMap(), parentSid,
                new ScheduleRequest.CloseSchedules(sids, closed));
    }

    public static Observable<Response<ScheduleDto.CancelResult>> cancelSchedules(
            String parentSid, List<String> sids) {
        // Same split as closeSchedules, but without a flag.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.cancelSchedules(getHeaderMap(), parentSid,
                new ScheduleRequest.CancelSchedules(sids));
    }

    public static Observable<Response<Void>> deleteSchedule(String sid) {
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        // Removes by sid only; no body.
        return service.deleteSchedule(getHeaderMap(), sid);
    }

    public static Observable<Response<ScheduleDto.SchedulesEntryDto>> updateSchedulesEntry(
            String parentSid, List<ScheduleDto.JoinInfo> schedules) {
        // Only the list of JoinInfo entries goes in the body; parentSid is passed separately.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.updateScheduleEntry(getHeaderMap(), parentSid,
                new ScheduleRequest.UpdateSchedulesEntry(schedules));
    }

    public static Observable<Response<ScheduleNotificationDto>> setScheduleNotification(String sid, Boolean pushStatus) {
        // Mirrors setChatNotification, keyed by sid instead of rid.
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        return service.setPushNotification(getHeaderMap(),
                sid, new ScheduleRequest.SetPushNotification(pushStatus));
    }

    public static Observable<Response<OnlineCharactersDto>> getSchedulesOnlineStatus(String sid) {
        ScheduleService service = SightApplication.getInstance().getScheduleService();
        // Same result type as the other online-status calls, keyed by sid.
        return service.getSchedulesOnlineStatus(getHeaderMap(), sid);
    }

    // =============================================== module: item

    public static Observable<Response<LoginStatusDto>> getLoginStatus() {
        // First of the item calls; sends headers only.
        ItemService service = SightApplication.getInstance().getItemService();
        return service.getLoginStatus(getHeaderMap());
    }

    public static Observable<Response<CharacterWorldDto>> getCharacterWorlds() {
        // No arguments; only the default headers are sent.
        ItemService service = SightApplication.getInstance().getItemService();
        return service.getCharacterWorlds(getHeaderMap());
    }

    public static Observable<Response<ItemListDto>> getCharacterItems() {
        // Returns the same ItemListDto type as getRetainerItems, for the logged-in character's own
        // items.
        ItemService service = SightApplication.getInstance().getItemService();
        return service.getCharacterItems(getHeaderMap());
    }

    public static Observable<Response<ItemListDto>> getRetainerItems(String retainerCid) {
        ItemService service = SightApplication.getInstance().getItemService();
        // retainerCid is the only argument beside the headers.
        return service.getRetainerItems(getHeaderMap(), retainerCid);
    }

    public static Observable<Response<RetainerListDto>> getRetainers() {
        ItemService service = SightApplication.getInstance().getItemService();
        // No arguments; only the default headers are sent.
        return service.getRetainers(getHeaderMap());
    }

    public static Observable<Response<Void>> moveItems(String fromType, String fromCid, String fromStorage,
                                                       String toType, String toCid, String toStorage,
                                                       List<String> itemIds) {
        ItemService service = SightApplication.getInstance().getItemService();
        // The source (fromType, fromCid, fromStorage) goes as separate service arguments, and the
        // destination goes in the body. The MoveItem constructor takes toCid, toStorage, toType in
        // an order that differs from this method's toType, toCid, toStorage. Since all three are
        // Strings, a reordering slip would compile and send the wrong fields.
        return service.moveItems(getHeaderMap(), fromType, fromCid, fromStorage,
                new ItemRequest.MoveItem(toCid, toStorage, toType, itemIds));
    }

    public static Observable<Response<Void>> moveGil(String fromType, String fromCid,
                                                     String toType, String toCid, Integer gil) {
        ItemService service = SightApplication.getInstance().getItemService();
        // Same split as moveItems. MoveGil receives toCid before toType, the reverse of this
        // method's parameters, and gil is not checked for sign or range here.
        return service.moveGil(getHeaderMap(), fromType, fromCid,
                new ItemRequest.MoveGil(toCid, toType, gil));
    }

    public static Observable<Response<ProcessItemDto>> processItem(String type, String cid,
                                                                   String storage, String itemId, Integer deleteType) {
        ItemService service = SightApplication.getInstance().getItemService();
        // All five values go as plain service arguments with no body. deleteType is boxed and may
        // be null.
        return service.processItem(getHeaderMap(), type, cid, storage, itemId, deleteType);
    }

    public static Observable<Response<Void>> recycleItem(String itemId, Integer recoveryType) {
        ItemService service = SightApplication.getInstance().getItemService();
        // itemId and recoveryType are plain arguments; no body.
        return service.recycleItem(getHeaderMap(), itemId, recoveryType);
    }

    // =============================================== module: market

    public static Observable<Response<Void>> stopListing(String cid) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // Only the cid and headers are sent; resumeListing below has the same shape.
        return service.stopListing(getHeaderMap(), cid);
    }

    public static Observable<Response<Void>> resumeListing(String cid) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // Same shape as stopListing, calling the resume endpoint.
        return service.resumeListing(getHeaderMap(), cid);
    }

    public static Observable<Response<RetainerInfoDto>> getRetainerInfo(String cid) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // cid is the only argument beside the headers.
        return service.getRetainerInfo(getHeaderMap(), cid);
    }

    public static Observable<Response<ItemMarketListingDto>> getItemMarketListings(Integer catalogId, String worldName) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // Takes the same catalogId and worldName as the HQ variant and getTransactionHistory, but
        // each returns its own DTO type.
        return service.getItemMarketListings(getHeaderMap(), catalogId, worldName);
    }

    public static Observable<Response<ItemMarketListingHqDto>> getItemMarketHqListings(Integer catalogId, String worldName) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // Same arguments as getItemMarketListings, returning ItemMarketListingHqDto.
        return service.getItemMarketHqListings(getHeaderMap(), catalogId, worldName);
    }

    public static Observable<Response<TransactionHistoryDto>> getTransactionHistory(Integer catalogId, String worldName) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // Same catalogId and worldName pair, returning TransactionHistoryDto.
        return service.getTransactionHistory(getHeaderMap(), catalogId, worldName);
    }

    public static Observable<Response<TransactionDto>> setMarketTransactionLock() {
        MarketService service = SightApplication.getInstance().getMarketService();
        // Unlike setPaymentTransactionLock, this one sends no body at all, although both return
        // TransactionDto.
        return service.setTransactionLock(getHeaderMap());
    }

    public static Observable<Response<MarketListingDto>> registerListing(
            String cid, Integer pointType, String transactionId, String type, String storage,
            String itemId, Integer stack, String sellPrice) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // cid and pointType are separate service arguments, and the other six values form the
        // body. sellPrice is a String here, while purchaseItem takes price as an Integer.
        // transactionId is taken as given; this class neither obtains it nor checks it.
        return service.registerListing(getHeaderMap(), cid, pointType,
                new MarketRequest.RegisterListing(transactionId, type, storage, itemId, stack, sellPrice));
    }

    public static Observable<Response<Void>> changePrice(String cid, String itemId,
                                                         Integer pointType, String transactionId, String sellPrice) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // cid, itemId and pointType go as arguments; only transactionId and sellPrice form the
        // ChangePrice body.
        return service.changePrice(getHeaderMap(), cid, itemId, pointType,
                new MarketRequest.ChangePrice(transactionId, sellPrice));
    }

    public static Observable<Response<Void>> cancelListing(String cid, String itemId) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // cid and itemId only; no body and no transaction id.
        return service.cancelListing(getHeaderMap(), cid, itemId);
    }

    public static Observable<Response<MarketListingByCategoryDto>> getMarketListingsByCategory(
            Integer categoryId, String worldName) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // categoryId and worldName are forwarded as plain arguments.
        return service.getMarketListingsByCategory(getHeaderMap(), categoryId, worldName);
    }

    public static Observable<Response<PurchaseItemDto>> purchaseItem(
            Integer pointType, String transactionId, Integer catalogId, String itemId, Integer price) {
        MarketService service = SightApplication.getInstance().getMarketService();
        // pointType is a separate argument, and the other four values form the PurchaseItem body
        // in the order they arrive.
        return service.purchaseItem(getHeaderMap(), pointType,
                new MarketRequest.PurchaseItem(transactionId, catalogId, itemId, price));
    }

    // =============================================== module: report

    public static Observable<Response<Void>> reportChatRoom(String rid, String language, Integer category,
                                                            String reason, String originalText) {
        ReportService service = SightApplication.getInstance().getReportService();
        // Each report call sends the reported target's id (rid or sid) as its own argument, with
        // the details in a body object. Here that body is language, category, reason and
        // originalText.
        return service.reportChatRoom(getHeaderMap(), rid,
                new ReportRequest.ReportChatRoom(language, category, reason, originalText));
    }

    public static Observable<Response<Void>> reportChatMessage(String rid, String language,
                                                               Integer seqNum, Integer category, String reason) {
        ReportService service = SightApplication.getInstance().getReportService();
        // Unlike reportChatRoom, this body carries seqNum and no originalText.
        return service.reportChatMessage(getHeaderMap(), rid,
                new ReportRequest.ReportChatMessage(language, seqNum, category, reason));
    }

    public static Observable<Response<Void>> reportSchedule(String sid, String language,
                                                            Integer type, Integer category,
                                                            String reason, String originalText) {
        ReportService service = SightApplication.getInstance().getReportService();
        // Adds a type field to the body in front of category.
        return service.reportSchedule(getHeaderMap(), sid,
                new ReportRequest.ReportSchedule(language, type, category, reason, originalText));
    }

    public static Observable<Response<Void>> reportScheduleComment(String sid, String language,
                                                                   String cid, Integer category,
                                                                   String reason, String originalText) {
        ReportService service = SightApplication.getInstance().getReportService();
        // The reported character's cid goes inside the body, not as a service argument.
        return service.reportScheduleComment(getHeaderMap(), sid,
                new ReportRequest.ReportScheduleComment(language, cid, category, reason, originalText));
    }

    // =============================================== module: notification

    public static Observable<Response<NotificationBadgeDto.BadgeCount>> getNotificationBadgeCount() {
        NotificationService service = SightApplication.getInstance().getNotificationService();
        // Headers only; the result is the BadgeCount type nested in NotificationBadgeDto.
        return service.getNotificationBadgeCount(getHeaderMap());
    }

    public static Observable<Response<Void>> deleteNotificationBadge(String category, List<String> idList) {
        NotificationService service = SightApplication.getInstance().getNotificationService();
        // category is a separate argument; only idList goes in the DeleteNotificationBadge body.
        return service.deleteNotificationBadge(getHeaderMap(), category,
                new NotificationRequest.DeleteNotificationBadge(idList));
    }

    public static Observable<Response<NotificationBadgeDto.BadgeList>> getNotificationBadgeList(String category) {
        NotificationService service = SightApplication.getInstance().getNotificationService();
        // category is the only argument beside the headers; the result is the nested BadgeList
        // type.
        return service.getNotificationBadgeList(getHeaderMap(), category);
    }

    public static Observable<Response<NewsNotificationSettingDto>> getNewsNotificationSetting() {
        NotificationService service = SightApplication.getInstance().getNotificationService();
        // Headers only, no arguments.
        return service.getNewsNotificationSetting(getHeaderMap());
    }

    public static Observable<Response<Void>> postNewsNotificationSetting(String language, List<Integer> categories) {
        NotificationService service = SightApplication.getInstance().getNotificationService();
        // language and the categories list form the body; the list is forwarded as given.
        return service.postNewsNotificationSetting(getHeaderMap(),
                new NotificationRequest.PostNewsNotificationSetting(language, categories));
    }

    // =============================================== module: setting

    public static Observable<Response<Void>> postOnlineStatusSetting(int status) {
        SettingService service = SightApplication.getInstance().getSettingService();
        // status is a primitive int, so it is always sent as a number, never null.
        return service.postOnlineStatusSetting(getHeaderMap(),
                new SettingRequest.OnlineStatusSetting(status));
    }

    public static Observable<Response<OnlineStatusDto>> getOnlineStatus() {
        // Headers only, no arguments.
        SettingService service = SightApplication.getInstance().getSettingService();
        return service.getOnlineStatus(getHeaderMap());
    }

    // Builds a new HashMap on every call, so no request shares or alters another's headers. The
    // token is read from SightApplication at this moment, so a token stored later is picked up by
    // later calls but not by headers already built.
    private static Map<String, String> getHeaderMap() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=utf-8");
        headerMap.put("Accept", "application/json");
        headerMap.put("token", SightApplication.getInstance().getAppToken());
        // A random UUID as text, for example 36 characters in five hex groups of 8-4-4-4-12, new
        // for every call.
        headerMap.put("request-id", UUID.randomUUID().toString());
        headerMap.put("User-Agent", StringUtil.getApiUserAgent());
        return headerMap;
    }

    // Same headers as getHeaderMap except that request-id is supplied by the caller. A header
    // change made in either method, or in postAuth, has to be copied to the others.
    private static Map<String, String> getHeaderMap(String requestId) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=utf-8");
        headerMap.put("Accept", "application/json");
        headerMap.put("token", SightApplication.getInstance().getAppToken());
        headerMap.put("request-id", requestId);
        headerMap.put("User-Agent", StringUtil.getApiUserAgent());
        return headerMap;
    }
}
