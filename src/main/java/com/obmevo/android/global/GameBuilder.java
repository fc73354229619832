package com.obmevo.android.global;

import android.content.Context;

import com.obmevo.android.R;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.classes.Response;
import com.obmevo.android.classes.Song;
import com.obmevo.android.classes.SongsByArtist;
import com.obmevo.android.databases.MusicnessSQLiteManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Builds the questionnaires for one game from the chosen artists and question types. Call the
 * constructor, optionally setNumberOfQuestions, then checkGameAvailability, which fills
 * validQuestionTypes, and only then buildGame, which tries only the types listed there.
 */
public class GameBuilder {
	
	// TIPOS DE PREGUNTA
	
	// Artista de la canción nombrada
	public final static int QUESTIONTYPE_ARTIST_OF_NAMED_SONG			=	1;
	// Álbum de la canción nombrada
	public final static int QUESTIONTYPE_ALBUM_OF_NAMED_SONG			=	2;
	// Canción de un artista
	public final static int QUESTIONTYPE_SONG_OF_ARTIST					=	3;
	// Canción de un álbum
	public final static int QUESTIONTYPE_SONG_OF_ALBUM					=	4;
	// Juego online, saber el nombre de la canción reproducida
	public final static int QUESTIONTYPE_PLAYING_SONG_NAME				=	5;
	// Juego online, saber el álbum de la canción reproducida
	public final static int QUESTIONTYPE_PLAYING_SONG_ALBUM				=	6;
	// Juego online, saber el artista de la canción reproducida
	public final static int QUESTIONTYPE_PLAYING_SONG_ARTIST			=	7;
	// Año de un álbum
	public final static int QUESTIONTYPE_YEAR_OF_ALBUM					=	801;
	// Álbum que es o no es de un año
	public final static int QUESTIONTYPE_ALBUM_IS_OR_NOT_FROM_YEAR		=	802;
	// Álbum más nuevo o más antiguo
	public final static int QUESTIONTYPE_ALBUM_IS_THE_NEWEST_OR_THE_OLDEST	=	803;
	// Número de pista de una canción
	public final static int QUESTIONTYPE_TRACK_NUMBER_OF_SONG			=	901;
	// Canción con un número de pista
	public final static int QUESTIONTYPE_SONG_WITH_TRACK_NUMBER			=	902;
	
	
	// MODO
	
	// Modo afirmativo
	public final static int QUESTIONMODE_AFFIRMATIVE					=	1;
	// Modo negativo
	public final static int QUESTIONMODE_NEGATIVE						=	2;
	// Preguntas con preview...
	public final static int QUESTIONMODE_PLAYPREVIEW					=	3;
	
	// TIPO DE RESPUESTA
	
	// Respuesta en texto
	public final static int QUESTIONMODE_TEXT							=	1;
	// Respuesta en imagen
	public final static int QUESTIONMODE_IMAGE							=	2;
	
	// Valor por defecto de número de preguntas por juego
	public final static int QUESTION_NUMBER_DEFAULT						=	10;
	
	// Variable para almacenar el número real de preguntas por juego
	private int numberOfQuestions = QUESTION_NUMBER_DEFAULT;
	
	private GameType gameType;
	private List<Artist> artists;
	private List<QuestionType> questionTypes;
	
	private Context context;
	private ArrayList<Song> songs;
	
	private ArrayList<QuestionType> validQuestionTypes;
	
	private ArrayList<Album> albums;
	private ArrayList<SongsByArtist> songsByArtists;
	
	// Para controlar los álbumes usados para la pregunta tipo "es o no de año X"
	private ArrayList<Integer> albumIdsUsedForIsOrNotFromYear;
	// Para controlar los álbumes usados para la pregunta tipo "es el más antiguo o el más nuevo"
	private ArrayList<Integer> albumIdsUsedForNewestOrTheOldest;
	// Para controlar los álbumes usados para la pregunta tipo "Año del álbum X?"
	private ArrayList<Integer> albumIdsUsedForYearOfAlbum;
	
	private ArrayList<Questionnaire> questionnaires;
	
	// DIFICULTAD DEL NIVEL
	public final static int GAMELEVEL_EASY            				 	      =   1;
	public final static int GAMELEVEL_NORMAL         			              =   2;
	public final static int GAMELEVEL_HARD   								  =   3;
	
	/**
	 * Loads each artist's songs from the database in artist order. songsByArtists keeps them
	 * grouped per artist, and songs holds them all together.
	 */
	public GameBuilder(GameType gameType, List<Artist> artists, List<QuestionType> questionTypes, Context context) {
		
		this.gameType = gameType;
		this.artists = artists;
		this.questionTypes = questionTypes;
		this.context = context;
		this.numberOfQuestions = QUESTION_NUMBER_DEFAULT;
		
		songs = new ArrayList<Song>();
		validQuestionTypes = new ArrayList<QuestionType>();
		
		albums = new ArrayList<Album>();
		songsByArtists = new ArrayList<SongsByArtist>();
		
		albumIdsUsedForIsOrNotFromYear = new ArrayList<Integer>();
		albumIdsUsedForNewestOrTheOldest = new ArrayList<Integer>();
		albumIdsUsedForYearOfAlbum = new ArrayList<Integer>();
		
		// Called for its side effect before the static queries below; the returned instance is not
		// kept.
		MusicnessSQLiteManager.getInstance(context);
		
		// Recorremos los artistas y metemos por cada uno sus canciones en el array de todas las canciones...
		for(int i = 0; i < artists.size(); i++) {
			ArrayList<Song> songsbyartist = MusicnessSQLiteManager.getAllSongsFromArtist(artists.get(i).getId());
			songsByArtists.add(new SongsByArtist(artists.get(i), songsbyartist));
			songs.addAll(songsbyartist);
		}
		
		// Recorremos los artistas y metemos por cada uno sus álbumes en el array de todos los álbumes (evitando duplicados)
		for(int i = 0; i < artists.size(); i++) {
			ArrayList<Album> artistAlbums = artists.get(i).getAlbums();
			for(int j = 0; j < artistAlbums.size(); j++) {
				// contains relies on Album.equals, so an album shared by two artists is kept once.
				if(!albums.contains(artistAlbums.get(j))) {
					albums.add(artistAlbums.get(j));
				}
			}
		}
		
		questionnaires = new ArrayList<Questionnaire>();
		
	}
	
	/**
	 * Must be set before checkGameAvailability, which compares it with the song count. A value of
	 * 0 or less makes buildGame return an empty list without building anything.
	 */
	public void setNumberOfQuestions(int numQuestions) {
		this.numberOfQuestions = numQuestions;
	}
	
	/**
	 * Returns false on null or empty inputs, on fewer songs than questions, or when no type
	 * passes. Each call appends to validQuestionTypes without clearing it.
	 */
	public boolean checkGameAvailability() {
		// 0) Datos iniciales correctos (gameType, artistas, tipos de preguntas, context...)
		// 1) Hay al menos tantas canciones como preguntas
		// 2) Se añaden los tipos de preguntas que cumplen sus condiciones
		// 3) Al menos se puede jugar con 1 tipo de pregunta
		if(gameType != null && artists != null && !(artists.size() == 0) && questionTypes != null && !(questionTypes.size() == 0) && context != null) {
			// #1
			if(songs.size() < numberOfQuestions) {
				return false;
			} else {
				// #2
				for(int i = 0; i < questionTypes.size(); i++) {
					QuestionType qt = questionTypes.get(i);
					switch(qt.getQuestionType()) {
					case QUESTIONTYPE_ALBUM_OF_NAMED_SONG:
						// One correct album plus three wrong album names.
						if(albums.size() >= 4) {
							validQuestionTypes.add(qt);
						}
						break;
					case QUESTIONTYPE_ARTIST_OF_NAMED_SONG:
						// One correct artist plus three distinct wrong ones drawn without
						// replacement. With only 3 artists, the third draw would face an empty
						// list.
						if(artists.size() >= 4) {
							validQuestionTypes.add(qt);
						}
						break;
					case QUESTIONTYPE_SONG_OF_ALBUM:
						if(albums.size() >= 3) {
							validQuestionTypes.add(qt);
						}
						break;
					case QUESTIONTYPE_SONG_OF_ARTIST:
						// Wrong answers must come from another artist, so at least 2 artists need
						// songs.
						int validArtists = 0;
						// Contamos los artistas que tienen al menos 1 canción
						for(int j = 0; j < artists.size(); j++) {
							Artist artist = artists.get(j);
							Integer validsongs = 0;
							for(int k = 0; k < songs.size(); k++) {
								Song song = songs.get(k);
								if(song.getArtistId().equals(artist.getId())) {
									validsongs++;
								}
							}
							if(validsongs >= 1) {
								validArtists++;
							}
						}
						if(validArtists >= 2) {
							validQuestionTypes.add(qt);
						}
						break;
					case QUESTIONTYPE_PLAYING_SONG_NAME:
						// Requiere conexión
						if(GlobalFunctions.isNetworkAvailable(context)) {
							validQuestionTypes.add(qt);
						}
						break;
					case QUESTIONTYPE_PLAYING_SONG_ALBUM:
						// Requiere conexión
						if(GlobalFunctions.isNetworkAvailable(context)) {
							if(albums.size() >= 4) {
								validQuestionTypes.add(qt);
							}
						}
						break;
					case QUESTIONTYPE_PLAYING_SONG_ARTIST:
						// Requiere conexión
						if(GlobalFunctions.isNetworkAvailable(context)) {
							if(artists.size() >= 4) {
								validQuestionTypes.add(qt);
							}
						}
						break;
					case QUESTIONTYPE_YEAR_OF_ALBUM:
						// Se suma si no hay ninguno de estos otros tipos de pregunta, o si hay al menos 5 álbumes en total
						if((!chosen(QUESTIONTYPE_ARTIST_OF_NAMED_SONG)
								&& !chosen(QUESTIONTYPE_ALBUM_OF_NAMED_SONG)
								&& !chosen(QUESTIONTYPE_SONG_OF_ARTIST)
								&& !chosen(QUESTIONTYPE_SONG_OF_ALBUM)
								&& !chosen(QUESTIONTYPE_PLAYING_SONG_NAME)
								&& !chosen(QUESTIONTYPE_PLAYING_SONG_ALBUM)
								&& !chosen(QUESTIONTYPE_PLAYING_SONG_ARTIST)
								&& !chosen(QUESTIONTYPE_TRACK_NUMBER_OF_SONG))
								|| albums.size() >= 5) {
							validQuestionTypes.add(qt);
						}
						break;
					case QUESTIONTYPE_ALBUM_IS_OR_NOT_FROM_YEAR:
						// Comprobación: al menos 4 álbumes, al menos 2 años distintos y algún año con más de 3 álbumes
						if(albums.size() >= 4) {
							// Contamos los álbumes por año
							HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
							
							for(int j = 0; j < albums.size(); j++) {
								// Albums with a null or empty release date are left out of the
								// per-year count.
								if(albums.get(j) != null && albums.get(j).getReleaseDate() != null && !albums.get(j).getReleaseDate().equals("")) {
									Calendar calendar = GlobalFunctions.parseDate(albums.get(j).getReleaseDate());
									Integer year = calendar.get(Calendar.YEAR);
									if(!map.containsKey(year)) {
										map.put(year, 1);
									} else {
										map.put(year, map.get(year) + 1);
									}
								}
							}
							
							Collection<Integer> c = map.values();
							Iterator<Integer> itr = c.iterator();
							
							boolean morethan3 = false;
							
							while(itr.hasNext()) {
								if(itr.next() > 3) {
									morethan3 = true;
								}
							}
							
							// Needs two distinct years and one year with at least 4 albums. Counts
							// {A:4, B:1} pass, while {A:3, B:3} fail.
							if(map.size() >= 2 && morethan3) {
								validQuestionTypes.add(qt);
							}
						}
						break;
					case QUESTIONTYPE_ALBUM_IS_THE_NEWEST_OR_THE_OLDEST:
						// Requisitos: al menos 5 álbumes diferentes
						if(albums.size() >= 5) {
							validQuestionTypes.add(qt);
						}
						break;
					case QUESTIONTYPE_TRACK_NUMBER_OF_SONG:
						validQuestionTypes.add(qt);
						break;
					case QUESTIONTYPE_SONG_WITH_TRACK_NUMBER:
						// Este tipo no se añade a los tipos válidos
						boolean add = false;
						for(int j = 0; j < albums.size(); j++) {
							if(albums.get(j).getNumberOfSongs() > 3) {
								add = true;
							}
						}
						break;
					}
				}
				if(validQuestionTypes.size() == 0) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	// The chosen types are QuestionType objects: an int type is looked up by its value.
	private boolean chosen(int type) {
		for(QuestionType qt : questionTypes) if(qt.getQuestionType() == type) return true;
		return false;
	}

	/**
	 * Returns the shuffled questionnaires, or null if fewer than numberOfQuestions could be built.
	 * songs, validQuestionTypes and the artists list given to the constructor are shuffled in
	 * place.
	 */
	public ArrayList<Questionnaire> buildGame() {
		
		// Se barajan
		Collections.shuffle(songs);
		Collections.shuffle(validQuestionTypes);
		Collections.shuffle(artists);
		
		// Creamos el array con los posibles artistas por cuestionario
		questionnaires = new ArrayList<Questionnaire>();
		@SuppressWarnings("unchecked")
		ArrayList<SongsByArtist> questionnairePossibleSongs = (ArrayList<SongsByArtist>)songsByArtists.clone();
		
		// Compared with Song.equals, so a song can back at most one question per game.
		ArrayList<Song> usedSongs = new ArrayList<Song>();		// Para evitar repetir canciones utilizadas
		
		boolean exit = false;
		int index = 0;		// Indica en que artista hay que tirar
		int iterations = 0;
		// Bounds the loop when songs stay unused because no type fits them.
		int max_iterations = 100000;
		// index walks round-robin through the artists, so each pass tries one song of one artist
		// and questions spread across artists. iterations counts each question type tried, not
		// each pass.
		while(questionnaires.size() < numberOfQuestions && exit == false && iterations < max_iterations) {
			// Cogemos el artista correspondiente al índice (cada vez que se llegue a ultima posicion, empezar de nuevo!
			Artist currentartist = questionnairePossibleSongs.get(index).getArtist();
			ArrayList<Song> currentsongs = questionnairePossibleSongs.get(index).getSongs();
			// Shuffling makes position 0 a random song of this artist for this pass.
			Collections.shuffle(currentsongs);
			
			// buscar las songs de ese artista
			ArrayList<Song> artistSongs = new ArrayList<Song>();
			// Falls back to an empty list if no entry matches the artist id, which disables the
			// types that need a song count.
			for(int j = 0; j < songsByArtists.size(); j++) {
				if(songsByArtists.get(j).getArtist().getId().equals(currentartist.getId())) {
					artistSongs = songsByArtists.get(j).getSongs();
					break;
				}
			}
			
			// cogemos la posicion 0 del conjunto de canciones de ese artista
			
			if(currentsongs.size() > 0) {
				Song song = currentsongs.get(0);
				boolean added = false;
				// Si no está usada la canción
				if(!usedSongs.contains(song)) {
					// Types are tried in shuffled order and the first that produces a question
					// wins, so each pass adds at most one questionnaire.
					for(int j = 0; j < validQuestionTypes.size(); j++) {
						iterations++;
						QuestionType questionType = validQuestionTypes.get(j);
						added = false;
						switch(questionType.getQuestionType()) {
						case QUESTIONTYPE_ALBUM_OF_NAMED_SONG:
							Artist artistaux = song.getArtist();
							if(artistaux != null) {
								ArrayList<Album> albumsfromartist = artistaux.getAlbums();
								Integer totalalbums = 0;
								for(int i = 0; i < artists.size(); i++) {
									ArrayList<Album> albumsaux = artists.get(i).getAlbums();
									if(albumsaux != null) {
										totalalbums += albumsaux.size();
									}
								}
								// totalalbums adds every artist's album list as it stands, so an
								// album listed under two artists counts twice, unlike the
								// deduplicated albums field.
								if(albumsfromartist != null && albumsfromartist.size() >= 2 && totalalbums >= 4) {
									// Copied so that removing the current artist leaves the
									// artists field untouched.
									List<Artist> otherArtists = GameBuilder.cloneList(artists);
									otherArtists.remove(currentartist);
									Collections.shuffle(otherArtists);
									added = addQuestionTypeAlbumOfNamedSong(song, questionType, artistaux, otherArtists);
								}
							}
							break;
						case QUESTIONTYPE_ARTIST_OF_NAMED_SONG:
							// La canción se marca como usada aunque no se haya podido añadir la pregunta
							if(artistSongs.size() >= 4) {
								addQuestionTypeArtistOfNamedSong(song, questionType, currentartist);
								added = true;
							}
							break;
						case QUESTIONTYPE_SONG_OF_ALBUM:
							// Solo si no se repite el nombre de ninguna canción de este artista
							boolean repeated = false;
							// If any two songs of this artist share a name, this type is skipped
							// for the whole artist, because answer options are told apart by name.
							// Two songs both named "Intro" are enough.
							for(int k = 0; k < artistSongs.size(); k++) {
								Song singleSong = artistSongs.get(k);
								repeated = false;
								for(int l = 0; l < artistSongs.size(); l++) {
									if(l == k) {
										continue;
									}
									Song otherSong = artistSongs.get(l);
									if(singleSong.getName().equals(otherSong.getName())) {
										repeated = true;
										break;
									}
								}
								if(repeated) {
									break;
								}
							}
							if(!repeated) {
								if(song.getArtist().getAlbums() != null && song.getArtist().getAlbums().size() >= 2) {
									added = addQuestionTypeSongOfAlbum(song, questionType, song.getArtist().getAlbums(), currentsongs);
								}
							}
							break;
						case QUESTIONTYPE_SONG_OF_ARTIST:
							// Solo si no se repite el nombre de ninguna canción de este artista
							boolean repeated2 = false;
							// Same duplicate-name check as for QUESTIONTYPE_SONG_OF_ALBUM.
							for(int k = 0; k < artistSongs.size(); k++) {
								Song singleSong = artistSongs.get(k);
								repeated2 = false;
								for(int l = 0; l < artistSongs.size(); l++) {
									if(l == k) {
										continue;
									}
									Song otherSong = artistSongs.get(l);
									if(singleSong.getName().equals(otherSong.getName())) {
										repeated2 = true;
										break;
									}
								}
								if(repeated2) {
									break;
								}
							}
							if(!repeated2) {
								// Needs at least 6 songs. The negative form draws 2 more distinct
								// names of this artist besides the chosen song.
								if(artistSongs.size() > 5) {
									added = addQuestionTypeSongOfArtist(song, questionType, currentsongs);
								}
							}
							break;
						case QUESTIONTYPE_PLAYING_SONG_NAME:
							// Necesita preview y al menos 4 canciones del artista
							if(song.getPreviewUrl() != null && !song.getPreviewUrl().equals("") && artistSongs.size() >= 4) {
								added = addQuestionTypePlayingSongName(song, questionType, currentsongs);
							}
							break;
						case QUESTIONTYPE_PLAYING_SONG_ALBUM:
							// Necesita preview y al menos 2 álbumes del artista
							if(song.getPreviewUrl() != null && !song.getPreviewUrl().equals("") && song.getArtist().getAlbums() != null && song.getArtist().getAlbums().size() >= 2) {
								List<Artist> otherArtists = GameBuilder.cloneList(artists);
								otherArtists.remove(currentartist);
								Collections.shuffle(otherArtists);
								added = addQuestionTypePlayingSongAlbum(song, questionType, currentartist, otherArtists);
							}
							break;
						case QUESTIONTYPE_PLAYING_SONG_ARTIST:
							// Necesita preview y al menos 4 canciones del artista
							if(song.getPreviewUrl() != null && !song.getPreviewUrl().equals("") && artistSongs.size() >= 4) {
								added = addQuestionTypePlayingSongArtist(song, questionType, currentartist);
							}
							break;
						case QUESTIONTYPE_YEAR_OF_ALBUM:
							// Necesita la fecha de publicación del álbum
							if(song.getAlbum() != null && song.getAlbum().getReleaseDate() != null && !song.getAlbum().getReleaseDate().equals("")) {
								List<Artist> otherArtists = GameBuilder.cloneList(artists);
								otherArtists.remove(currentartist);
								Collections.shuffle(otherArtists);
								added = addQuestionTypeYearOfAlbum(song, questionType, currentartist, otherArtists);
							}
							break;
						case QUESTIONTYPE_ALBUM_IS_OR_NOT_FROM_YEAR:
							// Necesita la fecha de publicación del álbum
							if(song.getAlbum() != null && song.getAlbum().getReleaseDate() != null && !song.getAlbum().getReleaseDate().equals("")) {
								List<Artist> otherArtists = GameBuilder.cloneList(artists);
								otherArtists.remove(currentartist);
								Collections.shuffle(otherArtists);
								added = addQuestionTypeAlbumIsOrNotFromYear(song, questionType, currentartist, otherArtists);
							}
							break;
						case QUESTIONTYPE_ALBUM_IS_THE_NEWEST_OR_THE_OLDEST:
							// Necesita la fecha de publicación del álbum
							if(song.getAlbum() != null && song.getAlbum().getReleaseDate() != null && !song.getAlbum().getReleaseDate().equals("")) {
								added = addQuestionTypeAlbumIsTheNewestOrTheOldest(song, questionType);
							}							
							break;
						case QUESTIONTYPE_TRACK_NUMBER_OF_SONG:
							// Necesita el número de pista y un álbum con más de 3 canciones
							if(song.getSongNumberInAlbum() != null && song.getAlbum() != null && song.getAlbum().getNumberOfSongs() > 3) {
								List<Artist> otherArtists = GameBuilder.cloneList(artists);
								otherArtists.remove(currentartist);
								Collections.shuffle(otherArtists);

								added = addQuestionTypeTrackNumberOfSong(song, questionType, otherArtists, currentsongs);
							}
							break;
						case QUESTIONTYPE_SONG_WITH_TRACK_NUMBER:
							if(song.getSongNumberInAlbum() != null && song.getAlbum() != null && song.getAlbum().getNumberOfSongs() > 3) {
								List<Artist> otherArtists = GameBuilder.cloneList(artists);
								otherArtists.remove(currentartist);
								Collections.shuffle(otherArtists);
								boolean addedQuestion = addQuestionTypeSongWithTrackNumber(song, questionType, otherArtists, currentsongs);
								if(addedQuestion) {
									added = true;
								}
							}
							break;
						}
						
						// Si se consiguió generar una pregunta para esta cancion con este tipo de pregunta, entonces
						// marcar la cancion como "usada" y pasar a la siguiente cancion!
						if(added) {
							usedSongs.add(song);
							break;
						}
					}
				}
			}
			
			// Reshuffled so the next song tries the types in a different order.
			Collections.shuffle(validQuestionTypes);
			
			index++;
			if(index >= questionnairePossibleSongs.size()) {
				index = 0;
			}
			
			// The loop stops unless enough unused songs remain for the questions still missing.
			// With 30 songs, 25 used and 7 still needed, 5 < 7 ends the loop and buildGame returns
			// null. A song that no type can use still counts as unused here.
			exit = true;
			
			// Comprobar si quedan suficientes canciones sin usar como para seguir buscando...
			int totalsongs = 0;
			for(int i = 0; i < questionnairePossibleSongs.size(); i++) {
				totalsongs += questionnairePossibleSongs.get(i).getSongs().size();
			}
			
			if(songs.size() - usedSongs.size() >= numberOfQuestions - questionnaires.size()) {
				exit = false;
			}
			if(totalsongs > numberOfQuestions - questionnaires.size()) {
			}
		}
		// Shuffled so question order does not follow the artist rotation.
		Collections.shuffle(questionnaires);
		if(questionnaires.size() < numberOfQuestions) {
			return null;
		}
		return questionnaires;
	}
	
	
	/**
	 * The correct artist plus 3 distinct others. remove matches the current artist by equals.
	 */
	private boolean addQuestionTypeArtistOfNamedSong(Song song, QuestionType questionType, Artist currentartist) {
		
		boolean added = false;
		
		List<Artist> artistscopy = GameBuilder.cloneList(artists);
		ArrayList<Response> responses = new ArrayList<Response>();
		
		boolean affirmative = true;
		int mode = QUESTIONMODE_TEXT;
		String url = "";
		
		artistscopy.remove(currentartist);
		responses.add(new Response(currentartist.getName(), true));
		
		for(int x = 0; x < 3; x++) {
			int rand = (new Random()).nextInt(artistscopy.size());
			Artist auxartist = artistscopy.get(rand);
			responses.add(new Response(auxartist.getName(), false));
			artistscopy.remove(auxartist);
		}
		
		Collections.shuffle(responses);
		
		String question = context.getString(R.string.question_artist_of_named_song).replace("#", song.getName());
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			// new BigDecimal(double) takes the exact binary value, so ROUND_UP can lift a score by
			// a cent. A product of 1.1 is stored just above 1.1 and becomes 1.11, while 12.345
			// becomes 12.35.
			score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_UP).doubleValue();
			
			// Time is the game maximum times the type factor times 10, truncated. 7 * 0.33 * 10 =
			// 23.1 gives 23.
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			added = true;
		}
		
		return added;
	}
	
	/**
	 * The correct album, up to 3 wrong albums of the same artist, then wrong albums of random
	 * other artists. Repeated names are avoided through Response.equals.
	 */
	private boolean addQuestionTypeAlbumOfNamedSong(Song song, QuestionType questionType, Artist currentartist, List<Artist> otherartists) {
		
		boolean added = false;
		
		ArrayList<Response> responses = new ArrayList<Response>();
		
		boolean affirmative = true;
		int mode = QUESTIONMODE_TEXT;
		String url = "";
		
		Album album = song.getAlbum();
		Response response = new Response(album.getName(), true);
		responses.add(response);
		
		// Copiamos el conjunto de álbumes del artista y borramos el correcto y barajamos el resto
		ArrayList<Album> albumsfromartist = new ArrayList<Album>();
		// The copy keeps the remove and shuffle below off the list getAlbums returns.
		albumsfromartist.addAll(currentartist.getAlbums());
		albumsfromartist.remove(album);
		Collections.shuffle(albumsfromartist);
		
		// Cogemos hasta 3 álbumes incorrectos del mismo artista
		int nalbums = 1;
		for(int i = 0; i < albumsfromartist.size(); i++) {
			Album auxalbum = albumsfromartist.get(i);
			if(!auxalbum.getId().equals(song.getAlbumId())) {
				Response aux = new Response(auxalbum.getName(), false);
				// Evitamos respuestas repetidas
				if(!responses.contains(aux)) {
					responses.add(aux);
					nalbums++;
				}
			}
			if(nalbums == 4) {
				break;
			}
		}
		
		// A repeated name redoes the step with no cap. An artist without albums uses up the step,
		// so fewer than 4 responses can result.
		for(int j = nalbums; j < 4; j++) {
			// Coger otro artista random y cualquiera de sus álbumes menos los que hemos conseguido ya
		    Random random = new Random();
			ArrayList<Album> albumsaux = otherartists.get(random.nextInt(otherartists.size())).getAlbums();
			Collections.shuffle(albumsaux);
			if(albumsaux != null && albumsaux.size() > 0) {
				Album otheralbum = albumsaux.get(random.nextInt(albumsaux.size()));
				Response aux = new Response(otheralbum.getName(), false);
				if(!responses.contains(aux)) {
					responses.add(aux);
				} else {
					j--;
				}
			}
		}
		
		Collections.shuffle(responses);
		
		String question;
		// With one artist in the game, the wording leaves out the artist name.
		if(artists.size() == 1) {
			question = context.getString(R.string.question_album_of_named_song_one_artist).replace("#", song.getName());
		} else {
			question = context.getString(R.string.question_album_of_named_song_multiple_artists).replace("#", song.getName()).replace("$", song.getArtist().getName());
		}
		
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			BigDecimal bd = new BigDecimal(score);
			score = bd.setScale(2, BigDecimal.ROUND_UP).doubleValue();
			
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			added = true;
		}
		
		return added;
		
	}
	
	
	/**
	 * Randomly affirmative (pick this artist's song) or negative (pick the song of another
	 * artist). The negative form needs other artists' songs and 3 distinct names of this artist,
	 * which the caller's checks aim to ensure.
	 */
	private boolean addQuestionTypeSongOfArtist(Song song, QuestionType questionType, ArrayList<Song> currentsongs) {
		
		boolean added = false;
		
	    Random random = new Random();
		ArrayList<Response> responses = new ArrayList<Response>();
		
		ArrayList<Song> artistSongs = (ArrayList<Song>)currentsongs.clone();

		// Construimos un array con las canciones de los demás artistas
		ArrayList<Song> othersongs = new ArrayList<Song>();
		for(int i = 0; i < songs.size(); i++) {
			Song s = songs.get(i);
			if(!s.getArtistId().equals(song.getArtistId())) {
				othersongs.add(s);
			}
		}
		
		// Elegir entre afirmativa y negativa al 50%
		boolean affirmative = random.nextBoolean();
		int mode = 0;
		// Con dificultad alta y foto del artista disponible se pregunta con imagen
		if(gameType.getDifficultLevel() > GAMELEVEL_NORMAL && song.getArtist().getArtwork() != null) {
			mode = QUESTIONMODE_IMAGE;
		} else {
			mode = QUESTIONMODE_TEXT;
		}
		
		String url = "";
		String question;
		
		if(affirmative) {
			// Si es afirmativo la correcta es la canción del artista, y hasta 3 incorrectas de otros artistas
			
			// Generar 1 afirmativa...
			Response response = new Response(song.getName(), true);
			responses.add(response);
			
			// 3 de otros artistas...
			for(int i = 0; i < 3; i++) {
				// Each draw removes its candidate, even when a repeated name makes it retry.
				// Running out of other songs stops early with fewer than 4 options.
				if(othersongs.size() != 0) {
					Song aux = othersongs.get(random.nextInt(othersongs.size()));
					othersongs.remove(aux);
					Response response1 = new Response(aux.getName(), false);
					if(!responses.contains(response1)) {
						responses.add(response1);
					} else {
						i--;
					}
				} else {
					break;
				}
			}
			if(mode == QUESTIONMODE_TEXT) {
				question = context.getString(R.string.question_song_of_artist_affirmative).replace("#", song.getArtist().getName());
			} else {
				// Any failure leaves url empty.
				try {
					url = song.getArtist().getArtwork().getLocalUrl();
				} catch (Exception e) {
					// Sin imagen se deja la url vacía
				}
				question = context.getString(R.string.question_song_of_artist_affirmative_only_cover);
			}
		} else {
			
			// Si es negativo, las canciones del artista son incorrectas y la correcta es de otro artista

			// La canción elegida es incorrecta...
			Response response = new Response(song.getName(), false);
			responses.add(response);
			
			// 2 más del mismo artista...
			for(int i = 0; i < 2; i++) {
				// The chosen song itself can be drawn here; its name repeats, so the step is
				// retried.
				Song aux = artistSongs.get(random.nextInt(artistSongs.size()));
				artistSongs.remove(aux);
				Response response1 = new Response(aux.getName(), false);
				if(!responses.contains(response1)) {
					responses.add(response1);
				} else {
					i--;
				}
			}

			// La correcta es una canción al azar de otro artista
		    Song correct = othersongs.get(random.nextInt(othersongs.size()));
		    Response response1 = new Response(correct.getName(), true);
			responses.add(response1);
			
			if(mode == QUESTIONMODE_TEXT) {
				question = context.getString(R.string.question_song_of_artist_negative).replace("#", song.getArtist().getName());
			} else {
				try {
					url = song.getArtist().getArtwork().getLocalUrl();
				} catch (Exception e) {
					// Sin imagen se deja la url vacía
				}
				question = context.getString(R.string.question_song_of_artist_negative_only_cover);
			}
			
		}
		
		Collections.shuffle(responses);
		
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_UP).doubleValue();
			
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			added = true;
		}
		
		return added;
		
	}
	
	/**
	 * Correct answer is the chosen song. Affirmative asks for the song of its album; negative asks
	 * for the one not on another album of the artist.
	 */
	private boolean addQuestionTypeSongOfAlbum(Song song, QuestionType questionType, ArrayList<Album> currentalbums, ArrayList<Song> currentsongs) {
		
		boolean questionAdded = false;

	    Random random = new Random();
		ArrayList<Response> responses = new ArrayList<Response>();
		
		ArrayList<Album> artistAlbums = (ArrayList<Album>)currentalbums.clone();
		ArrayList<Song> artistSongs = (ArrayList<Song>)currentsongs.clone();

		// Construimos un array con las canciones de los demás artistas
		ArrayList<Song> othersongs = new ArrayList<Song>();
		for(int i = 0; i < songs.size(); i++) {
			Song s = songs.get(i);
			if(!s.getArtistId().equals(song.getArtistId())) {
				othersongs.add(s);
			}
		}
		
		Collections.shuffle(artistAlbums);		
		
		boolean affirmative = random.nextBoolean();
		// Si el álbum tiene menos de 3 canciones se fuerza el modo afirmativo
		if(song.getAlbum().getNumberOfSongs() < 3) {
			affirmative = true;
		}
		// ...y también si ningún otro álbum del artista tiene al menos 3 canciones
		boolean otherWith3 = false;
		for(Album a : currentalbums) if(!a.getId().equals(song.getAlbumId()) && a.getNumberOfSongs() >= 3) otherWith3 = true;
		if(!otherWith3) affirmative = true;
		
		// Tipo de respuesta al azar: texto (1) o imagen (2)
		int type = 0;
		while(type == 0) {
			// nextInt(3) yields 0, 1 or 2, and 0 is redrawn, so type is 1 or 2. It is passed as
			// the mode, matching QUESTIONMODE_TEXT and QUESTIONMODE_IMAGE.
			type = random.nextInt(3);
		}
		String url = "";
		String question;
		
		if(!affirmative) {
			
			// Otro álbum (distinto del correcto) que tenga al menos 3 canciones
			Album otheralbum = song.getAlbum();
			// The loop starts on the song's own album, so it draws at least once. currentalbums
			// holds another album with at least 3 songs (else the question is affirmative), so it ends.
			while(otheralbum.getId().equals(song.getAlbumId()) || otheralbum.getNumberOfSongs() < 3) {
				otheralbum = currentalbums.get(random.nextInt(currentalbums.size()));
			}
			
			// Añadir hasta 3 canciones incorrectas del otro álbum
			int count = 1;
			ArrayList<String> added = new ArrayList<String>();
			// Every song is drawn once, in random order, so the other album's 3 songs are found.
			ArrayList<Song> drawn = (ArrayList<Song>)songs.clone();
			Collections.shuffle(drawn);
			for(int i = 0; i < drawn.size(); i++) {
				Song songaux = drawn.get(i);
				if(songaux.getAlbumId().equals(otheralbum.getId())) {
					Response response = new Response(songaux.getName(), false);
					// evitamos repetición
					if(!added.contains(songaux.getName())) {
						responses.add(response);
						added.add(response.getResponse());
						count++;
					}
				}
				if(count == 4) {
					break;
				}
			}
			
			// La correcta es la canción elegida, que no es de ese álbum
			Response response = new Response(song.getName(), true);
			responses.add(response);
			
			// Sin portada del otro álbum se pregunta en texto
			if(otheralbum.getArtworkMedia() == null) type = QUESTIONMODE_TEXT;
			if(type == QUESTIONMODE_TEXT) {
				question = context.getString(R.string.question_song_of_album_negative).replace("#", otheralbum.getName());
			} else {
				try {
					url = otheralbum.getArtworkMedia().getLocalUrl();
				} catch (Exception e) {
					// Sin imagen se deja la url vacía
				}
				question = context.getString(R.string.question_song_of_album_negative_only_cover);
			}
			
		} else {
			
			// Generar una afirmativa...
			Response response = new Response(song.getName(), true);
			responses.add(response);
			
			// 3 incorrectas de otros álbumes del mismo artista
			int selected = 1;
			// Every drawn song is removed, used or not, so this ends when the list is empty.
			while(selected < 4 && artistSongs.size() > 0) {
				Song auxsong = artistSongs.get(random.nextInt(artistSongs.size()));
				if(!auxsong.getAlbumId().equals(song.getAlbumId())) {
					Response response1 = new Response(auxsong.getName(), false);
					if(!responses.contains(response1)) {
						responses.add(response1);
						selected++;
					}
				}
				artistSongs.remove(auxsong);
			}
			// Si no hay suficientes, lo completamos con canciones al azar (de cualquier artista)
			if(selected < 4) {
				// Every song is drawn once, in random order; without 3 distinct names outside the
				// song's album across all songs no question is made.
				ArrayList<Song> drawn = (ArrayList<Song>)songs.clone();
				Collections.shuffle(drawn);
				for(int i = 0; i < drawn.size() && selected < 4; i++) {
					Song auxsong = drawn.get(i);
					if(!auxsong.getAlbumId().equals(song.getAlbumId())) {
						Response response1 = new Response(auxsong.getName(), false);
						if(!responses.contains(response1)) {
							responses.add(response1);
							selected++;
						}
					}
				}
				if(selected < 4) {
					return false;
				}
			}

			
			// Sin portada del álbum se pregunta en texto
			if(song.getAlbum().getArtworkMedia() == null) type = QUESTIONMODE_TEXT;
			if(type == QUESTIONMODE_TEXT) {
				question = context.getString(R.string.question_song_of_album_affirmative).replace("#", song.getAlbum().getName());
			} else {
				try {
					url = song.getAlbum().getArtworkMedia().getLocalUrl();
				} catch (Exception e) {
					// Sin imagen se deja la url vacía
				}
				question = context.getString(R.string.question_song_of_album_affirmative_only_cover);
			}
		}
		
		Collections.shuffle(responses);
		
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			BigDecimal bd = new BigDecimal(score);
			score = bd.setScale(2, BigDecimal.ROUND_UP).doubleValue();
			
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, type, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			questionAdded = true;
		}
		
		return questionAdded;
		
	}
	
	/**
	 * Always adds the question. The correct name is excluded from the wrong options by comparing
	 * names.
	 */
	private boolean addQuestionTypePlayingSongName(Song song, QuestionType questionType, ArrayList<Song> currentsongs) {
		
		Random random = new Random();
		ArrayList<Response> responses = new ArrayList<Response>();
		
		ArrayList<Song> artistSongs = (ArrayList<Song>)currentsongs.clone();

		// Construimos un array con las canciones de los demás artistas
		ArrayList<Song> othersongs = new ArrayList<Song>();
		for(int i = 0; i < songs.size(); i++) {
			Song s = songs.get(i);
			if(!s.getArtistId().equals(song.getArtistId())) {
				othersongs.add(s);
			}
		}
		
		boolean affirmative = true;
		int mode = QUESTIONMODE_PLAYPREVIEW;
		String url = "";
		
		// Generar una afirmativa...
		Response response = new Response(song.getName(), true);
		responses.add(response);
		
		// Incorrectas del mismo artista y, si no bastan, de otros artistas
		int added = 0;
		// Each pass removes one song while i grows, so the loop makes about half as many draws as
		// the list's starting size. With 6 songs it draws 3 times (sizes 6, 5, 4), and the fill
		// from other artists below covers the rest.
		for(int i = 0; i < artistSongs.size(); i++) {
			Song aux = artistSongs.get(random.nextInt(artistSongs.size()));
			artistSongs.remove(aux);
			if(!song.getName().equals(aux.getName())) {
				Response response1 = new Response(aux.getName(), false);
				responses.add(response1);
				added++;
			}
			if(added >= 3) {
				break;
			}
		}
		if(added < 3) {
			for(int i = 0; i < othersongs.size(); i++) {
				Song aux = othersongs.get(random.nextInt(othersongs.size()));
				othersongs.remove(aux);
				if(!song.getName().equals(aux.getName())) {
					Response response1 = new Response(aux.getName(), false);
					responses.add(response1);
					added++;
				}
				if(added >= 3) {
					break;
				}
			}
		}

		String question = context.getString(R.string.question_playing_song_name);
		
		Collections.shuffle(responses);

		Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
		score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_UP).doubleValue();

		Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);

		Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
		questionnaires.add(questionnaire);
		
		return true;
	}
	
	private boolean addQuestionTypePlayingSongAlbum(Song song, QuestionType questionType, Artist currentartist, List<Artist> otherartists) {
		
		boolean added = false;
		
		ArrayList<Response> responses = new ArrayList<Response>();
		
		boolean affirmative = true;
		int mode = QUESTIONMODE_PLAYPREVIEW;
		String url = "";
		
		Album album = song.getAlbum();
		Response response = new Response(album.getName(), true);
		responses.add(response);
		
		// Borramos el álbum correcto de una copia de la lista de álbumes del artista y barajamos el resto
		ArrayList<Album> albumsfromartist = (ArrayList<Album>)currentartist.getAlbums().clone();
		albumsfromartist.remove(album);
		Collections.shuffle(albumsfromartist);
		
		// Cogemos hasta 3 álbumes incorrectos del mismo artista
		int nalbums = 1;
		for(int i = 0; i < albumsfromartist.size(); i++) {
			Album auxalbum = albumsfromartist.get(i);
			if(!auxalbum.getId().equals(song.getAlbumId())) {
				Response aux = new Response(auxalbum.getName(), false);
				responses.add(aux);
				nalbums++;
			}
			if(nalbums == 4) {
				break;
			}
		}
		
		for(int j = nalbums; j < 4; j++) {

			// Coger otro artista random y cualquiera de sus álbumes menos los que hemos conseguido ya
		    Random random = new Random();
			ArrayList<Album> albumsaux = otherartists.get(random.nextInt(otherartists.size())).getAlbums();
			Collections.shuffle(albumsaux);
			if(albumsaux != null && albumsaux.size() > 0) {
				Album otheralbum = albumsaux.get(random.nextInt(albumsaux.size()));
				Response aux = new Response(otheralbum.getName(), false);
				if(!responses.contains(aux)) {
					responses.add(aux);
				} else {
					j--;
				}
			}
		}
		
		Collections.shuffle(responses);
		
		String question = context.getString(R.string.question_playing_song_album).replace("#", song.getName());
		
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			BigDecimal bd = new BigDecimal(score);
			score = bd.setScale(2, BigDecimal.ROUND_UP).doubleValue();
			
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			added = true;
		}
		
		return added;
	}
	
	private boolean addQuestionTypePlayingSongArtist(Song song, QuestionType questionType, Artist currentartist) {
		
		boolean added = false;
		
		List<Artist> artistscopy = GameBuilder.cloneList(artists);
		ArrayList<Response> responses = new ArrayList<Response>();
		
		boolean affirmative = true;
		int mode = QUESTIONMODE_PLAYPREVIEW;
		String url = "";
		
		artistscopy.remove(currentartist);
		responses.add(new Response(currentartist.getName(), true));
		
		for(int x = 0; x < 3; x++) {
			int rand = (new Random()).nextInt(artistscopy.size());
			Artist auxartist = artistscopy.get(rand);
			responses.add(new Response(auxartist.getName(), false));
			artistscopy.remove(auxartist);
		}
		
		Collections.shuffle(responses);

		String question = context.getString(R.string.question_playing_song_artist);
		
		Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
		score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_UP).doubleValue();
		
		Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);

		Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
		questionnaires.add(questionnaire);
		added = true;
	
		return added;
	}
	
	/**
	 * One question per album, tracked in albumIdsUsedForYearOfAlbum, which is filled only on
	 * success.
	 */
	private boolean addQuestionTypeYearOfAlbum(Song song, QuestionType questionType, Artist currentartist, List<Artist> otherartists) {
		
		boolean affirmative = true;
		int mode = 0;
		String url = "";
		
	    Random random = new Random();

		// Con dificultad alta y portada disponible se pregunta con imagen
		if(gameType.getDifficultLevel() > GAMELEVEL_NORMAL && song.getAlbum().getArtworkMedia() != null && !song.getAlbum().getArtworkMedia().getLocalUrl().equals("")) {
			mode = QUESTIONMODE_IMAGE;
		} else {
			mode = QUESTIONMODE_TEXT;
		}
		
		if(!albumIdsUsedForYearOfAlbum.contains(song.getAlbumId())) {
			// Obtenemos el año...
			String datestring = song.getAlbum().getReleaseDate();
			Calendar calendar = GlobalFunctions.parseDate(datestring);
			int year = calendar.get(Calendar.YEAR);
			
			// Taken from the device clock.
			int currentyear = Calendar.getInstance().get(Calendar.YEAR);
			
			ArrayList<Integer> years = new ArrayList<Integer>();

			// Generamos años cercanos al correcto sin pasar del año actual
			if(year == currentyear) {
				years.add(year-1);
				years.add(year-2);
				years.add(year-3);
				years.add(year-4);
				years.add(year-5);
				years.add(year-6);
				years.add(year-7);
			} else if(year+4 > currentyear) {
				// Años posteriores hasta el actual, y el resto anteriores
				for(int i = year+1; i <= currentyear; i++) {
					years.add(i);
				}
				int yeari = year - 1;
				// This pads the list to 9 entries. For a year two below the current year, the loop
				// above adds the next year and the current one, and this loop adds the seven years
				// before the album's year.
				for(int i = years.size(); i <= 8; i++) {
					years.add(yeari);
					yeari--;
				}
			} else {
				years.add(year+1);
				years.add(year+2);
				years.add(year+3);
				years.add(year+4);
				years.add(year-1);
				years.add(year-2);
				years.add(year-3);
				years.add(year-4);
			}
			
			ArrayList<Response> responses = new ArrayList<Response>();
			
			// El primero es el correcto
			responses.add(new Response(String.valueOf(year), true));
			
			// Si no quedan años suficientes no se genera la pregunta
			while(responses.size() < 4) {
				if(years.size() == 0) {
					return false;
				}
				int j = random.nextInt(years.size());
				responses.add(new Response(years.get(j).toString(), false));
				years.remove(j);
			}
			
			Collections.shuffle(responses);
			
			String question;
			if(mode == QUESTIONMODE_TEXT) {
				// An empty otherartists means a single-artist game.
				if(otherartists.size() == 0) {
					question = context.getString(R.string.question_year_of_album_one_artist).replace("#", song.getAlbum().getName());
				} else {
					question = context.getString(R.string.question_year_of_album_multiple_artists).replace("#", song.getAlbum().getName()).replace("$", currentartist.getName());
				}
			} else {
				try {
					url = song.getAlbum().getArtworkMedia().getLocalUrl();
				} catch (Exception e) {
					// Sin imagen se deja la url vacía
				}
				question = context.getString(R.string.question_year_of_album_image);
			}
			
			if(gameType != null && questionType != null) {
				Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
				BigDecimal bd = new BigDecimal(score);
				score = bd.setScale(2, BigDecimal.ROUND_UP).doubleValue();
				
				Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
				
				Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
				questionnaires.add(questionnaire);
				albumIdsUsedForYearOfAlbum.add(song.getAlbumId());
				return true;
			}
			return false;
		} else {
			// El álbum ya se ha usado por esta pregunta
			return false;
		}
	}
	
	/**
	 * Affirmative asks which album is from the album's year. Negative picks another year with more
	 * than 3 albums, fills the wrong options from that year and asks which one is not from it.
	 */
	private boolean addQuestionTypeAlbumIsOrNotFromYear(Song song, QuestionType questionType, Artist currentartist, List<Artist> otherartists) {
		boolean added = false;
	    Random random = new Random();
		boolean affirmative = random.nextBoolean();
		int mode = QUESTIONMODE_TEXT;
		ArrayList<Response> responses = new ArrayList<Response>();
		Album album = song.getAlbum();
		// Este álbum ya fue seleccionado para una pregunta de este tipo
		if(albumIdsUsedForIsOrNotFromYear.contains(album.getId())) {
			return false;
		}
		String url = "";
		int year = GlobalFunctions.parseDate(album.getReleaseDate()).get(Calendar.YEAR);
		Response response = new Response(album.getName(), true);
		responses.add(response);
		String question;
		// Opción AFIRMATIVA: el álbum correcto es del año y el resto de otros años
		if(affirmative) {
			// Álbumes del mismo artista (una copia: la lista es la del artista de la partida)
			ArrayList<Album> albumsfromartist = (ArrayList<Album>)currentartist.getAlbums().clone();
			// Eliminamos el album correcto
			albumsfromartist.remove(album);
			// Barajamos
			Collections.shuffle(albumsfromartist);
			
			// Cogemos hasta 3 de otros años
			int nalbums = 1;
			for(int i = 0; i < albumsfromartist.size(); i++) {
				Album auxalbum = albumsfromartist.get(i);
				if(!auxalbum.getId().equals(song.getAlbumId())) {
					if(GlobalFunctions.parseDate(auxalbum.getReleaseDate()).get(Calendar.YEAR) != year) {
						Response aux = new Response(auxalbum.getName(), false);
						responses.add(aux);
						nalbums++;
					}
				}
				if(nalbums == 4) {
					break;
				}
			}
			// Sin otros artistas no se pueden completar las respuestas
			if(nalbums < 4 && otherartists.isEmpty()) {
				return false;
			}
			for(int j = nalbums; j < 4; j++) {
				// Coger otro artista random y cualquiera de sus álbumes de otro año
				ArrayList<Album> albumsaux = otherartists.get(random.nextInt(otherartists.size())).getAlbums();
				Collections.shuffle(albumsaux);
				if(albumsaux != null && albumsaux.size() > 0) {
					Album otheralbum = albumsaux.get(random.nextInt(albumsaux.size()));
					if(GlobalFunctions.parseDate(otheralbum.getReleaseDate()).get(Calendar.YEAR) != year) {
						Response aux = new Response(otheralbum.getName(), false);
						if(!responses.contains(aux)) {
							responses.add(aux);
						} else {
							j--;
						}
					}
				}
			}

			question = context.getString(R.string.question_album_is_or_not_from_year_affirmative).replace("#", String.valueOf(year));

		} else {
			// Opción NEGATIVA: se elige otro año con más de 3 álbumes y el resto de respuestas son de ese año
			
			// Contamos los álbumes por año, sin contar el año del correcto
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			
			int j;
			for(j = 0; j < albums.size(); j++) {
				if(albums.get(j) != null && albums.get(j).getReleaseDate() != null && !albums.get(j).getReleaseDate().equals("")) {
					Calendar calendar = GlobalFunctions.parseDate(albums.get(j).getReleaseDate());
					Integer yearalbum = calendar.get(Calendar.YEAR);
					// The correct album's year is left out, so the chosen year always differs from
					// it.
					if(yearalbum != year) {
						if(!map.containsKey(yearalbum)) {
							map.put(yearalbum, 1);
						} else {
							map.put(yearalbum, map.get(yearalbum) + 1);
						}
					}
				}
			}
			
			Collection<Integer> c = map.values();
			Iterator<Integer> itr = c.iterator();
			
			boolean morethan3 = false;
			int yearselected = 0;
			
			int index = 0;
			
			Set<Integer> years = map.keySet();
			ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
			
			// The indexes gathered from values() line up with keySet() below, because both views
			// walk the same unmodified HashMap table in the same order.
			while(itr.hasNext()) {
				if(itr.next() > 3) {
					morethan3 = true;
					selectedIndexes.add(index);
				}
				index++;
			}
			
			if(!morethan3) {
				// Ningún año tiene suficientes álbumes, no se genera la pregunta
				return false;
			} else {
				int selectedindex = selectedIndexes.get(random.nextInt(selectedIndexes.size()));
				Iterator<Integer> iterator = years.iterator(); 
				int index2 = 0;
				while (iterator.hasNext()) {
					int yeariterator = iterator.next();
					if(index2 == selectedindex) {
						yearselected = yeariterator;
					}
					index2++;
				}
			}
			
			// 0 doubles as "no year chosen", so a year 0 would also be rejected.
			if(yearselected == 0) {
				return false;
			}

			// Cogemos 3 álbumes del año seleccionado
			int nalbums = 1;
			// Albums are drawn at random from the whole list until 3 distinct names of the
			// selected year are found, with no cap. The chosen year has more than 3 albums, so at
			// least 4 exist.
			for(j = nalbums; j < 4; j++) {
				Album otheralbum = albums.get(random.nextInt(albums.size()));
				if(GlobalFunctions.parseDate(otheralbum.getReleaseDate()).get(Calendar.YEAR) == yearselected) {
					Response aux = new Response(otheralbum.getName(), false);
					if(!responses.contains(aux)) {
						responses.add(aux);
					} else {
						j--;
					}
				} else {
					j--;
				}
			}
			
			question = context.getString(R.string.question_album_is_or_not_from_year_negative).replace("#", String.valueOf(yearselected));

		}
		Collections.shuffle(responses);
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			BigDecimal bd = new BigDecimal(score);
			score = bd.setScale(2, BigDecimal.ROUND_UP).doubleValue();
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			// The album is marked as used only when a questionnaire was added.
			albumIdsUsedForIsOrNotFromYear.add(album.getId());
			added = true;
		}
		return added;
	}
	
	private boolean addQuestionTypeAlbumIsTheNewestOrTheOldest(Song song, QuestionType questionType) {
		boolean added = false;
	    Random random = new Random();
		boolean affirmative = random.nextBoolean();
		int mode = QUESTIONMODE_TEXT;
		String url = "";
		
		// Controlamos si ya se usó el álbum
		if(albumIdsUsedForNewestOrTheOldest.contains(song.getAlbum().getId())) {
			return false;
		}
		
		ArrayList<Response> responses = new ArrayList<Response>();
		Album album = song.getAlbum();
		
		int year = GlobalFunctions.parseDate(album.getReleaseDate()).get(Calendar.YEAR);
		Response response = new Response(album.getName(), true);
		responses.add(response);
		String question;
		
		if(affirmative) {
			// El correcto es el más nuevo: el resto son álbumes más antiguos
			int nalbums = 1;
			int limit = 0;
			// Only albums with a strictly earlier year count, so albums sharing this year are
			// never offered. limit counts every draw, rejected ones included. After 100 draws the
			// method returns false and the album is not marked as used.
			for(int j = nalbums; j < 4; j++) {
				Album otheralbum = albums.get(random.nextInt(albums.size()));
				
				if(GlobalFunctions.parseDate(otheralbum.getReleaseDate()).get(Calendar.YEAR) < year) {
					Response aux = new Response(otheralbum.getName(), false);
					if(!responses.contains(aux)) {
						responses.add(aux);
					} else {
						j--;
					}
				} else {
					j--;
				}
				
				// Ponemos un máximo de intentos...
				limit++;
				if(limit == 100) {
					return false;
				}
				
			}

			question = context.getString(R.string.question_album_is_the_newest_or_the_oldest_affirmative);

		} else {
			
			// El correcto es el más antiguo: el resto son álbumes más nuevos
			int nalbums = 1;
			int limit = 0;
			// Mirror of the branch above: only strictly later years count, under the same 100-draw
			// cap.
			for(int j = nalbums; j < 4; j++) {
				
				Album otheralbum = albums.get(random.nextInt(albums.size()));
				
				if(GlobalFunctions.parseDate(otheralbum.getReleaseDate()).get(Calendar.YEAR) > year) {
					Response aux = new Response(otheralbum.getName(), false);
					if(!responses.contains(aux)) {
						responses.add(aux);
					} else {
						j--;
					}
				} else {
					j--;
				}
				
				// Ponemos un máximo de intentos...
				limit++;
				if(limit == 100) {
					return false;
				}

			}
			
			question = "¿Cuál es el álbum más antiguo?";
			
		}

		Collections.shuffle(responses);
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_UP).doubleValue();
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			// Marcamos el álbum como usado solo cuando se añade el cuestionario
			albumIdsUsedForNewestOrTheOldest.add(album.getId());
			added = true;
		}
		
		return added;
	}
	
	/**
	 * Shows the track number and the album, and asks for the song. Wrong answers come from the
	 * same album.
	 */
	private boolean addQuestionTypeTrackNumberOfSong(Song song, QuestionType questionType, List<Artist> otherArtists, ArrayList<Song> currentSongs) {
		boolean affirmative = true;
		int mode = QUESTIONMODE_TEXT;
		String url = "";
		
		String question;
		Random random = new Random();
		ArrayList<Response> responses = new ArrayList<Response>();
		
		// Ponemos la respuesta correcta
		Integer songnumber = song.getSongNumberInAlbum();
		Response response = new Response(song.getName(), true);
		responses.add(response);
		
		Integer albumid = song.getAlbumId();
		
		// Canciones del mismo álbum
		ArrayList<Song> albumsongs = new ArrayList<Song>();
		for(int i = 0; i < currentSongs.size(); i++) {
			Song s = currentSongs.get(i);
			if(s.getAlbumId().equals(albumid)) {
				albumsongs.add(s);
			}
		}
		// Every song of the album is drawn once, in random order; without 3 other songs of this
		// album in currentSongs, each with a positive track number that differs from this song's,
		// no question is made. Every such song needs a non-null track number, because it is
		// unboxed to int.
		Collections.shuffle(albumsongs);
		for(int i = 0; i < albumsongs.size() && responses.size() < 4; i++) {
			Song randomsong = albumsongs.get(i);
			int number = randomsong.getSongNumberInAlbum();
			if(number > 0) {
				if(!songnumber.equals(number)) {
					Response responsefalse = new Response(randomsong.getName(), false);
					if(!responses.contains(responsefalse)) {
						responses.add(responsefalse);
					}
				}
			}
		}
		if(responses.size() < 4) {
			return false;
		}
		
		if(otherArtists.size() == 0) {
			question = context.getString(R.string.question_track_number_of_song_one_artist).replace("#", songnumber.toString()).replace("$", song.getAlbum().getName());
		} else {
			question = context.getString(R.string.question_track_number_of_song_multiple_artists).replace("#", songnumber.toString()).replace("$", song.getAlbum().getName()).replace("@", song.getAlbum().getArtist().getName());
		}
		
		Collections.shuffle(responses);
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_UP).doubleValue();
			
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);

			return true;
		}
		
		return false;
	}
	
	/**
	 * Shows the song and asks for its track number.
	 */
	private boolean addQuestionTypeSongWithTrackNumber(Song song, QuestionType questionType, List<Artist> otherArtists, ArrayList<Song> currentSongs) {
		
		boolean affirmative = true;
		int mode = QUESTIONMODE_TEXT;
		String url = "";
		
		String question;
		Random random = new Random();
		ArrayList<Response> responses = new ArrayList<Response>();
		
		// Se genera la correcta
		Integer songnumber = song.getSongNumberInAlbum();
		Response response = new Response(songnumber.toString(), true);
		responses.add(response);
		
		Album album = song.getAlbum();
		
		// Números de pista incorrectos al azar dentro del álbum
		while(responses.size() < 4) {
			// Wrong numbers are drawn from 1 to getNumberOfSongs(), after rejecting zero and the
			// correct number. An album of 10 songs gives candidates 1 to 10.
			int number = random.nextInt(album.getNumberOfSongs() + 1);
			if(number > 0) {
				if(!songnumber.equals(number)) {
					Response responsefalse = new Response(String.valueOf(number), false);
					if(!responses.contains(responsefalse)) {
						responses.add(responsefalse);
					}
				}
			}
		}
		
		if(otherArtists.size() == 0) {
			question = context.getString(R.string.question_song_with_track_number_one_artist).replace("#", song.getName());
		} else {
			question = "¿Cuál es el número de pista de '#' (de '$')".replace("#", song.getName()).replace("$", song.getAlbum().getArtist().getName());
		}
		
		Collections.shuffle(responses);
		if(gameType != null && questionType != null) {
			Double score = (gameType.getBaseScore()*questionType.getScoreFactor());
			score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_UP).doubleValue();
			Integer timeToAnswer = (int)(gameType.getMaxTimeToAnswer()*questionType.getTimeMultiplierFactor()*10);
			Questionnaire questionnaire = new Questionnaire(song, score, timeToAnswer, affirmative, mode, responses, question, url, gameType.getId());
			questionnaires.add(questionnaire);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Shallow copy: the elements are shared. The list must be an ArrayList or the cast throws
	 * ClassCastException.
	 */
	public static <T> List<T> cloneList(List<T> list) {
		return (List<T>)((ArrayList<T>)list).clone(); 
	}
}
