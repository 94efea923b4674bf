/*
 * Keeps a list of filing addresses for each user id in a local SQLite table. updateFilingAddresses
 * replaces a user's whole list inside one transaction, and getFilingAddresses reads it back as
 * plain address strings. The table is created by step 67 of onUpgrade, which onCreate runs from
 * the start.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.DradeNor.database.model.FilingAddress

import utils.LogUtils

class FilingAddressesSQL(val db: SQLiteOpenHelper) {

    //Table info
    object Table {
        const val NAME = "default_addresses"

        const val COL_ID = "_id"
        const val COL_USER_ID = "user_id"
        const val COL_ADDRESS = "address"
    }

    companion object {

        const val SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS ${Table.NAME}\n(\n" +
                    "    ${Table.COL_ID} INTEGER PRIMARY KEY,\n" +
                    "    ${Table.COL_USER_ID} TEXT,\n" +
                    "    ${Table.COL_ADDRESS} TEXT\n" +
                    ")"

        /**
         * The user id goes in as a bound argument for the ? placeholder, not as text spliced into
         * the SQL.
         */
        const val SQL_GET_DEFAULT_FILING_ADDRESSES = "SELECT\n" +
                "    ${Table.COL_ID},\n" +
                "    ${Table.COL_USER_ID},\n" +
                "    ${Table.COL_ADDRESS}\n" +
                "FROM ${Table.NAME}\n" +
                "WHERE ${Table.COL_USER_ID}=?"
    }


    /**
     * Reads each row for userId into a FilingAddress and returns only the address fields, in
     * cursor order. With no rows the array is empty, and after a logged exception it holds only
     * the rows read before the failure.
     */
    fun getFilingAddresses(userId: String): Array<String> {
        val filingAddresses: MutableList<FilingAddress> = mutableListOf()

        try {
            db.readableDatabase.rawQuery(
                SQL_GET_DEFAULT_FILING_ADDRESSES,
                arrayOf(userId)
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        filingAddresses.add(
                            FilingAddress(
                                pk = cursor.getInt(cursor.getColumnIndex(Table.COL_ID)),
                                userId = cursor.getString(cursor.getColumnIndex(Table.COL_USER_ID)),
                                address = cursor.getString(cursor.getColumnIndex(Table.COL_ADDRESS))
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return filingAddresses.map { it.address }.toTypedArray()
    }

    fun onCreate(db: SQLiteDatabase) {
        // Passing 1 starts the loop at 2, so step 67 creates the table on a fresh database.
        onUpgrade(db, 1)
    }

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        // Steps run from the one after oldVersion up to a fixed 70, so a database already at 67 or
        // later skips table creation.
        for (versionToMigrate in oldVersion + 1..70) {
            when (versionToMigrate) {
                67 -> {
                    db.execSQL(SQL_CREATE_TABLE)
                }
            }
        }
    }

    fun updateFilingAddresses(userId: String, addresses: List<String>) {
        val sqlDb = db.writableDatabase
        sqlDb.beginTransaction()
        try {
            //Delete all saved user addresses
            sqlDb.delete(Table.NAME, "${Table.COL_USER_ID}=?", arrayOf(userId))

            //Add back user addresses
            for (address in addresses) {
                // _id is not set, so SQLite assigns it as the integer primary key.
                val values = ContentValues()
                values.put(Table.COL_USER_ID, userId)
                values.put(Table.COL_ADDRESS, address)
                sqlDb.insert(Table.NAME, null, values)
            }

            sqlDb.setTransactionSuccessful()
        } finally {
            sqlDb.endTransaction()
        }
    }
}
