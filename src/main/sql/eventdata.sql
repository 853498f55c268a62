-- Event database of the default event ("event"): the build runs this file through sqlite3 into
-- raw resource dbevent, which DatabaseHelper copies to event.sqlite.
-- Data type codes (types/DataType): Event 2, Item 3, SubItem 4, Location 5, Vendor 6,
-- VendorItem 7, Sponsor 20, List 80. Dates are epoch seconds (UTC).
-- Other developers append their rows at the end of this file, in blocks headed "-- <name>: ...".
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Settings: key/value rows copied into the event's settings when they are empty
CREATE TABLE Settings (Name TEXT PRIMARY KEY, Value TEXT);

-- instances and locations
CREATE TABLE Instances (_id INTEGER PRIMARY KEY, Name TEXT, Active INTEGER, TimeZone TEXT, SortId INTEGER);
CREATE TABLE Locations (_id INTEGER PRIMARY KEY, InstanceID INTEGER, DataTypeIndex INTEGER, Name TEXT,
    Address TEXT, Latitude REAL, Longitude REAL);

-- data types; a child names its parent in "<parent type>ID" (QueryHelper.getParentWhere)
CREATE TABLE Events (_id INTEGER PRIMARY KEY, LocationID INTEGER, DataTypeIndex INTEGER,
    StartDate INTEGER, EndDate INTEGER, Name TEXT, Subtitle TEXT, Description TEXT, Link TEXT,
    ShareText TEXT, DetailInfo1 TEXT, DetailInfo2 TEXT, DetailInfo3 TEXT, DetailInfo4 TEXT,
    DetailInfo5 TEXT, SlideshowID INTEGER DEFAULT 0, WebContent TEXT);
CREATE TABLE Items (_id INTEGER PRIMARY KEY, InstanceID INTEGER, DataTypeIndex INTEGER, Name TEXT,
    Subtitle TEXT, Description TEXT, Link TEXT, ShareText TEXT, DetailInfo1 TEXT, DetailInfo2 TEXT,
    DetailInfo3 TEXT, DetailInfo4 TEXT, DetailInfo5 TEXT, SlideshowID INTEGER DEFAULT 0, WebContent TEXT);
CREATE TABLE SubItems (_id INTEGER PRIMARY KEY, ItemID INTEGER, InstanceID INTEGER, DataTypeIndex INTEGER,
    Name TEXT, Subtitle TEXT, Description TEXT, Link TEXT, ShareText TEXT, DetailInfo1 TEXT,
    DetailInfo2 TEXT, DetailInfo3 TEXT, DetailInfo4 TEXT, DetailInfo5 TEXT, SlideshowID INTEGER DEFAULT 0,
    WebContent TEXT);
CREATE TABLE Vendors (_id INTEGER PRIMARY KEY, LocationID INTEGER, DataTypeIndex INTEGER, Name TEXT,
    Subtitle TEXT, Description TEXT, Link TEXT, ShareText TEXT, DetailInfo1 TEXT, DetailInfo2 TEXT,
    DetailInfo3 TEXT, DetailInfo4 TEXT, DetailInfo5 TEXT, SlideshowID INTEGER DEFAULT 0, WebContent TEXT);
CREATE TABLE VendorItems (_id INTEGER PRIMARY KEY, VendorID INTEGER, InstanceID INTEGER,
    DataTypeIndex INTEGER, Name TEXT, Subtitle TEXT, Description TEXT, Link TEXT, ShareText TEXT,
    DetailInfo1 TEXT, DetailInfo2 TEXT, DetailInfo3 TEXT, DetailInfo4 TEXT, DetailInfo5 TEXT,
    SlideshowID INTEGER DEFAULT 0, WebContent TEXT);
CREATE TABLE Sponsors (_id INTEGER PRIMARY KEY, EventID INTEGER, InstanceID INTEGER, DataTypeIndex INTEGER,
    Name TEXT, Subtitle TEXT, Description TEXT, Link TEXT, ShareText TEXT, DetailInfo1 TEXT,
    DetailInfo2 TEXT, DetailInfo3 TEXT, DetailInfo4 TEXT, DetailInfo5 TEXT, SlideshowID INTEGER DEFAULT 0,
    WebContent TEXT);
CREATE TABLE Lists (_id INTEGER PRIMARY KEY, InstanceID INTEGER, ListNumber INTEGER, Name TEXT,
    Subtitle TEXT, Description TEXT, Link TEXT, ShareText TEXT, DetailInfo1 TEXT, DetailInfo2 TEXT,
    DetailInfo3 TEXT, DetailInfo4 TEXT, DetailInfo5 TEXT, SlideshowID INTEGER DEFAULT 0, WebContent TEXT);
CREATE TABLE Participants (_id INTEGER PRIMARY KEY, EventID INTEGER, ItemID INTEGER);

-- images
CREATE TABLE Images (_id INTEGER PRIMARY KEY, FileName TEXT, URL TEXT);
CREATE TABLE ImageAssociations (_id INTEGER PRIMARY KEY, ParentId INTEGER, ParentType INTEGER,
    IsDefault INTEGER, ImageId INTEGER);

-- user data
CREATE TABLE UserData (_id INTEGER PRIMARY KEY, ParentID INTEGER, ParentType INTEGER,
    Favorite INTEGER DEFAULT 0, Vote INTEGER DEFAULT 0, Rating REAL DEFAULT 0);
CREATE TABLE UserDataTotals (_id INTEGER PRIMARY KEY, ParentID INTEGER, ParentType INTEGER,
    TotalFavorites INTEGER DEFAULT 0, TotalVotes INTEGER DEFAULT 0, AverageRating REAL DEFAULT 0);
CREATE TABLE Notes (_id INTEGER PRIMARY KEY, ParentID INTEGER, ParentType INTEGER, Note TEXT);

-- maps
CREATE TABLE Maps (_id INTEGER PRIMARY KEY, FileName TEXT, Name TEXT);
CREATE TABLE MapLayers (_id INTEGER PRIMARY KEY, MapID INTEGER, Name TEXT, Visible INTEGER DEFAULT 1);
CREATE TABLE MapAnnotations (_id INTEGER PRIMARY KEY, LayerID INTEGER, ParentId INTEGER,
    ParentType INTEGER, Name TEXT, X INTEGER, Y INTEGER);
CREATE TABLE MapPins (_id INTEGER PRIMARY KEY, MapID INTEGER, Name TEXT, X INTEGER, Y INTEGER);

-- menus and detail controls; MenuItems.Custom holds the action URI, Type its action code
CREATE TABLE MenuItems (_id INTEGER PRIMARY KEY, InstanceID INTEGER, ParentMenuItemID INTEGER,
    Type INTEGER, Active INTEGER, SortId INTEGER, Name TEXT, Custom TEXT, Image TEXT);
CREATE TABLE DetailContentControls (_id INTEGER PRIMARY KEY, DataType INTEGER, DataTypeIndex INTEGER,
    SortId INTEGER, ControlType INTEGER, ControlTypeIndex INTEGER, Title TEXT, Custom TEXT, URI TEXT);

-- time, weather, links
CREATE TABLE TimeIntervals (_id INTEGER PRIMARY KEY, InstanceId INTEGER, Name TEXT, StartDate INTEGER,
    EndDate INTEGER);
CREATE TABLE WeatherItems (ID INTEGER PRIMARY KEY, InstanceID INTEGER, Day INTEGER, Location TEXT,
    ImageURL TEXT, Icon TEXT, SkyIcon TEXT, TempHigh TEXT, TempLow TEXT, Precipitation TEXT,
    HeatIndex TEXT, WindChill TEXT, Summary TEXT, Detail TEXT, Active INTEGER);
CREATE TABLE Links (_id INTEGER PRIMARY KEY, ParentID INTEGER, ParentType INTEGER, LinkType INTEGER,
    Name TEXT, URL TEXT, SortId INTEGER);

-- feeds
CREATE TABLE FeedTypes (_id INTEGER PRIMARY KEY, Type INTEGER, Name TEXT);
CREATE TABLE Feeds (_id INTEGER PRIMARY KEY, FeedTypeID INTEGER, Name TEXT, URL TEXT);
CREATE TABLE StoryCache (_id INTEGER PRIMARY KEY, FeedID INTEGER, Title TEXT, Body TEXT, PublishDate INTEGER);
CREATE TABLE FeedinatorFeeds (_id INTEGER PRIMARY KEY, GroupID INTEGER, Name TEXT);

-- other content
CREATE TABLE ScavengerItems (_id INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE ScavCompletes (_id INTEGER PRIMARY KEY, ParentID INTEGER);
CREATE TABLE Ads (_id INTEGER PRIMARY KEY, InstanceID INTEGER, FileName TEXT, URL TEXT);
CREATE TABLE Featured (_id INTEGER PRIMARY KEY, InstanceID INTEGER, Name TEXT, Custom TEXT);
CREATE TABLE EventInfo (_id INTEGER PRIMARY KEY, InstanceID INTEGER, ParentEventInfoID INTEGER, Name TEXT,
    Description TEXT);
CREATE TABLE PushMessageTopics (_id INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Assets (_id INTEGER PRIMARY KEY, FileName TEXT, Version INTEGER);

-- data: rows of the data owner
INSERT INTO Settings (Name, Value) VALUES
    ('EventName', 'GameDay'),
    ('ClientEventID', '42'),
    ('CloudDirectory', 'http://127.0.0.1:8765/'),
    ('FishRegURL', 'http://127.0.0.1:8765/webreg/'),
    ('QRCodeFeedURL', 'http://127.0.0.1:8765/feeds/qrcode?fid='),
    ('TimeLineFeedURL', 'http://127.0.0.1:8765/feeds/timeline?fid='),
    ('MyPhotosMenuItemName', 'My Photos'),
    ('MyPhotosEmpty', 'My photos - no photos yet. Check back later!'),
    ('FirstMenuItemID', '5'),
    ('DefaultInstanceID', '1'),
    ('Selected_InstanceID', '1'),
    ('Selected_InstanceTimeZone', 'Europe/London'),
    ('FeatureFlags', '131186'),
    ('EventFeatureFlags', '63'),
    ('EventShareOptions', '43'),
    ('EventDetailFlags', '0'),
    ('EventCellFormat', '6'),
    ('ItemFeatureFlags', '9'),
    ('ItemShareOptions', '32'),
    ('ItemCellFormat', '2'),
    ('VendorCellFormat', '5'),
    ('List1FeatureFlags', '18'),
    ('List1CellFormat', '5'),
    ('TimelineCellFormat', '10'),
    ('HidePastEvents', '1'),
    ('HidePastEventsInterval', '86400'),
    ('ExpandDescription', '0'),
    ('HeaderLogoEnabledDashboard', '1'),
    ('GeneralSocialCaption', 'Having a great time at GameDay'),
    ('EventSocialCaption', 'Shared from GameDay'),
    ('PhotosDirectoryName', 'GameDay Photos'),
    ('PFSaveMessageAndroid', 'Your photo has been saved to your gallery in the %1$s folder.'),
    ('NoPassesText', 'No passes yet. Check your connection and try again later.'),
    ('HintQRCode', 'Show this pass at the gate.'),
    ('TitleColor', 'FF000000'),
    ('DetailTitleTextColor', 'FF000000'),
    ('DetailTextColor', 'FF333333'),
    ('ButtonTextColor', '#FFFFFF'),
    ('DividerColor', 'FFDDDDDD'),
    ('TimelineLineColor', 'FF888888'),
    ('GutterTextColor', 'FF333333'),
    ('ShowMoreColor', 'FF444444'),
    ('ShowMoreTextColor', 'FFFFFFFF'),
    ('TimelineShowMoreText', '%1$s more %2$s'),
    ('TimelineShowLessText', 'Hide stories');

INSERT INTO Instances (_id, Name, Active, TimeZone, SortId) VALUES
    (1, 'London', 1, 'Europe/London', 1),
    (2, 'New York', 1, 'America/New_York', 2),
    (3, 'Old Venue', 0, 'Europe/Paris', 3);

INSERT INTO Locations (_id, InstanceID, DataTypeIndex, Name, Address, Latitude, Longitude) VALUES
    (1, 1, 0, 'Stadium', '1 Stadium Way, London', 51.556, -0.2796),
    (2, 1, 0, 'Fan Zone', 'Trafalgar Square, London', 51.508, -0.1281),
    (3, 2, 0, 'Watch Bar', '5 Broadway, New York', 40.7128, -74.006),
    (4, 3, 0, 'Old Hall', '1 Rue de Paris', 48.8566, 2.3522);

INSERT INTO Events (_id, LocationID, DataTypeIndex, StartDate, EndDate, Name, Subtitle, Description,
    Link, ShareText, DetailInfo1, DetailInfo2, SlideshowID, WebContent) VALUES
    (1, 1, 1, 1906567200, 1906576200, 'Kickoff Game', 'Team A vs Team B', 'The season opener at the stadium.',
     'http://127.0.0.1:8765/pages/kickoff.html', 'I am at the Kickoff Game', 'Gates open 16:00', 'Bring your pass', 1,
     '<p>Kickoff at 18:00</p>'),
    (2, 2, 1, 1906632000, 1906657200, 'Fan Rally', 'Meet the teams', 'Music, food and games in the fan zone.',
     NULL, 'Fan Rally time', NULL, NULL, 0, NULL),
    (3, 1, 1, 1382893200, 1382900400, 'Last Season Final', 'Archive', 'A game long past.',
     NULL, NULL, NULL, NULL, 0, NULL),
    (4, 3, 2, 1906585200, 1906596000, 'Watch Party', 'Live on the big screen', 'Watch the game in New York.',
     NULL, NULL, NULL, NULL, 0, NULL);

INSERT INTO Items (_id, InstanceID, DataTypeIndex, Name, Subtitle, Description, Link, ShareText, DetailInfo1) VALUES
    (1, 0, 0, 'Team A', 'The home side', 'Team A plays its first game in London.', 'http://127.0.0.1:8765/pages/teama.html', 'Go Team A', 'Founded 1960'),
    (2, 0, 0, 'Team B', 'The visitors', 'Team B travels from the coast.', NULL, 'Go Team B', NULL);

INSERT INTO Participants (EventID, ItemID) VALUES (1, 1), (2, 2), (4, 1);

INSERT INTO SubItems (_id, ItemID, InstanceID, DataTypeIndex, Name, Subtitle, Description) VALUES
    (1, 1, 0, 0, 'Quarterback', 'No. 12', 'Leads the offence.'),
    (2, 1, 0, 0, 'Kicker', 'No. 3', 'Never misses.'),
    (3, 2, 0, 0, 'Coach', 'Head coach', 'Twenty years on the sideline.');

INSERT INTO Vendors (_id, LocationID, DataTypeIndex, Name, Subtitle, Description) VALUES
    (1, 2, 0, 'Burger Stand', 'Fan Zone', 'Burgers and fries.'),
    (2, 1, 0, 'Merch Shop', 'Gate A', 'Shirts, caps and scarves.');

INSERT INTO VendorItems (_id, VendorID, InstanceID, DataTypeIndex, Name, Subtitle, Description) VALUES
    (1, 1, 0, 0, 'Cheeseburger', '8.50', 'With pickles.'),
    (2, 2, 0, 0, 'Team Scarf', '15.00', 'Wool, in team colours.');

INSERT INTO Sponsors (_id, EventID, InstanceID, DataTypeIndex, Name, Subtitle, Description, Link) VALUES
    (1, 1, 0, 0, 'Cola Co', 'Official drink', 'Refreshing the fans since 1900.', 'http://127.0.0.1:8765/pages/sponsor.html'),
    (2, 2, 0, 0, 'Bank Ltd', 'Official bank', 'Banking for fans.', NULL);

INSERT INTO Lists (_id, InstanceID, ListNumber, Name, Subtitle, Description) VALUES
    (1, 0, 1, 'When do gates open?', 'Entry', 'Two hours before kickoff.'),
    (2, 0, 1, 'Can I bring a bag?', 'Entry', 'Small clear bags only.'),
    (3, 0, 2, 'Underground', 'Transport', 'Take the Jubilee line.');

INSERT INTO Images (_id, FileName, URL) VALUES
    (1, 'event1.png', 'http://127.0.0.1:8765/images/event1.png'),
    (2, 'team_a.png', 'http://127.0.0.1:8765/images/team_a.png'),
    (3, 'team_b.png', 'http://127.0.0.1:8765/images/team_b.png'),
    (4, 'sponsor1.png', 'http://127.0.0.1:8765/images/sponsor1.png'),
    (5, 'burger.png', 'http://127.0.0.1:8765/images/burger.png');

INSERT INTO ImageAssociations (ParentId, ParentType, IsDefault, ImageId) VALUES
    (1, 2, 1, 1), (1, 3, 1, 2), (2, 3, 1, 3), (1, 20, 1, 4), (1, 6, 1, 5), (1, 3, 0, 1);

INSERT INTO UserData (ParentID, ParentType, Favorite, Vote, Rating) VALUES (1, 2, 1, 0, 4);
INSERT INTO UserDataTotals (ParentID, ParentType, TotalFavorites, TotalVotes, AverageRating) VALUES
    (1, 2, 12, 5, 4.5), (1, 3, 3, 0, 0);
INSERT INTO Notes (ParentID, ParentType, Note) VALUES (1, 3, 'Get an autograph');

INSERT INTO Maps (_id, FileName, Name) VALUES (1, 'stadium', 'Stadium');
INSERT INTO MapLayers (_id, MapID, Name, Visible) VALUES (1, 1, 'Gates', 1);
INSERT INTO MapAnnotations (_id, LayerID, ParentId, ParentType, Name, X, Y) VALUES
    (1, 1, 1, 5, 'Gate A', 120, 80),
    (2, 1, 1, 3, 'Team A Bench', 200, 150);
INSERT INTO MapPins (_id, MapID, Name, X, Y) VALUES (1, 1, 'My Seat', 140, 90);

INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (1, 0, 0, 1, 1, 1, 'Schedule', 'content://com.obvavia.nfllondon/1?json={"datatype":"2","datatypeindex":"1","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_schedule.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (2, 0, 0, 2, 1, 2, 'Kickoff Game', 'content://com.obvavia.nfllondon/2?json={"id":"1","datatype":"2","datatypeindex":"1","custom1":"","custom2":"","custom3":"","custom4":"","custom5":"","pagingset":["1","2"]}', 'menu_kickoff.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (3, 0, 0, 32, 1, 3, 'Fan Guide', 'content://com.obvavia.nfllondon/32?json={"id":"3","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_fanguide.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (4, 0, 0, 28, 1, 4, 'Weather', 'content://com.obvavia.nfllondon/28?json={"custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_weather.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (5, 0, 0, 34, 1, 5, 'My Photos', 'content://com.obvavia.nfllondon/34?json={"instanceid":"1","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_myphotos.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (6, 0, 0, 25, 1, 6, 'Photo Slideshow', 'content://com.obvavia.nfllondon/25?json={"id":"1","feedgroupid":"1","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_slideshow.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (7, 0, 0, 5, 1, 7, 'My Passes', 'content://com.obvavia.nfllondon/5?json={"custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_passes.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (8, 0, 0, 21, 1, 8, 'Share a Photo', 'content://com.obvavia.nfllondon/21?json={"message":"At the game today","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_share.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (9, 0, 0, 26, 1, 9, 'Trailer', 'content://com.obvavia.nfllondon/26?json={"custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_trailer.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (10, 0, 0, 27, 1, 10, 'Official Site', 'content://com.obvavia.nfllondon/27?json={"url":"http://127.0.0.1:8765/pages/site.html?fid=FISHID","leaveapp":"","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_site.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (11, 0, 0, 6, 1, 11, 'Call Us', 'content://com.obvavia.nfllondon/6?json={"phonenum":"+442071234567","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_call.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (12, 0, 0, 12, 1, 12, 'Kids Zone', 'content://com.obvavia.nfllondon/12?json={"id":"child","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_kids.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (13, 2, 0, 2, 1, 13, 'Watch Party', 'content://com.obvavia.nfllondon/2?json={"id":"4","datatype":"2","datatypeindex":"2","custom1":"","custom2":"","custom3":"","custom4":"","custom5":"","pagingset":[]}', 'menu_watchparty.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (14, 0, 0, 2, 0, 14, 'Retired Page', 'content://com.obvavia.nfllondon/2?json={"id":"2","datatype":"2","datatypeindex":"1","custom1":"","custom2":"","custom3":"","custom4":"","custom5":"","pagingset":[]}', 'menu_retired.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (20, 0, 3, 2, 1, 1, 'Team A', 'content://com.obvavia.nfllondon/2?json={"id":"1","datatype":"3","datatypeindex":"0","custom1":"","custom2":"","custom3":"","custom4":"","custom5":"","pagingset":["1","2"]}', 'menu_teama.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (21, 0, 3, 1, 1, 2, 'FAQ', 'content://com.obvavia.nfllondon/1?json={"datatype":"80","datatypeindex":"1","custom1":"","custom2":"","custom3":"","custom4":"","custom5":""}', 'menu_faq.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (22, 0, 3, 36, 1, 3, 'Our Sponsor', 'content://com.obvavia.nfllondon/36?json={"id":"1","datatype":"20","datatypeindex":"0","custom1":"","custom2":"","custom3":"","custom4":"","custom5":"","pagingset":[]}', 'menu_sponsor.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (23, 0, 3, 2, 1, 4, 'Burger Stand', 'content://com.obvavia.nfllondon/2?json={"id":"1","datatype":"6","datatypeindex":"0","custom1":"","custom2":"","custom3":"","custom4":"","custom5":"","pagingset":[]}', 'menu_burger.png');
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES (24, 0, 3, 2, 0, 5, 'Closed Stand', 'content://com.obvavia.nfllondon/2?json={"id":"2","datatype":"6","datatypeindex":"0","custom1":"","custom2":"","custom3":"","custom4":"","custom5":"","pagingset":[]}', 'menu_closed.png');

-- Detail controls (ControlType = types/ContentType code), in SortId order per data type and index
INSERT INTO DetailContentControls (DataType, DataTypeIndex, SortId, ControlType, ControlTypeIndex, Title, Custom, URI) VALUES
    (2, 1, 1, 16, 0, NULL, NULL, NULL),
    (2, 1, 2, 17, 0, NULL, NULL, NULL),
    (2, 1, 3, 12, 0, 'Info', NULL, NULL),
    (2, 1, 4, 11, 0, 'About', NULL, NULL),
    (2, 1, 5, 9, 0, 'Photos', NULL, NULL),
    (2, 1, 6, 8, 0, 'Program', NULL, NULL),
    (2, 1, 7, 10, 0, 'Map', NULL, NULL),
    (2, 1, 8, 13, 0, NULL, NULL, NULL),
    (2, 1, 9, 1, 0, 'Teams', NULL, NULL),
    (2, 1, 10, 6, 0, 'Links', NULL, NULL),
    (2, 1, 11, 14, 0, 'Rate it', NULL, NULL),
    (2, 1, 12, 15, 0, 'Vote', NULL, NULL),
    (2, 2, 1, 17, 0, NULL, NULL, NULL),
    (2, 2, 2, 11, 0, 'About', NULL, NULL),
    (3, 0, 1, 16, 0, NULL, NULL, NULL),
    (3, 0, 2, 17, 0, NULL, NULL, NULL),
    (3, 0, 3, 11, 0, 'About', NULL, NULL),
    (3, 0, 4, 3, 0, 'Players', NULL, NULL),
    (3, 0, 5, 4, 1, 'Games', NULL, NULL),
    (3, 0, 6, 6, 0, 'Links', NULL, NULL),
    (4, 0, 1, 17, 0, NULL, NULL, NULL),
    (4, 0, 2, 11, 0, 'About', NULL, NULL),
    (6, 0, 1, 16, 0, NULL, NULL, NULL),
    (6, 0, 2, 17, 0, NULL, NULL, NULL),
    (6, 0, 3, 11, 0, 'About', NULL, NULL),
    (6, 0, 4, 5, 0, 'Menu', NULL, NULL),
    (7, 0, 1, 17, 0, NULL, NULL, NULL),
    (7, 0, 2, 11, 0, 'About', NULL, NULL),
    (20, 0, 1, 16, 0, NULL, NULL, NULL),
    (20, 0, 2, -1, 0, 'Visit', NULL, NULL),
    (20, 0, 3, 11, 0, 'About', NULL, NULL),
    (80, 1, 1, 17, 0, NULL, NULL, NULL),
    (80, 1, 2, 11, 0, NULL, '', NULL),
    (80, 1, 3, 7, 2, 'More answers', NULL, NULL),
    (80, 1, 4, 0, 0, NULL, NULL, NULL);

INSERT INTO TimeIntervals (_id, InstanceId, Name, StartDate, EndDate) VALUES
    (1, 1, 'Saturday', 1906502400, 1906588800),
    (2, 1, 'Sunday', 1906588800, 1906675200),
    (3, 2, 'Saturday', 1906502400, 1906588800);

INSERT INTO WeatherItems (ID, InstanceID, Day, Location, ImageURL, Icon, SkyIcon, TempHigh, TempLow,
    Precipitation, HeatIndex, WindChill, Summary, Detail, Active) VALUES
    (1, 1, 1906502400, 'London', 'http://127.0.0.1:8765/weather/sunny.png', 'sunny', 'clear', '72 F', '55 F', '10', '75', 'NA', 'Sunny', 'Clear skies all day.', 1),
    (2, 1, 1906588800, 'London', 'http://127.0.0.1:8765/weather/cloudy.png', 'cloudy', 'clouds', '66 F', '52 F', '30', 'NA', 'NA', 'Cloudy', 'Grey but dry.', 1),
    (3, 1, 1906675200, 'London', 'http://127.0.0.1:8765/weather/rain.png', 'rain', 'rain', '60 F', '50 F', '80', '', '48', 'Rain', 'Showers from noon.', 1),
    (4, 2, 1906502400, 'New York', 'http://127.0.0.1:8765/weather/sunny.png', 'sunny', 'clear', '85 F', '70 F', '0', '90', 'NA', 'Hot', 'Hot and humid.', 1),
    (5, 2, 1906588800, 'New York', 'http://127.0.0.1:8765/weather/sunny.png', 'sunny', 'clear', '83 F', '69 F', '5', 'NA', 'NA', 'Sunny', 'Sunny.', 1),
    (6, 2, 1906675200, 'New York', 'http://127.0.0.1:8765/weather/cloudy.png', 'cloudy', 'clouds', '78 F', '65 F', '20', 'NA', 'NA', 'Clouds', 'Some clouds.', 1);

-- LinkType (types/LinkType): Detail 0, WebsiteUrl 1, TicketUrl 2, DirectionsUrl 3
INSERT INTO Links (_id, ParentID, ParentType, LinkType, Name, URL, SortId) VALUES
    (1, 1, 2, 2, 'Tickets', 'http://127.0.0.1:8765/pages/tickets.html', 1),
    (2, 1, 2, 3, 'Directions', 'http://127.0.0.1:8765/pages/directions.html', 2),
    (3, 1, 3, 1, 'Team A website', 'http://127.0.0.1:8765/pages/teama.html', 1),
    (4, 2, 3, 1, 'Team B website', 'http://127.0.0.1:8765/pages/teamb.html', 1);

-- end of the data owner's rows

-- start: the menu root (row 0, the top-level menu's header; ParentMenuItemID '' keeps it out of
-- its own rows) and the contact and media actions of the Fan Guide submenu
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Type, Active, SortId, Name, Custom, Image) VALUES
    (0, 0, '', 32, 1, 0, 'GameDay', '', 'menu_logo.png'),
    (30, 0, 3, 18, 1, 6, 'Email Us', 'content://com.obvavia.nfllondon/18?json={"email":"fans@example.com","subject":"GameDay","message":"Hello"}', 'menu_email.png'),
    (31, 0, 3, 19, 1, 7, 'Text Us', 'content://com.obvavia.nfllondon/19?json={"phonenum":"+447700900123","message":"Hello"}', 'menu_text.png'),
    (32, 0, 3, 37, 1, 8, 'Send My Location', 'content://com.obvavia.nfllondon/37?json={"message":"I am here: ","url":"http://maps.google.com/maps?q=$LAT$,$LONG$"}', 'menu_location.png'),
    (33, 0, 3, 7, 1, 9, 'Directions', 'content://com.obvavia.nfllondon/7?json={"address":"1 Stadium Way, London"}', 'menu_directions.png'),
    (34, 0, 3, 16, 1, 10, 'Highlights', 'content://com.obvavia.nfllondon/16?json={"url":"http://127.0.0.1:8765/media/highlights.mp4"}', 'menu_video.png');

-- timeline: the countdown on the My Photos front page (the Kickoff Game's start, epoch seconds)
INSERT INTO Settings (Name, Value) VALUES
    ('CountDownDate', '1906567200');

-- detail: the Kickoff Game's embedded slideshow (Events.SlideshowID 1) is Feedinator feed 1 of
-- group 1; the sponsor's static detail gets its site and share buttons and an action link
INSERT INTO FeedinatorFeeds (_id, GroupID, Name) VALUES (1, 1, 'Photo Slideshow');
INSERT INTO Settings (Name, Value) VALUES ('SponsorShareOptions', '9');
INSERT INTO Links (_id, ParentID, ParentType, LinkType, Name, URL, SortId) VALUES
    (5, 1, 20, 1, 'Get the fan offer', 'http://127.0.0.1:8765/pages/sponsor.html', 1);
