/*
 * Defines the SQLite schema of a local cache: tables for events, ECU data, navigator data,
 * important events, photos, videos, tracks, cars and per-track statistics, each built with its
 * indexes by one helper method. SQLiteOpenHelper calls onCreate when the database file does not
 * exist yet, and calls onUpgrade or onDowngrade when the stored version differs from
 * DATABASE_VERSION. Both of those paths drop every table and rebuild it, so any version change
 * discards all cached rows. Column names are kept here as constants and in the nested column
 * classes.
 */
package wj.app.respluginapp.nulec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Класс для работы с базой данных SQLite
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  /** Имя Базы данных */
  protected static final String DATABASE_DATA = "wayJournal";

  /** Версия базы данных */
  protected static final int DATABASE_VERSION = 14;

  /** Кэш-таблица событий. */
  protected static final String TABLE_EVENTS = "events";

  /**
   * id, cmd, data, track, num and number_sendings are the columns of the four event-like tables;
   * the navigator and important event tables leave out cmd.
   */
  protected static final String KEY_ID_EVENT = "id";
  protected static final String KEY_CMD_EVENT = "cmd";
  protected static final String KEY_DATA_EVENT = "data";
  protected static final String KEY_TRACK_EVENT = "track";
  protected static final String KEY_PACKAGE_NUM_EVENT = "num";
  /**
   * Not a column name: it forms the name of the cmd_track_num_IDX index over (cmd, track, num).
   */
  protected static final String KEY_CMD_TRACK_NUM_EVENT =
      "cmd_track_num";
  /**
   * This column defaults to 0 in every table that has it, so an insert that leaves it out starts
   * the counter at zero.
   */
  protected static final String KEY_NUMBER_OF_SENDINGS_EVENT =
      "number_sendings";
  /**
   * Also not a column: it names the track_num_IDX index over (track, num).
   */
  protected static final String KEY_TRACK_NUM_EVENT =
      "track_num";

  /** Кэш-таблица ЭБУ данных. */
  protected static final String TABLE_ECU_DATA = "ecu_data";

  /** Кэш-таблица данных навигатора. */
  protected static final String TABLE_NAVIGATOR_DATA = "navigator_data";

  /** Кэш-таблицы важных событий. */
  protected static final String TABLE_IMPORTANT_EVENTS = "important_events";

  /** Кэш-таблица фото. */
  protected static final String TABLE_PHOTOS = "photos";

  /** Кэш-таблица видео. */
  protected static final String TABLE_VIDEOS = "videos";

  /** Ключи для кэш-таблицы фото. */
  protected static final String KEY_ID_PHOTO = "id";
  /**
   * Timestamps are TEXT columns, so SQLite orders and compares them as strings, not as numbers.
   */
  protected static final String KEY_TIMESTAMP_PHOTO = "timestamp";
  protected static final String KEY_PHOTOID_PHOTO = "photoid";

  /** Ключи для кэш-таблицы видео. */
  protected static final String KEY_ID_VIDEO = "id";
  protected static final String KEY_TIMESTAMP_VIDEO = "timestamp";

  /**
   * These two tables hold tracks and cars; their columns come from the constants below and from
   * CarCollumns.
   */
  protected static final String TABLE_TRACKS = "tracks";
  protected static final String TABLE_CARS = "cars";

  protected static final String KEY_ID_TRACK = "id";
  /**
   * The external track id is kept in a column named track, the same name the event tables use for
   * their track column.
   */
  protected static final String KEY_EXTERNAL_ID_TRACK = "track";
  /**
   * Holds the same string, car, as CarCollumns.EXTERNAL_ID.
   */
  protected static final String KEY_CAR_TRACK = "car";

  /**
   * Its column names come from TrackStatisticCollumns.
   */
  protected static final String TABLE_TRACK_STATISTIC = "track_statistic";


  /**
   * Passes a null cursor factory, so the default cursor is used. The file is opened, and onCreate,
   * onUpgrade or onDowngrade run, only when a readable or writable database is first requested.
   */
  public DatabaseHelper (Context context) {
    super(context, DATABASE_DATA, null, DATABASE_VERSION);
  }

  /**
   * Each statement uses if not exists, so running this on a database that already has the table or
   * its indexes leaves them and their rows unchanged.
   */
  protected void createTableEvents(SQLiteDatabase db) {
    // id is an INTEGER PRIMARY KEY, which in SQLite is an alias for the rowid, so an insert
    // without an id gets the next free value.
    String CREATE_EVENTS_TABLE = "CREATE TABLE  if not exists " + TABLE_EVENTS +
        "(" +
        KEY_ID_EVENT + " INTEGER" + " PRIMARY KEY," +
        KEY_CMD_EVENT + " TEXT," +
        KEY_DATA_EVENT + " TEXT," +
        KEY_TRACK_EVENT +   " TEXT," +
        KEY_PACKAGE_NUM_EVENT + " INTEGER DEFAULT 0," +
        KEY_NUMBER_OF_SENDINGS_EVENT + " INTEGER DEFAULT 0" +
        ")";
    // execSQL runs a single statement per call, so the table and each of its indexes need their
    // own call.
    db.execSQL(CREATE_EVENTS_TABLE);

    // A composite index on (cmd, track, num): queries that filter on cmd and track and sort by num
    // can be served from it.
    String CREATE_EVENTS_INDEX =
        "CREATE INDEX  if not exists "+ KEY_CMD_TRACK_NUM_EVENT +"_IDX ON " +
            TABLE_EVENTS + "("+KEY_CMD_EVENT+ ", "+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_EVENTS_INDEX);

    // (track, num) serves queries by track alone, ordered by num, which the index that starts with
    // cmd cannot serve.
    CREATE_EVENTS_INDEX =
        "CREATE INDEX  if not exists "+KEY_TRACK_NUM_EVENT+"_IDX ON " +
            TABLE_EVENTS + "("+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_EVENTS_INDEX);

    // Because this index starts with number_sendings, rows can be picked by send count and then by
    // track and num.
    CREATE_EVENTS_INDEX =
        "CREATE INDEX  if not exists "+KEY_NUMBER_OF_SENDINGS_EVENT+"_IDX ON " +
            TABLE_EVENTS + "("+KEY_NUMBER_OF_SENDINGS_EVENT+
            ", "+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_EVENTS_INDEX);
  }

  /**
   * Same column layout and the same three indexes as the events table, built on ecu_data.
   */
  protected void createTableEcuData(SQLiteDatabase db) {
    String CREATE_ECU_DATA_TABLE = "CREATE TABLE  if not exists " + TABLE_ECU_DATA +
        "(" +
        KEY_ID_EVENT + " INTEGER" + " PRIMARY KEY," +
        KEY_CMD_EVENT + " TEXT," +
        KEY_DATA_EVENT + " TEXT," +
        KEY_TRACK_EVENT + " TEXT," +
        KEY_PACKAGE_NUM_EVENT + " INTEGER DEFAULT 0," +
        KEY_NUMBER_OF_SENDINGS_EVENT + " INTEGER DEFAULT 0" +
        ")";
    db.execSQL(CREATE_ECU_DATA_TABLE);

    String CREATE_ECU_DATA_INDEX =
        "CREATE INDEX  if not exists "+ KEY_CMD_TRACK_NUM_EVENT +"_IDX ON " +
            TABLE_ECU_DATA + "("+KEY_CMD_EVENT+ ", "+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_ECU_DATA_INDEX);

    CREATE_ECU_DATA_INDEX =
        "CREATE INDEX  if not exists "+ KEY_TRACK_NUM_EVENT +"_IDX ON " +
            TABLE_ECU_DATA + "("+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_ECU_DATA_INDEX);

    CREATE_ECU_DATA_INDEX =
        "CREATE INDEX  if not exists "+ KEY_NUMBER_OF_SENDINGS_EVENT +"_IDX ON " +
            TABLE_ECU_DATA + "("+ KEY_NUMBER_OF_SENDINGS_EVENT +
            ", "+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_ECU_DATA_INDEX);
  }

  /**
   * This table has no cmd column, so only the track and send-count indexes are built.
   */
  protected void createTableNavigatorData(SQLiteDatabase db) {
    String CREATE_NAVIGATOR_DATA_TABLE = "CREATE TABLE  if not exists " + TABLE_NAVIGATOR_DATA +
        "(" +
        KEY_ID_EVENT + " INTEGER" + " PRIMARY KEY," +
        KEY_DATA_EVENT + " TEXT," +
        KEY_TRACK_EVENT + " TEXT," +
        KEY_PACKAGE_NUM_EVENT + " INTEGER DEFAULT 0," +
        KEY_NUMBER_OF_SENDINGS_EVENT + " INTEGER DEFAULT 0" +
        ")";
    db.execSQL(CREATE_NAVIGATOR_DATA_TABLE);

    // Indexes rows by track and num.
    String CREATE_NAVIGATOR_DATA_INDEX =
        "CREATE INDEX  if not exists "+ KEY_TRACK_NUM_EVENT +"_IDX ON " +
            TABLE_NAVIGATOR_DATA + "("+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_NAVIGATOR_DATA_INDEX);

    // Indexes rows by send count, then track and num.
    CREATE_NAVIGATOR_DATA_INDEX =
        "CREATE INDEX  if not exists "+ KEY_NUMBER_OF_SENDINGS_EVENT +"_IDX ON " +
            TABLE_NAVIGATOR_DATA + "("+ KEY_NUMBER_OF_SENDINGS_EVENT +
            ", "+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_NAVIGATOR_DATA_INDEX);
  }

  /**
   * Same layout as navigator_data: no cmd column and the same two indexes.
   */
  protected void createTableImportantEvents(SQLiteDatabase db) {
    String CREATE_IMPORTANT_EVENTS_TABLE = "CREATE TABLE  if not exists " + TABLE_IMPORTANT_EVENTS +
        "(" +
        KEY_ID_EVENT + " INTEGER" + " PRIMARY KEY," +
        KEY_DATA_EVENT + " TEXT," +
        KEY_TRACK_EVENT + " TEXT," +
        KEY_PACKAGE_NUM_EVENT + " INTEGER DEFAULT 0," +
        KEY_NUMBER_OF_SENDINGS_EVENT + " INTEGER DEFAULT 0" +
        ")";
    db.execSQL(CREATE_IMPORTANT_EVENTS_TABLE);

    String CREATE_IMPORTANT_EVENTS_INDEX =
        "CREATE INDEX  if not exists "+ KEY_TRACK_NUM_EVENT +"_IDX ON " +
            TABLE_IMPORTANT_EVENTS + "("+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_IMPORTANT_EVENTS_INDEX);

    CREATE_IMPORTANT_EVENTS_INDEX =
        "CREATE INDEX  if not exists "+ KEY_NUMBER_OF_SENDINGS_EVENT +"_IDX ON " +
            TABLE_IMPORTANT_EVENTS + "("+ KEY_NUMBER_OF_SENDINGS_EVENT +
            ", "+KEY_TRACK_EVENT+
            ", "+KEY_PACKAGE_NUM_EVENT+")";
    db.execSQL(CREATE_IMPORTANT_EVENTS_INDEX);
  }

  /**
   * Photos keep a timestamp and a photo id, both as text, with no index.
   */
  protected void createTablePhotos(SQLiteDatabase db) {
    String CREATE_PHOTOS_TABLE = "CREATE TABLE  if not exists " + TABLE_PHOTOS +
        "(" +
        KEY_ID_PHOTO + " INTEGER" + " PRIMARY KEY," +
        KEY_TIMESTAMP_PHOTO + " TEXT," +
        KEY_PHOTOID_PHOTO + " TEXT" +
        ")";
    db.execSQL(CREATE_PHOTOS_TABLE);
  }

  /**
   * Videos keep only an id and a text timestamp, with no index.
   */
  protected void createTableVideos(SQLiteDatabase db) {
    String CREATE_VIDEOS_TABLE = "CREATE TABLE  if not exists " + TABLE_VIDEOS +
        "(" +
        KEY_ID_VIDEO + " INTEGER" + " PRIMARY KEY," +
        KEY_TIMESTAMP_VIDEO + " TEXT" +
        ")";
    db.execSQL(CREATE_VIDEOS_TABLE);
  }

  /**
   * Each track row links a local integer id to an external track id and a car value.
   */
  protected void createTableTracks(SQLiteDatabase db) {
    String CREATE_TRACKS_TABLE = "CREATE TABLE  if not exists " + TABLE_TRACKS +
        "(" +
        KEY_ID_TRACK + " INTEGER" + " PRIMARY KEY," +
        KEY_EXTERNAL_ID_TRACK + " TEXT, " +
        KEY_CAR_TRACK +" TEXT " +
        ")";
    db.execSQL(CREATE_TRACKS_TABLE);

    // The index on car lets the tracks of one car be found without scanning the whole table.
    String CREATE_TRACKS_INDEX =
        "CREATE INDEX  if not exists " + KEY_CAR_TRACK + "_IDX ON " +
            TABLE_TRACKS + "(" + KEY_CAR_TRACK + ")";
    db.execSQL(CREATE_TRACKS_INDEX);
  }

  /**
   * _ID comes from BaseColumns, so its column is named _id and, as an INTEGER PRIMARY KEY, aliases
   * the rowid; the other columns come from CarCollumns.
   */
  protected void createTableCars(SQLiteDatabase db) {
    String CREATE_CARS_TABLE = "CREATE TABLE  if not exists " + TABLE_CARS +
        "(" +
        CarCollumns._ID + " INTEGER" + " PRIMARY KEY," +
        CarCollumns.EXTERNAL_ID + " TEXT," +
        CarCollumns.VENDOR + " TEXT, " +
        CarCollumns.MODEL + " TEXT, " +
        CarCollumns.YEAR + " INTEGER, " +
        CarCollumns.DISPLACEMENT + " REAL, " +
        CarCollumns.TANK + " REAL, " +
        CarCollumns.POWER + " INTEGER, " +
        CarCollumns.MILEAGE + " INTEGER, " +
        CarCollumns.NUMBER + " TEXT, " +
        CarCollumns.NUMBER_URL + " TEXT, " +
        CarCollumns.URL + " TEXT, " +
        CarCollumns.FUEL_TYPE + " TEXT, " +
        CarCollumns.ACTIVE_DEVICE + " TEXT " +
        ")";
    // Year, power and mileage are INTEGER, displacement and tank are REAL, and the rest are TEXT.
    db.execSQL(CREATE_CARS_TABLE);

    // This index is on the external car id column, so its name is built from that column name as
    // car_IDX.
    String CREATE_CARS_INDEX =
        "CREATE INDEX  if not exists " + CarCollumns.EXTERNAL_ID + "_IDX ON " +
            TABLE_CARS+"("+CarCollumns.EXTERNAL_ID+")";
    db.execSQL(CREATE_CARS_INDEX);
  }

  /**
   * Keyed by a text TRACK_ID instead of an integer rowid, so a given track id can have at most one
   * row. Durations are stored as TEXT and all other figures as REAL.
   */
  protected void createTableTrackStatistic(SQLiteDatabase db) {
    String CREATE_TRACK_STATISTIC_TABLE =
        "CREATE TABLE  if not exists " + TABLE_TRACK_STATISTIC +
        "(" +
        TrackStatisticCollumns.TRACK_ID + " TEXT PRIMARY KEY," +
        TrackStatisticCollumns.EXTERNAL_ID + " TEXT," +
        TrackStatisticCollumns.FUEL_PERCENTS + " REAL," +
        TrackStatisticCollumns.FUEL_AVERAGE_RATE_FROM_LAST_REFUEL_BY_DISTANCE + " REAL," +
        TrackStatisticCollumns.FUEL_AVERAGE_RATE_FROM_LAST_REFUEL_BY_TIME + " REAL," +
        TrackStatisticCollumns.FUEL_AVERAGE_RATE_TOTAL_BY_TIME + " REAL," +
        TrackStatisticCollumns.FUEL_AVERAGE_RATE_TOTAL_BY_DISTANCE + " REAL," +
        TrackStatisticCollumns.FUEL_AVERAGE_RATE_TOTAL_BY_100+ " REAL," +
        TrackStatisticCollumns.FUEL_SPENT_FROM_LAST_REFUEL + " REAL," +
        TrackStatisticCollumns.FUEL_SPENT_TOTAL + " REAL," +
        TrackStatisticCollumns.DISTANCE_FROM_LAST_REFUEL + " REAL," +
        TrackStatisticCollumns.DISTANCE_TOTAL + " REAL," +
        TrackStatisticCollumns.TIME_FROM_LAST_REFUEL + " TEXT," +
        TrackStatisticCollumns.TIME_TOTAL + " TEXT" +
        ")";
    db.execSQL(CREATE_TRACK_STATISTIC_TABLE);

    // Indexes the TRACK_STATISTIC column, so rows can be found by that value as well as by the
    // key.
    String CREATE_TRACK_STATISTIC_INDEX =
        "CREATE INDEX  if not exists " + TrackStatisticCollumns.EXTERNAL_ID + "_IDX ON " +
            TABLE_TRACK_STATISTIC + "(" + TrackStatisticCollumns.EXTERNAL_ID + ")";
    db.execSQL(CREATE_TRACK_STATISTIC_INDEX);
  }

  /**
   * Runs once, when the database file is first created. None of the tables declares a foreign key,
   * so the order of these calls does not matter.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    createTableEvents(db);
    createTableEcuData(db);
    createTableNavigatorData(db);
    createTableImportantEvents(db);
    createTablePhotos(db);
    createTableVideos(db);
    createTableTracks(db);
    createTableCars(db);
    createTableTrackStatistic(db);
  }

  /**
   * Drops the indexes named below, then every table, and rebuilds the schema through onCreate.
   * Nothing is migrated, so all cached rows are lost. In SQLite, dropping a table also drops its
   * indexes, so indexes not listed here are removed as well.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP INDEX IF EXISTS track_IDX");
    db.execSQL("DROP INDEX IF EXISTS track_num_IDX");
    db.execSQL("DROP INDEX IF EXISTS number_sendings_IDX");
    db.execSQL("DROP INDEX IF EXISTS car_IDX");

    // The drops use IF EXISTS, so a table missing from an older schema does not make the upgrade
    // fail.
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_EVENTS);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_ECU_DATA);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAVIGATOR_DATA);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_IMPORTANT_EVENTS);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_PHOTOS);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_VIDEOS);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_TRACKS);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_CARS);
    db.execSQL("DROP TABLE IF EXISTS "+TABLE_TRACK_STATISTIC);
    // Recreates the full current schema in the now empty database.
    onCreate(db);
  }

  /**
   * SQLiteOpenHelper's default onDowngrade throws an exception; here a lower version gets the same
   * drop-and-rebuild as an upgrade.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onUpgrade(db, oldVersion, newVersion);
  }

  /**
   * Column names for the cars table; _ID is inherited from BaseColumns.
   */
  public static class CarCollumns
      implements
      BaseColumns {

    /**
     * The external car id is stored in a column named car, the same string as the car column of
     * the tracks table.
     */
    public static final String EXTERNAL_ID = "car";
    public static final String VENDOR = "vendor";
    public static final String MODEL = "model";
    public static final String YEAR = "year";
    public static final String DISPLACEMENT = "displacement";
    public static final String TANK = "tank";
    public static final String POWER = "power";
    public static final String MILEAGE = "mileage";
    public static final String NUMBER = "number";
    public static final String NUMBER_URL = "number_url";
    public static final String URL = "url";
    public static final String FUEL_TYPE = "fuel_type";
    public static final String ACTIVE_DEVICE = "active_device";

  }

  /**
   * Таблица, описывающая статистику
   * трека
   */
  public static class TrackStatisticCollumns
      implements
      BaseColumns {

    /**
     * TRACK_ID is the primary key of track_statistic; the inherited _ID is not a column of that
     * table.
     */
    public static final String TRACK_ID = "TRACK_ID";
    /**
     * The column is named TRACK_STATISTIC and is indexed in createTableTrackStatistic.
     */
    public static final String EXTERNAL_ID = "TRACK_STATISTIC";

    public static final String FUEL_PERCENTS = "FUEL_PERCENTS";

    /**
     * The fuel rate figures are split by the period (since the last refuel or total) and by the
     * measure (distance or time); all are stored as REAL.
     */
    public static final String FUEL_AVERAGE_RATE_FROM_LAST_REFUEL_BY_DISTANCE = "FUEL_AVERAGE_RATE_FROM_LAST_REFUEL_BY_DISTANCE";
    public static final String FUEL_AVERAGE_RATE_FROM_LAST_REFUEL_BY_TIME = "FUEL_AVERAGE_RATE_FROM_LAST_REFUEL_BY_TIME";

    public static final String FUEL_AVERAGE_RATE_TOTAL_BY_TIME = "FUEL_AVERAGE_RATE_TOTAL_BY_TIME";
    public static final String FUEL_AVERAGE_RATE_TOTAL_BY_DISTANCE = "FUEL_AVERAGE_RATE_TOTAL_BY_DISTANCE";
    public static final String FUEL_AVERAGE_RATE_TOTAL_BY_100 = "FUEL_AVERAGE_RATE_TOTAL_BY_100";

    public static final String FUEL_SPENT_FROM_LAST_REFUEL = "FUEL_SPENT_FROM_LAST_REFUEL";
    public static final String FUEL_SPENT_TOTAL = "FUEL_SPENT_TOTAL";

    public static final String DISTANCE_FROM_LAST_REFUEL = "DISTANCE_FROM_LAST_REFUEL";
    public static final String DISTANCE_TOTAL = "DISTANCE_TOTAL";

    /**
     * Both time columns are TEXT in the table, unlike the REAL distance and fuel columns.
     */
    public static final String TIME_FROM_LAST_REFUEL = "TIME_FROM_LAST_REFUEL";
    public static final String TIME_TOTAL = "TIME_TOTAL";
  }

  /**
   * Holds only the lowercase column name track_id, which differs in case from
   * TrackStatisticCollumns.TRACK_ID.
   */
  public static class TrackIdKeys
      implements
      BaseColumns {

    public static final String TRACK_ID = "track_id";

  }

}
