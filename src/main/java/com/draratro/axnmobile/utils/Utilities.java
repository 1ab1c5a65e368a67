/*
 * Static helpers for the app: package version lookup, filter checks, feed tile layout, Volley
 * error handling, push notifications, time-zone shifts, screen-size checks and image loading
 * through one shared Picasso. The layout builders turn content, pinned and ad lists into
 * ContentThumbnail lists whose ViewType sets each tile's size. They depend on getScreenSize, on
 * the filter helpers and, for tablets, on a variant index held as static state in FeedFragment
 * that carries over from one call to the next. The screen size and the Picasso instance are built
 * once, on first use, and kept in static fields. fetch and loadFromCache use the same Picasso disk
 * cache: one fills it and the other reads it.
 */
package com.draratro.axnmobile.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.AdContent;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.Channel;
import com.draratro.axnmobile.model.AppJsonModels.FeedPage;
import com.draratro.axnmobile.model.AppJsonModels.HomeFeedPage;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent.TargetType;
import com.draratro.axnmobile.model.AppJsonModels.VideoListPage;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.AdThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.HeaderThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PinnedThumbnail;
import com.draratro.axnmobile.model.Thumbnails.SeparatorThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ThreeBlockThumbnail;
import com.draratro.axnmobile.services.CacheService;
import com.draratro.axnmobile.services.FeedService.ContentType;
import com.draratro.axnmobile.services.FeedService.VideoType;
import com.draratro.axnmobile.services.FeedService.ViewType;
import com.draratro.axnmobile.services.InstanceContentServiceListener;
import com.draratro.axnmobile.services.NetworkStatusService;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.ui.BaseActivity;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.NotificationDismissActivity;
import com.draratro.axnmobile.ui.SplashActivity;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.ui.view.SonyDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Builder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Utilities {
	/**
	 * Filled on the first getScreenSize call and never refreshed, so every later size check gives
	 * the same answer for the life of the process.
	 */
	private static ScreenSize screenSize;

	/**
	 * Built lazily by getSharedPicasso under the class lock. All image loads here go through this
	 * one instance so they share its disk cache.
	 */
	private static Picasso sharedPicasso;

	public static final String MD5 = "MD5";

	/**
	 * Used by the progress getters as both the current position and the maximum when nothing is
	 * cached for a video, so a progress bar reads 0 of 0.
	 */
	public static final Integer MINIMUM_PROGRESS_VALUE = 0;

	/**
	 * Each constant's toString gives the exact text that getScreenSize compares with the
	 * screen_type string resource. Renaming a string here without changing the resource makes that
	 * device fall back to PHONE.
	 */
	public enum ScreenSize {
		PHONE() {
			@Override
			public String toString() {
				return "phone";
			}
		},
		SMALL_TABLET() {
			@Override
			public String toString() {
				return "small-tablet";
			}
		},
		LARGE_TABLET() {
			@Override
			public String toString() {
				return "large-tablet";
			}
		};

		/**
		 * Declared abstract so every constant must supply its own resource text instead of
		 * inheriting the enum name.
		 */
		@Override
		public abstract String toString();

	}

	/**
	 * Reads versionName from this app's PackageInfo. Returns an empty string, and logs, if the
	 * package manager cannot find the app's own package.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			Timber.e(e, "Error on version name");
		}
		return versionName;
	}

	/**
	 * Same lookup as getVersionName but for versionCode, with 0 as the result when the package is
	 * not found.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			Timber.e(e, "Error on pget version code");
		}
		return versionCode;
	}

	/**
	 * Returns only the filters the user has ticked for the given service hash. A null stored list
	 * gives an empty result, never null, so callers can iterate without a check.
	 */
	public static List<BaseFilter> getCheckedFilters(Context context, String serviceHash){
		List<BaseFilter> filters = new ArrayList<>();
		List<BaseFilter> preferenceFilters = SharedPreferencesManager.getFiltersForHash(context, serviceHash);
		if(preferenceFilters !=null) {
			for(BaseFilter filter : preferenceFilters)
			if(filter.isChecked()){
				filters.add(filter);
			}
		}
		return filters;
	}

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Uses the logical density, as the platform does. With a density of 2, 10 dp
		// becomes 20 px.
		int px = Math.round(dp * displayMetrics.density);
		Timber.d("dpToPx: " + dp + " -> " + px);
		return px;
	}

	private static void printInputStream(InputStream json) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(json));
			String line;
			while ((line = reader.readLine()) != null) {
				Timber.d("stream line: " + line);
			}
		} catch (IOException e) {
			Timber.e(e, "Error on printInputStream");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Timber.e(e, "Error on printInputStream");
				}
			}
		}
	}

	/**
	 * Shows a SonyDialog through the static fragment manager kept by BaseActivity, so it needs an
	 * activity to be active. The button callback does nothing and returns Unit.INSTANCE because
	 * the dialog takes a Kotlin function.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		SonyDialog.Companion.newInstance(R.drawable.ic_synchronize_warning, title, String.valueOf(message), HomeActivity.getTranslation(context, R.string.ok, "ok"), () -> Unit.INSTANCE, true).show(BaseActivity.getStaticFragmentManager(), "");
	}

	/**
	 * Reacts to a failed Volley request. When offline it only shows a toast and returns, with no
	 * handler callback. When online, an InstanceContentServiceListener always gets notFound for
	 * the URL, then the error class decides the rest: most known types are only logged, network
	 * errors are also reported to Crashlytics, and any other error is reported, shown to the user
	 * in a dialog and passed to handler.onNetworkError.
	 */
	public static void handleVolleyError(Instance instance, Context context, VolleyError error, NetworkErrorHandler handler, String url) {
		//Check the network status if it was between the request and the reply.
		Timber.d(" Handle volley error: " + error);
		// Runs first because a request can fail only because the connection dropped while it was
		// in flight. In that case the specific Volley error says nothing useful.
		if (!NetworkStatusService.getInstance(context).isConnected()) {
			Timber.d("No network connection...");
			// Uses the instance's translation when one is given, and otherwise the plain string
			// resource.
			Toast.makeText(context, (instance != null ? instance.getTranslation(SonyMobileApplication.getContext(), R.string.no_internet_connection, "no_internet_connection") : context.getString(R.string.no_internet_connection)), Toast.LENGTH_LONG).show();
			return;
		}

		if (handler instanceof InstanceContentServiceListener) {
			((InstanceContentServiceListener) handler).notFound(url);
		}

		// Order matters here: in Volley NoConnectionError is a subclass of NetworkError, so it
		// must be tested first or it would fall into the NetworkError branch and be sent to
		// Crashlytics.
		if (error instanceof AuthFailureError) {
			Timber.d("AuthFailureError, return...");
		} else if (error instanceof ServerError) {
			Timber.d("ServerError, return...");
		} else if (error instanceof NoConnectionError) {
			Timber.d("NoConnectionError, return...");
		} else if (error instanceof NetworkError) {
			Timber.d("NetworkError, return...");
			if (Crashlytics.getInstance() != null) {
				Crashlytics.getInstance().core.log("Can't reach content, URL: " + url);
				Crashlytics.getInstance().core.logException(new Throwable("Can't reach content, URL: " + url));
			}
		} else if (error instanceof TimeoutError) {
			Timber.d("TimeoutError, return...");
		} else {
			if (Crashlytics.getInstance() != null) {
				Crashlytics.getInstance().core.setString("Url", url);
				// -1 stands for "no response" in the Crashlytics key, as there was no HTTP status
				// to record.
				Crashlytics.getInstance().core.setInt("Status Code", (error.networkResponse != null ? error.networkResponse.statusCode : -1));
				Crashlytics.getInstance().core.logException(error);
			}

			// Statuses 200, 304 and 500, as well as a missing response, fall through to the
			// generic translated network-error dialog. Every other status shows its own number in
			// the title.
			if (error.networkResponse != null && error.networkResponse.statusCode != 200 && error.networkResponse.statusCode != 304 && error.networkResponse.statusCode != 500) {
				String json = "";
				try {
					// The raw body becomes the dialog message if it cannot be parsed as JSON.
					// Bytes are decoded as UTF-8.
					json = new String(error.networkResponse.data, "utf-8");
				} catch (UnsupportedEncodingException ex) {
					Timber.e(ex, "Error on handle volley error");
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					// If the body is a JSON object with a "message" field, only that field is
					// shown. For example, a 404 body {"message":"Not found"} shows "Not found"
					// under the title "Invalid status code: 404".
					if (jsonObject.has("message")) {
						json = jsonObject.getString("message");
					}
				} catch (JSONException exception) {
					Timber.e(exception, "Error on handle volley error");
				}
				showAlertDialog(context, "Invalid status code: " + String.valueOf(error.networkResponse.statusCode), json);
			} else {
				Timber.d("Unexpected network error");
				showAlertDialog(context, HomeActivity.getTranslation(context, R.string.network_error, "network_error"), HomeActivity.getTranslation(context, R.string.network_error_try_again, "network_error_try_again"));
			}

			handler.onNetworkError(error.networkResponse);
			// The log line shows "?ms" when Volley recorded a network time of 0.
			Timber.e(error, url +
					"Network time: " + (error.getNetworkTimeMs() == 0 ? "?ms" : error.getNetworkTimeMs()) +
					" error: " + (error.getMessage() == null ? "Unknown error" : error.getMessage()));
		}
	}

	/**
	 * Treats any text that Double.parseDouble accepts as numeric, so "7", "1.5", "NaN" and
	 * "Infinity" give true and "a" or "" give false. str must not be null, as parseDouble then
	 * throws NullPointerException, which is not caught here.
	 */
	public static boolean isNumeric(String str) {
		try {
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * True as soon as one filter has exactly this content type. Filters whose content type is null
	 * are skipped, and an empty list gives false.
	 */
	public static boolean filtersContainsType(List<BaseFilter> filter, ContentType contentType) {
		for (BaseFilter base : filter) {
			if (base.getContentType() != null && base.getContentType().equals(contentType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the ContentType overload, a list with no video-type filter at all counts as a match.
	 * For example, filters [SERIES] accept any video type, while filters [SERIES, videoType X]
	 * accept only X.
	 */
	public static boolean filtersContainsType(List<BaseFilter> filter, VideoType videoType) {
		boolean videoTypeFilterContained = false;
		for (BaseFilter base : filter) {
			if (base.getVideoType() != null) {
				videoTypeFilterContained = true;
				break;
			}
		}
		// Return true if there are no video filters specified at all
		if (!videoTypeFilterContained) {
			return true;
		}
		for (BaseFilter base : filter) {
			if (base.getVideoType() != null && base.getVideoType().equals(videoType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Phones use the full phone layout with no ads, pinned cards or decoration. On tablets, the
	 * item count modulo the grid column count tells how many items cannot fill a full row, and
	 * those items get the wide XL tile.
	 */
	public static List<ContentThumbnail> generatePrependThumbnails(Context context, List<GeneralContentWrapper> items) {
		Timber.d("generatePrependThumbnails items: " + items);
		ContentThumbnail gap;
		List<ContentThumbnail> prependList = new ArrayList<>();
		if (Utilities.isPhone(context)) {
			return Utilities.generatePhoneLayoutThumbnails(context, null, null, items, false, false, false, false, null);
		}
		// With feed_grid_columns at 3, five items leave a remainder of 2. The first and last items
		// then become XL and the middle three M, which gives rows of 1, 3 and 1.
		int roadblockCount = items.size() % context.getResources().getInteger(R.integer.feed_grid_columns);
		Timber.d("generatePrependThumbnails items with " + roadblockCount + " roadblocks");

		for (int position = 0; position < items.size(); position++) {
			// first item only if there are 1 or 2 roadblock items
			// last item only if there are 2 roadblock items
			if ((position == 0 && roadblockCount != 0) || (position == items.size() - 1 && roadblockCount == 2)) {
				gap = new ContentThumbnail(items.get(position), ViewType.VIEW_TYPE_XL);
			} else {
				gap = new ContentThumbnail(items.get(position), ViewType.VIEW_TYPE_M);
			}
			prependList.add(gap);
		}

		return prependList;
	}

	/**
	 * Builds an A–Z list: a SeparatorThumbnail each time the first character of a title changes,
	 * an L tile for each item, the first pinned card at the very top, and an ad every sixth slot.
	 * Items must already be sorted by title; otherwise the same letter gets several separators.
	 */
	public static List<ContentThumbnail> generateAlphabeticalThumbnails(List<AdContent> adContentList, List<PinnedContent> pinnedContent, List<GeneralContentWrapper> items) {
		List<ContentThumbnail> alphabeticList = new ArrayList<>();
		String currentChar = null;
		int counter = 0;

		for (GeneralContentWrapper content : items) {
			// if its the very first row of the list insert pinned card at start
			if (counter == 0) {
				if (pinnedContent != null && !pinnedContent.isEmpty()) {
					// Only the first pinned entry is used. counter is already above 0 after the
					// first item, so this runs once at most.
					PinnedThumbnail tempThumbnail = new PinnedThumbnail(SonyMobileApplication.getContext(), pinnedContent.get(0), ViewType.VIEW_TYPE_L);
					Timber.d("Pinned thumbnail created: " + tempThumbnail);
					alphabeticList.add(tempThumbnail);
				}
			}

			// Titles must not be empty, since substring(0, 1) needs one character. The comparison
			// is case-sensitive, so "a" and "A" start different sections.
			String currentCharTemp = content.getTitle().substring(0, 1);
			// Every leading digit maps to the same "#" section.
			if (isNumeric(currentCharTemp)) {
				currentCharTemp = "#";
			}
			if (currentChar == null) {
				SeparatorThumbnail thumb = new SeparatorThumbnail(currentCharTemp);
				alphabeticList.add(thumb);
				currentChar = currentCharTemp;
			} else if (!currentChar.equals(currentCharTemp)) {
				SeparatorThumbnail thumb = new SeparatorThumbnail(currentCharTemp);
				alphabeticList.add(thumb);
				currentChar = currentCharTemp;
			}

			// counter counts both items and ads, so an ad goes in every sixth slot while ads
			// remain. After five items counter is 5, so ad 0 is added and counter becomes 6. The
			// item then makes it 7, and the next ad (index 1) comes when counter reaches 11.
			if (adContentList != null && ((counter + 1) % 6 == 0) && adContentList.size() >= ((counter + 1) / 6)) {
				ViewType type = Utilities.isPhone(SonyMobileApplication.getContext()) ? ViewType.VIEW_TYPE_ROADBLOCK_AD : ViewType.VIEW_TYPE_COLUMN_AD;
				AdThumbnail thumb = new AdThumbnail(adContentList.get((counter + 1) / 6 - 1), type);
				alphabeticList.add(thumb);
				counter++;
			}

			ContentThumbnail thumb = new ContentThumbnail(content, ViewType.VIEW_TYPE_L);
			alphabeticList.add(thumb);
			counter++;
		}

		return alphabeticList;
	}

	/**
	 * Landscape uses the phone layout without ads or pinned cards. Portrait puts every related
	 * item in a small left tile, one per row.
	 */
	public static List<ContentThumbnail> generateRelatedContentThumbnails(Iterable<GeneralContentWrapper> items, boolean isLandscape) {
		if (isLandscape) {
			return generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, items, false, false, false, false, null);
		} else {
			ContentThumbnail tempContentThumbnail;
			List<ContentThumbnail> relatedContentThumbnails = new ArrayList<>();
			for (GeneralContentWrapper contentItem : items) {
				tempContentThumbnail = new ContentThumbnail(contentItem, ViewType.VIEW_TYPE_S_LEFT);
				relatedContentThumbnails.add(tempContentThumbnail);
			}
			return relatedContentThumbnails;
		}
	}

	/**
	 * Builds the phone feed: optional header and three-block tile first, then pinned cards placed
	 * at their configured positions, ads every sixth slot, and a size for each item. The sizes
	 * follow fixed rules for videos, movies and series, a fixed pattern for the first four slots
	 * when isInitial is set, and otherwise random choices kept from running too long. currentIndex
	 * counts every tile placed, pinned and ads included. isBigTile, storeLastSequence and leftTile
	 * carry the previous tile's size, the length of the current run and the next small-tile side.
	 */
	public static List<ContentThumbnail> generatePhoneLayoutThumbnails(Context context,
	                                                                   List<AdContent> adContentList,
	                                                                   List<PinnedContent> pinnedConent,
	                                                                   Iterable<GeneralContentWrapper> items,
	                                                                   boolean isInitial,
	                                                                   boolean decorateSidebyside,
	                                                                   boolean decorateMiddle,
	                                                                   boolean isAdTile,
	                                                                   ThreeBlockThumbnail threeBlockThumbnail) {
		List<ContentThumbnail> thumbnailMatrix;
		Timber.d("Generate tuhmbnails, Pinnedcontent: " + pinnedConent + " items: " + items + " initial: " + isInitial);
		ContentThumbnail tempContentThumbnail;
		thumbnailMatrix = new ArrayList<>();
		int currentIndex = 0;
		boolean isBigTile = true;
		int storeLastSequence = 1;
		int bigTiles = 0;
		boolean leftTile = true;

		// The header comes before the three-block tile when both are given.
		if (isAdTile) {
			thumbnailMatrix.add(new HeaderThumbnail());
		}

		// add the 3block tile if one is given
		if (threeBlockThumbnail != null) {
			thumbnailMatrix.add(threeBlockThumbnail);
		}

		// first order pinnedcontent list
		if (pinnedConent != null) {
			// Sorts the caller's list in place by PinnedContent's natural ordering, so the caller
			// sees the new order too.
			Collections.sort(pinnedConent);
		}

		for (GeneralContentWrapper contentItem : items) {
			ViewType type = null;
			// bigTiles counts pinned entries already handled, whether placed or skipped. Once it
			// reaches the list size, the scan stops for the rest of the items.
			if (decorateMiddle && pinnedConent != null && bigTiles < pinnedConent.size()) {
				for (PinnedContent content : pinnedConent) {
					if (bigTiles == pinnedConent.size()) {
						// pinnedcount is reached
						break;
					}
					if (content.getPosition() == currentIndex) {
						Timber.d("Pinned content: " + content + " position: " + currentIndex);
						// An unpublished entry, or a page link without its item, still counts
						// toward bigTiles so the scan can finish, but it takes no slot and
						// currentIndex does not move.
						if ((content.getTargetType() == PinnedContent.TargetType.PAGE && content.getReferencedItem() == null) || !content.isPublished()) {
							bigTiles++;
							break;
						} else {
							Timber.d("insert pinned content for position " + currentIndex);
							// Tablets always get M pinned tiles and leave the run state untouched.
							// Phones use the entry's own size, and S entries alternate left and
							// right.
							if (isTablet(context)) {
								type = ViewType.VIEW_TYPE_M;
							} else {
								switch (content.getSize()) {
									case L:
										type = ViewType.VIEW_TYPE_L;
										break;
									case M:
										type = ViewType.VIEW_TYPE_M;
										break;
									case S:
										if (leftTile) {
											type = ViewType.VIEW_TYPE_S_LEFT;
										} else {
											type = ViewType.VIEW_TYPE_S_RIGHT;
										}
										leftTile = !leftTile;
										break;
									default:
										type = ViewType.VIEW_TYPE_L;
										break;
								}
								boolean isTypeBig = isBigViewType(type);
								if (isBigTile == isTypeBig) {
									// consecutive tile of the same size
									storeLastSequence++;
								} else {
									storeLastSequence = 1;
								}

								isBigTile = isTypeBig;
							}
							PinnedThumbnail tempThumbnail = new PinnedThumbnail(context, content, type);
							Timber.d("Pinned thumbnail created: " + tempThumbnail);
							thumbnailMatrix.add(tempThumbnail);
							bigTiles++;
							// Placing a pinned card moves currentIndex on. Later pinned entries in
							// the same scan are then matched against the next slot, and the
							// current item moves down one place.
							currentIndex++;
						}
					}
				}
			}
			// Same spacing as in the alphabetical list: when currentIndex + 1 is a multiple of 6
			// and that many ads exist, ad (currentIndex + 1) / 6 - 1 takes the slot. For example,
			// at currentIndex 5 ad 0 goes in and the item lands at 6.
			if (decorateSidebyside && adContentList != null && ((currentIndex + 1) % 6 == 0) && adContentList.size() >= ((currentIndex + 1) / 6)) {
				ViewType adType = Utilities.isPhone(SonyMobileApplication.getContext()) ? ViewType.VIEW_TYPE_ROADBLOCK_AD : ViewType.VIEW_TYPE_COLUMN_AD;
				AdThumbnail thumb = new AdThumbnail(adContentList.get((currentIndex + 1) / 6 - 1), adType);
				currentIndex++;
				thumbnailMatrix.add(thumb);
			}
			// pick the tile size for the content item
			if (Utilities.isTablet(context)) {
				type = ViewType.VIEW_TYPE_L;
			} else if (contentItem.getContentType() == ContentType.VIDEO || contentItem.getContentType() == ContentType.MPX) {
				if (Utilities.isPhone(context)) {
					type = ViewType.VIEW_TYPE_M;
				} else {
					type = ViewType.VIEW_TYPE_L;
				}
			} else if (isInitial == true && currentIndex == 0) {
				type = ViewType.VIEW_TYPE_M;
			} else if (isInitial == true && currentIndex == 1) {
				if (contentItem.getContentType() == ContentType.SERIES || contentItem.getContentType() == ContentType.MOVIE) {
					type = ViewType.VIEW_TYPE_L;
				} else {
					type = ViewType.VIEW_TYPE_S_RIGHT;
					leftTile = true;
					isBigTile = false;
				}
			} else if (isInitial == true && currentIndex == 2) {
				type = ViewType.VIEW_TYPE_L;
			} else if (isInitial == true && currentIndex == 3) {
				if (contentItem.getContentType() == ContentType.SERIES || contentItem.getContentType() == ContentType.MOVIE) {
					type = ViewType.VIEW_TYPE_L;
					isBigTile = true;
				} else {
					type = ViewType.VIEW_TYPE_S_RIGHT;
					leftTile = true;
					isBigTile = false;
				}
			} else {
				// The loop body runs exactly once per item, because changeTaskOne is set true at
				// the end of every pass.
				boolean changeTaskOne = false;
				Random rnd = new Random();
				while (!changeTaskOne) {
					boolean isBigTileSelected = false;
					// Series, movies, videos and MPX items are always big. Only other content
					// types get a random size.
					if (contentItem.getContentType() == ContentType.SERIES || contentItem.getContentType() == ContentType.MOVIE || contentItem.getContentType() == ContentType.VIDEO || contentItem.getContentType() == ContentType.MPX) {
						isBigTileSelected = true;
						if (isBigTile == isBigTileSelected) {
							// consecutive big block
							storeLastSequence++;
						} else {
							storeLastSequence = 1;
						}
					} else {
						isBigTileSelected = rnd.nextBoolean();
						if (isBigTile == isBigTileSelected) {

							storeLastSequence++;
						} else {

							storeLastSequence = 1;
						}
						// if currentSequence is bigger than 3, flip the size:
						if (storeLastSequence > 3) {
							Timber.d("too many same sized tile, change is bigtile to: " + !isBigTileSelected);
							isBigTileSelected = !isBigTileSelected;
							storeLastSequence = 1;
						}
					}

					if (isBigTileSelected) {
						if (contentItem.getContentType() == ContentType.VIDEO || contentItem.getContentType() == ContentType.MPX) {
							if (Utilities.isPhone(context)) {
								type = ViewType.VIEW_TYPE_M;
							} else {
								type = ViewType.VIEW_TYPE_L;
							}
						} else if (contentItem.getContentType() == ContentType.SERIES || contentItem.getContentType() == ContentType.MOVIE) {
							type = ViewType.VIEW_TYPE_L;
						} else {
							// A big tile of any other content type picks L or M at random.
							if (rnd.nextBoolean()) {
								type = ViewType.VIEW_TYPE_L;
							} else {
								type = ViewType.VIEW_TYPE_M;
							}
						}
					} else {
						if (leftTile) {
							type = ViewType.VIEW_TYPE_S_LEFT;
						} else {
							type = ViewType.VIEW_TYPE_S_RIGHT;
						}
						leftTile = !leftTile;
						changeTaskOne = true;
					}
					// After a big tile a new small pair has to start on the right. A left choice
					// becomes right, and leftTile is flipped back so the next small tile goes
					// left.
					if (isBigTile && type == ViewType.VIEW_TYPE_S_LEFT) {
						Timber.d("last tile was big, so this small tile have to be on the right... (" + contentItem.getTitle() + ")");
						type = ViewType.VIEW_TYPE_S_RIGHT;
						leftTile = !leftTile;
					}
					isBigTile = isBigTileSelected;
					changeTaskOne = true;
				}
			}

			Timber.d("Viewtype for " + contentItem.getTitle() + ": " + type);
			tempContentThumbnail = new ContentThumbnail(contentItem, type);
			thumbnailMatrix.add(tempContentThumbnail);
			currentIndex++;
		}

		// avoid lonely tiles on the end of the list:
		Random rnd = new Random();
		// A small tile alone at the end of the list has no partner, so it is widened to M or L at
		// random. This also applies when the last tile is a pinned card.
		if (!thumbnailMatrix.isEmpty()) {
			ContentThumbnail lastThumbnail = thumbnailMatrix.get(thumbnailMatrix.size() - 1);
			if (lastThumbnail.getViewType() == ViewType.VIEW_TYPE_S_LEFT || lastThumbnail.getViewType() == ViewType.VIEW_TYPE_S_RIGHT) {
				lastThumbnail.setViewType(rnd.nextBoolean() ? ViewType.VIEW_TYPE_M : ViewType.VIEW_TYPE_L);
			}
		}

		Timber.d(thumbnailMatrix.size() + " contentthumbnails parsed");
		// The final order follows ContentThumbnail's natural ordering, not only the order in which
		// tiles were added.
		Collections.sort(thumbnailMatrix);
		return thumbnailMatrix;
	}

	/**
	 * Fills a tablet grid slot by slot. counter runs over the combined size of the content, pinned
	 * and ad lists. Each slot is checked in turn for a roadblock ad, a pinned card, the column ad
	 * at slot 10, or else the next content item. The loop stops early once content runs out at a
	 * content slot.
	 */
	public static List<ContentThumbnail> generateTabletLayoutThumbnails(Context context, List<GeneralContentWrapper> contentList, List<PinnedContent> pinnedContentList, List<AdContent> adContentList, boolean decorateFirstView, boolean decorateMiddleAndEnd, boolean isThreeblock) {
		Timber.d("generateTabletLayoutThumbnails: items: " + contentList.size() + " pinned: " + (pinnedContentList == null ? "null" : pinnedContentList.size()) + " ads: " + (adContentList == null ? "null" : adContentList.size()) + " addheader: " + decorateFirstView + " addroadblocks: " + decorateMiddleAndEnd);
		List<ContentThumbnail> fullList = new ArrayList<>();
		if (decorateFirstView) {
			fullList.add(new HeaderThumbnail());
		}
		int counter = 0;
		int pinnedCounter = 0;
		int adCounter = 0;
		int contentCounter = 0;
		// The two string arrays list tile sizes in a repeating order. Which one is used depends on
		// whether middle roadblocks are shown.
		String[] tileVariant = decorateMiddleAndEnd ? context.getResources().getStringArray(R.array.variant_a) : context.getResources().getStringArray(R.array.variant_a_no_roadblock);
		while (counter < contentList.size() + (pinnedContentList != null ? pinnedContentList.size() : 0) + (adContentList != null ? adContentList.size() : 0)) {
			// Roadblock slots are checked before a variant size is taken, so a roadblock does not
			// move the shared variant index forward. Pinned cards, content and the column ad all
			// do.
			if (isRoadblockAdPosition(counter, adContentList == null ? 0 : adContentList.size(), decorateMiddleAndEnd) && adContentList != null) {
				Timber.d("Add roadblock ad to " + counter);
				fullList.add(new AdThumbnail(adContentList.get(adCounter), ViewType.VIEW_TYPE_ROADBLOCK_AD));
				adCounter++;
				counter++;
				continue;
			}
			ViewType tileSize = ViewType.VIEW_TYPE_S_LEFT;
			// Three-block pages use M on phones and L elsewhere for every tile, and leave the
			// variant index untouched.
			if (isThreeblock) {
				if (isPhone(context)) {
					tileSize = ViewType.VIEW_TYPE_M;
				} else {
					tileSize = ViewType.VIEW_TYPE_L;
				}
			} else {
				tileSize = getViewTypeFromVariant(tileVariant);
			}

			if (isPinnedPosition(counter, pinnedContentList == null ? 0 : pinnedContentList.size()) && pinnedContentList != null) {
				fullList.add(new PinnedThumbnail(context, pinnedContentList.get(pinnedCounter), tileSize));
				pinnedCounter++;
				counter++;
				continue;
			}
			// The column ad takes the next ad in order. With decorateMiddleAndEnd and three ads,
			// slot 10 shows ad 0, slot 13 ad 1 and slot 26 ad 2.
			if (counter == 10 && adContentList != null && !adContentList.isEmpty()) {
				fullList.add(new AdThumbnail(adContentList.get(adCounter), ViewType.VIEW_TYPE_COLUMN_AD));
				adCounter++;
			} else if (contentCounter < contentList.size()) {
				fullList.add(new ContentThumbnail(contentList.get(contentCounter), tileSize));
				contentCounter++;
			} else {
				break;
			}
			counter++;
		}
		return fullList;
	}

	/**
	 * Picks the size at the variant index, then advances the index and wraps it by the array
	 * length. With a three-entry array and index 2, this call reads entry 2 and leaves index 0.
	 * The index is static in FeedFragment, so the cycle carries on into later calls. Unknown
	 * entries give L.
	 */
	private static ViewType getViewTypeFromVariant(String[] pVariants) {
		ViewType viewType = ViewType.VIEW_TYPE_L;
		switch (pVariants[FeedFragment.getVariantIndex()]) {
			case "L":
				viewType = ViewType.VIEW_TYPE_L;
				break;
			case "M":
				viewType = ViewType.VIEW_TYPE_M;
				break;
			case "XL":
				// XL is kept only on tablets. Other devices get L.
				viewType = isTablet(SonyMobileApplication.getContext()) ? ViewType.VIEW_TYPE_XL : ViewType.VIEW_TYPE_L;
				break;
			default:
				break;
		}

		FeedFragment.setVariantIndex(FeedFragment.getVariantIndex() + 1);
		FeedFragment.setVariantIndex(FeedFragment.getVariantIndex() % pVariants.length);
		return viewType;
	}

	/**
	 * In portrait, pinned cards fill the first amount slots. In landscape they go only to slots 0,
	 * 1, 3 and 5, in that order. For example, with amount 3 they land on 0, 1 and 3.
	 */
	private static boolean isPinnedPosition(int position, int amount) {
		boolean positionUsed;
		if (isPortrait(SonyMobileApplication.getContext())) {
			positionUsed = position < amount;
		} else {
			positionUsed = (position == 0 && amount > 0)
					|| (position == 1 && amount > 1)
					|| (position == 3 && amount > 2)
					|| (position == 5 && amount > 3);
		}
		return positionUsed;
	}

	/**
	 * Keeps only published ads, in their original order. A null list gives an empty list.
	 */
	public static ArrayList<AdContent> filterAdcontents(List<AdContent> adContentList) {
		ArrayList<AdContent> filteredContents = new ArrayList<>();
		if (adContentList != null) {
			for (AdContent content : adContentList) {
				if (content.isPublished()) {
					filteredContents.add(content);
				}
			}
		}
		return filteredContents;
	}

	/**
	 * Hides unpublished entries and page links without a referenced item. With a non-empty filter
	 * list, a page item must also pass the content-type check and, if it has a video type, the
	 * video-type check. Other target types pass the filter unchecked.
	 */
	public static boolean isPinnedContentAllowedToShow(PinnedContent content, List<BaseFilter> filter) {
		if ((content.getTargetType() == TargetType.PAGE && content.getReferencedItem() == null) || !content.isPublished()) {
			return false;
		}
		if (filter != null && !filter.isEmpty()) {
			if (content.getTargetType() == TargetType.PAGE && content.getReferencedItem() != null) {
				if (!Utilities.filtersContainsType(filter, content.getReferencedItem().getContentType())) {
					Timber.d(content.getReferencedItem().getContentType() + " not contained in " + filter);
					return false;
				}
				if (content.getReferencedItem().getVideoType() != null) {
					if (!Utilities.filtersContainsType(filter, content.getReferencedItem().getVideoType())) {
						Timber.d(content.getReferencedItem().getVideoType() + " not contained in " + filter);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Same as the two-argument version with no filter, so only the published and page-target rules
	 * apply.
	 */
	public static ArrayList<PinnedContent> filterPinnedContents(List<PinnedContent> pinnedContentList) {
		ArrayList<PinnedContent> filteredContents = new ArrayList<>();
		if (pinnedContentList != null) {
			for (PinnedContent content : pinnedContentList) {
				if (Utilities.isPinnedContentAllowedToShow(content, null)) {
					filteredContents.add(content);
				}
			}
		}
		return filteredContents;
	}

	public static ArrayList<PinnedContent> filterPinnedContents(List<PinnedContent> pinnedContentList, List<BaseFilter> filter) {
		ArrayList<PinnedContent> filteredContents = new ArrayList<>();
		if (pinnedContentList != null) {
			for (PinnedContent content : pinnedContentList) {
				if (Utilities.isPinnedContentAllowedToShow(content, filter)) {
					filteredContents.add(content);
				}
			}
		}
		return filteredContents;
	}

	/**
	 * Only L and M count as big for run tracking. XL, small and ad types count as small.
	 */
	private static boolean isBigViewType(ViewType type) {
		if (type == ViewType.VIEW_TYPE_L || type == ViewType.VIEW_TYPE_M) {
			return true;
		} else {
			return false;
		}
	}

	public static float getScreenDensitiy(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static TimeZone getUTCTimeZone() {
		return TimeZone.getTimeZone("UTC");
	}

	/**
	 * Posts a notification that opens SplashActivity when tapped and NotificationDismissActivity
	 * when dismissed. Both intents carry the page link and message when a link is given. The
	 * message's hash is used as the notification id, so repeating the same message replaces the
	 * earlier notification instead of adding another.
	 */
	public static void buildPushNotification(Context context, String image, String message, String pageLink) {
		Intent intent = new Intent(context, SplashActivity.class);
		Intent dismissIntent = new Intent(context, NotificationDismissActivity.class);

		if (pageLink != null) {
			intent.putExtra("pageLink", pageLink);
			intent.putExtra("noti-message", message);

			dismissIntent.putExtra("pageLink", pageLink);
			dismissIntent.putExtra("noti-message", message);
		}

		// get an id for the notification
		int id = -1;
		// A null message uses id -1 for every such notification, so they replace one another.
		if (message != null) {
			id = message.hashCode();
		}

		// The notification's id is its intents' request code, so each message keeps its own
		// pageLink; only a repeated message replaces the extras of the one it replaces.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The delete intent targets a different activity from the content intent, so the two
		// PendingIntents stay separate even with the same request code. FLAG_CANCEL_CURRENT swaps
		// in a fresh one each time.
		PendingIntent deleteIntent = PendingIntent.getActivity(context, id,
				dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// On Android O and later the channel id must match one created by initNotificationChanel
		// before this runs, or the system drops the notification.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
						.setContentTitle(context.getString(R.string.app_name))
						.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
						.setSmallIcon(R.drawable.noti_icon)
						.setColor(ContextCompat.getColor(context, R.color.darkLightColor))
						.setContentText(message)
						.setCategory(Notification.CATEGORY_PROMO)
						.setDefaults(Notification.DEFAULT_ALL)
						.setTicker(message)
						.setSound(
								RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
						)
						.setAutoCancel(true)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(message)
						);

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setDeleteIntent(deleteIntent);

		if (image != null) {
			Bitmap bitmap;
			try {
				// Picasso's get() loads synchronously, so this method has to run off the main
				// thread. Any failure is only logged, and the notification then goes out without a
				// large icon.
				bitmap = Picasso.with(context).load(image).error(R.drawable.ic_notification_badge).resize(100, 100).get();
				mBuilder.setLargeIcon(bitmap);
			} catch (Exception ex) {
				Timber.e(ex, "Error on load icon for notification");
			}
		} else {
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_notification_badge));
		}

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, mBuilder.build());
	}

	/**
	 * Creates the single channel used by buildPushNotification on Android O and later. Calling
	 * this again with the same id keeps any settings the user has already changed, such as
	 * importance.
	 */
	public static void initNotificationChanel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			String channelId = context.getString(R.string.notification_channel_id);
			String channelName = context.getString(R.string.app_name);
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.primaryColor));
			notificationChannel.setShowBadge(true);
			notificationChannel.enableVibration(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			mNotificationManager.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * Returns null when there is no instance to translate with. Otherwise maps the calendar's day
	 * of week to the instance's translated name, with the English key as fallback.
	 */
	public static String getTranslatedDay(Context context, Instance instance, Calendar date) {
		if (instance == null) {
			return null;
		}
		String translatedDay = null;
		switch (date.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				translatedDay = instance.getTranslation(context, R.string.sunday, "sunday");
				break;
			case Calendar.MONDAY:
				translatedDay = instance.getTranslation(context, R.string.monday, "monday");
				break;
			case Calendar.TUESDAY:
				translatedDay = instance.getTranslation(context, R.string.tuesday, "tuesday");
				break;
			case Calendar.WEDNESDAY:
				translatedDay = instance.getTranslation(context, R.string.wednesday, "wednesday");
				break;
			case Calendar.THURSDAY:
				translatedDay = instance.getTranslation(context, R.string.thursday, "thursday");
				break;
			case Calendar.FRIDAY:
				translatedDay = instance.getTranslation(context, R.string.friday, "friday");
				break;
			case Calendar.SATURDAY:
				translatedDay = instance.getTranslation(context, R.string.saturday, "saturday");
				break;
			default:
				break;
		}
		return translatedDay;
	}

	/**
	 * Linear search over the channels held by the current HomeActivity. Gives null for a null id,
	 * when that activity is absent, or when no channel's id matches.
	 */
	public static Channel getChannelById(Long channelId) {
		if (channelId == null) {
			return null;
		}
		List<Channel> channels;
		if (HomeActivity.getInstance() != null) {
			channels = HomeActivity.getInstance().getChannels();
			if (channels != null) {
				for (Channel channel : channels) {
					// Long.equals compares values, so ids match even when the Long objects differ.
					if (channel.getChannelID().equals(channelId)) {
						return channel;
					}
				}
			}
		}
		return null;
	}

	public static String getChannelNameById(Long channelId) {
		Channel channel = getChannelById(channelId);
		if (channel != null) {
			return channel.getChannelName();
		}
		return null;
	}

	/**
	 * Joins the asset's lines with no separators, so line breaks are lost. A missing asset is
	 * logged and gives an empty string.
	 */
	public static String getAsset(Context context, String filename) {
		StringBuilder input = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
			String line;
			while ((line = reader.readLine()) != null) {
				input.append(line);
			}
			reader.close();
		} catch (IOException e) {
			Timber.e(e, "Asset not found: " + filename);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Timber.e(e, "Error");
				}
			}
		}
		return input.toString();
	}

	/**
	 * screen_type is a string resource, so the platform's resource qualifiers pick its value for
	 * the device. Unknown values count as a phone. The result is cached in screenSize on the first
	 * call.
	 */
	public static ScreenSize getScreenSize(Context context) {
		if (screenSize == null) {
			String screenType = context.getResources().getString(R.string.screen_type);
			Timber.d("screensize: " + screenType);
			if (screenType.equals(ScreenSize.PHONE.toString())) {
				screenSize = ScreenSize.PHONE;
			} else if (screenType.equals(ScreenSize.SMALL_TABLET.toString())) {
				screenSize = ScreenSize.SMALL_TABLET;
			} else if (screenType.equals(ScreenSize.LARGE_TABLET.toString())) {
				screenSize = ScreenSize.LARGE_TABLET;
			} else {
				// fallback to phone
				screenSize = ScreenSize.PHONE;
			}
		}
		return screenSize;
	}

	/**
	 * Small and large tablets both count as tablets here.
	 */
	public static boolean isTablet(Context context) {
		return Utilities.getScreenSize(context) != ScreenSize.PHONE;
	}

	public static boolean isSmallTablet(Context context) {
		return Utilities.getScreenSize(context) == ScreenSize.SMALL_TABLET;
	}

	public static boolean isLargeTablet(Context context) {
		return Utilities.getScreenSize(context) == ScreenSize.LARGE_TABLET;
	}

	public static boolean isPhone(Context context) {
		return Utilities.getScreenSize(context) == ScreenSize.PHONE;
	}

	/**
	 * Reads the current configuration on each call, unlike the cached screen size, so it follows
	 * rotation.
	 */
	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Halves the HSV value and then adds 0.2. A value of 0.8 becomes 0.6 and 1.0 becomes 0.7,
	 * while a value under 0.4 gets brighter, for example black goes from 0.0 to 0.2.
	 */
	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Lowers the brightness (LOWER = darker)
		// Halves the HSV-Value
		hsv[2] *= 0.5f;
		// Adds 0.2 to the HSV-Value
		hsv[2] += 0.2f;
		color = Color.HSVToColor(hsv);
		return color;
	}

	/**
	 * True only when there is an active network and it is of mobile type. Wi-Fi and no network
	 * both give false.
	 */
	public static boolean isMobileDataConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
			return true;

		return false;
	}

	/**
	 * Adds the device zone's offset at that instant to the millis. For example, with a +1 hour
	 * zone, 12:00 UTC millis are stored as 13:00 UTC millis, so printing the result in UTC shows
	 * local wall-clock time. dateToUTC subtracts the offset the same way.
	 */
	public static Calendar dateFromUTC(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date + calendar.getTimeZone().getOffset(date));
		return calendar;
	}

	public static Calendar dateToUTC(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date - calendar.getTimeZone().getOffset(date));
		return calendar;
	}

	/**
	 * Returns an empty string when no telephony service is available.
	 */
	public static String getIMEI(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null ? telephonyManager.getDeviceId() : "";
	}

	public static String getIMEI(Activity activity, boolean hasReadPermission) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * Returns a copy of the list without the items whose channel does not support their type. Page
	 * types use the content-type map, and video lists use the video-type map. A channel missing
	 * from the map loses all its items. Tiles with no content item, and every tile for any other
	 * model type, are kept.
	 */
	public static List<ContentThumbnail> removeNotSupportedContents(List<ContentThumbnail> list, BasicDesign model) {
		List<ContentThumbnail> newList = new ArrayList<>(list.size());
		Map<String, List<ContentType>> contentTypesByChannel;
		GeneralContentWrapper content;

		if (model instanceof FeedPage) {
			// start with all items
			newList.addAll(list);

			// remove content types not supported by the item's channel
			contentTypesByChannel = ((FeedPage) model).getContentTypesByChannel();
			for (ContentThumbnail thumbnail : list) {
				content = thumbnail.getContentItem();
				if (content != null &&
						(contentTypesByChannel.get(String.valueOf(content.getChannelID())) == null ||
								!contentTypesByChannel.get(String.valueOf(content.getChannelID())).contains(content.getContentType()))) {
					// remove(Object) drops the first equal element in the copy, which is this tile
					// if tiles are equal only to themselves.
					newList.remove(thumbnail);
				}
			}
		} else if (model instanceof HomeFeedPage) {
			// start with all items
			newList.addAll(list);

			// remove content types not supported by the item's channel
			contentTypesByChannel = ((HomeFeedPage) model).getContentTypesByChannel();
			for (ContentThumbnail thumbnail : list) {
				content = thumbnail.getContentItem();
				if (content != null &&
						(contentTypesByChannel.get(String.valueOf(content.getChannelID())) == null ||
								!contentTypesByChannel.get(String.valueOf(content.getChannelID())).contains(content.getContentType()))) {
					newList.remove(thumbnail);
				}
			}
		} else if (model instanceof VideoListPage) {
			// start with all items
			newList.addAll(list);

			// remove video types not supported by the item's channel
			Map<String, List<VideoType>> videoTypesByChannel = ((VideoListPage) model).getVideoTypesByChannel();
			for (ContentThumbnail thumbnail : list) {
				content = thumbnail.getContentItem();
				// A null video-type map keeps every item. The feed branches above have no such
				// check.
				if (content != null && videoTypesByChannel != null &&
						(videoTypesByChannel.get(String.valueOf(content.getChannelID())) == null ||
								!videoTypesByChannel.get(String.valueOf(content.getChannelID())).contains(content.getVideoType()))) {
					newList.remove(thumbnail);
				}
			}
		} else {
			newList.addAll(list);
		}

		return newList;
	}

	/*  Picasso related functions  */

	public static Builder downloadImageFromUrl(Context context) {
		Builder builder = new Picasso.Builder(context);
		// Integer.MAX_VALUE is the disk cache size in bytes given to the OkHttp downloader. Each
		// call gives a new builder; image loads share the one that getSharedPicasso builds.
		builder.downloader(new OkHttp3Downloader(context, Integer.MAX_VALUE));
		return builder;
	}

	/**
	 * The application context is used so the cached Picasso holds no activity. synchronized makes
	 * sure only one instance is built even if two threads call this at once.
	 */
	public static synchronized Picasso getSharedPicasso(Context context) {
		if (sharedPicasso == null) {
			sharedPicasso = downloadImageFromUrl(context.getApplicationContext()).build();
		}
		return sharedPicasso;
	}

	/**
	 * OFFLINE lets Picasso read only from its caches, never from the network. This works for a URL
	 * that fetch has already stored.
	 */
	public static void loadFromCache(Context context, String cachePath, ImageView imageView) {
		getSharedPicasso(context)
				.load(cachePath)
				.networkPolicy(NetworkPolicy.OFFLINE)
				.into(imageView);
	}

	/**
	 * Downloads the image straight from the network, skipping the disk cache on the read side.
	 * Only after a successful load is the URL saved as the splash image, so the splash never
	 * points to an image that failed to load.
	 */
	public static void fetch(Context context, final String url) {
		getSharedPicasso(context)
				.load(url)
				.noFade()
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.fetch(new Callback() {
					@Override
					public void onSuccess() {
						SharedPreferencesManager.saveSplashImage(url);
					}

					@Override
					public void onError() {
						Timber.d("Error! Something went wrong while try to load image from cache.");
					}
				});
	}

	/**
	 * Reads the cached video length for a URL that has one, and otherwise returns
	 * MINIMUM_PROGRESS_VALUE.
	 */
	public static Integer getProgressMaximumValue(String videoUrl) {
		return (videoUrl != null && CacheService.getInstance(SonyMobileApplication.getContext()).isVideoLengthCached(videoUrl)) ? CacheService.getInstance(SonyMobileApplication.getContext()).readVideoLengthCache(videoUrl) : Utilities.MINIMUM_PROGRESS_VALUE;
	}

	/**
	 * Checks the length cache rather than the position cache before reading a position, so a
	 * position is returned only for videos whose length is also known.
	 */
	public static Integer getProgressValue(String videoUrl) {
		return (videoUrl != null && CacheService.getInstance(SonyMobileApplication.getContext()).isVideoLengthCached(videoUrl)) ? CacheService.getInstance(SonyMobileApplication.getContext()).readVideoPositionCache(videoUrl) : Utilities.MINIMUM_PROGRESS_VALUE;
	}

	public static boolean isVideoCached(String videoUrl) {
		return CacheService.getInstance(SonyMobileApplication.getContext()).isVideoLengthCached(videoUrl);
	}

	/**
	 * Hashes the string's bytes in the platform default charset and writes each digest byte as two
	 * lowercase hex digits, 32 characters in all. If MD5 is not available it returns an empty
	 * string.
	 */
	public static String md5HashConverter(String input) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(Utilities.MD5);
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (byte message : messageDigest) {
				// Masking with 0xFF keeps negative bytes from sign-extending. A byte of -1 prints
				// as "ff" rather than "ffffffff".
				hexString.append(String.format("%02x", 0xFF & message));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}


	public static boolean isExclusive() {
		boolean isNewXperiaPhone = false;

		return isNewXperiaPhone;
	}

	/**
	 * Roadblocks go at slots 13 and 26 when the column ad is shown, and at 12 and 25 otherwise.
	 * They need more than one and more than two ads respectively, because the first ad goes to the
	 * column slot at 10.
	 */
	private static boolean isRoadblockAdPosition(int position, int amount, boolean withColumn) {
		if (withColumn) {
			return position == 13 && amount > 1 || position == 26 && amount > 2;
		} else {
			return position == 12 && amount > 1 || position == 25 && amount > 2;
		}
	}

}
