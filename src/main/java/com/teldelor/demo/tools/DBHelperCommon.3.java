package com.teldelor.demo.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.Speaker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * All reads and the favorite insert here run while holding the write lock, so only one of these
 * calls reaches the database at a time. Each method closes its cursor and releases the lock in
 * finally, so an exception cannot leave the lock held.
 */
public class DBHelperCommon extends SQLiteOpenHelper {

    // Acquire the write lock in locking operations
    final Lock w = rwl.writeLock();


    /**
     * Returns (stand count, hall count) for the given filters. Recognised keys are "country",
     * "category" and "exhibitor". An empty map, or one whose values are all null, returns (0, 0)
     * without querying.
     */
    public Pair<Integer, Integer> obtainStandsAndHallCountByFilterParams(Map<String, String> mapFilters) {

        int stands = 0;
        int halls = 0;

        // Maps filter keys to qualified column names. Only these names are put into the SQL text,
        // while the filter values are passed as bound arguments.
        Map<String, String> mapFilter_Db = new HashMap<>();
        mapFilter_Db.put("country", "exhibitor.country");
        mapFilter_Db.put("category", "relation_exhibitor_category.category_id");
        mapFilter_Db.put("exhibitor", "exhibitor.exhibitor_id");

        if (mapFilters.size() > 0) {

            List<String> aryColumnFilter = new ArrayList<>();
            List<String> aryArgFilter = new ArrayList<>();

            for (Map.Entry<String, String> entry : mapFilters.entrySet())
            {
                // A null value means no restriction for that key, and no placeholder is added for
                // it.
                if (entry.getValue() != null) {
                    aryColumnFilter.add(mapFilter_Db.get(entry.getKey()) + "=?");
                    aryArgFilter.add(entry.getValue());
                }
            }

            if (aryArgFilter.size() > 0) {

                String query;

                // Columns and arguments are added together in the same loop, so placeholder order
                // always matches argument order, even though HashMap iteration order is
                // unspecified. Example: {country="X", category="5"} gives " WHERE
                // exhibitor.country=? AND relation_exhibitor_category.category_id=?" with args
                // ["X", "5"], or both lists reversed.
                String where = " WHERE " + TextUtils.join(" AND ", aryColumnFilter);
                String[] aryArgFilterStr = aryArgFilter.toArray(new String[aryArgFilter.size()]);

                // The LEFT JOIN keeps exhibitors that have no category. An exhibitor with several
                // categories produces several rows per stand, and GROUP BY stand_id collapses them
                // so the row count equals the number of distinct stands.
                query = "SELECT stand.stand_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id" + " LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
                query += where;
                query += " GROUP BY stand.stand_id";
                Log.d("DBHelperCommon", "sql: " + query);

                String queryHall = "SELECT stand.hall_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id" + " LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
                queryHall += where;
                // Grouping by hall_id makes the row count the number of distinct halls that hold a
                // matching stand.
                queryHall += " GROUP BY stand.hall_id";
                Log.d("DBHelperCommon", "sql: " + queryHall);

                Cursor c = null;
                w.lock();
                try {
                    c = getReadableDatabase().rawQuery(query, aryArgFilterStr);
                    if (c != null) {
                        stands = c.getCount();
                        // Closed here because c is reassigned below; the finally block only sees
                        // the second cursor.
                        c.close();
                    }

                    // Reuses the same argument array, since both queries share one WHERE clause.
                    c = getReadableDatabase().rawQuery(queryHall, aryArgFilterStr);
                    if (c != null) {
                        halls = c.getCount();
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    w.unlock();
                }
            }
        }

        return new Pair<>(stands, halls);
    }

    /**
     * Same filtering as the count method, but returns the matching stand ids. Returns an empty
     * list when no non-null filter is given.
     */
    public ArrayList<Long> obtainStandsIdByFilterParams(final Map<String, String> mapFilters) {

        ArrayList<Long> aryResult = new ArrayList<>();
        Map<String, String> mapFilter_Db = new HashMap<>();
        mapFilter_Db.put("country", "exhibitor.country");
        mapFilter_Db.put("category", "relation_exhibitor_category.category_id");
        mapFilter_Db.put("exhibitor", "exhibitor.exhibitor_id");

        if (mapFilters.size() > 0) {

            List<String> aryColumnFilter = new ArrayList<>();
            List<String> aryArgFilter = new ArrayList<>();

            for (Map.Entry<String, String> entry : mapFilters.entrySet())
            {
                if (entry.getValue() != null) {
                    aryColumnFilter.add(mapFilter_Db.get(entry.getKey()) + "=?");
                    aryArgFilter.add(entry.getValue());
                }
            }

            if (aryArgFilter.size() > 0) {

                String where = " WHERE " + TextUtils.join(" AND ", aryColumnFilter);
                String[] aryArgFilterStr = aryArgFilter.toArray(new String[aryArgFilter.size()]);

                String selectQuery = "SELECT stand.stand_id FROM stand JOIN exhibitor ON exhibitor.exhibitor_id=stand.exhibitor_id" + " LEFT JOIN relation_exhibitor_category ON exhibitor.exhibitor_id=relation_exhibitor_category.exhibitor_id";
                selectQuery += where;
                selectQuery += " GROUP BY stand.stand_id";
                Log.d("DBHelperCommon", "sql: " + selectQuery);

                Cursor cursor = null;
                w.lock();
                try {
                    cursor = getReadableDatabase().rawQuery(selectQuery, aryArgFilterStr);
                    if (cursor != null) {
                        // moveToFirst returns false on an empty result, so the loop body never
                        // runs and the list stays empty.
                        for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                            aryResult.add(cursor.getLong(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    w.unlock();
                }
            }
        }

        Log.d("DBHelperCommon", String.valueOf(aryResult.size()));
        return aryResult;
    }

    /**
     * Positional overload. Index 0 is country, 1 is category_id and 2 is visitor.exhibitor_id. The
     * list needs at least three elements, or get(i) throws IndexOutOfBoundsException. A null entry
     * skips that filter.
     */
    public ArrayList<Long> obtainStandsIdByFilterParams(final ArrayList<String> arrayListFilters) {
        ArrayList<Long> aryStandsId = new ArrayList<>();
        ArrayList<Pair<String, String>> aryFilterQuery = new ArrayList<>();
        ArrayList<String> aryFilterName = new ArrayList<>();
        // filter names according arrayListFilters
        String query = "";

        aryFilterName.add("country");
        aryFilterName.add("category_id");
        aryFilterName.add("visitor.exhibitor_id");

        for (int i = 0; i < 3; i++) {
            if (null != arrayListFilters.get(i)) {
                aryFilterQuery.add(new Pair<>(aryFilterName.get(i), arrayListFilters.get(i)));
            }
        }

        int rows_count = aryFilterQuery.size();
        if (rows_count != 0) {
            ArrayList<String> bindArgs = new ArrayList<>();
            query += " WHERE ";
            // Every condition except the last gets a trailing " AND ". Example with two filters: "
            // WHERE country=? AND category_id = ? ".
            for (int i = 0; i < rows_count - 1; i++) {
                query += aryFilterQuery.get(i).first + "=?" + " AND ";
                bindArgs.add(aryFilterQuery.get(i).second);
            }
            query += aryFilterQuery.get(rows_count - 1).first + " = ? ";
            bindArgs.add(aryFilterQuery.get(rows_count - 1).second);
            // Both joins here are inner joins. A stand is returned only if its exhibitor has both
            // a visitor row and at least one category row.
            String selectQuery = "SELECT stand_id FROM stand JOIN visitor ON " +
                    "visitor.exhibitor_id=stand.exhibitor_id JOIN relation_exhibitor_category ON " +
                    "stand.exhibitor_id=relation_exhibitor_category.exhibitor_id" + query + " GROUP BY stand_id";

            Cursor cursor = null;
            w.lock();
            try {
                cursor = getReadableDatabase().rawQuery(selectQuery, bindArgs.toArray(new String[bindArgs.size()]));
                if (cursor != null) {
                    for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                        aryStandsId.add(cursor.getLong(0));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                w.unlock();
            }

        }

        Log.d("DBHelperCommon", String.valueOf(aryStandsId.size()));
        return aryStandsId;
    }

    /**
     * The argument is matched against parent_id, so this returns the child categories of that
     * category. Each child comes with its number of distinct products. Because
     * relation_product_category is inner-joined, children without products are left out.
     */
    public ArrayList<Category> getProductCategoriesWithProductId(long category_id) {
        ArrayList<Category> arrayListCategories = new ArrayList<Category>();

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery("SELECT category.category_id, title,COUNT(DISTINCT " + "product_id" + ") FROM category JOIN relation_product_category ON category.category_id=relation_product_category.category_id WHERE parent_id=" + category_id + " GROUP BY " + "category.category_id", null);
            if (cursor != null) {
                for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                    long category_id_tmp = cursor.getLong(cursor.getColumnIndex("category_id"));
                    // Column 2 is the unaliased COUNT, so it is read by position.
                    arrayListCategories.add(new Category(category_id_tmp, cursor.getString(cursor.getColumnIndex("title")), cursor.getInt(2)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }


        return arrayListCategories;
    }

    public ArrayList<Category> getCategoriesForProduct(Product product) {
        ArrayList<Category> aryCategory = new ArrayList<Category>();
        // Returns the categories of one product, sorted by title in the current locale (COLLATE
        // LOCALIZED). Because of the WHERE on product_id, the COUNT column is 1 for every row.
        String sql = "SELECT " + "category.category_id" + "," + "title" + ",COUNT(DISTINCT " + "product_id" + ") FROM category JOIN relation_product_category ON category.category_id=relation_product_category.category_id WHERE product_id=" + product.id + " GROUP BY " + "category.category_id" + " ORDER BY category.title COLLATE LOCALIZED";
        Log.d("DBHelperCommon", sql);

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            if (cursor != null) {
                for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                    long category_id = cursor.getLong(cursor.getColumnIndex("category_id"));
                    aryCategory.add(new Category(category_id ,cursor.getString(cursor.getColumnIndex("title")), cursor.getInt(2)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryCategory;
    }

    /**
     * Distinct countries of exhibitors that have at least one product. A NULL country row is
     * skipped below.
     */
    public ArrayList<String> getProductCountries() {
        ArrayList<String> aryCountries = new ArrayList<String>();
        String sql = "SELECT " + " DISTINCT country" + " FROM product JOIN exhibitor" + " ON exhibitor.exhibitor_id=product.exhibitor_id" + " ORDER BY country COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            if (cursor != null) {
                for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                    String country_tmp = cursor.getString(cursor.getColumnIndex("country"));
                    if (country_tmp != null) {
                        aryCountries.add(country_tmp);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryCountries;
    }

    /**
     * The inner join with user_favorite_product limits the result to favorited products. GROUP BY
     * product_id yields one row per product even if it has several favorite rows, so every result
     * is marked favorite.
     */
    public ArrayList<Product> getAllFavoriteProducts() {
        ArrayList<Product> allProducts = new ArrayList<Product>();
        String sql = "SELECT DISTINCT product.product_id," + "product" + ".title," + "product" + "." + "description" + "," + "company" + " FROM product JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id GROUP BY product.product_id" + " ORDER BY title COLLATE LOCALIZED";
        Log.d("DBHelperCommon", sql);
        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                product.setFavorite(true);
                allProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return allProducts;
    }

    /**
     * Adds a favorite row for the product. The favorite queries group by product id, so a repeated
     * row never repeats a product in their results.
     */
    public void addProductToFavorite(long product_id) {
        ContentValues modifyValues = new ContentValues();
        modifyValues.put("product_id", Long.toString(product_id));
        w.lock();
        try {
            getWritableDatabase().insert("user_favorite_product", null, modifyValues);
        } finally {
            w.unlock();
        }
    }

    /**
     * Returns null when no product has this id. The LEFT JOINs keep a product that has no
     * exhibitor (company is then null). A non-null column 4 means a favorite row exists.
     */
    public Product obtainProductById(long product_id) {
        Product product = null;
        String sql = "SELECT product.product_id," + "product" + ".title," + "product" + "." + "description" + ",exhibitor.company,user_favorite_product.product_id FROM product LEFT JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE product.product_id=" + product_id + " ORDER BY title COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if(cursor.moveToFirst()){
                product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                if (cursor.getString(4) != null) {
                    product.setFavorite(true);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

    return product;
    }

    /**
     * Columns 3 and 4 are both first_name; column 5 is non-null only when the product has a
     * favorite row. The inner join with visitor drops products whose exhibitor has no visitor row.
     */
    public ArrayList<Product> obtainProductsByExhibitorId(long exhibitor_id) {
        ArrayList<Product> allProducts = new ArrayList<Product>();
        String sql = "SELECT product.product_id," + "title," + "description" + ","  +"first_name" + ","  +"first_name" + ",user_favorite_product.product_id FROM product JOIN visitor ON visitor.exhibitor_id=product.exhibitor_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE product.exhibitor_id=" + exhibitor_id + " ORDER BY title COLLATE LOCALIZED";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                if (cursor.getString(5) != null) {
                    product.setFavorite(true);
                }
                allProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return allProducts;
    }

    /**
     * Returns 0 when no product has this id.
     */
    public long obtainProductExhibitorIdById(long product_id) {
        long exhibitor_id = 0;
        String sql = "SELECT exhibitor_id FROM product WHERE product_id=" + product_id;

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if(cursor.moveToFirst()){
                exhibitor_id = cursor.getLong(cursor.getColumnIndex("exhibitor_id"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        return exhibitor_id;
    }

    /**
     * Products in one category. GROUP BY product_id keeps one row per product when joins repeat
     * it; column 5 marks favorites as above.
     */
    public ArrayList<Product> obtainProductsWithCategoryId(long category_id) {
        ArrayList<Product> aryProducts = new ArrayList<Product>();
        String sql = "SELECT product.product_id," + "title," + "description" + ","  +"first_name" + ","  +"first_name" + ",user_favorite_product.product_id FROM product JOIN visitor ON visitor.exhibitor_id=product.exhibitor_id JOIN relation_product_category ON product.product_id=relation_product_category.product_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE category_id=" + category_id + " GROUP BY product.product_id ORDER BY " + "title COLLATE LOCALIZED";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("description")), cursor.getString(cursor.getColumnIndex("first_name")));
                if (cursor.getString(5) != null) {
                    product.setFavorite(true);
                }
                aryProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryProducts;
    }

    /**
     * Matched with LIKE, so % and _ in the argument act as wildcards. A null country becomes the
     * string "null" through String.valueOf.
     */
    public ArrayList<Product> obtainProductsWithCountry(String country) {
        ArrayList<Product> aryProducts = new ArrayList<Product>();
        String sql = "SELECT product.product_id," + "product" + ".title," + "product" + "." + "description" + ","  +"visitor.first_name" + ","  +"visitor.first_name" + ",user_favorite_product.product_id FROM product JOIN visitor ON visitor.exhibitor_id=product.exhibitor_id LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id WHERE country LIKE ?";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(country)});
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                Product product = new Product(cursor.getLong(0), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("description")), cursor.getString(cursor.getColumnIndex("first_name")));
                if (cursor.getString(5) != null) {
                    product.setFavorite(true);
                }
                aryProducts.add(product);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return aryProducts;
    }


    /**
     * All speakers, one row each. The LEFT JOIN keeps speakers without a user_connection row, and
     * GROUP BY collapses those with several rows. Sorted by last name, then first name, in the
     * current locale.
     */
    public ArrayList<Speaker> getAllSpeaker() {

        ArrayList<Speaker> allSpeakers = new ArrayList<Speaker>();

        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker LEFT JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " GROUP BY speaker.speaker_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                allSpeakers.add(new Speaker(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();

        }
        return allSpeakers;
    }

    public ArrayList<Speaker> getAllFavoriteSpeakers() {

        ArrayList<Speaker> allSpeakers = new ArrayList<Speaker>();

        // The inner join limits the result to speakers whose account has a user_connection row.
        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";


        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                allSpeakers.add(new Speaker(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return allSpeakers;
    }


    /**
     * Speakers linked to the event through relation_event_speaker, one row per speaker, with the
     * same ordering as the full list.
     */
    public ArrayList<Speaker> obtainSpeakersByEventId(long event_id) {

        ArrayList<Speaker> arySpeakers = new ArrayList<Speaker>();
        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker JOIN relation_event_speaker" + " ON speaker.speaker_id=relation_event_speaker.speaker_id" + " LEFT JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " WHERE relation_event_speaker.event_id=" + event_id + " GROUP BY speaker.speaker_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            // looping through all rows and adding to list
            for (boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()) {
                arySpeakers.add(new Speaker(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }

        Log.d("DBHelperCommon", "speakers: " + String.valueOf(arySpeakers.size()));
        return arySpeakers;
    }

    /**
     * Returns null when no speaker has this id.
     */
    public Speaker obtainSpeakerById(long speaker_id) {
        Speaker speaker = null;
        String sql = "SELECT " + Constants.TABLE_SPEAKER_COLUMNS + " FROM speaker LEFT JOIN user_connection" + " ON speaker.account_id=user_connection.user_id" + " WHERE speaker_id=" + speaker_id + " GROUP BY speaker.speaker_id" + " ORDER BY speaker.last_name COLLATE LOCALIZED,speaker.first_name COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);

            if(cursor.moveToFirst()){
                speaker = new Speaker(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();
        }
        return speaker;
    }

    public ArrayList<Exhibitor> getAllExhibitors() {

        ArrayList<Exhibitor> all_exhibitors = new ArrayList<Exhibitor>();

        // COUNT(user_id) ignores the NULLs produced by the LEFT JOIN, so isFavorite is 0 for
        // exhibitors without a user_connection row. GROUP BY exhibitor_id gives one row per
        // exhibitor even with several stands. The LEFT JOINs keep exhibitors that lack a stand,
        // hall or visitor row.
        String select_all_exhibitors = "SELECT  DISTINCT " + Constants.TABLE_EXHIBITOR_COLUMNS + ","+ "COUNT(user_id) AS isFavorite" + "," + Constants.TABLE_VISITOR_COLUMNS + "," + Constants.tableColumnASCustomName("hall", "title")+ "," + Constants.TABLE_STAND_COLUMNS+" FROM exhibitor" + " LEFT JOIN stand ON stand.exhibitor_id=exhibitor.exhibitor_id" + " LEFT JOIN user_connection ON exhibitor.account=user_id" + " LEFT JOIN visitor ON visitor.visitor_id=exhibitor.account" + " LEFT JOIN hall ON stand.hall_id=hall.hall_id" + " GROUP BY exhibitor.exhibitor_id" + " ORDER BY exhibitor.company COLLATE LOCALIZED";

        Cursor cursor = null;
        w.lock();
        try {
            cursor = getReadableDatabase().rawQuery(select_all_exhibitors, null);
            // looping through all rows and adding to list
            if (cursor != null) {
                for(boolean isEnd = cursor.moveToFirst(); isEnd; isEnd = cursor.moveToNext()){
                    Exhibitor exhibitor = getExhibitorFromCursor(cursor);
                    all_exhibitors.add(exhibitor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            w.unlock();

        }
        return all_exhibitors;
    }

}
