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
	private String[] hosts = null;
	private int hostIndex = 0;

	private String nextPage = null;
	private String baseQuery = null;
	private boolean endOfItems = false;
	private boolean appendFilter = false;

	SongSearcher(SearchCallback listener, Context context, boolean appendFilter) {
		this.listener = listener;
		this.context = context;
		this.appendFilter = appendFilter;
		hosts = new String[] {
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
			boolean nostalgiaMode = DeviceInfo.getInstance(context).flagged && !Constants.UNRESTRICTED;

			if (nostalgiaMode) {

				results = new ArrayList<LinkResolver>();
				try {

					String query = params[0];

					if (query.equals(Constants.FIRST_PRESET_QUERY)) {
						query = "";
					} else if (query.equals(Constants.SECOND_PRESET_QUERY)) {
						query = "";
					} else if (query.equals(Constants.THIRD_PRESET_QUERY)) {
						query = "";
					} else if (query.equals(Constants.FOURTH_PRESET_QUERY)) {
						query = "";
					} else if (query.equals(Constants.FIFTH_PRESET_QUERY)) {
						query = "";
					}

					String queryUrl = MainApplication.stripTags(CryptoHelper.getInstance().decrypt(context.getString(R.string.qepujmSubcK))) +
							URLEncoder.encode(query, Constants.CHARSET);
					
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

									resolver.audioOnly = urlFlags[0];
									resolver.verified = urlFlags[1];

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
							queryUrl = baseQuery + Constants.PARAM_SEPARATOR + Constants.PAGE_PARAM + Constants.EQUALS + nextPage;
						}
					} else {
						if (query.equals(Constants.FIRST_PRESET_QUERY)) {
							queryUrl = Constants.FIRST_PRESET_URL + hosts[hostIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Constants.SECOND_PRESET_QUERY)) {
							queryUrl = Constants.SECOND_PRESET_URL + hosts[hostIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Constants.THIRD_PRESET_QUERY)) {
							queryUrl = Constants.THIRD_PRESET_URL + hosts[hostIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Constants.FOURTH_PRESET_QUERY)) {
							queryUrl = Constants.FOURTH_PRESET_URL + hosts[hostIndex];
							baseQuery = null;
							nextPage = null;
						} else if (query.equals(Constants.FIFTH_PRESET_QUERY)) {
							queryUrl = Constants.FIFTH_PRESET_URL + hosts[hostIndex];
							baseQuery = null;
							nextPage = null;
						} else {
							queryUrl = Constants.SEARCH_URL + hosts[hostIndex] + Constants.PARAM_SEPARATOR +
									Constants.QUERY_PARAM + Constants.EQUALS +
									URLEncoder.encode(query, Constants.CHARSET);
							baseQuery = null;
							nextPage = null;
						}
					}

					if (DeviceInfo.getInstance(context).flagged && !Constants.UNRESTRICTED) {
						queryUrl += Constants.FILTER_SUFFIX;
					}

					if (baseQuery == null) {
						baseQuery = queryUrl;
					}

					String html = HttpUtil.downloadString(queryUrl);
					JSONObject json = new JSONObject(html);
					// fall back to the next host while the response reports an error
					while (json.has(Constants.KEY_ERROR) && hostIndex < hosts.length - 1) {

						hostIndex++;
						queryUrl = Constants.SEARCH_URL + hosts[hostIndex] + Constants.PARAM_SEPARATOR +
								Constants.QUERY_PARAM +
								Constants.EQUALS + query;
						
						if (appendFilter) {
							queryUrl += Constants.FILTER_SUFFIX;
						}
						
						html = HttpUtil.downloadString(queryUrl);
						json = new JSONObject(html);

					}
					
					if (json.has(Constants.KEY_NEXT_PAGE)) {
						nextPage = json.getString(Constants.KEY_NEXT_PAGE);
						endOfItems = false;
					} else {
						endOfItems = true;
					}
					JSONArray items = json.getJSONArray(Constants.KEY_ITEMS);
					SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
					sdf.setTimeZone(TimeZone.getTimeZone(Constants.TIME_ZONE));
					Date d = new Date();
					SongDatabase songDatabase = SongDatabase.getInstance(context);
					for (int i=0; i<items.length(); i++) {
						JSONObject item = (JSONObject) items.get(i);
						if (item.has(Constants.KEY_ID)) {
							try {
								d = sdf.parse(item.getJSONObject(Constants.KEY_DETAILS).getString(Constants.KEY_DATE));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							String youtubeTitle = "";
							String rating = String.valueOf(0);
							String duration = String.valueOf(0);
							String description = "";
							try {
								youtubeTitle = item.getJSONObject(Constants.KEY_ID).getString(Constants.KEY_ITEM_ID);
							} catch (Exception e) {}
							if (youtubeTitle == null || youtubeTitle.isEmpty()) {
								youtubeTitle = item.getJSONObject(Constants.KEY_DETAILS).getJSONObject(Constants.KEY_RESOURCE).getString(Constants.KEY_ITEM_ID);
							}
							String timeDiff = "";
							try {
								timeDiff = DateUtils.getRelativeTimeSpanString(d.getTime(),
										System.currentTimeMillis(),
										DateUtils.DAY_IN_MILLIS).toString();
							} catch (Exception e) {
								e.printStackTrace();
							}
							String author = "";
							try {
								author = item.getJSONObject(Constants.KEY_DETAILS).getString(Constants.KEY_ORDER);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String videoId = "";
							try {
								videoId = item.getJSONObject(Constants.KEY_DETAILS).getString(Constants.KEY_VIDEO_ID);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String author2 = Constants.LINK_PREFIX + youtubeTitle;
							String picUrl = "";
							try {
								picUrl = item.getJSONObject(Constants.KEY_DETAILS).getJSONObject(Constants.KEY_PICTURES).getJSONObject(Constants.KEY_PICTURE).getString(Constants.KEY_URL);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String titleUrl =  "";
							try {
								titleUrl = item.getJSONObject(Constants.KEY_DETAILS).getJSONObject(Constants.KEY_PICTURES).getJSONObject(Constants.KEY_TITLE_PICTURE).getString(Constants.KEY_URL);
							} catch (Exception e) {
								e.printStackTrace();
							}

							boolean[] urlFlags = songDatabase.getUrlFlags(youtubeTitle);
							LinkResolver resolver = new LinkResolver(Constants.SOURCE_TAG, 
									youtubeTitle, timeDiff, author, 
									videoId, author2, 
									picUrl, 0, 
									rating, duration, 
									urlFlags[0], urlFlags[1]);
							if (urlFlags[0] || urlFlags[1]) {
								String[] urls = songDatabase.getUrls(resolver.videoId);
								resolver.requestKey = urls[0];
								resolver.signature = urls[1];
							}
							resolver.duration = titleUrl;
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
			listener.onSuccess(nextPage == null);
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
				if (Constants.UNRESTRICTED || !DeviceInfo.getInstance(context).flagged) {
					new com.solvirex.mp3down.SearchTask(hosts[hostIndex], listener, context).execute(results);
				}
			} else {
				listener.onStart();
			}
		}

	}

}
