/*
 * Collects app-wide string and pattern constants: directory paths under the /WayJournal root, some
 * built by joining the directory-name constants, plus package names, genre labels, and the date
 * format and regular expressions for timestamped video file names. FILENAME_DATE_FORMAT produces
 * the timestamp shape that DATE_REGEXP and the second group of VIDEO_FILE_NAME_REGEXP accept.
 */
package wj.app.respluginapp.nulec;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class Constants {
	// do not change
	public static final String		WAY_JOURNAL_DIR									= "/WayJournal";

	// path and directory names for Navigator
	public static final String		WAY_JOURNAL_NAV_DIRNAME							= "Navigator";
	/**
	 * Resolves to "/WayJournal/Navigator".
	 */
	public static final String		WAY_JOURNAL_NAV_DIR								= WAY_JOURNAL_DIR
																							+ "/"
																							+ WAY_JOURNAL_NAV_DIRNAME;
	public static final String		WAY_JOURNAL_NAV_PIN_DIR							= WAY_JOURNAL_NAV_DIR
																							+ "/"
																							+ WAY_JOURNAL_DIR
																							+ "/"
																							+ WAY_JOURNAL_NAV_DIRNAME;
	public static final String		WAY_JOURNAL_NAV_PIN_DIRNAME						= "Pins";
	public static final String		WAY_JOURNAL_NAV_GROUPS_DIRNAME					= "groups";
	public static final String		WAY_JOURNAL_NAV_POLYGONS_DIRNAME				= "polygons";
	public static final String		WAY_JOURNAL_NAV_PATHWAYS_DIRNAME				= "Pathways";

	// audio
	public static final String		WAY_JOURNAL_AUDIO_DIRNAME						= "Audio";
	public static final String		WAY_JOURNAL_AUDIO_FMRADIO_DIRNAME				= "FmRadio";
	public static final String		WAY_JOURNAL_AUDIO_ONLINERAIOD_DIRNAME			= "OnlineRadio";
	public static final String		WAY_JOURNAL_AUDIO_TRACKS_DIRNAME				= "AudioTracks";

	// video path and directory names 
	public static final String		WAY_JOURNAL_VIDEO_DIRNAME						= "Video";
	/**
	 * Resolves to "/WayJournal/Video", and the locked directory below it resolves to
	 * "/WayJournal/Video/Locked".
	 */
	public static final String		WAY_JOURNAL_VIDEO_DIR							= WAY_JOURNAL_DIR
																							+ "/"
																							+ WAY_JOURNAL_VIDEO_DIRNAME;
	public static final String		WAY_JOURNAL_LOCKED_VIDEO_DIRNAME				= "Locked";
	public static final String		WAY_JOURNAL_LOCKED_VIDEO_DIR					= WAY_JOURNAL_VIDEO_DIR
																							+ "/"
																							+ WAY_JOURNAL_LOCKED_VIDEO_DIRNAME;

	// directory name for graphhopper maps
	public static final String		WAY_JOURNAL_NAV_MAP_DIRNAME						= "graphhopper/maps";

	/**
	 * Written as a literal rather than built from WAY_JOURNAL_DIR, so changing that constant does
	 * not change this one; the trailing slash lets a file name be appended directly.
	 */
	public static final String		AUTO_PATH										= "/WayJournal/Auto/";

	// do not change
	public static final String		ROADS_FLAG_FILE									= "roads.flag";

	/**
	 * Its value equals its name, as do the values of TYPE_APP and PICK_APP_RESPONSE.
	 */
	public static final String		PACKAGE_NAME_APP								= "PACKAGE_NAME_APP";
	public static final String		PACKAGE_NAME_MASK								= "wj.app";
	public static final String		PACKAGE_NAME_MAIN								= "wj.app.main";
	public static final String		PACKAGE_NAME_NAVIGATOR							= "wj.app.navigator";
	public static final String		PACKAGE_NAME_SOCIALNET							= "wj.app.socialnet";
	public static final String		PACKAGE_OSM_NAME_MASK							= "net.osmand";
	public static final String		PACKAGE_OSM_PACKAGE								= "net.osmand";

	public static final String		TYPE_APP										= "TYPE_APP";

	public static final String		PICK_APP_RESPONSE								= "PICK_APP_RESPONSE";

	/**
	 * Same as PACKAGE_NAME_MASK plus a trailing dot, so a startsWith test with it does not match a
	 * package that begins with "wj.app" followed by other letters.
	 */
	public static final String		WJ_PACKAGE_SHARED_PART							= "wj.app.";
	public static final String		WJ_NAVI_DEF_MAPTYPE								= "RU-gh";

	public static final String		GCM_SENDER_ID									= "YOUR_GCM_SENDER_ID";

	/**
	 * Genre labels are Russian display text; any comparison against them must use these exact
	 * Cyrillic strings.
	 */
	public static final String		GENRE_POP										= "Популярная";
	public static final String		GENRE_FOLK										= "Народная";
	public static final String		GENRE_CLASSIC									= "Классическая";
	public static final String		GENRE_ROCK										= "Рок";
	public static final String		GENRE_FAVORITE									= "Избранное";
	public static final String		GENRE_GOP										= "Шансон";
	public static final String		GENRE_HOUSE										= "Хаус";
	public static final String		GENRE_ETHNIC									= "Этническая";
	public static final String		GENRE_RAP										= "Рэп";
	public static final String		GENRE_RETRO										= "Ретро";
	public static final String		GENRE_DANCE										= "Танцевальная";
	public static final String		GENRE_JAZZ										= "Джаз";
	public static final String		GENRE_NEWS										= "Новости";

	
	/**
	 * Produces an eight-digit date, an underscore, a six-digit 24-hour time, another underscore
	 * and a numeric zone offset such as +0100; Locale.ENGLISH keeps the digits ASCII so
	 * DATE_REGEXP can match them.
	 */
	public static final SimpleDateFormat	FILENAME_DATE_FORMAT	= new SimpleDateFormat("yyyyMMdd_HHmmss_Z",
																			Locale.ENGLISH);

	/**
	 * Group 1 is everything before the first underscore (letters, digits, hyphens), and group 2 is
	 * the timestamp. For "abc-1_12345678_123456_+0100.mp4", group 1 is "abc-1" and group 2 is
	 * "12345678_123456_+0100". CASE_INSENSITIVE also accepts ".MP4".
	 */
	public static final Pattern		VIDEO_FILE_NAME_REGEXP	= Pattern.compile("([0-9a-zA-Z-]+)_([0-9]+_[0-9]+_[+-]?[0-9]+)\\.mp4",
																	Pattern.CASE_INSENSITIVE);

	/**
	 * Requires an underscore right after the UUID, but group 1 excludes it; the pattern is
	 * unanchored, so find() can locate the UUID anywhere in a name.
	 */
	public static final Pattern		UUID_REGEXP	= Pattern.compile("([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12})_");

	/**
	 * Unanchored, so with find() it pulls the timestamp out of a longer file name.
	 */
	public static final Pattern		DATE_REGEXP	= Pattern.compile("([0-9]{8}_[0-9]{6}_[+-]?[0-9]+)");
}
