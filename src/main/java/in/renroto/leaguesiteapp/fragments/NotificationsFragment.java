/*
 * Lists the notifications saved in local storage, newest first, and lets the user read one, delete
 * it, or follow its link. The fragment logs an analytics screen view when it is created. On each
 * resume it reloads the stored rows sorted by timestamp, hands them to NotificationsListAdapter,
 * and cancels this app's notifications still shown by the system. The adapter binds each row and
 * opens a detail dialog through the holder's click callback. It also watches its own data-change
 * events to switch between the list and the empty view.
 */
package in.renroto.leaguesiteapp.fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import in.renroto.leaguesiteapp.GenericFragmentHolderActivity;
import in.renroto.leaguesiteapp.LeagueApplication;
import in.renroto.leaguesiteapp.MainActivity;
import in.renroto.leaguesiteapp.R;
import in.renroto.leaguesiteapp.notifications.Notification;
import in.renroto.leaguesiteapp.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NotificationsFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Shown in place of the list when there are no notifications; the adapter switches between the
     * two views.
     */
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google Analytics
        LeagueApplication application = (LeagueApplication) getActivity().getApplication();
        // Sends one screen view under the notifications title to the app's default tracker each
        // time the fragment is created.
        application.getDefaultTracker().setScreenName(getString(R.string.nav_title_notifications));
        application.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.notifications_rv);
        emptyView = contentView.findViewById(R.id.notifications_empty_view);
        initViewsAndListeners();
        return contentView;
    }

    private void initViewsAndListeners() {
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // The adapter's list stays null until refreshNotifications sets it in onResume.
        recyclerView.setAdapter(new NotificationsListAdapter(emptyView));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list matches storage each time the screen comes back.
        refreshNotifications();
        ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.nav_title_notifications));
        NotificationManager notificationsManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted from the system tray, since they can now
        // be read in the list.
        notificationsManager.cancelAll();
    }

    private void refreshNotifications() {
        // Sorted by COL_TIMESTAMP descending, so the newest notification is at position 0.
        List<Notification> notifications = Notification.find(Notification.class, null , null, null, Notification.COL_TIMESTAMP + " desc", null);
        ((NotificationsListAdapter)recyclerView.getAdapter()).setNotificationsList(notifications);
        // This also fires the observer registered in the adapter, which shows the empty view when
        // the list is empty.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Holds the loaded list and binds it to rows. setNotificationsList must be called before
     * RecyclerView asks for items, because getItemCount reads the list directly.
     */
    public static class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.NotificationViewHolder> {
        private View mEmptyView;
        /**
         * Set in onAttachedToRecyclerView, which runs when the adapter is set on the list, so it
         * is present before any data-change event.
         */
        private View mRecyclerView;
        private List<Notification> notifications;
        /**
         * Reused by every onBindViewHolder call, which sets the calendar's time before formatting.
         */
        private Calendar mCalendar;
        private SimpleDateFormat mDateFormat;
        private NotificationViewHolder.NotificationViewHolderClickListener mClickListener;

        NotificationsListAdapter(View emptyView) {
            mCalendar = Calendar.getInstance();
            // Shows day and month without leading zeros, then the time on a 12-hour clock with
            // minutes and an AM/PM marker, in the default locale.
            mDateFormat = new SimpleDateFormat("d-M-yyyy h:mm a");
            mEmptyView = emptyView;
            // One listener is shared by all view holders. It receives the tapped position and
            // builds the detail dialog for that notification.
            mClickListener = new NotificationViewHolder.NotificationViewHolderClickListener() {
                @Override
                public void onClick(final Context context, final int position) {
                    // position is the row's adapter position at tap time. The delete confirmation
                    // works on the notification read here, as the list may be reloaded meanwhile.
                    final Notification notification = notifications.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(notification.getTitle());
                    builder.setMessage(notification.getAlert());
                    // OK has no listener, so it only closes the dialog.
                    builder.setPositiveButton(android.R.string.ok, null);
                    // Delete does not remove the notification right away; it opens a second dialog
                    // that asks for confirmation.
                    builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.confirm);
                            builder.setMessage(R.string.notifications_dialog_message_confirm_delete);
                            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes from both the in-memory list, where it is found by
                                    // its id, and storage.
                                    // notifyDataSetChanged then runs the observer, so the empty
                                    // view appears once the last item is gone.
                                    for (int i = 0; i < notifications.size(); i++) {
                                        if (notifications.get(i).getId().equals(notification.getId())) {
                                            notifications.remove(i);
                                            break;
                                        }
                                    }
                                    notification.delete();
                                    notifyDataSetChanged();
                                }
                            });
                            // No only closes the confirmation, leaving the notification in place.
                            builder.setNegativeButton(android.R.string.no, null);
                            builder.show();
                        }
                    });
                    // The link button is added only for the two link actions; a notification with
                    // any other action gets only OK and Delete.
                    if(Notification.ACTION_OPEN_LINK_INSIDE.equals(notification.getAction()) ||
                            Notification.ACTION_OPEN_LINK_OUTSIDE.equals(notification.getAction())) {
                        builder.setNeutralButton(R.string.open_link, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //open a link
                                if(notification.getAction().equals(Notification.ACTION_OPEN_LINK_INSIDE)) {
                                    //redirect to generic_fragment_holder_activity
                                    Intent intent = new Intent(context, GenericFragmentHolderActivity.class);
                                    // The holder activity is told which fragment to show and which
                                    // URL it should load, so the link opens inside the app.
                                    intent.putExtra(Constants.DATA_KEY_FRAGMENT_IDENTIFICATION, GenericFragmentHolderActivity.FRAGMENT_ID_WEBVIEW);
                                    intent.putExtra(Constants.DATA_KEY_URL, notification.getLink());
                                    context.startActivity(intent);
                                } else if(notification.getAction().equals(Notification.ACTION_OPEN_LINK_OUTSIDE)) {
                                    //redirect to an outside app like browser
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // ACTION_VIEW lets the system choose an app that handles the
                                    // link's scheme. A missing link, or one that no installed app
                                    // handles, opens nothing.
                                    if (notification.getLink() != null) {
                                        intent.setData(Uri.parse(notification.getLink()));
                                        try {
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Log.e(Constants.TAG, "NotificationsFragment: no app opens link: " + notification.getLink(), e);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // The dialog is shown whether or not the link button was added.
                    builder.show();
                }
            };

            // Register for data changes to know when show the empty view
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // Runs on every notifyDataSetChanged, which both refreshNotifications and the
                    // delete confirmation call.
                    setEmptyViewVisibility();
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            mRecyclerView = recyclerView;
        }

        /**
         * Exactly one of the two views is visible: with 0 notifications the empty view shows and
         * the list is gone, otherwise the reverse.
         */
        private void setEmptyViewVisibility() {
            mEmptyView.setVisibility(notifications.size() == 0 ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(notifications.size() == 0 ? View.GONE : View.VISIBLE);
        }

        public void setNotificationsList(List<Notification> notifications) {
            this.notifications = notifications;
        }


        @Override
        public int getItemCount() {
            return notifications.size();
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView adds the row itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification_item, viewGroup, false);
            return new NotificationViewHolder(v, mClickListener);
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder notificationViewHolder, int i) {
            Notification notification = notifications.get(i);
            notificationViewHolder.alertTV.setText(notification.getAlert());
            notificationViewHolder.titleTV.setText(notification.getTitle());
            // The stored action code is shown as readable text through
            // Notification.getActionDescription.
            notificationViewHolder.actionDescriptionTV.setText(Notification.getActionDescription(notification.getAction()));
            // The stored timestamp is in milliseconds, as setTimeInMillis expects.
            mCalendar.setTimeInMillis(notification.getTimestamp());
            notificationViewHolder.timestampTV.setText(mDateFormat.format(mCalendar.getTime()));
        }

        /**
         * Keeps the four TextViews of a row and passes each tap on the row, with its position, to
         * the adapter's shared listener.
         */
        static class NotificationViewHolder extends RecyclerView.ViewHolder {
            TextView alertTV;
            TextView titleTV;
            TextView actionDescriptionTV;
            TextView timestampTV;
            NotificationViewHolderClickListener listener;
            public interface NotificationViewHolderClickListener {
                void onClick(Context context, int position);
            }

            /**
             * Field initializers run after super(itemView) and before the constructor body, so
             * this listener already exists when the constructor attaches it. getAdapterPosition
             * gives the row's position in the adapter at tap time, not the position it was bound
             * with.
             */
            View.OnClickListener notificationClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v.getContext(), getAdapterPosition());
                    }
                }
            };

            public NotificationViewHolder(View itemView, NotificationViewHolderClickListener listener) {
                super(itemView);
                alertTV = (TextView) itemView.findViewById(R.id.notification_row_alert);
                titleTV = (TextView) itemView.findViewById(R.id.notification_row_title);
                actionDescriptionTV = (TextView) itemView.findViewById(R.id.notification_row_click_action_description);
                timestampTV = (TextView) itemView.findViewById(R.id.notification_row_timestamp);
                this.listener = listener;
                itemView.setOnClickListener(notificationClickListener);
            }
        }
    }
}
