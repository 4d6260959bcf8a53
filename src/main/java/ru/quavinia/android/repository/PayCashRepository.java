/*
 * Provides cash payment data. The offer comes straight from the service as an RxJava Single, and
 * cached variants are read from the database as a Flowable. Payment methods go through
 * NetworkBoundResource, which asks the server on every request and replaces the stored list.
 * cacheVariants stamps variants with a five-minute expiry and stores them on the io scheduler.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.PayCashMethods;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Resource;

public class PayCashRepository {

    private static PayCashRepository instance;

    private MyLoveService service;

    private MyLoveDatabase database;

    private AppExecutors executors;

    public PayCashRepository(MyLoveService service, MyLoveDatabase database,
                             AppPreferences appPreferences, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    /**
     * Lazy singleton: the arguments of the first call are kept, and those of later calls are
     * ignored.
     */
    public static PayCashRepository getInstance(MyLoveService service, MyLoveDatabase database,
                                                AppPreferences appPreferences, AppExecutors executors) {
        if (instance == null) {
            instance = new PayCashRepository(service, database, appPreferences, executors);
        }
        return instance;
    }

    public Single<CommandResponse<PayCash>> getPayCash() {
        return service.getPayCash();
    }

    public Flowable<List<PayCash.Variant>> getVariants() {
        return database.payCashDao().getVariantsLive();
    }

    public LiveData<Resource<List<PaymentMethod>>> getPaymentMethods() {
        // shouldFetch always returns true. The stored methods are cleared and refilled in one
        // transaction, so readers never see an empty table in between.
        return new NetworkBoundResource<List<PaymentMethod>, PayCashMethods>(executors) {
            @Override
            protected LiveData<CommandResponse<PayCashMethods>> createCall() {
                return service.getPayCashMethods();
            }

            @Override
            protected LiveData<List<PaymentMethod>> loadFromDb() {
                return database.payCashMethodDao().getMethodsLive();
            }

            @Override
            protected void saveCallResult(PayCashMethods item) {
                database.runInTransaction(() -> {
                    database.payCashMethodDao().clearMethods();
                    database.payCashMethodDao().insertMethods(item.getMethods());
                });
            }

            @Override
            protected boolean shouldFetch(List<PaymentMethod> data) {
                return true;
            }
        }.asLiveData();
    }

    public void cacheVariants(List<PayCash.Variant> variantList) {
        // Fire-and-forget: the work runs on the io scheduler, the emitted list is discarded and
        // errors are only printed. The Variant objects passed in are changed in place.
        Single.create(emitter -> {
            // Expiry is now plus 1000 × 60 × 5 = 300,000 ms, which is five minutes, and all the
            // variants share this one Date object.
            Date date = new Date(System.currentTimeMillis() + (1000 * 60 * 5));
            for (PayCash.Variant variant : variantList) {
                variant.setExpireDate(date);
            }

            database.payCashDao().insertVariants(variantList);
            emitter.onSuccess(variantList);
        }).subscribeOn(Schedulers.io()).subscribe(variants -> { }, Throwable::printStackTrace);
    }
}
