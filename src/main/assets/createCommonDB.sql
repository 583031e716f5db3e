CREATE TABLE IF NOT EXISTS about_page (
    id INTEGER PRIMARY KEY,
    title TEXT,
    content TEXT,
    get_it_button INTEGER,
    register_button INTEGER,
    primary_img INTEGER,
    secondry_img INTEGER,
    language_id INTEGER
);
CREATE TABLE IF NOT EXISTS why_visit_page (
    id INTEGER PRIMARY KEY,
    title TEXT,
    content TEXT,
    language_id INTEGER
);
CREATE TABLE IF NOT EXISTS why_exhibit_page (
    id INTEGER PRIMARY KEY,
    title TEXT,
    content TEXT,
    language_id INTEGER
);
CREATE TABLE IF NOT EXISTS travel_info (
    id INTEGER PRIMARY KEY,
    getting_here TEXT,
    getting_here_img TEXT,
    parking TEXT,
    parking_img TEXT,
    accomodation TEXT,
    accomodation_img TEXT,
    leisure TEXT,
    leisure_img TEXT,
    language_id INTEGER
);
CREATE TABLE IF NOT EXISTS language (
    lang_id INTEGER PRIMARY KEY,
    ISO_name TEXT
);
INSERT OR IGNORE INTO language (lang_id, ISO_name) VALUES (1, 'en');
INSERT OR IGNORE INTO language (lang_id, ISO_name) VALUES (2, 'de');
CREATE TABLE IF NOT EXISTS floor (
    floor_id INTEGER PRIMARY KEY,
    url TEXT
);
CREATE TABLE IF NOT EXISTS hall (
    hall_id INTEGER PRIMARY KEY,
    title TEXT,
    coords TEXT,
    url TEXT
);
CREATE TABLE IF NOT EXISTS stand (
    stand_id INTEGER PRIMARY KEY,
    title TEXT,
    exhibitor_id INTEGER,
    coords TEXT,
    hall_id INTEGER
);
CREATE TABLE IF NOT EXISTS exhibitor (
    exhibitor_id INTEGER PRIMARY KEY,
    company TEXT,
    description TEXT,
    website TEXT,
    city TEXT,
    country TEXT,
    account INTEGER,
    standpilot INTEGER,
    stand_id INTEGER,
    stand_name TEXT
);
CREATE TABLE IF NOT EXISTS visitor (
    visitor_id INTEGER PRIMARY KEY,
    first_name TEXT,
    last_name TEXT,
    gender TEXT,
    company TEXT,
    country TEXT,
    city TEXT,
    address TEXT,
    position TEXT,
    bar_code TEXT,
    ext_barcode TEXT,
    exhibitor_id INTEGER,
    admin INTEGER,
    badge_id INTEGER,
    phone TEXT,
    website TEXT,
    email TEXT
);
CREATE TABLE IF NOT EXISTS product (
    product_id INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT,
    exhibitor_id INTEGER
);
CREATE TABLE IF NOT EXISTS category (
    category_id INTEGER PRIMARY KEY,
    title TEXT,
    parent_id INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS relation_exhibitor_category (
    relation_id INTEGER PRIMARY KEY,
    exhibitor_id INTEGER,
    category_id INTEGER
);
CREATE TABLE IF NOT EXISTS relation_product_category (
    relation_id INTEGER PRIMARY KEY,
    product_id INTEGER,
    category_id INTEGER
);
CREATE TABLE IF NOT EXISTS contacts_category (
    category_id INTEGER PRIMARY KEY,
    title TEXT
);
CREATE TABLE IF NOT EXISTS contact (
    contact_id INTEGER PRIMARY KEY,
    name TEXT,
    last_name TEXT,
    phone TEXT,
    fax TEXT,
    email TEXT,
    company_position TEXT,
    address TEXT,
    category_id INTEGER
);
CREATE TABLE IF NOT EXISTS event_category (
    event_category_id INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT,
    color TEXT
);
CREATE TABLE IF NOT EXISTS event_type (
    type_id INTEGER PRIMARY KEY,
    title TEXT,
    order_n INTEGER
);
CREATE TABLE IF NOT EXISTS event (
    event_id INTEGER PRIMARY KEY,
    title TEXT,
    start INTEGER,
    end INTEGER,
    location TEXT,
    price REAL,
    description TEXT,
    type_id INTEGER,
    category_id INTEGER,
    hall_id INTEGER,
    exhibitor_id INTEGER
);
CREATE TABLE IF NOT EXISTS speaker (
    speaker_id INTEGER PRIMARY KEY,
    first_name TEXT,
    last_name TEXT,
    company TEXT,
    job_position TEXT,
    description TEXT,
    exhibitor_id INTEGER,
    account_id INTEGER
);
CREATE TABLE IF NOT EXISTS relation_event_speaker (
    relation_id INTEGER PRIMARY KEY,
    event_id INTEGER,
    speaker_id INTEGER
);
CREATE TABLE IF NOT EXISTS sponsors (
    sponsor_id INTEGER PRIMARY KEY,
    title TEXT,
    website TEXT,
    partner INTEGER,
    enabled INTEGER,
    exhibitor_id INTEGER
);
CREATE TABLE IF NOT EXISTS relation_event_sponsors (
    event_id INTEGER,
    sponsor_id INTEGER,
    PRIMARY KEY (event_id, sponsor_id)
);
CREATE TABLE IF NOT EXISTS relation_event_moderators (
    event_id INTEGER,
    moderator_id INTEGER,
    PRIMARY KEY (event_id, moderator_id)
);
CREATE TABLE IF NOT EXISTS badge (
    id INTEGER PRIMARY KEY,
    name TEXT,
    code TEXT,
    type TEXT,
    category_id INTEGER,
    fullname INTEGER,
    position INTEGER,
    companyname INTEGER,
    gender INTEGER,
    countryname INTEGER,
    city INTEGER,
    photo INTEGER,
    image TEXT,
    color TEXT,
    show_badge INTEGER
);
CREATE TABLE IF NOT EXISTS message (
    message_id INTEGER PRIMARY KEY,
    sender_id INTEGER,
    receiver_id INTEGER,
    subject TEXT,
    body TEXT,
    time INTEGER,
    favorite INTEGER
);
