package wj.app.respluginapp.nulec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.Car;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.database.entity.Event;
import wj.app.respluginapp.nulec.database.entity.Photo;
import wj.app.respluginapp.nulec.database.entity.Track;
import wj.app.respluginapp.nulec.database.entity.Video;

/**
 * Каждый запрос к БД идет синхронно!
 */
public class DatabaseHandler
{

	/**
	 * Each table has its own monitor, so work on one table never waits for another. Every write to
	 * a table must take that table's lock, because the multi-step reads below rely on the table
	 * not changing between their steps.
	 */
	private static final Object					tableEventsLock					= new Object();
	private static final Object					tableEcuLock					= new Object();
	private static final Object					tableImportantEventsLock		= new Object();
	private static final Object					tableNavigatorLock				= new Object();
	private static final Object					tablePhotoLock					= new Object();
	private static final Object					tableVideoLock					= new Object();
	private static final Object					tableTracksLock					= new Object();
	private static final Object					tableCarsLock					= new Object();
	private static final Object					tableStatisticsLock				= new Object();

	private SQLiteDatabase						database;

	private static DatabaseHandler				instance;

	private DatabaseHandler(Context context)
	{
		/* Create a new database or open existing one using Helper class */
		database = new DatabaseHelper(context).getWritableDatabase();
	}

	public static synchronized DatabaseHandler getInstance(Context context)
	{
		// The application context is stored instead of the caller's context, so the singleton
		// never keeps an Activity alive. The method is synchronized, so concurrent first calls
		// still create only one instance.
		if (instance == null)
			instance = new DatabaseHandler(context.getApplicationContext());
		return instance;
	}

	@Override
	public synchronized void finalize() throws Throwable
	{
		if (database != null)
			database.close();
		super.finalize();
	}

	/**
	 * Сохраняет текущий car, удаляя прежние.
	 * 
	 * @param car
	 */
	public void setCurrentCar(Car car)
	{
		ContentValues values = new ContentValues();
		// Every car field is stored as given. getOneCar reads all of these columns back by name,
		// so a column renamed here must also be renamed there.
		values.put("car", car.getId());
		values.put("vendor", car.getVendor());
		values.put("model", car.getModel());
		values.put("year", car.getYear());
		values.put("displacement", car.getDisplacement());
		values.put("tank", car.getTank());
		values.put("power", car.getPower());
		values.put("mileage", car.getMileage());
		values.put("number", car.getNumber());
		values.put("number_url", car.getNumberUrl());
		values.put("url", car.getUrl());
		values.put("fuel_type", car.getFuelType());
		values.put("active_device", car.getActiveDevice());
		// Inserting Row
		synchronized (tableCarsLock)
		{
			// The delete and the insert run under one lock hold, so a reader holding tableCarsLock
			// sees either the old car or the new one, never an empty table or two rows. deleteCars
			// takes the same monitor again, which works because Java monitors are reentrant.
			deleteCars();
			database.insert("cars", null, values);
		}
	}

	/**
	 * Удаление всех машин
	 */
	private void deleteCars()
	{
		synchronized (tableCarsLock)
		{
			database.execSQL("delete from cars");
		}
	}

	public Cursor queryCar(String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		synchronized (tableCarsLock)
		{
			// The cursor is returned open, and the caller must close it.
			return database.query("cars", projection, selection, selectionArgs, null, null, sortOrder);
		}
	}

	/**
	 * Получить текущий car;
	 * 
	 * @return курсор не более чем с одной записью car
	 */
	public Cursor queryCurrentCar()
	{
		Cursor cursor;
		String selectQuery = "SELECT * FROM cars LIMIT 1";
		synchronized (tableCarsLock)
		{
			// The cursor is returned open, and the caller must close it.
			cursor = database.rawQuery(selectQuery, null);
		}
		return cursor;
	}

	/**
	 * Получить текущий car, не более 1 (на 1 телефоне можно иметь только 1).
	 * 
	 * @return car или null, если данных нет
	 */
	public Car getOneCar()
	{
		Car car = null;
		Cursor cursor = queryCurrentCar();
		// When the table is empty the method returns null, and the cursor is closed on both paths.
		if (cursor.moveToFirst())
		{
			car = new Car(cursor.getString(cursor.getColumnIndex("car")),
					cursor.getString(cursor.getColumnIndex("vendor")), cursor.getString(cursor.getColumnIndex("model")),
					cursor.getString(cursor.getColumnIndex("year")), cursor.getString(cursor.getColumnIndex("displacement")),
					cursor.getString(cursor.getColumnIndex("tank")), cursor.getString(cursor.getColumnIndex("power")),
					cursor.getString(cursor.getColumnIndex("mileage")), cursor.getString(cursor.getColumnIndex("number")),
					cursor.getString(cursor.getColumnIndex("number_url")), cursor.getString(cursor.getColumnIndex("url")),
					cursor.getString(cursor.getColumnIndex("fuel_type")), cursor.getString(cursor.getColumnIndex("active_device")));
		}
		cursor.close();
		return car;
	}

	/**
	 * Обнуление количества попыток отправить на сервер для всех таблиц, кроме tracks
	 */
	public void resetALLSendingCounters()
	{
		resetSendingCounter("important_events");
		resetSendingCounter("events");
		resetSendingCounter("ecu_data");
		resetSendingCounter("navigator_data");
	}

	public void resetImportantSendingCounters()
	{
		resetSendingCounter("important_events");
	}

	public void resetEventSendingCounters()
	{
		resetSendingCounter("events");
	}

	public void resetECUSendingCounters()
	{
		resetSendingCounter("ecu_data");
	}

	public void resetNavigatorSendingCounters()
	{
		resetSendingCounter("navigator_data");
	}

	private void resetSendingCounter(String table)
	{
		ContentValues args = new ContentValues();
		args.put("number_sendings", 0);
		// A table name not listed here matches no branch and changes nothing. tracks is never
		// reset.
		if ("important_events".equals(table))
		{
			synchronized (tableImportantEventsLock)
			{
				database.update("important_events", args, null, null);
			}
		}
		else if ("events".equals(table))
		{
			synchronized (tableEventsLock)
			{
				database.update("events", args, null, null);
			}
		}
		else if ("ecu_data".equals(table))
		{
			synchronized (tableEcuLock)
			{
				database.update("ecu_data", args, null, null);
			}
		}
		else if ("navigator_data".equals(table))
		{
			synchronized (tableNavigatorLock)
			{
				database.update("navigator_data", args, null, null);
			}
		}
	}

	private int getCountNoMoreData()
	{
		int count = 0;
		SQLiteStatement statement;

		String countQuery = "SELECT count(*) FROM events WHERE data LIKE '%no_more_data%'";
		synchronized (tableEventsLock)
		{
			statement = database.compileStatement(countQuery);
		}
		count = (int) statement.simpleQueryForLong();

		return count;
	}

	//////////////////////////////////////statistic///////////////////////////////////////////////////////////
	public Cursor queryTrackStatistic(String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		synchronized (tableStatisticsLock)
		{
			return database.query("track_statistic", projection, selection, selectionArgs, null, null, sortOrder);
		}
	}

	public long addTrackStatistic(ContentValues values) throws IllegalArgumentException
	{
		// Statistics rows are always tagged with the current track. Any TRACK_ID that the caller
		// put in values is overwritten, and the caller's ContentValues object is changed.
		String trackId = NULECProvider.getUserController().getTrackId();
		if (trackId == null)
		{
			throw new IllegalArgumentException("trackId null");
		}

		values.put("TRACK_ID", trackId);
		synchronized (tableStatisticsLock)
		{
			// replace deletes a row that conflicts on a unique key and then inserts the new one.
			// On failure it returns -1.
			return database.replace("track_statistic", null, values);
		}
	}

	//////////////////////////////////////statistic end///////////////////////////////////////////////////////////

	// Adding new track car
	public void addTrack(Track track)
	{
		// Create a new map of values, where column names the keys
		ContentValues values = new ContentValues();

		values.put("track", track.getExtId());
		values.put("car", track.getCarId());

		// Inserting Row
		synchronized (tableTracksLock)
		{
			database.insert("tracks", null, values);
		}
	}

	public Track getOneTrack()
	{
		Track track = null;
		Cursor cursor;
		String selectQuery = "SELECT  * FROM tracks LIMIT 1";
		synchronized (tableTracksLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		if (cursor.moveToFirst())
		{
			// Columns are read by position (0 = id, 1 = track, 2 = car), so this depends on the
			// column order of the tracks table.
			track = new Track(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
		}

		cursor.close();
		return track;
	}

	// Getting one track
	public Track getTrack(int id)
	{
		Cursor cursor;
		synchronized (tableTracksLock)
		{
			cursor = database.query("tracks", new String[] { "id", "track", "car" }, "id=?",
					new String[] { String.valueOf(id) }, null, null, null, null);
		}
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		// The row is assumed to exist. If no row has this id, moveToFirst is false and reading
		// column 0 fails.
		Track track = new Track(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));

		cursor.close();
		return track;
	}

	// Getting All Tracks
	public List<Track> getAllTracks()
	{
		List<Track> trackList = new ArrayList<Track>();
		String selectQuery = "SELECT  * FROM tracks";
		Cursor cursor;
		synchronized (tableTracksLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				// Columns are read by position in the same order as in getOneTrack.
				Track track = new Track(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));

				// Adding track to list
				trackList.add(track);
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		return trackList;
	}

	// Updating single track
	public int updateTrack(Track track)
	{
		ContentValues values = new ContentValues();
		values.put("track", track.getExtId());
		values.put("car", track.getCarId());

		// updating row
		synchronized (tableTracksLock)
		{
			return database.update("tracks", values, "id = ?", new String[] { String.valueOf(track.getID()) });
		}
	}

	// Deleting single track
	public void deleteTrack(Track track)
	{
		synchronized (tableTracksLock)
		{
			database.delete("tracks", "id = ?", new String[] { String.valueOf(track.getID()) });
		}
	}

	// Getting tracks Count
	public int getTracksCount()
	{
		synchronized (tableTracksLock)
		{
			return getCount("tracks");
		}
	}

	// ////// Methods for table Events /////////////

	// Adding new event
	public void addEvent(Event event)
	{
		// Events with null data are dropped without an error. addNavigatorData and
		// addImportantEvent do not make this check.
		if (event.getData() == null)
			return;

		// Create a new map of values, where column names the keys
		ContentValues values = new ContentValues();
		values.put("cmd", event.getCmd());
		values.put("data", event.getData());
		values.put("track", event.getTrackId());
		values.put("num", event.getNum());

		// Inserting Row
		synchronized (tableEventsLock)
		{
			database.insert("events", null, values);
		}
	}

	/**
	 * Возвращает курсор для таблицы Events (только location), сортировка точек: track, num, количество отправок < 1.<br/>
	 * То есть, возвращает курсор только для еще не отправленных точек.
	 * 
	 * @return cursor
	 */
	public Cursor getCursorLocationEvent()
	{
		Cursor cursor;
		// LIKE without wildcards matches the whole text of cmd, and SQLite's LIKE ignores ASCII
		// case. Rows come back grouped by track and then by num, and the caller must close the
		// cursor.
		String selectQuery = "SELECT * FROM events WHERE number_sendings < 1 AND cmd LIKE 'location'  ORDER BY track, num";
		synchronized (tableEventsLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		return cursor;
	}

	/**
	 * Возвращает курсор для таблицы Events (кроме location), сортировка точек: track, num, количество отправок < 1.<br/>
	 * То есть, возвращает курсор только для еще не отправленных точек.
	 * 
	 * @return cursor
	 */
	public Cursor getCursorEvent()
	{
		Cursor cursor;
		// This is the complement of getCursorLocationEvent among the unsent rows. A NULL cmd
		// matches neither query.
		String selectQuery = "SELECT * FROM events WHERE number_sendings < 1 AND cmd NOT LIKE 'location'  ORDER BY track, num";
		synchronized (tableEventsLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		return cursor;
	}

	/**
	 * Получить одно событие.
	 * 
	 * @return event или null, если неотправленных событий нет
	 */
	public Event getOneEvent()
	{
		Event event = null;
		String selectQuery;
		SQLiteStatement statement;

		try
		{
			getEventsCount();
			getEventsCountNoSending();

			synchronized (tableEventsLock)
			{
				int count0 = getEventsCountNoSending();
				// The count check comes first because simpleQueryForLong throws
				// SQLiteDoneException when the query returns no rows. The catch below handles a
				// row that disappears anyway, and in that case an Event with only some fields set
				// can be returned.
				if (count0 > 0)
				{
					// Each column is read by a separate query with the same WHERE, ORDER BY and
					// LIMIT 1. They all reach the same row only because tableEventsLock is held
					// for the whole sequence. Keep the clauses identical and keep every writer to
					// events under this lock.
					selectQuery = "SELECT id FROM events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
					statement = database.compileStatement(selectQuery);

					Long id = statement.simpleQueryForLong();

					if (id != null)
					{
						event = new Event();
						event.setID(id.intValue());

						selectQuery = "SELECT cmd FROM events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						String cmd = statement.simpleQueryForString();

						event.setCmd(cmd);

						selectQuery = "SELECT data FROM events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						String data = statement.simpleQueryForString();

						event.setData(data);

						selectQuery = "SELECT track FROM events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						String trackid = statement.simpleQueryForString();

						event.setTrackId(trackid);

						selectQuery = "SELECT num FROM events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						int num = (int) statement.simpleQueryForLong();

						event.setNum(num);

						// increment sending tries
						ContentValues args = new ContentValues();
						// Setting number_sendings to 1 or more takes the row out of the "< 1"
						// selection, so the next call returns the next unsent row.
						// resetSendingCounter sets the value back to 0 so the row is offered
						// again.
						args.put("number_sendings", event.getNumberSendings() + 1);

						database.update("events", args, "id = ?", new String[] { String.valueOf(event.getID()) });

					}
				}
			}
		}
		catch (SQLiteDoneException e)
		{
			Logger.instance().e(e.getLocalizedMessage());
		}
		return event;
	}

	// ////// Methods for table ecu_data /////////////
	// Adding new ecu_data
	public void addEcuData(Event event)
	{
		// ECU rows with null data are dropped without an error, in the same way as addEvent.
		if (event.getData() == null)
			return;

		// Create a new map of values, where column names the keys
		ContentValues values = new ContentValues();
		values.put("cmd", event.getCmd());
		values.put("data", event.getData());
		values.put("track", event.getTrackId());
		values.put("num", event.getNum());

		// Inserting Row
		synchronized (tableEcuLock)
		{
			database.insert("ecu_data", null, values);
		}
	}

	/**
	 * Возвращает курсор для таблицы ecu_data, сортировка точек: track, num, количество отправок < 1.<br/>
	 * То есть, возвращает курсор только для еще не отправленных точек.
	 * 
	 * @return cursor
	 */
	public Cursor getCursorEcuEvent()
	{
		Cursor cursor;
		String selectQuery = "SELECT * FROM ecu_data WHERE number_sendings < 1 ORDER BY track, num";
		synchronized (tableEcuLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		return cursor;
	}

	public Event getOneEcuData()
	{
		Event event = null;
		String selectQuery;
		SQLiteStatement statement;

		try
		{
			synchronized (tableEcuLock)
			{
				int count0 = getEcuDataCountNoSending();
				if (count0 > 0)
				{
					// The same rule as getOneEvent applies here: every column query must match
					// exactly and run under tableEcuLock so that they all read the same row.
					selectQuery = "SELECT id FROM ecu_data WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
					statement = database.compileStatement(selectQuery);

					Long id = statement.simpleQueryForLong();

					if (id != null)
					{
						event = new Event();
						event.setID(id.intValue());

						selectQuery = "SELECT cmd FROM ecu_data WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						String cmd = statement.simpleQueryForString();

						event.setCmd(cmd);

						selectQuery = "SELECT data FROM ecu_data WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						String data = statement.simpleQueryForString();

						event.setData(data);

						selectQuery = "SELECT track FROM ecu_data WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						String trackid = statement.simpleQueryForString();

						event.setTrackId(trackid);

						selectQuery = "SELECT num FROM ecu_data WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);
						int num = (int) statement.simpleQueryForLong();

						event.setNum(num);

						// increment sending tries
						ContentValues args = new ContentValues();
						args.put("number_sendings", event.getNumberSendings() + 1);

						database.update("ecu_data", args, "id = ?", new String[] { String.valueOf(event.getID()) });

					}
				}
			}
		}
		catch (SQLiteDoneException e)
		{
			Logger.instance().e(e.getLocalizedMessage());
		}
		return event;
	}

	// //////////// Methods for table Navigation messages /////////////

	// Adding new navigator data
	public void addNavigatorData(Event event)
	{
		// Create a new map of values, where column names the keys
		ContentValues values = new ContentValues();
		values.put("data", event.getData());
		values.put("track", event.getTrackId());
		values.put("num", event.getNum());

		// Inserting Row
		synchronized (tableNavigatorLock)
		{
			database.insert("navigator_data", null, values);
		}
	}

	/**
	 * Получить одно событие.
	 * 
	 * @return event или null, если данных нет
	 */
	public Event getOneNavigatorData()
	{
		Event event = null;
		String selectQuery;
		SQLiteStatement statement;

		try
		{
			synchronized (tableNavigatorLock)
			{
				// getNavigatorDataCount counts every row, not only the unsent ones, because
				// selection here is by MIN(id) alone.
				int count0 = getNavigatorDataCount();
				if (count0 > 0)
				{
					// This table has no sending counter and nothing in this method deletes the
					// row. Repeated calls return the same row with the lowest id until
					// deleteNavigatorData removes it.
					selectQuery = "SELECT  id FROM navigator_data WHERE id = (SELECT MIN(id)  FROM navigator_data) ";
					statement = database.compileStatement(selectQuery);

					Long id = statement.simpleQueryForLong();

					if (id != null)
					{
						event = new Event();
						event.setID(id.intValue());

						// This query uses the same MIN(id) row as the other column queries; the
						// TND alias does not change the result.
						selectQuery = "SELECT  data FROM navigator_data WHERE id = (SELECT MIN(TND.id)  FROM navigator_data TND) ";
						statement = database.compileStatement(selectQuery);
						String data = statement.simpleQueryForString();

						event.setData(data);

						selectQuery = "SELECT  track FROM navigator_data WHERE id = (SELECT MIN(id)  FROM navigator_data) ";
						statement = database.compileStatement(selectQuery);
						String trackid = statement.simpleQueryForString();

						event.setTrackId(trackid);

						selectQuery = "SELECT  num FROM navigator_data WHERE id = (SELECT MIN(id)  FROM navigator_data) ";
						statement = database.compileStatement(selectQuery);
						int num = (int) statement.simpleQueryForLong();

						event.setNum(num);
					}
				}
			}

		}
		catch (SQLiteDoneException e)
		{
			Logger.instance().e(e.getLocalizedMessage());
		}
		return event;
	}

	// ////// Methods for table Important /////////////

	// Adding new ImportantEvent
	public void addImportantEvent(Event event)
	{
		// Create a new map of values, where column names the keys
		ContentValues values = new ContentValues();
		values.put("data", event.getData());
		values.put("track", event.getTrackId());
		values.put("num", event.getNum());

		// Inserting Row
		synchronized (tableImportantEventsLock)
		{
			database.insert("important_events", null, values);
		}
	}

	// Получить одно событие
	public Event getOneImportantEvent()
	{
		Event event = null;
		String selectQuery;
		SQLiteStatement statement;
		try
		{
			synchronized (tableImportantEventsLock)
			{
				int count0 = getImportantCountNoSending();
				if (count0 > 0)
				{

					// The same rule applies here: every column query must match exactly and run
					// under tableImportantEventsLock.
					selectQuery = "SELECT id FROM important_events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
					statement = database.compileStatement(selectQuery);
					Long id = statement.simpleQueryForLong();

					if (id != null)
					{
						event = new Event();
						event.setID(id.intValue());

						selectQuery = "SELECT data FROM important_events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);

						String data = statement.simpleQueryForString();

						event.setData(data);

						selectQuery = "SELECT track FROM important_events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);

						String trackid = statement.simpleQueryForString();

						event.setTrackId(trackid);

						selectQuery = "SELECT num FROM important_events WHERE number_sendings < 1 ORDER BY track, num LIMIT 1";
						statement = database.compileStatement(selectQuery);

						int num = (int) statement.simpleQueryForLong();

						event.setNum(num);

						// increment sending tries
						ContentValues args = new ContentValues();
						args.put("number_sendings", event.getNumberSendings() + 1);

						database.update("important_events", args, "id = ?", new String[] { String.valueOf(event.getID()) });

					}
				}
			}
		}
		catch (SQLiteDoneException e)
		{
			Logger.instance().e(e.getLocalizedMessage());
		}
		return event;
	}

	// Getting one event
	public Event getEvent(int id)
	{
		Cursor cursor;
		synchronized (tableEventsLock)
		{
			cursor = database.query("events", new String[] { "id", "data", "track", "cmd", "num" }, "id=?",
					new String[] { String.valueOf(id) }, null, null, null, null);
		}
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		// The row is assumed to exist, and num is parsed from text, so a non-numeric value throws
		// NumberFormatException.
		Event event = new Event(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3),
				Integer.parseInt(cursor.getString(4)));

		cursor.close();
		return event;
	}

	// Getting All Events
	public List<Event> getAllEvents()
	{
		List<Event> eventList = new ArrayList<Event>();
		String selectQuery = "SELECT  * FROM events";
		Cursor cursor;
		synchronized (tableEventsLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				Event event = new Event();
				// Only id and data are filled; the other Event fields keep their defaults.
				event.setID(Integer.parseInt(cursor.getString(0)));
				event.setData(cursor.getString(1));

				eventList.add(event);
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		return eventList;
	}

	/**
	 * Количество записей в таблице ecu_data с заданным trackId
	 * 
	 * @param trackId
	 * @return количество записей с заданным trackId
	 */
	public int getEcuDataForTrackId(String trackId)
	{
		int count = 0;
		Cursor cursor;
		synchronized (tableEcuLock)
		{
			// count(*) always returns exactly one row, so moveToFirst needs no check. A null
			// trackId becomes the text "null" through String.valueOf.
			cursor = database.rawQuery("select count(*) from ecu_data where track=?", new String[] { String.valueOf(trackId) });
		}
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Количество точек в таблице events с заданным TrackId
	 * 
	 * @param trackId
	 * @return количество точек с заданным trackId
	 */
	public int getEventCountForTrackId(String trackId)
	{
		int count = 0;
		SQLiteStatement statement;
		String countQuery = "SELECT count(*) FROM events where track=?";
		synchronized (tableEventsLock)
		{
			statement = database.compileStatement(countQuery);
		}
		// String.valueOf turns a null trackId into the text "null" instead of binding NULL.
		statement.bindString(1, String.valueOf(trackId));
		count = (int) statement.simpleQueryForLong();

		return count;
	}

	// Updating single event
	public int updateEvent(Event event)
	{
		ContentValues values = new ContentValues();
		values.put("data", event.getData());

		// updating row
		synchronized (tableEventsLock)
		{
			return database.update("events", values, "id = ?", new String[] { String.valueOf(event.getID()) });
		}
	}

	/**
	 * Удаление events
	 * 
	 * @param event
	 */
	public void deleteEvent(Event event)
	{
		synchronized (tableEventsLock)
		{
			database.delete("events", "id = ?", new String[] { String.valueOf(event.getID()) });
			// important_events numbers its rows apart from events, so its row is matched on the id
			// together with the event's track and num, as deleteEvent(BaseAnswer) matches them.
			// Only tableEventsLock is held while that table is changed.
			database.delete("important_events", "id = ? AND track = ? AND num = ?", new String[] { String.valueOf(event.getID()),
					String.valueOf(event.getTrackId()), String.valueOf(event.getNum()) });
		}
	}

	public void deleteEvent(BaseAnswer answer)
	{
		synchronized (tableEventsLock)
		{
			// The row is matched on the server answer's track and num instead of the local id.
			// Each table is cleared under its own lock.
			database.delete("events", "track = ? AND num = ?", new String[] { answer.getTrackId(),
					String.valueOf(answer.getNum()) });
			synchronized (tableImportantEventsLock)
			{
				database.delete("important_events", "track = ? AND num = ?", new String[] { answer.getTrackId(),
						String.valueOf(answer.getNum()) });
			}
		}
	}

	/**
	 * Удаление ECU data.
	 * 
	 * @param event
	 */
	public void deleteEcuData(Event event)
	{
		synchronized (tableEcuLock)
		{
			database.delete("ecu_data", "id = ?", new String[] { String.valueOf(event.getID()) });
		}
	}

	public void deleteEcuData(BaseAnswer answer)
	{
		synchronized (tableEcuLock)
		{
			database.delete("ecu_data", "track = ? AND num = ?", new String[] { answer.getTrackId(),
					String.valueOf(answer.getNum()) });
		}
	}

	/**
	 * Удаление event's из таблицы navigator_data
	 * 
	 * @param event
	 */
	public void deleteNavigatorData(Event event)
	{
		synchronized (tableNavigatorLock)
		{
			database.delete("navigator_data", "id = ?", new String[] { String.valueOf(event.getID()) });
		}
	}

	// Getting events Count
	public int getEventsCount()
	{
		return (getCount("events"));
	}

	// Getting events with number sendings < 1
	public int getEventsCountNoSending()
	{
		return (getCountNoSending("events"));
	}

	// Getting importants Count
	public int getImportantCount()
	{
		return (getCount("important_events"));
	}

	// Getting importants with number sendings < 1
	public int getImportantCountNoSending()
	{
		return (getCountNoSending("important_events"));
	}

	public int getNavigatorDataCount()
	{
		return (getCount("navigator_data"));
	}

	public int getNavigatorDataCountNoSending()
	{
		return (getCountNoSending("navigator_data"));
	}

	public int getEcuDataCount()
	{
		return (getCount("ecu_data"));
	}

	// Getting ecuData with number sendings < 1
	public int getEcuDataCountNoSending()
	{
		return (getCountNoSending("ecu_data"));
	}

	/**
	 * This method synchronizes on the instance, not on a table lock. The table name is
	 * concatenated into the SQL, so only pass the fixed table names used in this class.
	 */
	private synchronized int getCount(String table)
	{
		int count = 0;
		SQLiteStatement statement;
		String countQuery = "SELECT count(*) FROM " + table;
		statement = database.compileStatement(countQuery);
		count = (int) statement.simpleQueryForLong();
		return count;
	}

	/**
	 * This uses the same instance monitor and concatenation rule as getCount. It counts only rows
	 * not yet handed out by the getOne* methods.
	 */
	private synchronized int getCountNoSending(String table)
	{
		int count = 0;
		SQLiteStatement statement;
		String countQuery = "SELECT count(*) FROM " + table + " WHERE number_sendings < 1";
		statement = database.compileStatement(countQuery);
		count = (int) statement.simpleQueryForLong();
		return count;
	}

	// ////////////// Methods for table Photos /////////////
	// Adding new Photo id
	public void addPhoto(Photo photo)
	{
		// Create a new map of values, where column names the keys
		ContentValues values = new ContentValues();
		values.put("timestamp", photo.getTimestamp());

		// Inserting Row
		synchronized (tablePhotoLock)
		{
			database.insert("photos", null, values);
		}
	}

	// Getting All photos
	public List<Photo> getAllPhotos()
	{
		List<Photo> photoList = new ArrayList<Photo>();
		String selectQuery = "SELECT  * FROM photos";
		Cursor cursor;
		synchronized (tablePhotoLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				Photo photo = new Photo();
				// Columns are read by position (0 = id, 1 = photo id, 2 = timestamp). addPhoto
				// stores only timestamp, so column 1 can be null.
				photo.setId(Integer.parseInt(cursor.getString(0)));
				photo.setPhotoId(cursor.getString(1));
				photo.setTimestamp(cursor.getString(2));

				// Adding photo to list
				photoList.add(photo);
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		return photoList;
	}

	// Deleting photo
	public void deletePhoto(Photo photo)
	{
		synchronized (tablePhotoLock)
		{
			database.delete("photos", "id = ?", new String[] { String.valueOf(photo.getId()) });
		}
	}

	// ////////////// Methods for table Videos /////////////
	// Adding new Video id
	public void addVideo(Video video)
	{
		// Create a new map of values, where column names the keys
		ContentValues values = new ContentValues();
		values.put("timestamp", video.getTimestamp());

		// Inserting Row
		synchronized (tableVideoLock)
		{
			database.insert("videos", null, values);
		}
	}

	// Getting All videos
	public List<Video> getAllVideos()
	{
		List<Video> videoList = new ArrayList<Video>();
		String selectQuery = "SELECT  * FROM videos";
		Cursor cursor;
		synchronized (tableVideoLock)
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				Video video = new Video();
				// Columns are read by position (0 = id, 1 = timestamp).
				video.setId(Integer.parseInt(cursor.getString(0)));
				video.setTimestamp(cursor.getString(1));

				// Adding video to list
				videoList.add(video);
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		return videoList;
	}

	// Deleting video
	public void deleteVideo(String timestamp)
	{
		synchronized (tableVideoLock)
		{
			// Every row with this timestamp is deleted, not just one.
			database.delete("videos", "timestamp = ?", new String[] { String.valueOf(timestamp) });
		}
	}

	public synchronized void closeDB()
	{
		// After this call, every other method in this class fails on the closed database, and
		// getInstance still returns this same instance.
		database.close();
	}

}
