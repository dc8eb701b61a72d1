/*
 * Reads and writes rows of the alarm table through a SQLiteDatabase that the caller supplies,
 * mapping Alarm objects to the column names in MedicalTable. insert and the full update copy
 * almost the same set of fields, and each row is addressed by its _id, passed as a string and
 * bound as a selection argument. A second update overload changes only the status column.
 * queryById builds one Alarm from a single row, while queryAll hands back an open Cursor over a
 * fixed column list. The class never opens or closes the database itself.
 */
package com.example.horusch.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.horusch.bean.Alarm;

public class AlarmDao{
    private SQLiteDatabase mDB;
    public  AlarmDao(SQLiteDatabase database){
        this.mDB = database;
    }

    /**
     * Writes every alarm column except _id, which the table autoincrements. The row id returned by
     * SQLiteDatabase.insert (or -1 on failure) is discarded, so callers cannot learn the new id
     * from here.
     */
    public void insert(Alarm am){
        ContentValues cv = new ContentValues();
        cv.put(MedicalTable.TAB_CONTENT,am.getContent());
        cv.put(MedicalTable.TAB_FIRST,am.getFirstTime());
        cv.put(MedicalTable.TAB_SECOND,am.getSecondTime());
        cv.put(MedicalTable.TAB_THIRD,am.getThirdTime());
        cv.put(MedicalTable.TAB_FOURTH,am.getFourthTime());
        cv.put(MedicalTable.TAB_FIFTH,am.getFifthTime());
        cv.put(MedicalTable.TAB_REQUESTCODE_1,am.getRequestCode1());
        cv.put(MedicalTable.TAB_REQUESTCODE_2,am.getRequestCode2());
        cv.put(MedicalTable.TAB_REQUESTCODE_3,am.getRequestCode3());
        cv.put(MedicalTable.TAB_REQUESTCODE_4,am.getRequestCode4());
        cv.put(MedicalTable.TAB_REQUESTCODE_5,am.getRequestCode5());
        cv.put(MedicalTable.TAB_BELLNAME,am.getBellName());
        cv.put(MedicalTable.TAB_BELLPATH,am.getBellPath());
        cv.put(MedicalTable.TAB_STATUS,am.getStatus());
        cv.put(MedicalTable.TAB_TYPE,am.getBellPath());
        cv.put(MedicalTable.TAB_TAG,am.getTag());
        cv.put(MedicalTable.TAB_DRAG,am.getDrag());
        cv.put(MedicalTable.TAB_TEL,am.getTel());
        cv.put(MedicalTable.TAB_STARTTIME,am.getStartTime());
        mDB.insert(MedicalTable.TAB_ALARM_NAME, null, cv);
    }

    /**
     * The id is bound through the ? placeholder, so only the row with that _id is removed; an id
     * with no matching row deletes nothing and raises no error.
     */
    public void delete(String id){
        String[] where = new String[]{id};
        String whereClause = MedicalTable.TAB_ID+"=?";
        mDB.delete(MedicalTable.TAB_ALARM_NAME,whereClause,where);
    }

    /**
     * Unlike insert, this does not write tag, so that column keeps its stored value.
     */
    public void update(String id,Alarm am){
        String[] where = new String[]{id};
        String whereClause = MedicalTable.TAB_ID+"=?";
        ContentValues cv = new ContentValues();
        cv.put(MedicalTable.TAB_CONTENT,am.getContent());
        cv.put(MedicalTable.TAB_FIRST,am.getFirstTime());
        cv.put(MedicalTable.TAB_SECOND,am.getSecondTime());
        cv.put(MedicalTable.TAB_THIRD,am.getThirdTime());
        cv.put(MedicalTable.TAB_FOURTH,am.getFourthTime());
        cv.put(MedicalTable.TAB_FIFTH,am.getFifthTime());
        cv.put(MedicalTable.TAB_REQUESTCODE_1,am.getRequestCode1());
        cv.put(MedicalTable.TAB_REQUESTCODE_2,am.getRequestCode2());
        cv.put(MedicalTable.TAB_REQUESTCODE_3,am.getRequestCode3());
        cv.put(MedicalTable.TAB_REQUESTCODE_4,am.getRequestCode4());
        cv.put(MedicalTable.TAB_REQUESTCODE_5,am.getRequestCode5());
        cv.put(MedicalTable.TAB_BELLNAME,am.getBellName());
        cv.put(MedicalTable.TAB_BELLPATH,am.getBellPath());
        cv.put(MedicalTable.TAB_STATUS,am.getStatus());
        cv.put(MedicalTable.TAB_TYPE,am.getBellPath());
        cv.put(MedicalTable.TAB_DRAG,am.getDrag());
        cv.put(MedicalTable.TAB_TEL,am.getTel());
        cv.put(MedicalTable.TAB_STARTTIME,am.getStartTime());
        mDB.update(MedicalTable.TAB_ALARM_NAME,cv,whereClause,where);
    }

    /**
     * Touches only the status column, leaving every other stored value of the row unchanged.
     */
    public void update(String id,String isOpen){
        String[] where = new String[]{id};
        String whereClause = MedicalTable.TAB_ID+"=?";
        ContentValues cv = new ContentValues();
        cv.put(MedicalTable.TAB_STATUS,isOpen);
        mDB.update(MedicalTable.TAB_ALARM_NAME,cv,whereClause,where);
    }

    /**
     * Expects a row with this _id to exist. The result of moveToNext is not checked, so when
     * nothing matches, the getString calls below throw on the empty cursor.
     */
    public Alarm queryById(String id){
        String selection = MedicalTable.TAB_ID+"=?";
        String[] where = new String[]{id};
        Cursor c = mDB.query(MedicalTable.TAB_ALARM_NAME,null,selection,where,null,null,null);
        c.moveToNext();
        // Columns are located by name with getColumnIndex, so their physical order in the table
        // does not matter here.
        String content = c.getString(c.getColumnIndex(MedicalTable.TAB_CONTENT));
        String firstTime = c.getString(c.getColumnIndex(MedicalTable.TAB_FIRST));
        String secondTime = c.getString(c.getColumnIndex(MedicalTable.TAB_SECOND));
        String thirdTime = c.getString(c.getColumnIndex(MedicalTable.TAB_THIRD));
        String fourthTime = c.getString(c.getColumnIndex(MedicalTable.TAB_FOURTH));
        String fifthTime = c.getString(c.getColumnIndex(MedicalTable.TAB_FIFTH));
        String requestCode1 = c.getString(c.getColumnIndex(MedicalTable.TAB_REQUESTCODE_1));
        String requestCode2 = c.getString(c.getColumnIndex(MedicalTable.TAB_REQUESTCODE_2));
        String requestCode3 = c.getString(c.getColumnIndex(MedicalTable.TAB_REQUESTCODE_3));
        String requestCode4 = c.getString(c.getColumnIndex(MedicalTable.TAB_REQUESTCODE_4));
        String requestCode5 = c.getString(c.getColumnIndex(MedicalTable.TAB_REQUESTCODE_5));
        String bellName = c.getString(c.getColumnIndex(MedicalTable.TAB_BELLNAME));
        String bellPath = c.getString(c.getColumnIndex(MedicalTable.TAB_BELLPATH));
        String status = c.getString(c.getColumnIndex(MedicalTable.TAB_STATUS));
        String type = c.getString(c.getColumnIndex(MedicalTable.TAB_TYPE));
        String drag = c.getString(c.getColumnIndex(MedicalTable.TAB_DRAG));
        String tel = c.getString(c.getColumnIndex(MedicalTable.TAB_TEL));
        String startTime = c.getString(c.getColumnIndex(MedicalTable.TAB_STARTTIME));
        // All values are already copied into local strings, so the cursor can be closed before the
        // Alarm is built.
        c.close();
        // The id argument is reused instead of reading _id back. The tag column is not read; the
        // constructor gets a literal 0 as its seventeenth argument.
        Alarm am = new Alarm(id,content,firstTime,secondTime,thirdTime,fourthTime,fifthTime,requestCode1,requestCode2,requestCode3,requestCode4,requestCode5,bellName,bellPath,status,type,0,drag,tel,startTime);
        return am;
    }

    /**
     * The returned cursor stays open, and the caller must close it. It includes _id, which
     * CursorAdapter needs, but it leaves out bellname and bellpath.
     */
    public Cursor queryAll(){
        String[] cols = new String[]{MedicalTable.TAB_ID,MedicalTable.TAB_FIRST,MedicalTable.TAB_SECOND,MedicalTable.TAB_THIRD,MedicalTable.TAB_FOURTH,MedicalTable.TAB_FIFTH,MedicalTable.TAB_REQUESTCODE_1,MedicalTable.TAB_REQUESTCODE_2,MedicalTable.TAB_REQUESTCODE_3,MedicalTable.TAB_REQUESTCODE_4,MedicalTable.TAB_REQUESTCODE_5,MedicalTable.TAB_TYPE,MedicalTable.TAB_STATUS,MedicalTable.TAB_TAG,MedicalTable.TAB_DRAG,MedicalTable.TAB_CONTENT,MedicalTable.TAB_STARTTIME,MedicalTable.TAB_TEL};
        return mDB.query(MedicalTable.TAB_ALARM_NAME,cols,null,null,null,null,null);
    }
}
