/*
 * Edits the roster of one team as a column of editable rows, each with name, email and phone,
 * limited to MAX_ITEMS rows. Building the view loads the team's existing team-player links into
 * pre-filled rows tagged with each user's id; rows added with the add button are tagged -1L.
 * Saving validates every row, removes all of the team's links, then updates known users or inserts
 * new ones and links each to the team. It then broadcasts a sync request and finishes the activity
 * once the success dialog is confirmed. createPlayerItems and the leading children of the
 * container are kept in the same order, and each add or remove changes both.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.classes.TRTeam;
import in.renroto.teamregistrationlib.classes.TRTeamPlayer;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.utils.TRConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TRRegisterPlayersFragment extends Fragment {
    /**
     * -1 marks "no team id"; initViewsAndListeners replaces it from the arguments or throws.
     */
    private long mTeamId = -1;
    /**
     * Row cap: the add button is hidden once this many rows exist and shown again when a delete
     * drops below it.
     */
    private static final int MAX_ITEMS = 20;

    private Button addRowButton, saveButton;
    private ScrollView itemsScrollView;
    private ViewGroup createPlayerItemsContainer;

    /**
     * Row views in display order; each row's tag is a Long user id, or -1L for a user not yet
     * stored.
     */
    private List<View> createPlayerItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register_players, container, false);

        itemsScrollView = (ScrollView) contentView.findViewById(R.id.registerplayers_sv);
        createPlayerItemsContainer = (ViewGroup) contentView.findViewById(R.id.registerplayers_ll);

        addRowButton = (Button) contentView.findViewById(R.id.registerplayers_add_row_button);
        saveButton = (Button) contentView.findViewById(R.id.registerplayers_save_button);

        initViewsAndListeners();

        return contentView;
    }

    private void initViewsAndListeners() {
        // The -1 default lets a missing key be detected, since getLong would otherwise return 0.
        mTeamId = getArguments().getLong(TRConstants.KEY_TEAM_ID, -1);
        if (mTeamId == -1) {
            throw new IllegalStateException("TRRegisterPlayersFragment called without setting team_id in args");
        }

        // Initial capacity only; MAX_ITEMS is enforced through the add button's visibility.
        createPlayerItems = new ArrayList<>(MAX_ITEMS);

        // One listener shared by every row's delete button; the row is removed only after the
        // confirm dialog's positive button.
        final View.OnClickListener deleteItemListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TRSimpleDialogFragment.newInstance(R.string.registerplayers_confirm_remove_item_dialog_title,
                        android.R.string.ok, android.R.string.cancel, new TRSimpleDialogFragment.SimpleDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // Takes the delete button's grandparent as the row root, so the
                                // button must sit exactly two levels below the root of
                                // row_create_player_item.
                                View removeItem = ((View) v.getParent().getParent());
                                createPlayerItemsContainer.removeView(removeItem);
                                // Removing from both the container and the list keeps their order
                                // aligned, which the save loop and the addView index rely on.
                                createPlayerItems.remove(removeItem);

                                if (createPlayerItems.size() < MAX_ITEMS) {
                                    addRowButton.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                // NOP
                            }
                        }).show(getFragmentManager(), "deleteItem");
            }
        };

        // Fetches this team's existing team-player links so their users are shown as editable
        // rows.
        String findExistingPlayersQuery = "select * from " + TRTeamPlayer.TABLE_NAME +
                " where " + TRTeamPlayer.COL_TEAM + "=" + mTeamId;
        List<TRTeamPlayer> teamPlayers = TRTeamPlayer.findWithQuery(TRTeamPlayer.class, findExistingPlayersQuery);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (teamPlayers.size() > 0) {
            for (int i = 0; i < teamPlayers.size(); i ++) {
                // Each link resolves to its user, whose fields pre-fill the row.
                TRUser thisPlayer = teamPlayers.get(i).getPlayer();

                View item = inflater.inflate(R.layout.row_create_player_item, createPlayerItemsContainer, false);
                item.findViewById(R.id.createplayer_delete).setOnClickListener(deleteItemListener);

                // The user id tag makes save update this user instead of creating a new one.
                item.setTag(thisPlayer.getId());
                ((EditText) item.findViewById(R.id.createplayer_name)).setText(thisPlayer.getFullName());
                ((EditText) item.findViewById(R.id.createplayer_email)).setText(thisPlayer.getEmailAddress());
                ((EditText) item.findViewById(R.id.createplayer_phone)).setText(thisPlayer.getPhoneNumber());

                createPlayerItems.add(item);
                // Index size()-1 puts each row right after the previous rows, e.g. the third row
                // goes to index 2, ahead of any other children of the container.
                createPlayerItemsContainer.addView(item, createPlayerItems.size() - 1);

                // A team that already has MAX_ITEMS players opens with the add button hidden.
                if (createPlayerItems.size() >= MAX_ITEMS) {
                    addRowButton.setVisibility(View.GONE);
                }
            }
        }

        addRowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View item = inflater.inflate(R.layout.row_create_player_item, createPlayerItemsContainer, false);
                item.findViewById(R.id.createplayer_delete).setOnClickListener(deleteItemListener);
                // The literal must be a long so the tag boxes to Long; the save loop casts the tag
                // to Long, and an Integer tag would throw ClassCastException there.
                item.setTag(-1L);   // no id, yet!

                createPlayerItems.add(item);
                createPlayerItemsContainer.addView(item, createPlayerItems.size() - 1);
                // Posting delays the scroll until after layout, so getBottom already includes the
                // new row.
                itemsScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemsScrollView.smoothScrollTo(0, createPlayerItemsContainer.getBottom());
                    }
                });

                if (createPlayerItems.size() >= MAX_ITEMS) {
                    addRowButton.setVisibility(View.GONE);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty roster is refused with a dialog that has no negative button (-1) and no
                // listener.
                if (createPlayerItems.size() == 0) {
                    TRSimpleDialogFragment.newInstance(R.string.registerplayers_error_add_atleast_one_item_dialog_title, android.R.string.ok, -1, null).show(getFragmentManager(), "error");
                    return;
                }

                // The validator returns true on errors and has already shown each error beside its
                // field.
                boolean hasErrors = validateCreatePlayerItems();
                if (!hasErrors) {
                    TRTeam thisTeam = TRTeam.findById(TRTeam.class, mTeamId);
                    Log.d(TRConstants.TAG, "TRRegisterPlayersFragment: save: saving players to team: " + thisTeam);

                    // delete existing players
                    TRTeamPlayer.deleteAll(TRTeamPlayer.class, TRTeamPlayer.COL_TEAM + "=" + mTeamId);

                    // Because every link for the team was deleted just before, each remaining row
                    // is linked once and deleted rows drop off the team; users themselves are
                    // kept.
                    for (int i = 0; i < createPlayerItems.size(); i ++) {
                        View currentView = createPlayerItems.get(i);
                        long userId = (Long) currentView.getTag();
                        // Splits on single spaces, e.g. "Ana Maria Lopez" gives first name "Ana"
                        // and last name "Maria Lopez", while "Ana" gives an empty last name.
                        String[] names = TextUtils.split(((EditText) currentView.findViewById(R.id.createplayer_name)).getText().toString(), " ");
                        String firstName = names[0], lastName;
                        if (names.length > 1) {
                            lastName = TextUtils.join(" ", Arrays.copyOfRange(names, 1, names.length));
                        }
                        else {
                            lastName = "";
                        }

                        String email = ((EditText) currentView.findViewById(R.id.createplayer_email)).getText().toString();
                        String phoneNumber = ((EditText) currentView.findViewById(R.id.createplayer_phone)).getText().toString();

                        TRUser thisUser;
                        // A -1 tag means a new user built with -1 as its id argument; any other
                        // tag loads that user, overwrites the four fields and sets its sync-dirty
                        // value to 1.
                        if (userId == -1) {
                            thisUser = new TRUser(-1, firstName, lastName, email, phoneNumber, null, false);
                        }
                        else {
                            thisUser = TRUser.findById(TRUser.class, userId);
                            thisUser.setFirstName(firstName);
                            thisUser.setLastName(lastName);
                            thisUser.setEmailAddress(email);
                            thisUser.setPhoneNumber(phoneNumber);
                            thisUser.setSyncDirty(1);
                        }
                        thisUser.save();

                        // The user is saved first so the new link refers to a stored user.
                        TRTeamPlayer teamPlayer = new TRTeamPlayer(thisTeam, thisUser);
                        teamPlayer.save();

                        Log.d(TRConstants.TAG, "TRRegisterPlayersFragment: save: saved teamPlayer: " + teamPlayer);
                    }

                    // Sent once, after all rows are saved, and only within this app's process.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(TRConstants.BROADCAST_SYNC_REQUEST));

                    TRSimpleDialogFragment.newInstance(R.string.registerplayers_success_dialog_title,
                            android.R.string.ok, -1, new TRSimpleDialogFragment.SimpleDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Confirming the success dialog closes the roster screen.
                                    getActivity().finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                    // NOP
                                }
                            }).show(getFragmentManager(), "success");
                }
            }
        });
    }

    /**
     * Checks every row without stopping at the first failure, so all errors show together; returns
     * true if any row failed and updates each row's error views as it goes.
     */
    private boolean validateCreatePlayerItems() {
        boolean hasErrors = false;

        for (int i = 0; i < createPlayerItems.size(); i ++) {
            View currentView = createPlayerItems.get(i);
            EditText nameET = (EditText) currentView.findViewById(R.id.createplayer_name);
            TextView errorTV = (TextView) currentView.findViewById(R.id.createplayer_error_name);

            String name = nameET.getText().toString();
            // An empty name marks the row invalid and shows the name error; otherwise that error
            // is hidden.
            if (TextUtils.isEmpty(name)) {
                hasErrors = true;
                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText(R.string.createplayer_error_name);
            }
            else {
                errorTV.setVisibility(View.GONE);
            }

            EditText emailET = (EditText) currentView.findViewById(R.id.createplayer_email);
            String email = emailET.getText().toString();

            EditText phoneET = (EditText) currentView.findViewById(R.id.createplayer_phone);
            String phone = phoneET.getText().toString();

            errorTV = (TextView) currentView.findViewById(R.id.createplayer_error_email);
            // A row needs an email or a phone; when both are empty a single message under the
            // email field covers both, so the phone error is hidden.
            if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
                hasErrors = true;
                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText(R.string.createplayer_error_email_and_phone_cannot_be_empty);
                currentView.findViewById(R.id.createplayer_error_phone).setVisibility(View.GONE);
            }
            else {
                errorTV.setVisibility(View.GONE);
                // Format is checked only for a given value, e.g. an empty email with phone "555
                // 1234" skips the email check.
                if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    hasErrors = true;
                    errorTV.setVisibility(View.VISIBLE);
                    errorTV.setText(R.string.createplayer_error_email);
                }
                else {
                    errorTV.setVisibility(View.GONE);
                }

                errorTV = (TextView) currentView.findViewById(R.id.createplayer_error_phone);
                errorTV.setVisibility(View.GONE);
                // Uses Android's phone pattern, again only when a phone was entered.
                if (!TextUtils.isEmpty(phone) && !Patterns.PHONE.matcher(phone).matches()) {
                    hasErrors = true;
                    errorTV.setVisibility(View.VISIBLE);
                    errorTV.setText(R.string.createplayer_error_phone);
                }
                else {
                    errorTV.setVisibility(View.GONE);
                }
            }
        }

        return hasErrors;
    }
}
