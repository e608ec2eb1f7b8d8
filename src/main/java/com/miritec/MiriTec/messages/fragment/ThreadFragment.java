/*
 * Shows the user's message threads in a pull-to-refresh list with an Inbox tab and an Archive tab.
 * Each tab has its own ThreadsAdapter, and the list swaps between them when the tab changes.
 * Threads are first filled from MainActivity's cached lists and later refreshed through the
 * MessagesController. Results come back through threadsReceived, which fills the adapter for the
 * tab the response names and ends the refresh animation. Inbox threads can be archived by swiping
 * a row and confirming, or by long-pressing to enter a selection mode, ticking rows and pressing
 * the archive button; either way the ids go to the controller and the threads move between the two
 * adapters locally.
 */
package com.miritec.MiriTec.messages.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.github.obneza.refreshlistview.RefreshListView;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.messages.fragment.injecting.MessagesController;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.miritec.MiriTec.widget.SwipeDismissListViewTouchListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own tab, click, row-click, refresh and controller-response listener, so all
 * of these callbacks share the fields below.
 */
public class ThreadFragment extends Fragment implements TabHost.OnTabChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ThreadResponseListener,
        RefreshListView.OnRefreshListener {

    /**
     * Tab indices that match tabHost.getCurrentTab(), because createTabs adds the tabs in
     * tabStrings order with the inbox first.
     */
    private static final int INBOX = 0;
    private static final int ARCHIVE = 1;

    /**
     * Taken from the application configuration when the fragment is constructed; every refresh and
     * archive request goes through it.
     */
    private MessagesController messagesController = MiriTecApplication.getConfiguration()
            .getMessagesController();

    private RefreshListView list;
    private TabHost tabHost;
    private MainActivity mainActivity;

    private ImageView emptyHeaderIcon;
    private TextView emptyDescription;

    private CustomFontTextView inboxTabText;

    /**
     * True while multi-select mode is on. In that mode swipe-to-archive is off, the tabs are
     * hidden, and row clicks toggle selection instead of opening a chat.
     */
    private boolean selectionMode;

    private ThreadsAdapter inboxAdapter;
    private ThreadsAdapter archiveAdapter;

    /**
     * Tab titles, indexed by INBOX and ARCHIVE.
     */
    private static final int[] tabStrings = new int[] {R.string.messages_title_inbox,
            R.string.messages_title_archived };

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static ThreadFragment newInstance() {
        ThreadFragment f = new ThreadFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_messages, container, false);
        final Activity activity = getActivity();

        list = (RefreshListView) root.findViewById(android.R.id.list);
        list.setEmptyView(root.findViewById(android.R.id.empty));
        list.setOnItemClickListener(this);

        // Swipe-to-dismiss only applies to the inbox outside selection mode. A finished swipe does
        // not archive directly but asks for confirmation in onPadSwiped.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                list, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return !selectionMode && tabHost.getCurrentTab() == INBOX;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        onPadSwiped(reverseSortedPositions);
                    }
                });
        list.setOnTouchListener(touchListener);
        list.setOnScrollListener(touchListener.makeScrollListener());

        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A long press enters selection mode only on the inbox. Returning true consumes the press
        // even on the archive tab, where it does nothing.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (tabHost.getCurrentTab() != ARCHIVE) {
                    setActionModeEnabled(true);
                }
                return true;
            }
        });
        // Both adapters last for the whole view. Switching tabs only swaps which one the list
        // shows, so each adapter keeps its threads and selection.
        inboxAdapter = new ThreadsAdapter(activity);
        archiveAdapter = new ThreadsAdapter(activity);
        list.setAdapter(inboxAdapter);

        // Must be set before the seeding below and before any refresh, since both read or write
        // MainActivity's cached threads and refresh timestamp.
        mainActivity = (MainActivity) getActivity();
        inboxAdapter.setThreads(mainActivity.getMessageThreads(), false);
        archiveAdapter.setThreads(mainActivity.getArchiveThread(), false);

        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[] {
                        android.R.attr.actionBarSize
                });
        styledAttributes.recycle();

        list.setRefreshListener(this);

        emptyHeaderIcon = (ImageView) root.findViewById(R.id.header_icn);
        emptyDescription = (TextView) root.findViewById(R.id.description);

        // Assigned before initTabHost, which calls setup before createTabs adds any tab, as
        // TabHost requires.
        tabHost = (TabHost) root.findViewById(R.id.tabHost);
        initTabHost();
        createTabs();

        root.findViewById(R.id.archive).setOnClickListener(this);
        root.findViewById(R.id.back_button).setOnClickListener(this);

        // Must run after createTabs, which is where inboxTabText is assigned.
        setUnreadThreadCount(Utils.getUnreadThreadCount(getActivity()));

        return root;
    }

    /**
     * Only the dialog's positive button archives anything. Each swiped list position is reduced by
     * one to get the adapter index, so swiped positions {3, 1} archive inbox items 2 and 0.
     */
    private void onPadSwiped(final int[] reverseSortedPositions) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.archive_this_pad), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Set<MessagesThread> threads = new HashSet<MessagesThread>();
                        for (int reverseSortedPosition : reverseSortedPositions) {
                            threads.add(inboxAdapter.getItem(reverseSortedPosition - 1));
                        }
                        archiveThreads(threads);
                    }
                });
        alertDialog.show();
    }

    /**
     * State changes only on a real toggle. Hiding the tab host keeps the user from switching tabs
     * while the inbox adapter shows its selection boxes.
     */
    private void setActionModeEnabled(boolean enable) {
        if (selectionMode != enable) {
            selectionMode = enable;
            tabHost.setVisibility(enable ? View.GONE : View.VISIBLE);
            inboxAdapter.setSelectionMode(enable);
        }
    }

    /**
     * The change listener is registered before setup, so it is already in place when createTabs
     * adds the tabs.
     */
    private void initTabHost() {
        tabHost.setOnTabChangedListener(this);
        tabHost.setup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the options menu is rebuilt, a stale cache is refreshed
        // and the activity's action bar is hidden.
        getActivity().invalidateOptionsMenu();
        refreshIfNecessary();
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideActionBar();
        }
    }

    /**
     * Refreshes when the visible tab's adapter is empty or when more than an hour has passed since
     * the refresh time stored in MainActivity. For example, a full inbox last refreshed 61 minutes
     * ago triggers a refresh, while one refreshed 59 minutes ago does not.
     */
    private void refreshIfNecessary() {
        final boolean isArchiveTab = tabHost.getCurrentTab() == ARCHIVE;
        if ((isArchiveTab && archiveAdapter.getCount() == 0)
                || (!isArchiveTab && inboxAdapter.getCount() == 0)
                || (System.currentTimeMillis() - mainActivity.getRefreshTimestamp()) > DateUtils.HOUR_IN_MILLIS) {
            onRefresh(list);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any pull-to-refresh animation so it does not keep running while the fragment is
        // paused.
        stopRefreshing();
    }

    /**
     * Builds one tab per title, each with an inflated text label. The inbox label is kept so the
     * unread count can be written into it later. All tabs share one content view, because the
     * list's adapter is swapped rather than the tab content.
     */
    private void createTabs() {
        for (int i = 0; i < tabStrings.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + i);
            TextView tabTextView = (TextView) getActivity().getLayoutInflater().inflate(
                    R.layout.tab_view, null);
            tabTextView.setText(getString(tabStrings[i]));
            if (i == INBOX) {
                inboxTabText = (CustomFontTextView) tabTextView;
            }
            tabTextView.setGravity(Gravity.CENTER);

            tabSpec.setIndicator(tabTextView);
            tabSpec.setContent(R.id.tabContent);
            tabHost.addTab(tabSpec);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        openTab(tabHost.getCurrentTab());
    }

    /**
     * Restyles the tab labels, then swaps the empty-state icon, the empty-state text and the
     * adapter for the chosen tab. An index other than INBOX or ARCHIVE only restyles the labels.
     */
    private void openTab(int tabID) {
        setSelectionTabs(tabID);

        switch (tabID) {
            case INBOX:
                openInbox();
                break;
            case ARCHIVE:
                openArchived();
                break;
        }
    }

    /**
     * Gives the selected tab the semibold font and every other tab the regular font. Each tab view
     * is cast to CustomFontTextView.
     */
    private void setSelectionTabs(int tabID) {
        TabWidget widget = tabHost.getTabWidget();
        int tabsCount = widget.getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            CustomFontTextView tabChild = (CustomFontTextView) widget.getChildTabViewAt(i);
            if (i != tabID) {
                tabChild.setTypeface(getString(R.string.font_whitney_regular));
            } else {
                tabChild.setTypeface(getString(R.string.font_whitney_semibold));
            }
        }
    }

    /**
     * Each open call may trigger a refresh, so switching to an empty tab fetches its threads.
     */
    private void openArchived() {
        emptyHeaderIcon.setBackgroundResource(R.drawable.icn_archive);
        emptyDescription.setText(R.string.empty_archive);
        list.setAdapter(archiveAdapter);
        refreshIfNecessary();
    }

    private void openInbox() {
        emptyHeaderIcon.setBackgroundResource(R.drawable.icn_mailbox);
        emptyDescription.setText(R.string.empty_inbox);
        list.setAdapter(inboxAdapter);
        refreshIfNecessary();
    }

    /**
     * List positions are one more than adapter indices, so position 1 is item 0. Outside selection
     * mode the row opens the chat, passing -1 as the listing id when the thread has no listing;
     * the thread's landlord is copied onto the listing first. In selection mode the click toggles
     * the inbox row, since selection mode is only entered from the inbox.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selectionMode) {
            MessagesThread thread;
            if (tabHost.getCurrentTab() == INBOX) {
                thread = inboxAdapter.getItem(position - 1);
            } else {
                thread = archiveAdapter.getItem(position - 1);
            }
            Listing listing = thread.getListing();
            long listingId = -1;
            if (listing != null) {
                listing.setLandlord(thread.getLandlord());
                listingId = listing.getId();
            }
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openChatActivity(listingId, thread.getId());
            }
        } else {
            inboxAdapter.setSelected(position - 1);
        }
    }

    /**
     * Responses can arrive after the fragment has left its activity, and then nothing is touched.
     * A null list keeps the adapter's current threads, but the sound, the menu rebuild and the end
     * of the refresh animation still happen.
     */
    @Override
    public void threadsReceived(List<MessagesThread> responseObject, boolean isArchived,
            int unreadCount) {
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        Utils.playSound(activity, R.raw.refresh_2);
        if (responseObject != null) {
            if (isArchived) {
                archiveAdapter.setThreads(responseObject, false);
            } else {
                inboxAdapter.setThreads(responseObject, false);
            }
        }
        activity.invalidateOptionsMenu();
        stopRefreshing();
    }

    /**
     * A positive count is appended in parentheses, so 3 gives the inbox title followed by " (3)".
     * Zero or a negative count shows the bare title.
     */
    public void setUnreadThreadCount(int unreadCount) {
        if (unreadCount > 0) {
            inboxTabText.setText(getString(R.string.messages_title_inbox) + " (" + unreadCount
                    + ")");
        } else {
            inboxTabText.setText(getString(R.string.messages_title_inbox));
        }
    }

    /**
     * Once archiving is reported done, the current tab is reloaded.
     */
    @Override
    public void onThreadsArchived() {
        if (!isDetached()) {
            onRefresh(list);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                setActionModeEnabled(false);
                break;
            case R.id.archive:
                onArchiveClick();
                break;
        }
    }

    /**
     * Archives the ticked inbox threads and leaves selection mode. An empty selection still sends
     * an empty id set to the controller.
     */
    public void onArchiveClick() {
        Set<MessagesThread> threads = inboxAdapter.getSelected();
        archiveThreads(threads);

        setActionModeEnabled(false);
    }

    /**
     * Sends the ids to the controller and, without waiting for a reply, moves the threads from the
     * inbox adapter to the archive adapter.
     */
    public void archiveThreads(final Set<MessagesThread> threads) {
        final Set<Integer> ids = new HashSet<Integer>();
        for (MessagesThread thread : threads) {
            ids.add(thread.getId());
        }
        messagesController.archive(ids);
        inboxAdapter.removeThreads(threads);
        archiveAdapter.addThreads(threads);
    }

    /**
     * The refresh time is stored before the request so that refreshIfNecessary sees it. The
     * controller is then asked for the archive or the inbox, depending on the visible tab, and the
     * result comes back through threadsReceived.
     */
    @Override
    public void onRefresh(RefreshListView listView) {
        Activity activity = getActivity();
        if (activity != null && !isDetached()) {
            activity.invalidateOptionsMenu();
            mainActivity.setRefreshTimestamp(System.currentTimeMillis());
            messagesController.refresh(tabHost.getCurrentTab() == ARCHIVE);
        }
    }

    /**
     * Only finishes the animation when one is running.
     */
    private void stopRefreshing() {
        if (list.isUpdating()) {
            list.finishRefreshing();
        }
    }
}
