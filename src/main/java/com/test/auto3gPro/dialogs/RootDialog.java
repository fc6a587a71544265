/*
 * Asks the user for root with a one-button dialog. The button runs id through su. If that
 * succeeds, ROOT_OBTAINED is stored in the preferences file named by
 * FreeVersionActivity.PRO_MANAGER_FIRST_SHOW; otherwise a toast reports the refusal.
 */
package com.test.auto3gPro.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.norteto.auto3gPro.R;
import com.test.auto3gPro.FreeVersionActivity;
import com.test.auto3gPro.MainActivity;

/**
 * Da Android 5 la connessione dati si cambia solo con il root: il dialog lo chiede con su.
 */
public class RootDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.root_title)
				.setMessage(R.string.root_message)
				.setPositiveButton(R.string.root_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// getActivity is read at click time, so the check uses the activity the
						// fragment is attached to when the user answers.
						chiediRoot(getActivity());
					}
				}).create();
	}

	/** se il root è concesso il dialog non viene più mostrato, altrimenti torna al prossimo avvio */
	private static void chiediRoot(Context context) {
		boolean root;
		try {
			// id only prints the user, so an exit code of 0 is taken as root granted; waitFor
			// blocks the UI thread until the su prompt has been answered.
			root = Runtime.getRuntime().exec(new String[] { "su", "-c", "id" }).waitFor() == 0;
		} catch (Exception e) {
			// An IOException when su is missing, or an interrupted wait, counts as root denied.
			root = false;
		}
		// commit writes synchronously, so the flag is already stored before the activity is
		// started again.
		if (root)
			context.getSharedPreferences(FreeVersionActivity.PRO_MANAGER_FIRST_SHOW, Context.MODE_PRIVATE).edit()
					.putBoolean(MainActivity.ROOT_OBTAINED, true).commit();
		else
			Toast.makeText(context, R.string.root_denied, Toast.LENGTH_LONG).show();
	}
}
