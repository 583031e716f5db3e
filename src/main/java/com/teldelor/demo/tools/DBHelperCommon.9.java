package com.teldelor.demo.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryListener;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.models.Sponsor;
import com.teldelor.demo.tools.db.QueryCollectionTask;
import com.teldelor.demo.tools.db.QueryCollectionTaskLongLong;
import com.teldelor.demo.tools.db.QueryTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

/**
 * Database helper for messages, scans, visitors, speakers and language. Every query and write here
 * runs while holding w, and the public methods run them on AsyncTasks that report to the given
 * listener.
 */
public class DBHelperCommon extends SQLiteOpenHelper {

    private Locale currentLocale;
    /**
     * Language 1 is the default and the fallback when the device language has no row.
     */
    private int languageId = 1;
    final Lock w = rwl.writeLock();

    public void getMessagesList(long userId,
                                long correspondentId,
                                OnFinishQueryCollectionListener<MessageContact> queryInterface) {
        new QueryCollectionTaskLongLong<MessageContact>(queryInterface) {
            @Override
            protected ArrayList<MessageContact> queryCollection(Long userId, Long correspondentId) {
                return getMessageContactsForExhibitor(userId, correspondentId);
            }
        }.execute(userId, correspondentId);
    }

    protected ArrayList<MessageContact> readMessagesContacts(long userId) {
        ArrayList<MessageContact> messages = new ArrayList<>();

        // Each message is joined to both its sender and its receiver, and the WHERE clause drops
        // the user's own side, so each group is one correspondent. With a single MAX() aggregate,
        // SQLite takes the bare columns (body, message_income) from the row holding the latest
        // time. count_unread counts only unread messages the user did not send.
        String sql = "SELECT " +
                Constants.TABLE_VISITOR_COLUMNS +
                "," + Constants.tableColumnASCustomName("speaker", "speaker_id") +
                "," + Constants.tableColumnASCustomName("user_connection", "user_id") +
                ", MAX(time) AS message_max_time" +
                ", COUNT(message_id) AS message_count" +
                ", COUNT(CASE WHEN readed=0 AND sender_id!=" + userId + " THEN 1 ELSE null END) AS count_unread" +
                ",sender_id=" + userId + " AS message_income" +
                "," + Constants.tableColumnASCustomName("user_message", "body") +
                " FROM user_message" +
                " LEFT JOIN visitor ON user_message.sender_id=visitor.visitor_id OR user_message.receiver_id=visitor.visitor_id" +
                " LEFT JOIN speaker ON visitor.visitor_id=speaker.account_id" +
                " LEFT JOIN user_connection ON visitor.visitor_id=user_connection.user_id" +
                " LEFT JOIN exhibitor ON exhibitor.exhibitor_id=visitor.exhibitor_id" +
                " WHERE visitor.visitor_id!=" + userId +
                " GROUP BY visitor.visitor_id ORDER BY count_unread>0 DESC,message_max_time DESC";
        Cursor cursor = null;
        Log.d("DBHelperCommon", sql);
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null)
            for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                MessageContact contact = new MessageContact(cursor);
                messages.add(contact);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return messages;
    }

    public AsyncTask getMessagesContacts(long userId,
                                                    OnFinishQueryCollectionListener<MessageContact> queryInterface) {
        QueryCollectionTask<MessageContact, Long> task = new QueryCollectionTask<MessageContact, Long>(queryInterface) {
            @Override
            protected ArrayList<MessageContact> queryCollection(Long userId) {
                return readMessagesContacts(userId);
            }
        };
        // The task is returned so the caller can keep or cancel it.
        task.execute(userId);
        return task;
    }

    public void getConversation(long userId,
                                long correspondentId,
                                OnFinishQueryCollectionListener<Message> queryInterface) {
        new QueryCollectionTaskLongLong<Message>(queryInterface) {
            @Override
            protected ArrayList<Message> queryCollection(Long userId, Long correspondentId) {
                return readMessages(userId, correspondentId);
            }
        }.execute(userId, correspondentId);
    }

    protected ArrayList<Message> readMessages(long userId, long correspondentId) {
        ArrayList<Message> messages = new ArrayList<>();

        // The conversation holds every message where the correspondent is the sender or the
        // receiver. GROUP BY message_id keeps one row per message even when both sides match the
        // same visitor. message_income is 1 when the user is the receiver.
        String sql = "SELECT message_id,subject,body,time,favorite" +
                ",sender_id,receiver_id" +
                ",visitor_id" +
                ",first_name" +
                ",last_name" +
                ",company" +
                ",receiver_id=" + userId + " AS message_income" +
                ",readed FROM user_message" +
                " LEFT JOIN visitor ON sender_id=visitor_id OR receiver_id=visitor_id" +
                " WHERE visitor_id = " + correspondentId +
                " GROUP BY message_id ORDER BY time ASC";
        Log.d("DBHelperCommon", ".readMessages: " + sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null)
                for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                    Message message = new Message(cursor);
                    messages.add(message);
                }
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return messages;
    }

    public void getUnreadedContactsMessagesCount(long userId,
                                                 OnFinishQueryListener<Integer> queryInterface) {
        new QueryTask<Long, Integer>(queryInterface) {
            @Override
            protected Integer queryCollection(Long userId) {
                return queryUnreadedMessagesCount(userId);
            }
        }.execute(userId);
    }

    protected Integer queryUnreadedMessagesCount(long userId) {

        // This counts distinct senders with unread messages addressed to the user, not the number
        // of unread messages.
        String sql = "SELECT DISTINCT sender_id FROM user_message WHERE readed=0 AND receiver_id=" + userId;
        int result = 0;
        Cursor cursor = null;
        w.lock();
        Log.d("DBHelperCommon", ".queryUnreadedMessagesCount: " + sql);
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return result;
    }

    public void sponsors(OnFinishQueryCollectionListener<Sponsor> queryInterface) {
        new QueryCollectionTask<Sponsor, Long>(queryInterface) {
            @Override
            protected ArrayList<Sponsor> queryCollection(Long userId) {
                return getSponsors();
            }
        }.execute(0l);
    }

    public void getProductById(long id, OnFinishQueryListener<Product> queryInterface) {
        new QueryTask<Long, Product>(queryInterface) {
            @Override
            protected Product queryCollection(Long userId) {
                return obtainProductById(userId);
            }
        }.execute(id);
    }

    public AsyncTask getAllEventsAsync(long userId, OnFinishQueryCollectionListener<Event> queryInterface) {
        QueryCollectionTask<Event, Long> task = new QueryCollectionTask<Event, Long>(queryInterface) {
            @Override
            protected ArrayList<Event> queryCollection(Long userId) {
                // A userId of 0 selects every event; any other value is treated as a speaker id.
                return userId == 0 ? getAllEvent() : getAllEventBySpeakerId(userId);
            }
        };
        task.execute(userId);
        return task;
    }

    public void getAllExhibitorCategoriesList(long exhibitorId, OnFinishQueryListener<Category> queryInterface) {
        new QueryTask<Long, Category>(queryInterface) {
            @Override
            protected Category queryCollection(Long id) {
                // The exhibitor id is wrapped as the parent category, and its subcategories are
                // filled in by getExhibitorCategoriesList.
                Category parent = new Category(id);
                return getExhibitorCategoriesList(parent);
            }
        }.execute(exhibitorId);
    }

    public void getAllProductCategoriesList(long exhibitorId, OnFinishQueryListener<Category> queryInterface) {
        new QueryTask<Long, Category>(queryInterface) {
            @Override
            protected Category queryCollection(Long id) {
                // The same parent wrapping is used here for product categories.
                Category parent = new Category(id);
                return getProductCategoriesList(parent);
            }
        }.execute(exhibitorId);
    }

    public Locale getCurrentLocale() {
        // The locale is cached after the first successful lookup. If no language row matches
        // languageId, it stays null and the query runs again on the next call.
        if (currentLocale == null) {
            Cursor cursor = null;
            w.lock();
            try {
                String sql = "SELECT ISO_name FROM language" +
                        " WHERE lang_id=?;";
                cursor = getReadableDatabase().rawQuery(sql,
                        new String[]{String.valueOf(languageId)});
                if (cursor.moveToFirst())
                    currentLocale = new Locale(cursor.getString(0));
            }
            finally {
                if (cursor != null)
                    cursor.close();
                w.unlock();
            }
        }
        return currentLocale;
    }

    public void updateLanguageFromCV(ContentValues contentValue) {
        // A null ContentValues skips the insert but still recomputes the current language. A row
        // with an existing lang_id replaces the old one.
        if (contentValue != null) {
            w.lock();
            try {
                getWritableDatabase()
                        .insertWithOnConflict("language", "lang_id",
                                contentValue, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                w.unlock();
            }
        }
        updateLanguage();
    }

    public void updateLanguage() {
        Log.d("DBHelperCommon", "updateLanguage");
        String langName = Locale.getDefault().getLanguage();
        Cursor cursor = null;
        w.lock();
        try {
            // SQLite LIKE matches ASCII letters without regard to case, so a device language of
            // "en" matches a stored "EN".
            String sql = "SELECT * FROM language WHERE " +
                    "ISO_name LIKE ?;";
            cursor = getReadableDatabase().rawQuery(sql, new String[]{langName});
            // fall back to language 1 when the device language is not in the DB
            languageId = (cursor != null && cursor.moveToNext()) ? cursor.getInt(cursor.getColumnIndex("lang_id")) : 1;

            currentLocale = null;
            // getCurrentLocale takes w again while it is already held here, so w must let the same
            // thread lock it twice. Clearing currentLocale first forces the lookup with the new
            // languageId.
            getCurrentLocale();
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
    }

    public void updatePersonFromCode(Person person, OnFinishQueryListener<Person> queryInterface) {
        new QueryTask<Person, Person>(queryInterface) {
            @Override
            protected Person queryCollection(Person personInCollection) {
                return updatePerson(personInCollection);
            }
        }.execute(person);
    }

    protected Person updatePerson(Person person) {
        long id = person.id;
        if (id < 0) {
            w.lock();
            Cursor cursor = null;
            // For a non-negative person.id the id is kept as given. Otherwise, an empty visitor
            // table makes the expression null, so count(1)-1 gives -1. Any other table yields a
            // value no greater than -1.
            try {
                // locally created visitors get the next free negative id
                String query = "SELECT ifnull(min(min(visitor_id,0),-1),count(1)-1)" +
                        " FROM visitor;";
                cursor = getReadableDatabase().rawQuery(query, null);
                if (cursor.moveToFirst())
                    id = cursor.getLong(0);
            }
            finally {
                w.unlock();
                if (cursor != null)
                    cursor.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("visitor_id", id);
        cv.put("bar_code", person.barCode);
        cv.put("ext_barcode", person.extBarCode);
        cv.put("gender", person.gender);
        cv.put("first_name", person.firstName);
        cv.put("last_name", person.lastName);
        cv.put("position", person.position);
        cv.put("company", person.companyname);
        cv.put("country", person.countryname);
        cv.put("city", person.city);
        cv.put("exhibitor_id", person.exhibitorId);
        cv.put("email", Crypt.encrypt(person.email));
        cv.put("phone", Crypt.encrypt(person.phone));
        cv.put("website", Crypt.encrypt(person.web));
        w.lock();
        try {
            int res = (int) getWritableDatabase()
                    .insertWithOnConflict("visitor", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            // CONFLICT_IGNORE makes the insert return -1 when the row already exists. The update
            // then rewrites the other columns. visitor_id is removed so the key itself is not
            // rewritten.
            if (res == -1) {
                cv.remove("visitor_id");
                String whereString = "visitor_id=? OR " +
                        "bar_code=? OR " +
                        "ext_barcode=?";
                getWritableDatabase().update("visitor", cv, whereString,
                        new String[]{Long.toString(id)});
            }
            // The person is read back under the final id, whether the row was inserted or updated.
            return getPersonById(id);
        }
        finally {
            w.unlock();
        }
    }

    public void storeScannedBadge(Badge badge, OnFinishQueryListener<Void> queryInterface) {
        new QueryTask<Badge, Void>(queryInterface) {
            @Override
            protected Void queryCollection(Badge badge) {
                addScannedVisitor(badge);
                return null;
            }
        }.execute(badge);
    }

    protected void addScannedVisitor(Badge badge) {
        // locally stored scans get the next free negative scan_id
        String sql = "INSERT OR REPLACE INTO user_scan" +
                " (scan_id" +
                ",visitor_id" +
                ",time" +
                ",hot" +
                ",notes" +
                ",statusNew" +
                ",contacted" +
                ",category" +
                ")" + "select min(ifnull(min(" +
                "scan_id), 0),0)-1,?,?,?,?,?,?,?" +
                " from user_scan";
        w.lock();
        try {
            String[] bindArgs = {
                    Long.toString(badge.person.id),
                    Long.toString(badge.time),
                    Integer.toString(badge.hot),
                    badge.notes,
                    Integer.toString(badge.statusNew ? 1 : 0),
                    Integer.toString(badge.contacted ? 1 : 0),
                    Integer.toString(badge.categoryId)
            };
            // SQL errors are logged and swallowed, so the listener is still called with null.
            getWritableDatabase().execSQL(sql, bindArgs);
        }
        catch (SQLiteException s) {
            Log.e("DBHelperCommon", "addScannedVisitor", s);
        }
        finally {
            w.unlock();
        }
    }

    public void updateScannedBadge(final long newScanId,
                                   final Badge badge,
                                   OnFinishQueryListener<Long> queryInterface) {

        // The old id is read before the task starts, so later changes to badge.id do not affect
        // which row is renamed.
        final long oldScanId = badge.id;
        new QueryTask<Long, Long>(queryInterface) {
            @Override
            protected Long queryCollection(Long object) {
                // A failed update is only logged, and the listener still receives newScanId.
                updateScannedVisitor(newScanId, oldScanId);
                return newScanId;
            }
        }.execute(0l);
    }

    protected void updateScannedVisitor(long newScanId, long oldScanId) {
        String sql = "UPDATE user_scan" +
                " SET scan_id=? " +
                "WHERE scan_id=?";
        w.lock();
        try {
            Long[] bindArgs = {newScanId, oldScanId};
            getWritableDatabase().execSQL(sql, bindArgs);
        }
        catch (SQLiteException s) {
            Log.e("DBHelperCommon", "updateScannedVisitor", s);
        }
        finally {
            w.unlock();
        }
    }

    public List<Badge> getBadgesToSend() {
        List<Badge> badges = new ArrayList<>();
        // Only scans with a negative scan_id, which are still stored locally, are returned.
        // isFavorite is non-zero when a user_connection row exists for the visitor.
        String sql = "SELECT " +
                Constants.tableColumnASCustomName("user_scan", "scan_id") +
                "," + Constants.tableColumnASCustomName("user_scan", "time") +
                "," + Constants.tableColumnASCustomName("user_scan", "hot") +
                "," + Constants.tableColumnASCustomName("user_scan", "notes") +
                "," + Constants.tableColumnASCustomName("user_scan", "statusNew") +
                "," + Constants.tableColumnASCustomName("user_scan", "contacted") +
                "," + Constants.tableColumnASCustomName("user_scan", "category") +
                "," + Constants.tableColumnASCustomName("product", "product_id") +
                "," + Constants.tableColumnASCustomName("product", "title") +
                "," + Constants.tableColumnASCustomName("product", "description") +
                ", ep.company AS ex_company" +
                "," + Constants.TABLE_VISITOR_COLUMNS +
                "," + Constants.TABLE_EXHIBITOR_COLUMNS +
                "," + Constants.TABLE_SPEAKER_COLUMNS +
                ",COUNT(user_id) AS isFavorite" +
                " FROM user_scan" +
                " JOIN visitor ON visitor.visitor_id=user_scan.visitor_id" +
                " LEFT JOIN speaker ON speaker.account_id=visitor.visitor_id" +
                " LEFT JOIN exhibitor ON exhibitor.account=user_scan.visitor_id" +
                " LEFT JOIN user_connection ON visitor.visitor_id=user_connection.user_id" +
                " LEFT JOIN user_product4scan ON user_scan.scan_id=user_product4scan.scan" +
                " LEFT JOIN product ON user_product4scan.product=product.product_id" +
                " LEFT JOIN exhibitor ep " +
                " ON ep.exhibitor_id=product.exhibitor_id" +
                " WHERE user_scan.scan_id<0" +
                " GROUP BY user_scan.scan_id" +
                " ORDER BY user_scan.time DESC," +
                "user_scan.scan_id DESC";
        Log.d("DBHelperCommon", "sql: " + sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                long scan_id = -1;
                List<Product> products = new ArrayList<>();
                // A new Badge starts whenever the scan id changes, so the rows of one scan must be
                // adjacent. The ORDER BY ends on scan_id to keep them together. Rows whose product
                // columns are null, from the LEFT JOIN, add no product and leave an empty list.
                for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                    long id = cursor.getInt(0);
                    if (scan_id != id) {
                        Badge badge = new Badge(cursor);
                        products = new ArrayList<>();
                        badge.products = products;
                        scan_id = id;
                        badges.add(badge);
                    }
                    if (!cursor.isNull(cursor.getColumnIndex(Constants.tableColumnCustomName("product", "product_id"))))
                        products.add(new Product(cursor));
                }
            }
        }
        catch (SQLiteException s) {
            Log.e("DBHelperCommon", "getBadgesToSend", s);
        }
        finally {
            if (cursor != null)
                cursor.close();
            w.unlock();
        }
        return badges;
    }

    public ArrayList<Speaker> getSpeakersByCategories(List<Long> tracksList) {
        ArrayList<Speaker> speakers = new ArrayList<>();
        // A null or empty list returns an empty result without querying, since "IN ()" would not
        // be valid SQL.
        if (tracksList != null && tracksList.size() > 0) {
            String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS +
                    " FROM speaker" +
                    " LEFT JOIN user_connection" +
                    " ON speaker.account_id=" +
                    "user_connection.user_id" +
                    " JOIN relation_event_speaker ON " +
                    "relation_event_speaker.speaker_id=" +
                    "speaker.speaker_id" +
                    " JOIN event" +
                    " ON event.event_id=" +
                    "relation_event_speaker.event_id" +
                    " WHERE event.category_id" +
                    " IN (" + TextUtils.join(",", tracksList) + ")" +
                    " GROUP BY speaker.speaker_id" +
                    " ORDER BY " +
                    "speaker.last_name COLLATE LOCALIZED," +
                    "speaker.first_name COLLATE LOCALIZED";
            Cursor cursor = null;
            w.lock();
            try {
                cursor = getReadableDatabase().rawQuery(sql, null);
                for (boolean isValid = cursor.moveToFirst(); isValid; isValid = cursor.moveToNext()) {
                    Speaker speaker = new Speaker(cursor);
                    speakers.add(speaker);
                }
            }
            finally {
                if (cursor != null)
                    cursor.close();
                w.unlock();
            }
        }
        return speakers;
    }

    public AsyncTask getEventsByCategoriesAsync(final List<Long> tracksList, OnFinishQueryCollectionListener<Event> queryInterface) {
        QueryCollectionTask<Event, Long> task = new QueryCollectionTask<Event, Long>(queryInterface) {
            @Override
            protected ArrayList<Event> queryCollection(Long userId) {
                return getEventsByCategoriesId(tracksList);
            }
        };
        task.execute(0l);
        return task;
    }

    public AsyncTask getSpeakersByCategoriesAsync(final List<Long> tracksList, OnFinishQueryCollectionListener<Speaker> queryInterface) {
        QueryCollectionTask<Speaker, Long> task = new QueryCollectionTask<Speaker, Long>(queryInterface) {
            @Override
            protected ArrayList<Speaker> queryCollection(Long userId) {
                return getSpeakersByCategories(tracksList);
            }
        };
        task.execute(0l);
        return task;
    }

    public AsyncTask getAllSpeakersAsync(final long eventId, OnFinishQueryCollectionListener<Speaker> queryInterface) {
        QueryCollectionTask<Speaker, Long> task = new QueryCollectionTask<Speaker, Long>(queryInterface) {
            @Override
            protected ArrayList<Speaker> queryCollection(Long userId) {
                // The event id is passed through execute and arrives here as userId. Ids of 0 or
                // below load all speakers.
                return eventId > 0 ? obtainSpeakersByEventId(userId) : getAllSpeaker();
            }
        };
        task.execute(eventId);
        return task;
    }

}
