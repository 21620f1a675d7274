/*
 * Keeps a local SQLite cache of the parking app's data (reference lists, users, vehicles, parking
 * spots, bookings, booking slots and complaints) and turns query rows into the app's object types.
 * One shared instance wraps a SQLiteOpenHelper. Callers bracket their work with open() and
 * close(), which share a counter, so the writable database is opened by the first open() and
 * closed when the count returns to zero. Writes go through generic insert, upsert and delete
 * methods keyed by table name. Most read methods run one query, copy the columns into a new object
 * per row, log any SQL error and return what was built. Spot search also reads the chosen start
 * and end times from shared preferences and keeps only spots whose opening hours and free
 * half-hour slots cover them.
 */
package com.dradetro.user.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.dradetro.user.object.AreaObject;
import com.dradetro.user.object.BookingObject;
import com.dradetro.user.object.BookingSlotsObject;
import com.dradetro.user.object.BookingStatusObject;
import com.dradetro.user.object.CarUsersObject;
import com.dradetro.user.object.ComplainObject;
import com.dradetro.user.object.CousersObject;
import com.dradetro.user.object.FeaturedObject;
import com.dradetro.user.object.MediasObject;
import com.dradetro.user.object.MyUsersObject;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.object.RegionObject;
import com.dradetro.user.object.SlotsObject;
import com.dradetro.user.object.SpotRatesObject;
import com.dradetro.user.object.UserObject;
import com.dradetro.user.object.UserTypeObject;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.object.UsersVehicleObject;
import com.dradetro.user.object.VehicleBrandsObject;
import com.dradetro.user.object.VehicleModelsObject;
import com.dradetro.user.object.VehicleTypeObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide data access object. Every query method uses the single sqLiteDatabase handle opened
 * by open(), so callers must hold an open() while they call the other methods and must release it
 * with close() afterwards.
 */
public class MyDatabaseManager {
    /**
     * The one shared instance. getInstance creates it lazily and nothing in this class resets it,
     * so it lives as long as the process.
     */
    private static MyDatabaseManager instance = null;
    /**
     * Handle used by every query and write method. It stays null until the first open(), so
     * calling a query before that throws NullPointerException. After the counter drops to zero it
     * still refers to the closed database until the next first open() replaces it.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Owns the database file. It runs onCreate or onUpgrade the first time getWritableDatabase()
     * opens the file at a new or changed version.
     */
    private DatabaseHelper databasehelper;
    /**
     * Number of open() calls not yet matched by close(). Both methods are synchronized on this
     * instance, so concurrent callers cannot interleave their read-modify-write of this count.
     */
    private int totalConnection = 0;
    /**
     * The "my_parking" preferences. This class reads "startTime" and "endTime" for the spot hours
     * filter and the slot chain check, and "user_id" to mark a chat message as the user's own.
     */
    private SharedPreferences sharedPreferences;
    private Context context;

    /**
     * File name handed to the helper. Changing it makes the helper create a new, empty database
     * file instead of opening the existing one.
     */
    private final String DatabaseName = "DradeTro.sqlite";
    /**
     * Schema version passed to the helper. Raising it makes onUpgrade run on existing installs,
     * which drops the tables and recreates them empty, so every locally cached row is lost until
     * it is fetched again.
     */
    private final int DatabaseVersion = 12;

    final String VehiclebrandsTable           = "vehiclebrands";
    /**
     * Columns written without a type, such as name, get no type affinity in SQLite and keep
     * whatever value class is inserted. INTEGER, double (REAL) and DATETIME (NUMERIC) columns
     * convert values where they can. Every CREATE string uses "if not exists", so running one
     * against a table that already exists leaves it and its rows unchanged.
     */
    final String CreateVehiclebrandsTable     = "CREATE TABLE if not exists vehiclebrands (id INTEGER PRIMARY KEY, name, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String VehiclemodelsTable           = "vehiclemodels";
    /**
     * vehiclebrand_id ties a model to its brand. The overload getAllVehicleModels(int) filters on
     * it, and getVehicleModel looks a name up by id among active rows only.
     */
    final String CreateVehiclemodelsTable     = "CREATE TABLE if not exists vehiclemodels (id INTEGER PRIMARY KEY, name, vehiclebrand_id INTEGER, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String DistrictsTable               = "districts";
    final String CreateDistrictsTable         = "CREATE TABLE if not exists districts (id INTEGER PRIMARY KEY, name, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String AreasTable                   = "areas";
    /**
     * Each area belongs to a region through region_id and has its own coordinates. getAllArea
     * filters on region_id and sorts by name.
     */
    final String CreateAreasTable             = "CREATE TABLE if not exists areas (id INTEGER PRIMARY KEY, name, active INTEGER, region_id INTEGER, latitude double, longitude double, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String RegionsTable                 = "regions";
    /**
     * Each region points at a district through district_id. getAllRegion copies that id and the
     * coordinates into RegionObject.
     */
    final String CreateRegionsTable           = "CREATE TABLE if not exists regions (id INTEGER PRIMARY KEY, name, district_id INTEGER, active INTEGER, latitude double, longitude double, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String DiscountOffersTable          = "discountoffers";
    final String CreateDiscountOffersTable    = "CREATE TABLE if not exists discountoffers (id INTEGER PRIMARY KEY, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String SpotFaresTable               = "spotfares";
    final String CreateSpotFaresTable         = "CREATE TABLE if not exists spotfares (id INTEGER PRIMARY KEY, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String VehicleTypesTable            = "vehicletypes";
    /**
     * The column named desc is read back by getAllVehicleTypes through getColumnIndex("desc") into
     * the type's description field.
     */
    final String CreateVehicleTypesTable      = "CREATE TABLE if not exists vehicletypes (id INTEGER PRIMARY KEY, type, desc,active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String UserTypesTable               = "usertypes";
    final String CreateUserTypesTable         = "CREATE TABLE if not exists usertypes (id INTEGER PRIMARY KEY, type, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String SpotratesTable               = "spotrates";
    final String CreateSpotratesTable         = "CREATE TABLE if not exists spotrates (id INTEGER PRIMARY KEY, rate, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String BookingStatusTable           = "booking_status";
    /**
     * default_selected_in_app is copied into each BookingStatusObject. When it is 1,
     * getAllBookingStatus also starts that status as checked.
     */
    final String CreateBookingStatusTable     = "CREATE TABLE if not exists booking_status (id INTEGER PRIMARY KEY, name, default_selected_in_app INTEGER,active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String SlotsTable                   = "slots";
    /**
     * A slot's name starts with its start time as HH:MM. checkScheduleExist reads the first five
     * characters and treats each slot as half an hour long.
     */
    final String CreateSlotsTable             = "CREATE TABLE if not exists slots (id INTEGER PRIMARY KEY, name, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String UsersTable                   = "users";
    /**
     * The users rows are joined by the user_vehicle, cousers, booking and complains queries.
     * available_point and current_due are read on their own by getAvailablePoints and
     * getCurrentDue. The referral fields are copied only by getUsersInfobyUserID.
     */
    final String CreateUsersTable             = "CREATE TABLE if not exists users (id INTEGER PRIMARY KEY, name, email, phone, fbid, nid, parent, photo," +
            "notification_id INTEGER,drivinglicence,referredby_id INTEGER,booking_for_referrer INTEGER,current_due INTEGER," +
            "available_point INTEGER,referral_code,active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME, api_token);";

    final String VehiclesTable                = "vehicles";
    /**
     * vehicles.user_id is the owning user, and other users reach a vehicle through user_vehicle.
     * status and active are separate flags, and the vehicle list queries filter on different ones
     * of them.
     */
    final String CreateVehiclesTable          = "CREATE TABLE if not exists vehicles (id INTEGER PRIMARY KEY, user_id INTEGER, vehiclebrand_id INTEGER, vehiclemodel_id INTEGER, vehicletype_id INTEGER, reg_no, photo, vehiclemodel_string, color,active INTEGER, deleted INTEGER,status INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String ParkingspotsTable            = "parkingspots";
    /**
     * Spots get their price by joining spotrates on spotrate_id. open_at and close_at are text
     * whose first five characters must be HH:MM for the opening-hours filter in the spot search.
     */
    final String CreateParkingspotsTable      = "CREATE TABLE if not exists parkingspots (id INTEGER PRIMARY KEY, name, user_id INTEGER, district_id INTEGER, area_id INTEGER, phone, post_code, address, latitude double, longitude double, spotrate_id INTEGER, open_at, close_at, restrictions, facilities, active INTEGER,status INTEGER,reward_point_added INTEGER,avg_rating INTEGER,deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME, schedules);";

    final String UserTable                    = "user";
    /**
     * A separate table from users with fewer columns. Only getUserInfo reads it, by phone.
     */
    final String CreateUserTable              = "CREATE TABLE if not exists user (id INTEGER PRIMARY KEY, name, email, phone, fbid, nid, parent, photo, drivinglicence, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String CousersTable                 = "cousers";
    /**
     * Each row links a user (user_id) to another user (couser_id) with a usertype_id.
     * getAllCoUserList reads type 1 and getAllDriverList reads type 2.
     */
    final String CreateCousersTable           = "CREATE TABLE if not exists cousers (id INTEGER PRIMARY KEY, user_id INTEGER, couser_id INTEGER, usertype_id INTEGER, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME );";

    final String UserVehicleTable             = "user_vehicle";
    /**
     * Each row links a user to a vehicle with a usertype_id. The vehicle co-user list reads type 1
     * and the vehicle driver list reads type 2. A row counts only while deleted is 0.
     */
    final String CreateUserVehicleTable       = "CREATE TABLE if not exists user_vehicle (id INTEGER PRIMARY KEY, user_id INTEGER, vehicle_id INTEGER, usertype_id INTEGER, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String FeaturedTable                = "featured";
    /**
     * Photo rows for a parking spot, keyed by parkingspot_id. getAllFeaturedList returns them all,
     * and getFeaturedInfo returns the last one read.
     */
    final String CreateFeaturedTable          = "CREATE TABLE if not exists featured (id INTEGER PRIMARY KEY, photo, parkingspot_id INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String MediasTable                  = "medias";
    /**
     * A second set of photo rows per spot. getAllMediasList returns the rows not marked deleted.
     */
    final String CreateMediasTable            = "CREATE TABLE if not exists medias (id INTEGER PRIMARY KEY, photo, parkingspot_id INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String BookingTable                 = "booking";
    /**
     * A booking points at a spot, a vehicle, a driver, a user and a booking_status row. The
     * booking list queries inner-join the status, spot and vehicle tables, so a booking whose
     * referenced row is not cached drops out of those lists.
     */
    final String CreateBookingTable           = "CREATE TABLE if not exists booking (id INTEGER PRIMARY KEY, parking_date, start_at, end_at, amount, parkingspot_id INTEGER, vehicle_id INTEGER, driver_id INTEGER, user_id INTEGER, paid INTEGER, booking_status_id INTEGER, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME,total_slot INTEGER,reward_point INTEGER,reward_amount INTEGER,payable_amount INTEGER,commision_rate INTEGER,commision_amount FLOAT,cancel_fee INTEGER,spot_rating INTEGER);";

    final String BookingSlotsTable            = "bookingslots";
    /**
     * Each row marks a slot_id as taken at a spot on a booking_at date. getParkingSpotSlots
     * removes active rows of this table from the slot list to leave the free slots.
     */
    final String CreateBookingSlotsTable      = "CREATE TABLE if not exists bookingslots (id INTEGER PRIMARY KEY, booking_id INTEGER, booking_at DATETIME, slot_id INTEGER, parkingspot_id INTEGER, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    final String ComplainsTable               = "complains";
    /**
     * Complaint rows with parent 0 are listed as threads by getAllComplainList. Rows whose parent
     * holds a complaint id are read with it by getChatMessages. sourcetype 1 is the value the
     * complaint queries select on.
     */
    final String CreateComplainsTable         = "CREATE TABLE if not exists complains (id INTEGER PRIMARY KEY, title, details, photo, parent INTEGER, sourcetype INTEGER, user_id INTEGER, admin_id INTEGER, parkingspot_id INTEGER, vehicle_id INTEGER, driver_id INTEGER, booking_id INTEGER, active INTEGER, deleted INTEGER, created_at DATETIME, updated_at DATETIME, deleted_at DATETIME);";

    /**
     * Private, so instances come only from getInstance. Building the helper does not open the
     * file; that waits for the first open().
     */
    private MyDatabaseManager(Context context) {
        databasehelper  = new DatabaseHelper(context, DatabaseName, null, DatabaseVersion);
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * Creates the shared instance lazily from the application context, so the singleton does not
     * keep the caller's Activity alive. Once the instance exists, the context passed in is
     * ignored.
     */
    public static MyDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Only the call that finds the counter at zero opens the database; later calls just count, so
     * nested open()/close() pairs from different callers share one connection. Each successful
     * open() needs exactly one close(). If getWritableDatabase throws, the counter is not
     * incremented.
     */
    public synchronized MyDatabaseManager open() throws SQLException {
        if(totalConnection == 0) {
            sqLiteDatabase = databasehelper.getWritableDatabase();
        }
        totalConnection = totalConnection+1;
        return this;
    }

    /**
     * Decrements the counter and closes the helper, and with it the shared database, when the last
     * holder releases it. An extra close() would push the count below zero, and the next open()
     * would then not reopen the database.
     */
    public synchronized void close() {
        totalConnection = totalConnection-1;
        if(totalConnection == 0) {
            databasehelper.close();
        }
    }

    /**
     * Upsert: updates the rows where columnName equals columnID and inserts contentValues as a new
     * row only when no row was changed. For example, tableName "users", columnName "id" and
     * columnID "5" overwrite user 5 if it is cached and otherwise add it. SQLite errors are
     * printed and swallowed, so the caller cannot tell a failed write from a successful one.
     */
    public void insertData(ContentValues contentValues,String tableName, String columnName, String columnID) {
        showLog("tableName: "+tableName+" columnName: "+columnName+" columnValue: "+columnID);
        try {
            // update returns the number of rows changed, so a result below 1 means no row matched.
            // columnID is bound through the ? placeholder, while the table and column names are
            // joined into the SQL text.
            if(sqLiteDatabase.update(tableName, contentValues, columnName+"=?", new String[]{columnID})<1) {
                sqLiteDatabase.insert(tableName, null, contentValues);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain insert with no existence check. SQLiteDatabase.insert reports a constraint failure by
     * returning -1 instead of throwing, and that result is discarded here.
     */
    public void insertData(ContentValues contentValues,String tableName) {
        showLog("tableName: "+tableName);
        try {
            sqLiteDatabase.insert(tableName, null, contentValues);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * WHERE 0 makes the query return no rows while the cursor still carries every column name of
     * the table. The caller owns the returned cursor and must close it. This method does not catch
     * query errors.
     */
    public Cursor getColumnNames(String tableName) {
        String sqlCommand = "SELECT * FROM "+tableName+" WHERE 0";
        return sqLiteDatabase.rawQuery(sqlCommand, null);
    }

    /**
     * Returns true when sqlite_master has at least one entry whose tbl_name is the given name.
     * DISTINCT collapses the table's own entry and any index entries into one row. The name is
     * bound as a parameter, and the cursor is closed on both paths.
     */
    public boolean isTableExists(String table) {
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(table)});
        if (cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Deletes rows whose id is in whereClause, a comma-separated id list placed inside IN (...).
     * For example, tableName "booking" and whereClause "3,7" run DELETE FROM booking WHERE id IN
     * (3,7);. Returns false only when SQLite throws; deleting zero rows still returns true.
     */
    public boolean deleteData(String tableName, String whereClause) {
        try {
            String query = String.format("DELETE FROM "+tableName+" WHERE id IN (%s);", whereClause);
            sqLiteDatabase.execSQL(query);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes every row of the named table and keeps the table itself. Returns true unless SQLite
     * throws.
     */
    public boolean deleteTableData(String tableName) {
        try {
            String query = String.format("DELETE FROM "+tableName);
            sqLiteDatabase.execSQL(query);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes cached spots that no booking row refers to. Spots still referenced are kept, so the
     * spot joins in the booking list queries keep finding them.
     */
    public boolean deleteParkingspotsTableData() {
        try {
            String query = String.format("delete from parkingspots where parkingspots.id not in (select booking.parkingspot_id from booking)");
            sqLiteDatabase.execSQL(query);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes every cached booking whose booking_status_id is 1, for all users. Returns false only
     * when SQLite throws.
     */
    public boolean deleteOpenBookings() {
        try {
            String query = String.format("delete from booking where booking.booking_status_id = 1");
            sqLiteDatabase.execSQL(query);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Active, undeleted regions sorted by name, each starting unchecked. The list is created
     * before the query, so a query error returns an empty or partly filled list instead of null.
     */
    public ArrayList<RegionObject> getAllRegion() {
        ArrayList<RegionObject> arrayListExistingRegion = null;
        try {
            arrayListExistingRegion = new ArrayList<>();

            String query = "select * from regions where regions.active=1 and regions.deleted=0 order by regions.name";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                // moveToNext starts from the position before the first row, so every row,
                // including the first, is visited exactly once, and an empty result adds nothing.
                while (cursor.moveToNext()) {
                    RegionObject regionObject = new RegionObject();
                    regionObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    regionObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    regionObject.setDistrict_id(cursor.getInt(cursor.getColumnIndex("district_id")));
                    regionObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    regionObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    regionObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    regionObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    regionObject.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    regionObject.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    regionObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    regionObject.setChecked(false);
                    arrayListExistingRegion.add(regionObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingRegion;
    }

    /**
     * Active, undeleted areas of one region, sorted by name. region_id goes into the SQL as a
     * quoted literal, which still matches the INTEGER column because SQLite applies the column's
     * affinity to the literal when comparing.
     */
    public ArrayList<AreaObject> getAllArea(int region_id) {
        ArrayList<AreaObject> arrayListExistingArea = null;
        try {
            arrayListExistingArea = new ArrayList<>();

            String query = "select * from areas where region_id = '"+region_id+"' and areas.active=1 and areas.deleted=0 order by areas.name";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    AreaObject areaObject = new AreaObject();
                    areaObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    areaObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    areaObject.setRegion_id(cursor.getInt(cursor.getColumnIndex("region_id")));
                    areaObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    areaObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    areaObject.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    areaObject.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    areaObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    areaObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    areaObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    areaObject.setChecked(false);
                    arrayListExistingArea.add(areaObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingArea;
    }

    /**
     * Active, undeleted vehicle types in id order, each starting unchecked. An empty or failed
     * query returns an empty list.
     */
    public ArrayList<VehicleTypeObject> getAllVehicleTypes() {
        ArrayList<VehicleTypeObject> arrayListExistingVehicleTypes = null;
        try {
            arrayListExistingVehicleTypes = new ArrayList<>();

            String query = "select * from vehicletypes where vehicletypes.active=1 and vehicletypes.deleted=0 order by vehicletypes.id";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    VehicleTypeObject vehicleTypeObject = new VehicleTypeObject();
                    vehicleTypeObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    vehicleTypeObject.setType(cursor.getString(cursor.getColumnIndex("type")));
                    vehicleTypeObject.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    vehicleTypeObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    vehicleTypeObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    vehicleTypeObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    vehicleTypeObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    vehicleTypeObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    vehicleTypeObject.setChecked(false);
                    arrayListExistingVehicleTypes.add(vehicleTypeObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingVehicleTypes;
    }

    /**
     * Active, undeleted user types in id order, each starting unchecked. An empty or failed query
     * returns an empty list.
     */
    public ArrayList<UserTypeObject> getAllUserTypes() {
        ArrayList<UserTypeObject> arrayListExistingUserTypes = null;
        try {
            arrayListExistingUserTypes = new ArrayList<>();

            String query = "select * from usertypes where usertypes.active=1 and usertypes.deleted=0 order by usertypes.id";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    UserTypeObject userTypeObject = new UserTypeObject();
                    userTypeObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    userTypeObject.setType(cursor.getString(cursor.getColumnIndex("type")));
                    userTypeObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    userTypeObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    userTypeObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    userTypeObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    userTypeObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    userTypeObject.setChecked(false);
                    arrayListExistingUserTypes.add(userTypeObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingUserTypes;
    }

    /**
     * Active, undeleted vehicle brands in id order, for pick lists. Every object starts unchecked.
     */
    public ArrayList<VehicleBrandsObject> getAllVehicleBrands() {
        ArrayList<VehicleBrandsObject> arrayListExistingVehicleBrands = null;
        try {
            arrayListExistingVehicleBrands = new ArrayList<>();

            String query = "select * from vehiclebrands where vehiclebrands.active=1 and vehiclebrands.deleted=0 order by vehiclebrands.id";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    VehicleBrandsObject vehicleBrandsObject = new VehicleBrandsObject();
                    vehicleBrandsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    vehicleBrandsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    vehicleBrandsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    vehicleBrandsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    vehicleBrandsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    vehicleBrandsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    vehicleBrandsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    vehicleBrandsObject.setChecked(false);
                    arrayListExistingVehicleBrands.add(vehicleBrandsObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingVehicleBrands;
    }

    /**
     * All active, undeleted models of every brand in id order. The overload below narrows this to
     * one brand.
     */
    public ArrayList<VehicleModelsObject> getAllVehicleModels() {
        ArrayList<VehicleModelsObject> arrayListExistingVehicleModels = null;
        try {
            arrayListExistingVehicleModels = new ArrayList<>();

            String query = "select * from vehiclemodels where vehiclemodels.active=1 and vehiclemodels.deleted=0 order by vehiclemodels.id";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    VehicleModelsObject vehicleModelsObject = new VehicleModelsObject();
                    vehicleModelsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    vehicleModelsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    vehicleModelsObject.setVehiclebrand_id(cursor.getInt(cursor.getColumnIndex("vehiclebrand_id")));
                    vehicleModelsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    vehicleModelsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    vehicleModelsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    vehicleModelsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    vehicleModelsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    vehicleModelsObject.setChecked(false);
                    arrayListExistingVehicleModels.add(vehicleModelsObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingVehicleModels;
    }

    /**
     * Active, undeleted models of one brand in id order. The brand id is quoted in the SQL and
     * matched through the column's INTEGER affinity.
     */
    public ArrayList<VehicleModelsObject> getAllVehicleModels(int vehiclebrand_id) {
        ArrayList<VehicleModelsObject> arrayListExistingVehicleModels = null;
        try {
            arrayListExistingVehicleModels = new ArrayList<>();

            String query = "select * from vehiclemodels where vehiclebrand_id = '"+vehiclebrand_id+"' and vehiclemodels.active=1 and deleted=0 order by vehiclemodels.id";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    VehicleModelsObject vehicleModelsObject = new VehicleModelsObject();
                    vehicleModelsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    vehicleModelsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    vehicleModelsObject.setVehiclebrand_id(cursor.getInt(cursor.getColumnIndex("vehiclebrand_id")));
                    vehicleModelsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    vehicleModelsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    vehicleModelsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    vehicleModelsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    vehicleModelsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    vehicleModelsObject.setChecked(false);
                    arrayListExistingVehicleModels.add(vehicleModelsObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingVehicleModels;
    }

    /**
     * Vehicles the user owns or is linked to through a live user_vehicle row, limited to status 1
     * and not deleted; the active flag is not checked. user_vehicle appears only inside an IN
     * subquery, so a vehicle with several links still comes back once. color is not copied here.
     */
    public ArrayList<MyVehicleListObject> getAllMyAssociatedVehicleList(int user_id){
        ArrayList<MyVehicleListObject> arrayListExistingVehicleList = null;
        try {
            arrayListExistingVehicleList = new ArrayList<>();

            // user_id is joined into the SQL as a number in two places: the owner test and the
            // link subquery.
            String query = "select vehicles.* from vehicles where vehicles.deleted=0 and vehicles.status=1 and (vehicles.user_id="+user_id+" or vehicles.id in (Select user_vehicle.vehicle_id from user_vehicle where user_vehicle.user_id="+user_id+" and user_vehicle.deleted=0))";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    MyVehicleListObject myVehicleListObject = new MyVehicleListObject();
                    myVehicleListObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myVehicleListObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    myVehicleListObject.setVehicletype_id(cursor.getInt(cursor.getColumnIndex("vehicletype_id")));
                    myVehicleListObject.setVehiclebrand_id(cursor.getInt(cursor.getColumnIndex("vehiclebrand_id")));
                    myVehicleListObject.setVehiclemodel_id(cursor.getInt(cursor.getColumnIndex("vehiclemodel_id")));
                    myVehicleListObject.setVehiclemodel_string(cursor.getString(cursor.getColumnIndex("vehiclemodel_string")));
                    myVehicleListObject.setReg_no(cursor.getString(cursor.getColumnIndex("reg_no")));
                    myVehicleListObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    myVehicleListObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    myVehicleListObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    myVehicleListObject.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    myVehicleListObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    myVehicleListObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    myVehicleListObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    myVehicleListObject.setChecked(false);

                    arrayListExistingVehicleList.add(myVehicleListObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingVehicleList;
    }

    /**
     * Vehicles owned by someone else that this user is linked to. vehicles.* is the only column
     * set selected, so id, user_id and the other names refer to the vehicle's own columns. The
     * join returns a vehicle once for each matching live user_vehicle row.
     */
    public ArrayList<MyVehicleListObject> getAllOthersVehicleList(int user_id){
        ArrayList<MyVehicleListObject> arrayListExistingVehicleList = null;
        try {
            arrayListExistingVehicleList = new ArrayList<>();

            String query = "select vehicles.* from vehicles, user_vehicle where vehicles.user_id<>"+user_id+" and user_vehicle.user_id="+user_id+" and vehicles.id=user_vehicle.vehicle_id and user_vehicle.deleted=0 and vehicles.active=1 and vehicles.deleted=0";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    MyVehicleListObject myVehicleListObject = new MyVehicleListObject();
                    myVehicleListObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myVehicleListObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    myVehicleListObject.setVehicletype_id(cursor.getInt(cursor.getColumnIndex("vehicletype_id")));
                    myVehicleListObject.setVehiclebrand_id(cursor.getInt(cursor.getColumnIndex("vehiclebrand_id")));
                    myVehicleListObject.setVehiclemodel_id(cursor.getInt(cursor.getColumnIndex("vehiclemodel_id")));
                    myVehicleListObject.setReg_no(cursor.getString(cursor.getColumnIndex("reg_no")));
                    myVehicleListObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    myVehicleListObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    myVehicleListObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    myVehicleListObject.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    myVehicleListObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    myVehicleListObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    myVehicleListObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    myVehicleListObject.setVehiclemodel_string(cursor.getString(cursor.getColumnIndex("vehiclemodel_string")));
                    myVehicleListObject.setColor(cursor.getString(cursor.getColumnIndex("color")));
                    myVehicleListObject.setChecked(false);

                    arrayListExistingVehicleList.add(myVehicleListObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingVehicleList;
    }

    /**
     * Vehicles the user owns that are active and undeleted; status is not checked, unlike the
     * associated list. Includes color and the model text.
     */
    public ArrayList<MyVehicleListObject> getAllMyVehicleList(int user_id){
        ArrayList<MyVehicleListObject> arrayListExistingVehicleList = null;
        try {
            arrayListExistingVehicleList = new ArrayList<>();

            String query = "select * from vehicles where vehicles.user_id="+user_id+" and vehicles.active=1 and vehicles.deleted=0";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    MyVehicleListObject myVehicleListObject = new MyVehicleListObject();
                    myVehicleListObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myVehicleListObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    myVehicleListObject.setVehicletype_id(cursor.getInt(cursor.getColumnIndex("vehicletype_id")));
                    myVehicleListObject.setVehiclebrand_id(cursor.getInt(cursor.getColumnIndex("vehiclebrand_id")));
                    myVehicleListObject.setVehiclemodel_id(cursor.getInt(cursor.getColumnIndex("vehiclemodel_id")));
                    myVehicleListObject.setReg_no(cursor.getString(cursor.getColumnIndex("reg_no")));
                    myVehicleListObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    myVehicleListObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    myVehicleListObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    myVehicleListObject.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    myVehicleListObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    myVehicleListObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    myVehicleListObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    myVehicleListObject.setVehiclemodel_string(cursor.getString(cursor.getColumnIndex("vehiclemodel_string")));
                    myVehicleListObject.setColor(cursor.getString(cursor.getColumnIndex("color")));
                    myVehicleListObject.setChecked(false);

                    arrayListExistingVehicleList.add(myVehicleListObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingVehicleList;
    }

    /**
     * Builds the spot search list. Each active, undeleted spot with a rate gets its distance from
     * the given position and is kept only if its opening hours cover the chosen times and today's
     * free slots chain across them. The position arrives as strings; a parse failure only leaves
     * that spot's distance unset.
     */
    public ArrayList<ParkingSpotsObject> getAllDradeTroSpotsList(String currentLatitude, String currentLongitude) {
        ArrayList<ParkingSpotsObject> arrayListExistingParkingSpots = null;
        try {
            arrayListExistingParkingSpots = new ArrayList<>();

            // The inner join with spotrates drops spots whose spotrate_id has no rates row.
            // Selecting the rate under the alias rate lets setRate read it by name.
            String query = "select parkingspots.*,spotrates.rate as rate from parkingspots,spotrates where parkingspots.spotrate_id = spotrates.id and parkingspots.active=1 and parkingspots.deleted=0";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    ParkingSpotsObject parkingSpotsObject = new ParkingSpotsObject();
                    parkingSpotsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    parkingSpotsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    parkingSpotsObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    parkingSpotsObject.setDistrict_id(cursor.getInt(cursor.getColumnIndex("district_id")));
                    parkingSpotsObject.setArea_id(cursor.getInt(cursor.getColumnIndex("area_id")));
                    parkingSpotsObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    parkingSpotsObject.setPost_code(cursor.getString(cursor.getColumnIndex("post_code")));
                    parkingSpotsObject.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    // The REAL latitude and longitude are read as text to fit the object's String
                    // fields. They are parsed back to double for the distance.
                    parkingSpotsObject.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    parkingSpotsObject.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    parkingSpotsObject.setSpotrate_id(cursor.getInt(cursor.getColumnIndex("spotrate_id")));
                    parkingSpotsObject.setOpen_at(cursor.getString(cursor.getColumnIndex("open_at")));
                    parkingSpotsObject.setClose_at(cursor.getString(cursor.getColumnIndex("close_at")));
                    parkingSpotsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    parkingSpotsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    parkingSpotsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    parkingSpotsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    parkingSpotsObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    parkingSpotsObject.setSchedules(cursor.getString(cursor.getColumnIndex("schedules")));
                    parkingSpotsObject.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                    parkingSpotsObject.setSpotrate_id(cursor.getInt(cursor.getColumnIndex("spotrate_id")));
                    parkingSpotsObject.setRestrictions(cursor.getString(cursor.getColumnIndex("restrictions")));
                    parkingSpotsObject.setFacilities(cursor.getString(cursor.getColumnIndex("facilities")));
                    // avg_rating is declared INTEGER but read with getFloat, so the stored whole
                    // number comes back as a float.
                    parkingSpotsObject.setAvg_rating(cursor.getFloat(cursor.getColumnIndex("avg_rating")));
                    try {
                        // Location.distanceBetween writes the distance in metres to element 0, and
                        // bearings to elements 1 and 2 when the array is long enough. Only element
                        // 0 is used. Null or non-numeric coordinates throw, and the catch leaves
                        // the spot with the distance the object starts with.
                        float distance[] = new float[10];
                        Location.distanceBetween(Double.parseDouble(currentLatitude), Double.parseDouble(currentLongitude), Double.parseDouble(parkingSpotsObject.getLatitude()), Double.parseDouble(parkingSpotsObject.getLongitude()), distance);
                        parkingSpotsObject.setDistance(distance[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    parkingSpotsObject.setChecked(false);

                    // Skip spots whose opening hours don't cover the selected start/end time
                    boolean alreadyExit = false;
                    // If any parse here fails, for example a null open_at, a value shorter than
                    // five characters or non-digits, the empty catch leaves alreadyExit false, so
                    // the hours filter does not exclude that spot.
                    try{
                        // Converts "HH:MM..." to an HHMM integer so clock times compare in order.
                        // For example, open_at "08:00:00" becomes "08:00", then "0800", then 800,
                        // and close_at "18:00" becomes 1800.
                        int openAt  = Integer.parseInt(parkingSpotsObject.getOpen_at().substring(0,5).replaceAll(":",""));
                        int closeAt = Integer.parseInt(parkingSpotsObject.getClose_at().substring(0,5).replaceAll(":",""));

                        // "00:00" is the default when no time was chosen. It parses to 0, and the
                        // != 0 guards below then skip that side of the check.
                        String strStartAt = sharedPreferences.getString("startTime", "00:00");
                        String strEndAt   = sharedPreferences.getString("endTime", "00:00");

                        int startAt  = Integer.parseInt(strStartAt.replaceAll(":",""));
                        int endAt    = Integer.parseInt(strEndAt.replaceAll(":",""));

                        showLog("openAt:"+openAt+" closeAt:"+closeAt+" startAt:"+startAt+" endAt:"+endAt);

                        // Example: with open 800, close 1800, start 930 and end 2000, 800 > 930 is
                        // false but 1800 < 2000 is true, so the spot is excluded. With end 1700 it
                        // is kept. A start of 0 or an end of 0 disables that side.
                        if((openAt>startAt && startAt!=0) || (closeAt<endAt && endAt!=0))
                        {
                            alreadyExit = true;
                        }
                        else {
                            alreadyExit = false;
                        }

                    }catch(Exception e){
                    }

                    if(!alreadyExit) {
                        // Runs another query for each spot while this cursor is still open. The
                        // spot is added only when checkScheduleExist finds today's free slots
                        // running unbroken from the chosen start time to the end time.
                        if(checkScheduleExist(cursor.getInt(cursor.getColumnIndex("id")))){
                            arrayListExistingParkingSpots.add(parkingSpotsObject);
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingParkingSpots;
    }

    /**
     * One spot with its rate. Returns null when no spot has that id or when its spotrate_id has no
     * rates row, because of the inner join. The distance is fixed at 0 since no position is given.
     * If several rows come back, the last one read wins.
     */
    public ParkingSpotsObject getParkingSpotsInfo(int parking_spot_id){
        ParkingSpotsObject parkingSpotsObject = null;
        try {
            String query = "select parkingspots.*,spotrates.rate as rate from parkingspots,spotrates where parkingspots.spotrate_id = spotrates.id AND parkingspots.id='"+parking_spot_id+"'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    parkingSpotsObject = new ParkingSpotsObject();
                    parkingSpotsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    parkingSpotsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    parkingSpotsObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    parkingSpotsObject.setDistrict_id(cursor.getInt(cursor.getColumnIndex("district_id")));
                    parkingSpotsObject.setArea_id(cursor.getInt(cursor.getColumnIndex("area_id")));
                    parkingSpotsObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    parkingSpotsObject.setPost_code(cursor.getString(cursor.getColumnIndex("post_code")));
                    parkingSpotsObject.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    parkingSpotsObject.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    parkingSpotsObject.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    parkingSpotsObject.setSpotrate_id(cursor.getInt(cursor.getColumnIndex("spotrate_id")));
                    parkingSpotsObject.setRestrictions(cursor.getString(cursor.getColumnIndex("restrictions")));
                    parkingSpotsObject.setFacilities(cursor.getString(cursor.getColumnIndex("facilities")));
                    parkingSpotsObject.setOpen_at(cursor.getString(cursor.getColumnIndex("open_at")));
                    parkingSpotsObject.setClose_at(cursor.getString(cursor.getColumnIndex("close_at")));
                    parkingSpotsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    parkingSpotsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    parkingSpotsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    parkingSpotsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    parkingSpotsObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    parkingSpotsObject.setSchedules(cursor.getString(cursor.getColumnIndex("schedules")));
                    parkingSpotsObject.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                    parkingSpotsObject.setDistance(0.0f);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return parkingSpotsObject;
    }

    /**
     * Overload taking an int: a plain parkingspots query with no rate join, no distance and no
     * hours or slot checks. rate and distance are left as the object starts.
     */
    public ArrayList<ParkingSpotsObject> getAllDradeTroSpotsList(int user_id) {
        ArrayList<ParkingSpotsObject> arrayListExistingParkingSpots = null;
        try {
            arrayListExistingParkingSpots = new ArrayList<>();

            String query = "select * from parkingspots where parkingspots.id = "+user_id+" and parkingspots.active=1 and parkingspots.deleted=0";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    ParkingSpotsObject parkingSpotsObject = new ParkingSpotsObject();
                    parkingSpotsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    parkingSpotsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    parkingSpotsObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    parkingSpotsObject.setDistrict_id(cursor.getInt(cursor.getColumnIndex("district_id")));
                    parkingSpotsObject.setArea_id(cursor.getInt(cursor.getColumnIndex("area_id")));
                    parkingSpotsObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    parkingSpotsObject.setPost_code(cursor.getString(cursor.getColumnIndex("post_code")));
                    parkingSpotsObject.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    parkingSpotsObject.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    parkingSpotsObject.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    parkingSpotsObject.setSpotrate_id(cursor.getInt(cursor.getColumnIndex("spotrate_id")));
                    parkingSpotsObject.setRestrictions(cursor.getString(cursor.getColumnIndex("restrictions")));
                    parkingSpotsObject.setFacilities(cursor.getString(cursor.getColumnIndex("facilities")));
                    parkingSpotsObject.setOpen_at(cursor.getString(cursor.getColumnIndex("open_at")));
                    parkingSpotsObject.setClose_at(cursor.getString(cursor.getColumnIndex("close_at")));
                    parkingSpotsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    parkingSpotsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    parkingSpotsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    parkingSpotsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    parkingSpotsObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    parkingSpotsObject.setSchedules(cursor.getString(cursor.getColumnIndex("schedules")));
                    parkingSpotsObject.setChecked(false);
                    arrayListExistingParkingSpots.add(parkingSpotsObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingParkingSpots;
    }

    /**
     * Users linked to a vehicle through live user_vehicle rows of usertype 1. The link row's id is
     * selected under the alias user_vehicle_id because both tables have an id column and "id" must
     * stay the user's id. It is stored so the link row itself can be addressed afterwards.
     */
    public ArrayList<CarUsersObject> getMyVehicleCoUserList(int vehicle_id){
        ArrayList<CarUsersObject> carUsersObjects = null;
        try {
            carUsersObjects = new ArrayList<>();

            String query = "Select users.*, user_vehicle.id as user_vehicle_id from users, user_vehicle where user_vehicle.vehicle_id="+vehicle_id+" and user_vehicle.user_id= users.id and user_vehicle.deleted=0 and users.deleted=0 and user_vehicle.usertype_id=1";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    CarUsersObject carUsersObject = new CarUsersObject();
                    carUsersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    carUsersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    carUsersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    carUsersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    carUsersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    carUsersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    carUsersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    carUsersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    carUsersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    carUsersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    carUsersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    carUsersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    carUsersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    carUsersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    carUsersObject.setChecked(false);
                    carUsersObject.setUser_vehicel_id(cursor.getInt(cursor.getColumnIndex("user_vehicle_id")));

                    carUsersObjects.add(carUsersObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return carUsersObjects;
    }

    /**
     * One users row by id, with no deleted filter. Returns null when absent; when rows repeat, the
     * last one read wins. The query text goes to showLog.
     */
    public UsersObject getMyChauffeurinfo(int user_id) {
        UsersObject usersObject = null;
        try {
            String query = "select users.* from users where users.id="+user_id;
            showLog(query);
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    usersObject = new UsersObject();
                    usersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    usersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    usersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    usersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    usersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    usersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    usersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    usersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    usersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    usersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    usersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    usersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    usersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    usersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    usersObject.setChecked(false);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return usersObject;
    }

    /**
     * Users who own the vehicle or are linked to it by a live user_vehicle row, leaving out
     * deleted users. Both tests are IN subqueries on users, so a user who is owner and linked
     * still appears once.
     */
    public ArrayList<UsersObject> getAllMyVehicleDriverCoUserList(int vehicle_id){
        ArrayList<UsersObject> usersObjects = null;
        try {
            usersObjects = new ArrayList<>();

            String query = "select users.* from users where  users.deleted=0 and (users.id in (select vehicles.user_id  from vehicles where vehicles.id="+vehicle_id+") or users.id in (select user_vehicle.user_id  from user_vehicle where user_vehicle.vehicle_id="+vehicle_id+" and user_vehicle.deleted=0))";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    UsersObject usersObject = new UsersObject();
                    usersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    usersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    usersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    usersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    usersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    usersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    usersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    usersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    usersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    usersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    usersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    usersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    usersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    usersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    usersObject.setChecked(false);
                    usersObjects.add(usersObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return usersObjects;
    }

    /**
     * Users named by cousers rows whose user_id equals the argument, with usertype 2, leaving out
     * deleted rows on both sides. The cousers row id is returned under the alias user_couser_id so
     * it does not replace the user's id column.
     */
    public ArrayList<MyUsersObject> getAllDriverList(int vehicle_id){
        ArrayList<MyUsersObject> usersObjects = null;
        try {
            usersObjects = new ArrayList<>();

            String query = "Select  users.*, cousers.id as user_couser_id from users, cousers where cousers.user_id="+vehicle_id+" and cousers.couser_id=users.id and cousers.deleted=0 and users.deleted=0 and cousers.usertype_id=2";
            showLog(query);
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    MyUsersObject usersObject = new MyUsersObject();
                    usersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    usersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    usersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    usersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    usersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    usersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    usersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    usersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    usersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    usersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    usersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    usersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    usersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    usersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    usersObject.setChecked(false);
                    usersObject.setUser_couser_id(cursor.getInt(cursor.getColumnIndex("user_couser_id")));
                    usersObjects.add(usersObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return usersObjects;
    }

    /**
     * Same join as getAllDriverList but for usertype 1. Each MyUsersObject again carries its
     * cousers row id in user_couser_id.
     */
    public ArrayList<MyUsersObject> getAllCoUserList(int vehicle_id){
        ArrayList<MyUsersObject> usersObjects = null;
        try {
            usersObjects = new ArrayList<>();

            String query = "Select  users.*, cousers.id as user_couser_id from users, cousers where cousers.user_id="+vehicle_id+" and cousers.couser_id=users.id and cousers.deleted=0 and users.deleted=0 and cousers.usertype_id=1";
            showLog(query);
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    MyUsersObject usersObject = new MyUsersObject();
                    usersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    usersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    usersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    usersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    usersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    usersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    usersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    usersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    usersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    usersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    usersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    usersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    usersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    usersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    usersObject.setChecked(false);
                    usersObject.setUser_couser_id(cursor.getInt(cursor.getColumnIndex("user_couser_id")));
                    usersObjects.add(usersObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return usersObjects;
    }

    /**
     * One booking with its status. The status id and name are aliased to status_id and status_name
     * so they do not clash with the booking's own id column. Returns null when the booking is
     * missing or its status row is not cached.
     */
    public BookingObject getBookingInfo(int booking_id){
        BookingObject bookingObject = null;
        try {
            String query = "Select booking.*, booking_status.id as status_id, booking_status.name as status_name from booking, booking_status where booking.booking_status_id = booking_status.id and booking.id='"+booking_id+"'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    bookingObject = new BookingObject();
                    bookingObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bookingObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    bookingObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    bookingObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    bookingObject.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
                    bookingObject.setParking_date(cursor.getString(cursor.getColumnIndex("parking_date")));
                    bookingObject.setStart_at(cursor.getString(cursor.getColumnIndex("start_at")));
                    bookingObject.setEnd_at(cursor.getString(cursor.getColumnIndex("end_at")));
                    bookingObject.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
                    bookingObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    bookingObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    bookingObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    bookingObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    bookingObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    bookingObject.setPaid(cursor.getInt(cursor.getColumnIndex("paid")));
                    bookingObject.setStatus_id(cursor.getInt(cursor.getColumnIndex("status_id")));
                    bookingObject.setSpot_rating(cursor.getInt(cursor.getColumnIndex("spot_rating")));
                    bookingObject.setStatus_name(cursor.getString(cursor.getColumnIndex("status_name")));
                    bookingObject.setPayable_amount(cursor.getString(cursor.getColumnIndex("payable_amount")));
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return bookingObject;
    }

    /**
     * Bookings the user made, drives, or that use a vehicle the user owns, leaving out deleted
     * bookings and any booking this user has already filed a complaint for. Results are sorted by
     * status id ascending, then newest booking id first.
     */
    public ArrayList<BookingObject> getAllNotComplainBookingList(int user_id) {
        ArrayList<BookingObject> arrayListExistingBookingList = null;
        try {
            arrayListExistingBookingList = new ArrayList<>();

            // Only named columns from the joined tables are selected, so id, user_id and the other
            // booking names still refer to booking's own columns. booking has no name column, so
            // "name" is the status name.
            String query = "select booking.*, booking_status.name, parkingspots.address, parkingspots.latitude, parkingspots.longitude, vehicles.reg_no " +
                    "from booking,booking_status, parkingspots, vehicles where " +
                    "booking.id not in (Select complains.booking_id from complains where complains.user_id="+user_id+") and " +
                    "booking.booking_status_id=booking_status.id and " +
                    "booking.deleted=0 and " +
                    "booking.parkingspot_id=parkingspots.id and " +
                    "booking.vehicle_id=vehicles.id and " +
                    "(booking.user_id="+user_id+" or " +
                    "booking.driver_id="+user_id+" or " +
                    "booking.vehicle_id in (Select id from vehicles where vehicles.user_id="+user_id+")) " +
                    "order by booking.booking_status_id asc, booking.id desc";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    BookingObject bookingObject = new BookingObject();
                    bookingObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bookingObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    bookingObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    bookingObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    bookingObject.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
                    bookingObject.setParking_date(cursor.getString(cursor.getColumnIndex("parking_date")));
                    bookingObject.setStart_at(cursor.getString(cursor.getColumnIndex("start_at")));
                    bookingObject.setEnd_at(cursor.getString(cursor.getColumnIndex("end_at")));
                    bookingObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    bookingObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    bookingObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    bookingObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    bookingObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    bookingObject.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
                    bookingObject.setPaid(cursor.getInt(cursor.getColumnIndex("paid")));
                    bookingObject.setStatus_id(cursor.getInt(cursor.getColumnIndex("booking_status_id")));
                    bookingObject.setStatus_name(cursor.getString(cursor.getColumnIndex("name")));
                    bookingObject.setParkingspot_adress(cursor.getString(cursor.getColumnIndex("address")));
                    bookingObject.setVehicle_reg_no(cursor.getString(cursor.getColumnIndex("reg_no")));
                    bookingObject.setParkingspot_latitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    bookingObject.setParkingspot_longitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    bookingObject.setChecked(false);
                    arrayListExistingBookingList.add(bookingObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingBookingList;
    }

    /**
     * Same as getAllNotComplainBookingList but without the complaint filter. It returns every
     * undeleted booking that involves the user as booker, driver or vehicle owner.
     */
    public ArrayList<BookingObject> getAllBookingList(int user_id) {
        ArrayList<BookingObject> arrayListExistingBookingList = null;
        try {
            arrayListExistingBookingList = new ArrayList<>();

            String query = "select booking.*, booking_status.name, parkingspots.address, parkingspots.latitude, parkingspots.longitude, vehicles.reg_no " +
                    "from booking,booking_status, parkingspots, vehicles where " +
                    "booking.booking_status_id=booking_status.id and " +
                    "booking.deleted=0 and " +
                    "booking.parkingspot_id=parkingspots.id and " +
                    "booking.vehicle_id=vehicles.id and " +
                    "(booking.user_id="+user_id+" or " +
                    "booking.driver_id="+user_id+" or " +
                    "booking.vehicle_id in (Select id from vehicles where vehicles.user_id="+user_id+"))" +
                    "order by booking.booking_status_id asc, booking.id desc";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    BookingObject bookingObject = new BookingObject();
                    bookingObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bookingObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    bookingObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    bookingObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    bookingObject.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
                    bookingObject.setParking_date(cursor.getString(cursor.getColumnIndex("parking_date")));
                    bookingObject.setStart_at(cursor.getString(cursor.getColumnIndex("start_at")));
                    bookingObject.setEnd_at(cursor.getString(cursor.getColumnIndex("end_at")));
                    bookingObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    bookingObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    bookingObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    bookingObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    bookingObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    bookingObject.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
                    bookingObject.setPaid(cursor.getInt(cursor.getColumnIndex("paid")));
                    bookingObject.setStatus_id(cursor.getInt(cursor.getColumnIndex("booking_status_id")));
                    bookingObject.setStatus_name(cursor.getString(cursor.getColumnIndex("name")));
                    bookingObject.setParkingspot_adress(cursor.getString(cursor.getColumnIndex("address")));
                    bookingObject.setVehicle_reg_no(cursor.getString(cursor.getColumnIndex("reg_no")));
                    bookingObject.setParkingspot_latitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    bookingObject.setParkingspot_longitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    bookingObject.setChecked(false);
                    arrayListExistingBookingList.add(bookingObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingBookingList;
    }

    /**
     * Like the overload above, but only for statuses listed in status_ids, a comma-separated id
     * string placed inside IN (...). For example, "2,3" keeps bookings with status 2 or 3. An
     * empty string gives IN (), which SQLite accepts and which matches nothing.
     */
    public ArrayList<BookingObject> getAllBookingList(int user_id, String status_ids) {
        ArrayList<BookingObject> arrayListExistingBookingList = null;
        try {
            arrayListExistingBookingList = new ArrayList<>();

            String query = "select booking.*, booking_status.name, parkingspots.address, parkingspots.latitude, parkingspots.longitude, vehicles.reg_no " +
                    "from booking,booking_status, parkingspots, vehicles where " +
                    "booking.booking_status_id in ("+status_ids+") and " +
                    "booking.booking_status_id=booking_status.id and " +
                    "booking.deleted=0 and " +
                    "booking.parkingspot_id=parkingspots.id and " +
                    "booking.vehicle_id=vehicles.id and " +
                    "(booking.user_id="+user_id+" or " +
                    "booking.driver_id="+user_id+" or " +
                    "booking.vehicle_id in (Select id from vehicles where vehicles.user_id="+user_id+"))" +
                    "order by booking.booking_status_id asc, booking.id desc";
            showLog(query);
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    BookingObject bookingObject = new BookingObject();
                    bookingObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bookingObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    bookingObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    bookingObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    bookingObject.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
                    bookingObject.setParking_date(cursor.getString(cursor.getColumnIndex("parking_date")));
                    bookingObject.setStart_at(cursor.getString(cursor.getColumnIndex("start_at")));
                    bookingObject.setEnd_at(cursor.getString(cursor.getColumnIndex("end_at")));
                    bookingObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    bookingObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    bookingObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    bookingObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    bookingObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    bookingObject.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
                    bookingObject.setPaid(cursor.getInt(cursor.getColumnIndex("paid")));
                    bookingObject.setStatus_id(cursor.getInt(cursor.getColumnIndex("booking_status_id")));
                    bookingObject.setStatus_name(cursor.getString(cursor.getColumnIndex("name")));
                    bookingObject.setParkingspot_adress(cursor.getString(cursor.getColumnIndex("address")));
                    bookingObject.setVehicle_reg_no(cursor.getString(cursor.getColumnIndex("reg_no")));
                    bookingObject.setParkingspot_latitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    bookingObject.setParkingspot_longitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    bookingObject.setChecked(false);
                    arrayListExistingBookingList.add(bookingObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingBookingList;
    }

    /**
     * All active, undeleted booking slot rows across every spot. booking_at is not copied into the
     * objects.
     */
    public ArrayList<BookingSlotsObject> getBookingSlots() {
        ArrayList<BookingSlotsObject> arrayListExistingBookingSlots = null;
        try {
            arrayListExistingBookingSlots = new ArrayList<>();

            String query = "select * from bookingslots where bookingslots.active=1 and bookingslots.deleted=0";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    BookingSlotsObject bookingSlotsObject = new BookingSlotsObject();
                    bookingSlotsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bookingSlotsObject.setBooking_id(cursor.getInt(cursor.getColumnIndex("booking_id")));
                    bookingSlotsObject.setSlot_id(cursor.getInt(cursor.getColumnIndex("slot_id")));
                    bookingSlotsObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    bookingSlotsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    bookingSlotsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    bookingSlotsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    bookingSlotsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    bookingSlotsObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    bookingSlotsObject.setChecked(false);
                    arrayListExistingBookingSlots.add(bookingSlotsObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingBookingSlots;
    }

    /**
     * Users linked to a vehicle through live user_vehicle rows of usertype 2. The link row id is
     * kept under the same user_vehicle_id alias as in the co-user list.
     */
    public ArrayList<CarUsersObject> getMyVehicleDriverList(int vehicle_id){
        ArrayList<CarUsersObject> carUsersObjects = null;
        try {
            carUsersObjects = new ArrayList<>();

            String query = "Select users.*, user_vehicle.id as user_vehicle_id from users, user_vehicle where user_vehicle.vehicle_id="+vehicle_id+" and user_vehicle.user_id= users.id and user_vehicle.deleted=0 and users.deleted=0 and user_vehicle.usertype_id=2";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    CarUsersObject carUsersObject = new CarUsersObject();
                    carUsersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    carUsersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    carUsersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    carUsersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    carUsersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    carUsersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    carUsersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    carUsersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    carUsersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    carUsersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    carUsersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    carUsersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    carUsersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    carUsersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    carUsersObject.setChecked(false);
                    carUsersObject.setUser_vehicel_id(cursor.getInt(cursor.getColumnIndex("user_vehicle_id")));

                    carUsersObjects.add(carUsersObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return carUsersObjects;
    }

    /**
     * Every featured photo row stored for the spot, in the order SQLite returns them. An empty or
     * failed query returns an empty list.
     */
    public ArrayList<FeaturedObject> getAllFeaturedList(int parkingspot_id){
        ArrayList<FeaturedObject> featuredObjects = null;
        try {
            featuredObjects = new ArrayList<>();

            String query    = "select * from featured where featured.parkingspot_id='"+parkingspot_id+"'";
            Cursor cursor   = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    FeaturedObject featuredObject = new FeaturedObject();
                    featuredObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    featuredObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    featuredObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    featuredObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    featuredObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    featuredObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    featuredObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    featuredObject.setChecked(false);
                    featuredObjects.add(featuredObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return featuredObjects;
    }

    /**
     * Undeleted media rows for the spot. The quoted '0' and the quoted spot id both match their
     * INTEGER columns through affinity.
     */
    public ArrayList<MediasObject> getAllMediasList(int parkingspot_id){
        ArrayList<MediasObject> mediasObjectArrayList = null;
        try {
            mediasObjectArrayList = new ArrayList<>();

            String query    = "select * from medias where medias.parkingspot_id='"+parkingspot_id+"' and medias.deleted = '0'";
            showLog(query);
            Cursor cursor   = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    MediasObject mediasObject = new MediasObject();
                    mediasObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    mediasObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    mediasObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    mediasObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    mediasObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    mediasObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    mediasObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    mediasObject.setChecked(false);
                    mediasObjectArrayList.add(mediasObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return mediasObjectArrayList;
    }

    /**
     * Statuses not deleted, including inactive ones. The checked flag is set from
     * default_selected_in_app, so statuses marked 1 start selected in a status filter and the rest
     * start cleared.
     */
    public ArrayList<BookingStatusObject> getAllBookingStatus(){
        ArrayList<BookingStatusObject> bookingStatusObjects = null;
        try {
            bookingStatusObjects = new ArrayList<>();

            String query = "select * from booking_status where deleted = 0";
            showLog(query);
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    BookingStatusObject bookingStatusObject = new BookingStatusObject();
                    bookingStatusObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bookingStatusObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    bookingStatusObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    bookingStatusObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    bookingStatusObject.setDefault_selected_in_app(cursor.getInt(cursor.getColumnIndex("default_selected_in_app")));
                    bookingStatusObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    bookingStatusObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    bookingStatusObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    if(cursor.getInt(cursor.getColumnIndex("default_selected_in_app"))==1) {
                        bookingStatusObject.setChecked(true);
                    } else {
                        bookingStatusObject.setChecked(false);
                    }

                    bookingStatusObjects.add(bookingStatusObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return bookingStatusObjects;
    }

    /**
     * The full users row by id, including the balance and referral fields (current_due,
     * available_point, referredby_id, booking_for_referrer, referral_code) that the other user
     * getters do not copy. Returns null when the id is not cached.
     */
    public UsersObject getUsersInfobyUserID(int user_id){
        UsersObject usersObject = null;
        try{
            String query = "Select * from users where users.id='"+user_id+"'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    usersObject = new UsersObject();
                    usersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    usersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    usersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    usersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    usersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    usersObject.setNid(cursor.getString(cursor.getColumnIndex("nid")));
                    usersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    usersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    usersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    usersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    usersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    usersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    usersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    usersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    usersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    usersObject.setCurrent_due(cursor.getInt(cursor.getColumnIndex("current_due")));
                    usersObject.setAvailable_point(cursor.getInt(cursor.getColumnIndex("available_point")));
                    usersObject.setReferredby_id(cursor.getInt(cursor.getColumnIndex("referredby_id")));
                    usersObject.setBooking_for_referrer(cursor.getInt(cursor.getColumnIndex("booking_for_referrer")));
                    usersObject.setReferral_code(cursor.getString(cursor.getColumnIndex("referral_code")));
                    usersObject.setChecked(false);
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return usersObject;
    }

    /**
     * The users row with this phone, bound as a parameter. Returns null when none matches; if
     * several share the phone, the last one read is returned. nid is copied, but the balance and
     * referral fields are not.
     */
    public UsersObject getUsersInfo(String phone){
        UsersObject usersObject = null;
        try{
            String query = "Select * from users where users.phone=?";
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(phone)});
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    usersObject = new UsersObject();
                    usersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    usersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    usersObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    usersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    usersObject.setFbid(cursor.getString(cursor.getColumnIndex("fbid")));
                    usersObject.setNid(cursor.getString(cursor.getColumnIndex("nid")));
                    usersObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    usersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    usersObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    usersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    usersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    usersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    usersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    usersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    usersObject.setApi_token(cursor.getString(cursor.getColumnIndex("api_token")));
                    usersObject.setChecked(false);
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return usersObject;
    }

    /**
     * Reads from the separate user table rather than users, by phone bound as a parameter. Returns
     * null when no row matches, and the last row read when several do.
     */
    public UserObject getUserInfo(String phone){
        UserObject userObject = null;
        try{
            String query = "Select * from user where user.phone=?";
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(phone)});
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    userObject = new UserObject();
                    userObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    userObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    userObject.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    userObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    userObject.setFbid(cursor.getInt(cursor.getColumnIndex("fbid")));
                    userObject.setNid(cursor.getInt(cursor.getColumnIndex("nid")));
                    userObject.setParent(cursor.getString(cursor.getColumnIndex("parent")));
                    userObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    userObject.setDrivinglicence(cursor.getString(cursor.getColumnIndex("drivinglicence")));
                    userObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    userObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    userObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    userObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    userObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return userObject;
    }

    /**
     * Returns null when there is no live row. The left join keeps a cousers row even when its
     * couser_id has no users row, leaving name, phone and photo null instead of dropping the row.
     */
    public CousersObject getCousersInfo(int couser_id){
        CousersObject cousersObject = null;
        try{
            // Live couser row with this couser_id. When several match, the last one read is
            // returned. cousers has no name, phone or photo; they come from the users row of
            // couser_id.
            String query = "select cousers.*, users.name, users.phone, users.photo from cousers left join users on users.id=cousers.couser_id where cousers.couser_id=? and cousers.deleted=0";
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(couser_id)});
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    cousersObject = new CousersObject();
                    cousersObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    cousersObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    cousersObject.setCouser_id(cursor.getInt(cursor.getColumnIndex("couser_id")));
                    cousersObject.setUsertype_id(cursor.getInt(cursor.getColumnIndex("usertype_id")));
                    cousersObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    cousersObject.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    cousersObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    cousersObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    cousersObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    cousersObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    cousersObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    cousersObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return cousersObject;
    }

    /**
     * The live, active link between this user and this vehicle. Returns null when there is none;
     * the last row read wins if there are duplicates.
     */
    public UsersVehicleObject getUserVehicle(int user_id, int vehicle_id){
        UsersVehicleObject usersVehicleObject = null;
        try{
            String query = "select * from user_vehicle where user_vehicle.user_id="+user_id+" and user_vehicle.vehicle_id="+vehicle_id+" and user_vehicle.deleted=0 and user_vehicle.active=1";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    usersVehicleObject = new UsersVehicleObject();
                    usersVehicleObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    usersVehicleObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    usersVehicleObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    usersVehicleObject.setUsertype_id(cursor.getInt(cursor.getColumnIndex("usertype_id")));
                    usersVehicleObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    usersVehicleObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    usersVehicleObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    usersVehicleObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    usersVehicleObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return usersVehicleObject;
    }

    /**
     * A vehicle by id with no deleted filter, copying only id, owner, reg_no, status, photo, flags
     * and timestamps; the brand, model and type ids are not set. Returns null when the id is not
     * cached.
     */
    public MyVehicleListObject getVehicleInfo(int vehicle_id){
        MyVehicleListObject myVehicleListObject = null;
        try{
            String query = "Select * from vehicles where vehicles.id='"+vehicle_id+"'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    myVehicleListObject = new MyVehicleListObject();
                    myVehicleListObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    myVehicleListObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    myVehicleListObject.setReg_no(cursor.getString(cursor.getColumnIndex("reg_no")));
                    myVehicleListObject.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    myVehicleListObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    myVehicleListObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    myVehicleListObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    myVehicleListObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    myVehicleListObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    myVehicleListObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return myVehicleListObject;
    }

    /**
     * The user's undeleted complaint rows with sourcetype 1 whose parent is 0. These are the rows
     * getChatMessages reads a thread from by id.
     */
    public ArrayList<ComplainObject> getAllComplainList(int user_id) {
        ArrayList<ComplainObject> arrayListExistingComplainList = null;
        try {
            arrayListExistingComplainList = new ArrayList<>();

            String query = "select * from complains where complains.sourcetype = '1' and complains.user_id='"+user_id+"' and complains.deleted = '0' and complains.parent='0'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    ComplainObject complainObject = new ComplainObject();
                    complainObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    complainObject.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
                    complainObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    complainObject.setAdmin_id(cursor.getInt(cursor.getColumnIndex("admin_id")));
                    complainObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    complainObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    complainObject.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
                    complainObject.setBooking_id(cursor.getInt(cursor.getColumnIndex("booking_id")));
                    complainObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    complainObject.setDetails(cursor.getString(cursor.getColumnIndex("details")));
                    complainObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    complainObject.setSourcetype(cursor.getInt(cursor.getColumnIndex("sourcetype")));
                    complainObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    complainObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    complainObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    complainObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    complainObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    complainObject.setChecked(false);
                    arrayListExistingComplainList.add(complainObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingComplainList;
    }

    /**
     * One complaint row by id, with all stored fields copied. Returns null when absent.
     */
    public ComplainObject getComplainInfo(int complain_id) {
        ComplainObject complainObject = null;
        try {

            String query = "Select * from complains where complains.id='"+complain_id+"'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    complainObject = new ComplainObject();
                    complainObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    complainObject.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
                    complainObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    complainObject.setAdmin_id(cursor.getInt(cursor.getColumnIndex("admin_id")));
                    complainObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    complainObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    complainObject.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
                    complainObject.setBooking_id(cursor.getInt(cursor.getColumnIndex("booking_id")));
                    complainObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    complainObject.setDetails(cursor.getString(cursor.getColumnIndex("details")));
                    complainObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    complainObject.setSourcetype(cursor.getInt(cursor.getColumnIndex("sourcetype")));
                    complainObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    complainObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    complainObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    complainObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    complainObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    complainObject.setChecked(false);
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return complainObject;
    }

    /**
     * Every active, undeleted slot, with no ORDER BY, so rows come in whatever order SQLite
     * returns them.
     */
    public ArrayList<SlotsObject> getAllSlots() {
        ArrayList<SlotsObject> arrayListExistingSlots = null;
        try {
            arrayListExistingSlots = new ArrayList<>();

            String query = "select * from slots where slots.active=1 and slots.deleted=0";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    SlotsObject slotsObject = new SlotsObject();
                    slotsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    slotsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    slotsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    slotsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    slotsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    slotsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    slotsObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    arrayListExistingSlots.add(slotsObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingSlots;
    }

    /**
     * Slots not taken at this spot on parking_date. A slot counts as taken only when an active
     * bookingslots row has its slot_id, the spot and a booking_at equal to parking_date. The
     * comparison is plain equality, so parking_date must use the same text form as the stored
     * booking_at; checkScheduleExist passes yyyy-MM-dd.
     */
    public ArrayList<SlotsObject> getParkingSpotSlots(int parkingspot_id, String parking_date){
        ArrayList<SlotsObject> slotsObjectArrayList = null;
        try {
            slotsObjectArrayList = new ArrayList<>();

            String query = "Select * from slots where slots.id not in (select bookingslots.slot_id from bookingslots where active=1 and bookingslots.parkingspot_id="+parkingspot_id+" and booking_at=?)";
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(parking_date)});

            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    SlotsObject slotsObject = new SlotsObject();
                    slotsObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    slotsObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                    slotsObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    slotsObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    slotsObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    slotsObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    slotsObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    slotsObjectArrayList.add(slotsObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return slotsObjectArrayList;
    }

    /**
     * Chat thread for a complaint, sorted by id ascending so the oldest message comes first. Every
     * row is marked sent because it was read from storage. A row counts as the user's own message
     * when its user_id equals the "user_id" preference.
     */
    public ArrayList<ComplainObject> getChatMessages(int complain_id) {
        ArrayList<ComplainObject> arrayListExistingChatMessages = null;
        try {
            arrayListExistingChatMessages = new ArrayList<>();

            String query = "select * from complains where complains.sourcetype = '1' and complains.id='"+complain_id+"' or complains.parent = '"+complain_id+"' order by complains.id asc";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while (cursor.moveToNext()) {
                    ComplainObject complainObject = new ComplainObject();
                    complainObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    complainObject.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
                    complainObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    complainObject.setAdmin_id(cursor.getInt(cursor.getColumnIndex("admin_id")));
                    complainObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    complainObject.setVehicle_id(cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    complainObject.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
                    complainObject.setBooking_id(cursor.getInt(cursor.getColumnIndex("booking_id")));
                    complainObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    complainObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    complainObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    complainObject.setDetails(cursor.getString(cursor.getColumnIndex("details")));
                    complainObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    complainObject.setSourcetype(cursor.getInt(cursor.getColumnIndex("sourcetype")));
                    complainObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    complainObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    complainObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    // The preference defaults to 0 when unset, so the flag is then true only for
                    // rows whose user_id is 0.
                    if(sharedPreferences.getInt("user_id", 0) == cursor.getInt(cursor.getColumnIndex("user_id"))) {
                        complainObject.setMyMessage(true);
                    } else {
                        complainObject.setMyMessage(false);
                    }
                    complainObject.setSent(true);
                    arrayListExistingChatMessages.add(complainObject);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Log.e("error", "" + e);
        }
        return arrayListExistingChatMessages;
    }

    /**
     * Returns null when no cousers row has this id. The left join keeps the row even when its
     * couser_id has no users row, leaving photo and name null. couser_id and usertype_id are not
     * copied onto the result.
     */
    public CousersObject getDriverInfo(int driver_id){
        CousersObject driverObject = null;
        try{

            // Looks up by the cousers row id, not by couser_id. The photo and name come from the
            // users row of its couser_id.
            String query = "Select cousers.*, users.photo, users.name from cousers left join users on users.id=cousers.couser_id where cousers.id=?";
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(driver_id)});
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    driverObject = new CousersObject();
                    driverObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    driverObject.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                    driverObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    driverObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    driverObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    driverObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    driverObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    driverObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                    driverObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return driverObject;
    }

    /**
     * The featured row for a spot, with no deleted filter. When a spot has several, the last one
     * read is returned; when it has none, null.
     */
    public FeaturedObject getFeaturedInfo(int parkingspot_id){
        FeaturedObject featuredObject = null;
        try{

            String query = "Select * from featured where featured.parkingspot_id='"+parkingspot_id+"'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    featuredObject = new FeaturedObject();
                    featuredObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    featuredObject.setParkingspot_id(cursor.getInt(cursor.getColumnIndex("parkingspot_id")));
                    featuredObject.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    featuredObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    featuredObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    featuredObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    featuredObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return featuredObject;
    }

    /**
     * One rates row by id, with rate read as text. Returns null when the id is not cached.
     */
    public SpotRatesObject getSpotRatesInfo(int spotrate_id){
        SpotRatesObject spotRatesObject = null;
        try{

            String query = "Select * from spotrates where spotrates.id='"+spotrate_id+"'";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    spotRatesObject = new SpotRatesObject();
                    spotRatesObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    spotRatesObject.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                    spotRatesObject.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    spotRatesObject.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
                    spotRatesObject.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                    spotRatesObject.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
                    spotRatesObject.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
                }
            }
            cursor.close();
        }catch(SQLException e){
            Log.e("error",""+e);
        }
        return spotRatesObject;
    }

    /**
     * Name of a vehicle type by id. Returns "" when no row matches or when SQLite throws, and the
     * text of the last matching row otherwise. The first assignments only build a message for
     * showLog and are reset to "" before the query.
     */
    public String getVehicleType(int vehicletype_id){
        String vehicleType = "";
        vehicleType = "VehicleTypeId"+vehicletype_id+"";
        showLog(vehicleType);
        vehicleType = "";
        try{
            String query = "select type from vehicletypes where id="+vehicletype_id;
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                vehicleType = "";
                while(cursor.moveToNext()){
                    vehicleType = cursor.getString(cursor.getColumnIndex("type"));
                }
            } else {
                vehicleType = "";
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
        return vehicleType;
    }

    /**
     * Brand name by id, with no active or deleted filter. Returns "" when absent or on error.
     */
    public String getVehicleBrand(int vehiclebrand_id){
        String vehicleBrand = "";
        try{
            String query = "select name from vehiclebrands where id="+vehiclebrand_id;
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                vehicleBrand = "";
                while(cursor.moveToNext()){
                    vehicleBrand = cursor.getString(cursor.getColumnIndex("name"));
                }
            } else {
                vehicleBrand = "";
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
        return vehicleBrand;
    }

    /**
     * Model name by id among active rows only, so an inactive model gives "" just as a missing one
     * does.
     */
    public String getVehicleModel(int vehiclemodel_id){
        String vehicleModel = "";
        try{
            String query = "select name from vehiclemodels where id="+vehiclemodel_id+" and active=1";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                vehicleModel = "";
                while(cursor.moveToNext()){
                    vehicleModel = cursor.getString(cursor.getColumnIndex("name"));
                }
            } else {
                vehicleModel = "";
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
        return vehicleModel;
    }

    /**
     * Comma-separated ids of cached spots that have no undeleted booking in which the user is
     * booker, driver or owner of the vehicle. For example, rows 4 and 9 produce "4,9,", trimmed
     * below to "4,9". This is the id-list form that deleteData takes as its whereClause.
     */
    public String getUnusedParkingID(int user_id){
        String getUnusedParkingID = "";
        try{
            String query = "select id from parkingspots where parkingspots.id not in " +
                    "( select distinct(booking.parkingspot_id) from booking,booking_status where " +
                    "booking.booking_status_id=booking_status.id and " +
                    "booking.deleted=0 and " +
                    "(booking.user_id="+user_id+" or " +
                    "booking.driver_id="+user_id+" or " +
                    "booking.vehicle_id in (Select id from vehicles where vehicles.user_id="+user_id+")))";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                getUnusedParkingID = "";
                while(cursor.moveToNext()){
                    // Each id is appended with a trailing comma. Removing only the final one
                    // leaves commas between ids.
                    getUnusedParkingID = getUnusedParkingID+cursor.getString(cursor.getColumnIndex("id"))+",";
                }
            } else {
                getUnusedParkingID = "";
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
        // The length check keeps charAt from running on an empty string when no spot qualifies or
        // the query failed.
        if(getUnusedParkingID.length()>0) {
            if (getUnusedParkingID.charAt(getUnusedParkingID.length() - 1) == ',') {
                getUnusedParkingID = getUnusedParkingID.substring(0, getUnusedParkingID.length() - 1);
            }
        }
        return getUnusedParkingID;
    }

    /**
     * Id of an active complaint with sourcetype 1 for the booking. Returns -1 when there is none,
     * so callers can tell "no complaint" apart from any real id. If several match, the last one
     * read is returned.
     */
    public int getComplainsId(int booking_id){
        int complainsId = -1;
        try{
            String query = "select complains.id from complains where complains.sourcetype = '1' and complains.booking_id="+booking_id+" and complains.active=1";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while(cursor.moveToNext()){
                    complainsId = cursor.getInt(cursor.getColumnIndex("id"));
                }
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
        return complainsId;
    }

    /**
     * The user's available_point, or -1 when the user row is not cached or the query fails, which
     * keeps "unknown" apart from a real balance of 0.
     */
    public int getAvailablePoints(int user_id){
        int availablePoints = -1;
        try{
            String query = "select users.available_point from users where users.id="+user_id;
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while(cursor.moveToNext()){
                    availablePoints = cursor.getInt(cursor.getColumnIndex("available_point"));
                }
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
        return availablePoints;
    }

    /**
     * The user's current_due, or -1 when the user row is missing or the query fails, so -1 never
     * stands for an actual amount here.
     */
    public int getCurrentDue(int user_id){
        int currentDue = -1;
        try{
            String query = "select users.current_due from users where users.id="+user_id;
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if(!cursor.isLast()){
                while(cursor.moveToNext()){
                    currentDue = cursor.getInt(cursor.getColumnIndex("current_due"));
                }
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
        return currentDue;
    }

    /**
     * Runs a DELETE of every row in customergroups. Any SQLiteException is logged and swallowed,
     * and the method returns nothing, so the caller gets no sign of the result.
     */
    public void deleteCustomerGroups() {
        try{
            String query = "Delete from customergroups";
            showLog("Query: "+query);
            sqLiteDatabase.execSQL(query);
        }catch(SQLiteException e){
            Log.e("error",""+e);
        }
    }

    // Checks whether today's free slots of the spot form a continuous chain from the selected start time to the selected end time
    public boolean checkScheduleExist(int parkingspot_id) {
        // Both times are "HH:MM" strings. The "00:00" defaults mean no time was chosen.
        String strStartAt = sharedPreferences.getString("startTime", "00:00");
        String strEndAt   = sharedPreferences.getString("endTime", "00:00");

        // Today's date as yyyy-MM-dd, the text that getParkingSpotSlots compares with
        // bookingslots.booking_at.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        String strCurrentDate = formatter.format(date);

        // Only the slots still free today at this spot are considered.
        ArrayList<SlotsObject> slotsObjectArrayList = getParkingSpotSlots(parkingspot_id, strCurrentDate);
        ArrayList<String> timeSlotString = null;

        if (slotsObjectArrayList!=null) {
            // strOverBooked receives the free slots' start times as HHMM strings. For example, a
            // slot named "09:30" becomes "0930".
            ArrayList<String> strOverBooked = new ArrayList<>();
            strOverBooked.clear();

            for (int x=0; x<slotsObjectArrayList.size(); x++) {
                // Every slot name must start with HH:MM. A shorter or null name throws here, and
                // this method does not catch it.
                strOverBooked.add(slotsObjectArrayList.get(x).getName().substring(0,5).replace(":",""));
            }

            // An empty free list returns false through the else branch below: without a free slot
            // the spot cannot be booked today.
            if(!strOverBooked.isEmpty()) {
                // When neither time was chosen, any free slot is enough to keep the spot.
                if(strStartAt.equals("00:00") && strEndAt.equals("00:00")) {
                    return true;
                }
                // The chosen start time must itself be the start of a free slot. Otherwise control
                // falls through to the final return false.
                if(strOverBooked.contains(strStartAt.replaceAll(":", ""))) {
                    timeSlotString = new ArrayList<>();
                    // Trace with start "09:30" and free slots 0900, 0930, 1000, 1030: iStartSlot
                    // and iPreviousStartSlot both begin at 930, and the loop then collects the end
                    // times of the unbroken run of free slots after it.
                    int iStartSlot = Integer.parseInt(strStartAt.replaceAll(":", ""));
                    int iPreviousStartSlot = iStartSlot;
                    // The walk relies on the free slots arriving in ascending time order, because
                    // it compares each slot's end only with the end of the previous accepted slot.
                    for(int y = 0; y<strOverBooked.size(); y++) {
                        int iBookedSlot = Integer.parseInt(strOverBooked.get(y));
                        // End of a half-hour slot in HHMM form (xx00 -> xx30, xx30 -> next hour)
                        if(iBookedSlot%100 == 0) {
                            iBookedSlot = iBookedSlot + 30;
                        } else {
                            iBookedSlot = iBookedSlot + 70;
                        }
                        // Slots ending at or before the start are skipped. In the trace, 0900 ends
                        // at 930, which is not greater than 930, so it is passed over without
                        // breaking the chain.
                        if(iStartSlot < iBookedSlot) {
                            int iDifference = iBookedSlot - iPreviousStartSlot;
                            // A gap of 30 (for example 1000 to 1030) or 70 (for example 930 to
                            // 1000) means the slot begins where the previous one ended. In the
                            // trace, 0930 ends at 1000 (gap 70), 1000 ends at 1030 (gap 30) and
                            // 1030 ends at 1100 (gap 70), so "10:00", "10:30" and "11:00" are
                            // collected.
                            if(iDifference == 30 || iDifference == 70) {
                                // The regex puts a colon after every pair of digits except the
                                // last pair, so 1030 becomes "10:30". Values below 1000 get a
                                // leading zero first, so 930 becomes "0930" and then "09:30",
                                // matching the "HH:MM" form of endTime.
                                if(iBookedSlot >= 1000) {
                                    timeSlotString.add(String.valueOf(iBookedSlot).replaceAll("..(?!$)", "$0:"));
                                } else {
                                    timeSlotString.add(("0"+iBookedSlot).replaceAll("..(?!$)", "$0:"));
                                }
                                // Later slots are measured from this end time, so each accepted
                                // slot extends the chain by exactly one slot.
                                iPreviousStartSlot = iBookedSlot;
                            } else {
                                showLog("NA:"+strOverBooked.get(y));
                                // At the first gap the chain stops and later slots are ignored. If
                                // 1000 were booked, 1030 would end at 1100, the gap from 1000
                                // would be 100, and only "10:00" would remain collected.
                                break;
                            }
                        }
                    }
                    // True only when the chosen end time is the end of some slot in the unbroken
                    // chain. In the trace, an end of "10:30" or "11:00" passes, while "11:30" does
                    // not.
                    return timeSlotString.contains(strEndAt);
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
        // Reached when the start time is not a free slot's start, so the spot is left out.
        return false;
    }

    /**
     * A non-static inner class, so onCreate and onUpgrade can read the outer instance's CREATE
     * strings and table names.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs once, when the database file is first created. Because every statement uses "if not
         * exists", it is also used to rebuild the tables after onUpgrade. None of the statements
         * declares a foreign key, so their order carries no dependency.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CreateVehiclebrandsTable);
            sqLiteDatabase.execSQL(CreateVehiclemodelsTable);
            sqLiteDatabase.execSQL(CreateDistrictsTable);
            sqLiteDatabase.execSQL(CreateAreasTable);
            sqLiteDatabase.execSQL(CreateRegionsTable);
            sqLiteDatabase.execSQL(CreateDiscountOffersTable);
            sqLiteDatabase.execSQL(CreateSpotFaresTable);
            sqLiteDatabase.execSQL(CreateVehicleTypesTable);
            sqLiteDatabase.execSQL(CreateUserTypesTable);
            sqLiteDatabase.execSQL(CreateSpotratesTable);
            sqLiteDatabase.execSQL(CreateBookingStatusTable);
            sqLiteDatabase.execSQL(CreateUsersTable);
            sqLiteDatabase.execSQL(CreateVehiclesTable);
            sqLiteDatabase.execSQL(CreateParkingspotsTable);
            sqLiteDatabase.execSQL(CreateUserTable);
            sqLiteDatabase.execSQL(CreateUserVehicleTable);
            sqLiteDatabase.execSQL(CreateFeaturedTable);
            sqLiteDatabase.execSQL(CreateMediasTable);
            sqLiteDatabase.execSQL(CreateCousersTable);
            sqLiteDatabase.execSQL(CreateBookingTable);
            sqLiteDatabase.execSQL(CreateComplainsTable);
            sqLiteDatabase.execSQL(CreateSlotsTable);
            sqLiteDatabase.execSQL(CreateBookingSlotsTable);
        }

        /**
         * The helper calls this when the stored version is lower than DatabaseVersion. It does not
         * migrate rows; it drops the listed tables and calls onCreate, so after any version bump
         * the cache starts empty and must be filled again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+VehiclebrandsTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+VehiclemodelsTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+DistrictsTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+AreasTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+RegionsTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+SpotFaresTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+VehicleTypesTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+UserTypesTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+SpotratesTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+BookingStatusTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+UsersTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+VehiclesTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ParkingspotsTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+UserTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+UserVehicleTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+FeaturedTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+MediasTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+CousersTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+BookingTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ComplainsTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+SlotsTable);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+BookingSlotsTable);
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * Its body is empty, so every showLog call in this class, including the query and time
     * logging, has no effect at run time. Log.e calls are separate and still write.
     */
    private void showLog(String message) {
    }
}
