package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;

import io.reactivex.observers.BaseTestConsumer.TestWaitStrategy;
import io.reactivex.subscribers.TestSubscriber;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.Injection;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.vo.Counter;

/** The badge counters as the tab and coin screens use them, through Injection. */
@RunWith(RobolectricTestRunner.class)
public class CounterRepositoryTest {

    @Test
    public void aSavedCounterReplacesTheOneWithItsId() {
        CounterRepository repository = Injection.createCounterRepository();
        TestSubscriber<List<Counter>> counters = repository.getCounters()
                .filter(list -> !list.isEmpty()).test();
        repository.saveCounter(new Counter(2, "cash", 10));
        counters.awaitCount(1, TestWaitStrategy.SLEEP_10MS, 10000);
        repository.saveCounter(new Counter(2, "cash", 25));
        // The table may be read again before the second write lands: the list after it is the newest.
        TestUtil.await(() -> counters.values().get(counters.values().size() - 1).get(0).count != 10);

        List<Counter> last = counters.values().get(counters.values().size() - 1);
        assertEquals(1, last.size());
        assertEquals("cash", last.get(0).name);
        assertEquals(25, last.get(0).count);
    }
}
