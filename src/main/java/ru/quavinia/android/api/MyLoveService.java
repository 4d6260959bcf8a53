/*
 * Retrofit interface declaring the app's server API: each method maps to one path under the "1/"
 * prefix, and its return type sets how the caller gets the result, as a Call to execute or
 * enqueue, an Rx Single or Flowable, or LiveData. Most responses are wrapped in CommandResponse,
 * while login and quick registration use Response with typed error bodies, and a few calls return
 * EmptyResponse or ResultEmpty. Arguments travel as query parameters, except login's form fields
 * and the multipart file uploads.
 */
package ru.quavinia.android.api;

import androidx.lifecycle.LiveData;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import ru.quavinia.android.api.vo.ContactInfo;
import ru.quavinia.android.api.vo.Contacts;
import ru.quavinia.android.api.vo.FoldersMessagesCount;
import ru.quavinia.android.api.vo.Guests;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.Messages;
import ru.quavinia.android.api.vo.PayCashMethods;
import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.api.vo.Stickers;
import ru.quavinia.android.api.vo.Stories;
import ru.quavinia.android.api.vo.UrlPatterns;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.api.vo.UtilConfiguration;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.vo.Auth;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.InfoGeoCity;
import ru.quavinia.android.vo.InfoGeoCountry;
import ru.quavinia.android.vo.InfoGeoRegion;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaySuper;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.quavinia.android.vo.Privacy;
import ru.quavinia.android.vo.Registration;
import ru.quavinia.android.vo.ServerTime;
import ru.quavinia.android.vo.SettingsNotifyEmail;
import ru.quavinia.android.vo.SimpleResult;
import ru.quavinia.android.vo.SympathyList;
import ru.quavinia.android.vo.SympathyMutual;
import ru.quavinia.android.vo.SympathyReceive;
import ru.quavinia.android.vo.SympathySent;
import ru.quavinia.android.vo.SympathySettings;
import ru.quavinia.android.vo.SympathyUsers;

/**
 * Many paths share a base and differ only after '#', which is a URL fragment: it stays on the
 * request URL that OkHttp handles, but HTTP leaves it out of the request line.
 */
public interface MyLoveService {

    /**
     * Sends the credentials as a form-encoded POST body rather than in the query string; errors
     * are typed as LoginError.
     */
    @FormUrlEncoded
    @POST("1/login")
    LiveData<Response<Login, LoginError>> login(@Field("login") String login, @Field("password") String password);

    /**
     * The second type argument, RegistrationError, types the error part of this response.
     */
    @GET("1/registration#quick")
    LiveData<Response<Registration, RegistrationError>> quickRegistration(@Query("email") String email,
                                                                          @Query("name") String name,
                                                                          @Query("pid") String pid);

    /**
     * Exchanges an auth key for an Auth result as a Single, with back_to sent alongside it in the
     * query.
     */
    @GET("1/login#login-by-auth-key")
    Single<CommandResponse<Auth>> loginByAuthKey(@Query("auth_key") String authKey, @Query("back_to") String backTo);

    /**
     * Data and error are both typed Object here, so callers get whatever generic structures Gson
     * builds for them.
     */
    @GET("1/registration#oauth")
    LiveData<Response<Object, Object>> oauth(@Query("code") String code,
                                             @Query("service") String service,
                                             @Query("state") String state,
                                             @Query("login") String login,
                                             @Query("email") String email);

    @GET("1/util#get-stickers")
    LiveData<CommandResponse<Stickers>> getStickers();

    @GET("1/story")
    LiveData<CommandResponse<Stories>> getStories();

    @GET("1/guests")
    Call<CommandResponse<Guests>> getGuests(@Query("last_tms_unix:i") Long lastTmsUnix, @Query("filter") String filter);


    /**
     * Query keys carry suffixes such as ":i" and ":b" as part of the key text, so a limit of 20 is
     * sent under the key limit:i.
     */
    @GET("1/messages/contact-list2")
    Call<CommandResponse<Contacts>> getContacts(@Query("folder") String folder,
                                                @Query("ps_next") String page,
                                                @Query("limit:i") Integer limit,
                                                @Query("filter") String filter);

    @GET("1/user/info")
    LiveData<CommandResponse<UserInfoResponse>> getUserInfo(@Query("login") String login);

    @GET("1/pay/cash")
    Single<CommandResponse<PayCash>> getPayCash();

    @GET("1/pay/cash#methods")
    LiveData<CommandResponse<PayCashMethods>> getPayCashMethods();

    // sympathy
    @GET("1/sympathy")
    LiveData<CommandResponse<SympathyUsers>> getSympathyUsers(@Query("ps_next") String next);

    @GET("1/pay/sympathy")
    LiveData<CommandResponse<PaySympathy>> getPaySympathy();

    @GET("1/pay/super")
    Single<CommandResponse<PaySuper>> getPaySuper();

    /**
     * The three sympathy list calls share the SympathyList wrapper and differ only in item type
     * and fragment; each takes a ps_next value.
     */
    @GET("1/sympathy#list-received")
    Call<CommandResponse<SympathyList<SympathyReceive>>> getReceivedSympathy(@Query("ps_next") String ps_next);

    @GET("1/sympathy#list-sent")
    Call<CommandResponse<SympathyList<SympathySent>>> getSentSympathy(@Query("ps_next") String ps_next);

    @GET("1/sympathy#list-mutual")
    Call<CommandResponse<SympathyList<SympathyMutual>>> getMutualSympathy(@Query("ps_next") String ps_next);

    @GET("1/sympathy#get-settings")
    LiveData<CommandResponse<SympathySettings>> getSympathySettings();

    /**
     * Settings are changed by a GET that carries every field as a query parameter; a null argument
     * leaves that key out of the request.
     */
    @GET("1/sympathy#set-settings")
    LiveData<CommandResponse<SympathySettings>> setSympathySettings(@Query("age_from:i") Integer ageFrom,
                                                                    @Query("age_to:i") Integer ageTo,
                                                                    @Query("place_country:i") Long placeCountry,
                                                                    @Query("place_region:i") Long placeRegion,
                                                                    @Query("place_city:i") Long placeCity,
                                                                    @Query("place_metro:i") Long placeMetro,
                                                                    @Query("starget") String starget,
                                                                    @Query("target") String target);

    /**
     * sendSympathy and rejectSympathy take the same three parameters and differ only after '#';
     * acceptSympathy has no update_search flag.
     */
    @GET("1/sympathy#send")
    LiveData<CommandResponse<Object>> sendSympathy(@Query("login") String login, @Query("cancel:b") Boolean cancel, @Query("update_search:b") Boolean updateSearch);

    @GET("1/sympathy#reject")
    LiveData<CommandResponse<Object>> rejectSympathy(@Query("login") String login, @Query("cancel:b") Boolean cancel, @Query("update_search:b") Boolean updateSearch);

    @GET("1/sympathy#accept")
    LiveData<CommandResponse<Object>> acceptSympathy(@Query("login") String login, @Query("cancel:b") Boolean cancel);

    @GET("1/pay/sympathy#pay-info")
    LiveData<CommandResponse<Invoice>> getSympathyPayInfo(@Query("login") String login);

    @GET("1/pay/sympathy#pay-invoice")
    LiveData<CommandResponse<Object>> payInvoice(@Query("invoice_id") Long invoiceId);

    /**
     * Receipt confirmation is declared twice: this Call targets the cash path, while the LiveData
     * method below targets the sympathy path with the same three query parameters.
     */
    @GET("1/pay/cash#android-pay-invoice")
    Call<CommandResponse<SimpleResult>> confirmAndroidCashInvoice(@Query("invoice_id:i") Long invoiceId, @Query("receipt_data") String receiptData, @Query("receipt_sign") String receiptSign);
    @GET("1/pay/sympathy#android-pay-invoice")
    LiveData<CommandResponse<SimpleResult>> confirmAndroidPayInvoice(@Query("invoice_id:i") Long invoiceId, @Query("receipt_data") String receiptData, @Query("receipt_sign") String receiptSign);

    /**
     * The geo lookups chain: regions are requested by a country id and cities by a region id, each
     * also sending lang.
     */
    @GET("1/info/geo/country")
    LiveData<CommandResponse<InfoGeoCountry>> getCountries(@Query("lang") String lang);

    @GET("1/info/geo/region")
    LiveData<CommandResponse<InfoGeoRegion>> getRegions(@Query("country") Long countryId, @Query("lang") String lang);

    @GET("1/info/geo/city")
    LiveData<CommandResponse<InfoGeoCity>> getCities(@Query("region") Long regionId, @Query("lang") String lang);

    @GET("1/util#location-to-city-id")
    LiveData<CommandResponse<Location>> locationToCityId(@Query("lon") Double longitude, @Query("lat") Double latitude);

    /**
     * Same endpoint and parameters as locationToCityId, returned as an Rx Single.
     */
    @Deprecated
    @GET("1/util#location-to-city-id")
    Single<CommandResponse<Location>> locationToCityIdRx(@Query("lon") Double longitude, @Query("lat") Double latitude);

    /**
     * ServerTime values are turned into query strings by Retrofit's string conversion, which is
     * toString unless a registered converter supplies one.
     */
    @GET("1/messages/chat")
    Call<CommandResponse<Messages>> getMessages(@Query("contact") String contact,
                                                @Query("last_tms") ServerTime lastTms,
                                                @Query("first_tms") ServerTime firstTms,
                                                @Query("format") String format);

    @GET("1/messages/contact-list2#contact-info")
    Call<CommandResponse<ContactInfo>> getContactInfo(@Query("login") String login);

    @GET("1/messages/contact-list2#contact-move")
    LiveData<CommandResponse<Object>> moveContacts(@Query("folder") String folder, @Query("contacts") List<String> contacts);

    @GET("1/messages/contact-list2#clear-trash")
    LiveData<CommandResponse<Object>> clearTrash();

    @GET("1/messages/folders#folder-rename")
    LiveData<CommandResponse<Folder>> renameFolder(@Query("sys_name") String folder, @Query("folder_name") String name);

    @GET("1/messages/folders#folder-add")
    LiveData<CommandResponse<Folder>> addFolder(@Query("folder_name") String name);

    /**
     * The isContactsSaved flag is sent as true or false under the key fate_users:b.
     */
    @GET("1/messages/folders#folder-delete")
    LiveData<CommandResponse<Object>> deleteFolder(@Query("sys_name") String folder, @Query("fate_users:b") Boolean isContactsSaved);

    @GET("1/messages/chat#message-delete")
    LiveData<CommandResponse<MessageDelete>> deleteMessage(@Query("muid:i") Long muid);

    @GET("1/messages/chat#message-edit")
    LiveData<CommandResponse<Message>> editMessage(@Query("muid:i") Long muid, @Query("text") String text);

    /**
     * The file part goes into the multipart body as given, while contact travels in the URL query;
     * the result uses the object.Message type, not the vo.Message that editMessage returns.
     */
    @Multipart
    @POST("1/messages/chat#message-send-file")
    Single<CommandResponse<ru.quavinia.android.object.Message>> sendFile(@Part MultipartBody.Part file, @Query("contact") String contact);

    @GET("1/messages/chat#set-messages-readed")
    LiveData<CommandResponse<Object>> setMessagesRead(@Query("contact") String contact);

    @GET("1/messages/folders#get-messages-count")
    LiveData<CommandResponse<FoldersMessagesCount>> getMessagesCount(@Query("with-empty-folders") Boolean withEmptyFolders);

    @GET("1/settings/notify#get-mail-settings")
    Single<CommandResponse<SettingsNotifyEmail>> getEmailNotifySettings();

    @GET("1/global/gallery")
    LiveData<CommandResponse<GlobalGallery>> getGallery(@Query("page:i") Integer page,
                                                        @Query("last_item_id:i") Long lastId,
                                                        @Query("version:i") Integer version);

    /**
     * birthday is a CalendarDate and goes through the same query string conversion as ServerTime.
     */
    @GET("1/registration#set-confirmation-form")
    LiveData<CommandResponse<Object>> setRegistrationConfirmation(@Query("gender") String gender,
                                                                  @Query("birthday") CalendarDate birthday,
                                                                  @Query("city_id") Long city,
                                                                  @Query("metro_id") Long metro);

    @GET("1/settings/privacy#enable-user-in-search")
    LiveData<CommandResponse<Object>> enableUserInSearch();

    /**
     * Unlike getPrivacySettings below, this returns EmptyResponse rather than a CommandResponse.
     */
    @GET("1/settings/privacy#set-settings")
    Single<EmptyResponse> setPrivacySettings(@Query("in_search:b") Boolean in_search,
                                             @Query("blur_photo:b") Boolean blur_photo);

    @GET("1/settings/privacy#get-settings")
    Single<CommandResponse<Privacy>> getPrivacySettings();

    @GET("1/registration#get-confirmation-form")
    LiveData<CommandResponse<RegConfirmation>> getRegistrationConfirmation();

    @GET("1/util#configuration")
    Single<CommandResponse<UtilConfiguration>> getConfiguration();

    @GET("1/util#get-url-patterns")
    Call<CommandResponse<UrlPatterns>> getUrlPatterns();

    @GET("1/feedback#photo-verify-list")
    Single<CommandResponse<PhotoVerifyList>> getPhotoVerifyList();

    @GET("1/pay/cash#hide-bonus-popup")
    Call<EmptyResponse> hideBonusPopup();

    /**
     * Multipart POST whose only body part is the screenshot; category and file name go in the
     * query.
     */
    @Multipart
    @POST("1/feedback#send")
    Single<EmptyResponse> sendFeedback(@Part MultipartBody.Part screenshotFile,
                                       @Query("category_id") String category_id,
                                       @Query("file_name") String file_name);

    /** messages/chat#message-typing by a relative URL that RequestUtil builds. */
    @GET
    Flowable<ResultEmpty> sendTyping(@Url String url);
}
