-- Schema reconstructed from the code in the project (ActiveJDBC models + raw SQL).
-- Target: MariaDB 10.x / MySQL 5.5+, MyISAM, utf8mb4.
-- MyISAM: each statement is written and seen at once, as the code expects (relaxAutoCommit;
-- ActiveJDBC's commitTransaction leaves autocommit off). Its FOREIGN KEY clauses are not enforced.
-- Types: INT ids (code casts several ids to Integer); customers.id is BIGINT
-- because UgoRetail.java:1325 casts customer.getId() to Long.
-- No column has a NOT NULL constraint without a default, because the server runs
-- with STRICT_TRANS_TABLES and ActiveJDBC only INSERTs the attributes that were set.

SET NAMES utf8mb4;

CREATE TABLE settings (
  id    INT AUTO_INCREMENT PRIMARY KEY,
  name  VARCHAR(100) NOT NULL,
  value TEXT NULL,
  UNIQUE KEY uq_settings_name (name)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_levels (
  id   INT PRIMARY KEY,            -- 10 admin, 20 gazda (owner), 30 konobar/barman (30 is hard-coded)
  name VARCHAR(50) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE users (
  id            INT AUTO_INCREMENT PRIMARY KEY,
  user_level_id INT NOT NULL DEFAULT 30,
  username      VARCHAR(50)  NULL,
  passkey       VARCHAR(20)  NULL,   -- digits; login code
  password      VARCHAR(40)  NULL,   -- sha1 hex of passkey (DigestUtils.shaHex)
  full_name     VARCHAR(100) NULL,
  name          VARCHAR(100) NULL,   -- only read by SupplierForm:195; keep = full_name
  oib           VARCHAR(20)  NULL,
  address       VARCHAR(255) NULL,
  phone         VARCHAR(50)  NULL,
  note          VARCHAR(255) NULL,
  created       DATETIME NULL,
  created_by    VARCHAR(100) NULL,
  modified      DATETIME NULL,
  modified_by   VARCHAR(100) NULL,
  KEY ix_users_passkey (passkey),
  CONSTRAINT fk_users_level FOREIGN KEY (user_level_id) REFERENCES user_levels(id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE log_login (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  user_id     INT NULL,
  name        VARCHAR(100) NULL,
  `timestamp` BIGINT NOT NULL DEFAULT 0,  -- unix seconds
  KEY ix_log_login_ts (`timestamp`)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE log_delete (
  id           INT AUTO_INCREMENT PRIMARY KEY,
  user_id      INT NULL,
  sale_item_id INT NULL,               -- no FK: sale_items is TRUNCATEd by reinitDatabase
  old_amount   DECIMAL(12,3) NOT NULL DEFAULT 0,
  new_amount   DECIMAL(12,3) NOT NULL DEFAULT 0,
  amount_sent  DECIMAL(12,3) NOT NULL DEFAULT 0,
  `timestamp`  BIGINT NOT NULL DEFAULT 0,  -- unix seconds
  table_id     INT NULL,
  KEY ix_log_delete_ts (`timestamp`)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE tax_groups (
  id    INT AUTO_INCREMENT PRIMARY KEY,
  name  VARCHAR(50) NOT NULL DEFAULT '',
  tax_1 DECIMAL(5,2) NOT NULL DEFAULT 0,   -- PDV / VAT %
  tax_2 DECIMAL(5,2) NOT NULL DEFAULT 0    -- PNP (consumption tax) %
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE payment_types (
  id        INT AUTO_INCREMENT PRIMARY KEY,
  name      VARCHAR(50)  NOT NULL DEFAULT '',
  full_name VARCHAR(100) NOT NULL DEFAULT '',   -- printed on receipt
  type      TINYINT NOT NULL DEFAULT 3,         -- 1 card, 2 cash, 3 other, 4 transfer (virman)
  enabled   TINYINT(1) NOT NULL DEFAULT 1,
  icon      VARCHAR(255) NULL                   -- removed from JSON in UgoShadow
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE printers (
  id                     INT AUTO_INCREMENT PRIMARY KEY,
  name                   VARCHAR(50) NOT NULL DEFAULT '',
  ip                     VARCHAR(50) NULL,
  port                   INT NULL,
  is_print_slijed_header TINYINT(1) NOT NULL DEFAULT 0,
  num_bell_times         INT NOT NULL DEFAULT 0
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE table_groups (
  id   INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(50) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE tables (
  id             INT AUTO_INCREMENT PRIMARY KEY,
  table_group_id INT NOT NULL,
  name           VARCHAR(30) NOT NULL DEFAULT '',
  color          INT NOT NULL DEFAULT -4144960,   -- ARGB int
  position_x     INT NOT NULL DEFAULT 0,
  position_y     INT NOT NULL DEFAULT 0,
  angle          INT NOT NULL DEFAULT 0,
  width          INT NOT NULL DEFAULT 80,
  height         INT NOT NULL DEFAULT 80,
  type           TINYINT NOT NULL DEFAULT 0,      -- 0 square ("KVADRATNI"), else round ("KRUZNI")
  opened         INT NOT NULL DEFAULT 0,          -- comp.broj of the workstation that has it open, 0 = free
  KEY ix_tables_group (table_group_id),
  CONSTRAINT fk_tables_group FOREIGN KEY (table_group_id) REFERENCES table_groups(id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE orders (
  id       INT AUTO_INCREMENT PRIMARY KEY,
  table_id INT NOT NULL,
  created  DATETIME NULL,
  modified DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  is_ns    TINYINT(1) NOT NULL DEFAULT 0,
  KEY ix_orders_table (table_id),
  CONSTRAINT fk_orders_table FOREIGN KEY (table_id) REFERENCES tables(id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE product_groups (
  id   INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(50) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE products (
  id                      INT AUTO_INCREMENT PRIMARY KEY,
  product_group_id        INT NOT NULL,
  tax_group_id            INT NOT NULL,
  delivery_tax_group_id   INT NULL DEFAULT 0,     -- 0 = none (ProductForm stores 0): no FK
  printer_id              INT NULL,
  name                    VARCHAR(50)  NOT NULL DEFAULT '',
  name_long               VARCHAR(255) NULL,
  description             VARCHAR(255) NULL,
  price                   DECIMAL(12,2) NOT NULL DEFAULT 0,
  price_1                 DECIMAL(12,2) NULL,     -- Happy Hour 1
  price_2                 DECIMAL(12,2) NULL,     -- Happy Hour 2
  price_3                 DECIMAL(12,2) NULL,     -- Happy Hour 3
  price_4                 DECIMAL(12,2) NULL,
  is_visible              TINYINT NOT NULL DEFAULT 1,
  is_detalji_auto         TINYINT(1) NOT NULL DEFAULT 0,
  sort_order              INT NOT NULL DEFAULT 0,
  no_discount             TINYINT NOT NULL DEFAULT 0,
  touch_button_color      INT NOT NULL DEFAULT -10721698,  -- 0xff5c665e
  touch_button_font_color INT NOT NULL DEFAULT -1,
  is_prilog               TINYINT(1) NOT NULL DEFAULT 0,
  nn_prefix               VARCHAR(20) NULL,
  is_multiply_to_price    TINYINT(1) NOT NULL DEFAULT 0,
  created                 DATETIME NULL,
  created_by              VARCHAR(100) NULL,
  KEY ix_products_group (product_group_id),
  KEY ix_products_tax (tax_group_id),
  CONSTRAINT fk_products_group FOREIGN KEY (product_group_id) REFERENCES product_groups(id),
  CONSTRAINT fk_products_tax   FOREIGN KEY (tax_group_id) REFERENCES tax_groups(id),
  CONSTRAINT fk_products_prn   FOREIGN KEY (printer_id) REFERENCES printers(id) ON DELETE SET NULL
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE product_prilozi (            -- model ProductPrilog needs @Table("product_prilozi")
  id         INT AUTO_INCREMENT PRIMARY KEY,
  product_id INT NOT NULL,
  prilog_id  INT NOT NULL,                -- products.id with is_prilog=1
  is_default TINYINT(1) NOT NULL DEFAULT 0,
  KEY ix_pp_product (product_id),
  KEY ix_pp_prilog (prilog_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE nacin_pripremes (           -- default ActiveJDBC name for NacinPripreme
  id   INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE slijeds (                   -- default ActiveJDBC name for Slijed; ids 1..4 required
  id         INT PRIMARY KEY,
  name       VARCHAR(50) NOT NULL DEFAULT '',
  short_name VARCHAR(10) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE customers (
  id                        BIGINT AUTO_INCREMENT PRIMARY KEY,
  name                      VARCHAR(255) NULL,
  address                   VARCHAR(255) NULL,
  city                      VARCHAR(100) NULL,
  zip                       VARCHAR(20)  NULL,
  phone                     VARCHAR(50)  NULL,
  oib                       VARCHAR(20)  NULL,
  contact_person            VARCHAR(100) NULL,
  bank_account              VARCHAR(50)  NULL,
  email                     VARCHAR(100) NULL,
  note                      VARCHAR(255) NULL,
  loyality_code             VARCHAR(50)  NULL,
  loyality_discount_percent DECIMAL(5,2) NOT NULL DEFAULT 0,
  loyality_active           TINYINT NOT NULL DEFAULT 0,
  created                   DATETIME NULL,
  created_by                VARCHAR(100) NULL,
  modified                  DATETIME NULL,
  modified_by               VARCHAR(100) NULL,
  KEY ix_customers_loyality (loyality_code)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE suppliers (
  id             INT AUTO_INCREMENT PRIMARY KEY,
  name           VARCHAR(255) NULL,
  display        VARCHAR(255) NULL,
  address        VARCHAR(255) NULL,
  city           VARCHAR(100) NULL,
  zip            VARCHAR(20)  NULL,
  phone          VARCHAR(50)  NULL,
  oib            VARCHAR(20)  NULL,
  contact_person VARCHAR(100) NULL,
  bank_account   VARCHAR(50)  NULL,
  email          VARCHAR(100) NULL,
  note           VARCHAR(255) NULL,
  created        DATETIME NULL,
  created_by     VARCHAR(100) NULL,
  modified       DATETIME NULL,
  modified_by    VARCHAR(100) NULL
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE article_groups (
  id   INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE art_show_grs (
  id   INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE keub_article_groups (
  id   INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL DEFAULT ''
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE articles (
  id                    INT AUTO_INCREMENT PRIMARY KEY,
  barcode               VARCHAR(50)  NULL,
  name                  VARCHAR(255) NOT NULL DEFAULT '',
  display               VARCHAR(255) NULL,         -- name printed on receipt/labels
  short_name            VARCHAR(50)  NULL,         -- touch-button label
  unit                  VARCHAR(10)  NULL,         -- kom kg l h g pak kpl T m
  tax_group_id          INT NOT NULL,
  article_group_id      INT NULL,
  art_show_gr_id        INT NULL,
  keub                  TINYINT(1) NOT NULL DEFAULT 0,
  keubarticle_group_id  INT NULL,                  -- sic: not keub_article_group_id
  amount                DECIMAL(14,4) NULL DEFAULT 0, -- stock on hand
  price_buy             DECIMAL(14,4) NOT NULL DEFAULT 0,
  price_sell            DECIMAL(12,2) NOT NULL DEFAULT 0,
  feedback_compensation DECIMAL(12,2) NOT NULL DEFAULT 0, -- povratna naknada (deposit) per unit
  isService             TINYINT(1) NOT NULL DEFAULT 0,
  no_discount           TINYINT NOT NULL DEFAULT 0,
  print_note            TINYINT NOT NULL DEFAULT 0,
  note                  VARCHAR(255) NULL,
  touch_button_color    INT NOT NULL DEFAULT -10721698,
  is_visible            TINYINT NOT NULL DEFAULT 0,
  dozvoljeni_kalo       DECIMAL(12,4) NULL,
  KEY ix_articles_barcode (barcode),
  KEY ix_articles_group (article_group_id),
  CONSTRAINT fk_articles_tax FOREIGN KEY (tax_group_id) REFERENCES tax_groups(id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE product_items (            -- normativ: articles consumed per product unit
  id         INT AUTO_INCREMENT PRIMARY KEY,
  product_id INT NOT NULL,
  article_id INT NOT NULL,
  amount     DECIMAL(12,4) NOT NULL DEFAULT 0,
  KEY ix_pi_product (product_id),
  KEY ix_pi_article (article_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE zopcs (                    -- ZOPC: price-change record (default name for Zopc)
  id                      INT AUTO_INCREMENT PRIMARY KEY,
  datum                   DATETIME NULL,
  article_id              INT NOT NULL,
  amount                  DECIMAL(14,4) NOT NULL DEFAULT 0,
  price_sell_old          DECIMAL(12,2) NOT NULL DEFAULT 0,
  price_sell_new          DECIMAL(12,2) NOT NULL DEFAULT 0,
  price_old               DECIMAL(14,2) NOT NULL DEFAULT 0,
  price_new               DECIMAL(14,2) NOT NULL DEFAULT 0,
  razlika                 DECIMAL(14,2) NOT NULL DEFAULT 0,
  zopc_razlog_promjene_id INT NULL                -- 2 = changed in article form
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE price_edits (
  id       INT AUTO_INCREMENT PRIMARY KEY,
  naziv    VARCHAR(20) NOT NULL,        -- only 'Dan','Happy Hour 1','Happy Hour 2','Happy Hour 3'
  dani     VARCHAR(50) NULL,            -- e.g. 'Mon Tue Wed Thu Fri Sat Sun'
  datum_od DATE NULL,
  datum_do DATE NULL,
  od_h     TIME NULL,
  do_h     TIME NULL
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE sales (
  id              INT AUTO_INCREMENT PRIMARY KEY,  -- = receipt number (BrOznRac)
  date            DATETIME NOT NULL,
  user_id         INT NULL,
  created_by      VARCHAR(100) NULL,               -- operator name (retail)
  customer_id     BIGINT NULL,
  payment_type_id INT NOT NULL,
  price           DECIMAL(12,2) NOT NULL DEFAULT 0,
  rounding        DECIMAL(12,2) NOT NULL DEFAULT 0, -- CZ only
  number          VARCHAR(50) NULL,
  note            VARCHAR(255) NULL,
  paragon         VARCHAR(50) NULL,
  sale_id_storno  INT NULL,                        -- on the storno receipt: the cancelled receipt
  canceled_by     INT NULL,                        -- on the cancelled receipt: users.id
  kod             VARCHAR(64) NULL,                -- ZKI (HR) / BKP (CZ)
  jir             VARCHAR(64) NULL,                -- JIR (HR) / FIK (CZ)
  closed          TINYINT(1) NOT NULL DEFAULT 0,
  KEY ix_sales_date (date),
  KEY ix_sales_kod (kod),
  KEY ix_sales_nonfisc (jir, closed),
  CONSTRAINT fk_sales_storno FOREIGN KEY (sale_id_storno) REFERENCES sales(id),
  CONSTRAINT fk_sales_pt FOREIGN KEY (payment_type_id) REFERENCES payment_types(id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE sale_items (
  id                INT AUTO_INCREMENT PRIMARY KEY,
  order_id          INT NULL,
  sale_id           INT NULL,              -- NULL = still open on the table
  product_id        INT NOT NULL,
  prilog_id         INT NULL,              -- side dish, products.id
  nacin_pripreme_id INT NULL,
  osoba_id          INT NULL,              -- consumption by a person (izdatnica); excluded from open items
  amount            DECIMAL(12,3) NOT NULL DEFAULT 0,
  amount_sent       DECIMAL(12,3) NOT NULL DEFAULT 0, -- already sent to kitchen/bar printer
  base_price        DECIMAL(12,2) NOT NULL DEFAULT 0, -- unit price
  discount_percent  DECIMAL(5,2)  NOT NULL DEFAULT 0,
  price             DECIMAL(12,2) NOT NULL DEFAULT 0, -- line total after discount
  tax_1             DECIMAL(5,2)  NOT NULL DEFAULT 0,
  tax_2             DECIMAL(5,2)  NOT NULL DEFAULT 0,
  comment           VARCHAR(255) NULL,
  slijed            INT NOT NULL DEFAULT 1,           -- course 1..4 (slijeds.id)
  delivery          TINYINT(1) NOT NULL DEFAULT 0,
  is_ns             TINYINT NOT NULL DEFAULT 0,
  is_loyality       TINYINT NOT NULL DEFAULT 0,
  canceled_by       INT NULL,                          -- users.id; row negated when deleted
  date              DATETIME NULL,
  KEY ix_si_order (order_id),
  KEY ix_si_sale (sale_id),
  KEY ix_si_product (product_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE retail_items (
  id                         INT AUTO_INCREMENT PRIMARY KEY,
  sale_id                    INT NULL,
  article_id                 INT NOT NULL,
  amount                     DECIMAL(12,3) NOT NULL DEFAULT 0,
  amount_divider             DECIMAL(12,3) NOT NULL DEFAULT 1,
  base_price                 DECIMAL(12,2) NOT NULL DEFAULT 0,
  discount_percent           DECIMAL(9,4)  NULL DEFAULT 0,
  price                      DECIMAL(12,2) NOT NULL DEFAULT 0,   -- line total incl. feedback_compensation
  tax_1                      DECIMAL(5,2)  NOT NULL DEFAULT 0,
  tax_2                      DECIMAL(5,2)  NOT NULL DEFAULT 0,
  feedback_compensation      DECIMAL(12,2) NOT NULL DEFAULT 0,   -- line total of deposit
  base_feedback_compensation DECIMAL(12,2) NOT NULL DEFAULT 0,   -- deposit per unit
  price_buy                  DECIMAL(14,4) NOT NULL DEFAULT 0,
  is_loyality                TINYINT NOT NULL DEFAULT 0,     -- TINYINT, not (1): read with getInteger (BillingSumForm)
  KEY ix_ri_sale (sale_id),
  KEY ix_ri_article (article_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE receivings (               -- NO column named amount / article_id here
  id                    INT AUTO_INCREMENT PRIMARY KEY,
  supplier_id           INT NULL,
  type                  TINYINT NOT NULL DEFAULT 0,  -- 0 primka,1 otpis,2 povratnica,3 medjuskladisnica,4 inventura
  number                VARCHAR(30) NULL,            -- supplier document number (truncated to 30)
  broj_primka           VARCHAR(20) NULL,            -- internal numbers 'YYYY/NNNNNN'
  broj_otpis            VARCHAR(20) NULL,
  broj_povratnica       VARCHAR(20) NULL,
  broj_medjuskladisnica VARCHAR(20) NULL,
  broj_inventura        VARCHAR(20) NULL,
  price_buy             DECIMAL(14,4) NOT NULL DEFAULT 0,
  price_sell            DECIMAL(14,2) NOT NULL DEFAULT 0,
  note                  TEXT NULL,
  date                  DATETIME NULL,
  created               DATETIME NULL,
  document_date         DATETIME NULL,
  created_by            VARCHAR(100) NULL,
  modified              DATETIME NULL,
  modified_by           VARCHAR(100) NULL,
  canceled              TINYINT(1) NOT NULL DEFAULT 0,
  posted                TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE receiving_items (          -- NO column named canceled here
  id                    INT AUTO_INCREMENT PRIMARY KEY,
  receiving_id          INT NOT NULL,
  article_id            INT NOT NULL,
  amount                DECIMAL(14,4) NOT NULL DEFAULT 0,
  price                 DECIMAL(14,4) NOT NULL DEFAULT 0,
  price_buy             DECIMAL(14,4) NOT NULL DEFAULT 0,
  price_sell            DECIMAL(12,2) NOT NULL DEFAULT 0,
  price_sell_ukup       DECIMAL(14,2) NOT NULL DEFAULT 0,
  discount              DECIMAL(6,2)  NOT NULL DEFAULT 0,
  tax_1                 DECIMAL(5,2)  NOT NULL DEFAULT 0,
  tax_2                 DECIMAL(5,2)  NOT NULL DEFAULT 0,
  feedback_compensation DECIMAL(12,2) NOT NULL DEFAULT 0,
  marza_percent         DECIMAL(12,4) NOT NULL DEFAULT 0,
  marza_per_unit        DECIMAL(12,4) NOT NULL DEFAULT 0,
  marza_per_receiving   DECIMAL(14,4) NOT NULL DEFAULT 0,
  KEY ix_rci_receiving (receiving_id),
  KEY ix_rci_article (article_id),
  CONSTRAINT fk_rci_receiving FOREIGN KEY (receiving_id) REFERENCES receivings(id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE offers (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  number      VARCHAR(30) NULL,
  date        DATETIME NULL,
  customer_id BIGINT NULL
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE offer_items (
  id         INT AUTO_INCREMENT PRIMARY KEY,
  offer_id   INT NOT NULL,
  article_id INT NOT NULL,
  amount     DECIMAL(12,3) NOT NULL DEFAULT 0,
  discount   DECIMAL(6,2)  NOT NULL DEFAULT 0,
  price      DECIMAL(12,2) NOT NULL DEFAULT 0,
  price_buy  DECIMAL(14,4) NOT NULL DEFAULT 0,
  price_sell DECIMAL(12,2) NOT NULL DEFAULT 0,
  KEY ix_oi_offer (offer_id)
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE control_ns (               -- ControlNs: one row per NS (table sent) event
  id       INT AUTO_INCREMENT PRIMARY KEY,
  created  DATETIME NULL,
  user_id  INT NULL,
  table_id INT NULL,
  price    DECIMAL(12,2) NOT NULL DEFAULT 0
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

CREATE TABLE control_ns_details (
  id               INT AUTO_INCREMENT PRIMARY KEY,
  created          DATETIME NULL,
  user_id          INT NULL,
  table_id         INT NULL,
  product_id       INT NULL,
  amount           DECIMAL(12,3) NOT NULL DEFAULT 0,
  base_price       DECIMAL(12,2) NOT NULL DEFAULT 0,
  price            DECIMAL(12,2) NOT NULL DEFAULT 0,
  discount_percent DECIMAL(5,2)  NOT NULL DEFAULT 0
) ENGINE=MyISAM DEFAULT CHARSET=utf8mb4;

-- Upper-case table names are used in findBySQL ("select * from Products ...",
-- "select * from Articles ..."): on Linux with lower_case_table_names=0 either set
-- lower_case_table_names=1 at server init, or provide these views:
CREATE VIEW `Products` AS SELECT * FROM products;
CREATE VIEW `Articles` AS SELECT * FROM articles;

-- Called by Backup.doNY(); body inferred (new-year roll-over, receipt numbers restart at 1).
DELIMITER //
CREATE PROCEDURE NovaGodina()
BEGIN
  SET @DISABLE_TRIGGERS = 1;
  DELETE FROM sale_items WHERE sale_id IS NOT NULL;
  DELETE FROM retail_items;
  DELETE FROM control_ns; DELETE FROM control_ns_details;
  UPDATE sales SET sale_id_storno = NULL;
  DELETE FROM sales;
  ALTER TABLE sales AUTO_INCREMENT = 1;
  SET @DISABLE_TRIGGERS = NULL;
END //
DELIMITER ;

-- Optional, inferred: stock triggers guarded by @DISABLE_TRIGGERS (UgoConfig.java:256
-- resets it; Backup.java:48 dumps --triggers). Stock is decremented when an item gets a sale_id.
DELIMITER //
CREATE TRIGGER sale_items_stock_ai AFTER INSERT ON sale_items FOR EACH ROW
BEGIN
  IF @DISABLE_TRIGGERS IS NULL AND NEW.sale_id IS NOT NULL THEN
    UPDATE articles a JOIN product_items pi ON pi.article_id = a.id
       SET a.amount = IFNULL(a.amount,0) - NEW.amount * pi.amount
     WHERE pi.product_id = NEW.product_id AND a.isService = 0;
  END IF;
END //
CREATE TRIGGER sale_items_stock_au AFTER UPDATE ON sale_items FOR EACH ROW
BEGIN
  IF @DISABLE_TRIGGERS IS NULL AND OLD.sale_id IS NULL AND NEW.sale_id IS NOT NULL THEN
    UPDATE articles a JOIN product_items pi ON pi.article_id = a.id
       SET a.amount = IFNULL(a.amount,0) - NEW.amount * pi.amount
     WHERE pi.product_id = NEW.product_id AND a.isService = 0;
  END IF;
END //
CREATE TRIGGER retail_items_stock_ai AFTER INSERT ON retail_items FOR EACH ROW
BEGIN
  IF @DISABLE_TRIGGERS IS NULL AND NEW.sale_id IS NOT NULL THEN
    UPDATE articles SET amount = IFNULL(amount,0) - NEW.amount
     WHERE id = NEW.article_id AND isService = 0;
  END IF;
END //
CREATE TRIGGER retail_items_stock_au AFTER UPDATE ON retail_items FOR EACH ROW
BEGIN
  IF @DISABLE_TRIGGERS IS NULL AND OLD.sale_id IS NULL AND NEW.sale_id IS NOT NULL THEN
    UPDATE articles SET amount = IFNULL(amount,0) - NEW.amount
     WHERE id = NEW.article_id AND isService = 0;
  END IF;
END //
DELIMITER ;

-- Minimum seed so the program starts (values are examples; keys/ids are what the code needs).
-- app.mb is 0: no licence days are stored, so the licence check (UgoConfig.provera) stays in force.
INSERT INTO user_levels (id, name) VALUES (10,'Admin'),(20,'Gazda'),(30,'Konobar');
INSERT INTO users (user_level_id, username, passkey, password, full_name, name, created)
  VALUES (10,'admin','1234',SHA1('1234'),'Administrator','Administrator',NOW());
INSERT INTO payment_types (id, name, full_name, type, enabled) VALUES
  (1,'Kartice','Kartice',1,1),(2,'Gotovina','Novčanice',2,1),(3,'Ostalo','Ostalo',3,1),(4,'Virman','Transakcijski račun',4,1);
INSERT INTO tax_groups (id, name, tax_1, tax_2) VALUES (1,'PDV 25%',25,0),(2,'PDV 13%',13,0),(3,'PDV 5%',5,0),(4,'PDV 0%',0,0);
INSERT INTO slijeds (id, name, short_name) VALUES (1,'Slijed 1','S1'),(2,'Slijed 2','S2'),(3,'Slijed 3','S3'),(4,'Slijed 4','S4');
INSERT INTO table_groups (id, name) VALUES (1,'Sala');
INSERT INTO tables (table_group_id, name) VALUES (1,'1');
INSERT INTO product_groups (id, name) VALUES (1,'Pića');
INSERT INTO settings (name, value) VALUES
 ('app.ver','308'),('app.mb','0'),('app.md',DATE_FORMAT(NOW(),'%Y-%m-%d %H:%i:%s')),
 ('general.rx','7282385'),('general.region',''),('general.Z1_2016_tax_updated','no'),
 ('general.oib','00000000000'),('general.placeid','POS1'),('general.name','Firma d.o.o.'),
 ('general.street',''),('general.str_num',''),('general.str_num_mark',''),('general.post',''),
 ('general.resort',''),('general.community',''),('general.working_hours',''),('general.swOIB',''),
 ('general.servis_info',''),('general.kasa_glavna_ip',''),('general.R','1'),
 ('general.polog_blagajne','0'),('general.ns_label_total','Ukupno'),('general.euro','no'),
 ('general.euro_exchange_rate',''),('general.euro_na_ns','no'),('general.max_discount','100'),
 ('general.days_clean_tables','0'),('general.discount','yes'),('general.restoranski_mod','no'),
 ('general.ns_enabled','yes'),('general.order_control','no'),('general.razdvoji_ns','no'),
 ('general.nn_prije_gotovina','no'),('general.barmen_can_print_old_bills','no'),
 ('general.operater_gleda_primke','no'),('general.materijalno','no'),('general.mp_show_product_groups','no'),
 ('general.naziv_na_racun_2_reda','no'),('general.allorder_enabled','no'),
 ('general.allorder_izdaje_racun','no'),('general.allorder_izdaje_ns','no'),
 ('duty.free','yes'),('duty.comment',''),('invoice.header',''),('invoice.footer',''),
 ('izdatnica.header',''),('izdatnica.footer',''),('izdatnica.total','no'),
 ('order.header',''),('order.footer',''),('ns.footer',''),('order.prices_in_NS','no'),('order.ukupno','no'),
 ('kasa.ladica','no'),('kasa.vise_konobara','no'),('loyality','no'),('dialog_kolicina_dva_reda','no'),
 ('product.sort','name'),
 ('security.barman_can_decrease_amount','no'),('security.barman_can_delete_ns','no'),
 ('security.barman_can_storno','no'),('security.konobar_brise_naruceno_u_kuhinji','no'),
 ('security.lock_product_groups','no'),
 ('backup.auto_on_start','no'),('backup.auto_on_end','no'),
 ('webreports.enabled','no'),('webreports.password','1234'),('webreports.retroactive_sent','no'),
 ('webprimke.enabled','no');
