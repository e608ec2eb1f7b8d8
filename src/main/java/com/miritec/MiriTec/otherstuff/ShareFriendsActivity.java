/*
 * Lets the user pick phone contacts and send them to the server's tell-a-friend call. Phone rows
 * are queried sorted by display name, and the adapter shows them below an "All" row at list
 * position 0, so list position p maps to cursor row p - 1. Selection lives in the ListView's
 * checked states. onItemClick keeps "All" in step with the other rows and rebuilds the menu, and
 * onPrepareOptionsMenu counts checked rows to set the title and enable Send. doSend turns the
 * checked rows into Contact objects, shows a progress dialog and finishes the screen on success.
 * The cursor stays open from onCreate until onDestroy because the adapter reads from it.
 */
package com.miritec.MiriTec.otherstuff;

import android.support.v7.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.APIClient;
import com.miritec.MiriTec.api.listener.EmptyResponseListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.fragment.ProgressIndicatorDialogFragment;
import com.miritec.MiriTec.model.post.Contact;
import com.miritec.MiriTec.otherstuff.adapter.ContactsCompositeAdapter;
import com.miritec.MiriTec.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Activity for sharing an SMS to other contacts in users device.  */
public class ShareFriendsActivity extends BaseActivity implements ListView.OnItemClickListener, ContactsCompositeAdapter.SelectedContactChecker {

	private ContactsCompositeAdapter mCompositeAdapter;
	private ListView mContactList;
	private Cursor mContactsCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friend);
		
		mContactList = (ListView) this.findViewById(R.id.share_contact_list);
		mContactList.setOnItemClickListener(this);
		// Phone rows, not contacts, so a contact with two numbers appears twice.
		mContactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		// The adapter is given this activity as its SelectedContactChecker and asks
		// isContactSelected for each row.
		mCompositeAdapter = new ContactsCompositeAdapter(this, mContactsCursor, this);
		mContactList.setAdapter(mCompositeAdapter);
	}

	/**
	 * Here we simply handle clicks on the list itself.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		// The ListView has already toggled the row before this callback, so checked is the new
		// state.
		final boolean checked = mContactList.isItemChecked(position);
		mContactList.setItemChecked(position, checked);

		// Select all elements if first position checkBox is checked
		if (position == 0) {
			// Tapping "All" checks or unchecks every row with it, itself included.
			for (int i = 0; i < mCompositeAdapter.getCount(); i++) {
				mContactList.setItemChecked(i, checked);
			}
		} else if (!checked) {
			// Remove check from first on otherwise
			mContactList.setItemChecked(0, false);
		}

		// Forces onPrepareOptionsMenu to recount the checked rows for the title and the Send item.
		invalidateOptionsMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// workaround for Android bug 19917
		String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
		String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
		// Writes a fixed entry before calling super, so the saved bundle is never empty.
		outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.send, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem sendItem = menu.findItem(R.id.share_send);
		boolean sendEnabled = false;
        int friendsCount = 0;
		SparseBooleanArray positions = mContactList.getCheckedItemPositions();

		// Only positions that are currently true count. Example: "All" plus two contacts checked
		// gives friendsCount 2 for the plural title and enables Send. "All" checked on its own
		// still enables Send but leaves the default title.
		for (int i = 0; i < positions.size(); i++) {
			int position = positions.keyAt(i);
			boolean selected = positions.get(position);

			if (selected) {
				if (position != 0) {
                    ++friendsCount;
                }
				sendEnabled = true;
			}
		}

        ActionBar actionBar = getSupportActionBar();
        // Set new title
        if (friendsCount > 0 && actionBar != null) {
            String actionBarTitle = getResources().getQuantityString(R.plurals.friends,
                    friendsCount, friendsCount);
            actionBar.setTitle(Utils.getStyledActionBarText(this, actionBarTitle));
        } else {
            if (actionBar != null)
                actionBar.setTitle(Utils.getStyledActionBarText(this, R.string.share_friends));
        }

		sendItem.setEnabled(sendEnabled);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share_send:
				doSend();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void doSend() {

		// Takes a snapshot of the selection before the dialog is shown.
		final Contact[] friends = generateFriends();
		final ProgressIndicatorDialogFragment indicatorFrag = ProgressIndicatorDialogFragment.newInstance();

		indicatorFrag.show(getSupportFragmentManager(), ProgressIndicatorDialogFragment.class.getSimpleName());

		// The callback holds the activity and the dialog only through weak references, so the
		// pending request does not keep them reachable.
		final WeakReference<Context> weakContext = new WeakReference<Context>(this);
		final WeakReference<ProgressIndicatorDialogFragment> weakFrag = new WeakReference<ProgressIndicatorDialogFragment>(indicatorFrag);

		APIClient.getSharedClient(this).tellAFriend(friends, new EmptyResponseListener() {
			@Override
			public void onAPIResponse(Void responseObject) {
				// On success the dialog closes and the screen finishes.
				weakFrag.get().dismiss();
				finish();
			}

			@Override
			public void onAPIError(Exception error) {
				// On error the dialog closes, a toast shows the message and the error is logged;
				// the selection stays for another try.
				weakFrag.get().dismiss();
				Toast.makeText(weakContext.get(), "An onErrorReceived occurred. " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				Log.e(ShareFriendsActivity.class.getSimpleName(), "Error telling friends.", error);
			}
		});
	}

	/**
	 * Walks the checked positions, skips unchecked ones and the "All" row, and reads each contact
	 * from the cursor row one above its list position.
	 */
	private Contact[] generateFriends() {
		final List<Contact> results = new ArrayList<Contact>();
		final SparseBooleanArray positions = mContactList.getCheckedItemPositions();

		// Find each selected item in the original cursor and generate a Friend for it.
		for (int i = 0; i < positions.size(); i++) {
			final int position = positions.keyAt(i);
			final boolean selected = positions.get(position);

			// Position 0 is the "All" entry, not a contact.
			if (!selected || position == 0) {
				continue;
			}

			// Adjust for the All entry by subtracting one from the position.
			mContactsCursor.moveToPosition(position - 1);

			// Get the display name
            String displayName = mContactsCursor
                    .getString(mContactsCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    .trim();
            // Get the first and last name off the full name
			String[] splitName = displayName.split(" ");

			String firstName = null;
			String lastName = null;

			if (splitName.length > 0) {
				firstName = splitName[0];
			}

			for (int j = 1; j < splitName.length; j++) {
				if (lastName == null) {
					lastName = "";
				} else {
					lastName += " ";
				}

				lastName += splitName[j];
			}

			// Get the phone number
			final String phone = mContactsCursor.getString(mContactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			// Combine everything and add to our master list.
			final Contact friend = new Contact();
            friend.setFirstName(firstName);
            friend.setLastName(lastName);
            friend.setPhone(phone);
			results.add(friend);
		}

		return results.toArray(new Contact[results.size()]);
	}

	@Override
	public void onDestroy() {

		// The cursor is closed here, not earlier, because the adapter reads from it for the
		// activity's whole life.
		mContactsCursor.close();

		super.onDestroy();
	}

	@Override
	public boolean isContactSelected(int position) {
		// if "All" is selected then all contacts are selected.
		final boolean allSelected = mContactList.isItemChecked(0);
		// A checked "All" row counts every row as selected, whatever its own checked state.
		return allSelected || mContactList.isItemChecked(position);
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Environment is told of each start here and of each stop in onStop.
        Environment.onStartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Environment.onStopActivity(this);
    }
}
