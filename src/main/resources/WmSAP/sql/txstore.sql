-- Table of the SQL transaction store (watt.sap.xtn.sql names the database): one row per transaction,
-- its binary image in flow. Loaded before the store starts; the store creates no tables itself.
CREATE TABLE IF NOT EXISTS WMTRANSACTIONS (
  tid VARCHAR(50) NOT NULL PRIMARY KEY,
  sender VARCHAR(255),
  receiver VARCHAR(255),
  msgType VARCHAR(255),
  flow MEDIUMBLOB,
  state INTEGER,
  wmTime TIMESTAMP NULL
);
