/*
 * Exposes the app's track statistics and car data to other apps as a content provider. The static
 * UriMatcher maps a URI to one of three codes, and query, getType and insert switch on that code
 * and hand the work to the DatabaseHandler singleton, which owns the database. Only track
 * statistics accept inserts, while delete and update change nothing and report 0 rows.
 */
package wj.app.respluginapp.nulec.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Provider "wj.app.provider" over the app's database (DatabaseHandler):
 * <ul>
 * <li>content://wj.app.provider/track_statistic - query the track_statistic table; insert a
 * statistics row, which DatabaseHandler always files under the current track (REPLACE by TRACK_ID);</li>
 * <li>content://wj.app.provider/cars - query the cars table (it holds the current car only);</li>
 * <li>content://wj.app.provider/cars/current - the current car (at most one row).</li>
 * </ul>
 * Read and write are guarded by wj.app.provider.READ_PERM / WRITE_PERM (manifest).
 */
public class NULECContentProvider extends ContentProvider
{
	/**
	 * Authority that the three paths below are registered under; it also forms the MIME types
	 * returned by getType.
	 */
	public static final String	AUTHORITY				= "wj.app.provider";

	static final String			PATH_TRACK_STATISTIC	= "track_statistic";
	static final String			PATH_CARS				= "cars";
	/**
	 * UriMatcher compares this two-segment path segment by segment, so it never clashes with
	 * PATH_CARS.
	 */
	static final String			PATH_CURRENT_CAR		= "cars/current";

	/**
	 * Match codes returned by uriMatcher.match; a URI that matches nothing gives NO_MATCH and
	 * falls to the default branches.
	 */
	private static final int	TRACK_STATISTIC			= 1;
	private static final int	CARS					= 2;
	private static final int	CURRENT_CAR				= 3;

	private static final UriMatcher	uriMatcher			= new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Registration runs once, when the class loads, before any call can match a URI.
	 */
	static
	{
		uriMatcher.addURI(AUTHORITY, PATH_TRACK_STATISTIC, TRACK_STATISTIC);
		uriMatcher.addURI(AUTHORITY, PATH_CARS, CARS);
		uriMatcher.addURI(AUTHORITY, PATH_CURRENT_CAR, CURRENT_CAR);
	}

	@Override
	public boolean onCreate()
	{
		// The database is opened on first use, through the DatabaseHandler singleton.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Projection, selection and sort order are passed through unchanged, but the current-car
		// URI ignores all of them.
		switch (uriMatcher.match(uri))
		{
			case TRACK_STATISTIC:
				return DatabaseHandler.getInstance(getContext()).queryTrackStatistic(projection, selection, selectionArgs, sortOrder);
			case CARS:
				return DatabaseHandler.getInstance(getContext()).queryCar(projection, selection, selectionArgs, sortOrder);
			case CURRENT_CAR:
				return DatabaseHandler.getInstance(getContext()).queryCurrentCar();
			default:
				// An unregistered URI, such as one with an appended row id, is refused instead of
				// being answered with an empty cursor.
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case TRACK_STATISTIC:
				// For example, the statistics URI yields
				// "vnd.android.cursor.dir/vnd.wj.app.provider.track_statistic".
				return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH_TRACK_STATISTIC;
			case CARS:
				return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH_CARS;
			case CURRENT_CAR:
				// The current car has a single-item type but reuses the cars name, so both
				// describe the same kind of row.
				return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH_CARS;
			default:
				// Here null reports an unknown type, whereas query throws for the same URI.
				return null;
		}
	}

	/**
	 * Only track statistics can be inserted; without a current track DatabaseHandler throws
	 * IllegalArgumentException, which reaches the caller.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		switch (uriMatcher.match(uri))
		{
			case TRACK_STATISTIC:
				long rowId = DatabaseHandler.getInstance(getContext()).addTrackStatistic(values);
				// A row id of -1 counts as failure, and the caller then gets null instead of a row
				// URI.
				if (rowId == -1)
				{
					return null;
				}
				return ContentUris.withAppendedId(uri, rowId);
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Nothing is deleted through this provider, and 0 affected rows is always reported.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Rows are never changed through this provider; 0 is always returned.
		return 0;
	}
}
