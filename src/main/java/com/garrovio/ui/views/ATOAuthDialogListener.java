/*
 * Lets the OAuth dialog hand its outcome to the sharer that opened it.
 */
package com.garrovio.ui.views;

import android.os.Bundle;

/**
 * Hears the end of an authentication dialog: the values it got, or its cancel.
 */
public interface ATOAuthDialogListener {

	public void onAuthViewComplete(Bundle values);

	public void onAuthViewCancel();
}
