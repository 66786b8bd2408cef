-- Stand-in for the Seratio SQL server, written for tests of the client library. It is NOT the real
-- Seratio server and NOT its real data: just enough for a login and a document round trip.
-- Run once when stubs.seratio.SeratioServer starts, after schema.sql.

-- One system: id 0001, name TEST (DocumentServer.getSystem matches the name).
INSERT INTO [3000] ([90003001], [90003002], [90003098]) VALUES ('0001', 'TEST', NULL);

-- One database of that system: id 0001, name INTUITIV.
INSERT INTO [3100] ([90003101], [90003102], [90003106], [90003111], [90003198])
    VALUES ('0001', '0001', 'INTUITIV', '', NULL);
-- A second database, id 0002, name BSP_BESTAND, for queries over several databases.
INSERT INTO [3100] ([90003101], [90003102], [90003106], [90003111], [90003198])
    VALUES ('0002', '0001', 'BSP_BESTAND', '', NULL);

-- One user: login admin, password secret. [90001004] holds Crypt.cryptPassword("admin", "secret"),
-- i.e. the checksum of com.sytavia.shared.seratio.Crypt with plaintext "admin" and seed "secret".
-- [90001008] is the attribute string in the form UserAttributesHandler writes (no DELETED: prefix).
INSERT INTO [1000] ([90001001], [90001002], [90001003], [90001004], [90001005], [90001006], [90001007],
    [90001008], [90001009])
    VALUES ('0001', '0001', 'admin', '62774', 'Administrator', '', '',
    'CT=000,CA=000,UT=000,LC=000,MT=,OS=0,MA=', NULL);

-- A second user: login tester, password secret (hash Crypt.cryptPassword("tester", "secret")), member
-- of role 0001 Admin of system 0001 with position A (attribute string "A"): for a login with a role
-- and the table listing (getTablesAsHtml) that only position A may see.
INSERT INTO [1000] ([90001001], [90001002], [90001003], [90001004], [90001005], [90001006], [90001007],
    [90001008], [90001009])
    VALUES ('0002', '0001', 'tester', '55327', 'Tester', '', '',
    'CT=000,CA=000,UT=000,LC=000,MT=,OS=0,MA=', NULL);
INSERT INTO [1100] ([90001101], [90001102], [90001103], [90001104], [90001105], [90001198])
    VALUES ('0001', '0001', 'Admin', 'Administrators', 'A', NULL);
INSERT INTO [1300] ([90001301], [90001302], [90001303], [90001304], [90001308])
    VALUES ('0001', '0001', '0002', '0001', NULL);
-- The role belongs to unit 0001 Archiv (a role relation "R" in [1400]): check-out, check-in and the
-- lock-owner comparison send the session's unit.
INSERT INTO [1200] ([90001201], [90001202], [90001203], [90001204], [90001205])
    VALUES ('0001', '0001', 'Archiv', 'Archive', '');
INSERT INTO [1400] ([90001401], [90001402], [90001405], [90001406], [90001408], [90001409], [90001498])
    VALUES ('0001', '0001', '0001', '0001', 'R', NULL, NULL);

-- The data dictionary (getTablesAsHtml lists the tables of these columns): the system table.
INSERT INTO [9000] (DD_NAME, DD_TEXT) VALUES ('90003001', 'System id'), ('90003002', 'System name');

-- Descriptors of system 0001, version 1, valid, index key (prefix K): a string key (K1000), a date
-- (K1001) and a number (K1002). [90000213] is the length and must be numeric.
INSERT INTO [0200] ([90000201], [90000202], [90000203], [90000204], [90000205], [90000206], [90000207],
    [90000208], [90000209], [90000210], [90000212], [90000213], [90000215], [90000216], [90000218],
    [90000219], [90000298])
    VALUES ('1000', '0001', NULL, NULL, NULL, NULL, '1', 'Y', NULL, NULL, '*40*@', '40', 'Y', 'N', 'Name',
    NULL, NULL);
INSERT INTO [0200] ([90000201], [90000202], [90000203], [90000204], [90000205], [90000206], [90000207],
    [90000208], [90000209], [90000210], [90000212], [90000213], [90000215], [90000216], [90000218],
    [90000219], [90000298])
    VALUES ('1001', '0001', NULL, NULL, NULL, NULL, '1', 'Y', NULL, NULL, 'yyyymmdd', '8', 'Y', 'N', 'Datum',
    NULL, NULL);
INSERT INTO [0200] ([90000201], [90000202], [90000203], [90000204], [90000205], [90000206], [90000207],
    [90000208], [90000209], [90000210], [90000212], [90000213], [90000215], [90000216], [90000218],
    [90000219], [90000298])
    VALUES ('1002', '0001', NULL, NULL, NULL, NULL, '1', 'Y', NULL, NULL, '*10*#', '10', 'Y', 'N', 'Nummer',
    NULL, NULL);

-- Their value types (DBSWADescForm: vt_any, vt_itadate, vt_number).
INSERT INTO SWADESCFORM (SWADESCFORM_SYSID, SWADESCFORM_DESCID, SWADESCFORM_VALUETYPE,
    SWADESCFORM_DISPLAYFORMAT, SWADESCFORM_ARCHIVEFORMAT) VALUES ('0001', '1000', 'vt_any', '*40*@', '*40*@');
INSERT INTO SWADESCFORM (SWADESCFORM_SYSID, SWADESCFORM_DESCID, SWADESCFORM_VALUETYPE,
    SWADESCFORM_DISPLAYFORMAT, SWADESCFORM_ARCHIVEFORMAT) VALUES ('0001', '1001', 'vt_itadate', 'dd.mm.yyyy', 'yyyymmdd');
INSERT INTO SWADESCFORM (SWADESCFORM_SYSID, SWADESCFORM_DESCID, SWADESCFORM_VALUETYPE,
    SWADESCFORM_DISPLAYFORMAT, SWADESCFORM_ARCHIVEFORMAT) VALUES ('0001', '1002', 'vt_number', '*10*#', '*10*#');

-- Id counters (DBHandler.getNewId: the stored value is the last id given out). Users 0001 and 0002,
-- role 0001, unit 0001, user-role 0001 and unit relation 0001 exist.
INSERT INTO [8000] ([90008001], [90008002]) VALUES ('90001001', '0002');
INSERT INTO [8000] ([90008001], [90008002]) VALUES ('90001101', '0001');
INSERT INTO [8000] ([90008001], [90008002]) VALUES ('90001201', '0001');
INSERT INTO [8000] ([90008001], [90008002]) VALUES ('90001301', '0001');
INSERT INTO [8000] ([90008001], [90008002]) VALUES ('90001401', '0001');

-- The metadata lock row, not locked.
INSERT INTO SWAAPPLOCK (SWAAPPLOCK_LOCK, SWAAPPLOCK_LOCKID, SWAAPPLOCK_CLIENT, SWAAPPLOCK_USER,
    SWAAPPLOCK_LOCKTYPE) VALUES ('0', '', '', '', 'All MetaData');


-- Access rights (EvitaSecurityManager): user 0001 is access identifier 0001 of type Person; it may do
-- everything (mask 0x7fffffff, type 1 = allowed) with the system, both databases, the three
-- descriptors, the default archive class 0000 of the metadata stand-in and a query dialog Q001 (class
-- QueryClasses) for IQueryDlg objects of tests.
INSERT INTO SWASM_IDENTIFIER (SWASM_IDENTIFIER_ID, SWASM_IDENTIFIER_GUID, SWASM_IDENTIFIER_NAME,
    SWASM_IDENTIFIER_SYSTEMID, SWASM_IDENTIFIER_TYPE) VALUES ('0001', '0001', 'admin', '0001', 'Person');
INSERT INTO SWASM_OBJECTCLASS (SWASM_OBJECTCLASS_ID, SWASM_OBJECTCLASS_NAME) VALUES
    ('1', 'Systems'), ('2', 'Databases'), ('3', 'DescriptorDefinitions'), ('4', 'ArchiveClasses'),
    ('5', 'QueryClasses');
INSERT INTO SWASM_OBJECT (SWASM_OBJECT_ID, SWASM_OBJECT_SYSTEMID, SWASM_OBJECT_GUID, SWASM_OBJECT_NAME,
    SWASM_OBJECT_PARENT) VALUES
    ('O1', '0001', '0001', 'TEST', '1'), ('O2', '0001', '0001', 'INTUITIV', '2'),
    ('O3', '0001', '1000', 'Name', '3'), ('O4', '0001', '1001', 'Datum', '3'),
    ('O5', '0001', '1002', 'Nummer', '3'), ('O6', '0001', '0000', 'Default', '4'),
    ('O7', '0001', '0002', 'BSP_BESTAND', '2'), ('O8', '0001', 'Q001', 'Suche', '5');
INSERT INTO SWASM_ENTRY (SWASM_ENTRY_MASK, SWASM_ENTRY_TYPE, SWASM_ENTRY_PARENT, SWASM_ENTRY_IDENTIFIER) VALUES
    ('0x7fffffff', '1', 'O1', '0001'), ('0x7fffffff', '1', 'O2', '0001'), ('0x7fffffff', '1', 'O3', '0001'),
    ('0x7fffffff', '1', 'O4', '0001'), ('0x7fffffff', '1', 'O5', '0001'), ('0x7fffffff', '1', 'O6', '0001'),
    ('0x7fffffff', '1', 'O7', '0001'), ('0x7fffffff', '1', 'O8', '0001');

-- Menu items and work baskets (Session.canUseMenuItem, isKeyChangeAllowed, checkWorkBasketRight):
-- user 0001 may use the menu item ID_ChangeDocumentKeys; on work basket WB1 right 0x1 is allowed,
-- 0x2 denied (type 0) and 0x4 given by a row of type 2, which is not loaded.
INSERT INTO SWASM_OBJECTCLASS (SWASM_OBJECTCLASS_ID, SWASM_OBJECTCLASS_NAME) VALUES
    ('MI', 'MenuItems'), ('WB', 'wfWorkbaskets');
INSERT INTO SWASM_OBJECT (SWASM_OBJECT_ID, SWASM_OBJECT_SYSTEMID, SWASM_OBJECT_GUID, SWASM_OBJECT_NAME,
    SWASM_OBJECT_PARENT) VALUES
    ('OMI1', '0001', 'ID_ChangeDocumentKeys', 'ID_ChangeDocumentKeys', 'MI'), ('OWB1', '0001', 'WB1', 'WB1', 'WB');
INSERT INTO SWASM_ENTRY (SWASM_ENTRY_MASK, SWASM_ENTRY_TYPE, SWASM_ENTRY_PARENT, SWASM_ENTRY_IDENTIFIER) VALUES
    ('0x7fffffff', '1', 'OMI1', '0001'), ('0x1', '1', 'OWB1', '0001'), ('0x2', '0', 'OWB1', '0001'),
    ('0x4', '2', 'OWB1', '0001');

-- Generic metadata rows (SWASeratioMetaDataSource reads SWAAPPDATA, SeratioMetaDataSource APPDATA;
-- both are read-only): one query class definition Q1 of system 0001 in each.
INSERT INTO SWAAPPDATA (SWAAPPDATA_SYSTEMID, SWAAPPDATA_APPID, SWAAPPDATA_DATATYPE, SWAAPPDATA_DATAID,
    SWAAPPDATA_DATA, SWAAPPDATA_NAME) VALUES ('0001', 'BL', 'DocClassQuery', 'Q1', '<swa/>', 'Q1');
INSERT INTO APPDATA ([SYSTEMID], [APPID], [DATATYPE], [DATAID], [DATA])
    VALUES ('0001', 'BL', 'DocClassQuery', 'Q1', '<appdata/>');
