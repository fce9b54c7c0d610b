-- STAND-IN for the product's database server: the audit analyzer logs in to the real server of the
-- database product, which cannot be had. This script gives a local PostgreSQL the data that the
-- analyzer reads from that server. Run it as a PostgreSQL superuser with psql (install.sh does):
--   login roles "SYSAUDITOR" (auditor), "SYSDBA" (DBA), "SYSSSO" (security officer), each with the
--   password equal to its name; in database "analyzer" the dictionary schema "SYSDICT" (users and
--   their types, audit operations, database info) and sample schemas "SALES" and "HR" with tables,
--   columns, a view, a function, a procedure and a trigger.
-- It is idempotent: a rerun brings everything back to this state.

\set ON_ERROR_STOP on

-- Login roles (cluster-wide)
DO $$
DECLARE
	r text;
BEGIN
	FOREACH r IN ARRAY ARRAY['SYSAUDITOR', 'SYSDBA', 'SYSSSO'] LOOP
		IF NOT EXISTS (SELECT 1 FROM pg_catalog.pg_roles WHERE rolname = r) THEN
			EXECUTE format('CREATE ROLE %I', r);
		END IF;
		EXECUTE format('ALTER ROLE %I LOGIN PASSWORD %L', r, r);
	END LOOP;
END
$$;

SELECT 'CREATE DATABASE analyzer'
	WHERE NOT EXISTS (SELECT 1 FROM pg_catalog.pg_database WHERE datname = 'analyzer') \gexec

\connect analyzer
SET client_min_messages = warning;

GRANT CONNECT ON DATABASE analyzer TO "SYSAUDITOR", "SYSDBA", "SYSSSO";

-- The product's database has no "public" schema; without it the schema tree shows only real schemas.
DROP SCHEMA IF EXISTS public;

-- Dictionary: users, audit operations, database info
CREATE SCHEMA IF NOT EXISTS "SYSDICT";

-- USER_TYPE: 0 DBA, 1 auditor, 2 security officer
CREATE TABLE IF NOT EXISTS "SYSDICT"."USERS" (
	"NAME" varchar(128) PRIMARY KEY,
	"USER_TYPE" integer NOT NULL
);
INSERT INTO "SYSDICT"."USERS" ("NAME", "USER_TYPE") VALUES
	('SYSDBA', 0),
	('SYSAUDITOR', 1),
	('SYSSSO', 2)
ON CONFLICT ("NAME") DO UPDATE SET "USER_TYPE" = EXCLUDED."USER_TYPE";

-- LEVEL 1 (statement audit): SUBTYPE 0 DDL, 2 MAC, 3 other.
-- LEVEL 2 (object audit): SUBTYPE 0 table, 1 view, 2 procedure/function, 3 trigger, 4 column.
CREATE TABLE IF NOT EXISTS "SYSDICT"."AUDIT_OPERATIONS" (
	"CODE" integer PRIMARY KEY,
	"NAME" varchar(128) NOT NULL,
	"LEVEL" integer NOT NULL,
	"SUBTYPE" integer NOT NULL
);
DELETE FROM "SYSDICT"."AUDIT_OPERATIONS";
INSERT INTO "SYSDICT"."AUDIT_OPERATIONS" ("CODE", "NAME", "LEVEL", "SUBTYPE") VALUES
	(1, 'CREATE TABLE', 1, 0),
	(2, 'ALTER TABLE', 1, 0),
	(3, 'DROP TABLE', 1, 0),
	(4, 'TRUNCATE TABLE', 1, 0),
	(5, 'CREATE VIEW', 1, 0),
	(6, 'ALTER VIEW', 1, 0),
	(7, 'DROP VIEW', 1, 0),
	(8, 'CREATE INDEX', 1, 0),
	(9, 'DROP INDEX', 1, 0),
	(10, 'CREATE USER', 1, 0),
	(11, 'ALTER USER', 1, 0),
	(12, 'DROP USER', 1, 0),
	(13, 'CREATE ROLE', 1, 0),
	(14, 'DROP ROLE', 1, 0),
	(15, 'CREATE SCHEMA', 1, 0),
	(16, 'DROP SCHEMA', 1, 0),
	(17, 'CREATE PROCEDURE', 1, 0),
	(18, 'DROP PROCEDURE', 1, 0),
	(19, 'CREATE FUNCTION', 1, 0),
	(20, 'DROP FUNCTION', 1, 0),
	(21, 'CREATE TRIGGER', 1, 0),
	(22, 'DROP TRIGGER', 1, 0),
	(23, 'CREATE SEQUENCE', 1, 0),
	(24, 'DROP SEQUENCE', 1, 0),
	(25, 'CREATE TABLESPACE', 1, 0),
	(26, 'DROP TABLESPACE', 1, 0),
	(27, 'CREATE SYNONYM', 1, 0),
	(28, 'DROP SYNONYM', 1, 0),
	(29, 'GRANT', 1, 0),
	(30, 'REVOKE', 1, 0),
	(31, 'ALTER DATABASE', 1, 0),
	(101, 'CREATE POLICY', 1, 2),
	(102, 'ALTER POLICY', 1, 2),
	(103, 'DROP POLICY', 1, 2),
	(104, 'CREATE LEVEL', 1, 2),
	(105, 'DROP LEVEL', 1, 2),
	(106, 'CREATE COMPARTMENT', 1, 2),
	(107, 'DROP COMPARTMENT', 1, 2),
	(108, 'CREATE GROUP', 1, 2),
	(109, 'DROP GROUP', 1, 2),
	(110, 'SET USER LABELS', 1, 2),
	(111, 'SET TABLE LABELS', 1, 2),
	(201, 'CONNECT', 1, 3),
	(202, 'DISCONNECT', 1, 3),
	(203, 'STARTUP', 1, 3),
	(204, 'SHUTDOWN', 1, 3),
	(205, 'COMMIT', 1, 3),
	(206, 'ROLLBACK', 1, 3),
	(207, 'SAVEPOINT', 1, 3),
	(208, 'SET ISOLATION', 1, 3),
	(209, 'AUDIT', 1, 3),
	(210, 'NOAUDIT', 1, 3),
	(211, 'BACKUP DATABASE', 1, 3),
	(301, 'SELECT', 2, 0),
	(302, 'INSERT', 2, 0),
	(303, 'UPDATE', 2, 0),
	(304, 'DELETE', 2, 0),
	(305, 'MERGE INTO', 2, 0),
	(306, 'LOCK TABLE', 2, 0),
	(401, 'SELECT', 2, 1),
	(402, 'INSERT', 2, 1),
	(403, 'UPDATE', 2, 1),
	(404, 'DELETE', 2, 1),
	(501, 'EXECUTE', 2, 2),
	(601, 'EXECUTE TRIGGER', 2, 3),
	(701, 'SELECT', 2, 4),
	(702, 'INSERT', 2, 4),
	(703, 'UPDATE', 2, 4);

-- One row: magic number, unicode flag (1: the audit files are UTF-8), RAC flag (0: single server)
-- and the ASM port used when the RAC flag is 1.
CREATE TABLE IF NOT EXISTS "SYSDICT"."DATABASE_INFO" (
	"ID" integer PRIMARY KEY CHECK ("ID" = 1),
	"MAGIC_NUMBER" integer NOT NULL,
	"UNICODE_FLAG" integer NOT NULL,
	"RAC_FLAG" integer NOT NULL,
	"ASM_PORT" integer NOT NULL
);
INSERT INTO "SYSDICT"."DATABASE_INFO" ("ID", "MAGIC_NUMBER", "UNICODE_FLAG", "RAC_FLAG", "ASM_PORT")
	VALUES (1, 1375601221, 1, 0, 7001)
ON CONFLICT ("ID") DO UPDATE SET "MAGIC_NUMBER" = EXCLUDED."MAGIC_NUMBER",
	"UNICODE_FLAG" = EXCLUDED."UNICODE_FLAG", "RAC_FLAG" = EXCLUDED."RAC_FLAG",
	"ASM_PORT" = EXCLUDED."ASM_PORT";

-- Sample schemas for the object tree
CREATE SCHEMA IF NOT EXISTS "SALES";
CREATE SCHEMA IF NOT EXISTS "HR";

CREATE TABLE IF NOT EXISTS "SALES"."CUSTOMERS" (
	"CUSTOMER_ID" integer PRIMARY KEY,
	"NAME" varchar(100) NOT NULL,
	"CITY" varchar(60)
);
CREATE TABLE IF NOT EXISTS "SALES"."ORDERS" (
	"ORDER_ID" integer PRIMARY KEY,
	"CUSTOMER_ID" integer NOT NULL REFERENCES "SALES"."CUSTOMERS",
	"ORDER_DATE" date,
	"AMOUNT" numeric(12, 2) NOT NULL
);
INSERT INTO "SALES"."CUSTOMERS" VALUES (1, 'Acme Ltd', 'Lyon'), (2, 'Borel SA', 'Nantes')
	ON CONFLICT DO NOTHING;
INSERT INTO "SALES"."ORDERS" VALUES (1, 1, DATE '2024-03-01', 120.50), (2, 1, DATE '2024-03-04', 80.00),
	(3, 2, DATE '2024-03-05', 42.10)
	ON CONFLICT DO NOTHING;

CREATE OR REPLACE VIEW "SALES"."CUSTOMER_TOTALS" AS
	SELECT c."CUSTOMER_ID", c."NAME", coalesce(sum(o."AMOUNT"), 0) AS "TOTAL"
	FROM "SALES"."CUSTOMERS" c LEFT JOIN "SALES"."ORDERS" o ON o."CUSTOMER_ID" = c."CUSTOMER_ID"
	GROUP BY c."CUSTOMER_ID", c."NAME";

CREATE OR REPLACE FUNCTION "SALES"."ORDER_TOTAL"(p_customer integer) RETURNS numeric
	LANGUAGE sql STABLE
	AS $$ SELECT coalesce(sum("AMOUNT"), 0) FROM "SALES"."ORDERS" WHERE "CUSTOMER_ID" = p_customer $$;

-- Trigger function (listed under the trigger, not among the functions)
CREATE OR REPLACE FUNCTION "SALES"."SET_ORDER_DATE"() RETURNS trigger
	LANGUAGE plpgsql
	AS $$ BEGIN NEW."ORDER_DATE" := coalesce(NEW."ORDER_DATE", current_date); RETURN NEW; END $$;
CREATE OR REPLACE TRIGGER "ORDERS_SET_DATE" BEFORE INSERT ON "SALES"."ORDERS"
	FOR EACH ROW EXECUTE FUNCTION "SALES"."SET_ORDER_DATE"();

CREATE TABLE IF NOT EXISTS "HR"."DEPARTMENTS" (
	"DEPT_ID" integer PRIMARY KEY,
	"DEPT_NAME" varchar(60) NOT NULL
);
CREATE TABLE IF NOT EXISTS "HR"."EMPLOYEES" (
	"EMP_ID" integer PRIMARY KEY,
	"NAME" varchar(100) NOT NULL,
	"DEPT_ID" integer REFERENCES "HR"."DEPARTMENTS",
	"SALARY" numeric(10, 2) NOT NULL
);
INSERT INTO "HR"."DEPARTMENTS" VALUES (10, 'Accounting'), (20, 'Research') ON CONFLICT DO NOTHING;
INSERT INTO "HR"."EMPLOYEES" VALUES (1, 'Martin', 10, 3200.00), (2, 'Dubois', 20, 4100.00)
	ON CONFLICT DO NOTHING;

CREATE OR REPLACE PROCEDURE "HR"."RAISE_SALARY"(p_emp integer, p_percent numeric)
	LANGUAGE sql
	AS $$ UPDATE "HR"."EMPLOYEES" SET "SALARY" = "SALARY" * (1 + p_percent / 100) WHERE "EMP_ID" = p_emp $$;

-- Read access, so that information_schema shows the objects to the login roles
GRANT USAGE ON SCHEMA "SYSDICT", "SALES", "HR" TO "SYSAUDITOR", "SYSDBA", "SYSSSO";
GRANT SELECT ON ALL TABLES IN SCHEMA "SYSDICT", "SALES", "HR" TO "SYSAUDITOR", "SYSDBA", "SYSSSO";
GRANT EXECUTE ON ALL ROUTINES IN SCHEMA "SALES", "HR" TO "SYSAUDITOR", "SYSDBA", "SYSSSO";
