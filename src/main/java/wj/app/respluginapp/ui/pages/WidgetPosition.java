/*
 * The four corners at which a widget can be placed on a page.
 */
package wj.app.respluginapp.ui.pages;

public enum WidgetPosition {
	LeftTop, RigthTop, LeftBottom, RigthBottom
}
