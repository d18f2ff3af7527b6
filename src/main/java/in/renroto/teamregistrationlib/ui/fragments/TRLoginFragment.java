/*
 * Collects an email and password, checks them locally, and posts them to the authentication API. A
 * successful reply is saved as the current user, and the user is sent to the team list.
 * onCreateView caches the field and button views before initClickListeners wires them, and the
 * listeners and validateForm rely on those cached fields. A progress dialog stays up until
 * Retrofit calls back with success or failure. The register button opens the new-user screen
 * without closing this one.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.content.Intent;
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

import com.google.gson.JsonObject;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.api.AuthenticationApi;
import in.renroto.teamregistrationlib.api.RestClient;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.ui.activities.TRNewUserRegistrationActivity;
import in.renroto.teamregistrationlib.ui.activities.TRTeamsListActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment that shows Login UI, and interacts with the server to perform login
 * operations.
 * Displays errors for elements that fail validation.
 * Also asynchronously sends data to server.
 *
 */
public class TRLoginFragment extends Fragment {
	/**
	 * Set in onCreateView; read later by the click listeners and validateForm.
	 */
	private EditText emailET;
	private EditText passwordET;
	private Button loginButton;
	private Button registerButton;
	
	/**
	 * The framework recreates fragments through a public no-argument constructor, so this must
	 * stay.
	 */
	public TRLoginFragment() {
		//empty constructor.
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_login,container,false);
		emailET = (EditText)contentView.findViewById(R.id.login_email_tv);
		passwordET = (EditText)contentView.findViewById(R.id.login_password_tv);
		loginButton = (Button)contentView.findViewById(R.id.login_login_button);
		registerButton = (Button)contentView.findViewById(R.id.login_register_button);
		initClickListeners();
		return contentView;
	}
	
	private void initClickListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// validateForm returns true when something is wrong, hence the negation.
				boolean hasErrors = validateForm();
				if (!hasErrors) {
					AuthenticationApi authService = RestClient.getAuthenticationApi(false);
					// The request body is built by hand, so these keys must match the field names
					// the server expects.
					JsonObject loginMap = new JsonObject();
					loginMap.addProperty("email_address", emailET.getText().toString());
					loginMap.addProperty("password", passwordET.getText().toString());
					final DialogFragment progressDialog =
							TRProgressDialogFragment.newInstance(R.string.wait,
									R.string.login_progress_message);
					// The dialog must be dismissed in both callbacks, or it stays on screen.
					progressDialog.show(getFragmentManager(), "wait");
					authService.login(loginMap, new Callback<TRUser>() {

						@Override
						public void success(TRUser user, Response response) {
							progressDialog.dismiss();
							// The user is marked current before saving; TRInitActivity uses the
							// current user to skip this form on later launches.
							user.setIsCurrentUser(true);
							user.save();
							Intent teamsListIntent = new Intent(getActivity(), TRTeamsListActivity.class);
							startActivity(teamsListIntent);
							/* finish current activity so we can never come back here.
							 */
							getActivity().finish();
						}
						
						@Override
						public void failure(RetrofitError retrofitError) {
							progressDialog.dismiss();
							// Every RetrofitError, whether a network fault or rejected
							// credentials, leads to this same dialog.
							TRSimpleDialogFragment.newInstance(R.string.login_failed_dialog_title,
									android.R.string.ok,-1, null).show(getFragmentManager(), "error");
						}
						
					});
				}
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(getActivity(), TRNewUserRegistrationActivity.class);
				startActivity(registerIntent);
			}
		});
	}
	
	/**
	 * Validate form data to check if data entered is valid
	 * @return true if there were errors in the form, else false
	 */
	private boolean validateForm() {
		// Both fields are always checked so every error label is updated in one pass. For example,
		// an empty email with the password "abc" shows the email label, hides the password label
		// and returns true.
		boolean hasErrors = false;
		String email = emailET.getText().toString();
		TextView errorTV = (TextView)getView().findViewById(R.id.login_error_email);
		// TextUtils.isEmpty runs first, so a blank email fails without reaching the pattern match.
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			hasErrors = true;
			errorTV.setText(R.string.login_error_email);
			errorTV.setVisibility(View.VISIBLE);
		} else {
			errorTV.setVisibility(View.GONE);
		}
		
		String password = passwordET.getText().toString();
		errorTV = (TextView)getView().findViewById(R.id.login_error_password);
		// Only emptiness is checked here; no minimum length applies at login.
		if (TextUtils.isEmpty(password)) {
			hasErrors = true;
			errorTV.setText(R.string.login_error_password);
			errorTV.setVisibility(View.VISIBLE);
		} else {
			errorTV.setVisibility(View.GONE);
		}
		return hasErrors;
	}

}
