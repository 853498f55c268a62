-- The child event "child" (the Kids Zone): the default event's database with its own settings and
-- menu. The stub server runs this through sqlite3 from the project folder into child.sqlite.
.read src/main/sql/eventdata.sql
UPDATE Settings SET Value = 'Kids Zone' WHERE Name = 'EventName';
DELETE FROM MenuItems;
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES
    (0, 0, '', 32, 1, 0, 'Kids Zone', '', 'menu_logo.png'),
    (1, 0, 0, 26, 1, 1, 'Cartoon', 'content://com.obvavia.nfllondon/26?json={}', 'menu_cartoon.png'),
    (2, 0, 0, 28, 1, 2, 'Weather', 'content://com.obvavia.nfllondon/28?json={}', 'menu_weather.png'),
    (3, 0, 0, 11, 1, 3, 'Back to GameDay', 'content://com.obvavia.nfllondon/11?json={}', 'menu_home.png');
