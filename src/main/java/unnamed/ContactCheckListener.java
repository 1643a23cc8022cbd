/*
 * Stores one list row's check box state in the activity's selectedItems under that row's position
 * each time the box is clicked, and logs it.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.sydalia.readcontacts.ContactReadActivity;

/**
 * Keeps ContactReadActivity.selectedItems in step with the check box of one list position.
 */
public class ContactCheckListener implements View.OnClickListener {

	private ContactReadActivity activity;
	private int position;
	private CharSequence name;
	private CheckBox checkBox;

	public ContactCheckListener(ContactReadActivity activity, int position, CharSequence name, CheckBox checkBox) {
		this.activity = activity;
		this.position = position;
		this.name = name;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		// The state is read inside the click callback, after the box has toggled. A later click on
		// the same position overwrites the entry.
		activity.selectedItems.put(position, checkBox.isChecked());
		Log.d("INDUS", "contact " + name + " checked:" + checkBox.isChecked());
	}
}
