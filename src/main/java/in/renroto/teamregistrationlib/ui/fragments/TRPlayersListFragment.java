/*
 * Shows the players linked to one team in a list and offers buttons to edit the team or its
 * roster. onCreateView inflates the layout, wires the RecyclerView to a PlayersListAdapter that
 * also controls the empty view, and reads the team id from the arguments. onResume reloads the
 * team and its players from the database every time the fragment becomes visible, so changes made
 * in the launched edit activities appear on return. The adapter swaps between the list and the
 * empty view whenever notifyDataSetChanged fires.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.classes.TRTeam;
import in.renroto.teamregistrationlib.classes.TRTeamPlayer;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.ui.activities.TRRegisterPlayersActivity;
import in.renroto.teamregistrationlib.ui.activities.TRRegisterTeamActivity;
import in.renroto.teamregistrationlib.utils.TRConstants;

import java.util.List;

public class TRPlayersListFragment extends Fragment {
    /**
     * Team id taken from the arguments; onResume's queries and both edit buttons' intents read it
     * at the time they run.
     */
    private long mTeamId;

    private Button editTeamDetailsButton, editPlayersListButton;
    private RecyclerView recyclerView;
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_players_list, container, false);

        editTeamDetailsButton = (Button) contentView.findViewById(R.id.playerslist_edit_team_details_button);
        editPlayersListButton = (Button) contentView.findViewById(R.id.playerslist_edit_players_list_button);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.playerslist_rv);
        emptyView = contentView.findViewById(R.id.playerslist_empty_view);

        // Called before mTeamId is assigned, which works because the click listeners read the
        // field only when clicked.
        initViewsAndListeners();

        // Bundle.getLong returns 0 when the key is absent, and onResume then throws unless a team
        // with that id exists.
        mTeamId = getArguments().getLong(TRConstants.KEY_TEAM_ID);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up again on each resume so a name edited in the team screen updates the title.
        TRTeam team = TRTeam.findById(TRTeam.class, mTeamId);
        if (team == null) {
            throw new IllegalStateException("TRPlayersListFragment called without valid teamId set");
        }

        getActivity().setTitle(team.getName());

        // Joins user rows to team-player rows on the user id and the player column, keeping only
        // links whose team column equals this team; mTeamId is a long, so it is concatenated as a
        // bare number, e.g. "...=7".
        String findPlayersInTeam = "select " + TRUser.TABLE_NAME + ".* from " + TRUser.TABLE_NAME + " join "
                + TRTeamPlayer.TABLE_NAME + " on " +
                TRUser.TABLE_NAME + "." + TRUser.COL_ID + "=" + TRTeamPlayer.TABLE_NAME +"." +
                TRTeamPlayer.COL_PLAYER + " where " + TRTeamPlayer.COL_TEAM + "="
                + mTeamId;

        // The adapter only stores this list, so the notifyDataSetChanged call that follows is what
        // redraws the rows and, through the adapter's observer, toggles the empty view.
        List<TRUser> users = TRUser.findWithQuery(TRUser.class, findPlayersInTeam);
        ((PlayersListAdapter) recyclerView.getAdapter()).setPlayersList(users);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void initViewsAndListeners() {
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // The adapter starts with no list; onResume supplies it.
        recyclerView.setAdapter(new PlayersListAdapter(emptyView));

        editTeamDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the team id makes the team screen open in edit mode for this team.
                Intent editTeamIntent = new Intent(getActivity(), TRRegisterTeamActivity.class);
                editTeamIntent.putExtra(TRConstants.KEY_TEAM_ID, mTeamId);
                startActivity(editTeamIntent);
            }
        });

        editPlayersListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The roster screen needs the team id to load and replace this team's players.
                Intent registerPlayersIntent = new Intent(getActivity(), TRRegisterPlayersActivity.class);
                registerPlayersIntent.putExtra(TRConstants.KEY_TEAM_ID, mTeamId);
                startActivity(registerPlayersIntent);
            }
        });
    }

    /**
     * Adapter holding the player list; it also hides the RecyclerView and shows the supplied empty
     * view when the list is empty.
     */
    public static class PlayersListAdapter extends RecyclerView.Adapter<PlayersListAdapter.TRUserViewHolder> {
        private List<TRUser> users;
        /**
         * mRecyclerView is typed as a plain View because it is used only for visibility changes.
         */
        private View mEmptyView, mRecyclerView;

        static class TRUserViewHolder extends RecyclerView.ViewHolder {
            TextView nameTV;
            TextView contactTV;

            public TRUserViewHolder(View itemView) {
                super(itemView);
                nameTV = (TextView) itemView.findViewById(R.id.playeritem_name);
                contactTV = (TextView) itemView.findViewById(R.id.playeritem_contact);
            }
        }

        PlayersListAdapter(View emptyView) {
            mEmptyView = emptyView;
            // Only onChanged is overridden, so only notifyDataSetChanged, not item-range
            // notifications, updates the empty-view state.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();

                    setEmptyViewVisibility();
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // Captured here so setEmptyViewVisibility can hide the list; the adapter must be
            // attached before the first onChanged.
            mRecyclerView = recyclerView;
        }

        private void setEmptyViewVisibility() {
            // Example: 0 users shows the empty view and hides the list; 3 users does the reverse.
            mEmptyView.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(users.size() != 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Keeps the caller's list reference; call notifyDataSetChanged afterwards for the change
         * to show.
         */
        public void setPlayersList(List<TRUser> users) {
            this.users = users;
        }

        @Override
        public int getItemCount() {
            return this.users.size();
        }

        @Override
        public TRUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_player_item, parent, false);

            return new TRUserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TRUserViewHolder holder, int position) {
            // Rows follow the order the join query returned.
            TRUser thisUser = this.users.get(position);
            holder.nameTV.setText(thisUser.getFullName());
            holder.contactTV.setText(thisUser.getEmailAddress());
        }
    }
}
