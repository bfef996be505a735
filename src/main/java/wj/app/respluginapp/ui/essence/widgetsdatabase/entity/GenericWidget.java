/*
 * ORMLite entity for one slot on a page: a page number, line and row that must be unique together,
 * plus either an app widget id or, when that id is -1 or lower, an app shortcut described by
 * package name and AppType. The column name constants are shared with the query builders in
 * Widgets.
 */
package wj.app.respluginapp.ui.essence.widgetsdatabase.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelnorex.netlib.AppType;

@DatabaseTable(tableName=GenericWidget.TABLE_NAME)
public class GenericWidget {
	public final static String TABLE_NAME = "widgets";
	public final static String PAGENUMBER_FIELD_NAME = "pageNumber";
	public final static String LINE_FIELD_NAME = "line";
	public final static String ROW_FIELD_NAME = "row";
	public final static String WIDGETID_FIELD_NAME = "widgetId";
	public final static String APPTYPE_FIELD_NAME = "appType";
	public final static String PACKAGENAME_FIELD_NAME = "packageName";
	
	@DatabaseField(generatedId = true)
	private int Id;
	@DatabaseField(columnName = PAGENUMBER_FIELD_NAME, uniqueCombo = true)
	private int pageNumber;
	@DatabaseField(columnName = LINE_FIELD_NAME, uniqueCombo = true)
	private int line;
	@DatabaseField(columnName = ROW_FIELD_NAME, uniqueCombo = true)
	private int row;
	@DatabaseField(columnName = PACKAGENAME_FIELD_NAME)
	private String packageName;
	@DatabaseField(columnName = WIDGETID_FIELD_NAME)
	private int widgetId;
	/**
	 * Stored as the enum's ordinal integer; a stored integer with no matching constant is read
	 * back as the constant named "main".
	 */
	@DatabaseField(columnName = APPTYPE_FIELD_NAME, dataType = DataType.ENUM_INTEGER, unknownEnumName = "main")
	private AppType appType;
	
	/**
	 * ORMLite needs this no-argument constructor to build objects it reads from the table.
	 */
	public GenericWidget() { }
	
	public GenericWidget(int pageNumber, int line, int row, String packageName, int widgetId, AppType appType) {
		this.pageNumber = pageNumber;
		this.line = line;
		this.row = row;
		this.packageName = packageName;
		this.widgetId = widgetId;
		this.appType = appType;
	}
	
	public int getPageNumber() { return this.pageNumber; }
	public int getLine() { return this.line; }
	public int getRow() { return this.row; }
	public String getPackageName() { return this.packageName; }
	public int getWidgetId() { return this.widgetId; }
	public AppType getAppType() { return this.appType; }
	
	/**
	 * Id 0 counts as a widget; widget id -1, as in the placeholder rows addPage stores, makes
	 * isWidget false and isAppShortcut true.
	 */
	public boolean isWidget() {
		return this.widgetId > -1;
	}

	public boolean isAppShortcut() {
		return !isWidget();
	}
}
