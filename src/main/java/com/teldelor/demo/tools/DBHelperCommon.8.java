package com.teldelor.demo.tools;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.ExhibitorBadge;
import com.teldelor.demo.models.Meeting;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.MessageInfo;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.models.VisitorBadge;
import com.teldelor.demo.models.badge.UserBadgeDescription;
import com.teldelor.demo.tools.db.QueryCollectionTask;
import com.teldelor.demo.tools.db.QueryCollectionTaskLongLong;
import com.teldelor.demo.tools.db.QueryCollectionTaskLongString;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class DBHelperCommon extends SQLiteOpenHelper {

	/**
	 * Every query in this class takes this lock before opening its cursor and releases it only
	 * after closing it. That makes these queries run one at a time with respect to each other.
	 */
	final Lock w = rwl.writeLock();

	/////////////// Messages ////////////////

	// One row per correspondent: the latest message of each conversation and the number of messages in it
	private ArrayList<MessageInfo> messagesInfoForUserId(long id) {
		// Only subjects not starting with "Re:" count as conversation starts. income is 1 when the
		// user received the opening message and 0 when they sent it. UNION drops identical
		// correspondent/subject/direction rows.
		final String uQuery = "SELECT sender_id as corr_id, subject, 1 as income FROM message WHERE receiver_id=? AND subject NOT LIKE 'Re:%' " +
				"UNION " +
				"SELECT receiver_id, subject, 0 FROM message WHERE sender_id=? AND subject NOT LIKE 'Re:%'";
		// A message joins a thread when its subject ends with the starting subject, because the
		// pattern is '%%' followed by that subject. With start subject "Hello", both "Hello" and
		// "Re: Re: Hello" match. SQLite LIKE ignores ASCII case here.
		final String selectQuery = "SELECT start.subject, message_id, message.subject, message.body, message.time, message.favorite, start.corr_id, visitor.first_name, visitor.last_name, exhibitor.company, start.income, COUNT(start.subject) " +
				"FROM message " +
				"JOIN (" + uQuery + ") AS start ON ((start.corr_id=message.sender_id OR start.corr_id=receiver_id) AND message.subject like '%%' || start.subject) " +
				"LEFT JOIN visitor ON start.corr_id=visitor.visitor_id " +
				"LEFT JOIN exhibitor ON visitor.exhibitor_id = exhibitor.exhibitor_id " +
				"GROUP BY start.corr_id " +
				"ORDER BY time DESC;";
		Log.d("DBHelperCommon", "Q:" + selectQuery);

		// Both placeholders take the same user id: the first is receiver_id, the second sender_id.
		String[] bind = new String[2];
		bind[0] = String.valueOf(id);
		bind[1] = String.valueOf(id);

		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();

		Cursor cursor = null;
		// The lock is taken before try, so the finally block unlocks only a lock that was actually
		// acquired.
		w.lock();
		try {
			cursor = getReadableDatabase().rawQuery(selectQuery, bind);

			if (cursor != null) {
				for (boolean nextRow = cursor.moveToFirst(); nextRow; nextRow = cursor.moveToNext()) {
					messages.add(new MessageInfo(cursor, 0));
				}
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return messages;
	}

	/**
	 * The result reaches the callback asynchronously, and the task is not returned.
	 */
	public void getMessageInfoList(long userId, OnFinishQueryCollectionListener<MessageInfo> callback) {
		new QueryCollectionTask<MessageInfo, Long>(callback) {
			@Override
			protected ArrayList<MessageInfo> queryCollection(Long args) {
				return messagesInfoForUserId(args);
			}
		}.execute(userId);
	}

	/**
	 * The task is returned so the caller can keep or cancel it. The void variants give no handle.
	 * AsyncTask.execute must be called on the main thread.
	 */
	public AsyncTask getInboxMessagesList(long userId, OnFinishQueryCollectionListener<Message> callback) {
		QueryCollectionTask<Message, Long> task = new QueryCollectionTask<Message, Long>(callback) {
			@Override
			protected ArrayList<Message> queryCollection(Long args) {
				return getAllInboxMessages(args);
			}
		};
		task.execute(userId);
		return task;
	}

	public AsyncTask getImportantMessagesList(long userId, OnFinishQueryCollectionListener<Message> callback) {
		QueryCollectionTask<Message, Long> task = new QueryCollectionTask<Message, Long>(callback) {
			@Override
			protected ArrayList<Message> queryCollection(Long args) {
				return getAllImportantMessages(args);
			}
		};
		task.execute(userId);
		return task;
	}

	public AsyncTask getSentMessagesList(long userId, OnFinishQueryCollectionListener<Message> callback) {
		QueryCollectionTask<Message, Long> task = new QueryCollectionTask<Message, Long>(callback) {
			@Override
			protected ArrayList<Message> queryCollection(Long args) {
				return getAllSentMessages(args);
			}
		};
		task.execute(userId);
		return task;
	}

	/////////////////////////////////////////////////////////
	//                  Products
	/////////////////////////////////////////////////////////

	public AsyncTask getFavoriteProductsList(OnFinishQueryCollectionListener<Product> callback) {
		// execute() is called with no argument, so args is null inside queryCollection. This
		// override does not use it.
		QueryCollectionTask<Product, Long> task = new QueryCollectionTask<Product, Long>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long args) {
				return getAllFavoriteProducts();
			}

		};
		task.execute();
		return task;
	}

	public void getProductsList(long exhibitor, OnFinishQueryCollectionListener<Product> callback) {
		new QueryCollectionTask<Product, Long>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long args) {
				return getAllProducts(args);
			}
		}.execute(exhibitor);
	}

	public AsyncTask getExhibitorProductsCatalogue(long exhibitor, OnFinishQueryCollectionListener<Product> callback) {
		QueryCollectionTask<Product, Long> task = new QueryCollectionTask<Product, Long>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long args) {
				return getExhibitorProducts(args);
			}

		};
		task.execute(exhibitor);

		return task;
	}

	protected ArrayList<Product> getExhibitorProducts(long exhibitorId) {
		ArrayList<Product> productList = new ArrayList<Product>();
		// LEFT JOIN on exhibitor keeps products with no matching exhibitor, giving them a null
		// company. getAllProducts uses an inner JOIN and drops them.
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "LEFT JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id";

		// An id of 0 or below means no exhibitor filter. The id is a long, so inlining it cannot
		// break the SQL.
		if (exhibitorId > 0) {
			selectQuery += " WHERE exhibitor.exhibitor_id=" + exhibitorId;
		}

		// The favorites join can repeat a product. GROUP BY product_id collapses those repeats to
		// one row. LOCALIZED is the locale-aware collation Android registers.
		selectQuery += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					// These columns are read by position, so the SELECT list order above must not
					// change.
					Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
					// isFavorite is non-null only when user_favorite_product has a row for this
					// product.
					if (cursor.getString(4) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}


	public void getProductsListCategoryFiltered(long category, long exhibitor, OnFinishQueryCollectionListener<Product> callback) {
		new QueryCollectionTaskLongLong<Product>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long categoryId, Long exhibitorId) {
				return getProductsByCategory(categoryId, exhibitorId);
			}
		}.execute(category, exhibitor);
	}

	public void getProductsListCountryFiltered(String country, long exhibitor, OnFinishQueryCollectionListener<Product> callback) {

		// The task gets its arguments as (exhibitor, country) and hands them to queryCollection in
		// that order. The parameter named title carries the country and is swapped back into
		// getProductsByCountry(country, exhibitor).
		new QueryCollectionTaskLongString<Product>(callback) {
			@Override
			protected ArrayList<Product> queryCollection(Long exhibitorId, String title) {
				return getProductsByCountry(title, exhibitorId);
			}
		}.execute(exhibitor, country);
	}

	/////////////////////////////////////////////////////////
	//                  Favorite Exhibitors
	/////////////////////////////////////////////////////////

	public AsyncTask getFavoriteExhibitorsList(OnFinishQueryCollectionListener<Exhibitor> callback) {
		QueryCollectionTask<Exhibitor, Long> task = new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				return getAllFavoriteExhibitors();
			}
		};
		task.execute();
		return task;
	}

	///////////////// FAVORITE SPEAKERS ///////////////////


	public AsyncTask getFavoriteSpeakersList(OnFinishQueryCollectionListener<Speaker> callback) {
		QueryCollectionTask<Speaker, Long> task = new QueryCollectionTask<Speaker, Long>(callback) {
			@Override
			protected ArrayList<Speaker> queryCollection(Long args) {
				return obtainFavoriteSpeakersFromDb();
			}
		};
		task.execute();
		return task;
	}

	///////////////// Visitor ///////////////////

	public AsyncTask getFavoriteVisitorsList(OnFinishQueryCollectionListener<Visitor> callback) {
		QueryCollectionTask<Visitor, Long> task = new QueryCollectionTask<Visitor, Long>(callback) {
			@Override
			protected ArrayList<Visitor> queryCollection(Long args) {
				return obtainFavoriteVisitorsFromDb();
			}
		};
		task.execute();
		return task;
	}

	public AsyncTask getVisitorsList(OnFinishQueryCollectionListener<Visitor> callback) {
		QueryCollectionTask<Visitor, Long> task = new QueryCollectionTask<Visitor, Long>(callback) {
			@Override
			protected ArrayList<Visitor> queryCollection(Long args) {
				return obtainVisitorsFromDb();
			}
		};
		task.execute();
		return task;
	}

	////////////// Scanned persons /////////////////////

	public void getAllScannedExhibitors(OnFinishQueryCollectionListener<ExhibitorBadge> callback) {
		new QueryCollectionTask<ExhibitorBadge, Long>(callback) {
			@Override
			protected ArrayList<ExhibitorBadge> queryCollection(Long args) {
				// This calls the no-argument overload, not this method, so there is no recursion.
				return getAllScannedExhibitors();
			}
		}.execute();
	}

	public ArrayList<VisitorBadge> obtainScannedTeamMembers() {
		return new ArrayList<>();
	}

	public void getAllScannedTeamMembers(OnFinishQueryCollectionListener<VisitorBadge> callback) {
		new QueryCollectionTask<VisitorBadge, Long>(callback) {
			@Override
			protected ArrayList<VisitorBadge> queryCollection(Long args) {
				return obtainScannedTeamMembers();
			}
		}.execute();
	}

	public AsyncTask getAllScannedVisitors(OnFinishQueryCollectionListener<VisitorBadge> callback) {
		QueryCollectionTask<VisitorBadge, Long> task = new QueryCollectionTask<VisitorBadge, Long>(callback) {
			@Override
			protected ArrayList<VisitorBadge> queryCollection(Long args) {
				return obtainScannedVisitorsFromDb();
			}
		};
		task.execute();

		return task;
	}

	public void getScannedPersons(OnFinishQueryCollectionListener<Badge> callback) {
		new QueryCollectionTask<Badge, Long>(callback) {
			@Override
			protected ArrayList<Badge> queryCollection(Long args) {
				return obtainScannedPersons();
			}
		}.execute();
	}

	///////////////////////////////////////////////////
	//                 Exhibitors
	//////////////////////////////////////////////////

	public AsyncTask getAllExhibitorsList(OnFinishQueryCollectionListener<Exhibitor> callback) {
		QueryCollectionTask<Exhibitor, Long> task = new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				return getAllExhibitors();
			}
		};
		task.execute();
		return task;
	}

	public AsyncTask getExhibitorsListOnCategory(long id, OnFinishQueryCollectionListener<Exhibitor> callback) {
		QueryCollectionTask<Exhibitor, Long> task = new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				return obtainExhibitorsWithCategoryId(args);
			}
		};
		task.execute(id);
		return task;
	}

	public AsyncTask getExhibitorsListOnCountry(String country, OnFinishQueryCollectionListener<Exhibitor> callback) {
		QueryCollectionTask<Exhibitor, String> task = new QueryCollectionTask<Exhibitor, String>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(String args) {
				return obtainExhibitorsWithCountry(args);
			}
		};
		task.execute(country);
		return task;
	}

	public void getExhibitorsListOnStand(long standId, OnFinishQueryCollectionListener<Exhibitor> callback) {
		new QueryCollectionTask<Exhibitor, Long>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(Long args) {
				// longValue() selects the long overload rather than the String one.
				return obtainExhibitorsOnStand(args.longValue());
			}
		}.execute(standId);
	}

	public void getExhibitorsListOnStand(String standName, OnFinishQueryCollectionListener<Exhibitor> callback) {
		new QueryCollectionTask<Exhibitor, String>(callback) {
			@Override
			protected ArrayList<Exhibitor> queryCollection(String args) {
				return obtainExhibitorsOnStand(args);
			}
		}.execute(standName);
	}

	////////////////// Meetings and events ///////////////////////////

	public ArrayList<Long> getAllEventsTimeList() {
		// UNION already removes duplicates across both tables. The final ORDER BY sorts the
		// combined list, so the result is each distinct start value once, ascending.
		String selectTimesQuery = "SELECT DISTINCT start FROM user_meeting"
				+ " UNION SELECT DISTINCT start FROM event ORDER BY start";

		Log.d("DBHelperCommon", selectTimesQuery);

		ArrayList<Long> times = new ArrayList<Long>();

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectTimesQuery, null);

			if (cursor != null) {
				for (boolean nextRow = cursor.moveToFirst(); nextRow; nextRow = cursor.moveToNext()) {
					times.add(cursor.getLong(0));
				}
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return times;
	}

	public List<Event> getAllEvents() {
		List<Event> eventList = new ArrayList<Event>();
		// The inner join to event_category leaves out events whose category row is missing.
		// DISTINCT merges only rows whose selected fields are all equal.
		String selectQuery = "SELECT  DISTINCT " + Event.fields + " FROM event "
				+ "JOIN event_category ON event.category_id=event_category.event_category_id "
				+ "LEFT JOIN user_favorite_event ON event.event_id=user_favorite_event.event_id";

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
			Event event;

			if (cursor.moveToFirst()) {
				do {
					event = new Event(cursor);
					eventList.add(event);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
			w.unlock();
		}
		return eventList;
	}

	/**
	 * Returns null when no meeting has this id. Only the first row is used.
	 */
	public Meeting getMeetingById(long meetingId) {
		String selectQuery = "SELECT *  FROM user_meeting WHERE meeting_id=?";
		Log.d("DBHelperCommon", selectQuery);

		Meeting meeting = null;

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(meetingId)});

			if (cursor != null && cursor.moveToFirst()) {
				meeting = new Meeting(cursor);
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return meeting;
	}

	public ArrayList<Product> getAllProducts(long exhibitorId) {
		ArrayList<Product> productList = new ArrayList<Product>();
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id";

		if (exhibitorId > 0) {
			selectQuery += " WHERE exhibitor.exhibitor_id=" + exhibitorId;
		}

		selectQuery += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					// Here columns are looked up by name, so the aliases title, description,
					// company and isFavorite must stay as written.
					Product product = new Product(cursor.getLong(0),
							cursor.getString(cursor.getColumnIndex("title")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getString(cursor.getColumnIndex("company")));
					if (cursor.getString(cursor.getColumnIndex("isFavorite")) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}


	public ArrayList<Product> getProductsByCategory(long category, long exhibitor) {
		ArrayList<Product> productList = new ArrayList<Product>();
		// The category is a bound argument, while the exhibitor filter is inlined only when
		// positive. The GROUP BY removes repeats coming from the category and favorite joins.
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id "
				+ "JOIN relation_product_category ON product.product_id=relation_product_category.product_id "
				+ "WHERE relation_product_category.category_id=?";

		if (exhibitor > 0) {
			selectQuery += " AND product.exhibitor_id=" + exhibitor + "";
		}

		selectQuery += " GROUP BY product.product_id ORDER BY title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(category)});
			// looping through all rows and adding to list

			if (cursor.moveToFirst()) {
				do {
					Product product = new Product(cursor.getLong(0),
							cursor.getString(cursor.getColumnIndex("title")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getString(cursor.getColumnIndex("company")));
					if (cursor.getString(cursor.getColumnIndex("isFavorite")) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}

	public ArrayList<Product> getProductsByCountry(String country, long exhibitor) {
		ArrayList<Product> productList = new ArrayList<Product>();
		String selectQuery = "SELECT product.product_id,product.title,product.description,exhibitor.company,user_favorite_product.product_id AS isFavorite FROM product "
				+ "LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id "
				+ "JOIN exhibitor ON exhibitor.exhibitor_id=product.exhibitor_id";

		ArrayList<String> conditions = new ArrayList<String>();
		// conditionArgs must line up with the '?' placeholders in order. Only the country
		// condition adds one, since the exhibitor id is written inline as a number.
		ArrayList<String> conditionArgs = new ArrayList<String>();

		// A null or empty country adds no filter. With exhibitor <= 0 as well, every product is
		// returned.
		if (country != null && country.length() > 0) {
			conditions.add("exhibitor.country like ?");
			// The country is a substring match. Any % or _ inside it also acts as a wildcard.
			conditionArgs.add("%" + country + "%");
		}

		if (exhibitor > 0) {
			conditions.add("product.exhibitor_id=" + exhibitor);
		}

		if (!conditions.isEmpty()) {
			selectQuery += " WHERE " + TextUtils.join(" AND ", conditions);
		}
		selectQuery += " GROUP BY product.product_id ORDER BY product.title COLLATE LOCALIZED";

		Log.d("DBHelperCommon", selectQuery);

		Cursor cursor = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, conditionArgs.toArray(new String[0]));
			// looping through all rows and adding to list

			if (cursor.moveToFirst()) {
				do {
					Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
					if (cursor.getString(4) != null) {
						product.setFavorite(true);
					}
					productList.add(product);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null) cursor.close();
			w.unlock();
		}
		return productList;
	}

	/**
	 * typeName is matched with LIKE, so ASCII case is ignored and % or _ act as wildcards. Only
	 * badges with category_id 0 qualify. Returns null when none match, otherwise the first row.
	 */
	public UserBadgeDescription getUserBadgeDescription(String typeName) {
		String selectQuery = "SELECT * FROM badge WHERE type LIKE ? AND category_id=0;";
		Cursor cursor = null;
		UserBadgeDescription userBadgeDescription = null;
		w.lock();
		try {
			cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{typeName});
			if(cursor != null && cursor.moveToFirst()) {
				userBadgeDescription = new UserBadgeDescription(cursor);
			}
		} finally {
			if (cursor != null) cursor.close();
			w.unlock();
		}
		return userBadgeDescription;
	}

}
