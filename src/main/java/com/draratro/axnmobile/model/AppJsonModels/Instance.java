/*
 * Answers lookups over one instance's settings: pages, channels, translations and filter lists.
 * Most lookups scan the top-level `pages` list. Several results are built on first call and kept
 * in fields: published pages, pinned content, ad content and the hash-to-page map. Later changes
 * to `pages` do not reach these kept results. Channel URL helpers find a ContentChannel by id in
 * `channels`, parse one of its source URLs with java.net.URL and return one part of it, logging
 * and returning null on any failure. Filter lists pair each content or video type with a label
 * from getTranslation, which prefers server translations over app string resources.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.Onboarding;
import com.draratro.axnmobile.model.PersonalizationItem;
import com.draratro.axnmobile.services.FeedService;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Holds application instance settings
 */

public class Instance implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable while the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = -5227499221279784311L;

    private static final String LOGTAG = "axn-instance";

    private String instanceID;
    private String name;
    private String exclusiveMPXSource;
    private Social social;
    private List<BasePage> pages;
    /**
     * Published pages and submenus flattened by getPages; null until its first call.
     */
    private List<BasePage> publishPages;
    /**
     * Ad contents gathered from every AdvertisingSpace page by getAdContentList and reused
     * afterwards. These cache fields are not transient, so they are serialized along with the rest
     * of the object.
     */
    private ArrayList<AdContent> adContentList;
    /**
     * Pinned contents gathered from every Feed page, filled on the first getPinnedContentList
     * call.
     */
    private List<PinnedContent> pinnedContentList;
    /**
     * Lookup from page hash to top-level page, built by getPagebyHash.
     */
    private HashMap<String, BasePage> pageMap;
    private List<BaseFilter> genres;
    private Image actionBarLogo;
    private Image splashScreenImage;
    private String topicID;
    /**
     * Server texts keyed by translation key; getTranslation reads this before app resources, so it
     * must be non-null when getTranslation runs.
     */
    private Map<String, String> translations;
    /**
     * Content channels, separate from the schedule page's Channel list; the channel URL helpers
     * and getChannelIds read this list.
     */
    private List<ContentChannel> channels;
    private String welcomeScreenContent;
    private List<PersonalizationItem> personalization;
    /**
     * Returned by getChannelId.
     */
    private long channel;

    private Onboarding onboarding;

    private String termsOfService;
    private String termsOfServiceOtt;
    private String privacyPolicyOtt;

    public List<BaseFilter> getGenres() {
        return genres;
    }

    /**
     * Builds the list once from top-level `pages` only, so submenus are not visited. Entries
     * follow page order, then each feed's own order, and feeds with null pinned contents are
     * skipped. Later calls return the same list object.
     */
    public List<PinnedContent> getPinnedContentList() {
        if (pinnedContentList == null) {
            pinnedContentList = new ArrayList<>();
            List<BasePage> allPages = this.pages;
            for (BasePage page : allPages) {
                if (page instanceof Feed) {
                    Feed feed = (Feed) page;
                    if (feed.getPinnedContents() != null) {
                        for (PinnedContent pinnedContent : feed.getPinnedContents()) {
                            pinnedContentList.add(pinnedContent);
                        }
                    }
                }
            }
        }
        return pinnedContentList;
    }

    /**
     * Searches only the schedule page's channels, not `channels`. Returns null when there is no
     * schedule page or no id matches.
     */
    public Channel getInstanceChannelById(Long channelID) {
        if (getSchedulePage() != null) {
            for (Channel channel : getSchedulePage().getChannels()) {
                if (channel.getChannelID().equals(channelID)) {
                    return channel;
                }
            }
        }

        return null;
    }

    /**
     * Same build-once pattern as getPinnedContentList, over AdvertisingSpace pages and their ad
     * contents.
     */
    public List<AdContent> getAdContentList() {
        if (adContentList == null) {
            adContentList = new ArrayList<>();
            List<BasePage> allPages = this.pages;
            for (BasePage page : allPages) {
                if (page instanceof AdvertisingSpace) {
                    AdvertisingSpace adPage = (AdvertisingSpace) page;
                    if (adPage.getAdContents() != null) {
                        for (AdContent adContent : adPage.getAdContents()) {
                            adContentList.add(adContent);
                        }
                    }
                }
            }
        }
        return adContentList;
    }

    /**
     * Map built on first call from top-level pages. If two pages share a hash, the later one in
     * the list wins, and unknown hashes return null.
     */
    public BasePage getPagebyHash(String pageHash) {
        if (pageMap == null) {
            pageMap = new HashMap<>();
            for (BasePage page : pages) {
                pageMap.put(page.getPageHash(), page);
            }
        }
        return pageMap.get(pageHash);
    }

    /**
     * Matches the page's own position value, not its index in the list; returns the first match or
     * null.
     */
    public BasePage getPagebyPosition(int position) {
        for (BasePage page : pages) {
            if (page.getPosition() == position) {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns the list index found through equals, or -1 when the page is not in `pages`. This can
     * differ from the position value that getPagebyPosition matches.
     */
    public int getPagePosition(BasePage page) {
        return pages.indexOf(page);
    }

    public String getInstanceID() {
        return instanceID;
    }

    public String getName() {
        return name;
    }

    public String getContentServiceScheme(long channelId) {
        try {
            return new URL(getChannelById(channelId).getContentService()).getProtocol();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getContentServiceScheme");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Linear search over `channels`. Throws a plain Exception when no id matches, and every caller
     * catches that and returns null.
     */
    private ContentChannel getChannelById(long channelId) throws Exception {
        for (ContentChannel el : channels) {
            if (el.getChannelId() == channelId) {
                return el;
            }
        }
        throw new Exception("Not found");
    }

    /**
     * Authority is the host plus any port and user info, as java.net.URL defines it.
     */
    public String getContentServiceAuthority(long channelId) {
        try {
            return new URL(getChannelById(channelId).getContentService()).getAuthority();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getContentServiceAuthority");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getContentServicePath(long channelId) {
        try {
            // Example: a path of "/api/content" is returned unchanged, while "/api" becomes
            // "/api/content.json".
            URL url = new URL(getChannelById(channelId).getContentService());
            if (url.getPath().endsWith("/content")) {
                return url.getPath();
            } else {
                return url.getPath() + "/content.json";
            }
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getContentServicePath");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the channel helpers, these three catch only MalformedURLException. Call
     * hasExclusiveMpxFeed first to tell whether a source is set.
     */
    public String getExclusiveMpxScheme() {
        try {
            return new URL(this.exclusiveMPXSource).getProtocol();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getExclusiveMpxScheme");
            return null;
        }
    }

    public String getExclusiveMpxAuthority() {
        try {
            return new URL(this.exclusiveMPXSource).getAuthority();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getExclusiveMpxAuthority");
            return null;
        }
    }

    public String getExclusiveMpxPath() {
        try {
            return new URL(this.exclusiveMPXSource).getPath();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getExclusiveMpxPath");
            return null;
        }
    }

    /**
     * True only for a non-null, non-empty source.
     */
    public boolean hasExclusiveMpxFeed() {
        return exclusiveMPXSource != null && !exclusiveMPXSource.isEmpty();
    }

    /**
     * Reads the channel's MPX source. The Primary variants below read its primary MPX source
     * instead, with the same lookup and null-on-failure handling.
     */
    public String getMpxScheme(long channelId) {
        try {
            URL url = new URL(getChannelById(channelId).getMPXSource());
            return url.getProtocol();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getMpxScheme");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMpxSchemePrimary(long channelID) {
        try {
            URL url = new URL(getChannelById(channelID).getPrimaryMPXSource());
            return url.getProtocol();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getMpxSchemePrimary");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMpxAuthority(long channelId) {
        try {
            URL url = new URL(getChannelById(channelId).getMPXSource());
            return url.getAuthority();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getMpxAuthority");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMpxAuthorityPrimary(long channelId) {
        try {
            URL url = new URL(getChannelById(channelId).getPrimaryMPXSource());
            return url.getAuthority();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getMpxAuthorityPrimary");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMpxPath(long channelId) {
        try {
            URL url = new URL(getChannelById(channelId).getMPXSource());
            return url.getPath();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getMpxPath");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMpxPathPrimary(long channelId) {
        try {
            URL url = new URL(getChannelById(channelId).getPrimaryMPXSource());
            return url.getPath();
        } catch (MalformedURLException e) {
            Timber.e(e, "Error on getMpxPathPrimary");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Social getSocial() {
        return social;
    }

    /**
     * Flattens published top-level pages and their published submenus, each parent followed by its
     * submenus. A submenu is checked on its own flag, so it is included even when its parent is
     * unpublished. Built once from getAllPages and then returned as the same list.
     */
    public List<BasePage> getPages() {
        if (publishPages == null) {
            List<BasePage> allPages = getAllPages();
            publishPages = new ArrayList<BasePage>();
            for (BasePage page : allPages) {
                if(page.isPublished()) {
                    publishPages.add(page);
                }
                if(page.submenus != null) {
                    for(BasePage submenu : page.submenus) {
                        if(submenu.isPublished()) {
                            publishPages.add(submenu);
                        }
                    }
                }
            }
        }
        return publishPages;
    }

    /**
     * Unfiltered top-level list, including unpublished pages; submenus stay nested inside their
     * parents.
     */
    public List<BasePage> getAllPages() {
        return pages;
    }

    /**
     * Returns the first page of type HOMEFEED, cast to HomeFeedPage, or null when there is none.
     * The cast expects pages of that type to be HomeFeedPage objects; the schedule and about
     * lookups below follow the same pattern.
     */
    public HomeFeedPage getHomeFeed() {
        for (BasePage page : pages) {
            if (page.getType() == BasePage.PageType.HOMEFEED) {
                return (HomeFeedPage) page;
            }
        }
        return null;
    }

    public SchedulePage getSchedulePage() {
        for (BasePage page : pages) {
            if (page.getType() == BasePage.PageType.SCHEDULE) {
                return (SchedulePage) page;
            }
        }
        return null;
    }

    public AboutPage getAboutPage() {
        for (BasePage page : pages) {
            if (page.getType() == BasePage.PageType.ABOUT) {
                return (AboutPage) page;
            }
        }
        return null;
    }

    /**
     * Null, not an empty list, when there is no schedule page.
     */
    public ArrayList<Channel> getChannels() {
        if (getSchedulePage() != null) {
            return getSchedulePage().getChannels();
        }
        return null;
    }

    /**
     * New list on each call, in the order of `channels`.
     */
    public List<Long> getChannelIds() {
        List<Long> ids = new ArrayList<>();
        for (ContentChannel el : channels) {
            ids.add(el.getChannelId());
        }
        return ids;
    }

    /**
     * Gets translation for given key and default placeholder value from resource
     *
     * @param context        Context
     * @param resID          Resource placeholder
     * @param translationKey Translation key
     * @return String
     */
    public String getTranslation(Context context, int resID, String translationKey) {
        // A server translation wins even when its value is null, because only the key's presence
        // is checked.
        if (translations.containsKey(translationKey)) {
            return translations.get(translationKey);
        }

        // With no resource id given, looks up a string resource named after the key in the app
        // package. For example, key "news" finds R.string.news if it exists.
        if (resID == 0) {
            resID = context.getResources().getIdentifier(translationKey, "string", context.getPackageName());
        }

        if (resID != 0) {
            return context.getResources().getString(resID);
        }

        // Neither translations nor resources had the key.
        return "";
    }

    public Image getActionBarLogo() {
        return actionBarLogo;
    }

    /**
     * Social account links of the instance, one public field per service.
     */
    public static class Social implements Serializable {
        public String facebook;
        public String instagram;
        public String twitter;
        public String youtube;

        @Override
        public String toString() {
            return "Social{" +
                    "facebook='" + facebook + '\'' +
                    ", instagram='" + instagram + '\'' +
                    ", twitter='" + twitter + '\'' +
                    ", google='" + youtube + '\'' +
                    '}';
        }
    }


    /**
     * Concatenation turns a null topicID into the text "null" rather than returning null.
     */
    public String getTopicID() {
        return "" + topicID;
    }

    /**
     * Adds one filter per content type the page offers, in the fixed order news, videos,
     * galleries, each with 1L and false. For example, a page offering VIDEO and NEWS gives news,
     * then videos.
     */
    public List<BaseFilter> getTranslatedHomeFeedFilters(Context context, HomeFeedPage homeFeedPage) {
        List<BaseFilter> availableHomeFeedFilterList = new ArrayList<>();
        if (homeFeedPage.getContentTypes().contains(FeedService.ContentType.NEWS)) {
            availableHomeFeedFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.news, "news"), false, FeedService.ContentType.NEWS));
        }
        if (homeFeedPage.getContentTypes().contains(FeedService.ContentType.VIDEO)) {
            availableHomeFeedFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.videos, "videos"), false, FeedService.ContentType.VIDEO));
        }
        if (homeFeedPage.getContentTypes().contains(FeedService.ContentType.GALLERY)) {
            availableHomeFeedFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.galleries, "galleries"), false, FeedService.ContentType.GALLERY));
        }

        return availableHomeFeedFilterList;
    }

    /**
     * Three groups are added independently: the trailer type brings six filters, full brings two
     * and series brings two. When the page's video types are null or empty, every group is added,
     * giving the same ten filters as getTranslatedVideoCollectionFilters. Membership is tested on
     * getMergedVideoTypes, while the empty check uses getVideoTypes.
     */
    public List<BaseFilter> getTranslatedVideoFeedFilters(Context context, VideoListPage videoListPage) {
        List<BaseFilter> availableVideoFilterList = new ArrayList<>();
        if (videoListPage.getMergedVideoTypes().contains(VideoListPage.VideoTypeFilter.TRAILER) || videoListPage.getVideoTypes() == null || videoListPage.getVideoTypes().isEmpty()) {
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.behind_the_scenes, "behind_the_scenes"), false, FeedService.VideoType.BEHIND_THE_SCENES));
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.clip, "clip"), false, FeedService.VideoType.CLIP));
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.interview, "interview"), false, FeedService.VideoType.INTERVIEW));
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.promo, "promo"), false, FeedService.VideoType.PROMO));
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.trailer, "trailer"), false, FeedService.VideoType.TRAILER));
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.web_exclusive, "web_exclusive"), false, FeedService.VideoType.WEB_EXCLUSIVE));
        }

        if (videoListPage.getMergedVideoTypes().contains(VideoListPage.VideoTypeFilter.FULL) || videoListPage.getVideoTypes() == null || videoListPage.getVideoTypes().isEmpty()) {
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.movie, "movie"), false, FeedService.VideoType.MOVIE));
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.music_video, "music_video"), false, FeedService.VideoType.MUSIC_VIDEO));
        }
        if (videoListPage.getMergedVideoTypes().contains(VideoListPage.VideoTypeFilter.SERIES) || videoListPage.getVideoTypes() == null || videoListPage.getVideoTypes().isEmpty()) {
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.webisode, "webisode"), false, FeedService.VideoType.WEBISODE));
            availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.full_episode, "full_episode"), false, FeedService.VideoType.FULL_EPISODE));
        }
        return availableVideoFilterList;
    }

    /**
     * All ten video types in a fixed order, with no dependence on any page.
     */
    public List<BaseFilter> getTranslatedVideoCollectionFilters(Context context) {
        List<BaseFilter> availableVideoFilterList = new ArrayList<>();
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.behind_the_scenes, "behind_the_scenes"), false, FeedService.VideoType.BEHIND_THE_SCENES));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.clip, "clip"), false, FeedService.VideoType.CLIP));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.interview, "interview"), false, FeedService.VideoType.INTERVIEW));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.promo, "promo"), false, FeedService.VideoType.PROMO));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.trailer, "trailer"), false, FeedService.VideoType.TRAILER));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.web_exclusive, "web_exclusive"), false, FeedService.VideoType.WEB_EXCLUSIVE));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.movie, "movie"), false, FeedService.VideoType.MOVIE));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.music_video, "music_video"), false, FeedService.VideoType.MUSIC_VIDEO));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.webisode, "webisode"), false, FeedService.VideoType.WEBISODE));
        availableVideoFilterList.add(new BaseFilter(1L, getTranslation(context, R.string.full_episode, "full_episode"), false, FeedService.VideoType.FULL_EPISODE));
        return availableVideoFilterList;
    }

    public Image getSplashScreenImage() {
        return splashScreenImage;
    }

    public String getTermsOfService() {
        return termsOfService;
    }

    public String getTermsOfServiceOtt() {
        return termsOfServiceOtt;
    }

    public String getPrivacyPolicyOtt() {
        return privacyPolicyOtt;
    }

    public void setPrivacyPolicyOtt(String privacyPolicyOtt) {
        this.privacyPolicyOtt = privacyPolicyOtt;
    }

    public String getWelcomeScreenContent() {
        return welcomeScreenContent;
    }

    public Onboarding getOnboarding() {
        return onboarding;
    }

    public List<PersonalizationItem> getPersonalization() {
        return personalization;
    }

    /**
     * Lists only some fields; the topic id goes through getTopicID.
     */
    @Override
    public String toString() {
        return "Instance{" +
                "instanceID='" + instanceID + '\'' +
                ", topicID='" + getTopicID() + '\'' +
                ", name='" + name + '\'' +
                ", exclusiveMPXSource='" + exclusiveMPXSource + '\'' +
                ", social=" + social +
                ", actionBarLogo=" + actionBarLogo +
                ", pages=" + pages +
                ", genres=" + genres +
                '}';
    }

    public long getChannelId() {
        return channel;
    }

    public List<ContentChannel> getContentChannels() {
        return channels;
    }
}
