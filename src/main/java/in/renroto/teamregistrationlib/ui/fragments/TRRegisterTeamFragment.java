/*
 * Creates a new team or edits an existing one through a form of team name, manager name, contact
 * email and contact phone. The team id argument picks the mode: -1, also used when the key is
 * absent, means create, and any other id loads that team and pre-fills the fields. On register the
 * form is validated; if it passes, the team is built or updated, saved, and a local sync request
 * is broadcast. A dialog then offers to go on to player registration for this team or to finish.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.TRApplication;
import in.renroto.teamregistrationlib.classes.TRTeam;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.ui.activities.TRRegisterPlayersActivity;
import in.renroto.teamregistrationlib.utils.TRConstants;

public class TRRegisterTeamFragment extends Fragment {
    private EditText nameET;
    private EditText managerNameET;
    private EditText contactEmailET;
    private EditText contactPhoneET;
    private Button registerButton;

    /**
     * -1 means create mode; any other value is the id of the team being edited.
     */
    private long mTeamId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register_team, container, false);

        nameET = (EditText) contentView.findViewById(R.id.registerteams_team_name_et);
        managerNameET = (EditText) contentView.findViewById(R.id.registerteams_team_manager_et);
        contactEmailET = (EditText) contentView.findViewById(R.id.registerteams_team_contact_email_et);
        contactPhoneET = (EditText) contentView.findViewById(R.id.registerteams_team_contact_phone_et);
        registerButton = (Button) contentView.findViewById(R.id.registerteams_register_button);

        // Read before initViewsAndClickListeners, because that method chooses between create and
        // edit based on it.
        mTeamId = getArguments().getLong(TRConstants.KEY_TEAM_ID, -1);

        initViewsAndClickListeners();

        return contentView;
    }

    private void initViewsAndClickListeners() {
        // Edit mode: pre-fill the form from the stored team.
        if (mTeamId != -1) {
            // edit existing team
            TRTeam team = TRTeam.findById(TRTeam.class, mTeamId);
            // An id with no matching team stops the screen with an exception.
            if (team == null) {
                throw new IllegalStateException("TRRegisterTeamFragment called with invalid team id set in arguments");
            }

            nameET.setText(team.getName());
            managerNameET.setText(team.getManagerName());
            contactEmailET.setText(team.getContactEmail());
            contactPhoneET.setText(team.getContactPhone());
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasErrors = validateTeamRegistrationForm();

                if (!hasErrors) {
                    // The current user is required in both modes, even though only create mode
                    // uses it.
                    TRUser currentUser = TRApplication.getInstance().getCurrentUser();
                    if (currentUser == null) {
                        // shouldn't really happen
                        throw new IllegalStateException("In Team Registration screen without login?");
                    }

                    TRTeam thisTeam;
                    // New team: built with -1 as its id argument and with the current user and
                    // that user's server id.
                    if (mTeamId == -1) {
                        thisTeam = new TRTeam(-1, nameET.getText().toString(),
                                currentUser.getServerId(), currentUser, managerNameET.getText().toString(),
                                contactEmailET.getText().toString(), contactPhoneET.getText().toString());
                    }
                    else {
                        // Edit mode loads the team again so the save applies to the current
                        // database row; the four fields are overwritten and the sync-dirty value
                        // is set to 1.
                        thisTeam = TRTeam.findById(TRTeam.class, mTeamId);
                        thisTeam.setName(nameET.getText().toString());
                        thisTeam.setManagerName(managerNameET.getText().toString());
                        thisTeam.setContactEmail(contactEmailET.getText().toString());
                        thisTeam.setContactPhone(contactPhoneET.getText().toString());
                        thisTeam.setSyncDirty(1);
                    }
                    thisTeam.save();

                    // A sync is requested only after the save has finished.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(TRConstants.BROADCAST_SYNC_REQUEST));

                    // The anonymous listener needs a final variable, and thisTeam is assigned in
                    // two branches, so it is copied here.
                    final TRTeam team = thisTeam;
                    TRSimpleDialogFragment dialogFrag = TRSimpleDialogFragment.newInstance(R.string.registerteam_success,
                            R.string.registerteam_register_players_button_label,
                            R.string.done,
                            new TRSimpleDialogFragment.SimpleDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The team id is read only when the button is clicked, after
                                    // the save above.
                                    Intent registerPlayersIntent = new Intent(getActivity(),
                                            TRRegisterPlayersActivity.class);
                                    registerPlayersIntent.putExtra(TRConstants.KEY_TEAM_ID, team.getId());
                                    startActivity(registerPlayersIntent);

                                    // Finishing after startActivity means Back from the player
                                    // screen does not return to this form.
                                    getActivity().finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                    // Choosing done just closes the form; the team is already
                                    // saved.
                                    getActivity().finish();
                                }
                            });
                    dialogFrag.show(getFragmentManager(), "dialog");
                }
            }
        });
    }

    /**
     * Returns true when any field is invalid, and shows or hides each field's error view on the
     * way; every check runs, so all errors appear together. getView() must be non-null, so call it
     * only while the view exists.
     */
    private boolean validateTeamRegistrationForm() {
        boolean hasErrors = false;

        String teamName = nameET.getText().toString();
        TextView errorTV = (TextView) getView().findViewById(R.id.registerteams_error_name);
        // Team name is required.
        if (TextUtils.isEmpty(teamName)) {
            hasErrors = true;
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText(R.string.registerteams_error_name_cannot_be_empty);
        }
        else {
            errorTV.setVisibility(View.GONE);
        }

        String managerName = managerNameET.getText().toString();
        errorTV = (TextView) getView().findViewById(R.id.registerteams_error_manager_name);
        // Manager name is required.
        if (TextUtils.isEmpty(managerName)) {
            hasErrors = true;
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText(R.string.registerteams_error_manager_name_cannot_be_empty);
        }
        else {
            errorTV.setVisibility(View.GONE);
        }

        String email = contactEmailET.getText().toString();
        String phone = contactPhoneET.getText().toString();
        errorTV = (TextView) getView().findViewById(R.id.registerteams_error_contact_email);
        // At least one contact method is needed; when both are empty a single message appears
        // under the email field and the phone error is hidden.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
            hasErrors = true;
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText(R.string.registerteams_error_email_and_phone_cannot_be_empty);
            getView().findViewById(R.id.registerteams_error_contact_phone).setVisibility(View.GONE);
        }
        else {
            errorTV.setVisibility(View.GONE);
            // Email format is checked only if an email was entered, e.g. email empty with phone
            // filled passes this step.
            if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                hasErrors = true;
                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText(R.string.registerteams_error_contact_email);
            }
            else {
                errorTV.setVisibility(View.GONE);
            }

            errorTV = (TextView) getView().findViewById(R.id.registerteams_error_contact_phone);
            errorTV.setVisibility(View.GONE);
            // Phone format is checked with Android's phone pattern, only when a phone was entered.
            if (!TextUtils.isEmpty(phone) && !Patterns.PHONE.matcher(phone).matches()) {
                hasErrors = true;
                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText(R.string.registerteams_error_contact_phone);
            }
            else {
                errorTV.setVisibility(View.GONE);
            }
        }

        return hasErrors;
    }

}
