/*
 * Loads the content of a list of video collections and hands each finished collection to a
 * VideoCollectionServiceListener. requestVideoCollections walks the list and, by collection type,
 * either reports a collection at once (preloaded or already loaded) or starts a fetch.
 * FRESHEST_COLLECTIONS and AZ_COLLECTIONS use FeedService, COLLECTIONS uses one ContentService
 * request per id, and COLLECTION, FRESHEST and HASHTAG use direct HTTP requests. Responses are
 * parsed with Gson in AsyncTask background work and applied in onPostExecute, and handleElement
 * and handleElements route ContentService and FeedService results back to the matching collection.
 * A COLLECTION takes two rounds: first its collection document, then its videos, counted per
 * collection in collectionProgress.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection.TYPE;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollectionsPage;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem.Duration;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem.Episode;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem.Program;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.ContentJsonModels.VideoCollectionItem;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.ContentService.RequestType;
import com.draratro.axnmobile.services.FeedService.SortBy;
import com.draratro.axnmobile.services.FeedService.VideoType;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class VideoCollectionService implements ContentServiceListener, FeedServiceListener {

	private static final String LOGTAG = "axn-videocollectionser";
	
	/**
	 * Upper bound on how many videos are requested for a collection. It is an instance field, not
	 * a constant: 11 when the service is limited, and raised to 100 by the constructor otherwise.
	 * getLimit returns it on tablets and for unlimited services.
	 */
	public int MAX_THUMBNAIL_COUNT = 11;
	
	/**
	 * Receives every finished collection and the noVideoItemsInCollection signal. It is also
	 * passed to Utilities.handleVolleyError on failures and as the second argument of every
	 * addRequestToQueue call.
	 */
	private VideoCollectionServiceListener callback;
	
	private ContentService contentService;
	/**
	 * Replaced for each FRESHEST_COLLECTIONS or AZ_COLLECTIONS collection in the request loop, so
	 * it holds only the last FeedService created. Replies are matched through requestMap, not
	 * through this field.
	 */
	private FeedService feedService;
	
	/**
	 * Number of parsed and accepted video items per collection in requestVideosFromDrupal.
	 * requestVideosOfCollection resets it to 0 before any item request starts, and the count is
	 * compared with the collection size and getLimit to decide when to report.
	 */
	private Map<VideoCollection, Integer> collectionProgress;
	private List<VideoCollection> collections;
	
	/**
	 * When true, collections that already hold preloaded content are reported without a network
	 * request. A fetched COLLECTION then has its preloaded videos merged into the front of its
	 * item list.
	 */
	private final boolean mReturnPreloaded;
	
	private Context context;
	
	/**
	 * On phones, a limited service uses each collection's preview count as the request limit
	 * instead of MAX_THUMBNAIL_COUNT.
	 */
	private boolean limited;
	
	/**
	 * Maps the unique id returned by FeedService.requestContent to the collection that request was
	 * made for. handleElements compares the mapped collection by identity to find its target.
	 */
	private Map<String, VideoCollection> requestMap;
	
	/**
	 * Only the ContentService is created here; a FeedService is created per feed request inside
	 * requestVideoCollections.
	 */
	public VideoCollectionService(VideoCollectionServiceListener callback, Context context, List<VideoCollection> collections, boolean limited, boolean preprocessed) {
		this.callback = callback;
		this.context = context;
		this.collections = collections;
		this.mReturnPreloaded = preprocessed;
		
		collectionProgress = new HashMap<VideoCollection, Integer>();
		contentService = new ContentService(context, this);
		this.limited = limited;
		this.requestMap = new HashMap<String, VideoCollection>();
		if (!limited) {
			// Example: an unlimited service on a phone requests up to 100 videos per collection,
			// while a limited one keeps 11 unless the collection's preview count applies.
			MAX_THUMBNAIL_COUNT = 100;
		}
	}

	/**
	 * channelId is used only when reporting collections that need no request; all requests and
	 * preloaded reports use the collection's own channel id.
	 */
	public void requestVideoCollections(final long channelId) {
		Timber.d("request video collections: " + this.collections);

		 // URL building and content requests below take HomeActivity.getInstance(), so when it is
		 // null the method does nothing and no collection is reported.
		 if (HomeActivity.getInstance()!=null){
				
				for (final VideoCollection collection:collections){
					// A preloaded COLLECTIONS entry is reported as is. For any other type, the
					// first element of its content is cast to VideoCollectionItem and set as its
					// collection item before reporting.
					if (mReturnPreloaded && collection.hasPreloadedContent()) {
						if (collection.getType()==TYPE.COLLECTIONS) {
							callback.handleVideoCollection(collection, collection.getChannelId());
						} else {
							collection.setVideoCollectionItem((VideoCollectionItem) collection.getContent().get(0));
							callback.handleVideoCollection(collection, collection.getChannelId());
						}
						continue;
					} else {
						// A feed of collections sorted by creation date, newest first, is
						// requested when the collection has no collections yet or is not marked
						// loaded. The reply arrives in handleElements through the id stored in
						// requestMap.
						if (collection.getType() == TYPE.FRESHEST_COLLECTIONS) {
							if (collection.getCollections()==null || collection.getCollections().isEmpty() || !collection.isLoaded() ) {
								
								FeedMeta feedMeta = new FeedMeta(SortBy.CREATED, "DESC", null, null, new VideoCollectionsPage());
								
								// A new FeedService per collection, so each request gets its own
								// FeedMeta and its own unique id.
								feedService = new FeedService(context, this, feedMeta, true);
								String uniqueId = feedService.requestContent(false, Arrays.asList(collection.getChannelId()));
								requestMap.put(uniqueId, collection);
								continue;
							} else {
								callback.handleVideoCollection(collection, channelId);
								continue;
							}
						} else if (collection.getType() == TYPE.AZ_COLLECTIONS) {
							if (collection.getCollections()==null || collection.getCollections().isEmpty() || !collection.isLoaded() ) {
								
								// Same as the freshest case, but the feed is sorted by title in
								// ascending order.
								FeedMeta feedMeta = new FeedMeta(SortBy.TITLE, "ASC", null, null, new VideoCollectionsPage());
								
								feedService = new FeedService(context, this, feedMeta, true);
								String uniqueId = feedService.requestContent(false, Arrays.asList(collection.getChannelId()));
								requestMap.put(uniqueId, collection);
								continue;
							} else {
								callback.handleVideoCollection(collection, channelId);
								continue;
							}
						} else if (collection.getType() == TYPE.COLLECTIONS) {
							// Counts as complete only when every listed id has a fetched
							// collection and the collection is marked loaded. Example: with 3 ids
							// and 2 fetched collections, the list is reset and all 3 ids are
							// requested again.
							if (collection.getCollections()!= null && (collection.getCollections().size() == collection.getCollectionsIds().size() ) && collection.isLoaded() ) {
								callback.handleVideoCollection(collection, channelId);
								continue;
							} else {
								collection.resetCollections();
								// With no ids, the collection is reported at once with the given
								// channel id, and the loop below is skipped.
								if (collection.getCollectionsIds()==null || collection.getCollectionsIds().isEmpty()){
									collection.setChannelId(channelId);
									callback.handleVideoCollection(collection, channelId);
									continue;
								}
								// Each id is turned into a content URI map keyed by channel id.
								// The collection's unique id, as a string, goes with each request
								// so handleElement can match the reply, and the collection is
								// reported there once every id has arrived.
								for (String id:collection.getCollectionsIds()){
									final Map<Long, String> contentURI = UrlBuilder.getContentURI(HomeActivity.getInstance(), id);
									contentService.requestContent(HomeActivity.getInstance(), contentURI.get(collection.getChannelId()), false, false, RequestType.NORMAL, String.valueOf(collection.getUniqueId()), collection.getChannelId());
								}
								continue;	
							}
						} else if (collection.getType() == TYPE.COLLECTION) {
							if (collection.isLoaded()) {
								callback.handleVideoCollection(collection, channelId);
								continue;
							} else {
								// The collection document itself is fetched first. Its video type
								// labels are converted to VideoType values and passed on, so the
								// later per-video requests can filter by them.
								final String url = UrlBuilder.getContentURI(HomeActivity.getInstance(), String.valueOf(collection.getDrupalId())).get(collection.getChannelId());
								requestVideoCollection(url, collection, true, collection.getChannelId(), FeedService.matchLabelsToType(collection.getVideoTypes()).toArray(new VideoType[0]));
								continue;
							}
						} else if (collection.getType() == TYPE.FRESHEST) {
							if (collection.isLoaded()){
								callback.handleVideoCollection(collection, channelId);
								continue;
							} else {
								// FRESHEST uses the hashtag query with an empty hashtag, while
								// HASHTAG passes the collection's own hashtag. Both are capped by
								// getLimit.
								final String url = UrlBuilder.getVideosByHashtag(HomeActivity.getInstance(), "", getLimit(collection)).get(collection.getChannelId());
								requestVideoCollection(url, collection, true, collection.getChannelId());
								continue;
							}
						} else if (collection.getType() == TYPE.HASHTAG){
							if (collection.isLoaded()){
								callback.handleVideoCollection(collection, channelId);
								continue;
							} else {
								final String url = UrlBuilder.getVideosByHashtag(HomeActivity.getInstance(), collection.getHashtag(), getLimit(collection)).get(collection.getChannelId());
								requestVideoCollection(url, collection, true, collection.getChannelId());
								continue;
							}
						}	
					}
				
				}
			}	
	}

	/**
	 * Tablets use MAX_THUMBNAIL_COUNT whatever the limited flag. Limited phones use the
	 * collection's preview count, and unlimited services use the raised maximum. Example: a
	 * limited phone with preview count 4 gets 4, a limited tablet gets 11, and any unlimited
	 * service gets 100.
	 */
	private int getLimit(VideoCollection collection) {
		if (Utilities.isTablet(SonyMobileApplication.getContext())) {
			return MAX_THUMBNAIL_COUNT;
		}
		if (limited) {
			return collection.getPreviewCount();
		}
		return MAX_THUMBNAIL_COUNT;
	}

	/**
	 * GETs one URL for a collection. The request is tagged with the collection, and the retry flag
	 * allows exactly one repeat after a server error.
	 */
	private void requestVideoCollection(final String url, final VideoCollection collection, final boolean retry, final long channelId, final VideoType... filterTypes)
	{
		HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Method.GET, url, new Listener<String>() 
				{
		            @Override
		            public void onResponse(String response) 
		            {		
		            	// Parsing runs in doInBackground; the result is applied to the collection
		            	// and reported in onPostExecute. COLLECTION replies are parsed as one
		            	// collection document, and other types as a video list.
		            	new AsyncTask<String, Void, Object>(){
		            			@Override
		            			protected Object doInBackground(String... params) {	
		            				if (collection.getType() == TYPE.COLLECTION){
		            					return parseVideoCollection(params[0]);
		            				} else {
		            					return parseVideos(params[0], collection);
		            				}
		            			}            			
		            			
		            			protected void onPostExecute(Object result) {
		            				if (collection.getType() == TYPE.COLLECTION ){
		            					collection.setVideoCollectionItem((VideoCollectionItem) result);
		            					if (mReturnPreloaded && collection.hasPreloadedContent()) {
		            						try {
				    							// Replaces the first n items with the preloaded
				    							// videos, where n is the smaller of the two list
				    							// sizes. Example: 3 preloaded and 10 current items
				    							// removes indices 2, 1, 0 and inserts the 3 at the
				    							// front, giving 10 again. Removing from the top
				    							// index down keeps the lower indices valid. Any
				    							// exception is logged, and the collection is still
				    							// reported.
				    							for (int i=Math.min(((VideoCollectionItem) collection.getContent().get(0)).getVideos().size(), collection.getVideoItems().size()) - 1; i >= 0; i--){
				    								collection.getVideoItems().remove(i);
			    								}
			    								collection.getVideoItems().addAll(0, ((VideoCollectionItem) collection.getContent().get(0)).getVideos());					
		    								} catch (Exception e) {
		    									Timber.d("Missing prefetched videos!");
		    								}
		            						callback.handleVideoCollection(collection, channelId);
		            					} else {
		            						// Without preloaded content, the videos are fetched
		            						// next, and the report is made from that second stage.
		            						requestVideosOfCollection(collection, true, channelId, filterTypes);
		            					}
		            				} else{ 
		            					// parseVideos returns a list that may be empty or partial,
		            					// never null. After reporting, requests still queued under
		            					// this collection's tag are cancelled.
		            					collection.setVideos((List<VideoItem>) result);
		            					Timber.d("callback with parsed item: " + result);
		            					callback.handleVideoCollection(collection, channelId);
		            					HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(collection);
		            				}         				
		            			}
		            			
		            		}.execute(response);
		            }
		        } 
				, new Response.ErrorListener() 
				{
		            @Override
		            public void onErrorResponse(VolleyError error) 
		            {	
		            	// Only a reply with status 500 or above, on the first attempt, is retried,
		            	// and the retry passes false. Example: a 503 followed by another 503
		            	// reaches handleVolleyError. Failures with no network response, or a 4xx
		            	// status, go to the error handler at once.
		            	if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && retry)
						{
							requestVideoCollection(url, collection, false, channelId, filterTypes);
						}
						else
						{
							Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, callback, url);
						}                               
		            }
			    }
				, context).setTag(collection), callback);
	}
	
	/**
	 * A null item list is reported through noVideoItemsInCollection and stops here. When
	 * filterTypes is null or has no values, the filter list stays empty and every parsed video is
	 * accepted. COLLECTION types try a cached URL first; all other types go straight to per-item
	 * requests.
	 */
	public void requestVideosOfCollection(final VideoCollection collection, final boolean retry, final long channelId, final VideoType... filterTypes) {
		if (collection.getVideoItems() == null) {
			callback.noVideoItemsInCollection(collection);
			return;
		}
		final List<VideoType> filteredVideoTypes = new ArrayList<VideoType>();
		if (filterTypes != null) {
			filteredVideoTypes.addAll(Arrays.asList(filterTypes));
		}
			
		collectionProgress.put(collection, 0);
		collection.getVideoItems();
		if (collection.getType() == TYPE.COLLECTION) {
			final String url = UrlBuilder.getCachedVideosForcollectionUrl(collection.getDrupalId(), collection.getChannelId());
			final ErrorHandlerStringRequest request = new ErrorHandlerStringRequest(Method.GET, url, new Listener<String>() 
			{
	            @Override
	            public void onResponse(String response) 
	            {		
	            	new AsyncTask<String, Void, VideoCollectionItem>() {

	            			@Override
	            			protected VideoCollectionItem doInBackground(String... params) {
	            				return parseVideoCollection(params[0]);
	            			}
	            			
	            			
	            			// A cached reply with videos replaces the collection's videos. An
	            			// empty or unparsable reply still reports the collection with its
	            			// current items and does not fall back to per-item requests.
	            			protected void onPostExecute(VideoCollectionItem item) {
								Timber.d("callback with cached collection: " + item);
								final List<VideoItem> videoItems = item != null ? item.getVideos() : null;
								if (videoItems != null && !videoItems.isEmpty()) {
									collection.setVideos(videoItems);
									callback.handleVideoCollection(collection, channelId);
									Timber.d("Loaded cached CMS response");
								} else {
									callback.handleVideoCollection(collection, channelId);
								}
	            			}
	            			
	            		}.execute(response);
	            }
	        } 
			, new Response.ErrorListener() 
			{
	            @Override
	            public void onErrorResponse(VolleyError error) 
	            {	
	            	// On a first server error the whole method restarts with retry off. Other
	            	// errors are reported and then fall back to per-item requests, which receive
	            	// the current retry flag.
	            	if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && retry)
					{
						requestVideosOfCollection(collection, false, channelId, filterTypes);
					}
					else
					{
						Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, callback, url);
						requestVideosFromDrupal(collection, retry, channelId, filteredVideoTypes, filterTypes);
					}                               
	            }
		    }
			, context);
			// Unlike requestVideoCollection, this request is tagged with the callback rather than
			// the collection.
			HTTPService.getInstance(context).addRequestToQueue(request.setTag(callback), callback);
		} else {
			requestVideosFromDrupal(collection, retry, channelId, filteredVideoTypes, filterTypes);
		}
	}

	/**
	 * Sends one GET per item to its URI plus ".json". Because the bound is i <= getLimit, up to
	 * limit + 1 requests are sent. Example: 20 items and a limit of 4 request indices 0 to 4, five
	 * requests in total.
	 */
	private void requestVideosFromDrupal(final VideoCollection collection, final boolean retry, final long channelId, final List<VideoType> filteredVideoTypes, final VideoType[] filterTypes) {
		for (int i=0; i<collection.getVideoItems().size() && i<= getLimit(collection); i++) {
			Timber.d("getting item: %d", i);
			final VideoItem item = (VideoItem) collection.getVideoItems().get(i);
			HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Method.GET, item.getUri()+".json", new Listener<String>() 
					{
			            @Override
			            public void onResponse(String response) 
			            {		
			            	new AsyncTask<String, Void, VideoItem>() {

			            			@Override
			            			protected VideoItem doInBackground(String... params) {
			            				return parseVideoItem(params[0]);
			            			}
			            			
			            			
			            			protected void onPostExecute(VideoItem parsedItem) {
										Timber.d("callback with parsed item: " + parsedItem);
										// A video counts only if it parsed and the filter list is
										// empty or its type matches. A rejected or unparsable
										// reply does not increase the progress count.
										if (parsedItem != null && (filteredVideoTypes.isEmpty() || FeedService.isVideotypeMatching(filteredVideoTypes, parsedItem.getVideoType()))) {
											collection.replaceVideoItem(parsedItem);
											collectionProgress.put(collection, collectionProgress.get(collection)+1);
											Timber.d("referencedVideos for collection: " + collection.getTitle() + " " + collectionProgress.get(collection));
										}
										VideoItem lastItem = null;
										if (collection.getVideoItems()!=null) {
											lastItem = (VideoItem) collection.getVideoItems().get(collection.size() -1);
										}
										// Replies arrive in any order, so these conditions are
										// checked on each reply. The collection is reported when
										// progress reaches the collection size or the limit, or
										// when this reply is for the list's last item. More than
										// one reply can meet them, so the same collection can be
										// reported more than once.
										if (collectionProgress.get(collection) == collection.size()|| collectionProgress.get(collection) == getLimit(collection) || (lastItem!=null && parsedItem != null && lastItem.getId().equals(parsedItem.getId()))) {
											Timber.d("callback with parsed item: " + collection);
											callback.handleVideoCollection(collection, channelId);
										}
										Timber.d("Status: %d", collectionProgress.get(collection));
			            			}
			            			
			            		}.execute(response);
			            }
			        } 
					, new Response.ErrorListener() 
					{
			            @Override
			            public void onErrorResponse(VolleyError error) 
			            {	
			            	// A server error on any single item restarts requestVideosOfCollection
			            	// with retry off. That resets progress to 0 and requests every item
			            	// again.
			            	if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && retry)
							{
								requestVideosOfCollection(collection, false, channelId, filterTypes);
							}
							else
							{
								Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, callback, item.getUri());
							}                               
			            }
				    }
					, context).setTag(callback), callback);
		}
	}

	/**
	 * Gson adapters make a loose feed readable: Date values are seconds times 1000, a Program
	 * given as an array becomes null, and a String or double given as a non-primitive becomes ""
	 * or 0. An Episode array yields its first entry or null. The nested parses use a plain Gson,
	 * so these adapters do not apply inside Program, Episode or Duration. Any exception is logged
	 * and null is returned.
	 */
	private VideoItem parseVideoItem(final String response) {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>()
		{
			@Override
			public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				// Parse seconds value
				return new Date(element.getAsJsonPrimitive().getAsLong() * 1000);
			}
		});       
		gsonBuilder.registerTypeAdapter(Program.class, new JsonDeserializer<Program>()
		{
			@Override
			public Program deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(element.isJsonArray())
				{
					return null;
				}
				else
				{
					return new Gson().fromJson(element, Program.class);
				}
			}
		});
		gsonBuilder.registerTypeAdapter(String.class, new JsonDeserializer<String>()
		{
			@Override
			public String deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(!element.isJsonPrimitive())
				{
					return "";
				}
				return new Gson().fromJson(element, String.class);
			}
		});
		gsonBuilder.registerTypeAdapter( double.class, new JsonDeserializer<Double>()
		{
			@Override
			public Double deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(!element.isJsonPrimitive())
				{
					return 0d;
				}
				return new Gson().fromJson(element, double.class);
			}
		});
		gsonBuilder.registerTypeAdapter(Episode.class, new JsonDeserializer<Episode>()
		{
			@Override
			public Episode deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(element.isJsonArray())
				{
					List<Episode> episodes = new Gson().fromJson(element, new TypeToken<List<Episode>>(){}.getType());
					return episodes.isEmpty() ? null : episodes.get(0);
				}
				else
				{
					return new Gson().fromJson(element, Episode.class);
				}
			}
		});
		gsonBuilder.registerTypeAdapter(Duration.class, new JsonDeserializer<Duration>()
		{
			@Override
			public Duration deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if (element.isJsonObject()){
					return new Gson().fromJson(element, Duration.class);
				} else {
					final Duration duration = new Duration();
					// A non-object duration must be an integer string; it is divided by 3600 with
					// integer division. Example: "7200" gives 2, and "5400" gives 1.
					duration.setRuntime(Integer.parseInt(element.getAsString())/3600);
					return duration;
				}
			}
		});

		final Gson gson = gsonBuilder.create();
		try
		{
			final VideoItem item = gson.fromJson(response, VideoItem.class);
			return item;
		}
		catch (Exception e)
		{
			Timber.e(e, "Error while parsing " + response + "\n");
			return null;
		}
	}
	
	/**
	 * Uses the same adapters as parseVideoItem. The reply is first read as an org.json JSONObject
	 * and re-serialised, so a reply that is not a JSON object, such as an array, ends in the catch
	 * and the method returns null.
	 */
	private VideoCollectionItem parseVideoCollection(final String response) {
		Timber.d("parseItems "+response);
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>()
		{
			@Override
			public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				// Parse seconds value
				return new Date(element.getAsJsonPrimitive().getAsLong() * 1000);
			}
		});       
		gsonBuilder.registerTypeAdapter(Program.class, new JsonDeserializer<Program>()
		{
			@Override
			public Program deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(element.isJsonArray())
				{
					return null;
				}
				else
				{
					return new Gson().fromJson(element, Program.class);
				}
			}
		});
		gsonBuilder.registerTypeAdapter(String.class, new JsonDeserializer<String>()
		{
			@Override
			public String deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(!element.isJsonPrimitive())
				{
					return "";
				}
				return new Gson().fromJson(element, String.class);
			}
		});
		gsonBuilder.registerTypeAdapter( double.class, new JsonDeserializer<Double>()
		{
			@Override
			public Double deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(!element.isJsonPrimitive())
				{
					return 0d;
				}
				return new Gson().fromJson(element, double.class);
			}
		});
		gsonBuilder.registerTypeAdapter(Episode.class, new JsonDeserializer<Episode>()
		{
			@Override
			public Episode deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(element.isJsonArray())
				{
					List<Episode> episodes = new Gson().fromJson(element, new TypeToken<List<Episode>>(){}.getType());
					return episodes.isEmpty() ? null : episodes.get(0);
				}
				else
				{
					return new Gson().fromJson(element, Episode.class);
				}
			}
		});
		gsonBuilder.registerTypeAdapter(Duration.class, new JsonDeserializer<Duration>()
		{
			@Override
			public Duration deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if (element.isJsonObject()){
					return new Gson().fromJson(element, Duration.class);
				} else {
					final Duration duration = new Duration();
					// A NumberFormatException from this line is caught below, and
					// parseVideoCollection then returns null.
					duration.setRuntime(Integer.parseInt(element.getAsString())/3600);
					return duration;
				}
			}
		});

		final Gson gson = gsonBuilder.create();
		try
		{
			final JSONObject jsonObject = new JSONObject(response);
			final VideoCollectionItem item = gson.fromJson(jsonObject.toString(), VideoCollectionItem.class);
			return item;
		}
		catch (Exception e)
		{
			Timber.e(e, "Error on parse videocollection response");
		}
		return null;
	}

	/**
	 * Expects a JSON array whose element 0 holds metadata, with an optional "count" that becomes
	 * the collection's correct size. Elements from index 1 on are video items. Example: an array
	 * of 4 gives the count and 3 videos. On any error, the items parsed so far are returned.
	 */
	private List<VideoItem> parseVideos(String response, VideoCollection collection)
	{
		Timber.d("parseItems "+response);
		List<VideoItem> items = new ArrayList<VideoItem>();
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>()
		{
			@Override
			public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				// Parse seconds value
				return new Date(element.getAsJsonPrimitive().getAsLong() * 1000);
			}
		});       
		gsonBuilder.registerTypeAdapter(Program.class, new JsonDeserializer<Program>()
		{
			@Override
			public Program deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(element.isJsonArray())
				{
					return null;
				}
				else
				{
					return new Gson().fromJson(element, Program.class);
				}
			}
		});
		gsonBuilder.registerTypeAdapter(String.class, new JsonDeserializer<String>()
		{
			@Override
			public String deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(!element.isJsonPrimitive())
				{
					return "";
				}
				return new Gson().fromJson(element, String.class);
			}
		});
		gsonBuilder.registerTypeAdapter( double.class, new JsonDeserializer<Double>()
		{
			@Override
			public Double deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(!element.isJsonPrimitive())
				{
					return 0d;
				}
				return new Gson().fromJson(element, double.class);
			}
		});
		gsonBuilder.registerTypeAdapter(Episode.class, new JsonDeserializer<Episode>()
		{
			@Override
			public Episode deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if(element.isJsonArray())
				{
					List<Episode> episodes = new Gson().fromJson(element, new TypeToken<List<Episode>>(){}.getType());
					return episodes.isEmpty() ? null : episodes.get(0);
				}
				else
				{
					return new Gson().fromJson(element, Episode.class);
				}
			}
		});
		gsonBuilder.registerTypeAdapter(Duration.class, new JsonDeserializer<Duration>()
		{
			@Override
			public Duration deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
			{
				if (element.isJsonObject()){
					return new Gson().fromJson(element, Duration.class);
				} else {
					final Duration duration = new Duration();
					duration.setRuntime(Integer.parseInt(element.getAsString())/3600);
					return duration;
				}
			}
		});

		final Gson gson = gsonBuilder.create();
		// Declared outside the try so the catch can log the element that failed; it is still null
		// if parsing failed before the first video.
		JSONObject jsonObject = null;
		try
		{
			final JSONArray jsonArray = new JSONArray(response);
			final JSONObject metaObject = jsonArray.getJSONObject(0);
			if (metaObject.has("count")) {
				collection.setCorrectSize(metaObject.getInt("count"));
			}
			
			for (int i=1; i<jsonArray.length(); i++){
				jsonObject = jsonArray.getJSONObject(i);
			
				final VideoItem item = gson.fromJson(jsonObject.toString(), VideoItem.class);
				items.add(item);
			}	
			Timber.d("parsed " + items.size() + " items from JSON");
		}
		catch (OutOfMemoryError e)
		{
			Timber.e(e, "outofmemory");
			// An OutOfMemoryError is also sent to Crashlytics when an instance exists, and the
			// partial list is still returned.
			if (Crashlytics.getInstance() != null)
			{
				Crashlytics.getInstance().core.logException(e);
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error while parsing " + jsonObject + "\n");
		}
		return items;
	}

	
	/**
	 * Matches a single ContentService result to the COLLECTIONS collection whose unique id string
	 * equals uniqueId. The element is added only if its id is one of the listed ids, and the
	 * collection is reported with channel 0 once the counts match. The loop stops at the first
	 * matching collection whether or not anything was added.
	 */
	@Override
	public void handleElement(GeneralContentWrapper element, RequestType requestType, String uniqueId) {
		Timber.d("handleElement " + element);
		for (VideoCollection collection: collections) {	
			if (collection.getType() == TYPE.COLLECTIONS && String.valueOf(collection.getUniqueId()).equals(uniqueId)) {
				if (collection.getCollectionsIds().contains(element.getId())) {
					collection.addCollection(element);
					Timber.d("videocollection " + element + " added to collections, number of collections: " + collection.getCollectionsIds().size() + " downloaded: " + collection.getCollections().size());
					if (collection.getCollectionsIds().size() == collection.getCollections().size()) {
						callback.handleVideoCollection(collection, 0);
					}
				}
				break;
			}
		}
	}

	/**
	 * The collection is found by identity through requestMap. Every returned element is added, and
	 * the collection is reported with its own channel id. lastElements is not read, so each call
	 * reports again.
	 */
	@Override
	public void handleElements(String uniqueId,
			ArrayList<GeneralContentWrapper> elements, boolean lastElements) {
		for (VideoCollection collection: collections) {	
			if ((collection.getType() == TYPE.FRESHEST_COLLECTIONS  || collection.getType() == TYPE.AZ_COLLECTIONS)
					&& requestMap.get(uniqueId) == collection) {
				for (GeneralContentWrapper wrapper: elements) {
					collection.addCollection(wrapper);
				}
				callback.handleVideoCollection(collection, collection.getChannelId());
				break;
			}
		}
		
	}

	@Override
	public void onNetworkError(NetworkResponse response) {
	}

	@Override
	public void setNewStoriesLoadingTextVisibility(boolean isVisible) {
	}

	@Override
	public void prependtoFeed(List<GeneralContentWrapper> newElements) {
	}

	/**
	 * Does nothing, so a feed request that ends here gets no handleVideoCollection call from this
	 * class.
	 */
	@Override
	public void nothingToLoad(String uniqueId) {
	}

	@Override
	public void prepareToReplaceOldCachedItems(
			List<GeneralContentWrapper> elements) {
	}
}
