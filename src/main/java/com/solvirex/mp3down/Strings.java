package com.solvirex.mp3down;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Shared static settings for the whole app. No field has an initializer except stateFlag01 to
 * stateFlag03, so every String, Drawable and array here reads as null until some other code
 * assigns it.
 */
class Strings {

	/**
	 * Appended to spaceTokenA and to spaceTokenB in LyricsSearchTask, so only those joined pairs
	 * are turned into spaces, never plusToken on its own.
	 */
	static String plusToken;
	/**
	 * Passed as the encoding name to URLEncoder.encode. An unsupported name throws, and the lyrics
	 * search then ends with a null result.
	 */
	static String charset;
	/**
	 * A and B are matched only when followed by plusToken. C and D are matched alone, and C is
	 * also part of the search-page start marker.
	 */
	static String spaceTokenA;
	static String spaceTokenB;
	static String spaceTokenC;
	static String spaceTokenD;

	/**
	 * The search address is built as baseUrl + searchPath + pathSeparator + encoded key. The
	 * lyrics page address is baseUrl followed directly by the scraped link, so both must agree on
	 * where slashes go.
	 */
	static String baseUrl;
	/**
	 * Also used inside the closing lyrics tag, between tagCloseMarker and lyricsTagA.
	 */
	static String pathSeparator;
	static String searchPath;
	
	static int[] indexTable;
	static int countValue;
	
	static Typeface typefaceMain;
	
	/**
	 * The song key is cut just before each marker, A first, then B. A missing marker leaves the
	 * key unchanged.
	 */
	static String cutMarkerA;
	static String cutMarkerB;
	
	static String lyricsTagA;
	static String lyricsTagB;
	
	static String textStartMarker;
	/**
	 * Used as the end bound of both the title and the lyrics body, and as the start of the closing
	 * lyrics tag.
	 */
	static String tagCloseMarker;
	/**
	 * The parser steps only one character past this marker, so it is expected to be a single
	 * character.
	 */
	static String tagEndMarker;
	
	/**
	 * Read together with lyricsStartPart. The parser skips seven characters from where this pair
	 * starts before the link address begins, so changing its length moves the address.
	 */
	static String lyricsStartMarker;
	static String lyricsStartPart;
	/**
	 * The link address ends just before the first occurrence of this marker.
	 */
	static String linkEndMarker;
	
	/**
	 * Matched as htmlStartMarker + spaceTokenC + htmlMidMarker. If that exact join is absent, the
	 * search yields null.
	 */
	static String htmlStartMarker;
	static String htmlMidMarker;
	
	static Drawable mainDrawable;
	static AnimationDrawable loadingAnimation;
	static Drawable altDrawable;
	static Drawable extraDrawable;
	
	/**
	 * Flags 04 to 09 have no initializer, which in Java also makes them start false.
	 */
	static boolean stateFlag01 = false;
	static boolean stateFlag02 = false;
	static boolean stateFlag03 = false;
	
	static boolean stateFlag04;
	static boolean stateFlag05;
	static boolean stateFlag06;
	static boolean stateFlag07;
	static boolean stateFlag08;
	static boolean stateFlag09;
	
	static String constText239;
	static String constText238;
	static String constText237;
	static String constText236;
	static String constText235;
	static String constText234;
	static String constText233;
	static String constText232;
	static String constText231;
	static String constText230;
	static String constText229;
	static String constText228;
	static String constText227;
	static String constText226;
	static String constText225;
	static String constText224;
	static String constText223;
	static String constText222;
	static String constText221;
	static String constText220;
	static String constText219;
	static String constText218;
	static String constText217;
	static String constText216;
	static String constText215;
	static String constText214;
	static String constText213;
	static String constText212;
	static String constText211;
	static String constText210;
	static String constText209;
	static String constText208;
	static String constText207;
	static String constText206;
	static String constText205;
	static String constText204;
	static String constText203;
	static String constText202;
	static String constText201;
	static String constText200;
	static String constText199;
	static String constText198;
	static String constText197;
	static String constText196;
	static String constText195;
	static String constText194;
	static String constText193;
	static String constText192;
	static String constText191;
	static String constText190;
	static String constText189;
	static String constText188;
	static String constText187;
	static String constText186;
	static String constText185;
	static String constText184;
	static String constText183;
	static String constText182;
	static String constText181;
	static String constText180;
	static String constText179;
	static String constText178;
	static String constText177;
	static String constText176;
	static String constText175;
	static String constText174;
	static String constText173;
	static String constText172;
	static String constText171;
	static String constText170;
	static String constText169;
	static String constText168;
	static String constText167;
	static String constText166;
	static String constText165;
	static String constText164;
	static String constText163;
	static String constText162;
	static String constText161;
	static String constText160;
	static String constText159;
	static String constText158;
	static String constText157;
	static String constText156;
	static String constText155;
	static String constText154;
	static String constText153;
	static String constText152;
	static String constText151;
	static String constText150;
	static String constText149;
	static String constText148;
	static String constText147;
	static String constText146;
	static String constText145;
	static String constText144;
	static String constText143;
	static String constText142;
	static String constText141;
	static String constText140;
	static String constText139;
	static String constText138;
	static String constText137;
	static String constText136;
	static String constText135;
	static String constText134;
	static String constText133;
	static String constText132;
	static String constText131;
	static String constText130;
	static String constText129;
	static String constText128;
	static String constText127;
	static String constText126;
	static String constText125;
	static String constText124;
	static String constText123;
	static String constText122;
	static String constText121;
	static String constText120;
	static String constText119;
	static String constText118;
	static String constText117;
	static String constText116;
	static String constText115;
	static String constText114;
	static String constText113;
	static String constText112;
	static String constText111;
	static String constText110;
	static String constText109;
	static String constText108;
	static String constText107;
	static String constText106;
	static String constText105;
	static String constText104;
	static String constText103;
	static String constText102;
	static String constText101;
	static String constText100;
	static String constText99;
	static String constText98;
	static String constText97;
	static String constText96;
	static String constText95;
	static String constText94;
	static String constText93;
	static String constText92;
	static String constText91;
	static String constText90;
	static String constText89;
	static String constText88;
	static String constText87;
	static String constText86;
	static String constText85;
	static String constText84;
	static String constText83;
	static String constText82;
	static String constText81;
	static String constText80;
	static String constText79;
	static String constText78;
	static String constText77;
	static String constText76;
	static String constText75;
	static String constText74;
	static String constText73;
	static String constText72;
	static String constText71;
	static String constText70;
	static String constText69;
	static String constText68;
	static String constText67;
	static String constText66;
	static String constText65;
	static String constText64;
	static String constText63;
	static String constText62;
	static String constText61;
	static String constText60;
	static String constText59;
	static String constText58;
	static String constText57;
	static String constText56;
	static String constText55;
	static String constText54;
	static String constText53;
	static String constText52;
	static String constText51;
	static String constText50;
	static String constText49;
	static String constText48;
	static String constText47;
	static String constText46;
	static String constText45;
	static String constText44;
	static String constText43;
	static String constText42;
	static String constText41;
	static String constText40;
	static String constText39;
	static String constText38;
	static String constText37;
	static String constText36;
	static String constText35;
	static String constText34;
	static String constText33;
	static String constText32;
	static String constText31;
	static String constText30;
	static String constText29;
	static String constText28;
	static String constText27;
	static String constText26;
	static String constText25;
	static String constText24;
	static String constText23;
	static String constText22;
	static String constText21;
	static String constText20;
	static String constText19;
	static String constText18;
	static String constText17;
	static String constText16;
	static String constText15;
	static String constText14;
	static String constText13;
	static String constText12;
	static String constText11;
	static String constText10;
	static String constText09;
	static String constText08;
	static String constText07;
	static String constText06;
	static String constText05;
	static String constText04;
	static String constText03;
	static String constText02;
	static String constText01;

}
