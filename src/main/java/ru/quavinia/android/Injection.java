/*
 * Builds the app's dependencies by hand. Static methods build repositories from the service
 * client, database and executors that Application stores during onCreate, and wrap them in
 * ViewModel factories for the screens. Most repositories come from their own getInstance or
 * getOrCreate calls, while CounterRepository and every factory are constructed anew on each call.
 * Because the service client and database are read from Application's static fields, these methods
 * must run after Application.onCreate; earlier calls hand null to the repositories or, in
 * createCounterRepository, throw.
 */
package ru.quavinia.android;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.AdsRepository;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CometRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.repository.GalleryRepository;
import ru.quavinia.android.repository.GuestsRepository;
import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.PaySuperRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.ReviewRepository;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.ui.BillingViewModelFactory;
import ru.quavinia.android.ui.WebBillingRepository;
import ru.quavinia.android.ui.chat.ContactsViewModelFactory;
import ru.quavinia.android.ui.chat.MessagesChatViewModelFactory;
import ru.quavinia.android.ui.gallery.GalleryViewModelFactory;
import ru.quavinia.android.ui.login.ConfirmationFormViewModelFactory;
import ru.quavinia.android.ui.login.IndexViewModelFactory;
import ru.quavinia.android.ui.menu.MenuViewModelFactory;
import ru.quavinia.android.ui.navigation.NavigationViewModelFactory;
import ru.quavinia.android.ui.photo.comments.PhotoCommentsViewModelFactory;
import ru.quavinia.android.ui.profile.ProfileViewModelFactory;
import ru.quavinia.android.ui.search.SearchViewModelFactory;
import ru.quavinia.android.ui.sympathy.MutualSympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.ReceivedSympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.SentSympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.SympathySettingsViewModelFactory;
import ru.quavinia.android.ui.sympathy.SympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyViewModelFactory;
import ru.quavinia.android.ui.visitors.GuestsViewModelFactory;
import ru.quavinia.android.ui.wallet.PaymentMethodViewModelFactory;
import ru.quavinia.android.utils.AppPreferences;

public class Injection {

    /**
     * The activity acts both as the Context for the pay-cash repository's database lookup and as
     * the source of the Application cast inside createBillingRepository.
     */
    public static ViewModelProvider.Factory createPaymentMethodFactory(Activity activity) {
        return new PaymentMethodViewModelFactory(createPayCashRepository(activity), createBillingRepository(activity), createAppPreferences());
    }

    /**
     * The context reaches only the util repository, where it also supplies the database and the
     * fused location client.
     */
    public static PhotoCommentsViewModelFactory createPhotoCommentsFactory(Context applicationContext) {
        return new PhotoCommentsViewModelFactory(createUtilRepository(applicationContext));
    }

    /**
     * Combines four dependencies; unlike most methods here it reads preferences through
     * AppPreferences.getInstance directly rather than createAppPreferences.
     */
    public static ViewModelProvider.Factory createProfileFactory() {
        return new ProfileViewModelFactory(createSympathyRepository(), createSettingsRepository(), createUserInfoRepository(), AppPreferences.getInstance());
    }

    public static ReceivedSympathyViewModelFactory createReceivedSympathyFactory() {
        return new ReceivedSympathyViewModelFactory(createSympathyRepository());
    }

    /**
     * The context is passed to the factory itself as well as to the util repository.
     */
    public static ConfirmationFormViewModelFactory createConfirmationFormFactory(Context applicationContext) {
        return new ConfirmationFormViewModelFactory(applicationContext, createInfoGeoRepository(), createRegistrationRepository(), createUtilRepository(applicationContext));
    }

    /**
     * Needs only the service client, so it is null-backed if called before Application.onCreate.
     */
    public static RegistrationRepository createRegistrationRepository() {
        return RegistrationRepository.getInstance(Application.getMyLoveService());
    }

    /**
     * Built from preferences and remote config only, with no network client or database.
     */
    public static ReviewRepository createReviewRepository() {
        return ReviewRepository.getInstance(
                AppPreferences.getInstance(),
                FirebaseRemoteConfig.getInstance()
        );
    }

    /**
     * Both createAppSchedulers and createAppExecutors just hand out the shared getInstance
     * objects.
     */
    public static AppSchedulers createAppSchedulers() {
        return AppSchedulers.getInstance();
    }

    public static SearchViewModelFactory createSearchFactory() {
        return new SearchViewModelFactory(createSettingsRepository(), createUserInfoRepository());
    }

    public static ViewModelProvider.Factory createSentSympathyFactory() {
        return new SentSympathyViewModelFactory(createSympathyRepository());
    }

    public static SettingsRepository createSettingsRepository() {
        return SettingsRepository.getInstance(Application.getMyLoveService());
    }

    /**
     * Private because createMenuFactory is its only caller.
     */
    private static StoryRepository createStoryRepository() {
        return StoryRepository.getInstance(Application.getMyLoveService(), Application.getDatabase(), createAppExecutors());
    }

    /**
     * Seven factory methods in this class obtain their sympathy repository through this method,
     * all with the same service client, database and executors.
     */
    public static SympathyRepository createSympathyRepository() {
        MyLoveDatabase database = Application.getDatabase();
        return SympathyRepository.getInstance(Application.getMyLoveService(),
                database, createAppExecutors());
    }

    /**
     * Combines sympathy data with geo info.
     */
    public static SympathySettingsViewModelFactory createSympathySettingsFactory() {
        return new SympathySettingsViewModelFactory(createSympathyRepository(), createInfoGeoRepository()
        );
    }

    public static ViewModelProvider.Factory createSympathyFactory() {
        return new SympathyViewModelFactory(createSympathyRepository());
    }

    public static UserInfoRepository createUserInfoRepository() {
        return UserInfoRepository.getInstance(Application.getMyLoveService(), Application.getDatabase());
    }

    public static UserRepository createUserRepository() {
        return UserRepository.getInstance(Application.getMyLoveService());
    }

    /**
     * Takes the database from MyLoveDatabase.getInstance(context) rather than
     * Application.getDatabase, so it does not depend on Application's database field. Its location
     * client is also built from the given context.
     */
    public static UtilRepository createUtilRepository(Context context) {
        return UtilRepository.getInstance(Application.getMyLoveService(), MyLoveDatabase.getInstance(context),
                FirebaseRemoteConfig.getInstance(), createAppSchedulers(), createAppExecutors(), LocationServices.getFusedLocationProviderClient(context));
    }

    /**
     * WebBillingRepository is reached through its Companion object. Application.fromActivity
     * throws ClassCastException if the activity belongs to another Application class.
     */
    public static ViewModelProvider.Factory createBillingFactory(Activity activity) {
        WebBillingRepository iapRepository = WebBillingRepository.Companion.getInstance(
                Application.fromActivity(activity),
                AppPreferences.getInstance(),
                AppExecutors.getInstance()
        );

        return new BillingViewModelFactory(
                activity,
                iapRepository,
                AppPreferences.getInstance()
        );
    }

    /**
     * Like the review repository, it depends only on preferences and remote config.
     */
    public static AdsRepository createAdsRepository() {
        return AdsRepository.getInstance(
                AppPreferences.getInstance(),
                FirebaseRemoteConfig.getInstance()
        );
    }

    public static AppPreferences createAppPreferences() {
        return AppPreferences.getInstance();
    }

    public static AppTheme createAppTheme() {
        return AppTheme.getInstance();
    }

    /**
     * getOrCreate receives the Application cast from the activity together with the service
     * client, database and shared executors.
     */
    public static BillingRepository createBillingRepository(Activity activity) {
        return BillingRepository.Companion.getOrCreate(
                Application.fromActivity(activity),
                Application.getMyLoveService(), Application.getDatabase(), AppExecutors.getInstance()
        );
    }

    public static CometRepository createCometRepository() {
        return CometRepository.getInstance(Application.getMyLoveService());
    }

    public static ContactsViewModelFactory createContactsFactory() {
        return new ContactsViewModelFactory(createMessagesRepository());
    }

    /**
     * A new CounterRepository is built on every call from the database's counterDao. If
     * Application.getDatabase() is still null, this line throws NullPointerException instead of
     * passing null on.
     */
    public static CounterRepository createCounterRepository() {
        return new CounterRepository(Application.getDatabase().counterDao());
    }

    private static AppExecutors createAppExecutors() {
        return AppExecutors.getInstance();
    }

    public static FeedbackRepository createFeedbackRepository() {
        return FeedbackRepository.getInstance(Application.getMyLoveService());
    }

    /**
     * createGalleryFactory obtains its repository through this method.
     */
    public static GalleryRepository createGalleryRepository() {
        return GalleryRepository.getInstance(Application.getMyLoveService(), Application.getDatabase(),
                AppExecutors.getInstance());
    }

    public static GalleryViewModelFactory createGalleryFactory() {
        return new GalleryViewModelFactory(createGalleryRepository());
    }

    /**
     * Private because createGuestsFactory is its only caller.
     */
    private static GuestsRepository createGuestsRepository() {
        return GuestsRepository.getInstance(Application.getMyLoveService(), Application.getDatabase(),
                createAppExecutors());
    }

    public static GuestsViewModelFactory createGuestsFactory() {
        return new GuestsViewModelFactory(createGuestsRepository());
    }

    /**
     * The index screen gets both the registration and the login repository, each built only from
     * the service client.
     */
    public static IndexViewModelFactory createIndexFactory() {
        return new IndexViewModelFactory(createRegistrationRepository(), createLoginRepository());
    }

    /**
     * Shared by the confirmation-form and sympathy-settings factories.
     */
    public static InfoGeoRepository createInfoGeoRepository() {
        return InfoGeoRepository.getInstance(Application.getMyLoveService(), Application.getDatabase(), createAppExecutors());
    }

    public static LoginRepository createLoginRepository() {
        return LoginRepository.getInstance(Application.getMyLoveService());
    }

    /**
     * The menu factory mixes three repositories with remote config passed straight from
     * FirebaseRemoteConfig.getInstance.
     */
    public static MenuViewModelFactory createMenuFactory() {
        return new MenuViewModelFactory(createStoryRepository(), createSettingsRepository(),
                createUserInfoRepository(), FirebaseRemoteConfig.getInstance());
    }

    /**
     * The context only affects the util repository half of this factory.
     */
    public static MessagesChatViewModelFactory createMessagesChatFactory(Context context) {
        return new MessagesChatViewModelFactory(createMessagesRepository(), createUtilRepository(context));
    }

    /**
     * Used both by the contacts factory and by the messages chat factory.
     */
    public static MessagesRepository createMessagesRepository() {
        return MessagesRepository.getInstance(Application.getMyLoveService(), Application.getDatabase(), createAppExecutors());
    }

    public static ViewModelProvider.Factory createMutualSympathyFactory() {
        return new MutualSympathyViewModelFactory(createSympathyRepository());
    }

    /**
     * Navigation uses the user repository plus preferences.
     */
    public static NavigationViewModelFactory createNavigationFactory() {
        return new NavigationViewModelFactory(createUserRepository(), AppPreferences.getInstance());
    }

    /**
     * Has no service client or database, only remote config and preferences.
     */
    public static NetworkRepository createNetworkRepository() {
        return NetworkRepository.getInstance(FirebaseRemoteConfig.getInstance(), AppPreferences.getInstance());
    }

    /**
     * Like createUtilRepository, it looks up the database through the given context instead of
     * Application's static field.
     */
    public static PayCashRepository createPayCashRepository(Context applicationContext) {
        return PayCashRepository.getInstance(Application.getMyLoveService(),
                MyLoveDatabase.getInstance(applicationContext), createAppPreferences(), createAppExecutors());
    }

    /**
     * Combines the service client with remote config.
     */
    public static PayRepository createPayRepository() {
        return PayRepository.getInstance(
                Application.getMyLoveService(),
                FirebaseRemoteConfig.getInstance()
        );
    }

    public static PaySuperRepository createPaySuperRepository() {
        return PaySuperRepository.getInstance(Application.getMyLoveService());
    }

    /**
     * Pairs the pay repository with the sympathy repository.
     */
    public static PaySympathyViewModelFactory createPaySympathyFactory() {
        return new PaySympathyViewModelFactory(createPayRepository(), createSympathyRepository());
    }

}
