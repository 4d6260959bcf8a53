package ru.quavinia.android.repository;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Stickers;
import ru.quavinia.android.database.BonusDao;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.Resource;

/**
 * The coin bonus (kept in the current_bonus table) and the chat stickers.
 */
public class UtilRepository {

    private static UtilRepository instance;

    /**
     * Emitted while no bonus is stored, since a Flowable cannot emit null.
     */
    private static final Bonus NO_BONUS = new Bonus(null, null, null, null, null, false);

    private final MyLoveService service;

    private final MyLoveDatabase database;

    private final FirebaseRemoteConfig remoteConfig;

    private final AppSchedulers schedulers;

    private final AppExecutors executors;

    private final FusedLocationProviderClient locationClient;

    private volatile Bonus lastBonus = NO_BONUS;

    /**
     * The bonus whose dialog was shown in this run of the app.
     */
    private volatile String shownBonusId;

    private UtilRepository(MyLoveService service, MyLoveDatabase database, FirebaseRemoteConfig remoteConfig,
                           AppSchedulers schedulers, AppExecutors executors, FusedLocationProviderClient locationClient) {
        this.service = service;
        this.database = database;
        this.remoteConfig = remoteConfig;
        this.schedulers = schedulers;
        this.executors = executors;
        this.locationClient = locationClient;
    }

    public static UtilRepository getInstance(MyLoveService service, MyLoveDatabase database, FirebaseRemoteConfig remoteConfig,
                                             AppSchedulers schedulers, AppExecutors executors, FusedLocationProviderClient locationClient) {
        if (instance == null) {
            instance = new UtilRepository(service, database, remoteConfig, schedulers, executors, locationClient);
        }
        return instance;
    }

    /**
     * GET 1/pay/cash, then stores the bonus of the reply.
     */
    public Disposable loadBonus() {
        return service.getPayCash()
                .subscribeOn(schedulers.io())
                .subscribe(response -> {
                    PayCash payCash = response.getData();
                    if (payCash != null) {
                        storeBonus(payCash.getBonus());
                    }
                }, Crashlytics::logException);
    }

    /**
     * Replaces the stored bonus; a null bonus removes it. A personal bonus is kept either way.
     * Runs on the disk executor.
     */
    public void saveBonus(Bonus bonus) {
        executors.diskIO().execute(() -> storeBonus(bonus));
    }

    private void storeBonus(Bonus bonus) {
        BonusDao bonusDao = database.bonusDao();
        database.runInTransaction(() -> {
            bonusDao.clearIfNoPersonal();
            if (bonus != null) {
                bonusDao.insertIfNoPersonal(bonus);
            }
        });
    }

    /**
     * The stored bonus, again on every change; a bonus with no fields while none is stored.
     */
    public Flowable<Bonus> getBonus() {
        return database.bonusDao().getAll()
                .map(bonuses -> bonuses.isEmpty() ? NO_BONUS : bonuses.get(0))
                .doOnNext(bonus -> lastBonus = bonus);
    }

    /**
     * A stored bonus with a multiplier above 1 whose dialog has not been shown yet.
     */
    public Flowable<Bonus> getBonusForDialog() {
        return getBonus()
                .filter(bonus -> bonus.getCoef() != null && bonus.getCoef() > 1
                        && (shownBonusId == null || !shownBonusId.equals(bonus.getBonusId())))
                .take(1);
    }

    /**
     * Whole days and the hours beyond them until the last bonus read ends; zeros when it has no
     * end or has ended.
     */
    public Pair<Integer, Integer> getBonusLeft() {
        Date expire = lastBonus.getExpire();
        long left = expire == null ? 0 : Math.max(0, expire.getTime() - System.currentTimeMillis());
        long days = TimeUnit.MILLISECONDS.toDays(left);
        long hours = TimeUnit.MILLISECONDS.toHours(left) - TimeUnit.DAYS.toHours(days);
        return Pair.create((int) days, (int) hours);
    }

    /**
     * GET 1/pay/cash#hide-bonus-popup, and the dialog of the last bonus read is not offered again.
     */
    public void markBonusDialogShown() {
        shownBonusId = lastBonus.getBonusId();
        service.hideBonusPopup().enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, retrofit2.Response<EmptyResponse> response) {
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * GET 1/util#get-stickers. Network only.
     */
    public LiveData<Resource<Stickers>> getStickers() {
        return new NetworkResource<Stickers>() {
            @Override
            protected LiveData<CommandResponse<Stickers>> createCall() {
                return service.getStickers();
            }
        }.asLiveData();
    }
}
