/*
 * Downloads one artist, or a batch of artists, from the app's web API into the local SQLite store
 * and reports progress through DownloaderArtistInterface. Each artist's embedded iTunes album JSON
 * is parsed on a background task that saves the artist and its accepted albums. The artist's stats
 * are fetched next, then each accepted album's track list is fetched and parsed strictly one after
 * another, and finally the album artworks are saved to the app's external files directory. Every
 * step starts the next from its completion callback, so the chain advances only when the previous
 * request or task finishes. Failures go through downloadFailed, and success is reported when the
 * single artist, or the batch artist matching last_id, reaches the end of the chain.
 */
package com.obmevo.android.global;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obmevo.android.R;
import com.obmevo.android.classes.APIAlbum;
import com.obmevo.android.classes.APIArtist;
import com.obmevo.android.classes.APIArtistStats;
import com.obmevo.android.classes.APIArtists;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.ITunesAlbumArtist;
import com.obmevo.android.classes.ITunesAlbumsWrapper;
import com.obmevo.android.classes.ITunesSongAlbum;
import com.obmevo.android.classes.ITunesSongsWrapper;
import com.obmevo.android.classes.Media;
import com.obmevo.android.classes.Song;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.util.Util;
import com.obmevo.android.webservices.APICalls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.Header;

public class DownloaderArtist {

    /**
     * Callbacks the caller receives; the callbacks reference may be null, and every call site in
     * this class checks it before calling.
     */
    public interface DownloaderArtistInterface {
        public void onDownloadSuccess();
        /**
         * Receives a localized phase label from the string resources, or an empty string when an
         * artist's iTunes album JSON cannot be parsed.
         */
        public void onProgressUpdate(String phase);
        /**
         * retry is true after HTTP failures, an exception while starting the stats request, or a
         * stats body that fails to parse, and false when the artist list, artist or album JSON
         * itself cannot be parsed.
         */
        public void onDownloadFailed(boolean retry);
    }
    private int idArtist;
    private Context context;
    private DownloaderArtistInterface callbacks;

    private boolean last_downloaded = false;
    /**
     * Id of the last artist in the batch given to downloadArtists; it stays 0 on the single-artist
     * path, and 0 lets any artist that reaches the end of its chain report success.
     */
    private int last_id = 0;

    /**
     * Only stores the context and callbacks; no request starts until downloadArtist or
     * downloadArtists is called.
     */
    public DownloaderArtist(Context _context, DownloaderArtistInterface _callbacks){
        context = _context;
        callbacks = _callbacks;
    }
    /**
     * Single-artist path: the follow request and the artist lookup are sent without waiting on
     * each other, and only the lookup drives the rest of the chain.
     */
    public void downloadArtist(int selectedArtistId) {
        // To follow and unfollow an artist just put the id on the call
        this.idArtist = selectedArtistId;
        // The follow result is only logged, so a failed follow does not stop the download.
        followArtist(selectedArtistId);

        // GET-REQUEST TO get the info of each artist
        APICalls.get(context, Constants.getRequestsURL()+Constants.URL_ARTISTS+String.valueOf(selectedArtistId), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Util.logwtf(this, "downloadArtist failure " + statusCode);
                // Any HTTP failure of the lookup, including 404, is reported with retry true.
                downloadFailed(selectedArtistId, true);

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Util.logwtf(context, "downloadArtist success " + response);
                APIArtist apiArtist = null;
                //Parse the json response into an APIArtist Object.
                Gson gson = new Gson();
                // A parse failure reports the download as failed with retry false and leaves
                // apiArtist null, so nothing further starts for this artist.
                try {
                    apiArtist = gson.fromJson(response, APIArtist.class);
                } catch (Exception e){
                    downloadFailed(selectedArtistId, false);
                    Util.logwtf(this, "Failed to parse JSON APIArtist");
                }

                // Gson also returns null without throwing on an empty body, which likewise ends
                // the chain here.
                if (apiArtist != null) {
                    parseITunesAlbums(apiArtist);
                    // APIArtist is part of the response to get the data to be downloaded from ITUNES
                }
            }
        });
    }

    /**
     * Batch path: takes an already fetched API response listing several artists and starts one
     * album-parsing task per artist; no follow request is sent here.
     */
    public void downloadArtists(String response) {
                Gson gson = new Gson();
                APIArtists artists = null;
                //Parse the json response into an APIArtists Object.

                try {
                    // A parse failure calls downloadFailed with a null id, so deleteArtist is not
                    // called and the callback gets retry false.
                    artists = gson.fromJson(response, APIArtists.class);
                } catch (Exception e){
                    // No artist of the batch is stored yet.
                    downloadFailed(null, false);
                    Util.logwtf(this, "Failed to parse JSON APIArtist");
                }

                // A missing or empty list starts nothing and fires no callback.
                if (artists != null && artists.getObjects() != null && !artists.getObjects().isEmpty()) {
                    // The last artist's id marks the end of the batch; for artist ids 7, 12 and
                    // 30, last_id becomes 30, and success is reported when artist 30's chain ends,
                    // whether or not 7 and 12 have finished.
                    last_id = artists.getObjects().get(artists.getObjects().size() - 1).getArtist_id();
                    for (int i = 0; i < artists.getObjects().size(); i++) {
                        parseITunesAlbums(artists.getObjects().get(i));

                    }
                }
    }
    /**
     * Parses off the main thread and, in onPostExecute, hands the parsed wrapper and the list of
     * accepted albums to downloadStatsArtist.
     */
    private void parseITunesAlbums(final APIArtist apiArtist){
        new AsyncTask<Void, String, Void>() {

            // Albums accepted for track download, in iTunes result order; filled in doInBackground
            // and read in onPostExecute.
            ArrayList<Album> toDownload;
            // Stays null when the album JSON fails to parse, which onPostExecute reports with
            // retry false.
            ITunesAlbumsWrapper albums = null;
            @Override
            protected Void doInBackground(Void... voids) {
                //Parse the json response into an ITunesAlbumsWrapper Object.
                String albums_string = apiArtist.getAlbums_itunes_data().replace("\n","");
                Gson gson = new Gson();
                toDownload = new ArrayList<Album>();
                // The embedded iTunes JSON, with newlines already stripped, is parsed here; on
                // failure an empty phase string is published and albums stays null.
                try {
                     albums = gson.fromJson(albums_string,ITunesAlbumsWrapper.class);

                } catch (Exception e){
                    Util.logwtf(this, "Failed to parse JSON APIArtist");
                    publishProgress("");
                }

                if (albums != null) {
                    // The first iTunes result is taken as the artist entry; album entries are read
                    // from index 1 onward.
                    ITunesAlbumArtist itunesArtist = albums.getResults().get(0);
                    if (itunesArtist.getWrapperType().equals(Constants.WRAPPERTYPE_ARTIST)){
                        // The artist row combines the iTunes id, name and link with the API's
                        // invalid-id strings, update time, follower count and twitter username;
                        // the other counters start at 0 and the last argument at -1.
                        Artist artist = new Artist(itunesArtist.getArtistId(),
                                "",
                                apiArtist.getInvalid_albums_ids(),
                                apiArtist.getInvalid_songs_ids(),
                                itunesArtist.getArtistLinkUrl(), 0L,
                                apiArtist.getUpdated_at(), 0,
                                itunesArtist.getArtistName(), 0, apiArtist.getTotal_followers(),
                                0, 0, 0, apiArtist.getTwitter_username(), -1);

                        // Each group of static MusicnessSQLiteManager calls in this class is
                        // preceded by getInstance(context); keep that order when adding new calls.
                        MusicnessSQLiteManager.getInstance(context);
                        MusicnessSQLiteManager.insertOrUpdateArtist(artist);
                        ArrayList<Integer> invalidalbums;
                        // The invalid album and song ids arrive as JSON integer arrays inside
                        // strings, such as "[101,202]"; a string that fails to parse becomes an
                        // empty list.
                        Type type  = new TypeToken<ArrayList<Integer>>(){}.getType();
                        try {
                            invalidalbums = gson.fromJson(apiArtist.getInvalid_albums_ids(),type);
                        } catch (Exception e){
                            invalidalbums = new ArrayList<Integer>(); // empty array lists
                        }
                        ArrayList<Integer> invalidsongs;
                        try {
                            invalidsongs = gson.fromJson(apiArtist.getInvalid_songs_ids(),type);
                        } catch (Exception e){
                            invalidsongs = new ArrayList<Integer>();
                        }
                        // Storing the parsed lists on apiArtist lets the album filter below and
                        // the song filter in parseAlbum use them without parsing again.
                        apiArtist.setInvalid_albums_ids_list(invalidalbums);
                        apiArtist.setInvalid_songs_ids_list(invalidsongs);

                        Util.logwtf(this, "Artist Saved " + artist.getName());
                        // Published from the background thread; onProgressUpdate forwards it to
                        // the callbacks on the main thread.
                        publishProgress(context.getString(R.string.downloading_albums));

                        for(int i = 1; i < albums.getResults().size(); i++) {
                            ITunesAlbumArtist itunesAlbum = albums.getResults().get(i);

                            // Only collection entries of this artist are considered; other
                            // artists' albums and other wrapper types are skipped without touching
                            // the database.
                            if (itunesAlbum.getArtistId().equals(artist.getId()) && itunesAlbum.getWrapperType().equals(Constants.WRAPPERTYPE_COLLECTION)) {
                                // An album is forbidden when the raw invalid-album string is
                                // non-empty and the parsed list is null or contains its collection
                                // id; with "[55]" only collection 55 is deleted, while an empty or
                                // null string lets every album through.
                                if (apiArtist.getInvalid_albums_ids() != null && !apiArtist.getInvalid_albums_ids().equals("") &&
                                        (apiArtist.getInvalid_albums_ids() == null || apiArtist.getInvalid_albums_ids_list() == null || apiArtist.getInvalid_albums_ids_list().contains(itunesAlbum.getCollectionId()))){
                                    MusicnessSQLiteManager.getInstance(context);
                                    MusicnessSQLiteManager.deleteAlbum(itunesAlbum.getCollectionId());
                                    Util.logwtf(this, "Album FORBIDDEN " + itunesAlbum.getCollectionName());
                                } else { // parse the album
                                    Album album = new Album(itunesAlbum.getCollectionId(), itunesAlbum.getCollectionViewUrl(), itunesAlbum.getCollectionName(),
                                            itunesAlbum.getTrackCount(), itunesAlbum.getReleaseDate(), itunesArtist.getArtistId(), -1);
                                    // An album is skipped when one with the same name was already
                                    // accepted earlier in this loop, so of two same-named
                                    // collections only the first in result order is kept.
                                    boolean save = true;
                                    for (int j = 0; j<toDownload.size(); j++){
                                        Album al = toDownload.get(j);
                                        if (al.getName().equals(album.getName())) {
                                            save = false;
                                        }
                                    }
                                    // Names matching the FILTER_ALBUM_SONGS regular expression are
                                    // skipped too; String.matches requires the whole name to
                                    // match.
                                    if (album.getName().matches(Constants.FILTER_ALBUM_SONGS)) save = false;
                                    // Skipped albums are deleted by id, which also removes any row
                                    // stored for them by an earlier download.
                                    if (save){
                                        MusicnessSQLiteManager.getInstance(context);
                                        MusicnessSQLiteManager.insertOrUpdateAlbum(album);
                                        Util.logwtf(this, "Album Saved " + album.getName());
                                        toDownload.add(album);
                                    } else {
                                        MusicnessSQLiteManager.getInstance(context);
                                        MusicnessSQLiteManager.deleteAlbum(album.getId());
                                        Util.logwtf(this, "Album NOT Saved " + album.getName());
                                    }


                                }
                            }
                        }

                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // Forwards the first published value, such as the empty string from a parse
                // failure, to the callbacks.
                if (values == null) downloadFailed(apiArtist.getArtist_id(), true);
                else if (callbacks != null) callbacks.onProgressUpdate(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // When the album JSON could not be parsed the download fails.
                if (albums != null) {
                    // Any exception thrown while starting the stats request is reported with retry
                    // true.
                    try {
                        downloadStatsArtist(apiArtist, albums, toDownload);
                    } catch (Exception e) {
                        downloadFailed(apiArtist.getArtist_id(), true);
                    }
                } else {
                    // Unparseable album JSON is reported with retry false.
                    downloadFailed(apiArtist.getArtist_id(), false);
                }

                super.onPostExecute(aVoid);
            }
        }.execute();
    }


    /**
     * Called after the stats step; starts the sequential per-album track download at position 0
     * or, when no album was accepted, may finish the whole download right away.
     */
    private void downloadAlbums(ITunesAlbumsWrapper albums, APIArtist apiArtist, ArrayList<Album> toDownload){
        ITunesAlbumArtist itunesArtist = albums.getResults().get(0);
            if (itunesArtist.getWrapperType().equals(Constants.WRAPPERTYPE_ARTIST)) {
                if (toDownload.size() > 0) {
                    downloadAlbums(toDownload,0,apiArtist.getInvalid_songs_ids(),apiArtist.getInvalid_songs_ids_list(), albums.getResults());
                }
                else{

                    // nothing to download: finish when this is the last artist of the batch
                    if (callbacks != null){
                            // On the single-artist path last_id is 0, so success fires here; in a
                            // batch it fires only for the artist whose iTunes artist id equals
                            // last_id, and artists with albums report success from
                            // downloadArtworks instead.
                            if (last_id == 0 || itunesArtist.getArtistId().equals(last_id)){
                                downloadSuccess();
                            }
                        }
                    }


                }
    }

    /**
     * Fetches the artist's online stats; the API artist id replaces the '#' placeholder in the
     * configured stats URL.
     */
    private void downloadStatsArtist(final APIArtist apiArtist, final ITunesAlbumsWrapper albums, final ArrayList<Album> toDownload) throws Exception {
                String url = Constants.getRequestsURL()+Constants.URL_ARTIST_STATS;
                String artisturl = url.replace("#",apiArtist.getArtist_id().toString());

                APICalls.get(context, artisturl, null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        // A 404 is treated as having no stats and the album step goes ahead; any
                        // other failure stops the chain with retry true.
                        if (statusCode == 404) {
                            downloadAlbums(albums, apiArtist, toDownload);

                        } else {
                            downloadFailed(apiArtist.getArtist_id(), true);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // A stats body that cannot be parsed stops the chain with retry true.
                        if (parseJSONArtistStats(response, apiArtist.getArtist_id())) {
                            downloadAlbums(albums, apiArtist, toDownload);
                        } else {
                            downloadFailed(apiArtist.getArtist_id(), true);
                        }
                    }
                });

    }
    /**
     * Returns false only when Gson throws; a null result, as from an empty body, returns true
     * without writing anything.
     */
    private boolean parseJSONArtistStats(String response, Integer artistId){
        Gson gson = new Gson();
        APIArtistStats artistStats;
        // Parse artist stats response
        try {
            artistStats = gson.fromJson(response, APIArtistStats.class);
        } catch (Exception e){
            return false;
        }
        if (artistStats != null){
            MusicnessSQLiteManager.getInstance(context);
            // The max and online scores go through the IfNeeded variants, while correct answers,
            // total answers and games played use the plain update methods.
            MusicnessSQLiteManager.updateArtistMaxScoreIfNeeded(artistId, artistStats.getMax_score());
            MusicnessSQLiteManager.updateArtistNumberOfCorrectQuestions(artistId, artistStats.getTotal_correct_answers());
            MusicnessSQLiteManager.updateArtistNumberOfQuestions(artistId, artistStats.getTotal_answers());
            MusicnessSQLiteManager.updateArtistNumberOfPlayedGames(artistId, artistStats.getTotal_games());
            MusicnessSQLiteManager.updateArtistOnlineScoreIfNeeded(artistId, artistStats.getOnline_score());
        }
        return true;
    }

    /**
     * Sends a POST to the follow URL with '#' replaced by the id; the response is only logged and
     * nothing waits on it.
     */
    private void followArtist(Integer artistId) {
        // To follow and unfollow an artist just put the id on the call
        APICalls.post(context, Constants.getRequestsURL()+Constants.URL_FOLLOW_ARTIST.replace("#", String.valueOf(artistId)), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Util.logwtf(this, "Follow Artist failure "+statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Util.logwtf(this, "Follow Artist Success "+responseString);
            }

        });
    }

    /**
     * Downloads the album at position and continues with the next one from its completion path, so
     * albums are fetched one at a time in list order; the invalid-song data and the full iTunes
     * result list pass through unchanged for parseAlbum and downloadArtworks.
     */
    private void downloadAlbums(final ArrayList<Album> albums, final Integer position, final String invalidSongs, final ArrayList<Integer> invalidSongsList, final ArrayList<ITunesAlbumArtist> itunesalbums){
        APICalls.get(context, Constants.getRequestsURL()+Constants.URL_ALBUMS+albums.get(position).getId(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Util.logwtf(this, "downloadAlbum failure " + statusCode);

                // Any failure other than 404 stops the chain with retry true for the album's
                // artist.
                if (statusCode != 404) downloadFailed(albums.get(position).getArtistId(), true);
                else {
                    // On 404 the album is dropped from a cloned list, so later steps, including
                    // artworks, see only albums that were found while the caller's list stays as
                    // it was.
                    ArrayList<Album> copyalbums = (ArrayList<Album>)albums.clone();
                    copyalbums.remove((int)position);
                    // After removal the next album sits at the same index, so pos+1 equals
                    // position; with three albums and a 404 at position 1, the copy holds two, pos
                    // is 0, and copy index 1, the former third album, is fetched next.
                    Integer pos = position-1;
                    if (pos < copyalbums.size()-1){
                        downloadAlbums(copyalbums, pos+1, invalidSongs, invalidSongsList, itunesalbums);
                    }
                    // When the failed album was the last, pos equals the new last index and the
                    // artworks start; a single album failing at position 0 leaves an empty copy
                    // and pos -1, so downloadArtworks gets an empty list and reports success.
                    if (pos.equals(copyalbums.size()-1)){
                        if (callbacks != null) callbacks.onProgressUpdate(context.getString(R.string.downloading_artworks));
                        downloadArtworks(copyalbums, itunesalbums);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Util.logwtf(this, "downloadAlbum success " + response);
                // The body is parsed in a background task that then advances the chain; the whole
                // list is passed so it can tell whether this was the last position.
                parseAlbum(response, albums.get(position), invalidSongs, invalidSongsList, position, itunesalbums, albums);
            }
        });
    }

    /**
     * Saves the accepted tracks of one album from the API body's embedded iTunes JSON, then in
     * onPostExecute starts the next album or, after the last one, the artwork step.
     */
    private void parseAlbum(final String responseString, final Album album, final String invalidSongs, final ArrayList<Integer> invalidSongsList, final Integer finalposition, final ArrayList<ITunesAlbumArtist> finalitunesalbums, final ArrayList<Album> finalalbums){
        new AsyncTask<Void,String,Void>() {

            boolean error = false;
            @Override
            protected Void doInBackground(Void... voids) {
                ITunesSongsWrapper songsWrapper = null;
                // Names of songs already saved for this album, used to keep only the first track
                // of each name.
                ArrayList<String> added = new ArrayList<String>();
                // Parse album response
                Gson gson = new Gson();
                APIAlbum apiAlbum = null;
                try {
                    apiAlbum = gson.fromJson(responseString, APIAlbum.class);
                } catch (Exception e) {
                    Util.logwtf(this, "Failed to parse JSON APIAlbum");
                }

                // If the album body or its track JSON cannot be parsed, nothing is saved for this
                // album, but onPostExecute still moves the chain on.
                if (apiAlbum != null) {
                    String song_string = apiAlbum.getTracks_itunes_data();
                    try {
                        songsWrapper = gson.fromJson(song_string, ITunesSongsWrapper.class);

                    } catch (Exception e) {
                        Util.logwtf(this, "Failed to parse JSON Tracks itunes");
                    }

                    if (songsWrapper != null) {
                        ArrayList<ITunesSongAlbum> songs = songsWrapper.getResults();
                        // Index 0 is skipped, as in parseITunesAlbums, leaving the entries that
                        // follow it.
                        for(int i = 1; i<songs.size(); i++){
                            ITunesSongAlbum iTunesSong = songs.get(i);
                            // A track is considered only when it has the track wrapper type and
                            // belongs to both this album's artist and this album's collection.
                            if (iTunesSong.getWrapperType().equals(Constants.WRAPPERTYPE_TRACK) &&
                                    iTunesSong.getArtistId().equals(album.getArtistId()) &&
                            iTunesSong.getCollectionId().equals(album.getId())){
                                // Same rule as for albums: with a non-empty invalid-song string,
                                // tracks in the parsed list, or every track when the list is null,
                                // are deleted instead of saved.
                                if (invalidSongs != null && !invalidSongs.equals("") && (invalidSongs == null || invalidSongsList == null || invalidSongsList.contains(iTunesSong.getTrackId()))){
                                    MusicnessSQLiteManager.getInstance(context);
                                    MusicnessSQLiteManager.deleteSong(iTunesSong.getTrackId());
                                    Util.logwtf(this, "Song FORBIDDEN " + iTunesSong.getTrackName());
                                } else {
                                    Song song = new Song(iTunesSong.getTrackId(), iTunesSong.getArtistViewUrl(), iTunesSong.getTrackName(),
                                            iTunesSong.getPreviewUrl(), iTunesSong.getReleaseDate(), iTunesSong.getTrackNumber(), album.getArtistId(),
                                            album.getId());
                                    // A track is saved only when its name does not match
                                    // FILTER_ALBUM_SONGS and no track of that name was saved
                                    // earlier in this album; otherwise any stored row for its id
                                    // is deleted.
                                    if (!song.getName().matches(Constants.FILTER_ALBUM_SONGS) && !added.contains(song.getName())) {
                                        MusicnessSQLiteManager.getInstance(context);
                                        MusicnessSQLiteManager.insertOrUpdateSong(song);
                                        added.add(song.getName());
                                        Util.logwtf(this, "Song Saved " + song.getName());
                                    } else {
                                        MusicnessSQLiteManager.getInstance(context);
                                        MusicnessSQLiteManager.deleteSong(song.getId());
                                        Util.logwtf(this, "Song NOT Saved " + song.getName());
                                    }

                                }
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (error) downloadFailed(album.getArtistId(), true);
                else {
                    // Positions run from 0 to size-1; with three albums, positions 0 and 1 start
                    // the next download and position 2 starts the artworks.
                    if (finalposition.intValue() < finalalbums.size()-1){
                        downloadAlbums(finalalbums, finalposition+1, invalidSongs, invalidSongsList, finalitunesalbums);
                    }
                    if (finalposition.equals(finalalbums.size()-1)){
                        if (callbacks != null) callbacks.onProgressUpdate(context.getString(R.string.downloading_artworks));
                        downloadArtworks(finalalbums, finalitunesalbums);
                    }
                    super.onPostExecute(aVoid);
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (values == null) downloadFailed(album.getArtistId(), true);
                else if (callbacks != null) callbacks.onProgressUpdate(values[0]);
            }
        }.execute();
    }


    /**
     * Matches the accepted albums against the full iTunes result list by collection id, downloads
     * each match's artwork in one background task, and reports success when that task ends.
     */
    private void downloadArtworks(ArrayList<Album> selectedalbums, ArrayList<ITunesAlbumArtist> albums){
        ArrayList<ITunesAlbumArtist> downloadalbums = new ArrayList<ITunesAlbumArtist>();
        // The matches keep the iTunes list order, and an accepted album absent from that list gets
        // no artwork.
        for (int i = 0; i< albums.size(); i++){
            for (int j = 0; j<selectedalbums.size(); j++){
                if (selectedalbums.get(j).getId().equals(albums.get(i).getCollectionId())){
                    downloadalbums.add(albums.get(i));
                }
            }
        }
        final ArrayList<ITunesAlbumArtist> finalalbums = downloadalbums;
        AsyncTask<Void, Void, Void> task= new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < finalalbums.size(); i++) {
                    ITunesAlbumArtist album = finalalbums.get(i);
                    // The artwork URL is rewritten to ask for a 450x450 image by replacing its
                    // 100x100 size token.
                    String url = album.getArtworkUrl100().replace("100x100", "450x450");
                    Util.logwtf(this, "Download artwork " + url);
                    // Files are named artistId_collectionId.jpg, for example 5_77.jpg, so
                    // downloading the same album again replaces the same file.
                    downloadImagesToSdCard(url, album.getArtistId()+"_"+album.getCollectionId()+".jpg", album.getCollectionId());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Success fires when no artwork was needed, when the first album's artist id
                // equals last_id, or on the single-artist path where last_id is 0; failed artwork
                // downloads do not block it.
                if (callbacks != null && (finalalbums.size() == 0 || finalalbums.get(0).getArtistId().equals(last_id) || last_id == 0)){
                downloadSuccess();
                }
            }
        };
        task.execute();
    }
    /**
     * Runs network and file I/O on the calling thread, here the background thread of
     * downloadArtworks, then records the saved image as a media row linked to the album.
     */
    private void downloadImagesToSdCard(String downloadUrl, String imageName, Integer albumid)
    {
        try
        {
            URL url = new URL(downloadUrl);
            File myDir = null;

            // getExternalFilesDir returns null when shared storage is unavailable, which the null
            // check before mkdir allows for.
            myDir = this.context.getExternalFilesDir(null);

            if (myDir != null && !myDir.exists()) {
                myDir.mkdir();
                Util.logwtf("", "inside mkdir");
            }

            String fname = imageName;
            File file = new File (myDir, fname);
            // An existing file of this name is deleted first so the download starts from an empty
            // file.
            if (file.exists ()) file.delete ();

            URLConnection ucon = url.openConnection();
            InputStream is = null;

            HttpURLConnection httpConn = (HttpURLConnection) ucon;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            // The input stream is opened only for HTTP 200; for any other status it stays null.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpConn.getInputStream();
            }

            FileOutputStream fos = new FileOutputStream(file);
            // Reads in blocks of 1 MiB (1,048,576 bytes) until read returns -1 at end of stream.
            int bufferSize = 1048576;
            byte[] buffer = new byte[bufferSize];
            // Read blocks from the inputStream
            int bufferLength = 0;
            while((bufferLength = is.read(buffer)) != -1 ) {
                // Write to the file
                fos.write(buffer, 0, bufferLength);
            }



            fos.close();
            MusicnessSQLiteManager.getInstance(context);
            // The media row stores the local path, the source URL and the type jpg, and its
            // returned id becomes the album's artwork reference through updateArtwork.
            Integer mediaid = MusicnessSQLiteManager.insertOrUpdateMedia(new Media(-1, myDir+"/"+fname, downloadUrl, "jpg"));
            MusicnessSQLiteManager.updateArtwork(mediaid, albumid);

        }
        catch (IOException e) {
            // Every exception is printed and swallowed, so one failed artwork stops neither the
            // loop in downloadArtworks nor the success report after it.
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Deletes the failing artist's row, albums and songs (none when artistId is null), then
     * reports whether a retry makes sense.
     */
    private void downloadFailed(Integer artistId, boolean retry){
        MusicnessSQLiteManager.getInstance(context);
        if (artistId != null) MusicnessSQLiteManager.deleteArtist(artistId);
        if (callbacks != null) callbacks.onDownloadFailed(retry);
    }
    /**
     * Marks a completed download: records today's date as the last artist download and broadcasts
     * an intent with the topupdated action.
     */
    private void downloadSuccess(){
        if (context != null){
            Preferences preferences = new Preferences(context);
            preferences.write(Constants.PREFERENCES_LAST_DOWNLOADED_ARTIST_DATE, GlobalFunctions.getToday());
            Intent intent = new Intent();
            intent.setAction("com.musicness.app.topupdated");
            context.sendBroadcast(intent);
            }
        // The callback runs even when context is null, in which case the preference write and
        // broadcast are skipped.
        if (callbacks != null) callbacks.onDownloadSuccess();
    }
}
