#!/usr/bin/env bash
# Starts the service here: PostgreSQL (installed and started when it runs on this machine), the
# war built, and Payara Micro 5.2022.5 (from Maven Central) serving it on localhost:8080.
#   ./run.sh      prepare the database, build, start
#   ./run.sh db   only prepare the database (used by .ci/run)
# Settings (environment): DB_HOST, DB_PORT, DB_NAME, DB_USER, DB_PASS (database; the war's
# data source reads the same variables) and PORT (HTTP port).
set -euo pipefail
cd "$(dirname "$0")"
export DB_HOST=${DB_HOST:-localhost} DB_PORT=${DB_PORT:-5432} DB_NAME=${DB_NAME:-alsalor}
export DB_USER=${DB_USER:-alsalor} DB_PASS=${DB_PASS:-alsalor}

if [ "$DB_HOST" = localhost ] || [ "$DB_HOST" = 127.0.0.1 ]; then
    if ! command -v pg_ctlcluster >/dev/null; then
        apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
    fi
    cluster=$(pg_lsclusters -h | head -n 1 | awk '{print $1, $2}')
    pg_ctlcluster $cluster start 2>/dev/null || true
    until pg_isready -q -h "$DB_HOST" -p "$DB_PORT"; do sleep 1; done
    psql_admin() { su postgres -c "psql -p $DB_PORT -tAc \"$1\""; }
    [ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" = 1 ] \
        || psql_admin "CREATE USER $DB_USER PASSWORD '$DB_PASS'"
    [ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" = 1 ] \
        || psql_admin "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi
[ "${1:-}" = db ] && exit 0

mvn -q -B install -DskipTests
mvn -q -B dependency:copy -Dartifact=fish.payara.extras:payara-micro:5.2022.5 \
    -DoutputDirectory=target -Dmdep.stripVersion=true
# CoreGlobal.init reads the version beside the exploded war (<rootDir>/applications/)
mkdir -p target/payara/applications
version=$(sed -n 's:.*<version>\(.*\)</version>.*:\1:p' 002_serv/pom.xml | head -n 1)
printf 'version=%s\nartifactId=serv\n' "$version" > target/payara/applications/version.properties
exec java -jar target/payara-micro.jar --rootDir target/payara --deploy 002_serv/target/serv.war \
    --contextroot / --port "${PORT:-8080}" --nocluster
