/*
 * Lets a new user sign up with a name, email and a password typed twice. The register button runs
 * validateForm, which shows or hides one error label per field group. Only when nothing fails is a
 * TRUser built from the fields and posted through the authentication API while a progress dialog
 * is shown. On success, a confirmation dialog's OK button finishes the hosting activity; on
 * failure, an error dialog is shown and the form stays. Views are cached in onCreateView before
 * the listener is attached, and both the listener and validateForm rely on them.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.api.AuthenticationApi;
import in.renroto.teamregistrationlib.api.RestClient;
import in.renroto.teamregistrationlib.classes.TRUser;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment that shows "register as new user" UI, and interacts with the server to register
 * this new user.
 * Displays errors for elements that fail validation.
 * Also asynchronously sends data to server.
 *
 */
public class TRNewUserRegistrationFragment extends Fragment {
	/**
	 * The minimum applies to each of the two password fields separately.
	 */
	private static final int PASSWORD_MIN_LENGTH = 5;//we need minimum 5 characters in password.
	private EditText emailET;
	private EditText nameET;
	private EditText password1ET;
	private EditText password2ET;
	private Button registerButton;
	
	public TRNewUserRegistrationFragment() {
		//empty constructor.
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_register,container,false);
		nameET = (EditText)contentView.findViewById(R.id.register_name_et);
		emailET = (EditText)contentView.findViewById(R.id.register_email_et);
		password1ET = (EditText)contentView.findViewById(R.id.register_password_1_et);
		password2ET = (EditText)contentView.findViewById(R.id.register_password_2_et);
		registerButton = (Button)contentView.findViewById(R.id.register_register_button);
		initClickListeners();
		return contentView;
	}
	
	private void initClickListeners() {
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean hasErrors = validateForm();
				if (!hasErrors) {
					/* split the name: the first word is the first name, the rest is the last name
					 */
					String[] names = TextUtils.split(nameET.getText().toString(), " ");
					// validateForm has rejected an empty name, so the split yields at least one
					// element. For example, "Ana Maria Lopez" gives first name "Ana" and last name
					// "Maria Lopez", while "Ana" alone gives an empty last name.
					String firstName = names[0];
					String lastName = (names.length > 1) ? TextUtils.join(" ", Arrays.copyOfRange(names, 1, names.length)) : "";
					String email = emailET.getText().toString();
					String password1 = password1ET.getText().toString();
					// The user is not marked current, so a successful registration does not log
					// anyone in; the person still signs in on the login screen afterwards.
					TRUser thisUser = new TRUser(-1, firstName, lastName, email, null, null, false);
					// The password is not a constructor argument and has to be set separately
					// before the request is sent.
					thisUser.setPassword(password1);
					final DialogFragment progressDialog =
							TRProgressDialogFragment.newInstance(R.string.wait,
									R.string.register_progress_message);
					progressDialog.show(getFragmentManager(), "wait");
					AuthenticationApi authApi = RestClient.getAuthenticationApi(false);
					// The progress dialog shown just above is dismissed first in both callbacks.
					authApi.register(thisUser, new Callback<TRUser>() {

						@Override
						public void success(TRUser trUser, Response response) {
							progressDialog.dismiss();
							// The success dialog reuses the "error" tag; its listener is what
							// closes the screen.
							TRSimpleDialogFragment.newInstance(R.string.register_registration_success_dialog_title, android.R.string.ok, -1, 
								new TRSimpleDialogFragment.SimpleDialogListener() {
								@Override
								public void onPositiveClick() {
									// Finishing the activity returns to the login screen, which is
									// still in the back stack.
									getActivity().finish();
								}
								@Override
								public void onNegativeClick() {
								}
							}
							).show(getFragmentManager(), "error");
						}
						
						@Override
						public void failure(RetrofitError retrofitError) {
							progressDialog.dismiss();
							TRSimpleDialogFragment.newInstance(R.string.register_registration_failed_dialog_title,
									android.R.string.ok,-1, null).show(getFragmentManager(), "error");
						}						
					});
				}
			}
		});
	}
	
	/**
	 * Returns true when any check fails. Every field group is checked even after a failure, so all
	 * the error labels reflect the current input at once.
	 */
	private boolean validateForm() {
		boolean hasErrors = false;
		String name = nameET.getText().toString();
		TextView errorTV = (TextView)getView().findViewById(R.id.register_error_name);
		if (TextUtils.isEmpty(name)) {
			hasErrors = true;
			errorTV.setText(R.string.register_error_name);
			errorTV.setVisibility(View.VISIBLE);
		} else {
			errorTV.setVisibility(View.GONE);
		}
		String email = emailET.getText().toString();
		errorTV = (TextView)getView().findViewById(R.id.register_error_email);
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			hasErrors = true;
			errorTV.setText(R.string.register_error_email);
			errorTV.setVisibility(View.VISIBLE);
		} else {
			errorTV.setVisibility(View.GONE);
		}
		
		String password1 = password1ET.getText().toString();
		String password2 = password2ET.getText().toString();
		errorTV = (TextView)getView().findViewById(R.id.register_error_password);
		// One label serves both password messages, and the length rule takes precedence. For
		// example, "abcd"/"abcd" gets the minimum-length message, "abcde"/"abcdf" gets the
		// must-match message, and "abcde"/"abcde" passes.
		if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2) || (password1.length() < PASSWORD_MIN_LENGTH)
				|| (password2.length() < PASSWORD_MIN_LENGTH)) {
			hasErrors = true;
			errorTV.setText(R.string.register_error_password_minimum_length);
			errorTV.setVisibility(View.VISIBLE);
		} else {
			// The label is hidden first and only shown again if the two passwords differ.
			errorTV.setVisibility(View.GONE);
			if (!password1.equals(password2)) {
				hasErrors = true;
				errorTV.setText(R.string.register_error_password_must_match);
				errorTV.setVisibility(View.VISIBLE);
			} else {
				errorTV.setVisibility(View.GONE);
			}
		}
		return hasErrors;
	}

}
