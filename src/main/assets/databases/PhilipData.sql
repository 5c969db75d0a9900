-- Builds the IR database asset PhilipData.mp4 (a plain SQLite file; the .mp4 name is the one the app uses):
--   rm -f PhilipData.mp4 && sqlite3 PhilipData.mp4 < PhilipData.sql
-- Each code set sends NEC frames (38 kHz) in raw Pronto hex: "0000 006D 0022 0000", a 9 ms / 4.5 ms
-- leader, 32 bits (address, ~address, command, ~command, LSB first; 0 = 0015 0015, 1 = 0015 0040), a stop burst.
PRAGMA user_version = 1;
CREATE TABLE device (id INTEGER PRIMARY KEY, device_name TEXT);
CREATE TABLE brand (id INTEGER PRIMARY KEY, brand_name TEXT);
CREATE TABLE brand_device (brand_id INTEGER, device_id INTEGER);
CREATE TABLE tv_remote (id INTEGER PRIMARY KEY, device_id INTEGER, brand_id INTEGER, power TEXT, tvav TEXT,
  chplus TEXT, chminus TEXT, volplus TEXT, volminus TEXT, up TEXT, down TEXT, left TEXT, right TEXT, ok TEXT,
  swap TEXT, info TEXT, mute TEXT, one TEXT, two TEXT, three TEXT, four TEXT, five TEXT, six TEXT, seven TEXT,
  eight TEXT, nine TEXT, zero TEXT, menu TEXT, exit TEXT);
INSERT INTO device VALUES (1, 'tv');
INSERT INTO brand VALUES (1, 'philips'), (2, 'samsung');
INSERT INTO brand_device VALUES (1, 1), (2, 1);

-- code sets: (tv_remote id, NEC address); keys: (name, NEC command)
CREATE TEMP TABLE code_set (id INTEGER, address INTEGER);
INSERT INTO code_set VALUES (1, 4), (2, 7), (3, 64);
CREATE TEMP TABLE key (name TEXT, command INTEGER);
INSERT INTO key VALUES ('power', 8), ('tvav', 11), ('chplus', 0), ('chminus', 1), ('volplus', 2), ('volminus', 3),
  ('up', 64), ('down', 65), ('left', 7), ('right', 6), ('ok', 68), ('swap', 26), ('info', 170), ('mute', 9),
  ('one', 16), ('two', 17), ('three', 18), ('four', 19), ('five', 20), ('six', 21), ('seven', 22), ('eight', 23),
  ('nine', 24), ('zero', 25), ('menu', 67), ('exit', 91);
CREATE TEMP TABLE code AS
  WITH RECURSIVE frame (id, name, bits, i, hex) AS (
    SELECT id, name, address | ((255 - address) << 8) | (command << 16) | ((255 - command) << 24), 0,
           '0000 006D 0022 0000 0156 00AB'
    FROM code_set, key
    UNION ALL
    SELECT id, name, bits, i + 1, hex || CASE (bits >> i) & 1 WHEN 1 THEN ' 0015 0040' ELSE ' 0015 0015' END
    FROM frame WHERE i < 32)
  SELECT id, name, hex || ' 0015 05F1' AS hex FROM frame WHERE i = 32;
INSERT INTO tv_remote SELECT id, 1, 1,
  max(CASE name WHEN 'power' THEN hex END), max(CASE name WHEN 'tvav' THEN hex END),
  max(CASE name WHEN 'chplus' THEN hex END), max(CASE name WHEN 'chminus' THEN hex END),
  max(CASE name WHEN 'volplus' THEN hex END), max(CASE name WHEN 'volminus' THEN hex END),
  max(CASE name WHEN 'up' THEN hex END), max(CASE name WHEN 'down' THEN hex END),
  max(CASE name WHEN 'left' THEN hex END), max(CASE name WHEN 'right' THEN hex END),
  max(CASE name WHEN 'ok' THEN hex END), max(CASE name WHEN 'swap' THEN hex END),
  max(CASE name WHEN 'info' THEN hex END), max(CASE name WHEN 'mute' THEN hex END),
  max(CASE name WHEN 'one' THEN hex END), max(CASE name WHEN 'two' THEN hex END),
  max(CASE name WHEN 'three' THEN hex END), max(CASE name WHEN 'four' THEN hex END),
  max(CASE name WHEN 'five' THEN hex END), max(CASE name WHEN 'six' THEN hex END),
  max(CASE name WHEN 'seven' THEN hex END), max(CASE name WHEN 'eight' THEN hex END),
  max(CASE name WHEN 'nine' THEN hex END), max(CASE name WHEN 'zero' THEN hex END),
  max(CASE name WHEN 'menu' THEN hex END), max(CASE name WHEN 'exit' THEN hex END)
FROM code GROUP BY id;
