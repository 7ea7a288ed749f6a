-- game.sqlite of the CDN's android/resources.zip (stand-in data; stubs.server.GameCdn runs `sqlite3` on this file
-- at server start). Tables and columns are the ones db/dao/game/* and ConstantsDao read from game.sqlite.
-- Name_*/Abbreviation_* come in the app's languages ja, en, de, fr. SightFontIcon / Icon / CategoryIcon name
-- string resources ICON_<value>; *Image and the role colours name theme attributes of the app.

CREATE TABLE SightDownloadIntDefine (Key INTEGER PRIMARY KEY, DefineName TEXT, DefineValue INTEGER);
INSERT INTO SightDownloadIntDefine VALUES
 (1, 'CHAT_TEMPORARY_REQUEST_MAX', 5),
 (2, 'ITEM_CATEGORY_BAIT', 4),
 (3, 'ITEM_CATEGORY_FOOD', 3),
 (4, 'ITEM_CATEGORY_MATERIA', 5),
 (5, 'ITEM_CATEGORY_STAIN', 6),
 (6, 'ITEM_DURABILITY_MAX', 30000),
 (7, 'ITEM_GIL_MAX', 999999999),
 (8, 'ITEM_UICATEGORY_MEAL', 46),
 (9, 'MARKET_CATALOG_DATA_CACHE', 60),
 (10, 'MARKET_CATALOG_EXTRACT_MAX', 100),
 (11, 'MARKET_EXHIBIT_CRYSTAL_DEFAULT', 1),
 (12, 'MARKET_EXHIBIT_MAX', 20),
 (13, 'MARKET_EXHIBIT_STACK_LIMIT', 999),
 (14, 'MARKET_TAX_COMPANION', 5),
 (15, 'MARKET_TAX_MAX', 5),
 (16, 'STORAGE_MAX_ARMORY_PARTS', 35),
 (17, 'STORAGE_MAX_BUDDY1', 70),
 (18, 'STORAGE_MAX_BUDDY2', 70),
 (19, 'STORAGE_MAX_BUYBACK', 10),
 (20, 'STORAGE_MAX_CHARACTER', 140),
 (21, 'STORAGE_MAX_RETAINER', 175);

CREATE TABLE SightBridgeItem (Key INTEGER PRIMARY KEY, Tag TEXT, Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT, CategoryIcon TEXT);
INSERT INTO SightBridgeItem VALUES
 (1, 'bonus', 'ボーナス', 'Bonus', 'Bonus', 'Bonus', 'app_home_menu_inventory'),
 (2, 'apology', 'お詫び', 'Apology', 'Entschädigung', 'Compensation', 'app_symbol_info_square'),
 (3, 'purchase', '購入', 'Purchase', 'Kauf', 'Achat', 'item_storage_currency'),
 (4, 'marketSell', 'マーケット出品', 'Market Listing', 'Marktangebot', 'Mise en vente', 'app_market_exhibit'),
 (5, 'marketBuy', 'マーケット購入', 'Market Purchase', 'Marktkauf', 'Achat au marché', 'app_home_menu_market_purchase');

CREATE TABLE ItemIcon (Key INTEGER PRIMARY KEY, Icon INTEGER);
INSERT INTO ItemIcon VALUES
 (1, 65002), (2, 20001), (3, 20002), (8, 20007), (9, 20008), (1601, 30401), (3060, 41010), (3061, 41011),
 (4551, 20601), (4650, 24002), (5111, 21201), (5729, 22601), (5604, 20251), (5609, 20252);

CREATE TABLE ServerNameDef (World TEXT PRIMARY KEY, DisplayName TEXT);
INSERT INTO ServerNameDef VALUES ('Lanoscea', '拉诺西亚'), ('Mandragora', '萌芽池');

CREATE TABLE ItemUIKind (Key INTEGER PRIMARY KEY, Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT, SightFontIcon TEXT);
INSERT INTO ItemUIKind VALUES
 (0, '', '', '', '', ''),
 (1, '武器', 'Arms', 'Waffen', 'Armes', 'item_command_to_ac'),
 (3, '防具', 'Armor', 'Rüstung', 'Armure', 'item_storage_ac'),
 (5, '薬品・料理', 'Medicines & Meals', 'Arznei & Speisen', 'Remèdes & repas', 'item_storage_bag'),
 (6, '素材', 'Materials', 'Materialien', 'Matériaux', 'item_storage_chocobo'),
 (7, 'その他', 'Other', 'Sonstiges', 'Autres', 'item_storage_currency');

CREATE TABLE ItemUICategory (Key INTEGER PRIMARY KEY, Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT, Priority INTEGER, SightFontIcon TEXT, Kind INTEGER, SightFilterMask INTEGER);
INSERT INTO ItemUICategory VALUES
 (1, '剣術士用武器', 'Gladiator''s Arm', 'Gladiatorenwaffe', 'Arme de gladiateur', 1, 'item_command_to_ac', 1, 0),
 (35, '胴防具', 'Body', 'Rumpf', 'Torse', 35, 'item_storage_ac', 3, 0),
 (44, '薬品', 'Medicine', 'Arznei', 'Remède', 44, 'item_storage_bag', 5, 0),
 (46, '調理品', 'Meal', 'Speise', 'Repas', 46, 'item_storage_bag', 5, 0),
 (48, '金属材', 'Metal', 'Metall', 'Métal', 48, 'item_storage_chocobo', 6, 0),
 (55, '染料', 'Dye', 'Farbstoff', 'Teinture', 55, 'item_storage_chocobo', 6, 0),
 (58, 'マテリア', 'Materia', 'Materia', 'Matéria', 58, 'item_storage_currency', 7, 0),
 (59, 'クリスタル', 'Crystal', 'Kristall', 'Cristal', 59, 'item_storage_currency', 7, 0),
 (63, '通貨', 'Currency', 'Währung', 'Monnaie', 63, 'item_storage_currency', 7, 1);

CREATE TABLE SightItemSearchKind (Key INTEGER PRIMARY KEY, SightTextTag TEXT, BgTopColor TEXT, BgBottomColor TEXT);
INSERT INTO SightItemSearchKind VALUES
 (1, 'market_arms', 'ItemCategoryIconActiveColor', 'ItemCategoryIconBaseColor'),
 (2, 'market_armor', 'ItemCategoryIconActiveColor', 'ItemCategoryIconBaseColor'),
 (3, 'market_items', 'ItemCategoryIconActiveColor', 'ItemCategoryIconBaseColor');

CREATE TABLE ItemSearchCategory (Key INTEGER PRIMARY KEY, ClassLevel INTEGER, Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT, SightFontIcon TEXT, SightBlock INTEGER, SightDisplayOrder INTEGER);
INSERT INTO ItemSearchCategory VALUES
 (0, 0, '', '', '', '', '', 3, -1),
 (9, 1, '剣術士用武器', 'Gladiator''s Arms', 'Gladiatorenwaffen', 'Armes de gladiateur', 'item_command_to_ac', 1, 1),
 (36, 0, '胴防具', 'Body', 'Rumpf', 'Torse', 'item_storage_ac', 2, 1),
 (43, 0, '薬品', 'Medicine', 'Arznei', 'Remèdes', 'item_storage_bag', 3, 1),
 (45, 0, '調理品', 'Meals', 'Speisen', 'Repas', 'item_storage_bag', 3, 2),
 (48, 0, '金属材', 'Metal', 'Metall', 'Métal', 'item_storage_chocobo', 3, 3),
 (54, 0, '染料', 'Dyes', 'Farbstoffe', 'Teintures', 'item_storage_chocobo', 3, 4),
 (57, 0, 'マテリア', 'Materia', 'Materia', 'Matérias', 'item_storage_currency', 3, 5),
 (58, 0, 'クリスタル', 'Crystals', 'Kristalle', 'Cristaux', 'item_storage_currency', 3, 6);

CREATE TABLE EquipSlotCategory (Key INTEGER PRIMARY KEY, SightEquipBlock INTEGER, SightEquipSlot INTEGER, SightFontIcon TEXT);
INSERT INTO EquipSlotCategory VALUES
 (1, 1, 1, 'item_command_to_ac'),
 (4, 2, 4, 'item_storage_ac');

CREATE TABLE SightElement (Key INTEGER PRIMARY KEY, SightElementImage TEXT, Grade1 INTEGER, Grade2 INTEGER, Grade3 INTEGER);
INSERT INTO SightElement VALUES
 (0, 'ScheduleJoinStatusIconOkImage', 2, 8, 14),
 (1, 'ScheduleJoinStatusIconNgImage', 3, 9, 15);

CREATE TABLE Item (Key INTEGER PRIMARY KEY, Category INTEGER, CategoryArg INTEGER, UICategory INTEGER, SearchCategory INTEGER,
 Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT, Level INTEGER, EquipLevel INTEGER, Slot INTEGER, Role INTEGER,
 CondClassJob INTEGER, SearchItemLevelId INTEGER, SortId INTEGER, StackMax INTEGER, OnlyOne INTEGER,
 DisablePassedOthers INTEGER, DisableAbandon INTEGER, Stain INTEGER, SellPrice INTEGER, HQ INTEGER, Masterpiece INTEGER,
 MateriaSocket INTEGER, Data TEXT);
INSERT INTO Item VALUES
 (1, 0, 0, 63, 0, 'ギル', 'Gil', 'Gil', 'Gil', 1, 0, 0, 0, 0, 0, 1, 999999999, 0, 1, 1, 0, 0, 0, 0, 0, NULL),
 (2, 0, 0, 59, 58, 'ファイアシャード', 'Fire Shard', 'Feuerscherbe', 'Éclat de feu', 1, 0, 0, 0, 0, 0, 2, 9999, 0, 0, 0, 0, 1, 0, 0, 0, NULL),
 (3, 0, 0, 59, 58, 'アイスシャード', 'Ice Shard', 'Eisscherbe', 'Éclat de glace', 1, 0, 0, 0, 0, 0, 3, 9999, 0, 0, 0, 0, 1, 0, 0, 0, NULL),
 (8, 0, 0, 59, 58, 'ファイアクリスタル', 'Fire Crystal', 'Feuerkristall', 'Cristal de feu', 1, 0, 0, 0, 0, 0, 8, 9999, 0, 0, 0, 0, 2, 0, 0, 0, NULL),
 (9, 0, 0, 59, 58, 'アイスクリスタル', 'Ice Crystal', 'Eiskristall', 'Cristal de glace', 1, 0, 0, 0, 0, 0, 9, 9999, 0, 0, 0, 0, 2, 0, 0, 0, NULL),
 (1601, 0, 0, 1, 9, 'ウェザードショートソード', 'Weathered Shortsword', 'Verwittertes Kurzschwert', 'Épée courte patinée', 5, 1, 1, 1, 1, 5, 1601, 1, 0, 0, 0, 0, 14, 1, 0, 0, '{"Bns":[{"t":1,"v":1}]}'),
 (3060, 0, 0, 35, 36, 'ヘンプン・カミーズ', 'Hempen Camise', 'Hanf-Unterhemd', 'Chemise de chanvre', 4, 1, 4, 1, 0, 4, 3060, 1, 0, 0, 0, 1, 10, 1, 1, 2, '{"Bns":[{"t":27,"v":1}],"SpBns":[{"t":27,"v":1}]}'),
 (3061, 0, 0, 35, 36, 'ヘンプン・ダブレット', 'Hempen Doublet', 'Hanf-Wams', 'Pourpoint de chanvre', 6, 3, 4, 1, 0, 6, 3061, 1, 0, 0, 0, 1, 16, 1, 1, 2, NULL),
 (4551, 0, 0, 44, 43, 'ポーション', 'Potion', 'Trank', 'Potion', 1, 1, 0, 0, 0, 1, 4551, 99, 0, 0, 0, 0, 2, 1, 0, 0, NULL),
 (4650, 3, 0, 46, 45, 'ボイルドエッグ', 'Boiled Egg', 'Gekochtes Ei', 'Œuf dur', 1, 1, 0, 0, 0, 1, 4650, 99, 0, 0, 0, 0, 1, 1, 0, 0, NULL),
 (5111, 0, 0, 48, 48, 'ブロンズインゴット', 'Bronze Ingot', 'Bronzebarren', 'Lingot de bronze', 1, 1, 0, 0, 0, 1, 5111, 999, 0, 0, 0, 0, 3, 1, 0, 0, NULL),
 (5729, 6, 1, 55, 54, 'スノウホワイトカララント', 'Snow White Dye', 'Schneeweißer Farbstoff', 'Teinture blanc neige', 1, 1, 0, 0, 0, 1, 5729, 999, 0, 0, 0, 0, 20, 0, 0, 0, NULL),
 (5604, 5, 1, 58, 57, 'ヘヴィアタックマテリア', 'Heavens'' Eye Materia I', 'Materia des Himmelsauges I', 'Matéria de l''œil céleste I', 15, 1, 0, 0, 0, 15, 5604, 999, 0, 0, 0, 0, 5, 0, 0, 0, NULL),
 (5609, 5, 1, 58, 57, 'ヘヴィアタックマテリアII', 'Heavens'' Eye Materia II', 'Materia des Himmelsauges II', 'Matéria de l''œil céleste II', 25, 1, 0, 0, 0, 25, 5609, 999, 0, 0, 0, 0, 10, 0, 0, 0, NULL);

CREATE TABLE Stain (Key INTEGER PRIMARY KEY, Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT, Color INTEGER, Item00 INTEGER);
INSERT INTO Stain VALUES (1, 'スノウホワイト', 'Snow White', 'Schneeweiß', 'Blanc neige', 15987699, 5729);

CREATE TABLE BaseParam (Key INTEGER PRIMARY KEY, Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT);
INSERT INTO BaseParam VALUES
 (1, 'STR', 'Strength', 'Stärke', 'Force'),
 (27, 'クリティカル', 'Critical Hit', 'Kritischer Treffer', 'Coup critique');

CREATE TABLE Materia (Key INTEGER PRIMARY KEY, Param INTEGER,
 Item00 INTEGER, Item01 INTEGER, Item02 INTEGER, Item03 INTEGER, Item04 INTEGER, Item05 INTEGER, Item06 INTEGER, Item07 INTEGER,
 ParamValue00 INTEGER, ParamValue01 INTEGER, ParamValue02 INTEGER, ParamValue03 INTEGER, ParamValue04 INTEGER,
 ParamValue05 INTEGER, ParamValue06 INTEGER, ParamValue07 INTEGER);
INSERT INTO Materia VALUES (1, 27, 5604, 5609, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0);

CREATE TABLE BaseParam_EquipSlotCategory (Key INTEGER, EquipSlotCategory_key INTEGER, Value INTEGER);
INSERT INTO BaseParam_EquipSlotCategory VALUES (27, 4, 100), (27, 1, 100), (1, 1, 100), (1, 4, 100);
CREATE TABLE BaseParam_ItemRole (Key INTEGER, ItemRole_key INTEGER, Value INTEGER);
INSERT INTO BaseParam_ItemRole VALUES (27, 1, 100), (1, 1, 100);
CREATE TABLE BaseParam_ItemLevel (Key INTEGER, ItemLevel_key INTEGER, Value INTEGER);
INSERT INTO BaseParam_ItemLevel VALUES (27, 4, 3), (27, 5, 3), (27, 6, 4), (1, 4, 5), (1, 5, 6), (1, 6, 7);

CREATE TABLE Town (Key INTEGER PRIMARY KEY, Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT, SightTownImage TEXT);
INSERT INTO Town VALUES
 (1, 'リムサ・ロミンサ', 'Limsa Lominsa', 'Limsa Lominsa', 'Limsa Lominsa', 'ScheduleJoinStatusIconOkImage'),
 (2, 'グリダニア', 'Gridania', 'Gridania', 'Gridania', 'ScheduleJoinStatusIconOkImage'),
 (3, 'ウルダハ', 'Ul''dah', 'Ul''dah', 'Ul''dah', 'ScheduleJoinStatusIconOkImage');

CREATE TABLE Role (Key INTEGER PRIMARY KEY, SightRoleBgColor TEXT, SightRoleTextColor TEXT);
INSERT INTO Role VALUES
 (1, 'ItemCategoryIconActiveColor', 'CommonTxtBaseColor'),
 (2, 'ItemCategoryIconActiveColor', 'CommonTxtBaseColor'),
 (4, 'ItemCategoryIconActiveColor', 'CommonTxtBaseColor');

CREATE TABLE ClassJob (Key INTEGER PRIMARY KEY, Label TEXT, MainClass INTEGER, Role INTEGER,
 Name_ja TEXT, Name_en TEXT, Name_de TEXT, Name_fr TEXT,
 Abbreviation_ja TEXT, Abbreviation_en TEXT, Abbreviation_de TEXT, Abbreviation_fr TEXT,
 SightFontIcon TEXT, SightImage TEXT, SightDetailX INTEGER, SightDetailY INTEGER, SightScheduleX INTEGER,
 SightScheduleY INTEGER, UIPriority INTEGER);
INSERT INTO ClassJob VALUES
 (1, 'GLA', 1, 1, '剣術士', 'Gladiator', 'Gladiator', 'Gladiateur', '剣', 'GLA', 'GLA', 'GLA',
  'app_friend', 'ScheduleJoinStatusIconOkImage', 0, 0, NULL, NULL, 11),
 (19, 'PLD', 1, 1, 'ナイト', 'Paladin', 'Paladin', 'Paladin', 'ナ', 'PLD', 'PLD', 'PLD',
  'app_friend', 'ScheduleJoinStatusIconOkImage', 0, 1, 0, 0, 12),
 (2, 'PGL', 2, 2, '格闘士', 'Pugilist', 'Faustkämpfer', 'Pugiliste', '格', 'PGL', 'FST', 'PGL',
  'app_fc', 'ScheduleJoinStatusIconOkImage', 1, 0, NULL, NULL, 21),
 (20, 'MNK', 2, 2, 'モンク', 'Monk', 'Mönch', 'Moine', 'モ', 'MNK', 'MÖN', 'MOI',
  'app_fc', 'ScheduleJoinStatusIconOkImage', 1, 1, 1, 0, 22),
 (6, 'CNJ', 6, 4, '幻術士', 'Conjurer', 'Druide', 'Élémentaliste', '幻', 'CNJ', 'DRU', 'ÉLÉ',
  'app_ls', 'ScheduleJoinStatusIconOkImage', 2, 0, NULL, NULL, 31),
 (24, 'WHM', 6, 4, '白魔道士', 'White Mage', 'Weißmagier', 'Mage blanc', '白', 'WHM', 'WMA', 'MBL',
  'app_ls', 'ScheduleJoinStatusIconOkImage', 2, 1, 2, 0, 32);

CREATE TABLE ClassJobCategory (Key INTEGER, ClassJobCategory_key INTEGER, Value INTEGER);
INSERT INTO ClassJobCategory VALUES
 (1, 1, 1), (1, 19, 1), (1, 2, 1), (1, 20, 1), (1, 6, 1), (1, 24, 1),
 (2, 1, 1), (2, 19, 1), (2, 2, 0);
