/*
 * Names the two kinds of page: parameters and widgets.
 */
package wj.app.respluginapp.ui.pages;

public enum PageType {
	params, widgets		
}
