/*
 * Runs the bonus DAO against an in-memory Room database. A non-personal bonus goes in while no
 * personal one exists, then a personal one is added. From then on, the conditional insert and
 * clear leave the table alone.
 */
package ru.quavinia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.TestUtil;
import ru.quavinia.android.vo.Bonus;

@RunWith(RobolectricTestRunner.class)
public class BonusDaoTest {

    @Test
    public void insertsKeepAPersonalBonusAndTheFlowableReadsThemBack() {
        MyLoveDatabase database = TestUtil.memoryDatabase();
        BonusDao dao = database.bonusDao();
        // BonusDao_Impl is the class Room generates for the DAO.
        assertTrue(dao instanceof BonusDao_Impl);
        Date expire = new Date(4102444800000L);

        dao.insertIfNoPersonal(new Bonus("spring", 2, expire, "Double coins", Uri.parse("/img/bonus.png"), false));
        dao.insert(new Bonus("mine", 3, expire, "Triple coins", null, true));
        // Skipped because mine is personal, which is why only two rows come back.
        dao.insertIfNoPersonal(new Bonus("summer", 2, expire, "Skipped", null, false));
        dao.clearIfNoPersonal();

        // Rows are expected in insertion order, with the image Uri and the flags converted back.
        List<Bonus> all = dao.getAll().blockingFirst();
        assertEquals(2, all.size());
        Bonus first = all.get(0);
        assertEquals("spring", first.getBonusId());
        assertEquals(Integer.valueOf(2), first.getCoef());
        assertEquals(expire, first.getExpire());
        assertEquals(Uri.parse("/img/bonus.png"), first.getImageUrl());
        assertEquals(Boolean.FALSE, first.getIsPersonal());
        assertEquals(Boolean.TRUE, all.get(1).getIsPersonal());
        database.close();
    }
}
