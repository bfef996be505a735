/*
 * Holds string constants named for intent actions, extras and name postfixes; the class is final
 * and has only static fields. Most values equal their constant names, but a few keys are
 * lower-case and REMOTE_WIDGET is a full dotted name, so code on both ends should use the
 * constants rather than retyped literals.
 */
package wj.app.respluginapp.nulec;

public final class IntentFields {
	/**
	 * The values carry no separator, so any code combining them with another name must supply its
	 * own.
	 */
	public static final String		CAR_CHANGE_POSTFIX								= "CAR_CHANGE";
	public static final String		REQUEST_POSTFIX									= "REQUEST";
	public static final String		TRACK_ID_CHANGE_POSTFIX							= "TRACK_ID_CHANGE";
	public static final String		SHOW_MAIN										= "SHOW_MAIN";
	public static final String		VOICE_RECOGNIZE_RESULT							= "VOICE_RECOGNIZE_RESULT";

	/**
	 * Bare words without a package prefix, unlike REMOTE_WIDGET.
	 */
	public static final String		PLAY											= "PLAY";
	public static final String		PAUSE											= "PAUSE";
	public static final String		CONNECTION_STATUS								= "CONNECTION_STATUS";

	/**
	 * Ends with a dot, unlike Constants.PACKAGE_NAME_MAIN, so a name appended to it forms a dotted
	 * identifier directly.
	 */
	public static final String		PACKAGE_MAIN_NAME								= "wj.app.main.";
	public static final String		OWNID											= "OWNID";
	public static final String		HARDWARE_CONNECTION								= "HARDWARE_CONNECTION";
	public static final String		AVAILABLE_UPDATES								= "AVAILABLE_UPDATES";
	public static final String		NO_UPDATES										= "NO_UPDATES";
	public static final String		DESCRIPTION_UPDATES								= "DESCRIPTION_UPDATES";
	public static final String		COUNT_UPDATES									= "COUNT_UPDATES";
	public static final String		CHECK_FINISHED									= "CHECK_FINISHED";
	public static final String		LOCK											= "LOCK";
	public static final String		UNLOCK											= "UNLOCK";
	public static final String		UNBIND											= "UNBIND";
	public static final String		SCAN_APPLICATION_LIST_COMPLETE					= "SCAN_APPLICATION_LIST_COMPLET";
	public static final String		SCAN_APPLICATION_LIST_COMPLETE_NEED_REINIT		= "SCAN_APPLICATION_LIST_COMPLETE_NEED_REINIT";
	public static final String		SCAN_APPLICATION_LIST_NEW_APP					= "SCAN_APPLICATION_LIST_NEW_APP";

	public static final String		AVAILABLE_MAPS									= "AVAILABLE_MAPS";
	public static final String		MAPS_OUTDATED									= "MAPS_OUTDATED";
	public static final String		ROADS_OUTDATED									= "ROADS_OUTDATED";
	public static final String		AUDIO_OUTDATED									= "AUDIO_OUTDATED";

	/**
	 * Spells out the PACKAGE_MAIN_NAME prefix as a literal, so it does not follow that constant if
	 * it changes.
	 */
	public static final String		REMOTE_WIDGET									= "wj.app.main.REMOTEWIDGET";
	public static final String		REMOVE_USERS									= "REMOVE_USERS";
	public static final String		ADD_USERS										= "ADD_USERS";

	public static final String		MENU_HIDE										= "MENU_HIDE";
	public static final String		MENU_SHOW										= "MENU_SHOW";

	/**
	 * Lower-case values such as this one, message_uid, car_id and the keys from width to token
	 * differ from their constant names; intent extras are looked up by exact, case-sensitive
	 * string.
	 */
	public static final String		DIALOG_UID										= "dialog_uid";
	public static final String		DIALOGS											= "DIALOGS";
	public static final String		UNREAD											= "UNREAD";

	public static final String		NEW_DIALOG										= "NEW_DIALOG";
	public static final String		FRIENDS											= "FRIENDS";
	public static final String		PROFILE											= "PROFILE";
	public static final String		MESSAGES										= "MESSAGES";
	public static final String		MESSAGE_UID										= "message_uid";
	public static final String		NEW_MESSAGE										= "NEW_MESSAGE";

	public static final String		NEW_APP											= "NEW_APP";
	public static final String		APPS											= "APPS";
	public static final String		COUNT_APPS										= "COUNT_APPS";
	public static final String		DESCRIPTION_APPS								= "DESCRIPTION_APPS";
	public static final String		DOWNLOAD_APP									= "DOWNLOAD_APP";
	public static final String		DOWNLOAD											= "DOWNLOAD";
	public static final String		DOWNLOAD_COMPLETE								= "DOWNLOAD_COMPLETE";
	public static final String		DOWNLOAD_SIZE									= "DOWNLOAD_SIZE";

	public static final String		DOWNLOAD_APP_COUNT								= "DOWNLOAD_APP_COUNT";
	public static final String		DOWNLOAD_APP_CUR								= "DOWNLOAD_APP_CUR";

	public static final String		CAR_ID											= "car_id";
	public static final String		DATA											= "DATA";
	public static final String		VOICE_RESPONSE									= "VOICE_RESPONSE";

	public static final String		ONLINE_RADIO_REQUEST							= "ONLINE_RADIO_REQUEST";
	public static final String		ONLINE_RADIO_ANSWER								= "ONLINE_RADIO_ANSWER";

	public static final String		WIDTH											= "width";
	public static final String		HEIGHT											= "height";
	public static final String		REPLY_TO										= "reply_to";
	public static final String		TOKEN											= "token";
	public static final String 		CONTENT_TYPE									= "CONTENT_TYPE";
}
