#!/bin/sh
# STAND-IN for the product's database server: installs analyzer.sql (roles, database "analyzer"
# and its data) into the local PostgreSQL 15 of Debian (apt-get install -y postgresql).
# Idempotent. Run as root: it starts the cluster 15/main if needed, then runs the SQL as the
# postgres superuser. Run as another user, that user must be a PostgreSQL superuser reachable
# with plain psql (e.g. run as postgres), and the server must already run.
set -e

DIR=$(cd "$(dirname "$0")" && pwd)
SQL="$DIR/analyzer.sql"

if [ "$(id -u)" = 0 ]; then
	if ! pg_ctlcluster 15 main status >/dev/null 2>&1; then
		pg_ctlcluster 15 main start || service postgresql start
	fi
	i=0
	until su postgres -c "pg_isready -q" ; do
		i=$((i + 1))
		if [ $i -ge 30 ]; then
			echo "install.sh: PostgreSQL does not answer" >&2
			exit 1
		fi
		sleep 1
	done
	# The SQL goes through stdin so that postgres need not read the project folder.
	su postgres -c "psql -X -q -v ON_ERROR_STOP=1 -d postgres" < "$SQL"
else
	psql -X -q -v ON_ERROR_STOP=1 -d postgres < "$SQL"
fi
echo "install.sh: database analyzer ready (roles SYSAUDITOR, SYSDBA, SYSSSO)"
