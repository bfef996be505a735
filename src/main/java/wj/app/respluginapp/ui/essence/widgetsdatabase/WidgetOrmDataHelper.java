/*
 * Opens the SQLite file widgets.db through ORMLite and keeps its schema as the GenericWidget
 * entity describes it. ORMLite calls onCreate on the first open and onUpgrade when
 * DATABASE_VERSION rises; getWidgetDao hands out the DAO that the rest of the code uses to read
 * and write widgets.
 */
package wj.app.respluginapp.ui.essence.widgetsdatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import wj.app.respluginapp.ui.essence.widgetsdatabase.entity.GenericWidget;

/**
 * ORMLite helper of the widgets database (one table, GenericWidget); Widgets gets it from
 * OpenHelperManager.
 */
public class WidgetOrmDataHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "widgets.db";
	/**
	 * Raising this number triggers onUpgrade on the next open, which drops the table and its rows.
	 */
	private static final int DATABASE_VERSION = 1;

	public WidgetOrmDataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, GenericWidget.class);
		} catch (SQLException e) {
			// The overridden methods cannot declare SQLException, so a failed schema step is
			// rethrown unchecked and opening the database fails.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The table is made again; the widgets placed so far are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so a missing table does not stop the table from being
			// created again.
			TableUtils.dropTable(connectionSource, GenericWidget.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<GenericWidget, Integer> getWidgetDao() throws SQLException {
		// The helper caches DAOs per class, so repeated calls return the same instance.
		return getDao(GenericWidget.class);
	}
}
