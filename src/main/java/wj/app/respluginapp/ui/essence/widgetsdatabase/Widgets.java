/*
 * Static data access over the ORMLite "widgets" table of GenericWidget rows, each identified by
 * page number, line and row. setHelper must be called with a Context before any query.
 * releaseHelper closes and drops the helper, after which every call throws NullPointerException
 * until setHelper runs again. Queries catch SQLException, print it and return null, false or an
 * empty array instead of throwing. Per-slot writes look the slot up with getWidget first, so each
 * costs two queries.
 */
package wj.app.respluginapp.ui.essence.widgetsdatabase;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import wj.app.respluginapp.ui.essence.widgetsdatabase.entity.GenericWidget;

public class Widgets {
	private static WidgetOrmDataHelper databaseHelper = null;
	
	public static WidgetOrmDataHelper getHelper() {
		return databaseHelper;
	}
	
	public static void setHelper(Context context) {
		databaseHelper = OpenHelperManager.getHelper(context, WidgetOrmDataHelper.class);
	}
	
	/**
	 * Throws NullPointerException if no helper is set, for example when called twice in a row.
	 */
	public static void releaseHelper() {
	    databaseHelper.close();
	    OpenHelperManager.releaseHelper();
	    databaseHelper = null;
	}
	
	public static List<GenericWidget> getWidgets() {
		List<GenericWidget> genericWidgets = null;
		try {
			Dao<GenericWidget, Integer> genericWidgetDao = getHelper().getWidgetDao();
			genericWidgets = genericWidgetDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return genericWidgets;
	}
	
	public static List<GenericWidget> getWidgets(int pageNumber) {
		List<GenericWidget> genericWidgets = null;
		try {
			Dao<GenericWidget, Integer> genericWidgetDao = getHelper().getWidgetDao();
			QueryBuilder<GenericWidget, Integer> queryBuilder = genericWidgetDao.queryBuilder();
			queryBuilder.where().eq(GenericWidget.PAGENUMBER_FIELD_NAME, pageNumber);
			// Empty list when the page has no rows; null only when the query throws.
			genericWidgets = genericWidgetDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return genericWidgets;
	}
	
	public static GenericWidget getWidget(int pageNumber, int line, int row) {
		GenericWidget genericWidget = null;
		try {
			Dao<GenericWidget, Integer> genericWidgetDao = getHelper().getWidgetDao();
			QueryBuilder<GenericWidget, Integer> queryBuilder = genericWidgetDao.queryBuilder();
			queryBuilder.where().eq(GenericWidget.PAGENUMBER_FIELD_NAME, pageNumber).and()
			.eq(GenericWidget.LINE_FIELD_NAME, line).and()
			.eq(GenericWidget.ROW_FIELD_NAME, row);
			// queryForFirst returns the first match or null; the unique combo on these three
			// columns allows at most one match.
			genericWidget = genericWidgetDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return genericWidget;
	}
	
	public static boolean updateOrCreateWidget(GenericWidget widget) {
		int updatedRows = 0;
		boolean result = false;
		if (widget!=null) {
			try {
				Dao<GenericWidget, Integer> genericWidgetDao = getHelper().getWidgetDao();
				// Matched by slot, not by id: a widget whose slot already holds a row updates that
				// row whatever its own id is.
				if (getWidget(widget.getPageNumber(), widget.getLine(), widget.getRow()) == null) {
					updatedRows = genericWidgetDao.create(widget);
				} else {
					UpdateBuilder<GenericWidget, Integer> updateBuilder = genericWidgetDao.updateBuilder();
					updateBuilder.where().eq(GenericWidget.PAGENUMBER_FIELD_NAME, widget.getPageNumber()).and()
					.eq(GenericWidget.LINE_FIELD_NAME, widget.getLine()).and()
					.eq(GenericWidget.ROW_FIELD_NAME, widget.getRow());
					// Only these three columns are rewritten; page, line and row are the match key
					// and stay as they are.
					updateBuilder.updateColumnValue(GenericWidget.WIDGETID_FIELD_NAME, widget.getWidgetId());
					updateBuilder.updateColumnValue(GenericWidget.APPTYPE_FIELD_NAME, widget.getAppType());
					updateBuilder.updateColumnValue(GenericWidget.PACKAGENAME_FIELD_NAME, widget.getPackageName());
					updatedRows = genericWidgetDao.update(updateBuilder.prepare());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// create and update both return affected row counts, so 0 means nothing was written,
			// including after an SQLException.
			if (updatedRows > 0) result = true;
		}
		return result;
	}
	
	public static boolean removeWidget(GenericWidget widget) {
		int updatedRows = 0;
		boolean result = false;
		if (widget!=null) {
			try {
				Dao<GenericWidget, Integer> genericWidgetDao = getHelper().getWidgetDao();
				// Deletes by slot rather than by the object's id; an empty slot skips the delete
				// and returns false.
				if (getWidget(widget.getPageNumber(), widget.getLine(), widget.getRow()) != null) {
					DeleteBuilder<GenericWidget, Integer> deleteBuilder = genericWidgetDao.deleteBuilder();
					deleteBuilder.where().eq(GenericWidget.PAGENUMBER_FIELD_NAME, widget.getPageNumber()).and()
					.eq(GenericWidget.LINE_FIELD_NAME, widget.getLine()).and()
					.eq(GenericWidget.ROW_FIELD_NAME, widget.getRow());
					updatedRows = genericWidgetDao.delete(deleteBuilder.prepare());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (updatedRows > 0) result = true;
		}
		return result;
	}
	
	public static boolean removePage(int page) {
		int updatedRows = 0;
		try {
			Dao<GenericWidget, Integer> genericWidgetDao = getHelper().getWidgetDao();
			DeleteBuilder<GenericWidget, Integer> deleteBuilder = genericWidgetDao.deleteBuilder();
			// Removes every row on the page, including any line -1, row -1 placeholder that
			// addPage stored for it.
			deleteBuilder.where().eq(GenericWidget.PAGENUMBER_FIELD_NAME, page);
			updatedRows = genericWidgetDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return updatedRows > 0;
	}
	
	/**
	 * Distinct page numbers: an empty array on SQL failure but null when the table has no rows.
	 * Page numbers are returned in ascending order.
	 */
	public static int[] getPagesNumbers() {
		int[] pagesNumbers;
		List<GenericWidget> genericWidgets;
		try {
			Dao<GenericWidget, Integer> genericWidgetDao = getHelper().getWidgetDao();
			QueryBuilder<GenericWidget, Integer> queryBuilder = genericWidgetDao.queryBuilder();
			// Only pageNumber is selected, so the returned objects carry just that field and the
			// rest keep their defaults.
			queryBuilder.selectColumns(GenericWidget.PAGENUMBER_FIELD_NAME).distinct();
			queryBuilder.orderBy(GenericWidget.PAGENUMBER_FIELD_NAME, true);
			genericWidgets = genericWidgetDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return new int[0];
		}
		
		// For example, rows on pages 0, 0, 2 and 5 yield {0, 2, 5}.
		if (genericWidgets.size() == 0) pagesNumbers = null; else {
			pagesNumbers = new int[genericWidgets.size()];
			for (int i=0; i<genericWidgets.size(); i++) {
				pagesNumbers[i] = genericWidgets.get(i).getPageNumber();
			}
		}
		
		return pagesNumbers;
	}
}
