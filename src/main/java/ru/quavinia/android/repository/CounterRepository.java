package ru.quavinia.android.repository;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.database.CounterDao;
import ru.quavinia.android.vo.Counter;

/**
 * The badge counters. A counter is replaced by the one saved with the same id.
 */
public class CounterRepository {

    private final CounterDao counterDao;

    public CounterRepository(CounterDao counterDao) {
        this.counterDao = counterDao;
    }

    public Flowable<List<Counter>> getCounters() {
        return counterDao.getCounters();
    }

    /**
     * Writes on the io scheduler, so it may be called from the main thread.
     */
    public void saveCounter(Counter counter) {
        Completable.fromAction(() -> counterDao.insert(counter))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }
}
