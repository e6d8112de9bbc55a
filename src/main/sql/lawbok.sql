-- lawbok.db: the bookmark lists and the serial code rules (LawDatabase.bookDbFileName)
CREATE TABLE law_book (_id INTEGER PRIMARY KEY AUTOINCREMENT, law_no TEXT, law_name TEXT, law_number INTEGER, law_number_sub INTEGER, bookmark_id TEXT, bookmark_name TEXT, bookmark INTEGER, play_now INTEGER, play_count INTEGER, current_select INTEGER);
CREATE TABLE bookmark_name (_id INTEGER PRIMARY KEY AUTOINCREMENT, law_no TEXT, bookmark_name TEXT, bookmark_id TEXT);
CREATE TABLE CodeRule (index_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, headcode TEXT, middleformat TEXT, seriallength INTEGER, middlecode TEXT, serialcode INTEGER, remark TEXT);
INSERT INTO CodeRule (type, headcode, middleformat, seriallength, middlecode, serialcode, remark) VALUES
('bookmark_name', 'BNI', 'YYYYMMDDHHMMSS', 4, '20260101000000', 3, '選單編號');
INSERT INTO bookmark_name (law_no, bookmark_name, bookmark_id) VALUES
('001', '全部條文', 'BNI202601010000000001'),
('002', '全部條文', 'BNI202601010000000002'),
('003', '全部條文', 'BNI202601010000000003');
INSERT INTO law_book (law_no, law_name, law_number, law_number_sub, bookmark_id, bookmark_name, bookmark, play_now, play_count, current_select) VALUES
('001', '中華人民共和國憲法', 1, 0, 'BNI202601010000000001', '全部條文', 1, 1, 1, 1),
('001', '中華人民共和國憲法', 2, 0, 'BNI202601010000000001', '全部條文', 1, 1, 1, 1),
('001', '中華人民共和國憲法', 3, 0, 'BNI202601010000000001', '全部條文', 1, 1, 1, 1),
('002', '中華人民共和國民法典', 1, 0, 'BNI202601010000000002', '全部條文', 1, 1, 1, 1),
('002', '中華人民共和國民法典', 2, 0, 'BNI202601010000000002', '全部條文', 1, 1, 1, 1),
('002', '中華人民共和國民法典', 3, 0, 'BNI202601010000000002', '全部條文', 1, 1, 1, 1),
('003', '中華人民共和國刑法', 1, 0, 'BNI202601010000000003', '全部條文', 1, 1, 1, 1),
('003', '中華人民共和國刑法', 120, 0, 'BNI202601010000000003', '全部條文', 1, 1, 1, 1),
('003', '中華人民共和國刑法', 120, 1, 'BNI202601010000000003', '全部條文', 1, 1, 1, 1);
