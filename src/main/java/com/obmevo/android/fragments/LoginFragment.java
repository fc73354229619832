/*
 * Runs the login screen and the first data download after signing in. Two text watchers check the
 * username against Constants.FILTER_USERNAME and the password for being non-empty, fading their
 * icons and the login button as each one changes state. A tap runs login(), which wipes stored
 * preferences and database rows, stops UpdateService and starts an OAuth task. Progress then
 * arrives as broadcasts registered in onCreateView: login success triggers downloadMe, then
 * downloadFollowing, which hands the artist ids to DownloadArtistService. Per-artist, failure and
 * done broadcasts update the progress dialog, offer a retry, or finish by opening MainActivity and
 * starting UpdateService.
 */
package com.obmevo.android.fragments;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.activities.InitActivity;
import com.obmevo.android.activities.MainActivity;
import com.obmevo.android.classes.APIArtists;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.ITunesArtistsWrapper;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.dialogs.AddArtistRetryDialogFragment;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.DownloaderArtist;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.services.DownloadArtistService;
import com.obmevo.android.services.UpdateService;
import com.obmevo.android.util.AnalyticsHelper;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

/**
 * The three DownloaderArtistInterface callbacks are empty below, so download progress reaches this
 * fragment only through the broadcasts registered in onCreateView. The host activity is cast to
 * InitActivity throughout.
 */
public class LoginFragment extends Fragment implements DownloaderArtist.DownloaderArtistInterface {
    public static String TAG = "LoginFragment";

    EditText username;
    RelativeLayout username_image;
    EditText password;
    RelativeLayout password_image;
    Button send_form;

    //Store valid states of elements
    boolean valid_username = false;
    /**
     * Holds the username text from the previous change, so onTextChanged can tell whether validity
     * flipped. It also supplies the username that login() passes to the OAuth task.
     */
    String before_username = "";
    boolean valid_password = false;
    /**
     * Previous password text, with the same two uses as before_username.
     */
    String before_password = "";
    boolean valid_form = false;

    /**
     * Followed artists parsed by parseFollowing; mDownloadedArtistReceiver reads it to name the
     * next artist in the progress dialog.
     */
    private APIArtists artists;

    /**
     * Index into artists.getObjects() of the artist being named. It is reset to 0 in
     * parseFollowing and raised by one for each DOWNLOADEDARTIST broadcast.
     */
    private int current_index;

    /*=============================
     * Receivers and Interfaces
     *============================*/
    private DownloaderArtist downloaderArtist;

    /* Called when user has logged successfully so we can download me */
    private BroadcastReceiver mUserLoginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getActivity(), "Received Broadcast: com.musicness.app.userloginsuccess");
            // The cast or the dialog call can throw, for example when the fragment has no
            // activity; the exception is swallowed so the download chain still starts.
            try {
                ((InitActivity)getActivity()).hideProgressDialog();
            } catch (Exception e){}

            if(getActivity() != null)
                AnalyticsHelper.sendEvent(getActivity(), "Login - register", "Logged", null, null);
            ((InitActivity)getActivity()).throwLocalyticsEvent(Constants.LOCALYTICS_LOGGED, null);

            //Start me download
            downloadMe();
        }
    };

    /* Called when user hasn't logged successfully */
    private BroadcastReceiver mUserLoginFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getActivity(), "Received Broadcast: com.musicness.app.userloginfailed");
            // Failed credentials only clear the dialog and show a message. The form keeps its
            // text, so the user can correct it and tap again.
            try {
                ((InitActivity)getActivity()).hideProgressDialog();
                ((InitActivity)getActivity()).showNotification(context.getString(R.string.wrong_username_or_password));
            } catch (Exception e) {}
        }
    };

    /* Called when an artist has been downloaded */
    private BroadcastReceiver mDownloadedArtistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getActivity(), "Received Broadcast: " + DownloadArtistService.DOWNLOADEDARTIST);

            //It is done downloading an artist, move on to the next one
            current_index++;

            //Get name of the artist to show in progress dialog
            ITunesArtistsWrapper iTunesArtist = null;
            Gson gsonitunes = new Gson();
            try {
                // After the last artist, current_index passes the end of the list and get throws.
                // The catch leaves iTunesArtist null, so the generic downloading text is shown
                // instead.
                iTunesArtist = gsonitunes.fromJson(artists.getObjects().get(current_index).getArtist_itunes_data(), ITunesArtistsWrapper.class);
            } catch (Exception e){}

            //If you've got data from iTunes
            String to_show;
            // An artist name is used only when the stored iTunes data parses and has at least one
            // result; otherwise the fallback string is shown.
            if(iTunesArtist != null && iTunesArtist.getResults() != null && iTunesArtist.getResults().size() > 0) {
                String download[] = getResources().getStringArray(R.array.artist_download_array);
                Random random = new Random();
                // Picks one of the templates in artist_download_array at random, so consecutive
                // artists can get different wording.
                int i = random.nextInt(download.length);
                String download_text = download[i];
                // Each "#" in the template becomes the first result's artist name. For example,
                // the template "# is coming" with the name "Foo" gives "Foo is coming".
                to_show = download_text.replace("#", iTunesArtist.getResults().get(0).getArtistName());
            } else {
                to_show = getString(R.string.downloading_following_artists);
            }
            ((InitActivity)getActivity()).showProgressDialog(to_show);
        }
    };

    /**
     * Only logs the event; progress updates do not change the dialog.
     */
    private BroadcastReceiver mDownloadArtistProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getActivity(), "Received Broadcast: " + DownloadArtistService.DOWNLOADARTISTPROGRESS);
        }
    };

    private BroadcastReceiver mDoneDownloadingArtists = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getActivity(), "Received Broadcast: " + DownloadArtistService.DONEDOWLOADINGARTISTS);
            // Completion takes the same path as an empty following list or a finished state found
            // in onResume.
            doneDownloadingArtists();
        }
    };

    private BroadcastReceiver mDownloadArtistFailure = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.logwtf(getActivity(), "Received Broadcast: " + DownloadArtistService.DOWNLOADARTISTFAILURE);
            // Closing the progress dialog and showing the retry dialog are posted to the UI thread
            // as one runnable, so the dialog is hidden before the retry prompt opens.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                    showRetryDialog();
                }
            });
        }
    };

    /*=============================
     * Fragment LifeCycle
     *============================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps fields such as artists, current_index and the validity flags
        // when the activity is recreated. onCreateView still runs again for the new view and
        // registers the receivers again.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // The view fields are looked up again on every onCreateView, so the watchers and the
        // animators always act on the current layout.
        username = (EditText) rootView.findViewById(R.id.login_username);
        username_image = (RelativeLayout) rootView.findViewById(R.id.login_username_image);

        //Add TextWatcher to username so we can validate information
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Check if it's valid
                String now = s.toString();
                String then = before_username;
                // Both the new and the previous text are matched against the same filter, so the
                // comparison shows whether this edit changed validity.
                boolean matches = now.matches(Constants.FILTER_USERNAME);
                boolean matches_before = then.matches(Constants.FILTER_USERNAME);

                // The icon animates only when validity flips: valid to invalid fades it from 1.0
                // to 0.5, and invalid to valid does the reverse. Edits that keep the same state
                // start no animation.
                valid_username = matches;

                //Set alpha
                if(!matches && matches_before) {
                    changeAlpha(1.0f, 0.5f);
                } else if(matches && !matches_before) {
                    changeAlpha(0.5f, 1.0f);
                }

                // This must be stored after the comparison above; storing it earlier would make
                // now and then equal and stop all icon animation.
                before_username = s.toString();

                // Runs on every keystroke so that the login button tracks both fields as the user
                // types.
                checkFormAvailability();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            // Each call starts a new animator between fixed values rather than from the icon's
            // current alpha.
            private void changeAlpha(float from, float to) {
                ValueAnimator anim = ValueAnimator.ofFloat(from, to);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        username_image.setAlpha((Float) animation.getAnimatedValue());
                    }
                });
                anim.setDuration(Constants.ANIMATION_DURATION);
                anim.start();
            }
        });

        password = (EditText) rootView.findViewById(R.id.login_password);
        password_image = (RelativeLayout) rootView.findViewById(R.id.login_password_image);

        //Add TextWatcher to password so we can validate information
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String now = s.toString();
                String then = before_password;
                // A password is valid when it is non-empty. For example, typing "a" into an empty
                // field gives matches true and matches_before false, so the icon fades from 0.5 to
                // 1.0.
                boolean matches = (now.length() > 0);
                boolean matches_before = (then.length() > 0);

                valid_password = matches;

                //Set alpha of img
                if(!matches && matches_before) {
                    changeAlpha(1.0f, 0.5f);
                } else if(matches && !matches_before) {
                    changeAlpha(0.5f, 1.0f);
                }

                before_password = s.toString();
                checkFormAvailability();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            private void changeAlpha(float from, float to) {
                ValueAnimator anim = ValueAnimator.ofFloat(from, to);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        password_image.setAlpha((Float) animation.getAnimatedValue());
                    }
                });
                anim.setDuration(Constants.ANIMATION_DURATION);
                anim.start();
            }

        });

        send_form = (Button) rootView.findViewById(R.id.login_button);
        // The button starts non-clickable until both fields validate. login() still checks the
        // flags again on every tap.
        send_form.setClickable(false);
        send_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });


        //Receivers
        getActivity().registerReceiver(mUserLoginSuccessReceiver, new IntentFilter("com.musicness.app.userloginsuccess"));
        // Six receivers are registered on the host activity. onDestroyView unregisters the same
        // six, so each registration made here has a matching unregister.
        getActivity().registerReceiver(mUserLoginFailedReceiver, new IntentFilter("com.musicness.app.userloginfailed"));
        getActivity().registerReceiver(mDownloadedArtistReceiver, new IntentFilter(DownloadArtistService.DOWNLOADEDARTIST));
        getActivity().registerReceiver(mDownloadArtistProgress, new IntentFilter(DownloadArtistService.DOWNLOADARTISTPROGRESS));
        getActivity().registerReceiver(mDoneDownloadingArtists, new IntentFilter(DownloadArtistService.DONEDOWLOADINGARTISTS));
        getActivity().registerReceiver(mDownloadArtistFailure, new IntentFilter(DownloadArtistService.DOWNLOADARTISTFAILURE));

        // The downloader gets this fragment as its callback, whose methods are empty here.
        downloaderArtist = new DownloaderArtist(getActivity(), this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**************************************************
     * Private Methods
     *************************************************/
    /* Run login function to check if the account exists - called when form is avaliable */
    private void login() {
        // Both flags must be true; otherwise a notification asks the user to fill in all data, and
        // nothing is cleared or sent.
        if(valid_password && valid_username) {
            //Start login
            //Prepare and show dialog
            try {
                ((InitActivity) getActivity()).showProgressDialog();

                //Clear database and preferences
                Preferences preferences = new Preferences(getActivity());
                // Preferences and database rows are cleared before authenticating, so data from an
                // earlier account cannot mix with the new user's data.
                preferences.removePreferences();

                //Delete all data from database as it might have data from the previous user
                MusicnessSQLiteManager.getInstance(getActivity());
                // The static delete calls follow getInstance(getActivity()), the same order used
                // before insertOrUpdateMe in parseJSONMe.
                MusicnessSQLiteManager.deleteMe();
                MusicnessSQLiteManager.deleteAllArtists();
                MusicnessSQLiteManager.deleteAllUpdates();

                //Stop updateService
                Intent updateServiceIntent = new Intent(getActivity(), UpdateService.class);
                // UpdateService is stopped here and started again with the login action in
                // doneDownloadingArtists.
                getActivity().stopService(updateServiceIntent);

            }catch (Exception e){}

            if(getActivity() != null)
                AnalyticsHelper.sendEvent(getActivity(), "Login - register", "Login action", null, null);
            //Do OAuth
            APICalls.OAuthRequestTask oAuthRequestTask = new APICalls.OAuthRequestTask();
            oAuthRequestTask.setContext(getActivity());
            // before_username and before_password hold the current field text, because both
            // watchers store it on every change.
            oAuthRequestTask.execute(before_username, before_password); //[0] -> username, [1] -> pass

        } else {
            //Tell user some data is missing or wrong
            try {
                ((InitActivity) getActivity()).showNotification(getActivity().getString(R.string.fill_all_data));
            } catch (Exception e){}
        }
    }

    /* Check if form is avaliable - assumes it's going to be checked in real time */
    private void checkFormAvailability() {
        float value = 0f;

        // Both fields valid gives a target alpha of 1.0 and a clickable button; any invalid field
        // gives 0.5 and a non-clickable one.
        if (valid_password && valid_username) {
            value = 1.0f;
            valid_form = true;
            send_form.setClickable(true);
        }
        else if (!valid_password || !valid_username) {
            value = 0.5f;
            valid_form = false;
            send_form.setClickable(false);
        }

        if(value != 0.0f) {
            //Animate change
            ValueAnimator anim = ValueAnimator.ofFloat(send_form.getAlpha(), value);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    send_form.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            anim.setDuration(Constants.ANIMATION_DURATION);
            anim.start();
        }
    }

    /**
     * Replaces the login dialog text with the profile message, then requests URL_ME; a successful
     * body goes to parseJSONMe, which continues the chain.
     */
    private void downloadMe() {
        ((InitActivity)getActivity()).showProgressDialog(getString(R.string.downloading_user_profile));
        APICalls.get(getActivity(), Constants.getRequestsURL() + Constants.URL_ME, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Util.logwtf(this, "donwload user failure " + statusCode);

                //Asked again while no answer comes (status 0) or the access token is still on its way
                //(401: userloginsuccess comes before it); any other error status ends the login
                if((statusCode == 0 || statusCode == 401) && GlobalFunctions.isNetworkAvailable(getActivity())) {
                    // The retry is sent at once with no delay or count limit, and it repeats for
                    // as long as the status stays 0 or 401 and a network is reported.
                    downloadMe();
                } else {
                    closeProgressDialog();
                    ((InitActivity)getActivity()).showNotification(getString(statusCode == 0 ? R.string.you_need_internet_to_login : R.string.error_connection));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Util.logwtf(this, "download user success " + responseString);

                //Parse JSON
                parseJSONMe(responseString);
            }
        });
    }

    /**
     * If parsing throws or yields null, user stays null and the chain stops here with nothing
     * stored.
     */
    private void parseJSONMe(String response) {
        Gson gson = new Gson();
        APIMe user = null;
        try {
            user = gson.fromJson(response, APIMe.class);
        } catch (Exception e) {
            Util.logwtf(this, "Unable to parse ME");
        }

        //If data is correct, insert into SQLite and go on
        if(user != null) {
            //Insert into sql
            MusicnessSQLiteManager.getInstance(getActivity());
            MusicnessSQLiteManager.insertOrUpdateMe(user);

            //Download Following
            try {
                // Any exception from starting the following download is swallowed.
                downloadFollowing();
            } catch (Exception e) {}
        }
    }

    private void downloadFollowing() {
        ((InitActivity)getActivity()).showProgressDialog(getString(R.string.downloading_following_artists));

        // Requests the artists the user follows; the response body goes to parseFollowing.
        APICalls.get(getActivity(), Constants.getRequestsURL() + Constants.URL_ME_ARTISTS, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                //API call failure
                Util.logwtf(this, "donwload my artists failure " + statusCode);
                // Uses the same retry rule as downloadMe, but when status 0 ends the attempt the
                // message is about needing internet to download rather than to log in.
                if((statusCode == 0 || statusCode == 401) && GlobalFunctions.isNetworkAvailable(getActivity())) {
                    downloadFollowing();
                } else {
                    closeProgressDialog();
                    ((InitActivity)getActivity()).showNotification(getString(statusCode == 0 ? R.string.you_need_internet_to_download : R.string.error_connection));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                //API call success
                Util.logwtf(this, "download my artists success " + responseString);

                parseFollowing(responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * Either starts DownloadArtistService with the followed artist ids or, for an empty list,
     * completes at once.
     */
    private void parseFollowing(String response) {
        //Parse JSON
        Gson gson = new Gson();
        // artists is reset first, so a failed parse leaves it null and neither branch below runs.
        // The onDownloadFailed call in the catch is empty here.
        artists = null;
        try {
            artists = gson.fromJson(response, APIArtists.class);
        } catch (Exception e) {
            onDownloadFailed(true);
            Util.logwtf(this, "Failed to parse JSON APIArtist");
        }

        // A non-empty list starts the service; an empty or null object list with parsed artists
        // goes straight to completion.
        if(artists != null && artists.getObjects() != null && artists.getObjects().size() > 0) {
            //Show progress dialog with the name of the first artist
            current_index = 0;
            //Get name of the artist to show in progress dialog
            ITunesArtistsWrapper iTunesArtist = null;
            Gson gsonitunes = new Gson();
            try {
                // Names the first artist with the same template logic the DOWNLOADEDARTIST
                // receiver uses for later ones.
                iTunesArtist = gsonitunes.fromJson(artists.getObjects().get(current_index).getArtist_itunes_data(), ITunesArtistsWrapper.class);
            } catch (Exception e){}

            //If you've got data from iTunes
            String to_show;
            if(iTunesArtist != null && iTunesArtist.getResults() != null && iTunesArtist.getResults().size() > 0) {
                String download[] = getResources().getStringArray(R.array.artist_download_array);
                Random random = new Random();
                int i = random.nextInt(download.length);
                String download_text = download[i];
                to_show = download_text.replace("#", iTunesArtist.getResults().get(0).getArtistName());
            } else {
                to_show = getString(R.string.downloading_following_artists);
            }
            ((InitActivity)getActivity()).showProgressDialog(to_show);

            ArrayList<Integer> artistsids = new ArrayList<Integer>();

            //Add all id's
            for(int i = 0; i < artists.getObjects().size(); i++) {
                // Ids are added in list order, the same order current_index follows when naming
                // artists.
                artistsids.add(artists.getObjects().get(i).getArtist_id());
            }

            //Call intent service to download artists from list
            Intent i = new Intent(getActivity(), DownloadArtistService.class);
            i.setAction(DownloadArtistService.DOWNLOADARTIST);
            // The ids travel in the intent under the extra key "artistsids".
            i.putExtra("artistsids", artistsids);
            getActivity().startService(i);
        } else if(artists != null) {
            //Follows no artists: there is nothing to download
            doneDownloadingArtists();
        }
    }

    private void showRetryDialog() {
        //Only if dialog is not already being shown
        AddArtistRetryDialogFragment previousDialog = (AddArtistRetryDialogFragment) getFragmentManager().findFragmentByTag(AddArtistRetryDialogFragment.TAG);
        if(previousDialog == null) {
            AddArtistRetryDialogFragment addArtistRetryDialogFragment = new AddArtistRetryDialogFragment(0, "");
            addArtistRetryDialogFragment.show(getFragmentManager(), AddArtistRetryDialogFragment.TAG);
        }
    }


    /**
     * Hiding errors are printed rather than thrown, so callers can use it when the activity may be
     * missing.
     */
    private void closeProgressDialog() {
        try{
            ((InitActivity)getActivity()).hideProgressDialog();
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Hides the dialog, then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the host
     * activity, leaving the login screen.
     */
    private void closeDownloadDialog() {
        closeProgressDialog();

        try{
            //Open main activity
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        } catch (Exception e){}
    }

    /**
     * Asks the service to continue with the DOWNLOADARTISTCONTINUE action and shows the default
     * progress dialog again.
     */
    public void onRetryDialogYesPressed() {
        //Call service to continue downloading
        Intent i = new Intent(getActivity(), DownloadArtistService.class);
        i.setAction(DownloadArtistService.DOWNLOADARTISTCONTINUE);
        getActivity().startService(i);
        try {
            ((InitActivity)getActivity()).showProgressDialog();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /*=============================
     * Overriden Methods
     *============================*/
    @Override
    public void onDownloadFailed(boolean showDialog) {}

    @Override
    public void onDownloadSuccess() {}

    @Override
    public void onProgressUpdate(String text) {}

    @Override
    public void onResume() {
        super.onResume();

        //Check if we've downloaded the artists already
        Preferences preferences = new Preferences(getActivity());
        // A stored value equal to DownloadArtistService.DONE runs the same completion that the
        // done broadcast triggers.
        Integer downloading = preferences.readInteger(Constants.PREFERENCES_SERVICE_IS_DOWNLOADING_ARTISTS);
        if(downloading.equals(DownloadArtistService.DONE)) {
            doneDownloadingArtists();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            //Unregister receivers from the activity onCreateView registered them on (the retained fragment outlives it)
            getActivity().unregisterReceiver(mUserLoginFailedReceiver);
            getActivity().unregisterReceiver(mUserLoginSuccessReceiver);
            getActivity().unregisterReceiver(mDownloadedArtistReceiver);
            getActivity().unregisterReceiver(mDownloadArtistProgress);
            getActivity().unregisterReceiver(mDoneDownloadingArtists);
            getActivity().unregisterReceiver(mDownloadArtistFailure);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Reached from the done broadcast, from an empty following list, or from onResume.
     */
    private void doneDownloadingArtists() {
        //Finished downloading, save and show to user
        Preferences prefs = new Preferences(getActivity());
        //User has registered
        prefs.setFirstTime(false);
        // Marks the account as a logged-in user and clears the first-time flag before leaving the
        // screen.
        prefs.write(Constants.PREFERENCES_REGISTERED_AS, Constants.PREFERENCES_USER);

        //Close download dialog
        closeDownloadDialog();

        //Start update Service
        Intent updateServiceIntent = new Intent(getActivity(), UpdateService.class);
        // The "com.musicness.app.login" action is sent with this start of UpdateService, which
        // login() had stopped.
        updateServiceIntent.setAction("com.musicness.app.login");
        getActivity().startService(updateServiceIntent);

    }
}
