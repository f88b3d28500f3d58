package com.solvirex.mp3down;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class SongSearcher {
	
	private final SearchCallback listener;
	private final Context context;
	private String[] keys = null;
	private int keyIndex = 0;

	private String nextPage = null;
	private String baseQuery = null;
	private boolean endOfItems = false;
	private boolean appendFilter = false;

	SongSearcher(SearchCallback listener, Context context, boolean appendFilter) {
		this.listener = listener;
		this.context = context;
		this.appendFilter = appendFilter;
		keys = new String[] {
				CryptoHelper.getInstance().decrypt(this.context.getString(R.string.uujzPJOGlThdTID)),
				CryptoHelper.getInstance().decrypt(this.context.getString(R.string.xkVuPUOo)),
				CryptoHelper.getInstance().decrypt(this.context.getString(R.string.uPHOtRbZHoGeLuE)),
				CryptoHelper.getInstance().decrypt(this.context.getString(R.string.XWGjxhsh)),
				CryptoHelper.getInstance().decrypt(this.context.getString(R.string.xlsKqQiyJPj)),
				CryptoHelper.getInstance().decrypt(this.context.getString(R.string.JAwUVCgPeOo))
		};
	}

	void search(String query, boolean newSearch) {
		if (newSearch) {
			nextPage = null;
			endOfItems = false;
			new ResultsTask().execute(query);
		} else {
			new ResultsTask().execute();
		}
	}

	private class ResultsTask extends AsyncTask<String, Void, ArrayList<LinkResolver>> {

		@SuppressLint("SimpleDateFormat")
		@Override
		protected ArrayList<LinkResolver> doInBackground(String... params) {
			return parseResults(params);
		}

		@SuppressLint("SimpleDateFormat")
		protected ArrayList<LinkResolver> parseResults(String... params) {
			ArrayList<LinkResolver> results;
			boolean nostalgiaMode = DeviceInfo.getInstance(context).flagged && !Strings.unrestricted;

			if (nostalgiaMode) {

				results = new ArrayList<LinkResolver>();
				try {

					String query = params[0];

					if (query.equals(Strings.defaultSuggestion1)) {
						query = "";
					} else if (query.equals(Strings.defaultSuggestion2)) {
						query = "";
					} else if (query.equals(Strings.defaultSuggestion3)) {
						query = "";
					} else if (query.equals(Strings.defaultSuggestion4)) {
						query = "";
					} else if (query.equals(Strings.defaultSuggestion5)) {
						query = "";
					}

					String queryUrl = MainApplication.unwrapText(CryptoHelper.getInstance().decrypt(context.getString(R.string.qepujmSubcK))) +
							URLEncoder.encode(query, Strings.charset);
					
					String html = HttpUtil.downloadString(queryUrl);
					String[] htmlParts = html.split("<div class=\"play-item");

					Pattern titlePattern = Pattern.compile("<a href[^>]*>([^<>]+)");
					Pattern uriPattern = Pattern.compile("(https:\\/\\/freemusicarchive\\.org\\/music\\/download\\/[^\"]*)");

					for (String chunk : htmlParts) {

						try {

							String youtubeTitle = "";
							int matchCount = 0;
							Matcher titleMatcher = titlePattern.matcher(chunk);

							while (titleMatcher.find()) {
								if (matchCount == 0) {
									youtubeTitle += titleMatcher.group(1) + " - ";
								} else if (matchCount == 1) {
									youtubeTitle += titleMatcher.group(1);
								} else {
									break;
								}
								matchCount++;
							}

							String youtubeDescription = youtubeTitle + " [freemusicarchive.org]";

							Matcher uriMatcher = uriPattern.matcher(chunk);
							if (uriMatcher.find()) {

								String uri = uriMatcher.group(1);
								LinkResolver resolver = new LinkResolver("free", youtubeTitle, 
									"", youtubeDescription, "", "", "", 
									0, "", "", false, false);
								resolver.resolvedUrl = uri;

								SongDatabase songDatabase = SongDatabase.getInstance(context);
								boolean[] urlFlags = songDatabase.getUrlFlags(youtubeTitle);
								if (urlFlags[0] || urlFlags[1]) {

									resolver.mp3Done = urlFlags[0];
									resolver.videoDone = urlFlags[1];

								}
								results.add(resolver);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {

				results = new ArrayList<LinkResolver>();
				try {

					String query = null;

					if (params.length > 0) {
						query = params[0];
					}

					String queryUrl = null;
					if (query == null) {
						if (endOfItems) {
							return null;
						} else {
							queryUrl = baseQuery + Strings.PARAM_SEPARATOR + Strings.PAGE_PARAM + Strings.EQUALS + nextPage;
						}
					} else {
						if (query.equals(Strings.defaultSuggestion1)) {
							queryUrl = Strings.FIRST_PRESET_URL + keys[keyIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Strings.defaultSuggestion2)) {
							queryUrl = Strings.SECOND_PRESET_URL + keys[keyIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Strings.defaultSuggestion3)) {
							queryUrl = Strings.THIRD_PRESET_URL + keys[keyIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Strings.defaultSuggestion4)) {
							queryUrl = Strings.FOURTH_PRESET_URL + keys[keyIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Strings.defaultSuggestion5)) {
							queryUrl = Strings.FIFTH_PRESET_URL + keys[keyIndex];
							baseQuery = null;
							nextPage = null;
						} else {
							queryUrl = Strings.SEARCH_URL + keys[keyIndex] + Strings.PARAM_SEPARATOR +
									Strings.QUERY_PARAM + Strings.EQUALS +
									URLEncoder.encode(query, Strings.charset);
							baseQuery = null;
							nextPage = null;
						}
					}

					if (DeviceInfo.getInstance(context).flagged && !Strings.unrestricted) {
						queryUrl += Strings.FILTER_SUFFIX;
					}

					String html = HttpUtil.downloadString(queryUrl);
					JSONObject json = new JSONObject(html);
					// fall back to the next key while the response reports an error
					while (json.has(Strings.KEY_ERROR) && keyIndex < keys.length - 1) {

						keyIndex++;
						queryUrl = queryUrl.replace(keys[keyIndex - 1], keys[keyIndex]);
						
						if (appendFilter) {
							queryUrl += Strings.FILTER_SUFFIX;
						}
						
						html = HttpUtil.downloadString(queryUrl);
						json = new JSONObject(html);

					}

					if (baseQuery == null) {
						baseQuery = queryUrl;
					}
					
					if (json.has(Strings.KEY_NEXT_PAGE)) {
						nextPage = json.getString(Strings.KEY_NEXT_PAGE);
						endOfItems = false;
					} else {
						endOfItems = true;
					}
					JSONArray items = json.getJSONArray(Strings.KEY_ITEMS);
					SimpleDateFormat sdf = new SimpleDateFormat(Strings.DATE_FORMAT);
					sdf.setTimeZone(TimeZone.getTimeZone(Strings.TIME_ZONE));
					Date d = new Date();
					SongDatabase songDatabase = SongDatabase.getInstance(context);
					for (int i=0; i<items.length(); i++) {
						JSONObject item = (JSONObject) items.get(i);
						if (item.has(Strings.KEY_ID)) {
							try {
								d = sdf.parse(item.getJSONObject(Strings.KEY_DETAILS).getString(Strings.KEY_DATE));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							String videoId = "";
							String subtitle = String.valueOf(0);
							try {
								videoId = item.getJSONObject(Strings.KEY_ID).getString(Strings.KEY_ITEM_ID);
							} catch (Exception e) {}
							if (videoId == null || videoId.isEmpty()) {
								videoId = item.getJSONObject(Strings.KEY_DETAILS).getJSONObject(Strings.KEY_RESOURCE).getString(Strings.KEY_ITEM_ID);
							}
							String timeDiff = "";
							try {
								timeDiff = DateUtils.getRelativeTimeSpanString(d.getTime(),
										System.currentTimeMillis(),
										DateUtils.DAY_IN_MILLIS).toString();
							} catch (Exception e) {
								e.printStackTrace();
							}
							String title = "";
							try {
								title = item.getJSONObject(Strings.KEY_DETAILS).getString(Strings.KEY_TITLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String channel = "";
							try {
								channel = item.getJSONObject(Strings.KEY_DETAILS).getString(Strings.KEY_CHANNEL_TITLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String videoUrl = Strings.LINK_PREFIX + videoId;
							String picUrl = "";
							try {
								picUrl = item.getJSONObject(Strings.KEY_DETAILS).getJSONObject(Strings.KEY_PICTURES).getJSONObject(Strings.KEY_PICTURE).getString(Strings.KEY_URL);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String coverUrl =  "";
							try {
								coverUrl = item.getJSONObject(Strings.KEY_DETAILS).getJSONObject(Strings.KEY_PICTURES).getJSONObject(Strings.KEY_TITLE_PICTURE).getString(Strings.KEY_URL);
							} catch (Exception e) {
								e.printStackTrace();
							}

							boolean[] urlFlags = songDatabase.getUrlFlags(videoId);
							LinkResolver resolver = new LinkResolver(Strings.SOURCE_TAG, 
									videoId, timeDiff, title, 
									channel, videoUrl, 
									picUrl, 0, 
									subtitle, coverUrl, 
									urlFlags[0], urlFlags[1]);
							if (urlFlags[0] || urlFlags[1]) {
								String[] urls = songDatabase.getUrls(resolver.videoId);
								resolver.mp3Path = urls[0];
								resolver.videoPath = urls[1];
							}
							results.add(resolver);
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			return results;
		}

		@Override
		protected void onPreExecute() {
			listener.onSuccess(nextPage == null && !endOfItems);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<LinkResolver> results) {
			deliverResults(results);
			super.onPostExecute(results);
		}

		protected void deliverResults(ArrayList<LinkResolver> results) {
			if (results != null) {
				listener.onLoaded(results);
				if (Strings.unrestricted || !DeviceInfo.getInstance(context).flagged) {
					new SearchTask(keys[keyIndex], listener, context).execute(results);
				}
			} else {
				listener.onLoadingStopped();
			}
		}

	}

}
