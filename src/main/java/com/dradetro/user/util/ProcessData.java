package com.dradetro.user.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Stores rows from the server into the local table of the same name, keyed on "id". Only keys
 * that are columns of that table are written; values are stored as the text getString gives.
 * Request classes call it from background threads at the same time, so each call holds the
 * database for its whole run.
 */
public class ProcessData {

    private static ProcessData instance;
    private MyDatabaseManager myDB;

    private ProcessData(Context context) {
        myDB = MyDatabaseManager.getInstance(context);
    }

    public static synchronized ProcessData getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessData(context);
        }
        return instance;
    }

    public void processDataObject(String table, JSONObject row) throws JSONException {
        processDataArrayWithJsonString(table, null, new JSONArray().put(row), null);
    }

    public void processDataObjectWithJsonString(String table, JSONObject row, String jsonField) throws JSONException {
        processDataArrayWithJsonString(table, null, new JSONArray().put(row), jsonField);
    }

    public void processDataArray(String table, ArrayList<String> columns, JSONArray rows) throws JSONException {
        processDataArrayWithJsonString(table, columns, rows, null);
    }

    /**
     * Like processDataArray, but the value of jsonField, nested JSON, is kept as its JSON text.
     * Other nested values are left out. With no columns given, the table's own are used.
     */
    public void processDataArrayWithJsonString(String table, ArrayList<String> columns, JSONArray rows, String jsonField) throws JSONException {
        synchronized (myDB) {
            myDB.open();
            try {
                if (!myDB.isTableExists(table)) {
                    return;
                }
                if (columns == null) {
                    Cursor cursor = myDB.getColumnNames(table);
                    columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
                    cursor.close();
                }
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues contentValues = new ContentValues();
                    Iterator<String> keys = row.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = row.get(key);
                        boolean nested = value instanceof JSONObject || value instanceof JSONArray;
                        if (columns.contains(key) && (!nested || key.equals(jsonField))) {
                            contentValues.put(key, row.getString(key));
                        }
                    }
                    myDB.insertData(contentValues, table, "id", row.getString("id"));
                }
            } finally {
                myDB.close();
            }
        }
    }
}
