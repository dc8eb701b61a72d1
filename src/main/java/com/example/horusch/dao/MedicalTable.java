/*
 * Holds the database file name, table names and column names as string constants shared by the
 * helper that creates the schema and by the DAO that queries it. Changing a value here changes the
 * SQL built from it but does not rename the column in a database file that already exists.
 */
package com.example.horusch.dao;

public class MedicalTable {
    public static final String DATABASE = "horusch.db";

    /**
     * CursorAdapter requires a column named _id, and AlarmDao.queryAll selects it for that
     * purpose.
     */
    public static final String TAB_ID = "_id";
    public static final String TAB_ONCE = "once";
    public static final String TAB_TWICE = "twice";
    public static final String TAB_THREETIMES = "threetimes";
    public static final String TAB_FORTIMES = "fortimes";
    public static final String TAB_FIVETIMES = "fivetimes";
    public static final String TAB_SICK = "sick_name";
    public static final String TAB_HOSPITAL = "hospital_name";
    public static final String TAB_TIME = "visit_time";
    public static final String TAB_REQUESTCODE_1 = "requestcode1";
    public static final String TAB_REQUESTCODE_2 = "requestcode2";
    public static final String TAB_REQUESTCODE_3 = "requestcode3";
    public static final String TAB_REQUESTCODE_4 = "requestcode4";
    public static final String TAB_REQUESTCODE_5 = "requestcode5";

    public static final String TAB_PIC1 = "pic_path_1";
    public static final String TAB_PIC2 = "pic_path_2";
    public static final String TAB_PIC3 = "pic_path_3";

    /**
     * This table name and the visit and picture columns above are not part of the table that
     * MyDBHelper.onCreate creates.
     */
    public static final String TAB_RECORD_NAME = "record";

    //下面是闹钟的table
    public static final String TAB_ALARM_NAME = "alarm";
    /**
     * From here to the end, the columns belong to the alarm table, matching the CREATE statement
     * in MyDBHelper and the fields AlarmDao reads and writes.
     */
    public static final String TAB_FIRST = "first";
    public static final String TAB_SECOND = "second";
    public static final String TAB_THIRD = "third";
    public static final String TAB_FOURTH = "fourth";
    public static final String TAB_FIFTH = "fifth";
    public static final String TAB_BELLNAME = "bellname";
    public static final String TAB_BELLPATH = "bellpath";
    public static final String TAB_DRAG = "drag";
    public static final String TAB_STATUS = "status";
    public static final String TAB_TAG = "tag";
    public static final String TAB_CONTENT = "content";
    public static final String TAB_TEL = "tel_name";
    public static final String TAB_STARTTIME = "starttime";

    public static final String TAB_TYPE = "type";

}
