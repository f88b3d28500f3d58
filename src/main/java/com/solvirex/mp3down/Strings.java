/*
 * Holds the app's shared configuration as mutable static fields with no methods: text markers,
 * URLs, labels, keys, flags and drawables that other classes read and write directly. Readers
 * depend on these values being assigned before they run. LyricsSearchTask reads one group of them
 * to build its two request URLs and to cut HTML apart. There, a null marker passed to indexOf
 * throws and the task reports failure, while a null concatenated into a URL or pattern becomes the
 * literal text "null".
 */
package com.solvirex.mp3down;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Shared static settings for the whole app. No field has an initializer except unrestricted to
 * regionCheckDisabled, so every String, Drawable and array here reads as null until some other code
 * assigns it.
 */
class Strings {

	/**
	 * LyricsSearchTask appends plusToken to spaceTokenA and to spaceTokenB and replaces each pair
	 * with a space, then replaces spaceTokenC and spaceTokenD alone, so changing plusToken changes
	 * what the first two replacements match.
	 */
	static String plusToken;
	/**
	 * Passed to URLEncoder.encode when LyricsSearchTask encodes the search key; charsetName below
	 * is a separate field that this task does not read.
	 */
	static String charset;
	static String spaceTokenA;
	static String spaceTokenB;
	/**
	 * Also used as the middle piece of the search page start pattern, htmlStartMarker +
	 * spaceTokenC + htmlMidMarker, so it serves two roles in LyricsSearchTask.
	 */
	static String spaceTokenC;
	static String spaceTokenD;

	/**
	 * Prefixes both requests in LyricsSearchTask: the search URL is baseUrl + searchPath +
	 * pathSeparator + encoded key, and the lyrics page is baseUrl + the extracted address.
	 */
	static String baseUrl;
	/**
	 * Also sits inside the closing lyrics pattern, tagCloseMarker + pathSeparator + lyricsTagA +
	 * tagEndMarker.
	 */
	static String pathSeparator;
	static String searchPath;
	
	static int[] stepIndices;
	static int numberSetting;
	
	static Typeface iconTypeface;
	
	/**
	 * Each cuts the search key at its first occurrence, cutMarkerA first; a marker that is absent
	 * leaves the key whole.
	 */
	static String cutMarkerA;
	static String cutMarkerB;
	
	/**
	 * Opening pattern is tagCloseMarker + lyricsTagA + " " + lyricsTagB; the closing pattern
	 * reuses lyricsTagA, so both must agree for the slice between them to work.
	 */
	static String lyricsTagA;
	static String lyricsTagB;
	
	/**
	 * Searched twice per page: the first match leads to the title, the next one to the lyrics
	 * body.
	 */
	static String textStartMarker;
	/**
	 * Ends both the title and the lyrics body, and starts the opening and closing search result
	 * patterns.
	 */
	static String tagCloseMarker;
	/**
	 * Closes the closing lyrics pattern, and the body text begins one character after its first
	 * match.
	 */
	static String tagEndMarker;
	
	/**
	 * Concatenated with lyricsStartPart to find the result link; the address is read from seven
	 * characters past that match up to linkEndMarker.
	 */
	static String lyricsStartMarker;
	static String lyricsStartPart;
	static String linkEndMarker;
	
	/**
	 * Joined with spaceTokenC between them; the search page is cut to start at this pattern, and a
	 * page without it yields no lyrics.
	 */
	static String htmlStartMarker;
	static String htmlMidMarker;
	
	static Drawable stepDrawable;
	static AnimationDrawable stepActiveDrawable;
	static Drawable stepFailedDrawable;
	static Drawable stepDoneDrawable;
	
	/**
	 * The six settings after these three have no initializer, which in Java also makes them
	 * start false.
	 */
	static boolean unrestricted = false;
	static boolean adsEnabled = false;
	static boolean regionCheckDisabled = false;
	
	static boolean suggestionsEnabled;
	static boolean useAltOnWifi;
	static boolean embedCover;
	static boolean useAltOnMobile;
	static boolean paletteBackground;
	static boolean showStrategySteps;
	
	static String charsetName;
	static String divider;
	static String downloadFolder;
	static String downloadFolderKey;
	static String flag1Key;
	static String flag2Key;
	static String flag3Key;
	static String fontAssetPath;
	static String idKey;
	static String text230;
	static String text229;
	static String text228;
	static String text227;
	static String text226;
	static String text225;
	static String text224;
	static String text223;
	static String text222;
	static String text221;
	static String text220;
	static String text219;
	static String text218;
	static String text217;
	static String text216;
	static String text215;
	static String text214;
	static String text213;
	static String text212;
	static String text211;
	static String text210;
	static String text209;
	static String text208;
	static String text207;
	static String text206;
	static String text205;
	static String text204;
	static String text203;
	static String text202;
	static String text201;
	static String versionUrl;
	static String text199;
	static String text198;
	static String text197;
	static String text196;
	static String text195;
	static String text194;
	static String text193;
	static String text192;
	static String text191;
	static String text190;
	static String text189;
	static String text188;
	static String text187;
	static String text186;
	static String text185;
	static String text184;
	static String text183;
	static String text182;
	static String text181;
	static String text180;
	static String text179;
	static String text178;
	static String text177;
	static String text176;
	static String text175;
	static String text174;
	static String text173;
	static String text172;
	static String text171;
	static String text170;
	static String text169;
	static String text168;
	static String text167;
	static String text166;
	static String text165;
	static String text164;
	static String text163;
	static String hrefMarker;
	static String downloadsPageTitle;
	static String searchPageTitle;
	static String downloadFolderLabel;
	static String showStepsLabel;
	static String paletteLabel;
	static String embedCoverLabel;
	static String altOnMobileLabel;
	static String altOnWifiLabel;
	static String suggestionsLabel;
	static String settingsTitle;
	static String permissionDeniedText;
	static String lyricsNotFoundText;
	static String lyricsSearchingText;
	static String resourceFailedText;
	static String resourceRetryText;
	static String resourceDoneText;
	static String resourceStartedText;
	static String connectionFailedText;
	static String resourceMarker;
	static String viewsLabel;
	static String dislikeCountKey;
	static String likeCountKey;
	static String viewCountKey;
	static String statisticsKey;
	static String detailsUrl;
	static String converterQuery;
	static String converterUrl;
	static String SOURCE_TAG;
	static String SEARCH_URL;
	static String text132;
	static String KEY_CHANNEL_TITLE;
	static String KEY_URL;
	static String KEY_TITLE_PICTURE;
	static String KEY_RESOURCE;
	static String KEY_PICTURES;
	static String KEY_PICTURE;
	static String KEY_NEXT_PAGE;
	static String KEY_ITEM_ID;
	static String KEY_ITEMS;
	static String KEY_ERROR;
	static String KEY_DETAILS;
	static String KEY_DATE;
	static String FILTER_SUFFIX;
	static String FIFTH_PRESET_URL;
	static String FOURTH_PRESET_URL;
	static String THIRD_PRESET_URL;
	static String SECOND_PRESET_URL;
	static String FIRST_PRESET_URL;
	static String TIME_ZONE;
	static String DATE_FORMAT;
	static String TABLE_NAME;
	static String DATABASE_NAME;
	static String SELECT_URLS_FORMAT;
	static String CREATE_TABLE_FORMAT;
	static String KEY_ID;
	static String KEY_TITLE;
	static String COLUMN_URL;
	static String COLUMN_TIME;
	static String COLUMN_NAME;
	static String COLUMN_ALT_URL;
	static String QUERY_PARAM;
	static String PAGE_PARAM;
	static String PARAM_SEPARATOR;
	static String EQUALS;
	static String ARG_PLACEHOLDER;
	static String selectionPlaceholder;
	static String selectionOperator;
	static String completedStatus;
	static String progressStatus;
	static String queuedStatus;
	static String altBadge;
	static String primaryBadge;
	static String resumeIcon;
	static String deleteLabel;
	static String deleteIcon;
	static String openSecondaryError;
	static String openPrimaryError;
	static String countdownSuffix;
	static String stepLabelPrefix;
	static String stepsTitle;
	static String previewIdleLabel;
	static String previewLabel;
	static String stopLabel;
	static String openLabel;
	static String downloadLabel;
	static String percentSuffix;
	static String progressLabel;
	static String pendingLabel;
	static String LINK_PREFIX;
	static String secondaryPrefix;
	static String primaryPrefix;
	static String searchHint;
	static String suggestionColumn;
	static String suggestionUrl;
	static String defaultSuggestion5;
	static String defaultSuggestion4;
	static String defaultSuggestion3;
	static String defaultSuggestion2;
	static String defaultSuggestion1;
	static String lessThan;
	static String listSeparator;
	static String numberSettingKey;
	static String reportTargetEnd;
	static String reportTargetStart;
	static String resourcePath;
	static String resumeLabel;
	static String settingsFile;
	static String titleKey;
	static String versionLabel;
	static String wrapPrefix;
	static String wrapPrefixEnd;
	static String constText50;
	static String constText49;
	static String constText48;
	static String constText47;
	static String constText46;
	static String constText45;
	static String constText44;
	static String requestMethod;
	static String checkUrl;
	static String locationHeader;
	static String resourceAction;
	static String resourceServiceName;
	static String progressSuffix;
	static String closingMarker;
	static String coverMimeType;
	static String secondHeaderValue;
	static String secondHeaderName;
	static String firstHeaderValue;
	static String firstHeaderName;
	static String altLinkKey;
	static String linkKey;
	static String apiQuery;
	static String apiPath;
	static String apiBaseUrl;
	static String invalidCharReplacement;
	static String mp4Extension;
	static String mp3Extension;
	static String extensionSeparator;
	static String noLinkMessage;
	static String errorSeparator;
	static String errorText;
	static String preparingText;
	static String text18;
	static String text17;
	static String text16;
	static String pendingText;
	static String downloadingText;
	static String completedText;
	static String providerSuffix;
	static String threadName;
	static String serviceAction;
	static String text9;
	static String sizeUnit;
	static String errorMessageKey;
	static String requestIdKey;
	static String progressKey;
	static String typeKey;
	/**
	 * Unrelated to the local variable named songKey in LyricsSearchTask, which never reads or
	 * writes this field.
	 */
	static String songKey;
	static String MP4;
	static String MP3;

}
