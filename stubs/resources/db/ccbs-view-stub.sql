-- Stand-in for the CCBS system's view notice.billing_addr_payment_data_view (another system's
-- data): a table with a few bill rows, filled once. Applied by the db.url INIT.
CREATE SCHEMA IF NOT EXISTS notice;

CREATE TABLE IF NOT EXISTS notice.billing_addr_payment_data_view (
  bill_month VARCHAR2(5),
  cycle VARCHAR2(2),
  office_code VARCHAR2(10),
  equip_no VARCHAR2(20),
  bill_type VARCHAR2(5),
  name VARCHAR2(200)
);

INSERT INTO notice.billing_addr_payment_data_view
SELECT * FROM (VALUES
  ('11212', '1', '01', 'E100', 'W', '臺北自來水 事業處'),
  ('11212', '1', '02', 'E200', 'G', '大台北區 瓦斯公司'),
  ('11301', '1', '01', 'E100', 'W', '臺北自來水事業處')
) WHERE NOT EXISTS (SELECT 1 FROM notice.billing_addr_payment_data_view);
