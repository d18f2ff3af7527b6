/*
 * Shows the locally stored teams in a list with an empty-state view, opens the registration screen
 * from a button, and opens a team's players screen when a row is tapped. onCreateView finds the
 * views and installs the adapter, and onResume loads every stored team into that adapter. When no
 * teams are stored, onResume calls refresh. refresh fetches the current user's teams from the
 * server and saves each one locally, matched by server id. It also starts a separate fetch of each
 * team's players and saves them with their team links, then shows the fetched list. The adapter's
 * data observer switches between the list and the empty view on every notifyDataSetChanged.
 */
package in.renroto.teamregistrationlib.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.renroto.teamregistrationlib.R;
import in.renroto.teamregistrationlib.TRApplication;
import in.renroto.teamregistrationlib.api.RestClient;
import in.renroto.teamregistrationlib.api.TeamPlayerApi;
import in.renroto.teamregistrationlib.api.UserApi;
import in.renroto.teamregistrationlib.classes.TRTeam;
import in.renroto.teamregistrationlib.classes.TRTeamPlayer;
import in.renroto.teamregistrationlib.classes.TRUser;
import in.renroto.teamregistrationlib.ui.activities.TRPlayersListActivity;
import in.renroto.teamregistrationlib.ui.activities.TRRegisterTeamActivity;
import in.renroto.teamregistrationlib.utils.TRConstants;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TRTeamsListFragment extends Fragment {

    private Button registerTeamButton;
    private RecyclerView recyclerView;
    /**
     * Shown instead of the list when the adapter has no teams; the adapter toggles its visibility.
     */
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_teams_list, container, false);

        registerTeamButton = (Button) contentView.findViewById(R.id.teamslist_register_team_button);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.teamslist_rv);
        emptyView = contentView.findViewById(R.id.teamslist_empty_view);

        // Must run before onResume, which casts recyclerView.getAdapter() to TeamsListAdapter and
        // would fail if no adapter were set.
        initViewsAndListeners();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the local store on every resume, so teams saved elsewhere appear when the
        // user returns. The notifyDataSetChanged call also fires the adapter's observer, which
        // updates the empty view.
        List<TRTeam> teams = TRTeam.listAll(TRTeam.class);
        ((TeamsListAdapter) recyclerView.getAdapter()).setTeamsList(teams);
        recyclerView.getAdapter().notifyDataSetChanged();

        // Only an empty local store triggers a server fetch; with one or more saved teams the
        // server is not contacted here.
        if(teams.size() == 0){
            refresh();
        }
    }

    private void initViewsAndListeners() {

        // setHasFixedSize tells RecyclerView that changes to the adapter's contents do not change
        // the view's own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(new TeamsListAdapter(emptyView));

        registerTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerTeamsIntent = new Intent(getActivity(), TRRegisterTeamActivity.class);
                startActivity(registerTeamsIntent);
            }
        });
    }

    /**
     * Holds the team list, the empty view passed in, and the RecyclerView it is attached to. teams
     * starts null, so setTeamsList must be called before the list is laid out, because
     * getItemCount reads teams.size().
     */
    public static class TeamsListAdapter extends RecyclerView.Adapter<TeamsListAdapter.TRTeamViewHolder>{

        private View mEmptyView;

        /**
         * Typed as View and set in onAttachedToRecyclerView; only its visibility is used.
         */
        private View mRecyclerView;

        private List<TRTeam> teams;

        static class TRTeamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView nameTV;
            TextView ownerNameTV;
            TRTeamViewHolderClickListener listener;

            public TRTeamViewHolder(View itemView, TRTeamViewHolderClickListener listener) {
                super(itemView);
                nameTV = (TextView) itemView.findViewById(R.id.teamitem_name);
                ownerNameTV = (TextView) itemView.findViewById(R.id.teamitem_owner_name);

                this.listener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // getAdapterPosition gives the row's current position, which the shared
                    // listener uses as an index into teams.
                    listener.onClick(view.getContext(), getAdapterPosition());
                }
            }

            public interface TRTeamViewHolderClickListener {
                void onClick(Context context, int clickedPosition);
            }
        }

        /**
         * Shared by all view holders. It looks up the clicked team by position and passes that
         * team's local id under KEY_TEAM_ID to the players screen.
         */
        private TRTeamViewHolder.TRTeamViewHolderClickListener mClickListener = new TRTeamViewHolder.TRTeamViewHolderClickListener() {
            @Override
            public void onClick(Context context, int clickedPosition) {
                Intent startPlayersListIntent = new Intent(context, TRPlayersListActivity.class);
                startPlayersListIntent.putExtra(TRConstants.KEY_TEAM_ID, teams.get(clickedPosition).getId());
                context.startActivity(startPlayersListIntent);
            }
        };

        TeamsListAdapter(View emptyView){
            mEmptyView = emptyView;
            // Fires on notifyDataSetChanged and keeps the visibility of the list and the empty
            // view in step with teams. It relies on the adapter already being attached, so that
            // mRecyclerView is set.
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
            mRecyclerView = recyclerView;
        }

        private void setEmptyViewVisibility() {
            // Exactly one of the two views is visible. For 0 teams the empty view shows and the
            // list is GONE; for 3 teams the empty view is GONE and the list shows.
            mEmptyView.setVisibility(teams.size() == 0 ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(teams.size() != 0 ? View.VISIBLE : View.GONE);
        }


        /**
         * Only replaces the reference. Callers then call notifyDataSetChanged, as onResume and
         * refresh do, so that the rows and the visibility update.
         */
        public void setTeamsList(List<TRTeam> teams){
            this.teams = teams;
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }

        @Override
        public TRTeamViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_team_item, viewGroup, false);
            return new TRTeamViewHolder(v, mClickListener);
        }

        @Override
        public void onBindViewHolder(TRTeamViewHolder teamViewHolder, int position) {

            TRTeam thisTeam = teams.get(position);

            teamViewHolder.nameTV.setText(thisTeam.getName());

            // Reads the full name from the team's owner.
            teamViewHolder.ownerNameTV.setText(thisTeam.getOwner().getFullName());
        }
    }

    /**
     * Works through asynchronous Retrofit callbacks. The outer success callback updates the list
     * once the per-team player requests have been started, not once they have finished.
     */
    private void refresh(){

        UserApi userApi = RestClient.getUserApi();
        final TeamPlayerApi teamPlayerApi = RestClient.getTeamPlayerApi();
        // The current user's server id selects which teams the server returns, and this user is
        // set as the owner of every saved team.
        final TRUser currentUser = TRApplication.getInstance().getCurrentUser();

        userApi.getUserTeams(currentUser.getServerId(), new Callback<List<TRTeam>>() {
            @Override
            public void success(List<TRTeam> trTeams, Response response) {
                // An empty server result leaves the list and the empty view as they were.
                if(trTeams.size() > 0){
                    for(int i=0; i<trTeams.size(); i++){
                        final TRTeam thisTeam = trTeams.get(i);
                        // Looks up a local row with the same server id; when one exists, its id is
                        // copied so that save updates that row instead of inserting a new one.
                        List<TRTeam> existingTeams = TRTeam.find(TRTeam.class, TRTeam.COL_SERVER_ID + "=?", thisTeam.getServerId() + "");
                        if(existingTeams.size() > 0){
                            thisTeam.setId(existingTeams.get(0).getId());
                            thisTeam.setOwner(existingTeams.get(0).getOwner());
                        }
                        thisTeam.setOwner(currentUser);
                        thisTeam.save();

                        // Sends one request per team. thisTeam is final so the inner callback can
                        // link players to the team saved just above.
                        teamPlayerApi.getTeamPlayers(thisTeam.getServerId(), new Callback<List<TRUser>>() {
                            @Override
                            public void success(List<TRUser> trUsers, Response response) {

                                if(trUsers.size() > 0){
                                    for(int i=0; i<trUsers.size(); i++){
                                        TRUser thisUser = trUsers.get(i);

                                        // Uses the same server-id match as for teams, so a player
                                        // who is already stored is updated rather than inserted
                                        // again.
                                        List<TRUser> existingUsers = TRUser.find(TRUser.class, TRUser.COL_SERVER_ID + "=?", thisUser.getServerId() + "");
                                        if(existingUsers.size() > 0) {
                                            thisUser.setId(existingUsers.get(0).getId());
                                        }
                                        thisUser.save();

                                        // Links the saved player to the saved team through a new
                                        // join row.
                                        TRTeamPlayer thisTeamPlayer = new TRTeamPlayer(thisTeam, thisUser);
                                        thisTeamPlayer.save();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Logs the team and, when the server answered, its status and
                                // body; an error with no response logs only the prefix.
                                Log.e(TRConstants.TAG,"TRTeamsListFragment: onResume: fetching players in team: " + thisTeam + " from server: encountered error. "
                                        + (error.getResponse() != null ? "Status: " + error.getResponse().getStatus() + ", body: " + error.getResponse().getBody() : ""));
                            }
                        });
                    }

                    ((TeamsListAdapter) recyclerView.getAdapter()).setTeamsList(trTeams);
                    // Shows the server's list of saved teams and fires the adapter's empty-view
                    // check.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The error is only logged; the list keeps whatever onResume loaded from the local
                // store.
                Log.e(TRConstants.TAG,"TRTeamsListFragment: onResume: fetching teams from server: encountered error. Status:  "
                        + (error.getResponse() != null ? (error.getResponse().getStatus() + ", body: " + error.getResponse().getBody()) : ""));
            }
        });
    }
}
