/*
 * A progress dialog whose constructors share one setup: it shows the app's processing string as
 * its message and can be cancelled.
 */
package wj.app.respluginapp.views;

import android.app.ProgressDialog;
import android.content.Context;

import wj.app.main.R;

public class ProcessingDialog extends ProgressDialog {

	public ProcessingDialog(Context context) {
    	super(context); 	
    	init(context);
	}

	public ProcessingDialog(Context context, int theme) {
    	super(context, theme);  	
    	init(context);
	}
	
	private void init(Context context){
    	setMessage(context.getString(R.string.processing));

    	setCancelable(true);
	}
}
