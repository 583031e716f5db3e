/*
 * Shows social network posts in a RecyclerView, each with an optional image, a line saying how and
 * how long ago it was posted, and network-specific text. A post's view type is the ordinal of its
 * type. onCreateViewHolder inflates the Twitter layout for type 0 and the generic layout
 * otherwise, while onBindViewHolder casts to the Twitter holder for Twitter posts, so the two
 * agree only while Twitter's ordinal is 0. Posts enter through addItems, which drops ones already
 * present and keeps the list sorted. Taps are routed through the position each row stores in its
 * tag at bind time.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.social.SocialPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class SocialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SocialAdapter";
    /**
     * Shared by every instance. A placeholder drawable covers empty URLs and failed loads, results
     * are cached in memory and on disk, and the target view is reset before loading so a recycled
     * row does not keep showing the previous post's image.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.no_photo_100)
            .showImageOnFail(R.drawable.no_photo_100)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * Rows are bound by index into this list; it is changed only by addItems and clearAll, and
     * each of them follows the change with notifyDataSetChanged.
     */
    private List<SocialPost> items = new ArrayList<>();
    private Context context;
    private OnSocialItemClickListener listener;

    public SocialAdapter(Context context) {
        this.context = context;
        // A no-op listener until setListener is called, so a tap before then does nothing and
        // onClick needs no null check.
        listener = new OnSocialItemClickListener() {
            @Override
            public void onSocialItemClick(SocialPost item) {
            }
        };
    }

    public void setListener(@NonNull OnSocialItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        SocialHolder holder;

        if (viewType == 0) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_twitter_item, parent, false);
            holder = new TwitterHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item, parent, false);
            holder = new SocialView(layoutView);
        }

        // Set once per holder at creation. The click reads the position tag written by
        // onBindViewHolder, so a recycled row reports the post it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                listener.onSocialItemClick(items.get(position));
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SocialPost post = items.get(position);
        SocialHolder view = (SocialHolder) holder;
        view.itemView.setTag(position);

        // Cancels any load still pending for this recycled image view before a new one starts or
        // the view is hidden, so a late result cannot land on the wrong post.
        imageLoader.cancelDisplayTask(view.imageView);

        if (!TextUtils.isEmpty(post.imageUrl)) {

            imageLoader.displayImage(post.imageUrl, view.imageView, options);

            view.imageView.setVisibility(View.VISIBLE);
        } else
            view.imageView.setVisibility(View.GONE);

        view.textPosted.setText(postedTextForPost(post));

        if (post.type == SocialPost.SocialPostType.Twitter) {
            TwitterHolder twitterHolder = (TwitterHolder) holder;
            // For Twitter the single title view carries a bold title, then a line break and the
            // body. When the title is empty the view is hidden and the body is not appended.
            String text = "<b>" + post.title + "</b>";

            if (TextUtils.isEmpty(post.title)) {
                twitterHolder.titleView.setVisibility(View.GONE);
            } else {
                text += "<br/>" + post.text;
                twitterHolder.titleView.setText(Html.fromHtml(post.title));
                twitterHolder.titleView.setVisibility(View.VISIBLE);
            }
            // This overwrites the title-only text set just above, so the view ends up with the
            // combined markup.
            twitterHolder.titleView.setText(Html.fromHtml(text));
        } else {
            SocialView socialView = (SocialView) holder;

            // Both ids stay 0 unless the post type matches one of the three cases below; they pick
            // the network icon and the background color of post_wrap.
            int drawableId = 0;
            int colorId = 0;

            switch (post.type) {
                case Pinterest:
                    drawableId = R.drawable.ic_pinterest;
                    colorId = R.color.pinterest;
                    break;
                case Youtube:
                    drawableId = R.drawable.ic_youtube;
                    colorId = R.color.youtube;
                    break;
                case Facebook:
                    drawableId = R.drawable.ic_facebook;
                    colorId = R.color.facebook;
                    break;
            }

            socialView.icon.setImageDrawable(context.getResources().getDrawable(drawableId));
            socialView.postWrap.setBackgroundColor(context.getResources().getColor(colorId));

            socialView.titleView.setText(Html.fromHtml(post.title));

            // An empty title hides the view; otherwise the title is parsed as HTML and shown.
            if (TextUtils.isEmpty(post.title)) {
                socialView.titleView.setVisibility(View.GONE);
            } else {
                socialView.titleView.setText(Html.fromHtml(post.title));
                socialView.titleView.setVisibility(View.VISIBLE);
            }

            // The body follows the same rule: it is hidden when empty and otherwise rendered from
            // HTML.
            if (TextUtils.isEmpty(post.text))
                socialView.textView.setVisibility(View.GONE);
            else {
                socialView.textView.setText(Html.fromHtml(post.text));
                socialView.textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a post whose type has ordinal 0 gets view type 0 and therefore the Twitter
        // layout.
        return (items.get(position)).type.ordinal();
    }

    /**
     * A null list is ignored. An incoming post is kept only if items does not already hold an
     * equal one. The check runs against items alone, so two equal posts inside the same incoming
     * list are both added. The merged list is re-sorted by SocialPost's natural ordering before a
     * full refresh.
     */
    public void addItems(List<SocialPost> list) {
        if (null != list) {
            List<SocialPost> newList = new ArrayList<>();
            for (SocialPost p : list) {
                if (items.indexOf(p) == -1) {
                    newList.add(p);
                }
            }
            items.addAll(newList);
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds a bold verb chosen by network, followed by the dateAgo text; for a Twitter post the
     * verb is "Tweeted".
     */
    Spanned postedTextForPost(SocialPost post) {
        String prefix = "";
        switch (post.type) {
            case Pinterest: prefix = "Pinned "; break;
            case Youtube: prefix = "Uploaded "; break;
            case Facebook: prefix = "Posted "; break;
            case Twitter: prefix = "Tweeted "; break;
        }
        String result = "<b>" + prefix + "</b> " + dateAgo(post.time);
        return Html.fromHtml(result);
    }

    /**
     * Compares calendar fields one by one rather than elapsed time, borrowing from the month and
     * year when the day or month difference is negative, and drops any other negative
     * difference. Example: posted on day 4 at 12:00 and now day 5 at 14:00 in the same month gives
     * "1 day, 2 hours ago". Posted at 09:50 and now 10:05 gives hour 1, minute -15, so "1 hour
     * ago".
     */
    String dateAgo(DateTime date) {
        DateTime now = DateTime.now();

        int yearDiff = now.getYear() - date.getYear();
        int monthDiff =  now.getMonthOfYear() - date.getMonthOfYear();
        int dayDiff =  now.getDayOfMonth() - date.getDayOfMonth();
        int hourDiff =  now.getHourOfDay() - date.getHourOfDay();
        int minuteDiff =  now.getMinuteOfHour() - date.getMinuteOfHour();

        // Borrowing a month adds the length of the posting month. Example: posted on day 30 of a
        // 31-day month and now on day 2 of the next month gives dayDiff -28, which becomes 3, and
        // monthDiff 1, which becomes 0.
        if (dayDiff < 0) {
            monthDiff--;
            dayDiff += date.dayOfMonth().getMaximumValue();
        }
        // Example: posted in month 11 and now in month 2 of the next year gives monthDiff -9,
        // which becomes 3, and yearDiff 1, which becomes 0.
        if (monthDiff < 0) {
            yearDiff--;
            monthDiff += 12;
        }

        List<String> array = new ArrayList<>();

        Resources resources = context.getResources();

        if (yearDiff > 0) {
            // Each unit uses the singular string for 1 and the plural string above 1; zero and
            // negative values add nothing.
            array.add("" + yearDiff + " "  + (yearDiff > 1 ? resources.getString(R.string.years) : resources.getString(R.string.year)));
        }

        if (monthDiff > 0) {
            array.add("" + monthDiff + " "  + (monthDiff > 1 ? resources.getString(R.string.monthes) : resources.getString(R.string.month)));
        }

        // Days are listed only within the same year.
        if (yearDiff == 0 && dayDiff > 0) {
            array.add("" + dayDiff + " "  + (dayDiff > 1 ? resources.getString(R.string.days) : resources.getString(R.string.day)));
        }

        // Hours need the same year and month but not the same day, so days and hours can be listed
        // together.
        if (yearDiff == 0 && monthDiff == 0 && hourDiff > 0) {
            array.add("" + hourDiff + " "  + (hourDiff > 1 ? resources.getString(R.string.hours) : resources.getString(R.string.hour)));
        }

        // Minutes need year, month and day all to match, so minutes are only ever combined with
        // hours from the same day.
        if (yearDiff == 0 && monthDiff == 0 && dayDiff == 0 && minuteDiff > 0) {
            array.add("" + minuteDiff + " "  + (minuteDiff > 1 ? resources.getString(R.string.minutes) : resources.getString(R.string.minute)));
        }

        String text;
        // If no unit qualified, for example within the same minute, the fixed right_now string is
        // returned instead of a count.
        if (array.size() > 0) {
            text = TextUtils.join(", ", array) + " " + resources.getString(R.string.ago);

        } else {
            text = context.getResources().getString(R.string.right_now);
        }

        return text;

    }

    /**
     * Base holder for both layouts. onBindViewHolder fills the image and the posted line through
     * it before casting to the subclass for the rest.
     */
    class SocialHolder extends RecyclerView.ViewHolder {
        SocialPost post;
        ImageView imageView;
        TextView textPosted;

        SocialHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            textPosted = (TextView) itemView.findViewById(R.id.text_posted);
        }
    }

    /**
     * Holder for the non-Twitter layout, which adds a network icon and a wrapper whose background
     * takes the network color.
     */
    private class SocialView extends SocialHolder {
        TextView titleView, textView;
        View postWrap;
        ImageView icon;

        SocialView(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            textView = (TextView) itemView.findViewById(R.id.text);
            postWrap = itemView.findViewById(R.id.post_wrap);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Holder for the Twitter layout, where one text view shows the title and the body together.
     */
    private class TwitterHolder extends SocialHolder {

        TextView titleView;

        TwitterHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Receives the post behind a tapped row.
     */
    public interface OnSocialItemClickListener {
        void onSocialItemClick(SocialPost item);
    }

}
