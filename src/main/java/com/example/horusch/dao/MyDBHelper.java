/*
 * Creates and migrates the SQLite schema that holds the alarm table. SQLiteOpenHelper calls
 * onCreate the first time the database file is opened, and onUpgrade when the version passed to
 * the constructor is higher than the stored version. Fresh installs get every column at once,
 * while older databases receive the missing columns through ALTER statements.
 */
package com.example.horusch.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    private Context mContext;

    public MyDBHelper(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Column names come from MedicalTable, so they match those AlarmDao uses. The table name is
     * written out literally and must stay equal to TAB_ALARM_NAME. With AUTOINCREMENT, SQLite
     * never reuses the id of a deleted row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //下面是闹钟的table
        String table2 = "create table alarm("
                + MedicalTable.TAB_ID + " integer primary key autoincrement,"
                + MedicalTable.TAB_TAG + " integer,"
                + MedicalTable.TAB_CONTENT + " varchar(100),"
                + MedicalTable.TAB_FIRST + " varchar(50),"
                + MedicalTable.TAB_SECOND + " varchar(50),"
                + MedicalTable.TAB_THIRD + " varchar(50),"
                + MedicalTable.TAB_FOURTH + " varchar(50),"
                + MedicalTable.TAB_FIFTH + " varchar(50),"
                + MedicalTable.TAB_REQUESTCODE_1 + " varchar(50),"
                + MedicalTable.TAB_REQUESTCODE_2 + " varchar(50),"
                + MedicalTable.TAB_REQUESTCODE_3 + " varchar(50),"
                + MedicalTable.TAB_REQUESTCODE_4 + " varchar(50),"
                + MedicalTable.TAB_REQUESTCODE_5 + " varchar(50),"
                + MedicalTable.TAB_BELLNAME + " varchar(50),"
                + MedicalTable.TAB_BELLPATH + " varchar(50),"
                + MedicalTable.TAB_DRAG + " varchar(50),"
                + MedicalTable.TAB_STATUS + " varchar(50),"
                + MedicalTable.TAB_TEL + " varchar(50),"
                + MedicalTable.TAB_STARTTIME + " varchar(50),"
                + MedicalTable.TAB_TYPE + " varchar(50));";
        db.execSQL(table2);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 4 or lower gets ten columns added, one statement per column,
        // because SQLite's ALTER TABLE adds a single column at a time. For example, going from
        // version 3 to 5 runs all ten statements, while going from 5 to 6 runs none. If one of
        // these columns already exists, execSQL throws and SQLiteOpenHelper rolls back the upgrade
        // transaction.
        if (oldVersion <= 4) {
            String column2 = "alter table alarm add second varchar(50)";
            db.execSQL(column2);
            String column3 = "alter table alarm add third varchar(50)";
            db.execSQL(column3);
            String column4 = "alter table alarm add fourth varchar(50)";
            db.execSQL(column4);
            String column5 = "alter table alarm add fifth varchar(50)";
            db.execSQL(column5);
            String column6 = "alter table alarm add starttime varchar(50)";
            db.execSQL(column6);
            String column7 = "alter table alarm add requestcode1 varchar(50)";
            db.execSQL(column7);
            String column8 = "alter table alarm add requestcode2 varchar(50)";
            db.execSQL(column8);
            String column9 = "alter table alarm add requestcode3 varchar(50)";
            db.execSQL(column9);
            String column10 = "alter table alarm add requestcode4 varchar(50)";
            db.execSQL(column10);
            String column11 = "alter table alarm add requestcode5 varchar(50)";
            db.execSQL(column11);
        }
    }

}
