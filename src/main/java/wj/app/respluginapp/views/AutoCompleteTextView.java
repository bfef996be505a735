package wj.app.respluginapp.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * The AutoCompleteTextView to provides Drop-down list support from
 * the first click
 * 
 */

public class AutoCompleteTextView extends
		android.widget.AutoCompleteTextView {

	
	/**
	 * Instantiates a new auto complete text view.
	 *
	 * @param context the context
	 */
	public AutoCompleteTextView(Context context) {
		super(context);
		// Every constructor installs the click listener, so the drop-down behaviour holds however
		// the view is inflated.
		dropDownListIfEmpty();
		
	}
	
	/**
	 * Instantiates a new auto complete text view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public AutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dropDownListIfEmpty();
	}

	/**
	 * Instantiates a new auto complete text view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public AutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		dropDownListIfEmpty();
	}

	// We override this method to have more control on the auto completion
	// behavior.
	/* (non-Javadoc)
	 * @see android.widget.AutoCompleteTextView#onFocusChanged(boolean, int, android.graphics.Rect)
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// A focused view with no text shows its full suggestion list at once instead of waiting
		// for the typing threshold.
		if (focused && TextUtils.isEmpty(getText())) {
			showDropDown();
		}
	}
	
	/**
	 * Drop down list if no entered text.
	 */
	private void dropDownListIfEmpty(){
		// A click on a view that already has focus produces no focus change, so the click listener
		// covers that case; this replaces any listener set earlier.
		setOnClickListener(new OnClickListener(){
			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(getText())) {
					showDropDown();
				}				
			}});
	}
}
