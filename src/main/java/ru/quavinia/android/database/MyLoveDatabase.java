/*
 * Room database behind the app's cache of contacts, messages, folders, payments, billing data,
 * geography and sympathy pages, stored in mylove.db at schema version 1. The synchronized
 * getInstance builds it once from the application context and then hands back that instance. Its
 * DAOs are taken from it: Room generates each abstract one, while bonusDao creates BonusDao_Impl
 * itself and keeps it per instance.
 */
package ru.quavinia.android.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.CachedPurchase;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.SkuInvoice;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SyncMarker;

/**
 * The app's cache. One instance per process: getInstance always returns the same one, whatever
 * context it is given.
 */
@Database(entities = {
        Bonus.class,
        Contact.class,
        LastMessage.class,
        FoldersContacts.class,
        Folder.class,
        Message.class,
        SyncMarker.class,
        PayCash.Variant.class,
        PaymentMethod.class,
        Counter.class,
        CachedPurchase.class,
        SkuInvoice.class,
        AugmentedSkuDetails.class,
        Country.class,
        Region.class,
        City.class,
        SympathyUser.class,
        SympathyPhoto.class,
}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class, UriConverter.class})
public abstract class MyLoveDatabase extends RoomDatabase {

    // Read and written only inside the synchronized getInstance, so the class lock guards it.
    private static MyLoveDatabase instance;

    private BonusDao bonusDao;

    public static synchronized MyLoveDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an Activity.
            // fallbackToDestructiveMigration makes Room drop and recreate all tables when the
            // version changes without a migration, which empties the cache.
            instance = Room.databaseBuilder(context.getApplicationContext(), MyLoveDatabase.class, "mylove.db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    /**
     * BonusDao_Impl is kept as written rather than generated.
     */
    public synchronized BonusDao bonusDao() {
        // Built lazily under the instance lock, so concurrent callers share one BonusDao.
        if (bonusDao == null) {
            bonusDao = new BonusDao_Impl(this);
        }
        return bonusDao;
    }

    public abstract ContactsDao contactDao();

    public abstract FolderDao folderDao();

    public abstract MessageDao messageDao();

    public abstract SyncDao syncDao();

    public abstract PayCashDao payCashDao();

    public abstract PayCashMethodDao payCashMethodDao();

    public abstract CounterDao counterDao();

    public abstract PurchaseDao purchaseDao();

    public abstract InvoiceDao invoiceDao();

    public abstract SkuDetailsDao skuDetailsDao();

    public abstract InfoGeoDao infoGeoDao();

    public abstract SympathyDao sympathyDao();
}
