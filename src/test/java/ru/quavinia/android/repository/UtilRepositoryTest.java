package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import io.reactivex.subscribers.TestSubscriber;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.Injection;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.vo.Bonus;

/** The coin bonus behind the tab badge and the bonus dialog, through Injection (server: the stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfoGeoRepositoryTest.ServerApplication.class)
public class UtilRepositoryTest {

    @After
    public void tearDown() {
        InfoGeoRepositoryTest.ServerApplication.server.stop();
    }

    @Test
    public void theBonusDialogIsOfferedOnceAndANullBonusClearsTheBonus() {
        UtilRepository repository = Injection.createUtilRepository(ApplicationProvider.getApplicationContext());
        // Kept subscribed throughout, so the table stays observed while the other flows come and go.
        TestSubscriber<Bonus> bonuses = repository.getBonus().test();
        Bonus bonus = new Bonus("spring", 3, new Date(System.currentTimeMillis() + 2 * 86400000L + 3600000L), "x3", null, false);
        repository.saveBonus(bonus);

        assertEquals(Integer.valueOf(3), repository.getBonusForDialog().timeout(10, TimeUnit.SECONDS).blockingFirst().getCoef());
        assertEquals(2, (int) repository.getBonusLeft().first);
        repository.markBonusDialogShown();
        repository.saveBonus(bonus);
        assertTrue(repository.getBonusForDialog().take(2, TimeUnit.SECONDS).isEmpty().blockingGet());

        repository.saveBonus(null);
        TestUtil.await(() -> !bonuses.values().isEmpty() && bonuses.values().get(bonuses.values().size() - 1).getCoef() == null);
        assertNull(bonuses.values().get(bonuses.values().size() - 1).getBonusId());
    }
}
