/*
 * Defines the database table and column names used to build SQL as string constants, so queries
 * and result lookups share one spelling of each identifier. Most values are plain names grouped by
 * table, with each table constant followed by its column constants; names such as "id", "title"
 * and "category_id" recur across several tables. Four composite select lists near the end are
 * built when the class initialises, through tableColumnASCustomName, which qualifies each column
 * with its table and gives it a table-prefixed alias so joined results stay distinguishable. A few
 * non-final static fields at the end hold settings that can be reassigned at runtime.
 */
package com.teldelor.demo.tools;

public class DBCommonConstants {

    public static final String TABLE_ABOUT_PAGE = "about_page";
    public static final String TABLE_CATEGORY = "category";

    public static final String CATEGORY_COLUMN_ID = "category_id";
    public static final String CATEGORY_COLUMN_PARENT_ID = "parent_id";
    public static final String CATEGORY_COLUMN_TITLE = "title";
    /**
     * These three filter tags hold the same strings as TABLE_CATEGORY, TABLE_EXHIBITOR and
     * EXHIBITOR_COLUMN_COUNTRY, but they are separate constants, so changing one value does not
     * change the other.
     */
    public static final String CATEGORY_FILTER_TAG = "category";
    public static final String EXHIBITOR_FILTER_TAG = "exhibitor";
    public static final String COUNTRY_FILTER_TAG = "country";

    /**
     * Several tables (about_page, why_visit_page, why_exhibit_page, travel_info, badge) use the
     * bare column name "id", so a query joining two of them has to qualify it with the table name.
     */
    public static final String ABOUT_PAGE_COLUMN_ID = "id";
    public static final String ABOUT_PAGE_TITLE = "title";
    public static final String ABOUT_PAGE_CONTENT = "content";
    /**
     * The constant names here differ from the stored column names, for example SHOW_CONTACT_BTN
     * maps to "get_it_button"; only the string value has to match the schema, character for
     * character.
     */
    public static final String ABOUT_PAGE_SHOW_CONTACT_BTN = "get_it_button";
    public static final String ABOUT_PAGE_SHOW_REGISTER_BTN = "register_button";
    public static final String ABOUT_PAGE_SHOW_PRIM_IMG = "primary_img";
    public static final String ABOUT_PAGE_SHOW_SEC_IMG = "secondry_img";

    public static final String TABLE_EVENT = "event";

    public static final String EVENT_COLUMN_ID = "event_id";
    public static final String EVENT_COLUMN_TITLE = "title";
    /**
     * "start" and "end" are also used by the meeting table below, so the table prefix is what
     * tells them apart in a joined query.
     */
    public static final String EVENT_COLUMN_START = "start";
    public static final String EVENT_COLUMN_END = "end";
    public static final String EVENT_COLUMN_LOCATION = "location";
    public static final String EVENT_COLUMN_PRICE = "price";
    public static final String EVENT_COLUMN_DESCRIPTION = "description";
    public static final String EVENT_COLUMN_TYPE_ID = "type_id";
    public static final String EVENT_COLUMN_CATEGORY_ID = "category_id";
    public static final String EVENT_COLUMN_HALL_ID = "hall_id";
    public static final String EVENT_COLUMN_EXHIBITOR_ID = "exhibitor_id";

    public static final String TABLE_WHY_VISIT_PAGE = "why_visit_page";

    public static final String WHY_VISIT_PAGE_COLUMN_ID = "id";

    public static final String TABLE_WHY_EXHIBIT_PAGE = "why_exhibit_page";

    public static final String WHY_EXHIBIT_PAGE_COLUMN_ID = "id";

    public static final String TABLE_CONTACTS_CATEGORY = "contacts_category";

    public static final String CONTACT_CATEGORY_COLUMN_ID = "category_id";
    public static final String CONTACT_CATEGORY_COLUMN_TITLE = "title";

    public static final String TABLE_CONTACT = "contact";

    public static final String CONTACT_COLUMN_ID = "contact_id";
    public static final String CONTACT_COLUMN_NAME = "name";
    public static final String CONTACT_COLUMN_LAST_NAME = "last_name";
    public static final String CONTACT_COLUMN_PHONE = "phone";
    public static final String CONTACT_COLUMN_FAX = "fax";
    public static final String CONTACT_COLUMN_EMAIL = "email";
    public static final String CONTACT_COLUMN_COMPANY_POSITION = "company_position";
    public static final String CONTACT_COLUMN_ADDRESS = "address";
    public static final String CONTACT_COLUMN_CATEGORY_ID = "category_id";

    public static final String TABLE_EXHIBITOR = "exhibitor";

    public static final String EXHIBITOR_COLUMN_ID = "exhibitor_id";
    public static final String EXHIBITOR_COLUMN_COMPANY = "company";
    public static final String EXHIBITOR_COLUMN_DESCRIPTION = "description";
    public static final String EXHIBITOR_COLUMN_WEBSITE = "website";
    public static final String EXHIBITOR_COLUMN_CITY = "city";
    public static final String EXHIBITOR_COLUMN_COUNTRY = "country";
    public static final String EXHIBITOR_COLUMN_ACCOUNT = "account";
    public static final String EXHIBITOR_COLUMN_STANDPILOT = "standpilot";
    public static final String EXHIBITOR_COLUMN_STAND_ID = "stand_id";
    public static final String EXHIBITOR_COLUMN_STAND_NAME = "stand_name";

    public static final String TABLE_EVENT_CATEGORY = "event_category";

    public static final String EVENT_CATEGORY_COLUMN_ID = "event_category_id";
    public static final String EVENT_CATEGORY_COLUMN_TITLE = "title";
    public static final String EVENT_CATEGORY_COLUMN_DESCRIPTION = "description";
    public static final String EVENT_CATEGORY_COLUMN_COLOR = "color";

    /**
     * The three columns below carry the RELATION_EVENT_SPONSORS prefix but follow this table; each
     * is an unqualified name, and event_id also appears in the event, speaker-relation and
     * favorite-event tables.
     */
    public static final String TABLE_RELATION_EVENT_MODERATORS = "relation_event_moderators";

    public static final String RELATION_EVENT_SPONSORS_COLUMN_EVENT_ID = "event_id";
    public static final String RELATION_EVENT_SPONSORS_COLUMN_MODERATOR_ID = "moderator_id";
    public static final String RELATION_EVENT_SPONSORS_COLUMN_SPONSOR_ID = "sponsor_id";

    public static final String TABLE_EVENT_TYPE = "event_type";

    public static final String EVENT_TYPE_COLUMN_ID = "type_id";
    /**
     * Stored as "order_n", not "order", so the constant name and the column name differ.
     */
    public static final String EVENT_TYPE_COLUMN_ORDER = "order_n";
    public static final String EVENT_TYPE_COLUMN_SUB_ID = "sub_id";
    public static final String EVENT_TYPE_COLUMN_TITLE = "title";

    public static final String TABLE_STAND = "stand";

    public static final String STAND_COLUMN_ID = "stand_id";
    public static final String STAND_COLUMN_TITLE = "title";
    public static final String STAND_COLUMN_EXHIBITOR_ID = "exhibitor_id";
    public static final String STAND_COLUMN_COORDS = "coords";
    public static final String STAND_COLUMN_HALL_ID = "hall_id";

    public static final String TABLE_SPONSORS = "sponsors";

    public static final String SPONSOR_COLUMN_ID = "sponsor_id";
    public static final String SPONSOR_COLUMN_EXHIBITOR_ID = "exhibitor_id";
    public static final String SPONSOR_COLUMN_ENABLED = "enabled";
    public static final String SPONSOR_COLUMN_TITLE = "title";
    public static final String SPONSOR_COLUMN_PARTNER = "partner";
    public static final String SPONSOR_COLUMN_WEBSITE = "website";

    public static final String TABLE_HALL = "hall";

    public static final String HALL_COLUMN_ID = "hall_id";
    public static final String HALL_COLUMN_TITLE = "title";
    public static final String HALL_COLUMN_URL = "url";
    public static final String HALL_COLUMN_COORDS = "coords";

    public static final String TABLE_PRODUCT = "product";

    public static final String PRODUCT_COLUMN_ID = "product_id";
    public static final String PRODUCT_COLUMN_TITLE = "title";
    public static final String PRODUCT_COLUMN_DESCRIPTION = "description";
    public static final String PRODUCT_COLUMN_EXHIBITOR_ID = "exhibitor_id";

    public static final String TABLE_LANGUAGE = "language";

    public static final String LANGUAGE_COLUMN_ID = "lang_id";
    public static final String LANGUAGE_COLUMN_ISO = "ISO_name";

    public static final String TABLE_FLOOR = "floor";

    public static final String FLOOR_COLUMN_ID = "floor_id";
    public static final String FLOOR_COLUMN_URL = "url";

    public static final String TABLE_SPEAKER = "speaker";

    public static final String SPEAKER_COLUMN_ID = "speaker_id";
    public static final String SPEAKER_COLUMN_FIRST_NAME = "first_name";
    public static final String SPEAKER_COLUMN_LAST_NAME = "last_name";
    public static final String SPEAKER_COLUMN_COMPANY = "company";
    public static final String SPEAKER_COLUMN_JOB_POSITION = "job_position";
    public static final String SPEAKER_COLUMN_DESCRIPTION = "description";
    public static final String SPEAKER_COLUMN_EXHIBITOR_ID = "exhibitor_id";
    public static final String SPEAKER_COLUMN_ACCOUNT_ID = "account_id";

    public static final String TABLE_VISITOR = "visitor";

    public static final String VISITOR_COLUMN_ID = "visitor_id";
    public static final String VISITOR_COLUMN_FIRST_NAME = "first_name";
    public static final String VISITOR_COLUMN_LAST_NAME = "last_name";
    public static final String VISITOR_COLUMN_GENDER = "gender";
    public static final String VISITOR_COLUMN_COMPANY = "company";
    public static final String VISITOR_COLUMN_COUNTRY = "country";
    public static final String VISITOR_COLUMN_CITY = "city";
    public static final String VISITOR_COLUMN_ADDRESS = "address";
    public static final String VISITOR_COLUMN_POSITION = "position";
    public static final String VISITOR_COLUMN_BAR_CODE = "bar_code";
    public static final String VISITOR_COLUMN_EXT_BARCODE = "ext_barcode";
    public static final String VISITOR_COLUMN_EXHIBITOR_ID = "exhibitor_id";
    public static final String VISITOR_COLUMN_ADMIN = "admin";
    public static final String VISITOR_COLUMN_BADGE_ID = "badge_id";
    public static final String VISITOR_COLUMN_PHONE = "phone";
    public static final String VISITOR_COLUMN_WEB = "website";
    public static final String VISITOR_COLUMN_EMAIL = "email";

    public static final String TABLE_RELATION_EVENT_SPEAKER = "relation_event_speaker";

    public static final String RELATIONS_EVENT_SPEAKER_COLUMN_ID = "relation_id";
    public static final String RELATIONS_EVENT_SPEAKER_COLUMN_EVENT_ID = "event_id";
    public static final String RELATIONS_EVENT_SPEAKER_COLUMN_SPEAKER_ID = "speaker_id";

    public static final String TABLE_RELATION_EVENT_SPONSORS = "relation_event_sponsors";

    /**
     * Its value is "event_category_id", the same string as EVENT_CATEGORY_COLUMN_ID.
     */
    public static final String RELATION_EVENT_CATEGORY_COLUMN_CATEGORY_ID = "event_category_id";

    public static final String TABLE_RELATION_PRODUCT_CATEGORY = "relation_product_category";

    public static final String RELATIONS_PRODUCT_CATEGORY_COLUMN_ID = "relation_id";
    public static final String RELATIONS_PRODUCT_CATEGORY_COLUMN_PRODUCT_ID = "product_id";
    public static final String RELATIONS_PRODUCT_CATEGORY_COLUMN_CATEGORY_ID = "category_id";

    public static final String TABLE_RELATION_EXHIBITOR_CATEGORY = "relation_exhibitor_category";

    public static final String RELATIONS_EXHIBITOR_CATEGORY_COLUMN_ID = "relation_id";
    public static final String RELATIONS_EXHIBITOR_CATEGORY_COLUMN_EXHIBITOR_ID = "exhibitor_id";
    public static final String RELATIONS_EXHIBITOR_CATEGORY_COLUMN_CATEGORY_ID = "category_id";

    public static final String TABLE_MEETING = "user_meeting";

    /**
     * Camel-case value, unlike the snake_case names around it; the string has to be used exactly
     * as written.
     */
    public static final String COLUMN_IS_FAVORITE = "isFavorite";

    public static final String MEETING_COLUMN_ID = "meeting_id";
    public static final String MEETING_COLUMN_SUBJECT = "subject";
    public static final String MEETING_COLUMN_START = "start";
    public static final String MEETING_COLUMN_END = "end";
    public static final String MEETING_COLUMN_DESCRIPTION = "description";
    public static final String MEETING_COLUMN_LOCATION = "location";
    public static final String MEETING_COLUMN_HOST = "host";
    public static final String MEETING_COLUMN_GUEST = "guest";
    public static final String MEETING_COLUMN_STATUS = "status";

    public static final String TABLE_MESSAGE = "user_message";

    public static final String MESSAGE_COLUMN_ID = "message_id";
    public static final String MESSAGE_COLUMN_SENDER = "sender_id";
    public static final String MESSAGE_COLUMN_RECEIVER = "receiver_id";
    public static final String MESSAGE_COLUMN_SUBJECT = "subject";
    public static final String MESSAGE_COLUMN_BODY = "body";
    public static final String MESSAGE_COLUMN_DATE = "time";
    public static final String MESSAGE_COLUMN_READED = "readed";
    public static final String MESSAGE_COLUMN_FAVORITE = "favorite";

    /**
     * Unlike the names around them, these two values have no table constant of their own in this
     * class.
     */
    public static final String MESSAGE_COUNT = "message_count";
    public static final String MESSAGE_MAX_TIME = "message_max_time";

    public static final String TABLE_CONNECTION = "user_connection";

    public static final String CONNECTION_COLUMN_USER = "user_id";

    public static final String TABLE_FAVORITE_EVENT = "user_favorite_event";

    public static final String FAVORITE_EVENT_COLUMN_EVENT = "event_id";

    public static final String TABLE_FAVORITE_PRODUCT = "user_favorite_product";

    public static final String FAVORITE_PRODUCT_COLUMN_PRODUCT = "product_id";

    public static final String TABLE_FAVORITE_SPEAKER = "user_favorite_speaker";

    /**
     * Generic names with no table prefix in the constant name; "title" is also the value of many
     * table-specific title constants.
     */
    public static final String COLUMN_LANGUAGE_ID = "language_id";
    public static final String COLUMN_TITLE = "title";

    public static final String FAVORITE_SPEAKER_COLUMN_ID = "speaker_id";

    public static final String TABLE_SCAN = "user_scan";

    public static final String SCAN_COLUMN_ID = "scan_id";
    public static final String SCAN_COLUMN_VISITOR_ID = "visitor_id";
    public static final String SCAN_COLUMN_TIME = "time";
    public static final String SCAN_COLUMN_NOTES = "notes";
    public static final String SCAN_COLUMN_CATEGORY = "category";
    /**
     * The status column is stored as "statusNew", while the constant is named SCAN_COLUMN_STATUS.
     */
    public static final String SCAN_COLUMN_STATUS = "statusNew";
    public static final String SCAN_COLUMN_HOT = "hot";
    public static final String SCAN_COLUMN_CONTACTED = "contacted";

    public static final String TABLE_PRODUCT4SCAN = "user_product4scan";

    public static final String TABLE_BADGE = "badge";

    public static final String TABLE_BADGE_COLUMN_ID = "id";
    public static final String TABLE_BADGE_COLUMN_NAME = "name";
    public static final String TABLE_BADGE_COLUMN_CODE = "code";
    public static final String TABLE_BADGE_COLUMN_TYPE = "type";
    public static final String TABLE_BADGE_COLUMN_CATEGORY_ID = "category_id";
    public static final String TABLE_BADGE_COLUMN_FULLNAME = "fullname";
    public static final String TABLE_BADGE_COLUMN_POSITION = "position";
    public static final String TABLE_BADGE_COLUMN_COMPANYNAME = "companyname";
    public static final String TABLE_BADGE_COLUMN_GENDER = "gender";
    /**
     * These badge constants map to column names that differ from the constant names: COUNTRY is
     * "countryname" and, further down, BADGE is "show_badge".
     */
    public static final String TABLE_BADGE_COLUMN_COUNTRY = "countryname";
    public static final String TABLE_BADGE_COLUMN_CITY = "city";
    public static final String TABLE_BADGE_COLUMN_PHOTO = "photo";
    public static final String TABLE_BADGE_COLUMN_IMAGE = "image";
    public static final String TABLE_BADGE_COLUMN_COLOR = "color";
    public static final String TABLE_BADGE_COLUMN_BADGE = "show_badge";

    /**
     * Declared before TABLE_TRAVEL_INFO, but it names that table's key column.
     */
    public static final String TRAVEL_INFO_COLUMN_PAGE_ID = "id";
    public static final String TABLE_TRAVEL_INFO = "travel_info";

    public static final String TRAVEL_INFO_COLUMN_TITLE = "title";
    public static final String TRAVEL_INFO_COLUMN_CONTENT = "content";
    public static final String TRAVEL_INFO_COLUMN_LEISURE = "leisure";
    public static final String TRAVEL_INFO_COLUMN_LEISURE_IMG = "leisure_img";
    public static final String TRAVEL_INFO_COLUMN_ACCOMODATION = "accomodation";
    public static final String TRAVEL_INFO_COLUMN_ACCOMODATION_IMG = "accomodation_img";
    public static final String TRAVEL_INFO_COLUMN_PARKING = "parking";
    public static final String TRAVEL_INFO_COLUMN_PARKING_IMG = "parking_img";
    public static final String TRAVEL_INFO_COLUMN_GETTING = "getting_here";
    public static final String TRAVEL_INFO_COLUMN_GETTING_IMG = "getting_here_img";

    /**
     * Expands to "user_scan.scan_id AS user_scan_scan_id,user_scan.visitor_id AS
     * user_scan_visitor_id,user_scan.time AS user_scan_time", with no space after the commas.
     * Static fields initialise in textual order; this works because every name it reads is a
     * compile-time constant declared above, and a non-constant field declared later would still be
     * null here.
     */
    public static final String TABLE_SCAN_COLUMNS = tableColumnASCustomName(TABLE_SCAN, SCAN_COLUMN_ID) + "," +
            tableColumnASCustomName(TABLE_SCAN, SCAN_COLUMN_VISITOR_ID) + "," + tableColumnASCustomName(TABLE_SCAN, SCAN_COLUMN_TIME);

    /**
     * Lists 13 of the 16 visitor column constants, from visitor_id through admin; badge_id, phone,
     * website and email are left out, so a query using this list does not return those four.
     */
    public static final String TABLE_VISITOR_COLUMNS = tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_ID) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_FIRST_NAME) + "," + tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_LAST_NAME) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_GENDER) + "," + tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_COMPANY) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_COUNTRY) + "," + tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_CITY) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_ADDRESS) + "," + tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_POSITION) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_BAR_CODE) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_EXT_BARCODE) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_EXHIBITOR_ID) + "," +
            tableColumnASCustomName(TABLE_VISITOR, VISITOR_COLUMN_ADMIN);

    /**
     * Selects all five stand columns in declaration order, each aliased, for example stand.hall_id
     * AS stand_hall_id.
     */
    public static final String TABLE_STAND_COLUMNS = tableColumnASCustomName(TABLE_STAND, STAND_COLUMN_ID) + "," +
            tableColumnASCustomName(TABLE_STAND, STAND_COLUMN_TITLE) + "," + tableColumnASCustomName(TABLE_STAND, STAND_COLUMN_EXHIBITOR_ID) + "," +
            tableColumnASCustomName(TABLE_STAND, STAND_COLUMN_COORDS) + "," + tableColumnASCustomName(TABLE_STAND, STAND_COLUMN_HALL_ID);

    /**
     * The eight speaker columns (job_position placed before company) plus user_connection.user_id
     * AS user_connection_user_id. Because of that last item, any query using this list must
     * include the user_connection table in its FROM or JOIN clause, or the SQL fails on an unknown
     * column.
     */
    public static final String TABLE_SPEAKER_COLUMNS = tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_ID) + "," +
            tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_FIRST_NAME) + "," + tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_LAST_NAME) + "," +
            tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_JOB_POSITION) + "," + tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_COMPANY) + "," +
            tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_DESCRIPTION) + "," + tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_EXHIBITOR_ID) + "," +
            tableColumnASCustomName(TABLE_SPEAKER, SPEAKER_COLUMN_ACCOUNT_ID) + "," +
            tableColumnASCustomName(TABLE_CONNECTION, CONNECTION_COLUMN_USER);

    /**
     * Standard charset name as a string, for APIs that take an encoding by name.
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Returns "table.column AS alias", where the alias comes from tableColumnCustomName; for
     * ("stand", "hall_id") the result is "stand.hall_id AS stand_hall_id". Both arguments are
     * inserted verbatim with no quoting or escaping, so they must be plain identifiers. A null
     * argument is concatenated as the text "null".
     */
    public static String tableColumnASCustomName(String table, String column) {
        String result = "";
        result += table + "." + column + " AS " + tableColumnCustomName(table, column);
        return result;
    }

    /**
     * Joins table and column with an underscore, giving the alias used in the select lists above;
     * code reading a joined result can call this method with the same pair to get the column's
     * name. The alias can collide: ("a_b", "c") and ("a", "b_c") both give "a_b_c".
     */
    public static String tableColumnCustomName(String table, String column) {
        String result = "";
        result += table + "_" + column;
        return result;
    }

    /**
     * Unlike the constants above, these fields are not final, so any code can reassign them at
     * runtime; both start as true.
     */
    public static boolean enableCountryForExhibitor = true;
    public static boolean enableCountryForProduct = true;

    /**
     * A String, despite the name, and not final, so it can be replaced with a symbol of any
     * length.
     */
    public static String charForCurrency = "£";
}
