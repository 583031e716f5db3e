/*
 * Lists the screens and actions that analytics can record, each with the text label that is stored
 * and sent. toString and getValue both return that label, and fromString maps a label back to its
 * constant, so the labels act as keys in saved rows and server data. Changing a label means older
 * rows no longer map back to their constant.
 */
package com.teldelor.demo.analytic;

import android.text.TextUtils;

public enum AnalyticPage {
    /**
     * Fallback returned by fromString when no label matches.
     */
    Unknown(""),

    Exhibitor("exhibitor"),
    ExhibitorsList("exhibitors list"),
    MyExhibitorsList("my exhibitors list"),
    Visitor("visitor"),
    VisitorsList("visitors list"),
    MyVisitorsList("my visitors list"),
    Product("product"),
    ProductsList("products list"),
    FavouriteProductsList("favourite products list"),
    Speaker("speaker"),
    MySpeakersList("my speakers list"),
    SpeakersList("speakers list"),
    Message("message"),
    MessagesList("messages list"),
    WriteMessage("message write"),
    Event("event"),
    EventsList("events list"),
    Schedule("schedule"),

    FloorPlan("floor plan"),
    HallPlan("hall plan"),

    ScannedExhibitorsList("scanned exhibitors list"),
    ScannedVisitorsList("scanned visitors list"),
    BarCodeScanner("barcode scanner"),
    ContactsList("contacts list"),

    AboutExpo("about expo"),

    TravelInfo("travel info"),
    Profile("profile"),
    LogOut("logout"),

    MessagesImportantList("messages important list"),
    MessagesInboxList("messages inbox list"),
    MessagesSentList("messages sent list"),

    FlorPlanExhibitorCategories("floorplan exhibitor categories"),
    FlorPlanExhibitorCountries("floorplan exhibitor countries"),
    ExhibitorCategoriesList("exhibitor categories list"),
    ProductCategoriesList("product categories list"),
    ExhibitorCountriesList("exhibitor countries list"),
    ProductCountriesList("product countries list"),
    EventTracksList("event tracks list"),
    MyBadge("my badge"),

    StartApplication("start app"),
    UserLoggedIn("user logged in"),
    UserLoggedOut("user logged out"),
    AppFinish("finish app"),

    AboutApp("about app"),

    FilterEventCategory("filter event category"),

    AtAGlance("at a glance"),

    WhyVisit("why visit"),

    WhyExhibit("why exhibit"),

    ContactCategory("contact category"),

    SpeakerInfo("speaker info"),

    ExhibitorInfo("exhibitor info"),

    GettingHere("getting here"),

    Parking("parking"),

    Accomodation("accomodation"),

    Leisure("leisure"),

    EventInfo("event info"),
    SpeakerEventsList("speaker events list"),
    EventSpeakersList("event speakers list"),
    ExhibitorProductsList("exhibitor products list"),

    AllEventsSchedule("all events schedule"),
    AllAppoinmentsSchedule("all appointments schedule"),
    MySchedule("my schedule"),

    FilterExhibitorCategory("filter exhibitor category"),
    FilterExhibitorCountry("filter exhibitor countryname"),
    FilterProductCategory("filter product category"),
    FilterProductCountry("filter product countryname"),

    Chat("chat"),

    ProductsTeamMemberList("teammember products list");

    private String value;

    AnalyticPage(String s) {
        value = s;
    }

    /**
     * Linear, case-sensitive search over all constants: "floor plan" returns FloorPlan, but "Floor
     * Plan" returns Unknown. Null or empty input returns Unknown without searching.
     */
    public static AnalyticPage fromString(String text) {
        if (!TextUtils.isEmpty(text)) {
            for (AnalyticPage b : AnalyticPage.values()) {
                if (b.getValue().equals(text)) {
                    return b;
                }
            }
        }
        return AnalyticPage.Unknown;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
