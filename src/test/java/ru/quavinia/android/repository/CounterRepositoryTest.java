package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.Injection;
import ru.quavinia.android.vo.Counter;

/** The badge counters as the tab and coin screens use them, through Injection. */
@RunWith(RobolectricTestRunner.class)
public class CounterRepositoryTest {

    @Test
    public void aSavedCounterReplacesTheOneWithItsId() {
        CounterRepository repository = Injection.createCounterRepository();
        repository.saveCounter(new Counter(2, "cash", 10));
        awaitCash(repository, 10);
        repository.saveCounter(new Counter(2, "cash", 25));
        List<Counter> counters = awaitCash(repository, 25);

        assertEquals(1, counters.size());
        assertEquals("cash", counters.get(0).name);
    }

    private static List<Counter> awaitCash(CounterRepository repository, int count) {
        return repository.getCounters()
                .filter(counters -> !counters.isEmpty() && counters.get(0).count == count)
                .timeout(10, TimeUnit.SECONDS)
                .blockingFirst();
    }
}
