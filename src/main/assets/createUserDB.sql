CREATE TABLE IF NOT EXISTS user_connection (
    user_id INTEGER PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS user_favorite_event (
    event_id INTEGER PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS user_favorite_product (
    product_id INTEGER PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS user_favorite_speaker (
    speaker_id INTEGER PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS user_meeting (
    meeting_id INTEGER PRIMARY KEY,
    host INTEGER,
    guest INTEGER,
    subject TEXT,
    description TEXT,
    location TEXT,
    start INTEGER,
    end INTEGER,
    status TEXT
);
CREATE TABLE IF NOT EXISTS user_message (
    message_id INTEGER PRIMARY KEY,
    sender_id INTEGER,
    receiver_id INTEGER,
    subject TEXT,
    body TEXT,
    time INTEGER,
    readed INTEGER,
    favorite INTEGER
);
CREATE TABLE IF NOT EXISTS user_scan (
    scan_id INTEGER PRIMARY KEY,
    visitor_id INTEGER,
    time INTEGER,
    notes TEXT,
    category INTEGER,
    statusNew INTEGER,
    hot INTEGER,
    contacted INTEGER
);
CREATE TABLE IF NOT EXISTS user_product4scan (
    scan INTEGER,
    product INTEGER
);
