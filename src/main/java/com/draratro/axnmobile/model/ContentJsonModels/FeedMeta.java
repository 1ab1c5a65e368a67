/*
 * Keeps the query and paging state for loading one feed from two sources: a content API paged by
 * page number, and an MPX source paged by start and end indexes. The constructor copies the feed's
 * content types and the sort, search and exclude settings. For a VideoListPage it also turns the
 * page's merged filters into FeedService.VideoType values, and it finishes by calling initFeedMeta
 * to reset paging. getCacheId builds a cache key from the feed and these settings. isAllFetched
 * and isQueueEmpty use the feed's main content type to decide which source's flags count.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.model.AppJsonModels.VideoListPage;
import com.draratro.axnmobile.services.FeedService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FeedMeta implements Serializable {

    private static final String LOGTAG = "axn-feedmeta";

    private static final long serialVersionUID = -5984846999918339312L;

    private long contentApiCount;
    private int contentApiPages;
    private int contentApiItemsPerPage;
    /**
     * Starts at -1, the same value initFeedMeta writes back on each reset.
     */
    private int contentApiCurrentPage = -1;
    private boolean contentApiAllFetched = false;
    private boolean contentApiQueueIsEmpty = true;

    /**
     * Both MPX indexes start at 1 and are reset to 1 by initFeedMeta.
     */
    private int mpxStartIndex = 1;
    private int mpxEndIndex = 1;
    private int mpxItemsPerPage;
    private int mpxEntryCount;
    private boolean mpxAllFetched = false;
    private boolean mpxQueueIsEmpty = true;

    /**
     * initFeedMeta does not touch this flag; only setIsInited changes it.
     */
    private boolean isInited = false;

    private List<FeedService.ContentType> types;
    /**
     * Starts as an empty list, so a feed that is not a VideoListPage still has a list here rather
     * than null.
     */
    private List<FeedService.VideoType> videoTypes = new ArrayList<>();
    private FeedService.SortBy sortBy;
    private String sortOrder;
    private List<String> search;
    private List<String> excludes;
    private Feed feed;

    /**
     * initFeedMeta resets this flag, but not addNewElementsToList or hasCache below.
     */
    private boolean cachedContentTooOld;

    private boolean addNewElementsToList = false;
    private boolean hasCache = false;
    private String title;

    /**
     * feed must be non-null, because getContentTypes is called on it before anything else. types
     * holds whatever list the feed returns, and for a VideoListPage that is a fresh list on each
     * call.
     */
    public FeedMeta(FeedService.SortBy sortBy, String sortOrder, List<String> search,
                    List<String> excludes, Feed feed) {
        setTypes(feed.getContentTypes());

        if (feed instanceof VideoListPage) {
            setVideoTypes(new ArrayList<FeedService.VideoType>());

            VideoListPage pageWithVideos = (VideoListPage) feed;

            if (pageWithVideos.getMergedVideoTypes() != null) {
                for (VideoListPage.VideoTypeFilter filter : pageWithVideos
                        .getMergedVideoTypes()) {
                    // Translates each label of each filter into a VideoType; labels with no
                    // matching case are skipped. Example: a merged set of {SERIES} gives
                    // [FULL_EPISODE, WEBISODE]. The list order follows the set's iteration order.
                    for (String category : filter.getLabels()) {
                        switch (category) {
                            case "Behind the Scenes":
                                getVideoTypes().add(FeedService.VideoType.BEHIND_THE_SCENES);
                                break;
                            case "Interview":
                                getVideoTypes().add(FeedService.VideoType.INTERVIEW);
                                break;
                            case "Promo":
                                getVideoTypes().add(FeedService.VideoType.PROMO);
                                break;
                            case "Web Exclusive":
                                getVideoTypes().add(FeedService.VideoType.WEB_EXCLUSIVE);
                                break;
                            case "Music Video":
                                getVideoTypes().add(FeedService.VideoType.MUSIC_VIDEO);
                                break;
                            case "Movie":
                                getVideoTypes().add(FeedService.VideoType.MOVIE);
                                break;
                            case "Full Episode":
                                getVideoTypes().add(FeedService.VideoType.FULL_EPISODE);
                                break;
                            case "Clip":
                                getVideoTypes().add(FeedService.VideoType.CLIP);
                                break;
                            case "Trailer":
                                getVideoTypes().add(FeedService.VideoType.TRAILER);
                                break;
                            case "Webisode":
                                getVideoTypes().add(FeedService.VideoType.WEBISODE);
                                break;
                            case "Specials":
                                getVideoTypes().add(FeedService.VideoType.SPECIALS);
                                break;
                        }
                    }
                }
            }
        }

        setSortBy(sortBy);
        setSortOrder(sortOrder);

        setSearch(search);
        setExcludes(excludes);
        setFeed(feed);

        // The field initialisers already hold these reset values, so this call sets nothing new
        // here. initFeedMeta is public and can be called again later to restart paging with the
        // same query.
        initFeedMeta();
    }

    /**
     * Starts from the feed's page hash. For a VideoListPage it appends the hash of videoTypes; for
     * other feeds it appends the hash of types. It then appends the hashes of search and excludes
     * when they are non-null. The numbers are joined with no separator. Example: page hash "p",
     * videoTypes hash 42, null search and empty excludes (hash 1) give "p421". sortBy and
     * sortOrder do not change the id.
     */
    public String getCacheId() {
        StringBuilder cacheId = new StringBuilder(getFeed().getPageHash());
        if (getFeed() instanceof VideoListPage) {
            if (getVideoTypes() != null) {
                cacheId.append(String.valueOf(getVideoTypes().hashCode()));
            }
        } else {
            if (getTypes() != null) {
                cacheId.append(String.valueOf(getTypes().hashCode()));
            }
        }

        if (getSearch() != null) {
            cacheId.append(String.valueOf(getSearch().hashCode()));
        }

        if (getExcludes() != null) {
            cacheId.append(String.valueOf(getExcludes().hashCode()));
        }

        return cacheId.toString();
    }

    public void setVideoTypes(List<FeedService.VideoType> videoTypes) {
        this.videoTypes = videoTypes;
    }

    public void setTypes(List<FeedService.ContentType> types) {
        this.types = types;
    }

    /**
     * Resets only the paging position and the fetched and queue flags of both sources, plus
     * cachedContentTooOld. Counts, items per page, isInited, hasCache and addNewElementsToList
     * keep their values.
     */
    public void initFeedMeta() {
        setContentApiCurrentPage(-1);
        setContentApiAllFetched(false);
        setContentApiQueueIsEmpty(true);

        setMpxStartIndex(1);
        setMpxEndIndex(1);
        setMpxAllFetched(false);
        setMpxQueueIsEmpty(true);

        setCachedContentTooOld(false);
    }

    public BasePage.MainContentType getMainContentType() {
        return this.getFeed().getMainContentType();
    }

    /**
     * MIXED is complete only when both sources report all fetched, and MPX needs only the MPX
     * flag. Any other main content type uses only the content API flag.
     */
    public boolean isAllFetched() {
        if (this.getFeed().getMainContentType() == BasePage.MainContentType.MIXED) {
            Timber.d("types mixed, all fetched: " + isMpxAllFetched() + " "
                    + isContentApiAllFetched());

            return isMpxAllFetched() && isContentApiAllFetched();
        } else if (this.getFeed().getMainContentType() == BasePage.MainContentType.MPX) {
            Timber.d("types mpx, all fetched: " + isMpxAllFetched());
            return isMpxAllFetched();
        }

        Timber.d("types drupal, all fetched: " + isContentApiAllFetched());
        return isContentApiAllFetched();
    }

    /**
     * Chooses flags by the same rule as isAllFetched: MIXED needs both queues empty, and every
     * other type reads a single source's flag.
     */
    public boolean isQueueEmpty() {
        if (this.getFeed().getMainContentType() == BasePage.MainContentType.MIXED) {
            Timber.d("types mixed, queue is empty: " + isMpxQueueIsEmpty() + " " +
                    isContentApiQueueIsEmpty());

            return isMpxQueueIsEmpty() && isContentApiQueueIsEmpty();
        } else if (this.getFeed().getMainContentType() == BasePage.MainContentType.MPX) {
            Timber.d("types mpx, queue is empty: " + isMpxQueueIsEmpty());
            return isMpxQueueIsEmpty();
        }

        Timber.d("types drupal, queue is empty: " + isContentApiQueueIsEmpty());
        return isContentApiQueueIsEmpty();
    }

    @Override
    public String toString() {
        // Includes feed, so the output also contains the feed's own toString.
        return "FeedMeta{" +
                "contentApiCount=" + getContentApiCount() +
                ", contentApiPages=" + getContentApiPages() +
                ", contentApiItemsPerPage=" + getContentApiItemsPerPage() +
                ", contentApiCurrentPage=" + getContentApiCurrentPage() +
                ", contentApiAllFetched=" + isContentApiAllFetched() +
                ", contentApiQueueIsEmpty=" + isContentApiQueueIsEmpty() +
                ", mpxStartIndex=" + getMpxStartIndex() +
                ", mpxEndIndex=" + getMpxEndIndex() +
                ", mpxItemsPerPage=" + getMpxItemsPerPage() +
                ", mpxEntryCount=" + getMpxEntryCount() +
                ", mpxAllFetched=" + isMpxAllFetched() +
                ", mpxQueueIsEmpty=" + isMpxQueueIsEmpty() +
                ", isInited=" + isInited() +
                ", types=" + getTypes() +
                ", videoTypes=" + getVideoTypes() +
                ", sortBy=" + getSortBy() +
                ", sortOrder='" + getSortOrder() + '\'' +
                ", search=" + getSearch() +
                ", excludes=" + getExcludes() +
                ", feed=" + getFeed() +
                ", cachedContentTooOld=" + isCachedContentTooOld() +
                ", addNewElementsToList=" + isAddNewElementsToList() +
                ", hasCache=" + isHasCache() +
                '}';
    }

    public long getContentApiCount() {
        return contentApiCount;
    }

    public void setContentApiCount(long contentApiCount) {
        this.contentApiCount = contentApiCount;
    }

    public int getContentApiPages() {
        return contentApiPages;
    }

    public void setContentApiPages(int contentApiPages) {
        this.contentApiPages = contentApiPages;
    }

    public int getContentApiItemsPerPage() {
        return contentApiItemsPerPage;
    }

    public void setContentApiItemsPerPage(int contentApiItemsPerPage) {
        this.contentApiItemsPerPage = contentApiItemsPerPage;
    }

    public int getContentApiCurrentPage() {
        return contentApiCurrentPage;
    }

    public void setContentApiCurrentPage(int contentApiCurrentPage) {
        this.contentApiCurrentPage = contentApiCurrentPage;
    }

    public boolean isContentApiAllFetched() {
        return contentApiAllFetched;
    }

    public void setContentApiAllFetched(boolean contentApiAllFetched) {
        this.contentApiAllFetched = contentApiAllFetched;
    }

    public boolean isContentApiQueueIsEmpty() {
        return contentApiQueueIsEmpty;
    }

    public void setContentApiQueueIsEmpty(boolean contentApiQueueIsEmpty) {
        this.contentApiQueueIsEmpty = contentApiQueueIsEmpty;
    }

    public int getMpxStartIndex() {
        return mpxStartIndex;
    }

    public void setMpxStartIndex(int mpxStartIndex) {
        this.mpxStartIndex = mpxStartIndex;
    }

    public int getMpxEndIndex() {
        return mpxEndIndex;
    }

    public void setMpxEndIndex(int mpxEndIndex) {
        this.mpxEndIndex = mpxEndIndex;
    }

    public int getMpxItemsPerPage() {
        return mpxItemsPerPage;
    }

    public void setMpxItemsPerPage(int mpxItemsPerPage) {
        this.mpxItemsPerPage = mpxItemsPerPage;
    }

    public int getMpxEntryCount() {
        return mpxEntryCount;
    }

    public void setMpxEntryCount(int mpxEntryCount) {
        this.mpxEntryCount = mpxEntryCount;
    }

    public boolean isMpxAllFetched() {
        return mpxAllFetched;
    }

    public void setMpxAllFetched(boolean mpxAllFetched) {
        this.mpxAllFetched = mpxAllFetched;
    }

    public boolean isMpxQueueIsEmpty() {
        return mpxQueueIsEmpty;
    }

    public void setMpxQueueIsEmpty(boolean mpxQueueIsEmpty) {
        this.mpxQueueIsEmpty = mpxQueueIsEmpty;
    }

    public boolean isInited() {
        return isInited;
    }

    public void setIsInited(boolean inited) {
        isInited = inited;
    }

    public List<FeedService.ContentType> getTypes() {
        return types;
    }

    public List<FeedService.VideoType> getVideoTypes() {
        return videoTypes;
    }

    public FeedService.SortBy getSortBy() {
        return sortBy;
    }

    public void setSortBy(FeedService.SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<String> getSearch() {
        return search;
    }

    public void setSearch(List<String> search) {
        this.search = search;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public boolean isCachedContentTooOld() {
        return cachedContentTooOld;
    }

    public void setCachedContentTooOld(boolean cachedContentTooOld) {
        this.cachedContentTooOld = cachedContentTooOld;
    }

    public boolean isAddNewElementsToList() {
        return addNewElementsToList;
    }

    public void setAddNewElementsToList(boolean addNewElementsToList) {
        this.addNewElementsToList = addNewElementsToList;
    }

    public boolean isHasCache() {
        return hasCache;
    }

    public void setHasCache(boolean hasCache) {
        this.hasCache = hasCache;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
