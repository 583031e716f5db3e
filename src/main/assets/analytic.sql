CREATE TABLE IF NOT EXISTS analytics (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    account_id INTEGER,
    page TEXT,
    element_id INTEGER,
    time INTEGER DEFAULT (strftime('%s','now')),
    prepared INTEGER DEFAULT 0
);
