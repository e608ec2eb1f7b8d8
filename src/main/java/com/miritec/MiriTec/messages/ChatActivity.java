/*
 * Shows one message thread about a listing and lets the user reply to the listing's landlord or
 * contact. onCreate reads either a listing or a listing id, plus a thread id, from the launching
 * intent. A listing fetched by id arrives in onListingReceived, which fills the details header,
 * loads the thread history and sets the name shown at the top. The messages controller, geo
 * service and search service call back into this activity only between onResume and onPause, while
 * it is registered as their listener. A location client connected in onStart supplies coordinates
 * that the geo service turns into a place name, and sendMessage splits that name into city and
 * state for each reply.
 */
package com.miritec.MiriTec.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.MainActivity;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.api.PlaceNameListener;
import com.miritec.MiriTec.api.SuggestionListener;
import com.miritec.MiriTec.api.google.Suggestion;
import com.miritec.MiriTec.api.miritec.ListingListener;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.messages.fragment.MessagesAdapter;
import com.miritec.MiriTec.messages.fragment.injecting.MessagesController;
import com.miritec.MiriTec.model.Address;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.model.messages.Message;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.moreinfo.MoreActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.CustomFontTextView;
import com.miritec.MiriTec.widget.PricePanel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public class ChatActivity extends BaseActivity implements View.OnClickListener, MessagesListener,
        PlaceNameListener, SuggestionListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ListingListener {

    public static final String LISTING_ID = "listing_id";
    public static final String LISTING = "listing";
    /**
     * The key is "message"; both start helpers store the thread id under it as a long, and
     * onCreate reads it back with getLong.
     */
    public static final String THREAD_ID = "message";

    public static final String FRAGMENT_CONTENT_TAG = ChatActivity.class.getName();
    /**
     * The thread id is narrowed from the long extra. A value of zero or below makes requestHistory
     * start a new conversation instead of opening a thread, and messagesReceived and
     * onConversationStarted replace it with the id the server reports.
     */
    private int threadId;
    private long mListingId;
    private Listing mListing;
    private TextView mNameText;
    private ListView composerList;
    private View sendButton;
    private EditText composer;
    private ProgressDialog mProgressDialog;
    private PricePanel mPricePanel;
    private ImageView mDetailsImage;
    private TextView mDetailsAddress;
    private View mDetailsHolder;

    private final GeoService geoService = MiriTecApplication.getConfiguration().getGeoService();
    private LatLng mLocation;
    /**
     * This is the place name from the geo service, such as "Austin, TX"; sendMessage splits it at
     * the comma.
     */
    private String mLocationState;
    private MessagesAdapter mMessageAdapter;
    private MessagesController messagesController = MiriTecApplication.getConfiguration().getMessagesController();
    private LocationSearchService searchService = MiriTecApplication.getConfiguration().getLocationSearchService();
    /**
     * It is set when a touch lands on a message bubble, so the next release on chat_item_holder
     * does not hide the keyboard.
     */
    private boolean isTouchMessageText = false;
    /**
     * It limits the GPS settings prompt to once per resume, because onResume clears it.
     */
    private boolean isShowedGPSSetting = false;

    /**
     * These are the landlord names taken from a thread; populate falls back on them when the
     * listing lacks a first or last name.
     */
    private String landlordFirstName = "";
    private String landlordLastName = "";

    private GoogleApiClient mLocationClient;

    /**
     * Launches with a full listing, so onCreate can populate the screen at once without fetching
     * details.
     */
    public static void startActivity(Context context, Listing listing, long threadId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(LISTING, listing);
        intent.putExtra(THREAD_ID, threadId);
        context.startActivity(intent);
    }

    /**
     * Launches by listing id and asks for a result; onBackPressed answers the
     * MainActivity.CHAT_ACTIVITY request with RESULT_OK.
     */
    public static void startActivity(Activity activity, long listingId, long threadId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(LISTING_ID, listingId);
        intent.putExtra(THREAD_ID, threadId);
        activity.startActivityForResult(intent, MainActivity.CHAT_ACTIVITY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle("");
        setContentView(R.layout.activity_chat);

        composerList = (ListView) findViewById(R.id.compose_list);
        // Always-scroll transcript mode and stack-from-bottom keep the newest messages at the
        // bottom, and new rows pull the list down.
        composerList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        composerList.setStackFromBottom(true);

        // Field initializers run at construction, so mFirstMsgTouch is already set here and
        // touches on adapter rows reach onTouch(int).
        mMessageAdapter = new MessagesAdapter(this, mFirstMsgTouch);
        composerList.setAdapter(mMessageAdapter);

        sendButton = findViewById(R.id.send_button);
        mNameText = (TextView) findViewById(R.id.name_text);
        composer = (EditText) findViewById(R.id.compose_input);

        // extract threadId from starting parameters
        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        // getLong returns 0 when the extra is absent, and requestHistory treats 0 as having no
        // thread.
        threadId = (int) args.getLong(THREAD_ID);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_style));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.loading_messages));
        // The dialog cannot be cancelled by the user. It stays up until messagesReceived,
        // onErrorReceived, onPause or onStop closes it.
        showLoadingDialog();

        if (args.containsKey(LISTING)) {
            mListing = args.getParcelable(LISTING);
            mListingId = mListing.getListingId();
            // Only the name and the send button are set up here. onResume loads the history, or
            // fetches the details again if this listing has no landlord.
            populate();
        } else {

            // Because getLong returns 0 for a missing id, the fetch branch also runs in that case;
            // only a negative id goes straight to the history request.
            mListingId = args.getLong(LISTING_ID);
            if (mListingId >= 0) {
                getListingDetails(mListingId);
            } else {
                requestHistory();
            }
        }

        // Resets the adapter to an empty message list for the current listing, which is still null
        // while it is being fetched by id.
        mMessageAdapter.setMessages(mListing, new ArrayList<Message>());
        composer.addTextChangedListener(textWatcher);
        // The client is built here, connected in onStart and disconnected in onStop; onConnected
        // then reads the location.
        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    @Override
    public void onStop() {
        // Disconnecting the client invalidates it.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
        dismissLoadingDialog();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLocationClient != null) {
            mLocationClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listeners stops answers from the controller and the services from reaching
        // a paused activity; onResume sets them again.
        messagesController.setMessagesListener(null);
        dismissLoadingDialog();
        hideMessageKeyboard();
        geoService.setPlaceNameListener(null);
        geoService.setSuggestionListener(null);
        searchService.setListingListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets displayPromptForEnablingGPS show once more for this resume.
        isShowedGPSSetting = false;

        // Fetches the listing again whenever it or its landlord is missing, and onListingReceived
        // then requests the history. Otherwise history is requested only while the adapter has no
        // rows, so resuming does not reload a thread that is already shown.
        if (mListing == null || mListing.getLandlord() ==  null) {
            getListingDetails(mListingId);
        } else if (mMessageAdapter.getCount() == 0) {
            requestHistory();
        }

        messagesController.setMessagesListener(this);
        scrollListViewToBottom(false);
        hideMessageKeyboard();
        geoService.setPlaceNameListener(this);
        // A place name is requested only if a location is already known; the answer arrives in
        // onPlaceNameReceived.
        updatePlaceName();
        searchService.setListingListener(this);

        // Rechecks the send button for text kept across a pause; an empty composer leaves the
        // button as it is.
        String currentMessage = composer.getText().toString();
        if (!TextUtils.isEmpty(currentMessage)) {
            sendButton.setEnabled(currentMessage.replace(" ", "").trim().length() > 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat, menu);
        MenuItem callItem = menu.findItem(R.id.chat_call);
        // The call item shows a custom text view as its action view, and taps on that view go to
        // its own click listener set below.
        final CustomFontTextView callItemView = (CustomFontTextView) callItem.getActionView();
        callItemView.setTextColor(getResources().getColor(android.R.color.white));
        callItemView.setTypeface(getString(R.string.font_whitney_regular));
        callItemView.setText(R.string.call_caps);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.convo_call_padding);
        callItemView.setPadding(0, 0, paddingRight, 0);
        callItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.makeCall(mListing, ChatActivity.this);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeActionContentDescription("");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.chat_call:
                Utils.makeCall(mListing, this);
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        // Every item is reported as handled, including the ones passed to the default case.
        return true;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK answers the caller that used startActivityForResult.
        setResult(RESULT_OK);
        finish();
    }

    private void sendMessage() {
        String messageText = composer.getText().toString();

        // Text made only of whitespace is ignored, so nothing is sent and the composer is left as
        // it is.
        if (!TextUtils.isEmpty(messageText) && messageText.trim().length() != 0) {
            String city = "";
            String state = "";

            if (!TextUtils.isEmpty(mLocationState)) {
                // The name is split at commas: "Austin, TX" gives city "Austin" and state " TX",
                // keeping the leading space. A name without a comma becomes the city alone, with
                // an empty state.
                if (mLocationState.contains(",")) {
                    String[] address = mLocationState.split(",");
                    city = address[0];
                    if (address.length > 1) {
                        state = address[1];
                    }
                } else {
                    city = mLocationState;
                }
            }

            // The reply goes to the controller first; the local copy built below shows it in the
            // list right away.
            messagesController.sendReply(threadId, mListing.getId(), messageText, city, state);
            composer.setText("");

            showMessageKeyboard();

            User user = Utils.getUserFromSharedPreferences(composer.getContext());
            // Builds the sent message from the stored user, with the place name, the current time
            // and this thread id.
            Message message = new Message(user.getProfilePhotoDisplay(),
                    user.getProfilePhotoDisplay(),
                    user.getLastName(),
                    user.getFirstName(),
                    user.getUserId().intValue(),
                    user.getPhone(),
                    -1,
                    mLocationState,
                    messageText,
                    null,
                    new Date(System.currentTimeMillis()),
                    threadId,
                    null);
            if (mMessageAdapter != null) {
                mMessageAdapter.addMessage(message);
                scrollListViewToBottom(true);
                Utils.playSound(this, R.raw.msg_sending);
            }
        }
    }

    private void scrollListViewToBottom(final boolean isSmooth) {
        if (composerList != null) {
            // The scroll is posted so it runs after the list has taken in the adapter changes; the
            // last row is at the count minus one.
            composerList.post(new Runnable() {
                @Override
                public void run() {
                    int bottomPosition = mMessageAdapter.getCount() - 1;
                    if (isSmooth) {
                        composerList.smoothScrollToPosition(bottomPosition);
                    } else {
                        composerList.setSelection(bottomPosition);
                    }
                }
            });
        }
    }

    private void showLoadingDialog() {
        // Does not show the dialog when it is already visible or when the activity is finishing,
        // so a closing activity opens no new dialog window.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (mProgressDialog != null) {
            // hide keeps the dialog for the next showLoadingDialog call, while dismiss in onPause
            // and onStop closes it fully.
            mProgressDialog.hide();
        }
    }

    private void dismissLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the send button, which populate registers, and from the details header,
        // which initDetails registers.
        switch (v.getId()) {
            case R.id.send_button:
                sendMessage();
                break;
            case R.id.details_holder:
                showMoreActivity();
                break;
        }
    }

    private void showMessageKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The composer must accept focus in touch mode before showSoftInput can target it. The
        // list is then scrolled so the last row stays in view.
        composer.setFocusableInTouchMode(true);
        imm.showSoftInput(composer, 0);
        scrollListViewToBottom(false);
    }

    private void hideMessageKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(composer.getWindowToken(), 0);
    }

    @Override
    public void messagesReceived(MessagesThread thread) {
        if (thread != null) {
            // A missing or empty message list means a new conversation, so a starter text and a
            // placeholder row are shown instead.
            if (thread.getMessages() == null || thread.getMessages().size() == 0) {
                prepareToFirstDialog();
            } else {
                mMessageAdapter.setMessages(thread);
            }

            // Takes the thread id from the server, so later replies go to this thread.
            threadId = thread.getId();
            scrollListViewToBottom(false);
            hideLoadingDialog();

            composer.setFocusableInTouchMode(true);

            //get owner contact information
            if (TextUtils.isEmpty(landlordFirstName) || TextUtils.isEmpty(landlordLastName)) {
                landlordFirstName = thread.getLandlord().getFirstName();
                landlordLastName = thread.getLandlord().getLastName();
                populate();
            }
        }
    }

    @Override
    public void onConversationStarted(int threadId) {
        // This is the id of a conversation begun by startConversation; later sendReply calls use
        // it.
        this.threadId = threadId;
    }


    @Override
    public void onErrorReceived(RetrofitError retrofitError) {
        // The loading dialog cannot be cancelled, so a failed load or reply closes it here.
        hideLoadingDialog();
        Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaceNameReceived(String placeName) {
        // The name is stored for sendMessage, which splits it into city and state.
        mLocationState = placeName;
    }

    @Override
    public void onGeoDetailsReceived(LatLng coordinates) {
        mLocation = coordinates;
    }

    @Override
    public void onSuggestionListReceived(List<Suggestion> suggestionList) {
    }

    /**
     * Builds a placeholder row marked with MessagesAdapter.DEFAULT_MESSAGE_ID; its sender fields
     * are null and its thread id is -1.
     */
    private Message getFirstDefaultMessage() {
        Date currentDate = new Date(System.currentTimeMillis());
        return new Message(null, null, null, null, -1, null, MessagesAdapter.DEFAULT_MESSAGE_ID, null, null, currentDate, currentDate, -1, null);
    }

    private void prepareToFirstDialog() {
        // prepare default first message
        String convoName = "";

        // This local name hides the field of the same name. The listing's landlord comes first,
        // and the name cached from a thread is the fallback.
        String landlordFirstName = "";
        if (mListing != null && mListing.getLandlord() != null) {
            landlordFirstName = mListing.getLandlord().getFirstName();
        } else {
            landlordFirstName = this.landlordFirstName;
        }

        if (!TextUtils.isEmpty(landlordFirstName)) {
            // The leading space keeps the template free of a double space when no name is known:
            // "Ana" becomes " Ana", and no name gives "".
            convoName = " " + landlordFirstName;
        }
        composer.setText(getString(R.string.start_conversation_template, convoName));
        // The button is enabled here because the composer now holds the template text.
        sendButton.setEnabled(true);
        List<Message> messages = new ArrayList<Message>();
        messages.add(getFirstDefaultMessage());
        // Replaces the adapter content with the placeholder row alone.
        mMessageAdapter.setMessages(mListing, messages);
    }

    private View.OnTouchListener mFirstMsgTouch = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            int action = event.getAction();

            // Only a finger release is passed on. Returning true consumes every event, including
            // down and move.
            if (action == MotionEvent.ACTION_UP) {
                ChatActivity.this.onTouch(id);
            }
            return true;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Spaces are removed first and other whitespace is then trimmed: "  \n" becomes "\n"
            // and then "", which disables the button.
            sendButton.setEnabled(s.toString().replace(" ", "").trim().length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns whether the id is one of the three handled views. A release on message_holder or
     * message_text sets isTouchMessageText, so the next release on chat_item_holder keeps the
     * keyboard open and clears the flag. A release on chat_item_holder alone hides the keyboard,
     * and message_text also opens AvoidScamsActivity.
     */
    private boolean onTouch(int id) {
        boolean handle = true;
        switch (id) {
            case R.id.chat_item_holder:
                if (!isTouchMessageText) {
                    hideMessageKeyboard();
                }
                isTouchMessageText = false;
                break;
            case R.id.message_holder:
                isTouchMessageText = true;
                break;
            case R.id.message_text:
                isTouchMessageText = true;
                openAvoidActivity();
                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }

    private void openAvoidActivity() {
        Intent intent = new Intent(this, AvoidScamsActivity.class);
        startActivity(intent);
    }

    private void getCurrentLocation() {
        // This needs a connected client, so it runs from onConnected. Without a cached fix it asks
        // for location updates, and each new fix replaces mLocation.
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (currentLocation != null) {
            mLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        } else {
            // request for location update;
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                    LocationRequest.create(),
                    new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            mLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        }
                    });
        }
    }

    private void updatePlaceName() {
        // The result comes back through onPlaceNameReceived.
        if (geoService != null && mLocation != null) {
            geoService.getPlaceName(mLocation, getBaseContext());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 9000);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
            }
        } else {
            // If no resolution is available, ask the user to check the location settings.
            displayPromptForEnablingGPS();
        }
    }
    @Override
    public void onConnected(Bundle bundle) {
        getCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private void displayPromptForEnablingGPS() {
        // The flag stops repeated connection failures within one resume from stacking several
        // dialogs. The OK button opens the system location source settings.
        if (!isShowedGPSSetting) {
            isShowedGPSSetting = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            final String message = getString(R.string.check_gps_settings);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {
                                    startActivity(new Intent(action));
                                    d.dismiss();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {
                                    d.cancel();
                                }
                            });
            builder.create().show();
        }
    }

    /**
     * Expects mListing to be set; a listing without photos shows no picture. It is called from
     * onListingReceived.
     */
    private void initDetails() {
        Address address = mListing.getAddress();

        // These header views are looked up here rather than in onCreate, so their fields stay null
        // until a listing arrives.
        mDetailsAddress = (TextView) findViewById(R.id.details_address);
        mPricePanel = (PricePanel) findViewById(R.id.price_panel);
        mDetailsImage = (ImageView) findViewById(R.id.details_img);
        mDetailsHolder = findViewById(R.id.details_holder);
        mDetailsHolder.setOnClickListener(this);

        String addressDetails;
        if (address != null) {
            // The listing's Address object is preferred, and the listing's own street, city and
            // state fields are used when it is absent.
            addressDetails = getFormattedAddress(address.getStreet(), address.getCity(), address.getState());
        } else {
            // Failover if there is no address reference
            addressDetails = getFormattedAddress(mListing.getStreetAddress(), mListing.getCity(), mListing.getState());
        }

        // An empty formatted address hides the line instead of showing it blank.
        if (!TextUtils.isEmpty(addressDetails)) {
            mDetailsAddress.setVisibility(View.VISIBLE);
            mDetailsAddress.setText(addressDetails);
        } else {
            mDetailsAddress.setVisibility(View.GONE);
        }

        // Only the first photo's thumbnail is used.
        String photoUrl = mListing.getPhotos().isEmpty() ? null : mListing.getPhotos().get(0).getThumbnailImageUrl();

        mPricePanel.setApartmentData(mListing);

        if (!TextUtils.isEmpty(photoUrl)) {
            Picasso.with(this).load(photoUrl).into(mDetailsImage);
        }

        if(mListing != null) {
            mDetailsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the non-empty parts with ", ": ("12 Main St", "", "TX") gives "12 Main St, TX", and
     * all parts empty give "".
     */
    private String getFormattedAddress(String street, String city, String state) {
        StringBuilder addressString = new StringBuilder();

        if (!TextUtils.isEmpty(street)) {
            addressString.append(street);
        }

        if (!TextUtils.isEmpty(city)) {
            addressString.append(addressString.length() > 0 ? ", " : "").append(city);
        }

        if (!TextUtils.isEmpty(state)) {
            addressString.append(addressString.length() > 0 ? ", " : "").append(state);
        }

        return addressString.toString();
    }

    /**
     * ("Ana", "B.") gives "Ana B.". An empty first name gives "B.", and an empty last name leaves
     * a trailing space, as in "Ana ".
     */
    private String getFormattedContact(String firstName, String lastName) {
        StringBuilder completeName = new StringBuilder();

        if (!TextUtils.isEmpty(firstName)) {
            completeName.append(firstName).append(" ");
        }

        if (!TextUtils.isEmpty(lastName)) {
            completeName.append(lastName);
        }
        return completeName.toString();
    }

    private void showMoreActivity() {
        Intent intent = new Intent(this, MoreActivity.class);
        // Passes the listing and a flag marking that the screen was opened from messages.
        intent.putExtra("intent_extra_listing", mListing);
        intent.putExtra("intent_extra_via_messages", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void getListingDetails(long listingId) {
        // The result comes back through onListingReceived, which this activity registers for in
        // onResume.
        searchService.getListing(this, listingId, false);
    }

    private void requestHistory() {
        showLoadingDialog();
        // A positive thread id opens the existing thread and disables send until text is typed.
        // Otherwise a conversation is started for this listing with a single-space message.
        if (threadId > 0) {
            messagesController.openThread(threadId);
            sendButton.setEnabled(false);
        } else {
            messagesController.startConversation(" ", mListing.getId());
        }
        scrollListViewToBottom(false);
    }

    private void populate() {
        String name = getString(R.string.talk_to);

        String lastName = "";
        String firstName = "";

        // The landlord's names take priority over the listing's contact names.
        if (mListing != null) {
            if (mListing.getLandlord() != null) {
                firstName = mListing.getLandlord().getFirstName();
                lastName = mListing.getLandlord().getLastName();
            } else {
                firstName = mListing.getContactFirstName();
                lastName = mListing.getContactLastName();
            }
        }

        // If either name is missing, both are replaced by the landlord pair cached from a thread.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            firstName = landlordFirstName;
            lastName = landlordLastName;
        }

        String shortLastName = "";

        if (!TextUtils.isEmpty(lastName)) {
            // The last name is cut to its initial: "Smith" gives "S.", so the title reads as the
            // talk_to prefix followed by "Ana S.".
            shortLastName = lastName.substring(0, 1) + ".";
        }

        name = Utils.formatActionBarTitle(name + " " + getFormattedContact(firstName, shortLastName), this);

        // The generic lister text is shown whenever either name is still missing after the
        // fallback.
        if(TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)){
            mNameText.setText(getString(R.string.lister));
        }
        else {
            mNameText.setText(name);
        }

        sendButton.setOnClickListener(this);
        // Sending stays disabled until the composer holds text other than spaces.
        sendButton.setEnabled(composer.getText().toString().replace(" ", "").trim().length() > 0);
        // The hint ends with the first name; when no name is known, it is just the message prefix
        // followed by "...".
        composer.setHint(getString(R.string.message) + " " + firstName + "...");
    }

    @Override
    public void onListingReceived(Listing listing) {
        // A null listing, a failed fetch, is reported like any other error. initDetails and
        // requestHistory both read mListing, so it has to be set first.
        if (listing != null) {
            mListing = listing;
            mListingId = mListing.getId();
            initDetails();
            requestHistory();
            populate();
        } else {
            onErrorReceived(null);
        }
    }
}
