/*
 * Queues artist ids and downloads them one at a time through DownloaderArtist, announcing
 * progress, success, failure and completion as broadcasts that carry the current id.
 * onStartCommand appends new ids and, if no chain is running, posts processRequest to the Handler;
 * processRequest starts the download of the queue head, and onDownloadSuccess drops that head and
 * calls processRequest again, so the queue drains one id per success. A shared preference mirrors
 * the state as IDDLE, DOWNLOADING or DONE.
 */
package com.obmevo.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.DownloaderArtist;
import com.obmevo.android.global.Preferences;
import com.obmevo.android.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;

public class DownloadArtistService extends Service implements DownloaderArtist.DownloaderArtistInterface {
    public static String TAG = "DownloadArtistService";

    public static String DOWNLOADARTIST = "com.musicness.app.downloadartist";
    public static String DOWNLOADARTISTCONTINUE = "com.musicness.app.downloadartistcontinue";
    public static String DOWNLOADEDARTIST = "com.musicness.app.downloadedartist";
    public static String DOWNLOADARTISTPROGRESS = "com.musicness.app.downloadartistprogress";
    public static String DOWNLOADARTISTFAILURE = "com.musicness.app.downloadartistfailure";
    public static String DONEDOWLOADINGARTISTS = "com.musicness.app.donedownloadingartists";

    /**
     * True from the first processRequest until it finds the queue empty; while set, new
     * DOWNLOADARTIST requests only enqueue and rely on the running chain to reach them.
     */
    private boolean downloading = false;
    /**
     * Head of the queue as of the last processRequest; peekFirst makes it null once the queue is
     * empty, and it starts at -1 before any request.
     */
    private Integer downloading_now_id = -1;

    /**
     * Values stored under the downloading-state preference key by onCreate and processRequest.
     */
    public static Integer IDDLE = 0;
    public static Integer DOWNLOADING = 1;
    public static Integer DONE = -1;

    /**
     * FIFO of pending ids; the head is the one being downloaded and leaves the queue only on
     * success.
     */
    private LinkedList<Integer> artistsIdsToDownload;
    private DownloaderArtist downloaderArtist;
    private Handler handler;
    /**
     * Set on every start command and cleared by stopService; processRequest starts no download
     * while it is false.
     */
    private boolean do_operations = false;
    private ArrayList<Integer> alreadyDownloadedArtistsIds; // Artists downloaded during this service run

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        artistsIdsToDownload = new LinkedList<>();
        alreadyDownloadedArtistsIds = new ArrayList<>();
        downloaderArtist = new DownloaderArtist(getBaseContext(), DownloadArtistService.this);

        Preferences preferences = new Preferences(getBaseContext());
        // Each new service instance begins by recording the idle state.
        preferences.writeInteger(Constants.PREFERENCES_SERVICE_IS_DOWNLOADING_ARTISTS, IDDLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Integer getDownloading_now_id() {
        return downloading_now_id;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        do_operations = true;
        if (handler == null)
            handler = new Handler();
        if (intent!=null) {
            String action = intent.getAction();
            if (action!=null) {
                if (action.equals(DOWNLOADARTIST)) {
                    Util.logwtf(this, "Download artist");
                    Bundle b = intent.getExtras();
                    if (b!=null) {
                        ArrayList<Integer> artistsids = b.getIntegerArrayList("artistsids");
                        if (artistsids!=null && artistsids.size()>0) {

                            for (Integer artistsid : artistsids) {
                                Util.logwtf(this, "Trying to add + " + artistsid);
                                // Skips ids already queued, finished in this run, or currently
                                // downloading; e.g. queue [5], finished [3], current 5 and
                                // incoming [3, 5, 7] appends only 7.
                                if (!artistsIdsToDownload.contains(artistsid) && !alreadyDownloadedArtistsIds.contains(artistsid) && (downloading_now_id==null || !(downloading_now_id.equals(artistsid)))) {
                                    artistsIdsToDownload.addLast(artistsid);
                                    Util.logwtf(this, "artistIdsToDownload + " + artistsid);
                                }
                            }

                            if (!downloading) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        processRequest();
                                    }
                                });
                            }
                        }
                    }
                }
                else if (action.equals(DOWNLOADARTISTCONTINUE)) {
                    // Reruns processRequest on the current head without the downloading check;
                    // after a failure, which leaves the head queued, this retries the same id.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            processRequest();
                        }
                    });
                }
            }
        }

        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above ignores.
        return START_STICKY;
    }

    private void processRequest() {
        downloading = true;
        downloading_now_id = artistsIdsToDownload.peekFirst();

        MusicnessSQLiteManager.getInstance(DownloadArtistService.this);
        // The stored ids are only used below, to judge completion when the queue is empty.
        ArrayList<Integer> artistsids = MusicnessSQLiteManager.getAllArtistsIds();

        if (downloading_now_id!=null) {
            Preferences preferences = new Preferences(getBaseContext());
            preferences.writeInteger(Constants.PREFERENCES_SERVICE_IS_DOWNLOADING_ARTISTS, DOWNLOADING);
            if (do_operations) {
                if (downloaderArtist == null)
                    downloaderArtist = new DownloaderArtist(getBaseContext(), DownloadArtistService.this);
                downloaderArtist.downloadArtist(downloading_now_id);
            }
        }

        else {
            // Stays quiet only when the queue still has ids, or when fewer than three artists are
            // stored and this run did not finish exactly three; e.g. one finished and five stored
            // writes DONE and broadcasts completion.
            if ((!(alreadyDownloadedArtistsIds.size()==3) && artistsids.size()<3 ) || artistsIdsToDownload.size()!=0) {
                downloading = false;
            }
            else {
                //Tell that all artists were downloaded
                Preferences preferences = new Preferences(getBaseContext());
                preferences.writeInteger(Constants.PREFERENCES_SERVICE_IS_DOWNLOADING_ARTISTS, DONE);

                downloading = false;
                Intent intent = new Intent();
                intent.setAction(DONEDOWLOADINGARTISTS);
                sendBroadcast(intent);
            }
        }
    }

    private void removeFirst() {
        // Guard needed because LinkedList.removeFirst throws on an empty list.
        if (artistsIdsToDownload.size()>0) {
            artistsIdsToDownload.removeFirst();
        }
    }

    @Override
    public void onDownloadFailed(boolean canRetry) {
        // The failed id stays at the queue head and downloading stays true, so nothing proceeds
        // until a DOWNLOADARTISTCONTINUE start.
        Intent intent = new Intent();
        intent.setAction(DOWNLOADARTISTFAILURE);
        intent.putExtra("artistid",downloading_now_id);
        sendBroadcast(intent);
    }

    @Override
    public void onDownloadSuccess() {
        Intent intent = new Intent();
        intent.setAction(DOWNLOADEDARTIST);
        intent.putExtra("artistid",downloading_now_id);
        sendBroadcast(intent);

        //Remove request from list and continue with the next one
        alreadyDownloadedArtistsIds.add(downloading_now_id);
        // Recording the id above keeps a repeat request from requeueing it; dropping the head
        // before processRequest makes the next queued id current.
        removeFirst();
        processRequest();
    }

    @Override
    public void onProgressUpdate(String message) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOADARTISTPROGRESS);
        // Relays the downloader's message tagged with the current artist id.
        intent.putExtra("artistid",downloading_now_id);
        intent.putExtra("message",message);
        sendBroadcast(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        // Clears pending ids and disables further downloads; a download already handed to
        // DownloaderArtist is not cancelled here, and its success callback still calls
        // processRequest, which then finds the queue empty.
        do_operations = false;
        if (artistsIdsToDownload!=null)
            artistsIdsToDownload.clear();
        return super.stopService(name);
    }
}
