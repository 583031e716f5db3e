/*
 * Defines the message pager's tabs as a list: inbox, sent and important. Each tab carries a
 * localized title, the fragment class to show and its analytics page. Items are added in that
 * order.
 */
package com.teldelor.demo.fragments.messages;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.SlidingItem;

import java.util.ArrayList;

public class MessagesPagerFragment extends SlidingFragment {

    @Override
    protected ArrayList<SlidingItem> createItems() {
        ArrayList<SlidingItem> items = new ArrayList<>();

        items.add(new SlidingItem(getString(R.string.inbox), InboxMessagesFragment.class,
                AnalyticPage.MessagesInboxList));
        items.add(new SlidingItem(getString(R.string.sent), SentMessagesFragment.class,
                AnalyticPage.MessagesSentList));
        items.add(new SlidingItem(getString(R.string.important),
                ImportantMessagesFragment.class, AnalyticPage.MessagesImportantList));

        return items;
    }

}
