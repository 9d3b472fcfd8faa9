/*
 * Turns a list item click into a dialog button click: the clicked position is passed as which, and
 * the dialog given at construction is passed as the source.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public class AlertItemClickListener implements AdapterView.OnItemClickListener {
	public final AlertDialogFragment dialog;
	public final DialogInterface.OnClickListener clickListener;
	
	
	public AlertItemClickListener(AlertDialogFragment dialog, DialogInterface.OnClickListener clickListener) {
		this.dialog = dialog;
		this.clickListener = clickListener;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		clickListener.onClick(dialog, which);
	}
}
