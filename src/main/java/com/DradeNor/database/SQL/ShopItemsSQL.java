/*
 * Stores the shop catalogue in the SQLite table shop_items, with one set of rows per user email.
 * It reads the catalogue back joined with subscription, chart and download rows. Rows come in
 * through resaveShopItemsToDB, and clear removes them for one user. onCreate builds the table and
 * then runs onUpgrade from version 1, so new and upgraded databases end with the same columns.
 * Each reader takes a template constant, splices a filter into [CONDITION] or placeholders into
 * [SKUS], binds the user email to each email placeholder, and maps each cursor row to a ShopItem
 * or ShopItemState. Most readers take the user from UserInfo; the SKU overload takes it as an
 * argument.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.ProductData;

import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.activity.shop.Pages;
import com.DradeNor.database.model.ShopItem;
import com.DradeNor.downloadmanager.state.TaskState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import utils.LogUtils;
import utils.UserInfo;

public class ShopItemsSQL {
    public static final String BASEMAP_SKU = "999014";
    /**
     * Placeholder order is shop email first, then subscription email, then one value per SKU.
     * [SKUS] must be replaced by that many placeholders before the query runs. ispurchased is 1
     * when a subscription row joined. Because s.user_email=? sits in WHERE, rows come back only
     * for products that have a subscription row for that email.
     */
    public static final String SQL_GET_SHOP_ITEMS_BY_SKUS = "SELECT m.product_id,m.sku,m.name,m.subname,m.description,m.summary,"
            + "m.category,m.is_bundle,m.picture,m.price_usd,m.price_gbp,m.price_eur,m.user_email,m.is_available,"
            + "m.license_period,"
            + "s.product_id NOT NULL ispurchased,s.expires,s.file_size,s.has_update FROM shop_items m "
            + "LEFT JOIN subscriptions s ON m.product_id=s.product_id "
            + "WHERE (m.is_available OR ( NOT m.is_available AND ispurchased)) AND m.user_email=? AND s.user_email=? AND m.sku IN ([SKUS])";
    /**
     * The three email placeholders bind in order to subscriptions, charts and shop_items. Any
     * placeholder spliced in through [CONDITION] follows them. GROUP BY product_id collapses
     * duplicate join rows to one row per product. Purchased items sort first, then names sort
     * case-insensitively.
     */
    public static final String SQL_GET_SHOP_ITEMS = "SELECT m.product_id,m.sku,m.name,m.subname,m.description,m.summary,"
            + "m.category,m.is_bundle,m.picture,m.price_usd,m.price_gbp,m.price_eur,m.user_email,m.is_available,"
            + "m.license_period,"
            + "s.product_id NOT NULL ispurchased,s.expires,s.file_size,s.has_update,s.user_email,"
            + "p.active FROM shop_items m "
            + "LEFT JOIN subscriptions s ON m.product_id=s.product_id AND s.user_email=? "
            + "LEFT JOIN charts p ON m.product_id=p.product_id AND p.user_email=? "
            + "WHERE (m.is_available OR ( NOT m.is_available AND ispurchased)) AND m.user_email=? [CONDITION] "
            + "GROUP BY m.product_id ORDER BY ispurchased DESC, UPPER(m.name) ASC";
    /**
     * The shop email is aliased shopUserEmail and the chart email ownerUserEmail, so both stay
     * readable beside d.user_email, which has the same column name. Downloads join on task_id
     * equal to product_id. Only two email placeholders exist here, for subscriptions and
     * shop_items, because the charts join has no email filter. After the SKU key, rows sort
     * purchased first, then products with a charts row, then by name.
     */
    public static final String SQL_GET_SHOP_ITEMS_WITH_DOWNLOAD_STATE = "SELECT "
            + "m.product_id,m.sku,m.name,m.subname,m.description,m.summary,"
            + "m.category,m.is_bundle,m.picture,m.price_usd,m.price_gbp,m.price_eur,m.is_available,"
            + "m.license_period,"
            + "m.user_email shopUserEmail,"
            + "s.product_id NOT NULL ispurchased,s.expires,s.file_size,s.has_update,"
            + "p.active ,p.user_email ownerUserEmail,"
            + "d.task_id,d.task_type,d.state,d.file_path,d.total_size,"
            + "d.downloaded_size,d.info,d.user_email,d.extra "
            + "FROM shop_items m "
            + "LEFT JOIN subscriptions s ON m.product_id=s.product_id AND s.user_email=? "
            + "LEFT JOIN charts p ON m.product_id=p.product_id "
            + "LEFT JOIN downloads d ON m.product_id=d.task_id "
            + "WHERE (m.is_available OR ( NOT m.is_available AND ispurchased)) AND m.user_email=? [CONDITION] AND  m.sku != 999014 "
            + "GROUP BY m.product_id ORDER BY CASE m.sku WHEN '999014' THEN 0 ELSE 1 END, "
            + "ispurchased DESC, p.active NOT NULL DESC, UPPER(m.name) ASC";
    /**
     * Subscriptions and charts join on product_id alone, so the first row returned decides which
     * joined values are used.
     */
    public static final String SQL_GET_SHOP_ITEM = "SELECT m.product_id,m.sku,m.name,m.subname,m.description,m.summary,"
            + "m.category,m.is_bundle,m.picture,m.price_usd,m.price_gbp,m.price_eur,m.user_email,m.is_available,"
            + "m.license_period,"
            + "s.product_id NOT NULL ispurchased,s.expires,s.file_size,s.has_update,"
            + "p.active FROM shop_items m "
            + "LEFT JOIN subscriptions s ON m.product_id=s.product_id "
            + "LEFT JOIN charts p ON m.product_id=p.product_id "
            + "WHERE (m.user_email=? AND m.product_id=?) ";

    /**
     * The same helper serves every read and write. Transactions are opened and closed on the
     * database it returns.
     */
    public final SQLiteOpenHelper mDb;

    /**
     * The table has no license_period column. onUpgrade adds it, which is why onCreate runs the
     * upgrade path straight after creating the table.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + Table.NAME + "(" + Table.COL_ID + " INTEGER PRIMARY KEY, "
            + Table.COL_PRODUCT_ID + " INTEGER NOT NULL, "
            + Table.COL_SKU + " TEXT DEFAULT '', "
            + Table.COL_NAME + " TEXT DEFAULT '',"
            + Table.COL_SUBNAME + " TEXT DEFAULT '', "
            + Table.COL_DESCRIPTION + " TEXT DEFAULT '', "
            + Table.COL_SUMMARY + " TEXT DEFAULT '', "
            + Table.COL_CATEGORY + " TEXT DEFAULT '', "
            + Table.COL_IS_BUNDLE + " INTEGER DEFAULT '0', "
            + Table.COL_PICTURE + " TEXT DEFAULT '', "
            + Table.COL_PRICE_USD + " REAL DEFAULT '0.0', "
            + Table.COL_PRICE_GBP + " REAL DEFAULT '0.0', "
            + Table.COL_PRICE_EUR + " REAL DEFAULT '0.0', "
            + Table.COL_USER_EMAIL + " TEXT DEFAULT '', "
            + Table.COL_IS_AVAILABLE + " INTEGER DEFAULT '1' )";

    public ShopItemsSQL(SQLiteOpenHelper db) {
        mDb = db;
    }

    /**
     * Removes only the current user's rows. endTransaction sits in finally, so a failed delete is
     * rolled back instead of leaving the transaction open.
     */
    public void clear(){
        mDb.getWritableDatabase().beginTransaction();
        try {
            mDb.getWritableDatabase().delete(
                    Table.NAME,
                    Table.COL_USER_EMAIL+" =? ",
                    new String[] { UserInfo.getInstance().getEmail() });
            mDb.getWritableDatabase().setTransactionSuccessful();
        } finally {
            mDb.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Passing version 1 sends a fresh table through every upgrade case. The CREATE IF NOT EXISTS
     * there is then a no-op, and the ALTER adds license_period.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        onUpgrade(db, 1);
    }

    /**
     * Inserts one new row per product under the current user's email, all inside one transaction.
     * Existing rows are neither updated nor deleted, and _id is assigned by SQLite.
     */
    public void resaveShopItemsToDB(List<ProductData> allShopItems) {
        mDb.getWritableDatabase().beginTransaction();
        ContentValues cv = new ContentValues();
        for (ProductData item : allShopItems) {
            // The single ContentValues is reused, so it is emptied each pass to keep no value from
            // the previous product.
            cv.clear();
            cv.put(Table.COL_PRODUCT_ID, item.getProductId());
            cv.put(Table.COL_SKU, item.getSKU());
            cv.put(Table.COL_NAME, item.getName());
            cv.put(Table.COL_SUBNAME, item.getSubname());
            cv.put(Table.COL_DESCRIPTION, item.getDescription());
            cv.put(Table.COL_SUMMARY, item.getSummary());
            cv.put(Table.COL_CATEGORY, item.getCategory());
            // Booleans are stored as "1" or "0", and readers decode them with getInt == 1.
            cv.put(Table.COL_IS_BUNDLE, item.isBundle() ? "1" : "0");
            cv.put(Table.COL_PICTURE, item.getPictureUrl());
            cv.put(Table.COL_PRICE_USD, item.getPrice().getUsd());
            cv.put(Table.COL_PRICE_GBP, item.getPrice().getGbp());
            cv.put(Table.COL_PRICE_EUR, item.getPrice().getEur());
            cv.put(Table.COL_USER_EMAIL, UserInfo.getInstance().getEmail());
            cv.put(Table.COL_IS_AVAILABLE, item.isAvailable() ? "1" : "0");
            cv.put(Table.COL_LICENSE_PERIOD, item.getLicensePeriod());
            mDb.getWritableDatabase().insert(Table.NAME, null, cv);
        }
        // The inserts are committed only when the loop finishes. This is the single commit point
        // for the whole list.
        mDb.getWritableDatabase().setTransactionSuccessful();
        mDb.getWritableDatabase().endTransaction();
    }

    /**
     * Cases have no break, so each one falls through to the end. For example, oldVersion 3 creates
     * the table and then adds license_period, while oldVersion 7 runs only the ALTER. Versions
     * outside 1 to 23 change nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion){
            case 1://onUpgradeFrom1
            case 2://onUpgradeFrom2
            case 3://onUpgradeFrom3
            case 4://onUpgradeFrom4
            case 5://onUpgradeFrom5
                db.execSQL(SQL_CREATE_TABLE);
            case 6://onUpgradeFrom6
            case 7://onUpgradeFrom7
            case 8://onUpgradeFrom8
            case 9://onUpgradeFrom9
            case 10://onUpgradeFrom10
            case 11://onUpgradeFrom11
            case 12://onUpgradeFrom12
            case 13://onUpgradeFrom13
            case 14://onUpgradeFrom14
            case 15://onUpgradeFrom15
            case 16://onUpgradeFrom16
            case 17://onUpgradeFrom17
            case 18://onUpgradeFrom18
            case 19://onUpgradeFrom19
            case 20://onUpgradeFrom20
            case 21://onUpgradeFrom21
            case 22://onUpgradeFrom22
            case 23://onUpgradeFrom23
                // Reached by every version from 1 to 23, so the column is added exactly once on
                // each upgrade path.
                db.execSQL("ALTER TABLE "+Table.NAME+" ADD "+Table.COL_LICENSE_PERIOD+" TEXT");
        }
    }

    /**
     * Lists every available item of the page's category, with no search and with purchased bundles
     * kept.
     */
    public ArrayList<ShopItem> getShopItems(Pages type) {
        return getShopItems(type, false, "", false, true);
    }

    /**
     * Purchased bundles are dropped from the chart list. An empty searchText adds no name filter.
     */
    public ArrayList<ShopItem> getShopItemsCharts(boolean purchasedOnly, String searchText){
        return getShopItems(Pages.CHARTS, purchasedOnly, searchText, true, true);
    }
    
    /**
     * Expired subscriptions stay in the result, because this path passes includeExpired as true.
     */
    public Pair<BiMap<Long,Integer>, List<ShopItemState>> getShopItemsChartsWithState(boolean purchasedOnly, String searchText){
        return getShopItemsWithDownloadState(Pages.CHARTS, purchasedOnly, searchText, true, true);
    }

    /**
     * With includeExpired false, items whose subscription has expired or who have no subscription
     * row are left out.
     */
    public Pair<BiMap<Long,Integer>, List<ShopItemState>> getShopItemsChartsWithState(boolean purchasedOnly, boolean includeExpired, boolean availableOnly, String searchText){
        return getShopItemsWithDownloadState(Pages.CHARTS, purchasedOnly, includeExpired, searchText, true, availableOnly);
    }

    /**
     * Compares the SKU string exactly, so a null SKU is never hidden.
     */
    private static boolean isHiddenProduct(String productSKU) {
        return "99101".equals(productSKU);
    }

    /**
     * Builds the WHERE tail in steps: category by page, then the purchased and availability
     * filters, then the name prefix, then the bundle exclusion. Pages with no case add no category
     * filter.
     */
    private ArrayList<ShopItem> getShopItems(Pages type, boolean purchasedOnly, String searchText, boolean removePurchasedBundle, boolean onlyAvailable) {
        ArrayList<ShopItem> chartsList = new ArrayList<>();
        String condition = " ";
        switch (type) {
            case CHARTS:
                condition += " AND m.category='charts'";
                break;
            case PLATES:
                condition += " AND m.category='content'";
                break;
            case MEMBERSHIPS:
                condition += " AND m.category like '%membership%'";
                break;
        }

        // ispurchased is a select-list alias, which SQLite accepts in WHERE.
        if (purchasedOnly) {
            condition += " AND ispurchased";
        }

        if (onlyAvailable) {
            condition += " AND is_available";
        }

        // One copy of the email for each of the three email placeholders, in the template's order.
        String email = UserInfo.getInstance().getEmail();
        List<String> args = new ArrayList<>();
        args.add(email);
        args.add(email);
        args.add(email);

        // The search placeholder comes after the three emails because [CONDITION] follows
        // m.user_email=?. For example, "Nor" binds "Nor%", which matches names that start with
        // Nor.
        if (!TextUtils.isEmpty(searchText)) {
            condition += " AND m.name like ?";
            args.add(searchText + "%");
        }

        // The bundle exclusion is appended last, after the search placeholder, and it adds no
        // argument.
        final String SQL = SQL_GET_SHOP_ITEMS
                .replace("[CONDITION]", removePurchasedBundle ? condition + " AND NOT( is_bundle AND ispurchased )" : condition);

        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL, args.toArray(new String[0]));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String sku = cursor.getString(cursor.getColumnIndex(Table.COL_SKU));
                    // continue inside do-while still runs moveToNext, so a hidden SKU is skipped
                    // and the loop goes on.
                    if (isHiddenProduct(sku))
                        continue;
                    int foreignKey = cursor.getInt(cursor.getColumnIndex(Table.COL_PRODUCT_ID));
                    String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
                    String shortDescription = cursor.getString(cursor.getColumnIndex(Table.COL_SUBNAME));
                    String description = cursor.getString(cursor.getColumnIndex(Table.COL_DESCRIPTION));
                    String summary = cursor.getString(cursor.getColumnIndex(Table.COL_SUMMARY));
                    String category = cursor.getString(cursor.getColumnIndex(Table.COL_CATEGORY));
                    boolean isBundle = cursor.getInt(cursor.getColumnIndex(Table.COL_IS_BUNDLE)) == 1;
                    String image = cursor.getString(cursor.getColumnIndex(Table.COL_PICTURE));
                    float price_usd = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_USD));
                    float price_gbp = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_GBP));
                    float price_eur = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_EUR));
                    String email_fk = cursor.getString(cursor.getColumnIndex(Table.COL_USER_EMAIL));
                    // ispurchased, expires, file_size, has_update and active come from the joined
                    // tables and are looked up by their selected names.
                    boolean isPurchased = cursor.getInt(cursor.getColumnIndex("ispurchased")) == 1;
                    long expires = cursor.getLong(cursor.getColumnIndex("expires"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                    boolean hasUpdate = cursor.getInt(cursor.getColumnIndex("has_update")) == 1;
                    boolean active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
                    String licensePeriod = cursor.getString(cursor.getColumnIndex(Table.COL_LICENSE_PERIOD));
                    ShopItem shopItem = new ShopItem(foreignKey, sku, name, shortDescription, description, summary,
                            category, isBundle, image, price_usd, price_gbp, price_eur, email_fk,
                            isPurchased, expires, fileSize, hasUpdate, active, licensePeriod);
                    chartsList.add(shopItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception is logged, and any items already read are still returned.
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return chartsList;
    }

    /**
     * Same query with includeExpired fixed to true.
     */
    @NonNull
    private Pair<BiMap<Long, Integer>, List<ShopItemState>> getShopItemsWithDownloadState(Pages type, boolean purchasedOnly, String searchText, boolean removePurchasedBundle, boolean onlyAvailable) {
        return getShopItemsWithDownloadState(type, purchasedOnly, true, searchText, removePurchasedBundle, onlyAvailable);
    }

    /**
     * Returns a BiMap from product id to position in the list, alongside the list itself. Callers
     * can find an item's row by id, or an id by row.
     */
    @NonNull
    private Pair<BiMap<Long, Integer>, List<ShopItemState>> getShopItemsWithDownloadState(Pages type, boolean purchasedOnly, boolean includeExpired, String searchText, boolean removePurchasedBundle, boolean onlyAvailable) {
        List<ShopItemState> chartsList = new ArrayList<>();
        BiMap<Long, Integer> index = HashBiMap.create();
        String condition = " ";
        switch (type) {
            case CHARTS:
                condition += " AND m.category='charts'";
                break;
            case PLATES:
                condition += " AND m.category='content'";
                break;
            case MEMBERSHIPS:
                condition += " AND m.category like '%membership%'";
                break;
        }

        if (purchasedOnly) {
            condition += " AND ispurchased";
        }

        // Only two emails are bound, one for subscriptions and one for shop_items. The search
        // value, if any, becomes the third argument.
        String email = UserInfo.getInstance().getEmail();
        List<String> args = new ArrayList<>();
        args.add(email);
        args.add(email);

        if (!TextUtils.isEmpty(searchText)) {
            condition += " AND m.name like ?";
            args.add(searchText + "%");
        }

        if (removePurchasedBundle) {
            condition += " AND NOT( is_bundle AND ispurchased )";
        }

        // expires is compared in whole seconds, since the millisecond clock is divided by 1000.
        // For example, 1234567 ms becomes 1234. A NULL expires fails the test, so items without a
        // subscription drop out.
        if (!includeExpired) {
            condition += " AND ( expires >= "+Calendar.getInstance().getTimeInMillis()/1000+" )";
        }

        // A paused task keeps its earlier row beside its state-10 rows: the item takes the task's last saved row.
        condition += " AND (d._id IS NULL OR d._id = (SELECT MAX(_id) FROM downloads WHERE task_id = d.task_id))";

        // Availability is not added here even when onlyAvailable is true. The template's base
        // WHERE still demands available or purchased.
        final String SQL = SQL_GET_SHOP_ITEMS_WITH_DOWNLOAD_STATE
                .replace("[CONDITION]", condition);

        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL, args.toArray(new String[0]));
            if (cursor != null && cursor.moveToFirst()) {
                // rowPos rises once per added item, and no row is skipped, so it always equals
                // that item's index in chartsList.
                int rowPos = 0;
                do {
                    int foreignKey = cursor.getInt(cursor.getColumnIndex(Table.COL_PRODUCT_ID));
                    String sku = cursor.getString(cursor.getColumnIndex(Table.COL_SKU));
                    String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
                    String shortDescription = cursor.getString(cursor.getColumnIndex(Table.COL_SUBNAME));
                    String description = cursor.getString(cursor.getColumnIndex(Table.COL_DESCRIPTION));
                    String summary = cursor.getString(cursor.getColumnIndex(Table.COL_SUMMARY));
                    String category = cursor.getString(cursor.getColumnIndex(Table.COL_CATEGORY));
                    boolean isBundle = cursor.getInt(cursor.getColumnIndex(Table.COL_IS_BUNDLE)) == 1;
                    String image = cursor.getString(cursor.getColumnIndex(Table.COL_PICTURE));
                    float price_usd = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_USD));
                    float price_gbp = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_GBP));
                    float price_eur = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_EUR));
                    String shopstateEmail = cursor.getString(cursor.getColumnIndex("shopUserEmail"));
                    String ownerEmail = cursor.getString(cursor.getColumnIndex("ownerUserEmail"));
                    boolean isPurchased = cursor.getInt(cursor.getColumnIndex("ispurchased")) == 1;
                    long expires = cursor.getLong(cursor.getColumnIndex("expires"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                    boolean hasUpdate = cursor.getInt(cursor.getColumnIndex("has_update")) == 1;
                    boolean active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
                    String licensePeriod = cursor.getString(cursor.getColumnIndex(Table.COL_LICENSE_PERIOD));
                    // Download columns come from the left join, so they may be NULL when a product
                    // has no download row.
                    long taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
                    int taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    long totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
                    long downloadedSize = cursor.getLong(cursor.getColumnIndex("downloaded_size"));
                    String info = cursor.getString(cursor.getColumnIndex("info"));
                    String extra = cursor.getString(cursor.getColumnIndex("extra"));
                    // The chart owner's email wins when present, and otherwise the shop row's
                    // email is used. The result feeds both the task state and the item.
                    String email_fk = TextUtils.isEmpty(ownerEmail) ? shopstateEmail : ownerEmail;
                    TaskState taskState = new TaskState(taskId, taskType, state, filePath, totalSize, downloadedSize, info, extra, email_fk);
                    ShopItemState shopItem = new ShopItemState(foreignKey, sku, name, shortDescription, description, summary,
                            category, isBundle, image, price_usd, price_gbp, price_eur, email_fk,
                            isPurchased, expires, fileSize, hasUpdate, active, licensePeriod);
                    // Every item gets a TaskState, even when no download row joined.
                    shopItem.setStateHolder(taskState);
                    chartsList.add(shopItem);

                    // GROUP BY yields one row per product, so each key is put once. For example,
                    // the third row with product 42 maps 42 to 2.
                    index.put((long) shopItem.getProductId(), rowPos++);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return new Pair<>(index, chartsList);
    }

    /**
     * Returns shop items for the given user whose SKU is in the list. Here active is always false,
     * because the query selects no chart column.
     */
    @NonNull
    public List<ShopItem> getShopItems(String userEmail, List<String> subscriptionSKUs){
        List<ShopItem> chartsList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // One placeholder per SKU keeps values out of the SQL text. For example, three SKUs
            // become "?,?,?".
            final String SQL = SQL_GET_SHOP_ITEMS_BY_SKUS.replace("[SKUS]",
                    TextUtils.join(",", Collections.nCopies(subscriptionSKUs.size(), "?")));
            // The order must match the template: shop email, then subscription email, then the
            // SKUs.
            List<String> args = new ArrayList<>();
            args.add(userEmail);
            args.add(userEmail);
            args.addAll(subscriptionSKUs);
            cursor = mDb.getReadableDatabase().rawQuery(SQL, args.toArray(new String[0]));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int foreignKey = cursor.getInt(cursor.getColumnIndex(Table.COL_PRODUCT_ID));
                    String sku = cursor.getString(cursor.getColumnIndex(Table.COL_SKU));
                    String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
                    String shortDescription = cursor.getString(cursor.getColumnIndex(Table.COL_SUBNAME));
                    String description = cursor.getString(cursor.getColumnIndex(Table.COL_DESCRIPTION));
                    String summary = cursor.getString(cursor.getColumnIndex(Table.COL_SUMMARY));
                    String category = cursor.getString(cursor.getColumnIndex(Table.COL_CATEGORY));
                    boolean isBundle = cursor.getInt(cursor.getColumnIndex(Table.COL_IS_BUNDLE)) == 1;
                    String image = cursor.getString(cursor.getColumnIndex(Table.COL_PICTURE));
                    float price_usd = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_USD));
                    float price_gbp = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_GBP));
                    float price_eur = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_EUR));
                    String email_fk = cursor.getString(cursor.getColumnIndex(Table.COL_USER_EMAIL));
                    boolean isPurchased = cursor.getInt(cursor.getColumnIndex("ispurchased")) == 1;
                    long expires = cursor.getLong(cursor.getColumnIndex("expires"));
                    long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                    boolean hasUpdate = cursor.getInt(cursor.getColumnIndex("has_update")) == 1;
                    String licensePeriod = cursor.getString(cursor.getColumnIndex(Table.COL_LICENSE_PERIOD));
                    ShopItem shopItem = new ShopItem(foreignKey, sku, name, shortDescription, description, summary,
                            category, isBundle, image, price_usd, price_gbp, price_eur, email_fk,
                            isPurchased, expires, fileSize, hasUpdate, false, licensePeriod);
                    chartsList.add(shopItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return chartsList;
    }

    /**
     * Returns null when no row matches or the query fails.
     */
    @Nullable
    public ShopItem getShopItem(int productId) {
        ShopItem result = null;
        Cursor cursor = null;
        try {
            String email = UserInfo.getInstance().getEmail();
            // The email binds to m.user_email and the id to m.product_id. The number is passed as
            // a string, as rawQuery requires.
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_SHOP_ITEM, new String[]{email, String.valueOf(productId)});
            // Only the first row is read. Any further rows from the joins are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                String sku = cursor.getString(cursor.getColumnIndex(Table.COL_SKU));
                String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
                String shortDescription = cursor.getString(cursor.getColumnIndex(Table.COL_SUBNAME));
                String description = cursor.getString(cursor.getColumnIndex(Table.COL_DESCRIPTION));
                String summary = cursor.getString(cursor.getColumnIndex(Table.COL_SUMMARY));
                String category = cursor.getString(cursor.getColumnIndex(Table.COL_CATEGORY));
                boolean isBundle = cursor.getInt(cursor.getColumnIndex(Table.COL_IS_BUNDLE)) == 1;
                String image = cursor.getString(cursor.getColumnIndex(Table.COL_PICTURE));
                float price_usd = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_USD));
                float price_gbp = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_GBP));
                float price_eur = cursor.getFloat(cursor.getColumnIndex(Table.COL_PRICE_EUR));
                String email_fk = cursor.getString(cursor.getColumnIndex(Table.COL_USER_EMAIL));
                boolean isPurchased = cursor.getInt(cursor.getColumnIndex("ispurchased")) == 1;
                long expires = cursor.getLong(cursor.getColumnIndex("expires"));
                long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                boolean hasUpdate = cursor.getInt(cursor.getColumnIndex("has_update")) == 1;
                boolean active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
                String licensePeriod = cursor.getString(cursor.getColumnIndex(Table.COL_LICENSE_PERIOD));
                // Uses the requested productId instead of reading the column, since the WHERE
                // clause makes them equal.
                result = new ShopItem(productId, sku, name, shortDescription, description, summary,
                        category, isBundle, image, price_usd, price_gbp, price_eur, email_fk,
                        isPurchased, expires, fileSize, hasUpdate, active, licensePeriod);
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Table and column names for shop_items, shared by the create statement, the inserts and the
     * cursor lookups.
     */
    public static class Table{
        public static final String NAME = "shop_items";
        public static final String COL_ID = "_id";
        public static final String COL_PRODUCT_ID = "product_id";
        public static final String COL_SKU = "sku";
        public static final String COL_NAME = "name";
        public static final String COL_SUBNAME = "subname";
        public static final String COL_DESCRIPTION = "description";
        public static final String COL_SUMMARY = "summary";
        public static final String COL_CATEGORY = "category";
        public static final String COL_IS_BUNDLE = "is_bundle";
        public static final String COL_PICTURE = "picture";
        public static final String COL_PRICE_USD = "price_usd";
        public static final String COL_PRICE_GBP = "price_gbp";
        public static final String COL_PRICE_EUR = "price_eur";
        public static final String COL_USER_EMAIL = "user_email";
        public static final String COL_IS_AVAILABLE = "is_available";
        public static final String COL_LICENSE_PERIOD = "license_period";
    }
}
