package it.carsh.carsh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

/**
 * Dialog with the booking-unavailable title and description, plus one item per entry of
 * layer_booking_mode_array.
 */
public class ProviderActionDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A message would hide the items, so the description is a view of its own, below them.
		TextView description = new TextView(getActivity());
		description.setText(R.string.provider_dialog_booking_unvalaible_description);
		builder.setView(description)
		.setTitle(R.string.provider_dialog_booking_unvalaible_title)

		.setItems(R.array.layer_booking_mode_array,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		return builder.create();
	}
	
	

}
