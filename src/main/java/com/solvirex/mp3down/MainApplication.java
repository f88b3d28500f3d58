/*
 * Fills the shared static fields of Strings at startup, and moves the song list and user settings
 * between the song database, the default SharedPreferences and a JSON file on external storage.
 * loadSettings decodes the bundled texts through CryptoHelper, builds the storage paths and the
 * step-state drawables, and then lets saved preferences override the computed defaults.
 * exportSettings and importSettings read the file path, key names and charset that loadSettings
 * placed in Strings, so they depend on it having run first. initCrashReporter configures ACRA from
 * two decoded pieces. createProgressDrawable and unwrapText are self-contained static helpers.
 */
package com.solvirex.mp3down;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainApplication extends Application {

    /**
     * Default SharedPreferences, assigned by loadSettings and null until then. Only loadSettings
     * reads through this field; importSettings opens its own editor on the same store.
     */
    SharedPreferences prefs;

    /**
     * Builds a two-layer bar: a red band underneath and a green band over it that is clipped from
     * the start edge, so the green part grows with the drawable's level. Each call returns new,
     * unshared instances.
     */
    public static Drawable createProgressDrawable(){
        // Bright, dark, bright from top to bottom, so the band is lighter at its top and bottom
        // edges than in its middle.
        int redColors[] = new int[]{
                0xFFF50300,
                0xFFC8000D,
                0xFFF50300
        };
        GradientDrawable redBand = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,redColors);
        // A corner radius of 5 pixels. The green band below uses the same radius so its outline
        // matches the red one.
        redBand.setCornerRadius(5);

        int greenColors[] = new int[]{
                0xFF00F513,
                0xFF00B90A,
                0xFF00F513
        };

        GradientDrawable greenBand = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,greenColors);
        greenBand.setCornerRadius(5);

        // A ClipDrawable shows nothing at level 0 and its whole content at level 10000. For
        // example, level 2500 reveals the first quarter of the green band from the start edge, and
        // the red band shows through for the rest.
        ClipDrawable clipDrawable = new ClipDrawable(greenBand, Gravity.START, ClipDrawable.HORIZONTAL);
        // Layer order matters: index 0 is drawn first, so red is the background and the clipped
        // green is painted on top of it.
        return new LayerDrawable(new Drawable[]{redBand,clipDrawable});
    }

    // Removes the surrounding wrapper when the text starts with it
    public static String unwrapText(String s){
        // When the prefix matches, the method cuts a fixed nine characters from the front and
        // three from the end, whatever length the decoded prefix pieces have, so those pieces and
        // these counts must stay in step. Text without the prefix is returned unchanged, and a
        // null argument throws.
        return s.startsWith(Strings.lessThan + Strings.wrapPrefix + Strings.wrapPrefixEnd) ? s.substring(9, s.length() - 3) : s;
    }


    /**
     * Writes every stored song and the current in-memory settings as one JSON object to
     * Strings.settingsFile, which importSettings reads back using the same key names. Success and
     * failure are both reported to the user with a short toast.
     */
    static void exportSettings(Context context){

        // Every step, from creating the file through writing it, sits in this try, so any failure
        // ends in the catch below and shows its message in a toast.
        try {
            File file = new File(Strings.settingsFile);
            OutputStream fileOutputStream = null;
            // A false result from createNewFile is only logged. The method still goes on to open
            // the file for writing below.
            if (!file.exists()) {
                if(!file.createNewFile()){
                    Log.e(String.valueOf(55),file.getAbsolutePath());
                }
            }

            JSONObject root = new JSONObject();
            JSONArray songs = new JSONArray();
            JSONObject settings = new JSONObject();

            // Each LinkResolver becomes one JSON object holding its id, title and two stored
            // paths. importSettings uses the two path entries to choose which database call
            // restores the song.
            for(LinkResolver link : SongDatabase.getInstance(context).getAll()) {
                JSONObject song = new JSONObject();
                song.put(Strings.idKey, link.videoId);
                song.put(Strings.titleKey, link.title);
                song.put(CryptoHelper.getInstance().decrypt(context.getString(R.string.kHPdvXzuB)), link.mp3Path);
                song.put(CryptoHelper.getInstance().decrypt(context.getString(R.string.oGIRhQGSQqRV)), link.videoPath);
                songs.put(song);
            }

            //Save settings
            settings.put(Strings.downloadFolderKey, Strings.downloadFolder);
            settings.put(Strings.flag1Key, Strings.suggestionsEnabled);
            settings.put(Strings.flag2Key, Strings.useAltOnWifi);
            settings.put(CryptoHelper.getInstance().decrypt(context.getString(R.string.uUGBPwabbeM)), Strings.useAltOnMobile);
            settings.put(Strings.flag3Key, Strings.embedCover);
            settings.put(CryptoHelper.getInstance().decrypt(context.getString(R.string.CtnDFJfQQfIimi)), Strings.paletteBackground);
            settings.put(Strings.numberSettingKey, Strings.numberSetting);
            // The step order is stored as the text of Arrays.toString, for example {1,2,3,0}
            // becomes "[1, 2, 3, 0]". importSettings strips the first and last character before
            // splitting it.
            settings.put(CryptoHelper.getInstance().decrypt(context.getString(R.string.elWFDieFajdydJZ)), Arrays.toString(Strings.stepIndices));

            // Root layout: one array of songs and one settings object, each under its own decoded
            // key.
            root.put(CryptoHelper.getInstance().decrypt(context.getString(R.string.DGFiDSqInm)), songs);
            root.put(CryptoHelper.getInstance().decrypt(context.getString(R.string.TCxVNnHKYvuDKc)), settings);

            // The false flag truncates any earlier export, so the file only ever holds the latest
            // snapshot.
            fileOutputStream = new FileOutputStream(file, false);
            // The text is encoded with the charset named in Strings.charsetName. If that name is
            // unknown, getBytes throws and the catch below reports it.
            fileOutputStream.write(root.toString().getBytes(Strings.charsetName));
            fileOutputStream.flush();
            fileOutputStream.close();

            // This toast is reached only after the stream has been flushed and closed without an
            // exception.
            Toast.makeText(context, CryptoHelper.getInstance().decrypt(context.getString(R.string.tqxOPGlfGoUv)), Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Reads the file written by exportSettings, adds its songs to the database, then overwrites
     * the in-memory settings and the default SharedPreferences. A missing file is only logged.
     * Every other failure is printed and its message shown in a toast.
     */
    static void importSettings(Context context){
        SharedPreferences.Editor editor;
        FileInputStream fileInputStream;
        BufferedReader reader;
        StringBuilder content;
        File file = new File(Strings.settingsFile);

        // With no file present, nothing changes and the user sees no toast; only the log receives
        // the path.
        if (!file.exists()) {
            Log.e("1.55",file.getAbsolutePath());
        }
        else
        {
            try {
                fileInputStream = new FileInputStream(file);

                reader = new BufferedReader(new InputStreamReader(
                        fileInputStream));

                content = new StringBuilder();
                String temp;
                // readLine drops line terminators, so the lines are joined without separators.
                // This is harmless for a file written by exportSettings, because
                // JSONObject.toString produces no line breaks.
                while ((temp = reader.readLine()) != null) {
                    content.append(temp);
                }
                reader.close();
                fileInputStream.close();
                JSONObject root = new JSONObject(content.toString());

                // getJSONArray throws if the key is missing, and the import then stops before
                // touching the database or the settings.
                JSONArray songs = root.getJSONArray(CryptoHelper.getInstance().decrypt(context.getString(R.string.DGFiDSqInm)));
                // Songs are added one by one. If a later song or the settings block fails, the
                // songs already saved stay in the database.
                for (int i = 0; i < songs.length(); i++){
                    JSONObject song = (JSONObject)songs.get(i);
                    // A song with a non-empty primary path is restored with saveUrl. Only when
                    // that path is absent or empty is the other path tried with saveAltUrl. A song
                    // that has both is saved once, through saveUrl, and a song with neither is
                    // skipped.
                    if (song.has(CryptoHelper.getInstance().decrypt(context.getString(R.string.kHPdvXzuB))) && !song.getString(CryptoHelper.getInstance().decrypt(context.getString(R.string.kHPdvXzuB))).equals("")) {
                        SongDatabase.getInstance(context).saveUrl(song.getString(Strings.idKey), song.getString(CryptoHelper.getInstance().decrypt(context.getString(R.string.kHPdvXzuB))), song.getString(Strings.titleKey));
                    }
                    else if (song.has(CryptoHelper.getInstance().decrypt(context.getString(R.string.oGIRhQGSQqRV))) && !song.getString(CryptoHelper.getInstance().decrypt(context.getString(R.string.oGIRhQGSQqRV))).equals("")) {
                        // Reached only when the first path is missing or empty, so saveAltUrl
                        // never runs for an entry that saveUrl already stored.
                        SongDatabase.getInstance(context).saveAltUrl(song.getString(Strings.idKey), song.getString(CryptoHelper.getInstance().decrypt(context.getString(R.string.oGIRhQGSQqRV))), song.getString(Strings.titleKey));
                    }
                }

                // The settings object is read only after all songs are saved, so an error from
                // here on leaves the imported songs in place.
                JSONObject settings = root.getJSONObject(CryptoHelper.getInstance().decrypt(context.getString(R.string.TCxVNnHKYvuDKc)));

                // Each getter throws when its key is missing or has the wrong type. The fields are
                // overwritten in sequence, so a failure partway leaves the earlier fields changed
                // in memory while SharedPreferences is left untouched.
                Strings.downloadFolder = settings.getString(Strings.downloadFolderKey);
                Strings.suggestionsEnabled = settings.getBoolean(Strings.flag1Key);
                Strings.useAltOnWifi = settings.getBoolean(Strings.flag2Key);
                Strings.useAltOnMobile = settings.getBoolean(CryptoHelper.getInstance().decrypt(context.getString(R.string.uUGBPwabbeM)));
                Strings.embedCover = settings.getBoolean(Strings.flag3Key);
                Strings.paletteBackground = settings.getBoolean(CryptoHelper.getInstance().decrypt(context.getString(R.string.CtnDFJfQQfIimi)));
                Strings.numberSetting = settings.getInt(Strings.numberSettingKey);

                String order = settings.getString(CryptoHelper.getInstance().decrypt(context.getString(R.string.elWFDieFajdydJZ)));
                if(order != null) {
                    // Worked example: "[1, 2, 3, 0]" loses its brackets to give "1, 2, 3, 0", is
                    // split on Strings.listSeparator, and each piece is trimmed to give {1,2,3,0}.
                    // An exported "[]" leaves an empty string, which split turns into one empty
                    // piece, and Integer.valueOf then throws into the catch.
                    String[] values = order.substring(1, order.length() - 1).split(Strings.listSeparator);
                    Strings.stepIndices = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        // A piece that is not a whole number throws NumberFormatException, which
                        // ends the import in the catch below.
                        Strings.stepIndices[i] = Integer.valueOf(values[i].trim());
                    }
                }
                else{
                    Strings.stepIndices = new int[]{1,2,3,0};
                }

                //Save settings
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // Written under the same keys that loadSettings reads, so the imported values also
                // survive a restart.
                editor.putString(Strings.downloadFolderKey, Strings.downloadFolder);
                editor.putBoolean(Strings.flag1Key, Strings.suggestionsEnabled);
                editor.putBoolean(Strings.flag2Key, Strings.useAltOnWifi);
                editor.putBoolean(CryptoHelper.getInstance().decrypt(context.getString(R.string.uUGBPwabbeM)), Strings.useAltOnMobile);
                editor.putBoolean(Strings.flag3Key, Strings.embedCover);
                editor.putBoolean(CryptoHelper.getInstance().decrypt(context.getString(R.string.CtnDFJfQQfIimi)), Strings.paletteBackground);

                editor.putInt(Strings.numberSettingKey, Strings.numberSetting);
                // Arrays.toString gives "[1, 2, 3, 0]". Stripping the brackets stores "1, 2, 3,
                // 0", the bracket-free form that loadSettings splits directly.
                String savedOrder = Arrays.toString(Strings.stepIndices);
                savedOrder = savedOrder.substring(1,savedOrder.length() - 1);
                editor.putString(CryptoHelper.getInstance().decrypt(context.getString(R.string.elWFDieFajdydJZ)), savedOrder);
                // apply writes in the background. The Strings fields already hold the new values,
                // so the app uses them at once.
                editor.apply();

                // Shown only when every step above has completed without an exception.
                Toast.makeText(context, CryptoHelper.getInstance().decrypt(context.getString(R.string.BHGpJqjIqpk)), Toast.LENGTH_SHORT).show();

            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds nothing to the base class, so loadSettings and initCrashReporter run only when another
     * component calls them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Points ACRA's form URI at the address made by joining two decoded pieces, and limits each
     * crash report to the fields listed below.
     */
    public void initCrashReporter(){
        // Both pieces are decoded again here, so the URI can be built even when loadSettings has
        // not run yet.
        Strings.reportTargetStart = CryptoHelper.getInstance().decrypt(getString(R.string.vnXpSxlGg));
        Strings.reportTargetEnd = CryptoHelper.getInstance().decrypt(getString(R.string.ZKgNELSEDOwc));

        ACRAConfiguration config = new ACRAConfiguration();
        // The URI is the plain concatenation of the two pieces, with nothing added between them.
        config.setFormUri(Strings.reportTargetStart + Strings.reportTargetEnd);
        // Only these eight fields are collected. The package, version code, stack trace and device
        // or OS details go into every report, and no other field does.
        config.setCustomReportContent(new ReportField[]{ReportField.PACKAGE_NAME, ReportField.APP_VERSION_CODE, ReportField.STACK_TRACE, ReportField.BRAND, ReportField.BUILD,
                ReportField.PHONE_MODEL, ReportField.PRODUCT, ReportField.ANDROID_VERSION});

        // Must receive this Application instance. Crashes that happen before this call are not
        // reported through this configuration.
        ACRA.init(this, config);

    }

    /**
     * Decodes the bundled texts into Strings, computes the storage paths, builds the step
     * drawables, and finally overrides the user settings with saved preferences. Later assignments
     * read fields set earlier in the method, so the order of the steps matters.
     */
    public void loadSettings(){

        // Fetched first because the preference reads at the end of this method go through this
        // field.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Decode the bundled texts
        Strings.MP3 = CryptoHelper.getInstance().decrypt(getString(R.string.WXVtsOiwOdbS));
        // Each value goes through the same steps: getString reads the resource, and CryptoHelper's
        // shared instance turns it into the text stored in Strings.
        Strings.MP4 = CryptoHelper.getInstance().decrypt(getString(R.string.BpAkHCUXyLvTJyk));
        Strings.wrapPrefixEnd = CryptoHelper.getInstance().decrypt(getString(R.string.OjDFthIaBu));
        Strings.songKey = CryptoHelper.getInstance().decrypt(getString(R.string.xIxMVQreKikP));
        Strings.typeKey = CryptoHelper.getInstance().decrypt(getString(R.string.wOAUZvbosNAY));
        Strings.progressKey = CryptoHelper.getInstance().decrypt(getString(R.string.igEXiWuoTBIIM));
        Strings.requestIdKey = CryptoHelper.getInstance().decrypt(getString(R.string.EhrUvwZLynNDUE));
        // The divider must be set before text211, text212 and text216 further down, which remove
        // or collapse it.
        Strings.divider = CryptoHelper.getInstance().decrypt(getString(R.string.RsXJKfrv));
        Strings.errorMessageKey = CryptoHelper.getInstance().decrypt(getString(R.string.HscxHVkSueBr));
        Strings.sizeUnit = CryptoHelper.getInstance().decrypt(getString(R.string.PIsRGzuy));
        Strings.text9 = CryptoHelper.getInstance().decrypt(getString(R.string.pwxyxInUQLJCeJ));
        Strings.serviceAction = CryptoHelper.getInstance().decrypt(getString(R.string.LNhzNoQGjra));
        Strings.threadName = CryptoHelper.getInstance().decrypt(getString(R.string.HyOYgZeJl));
        // Needed by the step-order parsing at the end of this method and by importSettings, which
        // both split on this separator.
        Strings.listSeparator = CryptoHelper.getInstance().decrypt(getString(R.string.pfDmPeoekAOvEm));
        Strings.providerSuffix = CryptoHelper.getInstance().decrypt(getString(R.string.tabOgfONKbFL));
        // BooleanUtils.toBoolean returns true only for the recognised true words such as "true",
        // "yes", "on" or "y", ignoring case. Any other text, and null, gives false.
        Strings.unrestricted = BooleanUtils.toBoolean(CryptoHelper.getInstance().decrypt(getString(R.string.bcEZgcjWXcjAp)));
        Strings.completedText = CryptoHelper.getInstance().decrypt(getString(R.string.YravXGChDlS));
        Strings.downloadingText = CryptoHelper.getInstance().decrypt(getString(R.string.QIMEMYOrALOwu));
        Strings.pendingText = CryptoHelper.getInstance().decrypt(getString(R.string.EcqaqVDxiJIg));
        Strings.adsEnabled = BooleanUtils.toBoolean(CryptoHelper.getInstance().decrypt(getString(R.string.IHAUleCMaHOSoem)));
        // unescapeJava turns Java escape sequences in the decoded text, such as backslash-n, into
        // the characters they stand for.
        Strings.text16 = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.usrbkAauZGQRl)));
        Strings.text17 = CryptoHelper.getInstance().decrypt(getString(R.string.NcmVxrZqwb));
        // Must come before resourcePath, settingsFile and downloadFolder, which join the external
        // storage path with this separator.
        Strings.pathSeparator = CryptoHelper.getInstance().decrypt(getString(R.string.LzJlrNsoXc));
        // Built from literals rather than decoded. Together with wrapPrefix and wrapPrefixEnd,
        // this forms the prefix that unwrapText tests for.
        Strings.lessThan = String.valueOf('<');
        Strings.tagEndMarker = String.valueOf('>');
        Strings.wrapPrefix = CryptoHelper.getInstance().decrypt(getString(R.string.XxixVRlqwbtC));
        Strings.text18 = CryptoHelper.getInstance().decrypt(getString(R.string.jNiZWSnPvTN));
        Strings.preparingText = CryptoHelper.getInstance().decrypt(getString(R.string.Wcvytkxg));
        Strings.errorText = CryptoHelper.getInstance().decrypt(getString(R.string.QkhHJTITHiBy));
        Strings.errorSeparator = CryptoHelper.getInstance().decrypt(getString(R.string.armTlkvYij));
        Strings.noLinkMessage = CryptoHelper.getInstance().decrypt(getString(R.string.tbUuteFMtrNF));
        Strings.extensionSeparator = CryptoHelper.getInstance().decrypt(getString(R.string.KNxgYRVr));
        Strings.mp3Extension = CryptoHelper.getInstance().decrypt(getString(R.string.zYCvGYUlyavzaN));
        Strings.mp4Extension = CryptoHelper.getInstance().decrypt(getString(R.string.YDDyqcmT));
        Strings.invalidCharReplacement = CryptoHelper.getInstance().decrypt(getString(R.string.fDCduZGYl));
        Strings.apiBaseUrl = CryptoHelper.getInstance().decrypt(getString(R.string.JkjqLcyNiz));
        Strings.apiPath = CryptoHelper.getInstance().decrypt(getString(R.string.iOfCzfrixMpI));
        Strings.apiQuery = CryptoHelper.getInstance().decrypt(getString(R.string.kcixzAvclSkrHQI));
        Strings.linkKey = CryptoHelper.getInstance().decrypt(getString(R.string.ItIOJmSIgP));

        Strings.altLinkKey = CryptoHelper.getInstance().decrypt(getString(R.string.TJKIozDekh));
        Strings.firstHeaderName = CryptoHelper.getInstance().decrypt(getString(R.string.cSrdNzHlBqKgF));
        Strings.firstHeaderValue = CryptoHelper.getInstance().decrypt(getString(R.string.ggVCSZcD));
        Strings.secondHeaderName = CryptoHelper.getInstance().decrypt(getString(R.string.HjKYBwpa));
        Strings.idKey = CryptoHelper.getInstance().decrypt(getString(R.string.PyOMVnYmylN));
        Strings.secondHeaderValue = CryptoHelper.getInstance().decrypt(getString(R.string.nPLhvUUhvgB));
        Strings.coverMimeType = CryptoHelper.getInstance().decrypt(getString(R.string.rZIyREbxsL));
        Strings.closingMarker = CryptoHelper.getInstance().decrypt(getString(R.string.NdoWmhyEoit));
        Strings.progressSuffix = CryptoHelper.getInstance().decrypt(getString(R.string.fPxTcjhoWHBIDia));
        Strings.resourceServiceName = CryptoHelper.getInstance().decrypt(getString(R.string.gvCJsuOU));
        Strings.resourceAction = CryptoHelper.getInstance().decrypt(getString(R.string.rEyTbZGZTQfyY));
        Strings.locationHeader = CryptoHelper.getInstance().decrypt(getString(R.string.mtdXDXEhrN));
        Strings.checkUrl = CryptoHelper.getInstance().decrypt(getString(R.string.DXHuggCdKG));
        Strings.requestMethod = CryptoHelper.getInstance().decrypt(getString(R.string.KBkXJXPDbGWE));
        Strings.plusToken = CryptoHelper.getInstance().decrypt(getString(R.string.HfXFAvIdrY));
        Strings.charset = CryptoHelper.getInstance().decrypt(getString(R.string.NQtRFDBL));
        Strings.spaceTokenA = CryptoHelper.getInstance().decrypt(getString(R.string.KGdkJvYYGPh));
        Strings.spaceTokenB = CryptoHelper.getInstance().decrypt(getString(R.string.NouUNzxPHMRZR));
        Strings.spaceTokenC = CryptoHelper.getInstance().decrypt(getString(R.string.ycSSXBbpmxqc));
        Strings.spaceTokenD = CryptoHelper.getInstance().decrypt(getString(R.string.XTHenVDJvvGBZBw));
        Strings.baseUrl = CryptoHelper.getInstance().decrypt(getString(R.string.JFjzVjauWdJMoVy));
        Strings.searchPath = CryptoHelper.getInstance().decrypt(getString(R.string.CJzlhrdHjsYiP));
        Strings.cutMarkerA = CryptoHelper.getInstance().decrypt(getString(R.string.QVeslygKIRKo));
        Strings.titleKey = CryptoHelper.getInstance().decrypt(getString(R.string.SzQQjXNsxpzPGS));
        Strings.cutMarkerB = CryptoHelper.getInstance().decrypt(getString(R.string.zFtsTXaMvXQ));
        Strings.lyricsTagA = CryptoHelper.getInstance().decrypt(getString(R.string.AKGSjotgq));
        Strings.lyricsTagB = CryptoHelper.getInstance().decrypt(getString(R.string.qwpliCrm));
        Strings.textStartMarker = CryptoHelper.getInstance().decrypt(getString(R.string.LsRiNTurwQ));
        Strings.tagCloseMarker = CryptoHelper.getInstance().decrypt(getString(R.string.FkyfjnLYMvIoO));
        Strings.lyricsStartMarker = CryptoHelper.getInstance().decrypt(getString(R.string.BwwoBzcE));
        Strings.lyricsStartPart = CryptoHelper.getInstance().decrypt(getString(R.string.VDIrqnORdwRFXB));
        Strings.linkEndMarker = CryptoHelper.getInstance().decrypt(getString(R.string.qqXaiwAUHHPKg));
        Strings.htmlStartMarker = CryptoHelper.getInstance().decrypt(getString(R.string.qvxiKlyWa));
        Strings.htmlMidMarker = CryptoHelper.getInstance().decrypt(getString(R.string.kNpZGlJtqjmSBxH));
        Strings.defaultSuggestion1 = CryptoHelper.getInstance().decrypt(getString(R.string.uKOkINaCCl));
        Strings.defaultSuggestion2 = CryptoHelper.getInstance().decrypt(getString(R.string.mhQCfERDFHKt));
        Strings.defaultSuggestion3 = CryptoHelper.getInstance().decrypt(getString(R.string.dvkKegSGN));
        Strings.defaultSuggestion4 = CryptoHelper.getInstance().decrypt(getString(R.string.FdykeRQeIcdvfm));
        Strings.defaultSuggestion5 = CryptoHelper.getInstance().decrypt(getString(R.string.PQyPqoOZmVAU));
        Strings.suggestionUrl = CryptoHelper.getInstance().decrypt(getString(R.string.mKhbOzkJWVY));

        Strings.suggestionColumn = CryptoHelper.getInstance().decrypt(getString(R.string.UiOoUFVeqrzl));
        Strings.searchHint = CryptoHelper.getInstance().decrypt(getString(R.string.WWCwaUHk));
        Strings.primaryPrefix = CryptoHelper.getInstance().decrypt(getString(R.string.mfJiAeRHjnOKjJP));
        Strings.secondaryPrefix = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.SjceyiGp)));
        Strings.LINK_PREFIX = CryptoHelper.getInstance().decrypt(getString(R.string.DvSHPzmVd));
        Strings.pendingLabel = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.gFgkujxxLD)));
        Strings.progressLabel = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.AicdNPhzsLO)));
        Strings.percentSuffix = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.UethOlMwY)));
        Strings.downloadLabel = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.bkfLaipxE)));
        Strings.openLabel = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.fMGBeFhyDw)));
        Strings.stopLabel = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.xsodHMsFmVmvC)));

        // The external storage root, the separator and a decoded name are joined, so pathSeparator
        // must already be set by this point.
        Strings.resourcePath = Environment.getExternalStorageDirectory().getAbsolutePath() + Strings.pathSeparator
                + CryptoHelper.getInstance().decrypt(getString(R.string.flSAbWso));

        // This is the file that exportSettings writes and importSettings reads. It lives directly
        // under the external storage root.
        Strings.settingsFile = Environment.getExternalStorageDirectory().getAbsolutePath()
                + Strings.pathSeparator + CryptoHelper.getInstance().decrypt(getString(R.string.FYbNNkFLXdWaf));

        Strings.previewLabel = CryptoHelper.getInstance().decrypt(getString(R.string.SQDEfVHHVb));

        // Also assigned in initCrashReporter from the same resource, so either method leaves the
        // same value.
        Strings.reportTargetStart = CryptoHelper.getInstance().decrypt(getString(R.string.vnXpSxlGg));
        Strings.previewIdleLabel = CryptoHelper.getInstance().decrypt(getString(R.string.vtNjxzoEujiN));
        Strings.stepsTitle = CryptoHelper.getInstance().decrypt(getString(R.string.BBgVOybDYaJL));
        Strings.stepLabelPrefix = CryptoHelper.getInstance().decrypt(getString(R.string.LsEyIXNpbR));
        Strings.countdownSuffix = CryptoHelper.getInstance().decrypt(getString(R.string.HQsTMfYZZS));
        Strings.openPrimaryError = CryptoHelper.getInstance().decrypt(getString(R.string.QiMXyFhPRcgDbS));
        // This computed folder is only the default. Near the end of the method, a saved download
        // folder preference replaces it when one exists.
        Strings.downloadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + Strings.pathSeparator
                + CryptoHelper.getInstance().decrypt(getString(R.string.wZtKlTclNXykIIq));
        Strings.openSecondaryError = CryptoHelper.getInstance().decrypt(getString(R.string.dDVxPSNRLFyy));
        Strings.deleteIcon = CryptoHelper.getInstance().decrypt(getString(R.string.QaMGLndNIMdNb));
        Strings.deleteLabel = CryptoHelper.getInstance().decrypt(getString(R.string.ilcHiqbFgByEV));
        Strings.resumeIcon = CryptoHelper.getInstance().decrypt(getString(R.string.GbZwcGnUYThnIW));
        Strings.primaryBadge = CryptoHelper.getInstance().decrypt(getString(R.string.RbKMFQyoyneuCLB));
        Strings.altBadge = CryptoHelper.getInstance().decrypt(getString(R.string.GpNoEXiRfQXYCQ));
        Strings.queuedStatus = CryptoHelper.getInstance().decrypt(getString(R.string.EpaOScJDhB));
        Strings.progressStatus = CryptoHelper.getInstance().decrypt(getString(R.string.fSZuqBMKjqFevyi));
        Strings.completedStatus = CryptoHelper.getInstance().decrypt(getString(R.string.yNEIABpzwubOQ));
        Strings.selectionOperator = CryptoHelper.getInstance().decrypt(getString(R.string.ShYvGSkZKjN));
        Strings.selectionPlaceholder = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.snOfkJAZqbgMgkV)));
        Strings.ARG_PLACEHOLDER = CryptoHelper.getInstance().decrypt(getString(R.string.JegYmXEPUej));
        Strings.EQUALS = CryptoHelper.getInstance().decrypt(getString(R.string.ktELkAdCCE));
        Strings.PARAM_SEPARATOR = CryptoHelper.getInstance().decrypt(getString(R.string.TnaZVFOVX));
        Strings.PAGE_PARAM = CryptoHelper.getInstance().decrypt(getString(R.string.zrlkEEovR));
        Strings.QUERY_PARAM = CryptoHelper.getInstance().decrypt(getString(R.string.VISifLnJjhg));
        Strings.COLUMN_ALT_URL = CryptoHelper.getInstance().decrypt(getString(R.string.RvScatraqvcQWp));
        Strings.COLUMN_NAME = CryptoHelper.getInstance().decrypt(getString(R.string.ilcIyeWrwsl));
        Strings.COLUMN_TIME = CryptoHelper.getInstance().decrypt(getString(R.string.JbYagNCRyMSBBfL));
        Strings.COLUMN_URL = CryptoHelper.getInstance().decrypt(getString(R.string.kpNZXDNhDv));
        Strings.KEY_TITLE = CryptoHelper.getInstance().decrypt(getString(R.string.feExCoenbuX));
        Strings.KEY_ID = CryptoHelper.getInstance().decrypt(getString(R.string.ZPoNLOtXCO));

        Strings.fontAssetPath = CryptoHelper.getInstance().decrypt(getString(R.string.MmNwIFyjBcNZQl));
        // Needs fontAssetPath from the line above. The Typeface is created once and shared through
        // Strings.
        Strings.iconTypeface = Typeface.createFromAsset(getAssets(), Strings.fontAssetPath);

        // These database and preset values are unescaped as well, so any escape sequences in the
        // decoded text become real characters.
        Strings.CREATE_TABLE_FORMAT = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.nuWLdmrsHTiliVN)));
        Strings.SELECT_URLS_FORMAT = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.ZMjyUUaSGg)));
        Strings.DATABASE_NAME = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.HoENXTDGsfMmrpt)));
        Strings.TABLE_NAME = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.UuyNlIqJYhVYaQt)));
        Strings.DATE_FORMAT = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.CtVlPLpD)));
        Strings.TIME_ZONE = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.GiKFGFFkTF)));
        Strings.FIRST_PRESET_URL = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.DeVVdNfnoetkkhG)));
        Strings.SECOND_PRESET_URL = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.mKFkKYxnffji)));
        Strings.THIRD_PRESET_URL = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.HSQMMIfYwQrh)));
        Strings.FOURTH_PRESET_URL = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.KeRJaGbkUGm)));
        Strings.FIFTH_PRESET_URL = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.BtEZnKScl)));

        Strings.FILTER_SUFFIX = CryptoHelper.getInstance().decrypt(getString(R.string.nyCDOkaDqRu));
        // Taken from the platform's own localized cancel text instead of a decoded resource.
        Strings.resumeLabel = getString(android.R.string.cancel);
        Strings.KEY_DATE = CryptoHelper.getInstance().decrypt(getString(R.string.beSYoismrQYNGJT));
        Strings.KEY_DETAILS = CryptoHelper.getInstance().decrypt(getString(R.string.EPWqVRSDcU));
        Strings.KEY_ERROR = CryptoHelper.getInstance().decrypt(getString(R.string.FLDFsDAedB));
        Strings.KEY_ITEMS = CryptoHelper.getInstance().decrypt(getString(R.string.knJeWSFjrGRRXU));
        Strings.KEY_ITEM_ID = CryptoHelper.getInstance().decrypt(getString(R.string.hKkhBDnEEAEyiC));
        Strings.KEY_NEXT_PAGE = CryptoHelper.getInstance().decrypt(getString(R.string.EbpCtPYbfWJsH));
        Strings.KEY_PICTURE = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.ejDaSumIiIr)));

        Strings.KEY_PICTURES = CryptoHelper.getInstance().decrypt(getString(R.string.QrnZsqjwLGwC));
        Strings.KEY_RESOURCE = CryptoHelper.getInstance().decrypt(getString(R.string.bKjLpaAnBV));
        Strings.KEY_TITLE_PICTURE = CryptoHelper.getInstance().decrypt(getString(R.string.OMNPDKPpwO));
        Strings.KEY_URL = CryptoHelper.getInstance().decrypt(getString(R.string.bpYQwBLFLaPT));
        Strings.KEY_CHANNEL_TITLE = CryptoHelper.getInstance().decrypt(getString(R.string.uCFmgYETGqG));
        Strings.text132 = CryptoHelper.getInstance().decrypt(getString(R.string.EXvmVseece));
        Strings.SEARCH_URL = CryptoHelper.getInstance().decrypt(getString(R.string.tVjMkupTBVDdAS));
        Strings.SOURCE_TAG = CryptoHelper.getInstance().decrypt(getString(R.string.tyotkupvxokjzR));
        Strings.converterUrl = CryptoHelper.getInstance().decrypt(getString(R.string.xzCDrMVBnJALR));
        Strings.converterQuery = CryptoHelper.getInstance().decrypt(getString(R.string.OAdnTUEqleNMNH));
        Strings.detailsUrl = CryptoHelper.getInstance().decrypt(getString(R.string.dWbKqvgbm));
        Strings.statisticsKey = CryptoHelper.getInstance().decrypt(getString(R.string.ntYrlNvQBaM));

        Strings.viewCountKey = CryptoHelper.getInstance().decrypt(getString(R.string.mSQXbbTxs));
        Strings.likeCountKey = CryptoHelper.getInstance().decrypt(getString(R.string.hLfRbQnjFxn));
        Strings.dislikeCountKey = CryptoHelper.getInstance().decrypt(getString(R.string.ppSAaTGYxVZ));
        Strings.viewsLabel = CryptoHelper.getInstance().decrypt(getString(R.string.LwMZMavjnSFMLf));

        Strings.resourceMarker = CryptoHelper.getInstance().decrypt(getString(R.string.RFVmDqInRMoN));
        Strings.flag1Key = CryptoHelper.getInstance().decrypt(getString(R.string.fwTIEqbWCDt));
        Strings.flag2Key = CryptoHelper.getInstance().decrypt(getString(R.string.PirZqmXJXtJLfyZ));
        Strings.flag3Key = CryptoHelper.getInstance().decrypt(getString(R.string.vUzpJvSiLAA));
        Strings.downloadFolderKey = CryptoHelper.getInstance().decrypt(getString(R.string.fkIETpBJHhWCv));
        Strings.connectionFailedText = CryptoHelper.getInstance().decrypt(getString(R.string.oQwzsyauJv));
        Strings.resourceStartedText = CryptoHelper.getInstance().decrypt(getString(R.string.bxWavCOVOuinouA));

        Strings.resourceDoneText = CryptoHelper.getInstance().decrypt(getString(R.string.VOLOzMEzXCAAPYc));
        Strings.resourceRetryText = CryptoHelper.getInstance().decrypt(getString(R.string.XwPSUAzlaP));
        Strings.resourceFailedText = CryptoHelper.getInstance().decrypt(getString(R.string.VllSmJTxkOEhnQN));
        Strings.lyricsSearchingText = CryptoHelper.getInstance().decrypt(getString(R.string.FPthCeZsLPrJu));
        Strings.lyricsNotFoundText = CryptoHelper.getInstance().decrypt(getString(R.string.nViCEfgOcgmpLIi));
        Strings.permissionDeniedText = CryptoHelper.getInstance().decrypt(getString(R.string.OzqJkOxoIrzpSiu));
        Strings.settingsTitle = CryptoHelper.getInstance().decrypt(getString(R.string.lcbXnjjAlEyOY));
        Strings.charsetName = CryptoHelper.getInstance().decrypt(getString(R.string.PjjJYvfNmZzXYZg));
        Strings.suggestionsLabel = CryptoHelper.getInstance().decrypt(getString(R.string.wJmURnwFq));
        Strings.altOnWifiLabel = CryptoHelper.getInstance().decrypt(getString(R.string.navAuCzV));
        Strings.altOnMobileLabel = CryptoHelper.getInstance().decrypt(getString(R.string.oijGMheW));
        Strings.embedCoverLabel = CryptoHelper.getInstance().decrypt(getString(R.string.EpcKioPoDTCibGg));
        Strings.paletteLabel = CryptoHelper.getInstance().decrypt(getString(R.string.qgIISwZgVMtnGJ));
        Strings.showStepsLabel = CryptoHelper.getInstance().decrypt(getString(R.string.FEHOwsbJnGtDQV));

        Strings.downloadFolderLabel = CryptoHelper.getInstance().decrypt(getString(R.string.GUpKBtGvYlXPS));
        Strings.searchPageTitle = CryptoHelper.getInstance().decrypt(getString(R.string.wdrQXYNBahG));
        Strings.downloadsPageTitle = CryptoHelper.getInstance().decrypt(getString(R.string.zyLIyEnLslDQGVx));
        Strings.hrefMarker = CryptoHelper.getInstance().decrypt(getString(R.string.IYarkTqnHv));
        Strings.text163 = CryptoHelper.getInstance().decrypt(getString(R.string.vLVgJQYyfpdw));
        Strings.numberSettingKey = CryptoHelper.getInstance().decrypt(getString(R.string.quTxhoAmh));
        Strings.text164 = CryptoHelper.getInstance().decrypt(getString(R.string.GeMKIHhEwRUcy));

        Strings.reportTargetEnd = CryptoHelper.getInstance().decrypt(getString(R.string.ZKgNELSEDOwc));

        Strings.text165 = CryptoHelper.getInstance().decrypt(getString(R.string.zfvhbhDeam));
        Strings.text166 = CryptoHelper.getInstance().decrypt(getString(R.string.adoReywNzO));
        Strings.text167 = CryptoHelper.getInstance().decrypt(getString(R.string.ArRaZufPamhjBLj));
        Strings.text168 = CryptoHelper.getInstance().decrypt(getString(R.string.iYgcdnvYjCkP));
        Strings.text169 = CryptoHelper.getInstance().decrypt(getString(R.string.qdbvsbbNOpmuJz));
        Strings.text170 = CryptoHelper.getInstance().decrypt(getString(R.string.pAvpGOcq));
        Strings.text171 = CryptoHelper.getInstance().decrypt(getString(R.string.ACNfpgDnV));
        Strings.text172 = CryptoHelper.getInstance().decrypt(getString(R.string.hbPAzvYgJpfdi));
        Strings.text173 = CryptoHelper.getInstance().decrypt(getString(R.string.afJCbFCrCGd));
        Strings.text174 = CryptoHelper.getInstance().decrypt(getString(R.string.rRSiZoRLaBd));
        Strings.text175 = CryptoHelper.getInstance().decrypt(getString(R.string.DINuWIKJsbHpVN));
        Strings.text176 = CryptoHelper.getInstance().decrypt(getString(R.string.IhNOmurQOt));
        Strings.text177 = CryptoHelper.getInstance().decrypt(getString(R.string.kjbWATSZYr));
        Strings.text178 = CryptoHelper.getInstance().decrypt(getString(R.string.gLrheknHjBffvG));
        Strings.text179 = CryptoHelper.getInstance().decrypt(getString(R.string.NfPxKMrSDGsiI));
        Strings.text180 = CryptoHelper.getInstance().decrypt(getString(R.string.wASNFnVsai));

        Strings.text181 = CryptoHelper.getInstance().decrypt(getString(R.string.TJFBIwaFnOuSNL));
        Strings.text182 = CryptoHelper.getInstance().decrypt(getString(R.string.FhrvKJvhrUjWsv));
        Strings.text183 = CryptoHelper.getInstance().decrypt(getString(R.string.IOVsJvAy));

        Strings.text184 = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.WKyqmpXFsevqk)));
        Strings.text185 = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.muwodvUUql)));
        Strings.text186 = CryptoHelper.getInstance().decrypt(getString(R.string.khcugbMrreEnz));
        Strings.text187 = CryptoHelper.getInstance().decrypt(getString(R.string.UDcgYbbPn));
        Strings.text188 = CryptoHelper.getInstance().decrypt(getString(R.string.RROxuoMmMGk));
        Strings.text189 = CryptoHelper.getInstance().decrypt(getString(R.string.OBuNWwaZnSUj));
        Strings.text190 = CryptoHelper.getInstance().decrypt(getString(R.string.grcDysqZHQ));
        Strings.text191 = CryptoHelper.getInstance().decrypt(getString(R.string.AMxmGnuX));
        Strings.text192 = CryptoHelper.getInstance().decrypt(getString(R.string.akDyHKBddDalwcU));
        Strings.text193 = CryptoHelper.getInstance().decrypt(getString(R.string.iabDydnseRVWQWJ));

        Strings.text194 = CryptoHelper.getInstance().decrypt(getString(R.string.vrRvYtUR));
        Strings.text195 = CryptoHelper.getInstance().decrypt(getString(R.string.mFGwLSanvgVCDi));

        Strings.text196 = CryptoHelper.getInstance().decrypt(getString(R.string.SbneJJQXSEKXr));
        Strings.text197 = CryptoHelper.getInstance().decrypt(getString(R.string.USHMcnWT));
        Strings.text198 = CryptoHelper.getInstance().decrypt(getString(R.string.HbowwnSjoTKCV));
        Strings.text199 = CryptoHelper.getInstance().decrypt(getString(R.string.omPfiDOLXa));

        // A fixed suffix is appended to the decoded label.
        Strings.versionLabel = CryptoHelper.getInstance().decrypt(getString(R.string.ZKYnzaKGst)) + " 1.55";
        // Depends on text9, which is decoded earlier in this method.
        Strings.versionUrl = Strings.text9 + CryptoHelper.getInstance().decrypt(getString(R.string.layHTXEWedcG));
        Strings.text201 = CryptoHelper.getInstance().decrypt(getString(R.string.FXVIgJeW));

        // Joins text16 and text17 from earlier with two more decoded pieces. text16 has already
        // been unescaped, while the other parts are used as decoded.
        Strings.text202 = Strings.text16 + CryptoHelper.getInstance().decrypt(getString(R.string.ccgcyHlZnn)) + Strings.text17 + CryptoHelper.getInstance().decrypt(getString(R.string.nxabrNIqygg));

        Strings.text203 = CryptoHelper.getInstance().decrypt(getString(R.string.BGiSOrWBd));
        // Same conversion rules as the other flags: only a recognised true word enables it.
        Strings.regionCheckDisabled = BooleanUtils.toBoolean(CryptoHelper.getInstance().decrypt(getString(R.string.NTdLYlwp)));

        Strings.text204 = CryptoHelper.getInstance().decrypt(getString(R.string.oIVPWEfAQpHrm));
        Strings.text205 = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.QNTyKUMnAS)));
        Strings.text206 = CryptoHelper.getInstance().decrypt(getString(R.string.tQECLinMzRlqq));
        Strings.text207 = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.EiAAyGYjE)));
        Strings.text208 = CryptoHelper.getInstance().decrypt(getString(R.string.ZVMGXfwOLcD));

        Strings.text209 = CryptoHelper.getInstance().decrypt(getString(R.string.mCafMAonAIX));
        Strings.text210 = CryptoHelper.getInstance().decrypt(getString(R.string.QmsqjraE));

        // Every occurrence of the divider is removed, not only doubled ones. This relies on the
        // divider being set earlier in the method.
        Strings.text211 = CryptoHelper.getInstance().decrypt(getString(R.string.dLGCUmEPeUXAQaz)).replace(Strings.divider, "");
        Strings.text212 = CryptoHelper.getInstance().decrypt(getString(R.string.mXfMuqbf)).replace(Strings.divider, "");
        Strings.text213 = CryptoHelper.getInstance().decrypt(getString(R.string.tMrILklqgrC));

        Strings.text214 = CryptoHelper.getInstance().decrypt(getString(R.string.mUiboXMONKA));
        Strings.text215 = CryptoHelper.getInstance().decrypt(getString(R.string.dhRssoEPERteai));

        // Doubled dividers are collapsed into one
        Strings.text216 = CryptoHelper.getInstance().decrypt(getString(R.string.WrHCWycJnb)).replace(Strings.divider + Strings.divider, Strings.divider);

        Strings.text217 = CryptoHelper.getInstance().decrypt(getString(R.string.BLTYjibOy));

        Strings.text218 = CryptoHelper.getInstance().decrypt(getString(R.string.OwtuWFKOini));
        Strings.text219 = CryptoHelper.getInstance().decrypt(getString(R.string.xDjbLBkIQshyu));
        Strings.text220 = CryptoHelper.getInstance().decrypt(getString(R.string.SDxEWTLNHI));
        Strings.text221 = CryptoHelper.getInstance().decrypt(getString(R.string.iZIeROfURuZQz));
        Strings.text222 = CryptoHelper.getInstance().decrypt(getString(R.string.QlHkFfqHdeWQxd));
        Strings.text223 = CryptoHelper.getInstance().decrypt(getString(R.string.PWrMdDfu));
        Strings.text224 = CryptoHelper.getInstance().decrypt(getString(R.string.jpLAZPhAXCsji));
        Strings.text225 = CryptoHelper.getInstance().decrypt(getString(R.string.qgkkFzVzbDpS));
        Strings.text226 = CryptoHelper.getInstance().decrypt(getString(R.string.XCaoSCfAWdrykXN));
        Strings.text227 = CryptoHelper.getInstance().decrypt(getString(R.string.bKMlzlHipiGujTl));
        Strings.text228 = CryptoHelper.getInstance().decrypt(getString(R.string.rEeKTQOUKWlOpK));

        // Builds the drawables and uses no decoded text, so its position among the string
        // assignments does not matter.
        initDrawableStates();

        Strings.text229 = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.ifKGIaDBAal)));
        Strings.text230 = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decrypt(getString(R.string.GMElZzmEgkCB)));

        // Saved preferences override what was set above. Defaults when a key is absent:
        // downloadFolder keeps the computed path, suggestionsEnabled and embedCover are true, the
        // other four settings are false, and numberSetting is 1.
        Strings.downloadFolder = prefs.getString(Strings.downloadFolderKey, Strings.downloadFolder);
        Strings.suggestionsEnabled = prefs.getBoolean(Strings.flag1Key, true);
        Strings.useAltOnWifi = prefs.getBoolean(Strings.flag2Key, false);
        // The key is decoded again here, and exportSettings and importSettings decode the same
        // resource. All three therefore address the same preference.
        Strings.useAltOnMobile = prefs.getBoolean(CryptoHelper.getInstance().decrypt(getString(R.string.uUGBPwabbeM)), false);
        Strings.embedCover = prefs.getBoolean(Strings.flag3Key, true);
        Strings.paletteBackground = prefs.getBoolean(CryptoHelper.getInstance().decrypt(getString(R.string.CtnDFJfQQfIimi)), false);
        Strings.showStrategySteps = prefs.getBoolean(CryptoHelper.getInstance().decrypt(getString(R.string.SSKClPajmNlEyG)), false);
        Strings.numberSetting = prefs.getInt(Strings.numberSettingKey, 1);

        // A null default marks "never saved", which chooses the fallback order below.
        String order = prefs.getString(CryptoHelper.getInstance().decrypt(getString(R.string.elWFDieFajdydJZ)), null);
        if(order != null) {
            // No brackets are stripped here, because importSettings saves the order without them.
            // For example, "1, 2, 3, 0" splits and trims into {1,2,3,0}.
            String[] values = order.split(Strings.listSeparator);
            Strings.stepIndices = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                // This parse sits outside any try, so a non-numeric saved piece throws
                // NumberFormatException out of loadSettings.
                Strings.stepIndices[i] = Integer.valueOf(values[i].trim());
            }
        }
        else{
            // The fallback order, four entries long, is the same one importSettings uses.
            Strings.stepIndices = new int[]{1,2,3,0};
        }

    }

    /**
     * Creates the four step-state looks and stores them in Strings. Each is a single shared
     * instance, so every view that uses one shares that one object.
     */
    private void initDrawableStates(){

        // Radius in pixels. It is used only for the two top corners of each shape.
        int radius = 2;

        GradientDrawable stepDrawable = new GradientDrawable();
        stepDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. The top corners are rounded by 2, and the bottom corners stay
        // square.
        stepDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        // An opaque light grey for the plain step state.
        stepDrawable.setColor(Color.argb(255, 224,224,224));
        Strings.stepDrawable = stepDrawable;

        GradientDrawable failedDrawable = new GradientDrawable();
        failedDrawable.setShape(GradientDrawable.RECTANGLE);
        failedDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        // An opaque red for the failed state. The shape matches the plain step, so only the colour
        // changes.
        failedDrawable.setColor(Color.argb(255, 239,83,80));
        Strings.stepFailedDrawable = failedDrawable;

        GradientDrawable doneDrawable = new GradientDrawable();
        doneDrawable.setShape(GradientDrawable.RECTANGLE);
        doneDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        // An opaque green for the done state, with the same shape.
        doneDrawable.setColor(Color.argb(255, 102,187,106));
        Strings.stepDoneDrawable = doneDrawable;

        GradientDrawable blinkOnDrawable = new GradientDrawable();
        blinkOnDrawable.setShape(GradientDrawable.RECTANGLE);
        blinkOnDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        // The visible frame of the blink: an opaque yellow.
        blinkOnDrawable.setColor(Color.argb(255, 255,238,88));

        GradientDrawable blinkOffDrawable = new GradientDrawable();
        blinkOffDrawable.setShape(GradientDrawable.RECTANGLE);
        blinkOffDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        // Colour 0 is ARGB zero, which is fully transparent, so this frame hides the step during
        // the blink.
        blinkOffDrawable.setColor(0);

        // Alternates between the yellow and the transparent frame
        Strings.stepActiveDrawable = new AnimationDrawable();
        // Each frame lasts 200 ms, making a 400 ms cycle. An AnimationDrawable loops by default
        // but does not play until start() is called on it.
        Strings.stepActiveDrawable.addFrame(blinkOnDrawable, 200);
        Strings.stepActiveDrawable.addFrame(blinkOffDrawable, 200);

    }
}
