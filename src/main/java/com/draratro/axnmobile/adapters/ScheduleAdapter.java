/*
 * Shows a TV schedule in a list. Separator rows sit between programme rows, and each programme row
 * has a favourite toggle, a description that expands in place, and an optional link to a details
 * page. The constructor scans the items once to find the now-playing and next positions. getView
 * then binds each recycled row through a fixed order of calls. It locates views into a
 * ScheduleViewHolder, fills the text and click listeners, resets the colours for the ended, live
 * or normal state, and finally tags the next item. The adapter also receives results from its
 * FavoriteService and reports failures or missing login to the user.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleSeparator;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.AnimationService;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FavoriteServiceListener;
import com.draratro.axnmobile.services.NetworkStatusService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.ContentSubpageFragment;
import com.draratro.axnmobile.utils.Utilities;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import net.cachapa.expandablelayout.ExpandableLayout;

import timber.log.Timber;

public class ScheduleAdapter extends ArrayAdapter<ScheduleItem> implements FavoriteServiceListener {

    private Context context;
    private LayoutInflater inflater;
    private int resource;
    private BasicDesign design;
    /**
     * When true, getView marks the row at nextPlayingPosition with the "next" label, but only if
     * that item airs today.
     */
    private boolean setNextEnabled;
    private FragmentManager fragmentManager;
    private boolean showFavIcon;
    /**
     * Both positions start at 0 and are recomputed in the constructor. getView updates them again
     * whenever it binds a now-playing row, so the "next" marker follows the live programme as rows
     * are drawn.
     */
    private int nowPlayingPosition = 0;
    private int nextPlayingPosition = 0;
    private FavoriteService favoriteService;
    private boolean showDetailsButton;
    /**
     * When true, every row shows a filled heart, and removing a favourite also removes the row
     * from this adapter.
     */
    private boolean inFavSchedule;
    private AbsListView listView;

    String customTitle;


    public ScheduleAdapter(Context context, int resource, List<ScheduleItem> objects, AbsListView listView, BasicDesign design, boolean setNextEnabled, FragmentManager fragmentManager, boolean showFavIcon, String customTitle, boolean showDetailsButton, boolean fieldInFavSchedule) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.listView = listView;
        this.design = design;
        this.setNextEnabled = setNextEnabled;
        this.fragmentManager = fragmentManager;
        this.showFavIcon = showFavIcon;
        this.showDetailsButton = showDetailsButton;
        this.inflater = LayoutInflater.from(context);
        this.favoriteService = new FavoriteService(context, this);
        // Single choice mode lets getView use isItemChecked to find at most one checked row.
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        this.customTitle = customTitle;

        this.inFavSchedule = fieldInFavSchedule;

        // There is no break, so the last now-playing item wins; next is simply the following
        // index, which may be a separator or past the end.
        for (int i = 0; i < getCount(); i++) {
            ScheduleItem s = getItem(i);
            if (s.isNowPlaying()) {
                this.nowPlayingPosition = i;
                this.nextPlayingPosition = i + 1;
            }
        }

        // A value of 0 means no item was found to be now playing, because a match always sets next
        // to at least 1. The fallback takes the first non-separator item that starts after now.
        // For [separator, past show, future show] that is index 2. If no item lies in the future,
        // or the first item is itself the next one, the value stays 0.
        if(this.nextPlayingPosition == 0) {
            Date now = new Date();
            // if none of the items are now playing
            for(int i = 0; i < getCount(); i++) {
                ScheduleItem s = getItem(i);
                if(!(s instanceof ScheduleSeparator)) {
                    if(s.getScheduleTime().after(now)) {
                        this.nextPlayingPosition = i;
                        break;
                    }
                }
            }
        }

        Timber.d("nowPlayingPosition: " + nowPlayingPosition + " nextPlayingPosition: " +  nextPlayingPosition);
    }

    /**
     * Clears the row, container and details-button listeners so a recycled row cannot fire clicks
     * meant for the item it showed before. The favourite icon listener is left alone.
     */
    private static void removeClickEvents(ScheduleViewHolder holder) {
        if(holder.container != null) {
            holder.container.setOnClickListener(null);
        }
        if(holder.details_button != null) {
            holder.details_button.setOnClickListener(null);
        }
        if(holder.layout != null) {
            holder.layout.setOnClickListener(null);
        }
    }

    /**
     * Compares calendar year and day-of-year in the default time zone. A show at 23:30 yesterday
     * gives a different day-of-year and returns false; the same day in another year also returns
     * false.
     */
    public static boolean isOnToday(ScheduleItem scheduleItem) {
        Calendar today = new GregorianCalendar();
        Calendar showDate = new GregorianCalendar();
        showDate.setTime(scheduleItem.getScheduleTime());

        int scheduleYear = showDate.get(Calendar.YEAR);
        int todayYear = today.get(Calendar.YEAR);

        int scheduleDay = showDate.get(Calendar.DAY_OF_YEAR);
        int todayDay = today.get(Calendar.DAY_OF_YEAR);

        if (scheduleYear == todayYear && scheduleDay == todayDay) {
            return true;
        }
        return false;
    }

    /**
     * Paints the live row: primary-colour background, light text and icons, a " - now" suffix and
     * a progress bar. The progress bar's maximum is the slot length in minutes.
     */
    public static void setActive(Context context, BasicDesign design, ScheduleViewHolder holder, ScheduleItem scheduleItem, boolean trackEvents) {
        holder.isActive = true;
        holder.layout.setBackgroundColor(context.getColor(R.color.primaryColor));


        int textOnPrimaryColor = context.getColor(R.color.whiteText);
        int textOnPrimaryColorLight = context.getColor(R.color.whiteText_80);

        holder.scheduledTime.setTextColor(textOnPrimaryColorLight);
        holder.playTime.setTextColor(textOnPrimaryColorLight);
        holder.extra.setTextColor(textOnPrimaryColorLight);

        holder.favIcon.setImageTintList(ColorStateList.valueOf(textOnPrimaryColor));
        holder.details_arrow.setImageTintList(ColorStateList.valueOf(textOnPrimaryColor));
        holder.details_text.setTextColor(textOnPrimaryColor);

        holder.extra.setVisibility(View.VISIBLE);
        holder.extra.setText(" - " + HomeActivity.getTranslation(context, R.string.now, "now"));

        holder.title.setTextColor(textOnPrimaryColor);


        holder.seasonNum.setTextColor(textOnPrimaryColorLight);
        holder.season.setTextColor(textOnPrimaryColorLight);
        holder.episodeNum.setTextColor(textOnPrimaryColorLight);
        holder.episode.setTextColor(textOnPrimaryColorLight);
        holder.moviePlaytimeNum.setTextColor(textOnPrimaryColorLight);
        holder.moviePlaytime.setTextColor(textOnPrimaryColorLight);

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setMax(scheduleItem.getSlot());

        Calendar now = new GregorianCalendar(TimeZone.getDefault());

        // Calendar.before compares absolute instants, so the UTC zone here and the default zone of
        // now do not change the comparison.
        Calendar end = new GregorianCalendar(Utilities.getUTCTimeZone());
        end.setTime(scheduleItem.getScheduleTime());
        end.add(Calendar.MINUTE, scheduleItem.getSlot());

        Timber.d("end: " + new SimpleDateFormat().format(end.getTime()));

        // If now is at or past the end, progress stays at 100, which ProgressBar clamps to the
        // slot maximum, showing a full bar. Example: with a 60-minute slot and 25.5 minutes left,
        // diff / 60000 truncates to 25, so progress is 60 - 25 = 35 of 60.
        int progress = 100;
        if (now.before(end)) {
            int diff = (int) (end.getTimeInMillis() - now.getTimeInMillis());
            int min = diff / 60000;
            progress = scheduleItem.getSlot() - min;

            Timber.d("now is before end, so progress is: " + progress);

        }

        holder.progressBar.setProgress(progress);


    }

    /**
     * Only turns the extra label into a primary-coloured " - next" and hides the progress bar. It
     * leaves the background and other colours alone, so it must run after setNormal or setActive;
     * setNormal would hide the label again.
     */
    public static void setNext(Context context, ScheduleViewHolder holder) {
        holder.isActive = false;

        holder.progressBar.setVisibility(View.GONE);

        holder.extra.setVisibility(View.VISIBLE);
        holder.extra.setTextColor(context.getColor(R.color.primaryColor));

        holder.extra.setText(" - " + HomeActivity.getTranslation(context, R.string.next, "next"));
    }

    public static void setSelected(Context context, BasicDesign design, ScheduleViewHolder holder) {
    }

    /**
     * Replaces only the background with light grey. Text and icon colours stay as the previous
     * call left them, so initUI runs setNormal first for ended items.
     */
    public static void setInactive(Context context, BasicDesign design, ScheduleViewHolder holder, boolean trackEvents) {
        holder.isActive = false;
        holder.layout.setBackgroundColor(Color.parseColor("#E0E0E0"));


    }

    /**
     * Picks one of three looks: ended items get normal colours on a grey background, now-playing
     * items the active style, and everything else the normal style.
     */
    public static void initUI(Context context, BasicDesign design, ScheduleViewHolder holder, ScheduleItem scheduleItem, boolean trackEvents) {
        if (scheduleItem.isEnded()) {
            setNormal(context, design, holder, trackEvents);
            setInactive(context, design, holder, trackEvents);
        } else {
            if (scheduleItem.isNowPlaying()) {
                setActive(context, design, holder, scheduleItem, trackEvents);
            } else {
                setNormal(context, design, holder, trackEvents);
            }
        }
    }

    /**
     * Resets every colour and visibility that setActive or setNext may have changed. Recycled rows
     * need this, or a former live row would keep its background, its progress bar and its "now"
     * label.
     */
    public static void setNormal(Context context, BasicDesign design, ScheduleViewHolder holder, boolean trackEvents) {
        holder.isActive = false;
        holder.layout.setBackgroundColor(context.getColor(R.color.white));

        holder.favIcon.setImageTintList(ColorStateList.valueOf(context.getColor(R.color.primaryColor)));
        holder.details_arrow.setImageTintList(ColorStateList.valueOf(context.getColor(R.color.primaryColor)));

        int textColor = context.getColor(R.color.text_80);
        int textColorDark = context.getColor(R.color.darkText);

        holder.title.setTextColor(textColorDark);
        holder.details_text.setTextColor(textColorDark);

        holder.scheduledTime.setTextColor(textColor);
        holder.playTime.setTextColor(textColor);
        holder.extra.setTextColor(textColor);

        holder.seasonNum.setTextColor(textColor);
        holder.season.setTextColor(textColor);
        holder.episodeNum.setTextColor(textColor);
        holder.episode.setTextColor(textColor);
        holder.moviePlaytimeNum.setTextColor(textColor);
        holder.moviePlaytime.setTextColor(textColor);

        holder.extra.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills the holder once per inflated row; getView stores the holder as the view's tag for
     * reuse. The design and secondLine arguments are not read here. The container holds the row's
     * root view, and layout holds the inner view that gets the background colour and the details
     * click.
     */
    public static void findAndDesignScheduledElements(Context context, BasicDesign design, View view, ScheduleViewHolder holder, boolean secondLine) {
        holder.container = view;

        holder.layout = (View) view.findViewById(R.id.layout);
        holder.scheduledTime = (TextView) view.findViewById(R.id.scheduled_time);
        holder.playTime = (TextView) view.findViewById(R.id.playtime);
        holder.extra = (TextView) view.findViewById(R.id.extra);

        holder.title = (TextView) view.findViewById(sony.networks.ce.R.id.title);


        holder.episodeNumbers = view.findViewById(R.id.episode_numbers);
        holder.seasonNum = (TextView) view.findViewById(R.id.season_num);
        holder.season = (TextView) view.findViewById(R.id.season);
        holder.episodeNum = (TextView) view.findViewById(R.id.episode_num);
        holder.episode = (TextView) view.findViewById(R.id.episode);

        holder.movieInfo = view.findViewById(R.id.movie_info);
        holder.moviePlaytimeNum = (TextView) view.findViewById(R.id.movie_playtime_num);
        holder.moviePlaytime = (TextView) view.findViewById(R.id.movie_playtime);


        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        holder.favIcon = (ImageView) view.findViewById(R.id.fav_icon);
        holder.details_button = view.findViewById(R.id.details_button);
        holder.details_text = view.findViewById(R.id.details_text);
        holder.details_arrow = view.findViewById(R.id.details_arrow);

        holder.expandable_layout = view.findViewById(R.id.expandable_layout);
        holder.desc = view.findViewById(R.id.desc);


    }

    /**
     * Uses the default locale and time zone. For example, a show on 7 March gives " - 03/07" and
     * makes the label visible.
     */
    public static void setDateForScheduledElement(ScheduleItem scheduleItem, ScheduleViewHolder holder) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        holder.extra.setText(" - " + sdf.format(scheduleItem.getScheduleTime()));
        holder.extra.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the time as HH:mm and the slot with a minute mark, for example "20:15" and "45'". All
     * listeners are anonymous classes that capture this call's scheduleItem and holder. They are
     * reassigned on every bind, so a recycled row always acts on the item it currently shows.
     */
    public static void populateScheduledElement(Context context, AbsListView listView, ScheduleViewHolder holder, ScheduleItem scheduleItem, int position, BasicDesign design, FragmentManager fragmentManager, boolean showDetailsButton, boolean showDescription, boolean showFavIcon, String customTitle, FavoriteService favoriteService, boolean trackEvents, boolean showEndedExtra, boolean fieldInFavSchedule) {
        Timber.d("populateScheduledElement: " + scheduleItem);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        holder.scheduledTime.setText(sdf.format(scheduleItem.getScheduleTime()));
        holder.playTime.setText(String.valueOf(scheduleItem.getSlot()) + "'");
        holder.title.setText(scheduleItem.getTitle());

        // Season and episode numbers show only when both are non-zero. Otherwise the movie line
        // shows the runtime, falls back to the slot, and hides itself when both are zero.
        if (scheduleItem.getSeason() != 0 && scheduleItem.getEpisode() != 0) {
            holder.episodeNumbers.setVisibility(View.VISIBLE);
            holder.movieInfo.setVisibility(View.GONE);
            holder.seasonNum.setText(String.valueOf(scheduleItem.getSeason()) + ".");
            holder.episodeNum.setText(String.valueOf(scheduleItem.getEpisode()) + ".");
        } else {
            holder.episodeNumbers.setVisibility(View.GONE);
            holder.movieInfo.setVisibility(View.VISIBLE);
            if (scheduleItem.getRuntime() != 0) {
                holder.moviePlaytimeNum.setText(String.valueOf(scheduleItem.getRuntime()));
            } else if (scheduleItem.getSlot() != 0) {
                holder.moviePlaytimeNum.setText(String.valueOf(scheduleItem.getSlot()));
            } else {
                holder.movieInfo.setVisibility(View.GONE);
            }
        }

        if (showFavIcon) {
            holder.favIcon.setVisibility(View.VISIBLE);

            Timber.d("Favorited: " + scheduleItem.getId() + " " + scheduleItem.getTitle() + " " + scheduleItem.getChannelId() + " " + FavoriteService.isFavorited(scheduleItem.getId(), scheduleItem.getChannelId()) + " onfavschedule: " + fieldInFavSchedule);

            // The icon is filled when FavoriteService reports the item as favourited, or when the
            // whole list is the favourites schedule.
            if (FavoriteService.isFavorited(scheduleItem.getId(), scheduleItem.getChannelId()) || fieldInFavSchedule) {
                holder.favIcon.setImageResource(R.drawable.ic_favorite_fill);
            } else {
                holder.favIcon.setImageResource(R.drawable.ic_favorite_outline);
            }

            holder.favIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The heart is filled or emptied right away, before the server replies.
                    // handleFailure later redraws the rows from isFavorited.
                    if (!FavoriteService.isFavorited(scheduleItem.getId(), scheduleItem.getChannelId()) && !fieldInFavSchedule) {
                        holder.favIcon.startAnimation(AnimationService.getInstace().getFullRotate(500));
                        holder.favIcon.setImageResource(R.drawable.ic_favorite_fill);
                        favoriteService.addFavoriteServer(scheduleItem);

                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_item_marked", new ParamWrapper("id", String.valueOf(scheduleItem.getId())));
                    } else {
                        holder.favIcon.setImageResource(R.drawable.ic_favorite_outline);
                        favoriteService.deleteFavoriteServer(scheduleItem);

                        // if removed, update listview in remove case
                        if(fieldInFavSchedule) {
                            // The item is removed through the list's current adapter, which also
                            // refreshes the list. This happens only when that adapter is a
                            // ScheduleAdapter.
                            if(listView.getAdapter() instanceof ScheduleAdapter) {
                                ((ScheduleAdapter) listView.getAdapter()).remove(scheduleItem);
                            }
                        }
                    }
                }
            });
        } else {
            holder.favIcon.setVisibility(View.INVISIBLE);
        }

        // A description counts only when it is non-null and non-empty, and showDescription must be
        // true. Without one, the row loses its listeners and its details button, and the panel
        // collapses.
        if ((scheduleItem.getDescription() != null && !scheduleItem.getDescription().isEmpty()) && showDescription) {
            holder.details_button.setVisibility(View.VISIBLE);
            holder.desc.setText(scheduleItem.getDescription());

            // The open or closed state lives on the item rather than the view. A recycled row
            // restores it here without animation, so scrolling does not replay the expand.
            if (scheduleItem.isOpen) {
                holder.expandable_layout.expand(false);
                holder.details_arrow.setRotation(180);
            } else {
                holder.expandable_layout.collapse(false);
                holder.details_arrow.setRotation(0);
            }

            // The holder is read back from the tag inside the click, which gives the views the
            // same row uses when the click happens.
            holder.details_button.setTag(holder);
            holder.details_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScheduleViewHolder tag = (ScheduleViewHolder) v.getTag();

                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_detail_viewed", new ParamWrapper("id", String.valueOf(scheduleItem.getId())));

                    scheduleItem.isOpen = !scheduleItem.isOpen;

                    if (scheduleItem.isOpen) {
                        tag.expandable_layout.expand();
                        tag.details_arrow.animate().rotation(180).setDuration(300);
                    } else {
                        tag.expandable_layout.collapse();
                        tag.details_arrow.animate().rotation(0).setDuration(300);
                    }
                }
            });

            // Tapping the row opens details only when the item has a program URI and the adapter
            // allows it. In this method that listener is set only on the branch where a
            // description exists.
            if (scheduleItem.getProgramUri() != null && showDetailsButton) {

                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View layoutView) {
                        Timber.d("details button clicked: " + scheduleItem.isOpen + " " + position);

                        moveToDetails(context, scheduleItem, design, customTitle, trackEvents, fragmentManager);
                    }
                });
            } else {
                holder.layout.setOnClickListener(null);
            }
        } else {
            removeClickEvents(holder);
            holder.details_button.setVisibility(View.INVISIBLE);
            holder.expandable_layout.collapse(false);
        }
    }

    /**
     * Passes the program URI, channel id, title and design to a new ContentSubpageFragment. The
     * fragment is added over R.id.container rather than replacing what is there, and it goes on
     * the back stack so Back pops it.
     */
    public static void moveToDetails(Context context, ScheduleItem scheduleItem, BasicDesign design, String customTitle, boolean trackEvents, FragmentManager fragmentManager) {
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_item_details_open", new ParamWrapper("id", String.valueOf(scheduleItem.getId())));

        Bundle bundle = new Bundle();
        bundle.putString("itemId", scheduleItem.getProgramUri());
        bundle.putLong("channelId", scheduleItem.getChannelId());
        bundle.putString("title", scheduleItem.getTitle());
        bundle.putSerializable("menu_element", design);

        Fragment page = new ContentSubpageFragment();
        page.setArguments(bundle);

        fragmentManager.beginTransaction().add(R.id.container, page).addToBackStack("-1").commit();
    }

    /**
     * Grows the target from a height of 1 up to its measured height over the animation. At exactly
     * interpolated time 1 the height becomes WRAP_CONTENT, so the content can resize afterwards.
     * When it finishes, the list scrolls so the given position sits at the top. The duration
     * defaults to 100 ms when null.
     */
    public static void expand(final View target, Integer duration, final AbsListView listView, final int position) {
        target.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = target.getMeasuredHeight();

        int heightAtStart = 1;

        target.getLayoutParams().height = heightAtStart;
        target.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                BigDecimal decimal = BigDecimal.valueOf(interpolatedTime);
                // BigDecimal.valueOf on the float compares exactly against 1. Only the final frame
                // reaches it; earlier frames scale the height, for example 0.5 × 200 px = 100 px.
                target.getLayoutParams().height = decimal.compareTo(BigDecimal.ONE) == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                target.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if(duration == null) {
            a.setDuration(100);
        } else {
            a.setDuration(duration);
        }

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (listView != null) {
                    listView.smoothScrollToPositionFromTop(position, 0);
                }

            }
        });

        target.startAnimation(a);
    }

    /**
     * Shrinks the target from its current measured height to nothing, then hides it with GONE on
     * the final frame. A null target does nothing.
     */
    public static void collapse(final View target, Integer duration) {
        if (target == null) {
            return;
        }

        final int initialHeight = target.getMeasuredHeight();


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                BigDecimal decimal = BigDecimal.valueOf(interpolatedTime);
                if (decimal.compareTo(BigDecimal.ONE) == 0) {
                    target.setVisibility(View.GONE);
                } else {
                    target.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    target.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (duration == null) {
            // With no duration given, the animation takes about one millisecond per
            // density-independent pixel. For example, 300 px at density 2.0 gives 150 ms.
            a.setDuration((int) (initialHeight / SonyMobileApplication.getContext().getResources().getDisplayMetrics().density));
        } else {
            a.setDuration(duration);
        }
        target.startAnimation(a);
    }

    /**
     * Separators are inflated fresh each time, while programme rows are recycled. The binding
     * order matters: populate first, then reset colours with initUI, then the state-specific
     * colours, then the "next" label.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ScheduleItem scheduleItem = getItem(position);

        if (scheduleItem instanceof ScheduleSeparator) {
            return inflater.inflate(R.layout.schedule_list_separator, parent, false);
        } else {
            ScheduleViewHolder scheduleViewHolder;
            // A convertView reaching this branch always has a ScheduleViewHolder tag.
            // getItemViewType keeps separator views out of programme slots.
            if (convertView == null) {
                scheduleViewHolder = new ScheduleViewHolder();
                view = inflater.inflate(resource, parent, false);
                findAndDesignScheduledElements(context, design, view, scheduleViewHolder, false);
                view.setTag(scheduleViewHolder);
            } else {
                scheduleViewHolder = (ScheduleViewHolder) convertView.getTag();
                view = convertView;
            }

            populateScheduledElement(context, listView, scheduleViewHolder, scheduleItem, position, design, fragmentManager, showDetailsButton, true, showFavIcon, customTitle, favoriteService, false, false, inFavSchedule);

            scheduleViewHolder.position = position;

            initUI(context, design, scheduleViewHolder, scheduleItem, false);

            // This repeats initUI's choice of look, and it also records the live position so the
            // row after it can get the "next" label.
            if (scheduleItem.isEnded()) {
                setInactive(SonyMobileApplication.getContext(), design, scheduleViewHolder, false);
            } else {
                if (scheduleItem.isNowPlaying()) {
                    this.nowPlayingPosition = position;
                    this.nextPlayingPosition = position + 1;
                    setActive(context, design, scheduleViewHolder, scheduleItem, false);
                } else {
                    setNormal(SonyMobileApplication.getContext(), design, scheduleViewHolder, false);
                }

            }

            // The "next" label only goes on an item scheduled for today. A next item after
            // midnight stays unlabelled.
            if (this.setNextEnabled && this.nextPlayingPosition == position) {
                if (isOnToday(scheduleItem)) {
                    setNext(SonyMobileApplication.getContext(), scheduleViewHolder);
                }
            }

            Timber.d("selected item: " + listView.getCheckedItemPosition() + " " + scheduleViewHolder.position);

            if (listView.isItemChecked(scheduleViewHolder.position)) {
                setSelected(SonyMobileApplication.getContext(), design, scheduleViewHolder);
            }

            return view;
        }
    }

    /**
     * Gives separators and programme rows separate recycling pools. The count of 2 below must
     * match the number of distinct values returned here.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof ScheduleSeparator) {
            return 0;
        } else {
            return 1;

        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void handleSuccess(FavoriteService.FavoriteAction action, String response) {
        Timber.d("Fav success: " + action + " " + response);
    }

    /**
     * Redraws every visible row so the heart icons again match what isFavorited reports, replacing
     * the optimistic change made on click.
     */
    @Override
    public void handleFailure(FavoriteService.FavoriteAction action, String response) {
        Timber.d("Fav failure: " + action + " " + response);

        listView.invalidateViews();
    }

    @Override
    public void handleAuthError() {
        Timber.d("Fav auth error");

        Toast.makeText(SonyMobileApplication.getContext(), HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.please_login, "please_login"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast only when the device reports no connection; other network errors are only
     * passed in and not shown.
     */
    @Override
    public void onNetworkError(NetworkResponse arg0) {
        if (!NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
            Timber.d("No network connection...");
            Toast.makeText(SonyMobileApplication.getContext(), HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_internet_connection, "no_internet_connection"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void myFavoritesStored() {

    }

    /**
     * Caches a programme row's views, found once when the row is inflated. It also carries
     * per-bind state: isActive is set by the styling methods, and position stays -1 until getView
     * first binds the row.
     */
    public static class ScheduleViewHolder {
        public View layout;
        public TextView scheduledTime;
        public TextView playTime;

        public TextView title;

        public View episodeNumbers;
        public TextView seasonNum;
        public TextView season;
        public TextView episodeNum;
        public TextView episode;

        public View movieInfo;
        public TextView moviePlaytimeNum;
        public TextView moviePlaytime;

        public TextView extra;

        public View container;

        public ProgressBar progressBar;
        public ImageView favIcon;
        public View details_button;
        public TextView details_text;
        public ImageView details_arrow;

        public ExpandableLayout expandable_layout;
        public TextView desc;

        public boolean isActive;
        public int position = -1;
    }
}
