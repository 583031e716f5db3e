/*
 * Central holder of string constants for database tables and columns, prebuilt SELECT column
 * lists, menu groupings, a sample exhibition JSON and startup feature flags. The column lists are
 * assembled once at class load with helpers inherited from DBCommonConstants. Fields without final
 * can be reassigned at runtime, so the values written here are only their initial state.
 */
package com.teldelor.demo.tools;

import com.teldelor.demo.R;
import com.teldelor.demo.models.menu.ApplicationMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants extends DBCommonConstants {

    public static final String MESSAGE_COUNT_UNREAD = "count_unread";
    public static final String MESSAGE_INCOME = "message_income";

    /**
     * Nine exhibitor columns joined by commas with no leading or trailing comma, so the string can
     * stand as a whole SELECT list or follow another list after a separating comma.
     */
    public static final String TABLE_EXHIBITOR_COLUMNS =
            tableColumnASCustomName("exhibitor", "exhibitor_id") + "," +
                    tableColumnASCustomName("exhibitor", "company") + "," +
                    tableColumnASCustomName("exhibitor", "country") + "," +
                    tableColumnASCustomName("exhibitor", "city") + "," +
                    tableColumnASCustomName("exhibitor", "description") + "," +
                    tableColumnASCustomName("exhibitor", "website") + "," +
                    tableColumnASCustomName("exhibitor", "stand_id") + "," +
                    tableColumnASCustomName("exhibitor", "stand_name") + "," +
                    tableColumnASCustomName("exhibitor", "account");

    /**
     * The last entry reads account from the exhibitor table and names it as the visitor admin
     * column, so any query using this list must have a table or alias called exhibitor in its FROM
     * clause.
     */
    public static final String TABLE_VISITOR_COLUMNS =
            tableColumnASCustomName("visitor", "visitor_id") + "," +
                    tableColumnASCustomName("visitor", "gender") + "," +
                    tableColumnASCustomName("visitor", "first_name") + "," +
                    tableColumnASCustomName("visitor", "last_name") + "," +
                    tableColumnASCustomName("visitor", "company") + "," +
                    tableColumnASCustomName("visitor", "country") + "," +
                    tableColumnASCustomName("visitor", "city") + "," +
                    tableColumnASCustomName("visitor", "address") + "," +
                    tableColumnASCustomName("visitor", "position") + "," +
                    tableColumnASCustomName("visitor", "website") + "," +
                    tableColumnASCustomName("visitor", "phone") + "," +
                    tableColumnASCustomName("visitor", "email") + "," +
                    tableColumnASCustomName("visitor", "bar_code") + "," +
                    tableColumnASCustomName("visitor", "exhibitor_id") + "," +
                    tableColumnASCustomName("visitor", "badge_id") + "," +
                    "exhibitor.account AS " +
                    tableColumnCustomName("visitor", "admin");

    public static final String TABLE_SPEAKER = "speaker";
    public static final String SPEAKER_COLUMN_ID = "speaker_id";
    public static final String SPEAKER_COLUMN_TITLE = "title";
    public static final String SPEAKER_COLUMN_FIRST_NAME = "first_name";
    public static final String SPEAKER_COLUMN_LAST_NAME = "last_name";
    public static final String SPEAKER_COLUMN_ACCOUNT_ID = "account_id";
    public static final String SPEAKER_COLUMN_EXHIBITOR_ID = "exhibitor_id";
    public static final String SPEAKER_COLUMN_COMPANY = "company";
    public static final String SPEAKER_COLUMN_JOB_POSITION = "job_position";
    public static final String SPEAKER_COLUMN_DESCRIPTION = "description";

    public static final String TABLE_RELATION_EVENT_SPEAKER = "relation_event_speaker";
    public static final String RELATIONS_EVENT_SPEAKER_COLUMN_EVENT_ID = "event_id";
    public static final String RELATIONS_EVENT_SPEAKER_COLUMN_SPEAKER_ID = "speaker_id";
    public static final String RELATIONS_EVENT_SPEAKER_COLUMN_ID = "relation_id";

    public static final String TABLE_RELATION_EVENT_MODERATORS = "relation_event_moderators";

    public static final String TABLE_RELATION_EVENT_SPONSORS = "relation_event_sponsors";
    public static final String RELATION_EVENT_SPONSORS_COLUMN_EVENT_ID = "event_id";
    public static final String RELATION_EVENT_SPONSORS_COLUMN_MODERATOR_ID = "moderator_id";
    public static final String RELATION_EVENT_SPONSORS_COLUMN_SPONSOR_ID = "sponsor_id";

    public static final String BASIC_AUTH_USER = "api_connect";
    public static final String BASIC_AUTH_PASS = "YOUR_BASIC_AUTH_PASSWORD";

    /**
     * Each menu list is copied into a new ArrayList, so unlike the fixed-size Arrays.asList result
     * it accepts add and remove; final fixes only the reference, and a change made by any caller
     * is seen by every other reader.
     */
    public static final List<ApplicationMenu> commonMenu = new ArrayList<>(Arrays.asList(
            ApplicationMenu.EventInfoHeader,
            ApplicationMenu.AboutExpoSlide,
            ApplicationMenu.Exhibitors,
            ApplicationMenu.Products,
            ApplicationMenu.Events,
            ApplicationMenu.FloorplanMash,
            ApplicationMenu.Visitors,
            ApplicationMenu.TravelInfo,
            ApplicationMenu.Socials,
            ApplicationMenu.MashShowFeatures,
            ApplicationMenu.SponsorsPartners
    ));

    public static final List<ApplicationMenu> exhibitorMenu = new ArrayList<>(Arrays.asList(
            ApplicationMenu.HeaderExhibitor,
            ApplicationMenu.ExhibitorProducts
    ));

    public static final List<ApplicationMenu> userMenu = new ArrayList<>(Arrays.asList(
            ApplicationMenu.UserHeader,
            ApplicationMenu.UserProfile,
            ApplicationMenu.Connections,
            ApplicationMenu.FavoriteProducts,
            ApplicationMenu.Messages,
            ApplicationMenu.Schedule
    ));

    public static final List<ApplicationMenu> applicationMenu = new ArrayList<>(Arrays.asList(
            ApplicationMenu.Login,
            ApplicationMenu.Logout,
            ApplicationMenu.AboutApp
    ));

    /**
     * A single JSON object built by concatenation; the embedded newline is plain whitespace to a
     * JSON parser. The field is not final, so code may replace it before it is read.
     */
    public static String EXHIBITION_JSON = "" +
            "{" +
            "\"id\": 81," +
            "\"title\": \"Sample Show\"," +
            "\"start\": 1488326400," +
            "\"end\": 1488412800," +
            "\"country\": \"United Kingdom\"," +
            "\"city\": \"London\"," +
            "\n" +
            "\"address\": \"1 Example Road, Sample Town, AB1 2CD\"," +
            "\"venue\": \"Sample Venue\"," +
            "\"place_id\": 0," +
            "\"backend\": \"https://api.example\"," +
            "\"frontend\": \"http://show.example/\"," +
            "\"location\": \"UAE Dubai\"," +
            "\"ts\": 0" +
            "}";

    /**
     * These flags and the fields below are public, static and not final: they start with these
     * values at class load and keep whatever a later assignment sets.
     */
    public static boolean enableSplashScreen = false;
    public static boolean enableSpeaker = true;
    public static ApplicationMenu menuPointForAboutExpo = ApplicationMenu.AboutApp;
    public static boolean enableRegister = true;

    /**
     * No initializer, so it stays null until something assigns it; readers must handle null.
     */
    public static String FloorDataURL;
    public static boolean enableBtnGetInTouch = false;

    /**
     * Holds an Android string resource id, not text; it has to be resolved through Resources or a
     * Context before display.
     */
    public static int visitorTopTextId = R.string.visitor_top_text;

}
