package com.teldelor.demo.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.models.Sponsor;
import com.teldelor.demo.models.Visitor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class DBHelperCommon extends SQLiteOpenHelper{
	/**
	 * Methods that read rows into objects hold this lock from the query until the cursor is
	 * closed, and release it in finally so a failed query cannot leave it held. Methods that
	 * return a raw Cursor do not take it.
	 */
	final Lock w = rwl.writeLock();

	/**
	 * The country is matched as a substring. The company filter is added only when it is
	 * non-empty, so an empty filter keeps every exhibitor in that country. GROUP BY gives one row
	 * per exhibitor, and rows are sorted by company name in the device locale.
	 */
	public Cursor getExhibitorsIdsCursorByCountry(String filter, String countryName){
		ArrayList<String> args = new ArrayList<>();
		String query = "SELECT exhibitor.exhibitor_id FROM exhibitor"
				+ " WHERE exhibitor.country like ?";
		args.add("%"+countryName+"%");
		if(!TextUtils.isEmpty(filter)){
			query+=" AND exhibitor.company like ?";
			args.add("%"+filter+"%");
		}
		query+=" GROUP BY exhibitor.exhibitor_id ORDER BY exhibitor.company COLLATE LOCALIZED";
		return this.getReadableDatabase().rawQuery(query, args.toArray(new String[0]));
	}

	public Cursor getVisitorCursorById(long id){
		// Without GROUP BY this is an aggregate query, so SQLite always returns exactly one row.
		// For an unknown id the visitor columns are null and isFavorite is 0. A positive
		// isFavorite means at least one user_connection row exists for the visitor.
		String query = "SELECT visitor.*, COUNT(user_id) AS isFavorite FROM visitor LEFT JOIN user_connection ON "
				+ "visitor_id=user_id"
				+" WHERE visitor_id = ?";
		return this.getReadableDatabase().rawQuery(query, new String[] { Long.toString(id) });
	}
	/**
	 * Builds a Speaker when the LEFT JOIN found a speaker row for this visitor, otherwise a
	 * Visitor. The badge id is read from the aliased visitor column after either constructor has
	 * run.
	 */
	public Person getPersonById(long id){
		String query = "SELECT " + Constants.TABLE_VISITOR_COLUMNS + ","
				+ Constants.TABLE_SPEAKER_COLUMNS + ","
				+ Constants.tableColumnASCustomName("exhibitor", "standpilot") + ","
				+ Constants.tableColumnASCustomName("visitor", "badge_id")
				+ ", COUNT(user_id) AS isFavorite FROM visitor LEFT JOIN user_connection ON "
				+ "visitor.visitor_id=user_id"
				+ " LEFT JOIN speaker ON speaker.account_id=visitor.visitor_id"
				+ " LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id"
				+ " WHERE visitor.visitor_id=?";

		Log.d("DBHelperCommon", "sql: " + query + "\nid: " + id);

		Person person = null;

		Cursor c = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			c = database.rawQuery(query, new String[] { Long.toString(id) });
			if (c != null && c.moveToFirst()){
				int columnIndex = c.getColumnIndex(Constants.tableColumnCustomName("speaker", "speaker_id"));
				int cellType = c.getType(columnIndex);
				// A null speaker_id means the LEFT JOIN found no speaker row for this visitor.
				if(cellType != Cursor.FIELD_TYPE_NULL){
					person = new Speaker(c);
				}else {
					person = new Visitor(c);
				}
				person.badgeId = c.getLong(c.getColumnIndex(Constants.tableColumnCustomName("visitor", "badge_id")));
			}
		}finally {
			if(c!=null)
				c.close();
			w.unlock();
		}
		return person;
	}

	/**
	 * With GROUP BY, an unknown id yields no row at all. isFavorite counts the exhibitor's staff
	 * visitors who have a user_connection row.
	 */
	public Cursor getExhibitorCursorById(long id){
		String query = "SELECT "
				+ "exhibitor.exhibitor_id"
				+ ",exhibitor.company"
				+ ",exhibitor.country"
				+ ",exhibitor.city"
				+ ",stand.title"
				+", COUNT(user_id) AS isFavorite FROM exhibitor "
				+ "LEFT JOIN visitor ON visitor.exhibitor_id=exhibitor.exhibitor_id"
				+ " LEFT JOIN user_connection ON visitor.visitor_id=user_connection.user_id"
				+ " LEFT JOIN stand ON exhibitor.stand_id=stand.stand_id"
				+" WHERE exhibitor.exhibitor_id = ?"
				+" GROUP BY exhibitor.exhibitor_id;";

		Log.d("DBHelperCommon", "getExhibitorCursorById: "+query+" id="+id);

		return this.getReadableDatabase().rawQuery(query, new String[] { Long.toString(id) });
	}

	//***** PRODUCT ADAPTER *****//
	public Cursor getProductCursorById(long id){
		// The fourth column is an unnamed count of favorite rows for the product. The inner JOIN
		// on exhibitor drops any product whose exhibitor_id has no match.
		String query = "SELECT product.product_id,product.title,product.description, COUNT(user_favorite_product.product_id),company"
				+" FROM product LEFT JOIN user_favorite_product ON product.product_id=user_favorite_product.product_id"
				+" JOIN exhibitor ON product.exhibitor_id=exhibitor.exhibitor_id"
				+" WHERE product.product_id = ? GROUP BY product.product_id";
		return this.getReadableDatabase().rawQuery(query, new String[] { Long.toString(id) });
	}
	//***** for Messages *****//

	//SENT (BY  USER_ID) //
	public ArrayList<Message> getAllSentMessages(long userId) {
		ArrayList<Message> list = new ArrayList<Message>();
		// The visitor columns describe the recipient. The LEFT JOIN keeps messages whose receiver
		// has no visitor row, with those columns null. Newest messages come first.
		String query = "SELECT  DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON receiver_id=visitor.visitor_id"
				+ " WHERE sender_id=" + userId
				+" ORDER BY time DESC";
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Message item = getMessageFromCursor(cursor);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	public Message obtainSentMessageById(long id) {
		Message message = null;
		String query = "SELECT  DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON receiver_id=visitor.visitor_id"
				+ " WHERE message_id=" + id;
		Cursor cursor = null;
		w.lock();
		try{
			cursor = this.getReadableDatabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				message = getMessageFromCursor(cursor);
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}

		return message;
	}
	//  INBOX  //
	public ArrayList<Message> getAllInboxMessages(long userId) {
		ArrayList<Message> list = new ArrayList<Message>();
		// Joins on sender_id, so the visitor columns describe who sent the message.
		String query = "SELECT DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "admin")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON sender_id=visitor.visitor_id"
				+ " WHERE receiver_id=" + userId
				+" ORDER BY time DESC";

		Log.d("DBHelperCommon", query);
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Message item = getMessageFromCursor(cursor);
					// The favorite flag is set from the favorite column after the Message is built
					// from the same row.
					item.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite"))>0);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}
	//return one message by id  for INBOX  //
	public Message obtainInboxMessageById(long id) {
		Message message = null;
		String query = "SELECT  DISTINCT user_message.*, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id")
				+ " FROM user_message LEFT JOIN visitor"
				+ " ON sender_id=visitor.visitor_id"
				+ " WHERE message_id=" + id;
		Cursor cursor = null;
		w.lock();
		try{
			cursor = this.getReadableDatabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				message = getMessageFromCursor(cursor);
				message.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite"))>0);
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}

		return message;
	}

	//get all Important messages (favorite = 1)
	public ArrayList<Message> getAllImportantMessages(long userId) {
		ArrayList<Message> list = new ArrayList<Message>();
		String queryLeft = "SELECT DISTINCT "
				+ "user_message.message_id AS id, "
				+ "user_message.subject AS subject, "
				+ "user_message.body AS body, "
				+ "user_message.time AS time, "
				+ Constants.tableColumnASCustomName("visitor", "visitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "first_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "last_name") + ","
				+ Constants.tableColumnASCustomName("visitor", "exhibitor_id") + ","
				+ Constants.tableColumnASCustomName("visitor", "admin")
				+ ",readed, ";
		// incoming and outgoing favorites are merged, "income" tells them apart
		String query = queryLeft
				+ "1 AS income FROM user_message LEFT JOIN visitor"
				+ " ON user_message.sender_id=visitor.visitor_id"
				+ " WHERE favorite=1 AND user_message.receiver_id=?"
				+ " UNION "
				+ queryLeft
				+ "0 AS income FROM user_message LEFT JOIN visitor"
				+ " ON user_message.receiver_id=visitor.visitor_id"
				+ " WHERE favorite=1 AND user_message.sender_id=?"
				+" ORDER BY time DESC";

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			// The same user id fills both placeholders: the first half selects messages this user
			// received, the second half messages this user sent.
			cursor = database.rawQuery(query,new String[]{String.valueOf(userId),String.valueOf(userId)});
			if (cursor != null && cursor.moveToFirst()) {
				do{
					String first = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "first_name")));
					String last = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "last_name")));
					long exhibitorId = cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "exhibitor_id")));

					//helper to get name
					String name = first;
					// Name rules: "first last" when both are set, last alone when first is empty,
					// first alone when last is null or empty.
					if(last != null && !last.isEmpty()){
						if(name.isEmpty()){
							name = last;
						}else{
							name = name + " " + last;
						}
					}

					boolean isAdmin = cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "admin")))> 0;

					Message item = new Message(cursor.getLong(cursor.getColumnIndex("id")),
							name,
							cursor.getLong(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "visitor_id"))),
							cursor.getString(cursor.getColumnIndex("subject")),
							cursor.getString(cursor.getColumnIndex("body")),
							cursor.getLong(cursor.getColumnIndex("time")),
							exhibitorId,
							true,
							isAdmin,
							cursor.getInt(cursor.getColumnIndex("readed"))>0);
					// Received rows carry income 1 and sent rows carry income 0, so the visitor
					// columns describe the sender for incoming messages and the recipient for
					// outgoing ones.
					item.incoming = cursor.getInt(cursor.getColumnIndex("income"))==1;
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	public ArrayList<Sponsor> sponsorsForEventId(long id){
		ArrayList<Sponsor> list = new ArrayList<>();
		// Lists every sponsor linked to the event, whether or not it is enabled, in locale-aware
		// title order.
		String query = "SELECT "	+ Constants.tableColumnASCustomName("sponsors","sponsor_id") + ","
				+ Constants.tableColumnASCustomName("sponsors","title") + ","
				+ Constants.tableColumnASCustomName("sponsors","website") + ","
				+ Constants.tableColumnASCustomName("sponsors","partner") + ","
				+ Constants.tableColumnASCustomName("sponsors","enabled") + ","
				+ Constants.tableColumnASCustomName("sponsors","exhibitor_id")
				+ " FROM sponsors"
				+ " JOIN relation_event_sponsors ON sponsors.sponsor_id=relation_event_sponsors.sponsor_id"
				+ " WHERE relation_event_sponsors.event_id = ?"
				+ " ORDER BY sponsors.title COLLATE LOCALIZED";

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Sponsor item = new Sponsor(cursor);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	public ArrayList<Sponsor> getSponsors() {
		ArrayList<Sponsor> list = new ArrayList<>();
		// Only sponsors with enabled=1, in no defined order.
		String query = "SELECT "	+ Constants.tableColumnASCustomName("sponsors","sponsor_id") + ","
				+ Constants.tableColumnASCustomName("sponsors","title") + ","
				+ Constants.tableColumnASCustomName("sponsors","website") + ","
				+ Constants.tableColumnASCustomName("sponsors","partner") + ","
				+ Constants.tableColumnASCustomName("sponsors","enabled") + ","
				+ Constants.tableColumnASCustomName("sponsors","exhibitor_id")
				+ " FROM sponsors"
				+ " WHERE enabled=1";

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Sponsor item = new Sponsor(cursor);
					list.add(item);
				} while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	public List<Visitor> moderatorsForEventId(long id){
		ArrayList<Visitor> list = new ArrayList<>();
		// GROUP BY keeps one row per visitor even when the exhibitor join matches several rows.
		// Rows are sorted by last name, then first name.
		String query = "SELECT "
				+ " DISTINCT " + Constants.TABLE_VISITOR_COLUMNS
				+ " FROM visitor"
				+ " JOIN relation_event_moderators ON visitor.visitor_id=relation_event_moderators.moderator_id"
				+ " LEFT JOIN exhibitor ON exhibitor.account=visitor.visitor_id"
				+ " WHERE relation_event_moderators.event_id=" + String.valueOf(id)
				+ " GROUP BY visitor.visitor_id"
				+ " ORDER BY visitor.last_name COLLATE LOCALIZED,"
				+ "visitor.first_name COLLATE LOCALIZED";

		Log.d("DBHelperCommon","sql: " + query);

		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					Visitor item = new Visitor(cursor);
					list.add(item);
				}while (cursor.moveToNext());
			}
		}finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return list;
	}

	/**
	 * Prefix match, so "An" finds "Anna" and "Andersen"; SQLite LIKE ignores ASCII case. A visitor
	 * is a connected contact when the LEFT JOIN found a user_connection row. The result is empty
	 * when nothing matches; otherwise each non-empty group is preceded by a header entry.
	 */
	public ArrayList<MessageContact> obtainMessageContactsByName(String name, long excludeId) {
		String query = "SELECT DISTINCT * FROM visitor LEFT JOIN user_connection ON "
				+ "visitor_id=user_id"
				+ " WHERE (first_name LIKE ?"
				+ " OR last_name LIKE ?)"
				+ " AND visitor_id!=" + excludeId
				+ " ORDER BY last_name COLLATE LOCALIZED,"
				+ "first_name COLLATE LOCALIZED";
		// The pattern is built here, before the loop reuses the name parameter for each contact's
		// display name.
		String pattern = name + "%";
		ArrayList<MessageContact> result = new ArrayList<>();
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, new String[]{pattern, pattern});
			ArrayList<MessageContact> connectionContactsMap = new ArrayList<>();
			ArrayList<MessageContact> allContactsMap = new ArrayList<>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int columnIndex = cursor.getColumnIndex("user_id");
					int cellType = cursor.getType(columnIndex);
					boolean isFavourite = false;
					if(cellType != Cursor.FIELD_TYPE_NULL){
						isFavourite = true;
					}
					String first = cursor.getString(cursor.getColumnIndex("first_name"));
					String last = cursor.getString(cursor.getColumnIndex("last_name"));
					// Example: first "Ann" and last "Lee" gives "Ann Lee"; an empty first name
					// gives "Lee"; a null last name gives "Ann " with a trailing space.
					name = ((first != null && !first.isEmpty()) ? (first + " " ) : "") + (last != null ? last : "");
					MessageContact m = new MessageContact(cursor.getLong(cursor.getColumnIndex("visitor_id")),
							name,
							cursor.getLong(cursor.getColumnIndex("exhibitor_id")),
							cursor.getLong(cursor.getColumnIndex("admin")) == 1L,
							isFavourite);
					if(isFavourite){
						connectionContactsMap.add(m);
					}else {
						allContactsMap.add(m);
					}
				} while (cursor.moveToNext());
			}

			// connected contacts first, then the rest, each under its own header
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(connectionContactsMap.size()>0) {
				result.add(new MessageContact("Connected contacts:"));
				result.addAll(connectionContactsMap);
			}
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(allContactsMap.size()>0) {
				result.add(new MessageContact("other:"));
				result.addAll(allContactsMap);
			}
		}
		finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}

		return result;
	}

	/**
	 * An exhibitorId of 0 or below drops the exhibitor filter, so every visitor except excludeId
	 * is listed. GROUP BY collapses the duplicate rows the three joins can produce.
	 */
	public ArrayList<MessageContact> getMessageContactsForExhibitor(long exhibitorId, long excludeId) {

		String query = "SELECT "
				+ Constants.TABLE_VISITOR_COLUMNS + ","
				+ Constants.tableColumnASCustomName("user_connection", "user_id") + ","
				+ Constants.tableColumnASCustomName("speaker", "speaker_id")
				+ " FROM visitor LEFT JOIN user_connection ON "
				+ "visitor.visitor_id=user_connection.user_id"
				+ " LEFT JOIN exhibitor ON "
				+ "exhibitor.exhibitor_id=visitor.exhibitor_id"
				+ " LEFT JOIN speaker ON visitor_id=speaker.account_id"
				+ " WHERE visitor.visitor_id!=" + excludeId
				+ (exhibitorId > 0 ?  " AND exhibitor.exhibitor_id=" + exhibitorId : "")
				+ " GROUP BY visitor.visitor_id"
				+ " ORDER BY visitor.last_name COLLATE LOCALIZED,"
				+ "visitor.first_name COLLATE LOCALIZED";

		Log.d("DBHelperCommon", query);

		ArrayList<MessageContact> result = new ArrayList<>();
		Cursor cursor = null;
		w.lock();
		try{
			SQLiteDatabase database = this.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			ArrayList<MessageContact> connectionContactsMap = new ArrayList<>();
			ArrayList<MessageContact> allContactsMap = new ArrayList<>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MessageContact m = new MessageContact(cursor);
					// Contacts are split by the favorite flag that MessageContact reads from this
					// row.
					if(m.isFavorite()) connectionContactsMap.add(m);
					else allContactsMap.add(m);
				} while (cursor.moveToNext());
			}

			// connected contacts first, then the rest, each under its own header
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(connectionContactsMap.size()>0) {
				result.add(new MessageContact("Connected contacts:"));
				result.addAll(connectionContactsMap);
			}
			Log.d("DBHelperCommon", String.valueOf(allContactsMap.size()));
			if(allContactsMap.size()>0) {
				result.add(new MessageContact("other:"));
				result.addAll(allContactsMap);
			}
		}
		finally {
			if(cursor!=null)
				cursor.close();
			w.unlock();
		}
		return result;
	}

}
