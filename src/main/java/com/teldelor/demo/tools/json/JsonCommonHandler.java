/*
 * Applies one exhibition's synchronisation payload to the local database by looking up each JSON
 * key in one of four handler maps and running the matching reader against a shared JsonReader. The
 * top-level map sends the nested "created", "updated" and "deleted" sections to the inherited
 * readCreate, readUpdate and readDelete, and handles floor, colour and timestamp keys directly.
 * The per-entity maps are exposed through the overridden getters. Each per-entity reader converts
 * records with JsonParser and writes them through dbHelper; delete readers take arrays of numeric
 * ids. Create readers report progress, some update readers clear cached images, event readers keep
 * alarms in step, and hall and floor image URLs are made relative and their images fetched on
 * background threads.
 */
package com.teldelor.demo.tools.json;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.teldelor.demo.models.Event;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.notification.NotificationMngr;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.TeldelorApplication;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.tools.UnauthorizedException;
import com.teldelor.demo.tools.Utils;

import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Holds one exhibition's API base URL and four dispatch maps. Every handler consumes exactly the
 * value under its key, whatever its shape, so reading can go on with the next key.
 */
public class JsonCommonHandler extends JsonHandler {
    private static final String TAG = "JsonCommonHandler";
    /**
     * Used only by the image download thread, to send the "unauthorized" local notification.
     */
    private final Context context;
    /**
     * Base to which relative floor and hall image paths are appended, with one slash, to form the
     * download address.
     */
    private final String apiUrl;
    
    /**
     * Passes the exhibition id to the superclass and then builds the four maps. The maps are
     * assigned only after super(...) returns, so until this body finishes the four getters below
     * return null.
     */
    public JsonCommonHandler(Context context, Exhibition exhibition){
    	super(context, exhibition.id);
    	this.context = context;
    	apiUrl = exhibition.apiUrl;
    	jsonMapHelperTopLevel = initTopHelper();
    	jsonMapHelperCreated = initCreatedHelper();
    	jsonMapHelperUpdated = initUpdatedHelper();
    	jsonMapHelperDeleted = initDeletedHelper();
    }

    /**
     * Each getter returns the map built in the constructor, the same instance on every call.
     */
    @Override
    protected Map<String, JsonHelper> getJsonMapTopLevel() {
        return jsonMapHelperTopLevel;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperCreated() {
        return jsonMapHelperCreated;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperUpdated() {
        return jsonMapHelperUpdated;
    }

    @Override
    protected Map<String, JsonHelper> getJsonMapHelperDeleted() {
        return jsonMapHelperDeleted;
    }

    /**
     * Reads the value with nextLong, so a number or a numeric string is accepted, and stores it as
     * the common last timestamp on the AppDelegate singleton. Null or anything else that cannot be
     * read as a long throws and ends the parse.
     */
    protected void readTimestamp(JsonReader reader) throws IOException {
	 	Long timeStamp = reader.nextLong();
	 	Log.d(TAG, "Last time stamp is " + timeStamp);
	 	AppDelegate.getInstance().setCommonLastTimestamp(timeStamp);
	}
    
    /*handlers util*/
	private static final String JSON_FLOOR = "floor";
	/**
	 * Keys for the per-entity sections. The same eighteen keys are registered in the created,
	 * updated and deleted maps, each bound to the matching create, update or delete reader.
	 */
	private static final String JSON_EXHIBITOR = "exhibitor";
	private static final String JSON_STAND = "stand";
	private static final String JSON_HALL = "hall";
	private static final String JSON_PRODUCT = "product";
	private static final String JSON_CATEGORY = "category";
	private static final String JSON_EXHIBITOR_CATEGORY_RELATION = "exhibitor_category_relation";
	private static final String JSON_PRODUCT_CATEGORY_RELATION = "product_category_relation";
	private static final String JSON_CONTACT_CATEGORY_RELATION = "contacts_category_relation";
	private static final String JSON_CONTACT = "contact";
	private static final String JSON_EVENT_CATEGORY = "event_category";
	private static final String JSON_EVENT = "event";
	private static final String JSON_SPEAKER = "speaker";
	private static final String JSON_SPONSORS = "sponsors";
	private static final String JSON_TRAVEL_INFO_PAGE = "travel_info_page";
	private static final String JSON_WHY_VISIT_PAGE = "why_visit_page";
	private static final String JSON_WHY_EXHIBIT_PAGE = "why_exhibit_page";
	private static final String JSON_ABOUT_PAGE = "about_page";
	private static final String JSON_EVENT_SPEAKER_RELATION = "event_speaker_relation";
	private static final String JSON_COLOR1 = "color1";
	private static final String JSON_COLOR2 = "color2";
	private static final String JSON_COLOR3 = "color3";
	private static final String JSON_COLOR4 = "color4";
	private static final String JSON_EVENT_TYPES = "event_types";
	private static final String JSON_EVENT_TRACKS = "event_tracks";
	private static final String JSON_CLIENT_CATEGORY = "client_categories";

    /**
     * Dispatch for the root object. "created", "updated" and "deleted" hold nested sections for
     * the inherited readers, while floor, the four colours and the timestamp are applied as soon
     * as their key is reached.
     */
    private Map<String, JsonHelper> jsonMapHelperTopLevel;
	private Map<String, JsonHelper> initTopHelper(){
		Map<String, JsonHelper> helper = new HashMap<>();
		// Each entry is an anonymous JsonHelper whose execute logs under the Synchro tag and then
		// delegates to one reader method.
		helper.put("created", new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start created");
				readCreate(reader);
			}
		});
		helper.put("updated", new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start updated");
				readUpdate(reader);
			}
		});
		helper.put("deleted", new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start deleted");
				readDelete(reader);
			}
		});
		helper.put(JSON_FLOOR, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start floor");
				updateFloorFromJsonReader(reader);
			}
		});
		// The keys color1 to color4 map to ColorManager indices 0 to 3, in that order.
		helper.put(JSON_COLOR1, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start color1");
				readColor(reader, 0);
			}
		});
		helper.put(JSON_COLOR2, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start color2");
				readColor(reader, 1);
			}
		});
		helper.put(JSON_COLOR3, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start color3");
				readColor(reader, 2);
			}
		});
		helper.put(JSON_COLOR4, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start color4");
				readColor(reader, 3);
			}
		});
		helper.put("synchronisation_time_stamp", new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start synchronisation_time_stamp");
				readTimestamp(reader);
			}
		});
        return helper;
    }

    /**
     * Handlers for the "created" section. Each one inserts rows and reports progress after every
     * record or page.
     */
    private Map<String, JsonHelper> jsonMapHelperCreated;
    private Map<String, JsonHelper> initCreatedHelper(){
        Map<String, JsonHelper> helper = new HashMap<>();
		helper.put(JSON_EXHIBITOR, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start exhibitor");
				createExhibitorsFromJsonReader(reader);
			}
		});
		helper.put(JSON_STAND, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start stand");
				createStandsFromJsonReader(reader);
			}
		});
		helper.put(JSON_HALL, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start hall");
				createHallsFromJsonReader(reader);
			}
		});
		helper.put(JSON_PRODUCT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start product");
				createProductsFromJsonReader(reader);
			}
		});
		helper.put(JSON_CATEGORY, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start category");
				createCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_EXHIBITOR_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_EXHIBITOR_CATEGORY_RELATION);
				createExhibitorCategoryRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_PRODUCT_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_PRODUCT_CATEGORY_RELATION);
				createProductCategoryRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_CONTACT_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_CONTACT_CATEGORY_RELATION);
				createContactCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_CONTACT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_CONTACT);
				createContactsFromJsonReader(reader);
			}
		});
		// Unlike most entries in this map, the event category and event entries log nothing before
		// delegating.
		helper.put(JSON_EVENT_CATEGORY, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				createEventCategoryFromJsonReader(reader);
			}
			});
		helper.put(JSON_EVENT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				createEventFromJsonReader(reader);
			}
		});
		helper.put(JSON_SPONSORS, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_SPONSORS);
				createSponsorsFromJsonReader(reader);
			}
		});
		helper.put(JSON_SPEAKER, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_SPEAKER);
				createSpeakersFromJsonReader(reader);
			}
		});
		helper.put(JSON_EVENT_SPEAKER_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_EVENT_SPEAKER_RELATION);
				createEventSpeakerRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_ABOUT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start about_page");
				createAboutPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_WHY_EXHIBIT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_WHY_EXHIBIT_PAGE);
				createWhyExhibitPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_WHY_VISIT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start " + JSON_WHY_VISIT_PAGE);
				createWhyVisitPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_TRAVEL_INFO_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				Log.d("Synchro", "start "+JSON_TRAVEL_INFO_PAGE);
				createTravelInfoPageFromJsonReader(reader);
			}
		});
        return helper;
    }

    /**
     * Handlers for the "updated" section. These entries log nothing themselves, and the readers
     * they call report no progress.
     */
    private Map<String, JsonHelper> jsonMapHelperUpdated;
    private Map<String, JsonHelper> initUpdatedHelper(){
        Map<String, JsonHelper> helper = new HashMap<>();
		helper.put(JSON_EXHIBITOR, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateExhibitorsFromJsonReader(reader);
			}
		});
		helper.put(JSON_STAND, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateStandsFromJsonReader(reader);
			}
		});
		helper.put(JSON_HALL, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateHallsFromJsonReader(reader);
			}
		});
		helper.put(JSON_PRODUCT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateProductsFromJsonReader(reader);
			}
		});
		helper.put(JSON_CATEGORY, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_EXHIBITOR_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateExhibitorCategoryRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_PRODUCT_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateProductCategoryRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_CONTACT_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateContactCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_CONTACT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateContactsFromJsonReader(reader);
			}
		});
		helper.put(JSON_EVENT_CATEGORY, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateEventCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_EVENT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateEventsFromJsonReader(reader);
			}
		});
		helper.put(JSON_SPONSORS, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateSponsorsFromJsonReader(reader);
			}
		});
		helper.put(JSON_SPEAKER, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateSpeakersFromJsonReader(reader);
			}
		});
		helper.put(JSON_EVENT_SPEAKER_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateEventSpeakerRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_ABOUT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateAboutPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_WHY_EXHIBIT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateWhyExhibitPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_WHY_VISIT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateWhyVisitPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_TRAVEL_INFO_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				updateTravelInfoPagesFromJsonReader(reader);
			}
		});
        return helper;
    }

    /**
     * Handlers for the "deleted" section. Each one expects an array of ids, except
     * travel_info_page, whose value is skipped entirely.
     */
    private Map<String, JsonHelper> jsonMapHelperDeleted;
    private Map<String, JsonHelper> initDeletedHelper(){
        Map<String, JsonHelper> helper = new HashMap<>();
		helper.put(JSON_EXHIBITOR, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteExhibitorsFromJsonReader(reader);
			}
		});
		helper.put(JSON_STAND, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteStandsFromJsonReader(reader);
			}
		});
		helper.put(JSON_HALL, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteHallsFromJsonReader(reader);
			}
		});
		helper.put(JSON_PRODUCT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteProductsFromJsonReader(reader);
			}
		});
		helper.put(JSON_CATEGORY, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_EXHIBITOR_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteExhibitorCategoryRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_PRODUCT_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteProductCategoryRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_CONTACT_CATEGORY_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteContactCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_CONTACT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteContactsFromJsonReader(reader);
			}
		});
		helper.put(JSON_EVENT_CATEGORY, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteEventCategoriesFromJsonReader(reader);
			}
		});
		helper.put(JSON_EVENT, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteEventsFromJsonReader(reader);
			}
		});
		helper.put(JSON_SPONSORS, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteSponsorsFromJsonReader(reader);
			}
		});
		helper.put(JSON_SPEAKER, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteSpeakersFromJsonReader(reader);
			}
		});
		helper.put(JSON_EVENT_SPEAKER_RELATION, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteEventSpeakerRelationsFromJsonReader(reader);
			}
		});
		helper.put(JSON_ABOUT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteAboutPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_WHY_EXHIBIT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteWhyExhibitPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_WHY_VISIT_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteWhyVisitPageFromJsonReader(reader);
			}
		});
		helper.put(JSON_TRAVEL_INFO_PAGE, new JsonHelper() {
			@Override
			void execute(JsonReader reader) throws IOException {
				deleteTravelInfoPagesFromJsonReader(reader);
			}
		});
        return helper;
    }

	/**
	 * Only a string token is passed to ColorManager together with its index. Null, a number or any
	 * other token is skipped, and ColorManager is not called.
	 */
	private void readColor(JsonReader reader, int colorIndex) throws IOException{
		if (reader.peek().equals(JsonToken.STRING)){
			ColorManager.get().changeColorByIndex(reader.nextString(), colorIndex);
		} else	reader.skipValue();
	}


	/* exhibitors */
	private void updateExhibitorsFromJsonReader(JsonReader reader) throws IOException {
		// Every reader starts by peeking. Any value other than the expected array or object,
		// including null, is skipped whole with skipValue, so the reader stays positioned at the
		// next key instead of failing.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			// Ids returned by updateExhibitor are kept only when positive, and the cache is
			// cleared once after the loop. For example, returns of 12, 0 and 15 lead to one
			// clearImageCache call with [12, 15].
			ArrayList<Long> exhibitorIds = new ArrayList<>();
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareExhibitorContentValues(reader);
				long exhibitorId = dbHelper.updateExhibitor(contentValues);
				if (exhibitorId > 0) exhibitorIds.add(exhibitorId);
			}
			reader.endArray();
			// An empty list, whether from an empty array or from no positive id, makes no cache
			// call.
			if (exhibitorIds.size() > 0)AppDelegate.getInstance().clearImageCache("exhibitor", exhibitorIds);
		} else	reader.skipValue();
	}

	/* stands */
	private void updateStandsFromJsonReader(JsonReader reader) throws IOException {
		// The result of updateStands is not inspected, and nothing is cleared from the image
		// cache.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareStandContentValues(reader);
				dbHelper.updateStands(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/* halls */
	private void updateHallsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareHallContentValues(reader);
				// The hall URL is rewritten to its relative form before it is stored, so the
				// stored value matches the path the image is written under below the base
				// directory.
				String url = contentValues.getAsString("url");
				if (url != null){
					url = checkFloorImageUrl(url);
					// The download is started on every update and runs on its own thread. The row
					// is written without waiting for it, and downloadFloorImage returns early when
					// the file already exists with content.
					downloadFloorImage(url);
					contentValues.put("url", url);
				}
				dbHelper.updateHalls(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/* Products */
	private void updateProductsFromJsonReader(JsonReader reader) throws IOException {
		// Follows the exhibitor pattern: positive ids from updateProduct are gathered, and the
		// "product" image cache is cleared once for all of them.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			ArrayList<Long> productIds = new ArrayList<>();
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareProductContentValues(reader);
				long productId = dbHelper.updateProduct(contentValues);
				if (productId > 0) productIds.add(productId);
			}
			reader.endArray();
			if (productIds.size() > 0) AppDelegate.getInstance().clearImageCache("product", productIds);
		} else	reader.skipValue();
	}

	/* categories */
	private void updateCategoriesFromJsonReader(JsonReader reader) throws IOException {
		// Categories are updated one record at a time, with no cache or alarm work attached.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareCategoryContentValues(reader);
				dbHelper.updateCategories(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Relation rows are rewritten one by one from the array. As with the other relation readers,
	 * the dbHelper result is ignored.
	 */
	private void updateExhibitorCategoryRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareExhibitorCategoryRelationContentValues(reader);
				dbHelper.updateExhibitorCategoryRelations(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	private void updateProductCategoryRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareProductCategoryRelationContentValues(reader);
				dbHelper.updateProductCategoryRelations(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * The key handled here is "contacts_category_relation", with an "s", although the constant
	 * name has none.
	 */
	private void updateContactCategoriesFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareContactCategoryContentValues(reader);
				dbHelper.updateContactCategories(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	/* Contacts */
	private void updateContactsFromJsonReader(JsonReader reader) throws IOException {
		// Contacts are updated record by record, with no image cache clearing, unlike exhibitors,
		// products and speakers.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareContactContentValues(reader);
				dbHelper.updateContacts(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Package-private, unlike most readers here. Each record's values are logged at debug level
	 * before the update.
	 */
	void updateEventCategoriesFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareEventCategoryContentValues(reader);
				Log.d(TAG, contentValues.toString());
				dbHelper.updateEventCategories(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Updating an event also rebuilds its sponsor and moderator links and refreshes its alarm. The
	 * steps for each element run in a fixed order: read the old event, cancel its notifications,
	 * update it, replace its links, then schedule the alarm again.
	 */
	void updateEventsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			Executors.newSingleThreadExecutor();
			reader.beginArray();
			while (reader.hasNext()) {
				// New lists are created for every element and filled by prepareEventContentValues
				// as a side effect, so ids never carry over from the previous event.
				List<Long> sponsorsIds = new ArrayList<>();
				List<Long> moderatorsIds = new ArrayList<>();
				ContentValues cv = JsonParser.prepareEventContentValues(reader, sponsorsIds, moderatorsIds);
				Long eventId = cv.getAsLong("event_id");
				// The stored event is read before the update so that its alarm and profile
				// notification are cancelled using the old values.
				Event event = dbHelper.obtainEventById(eventId);
				if (event != null){
					NotificationMngr.cancelAlarm(event);
					NotificationMngr.cancelEventProfileNotification(event);
				}
				dbHelper.updateEvents(cv);
				// Links are replaced, not merged: all sponsor rows for the event are flushed, then
				// one row is written per id. An event sent with an empty sponsor list ends up with
				// no sponsor links.
				dbHelper.flushRelationEventSponsors(eventId);
				for (Long sponsorId : sponsorsIds){
					ContentValues contentValues = new ContentValues();
					contentValues.put("event_id", eventId);
					contentValues.put("sponsor_id", sponsorId);
					dbHelper.updateRelationEventSponsors(contentValues);
				}
				// Moderator links follow the same flush-then-insert rule as sponsors.
				dbHelper.flushRelationEventModerators(eventId);
				for (Long moderatorId : moderatorsIds){
					ContentValues contentValues = new ContentValues();
					contentValues.put("event_id", eventId);
					contentValues.put("moderator_id", moderatorId);
					dbHelper.updateRelationEventModerators(contentValues);
				}
				// The alarm is set again only for events that were already stored, using a fresh
				// read so it reflects the updated values. An event first seen in an update gets no
				// alarm here.
				if (event != null) NotificationMngr.setAlarm(dbHelper.obtainEventById(eventId));
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Same pattern as exhibitors. For example, updateSpeaker returning 7 and -1 clears the
	 * "speaker" cache for [7] only.
	 */
	void updateSpeakersFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			ArrayList<Long> speakerIds = new ArrayList<>();
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareSpeakerContentValues(reader);
				long speakerId = dbHelper.updateSpeaker(contentValues);
				if (speakerId > 0) speakerIds.add(speakerId);
			}
			reader.endArray();
			if (speakerIds.size() > 0) AppDelegate.getInstance().clearImageCache("speaker", speakerIds);
		} else	reader.skipValue();
	}

	/**
	 * Event-speaker links are updated row by row from the array. Unlike sponsor and moderator
	 * links, they are not flushed first.
	 */
	void updateEventSpeakerRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareEventSpeakerRelationContentValues(reader);
				dbHelper.updateEventSpeakerRelations(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/* Sponsors */
	private void updateSponsorsFromJsonReader(JsonReader reader) throws IOException {
		// Sponsors go through prepareSponsorsConvertValues, with no cache clearing.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues contentValues = JsonParser.prepareSponsorsConvertValues(reader);
				dbHelper.updateSponsor(contentValues);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * About, why-exhibit and why-visit pages arrive as a single object rather than an array, and
	 * all three share prepareInfoPageFromContentValues.
	 */
	private void updateAboutPageFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareInfoPageFromContentValues(reader);
			dbHelper.updateAboutPage(cv);
		} else	reader.skipValue();
	}
	
	private void updateWhyExhibitPageFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareInfoPageFromContentValues(reader);
			dbHelper.updateWhyExhibitPage(cv);
		} else	reader.skipValue();
	}
	
	private void updateWhyVisitPageFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareInfoPageFromContentValues(reader);
			dbHelper.updateWhyVisitPage(cv);
		} else	reader.skipValue();
	}
	
	/**
	 * Travel info has its own parser, prepareTravelInfoFromContentValues, and like the other pages
	 * expects a single object.
	 */
	private void updateTravelInfoPagesFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareTravelInfoFromContentValues(reader);
			dbHelper.updateTravelInfoPages(cv);
		} else	reader.skipValue();
	}

	/**
	 * Each record is inserted and then progress is reported as bufferedReader.totalReaded narrowed
	 * to int, so the listener sees the count grow record by record rather than once per section.
	 */
	private void createExhibitorsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareExhibitorContentValues(reader);
				dbHelper.createExhibitors(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Stands are inserted with the same insert-then-report loop as exhibitors.
	 */
	private void createStandsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {			
				ContentValues cv = JsonParser.prepareStandContentValues(reader);
				dbHelper.createStands(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Same URL handling as the hall update: the path is made relative and its download started
	 * before the row is inserted, and the insert does not wait for the image.
	 */
	private void createHallsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareHallContentValues(reader);
				String url = cv.getAsString("url");
				if (url != null){
					url = checkFloorImageUrl(url);
					downloadFloorImage(url);
					cv.put("url", url);
				}
				dbHelper.createHalls(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Products are inserted one per element, with progress reported after each.
	 */
	private void createProductsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareProductContentValues(reader);
				dbHelper.createProducts(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Categories are inserted one per element, with progress reported after each.
	 */
	private void createCategoriesFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareCategoryContentValues(reader);
				dbHelper.createCategories(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Relation inserts follow the same loop. Each element is expected to hold one
	 * exhibitor-category link.
	 */
	private void createExhibitorCategoryRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareExhibitorCategoryRelationContentValues(reader);
				dbHelper.createExhibitorCategoryRelations(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	private void createProductCategoryRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareProductCategoryRelationContentValues(reader);
				dbHelper.createProductCategoryRelations(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Inserts rows for the "contacts_category_relation" key, one per element.
	 */
	private void createContactCategoriesFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareContactCategoryContentValues(reader);
				dbHelper.createContactCategories(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * Contacts are inserted one per element, with progress reported after each.
	 */
	private void createContactsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareContactContentValues(reader);
				dbHelper.createContacts(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * Each event category's values are logged at debug level before the insert.
	 */
	private void createEventCategoryFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareEventCategoryContentValues(reader);
				Log.d(TAG, cv.toString());
				dbHelper.createEventCategories(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * Unlike the update path, no alarm is cancelled or scheduled here, and relation rows are
	 * inserted without flushing existing ones first.
	 */
	private void createEventFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				List<Long> sponsorsIds = new ArrayList<>();
				List<Long> moderatorsIds = new ArrayList<>();
				ContentValues cv = JsonParser.prepareEventContentValues(reader, sponsorsIds, moderatorsIds);
				dbHelper.createEvents(cv);
				// The event row is created even when event_id is absent, but in that case its
				// sponsor and moderator ids are dropped.
				Long eventId = cv.getAsLong("event_id");
				if (eventId != null) {
					for (Long sponsorId : sponsorsIds){
						// cv is reused for each relation row only after createEvents has already
						// received the event values.
						cv = new ContentValues();
						cv.put("event_id", eventId);
						cv.put("sponsor_id", sponsorId);
						dbHelper.createRelationEventSponsors(cv);
					}
					for (Long moderatorId : moderatorsIds){
						cv = new ContentValues();
						cv.put("event_id", eventId);
						cv.put("moderator_id", moderatorId);
						dbHelper.createRelationEventModerators(cv);
					}
				}
				// Progress is reported once per event, after all its relation rows.
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Sponsors are inserted one per element, with progress reported after each.
	 */
	private void createSponsorsFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareSponsorsConvertValues(reader);
				dbHelper.createSponsors(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Package-private, unlike most create readers. Speakers are inserted one per element.
	 */
	void createSpeakersFromJsonReader(JsonReader reader) throws IOException{ 	
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareSpeakerContentValues(reader);
				dbHelper.createSpeakers(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Each element is one event-speaker link, inserted and followed by a progress report.
	 */
	void createEventSpeakerRelationsFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				ContentValues cv = JsonParser.prepareEventSpeakerRelationContentValues(reader);
				dbHelper.createEventSpeakerRelation(cv);
				progressListener.synchroProgress((int) bufferedReader.totalReaded);
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * Single-object pages report progress once, after the page is stored.
	 */
	private void createAboutPageFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareInfoPageFromContentValues(reader);
			dbHelper.createAboutPage(cv);
			progressListener.synchroProgress((int) bufferedReader.totalReaded);
		} else	reader.skipValue();
	}
	
	private void createWhyExhibitPageFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareInfoPageFromContentValues(reader);
			dbHelper.createWhyExhibitPage(cv);
			progressListener.synchroProgress((int) bufferedReader.totalReaded);
		} else	reader.skipValue();
	}
	
	private void createWhyVisitPageFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareInfoPageFromContentValues(reader);
			dbHelper.createWhyVisitPage(cv);
			progressListener.synchroProgress((int) bufferedReader.totalReaded);
		} else	reader.skipValue();
	}
	
	/**
	 * Travel info is created from one object, using its own parser.
	 */
	private void createTravelInfoPageFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareTravelInfoFromContentValues(reader);
			dbHelper.createTravelInfoPage(cv);
			progressListener.synchroProgress((int) bufferedReader.totalReaded);
		} else	reader.skipValue();
	}

	/**
	 * Floor info is one object. Unlike halls, its image is downloaded only when
	 * checkFloorUrlNeedUpdate approves the relative URL, and that check runs before
	 * createFloorInfo writes the new row.
	 */
	private void updateFloorFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_OBJECT)){
			ContentValues cv = JsonParser.prepareFloorContentValues(reader);
			String url = cv.getAsString("url");
			Log.d(TAG, ".updateFloorFromJsonReader url: " + url);
			if (url != null){
				url = checkFloorImageUrl(url);
				cv.put("url", url);
				if (dbHelper.checkFloorUrlNeedUpdate(url)) downloadFloorImage(url);
			}
			dbHelper.createFloorInfo(cv);
			progressListener.synchroProgress((int) bufferedReader.totalReaded);
		} else {
			// 'floor: []' carries no floor info, only the empty array is consumed
			reader.beginArray();
			// No skipValue fallback exists on this path: beginArray throws for null or a scalar,
			// and endArray throws if the array holds any element.
			reader.endArray();
		}
	}

	/**
	 * Delete sections are arrays of ids read with nextLong, so numeric strings also work. Null or
	 * a non-numeric element throws and ends the parse partway through the array. No image cache is
	 * cleared on deletion.
	 */
	private void deleteExhibitorsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteExhibitor(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/* stands */
	private void deleteStandsFromJsonReader(JsonReader reader) throws IOException {
		// Each stand id in the array is deleted in turn.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteStand(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/* halls */
	private void deleteHallsFromJsonReader(JsonReader reader) throws IOException {
		// Deleting a hall leaves any downloaded image file in place.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteHall(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/* Products */
	private void deleteProductsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteProduct(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/* Categories */
	private void deleteCategoriesFromJsonReader(JsonReader reader) throws IOException {
		// Category ids are deleted one by one, in the order they are listed.
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteCategory(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * Ids here identify relation rows, not the exhibitors or categories they link.
	 */
	private void deleteExhibitorCategoryRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteExhibitorCategoryRelation(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	private void deleteProductCategoryRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteProductCategoryRelation(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Handles ids under the "contacts_category_relation" key.
	 */
	private void deleteContactCategoriesFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteContactCategory(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	/* Contacts */
	private void deleteContactsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteContact(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	void deleteEventCategoriesFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteEventCategory(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * The alarm and profile notification are cancelled from the Event object read here, before its
	 * row is removed. Ids with no stored event are still passed to deleteEvent.
	 */
	void deleteEventsFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				long eventId = reader.nextLong();
				Event event = dbHelper.obtainEventById(eventId);
				if (event != null){
					NotificationMngr.cancelAlarm(event);
					NotificationMngr.cancelEventProfileNotification(event);
				}
				dbHelper.deleteEvent(eventId);
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Sponsor ids are deleted one by one, with no change to event-sponsor links in this method.
	 */
	void deleteSponsorsFromJsonReader(JsonReader reader) throws IOException{ 		
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteSponsor(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	void deleteSpeakersFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteSpeaker(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}

	/**
	 * Each id identifies one event-speaker link row.
	 */
	void deleteEventSpeakerRelationsFromJsonReader(JsonReader reader) throws IOException {
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteEventSpeakerRelation(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * Unlike their create and update paths, which take a single object, page deletions take an
	 * array of ids.
	 */
	private void deleteAboutPageFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteAboutPage(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	private void deleteWhyExhibitPageFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteWhyExhibitPage(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	private void deleteWhyVisitPageFromJsonReader(JsonReader reader) throws IOException{
		if (reader.peek().equals(JsonToken.BEGIN_ARRAY)){
			reader.beginArray();
			while (reader.hasNext()) {
				dbHelper.deleteWhyVisitPage(reader.nextLong());
			}
			reader.endArray();
		} else	reader.skipValue();
	}
	
	/**
	 * Travel info pages are never removed by this handler. The value, of any shape, is consumed
	 * and ignored so parsing continues.
	 */
	private void deleteTravelInfoPagesFromJsonReader(JsonReader reader) throws IOException{
		reader.skipValue();
	}

	/**
	 * replace absolute path to relative
	 * @param url url received from the server
	 * @return new relative url
	 */
	private String checkFloorImageUrl(String url){
		// Splits the URL on slashes and rejoins it without a leading empty segment. For example,
		// "/maps/a/b.png" splits to ["", "maps", "a", "b.png"] and returns "maps/a/b.png". Because
		// String.split drops trailing empty strings, "a/b/" returns "a/b".
		List<String> pathList = new ArrayList<>(Arrays.asList(url.split("/")));
		// Only one leading empty segment is dropped, so "//x" splits to ["", "", "x"] and comes
		// back as "/x".
		if (pathList.get(0).isEmpty()) pathList.remove(0);
		return TextUtils.join("/", pathList);
	}
	
	/**
	 * Reads the floor plan base directory on the calling thread, then starts a new thread for each
	 * call and returns at once. Errors are only logged, so callers never learn whether the image
	 * arrived.
	 */
	private void downloadFloorImage(final String url){
		final String baseUrl = TeldelorApplication.getFloorPlanInfoHelper().getBaseUrl();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				List<String> pathList = new ArrayList<>(Arrays.asList(url.split("/")));
				// Dropping the last segment leaves the directory part: "maps/a/b.png" gives
				// "maps/a", while a bare "b.png" gives "", making imgDir the base directory
				// itself.
				pathList.remove(pathList.size()-1);
				String imgPath = TextUtils.join("/", pathList);
				// The containment check comes before mkdirs, so a path whose ".." segments resolve
				// outside the base folder creates no directories and fetches nothing.
				if (!isInsideBaseDir(baseUrl, new File(baseUrl, url))) {
					Log.e(TAG, "image path outside base folder: " + url);
					return;
				}
		        File imgDir = new File(baseUrl, imgPath);
		        if (!imgDir.exists()) imgDir.mkdirs();
		        // The URL passed in has had its leading slash removed by checkFloorImageUrl, so
		        // this join puts one slash between apiUrl and the path.
		        String imgUrl = apiUrl +"/"+ url;
				InputStream in = null;
		        FileOutputStream out = null;
		        try {
		        	File outFile = new File(baseUrl, url);
		        	Log.d(TAG, "out file: " + outFile);
		        	// A non-empty file counts as already downloaded. A zero-length one is fetched
		        	// again.
		        	if (outFile.exists() && outFile.length() != 0){
		        		return;
		        	}
		        	// The output file is opened before the request is made, so a request that
		        	// fails before any bytes are copied leaves a zero-length file, which the check
		        	// above will retry next time.
		        	out =  new FileOutputStream(outFile);
			        HttpGet request = new HttpGet(imgUrl);
					in = ApiCommunicator.getInputStreamFromUrl(request);
					long imgSize = Utils.copyInOutBufferedStream(in, out);
					Log.d(TAG, "image size: " + imgSize);
		        }catch (IOException e) {
		            Log.e(TAG, "image url: "+imgUrl, e);
		        } catch (NullPointerException e){
		        	Log.e(TAG, "image url: "+imgUrl, e);
		        } catch (UnauthorizedException ue) {
                    Log.e(TAG, "image url: "+imgUrl, ue);
                    NotificationCenter.sendLocalNotification(context, "unauthorized");
                } finally {
		        	// The two streams are closed in separate try blocks, so a failure while
		        	// closing the input still lets the output be closed.
		        	try {
		        		if(in != null) in.close();
		        	} catch (IOException e) {
		        		Log.e(TAG, "", e);
		        	}
		        	try {
		        		if(out != null) out.close();
		        	} catch (IOException e) {
		        		Log.e(TAG, "", e);
		        	}
		        }				
			}
		});
		 thread.start();
	}

	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links before comparing. Appending
	 * the separator stops a sibling that shares the prefix from passing: with base "/data/plans",
	 * the file "/data/plans2/x.png" fails against "/data/plans/".
	 */
	private static boolean isInsideBaseDir(String baseUrl, File file) {
		try {
			String basePath = new File(baseUrl, "").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			Log.e(TAG, "", e);
			return false;
		}
	}
}
